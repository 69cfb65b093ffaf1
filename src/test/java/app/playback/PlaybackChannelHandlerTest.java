package app.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackChannelHandlerTest {
    static final class Recorder implements m.H_2, u.c_2 {
        final List<Object> calls = new ArrayList<>();
        public void n(m.z_2 metadata) { calls.add(metadata); }
        public void x(o.c_2 cueGroup) { calls.add(cueGroup); }
        public void s(m.B_2 tracks) { calls.add(tracks); }
        public void m(List cues) { calls.add(cues); }
        public void b(m.E_2 error) { calls.add(error); }
        public void f(t.f_2 counters) { calls.add(counters); }
        public void h(A.z_2 data) { calls.add(data); }
    }

    static final class Output implements H.H_2 {
        byte[] data;
        long timeUs;
        public void format(Format format) { }
        public int sampleData(DataReader input, int length, boolean end, int part) { throw new AssertionError(); }
        public void sampleData(ParsableByteArray source, int length, int part) {
            data = new byte[length];
            source.readBytes(data, 0, length);
        }
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData crypto) { this.timeUs = timeUs; }
    }

    @Test
    public void seekTargetsAndBuiltLists() {
        PlaybackChannelHandler seek = new PlaybackChannelHandler(0, new H.t_2(44100, 100000));
        assertEquals(88200, seek.a(2_000_000));
        assertEquals(0, seek.a(-1_000_000));
        assertEquals(99999, seek.a(10_000_000));

        G0.D_2 builder = G0.G_2.h();
        Object cues = new e0.a_2(new ArrayList<>(), 0, 0);
        new PlaybackChannelHandler(0, builder).accept(cues);
        assertEquals(Arrays.asList(cues), builder.f());

        C.j_2 parameters = new C.j_2();
        m.N_2 group = new m.N_2(2);
        G0.W_2 tracks = new PlaybackChannelHandler(0, parameters).d(3, group, new int[] {4, 0, 9});
        assertEquals(2, tracks.size());
        for (int i = 0; i < 2; i++) {
            C.g_2 track = (C.g_2) tracks.get(i);
            assertEquals(3, track.rendererIndex);
            assertEquals(group, track.trackGroup);
            assertEquals(i, track.trackIndex);
            assertEquals(parameters, track.parameters);
            assertEquals(i == 0 ? 4 : 0, track.formatSupport);
        }
    }

    @Test
    public void eventKindsCallTheirListenerMethod() {
        m.z_2 metadata = new m.z_2();
        t.x_2.Player player = new t.x_2.Player();
        player.J = new m.z_2();
        Object[] values = {metadata, new o.c_2(), new t.x_2(player), new m.B_2(), new ArrayList<>(), null,
                new m.E_2("x"), new t.f_2()};
        Recorder recorder = new Recorder();
        for (int kind = 9; kind <= 16; kind++) {
            new PlaybackChannelHandler(kind, values[kind - 9]).b(recorder);
        }
        A.z_2 loadData = new A.z_2();
        new PlaybackChannelHandler(null, null, loadData, null, false).b(recorder);
        new PlaybackChannelHandler(null, new Object(), 5L).b(recorder);
        assertEquals(Arrays.asList(metadata, values[1], player.J, values[3], values[4], values[6], values[7], loadData),
                recorder.calls);
        assertThrows(NullPointerException.class, () -> new PlaybackChannelHandler(14, null).b(null));
    }

    @Test
    public void decoderScoreFollowsMimeTypeAndSupport() {
        assertEquals(1, score("video/avc", new Format.Builder().setSampleMimeType("video/avc")));
        assertEquals(0, score("video/hevc", new Format.Builder().setSampleMimeType("video/avc")));
        assertEquals(1, score("audio/eac3", new Format.Builder().setSampleMimeType("audio/eac3-joc")));
        // A decoder without capabilities supports no codec profile.
        assertEquals(0, score("video/avc", new Format.Builder().setSampleMimeType("video/avc").setCodecs("avc1.64001F")));
    }

    private static int score(String decoderMimeType, Format.Builder format) {
        y.o_2 decoder = new y.o_2(MediaCodecInfo.newInstance("decoder", decoderMimeType, decoderMimeType, null,
                false, false, false, false, false));
        return new PlaybackChannelHandler(0, new m.m_2(format.build())).c(decoder);
    }

    @Test
    public void seiCaptionsGoToEveryOutput() {
        // user_data_registered_itu_t_t35: ATSC GA94 cc_data with one caption packet, then the trailing bits.
        byte[] sei = {4, 13, (byte) 0xB5, 0, 0x31, 0x47, 0x41, 0x39, 0x34, 3, (byte) 0xC1, (byte) 0xFF,
                (byte) 0xFC, (byte) 0x94, 0x20, (byte) 0x80};
        p.p_2 buffer = new p.p_2();
        buffer.D(sei, sei.length);
        Output first = new Output();
        Output second = new Output();
        new PlaybackChannelHandler(0, new A.c_2(new H.H_2[] {first, second})).f(1234, buffer);
        for (Output output : new Output[] {first, second}) {
            assertArrayEquals(new byte[] {(byte) 0xFC, (byte) 0x94, 0x20}, output.data);
            assertEquals(1234, output.timeUs);
        }
    }

    @Test
    public void keyEventReplyTellsWhetherHandled() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        PlaybackChannelHandler reply = new PlaybackChannelHandler(0, new PlaybackChannelHandler(0,
                (KeyEventChannel.EventResponseHandler) handled::add));
        reply.reply(new JSONObject().put("handled", true));
        reply.reply(null);
        reply.reply(new JSONObject());
        assertEquals(Arrays.asList(true, false, false), handled);
    }
}
