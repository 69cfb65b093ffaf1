// Stand-in for media3's MediaCodecAdapter (library internal named by RenderMessageHandler).
package codec;

import android.os.Handler;

import video.RenderMessageHandler;

public interface CodecAdapter {
    // Has each frame the codec renders reported to the callback on the handler's thread.
    void setFrameCallback(RenderMessageHandler callback, Handler handler);
}
