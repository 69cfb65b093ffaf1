// Stand-in for Flutter's KeyEventChannel.EventResponseHandler (host, named by PlaybackChannelHandler).
package M0;

public interface z_2 {
    void c(boolean handled);
}
