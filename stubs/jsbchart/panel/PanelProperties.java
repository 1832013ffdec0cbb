// Stand-in for the chart engine (jsbchart): the property rows of a panel (names, classes, values), kept as given.
package jsbchart.panel;

import jsbchart.panel.spatial.LayerWellLocationWithSelectionProperties;

import model3.CompositeStandard;
import model3.IGDScheme;

import java.awt.Color;
import java.util.Arrays;
import model3.DataType;

public class PanelProperties implements Cloneable {

    private int cmpStdID;
    private jsbchart.panel.spatial.LayerWellLocationWithSelectionProperties.PropertyChangeListener propertyChangeListener;
    private Color selectedPinColour = Color.RED;
    private boolean showLabels;
    private int ageCurveID;
    private Object scaleIntervalsPropertyName;
    private boolean correlation;
    private CompositeStandard cmpStd;
    private IGDScheme scheme;
    private int iGDSchemeID;
    private boolean showCorrelation;
    private boolean scaleIntervals;
    private Color pinColour = Color.BLUE;

    /** Width of a panel column in mm, as edited in the properties table. */
    public static class ColumnWidth {

        private final float width;

        public ColumnWidth(float width) {
            this.width = width;
        }

        public float getWidth() {
            return width;
        }

        @Override
        public String toString() {
            return Float.toString(width);
        }
    }

    public static final float DEFAULT_WIDTH = 20f;

    protected final PanelType panelType;
    protected final String[] names;
    protected final Class<?>[] classes;
    protected Object[] values;

    public PanelProperties(PanelType panelType) {
        this(panelType, new String[] {"Title", "Width"}, new Class<?>[] {String.class, ColumnWidth.class},
                new Object[] {panelType == null ? null : panelType.toString(), new ColumnWidth(DEFAULT_WIDTH)});
    }

    protected PanelProperties(PanelType panelType, String[] names, Class<?>[] classes, Object[] defaults) {
        this.panelType = panelType;
        this.names = names;
        this.classes = classes;
        this.values = Arrays.copyOf(defaults, defaults.length);
    }

    /** A copy holding the same values, used as the editable copy of a template's properties. */
    public PanelProperties copy() {
        try {
            PanelProperties p = (PanelProperties) super.clone();
            p.values = values.clone();
            return p;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public PanelType getPanelType() {
        return panelType;
    }

    public int getnProps() {
        return names.length;
    }

    public String getPropertyName(int row) {
        return names[row];
    }

    public Class<?> getPropertyClass(int row) {
        return classes[row];
    }

    public Object getProperty(int row) {
        return values[row];
    }

    public void setProperty(int row, Object value) {
        values[row] = value;
    }

    public String getTitle() {
        Object t = values.length > 0 ? values[0] : null;
        return t == null ? "" : t.toString();
    }

    /** Panel width in mm. */
    public float getWidth() {
        for (Object v : values) {
            if (v instanceof ColumnWidth cw) {
                return cw.getWidth();
            }
        }
        return DEFAULT_WIDTH;
    }

    /** Rows that start a titled group in the properties table; none here. */
    public int[] getTitleRows() {
        return null;
    }

    public String getTitleName(int titleIndex) {
        return null;
    }

    public boolean showRow(int row) {
        return true;
    }

    public boolean allowNull(int row) {
        return classes[row] == Color.class;
    }

    public String getNullText(int row) {
        return "None";
    }

    public String getToolTipText(int row) {
        return names[row];
    }

    public DataType getDataType() {
        return panelType == null ? null : panelType.getDataType();
    }

    /** The values as "index=value" lines, for storing in the database. */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            String s;
            if (v == null) {
                continue;
            } else if (v instanceof Color c) {
                s = "#" + Integer.toHexString(c.getRGB());
            } else if (v instanceof Enum<?> e) {
                s = e.name();
            } else if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof ColumnWidth) {
                s = v.toString();
            } else {
                continue;
            }
            sb.append(i).append('=').append(s.replace("\n", " ")).append('\n');
        }
        return sb.toString();
    }

    /** Reads values written by encode into the rows of matching class. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void decode(String s) {
        if (s == null) {
            return;
        }
        for (String line : s.split("\n")) {
            int eq = line.indexOf('=');
            if (eq < 1) {
                continue;
            }
            int i;
            try {
                i = Integer.parseInt(line.substring(0, eq));
            } catch (NumberFormatException e) {
                continue;
            }
            if (i < 0 || i >= values.length) {
                continue;
            }
            String v = line.substring(eq + 1);
            Class<?> c = classes[i];
            try {
                if (c == String.class) {
                    values[i] = v;
                } else if (c == Integer.class || c == int.class) {
                    values[i] = Integer.valueOf(v);
                } else if (c == Float.class || c == float.class) {
                    values[i] = Float.valueOf(v);
                } else if (c == Boolean.class || c == boolean.class) {
                    values[i] = Boolean.valueOf(v);
                } else if (c == Color.class) {
                    values[i] = new Color((int) Long.parseLong(v.substring(1), 16), true);
                } else if (c == ColumnWidth.class) {
                    values[i] = new ColumnWidth(Float.parseFloat(v));
                } else if (c.isEnum()) {
                    values[i] = Enum.valueOf((Class<? extends Enum>) c, v);
                }
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                // a value that no longer fits its row keeps the default
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PanelProperties p && p.panelType == panelType && Arrays.equals(p.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    public void clearPropertyChangeListener() {
        propertyChangeListener = null;
    }
    public int getAgeCurveID() {
        return ageCurveID;
    }
    public CompositeStandard getCmpStd() {
        return cmpStd;
    }
    public int getCmpStdID() {
        return cmpStdID;
    }
    public int getIGDSchemeID() {
        return scheme != null ? scheme.getID() : iGDSchemeID;
    }

    /** The scheme the panel shows, if any. */
    public void setScheme(IGDScheme scheme) {
        this.scheme = scheme;
    }
    public Object getScaleIntervalsPropertyName() {
        return scaleIntervalsPropertyName;
    }
    public IGDScheme getScheme() {
        return scheme;
    }
    public boolean hasShowRowDependencies(int row) { return false; }
    public boolean isScaleIntervals() {
        return scaleIntervals;
    }
    public void notifyListenerOfPropertyChanged() {
        if (propertyChangeListener != null) {
            propertyChangeListener.onPropertyChanged();
        }
    }
    public Color pinColour() {
        return pinColour;
    }
    public Color selectedPinColour() {
        return selectedPinColour;
    }
    public void setCorrelation(boolean correlation) {
        this.correlation = correlation;
    }
    public void setPinColour(Color pinColour) {
        this.pinColour = pinColour;
    }
    public void setPropertyChangeListener(jsbchart.panel.spatial.LayerWellLocationWithSelectionProperties.PropertyChangeListener l) {
        this.propertyChangeListener = l;
    }
    public void setShowCorrelation(boolean showCorrelation) {
        this.showCorrelation = showCorrelation;
    }
    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
        notifyListenerOfPropertyChanged();
    }
    public boolean showLabels() {
        return showLabels;
    }
}
