package rensaza.table;

import java.sql.SQLException;

import javax.swing.JComboBox;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;

/**
 * This JComboBox is a generic combo box for any kind of block that has a template, such as top display blocks or lithology blocks.
 */
public class BlockTemplateEditor extends ComboEditor {

    /** Value used to display no selection has been made */
    private static final String NULL_STRING = "<none>";

    public BlockTemplateEditor(JComboBox combo) {
        super(combo);
    }

    /**
     * Generalized fill command. Override to refill for different block types/projects
     *
     * @param chartManager source of the block templates
     * @param blockType the block type of the template.
     * @param projID find in this project.
     */
    public void fill(ChartManager chartManager, BlockType blockType, int projID) {

        JComboBox combo = (JComboBox) editorComponent;

        combo.removeAllItems();
        combo.addItem(NULL_STRING);
        try {
            for(BlockTemplate template : chartManager.getBlocks(blockType, projID, true)) {
                combo.addItem(template);
            }
        }
        catch(SQLException e) {
            // The error message appears as a selectable item; choosing it returns that String as
            // the cell value.
            combo.addItem(e.getMessage());    //TODO report somehow!
        }
    }

    @Override
    public Object getCellEditorValue() {
        Object o = ((JComboBox) getComponent()).getSelectedItem();
        // Identity comparison on purpose: only the placeholder itself maps to null.
        if(o == NULL_STRING) {
            return null;
        }
        return o;
    }
}
