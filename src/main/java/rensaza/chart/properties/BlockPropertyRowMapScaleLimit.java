/*
 * Edits the minimum or maximum data-scale limit of a map block; the type given at construction
 * picks which one. The row is never linked, so only this row's block changes, and it has no value
 * renderer of its own.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import jsbchart.block.IBlockProperties;
import jsbchart.block.MapBlock;

import rensaza.table.FloatEditor;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

class BlockPropertyRowMapScaleLimit extends BlockPropertyRowUnlinked {

    private final IBlockProperties.ScaleLimitType type;

    BlockPropertyRowMapScaleLimit(IBlockProperties.ScaleLimitType type, FloatEditor valueEditor) {
        // The renderer is null, so getCellRenderer in the base class returns null for the value
        // column.
        super(null, valueEditor);
        this.type = type;
    }

    @Override
    String getTitle() {
        String s;
        // Only MIN and MAX get a title; any other limit type throws IllegalStateException when the
        // table asks for the title.
        switch (type) {
            case MIN:
                s = "Min";
                break;
            case MAX:
                s = "Max";
                break;
            default:
                throw new IllegalStateException("Unrecognised type: " + type);
        }
        return s;
    }

    @Override
    Object getValue() {
        return ((MapBlock) block).getProp().getScaleLimit(type);
    }

    @Override
    void setValue(Object o, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        // The value must be a String, because the cast fails otherwise. It is parsed as a double
        // and then stored as a float, so "0.1" is kept at float precision.
        Double value = Double.parseDouble((String) o);
        ((MapBlock) block).setPropDataScaleLimit(type, value.floatValue());
    }
}
