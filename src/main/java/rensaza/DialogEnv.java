/*
 * Lets the user add or edit one palaeoenvironment interval on a well interpretation. A null `zone`
 * means the dialog is adding a new interval; a non-null `zone` means it is editing that interval.
 * The constructor stores the context, `initComponents` builds the widgets and `init` fills them,
 * either from the edited interval or from defaults taken from the interpretation's existing
 * intervals. The user picks top and base samples, a scheme and five indices. Cascading combo
 * listeners keep the ranges ordered, but only while adding. On OK the indices are validated,
 * passed to an `IGDIntervalEnv.Builder`, then added or updated through `WellInterp` and committed.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import rensaza.uiutil.audit.JPanelAuditColumn;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.EnvScheme;
import model3.IGDIntervalEnv;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SBException;

/**
 * Edits a single `IGDIntervalEnv`. Callers must construct it on a thread that may build Swing
 * components, because the constructor both lays out and populates the dialog.
 */
public class DialogEnv extends SBDialog {
    /**
     * Used for scheme lookups, the write-permission check, building the interval and the final
     * commit.
     */
    private final SBdb db;
    
    /**
     * The interval being edited, or null while adding. After a successful add it holds the
     * returned interval, so a second OK press would go through `updateEnvInterval` instead of
     * adding again.
     */
    private IGDIntervalEnv zone;
    /**
     * In add mode this comes from the constructor argument; in edit mode `init` replaces it with
     * the edited interval's top sample. Both sample pickers keep its depth no greater than
     * `baseSample`'s depth.
     */
    private Sample topSample;
    /**
     * Counterpart of `topSample`, with the same source rules, and kept at a depth no smaller than
     * the top.
     */
    private Sample baseSample;
    
    private final WellInterp wellInterp;
    /**
     * Backing model for `jComboBoxScheme`, attached in `initComponents` and filled once by
     * `fillSchemeCombo`.
     */
    private final DefaultComboBoxModel schemes = new DefaultComboBoxModel();
    /**
     * Passed to `Sample.toString` and to the sample picker so depths display in the caller's
     * units.
     */
    private final char units;
    private final Well well;


    /**
     * The sample arguments are only used when `z` is null. For an edit they are ignored and the
     * samples come from `z` itself.
     */
    public DialogEnv(Frame parent, boolean modal, SBdb db, Well well,
            WellInterp wellInterp, char units, IGDIntervalEnv z, Sample topSample, Sample baseSample) 
            throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.units = units;
        this.zone = z;
        this.well = well;
        this.wellInterp = wellInterp;
        // In edit mode the fields stay null here and `init` copies the samples from the zone.
        if (z == null) {
            this.topSample = topSample;
            this.baseSample = baseSample;
        }
        // The order matters: `init` writes into the widgets, so they must exist before it runs.
        initComponents();
        init();
    }
    
    /**
     * Fills the scheme list first, because `setScheme` selects an entry from that list and fails
     * if the lookup finds nothing. It then loads the interval or the add-mode defaults, shows the
     * samples and applies the write permission.
     */
    private void init() throws SQLException, SBException {
        fillSchemeCombo();
        if (zone != null) {
            setTitle("Palaeoenvironment Interval : Edit");
            this.topSample = zone.getTopSample();
            this.baseSample = zone.getBaseSample();
            // Selects the stored scheme and loads the interval's five stored indices into the
            // combos.
            setScheme(zone.getSchID());
            // The audit panel shows creator and modifier details only for an existing interval;
            // add mode hides it below.
            jPanelAudit.setAuditText(zone.getCreator(), zone.getCreated(), zone.getModifier(), zone.getModified());
        } else {
            setTitle("Palaeoenvironment Interval : Add");
            // A new interval defaults to the scheme of the first existing interval. With no
            // intervals, the combo keeps the first scheme added to the empty model, which
            // `DefaultComboBoxModel` selects automatically.
            if (wellInterp.getEnvs() != null && !wellInterp.getEnvs().isEmpty()) {
                setScheme(wellInterp.getEnvs().get(0).getSchID());
            }
            jPanelAudit.setVisible(false);
        }
        
        // The sample text fields are read-only, so they change only through these lines and the
        // two picker buttons.
        if (topSample != null) {
            jTextFieldSampleTop.setText(topSample.toString(units));
        }

        if (baseSample != null) {
            jTextFieldSampleBase.setText(baseSample.toString(units));
        }
        
        // Without write access the dialog still opens for viewing, but OK is disabled and its
        // tooltip gives the denial reason. Enter then triggers Cancel instead.
        if (!well.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);       
        }

        // Packs again after the texts are set, so the dialog is sized around the real sample
        // strings.
        pack();
    }
    
    /**
     * Throws `SBException` if the ID has no scheme, rather than leaving the combos empty.
     * `setSelectedItem` comes before the five fills, so any refill to index 0 made by the scheme
     * listener is overwritten by the zone's stored indices, or by 0 in add mode.
     */
    private void setScheme(int schID) throws SBException, SQLException {
        EnvScheme scheme = db.getEnvScheme(schID);
        if (scheme == null) {
            throw new SBException("Cann't find scheme, ID=" + schID);
        }
        jComboBoxScheme.setSelectedItem(scheme);
        scheme.fillCombo(jComboBoxUP, zone != null ? zone.getUp() : 0, true);
        scheme.fillCombo(jComboBoxUD, zone != null ? zone.getUd() : 0, true);
        scheme.fillCombo(jComboBoxLP, zone != null ? zone.getLp() : 0, true);
        scheme.fillCombo(jComboBoxLD, zone != null ? zone.getLd() : 0, true);
        scheme.fillCombo(jComboBoxQual, zone != null ? zone.getQual() : 0, true);
        
        // Lock the scheme once intervals exist and only a single scheme is permitted
        if (wellInterp.getEnvs() != null
                && (wellInterp.getEnvs().size() > 1
                        || wellInterp.getEnvs().size() == 1 && zone == null)
                && wellInterp.getEnvSchemes().size() == 1
                && !db.allowMultipleEnvSchemes()) {
            jComboBoxScheme.setEnabled(false);
        }
    }
    
    /**
     * Appends every scheme from the database. It is called once from `init`; calling it again
     * would add duplicate entries to `schemes`.
     */
    private void fillSchemeCombo() throws SQLException, SBException {
        Collection<EnvScheme> coll = db.getEnvSchemes();
        for (EnvScheme o : coll) {
            schemes.addElement(o);
        }
        jComboBoxScheme.repaint();    
    }

    /**
     * Builds and lays out the widgets only; no data is loaded here. The environment combos start
     * with placeholder items that `EnvScheme.fillCombo` replaces.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jComboBoxScheme = new JComboBox();
        jLabel6 = new JLabel();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();
        jTextFieldSampleTop = new JTextField();
        jTextFieldSampleBase = new JTextField();
        jButtonSampleBase = new JButton();
        jButtonSampleTop = new JButton();
        jLabel4 = new JLabel();
        jComboBoxUP = new JComboBox();
        jLabel5 = new JLabel();
        jComboBoxUD = new JComboBox();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jComboBoxLP = new JComboBox();
        jComboBoxLD = new JComboBox();
        jLabel10 = new JLabel();
        jComboBoxQual = new JComboBox();
        jPanelAudit = new JPanelAuditColumn();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // This forces the dialog modal whatever `modal` value was passed to the constructor, so
        // `setVisible(true)` blocks the caller until the dialog closes.
        setModal(true);
        setResizable(false);

        // Shares the field model, so entries added by `fillSchemeCombo` appear in this combo.
        jComboBoxScheme.setModel(schemes);
        // Changing the scheme resets all five environment combos, discarding any picks made under
        // the previous scheme.
        jComboBoxScheme.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSchemeActionPerformed(evt);
            }
        });

        jLabel6.setText("Scheme:");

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

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Sample/Depth", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));

        jLabel2.setText("Base:");

        jLabel1.setText("Top:");

        // The samples cannot be typed in; only the picker buttons and `init` set these fields.
        jTextFieldSampleTop.setEditable(false);
        jTextFieldSampleTop.setBackground(new Color(255, 255, 204));

        jTextFieldSampleBase.setEditable(false);
        jTextFieldSampleBase.setBackground(new Color(255, 255, 204));

        // Opens the picker for the base sample, which may also pull the top sample down to keep
        // the pair ordered.
        jButtonSampleBase.setText("...");
        jButtonSampleBase.setToolTipText("Select base sample");
        jButtonSampleBase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSampleBaseActionPerformed(evt);
            }
        });

        // Opens the picker for the top sample, which may also push the base sample down to keep
        // the pair ordered.
        jButtonSampleTop.setText("...");
        jButtonSampleTop.setToolTipText("Select top sample");
        jButtonSampleTop.setMaximumSize(new Dimension(25, 23));
        jButtonSampleTop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSampleTopActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel2)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jTextFieldSampleBase, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
                    .add(jTextFieldSampleTop))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jButtonSampleTop, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(jButtonSampleBase, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextFieldSampleTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1)
                    .add(jButtonSampleTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextFieldSampleBase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2)
                    .add(jButtonSampleBase))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel4.setText("Upper proximal:");

        // These placeholder items are replaced by `scheme.fillCombo` in `setScheme` and in the
        // scheme listener before the user sees the dialog.
        jComboBoxUP.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Upper proximal drives the cascade: while adding, it copies its choice into the other
        // three range combos.
        jComboBoxUP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxUPActionPerformed(evt);
            }
        });

        jLabel5.setText("Upper distal:");

        jComboBoxUD.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxUD.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxUDActionPerformed(evt);
            }
        });

        jLabel8.setText("Lower proximal:");

        jLabel9.setText("Lower distal:");

        jComboBoxLP.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxLP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxLPActionPerformed(evt);
            }
        });

        // Lower distal and the qualifier have no listener; lower distal is the end of the cascade
        // and the qualifier is independent.
        jComboBoxLD.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jLabel10.setText("Qualifier:");

        jComboBoxQual.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jPanelAudit.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jLabel6)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jComboBoxScheme, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(layout.createSequentialGroup()
                        .add(jLabel4)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jComboBoxUP, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jLabel8)
                            .add(jLabel9))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jComboBoxLD, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jComboBoxLP, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(layout.createSequentialGroup()
                        .add(19, 19, 19)
                        .add(jLabel5)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jComboBoxUD, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(37, 37, 37)
                        .add(jLabel10)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jComboBoxQual, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(jPanelAudit, GroupLayout.PREFERRED_SIZE, 263, GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // Gives OK, Help and Cancel the same width.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(jComboBoxScheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(jComboBoxUP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(jComboBoxUD, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(jComboBoxLP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jComboBoxLD, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel9))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel10)
                    .add(jComboBoxQual, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(jPanelAudit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonOK))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only while adding, lower distal follows upper distal. In edit mode this is skipped, so
     * `fillCombo` loading stored values cannot overwrite the saved lower distal.
     */
    private void jComboBoxUDActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxUDActionPerformed
        if (zone == null) {
            jComboBoxLD.setSelectedItem(jComboBoxUD.getSelectedItem());
        }
    }//GEN-LAST:event_jComboBoxUDActionPerformed

    /**
     * Only while adding, lower distal is raised to lower proximal when it sits at a lower index.
     * For example, LP at index 3 and LD at index 1 moves LD to LP's item (index 3); LD at index 4
     * is left alone.
     */
    private void jComboBoxLPActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxLPActionPerformed
        if (zone == null
                && jComboBoxLD.getSelectedIndex() < jComboBoxLP.getSelectedIndex()) {
            jComboBoxLD.setSelectedItem(jComboBoxLP.getSelectedItem());
        }
    }//GEN-LAST:event_jComboBoxLPActionPerformed

    /**
     * While adding, one choice of upper proximal fills the whole range. For example, picking index
     * 2 sets UD, LP and LD to index 2, and the UD and LP listeners then run but leave LD at 2.
     * This is skipped in edit mode for the same reason as the UD listener.
     */
    private void jComboBoxUPActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxUPActionPerformed
        if (zone == null) {
            jComboBoxUD.setSelectedItem(jComboBoxUP.getSelectedItem());
            jComboBoxLP.setSelectedItem(jComboBoxUP.getSelectedItem());
            jComboBoxLD.setSelectedItem(jComboBoxUP.getSelectedItem());
        }
    }//GEN-LAST:event_jComboBoxUPActionPerformed

    /**
     * Refills every environment combo from the newly selected scheme with selection 0. A
     * `RuntimeException`, for example from a null selection, is reported in a message box instead
     * of escaping the event thread.
     */
    private void jComboBoxSchemeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSchemeActionPerformed
        try {
            EnvScheme scheme = (EnvScheme) jComboBoxScheme.getSelectedItem();
            scheme.fillCombo(jComboBoxUP, 0, true);
            scheme.fillCombo(jComboBoxUD, 0, true);
            scheme.fillCombo(jComboBoxLP, 0, true);
            scheme.fillCombo(jComboBoxLD, 0, true);
            scheme.fillCombo(jComboBoxQual, 0, true);
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(this,
                    "Error selecting scheme: " + e.getMessage(),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }//GEN-LAST:event_jComboBoxSchemeActionPerformed

    /**
     * The picker opens on the current base, or on the top if no base is set yet. After a pick, the
     * top is pulled down to the new base if it was empty or deeper. For example, with the top at
     * 1200 and a chosen base at 1100, both fields become the 1100 sample.
     */
    private void jButtonSampleBaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSampleBaseActionPerformed
        try {
            DialogSelectSample dialogSelectSample = new DialogSelectSample(this, true, db, well, 
                    baseSample != null? baseSample : topSample, units, false);
            dialogSelectSample.setLocation(jButtonSampleBase.getLocationOnScreen());
            dialogSelectSample.setVisible(true);
            if (dialogSelectSample.isOK()) {
                baseSample = dialogSelectSample.selection;
                jTextFieldSampleBase.setText(baseSample.toString(units));
                if (topSample == null 
                        || topSample.getDepth() > baseSample.getDepth()) {
                    topSample = baseSample;
                    jTextFieldSampleTop.setText(topSample.toString(units));
                }
            }
        } catch (SQLException | SBException ex) {
            SbugsExceptionHandler.showDialogStackError(ex, this);
        }
    }//GEN-LAST:event_jButtonSampleBaseActionPerformed

    /**
     * The mirror of the base picker: the picker opens on the current top, or on the base. If the
     * base is empty or shallower than the newly picked top, it is set to the same sample, so top
     * depth never exceeds base depth.
     */
    private void jButtonSampleTopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSampleTopActionPerformed
        try {
            DialogSelectSample dialogSelectSample = new DialogSelectSample(this, true, db, well, 
                    topSample != null? topSample : baseSample, units, false);
            dialogSelectSample.setLocation(jButtonSampleTop.getLocationOnScreen());
            dialogSelectSample.setVisible(true);
            if (dialogSelectSample.isOK()) {
                topSample = dialogSelectSample.selection;
                jTextFieldSampleTop.setText(topSample.toString(units));
                if (baseSample == null 
                        || baseSample.getDepth() < topSample.getDepth()) {
                    baseSample = topSample;
                    jTextFieldSampleBase.setText(baseSample.toString(units));
                }
            }
        } catch (SQLException | SBException ex) {
            SbugsExceptionHandler.showDialogStackError(ex, this);
        }
    }//GEN-LAST:event_jButtonSampleTopActionPerformed

    /**
     * Closes without saving and without calling `setOK`, so the caller sees the dialog as not
     * accepted.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Checks run in order and stop at the first failure, leaving the dialog open: both samples
     * present, upper proximal not at index 0, UD index not below UP, LD index not below LP. Lower
     * proximal and the qualifier may stay at 0.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        if (topSample == null) {
            JOptionPane.showMessageDialog(this, "Top sample blank", getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (baseSample == null) {
            JOptionPane.showMessageDialog(this, "Base sample blank", getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        EnvScheme scheme = (EnvScheme) jComboBoxScheme.getSelectedItem();
        
        // The combo index itself is stored as the environment code, so the order of items from
        // `fillCombo` must match the scheme's code order.
        int up = jComboBoxUP.getSelectedIndex();
        if (up == 0) {
            JOptionPane.showMessageDialog(this, "No environment selected",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int ud = jComboBoxUD.getSelectedIndex();
        // For example, UP at 3 and UD at 2 is rejected, while UP at 3 and UD at 3 is accepted.
        if (ud < up) {
            JOptionPane.showMessageDialog(this, 
                    "Upper distal nearer than proximal", getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        int lp = jComboBoxLP.getSelectedIndex();
        int ld = jComboBoxLD.getSelectedIndex();
        if (ld < lp) {
            JOptionPane.showMessageDialog(this, 
                    "Lower distal nearer than proximal", getTitle(), 
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        int qual = jComboBoxQual.getSelectedIndex();
        
        // The scheme is taken from the combo at save time, so the stored scheme ID is always the
        // one currently shown.
        IGDIntervalEnv.Builder builder = new IGDIntervalEnv.Builder(db, topSample, baseSample, scheme.getID());
        builder.up(up).ud(ud).lp(lp).ld(ld).qual(qual);
        
        try {
            if (zone == null) {
                // Keeping the returned interval means that pressing OK again after a failed commit
                // updates the interval instead of adding it again.
                zone = wellInterp.addEnvInterval(builder, well.getWellID());
            } else {
                wellInterp.updateEnvInterval(zone, builder, well.getWellID());
            }
            // Commits only after the add or update succeeded. If any of the three checked
            // exceptions is thrown, nothing is committed, `setOK` is not called and the dialog
            // stays open showing the error.
            db.commit();
            setOK();
        } catch (SQLException | InvalidFieldException | SBException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Opens the help page for this dialog.
     */
    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogenv.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    /**
     * Disabled by `init` when the user cannot write to the well.
     */
    private JButton jButtonOK;
    private JButton jButtonSampleBase;
    private JButton jButtonSampleTop;
    private JComboBox jComboBoxLD;
    private JComboBox jComboBoxLP;
    private JComboBox jComboBoxQual;
    /**
     * Locked by `setScheme` when the interpretation may only use its single existing scheme.
     */
    private JComboBox jComboBoxScheme;
    private JComboBox jComboBoxUD;
    /**
     * Index 0 is refused on save; this is the only range combo with that check.
     */
    private JComboBox jComboBoxUP;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    /**
     * Filled from the zone's creator and modified details in edit mode, and hidden in add mode.
     */
    private JPanelAuditColumn jPanelAudit;
    private JTextField jTextFieldSampleBase;
    private JTextField jTextFieldSampleTop;
    // End of variables declaration//GEN-END:variables
    
}
