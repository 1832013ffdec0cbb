/*
 * Provides a modal Swing dialog for viewing and changing the access level of one restrictable
 * database object, and the list of users and key holders attached to it. The constructors build
 * the widgets, then init reads the object's current level, selects the matching radio button and
 * loads the user list into a table model. init then runs the privilege and dependency checks,
 * which can disable OK and explain why. OK turns the radio buttons and hidden checkbox into a
 * numeric level, has saveAcl validate and commit the list, then writes and commits the level; Save
 * writes only the list. The dialog and its table model share one user set, which the dialog edits
 * directly and then refreshes.
 */
package rensaza;

import com.stratadata.model3.db.DBType;
import com.stratadata.model3.user.Userdef;
import com.stratadata.util.ui.HelpUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.JOptionPane;
import javax.swing.JTable;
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
 * The dialog works on one object, fixed at construction. Callers of a modal instance read isOK
 * after it returns to learn whether a full save went through.
 */
public class DialogPermissions extends javax.swing.JDialog {
    /**
     * Every check in init and both save paths read or write this object's level and user list.
     */
    private final SBRestrictable dbObject;
    /**
     * Database session that supplies the current user, the database type, object lookups and the
     * commit after each write.
     */
    private final SBdb sbdb;

    /**
     * Read-only three-column view over a user set. The dialog assigns and mutates acl itself and
     * then calls fireTableDataChanged so the JTable redraws.
     */
    private static class TableModelAcl extends AbstractTableModel {
        /**
         * Null means no list: the object starts at public read/write, or a public save has cleared
         * it. LinkedHashSet keeps insertion order, so row indices stay stable between getValueAt
         * and the remove handler, and it drops duplicates.
         */
        LinkedHashSet<Userdef> acl;
        /**
         * Parallel arrays indexed by model column, paired by setupTable; the widths are preferred
         * widths that the layout scales to fit.
         */
        static String[] titles = new String[]{"User ID", "Name", "Status"};
        static int[] widths = new int[] {20, 50, 20};

        @Override
        public int getColumnCount () {
            return titles.length;
        }

        @Override
        public int getRowCount () {
            // A null list shows as an empty table instead of throwing.
            if (acl == null)
                return 0;
            return acl.size();
        }

        @Override
        public Object getValueAt (int row, int col) {
            // The set has no index access, so each call copies it to an array; the cost is linear
            // in the list size for every cell painted.
            Userdef[] l = new Userdef[acl.size()];
            l = acl.toArray(l);
            // Row numbers follow insertion order, so the third user added is row 2.
            Userdef user = l[row];
            switch (col) {
            case 0:
                return user.getAbr();
            case 1:
                return user.getName();
            // Handles column 2 and any index beyond it.
            default:
                // 0x400 marks a key holder
                return (user.getPriv() & 0x400) > 0 ? "Key holder" : "";
            }
        }

        /**
         * AbstractTableModel reports every cell as not editable, so the table never edits through
         * this method, and the empty switch changes nothing.
         */
        @Override
        public void setValueAt (Object obj, int row, int col) {
            switch (col) {
            }
        }

        /**
         * Every column is reported as String, matching the values getValueAt returns.
         */
        @Override
        public Class getColumnClass (int c) {
            switch (c) {
            default:
                return String.class;
            }
        }

        /**
         * Labels each column and sets its preferred width. The model index is converted to a view
         * index so the right column is labelled even if columns have been moved.
         */
        void setupTable (JTable table) {
            SB.setTableHeaderBold(table);
            for (int i = 0; i < getColumnCount(); i++) {
                TableColumn column = table.getColumnModel().getColumn(table.convertColumnIndexToView(i));
                column.setHeaderValue(titles[i]);
                column.setPreferredWidth(widths[i]);
            }
        }


    }

    /**
     * Created by a field initializer, which runs before the constructor body, so initComponents
     * can already hand it to jTableACL.
     */
    private final TableModelAcl model = new TableModelAcl();
    /**
     * Used only when dbObject is one of the chart template types. For a writable ChartTemplate,
     * init throws SBException if this is null.
     */
    private final ChartManager chartManager;
    /**
     * HTML text shown in jLabelPriv for each level, set by init and by the radio handlers. The
     * html wrapper lets the label wrap inside its fixed 185-pixel width.
     */
    private static final String publicRWText = "<html>Any unrestricted user can read & edit. No key holders required.</html>";
    private static final String publicROText = "<html>Can't be edited, but can be read by all. Can be unlocked by a key holder on the list.</html>";
    private static final String restrictedRWText = "<html>Users in list can read & edit. Hidden from other users.</html>";
    private static final String restrictedROText = "<html>Users in list can read. Hidden from other users.</html>";
    /**
     * Cleared by init on the same paths that disable OK.
     */
    private boolean canUpdatePermissions = true;
    /**
     * Set only after the OK handler has saved and committed both the list and the level. Cancel,
     * closing the window and errors all leave it false.
     */
    private boolean isOK = false;

    public boolean isOK () {
        return isOK;
    }

    /**
     * Creates new form DialogPermissions
     */
    public DialogPermissions (java.awt.Frame parent, boolean modal, SBdb db, SBRestrictable o, ChartManager chartManager) throws SQLException, SBException {
        // The fields are assigned before initComponents and init because init reads them, and
        // initComponents must run first because init sets the state of the widgets it creates.
        super(parent, modal);
        dbObject = o;
        sbdb = db;
        this.chartManager = chartManager;
        initComponents();
        init();
    }

    /**
     * Same as the frame constructor, except that if OK is still enabled after init, Save is
     * disabled, so the list can only be written together with the level through OK. If init
     * disabled OK, Save stays enabled.
     */
    public DialogPermissions (java.awt.Dialog parent, boolean modal, SBdb db, SBRestrictable o, ChartManager chartManager) throws SQLException, SBException {
        super(parent, modal);
        dbObject = o;
        sbdb = db;
        this.chartManager = chartManager;
        initComponents();
        init();
        if (jButtonOK.isEnabled())
            jButtonSaveAcl.setEnabled(false);
    }

    /**
     * Sets the title, reflects the stored level in the radio buttons, then narrows what the user
     * may do. A stored level other than the four cases leaves no radio button selected, and
     * getPerm then returns 0 or 2.
     */
    private void init () throws SQLException, SBException {
        setTitle("Permissions : " + dbObject.toString());

        model.setupTable(jTableACL);
        // 0 is public read/write, 128 public read-only, 512 restricted read-only and 1024
        // restricted read/write. These are the same numbers getPerm writes back.
        switch (dbObject.getAcm(true)) {
        // Public read/write loads no list, so acl stays null and the table shows no rows.
        case 0:
            jRadioButtonPublicRW.setSelected(true);
            jLabelPriv.setText(publicRWText);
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
        }

        // Objects that can't be restricted keep only the two public levels.
        if (!dbObject.isRestrictable()) {
            jRadioButtonRestrictedRO.setEnabled(false);
            jRadioButtonRestrictedRW.setEnabled(false);
        }
        // The hidden option is offered only for hideable objects on SQL Server where
        // DialogCountryRoles finds its security function. Otherwise the box stays disabled and
        // unselected, so getPerm never adds the hidden flag.
        if (dbObject.isHideable() && sbdb.getDBType() == DBType.MSSQLSERVER && DialogCountryRoles.checkSecurityFunctionExists(sbdb)) {
            jCheckBoxHidden.setEnabled(true);
            if (dbObject.isHidden())
                jCheckBoxHidden.setSelected(true);
        } else {
            jCheckBoxHidden.setEnabled(false);
        }

        // Read-only users get a disabled OK with the standard denial reason. The early return
        // skips the dependency checks and the final pack.
        if (sbdb.getUser().isReadOnly()) {
            canUpdatePermissions = false;
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
            return;
        }

        // Default reason for the privilege test below. Later branches replace it with their own
        // header.
        String tooltip = "<html>This item is locked and you do not have permission to unlock it.";
        // Denies the change when the user lacks privilege bit 0x40 and is either not a key holder
        // (0x400) or the object is neither writable nor restrictable. For example, priv 0x400 on a
        // writable object passes, and priv 0 is always denied here.
        if ((sbdb.getUser().getPriv() & 0x40) == 0 && ((sbdb.getUser().getPriv() & 0x400) == 0 || !dbObject.canWrite(sbdb, null) && !dbObject.canRestrict(sbdb, null))) {
            canUpdatePermissions = false;
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(tooltip);
            return;
        }

        // True at this point, because both disabling paths above return. Each branch below can
        // clear it and append offending names to the tooltip.
        boolean OKenabled = jButtonOK.isEnabled();
        // A read-only group is blocked by every read-only set that contains it. If none of those
        // sets is read-only, the tooltip is replaced but OK stays enabled, and the label is
        // cleared at the end.
        if (dbObject instanceof TxGroup && !dbObject.canWrite(sbdb, null)) {
            tooltip = "<html>You can't change permissions on this group, as a member of the following read-only sets:<br>";
            TxGroup group = (TxGroup) dbObject;
            for (TxGroupSet set : sbdb.getTxGroupSets(group)) {
                if (!set.canWrite(sbdb, null)) {
                    tooltip += set.getName() + "<br>";
                    OKenabled = false;
                }
            }
        }

        // A writable set can't be locked while any of its groups is still writable; each such
        // group is listed. The check runs whichever level the user later picks.
        if (dbObject instanceof TxGroupSet) {
            TxGroupSet set = (TxGroupSet) dbObject;
            if (set.canWrite(sbdb, null)) {
                tooltip = "<html>You can't lock this set because the following groups are unlocked:<br>";
                for (TxGroup group : set.getGroups()) {
                    if (group.canWrite(sbdb, null)) {
                        OKenabled = false;
                        tooltip += group.getName() + "<br>";
                    }
                }
            }
        }

        // getCanWrite returns the unlocked elements as text, with an empty string meaning none.
        // Any other string disables OK and is appended unchanged.
        if (dbObject instanceof ChartTemplate && dbObject.canWrite(sbdb, null)) {
            ChartTemplate templ = (ChartTemplate) dbObject;
            if (chartManager == null)
                throw new SBException("Chart manager null for chart template permissions");
            tooltip = "<html>You can't lock this chart template because the following elements are unlocked:<br>";
            String s = chartManager.getCanWrite(templ);
            if (!s.isEmpty()) {
                OKenabled = false;
                tooltip += s;
            }
        }

        // For a read-only correlation template, every read-only chart that searchCharts finds for
        // its ID blocks the change. The header is set even for a writable template, but it is only
        // shown if OK ends up disabled.
        if (dbObject instanceof CorrelationTemplate) {
            tooltip = "<html>You can't change permissions on this template, as a member of the following read-only charts:<br>";
            CorrelationTemplate corrTemplate = (CorrelationTemplate) dbObject;
            if (!dbObject.canWrite(sbdb, null)) {
                for (ChartTemplateBase templ : chartManager.searchCharts(corrTemplate.getID(), false)) {
                    if (!templ.canWrite(sbdb, null)) {
                        tooltip += templ.getName() + "<br>";
                        OKenabled = false;
                    }
                }
            }
        }

        // A read-only block is blocked by read-only charts that use it. A writable block is
        // blocked by its visible, writable panels, and invisible panels are ignored.
        if (dbObject instanceof BlockTemplate) {
            BlockTemplate blockTemplate = (BlockTemplate) dbObject;
            if (!dbObject.canWrite(sbdb, null)) {
                tooltip = "<html>You can't change permissions on this template, as a member of the following read-only charts:<br>";
                for (ChartTemplateBase templ : chartManager.searchCharts(blockTemplate.getID(), false)) {
                    if (!templ.canWrite(sbdb, null)) {
                        tooltip += templ.getName() + "<br>";
                        OKenabled = false;
                    }
                }
            } else {
                tooltip = "<html>You can't change permissions on this template, because it contains the following unlocked panels:<br>";
                for (Integer panelID : blockTemplate.getPanelIDs()) {
                    PanelTemplate templ = chartManager.getPanelTemplate(panelID);
                    if (templ.isVisible() && templ.canWrite(sbdb, null)) {
                        tooltip += templ.getName() + "<br>";
                        OKenabled = false;
                    }
                }
            }
        }

        // A read-only panel is blocked by every read-only block that searchBlocks returns for its
        // ID.
        if (dbObject instanceof PanelTemplate) {
            tooltip = "<html>You can't change permissions on this panel template, as a member of the following read-only blocks:<br>";
            PanelTemplate panelTemplate = (PanelTemplate) dbObject;
            if (!dbObject.canWrite(sbdb, null)) {
                for (BlockTemplate templ : chartManager.searchBlocks(panelTemplate.getID())) {
                    if (!templ.canWrite(sbdb, null)) {
                        tooltip += templ.getName() + "<br>";
                        OKenabled = false;
                    }
                }
            }
        }

        // Closes the HTML. The same reason goes on the OK tooltip and in the red label, and pack
        // then resizes the dialog to fit the label.
        tooltip += "</html>";
        if (!OKenabled) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(tooltip);
            jLabelDeniedReason.setText(tooltip);
        } else {
            jLabelDeniedReason.setText("");
        }
        pack();
    }

    /**
     * Copies the returned list into a fresh set, so adds and removes in the dialog don't alter
     * that collection until saveAcl writes it back.
     */
    private void setAcl () throws SQLException {
        model.acl = new LinkedHashSet<>(dbObject.getAcl(sbdb));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jRadioButtonPublicRW = new javax.swing.JRadioButton();
        jRadioButtonPublicRO = new javax.swing.JRadioButton();
        jRadioButtonRestrictedRW = new javax.swing.JRadioButton();
        jRadioButtonRestrictedRO = new javax.swing.JRadioButton();
        jLabelPriv = new javax.swing.JLabel();
        jLabelDeniedReason = new javax.swing.JLabel();
        jCheckBoxHidden = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableACL = new javax.swing.JTable();
        jButtonAdd = new javax.swing.JButton();
        jButtonRemove = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel2 = new javax.swing.JLabel();
        jButtonSaveAcl = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();
        buttonGroupLevel = new javax.swing.ButtonGroup();

        // Closing the window disposes it just like Cancel, so isOK stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Permission Level"));

        jRadioButtonPublicRW.setText("Public Read/Write");
        jRadioButtonPublicRW.setFocusable(false);
        jRadioButtonPublicRW.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonPublicRWActionPerformed(evt);
            }
        });

        jRadioButtonPublicRO.setText("Public Read Only");
        jRadioButtonPublicRO.setFocusable(false);
        jRadioButtonPublicRO.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonPublicROActionPerformed(evt);
            }
        });

        jRadioButtonRestrictedRW.setText("Restricted Read/Write");
        jRadioButtonRestrictedRW.setFocusable(false);
        jRadioButtonRestrictedRW.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonRestrictedRWActionPerformed(evt);
            }
        });

        jRadioButtonRestrictedRO.setText("Restricted Read Only");
        jRadioButtonRestrictedRO.setFocusable(false);
        jRadioButtonRestrictedRO.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonRestrictedROActionPerformed(evt);
            }
        });

        jLabelPriv.setForeground(new java.awt.Color(51, 102, 204));
        jLabelPriv.setText("jLabel7");

        jLabelDeniedReason.setForeground(new java.awt.Color(204, 0, 0));
        jLabelDeniedReason.setText("jLabel1");

        jCheckBoxHidden.setText("Hidden from unauthorised users");
        jCheckBoxHidden.setToolTipText("Prevents access from users assigned role in SQL server");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelDeniedReason, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxHidden, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jRadioButtonRestrictedRO)
                                    .addComponent(jRadioButtonPublicRW, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jRadioButtonPublicRO)
                                    .addComponent(jRadioButtonRestrictedRW))
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelPriv, javax.swing.GroupLayout.PREFERRED_SIZE, 185, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Gives the four level buttons the same width, so they line up in a column next to the
        // description label.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jRadioButtonPublicRO, jRadioButtonPublicRW, jRadioButtonRestrictedRO, jRadioButtonRestrictedRW});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jLabelPriv, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jRadioButtonPublicRW)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonPublicRO)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonRestrictedRW)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonRestrictedRO)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxHidden)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelDeniedReason, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jRadioButtonPublicRO, jRadioButtonPublicRW, jRadioButtonRestrictedRO, jRadioButtonRestrictedRW});

        // The table shows the shared model field; init later sets up its headers through
        // setupTable.
        jTableACL.setModel(model);
        jScrollPane1.setViewportView(jTableACL);

        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonRemove.setText("Remove");
        jButtonRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabel2.setForeground(new java.awt.Color(51, 102, 204));
        jLabel2.setText("Users & Key holders:");

        jButtonSaveAcl.setText("Save");
        jButtonSaveAcl.setToolTipText("Updates users and key holders in database");
        jButtonSaveAcl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveAclActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jButtonRemove, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonAdd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonSaveAcl, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jSeparator2)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addGap(8, 8, 8)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAdd)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemove)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonSaveAcl))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 105, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonHelp)
                    .addComponent(jButtonOK))
                .addGap(20, 20, 20))
        );

        // This first pack sizes the empty form. init packs again after filling in the denial
        // reason.
        pack();
        setLocationRelativeTo(getOwner());
        // The ButtonGroup makes the level choice exclusive, which getPerm relies on when it tests
        // the buttons in order.
        buttonGroupLevel.add(jRadioButtonPublicRW);
        buttonGroupLevel.add(jRadioButtonPublicRO);
        buttonGroupLevel.add(jRadioButtonRestrictedRW);
        buttonGroupLevel.add(jRadioButtonRestrictedRO);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Closes without writing the level or the table edits. A list already committed through Save
     * stays in the database.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Writes the list and then the level as two commits: saveAcl commits the list before updateAcm
     * runs. Any listed exception shows a stack dialog and keeps the dialog open.
     */
    private void jButtonOKActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        try {
            int perm = getPerm();

            // False means the user declined a prompt or validation failed. The dialog stays open
            // and the level is not written.
            if (!saveAcl(perm))
                return;
            dbObject.updateAcm(sbdb, null, perm);
            sbdb.commit();
            isOK = true;
            dispose();
        } catch (SBException | SQLException | SBPermissionException sbe) {
            SbugsExceptionHandler.showStackError("Error saving permissions", sbe, this);
            return;
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Opens the help page for this dialog.
     */
    private void jButtonHelpActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogpermissions.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Shows a modal picker and blocks until it closes; a null selectedUser means nothing was
     * chosen. The list is created on demand because a public read/write object starts with acl
     * null.
     */
    private void jButtonAddActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        try {
            DialogSelectAnalyst dialog = new DialogSelectAnalyst(this, true, sbdb, false);
            dialog.setVisible(true);
            if (dialog.selectedUser == null)
                return;
            if (model.acl == null)
                model.acl = new LinkedHashSet<>();
            // The duplicate test uses the set's contains, so it depends on Userdef equality. A
            // repeat gets a warning instead of being silently dropped.
            if (!model.acl.contains(dialog.selectedUser)) {
                model.acl.add(dialog.selectedUser);
                model.fireTableDataChanged();
            } else {
                JOptionPane.showMessageDialog (this, "User already in list!", getTitle(), JOptionPane.WARNING_MESSAGE);
            }
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    /**
     * Needs a non-empty list and at least one selected row. No row sorter is installed, so table
     * row numbers equal model rows.
     */
    private void jButtonRemoveActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveActionPerformed
        if (model.acl == null || model.acl.isEmpty() || jTableACL.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog (this, "No row selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Collects the users before removing any, because removing by index would shift later
        // rows. With rows 0 and 1 selected, removing row 0 first would move the old row 1 to index
        // 0.
        ArrayList<Userdef> toRemove = new ArrayList<>();
        for (int i : jTableACL.getSelectedRows())
            toRemove.add((Userdef)model.acl.toArray()[i]);
        for (Userdef user : toRemove)
            model.acl.remove(user);
        model.fireTableDataChanged();
    }//GEN-LAST:event_jButtonRemoveActionPerformed

    /**
     * The radio handlers only update the description. The chosen level is read by getPerm when
     * saving.
     */
    private void jRadioButtonPublicRWActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPublicRWActionPerformed
        jLabelPriv.setText(publicRWText);
    }//GEN-LAST:event_jRadioButtonPublicRWActionPerformed

    private void jRadioButtonPublicROActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPublicROActionPerformed
        jLabelPriv.setText(publicROText);
    }//GEN-LAST:event_jRadioButtonPublicROActionPerformed

    private void jRadioButtonRestrictedRWActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonRestrictedRWActionPerformed
        jLabelPriv.setText(restrictedRWText);
    }//GEN-LAST:event_jRadioButtonRestrictedRWActionPerformed

    private void jRadioButtonRestrictedROActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonRestrictedROActionPerformed
        jLabelPriv.setText(restrictedROText);
    }//GEN-LAST:event_jRadioButtonRestrictedROActionPerformed

    /**
     * Writes only the list, under the level currently selected; saveAcl commits it. The object's
     * level is left unchanged until OK.
     */
    private void jButtonSaveAclActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveAclActionPerformed
        try {
            if (!saveAcl(getPerm()))
                return;
            JOptionPane.showMessageDialog (this, "Values saved", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } catch (SBException | SQLException | SBPermissionException sbe) {
            SbugsExceptionHandler.showStackError("Error saving permissions", sbe, this);
            return;
        }
    }//GEN-LAST:event_jButtonSaveAclActionPerformed

    /**
     * Turns the selection into a level number. Restricted read/write with hidden checked gives
     * 1024 | 2 = 1026, and public read/write with hidden gives 2.
     */
    private int getPerm () {
        // Work out perm level from radio buttons
        int perm = 0;
        if (jRadioButtonPublicRO.isSelected())
            perm = 128;
        else if (jRadioButtonRestrictedRO.isSelected())
            perm = 512;
        else if (jRadioButtonRestrictedRW.isSelected())
            perm = 1024;
        // Hidden flag
        if (jCheckBoxHidden.isSelected())
            perm |= 2;
        return perm;
    }

    /**
     * Validates the list for the given level, writes it and commits. It returns false without
     * writing when the user declines a prompt or the list lacks a key holder.
     */
    private boolean saveAcl (int perm) throws SQLException, SBException, SBPermissionException {
        // Only public read/write, with or without the hidden flag, clears the list. Public
        // read-only (128) takes the else branch and needs a key holder, as publicROText says.
        if (perm == 0 || perm == 2) {
            // Clear the list of users
            if (model.acl != null && !model.acl.isEmpty()) {
                String msg =
                           "No key holders are required for 'public' level.\n" +
                           "All users will be cleared from list.\n" +
                           "Continue?";
                if (JOptionPane.showConfirmDialog (this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
                    return false;
            }
            // Null is the cleared list that setAcl receives for the public levels; getRowCount
            // shows null as zero rows.
            model.acl = null;
        } else {
            // Offer to add self to the ACL, and require at least one key holder
            if (model.acl == null)
                model.acl = new LinkedHashSet<>();
            // Prompts on every save while the current user is not in the list. Yes adds the user,
            // and any other answer continues without them.
            if (!model.acl.contains(sbdb.getUser())) {
                int opt = JOptionPane.showConfirmDialog (this, "Do you want to add yourself to the list of users?", getTitle(), JOptionPane.YES_NO_OPTION);
                if (opt == JOptionPane.CANCEL_OPTION)
                    return false;
                else if (opt == JOptionPane.YES_OPTION)
                    model.acl.add(sbdb.getUser());
            }
            // The empty check comes before the key holder scan and gives the same warning.
            if (model.acl.isEmpty()) {
                JOptionPane.showMessageDialog(this, "You must select at least one key user.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            // Stops at the first user with bit 0x400. For example, two users without that bit
            // produce the warning and return false.
            boolean keyFound = false;
            for (Iterator<Userdef> it = model.acl.iterator(); it.hasNext();) {
                Userdef user = it.next();
                if ((user.getPriv() & 0x400) > 0) {
                    keyFound = true;
                    break;
                }
            }
            if (!keyFound) {
                JOptionPane.showMessageDialog(this, "You must select at least one key user.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        // Update database
        dbObject.setAcl(sbdb, model.acl, perm);
        // The commit comes straight after setAcl so that Save alone persists the list. In the OK
        // path the level follows in a separate commit.
        sbdb.commit();
        return true;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupLevel;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonRemove;
    /**
     * Disabled by the constructor that takes a Dialog parent whenever OK remained enabled after
     * init.
     */
    private javax.swing.JButton jButtonSaveAcl;
    /**
     * When selected, getPerm adds bit 2 to the level.
     */
    private javax.swing.JCheckBox jCheckBoxHidden;
    private javax.swing.JLabel jLabel2;
    /**
     * Shows the same HTML reason as the OK tooltip, or is empty when OK is allowed.
     */
    private javax.swing.JLabel jLabelDeniedReason;
    private javax.swing.JLabel jLabelPriv;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonPublicRO;
    private javax.swing.JRadioButton jRadioButtonPublicRW;
    private javax.swing.JRadioButton jRadioButtonRestrictedRO;
    private javax.swing.JRadioButton jRadioButtonRestrictedRW;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JTable jTableACL;
    // End of variables declaration//GEN-END:variables
}
