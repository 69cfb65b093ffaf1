/*
 * Tests the video event path. EventDispatcher posts frame counters and video sizes to its handler
 * for the PlayerSession's listener. SourceTask, StateTask and SurfaceRedrawTask send analytics
 * events through EventCollector, each stamped with a media period. RenderMessageHandler decodes
 * render messages, counts frames, and reports the size and the first frame once. dispatcher()
 * wires a collector with two distinct periods, an analytics listener that records onVideoDisabled,
 * a player listener that counts first frames, and a session listener that gathers reports. Player
 * listener events are queued until flushEvents is called.
 */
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
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import analytics.AnalyticsListener;
import analytics.EventCollector;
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
    private final List<FrameCounters> disabled = new ArrayList<>();
    private int firstFrames;
    private final EventCollector collector = new EventCollector();
    private final PlayerCore player = new PlayerCore(collector, Looper.getMainLooper());

    private EventDispatcher dispatcher(Handler handler) {
        // Two distinct period ids let assertSame tell which period each event was stamped with.
        collector.queue.current = new MediaPeriodId(new Object());
        collector.queue.reading = new MediaPeriodId(new Object());
        collector.addListener(new AnalyticsListener() {
            @Override
            public void onVideoDisabled(FrameCounters counters) {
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
        EventDispatcher dispatcher = dispatcher(new Handler(Looper.getMainLooper()));
        FrameCounters counters = new FrameCounters();
        VideoSize size = new VideoSize(64, 48);
        dispatcher.notifyFrame(counters);
        dispatcher.notifySize(size);
        // Reports are posted, not delivered inline: the list stays empty until the main looper
        // runs, and then fills in posting order.
        assertTrue(reports.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(counters, size), reports);
        // With a null handler the same reports are dropped, so the count stays at 2.
        EventDispatcher silent = new EventDispatcher(null, dispatcher.session);
        silent.notifyFrame(counters);
        silent.notifySize(size);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reports.size());
    }

    @Test
    public void sourceAndStateTasksSendTheirEventsWithTheirPeriods() {
        EventDispatcher dispatcher = dispatcher(null);
        FrameCounters counters = new FrameCounters();
        // SourceTask kind 0 attaches the counters to the player, and kind 1 detaches them and
        // passes the same counters to onVideoDisabled.
        new SourceTask(dispatcher, counters, 0).run();
        assertSame(counters, player.videoCounters);
        new SourceTask(dispatcher, counters, 1).run();
        assertNull(player.videoCounters);
        assertEquals(List.of(counters), disabled);
        new StateTask(0, 5L, dispatcher).run();
        new StateTask(dispatcher, "x", 1).run();
        new StateTask(dispatcher, new Format.Builder().build(), null).run();
        new StateTask(dispatcher, "x", 7).run();
        MediaPeriodId current = collector.queue.current;
        MediaPeriodId reading = collector.queue.reading;
        // Pairs each event flag with the period on its last recorded event time: 1020 and 1021
        // carry the playing period, and the other four carry the period being read.
        int[] flags = {1015, 1020, 1021, 1030, 1017, 1019};
        MediaPeriodId[] periods = {reading, current, current, reading, reading, reading};
        for (int i = 0; i < flags.length; i++) {
            assertSame("event " + flags[i], periods[i], collector.eventTimes.get(flags[i]).periodId);
        }
    }

    @Test
    public void surfaceRedrawTaskQueuesFirstFrameOnlyForCurrentOutput() {
        EventDispatcher dispatcher = dispatcher(null);
        Object output = new Object();
        player.videoOutput = output;
        // A redraw for an object other than the player's current video output still records event
        // 26, but queues no first-frame callback. A redraw for the current output queues exactly
        // one.
        new SurfaceRedrawTask(dispatcher, new Object(), 5L).run();
        player.listeners.flushEvents();
        assertEquals(0, firstFrames);
        assertTrue(collector.eventTimes.contains(26));
        new SurfaceRedrawTask(dispatcher, output, 6L).run();
        player.listeners.flushEvents();
        assertEquals(1, firstFrames);
    }

    @Test
    public void renderMessagesCountFramesAndReportSizeAndFirstFrameOnce() {
        EventDispatcher dispatcher = dispatcher(new Handler(Looper.getMainLooper()));
        VideoPlayer videoPlayer = new VideoPlayer(dispatcher, new PlayerEventListener(Clock.DEFAULT));
        List<Handler> registered = new ArrayList<>();
        // The adapter is replaced by a lambda that records the handler it is given. Building a
        // RenderMessageHandler registers its own handler through it, as the next assertion checks.
        videoPlayer.codecAdapter = (callback, handler) -> registered.add(handler);
        RenderMessageHandler frameHandler = new RenderMessageHandler(videoPlayer, videoPlayer.codecAdapter);
        videoPlayer.frameHandler = frameHandler;
        assertEquals(List.of(frameHandler.handler), registered);
        videoPlayer.surface = new Surface(new SurfaceTexture(0));
        player.videoOutput = videoPlayer.surface;
        VideoSize size = new VideoSize(64, 48);
        videoPlayer.outputSizes.add(0, size);

        // A message with what=1 reports itself as not handled, and what=0 as handled.
        assertFalse(frameHandler.handleMessage(Message.obtain(frameHandler.handler, 1, 0, 5)));
        // Worked example: arg1=3 supplies the high 32 bits and arg2=0xFFFFFFF0 the low ones, read
        // as unsigned, giving (3<<32)|0xFFFFFFF0 = 0x3FFFFFFF0. Sign extension of arg2 would have
        // produced a negative time.
        assertTrue(frameHandler.handleMessage(Message.obtain(frameHandler.handler, 0, 3, 0xFFFFFFF0)));
        long timeUs = 0x3FFFFFFF0L;
        assertEquals(timeUs, videoPlayer.lastFrameTimeUs);
        // The render time is the elapsed realtime in milliseconds times 1000, which matches
        // exactly because Robolectric's clock does not advance by itself.
        assertEquals(SystemClock.elapsedRealtime() * 1000, videoPlayer.listener.lastRenderTime);
        frameHandler.renderFrame(timeUs + 1);
        new RenderMessageHandler(videoPlayer, videoPlayer.codecAdapter).renderFrame(timeUs + 2);
        // After these renders the shared counters read 2, and the surface has been reported.
        assertEquals(2, videoPlayer.counters.renderedCount);
        assertTrue(videoPlayer.surfaceReported);
        shadowOf(Looper.getMainLooper()).idle();
        player.listeners.flushEvents();
        // Several renders produce a single size report and a single first-frame callback.
        assertEquals(List.of(size), reports);
        assertEquals(1, firstFrames);

        // A frame time of Long.MAX_VALUE marks the end of the stream.
        frameHandler.renderFrame(Long.MAX_VALUE);
        assertTrue(videoPlayer.endOfStream);
        videoPlayer.codecAdapter = null;
        // With no codec adapter, the render adds nothing, so the count stays at 2.
        frameHandler.renderFrame(timeUs + 3);
        assertEquals(2, videoPlayer.counters.renderedCount);
    }

    @Test
    public void playerBuilderKeepsTheApplicationContext() {
        Context app = RuntimeEnvironment.getApplication();
        PlayerBuilder builder = new PlayerBuilder(new ContextWrapper(app), new PlayerEventListener(Clock.DEFAULT));
        // The builder keeps the application behind the wrapper, not the wrapper itself, and takes
        // its clock from the event listener.
        assertSame(app, builder.appContext);
        assertSame(Clock.DEFAULT, builder.clock);
    }
}
