/*
 * Drives the screen-output calls through a launched app. It then reads back the visibility of the
 * black overlay, the fallback image and the Flutter view after short waits. One test walks through
 * blackout, an image bumper, clearing and rejected argument sets. One checks that the UI's delayed
 * return is suppressed while the video holds the panel and comes about 400 ms after the last
 * change. One checks that a resting output is shown again after the activity is destroyed and
 * relaunched.
 */
package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.playback2.ThermalSensors;
import app.playback2.VideoEngine;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.App;

@RunWith(RobolectricTestRunner.class)
public class ScreenOutputTest {
    private App app;

    @After
    public void finish() {
        // Each test assigns app itself, so finish closes whichever instance the test launched
        // last, including the relaunched one.
        app.finish();
    }

    @Test
    public void blackoutAndBumperAreShownAndClearedAndTheUiComesBackLater() throws Exception {
        app = App.launch(null, false, line -> { });
        app.call("setScreenOutput", "{\"mode\": \"blackout\"}");
        app.waitMs(20);
        // Blackout hides the UI with INVISIBLE, not GONE, while the fallback image stays GONE.
        assertEquals("overlay VISIBLE|fallback GONE|flutter INVISIBLE", views());
        File image = new File(app.activity.getCacheDir(), "bumper.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8x4 PNG gives the bumper a known width to check the decoded bitmap against.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.call("setScreenOutput", "{\"mode\": \"bumper\", \"imagePath\": \"" + image + "\", \"resting\": true}");
        app.waitMs(20);
        // Switching to the bumper removes the overlay, but the UI is still hidden right after the
        // change.
        assertEquals("overlay GONE|fallback VISIBLE|flutter INVISIBLE", views());
        assertEquals(8, ((BitmapDrawable) app.activity.getFallbackImage().getDrawable()).getBitmap().getWidth());
        app.waitMs(400);
        // With the 400 ms wait plus the earlier 20 ms, the delayed show has run and the UI is back
        // above the bumper.
        assertEquals("overlay GONE|fallback VISIBLE|flutter VISIBLE", views());
        app.call("clearScreenOutput", "{}");
        app.waitMs(20);
        assertEquals("overlay GONE|fallback GONE|flutter VISIBLE", views());
        // A bumper without imagePath and an unknown mode both answer with the same argument error.
        assertEquals("error args: mode blackout | bumper+imagePath", app.call("setScreenOutput", "{\"mode\": \"bumper\"}").text);
        assertEquals("error args: mode blackout | bumper+imagePath", app.call("setScreenOutput", "{\"mode\": \"logo\"}").text);
    }

    @Test
    public void holdingHidesTheUiWhichReturns400MsAfterTheLastChange() throws Exception {
        app = App.launch(null, false, line -> { });
        VideoEngine engine = ThermalSensors.cachedPlayer;
        engine.setBlackout(true);
        app.waitMs(20);
        assertEquals("overlay VISIBLE|fallback GONE|flutter INVISIBLE", views());
        engine.setBlackout(false);
        // At 200 ms after the blackout ends, the UI show is still pending.
        app.waitMs(200);
        // The video takes the panel before the UI came back: the pending show must not happen.
        engine.display.showVideoSurface(true);
        app.waitMs(300);
        // At 500 ms after the blackout ended, past the 400 ms delay, the UI is still hidden, so
        // the video suppressed the pending show.
        assertEquals("overlay GONE|fallback GONE|flutter INVISIBLE", views());
        engine.display.showVideoSurface(false);
        app.waitMs(380);
        // At 380 ms after the video leaves, the show is still pending; at 420 ms it has happened,
        // which brackets the 400 ms delay.
        assertEquals("flutter INVISIBLE", views().split("\\|")[2]);
        app.waitMs(40);
        assertEquals("flutter VISIBLE", views().split("\\|")[2]);
    }

    @Test
    public void theRestingOutputIsShownAgainWhenTheActivityStarts() throws Exception {
        app = App.launch(null, false, line -> { });
        app.call("setScreenOutput", "{\"mode\": \"blackout\", \"resting\": true}");
        // Destroying the activity keeps the resting output on the cached engine, where the next
        // launch finds it.
        app.controller.pause().stop().destroy();
        assertNotNull(ThermalSensors.cachedPlayer.restingOutput);
        app = App.launch(null, false, line -> { });
        app.waitMs(20);
        // The new activity shows the blackout again without any further call.
        assertEquals("overlay VISIBLE|fallback GONE|flutter INVISIBLE", views());
    }

    /**
     * Skips the surface line and keeps the first two words of every other line, the view name and
     * its visibility, joined with "|".
     */
    private String views() {
        StringBuilder shown = new StringBuilder();
        for (String line : app.views().split("\n")) {
            if (!line.startsWith("surface")) {
                String[] words = line.split(" ");
                shown.append(shown.length() > 0 ? "|" : "").append(words[0]).append(' ').append(words[1]);
            }
        }
        return shown.toString();
    }
}
