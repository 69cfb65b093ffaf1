// Stand-in for Flutter's BasicMessageChannel (host): only its Reply, which PlaybackChannelHandler answers.
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    /** The reply to one message. */
    public interface Reply<T> {
        void reply(T reply);
    }
}
