/*
 * A Swing dialog that matches the groups of a workspace taxon group set against the groups of a
 * database set chosen from a combo. The constructor stores both databases, the set and the
 * project, then init fills the combo, preselecting an existing link or a same-named database set,
 * builds the table with initData and adds the Exclude, Match Group and Save buttons. initData
 * rebuilds the table model's shared MatchData from wsSet and its current link, and it runs again
 * after a combo change, a group match or an exclusion. Links are stored on wsSet and its groups,
 * so each action works on that shared state. The inStartup flag keeps combo events from reloading
 * data until init has finished.
 */
package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.ColourRenderer;

import model3.SBdb;
import model3.Taxon;
import model3.TxGroup;
import model3.TxGroupSet;

import util.MatchData;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Relies on DialogMatchDict for jTableMatch, dbModel, inWizard, setOK and the sidebar, help,
 * double-click and close hooks that it overrides.
 */
public class DialogMatchTxGroupSet extends DialogMatchDict {
    /**
     * Workspace database; taxa of workspace groups are read from it and groups are copied from it.
     */
    private final SBdb ws;
    /**
     * Target database; it supplies the sets in the combo and receives saved groups.
     */
    private final SBdb db;
    /**
     * Workspace set whose link and groups are read and changed by every action in this dialog.
     */
    private final TxGroupSet wsSet;

    ////////////////////////////////////////////////////////////////////////
    private static class TableModelMatchSet extends AbstractTableModel
    {
        /**
         * These indices must follow the order of colTitles and colWidths: donor columns 0 to 2,
         * arrow 3, host columns 4 to 6.
         */
        static final int COL_DONOR_GROUP = 0;
        static final int COL_DONOR_TAXA = 1;
        static final int COL_DONOR_GENERA = 2;
        static final int COL_ARROW = 3;
        static final int COL_HOST_GROUP = 4;
        static final int COL_HOST_TAXA = 5;
        static final int COL_HOST_GENERA = 6;

        static final String colTitles[] = {"Group", "No. Taxa", "No. Genera", "", "Group", "No. Taxa", "No. Genera"};
        /**
         * Preferred widths; the arrow column's value also becomes its maximum width in setUpTable.
         */
        static final int colWidths[] = {120, 20, 20, 20, 120, 20, 20};
        
        /**
         * Stays null until initData runs, so getRowCount reports 0 before then.
         */
        private MatchData data;
        
        public int getRowCount() {
            if (data == null) return 0;
            return data.size();
        }

        public int getColumnCount() {
            return colTitles.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // A pair may hold a workspace group, a database group or both; a null pair shows as a
            // blank row.
            MatchData.MatchPair pair = data.get(rowIndex);
            if (pair == null) {
                return "";
            }

            TxGroup ws = (TxGroup) pair.getWs();
            TxGroup db = (TxGroup) pair.getDb();
            try {
                switch (columnIndex) {
                    case TableModelMatchSet.COL_DONOR_GROUP:
                        // A workspace group is shown by its own name; the group it is linked to
                        // shows in the host column.
                        return (ws == null ? null : new StringStatus(ws.getName(), ws.getStatus()));
                    case TableModelMatchSet.COL_DONOR_TAXA:
                        // Appending "" turns the count into the text of the StringStatus, and the
                        // group's status goes with it for SbugsStatusRenderer to show.
                        return (ws == null ? null : new StringStatus(ws.getSpecSize() + "", ws.getStatus()));
                    case TableModelMatchSet.COL_DONOR_GENERA:
                        return (ws == null ? null : new StringStatus(ws.getGenSize() + "", ws.getStatus()));
                    case TableModelMatchSet.COL_ARROW:
                        // The arrow shows linked only when both sides are present; the column is
                        // declared Boolean so that ArrowCellRenderer draws it.
                        return (db != null && ws != null ? TableModelSB.linked : TableModelSB.unlinked);
                    case TableModelMatchSet.COL_HOST_GROUP:
                        // Returns the group object itself; no renderer is registered here for
                        // TxGroup.
                        return db;
                    case TableModelMatchSet.COL_HOST_TAXA:
                        return (db != null ? db.getSpecSize() + "" : "");
                    case TableModelMatchSet.COL_HOST_GENERA:
                        return (db != null ? db.getGenSize() + "" : "");
                    default:
                        return "";
                }
            }
            catch (Exception ex) {
                // A failure while reading a group is printed, and its message is shown in the cell
                // instead of ending the paint.
                ex.printStackTrace();
                return ex.getMessage();
            }
        }
        
        /**
         * The renderers in setUpTable are chosen by class. COL_HOST_TAXA and
         * COL_HOST_GENERA fall through to String.
         */
        @Override
        public Class getColumnClass(int c)
        {
            switch (c) {
                case COL_DONOR_GROUP:
                case COL_DONOR_TAXA:
                case COL_DONOR_GENERA:
                    return StringStatus.class;

                case COL_ARROW:
                    return Boolean.class;
                    
                case COL_HOST_GROUP:
                    return TxGroup.class;
                    
                default:
                    return String.class;
            }
        }
        
        /**
         * Reads the table's own column model, so it must be called after the model is attached to
         * the table, as init does.
         */
        void setUpTable(JTable table) {
            TableUtils.setTableHeaderBold(table);
            TableColumnModel cmodel = table.getTableHeader().getColumnModel();
            for (int i = 0; i < cmodel.getColumnCount(); i++) {
                cmodel.getColumn(i).setHeaderValue(TableModelMatchSet.colTitles[i]);
                cmodel.getColumn(i).setPreferredWidth(TableModelMatchSet.colWidths[i]);
            }
            cmodel.getColumn(TableModelMatchSet.COL_ARROW).setMaxWidth(TableModelMatchSet.colWidths[TableModelMatchSet.COL_ARROW]);
            table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
            table.setDefaultRenderer(java.awt.Color.class, new ColourRenderer(true));
            table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
        }

    }
    ////////////////////////////////////////////////////////////////////////

    private final TableModelMatchSet model = new TableModelMatchSet();
    private final int projID;

    // message dialog
    static final String SAVE_IMAGE_QUESTION = "Do you want to save the images in the import file as new linked images?\n" +
            "Note: if taxa are already linked to the same images then they will be duplicated";

    // stops combo changes from reloading the data while the dialog is being set up
    boolean inStartup = true;

    /** Creates a new dialog for matching a workspace group set to a database set */
    public DialogMatchTxGroupSet(java.awt.Frame parent, boolean modal, boolean inWizard, SBdb ws, SBdb db, TxGroupSet wsSet, int projID) throws SQLException {
        super(parent, modal, inWizard);

        this.ws = ws;
        this.db = db;
        this.wsSet = wsSet;
        this.projID = projID;
        
        init();

    }

    private void init() throws SQLException {
        // The superclass sets up the table with this model, the title and the set name before the
        // columns are configured below.
        super.init(model, "Match Group Set", wsSet.getName());

        model.setUpTable(jTableMatch);  // sets title and column widths

        // dict combo
        dbModel.addElement("<Select>");

        // add sets to dropdown
        List<TxGroupSet> dbSets = db.getTxGroupSets(projID, true);
        Collections.sort(dbSets);
        for (TxGroupSet set : dbSets) dbModel.addElement(set);

        // if the ws set is already matched then set the link for this dialog
        if (wsSet.getLink() != null) dbModel.setSelectedItem(wsSet.getLink());
        else {
            // if a db set has the same name then select
            TxGroupSet match = db.getTxGroupSet(wsSet.getName(), projID);
            if (match != null) {
                // The link is stored on wsSet before initData, so the first table build pairs
                // against that set's groups.
                wsSet.setLink(match);
                dbModel.setSelectedItem(match);
            }
        }

        // Needed here because combo events are ignored until inStartup is cleared at the end of
        // init.
        initData();

        JButton jButtonExclude = new JButton("Exclude");
        jButtonExclude.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                jButtonExcludeActionPerformed(e);
            }
        });
        addSidebarButton(jButtonExclude);

        JButton jButtonTaxonomy = new JButton("Match Group");
        jButtonTaxonomy.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                jButtonMatchGroupActionPerformed();
            }
        });
        addSidebarButton(jButtonTaxonomy);

        JButton jButtonSave = new JButton("Save");
        jButtonSave.setToolTipText("Save all new groups to database set");
        jButtonSave.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                saveGroups();
            }
        });
        addSidebarButton(jButtonSave);

        // Keeps the view column order the same as the COL_ indices that the header titles and
        // widths were applied by.
        jTableMatch.getTableHeader().setReorderingAllowed(false);
        
        // From here on, combo changes relink the set and reload the table.
        inStartup = false;
    }

    // called in startup and when the dict combo changes
    private void initData() {
        if (wsSet==null) return;

        try {
            // put in list of donor groups, selecting best matches
            model.data = new MatchData();
            // MatchData.init pairs the workspace groups with the groups of the linked set; with no
            // link it gets null and only the workspace side is filled.
            model.data.init(wsSet.getGroups(), (wsSet.getLink() != null ? wsSet.getLink().getGroups() : null));

            // set the status in the ws groups
            for (int i=0; i<model.data.size(); i++) {
                MatchData.MatchPair pair = model.data.get(i);
                TxGroup wsGroup = (TxGroup)pair.getWs();
                // Refreshes each workspace group's status, which colours its donor cells.
                if (wsGroup != null) wsGroup.updateStatus();
            }

            model.fireTableDataChanged();
        } // end of try
        // most likely SQL exception
        catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
        catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    @Override
    String getHelpPage() { return "dialogmatchset.html"; }

    @Override
    void comboModelActionPerformed() {
        // Events during startup are ignored; init calls initData itself.
        if (!inStartup) {
            // set link
            TxGroupSet selected = (dbModel.getSelectedItem() instanceof TxGroupSet ? (TxGroupSet)dbModel.getSelectedItem() : null);
            // Compared by identity, so selecting the already linked set does not reset the link,
            // though the table is still rebuilt.
            if (wsSet.getLink() != selected) wsSet.setLink(selected);
            
            initData();
        }
    }

    // match a single group
    private void jButtonMatchGroupActionPerformed() {
        // Exactly one row is required, so a multi-row selection is refused rather than matched one
        // by one.
        if (jTableMatch.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one row of the table to match", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        MatchData.MatchPair pair = model.data.get(jTableMatch.getSelectedRow());
        // Rows holding only a database group have nothing to match.
        if (pair.getWs() == null) {
            JOptionPane.showMessageDialog(this, "Select a workspace group", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            TxGroup wsGroup = (TxGroup)pair.getWs();

            // make sure all taxa are matched
            for (Taxon wsTx : ws.getTxGroupTaxa(wsGroup)) {
                if (wsTx.getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match all workspace taxa from this group first.", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            // open dialog
            DialogMatchTxGroup dialog = new DialogMatchTxGroup(this, true, wsGroup, db, projID, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            // rebuild list; db groups could have been created
            if (wsGroup != null) initData();
            model.fireTableDataChanged();
        } // end of try
        // most likely SQL exception
        catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
        catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    @Override
    void add() {
        // Every workspace group must already be linked; the first unlinked group aborts with a
        // warning and no set is created.
        try {
            // get groups
            List<TxGroup> dbGroups = new ArrayList<>();
            for (TxGroup group : wsSet.getGroups()) {
                if (group.getLink() == null) {
                    JOptionPane.showMessageDialog(this, "All groups must be matched! Use 'Save' to add new groups", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                else dbGroups.add(group.getLink());
            }

            // add set dialog
            DialogSet dialog = new DialogSet(this, true, db, wsSet.getName(), wsSet.getDescr(), projID, wsSet.isOrdered(), dbGroups);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // The created set is added to the combo and selected before OK, so it appears as
                // the chosen set.
                dbModel.addElement(dialog.set);
                dbModel.setSelectedItem(dialog.set);
                OK();
            }
            return;
        } // end of try
        catch (SQLException|SBException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
    }


    private void jButtonExcludeActionPerformed(ActionEvent evt) {
        // Groups are gathered from the current rows first; removal changes wsSet but not
        // model.data, so the indices stay valid until initData rebuilds it.
        int[] selected = jTableMatch.getSelectedRows();
        LinkedList<TxGroup> toRemove = new LinkedList<>();
        for (int i : selected) {
            TxGroup wsGroup = (TxGroup)model.data.get(i).getWs();
            // Rows with only a database group are skipped, because there is nothing to remove from
            // the workspace set.
            if (wsGroup != null) toRemove.add(wsGroup);
        }

        try {
            // Groups are removed by ID. A failure partway through still leaves the earlier
            // removals in wsSet, and the table is then not rebuilt.
            for (TxGroup wsGroup : toRemove) wsSet.removeGroup(wsGroup.getID());
            initData();
        }
        catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    @Override
    void jTableMouseDoubleClick() {
        jButtonMatchGroupActionPerformed();
    }

    @Override
    void OK() {
        // A database set is required only in wizard mode; otherwise the dialog can be accepted
        // with no link.
        if (inWizard && wsSet.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No database set selected/added", getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        else {
            // A status failure is reported, but the dialog is still accepted.
            try { wsSet.updateStatus(); }
            catch (SQLException sql) {FrameRensaza.showStackError("SQL Error updating status", sql, db);}
            setOK();
        }
    }

    // update the set status before closing
    @Override
    void closeWindow() {
        // Closing also refreshes the set status, so the status stays current however the dialog is
        // dismissed.
        try { wsSet.updateStatus(); }
        catch (SQLException sql) {FrameRensaza.showStackError("SQL Error updating status", sql, db);}
        super.closeWindow();
    }


    void saveGroups() {
        // Saved groups need a linked database set to be added to.
        if (wsSet.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No database set selected/added", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            // check all grouped taxa are matched
            for (TxGroup group : wsSet.getGroups()) {
                if (group.getLink() == null) {
                    // check grouped taxa
                    for (Taxon taxon : ws.getTxGroupTaxa(group)) {
                        if (taxon.getLink() == null) {
                            JOptionPane.showMessageDialog(this, "Groups cannot be saved because there are unmatched taxa.", getTitle(), JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                    }
                }
            }

            // add the new set groups to the database; each is linked to its new database group
            for (TxGroup wsGroup : wsSet.getGroups()) {
                if (wsGroup.getLink() == null) {
                    // Each copy links the workspace group to its new database group, so the next
                    // loop finds a link for every group.
                    db.copyToDatabase(ws, wsGroup, projID);
                }
            }

            // add groups to linked set and update
            List<TxGroup> dbGroups = wsSet.getLink().getGroups();
            // The contains check keeps groups from being added twice; for example, if the set has
            // groups A and B and A is already in the database set, only B is added.
            for (TxGroup wsGroup : wsSet.getGroups()) if (!dbGroups.contains(wsGroup.getLink())) dbGroups.add(wsGroup.getLink());
            // The set is rewritten with its existing name, project, ordering and description,
            // changing only its group list.
            wsSet.getLink().update(wsSet.getLink().getName(), wsSet.getLink().getProjID(), dbGroups, wsSet.getLink().isOrdered(), wsSet.getLink().getDescr());
            wsSet.updateStatus();
        } // end of try
        catch (SBPermissionException pe) {
            // A permission failure is shown as a warning, with no rollback.
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        catch (SQLException|SBException e) {
            // For other failures, a rollback is requested on the target database before the error
            // is shown, because groups copied earlier in the loop may already be written.
            db.doRollback();
            FrameRensaza.showStackError("Error", e, db);
        }
    }


}
