// Stand-in for media3's AsynchronousMediaCodecCallback (library internal named by MainTask).
package codec;

import java.util.ArrayDeque;

public class CodecCallback {
    public final Object lock = new Object();
    public boolean shutDown;
    // Flushes requested and not yet completed.
    public long pendingCount;
    public IllegalStateException pendingError;
    // Input buffer indices the codec has handed out.
    public final ArrayDeque<Integer> availableInputBuffers = new ArrayDeque<>();

    // Called under the lock once every pending flush has completed: the buffers handed out
    // before the flush are no longer valid.
    public void onPendingCleared() {
        availableInputBuffers.clear();
    }
}
