package app.playback2;

/** Play at normal rate: the error is inside the deadband. */
public final class NormalRate implements PlayerCommand {
    public static final NormalRate INSTANCE = new NormalRate();

    private NormalRate() {
    }
}
