package app.playback2;

/** Pause and black the panel: there is no target to follow. */
public final class Hold implements PlayerCommand {
    public static final Hold INSTANCE = new Hold();

    private Hold() {
    }
}
