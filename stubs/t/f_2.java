// Stand-in for media3's DecoderCounters (library internal named by the kept fragments).
package t;

public class f_2 {
    public f_2() {
    }
}
