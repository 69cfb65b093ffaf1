// Stand-in for media3's PlaybackException (library internal named by PlaybackChannelHandler).
package m;

public class E_2 extends Exception {
    public E_2(String message) {
        super(message);
    }
}
