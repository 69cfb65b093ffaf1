/*
 * Checked exception that wraps a cause together with the media Format it concerns.
 */
package video;

import androidx.media3.common.Format;

public final class RendererException extends Exception {
    public final Format format;

    public RendererException(Exception cause, Format format) {
        super(cause);
        this.format = format;
    }
}
