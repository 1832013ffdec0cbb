/*
 * Shows and edits the scale of a chart block, as a linkable row. Blocks count as linked when their
 * scales at their own longest sections differ by less than 1. setValue writes the new scale to
 * each block at that block's longest section. getCellEditor loads the value editor with the
 * current scale, the database handle and the scale type before the editor is handed to the table.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.BlockProperties;
import jsbchart.block.ChartBlock;

import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;
import rensaza.table.ScaleEditor;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

class BlockPropertyRowScale extends LinkedBlockPropertyRow {

    /**
     * The same editor that is passed to the base class; it is kept with its concrete type so that
     * setScale can be called on it.
     */
    private final ScaleEditor valueEditor;
    /**
     * The database handle given at construction. getCellEditor uses it, rather than the one passed
     * to setValue.
     */
    private final SBdb sbdb;

    public BlockPropertyRowScale(LinkRenderer titleRenderer, LinkEditor linkEditor, TableCellRenderer ComboRenderer, ScaleEditor valueEditor, SBdb sbdb) {
        super(titleRenderer, linkEditor, ComboRenderer, valueEditor);
        this.valueEditor = valueEditor;
        this.sbdb = sbdb;
    }

    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        if (chart != null && blocksOfType().count() > 1)
            newLink = scaleEqual();
        return newLink;
    }

    /**
     * Scales are compared with a tolerance, not exact equality: scales of 1000.4 and 1000.9 differ
     * by 0.5 and count as equal, while 1000 and 1001 differ by exactly 1 and do not.
     */
    private boolean scaleEqual() {
        BlockProperties thisBp = ((ChartBlock) block).getProp();
        return blocksOfType()
                .map(b -> (ChartBlock) b)
                .allMatch(b -> Math.abs(b.getProp().getScale(b.getProp().getLongestSection())
                        - thisBp.getScale(thisBp.getLongestSection())) < 1);
    }

    @Override
    String getTitle() {
        return "   Scale";
    }

    @Override
    Object getValue() {
        // The shown value comes from the no-argument getScale, while the link check and the editor
        // use the scale at the longest section.
        return ((ChartBlock) block).getProp().getScale();
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        // The value must be a Float; a null value fails when it is unboxed.
        float scale = (Float) value;
        if (chart != null && isLinked()) {
            // Each block gets the same scale figure, but applied to its own longest section, so
            // blocks with different sections each get a scale of their own.
            blocksOfType()
                    .map(b -> (ChartBlock) b)
                    .forEachOrdered(b -> {
                        b.setScale(scale, b.getProp().getLongestSection());
                    });
        } else {
            BlockProperties thisBp = ((ChartBlock) block).getProp();
            ((ChartBlock) block).setScale(scale, thisBp.getLongestSection());
        }
    }

    @Override
    TableCellEditor getCellEditor(int column) {
        // Only the value column is primed. If setScale throws SQLException, the trace is printed
        // and the editor is still returned, holding whatever state it had before.
        if (column == 1) {
            BlockProperties bp = ((ChartBlock) block).getProp();
            try {
                valueEditor.setScale(bp.getScale(bp.getLongestSection()), sbdb, bp.getScaleType());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return super.getCellEditor(column);
    }
}
