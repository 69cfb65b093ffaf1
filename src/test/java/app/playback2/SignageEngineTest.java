/*
 * Tests SignageEngine built from a small node tree: two image divs over 0–3000 ms, a paragraph
 * over 1000–2000 ms with a deleted span and a break, and a paragraph over 1000–3000 ms. Event
 * times come out sorted and deduplicated. getCues turns the nodes active at a time into image or
 * text cues placed by their region from the regions map, with images read as base64 PNG by id.
 */
package app.playback2;

import static app.playback2.TtmlNode.buildNode;
import static app.playback2.TtmlNode.buildTextNode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.util.Base64;

import androidx.media3.common.C;
import androidx.media3.common.text.Cue;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignageEngineTest {
    /**
     * The body carries TIME_UNSET for start and end, so it adds no event times of its own.
     */
    private static final long U = C.TIME_UNSET;

    /**
     * The second image names "missing", which no test puts in the images map.
     */
    private static TtmlNode tree() {
        return buildNode("body", U, U, "", null,
                buildNode("div", 0, 3000, "img", "logo"),
                buildNode("div", 0, 3000, "img", "missing"),
                buildNode("p", 1000, 2000, "top",  null,
                        buildTextNode("Hello  "), TtmlNode.buildDeletedSpan(buildTextNode("[x]")),
                        buildTextNode(" world "), TtmlNode.buildBreak(), buildTextNode(" again")),
                buildNode("p", 1000, 3000, "bottom", null, buildTextNode(" Bye")));
    }

    @Test
    public void eventTimesAreSortedAndUnique() {
        SignageEngine engine = new SignageEngine(tree(), new HashMap(), new HashMap(), new HashMap());
        // Start and end times 0, 3000, 0, 3000, 1000, 2000, 1000, 3000 reduce to four sorted
        // values: 0, 1000, 2000, 3000.
        assertEquals(4, engine.getEventTimeCount());
        assertEquals(0, engine.getEventTime(0));
        assertEquals(1000, engine.getEventTime(1));
        assertEquals(3000, engine.getEventTime(3));
        // The result is the first index whose time is strictly after the argument. 1000 gives
        // index 2 (2000), 2500 gives 3, and 3000 gives -1 since none is later.
        assertEquals(0, engine.getNextEventTimeIndex(-1));
        assertEquals(2, engine.getNextEventTimeIndex(1000));
        assertEquals(3, engine.getNextEventTimeIndex(2500));
        assertEquals(-1, engine.getNextEventTimeIndex(3000));
    }

    @Test
    public void cuesCarryCleanedTextAndImagesPlacedByRegion() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        HashMap images = new HashMap();
        images.put("logo", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        HashMap regions = new HashMap();
        // As these assertions read it, the arguments are position, line, line type, line anchor,
        // size, height, text size type, text size and vertical type.
        regions.put("img", new TtmlRegion(0.1f, 0.2f, Cue.LINE_TYPE_FRACTION, Cue.ANCHOR_TYPE_END, 0.3f, 0.4f,
                Cue.TYPE_UNSET, Cue.DIMEN_UNSET, Cue.TYPE_UNSET));
        regions.put("top", new TtmlRegion(0.5f, 1f, Cue.LINE_TYPE_NUMBER, Cue.ANCHOR_TYPE_START, 0.8f, 0.2f,
                Cue.TEXT_SIZE_TYPE_FRACTIONAL, 0.05f, Cue.VERTICAL_TYPE_RL));
        regions.put("bottom", new TtmlRegion(0.5f, 0.9f, Cue.LINE_TYPE_FRACTION, Cue.ANCHOR_TYPE_END, 0.6f, 0.1f,
                Cue.TYPE_UNSET, Cue.DIMEN_UNSET, Cue.TYPE_UNSET));
        SignageEngine engine = new SignageEngine(tree(), new HashMap(), regions, images);

        List<Cue> cues = engine.getCues(1500);
        // At 1500 ms the result is the logo image, "Bye" and the top paragraph. The image with no
        // data yields no cue.
        assertEquals(3, cues.size());
        Cue image = cues.get(0);
        assertNull(image.text);
        assertEquals(3, image.bitmap.getWidth());
        assertEquals(0.2f, image.line, 0f);
        assertEquals(Cue.ANCHOR_TYPE_END, image.lineAnchor);
        assertEquals(0.1f, image.position, 0f);
        assertEquals(0.3f, image.size, 0f);
        assertEquals(0.4f, image.bitmapHeight, 0f);
        assertEquals("Bye", cues.get(1).text.toString());
        assertEquals(0.9f, cues.get(1).line, 0f);
        Cue top = cues.get(2);
        // Double spaces collapse, the deleted span's text is dropped, the break becomes a newline,
        // and spaces around the break are trimmed.
        assertEquals("Hello world\nagain", top.text.toString());
        assertEquals(1f, top.line, 0f);
        assertEquals(Cue.LINE_TYPE_NUMBER, top.lineType);
        assertEquals(0.5f, top.position, 0f);
        assertEquals(0.8f, top.size, 0f);
        assertEquals(0.05f, top.textSize, 0f);
        assertEquals(Cue.TEXT_SIZE_TYPE_FRACTIONAL, top.textSizeType);
        assertEquals(Cue.VERTICAL_TYPE_RL, top.verticalType);
        // At 2500 ms the top paragraph has ended at 2000, leaving the image and "Bye". At 500 ms
        // only the image is active.
        assertEquals(2, engine.getCues(2500).size());
        assertEquals(1, engine.getCues(500).size());

        regions.remove("bottom");
        // The engine reads the map it was given, so removing a region that an active node names
        // makes the next getCues throw.
        assertThrows(NullPointerException.class, () -> engine.getCues(1500));
    }
}
