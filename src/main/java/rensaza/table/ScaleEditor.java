/*
 * Edits a chart scale value in a table cell through an editable combo box whose list and input
 * check depend on the scale type. setScale must be called before editing. It refills the list only
 * when the type changes, installs the matching verifier, and makes sure the current value is
 * listed and selected. getCellEditorValue parses the chosen text back to a float and truncates it
 * to a whole number for every type but AGE. When parsing fails it keeps the last good value.
 */
package rensaza.table;

import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import jsbchart.block.BlockProperties;
import jsbchart.block.SchemeBlock;

import model3.SBdb;

import util.AgeFormat;
import util.SbugsInputVerifier;

public class ScaleEditor extends ComboEditor {

    /**
     * Depth-type scales accept 1 to 100000; the third argument is passed to the verifier as given.
     */
    final private SbugsInputVerifier depthVerifier = new SbugsInputVerifier(1, 100000, 2000);
    /**
     * Age bounds are 0.1 and 1000 divided by the MA multiplier, so the verifier checks values in
     * the same unit the stored ages use.
     */
    final private SbugsInputVerifier ageVerifier = new SbugsInputVerifier((float) (0.1f / AgeFormat.MA.getMultiplyer()),
            (float) (1000.0 / AgeFormat.MA.getMultiplyer()), 5);

    private float scale;
    private BlockProperties.ScaleType scaleType;

    public ScaleEditor(final JComboBox combo) {
        super(combo);
        combo.setEditable(true);
    }

    public void setScale(final float scale, SBdb sbdb, BlockProperties.ScaleType scaleType)
            throws SQLException {
        JComboBox combo = (JComboBox) editorComponent;

        this.scale = scale;
        // Comparing with the last type skips the refill when the type is unchanged; on the first
        // call scaleType is null, so the list is always filled then.
        if (this.scaleType != scaleType) {
            switch (scaleType) {
                case MD:
                case TVD:
                case SUBSIDENCE:
                    sbdb.getChartScales((DefaultComboBoxModel) combo.getModel());
                    ((JComboBox) editorComponent).setInputVerifier(depthVerifier);
                    break;
                case AGE:
                    SchemeBlock.fillScaleCombo((DefaultComboBoxModel) combo.getModel());
                    ((JComboBox) editorComponent).setInputVerifier(ageVerifier);
                    break;
            }
            this.scaleType = scaleType;
        }

        DefaultComboBoxModel model = (DefaultComboBoxModel) ((JComboBox) editorComponent).getModel();

        String sScale;
        // AGE keeps the fraction, so 2.5 becomes "2.5"; other types drop it, so 2500.7 becomes
        // "2500".
        switch (scaleType) {
            case AGE:
                sScale = Float.toString(scale);
                break;
            default:
                sScale = Integer.toString((int) scale);
        }
        // Adding a missing entry lets setSelectedItem show a value that is not among the listed
        // scales.
        if (model.getIndexOf(sScale) < 0) {
            model.addElement(sScale);
        }
        model.setSelectedItem(sScale);
    }

    @Override
    public Object getCellEditorValue() {
        JComboBox combo = (JComboBox) editorComponent;
        Object o = combo.getSelectedItem();
        try {
            float s = Float.parseFloat(o.toString());
            if (scaleType != BlockProperties.ScaleType.AGE) {
                s = (int) (s);
            }
            scale = s;
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage() + " in ScaleEditor");
        }
        return scale;
    }
}
