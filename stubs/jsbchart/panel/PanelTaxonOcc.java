// Stand-in for the chart engine (jsbchart): an inner panel of a taxon group panel (caption, filter, sub-categories, default, overplot, own properties).
package jsbchart.panel;

import javax.swing.Icon;
import jsbchart.block.BlockType;

public class PanelTaxonOcc {

    /** What an inner panel is restricted to: a taxon, group, set, category (or several), standard, or "for each". */
    public static class Filter {
        public static final Integer FOR_EACH_CAT = Integer.valueOf(-1);
        public static final Integer FOR_EACH_GROUP = Integer.valueOf(-2);
        private final Object filter;
        private final boolean includeSubCats;

        public Filter(Object filter) {
            this(filter, false);
        }

        public Filter(Object filter, boolean includeSubCats) {
            this.filter = filter;
            this.includeSubCats = includeSubCats;
        }

        public boolean isIncludeSubCats() {
            return includeSubCats;
        }

        public Object getFilter() {
            return filter;
        }

        @Override
        public String toString() {
            return filter == null ? "" : filter.toString();
        }
    }

    private static final Class<?>[] PROPERTY_CLASSES = {String.class, Filter.class, Boolean.class, Boolean.class, Boolean.class};

    private final PanelTaxonType type;
    private String caption;
    private Filter filter;
    private boolean includeSubCats;
    private boolean isDefault;
    private boolean overplot;
    private final PanelTaxonProperties properties;
    private PanelTaxonOcc copiedFrom;

    public PanelTaxonOcc(PanelTaxonType type, PanelTaxonProperties properties) {
        this.type = type;
        this.properties = properties;
    }

    /** A copy of another inner panel, remembering where it came from. */
    public PanelTaxonOcc(PanelTaxonOcc o) {
        this(o.type, (PanelTaxonProperties) o.properties.copy());
        caption = o.caption;
        filter = o.filter;
        includeSubCats = o.includeSubCats;
        overplot = o.overplot;
        copiedFrom = o;
    }

    /** Class of occurrence property index (0 caption, 1 filter, 2 sub-categories, 3 default, 4 overplot). */
    public static Class<?> getPropertyClass(int index) {
        return PROPERTY_CLASSES[index];
    }

    public Object getProperty(int index) {
        return switch (index) {
            case 0 -> caption;
            case 1 -> filter;
            case 2 -> includeSubCats;
            case 3 -> isDefault;
            case 4 -> overplot;
            default -> throw new IndexOutOfBoundsException("PanelTaxonOcc property " + index);
        };
    }

    public void setProperty(int index, Object value) {
        switch (index) {
            case 0 -> caption = value == null ? null : value.toString();
            case 1 -> filter = value instanceof Filter f ? f : value == null ? null : new Filter(value);
            case 2 -> includeSubCats = Boolean.TRUE.equals(value);
            case 3 -> isDefault = Boolean.TRUE.equals(value);
            case 4 -> overplot = Boolean.TRUE.equals(value);
            default -> throw new IndexOutOfBoundsException("PanelTaxonOcc property " + index);
        }
    }

    public PanelTaxonType getType() {
        return type;
    }

    public String getCaption() {
        return caption != null ? caption : type == null ? "" : type.toString();
    }

    /** The filter's object (taxon, group, category ...), or null when unrestricted. */
    public Object getFilter() {
        return filter == null ? null : filter.getFilter();
    }

    public Filter getFilterObj() {
        return filter;
    }

    public Boolean getIncludeSubCats() {
        return includeSubCats;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isOverplot() {
        return overplot;
    }

    public PanelTaxonProperties getProperties() {
        return properties;
    }

    public boolean wasCopiedFrom(PanelTaxonOcc o) {
        return copiedFrom == o;
    }

    public Icon getIcon() {
        return BlockType.iconFor("taxon_" + (type == null ? "panel" : type.name().toLowerCase()));
    }

    @Override
    public String toString() {
        return getCaption();
    }
}
