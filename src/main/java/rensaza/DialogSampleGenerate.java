/*
 * Collects the settings for generating a series of samples down a well or section, then creates
 * them on OK. The user picks a sample type, a from/to depth span, a step interval, an optional
 * top-base range, a label and whether to add analyses. On OK the depths are validated and
 * converted to metres. A loop steps from the top to the base by the interval and calls
 * well.addSample once per step, committing each sample as it goes. The results are left in the
 * package-visible fields generated and addAnalyses, and well observers are notified. The units
 * field is shared state: it sets both how depths are shown and how typed values are read back, and
 * changing it resets the depth fields from the well.
 */
package rensaza;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import rensaza.list.SampleTypeListRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Lastval;
import model3.SBdb;
import model3.Sample;
import model3.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Dialog for creating samples over an interval for a unit.
 */
public class DialogSampleGenerate extends JDialog {

    /**
     * Used only at CONFIG level, to trace the top, base and type of each sample the OK loop tries
     * to create.
     */
    private static final Logger LOGGER = Logger.getLogger(DialogSampleGenerate.class.getName());

    /**
     * Passed to SB.floatFieldVal by the key listeners of the top, base, interval and range fields.
     */
    private static final int DEPTH_WID = 8;
    private final SBdb db;              // the database
    private final Well well;
    /**
     * Also sets how the typed depths are converted back to metres on OK. It is replaced by the
     * radio-button handlers, which then refill the depth fields in the new units.
     */
    private DepthUnits units;           // the units to be displayed
    /**
     * Loaded from the Lastval key "ADDANALY", where any value above 0 means true. After a
     * completed OK run it takes the checkbox state and is saved back as 1 or 0.
     */
    boolean addAnalyses = false;
    /**
     * Holds the samples created by OK, in depth order from top to base. A sample is added only
     * after both well.addSample and its commit have succeeded.
     */
    LinkedList<Sample> generated = new LinkedList();

    /**
     * initComponents must run before init, because init and setDepths write into the components it
     * creates. well and units must be assigned before init because init reads both of them. When
     * init adds the first item to the empty combo box, the combo's action listener fires and
     * setInterval runs during init.
     */
    public DialogSampleGenerate(Frame parent, boolean modal, SBdb db, Well well, char units) throws SQLException {
        super(parent, modal);
        initComponents();
        this.well = well;
        this.units = DepthUnits.getUnits(units);
        this.db = db;
        init();
    }

    /**
     * Reads the well and database for the permission check, the stored add-analyses flag and the
     * sample-top convention. It assumes the components already exist and that units is set.
     */
    private void init() throws SQLException {
        setTitle("Samples : Generate");

        // Clearing first leaves exactly these four types in this order. setInterval and the OK
        // remainder check both treat index 0 as the cuttings entry.
        jComboBoxType.removeAllItems();
        jComboBoxType.addItem(SampleType.CU);   // cuttings
        jComboBoxType.addItem(SampleType.CO);   // core
        jComboBoxType.addItem(SampleType.SC);   // spot core
        jComboBoxType.addItem(SampleType.OC);   // outcrop
        jComboBoxType.setRenderer(new SampleTypeListRenderer());

        // default units
        if (units == DepthUnits.M) {
            // setSelected does not fire the radio buttons' action listeners, so setDepths is
            // called explicitly below to fill the fields in the chosen units.
            jRadioButtonMetres.setSelected(true);
        } else {
            jRadioButtonFeet.setSelected(true);
        }
        setDepths();

        // previous settings
        try {
            // If the lookup throws SQLException, addAnalyses keeps its false default and the
            // checkbox starts cleared.
            addAnalyses = Lastval.getInt(db, "ADDANALY") > 0;
        } catch (SQLException e) {
        }
        jCheckBoxAddAnalyses.setSelected(addAnalyses);

        // For a well the user cannot write to, OK is disabled and its tooltip shows the denial
        // reason. Enter is bound to Cancel so it cannot trigger the disabled button.
        if (!well.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }

        // This flag also decides, in the OK loop, whether each step depth becomes a sample's top
        // or its base. The tooltips describe the same convention.
        if (db.useSampleTops()) {
            jTextFieldTop.setToolTipText("Enter TOP depth of first sample");
            jTextFieldBase.setToolTipText("Enter TOP depth of last sample");
        } else {
            jTextFieldTop.setToolTipText("Enter BASE depth of first sample");
            jTextFieldBase.setToolTipText("Enter BASE depth of last sample");
        }
    }

    // set the depths according to the top and TD of well
    private void setDepths() {
        // Both source values are stored in metres. From starts at the header kickoff value and To
        // at the well TD, each converted to the current units and section type. String
        // concatenation gives Double.toString formatting. setInterval runs at the end, so any
        // typed interval or range is replaced too.
        jTextFieldTop.setText("" + DepthUtils.convFromM(well.getHeader().getKickoValue(), units, well.getSectionType()));
        jTextFieldBase.setText("" + DepthUtils.convFromM(well.getTD(), units, well.getSectionType()));
        setInterval();
    }

    // set the default interval
    private void setInterval() {
        // Index 0 (cuttings) gets 30.0 as both interval and range when units is DepthUnits.F, and
        // 10.0 otherwise, with the range checkbox ticked. Every other type blanks both fields and
        // clears the checkbox. The last line is needed because setSelected does not fire the
        // checkbox's action listener, which would otherwise keep the range field's enabled state
        // in step.
        switch (jComboBoxType.getSelectedIndex()) {
            case 0:     // cuttings
                jTextFieldInterval.setText(units == DepthUnits.F ? "30.0" : "10.0");
                jTextFieldRange.setText(units == DepthUnits.F ? "30.0" : "10.0");
                jCheckBoxRange.setSelected(true);
                break;
            default:
                jTextFieldInterval.setText("");
                jTextFieldRange.setText("");
                jCheckBoxRange.setSelected(false);
                break;
        }
        jTextFieldRange.setEnabled(jCheckBoxRange.isSelected());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created before any listener is attached. No handler can run until
        // init has finished filling the combo box.
        buttonGroupUnits = new ButtonGroup();
        jPanel1 = new JPanel();
        jRadioButtonMetres = new JRadioButton();
        jRadioButtonFeet = new JRadioButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jComboBoxType = new JComboBox<SampleType>();
        jLabel4 = new JLabel();
        jTextFieldTop = new JTextField();
        jTextFieldBase = new JTextField();
        jTextFieldInterval = new JTextField();
        jCheckBoxRange = new JCheckBox();
        jTextFieldRange = new JTextField();
        jSeparator1 = new JSeparator();
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jLabel6 = new JLabel();
        jTextFieldLabel = new JTextField();
        jButtonHelp = new JButton();
        jCheckBoxAddAnalyses = new JCheckBox();

        // Closing the window disposes the dialog the same way Cancel does, with no samples
        // created.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Units", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        buttonGroupUnits.add(jRadioButtonMetres);
        jRadioButtonMetres.setText("Metres");
        jRadioButtonMetres.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMetresActionPerformed(evt);
            }
        });

        buttonGroupUnits.add(jRadioButtonFeet);
        jRadioButtonFeet.setText("Feet");
        jRadioButtonFeet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFeetActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jRadioButtonMetres))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jRadioButtonFeet)
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jRadioButtonMetres)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jRadioButtonFeet))
        );

        jLabel1.setText("From:");

        jLabel2.setText("To:");

        jLabel3.setText("Interval:");

        jComboBoxType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTypeActionPerformed(evt);
            }
        });

        jLabel4.setText("Type:");

        jTextFieldTop.setToolTipText("");
        jTextFieldTop.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldTopKeyTyped(evt);
            }
        });

        jTextFieldBase.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldBaseKeyTyped(evt);
            }
        });

        jTextFieldInterval.setToolTipText("the depth interval between the top of one sample to the top of the next");
        jTextFieldInterval.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldIntervalKeyTyped(evt);
            }
        });

        // This initial tick is overwritten by setInterval, which sets the checkbox from the
        // selected sample type.
        jCheckBoxRange.setSelected(true);
        jCheckBoxRange.setText("Top-base range:");
        jCheckBoxRange.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxRangeActionPerformed(evt);
            }
        });

        jTextFieldRange.setToolTipText("The depth range of each sample. Can be the same as the interval.");
        jTextFieldRange.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldRangeKeyTyped(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabel6.setText("Label (added to all samples) :");

        jTextFieldLabel.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldLabelKeyTyped(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jCheckBoxAddAnalyses.setText("Add analyses");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jTextFieldInterval, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                                .add(GroupLayout.TRAILING, jTextFieldBase, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))
                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(GroupLayout.TRAILING, jLabel4)
                                    .add(GroupLayout.TRAILING, jLabel1)
                                    .add(GroupLayout.TRAILING, jLabel2)
                                    .add(GroupLayout.TRAILING, jLabel3))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                    .add(GroupLayout.TRAILING, jTextFieldTop)
                                    .add(GroupLayout.TRAILING, jComboBoxType, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))))
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jCheckBoxRange)
                            .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jCheckBoxAddAnalyses)
                                .add(jLabel6)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, jTextFieldRange)
                            .add(jTextFieldLabel)))
                    .add(GroupLayout.TRAILING, jSeparator1)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel)))
                .addContainerGap())
        );

        // Gives the OK, Help and Cancel buttons a common width.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel4)
                            .add(jComboBoxType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel1)
                            .add(jTextFieldTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel2)
                            .add(jTextFieldBase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(9, 9, 9)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel3)
                            .add(jTextFieldInterval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextFieldRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jCheckBoxRange))
                .add(6, 6, 6)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(jTextFieldLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jCheckBoxAddAnalyses)
                .addPreferredGap(LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonOK))
                .addContainerGap())
        );

        // Sizes the dialog to the layout's preferred size. The dialog is not resizable, so this
        // size is kept.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jRadioButtonMetresActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMetresActionPerformed
        // Acts only on a real change, so clicking the already selected button keeps what was
        // typed. A switch resets From, To, interval and range from the well.
        if (units != DepthUnits.M) {
            units = DepthUnits.M;
            setDepths();
        }
    }//GEN-LAST:event_jRadioButtonMetresActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Disposes without any database write, so generated stays as it was.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // Empty fields are rejected with a warning before any parsing, and the dialog stays open.
        String topText = jTextFieldTop.getText().trim();
        String baseText = jTextFieldBase.getText().trim();
        String intervalText = jTextFieldInterval.getText().trim();
        if (topText.isEmpty() || baseText.isEmpty() || intervalText.isEmpty()) {
            JOptionPane.showMessageDialog(this, "You must specify from/to and interval", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // get the top, base and interval according to the selcted units
        double top = DepthUtils.convToM(Double.parseDouble(jTextFieldTop.getText().trim()), units, well.getSectionType());
        // Top and base are converted with the well's section type. Interval and range below use
        // the conversion overload without it.
        double base = DepthUtils.convToM(Double.parseDouble(jTextFieldBase.getText().trim()), units, well.getSectionType());
        double interval, range;
        try {
            interval = DepthUtils.convToM(Double.parseDouble(jTextFieldInterval.getText().trim()), units);
            // A disabled range field, meaning the range checkbox is off, gives a range of 0.
            range = jTextFieldRange.isEnabled() ? DepthUtils.convToM(Double.parseDouble(jTextFieldRange.getText().trim()), units) : 0;
        } catch (NumberFormatException e) {
            // numeric input is normally controlled by the key listeners
            SbugsExceptionHandler.showStackError(e);
            return;
        }

        // check range (0.0029f is the depth tolerance in metres)
        if (top > base || Math.abs(top - base) < interval
                || range > interval
                || interval <= 0.0029f) {
            // Reached when top is below base, when the span is shorter than one interval, when
            // range exceeds interval, or when interval is within tolerance of zero. For example,
            // top 1000 m, base 1005 m and interval 10 m is rejected because the 5 m span is less
            // than 10.
            JOptionPane.showMessageDialog(this, "Depth range or interval invalid", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // check the depths against the limits of the section
        switch (well.getSectionType()) {
            // A WELL section rejects a base more than the tolerance below TD. An OUTCROP section
            // rejects a top above the kickoff value. Any other section type skips both checks.
            case WELL:
                if (base > well.getTD() + 0.0029f) {
                    JOptionPane.showMessageDialog(this, "Base depth is below TD of well!", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                break;
            case OUTCROP:
                if (top < well.getHeader().getKickoValue()) {
                    JOptionPane.showMessageDialog(this, "Top depth is above top of section!", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                break;
        }

        // if cuttings, then check for zero remainder
        if (jComboBoxType.getSelectedIndex() == 0) {
            // Computed in display units with IEEE rounding of the quotient. For a span of 100 ft
            // at a 30 ft interval, 100/30 rounds to 3, so the remainder is 100 - 90 = 10 and the
            // user is asked to confirm. For a 90 ft span the remainder is 0 and there is no
            // prompt.
            double rem = Math.IEEEremainder(DepthUtils.convFromM(base - top, units), DepthUtils.convFromM(interval, units));
            if (Math.abs(rem) > 0.0) {
                String s = "Warning: generated samples will not be exactly divisible by: " + DepthUtils.convFromM(interval, units) + ". OK to proceed?";
                int val = JOptionPane.showConfirmDialog(this, s, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (val != JOptionPane.YES_OPTION) {
                    return;
                }
            }
        }

        // Steps through metres from the converted top. All sample depths below are in metres.
        double currentDepth = top;
        // The combo box holds SampleType items only, so this cast matches the items added in init.
        SampleType type = (SampleType) jComboBoxType.getSelectedItem();

        // currentDepth is in metres
        int existingCount = 0;
        try {
            // The wait cursor covers the whole loop and its commits. The finally block restores
            // the default cursor.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            String label = jTextFieldLabel.getText().trim();
            // The tolerance lets the base itself be included even after floating-point drift. For
            // top 1000, base 1030 and interval 10, samples are made at 1000, 1010, 1020 and 1030,
            // giving four in all.
            while (currentDepth - 0.0029f <= base) {

                // set top/base calculated to allow for range/top;
                Double baseSample = null;
                // Whichever end is left null is passed to addSample as null.
                Double topSample = null;
                // With a range and sample tops, a sample covers currentDepth down to
                // currentDepth+range. With sample bases it covers currentDepth-range up to
                // currentDepth. For example, in bases mode with range 10 at depth 1010, the sample
                // runs from 1000 to 1010. Without a range, only the conventional end is set.
                if (jCheckBoxRange.isSelected()) {
                    if (db.useSampleTops()) {
                        topSample = currentDepth;
                        baseSample = currentDepth + range;
                    } else {
                        baseSample = currentDepth;
                        topSample = currentDepth - range;
                    }
                } else {
                    if (db.useSampleTops()) {
                        topSample = currentDepth;
                    } else {
                        baseSample = currentDepth;
                    }
                }

                // create and save sample unless exists - in which case increment the existing count
                LOGGER.log(Level.CONFIG, "Generating sample: {0} - {1} ({2})",
                        new Object[]{topSample != null ? topSample : "<null>",
                            baseSample != null ? baseSample : "<null>", type});
                // Each sample is committed on its own. Samples made before a later failure or
                // exception stay in the database and in generated.
                try {
                    Double topDepth = null;
                    if (topSample != null) {
                        topDepth = topSample;
                    }
                    
                    Double baseDepth = null;
                    if (baseSample != null) {
                        baseDepth = baseSample;
                    }                    
                    Sample sample = well.addSample(topDepth, baseDepth, type, label);
                    sample.displayUnits = units.getChar();
                    db.commit();
                    generated.add(sample);
                } catch (SBException se) {
                    // failed - assume exists
                    existingCount++;
                }
                // increment to next depth
                currentDepth += interval;
            }


            // The summary counts the samples committed in this run, plus the steps whose addSample
            // threw SBException.
            String msg = generated.size() + " samples added.";
            if (existingCount > 0) {
                msg += "\n" + existingCount + " samples not added because of overlap with existing samples.";
            }
            JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
            // The checkbox state is stored only after the loop has finished without SQLException,
            // SBPermissionException or runtime error.
            addAnalyses = jCheckBoxAddAnalyses.isSelected();
            Lastval.putInt(db, "ADDANALY", (addAnalyses?1:0));
            db.commit();
            // Observers are notified once, after the final commit, rather than once per sample.
            well.notifyObservers();
            dispose();
        } catch (SQLException | SBPermissionException | RuntimeException ex) {
            // On these errors the dialog stays open and is not disposed. The preference and
            // notification steps are skipped, and samples already committed remain.
            SbugsExceptionHandler.showStackError(ex, this);
        } finally {
            // Runs on every path, including after dispose.
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jRadioButtonFeetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonFeetActionPerformed
        // Mirrors the metres handler: a real change resets From, To, interval and range in the new
        // units.
        if (units != DepthUnits.F) {
            units = DepthUnits.F;
            setDepths();
        }
    }//GEN-LAST:event_jRadioButtonFeetActionPerformed

    private void jComboBoxTypeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxTypeActionPerformed
        // Changing the type replaces any typed interval and range with that type's defaults.
        setInterval();
    }//GEN-LAST:event_jComboBoxTypeActionPerformed

    private void jTextFieldTopKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldTopKeyTyped
        // The dialog beeps whenever SB.floatFieldVal returns true for the typed key.
        if (SB.floatFieldVal(jTextFieldTop, DEPTH_WID, evt, true)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldTopKeyTyped

    private void jTextFieldBaseKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldBaseKeyTyped
        if (SB.floatFieldVal(jTextFieldBase, DEPTH_WID, evt, true)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldBaseKeyTyped

    private void jTextFieldIntervalKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldIntervalKeyTyped
        // Same check as for top and base, but with the final argument false, which the range field
        // shares.
        if (SB.floatFieldVal(jTextFieldInterval, DEPTH_WID, evt, false)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldIntervalKeyTyped

    private void jTextFieldRangeKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldRangeKeyTyped
        if (SB.floatFieldVal(jTextFieldRange, DEPTH_WID, evt, false)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldRangeKeyTyped

    private void jCheckBoxRangeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxRangeActionPerformed
        // Unticking disables the range field, and OK then uses a range of 0 and leaves one end of
        // each sample unset.
        jTextFieldRange.setEnabled(jCheckBoxRange.isSelected());
    }//GEN-LAST:event_jCheckBoxRangeActionPerformed

    private void jTextFieldLabelKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldLabelKeyTyped
        // The dialog beeps when SB.lenField returns true for the typed key. The label text is
        // trimmed and given to every generated sample.
        if (SB.lenField(jTextFieldLabel, 15, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldLabelKeyTyped

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page for this dialog by its page name.
        HelpUtils.openHelp("dialogsamplegenerate.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroupUnits;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxAddAnalyses;
    private JCheckBox jCheckBoxRange;
    /**
     * Filled in init with the four sample types. The position of each entry matters to setInterval
     * and to the OK remainder check.
     */
    private JComboBox<SampleType> jComboBoxType;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JRadioButton jRadioButtonFeet;
    private JRadioButton jRadioButtonMetres;
    private JSeparator jSeparator1;
    private JTextField jTextFieldBase;
    private JTextField jTextFieldInterval;
    private JTextField jTextFieldLabel;
    private JTextField jTextFieldRange;
    private JTextField jTextFieldTop;
    // End of variables declaration//GEN-END:variables
}
