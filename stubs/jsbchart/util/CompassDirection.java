// Stand-in for the chart engine (jsbchart): the eight compass directions.
package jsbchart.util;

public enum CompassDirection {
    NORTH(0), NORTHEAST(45), EAST(90), SOUTHEAST(135), SOUTH(180), SOUTHWEST(225), WEST(270), NORTHWEST(315);

    private final int degrees;

    CompassDirection(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
