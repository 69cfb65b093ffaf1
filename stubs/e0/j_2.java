// Stand-in for media3's SubtitleParser (library internal named by DvbSubtitleDecoder).
package e0;

public interface j_2 {
    void j(byte[] data, int offset, int length, i_2 outputOptions, p.c_2 output);
}
