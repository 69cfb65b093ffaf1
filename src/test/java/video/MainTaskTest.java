/*
 * Runs MainTask directly, each time pairing a kind number with the object it acts on, and checks
 * the effect on that object's public fields. The kinds covered here are 0 and 1 (a counter, a
 * startup task), 3 (a process lifecycle owner), 4 and 5 (a pending action, platform views), 6 (a
 * frame scheduler) and 7 (a codec callback). Nothing is posted or threaded; every run completes
 * inline before its assertions.
 */
package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import codec.CodecCallback;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.loader.StartupTask;
import io.flutter.plugin.platform.PlatformViewsController;
import render.FrameScheduler;
import render.OutputTarget;
import render.RenderHost;
import tasks.PendingAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTaskTest {
    @Test
    public void simpleKindsCountDownPrefetchPerformAndFinishTheFrame() {
        TaskCounter counter = new TaskCounter();
        counter.pending = 2;
        // Kind 0 lowers the pending count by one, from 2 to 1.
        new MainTask(0, counter).run();
        assertEquals(1, counter.pending);
        FlutterJNI jni = new FlutterJNI();
        // Kind 1 on a StartupTask leads to the default font manager being prefetched on that
        // loader's FlutterJNI.
        new MainTask(1, new StartupTask(new FlutterLoader(jni))).run();
        assertTrue(jni.defaultFontManagerPrefetched);
        int[] performed = {0};
        new MainTask(4, (PendingAction) () -> performed[0]++).run();
        assertEquals(1, performed[0]);
        PlatformViewsController views = new PlatformViewsController();
        View view = new View(RuntimeEnvironment.getApplication());
        views.platformViewParent.put(3, view);
        views.currentFrameUsedPlatformViewIds.add(3);
        // Kind 5 hides the platform view with id 3, which the current frame listed as used, by
        // setting it to GONE.
        new MainTask(5, views).run();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void lifecyclePausesWhenNoneResumedAndStopsOnlyAfterPauseWhenNoneStarted() {
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        List<Lifecycle.Event> events = new ArrayList<>();
        owner.registry.observers.add(events::add);
        owner.startedCounter = 1;
        // One started activity and none resumed: the run dispatches only ON_PAUSE.
        new MainTask(3, owner).run();
        assertEquals(List.of(Lifecycle.Event.ON_PAUSE), events);
        owner.startedCounter = 0;
        // With no started activity, the next run sends ON_PAUSE again and then ON_STOP, and marks
        // stopSent; events keep piling into the same list.
        new MainTask(3, owner).run();
        assertEquals(List.of(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), events);
        assertTrue(owner.stopSent);
        ProcessLifecycleOwner resumed = new ProcessLifecycleOwner();
        resumed.resumedCounter = 1;
        resumed.registry.observers.add(events::add);
        // An owner with a resumed activity dispatches nothing, so the shared list stays at three
        // events and stopSent stays false.
        new MainTask(3, resumed).run();
        assertEquals(3, events.size());
        assertFalse(resumed.stopSent);
    }

    @Test
    public void frameSchedulerRequestsResetFromThreeHundredThousand() {
        OutputTarget target = new OutputTarget();
        FrameScheduler scheduler = new FrameScheduler(new RenderHost(target));
        scheduler.idleTime = 299_999;
        // Worked boundary: an idle time of 299,999 changes nothing, while 300,000 sets
        // resetPending on the output target and clears idle time to 0.
        new MainTask(6, scheduler).run();
        assertFalse(target.resetPending);
        assertEquals(299_999, scheduler.idleTime);
        scheduler.idleTime = 300_000;
        new MainTask(6, scheduler).run();
        assertTrue(target.resetPending);
        assertEquals(0, scheduler.idleTime);
    }

    @Test
    public void codecCallbackClearsAtZeroFailsBelowAndStopsAfterShutdown() {
        CodecCallback callback = new CodecCallback();
        callback.pendingCount = 2;
        callback.availableInputBuffers.add(4);
        // Kind 7 starts with a pending count of 2 and one free input buffer. The first run keeps
        // the buffer; the second reaches zero, clears the buffers and stores no error.
        new MainTask(7, callback).run();
        assertEquals(1, callback.availableInputBuffers.size());
        new MainTask(7, callback).run();
        assertEquals(0, callback.pendingCount);
        assertTrue(callback.availableInputBuffers.isEmpty());
        assertNull(callback.pendingError);
        // A run after the count has reached zero stores an IllegalStateException instead of
        // throwing it.
        new MainTask(7, callback).run();
        assertTrue(callback.pendingError instanceof IllegalStateException);
        callback.shutDown = true;
        // Once shutDown is set, the count reads -1 after the run.
        new MainTask(7, callback).run();
        assertEquals(-1, callback.pendingCount);
    }
}
