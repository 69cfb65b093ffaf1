// Stand-in for media3's BinarySearchSeeker.SeekTimestampConverter (library internal named by PlaybackChannelHandler).
package media;

public interface SeekTimestampConverter {
    long timeUsToTargetTime(long timeUs);
}
