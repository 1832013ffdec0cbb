// Stand-in for the chart engine (jsbchart): the kinds of map fill.
package jsbchart.graphics;

public enum FillType {
    SOLID("Solid"), CIRCLES("Circles"), SQUARES("Squares"), HATCH("Hatch");

    private final String displayName;

    FillType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
