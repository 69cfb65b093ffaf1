/*
 * Mutable width, height and rotation holder; the no-argument constructor leaves all three at zero.
 */
package video;

public final class Dimensions {
    public int width;
    public int height;
    public int rotation;

    public Dimensions(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public Dimensions() {
    }
}
