/*
 * A modal Swing dialog that creates a taxon group set or edits an existing one. The user names the
 * set, picks a project or "Global", marks it ordered or not, and moves groups between an
 * "available" list and an "in set" list. Both constructors fill the shared list and combo models
 * and then call init(), which loads permissions, the set's groups and the available list. move()
 * and checkProjectCombo() narrow the project combo to the project of any project-bound group in
 * the set, and the moving and loading flags keep the combo listener quiet while models are
 * rebuilt. On OK the input is checked, duplicate taxa are reported, and the set is added or
 * updated and committed, with a rollback on failure.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import rensaza.list.RestrictableProjectListCellRenderer;
import rensaza.util.UserPrefsHelper;

import model3.SBRestrictable;
import model3.SBdb;
import model3.Taxon;
import model3.TxGroup;
import model3.TxGroupSet;
import model3.project.Project;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Dialog to add and edit TxGroupSets
 */
public class DialogSet extends SBDialog {

    /**
     * Database handle used to load projects and groups, look up names, save the set, and commit or
     * roll back.
     */
    private final SBdb sbdb;
    /**
     * The taxa frame that opened the dialog, or null when the second constructor is used. When it
     * is null, init() hides the Show button and double-clicks in the set list do nothing.
     */
    private final FrameTaxaDB parent;
    /**
     * Groups currently in the set, in the order they will be saved. That order matters only when
     * the Ordered box is checked.
     */
    private final DefaultListModel setGroupModel = new DefaultListModel();
    /**
     * Groups of the selected project that are not in the set. fillAvailGroups() and move() keep
     * this list sorted with TxGroupComparator.
     */
    private final DefaultListModel availGroupModel = new DefaultListModel();
    /**
     * Combo contents: the string "Global" at index 0, then Project objects. checkProjectCombo()
     * may cut this down to the single project that the set's groups require.
     */
    private final DefaultComboBoxModel projModel = new DefaultComboBoxModel();
    /**
     * Limit passed to SB.lenField for the name field. A true result from that call makes a beep.
     */
    private static final int NAME_LEN = 30;
    /**
     * The set being edited, or null when adding. After a successful add it holds the set returned
     * by addTxGroupSet.
     */
    TxGroupSet set;

    /**
     * Creates new form DialogSet
     */
    public DialogSet(final FrameTaxaDB parent, boolean modal, SBdb sbdb, TxGroupSet set)
            throws SQLException, SBException {
        super(parent, modal);
        this.parent = parent;
        this.sbdb = sbdb;
        this.set = set;
        initComponents();
        // "Global" is added before the projects so that it sits at index 0. A project ID of 0 or
        // less relies on that index being Global.
        jComboBoxProject.addItem("Global");
        // A failure to load projects is reported but does not stop construction. The combo then
        // holds only "Global".
        try {
            sbdb.loadProjectCombo(projModel, false);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }

        // An edited set keeps its own project, while a new set defaults to the frame's current
        // project. An ID of 0 or less selects Global.
        int projID = set != null ? set.getProjID() : parent.getProjID();
        if (projID > 0) {
            // This relies on the Project returned by getProject being equal to one of the entries
            // that loadProjectCombo put into projModel.
            jComboBoxProject.setSelectedItem(sbdb.getProject(projID));
        } else {
            jComboBoxProject.setSelectedIndex(0);
        }
        // init() runs after the combo selection is made, because fillAvailGroups() reads the
        // selected project.
        init();
    }

    /**
     * Opens the dialog from another dialog with prefilled values. set stays null, so OK always
     * adds a new set, and parent is null, so groups cannot be shown.
     */
    public DialogSet(Dialog parent, boolean modal, SBdb sbdb,
                     String name, String descr, int projID, boolean isOrdered,
                     List<TxGroup> groups) throws SQLException, SBException {
        super(parent, modal);
        this.sbdb = sbdb;
        this.set = null;
        this.parent = null;
        initComponents();
        jTextFieldName.setText(name);
        jTextAreaDescr.setText(descr);
        jCheckBoxIsOrdered.setSelected(isOrdered);
        // The combo gets a single entry here. In init(), checkProjectCombo() may reload the full
        // project list when no group in the set ties it to one project.
        if (projID > 0) jComboBoxProject.addItem(sbdb.getProject(projID));
        else jComboBoxProject.addItem("Global");
        jComboBoxProject.setSelectedIndex(0);

        // The groups go into the set model before init(), so that checkProjectCombo() and
        // fillAvailGroups() see them.
        for (TxGroup grp : groups) setGroupModel.addElement(grp);
        init();
    }

    /**
     * Completes setup for both constructors. It sets the renderers, fills the fields for an edit
     * or checks add permission, narrows the project combo, builds the available list, and only
     * then attaches the combo listener, so these setup steps do not trigger reloads.
     */
    private void init() throws SQLException {
        jListAvailGroups.setCellRenderer(new RestrictableProjectListCellRenderer());
        jListSetGroups.setCellRenderer(new RestrictableProjectListCellRenderer());
        if (set != null) {
            setTitle("Group Set : Edit : " + set.getName());
            jTextFieldName.setText(set.getName());
            List<TxGroup> groups = set.getGroups();
            // An unordered set is shown sorted by TxGroupComparator. An ordered set keeps the
            // order returned by getGroups().
            if (!set.isOrdered())
                Collections.sort(groups, new JPanelGroups.TxGroupComparator());

            for (TxGroup grp : groups) setGroupModel.addElement(grp);
            jCheckBoxIsOrdered.setSelected(set.isOrdered());
            // This must follow the checkbox being set on the line above, because enableMove()
            // reads the checkbox state.
            enableMove();
            // Without write permission on this set the OK button is disabled, and its tooltip
            // gives the reason. The rest of the dialog stays usable.
            if (!set.canWrite(sbdb, null)) {
                jButtonOK.setEnabled(false);
                jButtonOK.setToolTipText(set.getDeniedReason(sbdb, "group set", false));
            }
            jTextAreaDescr.setText(set.getDescr());
        } else {
            setTitle("Group Set : Add");
            // Adding a set needs general write permission rather than permission on a particular
            // set.
            if (!SBRestrictable.canWrite(sbdb)) {
                jButtonOK.setEnabled(false);
                jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
            }
        }
        // The combo is narrowed first, so that the available list is built for the project that
        // ends up selected.
        checkProjectCombo();
        fillAvailGroups();
        // Reloads the available groups when the user picks another project. The reload is skipped
        // while move() or checkProjectCombo() is rebuilding the combo model, because those add and
        // remove actions fire item events.
        jComboBoxProject.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ie) {
                if (moving || loading) return;
                // A change of selection fires a DESELECTED event followed by a SELECTED event.
                // Reacting only to SELECTED gives one reload per change.
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    try {
                        fillAvailGroups();
                    } catch (SQLException sql) {
                        FrameRensaza.showStackError("SQL Error", sql, sbdb);
                    }
                }
            }
        });
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
        // Showing a group needs the taxa frame, so the button is hidden when there is none.
        if (parent == null) jButtonShowGroup.setVisible(false);
    }

    /**
     * Move up and Move down are enabled only for an ordered set. For an unordered set the list is
     * kept sorted instead.
     */
    private void enableMove() {
        jButtonDown.setEnabled(jCheckBoxIsOrdered.isSelected());
        jButtonUp.setEnabled(jCheckBoxIsOrdered.isSelected());
    }

    /**
     * Rebuilds the available list. It loads the groups of the selected project (0 for Global),
     * removes every group already in the set, sorts the rest and replaces the model. For example,
     * if the project has A, B and C and the set holds B, the list shows A and C.
     */
    private void fillAvailGroups() throws SQLException {
        Project proj = jComboBoxProject.getSelectedItem() instanceof Project ?
                (Project) jComboBoxProject.getSelectedItem() : null;
        // The result is copied into a new LinkedList, so the removals below do not change the list
        // returned by sbdb.
        List<TxGroup> availGroups = new LinkedList<TxGroup>(sbdb.getTxGroups(proj != null ? proj.getID() : 0, true));
        for (int i = 0; i < setGroupModel.getSize(); i++)
            availGroups.remove((TxGroup) setGroupModel.getElementAt(i));

        Collections.sort(availGroups, new JPanelGroups.TxGroupComparator());
        availGroupModel.clear();
        for (TxGroup grp : availGroups)
            availGroupModel.addElement(grp);
    }

    /**
     * Narrows or restores the project combo according to the groups in the set, then selects again
     * the item that was selected before.
     */
    private void checkProjectCombo() throws SQLException {
        Object currentProject = jComboBoxProject.getSelectedItem();
        int restrictedProjID = 0; // 0 is Global
        // The loop stops at the first group with a positive project ID, so that group's ID becomes
        // the restriction. Math.max against 0 treats IDs of 0 or below as Global. For example,
        // with groups of project IDs 0, 7 and 0, the result is 7.
        for (Object elem : setGroupModel.toArray()) {
            TxGroup grp = (TxGroup) elem;
            restrictedProjID = Math.max(restrictedProjID, grp.getProjID());
            if (restrictedProjID > 0) break;
        }
        if (restrictedProjID > 0) {
            // Every entry except the matching Project is removed, including the "Global" string.
            // This leaves at most one choice.
            List toRemove = new ArrayList();
            for (int i = 0; i < projModel.getSize(); i++) {
                Object obj = projModel.getElementAt(i);
                if (!(obj instanceof Project) || ((Project) projModel.getElementAt(i)).getID() != restrictedProjID)
                    toRemove.add(projModel.getElementAt(i));
            }
            for (Object obj : toRemove) projModel.removeElement(obj);
        } else {
            // With Global plus 5 projects the size is 6, and 6 - 1 = 5 is not less than 5, so no
            // reload happens. A model pruned to 1 entry gives 0 < 5, so the combo is reloaded.
            if (projModel.getSize() - 1 < sbdb.getnProjects()) // only reload if values were previously removed
            {
                // The loading flag stops the combo listener from refilling the available list on
                // each intermediate selection while the model is emptied and refilled.
                loading = true;
                projModel.removeAllElements();
                jComboBoxProject.addItem("Global");
                sbdb.loadProjectCombo(projModel, false);
                loading = false;
            }
        }
        jComboBoxProject.setSelectedItem(currentProject);
    }

    /**
     * Set only by checkProjectCombo() while it refills the combo model, and read by the combo
     * listener.
     */
    private boolean loading = false;

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jProgressBar1 = new JProgressBar();
        jSeparator1 = new JSeparator();
        jButtonHelp = new JButton();
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jPanel1 = new JPanel();
        jTextFieldName = new JTextField();
        jLabel1 = new JLabel();
        jComboBoxProject = new JComboBox<>();
        jLabel4 = new JLabel();
        jCheckBoxIsOrdered = new JCheckBox();
        jScrollPane1 = new JScrollPane();
        jTextAreaDescr = new JTextArea();
        jLabel5 = new JLabel();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        jScrollPaneSet = new JScrollPane();
        jListSetGroups = new JList<>();
        jButtonMoveIn = new JButton();
        jButtonMoveOut = new JButton();
        jButtonShowGroup = new JButton();
        jScrollPaneAvail = new JScrollPane();
        jListAvailGroups = new JList<>();
        jLabel3 = new JLabel();
        jButtonUp = new JButton();
        jButtonDown = new JButton();

        // setModal(true) below makes the dialog modal whatever modal argument the constructor
        // received.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(400, 250));
        setModal(true);
        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jTextFieldName.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldNameKeyTyped(evt);
            }
        });

        jLabel1.setText("Name:");

        jComboBoxProject.setMaximumRowCount(30);
        // The combo is backed by projModel, so addItem on the combo and changes to projModel act
        // on the same list.
        jComboBoxProject.setModel(projModel);

        jLabel4.setText("Project:");

        jCheckBoxIsOrdered.setText("Ordered");
        jCheckBoxIsOrdered.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxIsOrderedActionPerformed(evt);
            }
        });

        jTextAreaDescr.setColumns(20);
        jTextAreaDescr.setLineWrap(true);
        jTextAreaDescr.setRows(2);
        jTextAreaDescr.setWrapStyleWord(true);
        jTextAreaDescr.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextAreaDescrKeyTyped(evt);
            }
        });

        jScrollPane1.setViewportView(jTextAreaDescr);

        jLabel5.setText("Description:");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(jLabel1)
                                        .add(jLabel4)
                                        .add(jLabel5))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jTextFieldName)
                                        .add(jPanel1Layout.createSequentialGroup()
                                                .add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, 191, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED, 155, Short.MAX_VALUE)
                                                .add(jCheckBoxIsOrdered))
                                        .add(jScrollPane1))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel1)
                                        .add(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .add(3, 3, 3)
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel4)
                                        .add(jCheckBoxIsOrdered))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jLabel5)
                                        .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jLabel2.setForeground(new Color(51, 102, 204));
        jLabel2.setText("Groups in set:");

        jListSetGroups.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // The set list shows setGroupModel directly, so changes made by move() and moveSetPanel()
        // appear at once.
        jListSetGroups.setModel(setGroupModel);
        jListSetGroups.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jListSetGroupsMouseClicked(evt);
            }
        });

        jScrollPaneSet.setViewportView(jListSetGroups);

        jButtonMoveIn.setText("<");
        jButtonMoveIn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMoveInActionPerformed(evt);
            }
        });

        jButtonMoveOut.setText(">");
        jButtonMoveOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMoveOutActionPerformed(evt);
            }
        });

        jButtonShowGroup.setText("Show...");
        jButtonShowGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonShowGroupActionPerformed(evt);
            }
        });

        jListAvailGroups.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // The available list shows availGroupModel, which fillAvailGroups() and move() rewrite.
        jListAvailGroups.setModel(availGroupModel);
        jListAvailGroups.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jListAvailGroupsMouseClicked(evt);
            }
        });

        jScrollPaneAvail.setViewportView(jListAvailGroups);

        jLabel3.setForeground(new Color(51, 102, 204));
        jLabel3.setText("Available groups:");

        jButtonUp.setText("Move up");
        jButtonUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonUpActionPerformed(evt);
            }
        });

        jButtonDown.setText("Move down");
        jButtonDown.setMargin(new Insets(2, 8, 2, 8));
        jButtonDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDownActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jLabel2)
                                        .add(jScrollPaneSet, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
                                                .add(jButtonMoveOut, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(jButtonMoveIn, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                                .add(GroupLayout.TRAILING, jButtonShowGroup, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE))
                                        .add(jButtonUp, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                                        .add(jButtonDown))
                                .add(6, 6, 6)
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jLabel3)
                                        .add(jScrollPaneAvail, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // Gives the five middle buttons the same width.
        jPanel2Layout.linkSize(new Component[]{jButtonDown, jButtonMoveIn, jButtonMoveOut, jButtonShowGroup, jButtonUp}, GroupLayout.HORIZONTAL);

        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel2Layout.createSequentialGroup()
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel2)
                                        .add(jLabel3))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jPanel2Layout.createSequentialGroup()
                                                .add(jButtonMoveIn)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonMoveOut)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonShowGroup)
                                                .add(15, 15, 15)
                                                .add(jButtonUp)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonDown)
                                                .add(0, 79, Short.MAX_VALUE))
                                        .add(jScrollPaneAvail)
                                        .add(jScrollPaneSet))
                                .add(15, 15, 15))
        );
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                .add(0, 0, Short.MAX_VALUE)
                                                .add(jButtonOK)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonHelp)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonCancel))
                                        .add(layout.createSequentialGroup()
                                                .addContainerGap()
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(layout.createSequentialGroup()
                                                                .add(5, 5, 5)
                                                                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .add(GroupLayout.TRAILING, jSeparator1))))
                                .addContainerGap())
        );
        // Gives OK, Help and Cancel the same width.
        layout.linkSize(new Component[]{jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(18, 18, 18)
                                .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jButtonCancel)
                                        .add(jButtonHelp)
                                        .add(jButtonOK))
                                .addContainerGap())
        );
        pack();
    }//GEN-END:initComponents

    /**
     * Validates the input, checks names, projects and duplicate taxa, then adds or updates the set
     * and commits. Any return before the commit leaves the dialog open and the database untouched.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        String name = jTextFieldName.getText().trim();
        if (name.length() == 0) {
            JOptionPane.showMessageDialog(this, "No set name entered.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (setGroupModel.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No groups selected.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            // "Global" is a String rather than a Project, so it maps to project ID 0.
            int projID = jComboBoxProject.getSelectedItem() instanceof Project ? ((Project) jComboBoxProject.getSelectedItem()).getID() : 0;
            // The name lookup is scoped to the chosen project, and null is passed for Global. When
            // adding, any match is an error. When editing, a match is an error only if it is a
            // different set, so a set can keep its own name.
            TxGroupSet nameSet = sbdb.getTxGroupSet(name, projID > 0 ? projID : null);
            if (nameSet != null) {
                if (set == null) {
                    JOptionPane.showMessageDialog(this, "A set with that name already exists", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                } else if (set.getID() != nameSet.getID()) {
                    JOptionPane.showMessageDialog(this, "A set with the new name already exists", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            LinkedList<TxGroup> groups = new LinkedList<TxGroup>();

            for (Enumeration e = setGroupModel.elements(); e.hasMoreElements(); ) {
                TxGroup grp = (TxGroup) e.nextElement();
                // Each group must be global (project ID 0 or less) or belong to the chosen
                // project. Otherwise the SBException is caught below, which rolls back and shows
                // the error.
                if (grp.getProjID() != projID && grp.getProjID() > 0)
                    throw new SBException("Attempt to add group in wrong project: " + grp.getName());
                groups.add(grp);
            }

            String descr = jTextAreaDescr.getText().trim();
            // An empty description is stored as null.
            if (descr.isEmpty()) descr = null;

            List<Taxon> dupTaxa = TxGroupSet.findDuplicateTaxa(sbdb, groups);
            if (!dupTaxa.isEmpty()) {
                String[] buttons = {"List duplicates", "Save anyway", "Cancel"};
                // showOptionDialog returns the index of the button pressed. 0 (YES_OPTION) lists
                // the duplicates without saving, 1 (NO_OPTION, "Save anyway") falls through to the
                // save, 2 (CANCEL_OPTION) returns, and -1 means the dialog was closed.
                int opt = JOptionPane.showOptionDialog(this, "There are taxa which are in more than one group in this set.", "Duplicates",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, buttons[0]);
                if (opt == JOptionPane.CLOSED_OPTION || opt == JOptionPane.CANCEL_OPTION) {
                    return;
                } else if (opt == JOptionPane.YES_OPTION) {
                    DialogList.displayListDialog(this, "Duplicate species", new UserPrefsHelper(sbdb), dupTaxa, null);
                    return;
                }
            }

            if (set == null) { // we are adding...
                // After the add, set refers to the new set.
                set = sbdb.addTxGroupSet(name, descr, projID, groups, jCheckBoxIsOrdered.isSelected());
            } else { // ...or editing
                // Membership is compared both ways and order is ignored, so reordering the groups
                // alone does not trigger the chart check below.
                boolean same = groups.containsAll(set.getGroups()) && set.getGroups().containsAll(groups);
                if (!same) {
                    // When the chart manager's checkDeleteTxGroupSet returns false for this set,
                    // the user must confirm before its groups are changed.
                    if (!parent.parent.getChartManager().checkDeleteTxGroupSet(set.getID())) {
                        int opt = JOptionPane.showConfirmDialog(this, "This group set is used in charts. " +
                                "Are you sure you want to update it?", getTitle(), JOptionPane.YES_NO_OPTION);
                        if (opt != JOptionPane.YES_OPTION) return;
                    }
                }
                // Only a move to a specific project is checked. Changing a set to Global (projID
                // 0) skips this check.
                if (set.getProjID() != projID && projID > 0) {
                    if (!parent.parent.getChartManager().checkTxGroupSetProjChange(set.getID(), projID)) {
                        // A set with project ID 0 is global, so no project is looked up for it.
                        String origProj = set.getProjID() > 0 ? sbdb.getProject(set.getProjID()).getName() : "Global";
                        JOptionPane.showMessageDialog(this, "You cannot change the project becuase this set is used in '" + origProj + "' chart panels.",
                                getTitle(), JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
                set.update(name, projID, groups, jCheckBoxIsOrdered.isSelected(), descr);
                // Observers are notified after the update and before the commit.
                set.notifyObservers();
            }
            // One commit covers both the add and the update. setOK() is reached only after the
            // commit succeeds.
            sbdb.commit();
            setOK();
        } catch (SQLException | SBException | SBPermissionException sql) {
            // Any failure undoes the uncommitted changes and reports the error, and the dialog
            // stays open.
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Closes without writing anything, because no database changes are made before OK.
        this.dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonMoveInActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveInActionPerformed
        // The "<" button moves the selected available groups into the set.
        move(true);
    }//GEN-LAST:event_jButtonMoveInActionPerformed

    private void jButtonMoveOutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveOutActionPerformed
        // The ">" button moves the selected set groups back to the available list.
        move(false);
    }//GEN-LAST:event_jButtonMoveOutActionPerformed

    /**
     * True while move() runs, so the combo listener ignores item events fired by
     * checkProjectCombo().
     */
    private boolean moving = false;
    private JButton jButtonCancel;
    private JButton jButtonDown;
    private JButton jButtonHelp;
    private JButton jButtonMoveIn;
    private JButton jButtonMoveOut;
    private JButton jButtonOK;
    private JButton jButtonShowGroup;
    private JButton jButtonUp;
    private JCheckBox jCheckBoxIsOrdered;
    /**
     * Holds both the "Global" String and Project objects, so every read of it checks instanceof
     * Project.
     */
    private JComboBox jComboBoxProject;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JList jListAvailGroups;
    private JList jListSetGroups;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPaneAvail;
    private JScrollPane jScrollPaneSet;
    private JSeparator jSeparator1;
    private JTextArea jTextAreaDescr;
    private JTextField jTextFieldName;
// End of variables declaration//GEN-END:variables

    private void move(boolean in) {
        // Moves the selected groups from one list to the other. It then sorts the available list,
        // and sorts the set list only when the set is unordered, so an ordered set gets moved
        // groups appended at its end. Afterwards it selects the moved groups in the destination
        // and updates the project combo.
        JList from = in ? jListAvailGroups : jListSetGroups;
        DefaultListModel fromModel = in ? availGroupModel : setGroupModel;
        JList to = in ? jListSetGroups : jListAvailGroups;
        DefaultListModel toModel = in ? setGroupModel : availGroupModel;

        moving = true;

        // The selection is read before the models change, because removing elements clears or
        // shifts the selection indices.
        Object[] selection = from.getSelectedValues();
        for (Object obj : selection) {
            fromModel.removeElement(obj);
            toModel.addElement(obj);
        }

        // now resort, if needed.
        DefaultListModel[] models = jCheckBoxIsOrdered.isSelected() ?
                new DefaultListModel[]{availGroupModel} :
                new DefaultListModel[]{availGroupModel, setGroupModel};
        for (DefaultListModel model : models) {
            Object[] arr = model.toArray();
            List list = new ArrayList(Arrays.asList(arr));
            Collections.sort(list, new JPanelGroups.TxGroupComparator());
            // A model is rebuilt only when sorting changed its order, which avoids needless model
            // events.
            if (!list.equals(Arrays.asList(arr))) {
                model.removeAllElements();
                for (Object elem : list) model.addElement(elem);
            }
        }

        from.clearSelection();
        to.clearSelection();

        // The indices are looked up after sorting, so they point to the moved groups' final
        // positions.
        int[] scrollIndices = new int[selection.length];
        for (int i = 0; i < scrollIndices.length; i++)
            scrollIndices[i] = toModel.indexOf(selection[i]);

        to.setSelectedIndices(scrollIndices);

        to.repaint();
        from.repaint();

        try {
            // Moving a project-bound group in narrows the combo to that project. Moving the last
            // such group out restores the full list.
            checkProjectCombo();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }

        moving = false;
    }

    /**
     * Moves the single selected set group one place up or down. It refuses when zero or several
     * groups are selected, and beeps at either end. For example, index 0 moving up beeps, while
     * index 2 moving up is removed and reinserted at 1.
     */
    private void moveSetPanel(boolean up) {
        if (jListSetGroups.getSelectedIndices().length != 1) {
            JOptionPane.showMessageDialog(this, "Select one group to move", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int index = jListSetGroups.getSelectedIndex();
        if (up && index == 0 || (!up && index == setGroupModel.size() - 1)) {
            getToolkit().beep();
            return;
        }

        TxGroup grp = (TxGroup) setGroupModel.remove(index);
        setGroupModel.add(up ? index - 1 : index + 1, grp);
        // Passing true also scrolls the list so that the moved group stays visible.
        jListSetGroups.setSelectedValue(grp, true);
        jListSetGroups.repaint();
    }

    private void jListSetGroupsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jListSetGroupsMouseClicked
        // groups can only be shown when opened from the taxa frame
        if (evt.getClickCount() > 1 && parent != null) jButtonShowGroupActionPerformed(null);
    }//GEN-LAST:event_jListSetGroupsMouseClicked

    private void jListAvailGroupsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jListAvailGroupsMouseClicked
        // A double-click on an available group moves the selected groups into the set.
        if (evt.getClickCount() > 1) jButtonMoveInActionPerformed(null);
    }//GEN-LAST:event_jListAvailGroupsMouseClicked

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogset.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jTextFieldNameKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldNameKeyTyped
        // SB.lenField is called on each typed key with the NAME_LEN limit, and a true result makes
        // a beep.
        if (SB.lenField(jTextFieldName, NAME_LEN, evt))
            getToolkit().beep();
    }//GEN-LAST:event_jTextFieldNameKeyTyped

    /**
     * Opens a frame for each selected group, and is only reachable when parent is set. A group
     * whose frame already exists has that frame restored, shown and placed at 50,50, and the loop
     * then ends. For example, with A not open and B open, A's frame is created and B's frame is
     * shown.
     */
    private void jButtonShowGroupActionPerformed(ActionEvent evt) {
        Object[] selection = jListSetGroups.getSelectedValues();
        for (Object obj : selection) {
            TxGroup grp = (TxGroup) obj;
            InternalFrameGroup frame;
            try {
                if ((frame = parent.getGroupFrame(grp)) != null) {
                    // setIcon can throw PropertyVetoException, which is printed and skips to the
                    // next group.
                    frame.setIcon(false);
                    frame.setVisible(true);
                    frame.setLocation(50, 50);
                    return; // only one
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                parent.createInternalFrameGroup(grp);
            } catch (PropertyVetoException e) {
                e.printStackTrace();
            } finally {
                // The cursor is reset on every pass, including the early return.
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    private void jCheckBoxIsOrderedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxIsOrderedActionPerformed
        // Only the move buttons change here. The current order of the set list is left as it is.
        enableMove();
    }//GEN-LAST:event_jCheckBoxIsOrderedActionPerformed

    private void jButtonUpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonUpActionPerformed
        moveSetPanel(true);
    }//GEN-LAST:event_jButtonUpActionPerformed

    private void jButtonDownActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDownActionPerformed
        moveSetPanel(false);
    }//GEN-LAST:event_jButtonDownActionPerformed

    private void jTextAreaDescrKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextAreaDescrKeyTyped
        // The description field uses the same key check with a limit of 255.
        if (SB.lenField(jTextAreaDescr, 255, evt))
            getToolkit().beep();
    }//GEN-LAST:event_jTextAreaDescrKeyTyped
}
