/*
 * Feeds DvbSubtitleDecoder hand-built segment blocks and checks the single bitmap cue it produces:
 * its placement as fractions of the plane, its size and its pixels. block() joins int sections
 * into bytes. parse() runs the decoder from an offset and requires exactly one CuesWithTiming.
 * Further tests cover a deflate-compressed block, blocks that are split or truncated, the library
 * file location, and log formatting.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DvbSubtitleDecoderTest {
    // Palette: entry 1 gray, entry 2 red. Object: 4x2, runs "1, 3 x index 0, 4 x index 2".
    // Presentation: plane 100x50, bitmap at (25, 10). Then the end segment.
    private static final int[] PALETTE = {0x14, 0, 12, 0, 0, 1, 128, 128, 128, 255, 2, 76, 255, 85, 255};
    private static final int[] OBJECT = {0x15, 0, 17, 0, 0, 0, 0xC0, 0, 0, 10, 0, 4, 0, 2, 1, 0, 3, 0, 0x84, 2};
    private static final int[] PRESENTATION = {0x16, 0, 19, 0, 100, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 0, 10};
    private static final int[] END = {0x80, 0, 0};

    private static byte[] block(int[]... sections) {
        List<Byte> bytes = new ArrayList<>();
        for (int[] section : sections) {
            for (int b : section) {
                bytes.add((byte) b);
            }
        }
        byte[] out = new byte[bytes.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = bytes.get(i);
        }
        return out;
    }

    private static List<CuesWithTiming> parse(DvbSubtitleDecoder decoder, byte[] bytes, int offset) {
        List<CuesWithTiming> out = new ArrayList<>();
        // allCues asks for every cue, and out::add collects each result. Exactly one result is
        // expected even when it holds no cues.
        decoder.parse(bytes, offset, bytes.length - offset, SubtitleParser.OutputOptions.allCues(), out::add);
        assertEquals(1, out.size());
        return out;
    }

    private static void assertOneCue(List<CuesWithTiming> out) {
        assertEquals(1, out.get(0).cues.size());
        Cue cue = out.get(0).cues.get(0);
        // Placement is the bitmap offset over the plane: 25/100 = 0.25 and 10/50 = 0.2. Size is
        // the 4 px width over 100 = 0.04, and bitmapHeight is 2/50 = 0.04.
        assertEquals(0.25f, cue.position, 0f);
        assertEquals(0.2f, cue.line, 0f);
        assertEquals(0.04f, cue.size, 0f);
        assertEquals(0.04f, cue.bitmapHeight, 0f);
        Bitmap bitmap = cue.bitmap;
        assertEquals(4, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(0xFF808080, bitmap.getPixel(0, 0));
        assertEquals(0, bitmap.getPixel(3, 0));
        assertEquals(0xFFFE0000, bitmap.getPixel(0, 1));
        assertEquals(0xFFFE0000, bitmap.getPixel(3, 1));
    }

    @Test
    public void blockFromOffsetGivesOneBitmapCue() {
        // Two leading bytes that are not part of the block.
        assertOneCue(parse(new DvbSubtitleDecoder(3), block(new int[] {0x16, 0xFF}, PALETTE, OBJECT, PRESENTATION, END), 2));
    }

    @Test
    public void compressedBlockGivesTheSameCue() {
        // An unknown section of zeros makes the stream inflate past twice its size.
        byte[] plain = block(PALETTE, OBJECT, PRESENTATION, new int[] {0x17, 1, 0}, new int[256], END);
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        byte[] compressed = new byte[plain.length];
        // deflate fills a buffer as long as the input and returns the byte count, which trims the
        // array to the compressed bytes.
        compressed = Arrays.copyOf(compressed, deflater.deflate(compressed));
        assertTrue(compressed.length * 2 < plain.length);
        DvbSubtitleDecoder decoder = new DvbSubtitleDecoder(3);
        // Parsing the same compressed block twice with one decoder checks that the first inflate
        // leaves nothing that changes the second result.
        assertOneCue(parse(decoder, compressed, 0));
        assertOneCue(parse(decoder, compressed, 0));
    }

    @Test
    public void incompleteObjectGivesNoCue() {
        DvbSubtitleDecoder decoder = new DvbSubtitleDecoder(3);
        // Segments do not carry over from one block to the next.
        assertEquals(0, parse(decoder, block(PALETTE, OBJECT), 0).get(0).cues.size());
        // The presentation and end segments alone, without the earlier palette and object, also
        // give no cue.
        assertEquals(0, parse(decoder, block(PRESENTATION, END), 0).get(0).cues.size());
        // The object declares more run data than it carries.
        int[] shortObject = OBJECT.clone();
        shortObject[9] = 11;
        assertEquals(0, parse(decoder, block(PALETTE, shortObject, PRESENTATION, END), 0).get(0).cues.size());
    }

    @Test
    public void libraryFileAndLog() {
        Context context = RuntimeEnvironment.getApplication();
        // For kind 0, libraryFile is libflutter.so inside the app's private lib directory.
        assertEquals(new File(context.getDir("lib", Context.MODE_PRIVATE), "libflutter.so"),
                new DvbSubtitleDecoder(0).libraryFile(context));
        Locale saved = Locale.getDefault();
        // Germany's locale writes 1.5 as "1,5", so the expected "1.5" shows the log format ignores
        // the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Only one FlutterJNI line is expected: the kind 3 decoder adds none under that tag,
            // and the decoder built from name, array and label writes one.
            new DvbSubtitleDecoder(3).log("quiet %d", 1);
            new DvbSubtitleDecoder("name", new String[0], "label", null).log("loaded %s in %.1f ms", "x", 1.5);
        } finally {
            // Restored in finally so that later tests keep the default locale even if a log call
            // throws.
            Locale.setDefault(saved);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlutterJNI");
        assertEquals(1, logs.size());
        assertEquals("loaded x in 1.5 ms", logs.get(0).msg);
    }
}
