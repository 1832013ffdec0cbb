/*
 * Shows a Swing dialog for adding a disconformity at a well sample, or for editing an existing one
 * when a fault is passed. The constructors store the fault, well, units, interpretation and
 * database, build the widgets, then fill them from the fault or from a preselected sample. The
 * boundary combo decides which inputs are live: only the three fault kinds enable the throw field.
 * On OK the input is checked, the throw is converted to metres, the interpretation adds or updates
 * the fault, the database is committed and observers are notified, in that order.
 */
package rensaza;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.Fault;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class DialogFault extends SBDialog {

    /**
     * Null means the dialog is in add mode; otherwise it holds the fault being edited, and init
     * and the OK handler both branch on it.
     */
    private Fault original;
    /**
     * Resolved once from the unit character passed in; throw values are shown in these units and
     * converted back to metres on save.
     */
    private final DepthUnits units;
    private final Well well;
    private final SBdb db;
    private final WellInterp wellInterp;
    /**
     * Current sample for the fault; in edit mode init copies it from the original, and the
     * select-sample button can replace it, so it is null only when adding without a preselected
     * sample.
     */
    private Sample sample = null;

    /** Creates a new instance of DialogFault */
    public DialogFault(JDialog parent, boolean modal, Fault fault, Well well, char units, WellInterp wellInterp,
            SBdb db) throws SQLException {
        // Every field must be assigned before initComponents and init run, because init reads
        // original, sample, units, well and db.
        super(parent, modal);
        this.original = fault;
        this.units = DepthUnits.getUnits(units);
        this.wellInterp = wellInterp;
        this.db = db;
        this.well = well;
        initComponents();
        init();
    }

    /**
     * Unlike the other constructor, this one takes a JFrame parent and can take a sample so that
     * add mode starts with it already chosen.
     */
    public DialogFault(JFrame parent, boolean modal, Fault fault, Well well, char units, WellInterp wellInterp, SBdb db, Sample sample) throws SQLException {
        super(parent, modal);
        this.original = fault;
        this.units = DepthUnits.getUnits(units);
        this.well = well;
        this.wellInterp = wellInterp;
        this.db = db;
        this.sample = sample;
        initComponents();
        init();
    }

    private void init() throws SQLException {
        // Clears the placeholder strings that initComponents put in the model, so the combo ends
        // up holding only Boundary values that report themselves as disconformable.
        jComboBoxBnd.removeAllItems();
        for (Boundary bnd : Boundary.values()) {
            if (bnd.isDisconformable()) {
                jComboBoxBnd.addItem(bnd);
            }
        }

        if (original == null) {
            setTitle("Disconformity : Add");
            if (sample != null) {
                jTextFieldSample.setText("" + sample);
            }
            // New entries default to a fault, which also leaves the throw field enabled once
            // enableThrow runs below.
            jComboBoxBnd.setSelectedItem(Boundary.FAULT);
        } else {
            setTitle("Disconformity : Edit");
            jTextFieldSample.setText("" + String.valueOf(original.getSample()));
            sample = original.getSample();
            // The stored throw is in metres; it is shown converted into the dialog's units.
            jTextFieldThrow.setText("" + DepthUtils.convFromM(original.getThrow(), units));
            if (original.getLabel() != null) {
                jTextFieldLabel.setText("" + original.getLabel());
            }
            jComboBoxBnd.setSelectedItem(original.getBnd());
        }

        jLabelUnits.setText(units.getAbr());

        // Without write permission the dialog still opens read-only: OK is disabled with the
        // denial reason as its tooltip, and Cancel becomes the default button so Enter just closes
        // the dialog.
        if (!well.canWrite(db,null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }

        // Runs after the selection is set above so the throw widgets match the initial boundary,
        // and before pack so the layout reflects their final state.
        enableThrow();
        pack();
    }

    /**
     * Enables the throw label, units label and field only for FAULT, RFAULT and QFAULT, and
     * disables them for every other boundary. When the combo has no selection, as can happen while
     * items are being replaced, it returns early and leaves the widgets as they were.
     */
    private void enableThrow() {
        boolean b = false;
        Boundary bnd = (Boundary) jComboBoxBnd.getSelectedItem();
        if (bnd == null) {
            return;
        }

        switch (bnd) {
            case FAULT:
            case RFAULT:
            case QFAULT:
                b = true;
                break;
        }

        jLabelThrow.setEnabled(b);
        jLabelUnits.setEnabled(b);
        jTextFieldThrow.setEnabled(b);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new JLabel();
        jTextFieldSample = new JTextField();
        jButtonSelectSample = new JButton();
        jButtonSelectSample.putClientProperty("JComponent.sizeVariant", "small");
        jLabelThrow = new JLabel();
        jTextFieldThrow = new JTextField();
        jLabel3 = new JLabel();
        jTextFieldLabel = new JTextField();
        jLabelUnits = new JLabel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jSeparator1 = new JSeparator();
        jButtonHelp = new JButton();
        jLabel4 = new JLabel();
        jComboBoxBnd = new JComboBox<Boundary>();
        jComboBoxBnd.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        // Closing the window disposes the dialog, just as Cancel does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jLabel1.setText("Sample:");

        // The sample field is read-only; its text is set only by init or by the select-sample
        // dialog, so it always reflects the sample field of this dialog.
        jTextFieldSample.setEditable(false);
        jTextFieldSample.setBackground(new Color(255, 255, 204));

        jButtonSelectSample.setText("...");
        jButtonSelectSample.setToolTipText("Select sample");
        jButtonSelectSample.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectSampleActionPerformed(evt);
            }
        });

        jLabelThrow.setText("Throw:");

        jTextFieldThrow.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldThrowKeyTyped(evt);
            }
        });

        jLabel3.setText("Label:");

        jTextFieldLabel.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldLabelKeyTyped(evt);
            }
        });

        jLabelUnits.setText("m");

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jLabel4.setText("Boundary:");

        // These placeholder strings exist only for the form designer; init removes them before the
        // dialog is shown.
        jComboBoxBnd.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboBoxBnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxBndActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                .add(GroupLayout.LEADING, jSeparator1)
                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                .add(jLabel1)
                .add(jLabel4))
                .add(GroupLayout.TRAILING, jLabelThrow))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(jTextFieldSample)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonSelectSample, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .add(jComboBoxBnd, 0, GroupLayout.DEFAULT_SIZE, 32767)
                .add(layout.createSequentialGroup()
                .add(jTextFieldThrow, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabelUnits, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .add(0, 0, 32767))))
                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                .add(jButtonOK)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonHelp, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonCancel)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
                .add(layout.createSequentialGroup()
                .add(31, 31, 31)
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTextFieldLabel)
                .addContainerGap()));
        // Makes OK, Help and Cancel share one width.
        layout.linkSize(new Component[]{jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jTextFieldSample, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jLabel1)
                .add(jButtonSelectSample))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel4)
                .add(jComboBoxBnd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(5, 5, 5)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jTextFieldThrow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jLabelUnits)
                .add(jLabelThrow))
                .add(7, 7, 7)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel3)
                .add(jTextFieldLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, 32767)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jButtonOK)
                .add(jButtonHelp)
                .add(jButtonCancel))
                .addContainerGap()));
        pack();
    }//GEN-END:initComponents

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Opens a modal sample picker seeded with the current sample. Because it is modal, setVisible
     * blocks until the user closes it, and only an accepted selection replaces the sample and its
     * displayed text.
     */
    private void jButtonSelectSampleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectSampleActionPerformed
        // Show select sample dialog box
        DialogSelectSample dialog;
        try {
            dialog = new DialogSelectSample(this, true, db, well, sample,
                    units.getChar(), true);
        } catch (SBException ex) {
            // Opening failures go to different reporters: a domain exception uses the plain
            // stack-error view, while a SQL exception goes through the frame's reporter, which is
            // also given the database.
            StackError.showStackError("Error opening dialog",ex);
            return;
        } catch (SQLException ex) {
            FrameRensaza.showStackError("Error opening dialog",ex,db);
            return;
        }
        // Places the picker at the button's screen position; this needs the button to be showing,
        // which holds while this dialog is visible.
        dialog.setLocation(jButtonSelectSample.getLocationOnScreen());
        dialog.setVisible(true);
        if (dialog.isOK()) {
            sample = dialog.selection;
            jTextFieldSample.setText(sample.toString(units.getChar()));
        }
    }//GEN-LAST:event_jButtonSelectSampleActionPerformed

    /**
     * Validates input, then saves. A missing sample or an empty throw for a fault kind shows a
     * warning and returns, leaving the dialog open for correction.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // Check the input
        if (sample == null) {
            JOptionPane.showMessageDialog(this, "Select a sample", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        Boundary bnd = (Boundary)jComboBoxBnd.getSelectedItem();

        // Stays 0 for any non-fault boundary, so, for example, a throw typed before switching from
        // FAULT to another boundary is discarded rather than saved.
        double faultThrow = 0;
        switch (bnd) {
            case FAULT:
            case RFAULT:
            case QFAULT:
                if (jTextFieldThrow.getText().length() == 0) {
                    JOptionPane.showMessageDialog(this, "Enter fault throw",
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    jTextFieldThrow.requestFocusInWindow();
                    return;
                }

                // Text that does not parse as a number throws NumberFormatException; as a
                // RuntimeException it reaches the catch below and is reported, with nothing saved.
                faultThrow = DepthUtils.convToM(Double.parseDouble(jTextFieldThrow.getText()),units);
                break;
        }

        String label = jTextFieldLabel.getText();

        try {
            Fault newFault;
            if (original == null) {
                newFault = wellInterp.addFault(well, sample, bnd, faultThrow, label);
            } else {
                // If the new boundary type affects interval boundaries differently from the old one,
                // ask the user whether the interval boundaries at this sample should be updated

                boolean updateIntervalBnds = false;

                // The question is asked only when the boundary type actually changed and the
                // interpretation reports that the change matters for interval boundaries;
                // otherwise the update proceeds with updateIntervalBnds false.
                if (bnd != original.getBnd() && wellInterp.checkUpdateDisconfBndType(original, bnd)) {
                    // Ask the question and set values accordingly
                    int opt = JOptionPane.showConfirmDialog(this,
                            "Do you want to update interval boundary types at this sample?",
                            getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);

                    if (opt == JOptionPane.YES_OPTION) {
                        updateIntervalBnds = true;
                    } else if (opt != JOptionPane.NO_OPTION) {
                        // Cancel or closing the question box abandons the save entirely and leaves
                        // this dialog open; only an explicit No continues without updating
                        // interval boundaries.
                        return;
                    }

                }

                newFault = wellInterp.updateFault(well, original, sample, bnd, faultThrow, label, updateIntervalBnds);

            }
            // Commit comes before notification, so observers react only to a committed change; if
            // the save or commit throws, observers are not notified and setOK is not reached.
            db.commit();
            wellInterp.notifyObservers(newFault);
            setOK();
        } catch (SBPermissionException | InvalidFieldException | SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jTextFieldThrowKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldThrowKeyTyped
        // A true result from the numeric-field check on the typed key triggers an audible beep as
        // feedback.
        if (SB.floatFieldVal(jTextFieldThrow, 8, evt, true)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldThrowKeyTyped

    private void jTextFieldLabelKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldLabelKeyTyped
        // Same feedback pattern as the throw field: a true result from the length check on the
        // typed key produces a beep.
        if (SB.lenField(jTextFieldLabel, 80, evt)) {
            getToolkit().beep();

        }
    }//GEN-LAST:event_jTextFieldLabelKeyTyped

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
       HelpUtils.openHelp("dialogfault.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Fires on every selection change, including those made by init, so the throw widgets follow
     * the chosen boundary.
     */
    private void jComboBoxBndActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxBndActionPerformed

       enableThrow();
    }//GEN-LAST:event_jComboBoxBndActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonSelectSample;
    /**
     * Declared without a type argument because the designer first fills it with strings; after
     * init it holds only Boundary values, which the casts in enableThrow and the OK handler rely
     * on.
     */
    private JComboBox jComboBoxBnd;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabelThrow;
    private JLabel jLabelUnits;
    private JSeparator jSeparator1;
    private JTextField jTextFieldLabel;
    private JTextField jTextFieldSample;
    private JTextField jTextFieldThrow;
    // End of variables declaration//GEN-END:variables
}
