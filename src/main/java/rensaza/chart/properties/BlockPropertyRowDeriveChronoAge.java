/*
 * Row for the map block flag that asks for missing depth/age curves to be derived from
 * chronostratigraphy. It is edited with a checkbox and can be linked across the chart's map
 * blocks.
 */
package rensaza.chart.properties;

import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;

import rensaza.table.CheckBoxEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

/**
 * Boolean value for whether or not to derive missing depth/age curves from chronostratigraphy. These
 * are not stored in the database. Supports linking.
 */
class BlockPropertyRowDeriveChronoAge extends LinkedBlockPropertyRow {

    BlockPropertyRowDeriveChronoAge(LinkRenderer titleRenderer,
                                    LinkEditor linkEditor,
                                    TableCellRenderer renderer,
                                    CheckBoxEditor valueEditor) {
        super(titleRenderer, linkEditor, renderer, valueEditor);
    }

    /**
     * Gives null without a chart or with only one block of the type. Otherwise it gives true only
     * when all those blocks hold the same flag as the current block.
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
                             .allMatch(b -> b.getProp().isDeriveChronoAge() == ((MapBlock)block).getProp().isDeriveChronoAge());
    }

    @Override
    String getTitle() {
        return "Derive depth/age curve";
    }

    @Override
    String getToolTip() {
        return "Attempt to derive missing depth/age curves from chronostratigraphy (not stored in database)";
    }

    @Override
    Object getValue() {
        return ((MapBlock)block).getProp().isDeriveChronoAge();
    }

    /**
     * The Boolean value is unboxed, so null is not accepted. Linked rows set the flag on every
     * block of the type through setDeriveChronoAge; unlinked rows set it only on the current
     * block.
     */
    @Override
    void setValue(Object value, SBdb sbdb) {
        final boolean boolVal = (Boolean) value;
        if (chart != null && isLinked()) {
            blocksOfType().map(b -> (MapBlock) b).forEach(b -> b.setDeriveChronoAge(boolVal));
        }
        else {
            ((MapBlock)block).setDeriveChronoAge(boolVal);
        }
    }

}
