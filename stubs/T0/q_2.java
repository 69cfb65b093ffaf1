// Stand-in for a Flutter message codec type (host, named by DvbSubtitleDecoder; only stored).
package T0;

public class q_2 {
}
