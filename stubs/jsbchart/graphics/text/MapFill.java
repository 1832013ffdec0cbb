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

    public void setBackgroundColour(Color backgroundColour) {
        this.backgroundColour = backgroundColour;
    }
    public void setFillColour(Color fillColour) {
        this.fillColour = fillColour;
    }
    public void setMarkerGap(int markerGap) {
        this.markerGap = (float) markerGap;
    }
    public void setMarkerSize(int markerSize) {
        this.markerSize = (float) markerSize;
    }
    public void setMarkerStrokeColour(Color markerStrokeColour) {
        this.markerStrokeColour = markerStrokeColour;
    }
    public void setMarkerStrokeSize(float markerStrokeSize) {
        this.markerStrokeSize = markerStrokeSize;
    }
    public void setStrokeColour(Color strokeColour) {
        this.strokeColour = strokeColour;
    }
    public void setStrokeSize(float strokeSize) {
        this.strokeSize = strokeSize;
    }
    public void setType(FillType type) {
        this.type = type;
    }
}
