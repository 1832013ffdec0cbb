/*
 * Lets the user build a taxon search and runs it against db when OK is pressed. The search is
 * built from discipline checkboxes, a group, an exclusion set, a project, a minimum abundance,
 * extra SQL text and an optional depth or zone restriction. The constructor builds the Swing
 * layout first. init then fills the combo boxes from db, registers the OK handler and disables the
 * depth and zone controls to match the default No restriction button. The OK handler reads every
 * control and calls one of two Taxon.search forms depending on the chosen restriction. It then
 * removes members of the exclusion set and disposes the dialog only when taxa remain, which
 * callers read through getSelection. The scheme and unit of the last zone search live in static
 * fields shared by every instance and are restored on the next open.
 */
package rensaza.taxa;

import com.stratadata.model3.Discipline;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.DialogBase;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import rensaza.sbdb.ProjectUtils;
import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.LithostratUnit;
import model3.SBdb;
import model3.Taxon;
import model3.TxGroup;
import model3.TxGroupSet;
import model3.project.Project;

import net.miginfocom.swing.MigLayout;

import util.SB;
import util.SBException;

public class DialogSelectTaxaAdv extends DialogBase {

    /**
     * Passed as the length argument to SB.floatFieldVal when validating keys typed into either
     * depth field.
     */
    static final int DEPTHLEN = 5;
    /**
     * Placeholder kept at index 0 of the group and exclusion-set combos, which is why the OK
     * handler only casts the selection when the index is above 0.
     */
    private static final String NONITEM = "<none>";

    SBdb db;
    /**
     * Created at field initialisation so initComponents can attach it to jComboBoxProject before
     * init fills it through ProjectUtils.
     */
    DefaultComboBoxModel projectModel = new DefaultComboBoxModel();

    /**
     * Static, so it is shared by every instance of the dialog; set by a zone search and used by
     * initSchemes to preselect the scheme on the next open.
     */
    private static IGDScheme lastScheme = null;
    /**
     * Restored after lastScheme, once selecting the scheme has refilled the unit combo.
     */
    private static IGDUnitBase lastUnit = null;

    /**
     * Filled by the OK handler and handed out as-is by getSelection; it is cleared at the start of
     * each search.
     */
    private final List<Taxon> selection = new ArrayList<>();  // taxa selection

    /**
     * Creates new form DialogSelectTaxaAdv
     *
     */
    public DialogSelectTaxaAdv(Frame parent, SBdb db) throws SQLException {
        // Both later steps rely on the fields being assigned here: initComponents needs the
        // components, and init queries db.
        super(parent);

        setTitle("Search Taxon Dictionary");
        // Must be assigned before init runs, since init reads groups, sets, projects and schemes
        // from it.
        this.db = db;

        // build components and set form position
        initComponents();

        // additional initializations
        init();
    }

    /**
     * initialize
     *
     * @throws SQLException
     */
    private void init() throws SQLException {

        // groups
        jComboBoxGroup.removeAllItems();
        // Index 0 stands for "no group"; the real groups follow in the order db returns them.
        jComboBoxGroup.addItem(NONITEM);

        // all groups
        for (TxGroup group : db.getTxGroups()) {
            jComboBoxGroup.addItem(group);
        }

        // exlusion group sets
        jComboBoxExcludeSet.removeAllItems();
        jComboBoxExcludeSet.addItem(NONITEM);

        // Sorted on a copy, so the list db returned is not reordered by this dialog.
        List<TxGroupSet> sets = new ArrayList<>(db.getTxGroupSets());

        // sort group sets
        Collections.sort(sets);

        for (TxGroupSet set : sets) {
            jComboBoxExcludeSet.addItem(set);
        }

        // load projects
        ProjectUtils.loadProjectCombo(db, projectModel, true);

        // add action listener to ok button
        addOkButtonActionListener(this::jButtonOKActionPerformed);

        // schemes and depth units
        initSchemes();
        // The first item added to an empty DefaultComboBoxModel becomes selected, so metres is the
        // default depth unit.
        jComboBoxUnits.addItem(DepthUnits.M);
        jComboBoxUnits.addItem(DepthUnits.F);

        // No restriction starts selected, so both the zone and depth controls start disabled to
        // match it.
        setUnitEnabled(false);
        setDepthsEnabled(false);

        // Packed again because the combos now hold real entries whose widths differ from the
        // placeholders used during initComponents.
        pack();

    }

    private void initComponents() {

        jLabel1 = new JLabel();
        jComboBoxGroup = new JComboBox<>();
        jLabel3 = new JLabel();
        jComboBoxExcludeSet = new JComboBox<>();
        jLabel2 = new JLabel();
        jComboBoxProject = new JComboBox();
        jPanel1 = new JPanel();
        jCheckBoxMacrofaunal = new JCheckBox();
        jCheckBoxMicrofaunal = new JCheckBox();
        jCheckBoxNannofloral = new JCheckBox();
        jCheckBoxPalynofloral = new JCheckBox();
        // Built by TextFieldUtils with 9999 as the limit argument; the OK handler still parses the
        // text, and any parse failure falls into its RuntimeException catch.
        jTextFieldAbundance = TextFieldUtils.buildIntegerOnlyTextField(false, (long) 9999);
        scrollPane1 = new JScrollPane();
        // The 2000 limit is the only constraint applied here; the text is passed to Taxon.search
        // exactly as typed.
        jTextAreaSQL = TextFieldUtils.buildLimitedLengthTextArea(2000);
        jLabel6 = new JLabel();
        jPanel3 = new JPanel();
        jRadioButtonRestrictDepths = new JRadioButton();
        jRadioButtonRestrictZone = new JRadioButton();
        jTextFieldDepth1 = new JTextField();
        jLabel4 = new JLabel();
        jTextFieldDepth2 = new JTextField();
        jComboBoxUnits = new JComboBox<>();
        jComboBoxScheme = new JComboBox<>();
        jComboBoxUnit = new JComboBox<>();
        jRadioButtonNoRestriction = new JRadioButton();
        jLabel7 = new JLabel();
        buttonGroupWellRestriction = new ButtonGroup();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setHelpLocation("dialogselecttaxaadv.html");
        // Caps the width at 268 pixels while leaving the height unbounded.
        setMaximumSize(new Dimension(268, Integer.MAX_VALUE));

        JPanel contentPanel = getContentPanel();
        // Three columns (right-aligned labels, then two fill columns) and a fixed list of rows.
        // Each add below uses "cell column row [spanX spanY]", so moving a control means changing
        // its cell string and possibly this row list.
        contentPanel.setLayout(new MigLayout(
            "insets dialog,hidemode 3,gap 5 5",
            "[right][fill][fill]",
            "rel[fill]" +
            "rel[fill]" +
            "unrel[fill]" +
            "unrel[fill]" +
            "unrel[fill]" +
            "rel[fill]" +
            "unrel[fill]" +
            "unrel[grow,fill]" +
            "unrel"));

        jLabel1.setText("Within group:");
        contentPanel.add(jLabel1, "cell 0 0");

        jComboBoxGroup.setMaximumRowCount(30);
        // Placeholder items only; init calls removeAllItems before loading the real groups.
        jComboBoxGroup.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        contentPanel.add(jComboBoxGroup, "cell 1 0 2 1");

        jLabel3.setText("Excluding Set:");
        contentPanel.add(jLabel3, "cell 0 1");

        jComboBoxExcludeSet.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxExcludeSet.setToolTipText("Exclude from the search all species in group set");
        contentPanel.add(jComboBoxExcludeSet, "cell 1 1 2 1");

        jLabel2.setText("Within project:");
        jLabel2.setToolTipText("Taxa must occur in wells in this project");
        contentPanel.add(jLabel2, "cell 0 2");

        jComboBoxProject.setModel(projectModel);
        jComboBoxProject.setMaximumRowCount(30);
        contentPanel.add(jComboBoxProject, "cell 1 2 2 1");

        jPanel1.setBorder(new TitledBorder("Within disciplines"));

        jCheckBoxMacrofaunal.setSelected(true);
        jCheckBoxMacrofaunal.setText("Macrofaunal");
        jCheckBoxMacrofaunal.setBorder(BorderFactory.createEmptyBorder());
        jCheckBoxMacrofaunal.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxMicrofaunal.setSelected(true);
        jCheckBoxMicrofaunal.setText("Microfaunal");
        jCheckBoxMicrofaunal.setBorder(BorderFactory.createEmptyBorder());
        jCheckBoxMicrofaunal.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxNannofloral.setSelected(true);
        jCheckBoxNannofloral.setText("Nannofloral");
        jCheckBoxNannofloral.setBorder(BorderFactory.createEmptyBorder());
        jCheckBoxNannofloral.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxPalynofloral.setSelected(true);
        jCheckBoxPalynofloral.setText("Palynofloral");
        jCheckBoxPalynofloral.setBorder(BorderFactory.createEmptyBorder());
        jCheckBoxPalynofloral.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup()
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jCheckBoxMicrofaunal)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jCheckBoxPalynofloral))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jCheckBoxMacrofaunal)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxNannofloral)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup()
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jCheckBoxNannofloral)
                    .addComponent(jCheckBoxMacrofaunal))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxMicrofaunal)
                    .addComponent(jCheckBoxPalynofloral))
                .addContainerGap())
        );

        // The disciplines panel spans all three columns of row 3.
        contentPanel.add(jPanel1, "cell 0 3 3 1,growx");

        jTextFieldAbundance.setPreferredSize(new Dimension(120, 22));
        // Sits in column 2 of row 5, next to its label, which spans columns 0 and 1 of the same
        // row.
        contentPanel.add(jTextFieldAbundance, "cell 2 5,alignx left,growx 0");

        jTextAreaSQL.setLineWrap(true);
        jTextAreaSQL.setRows(3);
        jTextAreaSQL.setPreferredSize(new Dimension(200, 52));
        scrollPane1.setViewportView(jTextAreaSQL);

        // The SQL area goes in column 2 of row 6, to the right of jLabel7.
        contentPanel.add(scrollPane1, "cell 2 6");

        jLabel6.setText("With abundance greater than:");
        contentPanel.add(jLabel6, "cell 0 5 2 1");

        jPanel3.setBorder(new TitledBorder("Depth restriction within well(s)"));

        jRadioButtonRestrictDepths.setText("Between depths: ");
        // Each radio button's listener switches which of the depth and zone controls are enabled.
        jRadioButtonRestrictDepths.addActionListener(e -> jRadioButtonRestrictDepthsActionPerformed(e));

        jRadioButtonRestrictZone.setText("Within zone/unit:");
        jRadioButtonRestrictZone.addActionListener(e -> jRadioButtonRestrictZoneActionPerformed(e));

        // Selecting the whole text on focus means typing replaces the old depth instead of
        // appending to it.
        jTextFieldDepth1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                jTextFieldDepth1FocusGained(e);
            }
        });
        jTextFieldDepth1.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                jTextFieldDepth1KeyTyped(e);
            }
        });

        jLabel4.setText("to:");

        jTextFieldDepth2.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                jTextFieldDepth2FocusGained(e);
            }
        });
        jTextFieldDepth2.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                jTextFieldDepth2KeyTyped(e);
            }
        });

        jComboBoxScheme.setMaximumRowCount(30);
        // Fires whenever the scheme selection changes, including the automatic selection when the
        // first scheme is added in initSchemes, and repopulates jComboBoxUnit.
        jComboBoxScheme.addActionListener(e -> jComboBoxSchemeActionPerformed(e));

        jComboBoxUnit.setMaximumRowCount(30);
        // Placeholder items; they are cleared by initSchemes and replaced by the scheme listener.
        jComboBoxUnit.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jRadioButtonNoRestriction.setSelected(true);
        jRadioButtonNoRestriction.setText("No restriction");
        jRadioButtonNoRestriction.addActionListener(e -> jRadioButtonNoRestrictionActionPerformed(e));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup()
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup()
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jRadioButtonRestrictZone)
                        .addGap(6, 6, 6)
                        .addGroup(jPanel3Layout.createParallelGroup()
                            .addComponent(jComboBoxUnit, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)
                            .addComponent(jComboBoxScheme)))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup()
                            .addComponent(jRadioButtonNoRestriction)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jRadioButtonRestrictDepths)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldDepth1, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                                .addGap(4, 4, 4)
                                .addComponent(jLabel4)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldDepth2, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxUnits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 108, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Forces both depth fields to the same width even though their preferred widths above
        // differ (57 and 52).
        jPanel3Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jTextFieldDepth1, jTextFieldDepth2});
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup()
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonNoRestriction)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonRestrictDepths)
                    .addComponent(jTextFieldDepth1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(jTextFieldDepth2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxUnits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonRestrictZone)
                    .addComponent(jComboBoxScheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxUnit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        contentPanel.add(jPanel3, "cell 0 4 3 1,growx");

        jLabel7.setText("Additional SQL parameters:");
        contentPanel.add(jLabel7, "cell 0 6 2 1,align left top,grow 0 0");

        // Sizes and centres the dialog on its owner before init loads data; init packs once more
        // afterwards.
        pack();
        setLocationRelativeTo(getOwner());

        // Grouping makes the three restriction buttons mutually exclusive, so exactly one
        // restriction mode applies when OK is pressed.
        buttonGroupWellRestriction.add(jRadioButtonRestrictDepths);
        buttonGroupWellRestriction.add(jRadioButtonRestrictZone);
        buttonGroupWellRestriction.add(jRadioButtonNoRestriction);

    }

    /**
     * Selects all existing text so the next keystroke overwrites it.
     */
    private void jTextFieldDepth2FocusGained(FocusEvent evt) {
        jTextFieldDepth2.setSelectionStart(0);
        jTextFieldDepth2.setSelectionEnd(jTextFieldDepth2.getText().length());
    }

    /**
     * Same select-all behaviour as the second depth field.
     */
    private void jTextFieldDepth1FocusGained(FocusEvent evt) {
        jTextFieldDepth1.setSelectionStart(0);
        jTextFieldDepth1.setSelectionEnd(jTextFieldDepth1.getText().length());
    }

    private void jTextFieldDepth2KeyTyped(KeyEvent evt) {
        // Beeps whenever SB.floatFieldVal returns true for this keystroke, using DEPTHLEN as the
        // length argument.
        if (SB.floatFieldVal(jTextFieldDepth2, DEPTHLEN, evt, true)) {
            getToolkit().beep();
        }
    }

    private void jTextFieldDepth1KeyTyped(KeyEvent evt) {
        // Same check and beep as the second depth field.
        if (SB.floatFieldVal(jTextFieldDepth1, DEPTHLEN, evt, true)) {
            getToolkit().beep();                                                            
        }
    }                                                                                           

    /**
     * Runs the search. On success it disposes the dialog, and on no results, missing disciplines
     * or an error it leaves the dialog open so the user can change the criteria.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {

        try {

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // selected disciplines
            Set<Discipline> discs = new HashSet<>();
            if (jCheckBoxMicrofaunal.isSelected()) {
                discs.add(Discipline.MICRO);
            }
            if (jCheckBoxMacrofaunal.isSelected()) {
                discs.add(Discipline.MACRO);
            }
            if (jCheckBoxNannofloral.isSelected()) {
                discs.add(Discipline.NANNO);
            }
            if (jCheckBoxPalynofloral.isSelected()) {
                discs.add(Discipline.PALY);
            }
            // With all four boxes unchecked the handler warns and returns before any query runs.
            if (discs.isEmpty()) {
                JOptionPane.showMessageDialog(this, "no discipline selected", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // group
            TxGroup group = null;
            // Index 0 is NONITEM, so the cast only runs on a real TxGroup; otherwise null group is
            // passed to the search.
            if (jComboBoxGroup.getSelectedIndex() > 0) {
                group = (TxGroup) jComboBoxGroup.getSelectedItem();
            }

            // exclusion set
            TxGroupSet set = null;
            if (jComboBoxExcludeSet.getSelectedIndex() > 0) {
                set = (TxGroupSet) jComboBoxExcludeSet.getSelectedItem();
            }

            // selected project
            Project project = jComboBoxProject.getSelectedItem() instanceof Project ? (Project) jComboBoxProject.getSelectedItem() : null;

            // min abundance
            int abund = -1;
            // An empty field leaves abund at -1; "25" gives 25. Non-numeric text throws
            // NumberFormatException, which the RuntimeException catch below reports.
            if (!jTextFieldAbundance.getText().isEmpty()) {

                abund = Integer.parseInt(jTextFieldAbundance.getText());

            }

            // Cleared here so pressing OK again after a "No taxa found" warning does not add to
            // earlier results.
            selection.clear();

            if (jRadioButtonRestrictZone.isSelected()) { // zone in scheme

                IGDScheme scheme = (IGDScheme) jComboBoxScheme.getSelectedItem();

                IGDUnitBase unit = (IGDUnitBase) jComboBoxUnit.getSelectedItem();
                
                // Remembered before the search runs, so the choice is kept even when the search
                // fails or finds nothing.
                lastScheme = scheme;
                lastUnit = unit;
                
                String addSql = jTextAreaSQL.getText();   

                selection.addAll(
                    Taxon.search(db, discs, group, project, unit, abund, addSql));

            } else { // between depths

                // upper gepth range in meters
                Double upper = null;

                // lower depth range in meters
                Double lower = null;

                // With No restriction selected both bounds stay null. A blank depth field also
                // leaves its bound null, so a range can be open at either end.
                if (jRadioButtonRestrictDepths.isSelected()) {  // restrict depths

                    if (!jTextFieldDepth1.getText().isEmpty()) {

                        // The first field becomes the upper bound, converted from the unit chosen
                        // in jComboBoxUnits; non-numeric text throws from Double.valueOf.
                        upper = DepthUtils.convToM(
                                Double.valueOf(jTextFieldDepth1.getText()),
                                (DepthUnits) jComboBoxUnits.getSelectedItem());

                    }

                    if (!jTextFieldDepth2.getText().isEmpty()) {

                        // The second field becomes the lower bound, using the same unit conversion
                        // as the upper one.
                        lower = DepthUtils.convToM(
                                Double.valueOf(jTextFieldDepth2.getText()),
                                (DepthUnits) jComboBoxUnits.getSelectedItem());

                    }

                }
                
                String addSql = jTextAreaSQL.getText();   

                // run query
                selection.addAll(Taxon.search(db, discs, group, project, 0, upper, lower, abund, addSql));
            }

            // filter out species in the exclude set
            if (!selection.isEmpty() && set != null) {
                set.getGroups();
                // An explicit iterator is used so items can be removed while walking the list.
                // Calling selection.remove inside a for-each loop would throw
                // ConcurrentModificationException.
                Iterator<Taxon> it = selection.iterator();

                while (it.hasNext()) {
                    Taxon t = it.next();
                    if (set.isMember(t.getSpecID(), 0)) {
                        it.remove();
                    }
                }
            }

            // process returns
            if (selection.isEmpty()) {

                // The dialog stays open with an empty selection, so a caller that reads
                // getSelection after the user cancels sees no taxa from this attempt.
                JOptionPane.showMessageDialog(this, "No taxa found", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;

            }

            // got it
            dispose();

        }
        catch (SQLException | SBException | RuntimeException ex) {
            // Covers database errors, SBException and runtime failures such as bad numbers or
            // casts, shown with this dialog as parent; the dialog stays open.
            SbugsExceptionHandler.showStackError(ex, this);
        }
        finally {
            // Runs on every exit path, including the early returns inside the try, so the wait
            // cursor never sticks.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Closes without searching; selection keeps whatever the last OK press left in it.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * No restriction needs neither depths nor zone, so both control sets are disabled.
     */
    private void jRadioButtonNoRestrictionActionPerformed(ActionEvent evt) {
        setDepthsEnabled(false);
        setUnitEnabled(false);
    }

    /**
     * Rebuilds the unit list whenever a scheme is chosen, reading LithostratUnit entries for type
     * 2 schemes and IGDUnit entries for the others.
     */
    private void jComboBoxSchemeActionPerformed(ActionEvent evt) {

        Object o = jComboBoxScheme.getSelectedItem();

        // Also returns on a null selection, which occurs when the combo is emptied by
        // removeAllItems in initSchemes.
        if (!(o instanceof IGDScheme)) {
            return;
        }

        try {

            // The units are loaded into the scheme before either unit list is read below;
            // reversing that order would read units that have not been loaded.
            IGDScheme scheme = (IGDScheme) o;

            // populate zone combo box with current scheme
            jComboBoxUnit.removeAllItems();

            // load scheme units
            scheme.loadUnits();

            // type 2 schemes hold lithostratigraphic units
            if (scheme.getIGDType() == 2) {

                for (LithostratUnit unit : scheme.getLithostratUnits()) {
                    jComboBoxUnit.addItem(unit);
                }

            }
            else {

                for (IGDUnit unit : scheme.getUnitsX()) {
                    jComboBoxUnit.addItem(unit);
                }
            }

            // A database or runtime error here is shown without a parent window, unlike errors
            // from the OK handler.
            jComboBoxUnit.repaint();

        } catch (SQLException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    /**
     * Enables only the depth fields; the unit combo stays enabled regardless, since it is not
     * toggled here.
     */
    private void jRadioButtonRestrictDepthsActionPerformed(ActionEvent evt) {
        setDepthsEnabled(true);
        setUnitEnabled(false);
    }

    /**
     * Enables the scheme and unit combos and disables the depth fields.
     */
    private void jRadioButtonRestrictZoneActionPerformed(ActionEvent evt) {
        setDepthsEnabled(false);
        setUnitEnabled(true);
    }

    /**
     * Toggles only the two text fields; jComboBoxUnits is left enabled in every mode.
     */
    private void setDepthsEnabled(boolean b) {
        jTextFieldDepth1.setEnabled(b);
        jTextFieldDepth2.setEnabled(b);

    }

    /**
     * Enables or disables the scheme and unit combos together so the user cannot pick a unit
     * without its scheme.
     */
    private void setUnitEnabled(boolean b) {
        jComboBoxScheme.setEnabled(b);
        jComboBoxUnit.setEnabled(b);
    }

    /**
     * Lists schemes grouped by type in the order 3, 2, 4, each group sorted on its own, so the
     * list is not globally sorted.
     */
    private void initSchemes() throws SQLException {
        
        jComboBoxScheme.removeAllItems();
        jComboBoxUnit.removeAllItems();
        
        // Adding the first scheme to the empty combo selects it and fires the scheme listener, so
        // the unit combo is filled for that scheme at once.
        int[] igdTypes = {3, 2, 4};
        
        for(int igdType:igdTypes) {
                    
            List<IGDScheme> schemes = db.getIGDSchemes(igdType);
            
            // sort schemes
            Collections.sort(schemes);

            for (IGDScheme scheme : schemes) {
                jComboBoxScheme.addItem(scheme);
            }
        }
        
        // Selecting lastScheme fires the scheme listener, which refills jComboBoxUnit, so lastUnit
        // is then chosen from the freshly loaded units.
        if(lastScheme != null) {
            jComboBoxScheme.setSelectedItem(lastScheme);

            if(lastUnit != null) {
                jComboBoxUnit.setSelectedItem(lastUnit);
            }
            
        }
        
    }

    // returns selection
    public List<Taxon> getSelection() {
        // Returns the dialog's own list, not a copy, so later OK presses on the same dialog change
        // what the caller holds.
        return this.selection;
    }

    // Variables declaration - do not modify                     
    private JLabel jLabel1;
    /**
     * Typed as Object because it holds the NONITEM string followed by TxGroup entries.
     */
    private JComboBox<Object> jComboBoxGroup;
    private JLabel jLabel3;
    /**
     * Holds the NONITEM string followed by the sorted TxGroupSet entries.
     */
    private JComboBox<Object> jComboBoxExcludeSet;
    private JLabel jLabel2;
    /**
     * Raw type; its model is projectModel, whose entries are checked with instanceof before use.
     */
    private JComboBox jComboBoxProject;
    private JPanel jPanel1;
    private JCheckBox jCheckBoxMacrofaunal;
    private JCheckBox jCheckBoxMicrofaunal;
    private JCheckBox jCheckBoxNannofloral;
    private JCheckBox jCheckBoxPalynofloral;
    private JTextField jTextFieldAbundance;
    private JScrollPane scrollPane1;
    private JTextArea jTextAreaSQL;
    private JLabel jLabel6;
    private JPanel jPanel3;
    private JRadioButton jRadioButtonRestrictDepths;
    private JRadioButton jRadioButtonRestrictZone;
    private JTextField jTextFieldDepth1;
    private JLabel jLabel4;
    private JTextField jTextFieldDepth2;
    private JComboBox<DepthUnits> jComboBoxUnits;
    private JComboBox<IGDScheme> jComboBoxScheme;
    /**
     * Holds LithostratUnit or IGDUnit entries depending on the selected scheme's type; the OK
     * handler casts the selection to IGDUnitBase.
     */
    private JComboBox<Object> jComboBoxUnit;
    private JRadioButton jRadioButtonNoRestriction;
    private JLabel jLabel7;
    private ButtonGroup buttonGroupWellRestriction;
    // End of variables declaration                   
}
