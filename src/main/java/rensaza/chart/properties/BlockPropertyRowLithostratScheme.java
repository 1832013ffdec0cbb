/*
 * Row for the lithostrat scheme of the map block currently shown, edited without linking.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;

import model3.IGDScheme;
import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

/** Cell display for Map block lithostrat scheme. Does not support linking (user must apply to individual block). */
class BlockPropertyRowLithostratScheme extends BlockPropertyRowUnlinked {

    public BlockPropertyRowLithostratScheme(TableCellRenderer valueRenderer, TableCellEditor valueEditor) {
        super(valueRenderer, valueEditor);
    }

    @Override
    String getTitle() {
        return "Scheme";
    }

    @Override
    Object getValue() {
        return ((MapBlock)block).getProp().getLithostratScheme();
    }

    /**
     * The value must be an IGDScheme. The unit rows read this scheme each time their editor opens,
     * so their choices follow it.
     */
    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        ((MapBlock)block).setPropLithostratScheme((IGDScheme) value);
    }

}
