// Stand-in for media3's Clock (library internal named by PlayerBuilder).
package timing;

public class Clock {
    public static final Clock DEFAULT = new Clock();
}
