/*
 * Row for the map block flag that excludes wells outside the data range. It uses a checkbox editor
 * and can be linked across the chart's map blocks.
 */
package rensaza.chart.properties;

import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;

import rensaza.table.CheckBoxEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

/**
 * Boolean value for whether or not to exclude wells outside of MapBlock data range.
 * Supports linking.
 */
class BlockPropertyRowDataRangeExclude extends LinkedBlockPropertyRow {

    BlockPropertyRowDataRangeExclude(LinkRenderer titleRenderer,
                                     LinkEditor linkEditor,
                                     TableCellRenderer renderer,
                                     CheckBoxEditor valueEditor) {
        super(titleRenderer, linkEditor, renderer, valueEditor);
    }

    /**
     * Returns null when there is no chart or fewer than two blocks of the type. Otherwise it
     * returns true only if every block has the current block's flag; for example, three blocks
     * holding true, true and false give false.
     */
    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        if (chart != null && blocksOfType().count() > 1) {
            newLink = valueEqual();
        }
        return newLink;
    }

    private boolean valueEqual() {
        return blocksOfType().map(b -> (MapBlock) b)
                   .allMatch(b -> b.getProp().isExcludeWellsOutsideDataRange() == ((MapBlock)block).getProp().isExcludeWellsOutsideDataRange());
    }

    @Override
    String getTitle() {
        return "Filter wells";
    }

    @Override
    String getToolTip() {
        return "Exclude wells outside data range";
    }

    @Override
    Object getValue() {
        return ((MapBlock)block).getProp().isExcludeWellsOutsideDataRange();
    }

    /**
     * The cast unboxes the value, so it must be a non-null Boolean. When linked, the flag is
     * copied to every block of the type; otherwise only the current block changes.
     */
    @Override
    void setValue(Object value, SBdb sbdb) {
        final boolean boolVal = (Boolean) value;
        if (chart != null && isLinked()) {
            blocksOfType().map(b -> (MapBlock) b).forEach(b -> b.setPropDataRangeExclude(boolVal));
        }
        else {
            ((MapBlock)block).setPropDataRangeExclude(boolVal);
        }
    }

}
