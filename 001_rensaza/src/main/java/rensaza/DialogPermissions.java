/*
 * Shows a Swing dialog that displays and edits the access level, the hidden flag and the user list
 * of one SBRestrictable object. The constructors build the widgets, then init reads the current
 * level with getAcm and selects the matching radio button. init also loads the user list into
 * TableModelAcl and runs permission checks, which may disable OK and explain why in a red label
 * and a tooltip. Add and Remove change only the in-memory set held by the table model; nothing
 * reaches the database until Save or OK. Both Save and OK turn the radio and checkbox state into a
 * number with getPerm and pass it to saveAcl, which checks and commits the list; OK then also
 * writes the level with updateAcm and commits again.
 */
package rensaza;

import com.stratadata.model3.db.DBType;
import com.stratadata.model3.user.Userdef;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.PanelTemplate;
import jsbchart.correlation.CorrelationTemplate;

import rensaza.userconnect.DialogSelectAnalyst;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBRestrictable;
import model3.SBdb;
import model3.TxGroup;
import model3.TxGroupSet;

import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * The dialog keeps the target object, the database and the chart manager in final fields for its
 * whole life, and every check and save goes through these three.
 */
public class DialogPermissions extends SBDialog {

    /**
     * Read-only table view of the user set. Rows follow the set's iteration order, which
     * LinkedHashSet keeps as insertion order, so row i is the i-th user added and new users appear
     * at the bottom.
     */
    private static class TableModelAcl extends AbstractTableModel {

        /**
         * Null means no list has been loaded, or it was cleared for a public level. getRowCount
         * then reports zero rows, and the dialog's handlers create a new set before adding to it.
         */
        LinkedHashSet<Userdef> acl;

        /**
         * Titles and widths are parallel arrays indexed by model column, and setupTable reads them
         * together, so both must keep the same length as getColumnCount, which comes from
         * titles.length.
         */
        static String[] titles = new String[]{"User ID", "Name", "Status"};
        static int[] widths = new int[]{20, 50, 20};

        @Override
        public int getColumnCount() {
            return titles.length;
        }

        @Override
        public int getRowCount() {
            if (acl == null) {
                return 0;
            }
            return acl.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            // potential performance cost here
            Userdef[] l = new Userdef[acl.size()];
            // toArray fills the presized array in iteration order, so l[row] is the row-th user.
            // The table only asks for rows below getRowCount, so acl is non-null whenever this
            // runs.
            l = acl.toArray(l);
            Userdef user = l[row];

            // Column 0 shows the abbreviation and column 1 the name. Any other column shows "Key
            // holder" when bit 0x400 of the user's privileges is set: priv 0x410 gives "Key
            // holder", while 0x010 gives an empty cell.
            switch (col) {
                case 0:
                    return user.getAbr();
                case 1:
                    return user.getName();
                default:
                    return ((user.getPriv() & 0x400) > 0) ? "Key holder" : "";
            }
        }

        /**
         * Does nothing. isCellEditable keeps the AbstractTableModel default of false, so the table
         * never offers editing, and the list changes only through Add and Remove.
         */
        @Override
        public void setValueAt(Object obj, int row, int col) {
            switch (col) {
                default:
            }
        }

        /**
         * Every column reports String, so the default string renderer draws all three.
         */
        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                default:
                    return (String.class);
            }
        }

        /**
         * Must run after the model has been set on the table, because it reads the table's column
         * model. convertColumnIndexToView maps each model index to its displayed position before
         * the title and preferred width are applied.
         */
        void setupTable(JTable table) {
            SB.setTableHeaderBold(table);
            for (int i = 0; i < getColumnCount(); i++) {
                TableColumn column = table.getColumnModel().getColumn(table.convertColumnIndexToView(i));
                column.setHeaderValue(titles[i]);
                column.setPreferredWidth(widths[i]);
            }
        }
    }

    /**
     * One model instance serves the dialog for its whole life; its acl set is the working copy
     * that Add, Remove and saveAcl change.
     */
    private final TableModelAcl model = new TableModelAcl();
    private final SBRestrictable dbObject;
    private final SBdb sbdb;
    private final ChartManager chartManager;

    /**
     * The four html texts describe each level beside the radio buttons; html lets the JLabel wrap
     * inside its fixed 185-pixel width.
     */
    private static final String publicRWText = "<html>Any unrestricted user can read & edit. No key holders required.</html>";
    private static final String publicROText = """
                                               <html>Can't be edited, but can be read by all. Can be unlocked by a key holder on the list.</html>""";
    private static final String restrictedRWText = """
                                                   <html>Users in list can read & edit. Hidden from other users.</html>""";
    private static final String restrictedROText = """
                                                   <html>Users in list can read. Hidden from other users.</html>""";
    /**
     * Cleared by init when the user may not change permissions, at the same point where OK is
     * disabled.
     */
    private boolean canUpdatePermissions = true;


    /**
     * Shows and edits the permission level and user list of a restrictable object.
     *
     * TxGroupSet is special category:
     *      prevent permission decrease if any memberGroup is higher permission
     *
     * Also checks CorrelationTemplate, ChartTemplate, PanelTemplate & BlockTemplate
     * against the items they contain or belong to.
     *
     * Ensures the user has key rights.
     */
    public DialogPermissions(Frame parent, boolean modal, SBdb db, SBRestrictable o, ChartManager chartManager) throws SQLException, SBException {
        super(parent, modal);
        this.dbObject = o;
        this.sbdb = db;
        this.chartManager = chartManager;
        // initComponents must run before init, because init selects radio buttons, fills labels
        // and sets up the table that initComponents creates.
        initComponents();
        init();
    }

    public DialogPermissions(Dialog parent, boolean modal, SBdb db, SBRestrictable o, ChartManager chartManager) throws SQLException, SBException {
        super(parent, modal);
        this.dbObject = o;
        this.sbdb = db;
        this.chartManager = chartManager;
        initComponents();
        init();
        // Only this constructor does this: when OK is still usable after init, Save is switched
        // off, so the list is saved together with the level through OK. When init has disabled OK,
        // Save stays enabled.
        if (jButtonOK.isEnabled()) {
            jButtonSaveAcl.setEnabled(false);
        }
    }

    private void init() throws SQLException, SBException {

        this.setTitle("Permissions : " + dbObject.toString());
        model.setupTable(jTableACL);

        // getAcm(true) gives the stored level, and the cases match the numbers that getPerm builds
        // (0, 128, 512, 1024), so the dialog opens on the current level. Only the non-public
        // levels load the user list from the database; for 0 acl stays null and the table is
        // empty. Any other value selects no radio button.
        switch (dbObject.getAcm(true)) {
            case 0:
                jRadioButtonPublicRW.setSelected(true);
                jLabelPriv.setText(publicRWText);
                // acl not needed
                break;
            case 128:
                jRadioButtonPublicRO.setSelected(true);
                jLabelPriv.setText(publicROText);
                setAcl();
                break;
            case 512:
                jRadioButtonRestrictedRO.setSelected(true);
                jLabelPriv.setText(restrictedROText);
                setAcl();
                break;
            case 1024:
                jRadioButtonRestrictedRW.setSelected(true);
                jLabelPriv.setText(restrictedRWText);
                setAcl();
                break;
            default:
        }

        // An object that can't be restricted keeps only the two public levels selectable.
        if (!dbObject.isRestrictable()) {
            jRadioButtonRestrictedRO.setEnabled(false);
            jRadioButtonRestrictedRW.setEnabled(false);
        }

        // The hidden checkbox is offered only when the object supports hiding, the database is SQL
        // Server and DialogCountryRoles finds the security function. In every other case the
        // checkbox stays disabled and unselected, so getPerm never adds bit 2.
        if (dbObject.isHideable()
            && sbdb.getDBType() == DBType.MSSQLSERVER
            && DialogCountryRoles.checkSecurityFunctionExists(sbdb)) {

            jCheckBoxHidden.setEnabled(true);
            if (dbObject.isHidden()) {
                jCheckBoxHidden.setSelected(true);
            }
        } else {
            jCheckBoxHidden.setEnabled(false);
        }

        // final checks that may set permission false based on simple rules

        if (sbdb.getUser().isReadOnly()) {
            // A read-only user gets a disabled OK with the standard denial text, and the database
            // lookups below are skipped.
            canUpdatePermissions = false;
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
            return;
        }

        // time to do db lookups
        String tooltip = "<html>This item is locked and you do not have permission to unlock it.";
        // The change is denied unless the user has privilege bit 0x40, or has key bit 0x400 and
        // the object is writable or restrictable. For example, priv 0x400 on an object where
        // canWrite is true passes. priv 0x400 where both canWrite and canRestrict are false is
        // denied. Any priv with 0x40 set goes straight on to the type checks.
        if (
            (sbdb.getUser().getPriv() & 0x40) == 0
            && ((sbdb.getUser().getPriv() & 0x400) == 0
                || (!dbObject.canWrite(sbdb, null)
                    && !dbObject.canRestrict(sbdb, null)))) {

            // not a key holder, or is a key holder but can't restrict. Enforce denied.
            canUpdatePermissions = false;
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(tooltip);
            return;

        } else {

            // fine so far, but also need to cover TxGroupSet, chartTemplate,
            // PanelTemplate & BlockTemplate cases.
            boolean OKenabled = jButtonOK.isEnabled();
            // A locked group may change only when none of the sets containing it are read-only.
            // Each read-only set is named in the tooltip.
            if (dbObject instanceof TxGroup) {

                if (!dbObject.canWrite(sbdb, null)) {
                    tooltip = """
                              <html>You can't change permissions on this group, as a member of the following read-only sets:<br>""";
                    TxGroup group = (TxGroup) dbObject;
                    for (TxGroupSet set : sbdb.getTxGroupSets(group)) {
                        if (!set.canWrite(sbdb, null)) {

                            // cannot allow permission change.
                            tooltip += set.getName() + "<br>";
                            OKenabled = false;
                        }
                    }
                }
            }

            // An unlocked set can't be changed while any of its groups is still writable. Each
            // such group is listed.
            if (dbObject instanceof TxGroupSet) {
                TxGroupSet set = (TxGroupSet) dbObject;
                if (set.canWrite(sbdb, null)) {
                    tooltip = """
                              <html>You can't lock this set because the following groups are unlocked:<br>""";

                    for (TxGroup group : set.getGroups()) {
                        if (group.canWrite(sbdb, null)) {
                            OKenabled = false;
                            tooltip += group.getName() + "<br>";
                        }
                    }
                }
            }

            // Only a writable chart template is checked. chartManager.getCanWrite returns the
            // unlocked elements as text; any non-empty text blocks OK and is appended to the
            // tooltip as it is.
            if (dbObject instanceof ChartTemplate
                && dbObject.canWrite(sbdb, null)) {
                ChartTemplate templ = (ChartTemplate) dbObject;

                // This lookup needs the manager, so a null manager aborts construction of the
                // dialog with an SBException.
                if (chartManager == null) {
                    throw new SBException("Chart manager null for chart template permissions");
                }

                tooltip = """
                          <html>You can't lock this chart template because the following elements are unlocked:<br>""";
                String s = chartManager.getCanWrite(templ);
                if (!s.isEmpty()) {
                    OKenabled = false;
                    tooltip += s;
                }
            }

            // A locked correlation template is blocked by each read-only chart that searchCharts
            // finds for its ID. The heading is set even for a writable template, but it is then
            // never shown, because OK stays enabled and the label is emptied.
            if (dbObject instanceof CorrelationTemplate) {
                tooltip = """
                          <html>You can't change permissions on this template, as a member of the following read-only charts:<br>""";
                CorrelationTemplate corrTemplate = (CorrelationTemplate) dbObject;
                if (!dbObject.canWrite(sbdb, null)) {
                    // check the charts this template is attached to
                    for (ChartTemplateBase templ : chartManager.searchCharts(corrTemplate.getID(), false)) {
                        if (!templ.canWrite(sbdb, null)) {
                            // cannot allow permission change.
                            tooltip += templ.getName() + "<br>";
                            OKenabled = false;
                        }
                    }
                }
            }

            // Block templates are checked in two directions: a locked block against the charts
            // that use it, and an unlocked block against its own panels.
            if (dbObject instanceof BlockTemplate) {
                BlockTemplate blockTemplate = (BlockTemplate) dbObject;
                if (!dbObject.canWrite(sbdb, null)) {
                    // check the charts this template is attached to
                    tooltip = """
                              <html>You can't change permissions on this template, as a member of the following read-only charts:<br>""";
                    for (ChartTemplateBase templ : chartManager.searchCharts(blockTemplate.getID(), false)) {
                        if (!templ.canWrite(sbdb, null)) {
                            // cannot allow permission change.
                            tooltip += templ.getName() + "<br>";
                            OKenabled = false;
                        }
                    }
                } else {
                    // check sub-items new permissions are OK
                    tooltip = """
                              <html>You can't change permissions on this template, because it contains the following unlocked panels:<br>""";
                    // Each panel ID is resolved through the chart manager. Only panels that are
                    // visible and still writable block the change; panels whose isVisible is false
                    // are skipped.
                    for (Integer panelID : blockTemplate.getPanelIDs()) {
                        PanelTemplate templ = chartManager.getPanelTemplate(panelID);
                        if (templ.isVisible() && templ.canWrite(sbdb, null)) {
                            // cannot allow permission change.
                            tooltip += templ.getName() + "<br>";
                            OKenabled = false;
                        }
                    }
                }
            }

            // A locked panel is blocked by each read-only block that searchBlocks lists for its
            // ID.
            if (dbObject instanceof PanelTemplate) {
                tooltip = """
                          <html>You can't change permissions on this panel template, as a member of the following read-only blocks:<br>""";
                PanelTemplate panelTemplate = (PanelTemplate) dbObject;
                if (!dbObject.canWrite(sbdb, null)) {
                    // check the blocks this panel is attached to

                    for (BlockTemplate templ : chartManager.searchBlocks(panelTemplate.getID())) {
                        if (!templ.canWrite(sbdb, null)) {
                            // cannot allow permission change.
                            tooltip += templ.getName() + "<br>";
                            OKenabled = false;
                        }
                    }
                }
            }

            // Closes the html opened by whichever heading was assigned last.
            tooltip += "</html>";

            // When the change is blocked, the same html reason goes to the OK tooltip and to the
            // red label under the levels. Otherwise the label is emptied, which replaces its
            // initial text.
            if (!OKenabled) {
                jButtonOK.setEnabled(false);
                jButtonOK.setToolTipText(tooltip);
                jLabelDeniedReason.setText(tooltip);
            } else {
                jLabelDeniedReason.setText("");
            }
        }

        // Packs again so that the label text set above counts toward the dialog size.
        pack();
    }

    private void setAcl() throws SQLException {
        // Copies the stored list into a new LinkedHashSet, so edits in the dialog change only this
        // copy until saveAcl writes it back. Duplicates collapse, and the returned order becomes
        // the row order.
        model.acl = new LinkedHashSet<>(dbObject.getAcl(sbdb));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")

    private void initComponents() {

        // All four level buttons share one ButtonGroup, so selecting one clears the others, and
        // getPerm sees at most one selected.
        buttonGroupLevel = new ButtonGroup();
        jPanel1 = new JPanel();
        jRadioButtonPublicRW = new JRadioButton();
        jRadioButtonPublicRO = new JRadioButton();
        jRadioButtonRestrictedRW = new JRadioButton();
        jRadioButtonRestrictedRO = new JRadioButton();
        jLabelPriv = new JLabel();
        jLabelDeniedReason = new JLabel();
        jCheckBoxHidden = new JCheckBox();
        jScrollPane1 = new JScrollPane();
        jTableACL = new JTable();
        jButtonAdd = new JButton();
        jButtonRemove = new JButton();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jSeparator1 = new JSeparator();
        jLabel2 = new JLabel();
        jButtonSaveAcl = new JButton();
        jSeparator2 = new JSeparator();

        // Closing the window disposes it just like Cancel, so anything not yet saved is dropped.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Permission Level", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));

        buttonGroupLevel.add(jRadioButtonPublicRW);
        jRadioButtonPublicRW.setText("Public Read/Write");
        jRadioButtonPublicRW.setFocusable(false);
        jRadioButtonPublicRW.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonPublicRWActionPerformed(evt);
            }
        });

        buttonGroupLevel.add(jRadioButtonPublicRO);
        jRadioButtonPublicRO.setText("Public Read Only");
        jRadioButtonPublicRO.setFocusable(false);
        jRadioButtonPublicRO.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonPublicROActionPerformed(evt);
            }
        });

        buttonGroupLevel.add(jRadioButtonRestrictedRW);
        jRadioButtonRestrictedRW.setText("Restricted Read/Write");
        jRadioButtonRestrictedRW.setFocusable(false);
        jRadioButtonRestrictedRW.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonRestrictedRWActionPerformed(evt);
            }
        });

        buttonGroupLevel.add(jRadioButtonRestrictedRO);
        jRadioButtonRestrictedRO.setText("Restricted Read Only");
        jRadioButtonRestrictedRO.setFocusable(false);
        jRadioButtonRestrictedRO.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonRestrictedROActionPerformed(evt);
            }
        });

        jLabelPriv.setForeground(new Color(51, 102, 204));
        jLabelPriv.setText("jLabel7");

        jLabelDeniedReason.setForeground(new Color(204, 0, 0));
        jLabelDeniedReason.setText("jLabel1");

        jCheckBoxHidden.setText("Hidden from unauthorised users");
        jCheckBoxHidden.setToolTipText("Prevents access from users assigned role in SQL server");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelDeniedReason, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jRadioButtonRestrictedRO)
                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jRadioButtonPublicRW, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jRadioButtonPublicRO)
                                            .addComponent(jRadioButtonRestrictedRW))
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addComponent(jCheckBoxHidden, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.RELATED)))
                        .addComponent(jLabelPriv, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Links the four radio buttons to one width, and below to one height, so they line up in
        // their column.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jRadioButtonPublicRO, jRadioButtonPublicRW, jRadioButtonRestrictedRO, jRadioButtonRestrictedRW});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jLabelPriv, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jRadioButtonPublicRW)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonPublicRO)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonRestrictedRW)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonRestrictedRO)))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxHidden)
                .addPreferredGap(ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
                .addComponent(jLabelDeniedReason, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
        );
        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jRadioButtonPublicRO, jRadioButtonPublicRW, jRadioButtonRestrictedRO, jRadioButtonRestrictedRW});

        // The table shows the shared model, so fireTableDataChanged calls on that model refresh
        // this view.
        jTableACL.setModel(model);
        jScrollPane1.setViewportView(jTableACL);

        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonRemove.setText("Remove");
        jButtonRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabel2.setForeground(new Color(51, 102, 204));
        jLabel2.setText("Users & Key holders:");

        // Save writes only the user list, through saveAcl, without the level update that OK also
        // performs.
        jButtonSaveAcl.setText("Save");
        jButtonSaveAcl.setToolTipText("Updates users and key holders in database");
        jButtonSaveAcl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveAclActionPerformed(evt);
            }
        });

        // The main layout stacks the level panel, the list label, the table with its
        // Add/Remove/Save column, a separator and the OK/Help/Cancel row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jButtonRemove, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonSaveAcl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jSeparator2)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // OK, Help and Cancel share one width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonHelp, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addGap(8, 8, 8)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAdd)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonRemove)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonSaveAcl))
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonHelp)
                    .addComponent(jButtonOK))
                .addGap(20, 20, 20))
        );

        pack();
    }

    /**
     * Disposes without saving. List changes already written by Save stay committed.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {

        try {
            // The list is saved and committed first. If saveAcl refuses, for example because the
            // public clear wasn't confirmed or there is no key holder, the method returns before
            // the level changes and the dialog stays open. If updateAcm then throws, the list
            // committed by saveAcl stays stored alongside the old level.
            int perm = getPerm();
            if (!saveAcl(perm)) {
                return;
            }
            // The level, including bit 2 when hidden is chosen, is written here and stored by a
            // second commit; any of the three caught exceptions shows the error and leaves the
            // dialog open.
            dbObject.updateAcm(sbdb, null, perm);
            sbdb.commit();
            setOK();
        } catch (SBException | SQLException | SBPermissionException sbe) {
            SbugsExceptionHandler.showStackError("Error saving permissions", sbe, this);
        }

    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        FrameRensaza.openHelp("dialogpermissions.html");
    }

    private void jButtonAddActionPerformed(ActionEvent evt) {
        try {
            // The modal analyst picker blocks until it is closed; a null selectedUser means
            // nothing was picked.
            DialogSelectAnalyst dialog = new DialogSelectAnalyst(this, true, sbdb, false);
            dialog.setVisible(true);
            if (dialog.selectedUser == null) {
                return;
            }
            // The set is created on demand, because a public object starts with acl null. A user
            // the set already contains is reported instead of being added twice.
            if (model.acl == null) {
                model.acl = new LinkedHashSet<>();
            }
            if (!model.acl.contains(dialog.selectedUser)) {
                model.acl.add(dialog.selectedUser);
                model.fireTableDataChanged();
            } else {
                JOptionPane.showMessageDialog(this, "User already in list!", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            }
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    private void jButtonRemoveActionPerformed(ActionEvent evt) {
        // Warns and returns when there is no list, the list is empty or no row is selected.
        if (model.acl == null
            || model.acl.isEmpty()
            || jTableACL.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No row selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Users are gathered first and removed afterwards, because removing inside the index loop
        // would shift positions. With rows 0 and 2 selected in [A, B, C], removing A first would
        // leave index 2 out of range. Each index is looked up in a fresh toArray of the still
        // unchanged set, which matches the table's row order.
        ArrayList<Userdef> toRemove = new ArrayList<>();
        int[] selectedRows = jTableACL.getSelectedRows();

        for (int i : selectedRows) {
            toRemove.add((Userdef) model.acl.toArray()[i]);
        }

        for (Userdef user : toRemove) {
            model.acl.remove(user);
        }

        model.fireTableDataChanged();
    }

    /**
     * The four level handlers only change the explanation text. The chosen level is read later by
     * getPerm, when Save or OK is pressed.
     */
    private void jRadioButtonPublicRWActionPerformed(ActionEvent evt) {
        jLabelPriv.setText(publicRWText);
    }

    private void jRadioButtonPublicROActionPerformed(ActionEvent evt) {
        jLabelPriv.setText(publicROText);
    }

    private void jRadioButtonRestrictedRWActionPerformed(ActionEvent evt) {
        jLabelPriv.setText(restrictedRWText);
    }

    private void jRadioButtonRestrictedROActionPerformed(ActionEvent evt) {
        jLabelPriv.setText(restrictedROText);
    }

    private void jButtonSaveAclActionPerformed(ActionEvent evt) {
        try {
            // Saves the list under the level currently selected and commits, but never calls
            // updateAcm, so the stored level stays unchanged until OK. When saveAcl refuses, the
            // method returns quietly without the confirmation message.
            if (!saveAcl(getPerm())) {
                return;
            }
            JOptionPane.showMessageDialog(this, "Values saved", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } catch (SBException | SQLException | SBPermissionException sbe) {
            SbugsExceptionHandler.showStackError("Error saving permissions", sbe, this);
        }
    }

    /**
     * Builds the level number from the radio buttons. Public Read/Write, or no selection at all,
     * gives 0; the other three give 128, 512 and 1024, the same mapping that init reads. A
     * selected hidden checkbox ORs in bit 2: Restricted Read Only plus hidden gives 512 | 2 = 514,
     * and Public Read/Write plus hidden gives 2.
     */
    private int getPerm() {
        int perm = 0;
        if (jRadioButtonPublicRO.isSelected()) {
            perm = 128;
        } else if (jRadioButtonRestrictedRO.isSelected()) {
            perm = 512;
        } else if (jRadioButtonRestrictedRW.isSelected()) {
            perm = 1024;
        }
        if (jCheckBoxHidden.isSelected()) {
            perm = perm | 2;
        }
        return perm;
    }

    /**
     * Whenever permission level is not public (i.e. key holders only...) must
     * ask if adding current user to list.
     *
     */
    private boolean saveAcl(int perm) throws SQLException, SBException, SBPermissionException {
        // Both 0 and 2 count as public, the second being public with the hidden bit. A non-empty
        // list needs a YES before it is discarded; the list then becomes null, and setAcl receives
        // null.
        if (perm == 0
            || perm == 2) {

            if (model.acl != null
                && !model.acl.isEmpty()) {
                String msg = """
                             No key holders are required for 'public' level.
                             All users will be cleared from list.
                             Continue?""";
                if (JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return false;
                }
            }
            model.acl = null;
        } else {
            // Non-public levels need a list, so one is created when the object was public until
            // now.
            if (model.acl == null) {
                model.acl = new LinkedHashSet<>();
            }
            // When the current user isn't in the list they are asked: YES adds them, and NO
            // carries on without them.
            if (!model.acl.contains(sbdb.getUser())) {
                int opt = JOptionPane.showConfirmDialog(this, "Do you want to add yourself to the list of users?", this.getTitle(), JOptionPane.YES_NO_OPTION);

                if (opt == JOptionPane.CANCEL_OPTION) {
                    return false;
                } else if (opt == JOptionPane.YES_OPTION) {
                    model.acl.add(sbdb.getUser());
                } // can continue if no
            }

            // An empty list is refused before the key-holder scan runs.
            if (model.acl.isEmpty()) {
                JOptionPane.showMessageDialog(this, "You must select at least one key user.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // At least one member must carry key bit 0x400, the same bit that the Status column
            // shows, and the loop stops at the first one found. For example, a list of users with
            // priv 0x010 and 0x410 passes on the second user.
            Iterator<Userdef> it = model.acl.iterator();
            boolean keyFound = false;
            while (it.hasNext()) {
                Userdef user = it.next();
                if ((user.getPriv() & 0x400) > 0) {
                    keyFound = true;
                    break;
                }
            }
            if (!keyFound) {
                JOptionPane.showMessageDialog(this, "You must select at least one key user.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
                return false;
            }

        }
        // Writes the list with the level and commits. This point is reached only after the checks
        // above, so the stored list is either null for a public level or non-empty with at least
        // one key holder.
        dbObject.setAcl(sbdb, model.acl, perm);
        sbdb.commit();
        return true;
    }
    /**
     * Widget fields created in initComponents, whose state init and the handlers read.
     */
    private ButtonGroup buttonGroupLevel;
    private JButton jButtonAdd;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonRemove;
    private JButton jButtonSaveAcl;
    private JCheckBox jCheckBoxHidden;
    private JLabel jLabel2;
    private JLabel jLabelDeniedReason;
    private JLabel jLabelPriv;
    private JPanel jPanel1;
    private JRadioButton jRadioButtonPublicRO;
    private JRadioButton jRadioButtonPublicRW;
    private JRadioButton jRadioButtonRestrictedRO;
    private JRadioButton jRadioButtonRestrictedRW;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTable jTableACL;
}
