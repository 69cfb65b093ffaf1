// Stand-in for a native library loader's loader (kind 5) and installer (kind 4) (library internal named by DvbSubtitleDecoder).
package embedding;

public final class LibraryLoader {
    public final int kind;

    public LibraryLoader(int kind) {
        this.kind = kind;
    }
}
