// Stand-in for the chart engine (jsbchart): a block's scale type, scale sections, limits and units, kept as given.
package jsbchart.block;

import com.stratadata.util.depth.DepthUnits;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BlockProperties implements IBlockProperties {

    public enum ScaleType {
        MD, TVD, AGE, TWT, SUBSIDENCE;
    }

    /** One scale section: from min to max at 1:scale. */
    private static final class Section {
        float min;
        float max;
        float scale;

        Section(float min, float max, float scale) {
            this.min = min;
            this.max = max;
            this.scale = scale;
        }
    }

    public static final float DEFAULT_SCALE = 1000f;

    private ScaleType scaleType = ScaleType.MD;
    private final List<Section> sections = new ArrayList<>();
    private char units = 'M';
    private boolean ageLeftToRight;
    private final Map<ScaleType, BlockProperties> altProps = new EnumMap<>(ScaleType.class);

    public BlockProperties(ScaleType scaleType) {
        this.scaleType = scaleType;
        sections.add(new Section(0f, 0f, DEFAULT_SCALE));
    }

    /** Reads properties written by getProperties; null gives MD defaults. */
    public BlockProperties(String prop) {
        this(ScaleType.MD);
        if (prop == null || prop.isBlank()) {
            return;
        }
        String[] alt = prop.split("\\|");
        decode(alt[0]);
        for (int i = 1; i < alt.length; i++) {
            BlockProperties bp = new BlockProperties(ScaleType.MD);
            bp.decode(alt[i]);
            altProps.put(bp.scaleType, bp);
        }
    }

    private void decode(String s) {
        sections.clear();
        for (String kv : s.split(";")) {
            int eq = kv.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String k = kv.substring(0, eq);
            String v = kv.substring(eq + 1);
            try {
                switch (k) {
                    case "type" -> scaleType = ScaleType.valueOf(v);
                    case "units" -> units = v.isEmpty() ? 'M' : v.charAt(0);
                    case "ltr" -> ageLeftToRight = Boolean.parseBoolean(v);
                    case "sect" -> {
                        String[] f = v.split(",");
                        sections.add(new Section(Float.parseFloat(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2])));
                    }
                    default -> {
                    }
                }
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                // a value written by something else keeps the default
            }
        }
        if (sections.isEmpty()) {
            sections.add(new Section(0f, 0f, DEFAULT_SCALE));
        }
    }

    private String encode() {
        StringBuilder sb = new StringBuilder();
        sb.append("type=").append(scaleType.name()).append(";units=").append(units).append(";ltr=").append(ageLeftToRight);
        for (Section s : sections) {
            sb.append(";sect=").append(s.min).append(',').append(s.max).append(',').append(s.scale);
        }
        return sb.toString();
    }

    @Override
    public String getProperties() {
        StringBuilder sb = new StringBuilder(encode());
        for (BlockProperties alt : altProps.values()) {
            sb.append('|').append(alt.encode());
        }
        return sb.toString();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /** Sets the scale type; true when it changed. */
    public boolean setScaleType(ScaleType scaleType) {
        boolean changed = this.scaleType != scaleType;
        this.scaleType = scaleType;
        return changed;
    }

    private ScaleType labelScaleType;

    @Override
    public ScaleType getLabelScaleType() {
        return labelScaleType != null ? labelScaleType : scaleType;
    }

    @Override
    public void setLabelScaleType(ScaleType type) {
        labelScaleType = type;
    }

    public int getnScaleSections() {
        return sections.size();
    }

    public void addScaleSection(float value) {
        Section last = sections.get(sections.size() - 1);
        Section s = new Section(value, last.max, last.scale);
        last.max = value;
        sections.add(s);
    }

    public float getMin() {
        return sections.get(0).min;
    }

    public float getMax() {
        return sections.get(sections.size() - 1).max;
    }

    public float getMin(int section) {
        return sections.get(section).min;
    }

    public float getMax(int section) {
        return sections.get(section).max;
    }

    public void setMin(float min) {
        sections.get(0).min = min;
    }

    public void setMax(float max) {
        sections.get(sections.size() - 1).max = max;
    }

    public float getScaleLimit(ScaleLimitType type) {
        return type == ScaleLimitType.MIN ? getMin() : getMax();
    }

    /** Sets the top and base of the block; true when they changed. */
    public boolean setLimits(float min, float max) {
        if (min == getMin() && max == getMax()) {
            return false;
        }
        setMin(min);
        setMax(max);
        return true;
    }

    public float getScale(int section) {
        return sections.get(section).scale;
    }

    /** The scale of a one-section block. */
    public float getScale() {
        return getSingleScale();
    }

    /** The scale of the section holding a depth or age, or null when none does. */
    public Float getScale(float value) {
        for (Section s : sections) {
            if (value >= Math.min(s.min, s.max) && value <= Math.max(s.min, s.max)) {
                return s.scale;
            }
        }
        return null;
    }

    /** The scale of the first section, as the whole number shown to users. */
    public int getSingleScale() {
        return Math.round(sections.get(0).scale);
    }

    /** Sets one scale for the whole block; true when it changed. */
    public boolean setScale(float scale) {
        boolean changed = sections.size() > 1 || sections.get(0).scale != scale;
        float min = getMin();
        float max = getMax();
        sections.clear();
        sections.add(new Section(min, max, scale));
        return changed;
    }

    public void setScale(float scale, int section) {
        sections.get(section).scale = scale;
    }

    public void setMin(float min, int section) {
        sections.get(section).min = min;
    }

    public void setMax(float max, int section) {
        sections.get(section).max = max;
    }

    /** Index of the section with the largest range. */
    public int getLongestSection() {
        int best = 0;
        for (int i = 1; i < sections.size(); i++) {
            if (Math.abs(getMax(i) - getMin(i)) > Math.abs(getMax(best) - getMin(best))) {
                best = i;
            }
        }
        return best;
    }

    /** Length of the block in mm on paper. */
    public float getMMlength() {
        float mm = 0f;
        for (Section s : sections) {
            float range = Math.abs(s.max - s.min);
            mm += scaleType == ScaleType.AGE ? range * 1000f / Math.max(s.scale, 1f) * 10f : range * 1000f / Math.max(s.scale, 1f);
        }
        return mm;
    }

    public char getUnits() {
        return units;
    }

    public DepthUnits getDepthUnits() {
        return DepthUnits.getUnits(units);
    }

    /** Sets the units code; true when it changed. */
    public boolean setUnits(char units) {
        boolean changed = this.units != units;
        this.units = units;
        return changed;
    }

    public void setUnits(DepthUnits units) {
        setUnits(units == DepthUnits.F ? 'F' : 'M');
    }

    public boolean getAgeLeftToRight() {
        return ageLeftToRight;
    }

    public void setAgeLeftToRight(boolean ageLeftToRight) {
        this.ageLeftToRight = ageLeftToRight;
    }

    /** The properties of the other scale: age for a depth block, MD for an age block. */
    public BlockProperties getAltProp() {
        return getAltProp(scaleType == ScaleType.AGE ? ScaleType.MD : ScaleType.AGE);
    }

    public boolean hasAltProp(ScaleType type) {
        return altProps.containsKey(type);
    }

    public int nAltProp() {
        return altProps.size();
    }

    /** The properties used when the block is shown in another scale type; made on first use. */
    public BlockProperties getAltProp(ScaleType type) {
        return altProps.computeIfAbsent(type, BlockProperties::new);
    }
}
