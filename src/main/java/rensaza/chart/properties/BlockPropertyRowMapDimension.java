/*
 * Shows and edits either the width or the height of a map block as one property row; which one is
 * fixed when the row is built. checkLink reports whether every block of this type in the chart has
 * the same value, and setValue writes the new value either to all of those blocks, when the row is
 * linked, or only to this row's block. Every write is followed by notifyListeners on each changed
 * block.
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

class BlockPropertyRowMapDimension extends LinkedBlockPropertyRow {

    /**
     * True for the width row and false for the height row; it is passed to getDimension and
     * setPropDimension to pick the axis.
     */
    private final boolean isWidth;

    /**
     * Builds the width row; heightRow below builds the matching height row, which differs only in
     * the false flag.
     */
    static BlockPropertyRowMapDimension widthRow(LinkRenderer titleRenderer, LinkEditor linkEditor, TableCellRenderer valueRenderer, FloatEditor valueEditor) {
        return new BlockPropertyRowMapDimension(true, titleRenderer, linkEditor, valueRenderer, valueEditor);
    }

    static BlockPropertyRowMapDimension heightRow(LinkRenderer titleRenderer, LinkEditor linkEditor, TableCellRenderer valueRenderer, FloatEditor valueEditor) {
        return new BlockPropertyRowMapDimension(false, titleRenderer, linkEditor, valueRenderer, valueEditor);
    }

    private BlockPropertyRowMapDimension(boolean width, LinkRenderer titleRenderer, LinkEditor linkEditor, TableCellRenderer valueRenderer, FloatEditor valueEditor) {
        super(titleRenderer, linkEditor, valueRenderer, valueEditor);
        isWidth = width;
    }

    @Override
    Boolean checkLink() {
        // Stays null when there is no chart or at most one block of this type, so there is nothing
        // to compare; otherwise it holds whether all the dimensions match.
        Boolean newLink = null;
        if (chart != null && blocksOfType().count() > 1)
            newLink = dimensionEqual();
        return newLink;
    }

    /**
     * Compares each block's width or height with this row's block; the block itself is also in the
     * stream, so it always matches itself.
     */
    private boolean dimensionEqual() {
        return blocksOfType()
                .map(b -> (MapBlock) b)
                .allMatch(b -> b.getProp().getDimension(isWidth) == ((MapBlock) block).getProp().getDimension(isWidth));
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        // The editor value is read through toString, so "12.5" gives 12.5f, and text that is not a
        // number throws NumberFormatException before any block is changed.
        Float f = Float.parseFloat(value.toString());
        if (chart != null && isLinked()) {
            blocksOfType()
                    .map(b -> (MapBlock) b)
                    .forEach(b -> {
                        b.setPropDimension(isWidth, f);
                        b.notifyListeners();
                    });
        } else {
            // Unlinked, or no chart: only this row's block is resized.
            MapBlock mb = (MapBlock) block;
            mb.setPropDimension(isWidth, f);
            mb.notifyListeners();
        }
    }

    @Override
    String getTitle() {
        return isWidth ? "Width" : "Height";
    }

    @Override
    Object getValue() {
        return ((MapBlock) block).getProp().getDimension(isWidth);
    }
}
