package video;

import codec.CodecInfo;
import codec.DecoderException;

/**
 * Passes the state error and codec info straight to DecoderException.
 */
public final class SourceException extends DecoderException {
    public SourceException(IllegalStateException illegalStateException, CodecInfo mediaDrmError) {
        super(illegalStateException, mediaDrmError);
    }
}
