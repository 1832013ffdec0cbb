/*
 * Row for a map block's data-range drawing style that reads and writes only the block currently
 * shown, with no link column.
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

/** Cell display for Map block data range style. Does not support linking (user must apply to individual block). */
class BlockPropertyRowDataRangeStyle extends BlockPropertyRowUnlinked {

    public BlockPropertyRowDataRangeStyle(TableCellRenderer valueRenderer,
                                          TableCellEditor valueEditor) {
        super(valueRenderer, valueEditor);
    }

    @Override
    String getTitle() {
        return "Style";
    }

    @Override
    Object getValue() {
        return ((MapBlock)block).getProp().getDataRangeStyle();
    }

    /**
     * The editor's value must be a MapBlockProperties.DataRangeStyle. It is passed straight to the
     * current block's setter, and no other block is touched.
     */
    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        ((MapBlock)block).setPropDataRangeStyle((MapBlockProperties.DataRangeStyle)value);
    }

}
