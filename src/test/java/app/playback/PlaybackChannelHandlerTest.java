/*
 * Exercises PlaybackChannelHandler, whose constructors take an int kind and a payload and whose
 * methods each act on that payload: FLAC seek targets, appending to a list builder, building
 * TrackInfo entries, dispatching an event to a listener method, scoring a decoder, feeding SEI
 * bytes to a reader and replying to a key event. Two small fakes capture what the handler does.
 * Recorder appends each callback's argument to one list in call order. Output keeps the last
 * sample bytes and time it was given.
 */
package app.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Looper;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.text.CuesWithTiming;

import analytics.AnalyticsListener;

import com.google.common.collect.ImmutableList;

import engine.FrameCounters;
import engine.PlayerCore;
import engine.PlayerSession;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.SeiReader;
import media.TrackInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackChannelHandlerTest {
    /**
     * Implements both listener interfaces so that one object receives every event kind, and its
     * calls list holds the arguments in the order the handler delivered them.
     */
    static final class Recorder implements Player.Listener, AnalyticsListener {
        final List<Object> calls = new ArrayList<>();
        public void onMediaMetadataChanged(MediaMetadata metadata) { calls.add(metadata); }
        public void onCues(CueGroup cueGroup) { calls.add(cueGroup); }
        public void onTracksChanged(Tracks tracks) { calls.add(tracks); }
        public void onCues(List<Cue> cues) { calls.add(cues); }
        public void onPlayerError(PlaybackException error) { calls.add(error); }
        public void onVideoDisabled(FrameCounters counters) { calls.add(counters); }
        public void onLoadError(MediaLoadData data) { calls.add(data); }
    }

    /**
     * Keeps only the most recent sample. The DataReader overload throws, so the test fails if the
     * reader writes through it instead of from a ParsableByteArray.
     */
    static final class Output implements TrackOutput {
        byte[] data;
        long timeUs;
        public void format(Format format) { }
        public int sampleData(DataReader input, int length, boolean end, int part) { throw new AssertionError(); }
        public void sampleData(ParsableByteArray source, int length, int part) {
            data = new byte[length];
            source.readBytes(data, 0, length);
        }
        /**
         * Records only the time, which the SEI test compares with the time passed to consume.
         */
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData crypto) { this.timeUs = timeUs; }
    }

    @Test
    public void seekTargetsAndBuiltLists() {
        PlaybackChannelHandler seek = new PlaybackChannelHandler(0,
                new FlacStreamMetadata(0, 0, 0, 0, 44100, 2, 16, 100000, new ArrayList<>(), new ArrayList<>()));
        // 2,000,000 µs is 2 s, and 2 × 44100 Hz gives sample 88200.
        assertEquals(88200, seek.timeUsToTargetTime(2_000_000));
        // A negative time is clamped to the first sample.
        assertEquals(0, seek.timeUsToTargetTime(-1_000_000));
        // 10 s would be sample 441000, past the 100000 total samples, so it is clamped to the last
        // one, 99999.
        assertEquals(99999, seek.timeUsToTargetTime(10_000_000));

        ImmutableList.Builder<Object> builder = ImmutableList.builder();
        Object cues = new CuesWithTiming(new ArrayList<>(), 0, 0);
        new PlaybackChannelHandler(0, builder).accept(cues);
        assertEquals(Arrays.asList(cues), builder.build());

        DefaultTrackSelector.Parameters parameters = DefaultTrackSelector.Parameters.DEFAULT;
        TrackGroup group = new TrackGroup(new Format.Builder().build(), new Format.Builder().build());
        // Three support values are given but the group holds two formats, so only two tracks are
        // built and the trailing 9 is never read.
        List<TrackInfo> tracks = new PlaybackChannelHandler(0, parameters).create(3, group, new int[] {4, 0, 9});
        assertEquals(2, tracks.size());
        for (int i = 0; i < 2; i++) {
            TrackInfo track = tracks.get(i);
            assertEquals(3, track.rendererIndex);
            assertEquals(group, track.trackGroup);
            assertEquals(i, track.trackIndex);
            assertEquals(parameters, track.parameters);
            assertEquals(i == 0 ? 4 : 0, track.formatSupport);
        }
    }

    @Test
    public void eventKindsCallTheirListenerMethod() {
        MediaMetadata metadata = new MediaMetadata.Builder().setTitle("a").build();
        PlayerCore player = new PlayerCore(null, Looper.getMainLooper());
        player.mediaMetadata = new MediaMetadata.Builder().setTitle("b").build();
        Object[] values = {metadata, new CueGroup(ImmutableList.of(), 0), new PlayerSession(player, null), Tracks.EMPTY,
                new ArrayList<>(), null, new PlaybackException("x", null, PlaybackException.ERROR_CODE_UNSPECIFIED),
                new FrameCounters()};
        Recorder recorder = new Recorder();
        // Kinds 9 to 16 take values[kind - 9]. The expected list shows kind 11 delivers the
        // session's player metadata ("b") rather than the session, and kind 14 with its null
        // payload records nothing.
        for (int kind = 9; kind <= 16; kind++) {
            new PlaybackChannelHandler(kind, values[kind - 9]).invoke(recorder);
        }
        MediaLoadData loadData = new MediaLoadData(1);
        // This five-argument form delivers its MediaLoadData as a load error, the last recorded
        // call.
        new PlaybackChannelHandler(null, null, loadData, null, false).invoke(recorder);
        // This three-argument form with a plain Object and 5L adds no recorded call.
        new PlaybackChannelHandler(null, new Object(), 5L).invoke(recorder);
        assertEquals(Arrays.asList(metadata, values[1], player.mediaMetadata, values[3], values[4], values[6], values[7],
                loadData), recorder.calls);
        // Kind 14 records nothing on a Recorder, yet with a null listener it throws
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> new PlaybackChannelHandler(14, null).invoke(null));
    }

    @Test
    public void decoderScoreFollowsMimeTypeAndSupport() {
        // A score of 1 needs the decoder's MIME type to accept the format's. A mismatch scores 0,
        // and the eac3 decoder also accepts the eac3-joc format.
        assertEquals(1, score("video/avc", new Format.Builder().setSampleMimeType("video/avc")));
        assertEquals(0, score("video/hevc", new Format.Builder().setSampleMimeType("video/avc")));
        assertEquals(1, score("audio/eac3", new Format.Builder().setSampleMimeType("audio/eac3-joc")));
        // A decoder without capabilities supports no codec profile.
        assertEquals(0, score("video/avc", new Format.Builder().setSampleMimeType("video/avc").setCodecs("avc1.64001F")));
    }

    /**
     * Builds a decoder whose name is "decoder", whose MIME and codec types are both
     * decoderMimeType, with null capabilities and every flag false, then scores the built format
     * against it.
     */
    private static int score(String decoderMimeType, Format.Builder format) {
        MediaCodecInfo decoder = MediaCodecInfo.newInstance("decoder", decoderMimeType, decoderMimeType, null,
                false, false, false, false, false);
        return new PlaybackChannelHandler(0, format.build()).getScore(decoder);
    }

    @Test
    public void seiCaptionsGoToEveryOutput() {
        // user_data_registered_itu_t_t35: ATSC GA94 cc_data with one caption packet, then the trailing bits.
        byte[] sei = {4, 13, (byte) 0xB5, 0, 0x31, 0x47, 0x41, 0x39, 0x34, 3, (byte) 0xC1, (byte) 0xFF,
                (byte) 0xFC, (byte) 0x94, 0x20, (byte) 0x80};
        ParsableByteArray buffer = new ParsableByteArray(sei);
        Output first = new Output();
        Output second = new Output();
        // One consume call must reach both outputs, with 1234 becoming each output's sample time.
        new PlaybackChannelHandler(0, new SeiReader(new TrackOutput[] {first, second})).consume(1234, buffer);
        for (Output output : new Output[] {first, second}) {
            // Both outputs get the same three bytes, so the reader writes to every output and not
            // just the first.
            assertArrayEquals(new byte[] {(byte) 0xFC, (byte) 0x94, 0x20}, output.data);
            assertEquals(1234, output.timeUs);
        }
    }

    @Test
    public void keyEventReplyTellsWhetherHandled() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        // The outer handler wraps an inner one that wraps the response handler, and each reply
        // ends up adding one boolean to handled.
        PlaybackChannelHandler reply = new PlaybackChannelHandler(0, new PlaybackChannelHandler(0,
                (KeyEventChannel.EventResponseHandler) handled::add));
        reply.reply(new JSONObject().put("handled", true));
        // A null reply and a reply without a handled key both report false.
        reply.reply(null);
        reply.reply(new JSONObject());
        assertEquals(Arrays.asList(true, false, false), handled);
    }
}
