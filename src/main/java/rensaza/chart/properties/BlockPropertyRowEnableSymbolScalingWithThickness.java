/*
 * Row for whether map block symbols are sized by unit interval thickness. It has a checkbox editor
 * and links across blocks of the same type in the chart.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;

import rensaza.table.CheckBoxEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

/**
 * Boolean value for whether map block symbol size is scaled by unit interval thickness.
 * Supports linking.
 */
class BlockPropertyRowEnableSymbolScalingWithThickness extends LinkedBlockPropertyRow {

    public BlockPropertyRowEnableSymbolScalingWithThickness(LinkRenderer titleRenderer,
                                                            LinkEditor linkEditor,
                                                            TableCellRenderer valueRenderer,
                                                            CheckBoxEditor valueEditor) {
        super(titleRenderer, linkEditor, valueRenderer, valueEditor);
    }

    @Override
    String getTitle() {
        return "Symbol size is unit thickness";
    }

    @Override
    Object getValue() {
        return ((MapBlock)block).getProp().getScaleSymbolWithIntervalThickness();
    }

    /**
     * Returns null when there is no chart or only one block of the type. Otherwise it returns true
     * only if all those blocks agree with the current block's setting.
     */
    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        if (chart != null && blocksOfType().count() > 1) {
            newLink = allScalingEnabled();
        }
        return newLink;
    }

    /**
     * Each block is compared with the current block's value, so agreement on false also counts as
     * equal, not just all enabled.
     */
    private boolean allScalingEnabled() {
        final boolean enabled = ((MapBlock) block).getProp().getScaleSymbolWithIntervalThickness();
        return blocksOfType().map(b -> (MapBlock) b).allMatch(b -> b.getProp().getScaleSymbolWithIntervalThickness() == enabled);
    }


    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        // The value goes through toString and parseBoolean, so Boolean.TRUE and the text "true" in
        // any case both give true. When linked, every block of the type receives the value;
        // otherwise only the current block does.
        final Boolean boolValue = Boolean.parseBoolean(value.toString());
        if (chart != null && isLinked()) {
            blocksOfType().map(b -> (MapBlock) b).forEach(b -> b.setChartScaleByIntervalThickness(boolValue));
        }
        else {
            ((MapBlock)block).setChartScaleByIntervalThickness(boolValue);
        }
    }

}
