package video;

import media.TrackFormat;

/**
 * Wraps a cause exception and keeps the related track format.
 */
public final class RendererException extends Exception {
    public final TrackFormat format;

    public RendererException(Exception cause, TrackFormat format) {
        super(cause);
        this.format = format;
    }
}
