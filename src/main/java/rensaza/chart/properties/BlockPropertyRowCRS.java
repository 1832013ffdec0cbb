/*
 * Shows and edits the map projection code of a map block as one property-table row. checkLink
 * compares the current block's CRS code with every block of the same type in the chart. setValue
 * writes a new code to all those blocks when the row is linked, or only to the current block
 * otherwise.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import jsbchart.block.MapBlock;
import jsbchart.graphics.map.CrsCode;

import rensaza.table.ComboRenderer;
import rensaza.table.EnumEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

/** Projection (CRS) for Map block. Supports linking. */
class BlockPropertyRowCRS extends LinkedBlockPropertyRow {

    public BlockPropertyRowCRS(LinkRenderer titleRenderer,
                               LinkEditor linkEditor,
                               ComboRenderer valueRenderer,
                               EnumEditor valueEditor) {
        super(titleRenderer, linkEditor, valueRenderer, valueEditor);
    }

    /**
     * Returns null when there is no chart or at most one block of this type, so there is nothing
     * to compare. Otherwise it returns true only if every such block has the current block's code.
     */
    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        if (chart != null && blocksOfType().count() > 1) {
            newLink = crsEqual();
        }
        return newLink;
    }

    private boolean crsEqual() {
        return blocksOfType().map(b -> (MapBlock) b)
                             .allMatch(b -> b.getProp().getCrsCode() ==
                                            ((MapBlock)block).getProp().getCrsCode());
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        final CrsCode crsCode = (CrsCode) value;
        if (chart != null && isLinked()) {
            blocksOfType().map(b -> (MapBlock) b).forEach(b -> b.setPropCrs(crsCode));
        }
        else {
            ((MapBlock)block).setPropCrs(crsCode);
        }
    }

    @Override
    String getTitle() {
        return "Projection";
    }

    @Override
    Object getValue() {
        return ((MapBlock)block).getProp().getCrsCode();
    }

}
