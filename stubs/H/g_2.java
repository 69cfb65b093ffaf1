// Stand-in for media3's BinarySearchSeeker.SeekTimestampConverter (library internal named by PlaybackChannelHandler).
package H;

public interface g_2 {
    long a(long timeUs);
}
