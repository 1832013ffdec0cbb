/*
 * A modal Swing dialog that gathers options for generating stratigraphic events for one well and
 * interpretation, then calls interp.generateEvents and commits the result. The constructor stores
 * the database, well and interpretation, builds the widgets in initComponents and then fills the
 * composite and synonymy combo boxes from the database in init. The OK handler checks the inputs
 * in a fixed order, returning after a warning at the first failure, before doing any work. It then
 * passes the choices to generateEvents, reports how many events were added and which names were
 * refused, and closes only when at least one event was added. The suites field is shared between
 * the radio buttons, the suite picker and the OK handler.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.AnalystHeader;
import model3.CompositeStandard;
import model3.SBEvent;
import model3.SBdb;
import model3.SynonymScheme;
import model3.Well;
import model3.WellInterp;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Generate event dialog
 */
public class DialogGenerateEvent extends JDialog {
    // local
    SBdb db;
    /**
     * Well whose analyses, total depth and type code drive the dialog; it is also passed to
     * generateEvents.
     */
    Well well;
    /**
     * Interpretation that creates the events and is notified once events have been added.
     */
    WellInterp interp;
    /**
     * Analysis suites chosen in the picker; null means all analyses. It is filled only by the
     * suite picker and set back to null when "All analyses" is selected.
     */
    java.util.List<AnalystHeader> suites = null;
    
    /**
     * Length limit passed to SB.floatFieldVal for both depth text fields.
     */
    private static final int DEPTHLEN = 10;
    /**
     * Display units for the depth fields; typed depths are converted out of these units and the
     * default total depth is converted into them.
     */
    DepthUnits units;

    /** Creates new form DialogGenerateEvent */
    public DialogGenerateEvent(java.awt.Frame parent, boolean modal, SBdb db, Well well, WellInterp interp, 
            char units) throws SQLException, SBException {
        // The units char is resolved once here, so every later depth conversion in the dialog uses
        // the same DepthUnits.
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.interp = interp;
        this.units = DepthUnits.getUnits(units);

        setTitle("Events : Generate");
        // initComponents must run before init, because init fills the combo boxes and sets the
        // default button, and both need the widgets to exist.
        initComponents();
        init();
    }

    /** init */
    private void init() throws SQLException, SBException {
        // Makes Enter trigger the OK handler.
        getRootPane().setDefaultButton(jButtonOK);
        // organise composites
        java.util.List<CompositeStandard> c = db.getCompositeStandards();

        // Clears the placeholder items set in initComponents before the real list is loaded.
        jComboBoxCompositeStandard.removeAllItems();
        // This String entry stays first, so it is the initial selection. The OK handler tells it
        // apart from real standards by an instanceof test and asks for confirmation when it is
        // chosen.
        jComboBoxCompositeStandard.addItem("<none>");
        for (CompositeStandard std : c) {
            jComboBoxCompositeStandard.addItem(std);
        }
        // organise the synonymy schemes
        jComboBoxSynScheme.removeAllItems();
        // A failure here is logged and leaves the combo empty and disabled. Its selected item is
        // then null, so the OK handler falls back to scheme 1.
        try {
            List<SynonymScheme> scheme = db.getSynSchemes();
            for (SynonymScheme s : scheme) {
                jComboBoxSynScheme.addItem(s);
            }
        } catch (Exception e) {
            // Disabling keeps the empty combo from being used; the rest of the dialog still works.
            jComboBoxSynScheme.setEnabled(false);
            e.printStackTrace();
        }        
        
        // The picker stays disabled until "Restrict to..." is chosen, which matches the initial
        // "All analyses" selection.
        jButtonSelectAnalysisSuites.setEnabled(false);

        // A depth range is offered only for wells whose type code is 'W', as the tooltip on the
        // checkbox says. For other types the checkbox is greyed out, so depthFrom and depthTo stay
        // null.
        if (well.getType() != 'W') {
            jCheckBoxDepthRange.setEnabled(false);
        }
    }

    /**
     * Builds and lays out all widgets and sets their initial states. The combo contents set here
     * are placeholders that init replaces.
     */
    private void initComponents() {
        buttonGroupSuite = new ButtonGroup();
        jPanel1 = new JPanel();
        jCheckBoxMicro = new JCheckBox();
        jCheckBoxNanno = new JCheckBox();
        jCheckBoxPaly = new JCheckBox();
        jCheckBoxMacro = new JCheckBox();
        jPanel2 = new JPanel();
        jCheckBoxFDO = new JCheckBox();
        jCheckBoxLDO = new JCheckBox();
        jCheckBoxIgnoreRw = new JCheckBox();
        jCheckBoxIgnoreCv = new JCheckBox();
        jCheckBoxIgnoreQuestionable = new JCheckBox();
        jPanel3 = new JPanel();
        jCheckBoxCU = new JCheckBox();
        jCheckBoxCO = new JCheckBox();
        jCheckBoxSC = new JCheckBox();
        jCheckBoxOC = new JCheckBox();
        jTextFieldDepthFrom = new JTextField();
        jTextFieldDepthTo = new JTextField();
        jLabel2 = new JLabel();
        jCheckBoxDepthRange = new JCheckBox();
        jLabel3 = new JLabel();
        jComboBoxCompositeStandard = new JComboBox<>();
        jLabel1 = new JLabel();
        jSeparator1 = new JSeparator();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jCheckBoxJuniorSynonyms = new JCheckBox();
        jComboBoxSynScheme = new JComboBox<>();
        jRadioButtonAllAnalyses = new JRadioButton();
        jRadioButtonRestrictAnalyses = new JRadioButton();
        jButtonSelectAnalysisSuites = new JButton();
        jCheckBoxComments = new JCheckBox();

        // Closing the window disposes the dialog, just as Cancel does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Disciplines",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                UIManager.getFont("TitledBorder.font"),
                UIManager.getColor("TitledBorder.titleColor")));

        jCheckBoxMicro.setText("Micropalaeontology");
        jCheckBoxMicro.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxMicro.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxNanno.setText("Nannopalaeontology");
        jCheckBoxNanno.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxNanno.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxPaly.setText("Palynology");
        jCheckBoxPaly.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxPaly.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxMacro.setText("Macropalaeontology");
        jCheckBoxMacro.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxMacro.setMargin(new Insets(0, 0, 0, 0));

        // Stacks the four discipline checkboxes vertically at their leading edge. None is selected
        // at first, so at least one must be ticked before OK will proceed.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jCheckBoxMicro)
                    .add(jCheckBoxNanno)
                    .add(jCheckBoxPaly)
                    .add(jCheckBoxMacro))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jCheckBoxMicro)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxNanno)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxPaly)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxMacro))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Event Types",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                UIManager.getFont("TitledBorder.font"),
                UIManager.getColor("TitledBorder.titleColor")));

        // Both occurrence types and all three ignore options start selected.
        jCheckBoxFDO.setSelected(true);
        jCheckBoxFDO.setText("First downhole occurrences");
        jCheckBoxFDO.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxFDO.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxLDO.setSelected(true);
        jCheckBoxLDO.setText("Last downhole occurrences");
        jCheckBoxLDO.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxLDO.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxIgnoreRw.setSelected(true);
        jCheckBoxIgnoreRw.setText("Ignore reworking");
        jCheckBoxIgnoreRw.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxIgnoreRw.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxIgnoreCv.setSelected(true);
        jCheckBoxIgnoreCv.setText("Ignore caving");
        jCheckBoxIgnoreCv.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxIgnoreCv.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxIgnoreQuestionable.setSelected(true);
        jCheckBoxIgnoreQuestionable.setText("Ignore questionable occurrences");
        jCheckBoxIgnoreQuestionable.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxIgnoreQuestionable.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jCheckBoxFDO)
                    .add(jCheckBoxLDO)
                    .add(jCheckBoxIgnoreRw)
                    .add(jCheckBoxIgnoreCv)
                    .add(jCheckBoxIgnoreQuestionable))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jCheckBoxFDO)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxLDO)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxIgnoreRw)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxIgnoreCv)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxIgnoreQuestionable)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Sample Types",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                UIManager.getFont("TitledBorder.font"),
                UIManager.getColor("TitledBorder.titleColor")));

        // All four sample types start selected. Unticking all of them is not checked for, and an
        // empty set is passed to generateEvents unchanged.
        jCheckBoxCU.setSelected(true);
        jCheckBoxCU.setText("Cuttings");
        jCheckBoxCU.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxCU.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxCO.setSelected(true);
        jCheckBoxCO.setText("Cores");
        jCheckBoxCO.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxCO.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxSC.setSelected(true);
        jCheckBoxSC.setText("Sidewall cores");
        jCheckBoxSC.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxSC.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxOC.setSelected(true);
        jCheckBoxOC.setText("Outcrops");
        jCheckBoxOC.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxOC.setMargin(new Insets(0, 0, 0, 0));

        // The depth fields start disabled and are enabled only through the depth range checkbox
        // handler.
        jTextFieldDepthFrom.setEnabled(false);
        // Each keystroke goes through jTextFieldDepthFromKeyTyped, which validates the typed
        // character.
        jTextFieldDepthFrom.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldDepthFromKeyTyped(evt);
            }
        });

        jTextFieldDepthTo.setToolTipText("");
        jTextFieldDepthTo.setEnabled(false);
        jTextFieldDepthTo.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldDepthToKeyTyped(evt);
            }
        });

        jLabel2.setText("to:");

        jCheckBoxDepthRange.setText("Restrict to depth range ...");
        jCheckBoxDepthRange.setToolTipText("Generate events only in selected depth range (Wells only)");
        jCheckBoxDepthRange.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxDepthRange.setMargin(new Insets(0, 0, 0, 0));
        // Toggling the checkbox enables or disables both depth fields and fills in default values.
        jCheckBoxDepthRange.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxDepthRangeActionPerformed(evt);
            }
        });

        jLabel3.setText("From:");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The From and To fields sit in one row, indented 17 pixels below the checkbox, with fixed
        // widths of 85 and 79 pixels.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jCheckBoxCU)
                    .add(jCheckBoxCO)
                    .add(jCheckBoxSC)
                    .add(jCheckBoxOC)
                    .add(jCheckBoxDepthRange)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(17, 17, 17)
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jTextFieldDepthFrom, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jLabel2)
                        .add(10, 10, 10)
                        .add(jTextFieldDepthTo, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(40, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jCheckBoxCU)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxCO)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxSC)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxOC)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxDepthRange)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jTextFieldDepthTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel2))
                    .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jTextFieldDepthFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel3)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Placeholder strings that init removes with removeAllItems.
        jComboBoxCompositeStandard.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        jLabel1.setText("Restrict search to taxa/events in composite:");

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

        // Junior synonyms are used by default. This flag and the scheme id are passed separately
        // to generateEvents.
        jCheckBoxJuniorSynonyms.setSelected(true);
        jCheckBoxJuniorSynonyms.setText("Use junior synonyms from scheme:");
        jCheckBoxJuniorSynonyms.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxJuniorSynonyms.setMargin(new Insets(0, 0, 0, 0));

        jComboBoxSynScheme.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        // Both radio buttons share one ButtonGroup, so exactly one of "All analyses" and "Restrict
        // to..." is selected at a time.
        buttonGroupSuite.add(jRadioButtonAllAnalyses);
        jRadioButtonAllAnalyses.setSelected(true);
        jRadioButtonAllAnalyses.setText("All analyses");
        jRadioButtonAllAnalyses.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonAllAnalysesActionPerformed(evt);
            }
        });

        buttonGroupSuite.add(jRadioButtonRestrictAnalyses);
        jRadioButtonRestrictAnalyses.setText("Restrict to...");
        jRadioButtonRestrictAnalyses.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonRestrictAnalysesActionPerformed(evt);
            }
        });

        jButtonSelectAnalysisSuites.setText("...");
        jButtonSelectAnalysisSuites.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectAnalysisSuitesActionPerformed(evt);
            }
        });

        jCheckBoxComments.setText("Insert event comments");
        jCheckBoxComments.setToolTipText("Creates a comment for each event indicating that it's been generated.");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Stacks the panels and controls in one full-width column. The OK, Help and Cancel buttons
        // are pushed right by a flexible leading gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(2, jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jRadioButtonAllAnalyses)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jRadioButtonRestrictAnalyses)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonSelectAnalysisSuites))
                    .add(jComboBoxCompositeStandard, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jComboBoxSynScheme, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(2, jSeparator1)
                    .add(2, layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel1)
                            .add(jCheckBoxJuniorSynonyms))
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jCheckBoxComments, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives the OK, Help and Cancel buttons the same width.
        layout.linkSize(new Component[]{jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        // The vertical order runs: disciplines, event types, sample types, comments checkbox,
        // composite, synonymy, suite choice, separator, buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jCheckBoxComments)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jComboBoxCompositeStandard, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCheckBoxJuniorSynonyms)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jComboBoxSynScheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jRadioButtonAllAnalyses)
                    .add(jRadioButtonRestrictAnalyses)
                    .add(jButtonSelectAnalysisSuites))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonHelp)
                    .add(jButtonCancel)
                    .add(jButtonOK))
                .addContainerGap())
        );

        // Sizes the non-resizable dialog to the preferred sizes of the layout.
        pack();
    }

    /** Cancel */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // Closes without touching the database; no event generation has run at this point.
        dispose();
    }

    /** OK */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        // These stay null unless a depth range is checked and valid; null tells generateEvents not
        // to limit by depth.
        Double depthFrom = null, depthTo = null;

        // read from interface
        EnumSet<Discipline> discs = EnumSet.noneOf(Discipline.class);
        // Builds the discipline set from the four checkboxes. The order of the checks does not
        // matter because an EnumSet is unordered by insertion.
        if (jCheckBoxMacro.isSelected()) {
            discs.add(Discipline.MACRO);
        }
        if (jCheckBoxMicro.isSelected()) {
            discs.add(Discipline.MICRO);
        }
        if (jCheckBoxNanno.isSelected()) {
            discs.add(Discipline.NANNO);
        }
        if (jCheckBoxPaly.isSelected()) {
            discs.add(Discipline.PALY);
        }
        // Checked first, so a missing discipline is reported before any other problem.
        if (discs.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No data discipline selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // "Restrict to..." with no suites picked yet is refused. suites is null until the picker
        // returns a non-empty selection.
        if (jRadioButtonRestrictAnalyses.isSelected() && (suites == null || suites.isEmpty())) {
            JOptionPane.showMessageDialog(this, "No analysis suite(s) selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // At least one of first and last downhole occurrences must be selected, or there is
        // nothing to generate.
        if (!jCheckBoxFDO.isSelected() && !jCheckBoxLDO.isSelected()) {
            JOptionPane.showMessageDialog(this, "You must select either ", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // Only parsed when the checkbox is ticked; otherwise whatever is in the fields is ignored.
        if (jCheckBoxDepthRange.isSelected()) {
            try {
                // Both values are converted with DepthUtils.convToM from the dialog units before
                // they are compared, so the comparison and generateEvents see the same units.
                depthFrom = DepthUtils.convToM(Double.parseDouble(jTextFieldDepthFrom.getText().trim()), units);
                depthTo = DepthUtils.convToM(Double.parseDouble(jTextFieldDepthTo.getText().trim()), units);
                // The negated test rejects an equal or reversed range, and also NaN. For example,
                // From 1200 and To 1200 gives 1200 > 1200 false, so the range is refused.
                if (!(depthTo > depthFrom)) {
                    JOptionPane.showMessageDialog(this, "No depth range specified.", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
               }
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, "Error reading depth range: " + e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        
        // The -1 is always overwritten by one of the two branches below.
        int synonymScheme = -1;
        if (jComboBoxSynScheme.getSelectedItem() != null) { // check for synonymy scheme
            synonymScheme = ((SynonymScheme)jComboBoxSynScheme.getSelectedItem()).getSchID();
        } else { // if no synonymy scheme has been selected, use scheme #1
            synonymScheme = 1;
        }
        
        CompositeStandard std = null;
        if (jComboBoxCompositeStandard.getSelectedItem() instanceof CompositeStandard) { // check for composite standard
            std = (CompositeStandard) jComboBoxCompositeStandard.getSelectedItem();
        } else {  // confirm processing without restriction to a composite
            if (JOptionPane.showConfirmDialog(this, "Generating events without restriction to a composite standard can result in many unwanted events in the event dictionary.\nContinue? ",
                getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
             }                
        } 
        
        // Builds the sample type set from the four checkboxes.
        EnumSet<SampleType> sampleTypes = EnumSet.noneOf(SampleType.class);
        if (jCheckBoxCU.isSelected()) {
            sampleTypes.add(SampleType.CU);
        }
        if (jCheckBoxCO.isSelected()) {
            sampleTypes.add(SampleType.CO);
        }
        if (jCheckBoxOC.isSelected()) {
            sampleTypes.add(SampleType.OC);
        }
        if (jCheckBoxSC.isSelected()) {
            sampleTypes.add(SampleType.SC);
        }

        try {
            // A wait cursor is shown while generation and the commit run; the finally block
            // restores it on every path.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // process
            List<SBEvent.Builder> nonInserts = new LinkedList<>();
            // The three ignore checkboxes are negated because generateEvents takes include flags.
            // For example, "Ignore caving" ticked passes false for caved occurrences.
            int nAdded = interp.generateEvents(well, suites, 
                    jCheckBoxFDO.isSelected(), jCheckBoxLDO.isSelected(),
                    sampleTypes, depthFrom, depthTo, discs,
                    !jCheckBoxIgnoreRw.isSelected(),
                    !jCheckBoxIgnoreCv.isSelected(),
                    !jCheckBoxIgnoreQuestionable.isSelected(),
                    std, jCheckBoxJuniorSynonyms.isSelected(), synonymScheme, nonInserts, jCheckBoxComments.isSelected());
            // Commits only after generateEvents returns normally. A SQLException or SBException
            // skips the commit and goes to the rollback below.
            db.commit();

            String msg = nAdded + " events were generated.";
            if (!nonInserts.isEmpty()) {     // report any problems
                msg += "\n\nThe following event(s) were not added because there are existing events of the same name, "
                        + "either based on different taxa, or not set to 'use as top or base':\n";
                // Lists the refused names in order and stops once n passes 25. It appends
                // "(...more)" after the 26th name, so at most 26 names appear.
                int n = 0;
                for (SBEvent.Builder b : nonInserts) {
                    msg += "\n" + b.getName();
                    if (++n > 25) {
                        msg += "\n (...more)";
                        break;
                    }
                }
            }

            JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.INFORMATION_MESSAGE);

            // With nothing added the dialog stays open, so the options can be changed and OK
            // pressed again.
            if (nAdded > 0) {
                // Observers of the interpretation are told about its first event so that views can
                // refresh.
                interp.notifyObservers(interp.getEvents().get(0));
                dispose();
            }

        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            // Database and application errors show a stack dialog and then roll back the work done
            // by generateEvents.
            FrameRensaza.showStackError("Error generating events", sql, db);
            db.doRollback();
        } catch (RuntimeException re) {
            // Unchecked exceptions are reported but no rollback is issued here.
            StackError.showStackError("Error generating events", re);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }

    }

    /** Help button */
    private void jButtonHelpActionPerformed(ActionEvent evt) {
        // Opens the help page for this dialog.
        HelpUtils.openHelp("dialoggenerateevent.html");
    }

    /** Select Analysis suites */
    private void jButtonSelectAnalysisSuitesActionPerformed(ActionEvent evt) {
        try {
            // The picker lists the well's analyst headers. Its constructor and the
            // getAnalystHeaders call can throw the SQLException caught below.
            DialogList<AnalystHeader> dialog = new DialogList<>(this, true, 
                    "Select Analyses", new UserPrefsHelper(db), well.getAnalystHeaders(), 
                    true, true);

            dialog.setLocationRelativeTo(this);
            // Reopening the picker preselects the suites chosen earlier.
            if (suites != null) {
                dialog.setSelectedItems(suites);
            }
            dialog.setVisible(true);
            // Cancelling or picking nothing leaves suites as it was, so an earlier selection is
            // kept.
            if (dialog.getSelected() == null || dialog.getSelected().isEmpty()) {
                return;    // dialog returned without selection
            }
            // The list is created on first use and reused afterwards; clear then addAll replaces
            // its contents with the new selection.
            if (suites == null) {
                suites = new LinkedList<>();
            }
            suites.clear();
            suites.addAll(dialog.getSelected());

        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    /** Select restricted analysis suite */
    private void jRadioButtonRestrictAnalysesActionPerformed(ActionEvent evt) {
        // Enables the picker without opening it. suites stays null until something is picked,
        // which the OK handler checks.
        jButtonSelectAnalysisSuites.setEnabled(true);
    }

    /** Select all analyses */
    private void jRadioButtonAllAnalysesActionPerformed(ActionEvent evt) {
        jButtonSelectAnalysisSuites.setEnabled(false);
        // Going back to all analyses drops any earlier selection, so generateEvents receives null.
        suites = null;
    }

    /** Depth range */
    private void jCheckBoxDepthRangeActionPerformed(ActionEvent evt) {
        // Both fields follow the checkbox state, so they are editable only while a range is
        // requested.
        jTextFieldDepthFrom.setEnabled(jCheckBoxDepthRange.isSelected());
        jTextFieldDepthTo.setEnabled(jCheckBoxDepthRange.isSelected());
        if (jCheckBoxDepthRange.isSelected()) {
            // Defaults are filled in only when a field is blank, so values typed earlier survive
            // unticking and ticking again.
            if (jTextFieldDepthFrom.getText().trim().isEmpty()) {
                jTextFieldDepthFrom.setText("0.0");
            }
            if (jTextFieldDepthTo.getText().trim().isEmpty()) {
                // The To default is the well's total depth converted from metres into the dialog
                // units and formatted to 2 decimals by SB.floatString.
                jTextFieldDepthTo.setText("" + SB.floatString(DepthUtils.convFromM(well.getTD(), units), 2));
            }
        }
    }

    /** From depth */
    private void jTextFieldDepthFromKeyTyped(KeyEvent evt) {
        // The character check and the length limit DEPTHLEN are up to SB.floatFieldVal; when it
        // returns true, the toolkit beeps.
        if (SB.floatFieldVal(jTextFieldDepthFrom, DEPTHLEN, evt, true)) {
            getToolkit().beep();
        }
    }

    /** To depth */
    private void jTextFieldDepthToKeyTyped(KeyEvent evt) {
        // The same check as the From field, applied to the To field.
        if (SB.floatFieldVal(jTextFieldDepthTo, DEPTHLEN, evt, true)) {
            getToolkit().beep();
        }
    }

    // Variables declaration
    private ButtonGroup buttonGroupSuite;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonSelectAnalysisSuites;
    private JCheckBox jCheckBoxCO;
    private JCheckBox jCheckBoxCU;
    private JCheckBox jCheckBoxComments;
    private JCheckBox jCheckBoxDepthRange;
    /**
     * The FDO and LDO checkboxes map to the two boolean occurrence flags passed first to
     * generateEvents.
     */
    private JCheckBox jCheckBoxFDO;
    private JCheckBox jCheckBoxIgnoreCv;
    private JCheckBox jCheckBoxIgnoreQuestionable;
    private JCheckBox jCheckBoxIgnoreRw;
    private JCheckBox jCheckBoxJuniorSynonyms;
    private JCheckBox jCheckBoxLDO;
    private JCheckBox jCheckBoxMacro;
    private JCheckBox jCheckBoxMicro;
    private JCheckBox jCheckBoxNanno;
    private JCheckBox jCheckBoxOC;
    private JCheckBox jCheckBoxPaly;
    private JCheckBox jCheckBoxSC;
    private JComboBox jComboBoxCompositeStandard;
    /**
     * Holds SynonymScheme items once init has run; the OK handler casts the selected item to
     * SynonymScheme without a type check.
     */
    private JComboBox jComboBoxSynScheme;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JRadioButton jRadioButtonAllAnalyses;
    private JRadioButton jRadioButtonRestrictAnalyses;
    private JSeparator jSeparator1;
    private JTextField jTextFieldDepthFrom;
    private JTextField jTextFieldDepthTo;
    // End of variables declaration

}
