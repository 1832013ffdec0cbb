/*
 * Shows and edits a map block's legend orientation, using the MapBlockProperties.LegendOrientation
 * enum. checkLink tells whether all blocks of this type share this block's orientation, leaving
 * the state null when there is nothing to compare. setValue writes the orientation to every block
 * of this type when the row is linked, and to this row's block alone otherwise.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;
import jsbchart.block.MapBlockProperties;

import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

class BlockPropertyRowMapLegend extends LinkedBlockPropertyRow {

    public BlockPropertyRowMapLegend(LinkRenderer titleRenderer, LinkEditor linkEditor, TableCellRenderer valueRenderer, TableCellEditor valueEditor) {
        super(titleRenderer, linkEditor, valueRenderer, valueEditor);
    }

    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        // A link state is only worked out when a chart is set and it holds two or more blocks of
        // this type.
        if (chart != null && blocksOfType().count() > 1)
            newLink = legendsEqual();
        return newLink;
    }

    /**
     * The orientations are enum values, so == compares them by identity; this block is in the
     * stream too.
     */
    private boolean legendsEqual() {
        return blocksOfType()
                .map(b -> (MapBlock) b)
                .allMatch(b -> b.getProp().getLegendOrientation() == ((MapBlock) block).getProp().getLegendOrientation());
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        // The editor must hand back a LegendOrientation; any other type throws ClassCastException
        // before anything is changed.
        MapBlockProperties.LegendOrientation legend = (MapBlockProperties.LegendOrientation) value;
        // Linked rows push the orientation to all blocks of this type, so they stay equal and
        // checkLink keeps reporting true.
        if (chart != null && isLinked()) {
            blocksOfType()
                    .map(b -> (MapBlock) b)
                    .forEach(b -> b.setPropLegendOrientation(legend));
        } else {
            ((MapBlock) block).setPropLegendOrientation(legend);
        }
    }

    @Override
    String getTitle() {
        return "Legend";
    }

    @Override
    Object getValue() {
        return ((MapBlock) block).getProp().getLegendOrientation();
    }
}
