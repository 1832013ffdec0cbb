// Stand-in for the chart engine (jsbchart): a width and height in mm.
package jsbchart.graphics;

public class DimensionF {

    private final float width;
    private final float height;

    public DimensionF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
