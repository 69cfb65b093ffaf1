// Stand-in for a native library loader's loader and installer (library internal named by DvbSubtitleDecoder).
package A;

public final class o_2 {
    public final int kind;

    public o_2(int kind) {
        this.kind = kind;
    }
}
