/*
 * Base for property rows that have no link control. Only the value column gets a renderer and an
 * editor, and linking is a no-op. By default it reads and writes a map block's data range style;
 * subclasses such as the scale-limit row replace both accessors.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;
import jsbchart.block.MapBlockProperties;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

abstract class BlockPropertyRowUnlinked extends BlockPropertyRow {

    /**
     * May be null, as it is for the scale-limit row.
     */
    private final TableCellRenderer valueRenderer;
    private final TableCellEditor valueEditor;

    public BlockPropertyRowUnlinked(TableCellRenderer valueRenderer, TableCellEditor valueEditor) {
        this.valueRenderer = valueRenderer;
        this.valueEditor = valueEditor;
    }

    @Override
    void initLink() {}

    @Override
    TableCellRenderer getCellRenderer(int column) {
        // Column 1 is the value column; every other column gets null.
        if (column == 1)
            return valueRenderer;
        return null;
    }

    @Override
    TableCellEditor getCellEditor(int column) {
        if (column == 1) {
            return valueEditor;
        }
        return null;
    }

    @Override
    Object getValue() {
        // The default accessors assume the block is a MapBlock; any other block type throws
        // ClassCastException.
        return ((MapBlock) block).getProp().getDataRangeStyle();
    }

    /**
     * The value must be a MapBlockProperties.DataRangeStyle. It is set directly on the properties,
     * without notifying listeners.
     */
    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        ((MapBlock) block).getProp().setDataRangeStyle((MapBlockProperties.DataRangeStyle) value);
    }
}
