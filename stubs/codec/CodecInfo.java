// Stand-in for media3's MediaCodecInfo (library internal named by SourceException).
package codec;

public class CodecInfo {
}
