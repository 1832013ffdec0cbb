/*
 * Shows and edits the data symbol size of a map block, as a linkable row. Sizes are treated as
 * linked when they are within 1 of this block's size. setValue parses the editor value as a float
 * and applies it to all blocks of this type, or to this row's block only, depending on the link
 * state.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;

import rensaza.table.FloatEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

class BlockPropertyRowSymbolSize extends LinkedBlockPropertyRow {

    public BlockPropertyRowSymbolSize(LinkRenderer titleRenderer, LinkEditor linkEditor, TableCellRenderer valueRenderer, FloatEditor valueEditor) {
        super(titleRenderer, linkEditor, valueRenderer, valueEditor);
    }

    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        // The null result stands for no chart, or a lone block of this type.
        if (chart != null && blocksOfType().count() > 1)
            newLink = symbolSizeEqual();
        return newLink;
    }

    private boolean symbolSizeEqual() {
        // Uses a tolerance of less than 1: sizes of 4.2 and 5.0 differ by 0.8 and match, while 4.0
        // and 5.0 differ by exactly 1 and do not.
        return blocksOfType()
                .map(b -> (MapBlock) b)
                .allMatch(b -> Math.abs(b.getProp().getSymbolSize() - ((MapBlock) block).getProp().getSymbolSize()) < 1);
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        // Goes through toString, so both a Float and a String such as "6" are accepted; text that
        // is not a number throws NumberFormatException.
        Float f = Float.parseFloat(value.toString());
        if (chart != null && isLinked()) {
            blocksOfType()
                    .map(b -> (MapBlock) b)
                    .forEach(b -> b.setPropSymbolSize(f));
        } else {
            ((MapBlock) block).setPropSymbolSize(f);
        }
    }

    @Override
    String getTitle() {
        return "Data symbol size";
    }

    @Override
    Object getValue() {
        return ((MapBlock) block).getProp().getSymbolSize();
    }
}
