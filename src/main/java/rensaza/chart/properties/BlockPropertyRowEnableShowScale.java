/*
 * Row for whether a map block draws its scale bar, linkable across the chart's blocks of the same
 * type.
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

/** Boolean value for whether to display the map block scale bar. Supports linking. */
class BlockPropertyRowEnableShowScale extends LinkedBlockPropertyRow {

    public BlockPropertyRowEnableShowScale(LinkRenderer titleRenderer,
                                           LinkEditor linkEditor,
                                           TableCellRenderer valueRenderer,
                                           CheckBoxEditor valueEditor) {
        super(titleRenderer, linkEditor, valueRenderer, valueEditor);
    }

    @Override
    String getTitle() {
        return "Show scale bar";
    }

    @Override
    Object getValue() {
        return ((MapBlock)block).getProp().getShowScale();
    }

    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        if (chart != null && blocksOfType().count() > 1) {
            newLink = allShowScale();
        }
        return newLink;
    }

    /**
     * Reads the current block's setting once, then checks that every block of the type matches it,
     * whether the setting is on or off. checkLink reports this result only when two or more such
     * blocks exist.
     */
    private boolean allShowScale() {
        final boolean enabled = ((MapBlock) block).getProp().getShowScale();
        return blocksOfType().map(b -> (MapBlock) b).allMatch(b -> b.getProp().getShowScale() == enabled);
    }


    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        // Parsing the text form accepts either a Boolean or a String: true, or "TRUE" in any case,
        // gives true, and any other text gives false. A null value throws NullPointerException.
        final Boolean boolValue = Boolean.parseBoolean(value.toString());
        if (chart != null && isLinked()) {
            blocksOfType().map(b -> (MapBlock) b).forEach(b -> b.setShowChartScale(boolValue));
        }
        else {
            ((MapBlock)block).setShowChartScale(boolValue);
        }
    }

}
