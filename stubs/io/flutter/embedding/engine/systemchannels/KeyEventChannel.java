// Stand-in for Flutter's KeyEventChannel (host): only the EventResponseHandler PlaybackChannelHandler calls.
package io.flutter.embedding.engine.systemchannels;

public class KeyEventChannel {
    /** Told whether the framework handled a key event. */
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean isEventHandled);
    }
}
