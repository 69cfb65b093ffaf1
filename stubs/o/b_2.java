// Stand-in for media3's Cue (library internal named by DvbSubtitleDecoder); built through Cue.Builder.
package o;

import android.graphics.Bitmap;
import android.text.Layout;

import androidx.media3.common.text.Cue;

public final class b_2 {
    public final Cue cue;

    public b_2(CharSequence text, Layout.Alignment textAlignment, Layout.Alignment multiRowAlignment, Bitmap bitmap,
            float line, int lineType, int lineAnchor, float position, int positionAnchor, int textSizeType,
            float textSize, float size, float bitmapHeight, boolean windowColorSet, int windowColor,
            int verticalType, float shearDegrees) {
        Cue.Builder builder = new Cue.Builder()
                .setText(text)
                .setTextAlignment(textAlignment)
                .setMultiRowAlignment(multiRowAlignment)
                .setBitmap(bitmap)
                .setLine(line, lineType)
                .setLineAnchor(lineAnchor)
                .setPosition(position)
                .setPositionAnchor(positionAnchor)
                .setTextSize(textSize, textSizeType)
                .setSize(size)
                .setBitmapHeight(bitmapHeight)
                .setVerticalType(verticalType)
                .setShearDegrees(shearDegrees);
        if (windowColorSet) {
            builder.setWindowColor(windowColor);
        }
        cue = builder.build();
    }
}
