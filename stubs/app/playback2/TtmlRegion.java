// Stand-in for media3's TtmlRegion (package-private there): a region's layout as read by SignageEngine.
package app.playback2;

/**
 * Carries no region id, unlike media3's TtmlRegion, whose constructor takes the id first.
 */
public final class TtmlRegion {
    public final float position;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float width;
    public final float height;
    public final int textSizeType;
    public final float textSize;
    public final int verticalType;

    public TtmlRegion(float position, float line, int lineType, int lineAnchor, float width, float height,
            int textSizeType, float textSize, int verticalType) {
        this.position = position;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.width = width;
        this.height = height;
        this.textSizeType = textSizeType;
        this.textSize = textSize;
        this.verticalType = verticalType;
    }
}
