// Stand-in for media3's MediaSource.Factory (library internal named by PlayerBuilder).
package video;

public interface SourceLoader {
}
