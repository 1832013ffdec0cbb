// Stand-in for the chart engine (jsbchart): one panel of a block template (which panel template, caption, interpretation, scheme).
package jsbchart.core;

import model3.IGDScheme;
import model3.WellInterp;

public class PanelOcc {

    private static final String[] PROPERTY_NAMES = {"Caption", "Sub-caption", "Caption orientation", "Overplot", "Interpretation", "Scheme"};
    private static final Class<?>[] PROPERTY_CLASSES = {String.class, String.class, BlockTemplate.CaptionOrientation.class, Boolean.class, WellInterp.class, IGDScheme.class};

    private int panelID;
    private Integer interpID;
    private String caption;
    private String subCaption;
    private BlockTemplate.CaptionOrientation capOrient;
    private Integer schID;
    private boolean overplot;

    public PanelOcc(int panelID) {
        this(panelID, null, null, null, null, null);
    }

    public PanelOcc(int panelID, Integer interpID, String caption, String subCaption,
            BlockTemplate.CaptionOrientation capOrient, Integer schID) {
        this.panelID = panelID;
        this.interpID = interpID;
        this.caption = caption;
        this.subCaption = subCaption;
        this.capOrient = capOrient;
        this.schID = schID;
    }

    public static PanelOcc copy(PanelOcc o) {
        PanelOcc c = new PanelOcc(o.panelID, o.interpID, o.caption, o.subCaption, o.capOrient, o.schID);
        c.overplot = o.overplot;
        return c;
    }

    public static String getPropertyName(int index) {
        return PROPERTY_NAMES[index];
    }

    public static Class<?> getPropertyClass(int index) {
        return PROPERTY_CLASSES[index];
    }

    /** Sets property index (0 caption, 1 sub-caption, 2 orientation, 3 overplot, 4 interpretation, 5 scheme). */
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0 -> caption = value == null ? null : value.toString();
            case 1 -> subCaption = value == null ? null : value.toString();
            case 2 -> capOrient = (BlockTemplate.CaptionOrientation) value;
            case 3 -> overplot = Boolean.TRUE.equals(value);
            case 4 -> interpID = value instanceof WellInterp wi ? Integer.valueOf(wi.getHeader().getInterpID())
                    : value instanceof Integer i && i > 0 ? i : null;
            case 5 -> schID = value instanceof Integer i && i > 0 ? i : null;
            default -> throw new IndexOutOfBoundsException("PanelOcc property " + index);
        }
    }

    public int getPanelID() {
        return panelID;
    }

    public void setPanelID(int panelID) {
        this.panelID = panelID;
    }

    public Integer getInterpID() {
        return interpID;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubCaption() {
        return subCaption;
    }

    public BlockTemplate.CaptionOrientation getCapOrient() {
        return capOrient == null ? BlockTemplate.CaptionOrientation.getDefault() : capOrient;
    }

    public Integer getSchID() {
        return schID;
    }

    public boolean isOverplot() {
        return overplot;
    }
}
