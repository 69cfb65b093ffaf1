// Stand-in for media3's track group entry (library internal named by DvbSubtitleDecoder): a holds its track count.
package A;

public final class q0_2 {
    public final int a;

    public q0_2(int a) {
        this.a = a;
    }
}
