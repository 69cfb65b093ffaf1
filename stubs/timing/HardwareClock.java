// Stand-in for media3's SystemClock (library internal named by PlayerBuilder).
package timing;

public class HardwareClock {
}
