/*
 * Drives MainActivity under Robolectric through App and checks two things: the stacking order of
 * the views in the content frame, and the layout params that fitSurfaceToContent leaves on the
 * surface view. The first test reads the children of the content frame and the one-line-per-view
 * summary from App.views(), then makes one call on the engine channel. The second test declares a
 * panel size over that channel and traces how the surface is scaled and centred inside it. Each
 * test assigns app, and finish() ends it afterwards.
 */
package io.ralvaren.signage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.flutter.embedding.android.FlutterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.App;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private App app;

    @After
    public void finish() {
        // Every test here assigns app before it can fail, so the launched activity is always ended
        // before the next launch.
        app.finish();
    }

    @Test
    public void startStacksTheViewsUnderFlutterAndAnswersOnTheEngineChannel() throws Exception {
        app = App.launch(null, false, line -> { });
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        // FrameLayout draws its children in index order, so the surface at index 0 is at the
        // bottom and the FlutterView at index 3 is drawn over the overlay and the fallback image.
        assertEquals(app.activity.getSurfaceView(), content.getChildAt(0));
        assertEquals(app.activity.getBlackOverlay(), content.getChildAt(1));
        assertEquals(app.activity.getFallbackImage(), content.getChildAt(2));
        assertTrue(content.getChildAt(3) instanceof FlutterView);
        // At start the overlay and the fallback are GONE while the surface and the Flutter view
        // are visible, and all four fill the parent.
        assertEquals("surface VISIBLE matchxmatch at +0,0\noverlay GONE matchxmatch at +0,0\n"
                + "fallback GONE matchxmatch at +0,0\nflutter VISIBLE matchxmatch at +0,0", app.views());
        assertEquals("0.2.1-playback", app.call("engineVersion", "{}").value);
    }

    @Test
    public void surfaceIsScaledToThePanelAndCentredOrDrawnOneToOne() throws Exception {
        app = App.launch(null, false, line -> { });
        MainActivity activity = app.activity;
        // With no declared panel, the surface takes the video size as given, with zero margins.
        activity.fitSurfaceToContent(64, 48);
        assertSurface("64x48+0,0");
        app.call("setDeclaredPanel", "{\"w\": 1920, \"h\": 1080}");
        activity.fitSurfaceToContent(64, 48);
        // Worked example on a 1920x1080 panel with 64x48 video: the scale is min(1920/64=30,
        // 1080/48=22.5)=22.5, which gives 1440x1080 and a left margin of (1920-1440)/2=240.
        assertSurface("1440x1080+240,0");
        activity.fitSurfaceToContent(3000, 10);
        // Worked example with 3000x10 video: the scale is min(0.64, 108)=0.64, which gives
        // 1920x6.4, truncated to 6; the top margin is (1080-6)/2=537.
        assertSurface("1920x6+0,537");
        activity.fitSurfaceToContent(1920, 1080);
        assertSurface("1920x1080+0,0");
        activity.fitSurfaceToContent(0, 1080);
        // A zero video width leaves the surface at the full panel size.
        assertSurface("1920x1080+0,0");
    }

    private void assertSurface(String expected) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) app.activity.getSurfaceView().getLayoutParams();
        // Formats the surface as width x height + leftMargin,topMargin, so a match_parent size
        // would show up as negative numbers.
        assertEquals(expected, lp.width + "x" + lp.height + "+" + lp.leftMargin + "," + lp.topMargin);
    }
}
