package app.playback2;

/** One decision of the sync controller. */
public interface PlayerCommand {
}
