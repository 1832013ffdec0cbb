// Stand-in for the chart engine (jsbchart): plain placeholder of MapFill, keeps state, draws no real chart.
package jsbchart.graphics.text;

import java.awt.Color;
import jsbchart.graphics.FillType;

public class MapFill {

    private Color backgroundColour;
    private Color fillColour;
    private float markerStrokeSize;
    private float strokeSize;
    private float markerGap;
    private Color strokeColour;
    private FillType type;
    private float markerSize;
    private Color markerStrokeColour;

    public Color getBackgroundColour() {
        return backgroundColour;
    }
    public Color getFillColour() {
        return fillColour;
    }
    public float getMarkerGap() {
        return markerGap;
    }
    public float getMarkerSize() {
        return markerSize;
    }
    public Color getMarkerStrokeColour() {
        return markerStrokeColour;
    }
    public float getMarkerStrokeSize() {
        return markerStrokeSize;
    }
    public Color getStrokeColour() {
        return strokeColour;
    }
    public float getStrokeSize() {
        return strokeSize;
    }
    public FillType getType() {
        return type;
    }

    public void setBackgroundColour(Color a0) {
        this.backgroundColour = a0;
    }
    public void setFillColour(Color a0) {
        this.fillColour = a0;
    }
    public void setMarkerGap(int a0) {
        this.markerGap = (float) a0;
    }
    public void setMarkerSize(int a0) {
        this.markerSize = (float) a0;
    }
    public void setMarkerStrokeColour(Color a0) {
        this.markerStrokeColour = a0;
    }
    public void setMarkerStrokeSize(float a0) {
        this.markerStrokeSize = a0;
    }
    public void setStrokeColour(Color a0) {
        this.strokeColour = a0;
    }
    public void setStrokeSize(float a0) {
        this.strokeSize = a0;
    }
    public void setType(FillType a0) {
        this.type = a0;
    }
}
