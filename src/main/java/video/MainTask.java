/*
 * Runs one of eight jobs, chosen by kind: counter decrement, font prefetch, panel-geometry read
 * with retries, lifecycle pause/stop dispatch, pending action, platform-view frame finish, idle
 * reset, or codec pending-count update. Each branch casts target to the type its kind expects, so
 * a mismatched kind and target fails with ClassCastException only when run. The geometry job
 * blocks its thread while it sleeps between retries. Every branch returns after one pass except
 * the geometry loop, which repeats until it reads a size or runs out of delays.
 */
package video;

import app.kiosk.KioskHelper;

import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import codec.CodecCallback;
import panel.PanelService;
import render.FrameScheduler;
import render.OutputTarget;
import tasks.PendingAction;

import io.flutter.embedding.engine.loader.StartupTask;
import io.flutter.plugin.platform.PlatformViewsController;
import io.ralvaren.signage.MainActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class MainTask implements Runnable {
    public final int kind;
    public final Object target;

    public MainTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 0 only lowers the pending counter; it never checks whether the counter is
            // already zero.
            case 0:
                ((TaskCounter) this.target).pending--;
                return;
            case 1:
                ((StartupTask) this.target).host.flutterJNI.prefetchDefaultFontManager();
                return;
            case 2: {
                // Reads the panel geometry, retrying after each of the activity's delays.
                MainActivity activity = (MainActivity) target;
                // The loop ends only through a return: a read size, exhausted delays, or an
                // interrupt during the wait.
                for (int attempt = 0; ; ) {
                    Object shown = KioskHelper.getPanelSize(activity);
                    if (shown == null) shown = "nothing";
                    Log.i("MainActivity", "reading panel geometry (have " + shown + ")");
                    Pair size = null;
                    ServiceConnection conn = null;
                    // conn is assigned only after a successful bind, so the finally block unbinds
                    // exactly when a binding exists, even if resolving, dumping or parsing throws.
                    try {
                        Pair bound = PanelService.bind(activity);
                        if (bound != null) {
                            IBinder binder = (IBinder) bound.getFirst();
                            conn = (ServiceConnection) bound.getSecond();
                            IBinder service = PanelService.resolveService(binder);
                            if (service != null) {
                                String dump = PanelService.readDump(service);
                                if (dump != null) {
                                    Pair parsed = PanelService.parseSize(dump);
                                    Log.i("NovaScreenConfig", parsed == null
                                            ? "no usable geometry in " + dump
                                            : "panel " + parsed.getFirst() + "x" + parsed.getSecond());
                                    size = parsed;
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure in the chain counts as "no size", so the attempt falls
                        // through to the retry logic.
                        Log.w("NovaScreenConfig", "panel geometry unavailable: " + t.getClass().getSimpleName() + ": " + t.getMessage());
                    } finally {
                        if (conn != null) {
                            try {
                                activity.getApplicationContext().unbindService(conn);
                            } catch (Throwable closeErr) {
                                // A failed unbind is handed off and does not abort the loop or
                                // hide a size already read.
                                PanelService.handleFailure(closeErr);
                            }
                        }
                    }
                    // Any parsed size ends the task, even one with a zero or negative side; such a
                    // size is simply not saved.
                    if (size != null) {
                        if (attempt > 0) {
                            Log.i("MainActivity", "panel geometry read succeeded on retry " + attempt);
                        }
                        int width = ((Number) size.getFirst()).intValue();
                        int height = ((Number) size.getSecond()).intValue();
                        if (width > 0 && height > 0) {
                            // The stored size is read before the new one is saved, so the
                            // comparison below sees the previous value. sizeSource fires only when
                            // the size really changed and a listener is set.
                            Pair existing = KioskHelper.readSize(activity, "discovered_w", "discovered_h");
                            KioskHelper.savePanelSize(activity, "discovered_w", "discovered_h", width, height);
                            if (!Intrinsics.areEqual(existing, new Pair(width, height)) && KioskHelper.sizeSource != null) {
                                KioskHelper.sizeSource.invoke(new Pair(width, height));
                            }
                        }
                        return;
                    }
                    long[] delays = activity.retryDelaysMs;
                    // With delays {1000, 2000}: attempt 0 fails and sleeps 1000; attempt 1 fails
                    // and sleeps 2000; attempt 2 fails and 2 >= 2 gives up, logging "after 3
                    // attempts". An empty array means a single try.
                    if (attempt >= delays.length) {
                        Object kept = KioskHelper.getPanelSize(activity);
                        if (kept == null) kept = "nothing";
                        Log.w("MainActivity", "panel geometry still not readable after " + (attempt + 1) + " attempts — keeping " + kept);
                        return;
                    }
                    long delayMs = delays[attempt];
                    Log.i("MainActivity", "panel geometry not readable — retrying in " + delayMs + "ms");
                    attempt++;
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
            case 3: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                LifecycleRegistry registry = owner.registry;
                // ON_PAUSE is dispatched before ON_STOP when both happen in one run; ON_STOP needs
                // startedCounter to be 0 and pauseSent set.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // pauseSent may already be true from an earlier run, so ON_STOP can be sent
                // without an ON_PAUSE in this run.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                    return;
                }
                return;
            }
            case 4:
                ((PendingAction) this.target).perform();
                return;
            case 5:
                ((PlatformViewsController) this.target).finishFrame(false);
                return;
            case 6:
                FrameScheduler scheduler = (FrameScheduler) this.target;
                // Below the 300000 threshold nothing happens. At or above it, the owner's output
                // target is marked for reset and idleTime restarts from zero.
                if (scheduler.idleTime >= 300000) {
                    ((OutputTarget) scheduler.owner.target).resetPending = true;
                    scheduler.idleTime = 0;
                    return;
                }
                return;
            default:
                CodecCallback callback = (CodecCallback) this.target;
                // Everything runs under callback.lock and is skipped once shutDown is set. From
                // pendingCount 1 the count drops to 0 and onPendingCleared runs. From 0 it drops
                // to -1 and an IllegalStateException is stored as pendingError. From 3 it drops to
                // 2 and nothing more happens.
                synchronized (callback.lock) {
                    if (callback.shutDown) {
                        return;
                    }
                    long remaining = callback.pendingCount - 1;
                    callback.pendingCount = remaining;
                    if (remaining <= 0) {
                        if (remaining < 0) {
                            // Java monitors are reentrant, so taking the same lock again here does
                            // not block.
                            synchronized (callback.lock) {
                                callback.pendingError = new IllegalStateException();
                            }
                        } else {
                            callback.onPendingCleared();
                        }
                    }
                }
        }
    }
}
