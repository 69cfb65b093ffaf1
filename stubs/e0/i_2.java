// Stand-in for media3's SubtitleParser.OutputOptions (library internal named by DvbSubtitleDecoder).
package e0;

public final class i_2 {
}
