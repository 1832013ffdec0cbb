package rensaza.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * Text cell editor for a number that won't stop editing until its verifier accepts the text;
 * the subclass gives the verifier. The value is the text typed.
 */
public class VerifiedNumberEditor extends DefaultCellEditor {

    /**
     * Stays null until a subclass calls setVerifier; until then editing stops without any check.
     */
    private InputVerifier verifier = null;

    public VerifiedNumberEditor() {
        super(new JTextField());
        JTextField field = (JTextField) editorComponent;
        // The outer line is drawn in the field's own background colour, so it does not show
        // against it.
        field.setBorder(new CompoundBorder(new LineBorder(field.getBackground()), TableCellUtils.getEmptyBorder()));
    }

    /**
     * @param verifier checks the text (and may mark the field)
     */
    protected void setVerifier(InputVerifier verifier) {
        this.verifier = verifier;
        // Installed as the field's input verifier as well, so focus stays in the field while the
        // text fails.
        editorComponent.setInputVerifier(verifier);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        ((JTextField) editorComponent).selectAll();
        return c;
    }

    @Override
    public boolean stopCellEditing() {
        if (verifier != null && !verifier.verify(editorComponent)) {
            return false;
        }
        return super.stopCellEditing();
    }
}
