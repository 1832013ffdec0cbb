/*
 * Adds or edits a single cored interval of a well through a small form: top and base depth, core
 * number and a recovered flag. A null core means a new interval; otherwise the form is filled from
 * the given core and OK replaces it. The depth unit code is passed in by the caller, not read from
 * the well, and entered depths are converted from those units to metres. On OK the old interval is
 * deleted and a new one added through the well's Cores list, the database is committed and the
 * list's observers are told. On failure, rollback restores the database and reloads the list, so
 * observers see stored data again.
 */
package rensaza.wells;

import com.stratadata.util.depth.DepthUtils;

import java.awt.Dialog;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.CoredInterval;
import model3.Cores;
import model3.SBdb;
import model3.Well;

import util.NumberUtils;
import util.SB;
import util.SBException;

/**
 * Adds a cored interval to a well, or edits one (core null adds). Depths are entered in the units
 * given and stored in metres; OK writes the interval and commits, and the well's cores list tells
 * its observers.
 */
public class DialogCoredInterval extends JDialog {

    private static final Logger LOGGER = Logger.getLogger(DialogCoredInterval.class.getName());

    private final Well well;
    /**
     * The interval being edited, or null when adding; fixed for the life of the dialog.
     */
    private final CoredInterval core;
    /**
     * 'F' shows and converts depths as feet; any other code uses metres.
     */
    private final char units;

    public DialogCoredInterval(Dialog parent, boolean modal, Well well, CoredInterval core, char units) throws SQLException, SBException {
        super(parent, modal);
        this.well = well;
        this.core = core;
        this.units = units;
        initComponents();
        setTitle((core == null ? "Add Cored Interval : " : "Edit Cored Interval : ") + well.getWellName());
        String unitText = "(" + (units == 'F' ? "ft" : "m") + ")";
        jLabelTopUnits.setText(unitText);
        jLabelBaseUnits.setText(unitText);
        if (core != null) {
            // Stored depths are in metres and are shown here in the dialog's units, so an edit
            // starts from the current values.
            jTextFieldTop.setText(SB.getDepthString(core.getTopDepth(), units, 2));
            jTextFieldBase.setText(SB.getDepthString(core.getBaseDepth(), units, 2));
            jTextFieldCoreNum.setText(core.getCorenum());
            jCheckBoxRecovered.setSelected(core.getRecovered());
        }
        // Without write permission the form can still be read, but OK stays disabled.
        if (!well.canWrite(well.getDataModel(), null))
            jButtonOK.setEnabled(false);
        // Pressing Enter in any field triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // Only the two depths are checked. The core number is taken as typed, and the recovered
        // flag as ticked.
        Double top = NumberUtils.tryParseDouble(jTextFieldTop.getText());
        Double base = NumberUtils.tryParseDouble(jTextFieldBase.getText());
        if (top == null || base == null) {
            JOptionPane.showMessageDialog(this, "Top and base depths must be numbers", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        SBdb db = well.getDataModel();
        // Declared outside the try so the rollback can reload the list after any later failure. It
        // stays null if getCores itself fails, and rollback then skips the reload.
        Cores cores = null;
        try {
            cores = well.getCores();
            // The interval is built in metres; for example, a top of 5000 in feet units is stored
            // as 1524.0.
            CoredInterval newCore = new CoredInterval(DepthUtils.convToM(top, units), DepthUtils.convToM(base, units),
                    jTextFieldCoreNum.getText(), jCheckBoxRecovered.isSelected(), null);
            // An edit is a delete of the old interval followed by an add of the new one. Both come
            // before the single commit below.
            if (core != null)
                cores.delete(List.of(core));
            cores.add(newCore);
            db.commit();
            // Observers are told, and the dialog closes, only after the commit succeeds. On any
            // failure the dialog stays open with the input kept.
            cores.notifyObservers();
            dispose();
        } catch (SBException ex) {
            rollback(db, cores);
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException ex) {
            rollback(db, cores);
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    /**
     * Undoes a failed edit: the database is rolled back and the list read again from it.
     */
    private void rollback(SBdb db, Cores cores) {
        // The database is rolled back first so that load reads the committed state, replacing the
        // in-memory delete and add.
        db.doRollback();
        // Nothing was fetched, so there is no list to reload.
        if (cores == null)
            return;
        try {
            cores.load();
            cores.notifyObservers();
        } catch (SQLException ex) {
            // A reload failure is only logged, so the original error still reaches the user.
            LOGGER.log(Level.WARNING, "Error reloading cores", ex);
        }
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void initComponents() {
        jLabelTop = new javax.swing.JLabel("Top depth:");
        jLabelBase = new javax.swing.JLabel("Base depth:");
        jLabelCoreNum = new javax.swing.JLabel("Core number:");
        jLabelTopUnits = new javax.swing.JLabel();
        jLabelBaseUnits = new javax.swing.JLabel();
        jTextFieldTop = new javax.swing.JTextField(10);
        jTextFieldBase = new javax.swing.JTextField(10);
        jTextFieldCoreNum = new javax.swing.JTextField(10);
        jCheckBoxRecovered = new javax.swing.JCheckBox("Recovered");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // New intervals start as recovered; the constructor overrides this when editing.
        jCheckBoxRecovered.setSelected(true);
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
                    .addComponent(jLabelTop)
                    .addComponent(jLabelBase)
                    .addComponent(jLabelCoreNum))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTextFieldTop)
                    .addComponent(jTextFieldBase)
                    .addComponent(jTextFieldCoreNum)
                    .addComponent(jCheckBoxRecovered))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTopUnits)
                    .addComponent(jLabelBaseUnits)))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        // OK and Cancel share one width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelTop).addComponent(jTextFieldTop).addComponent(jLabelTopUnits))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelBase).addComponent(jTextFieldBase).addComponent(jLabelBaseUnits))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelCoreNum).addComponent(jTextFieldCoreNum))
            .addComponent(jCheckBoxRecovered)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
    }

    private javax.swing.JLabel jLabelTop;
    private javax.swing.JLabel jLabelBase;
    private javax.swing.JLabel jLabelCoreNum;
    private javax.swing.JLabel jLabelTopUnits;
    private javax.swing.JLabel jLabelBaseUnits;
    private javax.swing.JTextField jTextFieldTop;
    private javax.swing.JTextField jTextFieldBase;
    private javax.swing.JTextField jTextFieldCoreNum;
    private javax.swing.JCheckBox jCheckBoxRecovered;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
