// Stand-in for media3's MediaCodecDecoderException (library internal named by SourceException).
package codec;

public class DecoderException extends Exception {
    public final CodecInfo codecInfo;

    public DecoderException(Throwable cause, CodecInfo codecInfo) {
        super(cause);
        this.codecInfo = codecInfo;
    }
}
