// Stand-in for the chart engine (jsbchart): the kinds of correlation (what the lines join) and the data they use.
package jsbchart.correlation;

import java.util.EnumSet;
import javax.swing.Icon;
import jsbchart.block.BlockType;
import model3.DataType;

public enum CorrelationType {
    EVENT(DataType.WELLEVENTS), SURFACE(DataType.SEQSTRAT), CHRONO(DataType.CHRONOSTRAT), LITHO(DataType.LITHOSTRAT),
    BIOZONE(DataType.BIOZONES);

    private final DataType dataType;

    CorrelationType(DataType dataType) {
        this.dataType = dataType;
    }

    public Icon getIcon() {
        return BlockType.iconFor("corr_" + name().toLowerCase());
    }

    /** Code of the data type whose objects the lines join. */
    public int getDataType() {
        return dataType.getCode();
    }

    /** The data types a correlation of the type can be drawn from. */
    public static EnumSet<DataType> getDataTypes(CorrelationType type) {
        return switch (type) {
            case EVENT -> EnumSet.of(DataType.WELLEVENTS, DataType.SQPICKS);
            case SURFACE -> EnumSet.of(DataType.SEQSTRAT, DataType.SQPICKS);
            default -> EnumSet.of(type.dataType);
        };
    }

    /** Whether the type joins scheme units (zone boundaries) rather than events or surfaces. */
    public static boolean isUnitType(Object type) {
        return type == CHRONO || type == LITHO || type == BIOZONE;
    }
}
