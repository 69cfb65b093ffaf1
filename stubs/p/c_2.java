// Stand-in for media3's Consumer (library internal named by DvbSubtitleDecoder and PlaybackChannelHandler).
package p;

public interface c_2 {
    void accept(Object value);
}
