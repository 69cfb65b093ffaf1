// Stand-in for a library handler type (library internal named by DvbSubtitleDecoder; only stored).
package q;

public class j_2 {
}
