// Stand-in for the media3 holder of the shared system clock (library internal named by PlayerBuilder).
package timing;

public final class PositionWatchdog {
    public static final HardwareClock clock = new HardwareClock();

    private PositionWatchdog() {
    }
}
