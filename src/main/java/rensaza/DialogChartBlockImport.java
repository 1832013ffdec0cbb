/*
 * A modal dialog for choosing the target of a chart block import: one or more wells, a well list,
 * or no well (unassigned), plus a well ordering that is shown only for WELL blocks. Each
 * constructor builds the Swing form with initComponents and then calls init, which hides the
 * options the block type does not allow and fills in the well list and order. The "..." buttons
 * open selection dialogs and store the result in the wells or wellList field. OK keeps only the
 * field that matches the checked radio button, so getObject afterwards returns a list of wells, a
 * WellList, or null. The chosen order lives in a static field shared by every instance, so the
 * next dialog opens with it.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import jsbchart.block.BlockType;
import jsbchart.block.BlockTypeHelper;
import jsbchart.core.WellBlockOrder;

import rensaza.list.WellsListRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;
import rensaza.wellheader.DialogSelectWell;

import model3.SBdb;
import model3.Well;
import model3.project.Project;
import model3.project.WellList;

import util.SBException;

public class DialogChartBlockImport extends SBDialog {

    /**
     * Database access used to load the default well list, the project, its well lists and the
     * wells of a list.
     */
    private final SBdb sbdb;
    /**
     * Null for the JDialog constructor; when null, wells are picked through DialogSelectWell and
     * no default well list is loaded; otherwise wells come from this project's well lists.
     */
    private final Project chartProject;
    /**
     * Passed to both well selection dialogs as their multi-select flag, and adds "(s)" to the well
     * radio label.
     */
    private final boolean multiWell;
    /**
     * Null means no well is chosen; the well handler resets an empty result to null, and OK clears
     * it when another option is chosen.
     */
    private List<Well> wells;
    /**
     * The chosen well list; init may fill it from the constructor argument or from the project's
     * default list before the user picks anything.
     */
    private WellList wellList;

    /**
     * Static, so every instance shares it; it is set on OK and restored by init, which falls back
     * to ALPHA while it is still null.
     */
    private static WellBlockOrder lastOrder;

    /**
     * The fields must be set before initComponents and init run, because init reads multiWell and
     * chartProject; initComponents must come first so that init can reach the components.
     */
    public DialogChartBlockImport(Frame parent, boolean modal, SBdb sbdb, BlockType type,
                                  Project chartProject, WellList defaultWellList, boolean multiWell) {
        super(parent, modal);
        this.sbdb = sbdb;
        this.chartProject = chartProject;
        this.multiWell = multiWell;
        initComponents();
        init(type, defaultWellList);
    }

    /**
     * With no project and multiWell false, the well button opens DialogSelectWell for a single
     * well, and the well list field starts empty.
     */
    public DialogChartBlockImport(JDialog parent, boolean modal, SBdb sbdb, BlockType type) {
        super(parent, modal);
        this.sbdb = sbdb;
        this.chartProject = null;
        this.multiWell = false;
        initComponents();
        init(type, null);
    }

    /**
     * Visibility and text are set here rather than in initComponents, so they can depend on the
     * block type and on the project; pack at the end resizes the dialog after rows are hidden.
     */
    private void init(BlockType type, WellList defaultWellList) {
        setTitle("Select block import option");
        // Replaces the fixed "Well(s):" label set in initComponents.
        jRadioButtonWell.setText("Well" + (multiWell ? "(s):" : ":"));
        if (! BlockTypeHelper.canSetSingleWell(type)) {
            jRadioButtonWell.setVisible(false);
            jTextFieldWell.setVisible(false);
            jButtonWell.setVisible(false);
            // setSelected fires no ActionEvent, so this preselection does not open the well list
            // dialog; it only gives the group a selection while the well row is hidden.
            jRadioButtonWellList.setSelected(true);
        }
        if (! BlockTypeHelper.canSetUnassignedWell(type)) {
            jRadioButtonUnassigned.setVisible(false);
        }
        if (type != BlockType.WELL) {
            jSeparator2.setVisible(false);
            jComboBoxOrder.setVisible(false);
            jLabelOrder.setVisible(false);
        }

        // An explicit defaultWellList wins over the project's default list; if both are null, the
        // field shows a prompt such as "<project> / <select well list>" and wellList stays null.
        if (chartProject != null) {
            wellList = defaultWellList;
            if (wellList == null)
                wellList = sbdb.getDefaultWellList(chartProject.getID());
            if (wellList != null) {
                jTextFieldWellList.setText(wellList.toString());
            }
            else {
                jTextFieldWellList.setText(chartProject.toString() + " / <select well list>");
            }
        }
        // Every WellBlockOrder constant is added, so the cast in getOrder holds; this happens even
        // when the combo box is hidden, so getOrder always has an item to return.
        for (WellBlockOrder order : WellBlockOrder.values()) {
            jComboBoxOrder.addItem(order);
        }
        if (lastOrder != null) {
            jComboBoxOrder.setSelectedItem(lastOrder);
        }
        else {
            jComboBoxOrder.setSelectedItem(WellBlockOrder.ALPHA);
        }
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates the form's components; the constructors call this before init, which changes
        // several of them.
        buttonGroup1 = new ButtonGroup();
        jRadioButtonWell = new JRadioButton();
        jRadioButtonWellList = new JRadioButton();
        jTextFieldWellList = new JTextField();
        jButtonWellList = new JButton();
        jRadioButtonUnassigned = new JRadioButton();
        jTextFieldWell = new JTextField();
        jButtonWell = new JButton();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jSeparator1 = new JSeparator();
        jLabelOrder = new JLabel();
        jComboBoxOrder = new JComboBox<>();
        jSeparator2 = new JSeparator();

        // Closing the window disposes the dialog without calling setOK, the same as Cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);

        // All three radio buttons share buttonGroup1, so at most one is checked; OK warns when the
        // group has no selection.
        buttonGroup1.add(jRadioButtonWell);
        jRadioButtonWell.setText("Well(s):");
        jRadioButtonWell.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonWellActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonWellList);
        jRadioButtonWellList.setText("Well list:");
        jRadioButtonWellList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonWellListActionPerformed(evt);
            }
        });

        // Both text fields are read-only; their text changes only through the "..." buttons, the
        // radio handlers that call them, and init.
        jTextFieldWellList.setEditable(false);

        jButtonWellList.setText("...");
        jButtonWellList.putClientProperty("JComponent.sizeVariant", "small");
        jButtonWellList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonWellListActionPerformed(evt);
            }
        });

        // The unassigned radio button has no listener; choosing it has an effect only when OK
        // clears both wells and wellList.
        buttonGroup1.add(jRadioButtonUnassigned);
        jRadioButtonUnassigned.setText("Unassigned (template)");

        jTextFieldWell.setEditable(false);

        jButtonWell.setText("...");
        jButtonWell.putClientProperty("JComponent.sizeVariant", "small");
        jButtonWell.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonWellActionPerformed(evt);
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

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabelOrder.setText("Order:");

        // Rows from top to bottom: well, well list, unassigned, a separator, order, a second
        // separator, and then OK, Help and Cancel aligned to the right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jSeparator2)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 151, Short.MAX_VALUE)
                                                .addComponent(jButtonOK)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonHelp)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonCancel))
                                        .addComponent(jSeparator1)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelOrder)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jComboBoxOrder, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jRadioButtonUnassigned)
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jRadioButtonWell)
                                                        .addComponent(jRadioButtonWellList))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jTextFieldWell)
                                                        .addComponent(jTextFieldWellList))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jButtonWellList, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jButtonWell, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                .addContainerGap())
        );

        // Gives OK, Help and Cancel the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{jButtonCancel, jButtonHelp, jButtonOK});

        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(17, 17, 17)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextFieldWell, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jRadioButtonWell)
                                        .addComponent(jButtonWell))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jRadioButtonWellList)
                                        .addComponent(jTextFieldWellList, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonWellList))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonUnassigned, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelOrder)
                                        .addComponent(jComboBoxOrder, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonCancel)
                                        .addComponent(jButtonHelp)
                                        .addComponent(jButtonOK))
                                .addContainerGap())
        );

        pack();
    }

    /**
     * With no project, wells are picked in DialogSelectWell, and an earlier choice is kept when
     * that dialog returns no selection. With a project, the distinct wells of all its well lists
     * are merged, sorted and offered in a DialogList. For example, lists {w1, w2} and {w2, w3}
     * give the choices w1, w2, w3.
     */
    private void jButtonWellActionPerformed(ActionEvent evt) {
        if (chartProject == null) {
            DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, multiWell, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.getSelection() != null) {
                wells = new ArrayList<>();
                wells.addAll(dialog.getSelection());
            }
        }
        else {
            List<Well> pWells = new LinkedList<>();
            try {
                // The project is read again from the database by ID, and its well lists are taken
                // from that copy rather than from chartProject.
                Project project = sbdb.getProject(chartProject.getID());
                for (WellList wellList : sbdb.getWellListService().getWellLists(project.getID())) {
                    Iterator<Well> it = sbdb.getWellIterator(wellList.getID());
                    while (it.hasNext()) {
                        Well well = it.next();
                        // contains is a linear scan, so the merge costs time that grows with the
                        // square of the well count; it drops wells that appear in more than one
                        // list.
                        if (! pWells.contains(well))
                            pWells.add(well);
                    }
                }
            }
            catch (SBException | SQLException e) {
                // After an error the dialog goes on with the wells gathered so far; if there are
                // none, the empty-project warning below follows.
                SbugsExceptionHandler.showStackError(e, this);
            }
            if (pWells.isEmpty()) {
                // The early return leaves the radio button and the text field untouched while
                // clearing any earlier well choice.
                JOptionPane.showMessageDialog(this, "Project '"+ chartProject.getName() + "' has no wells", getTitle(), JOptionPane.WARNING_MESSAGE);
                wells = null;
                return;
            }
            // Sorts by Well's natural ordering, so the list is shown in that order.
            Collections.sort(pWells);
            DialogList<Well> dialog = new DialogList<>(this, true, "Select Well From " + chartProject.getName(),
                    new UserPrefsHelper(sbdb),  pWells, true, multiWell, new WellsListRenderer());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The multi-select result from getSelected is preferred; otherwise the single
            // selection is used, and an empty list is turned into null below.
            wells = new ArrayList<>();
            if (dialog.getSelected() != null)
                wells.addAll(dialog.getSelected());
            else if (dialog.getSelection() != null)
                wells.add(dialog.getSelection());
        }

        // Shared by both paths: a non-empty result checks the well radio and shows the list's
        // toString; anything else leaves wells null.
        if (wells != null && ! wells.isEmpty()) {
            jRadioButtonWell.setSelected(true);
            jTextFieldWell.setText(wells.toString());
        }
        else {
            wells = null;
        }
    }

    /**
     * chartProject may be null here; a new list is stored, checked and shown only when the dialog
     * returns a selection, so cancelling keeps the previous one.
     */
    private void jButtonWellListActionPerformed(ActionEvent evt) {
        try {
            DialogSelectProjectWellList dialog = new DialogSelectProjectWellList(this, sbdb, chartProject, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.getSelection() != null) {
                wellList = dialog.getSelection();
                jRadioButtonWellList.setSelected(true);
                jTextFieldWellList.setText(wellList.toString());
            }
        }
        catch (RuntimeException e) {
            // Only unchecked exceptions from the dialog are caught here, and they are reported
            // through SbugsExceptionHandler.
            SbugsExceptionHandler.showDialogStackError(e, this);
        }
    }

    /**
     * Disposes without calling setOK, so the stored selection fields are left as they were.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Validates the checked option and clears the other field. This is needed because getObject
     * looks at wells first, so a leftover wells value would hide a chosen well list. Unassigned
     * clears both, so getObject returns null.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        if (buttonGroup1.getSelection() == null) {
            JOptionPane.showMessageDialog(this, "Make a selection", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        else if (jRadioButtonWell.isSelected()) {
            if (wells == null) {
                JOptionPane.showMessageDialog(this, "Select a well", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            wellList = null;
        }
        else if (jRadioButtonWellList.isSelected()) {
            if (wellList == null) {
                JOptionPane.showMessageDialog(this, "Select a well list", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            wells = null;
        }
        else {
            wellList = null;
            wells = null;
        }
        // remember the chosen order for the next time the dialog opens
        lastOrder = getOrder();
        setOK();
    }

    /**
     * Opens the well list picker as soon as the radio is checked, but only when there is no
     * project and no list yet; the null event is never read by the handler.
     */
    private void jRadioButtonWellListActionPerformed(ActionEvent evt) {
        if (chartProject == null && wellList == null && jRadioButtonWellList.isSelected()) {
            jButtonWellListActionPerformed(null);
        }
    }

    /**
     * Opens the well picker as soon as the radio is checked when no wells are chosen yet, so a new
     * choice of this option goes straight to selection.
     */
    private void jRadioButtonWellActionPerformed(ActionEvent evt) {
        if (wells == null && jRadioButtonWell.isSelected()) {
            jButtonWellActionPerformed(null);
        }
    }

    /**
     * Opens the help page for this dialog through HelpUtils.
     */
    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("charts_charts.html#blockimport");
    }

    /**
     * Passes a null type, so a chosen well list is returned as a WellList and never expanded into
     * wells; errors are shown to the user and null is returned.
     */
    public Object getObject() {
        try {
            return getObject(null);
        }
        catch (SQLException | SBException e) {
            SbugsExceptionHandler.showStackError(e);
        }
        return null;
    }

    /**
     * Returns the chosen wells if set. Otherwise a chosen well list is returned as its wells, in
     * iterator order, when type is WELL, or as the WellList itself for any other type. Otherwise
     * null, as after choosing unassigned. Callers must check the runtime type of the result.
     */
    public Object getObject(BlockType type) throws SQLException, SBException {
        if (wells != null)
            return wells;
        else if (wellList != null) {
            if (type == BlockType.WELL) {
                List<Well> projectWells = new ArrayList<>();
                Iterator<Well> it = sbdb.getWellIterator(wellList.getID());
                while (it.hasNext()) {
                    projectWells.add(it.next());
                }
                return projectWells;
            }
            else {
                return wellList;
            }
        }
        return null;
    }

    /**
     * The cast holds because init fills the combo box only with WellBlockOrder values and selects
     * one of them.
     */
    WellBlockOrder getOrder() {
        return (WellBlockOrder) jComboBoxOrder.getSelectedItem();
    }

    /**
     * The form components are created in initComponents; all but jSeparator1 are also changed by
     * init.
     */
    private ButtonGroup buttonGroup1;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonWell;
    private JButton jButtonWellList;
    /**
     * A raw JComboBox, so getOrder has to cast the selected item.
     */
    private JComboBox jComboBoxOrder;
    private JLabel jLabelOrder;
    private JRadioButton jRadioButtonUnassigned;
    private JRadioButton jRadioButtonWell;
    private JRadioButton jRadioButtonWellList;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTextField jTextFieldWell;
    private JTextField jTextFieldWellList;
    
}
