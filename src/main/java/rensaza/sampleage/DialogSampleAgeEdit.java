/*
 * Loads one sample's age, age below, plus and minus errors and isotope ratio for one
 * interpretation into text fields, converting the age values from Ma into the chosen units. On OK
 * each field is parsed, the age values are converted back to Ma and kept for the getters, the
 * dialog is marked OK and hidden; Cancel only hides it. The sample is not changed here; the caller
 * reads the getters after the dialog closes.
 */
package rensaza.sampleage;

import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;

import model3.Sample;
import model3.Well;

import util.AgeFormat;
import util.AgeUtils;
import util.NumberUtils;

/**
 * Edits a sample's age values for one interpretation. Values are shown in the chosen age units and
 * handed back in Ma; an empty field gives null.
 */
public class DialogSampleAgeEdit extends SBDialog {

    /**
     * Used both to show values and to convert entries back, so input and output use the same
     * units.
     */
    private final AgeFormat ageUnits;

    /**
     * Results stay null until OK; after Cancel or closing the window they keep whatever they held
     * before.
     */
    private Double age = null;
    private Double ageBelow = null;
    private Float errorPlus = null;
    private Float errorMinus = null;
    /**
     * The ratio is never converted between units.
     */
    private Double ratio = null;

    public DialogSampleAgeEdit(Frame parent, boolean modal, Well well, Sample sample, int interpId, AgeFormat ageUnits) {
        super(parent, modal);
        this.ageUnits = ageUnits;
        // Components are built before any of the text fields are configured or filled.
        initComponents();
        setTitle("Edit Sample Age");
        // The label shows the well name and the sample's toString text, separated by " : ".
        jLabelSampleName.setText(well.getWellName() + " : " + sample.toString());
        jLabelUnits.setText("(" + ageUnits.getDescr() + ")");
        // The two age fields and the two error fields use different document setups from
        // SampleAgeTextFieldBuilder.
        SampleAgeTextFieldBuilder.UpdateTextFieldDocumentForSampleAge(jTextFieldAge, ageUnits);
        SampleAgeTextFieldBuilder.UpdateTextFieldDocumentForSampleAge(jTextFieldAgeBelow, ageUnits);
        SampleAgeTextFieldBuilder.UpdateTextFieldDocumentForSampleAgeError(jTextFieldErrorPlus, ageUnits);
        SampleAgeTextFieldBuilder.UpdateTextFieldDocumentForSampleAgeError(jTextFieldErrorMinus, ageUnits);
        // Each stored value is converted from Ma into ageUnits before display; a null result shows
        // as an empty field.
        jTextFieldAge.setText(text(AgeUtils.convertFromMa(sample.getAge(interpId), ageUnits)));
        jTextFieldAgeBelow.setText(text(AgeUtils.convertFromMa(sample.getAgeBelow(interpId), ageUnits)));
        jTextFieldErrorPlus.setText(text(AgeUtils.convertFromMa(sample.getAgeErrorPlus(interpId), ageUnits)));
        jTextFieldErrorMinus.setText(text(AgeUtils.convertFromMa(sample.getAgeErrorMinus(interpId), ageUnits)));
        jTextFieldIsotopeRatio.setText(text(sample.getRatio(interpId)));
        // Pressing Enter in any field triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
    }

    /**
     * Maps null to an empty string and anything else to its toString text.
     */
    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    public Double getAge() {
        return age;
    }

    public Double getAgeBelow() {
        return ageBelow;
    }

    /**
     * Errors are Float while ages and the ratio are Double.
     */
    public Float getErrorPlus() {
        return errorPlus;
    }

    public Float getErrorMinus() {
        return errorMinus;
    }

    public Double getRatio() {
        return ratio;
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // Entries are read as typed in ageUnits and converted back to Ma; the errors are parsed as
        // Float and the ages as Double.
        age = AgeUtils.convertToMa(NumberUtils.tryParseDouble(jTextFieldAge.getText()), ageUnits);
        ageBelow = AgeUtils.convertToMa(NumberUtils.tryParseDouble(jTextFieldAgeBelow.getText()), ageUnits);
        errorPlus = AgeUtils.convertToMa(NumberUtils.tryParseFloat(jTextFieldErrorPlus.getText()), ageUnits);
        errorMinus = AgeUtils.convertToMa(NumberUtils.tryParseFloat(jTextFieldErrorMinus.getText()), ageUnits);
        // The ratio is parsed without any unit conversion.
        ratio = NumberUtils.tryParseDouble(jTextFieldIsotopeRatio.getText());
        // Only OK sets the OK flag; Cancel and the close box leave it untouched.
        setIsOK(true);
        // Hiding ends the modal show call so the caller can read the getters.
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }

    private void initComponents() {
        jLabelSampleName = new javax.swing.JLabel();
        jLabelUnits = new javax.swing.JLabel();
        jLabelAge = new javax.swing.JLabel("Age:");
        jLabelAgeBelow = new javax.swing.JLabel("Age below:");
        jLabelErrorPlus = new javax.swing.JLabel("Error +:");
        jLabelErrorMinus = new javax.swing.JLabel("Error -:");
        jLabelRatio = new javax.swing.JLabel("Isotope ratio:");
        jTextFieldAge = new javax.swing.JTextField(10);
        jTextFieldAgeBelow = new javax.swing.JTextField(10);
        jTextFieldErrorPlus = new javax.swing.JTextField(10);
        jTextFieldErrorMinus = new javax.swing.JTextField(10);
        jTextFieldIsotopeRatio = new javax.swing.JTextField(10);
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Closing the window hides it like Cancel, without parsing the fields.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Labels form a right-aligned column beside a column of fields; the units label sits to
        // the right of the fields, in the Age row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabelSampleName)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelAge)
                    .addComponent(jLabelAgeBelow)
                    .addComponent(jLabelErrorPlus)
                    .addComponent(jLabelErrorMinus)
                    .addComponent(jLabelRatio))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTextFieldAge)
                    .addComponent(jTextFieldAgeBelow)
                    .addComponent(jTextFieldErrorPlus)
                    .addComponent(jTextFieldErrorMinus)
                    .addComponent(jTextFieldIsotopeRatio))
                .addComponent(jLabelUnits))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jLabelSampleName)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelAge).addComponent(jTextFieldAge).addComponent(jLabelUnits))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelAgeBelow).addComponent(jTextFieldAgeBelow))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelErrorPlus).addComponent(jTextFieldErrorPlus))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelErrorMinus).addComponent(jTextFieldErrorMinus))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelRatio).addComponent(jTextFieldIsotopeRatio))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
    }

    /**
     * These fields are assigned in initComponents, which the constructor calls before setting any
     * text.
     */
    private javax.swing.JLabel jLabelSampleName;
    private javax.swing.JLabel jLabelUnits;
    private javax.swing.JLabel jLabelAge;
    private javax.swing.JLabel jLabelAgeBelow;
    private javax.swing.JLabel jLabelErrorPlus;
    private javax.swing.JLabel jLabelErrorMinus;
    private javax.swing.JLabel jLabelRatio;
    private javax.swing.JTextField jTextFieldAge;
    private javax.swing.JTextField jTextFieldAgeBelow;
    private javax.swing.JTextField jTextFieldErrorPlus;
    private javax.swing.JTextField jTextFieldErrorMinus;
    private javax.swing.JTextField jTextFieldIsotopeRatio;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
