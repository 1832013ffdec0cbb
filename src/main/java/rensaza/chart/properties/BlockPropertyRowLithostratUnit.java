/*
 * Two rows, built by upperUnitRow and lowerUnitRow, hold the upper and lower lithostrat unit of a
 * map block, and the Unit field picks the getter, setter and title each row uses. The choice list
 * is not fixed. Each time the value column is edited, it is reloaded from the scheme the block
 * holds at that moment, so a scheme change in its own row shows on the next edit.
 */
package rensaza.chart.properties;

import java.sql.SQLException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;

import rensaza.table.ListEditor;

import model3.IGDScheme;
import model3.LithostratUnit;
import model3.SBdb;

/**
 * Cell display for upper and lower Map block lithostrat unit. Note that the available units come from
 * the block's lithostrat scheme.
 * Does not support linking (user must apply to individual block).
 */
class BlockPropertyRowLithostratUnit extends BlockPropertyRowUnlinked {

    private static final Logger LOGGER =
            Logger.getLogger(BlockPropertyRowLithostratUnit.class.getName());

    private final Unit unit;
    /**
     * Kept as a ListEditor so getCellEditor can refill its list; the same object is also passed to
     * the superclass.
     */
    private final ListEditor valueEditor;

    private enum Unit { UPPER, LOWER }

    static BlockPropertyRowLithostratUnit upperUnitRow(TableCellRenderer valueRenderer, ListEditor valueEditor) {
        return new BlockPropertyRowLithostratUnit(Unit.UPPER, valueRenderer, valueEditor);
    }

    static BlockPropertyRowLithostratUnit lowerUnitRow(TableCellRenderer valueRenderer, ListEditor valueEditor) {
        return new BlockPropertyRowLithostratUnit(Unit.LOWER, valueRenderer, valueEditor);
    }

    /**
     * Private, so rows are created only through the two factories, each of which fixes the Unit.
     */
    private BlockPropertyRowLithostratUnit(Unit unit,
                                           TableCellRenderer valueRenderer,
                                           ListEditor valueEditor) {
        super(valueRenderer, valueEditor);
        this.unit = unit;
        this.valueEditor = valueEditor;
    }

    @Override
    String getTitle() {
        String s;
        switch (unit) {
            case UPPER -> s = "Upper";
            case LOWER -> s = "Lower";
            default -> throw new MatchException(null, null);
        }
        return s + " Unit";
    }

    @Override
    TableCellEditor getCellEditor(int column) {
        // Only column 1, the value column, has an editor here; other columns get null. With no
        // scheme the list is empty. If loading units fails, a warning is logged and the editor
        // keeps whatever list it had.
        if (column == 1) {
            IGDScheme lithostratScheme = ((MapBlock)block).getProp().getLithostratScheme();
            try { // Note: updating list on demand as edit occurs...
                valueEditor.setList(lithostratScheme != null ? lithostratScheme.getLithostratUnits() : Collections.EMPTY_LIST);
            }
            catch (SQLException e) {
                LOGGER.log(Level.WARNING, "Exception setting lithostrat unit list for value editor", e);
            }
            return valueEditor;
        }
        return null;
    }

    @Override
    Object getValue() {
        final LithostratUnit lithostratUnit;
        switch (unit) {
            case UPPER -> lithostratUnit = ((MapBlock)block).getProp().getUpperLithostratUnit();
            case LOWER -> lithostratUnit = ((MapBlock)block).getProp().getLowerLithostratUnit();
            default -> throw new MatchException(null, null);
        }
        return lithostratUnit;
    }

    @Override
    void setValue(Object value, SBdb sbdb) {
        switch (unit) {
            case UPPER -> ((MapBlock)block).setPropUpperLithostratUnit((LithostratUnit) value);
            case LOWER -> ((MapBlock)block).setPropLowerLithostratUnit((LithostratUnit) value);
        }
    }
}
