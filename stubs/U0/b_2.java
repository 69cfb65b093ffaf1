// Stand-in for Flutter's BasicMessageChannel.Reply (host), under the short name PlaybackChannelHandler uses.
package U0;

public interface b_2 {
    void h(Object reply);
}
