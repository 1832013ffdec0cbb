/*
 * Row that picks the interpretation version of chart blocks from a combo box. Unlike the
 * type-bound rows, it links across every block in the chart, so linkOnlyBlocksOfType is false and
 * no link block type is given. Blocks store only an interpretation ID, which getValue looks up
 * again through the database for display.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import javax.swing.table.TableCellEditor;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlockBase;

import rensaza.table.ComboRenderer;
import rensaza.table.InterpEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.InterpHdr;
import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

/**
 * ComboBox with all interpretations available to a project.
 * Supports linking (edit actions are applied to all in the chart being edited).
 */
class BlockPropertyRowInterp extends LinkedBlockPropertyRow {

    /**
     * Database used by getValue and getCellEditor; setValue's own sbdb parameter hides this field.
     */
    private final SBdb sbdb;
    private final InterpEditor interpEditor;

    public BlockPropertyRowInterp(SBdb sbdb,
                                  LinkRenderer titleRenderer,
                                  LinkEditor linkEditor,
                                  ComboRenderer valueRenderer,
                                  InterpEditor valueEditor) {
        super(titleRenderer, linkEditor, valueRenderer, valueEditor);
        this.sbdb = sbdb;
        this.interpEditor = valueEditor;
    }

    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        // Counts all chart blocks, not only blocks of one type; two or more are needed before the
        // IDs are compared.
        if (chart != null && chart.getBlocks().size() > 1) {
            newLink = interpsEqual();
        }
        return newLink;
    }

    public boolean interpsEqual() {
        return chart.getBlocks().stream().allMatch(b -> b.getInterpID() == block.getInterpID());
    }

    @Override
    boolean linkOnlyBlocksOfType() {
        return false;
    }

    @Override
    BlockType getLinkBlockType() {
        return null;
    }

    /**
     * For the value column, and only when a project is set, narrows the combo to the versions in
     * that project before editing. A database error is printed, and the editor is still returned
     * as it was.
     */
    @Override
    TableCellEditor getCellEditor(int column) {
        if (column == 1 && chartProject != null) {
            try {
                interpEditor.restrictCombo(sbdb.getVersionsInProject(chartProject.getID()));
            }
            catch (SQLException | SBException e) {
                e.printStackTrace();
            }
        }
        return super.getCellEditor(column);
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException,
                                               SQLException,
                                               SBException {
        // Accepts an InterpHdr or a bare Integer ID; any other value, null included, becomes ID 0.
        // Linked rows apply the ID to every block in the chart.
        final int interpID;
        if (value instanceof InterpHdr interpHdr) {
            interpID = interpHdr.getInterpID();
        }
        else if (value instanceof Integer intVal) {
            interpID = intVal;
        }
        else {
            interpID = 0;
        }
        if (chart != null && isLinked()) {
            for (ChartBlockBase b : chart.getBlocks()) {
                b.setInterpID(interpID);
            }
            return;
        }

        block.setInterpID(interpID);
    }

    @Override
    String getTitle() {
        return "Version";
    }

    @Override
    Object getValue() {
        try {
            return sbdb.getInterp(block.getInterpID());
        }
        catch (SQLException sql) {
            sql.printStackTrace(); return null;
        }
    }

}
