/*
 * Shows and edits whether a map block fills its legend background, as a linkable on/off row.
 * checkLink compares the setting across all blocks of this type, and setValue applies it to all of
 * them when linked, or only to this row's block otherwise.
 */
package rensaza.chart.properties;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;

import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

class BlockPropertyRowMapFillLegend extends LinkedBlockPropertyRow {

    public BlockPropertyRowMapFillLegend(LinkRenderer titleRenderer, LinkEditor linkEditor, TableCellRenderer valueRenderer, TableCellEditor valueEditor) {
        super(titleRenderer, linkEditor, valueRenderer, valueEditor);
    }

    @Override
    Boolean checkLink() {
        // Null means no chart, or fewer than two blocks of this type, so there is no link state to
        // show.
        Boolean newLink = null;
        if (chart != null && blocksOfType().count() > 1)
            newLink = legendsEqual();
        return newLink;
    }

    /**
     * True only when every block of this type has the same fill setting as this row's block.
     */
    private boolean legendsEqual() {
        return blocksOfType()
                .map(b -> (MapBlock) b)
                .allMatch(b -> b.getProp().fillLegend() == ((MapBlock) block).getProp().fillLegend());
    }

    @Override
    void setValue(Object value, SBdb sbdb) {
        // The editor must supply a Boolean; a null value fails when it is unboxed, and any other
        // type fails the cast.
        boolean fillLegend = (Boolean) value;
        // When linked, the new setting is copied to every block of this type. Unlike the dimension
        // row, no listeners are notified here.
        if (chart != null && isLinked()) {
            blocksOfType()
                    .map(b -> (MapBlock) b)
                    .forEach(b -> b.setPropFillLegend(fillLegend));
        } else {
            ((MapBlock) block).setPropFillLegend(fillLegend);
        }
    }

    @Override
    String getTitle() {
        return "Fill legend background";
    }

    @Override
    Object getValue() {
        return ((MapBlock) block).getProp().fillLegend();
    }
}
