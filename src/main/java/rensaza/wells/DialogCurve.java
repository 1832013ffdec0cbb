/*
 * Shows the details of one curve and edits two of its fields: the comments and a minimum/maximum
 * filter range. The constructor fills read-only labels from the curve, converting the stored depth
 * range from metres into the units given, and fills the editable fields with the current values.
 * OK checks the filter fields and only then writes the comments and filter into the curve and
 * marks the dialog OK. Cancel and the window close just hide the dialog, and the curve is left as
 * it was. Nothing is committed to a database here; the caller reads isOK after the dialog is
 * hidden. disableEditing turns the same dialog into a viewer.
 */
package rensaza.wells;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.curve.Curve;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Dialog;

import javax.swing.JOptionPane;

import util.NumberUtils;

/**
 * Shows a wireline curve's details and edits its comments and the value range kept when it is
 * imported (the filter). The curve given is changed only when OK is pressed.
 */
public class DialogCurve extends SBDialog {

    /**
     * Changed in place on OK, so the change is seen by every holder of this Curve object.
     */
    private final Curve curve;

    public DialogCurve(Dialog parent, boolean modal, Curve curve, DepthUnits units, SectionType sectionType) {
        super(parent, modal);
        this.curve = curve;
        initComponents();
        setTitle("Curve : " + curve.getAbr());
        jLabelMnemValue.setText(curve.getMnem());
        jLabelFileValue.setText(curve.getFilename());
        Double top = curve.getTopDepth();
        Double base = curve.getBaseDepth();
        // A null top leaves the range label blank. Otherwise both ends are converted from metres;
        // for example, a stored range of 304.8 to 609.6 shown in feet reads about 1000 - 2000,
        // followed by the units' abbreviation and, when known, the section type in brackets.
        jLabelRangeValue.setText(top == null ? "" : DepthUtils.convFromM(top, units) + " - "
                + DepthUtils.convFromM(base, units) + " " + units.getAbr()
                + (sectionType != null ? " (" + sectionType + ")" : ""));
        jLabelPointsValue.setText(Integer.toString(curve.getSize()));
        jTextAreaComments.setText(curve.getComments());
        // An unset filter end shows as an empty field, and OK turns a blank field back into null.
        jTextFieldFilterMin.setText(curve.getFilterMin() == null ? "" : curve.getFilterMin().toString());
        jTextFieldFilterMax.setText(curve.getFilterMax() == null ? "" : curve.getFilterMax().toString());
        pack();
    }

    /**
     * Leaves the dialog for viewing only.
     *
     * @param reason shown as the OK button's tooltip
     */
    public void disableEditing(String reason) {
        // The text fields stop taking input and OK cannot be pressed. Cancel still works and hides
        // the dialog, so the reason is only visible as the disabled OK button's tooltip.
        jTextAreaComments.setEditable(false);
        jTextFieldFilterMin.setEditable(false);
        jTextFieldFilterMax.setEditable(false);
        jButtonOK.setEnabled(false);
        jButtonOK.setToolTipText(reason);
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // A null result is accepted only when the field is blank, which leaves that end of the
        // filter unset. Any other text that fails to parse is refused below.
        Double min = NumberUtils.tryParseDouble(jTextFieldFilterMin.getText());
        Double max = NumberUtils.tryParseDouble(jTextFieldFilterMax.getText());
        if ((min == null && !jTextFieldFilterMin.getText().trim().isEmpty())
                || (max == null && !jTextFieldFilterMax.getText().trim().isEmpty())) {
            JOptionPane.showMessageDialog(this, "Filter values must be numbers", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Bounds are compared only when both are set. Equal values pass, while a minimum of 10
        // with a maximum of 5 is refused.
        if (min != null && max != null && min > max) {
            JOptionPane.showMessageDialog(this, "Filter minimum is above maximum", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The comments and filter are written together, and only after every check passes, so a
        // refused entry never changes the curve.
        curve.setComments(jTextAreaComments.getText());
        curve.setFilter(min, max);
        // isOK is set before hiding, so a modal caller sees it as soon as setVisible returns.
        setIsOK(true);
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Cancel does not set isOK and changes nothing in the curve.
        setVisible(false);
    }

    private void initComponents() {
        jLabelMnem = new javax.swing.JLabel("Mnemonic:");
        jLabelFile = new javax.swing.JLabel("File:");
        jLabelRange = new javax.swing.JLabel("Depth range:");
        jLabelPoints = new javax.swing.JLabel("Points:");
        jLabelComments = new javax.swing.JLabel("Comments:");
        jLabelFilter = new javax.swing.JLabel("Keep values from / to:");
        jLabelMnemValue = new javax.swing.JLabel();
        jLabelFileValue = new javax.swing.JLabel();
        jLabelRangeValue = new javax.swing.JLabel();
        jLabelPointsValue = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaComments = new javax.swing.JTextArea(4, 30);
        jTextFieldFilterMin = new javax.swing.JTextField(8);
        jTextFieldFilterMax = new javax.swing.JTextField(8);
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Hiding rather than disposing keeps the dialog readable by the caller after a window
        // close, which acts like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // Long comments wrap inside the visible width.
        jTextAreaComments.setLineWrap(true);
        jScrollPane1.setViewportView(jTextAreaComments);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelMnem)
                    .addComponent(jLabelFile)
                    .addComponent(jLabelRange)
                    .addComponent(jLabelPoints)
                    .addComponent(jLabelComments)
                    .addComponent(jLabelFilter))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelMnemValue)
                    .addComponent(jLabelFileValue)
                    .addComponent(jLabelRangeValue)
                    .addComponent(jLabelPointsValue)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jTextFieldFilterMin)
                        .addComponent(jTextFieldFilterMax))))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        // OK and Cancel share one width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelMnem).addComponent(jLabelMnemValue))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelFile).addComponent(jLabelFileValue))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelRange).addComponent(jLabelRangeValue))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelPoints).addComponent(jLabelPointsValue))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabelComments).addComponent(jScrollPane1))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelFilter).addComponent(jTextFieldFilterMin).addComponent(jTextFieldFilterMax))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
    }

    private javax.swing.JLabel jLabelMnem;
    private javax.swing.JLabel jLabelFile;
    private javax.swing.JLabel jLabelRange;
    private javax.swing.JLabel jLabelPoints;
    private javax.swing.JLabel jLabelComments;
    private javax.swing.JLabel jLabelFilter;
    private javax.swing.JLabel jLabelMnemValue;
    private javax.swing.JLabel jLabelFileValue;
    private javax.swing.JLabel jLabelRangeValue;
    private javax.swing.JLabel jLabelPointsValue;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaComments;
    private javax.swing.JTextField jTextFieldFilterMin;
    private javax.swing.JTextField jTextFieldFilterMax;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
