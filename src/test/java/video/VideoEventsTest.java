package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Clock;

import analytics.EventCollector;
import app.playback.PeriodId;
import engine.FrameCounters;
import engine.PlayerCore;
import engine.PlayerSession;
import engine.SessionListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoEventsTest {
    private final List<Object> reports = new ArrayList<>();
    private final List<t.f_2> disabled = new ArrayList<>();
    private int firstFrames;
    private final EventCollector collector = new EventCollector();
    private final PlayerCore player = new PlayerCore(collector, Looper.getMainLooper());

    private EventDispatcher dispatcher(Handler handler) {
        collector.queue.current = new PeriodId();
        collector.queue.reading = new PeriodId();
        collector.addListener(new u.c_2() {
            @Override
            public void f(t.f_2 counters) {
                disabled.add(counters);
            }
        });
        player.listeners.add(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                firstFrames++;
            }
        });
        return new EventDispatcher(handler, new PlayerSession(player, new SessionListener() {
            public void onFrameCounters(FrameCounters counters) {
                reports.add(counters);
            }

            public void onVideoSizeChanged(VideoSize size) {
                reports.add(size);
            }
        }));
    }

    @Test
    public void dispatcherPostsReportsToItsHandlerAndDropsThemWithout() {
        EventDispatcher d = dispatcher(new Handler(Looper.getMainLooper()));
        FrameCounters f = new FrameCounters();
        VideoSize size = new VideoSize(64, 48);
        d.notifyFrame(f);
        d.notifySize(size);
        assertTrue(reports.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(f, size), reports);
        EventDispatcher silent = new EventDispatcher(null, d.session);
        silent.notifyFrame(f);
        silent.notifySize(size);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reports.size());
    }

    @Test
    public void sourceAndStateTasksSendTheirEventsWithTheirPeriods() {
        EventDispatcher d = dispatcher(null);
        FrameCounters f = new FrameCounters();
        new SourceTask(d, f, 0).run();
        assertSame(f, player.videoCounters);
        new SourceTask(d, f, 1).run();
        assertNull(player.videoCounters);
        assertEquals(List.of(f), disabled);
        new StateTask(0, 5L, d).run();
        new StateTask(d, "x", 1).run();
        new StateTask(d, new Format.Builder().build(), null).run();
        new StateTask(d, "x", 7).run();
        PeriodId current = collector.queue.current;
        PeriodId reading = collector.queue.reading;
        int[] flags = {1015, 1020, 1021, 1030, 1017, 1019};
        PeriodId[] periods = {reading, current, current, reading, reading, reading};
        for (int i = 0; i < flags.length; i++) {
            assertSame("event " + flags[i], periods[i], collector.eventTimes.get(flags[i]).periodId);
        }
    }

    @Test
    public void surfaceRedrawTaskQueuesFirstFrameOnlyForCurrentOutput() {
        EventDispatcher d = dispatcher(null);
        Object output = new Object();
        player.videoOutput = output;
        new SurfaceRedrawTask(d, new Object(), 5L).run();
        player.listeners.flushEvents();
        assertEquals(0, firstFrames);
        assertTrue(collector.eventTimes.contains(26));
        new SurfaceRedrawTask(d, output, 6L).run();
        player.listeners.flushEvents();
        assertEquals(1, firstFrames);
    }

    @Test
    public void renderMessagesCountFramesAndReportSizeAndFirstFrameOnce() {
        EventDispatcher d = dispatcher(new Handler(Looper.getMainLooper()));
        VideoPlayer vp = new VideoPlayer(d, new PlayerEventListener(Clock.DEFAULT));
        List<Handler> registered = new ArrayList<>();
        vp.codecAdapter = (callback, handler) -> registered.add(handler);
        RenderMessageHandler h = new RenderMessageHandler(vp, vp.codecAdapter);
        vp.frameHandler = h;
        assertEquals(List.of(h.handler), registered);
        vp.surface = new Surface(new SurfaceTexture(0));
        player.videoOutput = vp.surface;
        VideoSize size = new VideoSize(64, 48);
        vp.outputSizes.add(0, size);

        assertFalse(h.handleMessage(Message.obtain(h.handler, 1, 0, 5)));
        assertTrue(h.handleMessage(Message.obtain(h.handler, 0, 3, 0xFFFFFFF0)));
        long t = 0x3FFFFFFF0L;
        assertEquals(t, vp.lastFrameTimeUs);
        assertEquals(SystemClock.elapsedRealtime() * 1000, vp.listener.lastRenderTime);
        h.renderFrame(t + 1);
        new RenderMessageHandler(vp, vp.codecAdapter).renderFrame(t + 2);
        assertEquals(2, vp.counters.renderedCount);
        assertTrue(vp.surfaceReported);
        shadowOf(Looper.getMainLooper()).idle();
        player.listeners.flushEvents();
        assertEquals(List.of(size), reports);
        assertEquals(1, firstFrames);

        h.renderFrame(Long.MAX_VALUE);
        assertTrue(vp.endOfStream);
        vp.codecAdapter = null;
        h.renderFrame(t + 3);
        assertEquals(2, vp.counters.renderedCount);
    }

    @Test
    public void playerBuilderKeepsTheApplicationContext() {
        Context app = RuntimeEnvironment.getApplication();
        PlayerBuilder builder = new PlayerBuilder(new ContextWrapper(app), new PlayerEventListener(Clock.DEFAULT));
        assertSame(app, builder.appContext);
        assertSame(Clock.DEFAULT, builder.clock);
    }
}
