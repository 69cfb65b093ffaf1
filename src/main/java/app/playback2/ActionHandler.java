/*
 * Adapts two callbacks to one Kotlin one-argument function, chosen by kind. Kind 0 reads a pair of
 * numbers as a new width and height and posts a ResizeViewTask for the SignageEngine target onto
 * that engine's handler. Any other kind adds the VideoEngine target's current seek lead to a JSON
 * event object. Both branches return Unit, and any throwable is rethrown as-is.
 */
package app.playback2;

import android.os.Handler;

import app.kiosk.ResizeViewTask;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ActionHandler implements Function1<Object, Object> {
    public final int kind; // 0 = resize view, otherwise seek-lead event field
    /**
     * Holds a SignageEngine when kind is 0 and a VideoEngine otherwise; invoke casts it without
     * checking.
     */
    public final Object target;

    public ActionHandler(int kind, Object target){
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            switch (kind) {
                case 0: {
                    SignageEngine engine = (SignageEngine) target;
                    Pair size = (Pair) arg;
                    // A null pair fails here, before either component is read.
                    Intrinsics.checkNotNullParameter(size, "<destruct>");
                    int newWidth = ((Number) size.getFirst()).intValue();
                    int newHeight = ((Number) size.getSecond()).intValue();
                    ((Handler) engine.handler).post(new ResizeViewTask(engine, newWidth, newHeight, 1));
                    return Unit.INSTANCE;
                }
                default: {
                    VideoEngine engine = (VideoEngine) target;
                    Intrinsics.checkNotNullParameter(arg, "$this$event");
                    JSONObject event = (JSONObject) arg;
                    // Reads leadMs when the event is built, so the record carries the lead at that
                    // moment.
                    event.put("seek_lead_ms", engine.seekState.leadMs);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            // Lets checked exceptions such as JSONException from put pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
