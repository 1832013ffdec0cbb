// Stand-in for the chart engine (jsbchart): how a correlation line is drawn and labelled (null values inherit).
package jsbchart.correlation;

import com.stratadata.model3.scheme.Boundary;
import java.awt.Color;
import jsbchart.core.ChartProperties;
import jsbchart.graphics.text.HorizontalAlignment;

public class CorrLineStyle {

    public enum LabelPosition {
        LEFT, CENTRE, RIGHT;
    }

    private final Color colour;
    private final float weight;
    private final Boundary bnd;
    private final boolean label;
    private final LabelPosition labelPosition;
    private final boolean labelAbr;
    private final ChartProperties.FontSize fontSize;
    private final HorizontalAlignment alignment;
    private final boolean showLabelType;

    public CorrLineStyle(Color colour, float weight, Boundary bnd, boolean label, LabelPosition labelPosition,
            boolean labelAbr, ChartProperties.FontSize fontSize, HorizontalAlignment alignment, boolean showLabelType) {
        this.colour = colour;
        this.weight = weight;
        this.bnd = bnd;
        this.label = label;
        this.labelPosition = labelPosition;
        this.labelAbr = labelAbr;
        this.fontSize = fontSize;
        this.alignment = alignment;
        this.showLabelType = showLabelType;
    }

    /** The line style of a type's correlation lines when none is chosen. */
    public static Boundary getDefaultBnd(CorrelationType type) {
        return null;
    }

    public Color getColour() {
        return colour;
    }

    public float getWeight() {
        return weight;
    }

    public Boundary getBnd() {
        return bnd;
    }

    public boolean getLabel() {
        return label;
    }

    public LabelPosition getLabelPosition() {
        return labelPosition;
    }

    public boolean getLabelAbr() {
        return labelAbr;
    }

    public ChartProperties.FontSize getFontSize() {
        return fontSize;
    }

    public HorizontalAlignment getAlignment() {
        return alignment;
    }

    public boolean getShowLabelType() {
        return showLabelType;
    }

    /** A copy with one value replaced, for the default-style setters of a correlation. */
    CorrLineStyle with(Color c, Float w, Boundary b, Boolean l, LabelPosition p, Boolean abr, ChartProperties.FontSize f,
            HorizontalAlignment a, Boolean type) {
        return new CorrLineStyle(c != null ? c : colour, w != null ? w : weight, b != null ? b : bnd, l != null ? l : label,
                p != null ? p : labelPosition, abr != null ? abr : labelAbr, f != null ? f : fontSize, a != null ? a : alignment,
                type != null ? type : showLabelType);
    }
}
