package video;

import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

/**
 * Passes the state error and codec info straight to MediaCodecDecoderException.
 */
public final class SourceException extends MediaCodecDecoderException {
    public SourceException(IllegalStateException error, MediaCodecInfo codecInfo) {
        super(error, codecInfo);
    }
}
