/*
 * Pairs the taxa and genera of a workspace taxon group with those of a chosen database group and
 * shows the pairs in a five-column table. init fills the group combo with project groups before
 * generic ones, links the workspace group to a same-named database group if it has no link yet,
 * and builds wsList from members that must already be linked. wsList and getDBList feed
 * model.data, and every action rebuilds that from both lists and then refreshes the table. Exclude
 * deletes selected workspace members, saveTaxa writes linked members into the database group and
 * either deletes or copies the database-only ones, and add copies the whole group to the database.
 * checkDuplicates runs before add and saveTaxa so that no two workspace taxa point at one database
 * taxon.
 */
package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import com.stratadata.model3.taxon.Genus;
import model3.SBdb;
import model3.Taxon;
import model3.TxGroup;

import util.MatchData;
import util.SBException;
import util.SBPermissionException;
import util.SortEntry;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Displays differences between taxa in a WS and DB tx group
 * Matches groups via dbModel
 * Removes items from ws via jButtonExcludeActionPerformed
 * When storing ws group, optionally removes taxa from the DB group if they are not in ws group
 */

public class DialogMatchTxGroup extends DialogMatchDict {

    /**
     * The workspace group being matched; its link holds the database group chosen in the combo and
     * is changed by init and comboModelActionPerformed.
     */
    private final TxGroup wsGroup;
    /**
     * Database side: supplies the candidate groups and members, receives copies, and is committed
     * after add and save.
     */
    private final SBdb db;

    /**
     * Wraps either a taxon or a genus so both kinds can sit in one sorted list and in MatchData
     * pairs; the boolean picks the linked database object over the wrapped object.
     */
    private static abstract class MatchGroupMember implements SortEntry{
        abstract SortEntry getObject(boolean linked);  // link indicates whether getLink() method should be used
        abstract String getCat(boolean link); // link indicates whether getLink() method should be used
        abstract String getString(boolean link); // link indicates whether getLink() method should be used
    }

    /**
     * Sort key and equivalence come from the linked taxon when a link is set, so a workspace
     * member sorts and compares as its database counterpart.
     */
    private static class MatchGroupTaxon extends MatchGroupMember {
        final Taxon taxon;

        public MatchGroupTaxon(Taxon taxon) {
            this.taxon = taxon;
        }

        @Override
        public String getSortEntry() {
            // A null taxon is reported on the console and yields a null sort key.
            if (taxon == null) {
                System.out.println("Taxon null in MatchGroupWsTaxon");
                return null;
            } else if (taxon.getLink() == null) {
                return taxon.getSortEntry();
            } else {
                return taxon.getLink().getSortEntry();
            }
        }

        @Override
        public boolean isFuncEquivalent(SortEntry e) {
            if (taxon == null) {
                System.out.println("Taxon null in MatchGroupWsTaxon");
                return false;
            } else if (taxon.getLink() == null) {
                return taxon.isFuncEquivalent(e);
            } else {
                return taxon.getLink().isFuncEquivalent(e);
            }
        }

        @Override
        SortEntry getObject(boolean linked) {
            // With linked set, the result is the link, which may be null; saveTaxa relies on this
            // to get the database taxon.
            return linked ? taxon.getLink() : taxon;
        }

        @Override
        String getCat(boolean link) {
            // A missing link gives an empty string rather than null, so the cell stays blank.
            return link ? (taxon.getLink() == null ? "" : taxon.getLink().getCatMnem()) : taxon.getCatMnem();
        }

        @Override
        String getString(boolean link) {
            return link ? (taxon.getLink() == null ? "" : taxon.getLink().toString(true, false, false)) : taxon.toString(true, false, false);
        }
    }

    /**
     * Same delegation to the link as MatchGroupTaxon, using the genus accessors.
     */
    private static class MatchGroupGenus extends MatchGroupMember {
        final Genus genus;

        MatchGroupGenus(Genus genus) {
            this.genus = genus;
        }

        @Override
        public String getSortEntry() {
            if(genus.getLink()!=null)
                return genus.getLink().getSortEntry();
            else
                return genus.getSortEntry();
        }

        @Override
        public boolean isFuncEquivalent(SortEntry e) throws SBException, SQLException {
            if(genus.getLink()!=null) {
                return genus.getLink().isFuncEquivalent(e);
            }
            return genus.isFuncEquivalent(e);
        }

        @Override
        SortEntry getObject(boolean linked) {
            return linked ? genus.getLink() : genus;
        }

        @Override
        String getCat(boolean link) {
            return link ? (genus.getLink() == null ? "" : genus.getLink().getCategoryMnemonic()) : genus.getCategoryMnemonic();
        }

        @Override
        String getString(boolean link) {
            return link ? (genus.getLink() == null ? "" : genus.getLink().toString(false)) : genus.toString(false);
        }
    }

    /**
     * Keeps the wrapped workspace object with the display text so the cell renderer can tell a
     * genus row from a taxon row.
     */
    private static class ObjectStringStatus extends StringStatus {
        final Object obj;

        public ObjectStringStatus(String string, Color colour, Object obj) {
            super(string, colour);
            this.obj = obj;
        }
    }

    /**
     * Rows are MatchData pairs in which either side may be null. Workspace columns show the linked
     * database values and are coloured by whether a database partner exists.
     */
    private static class TableModelMatchGroup extends AbstractTableModel {
        static final int COL_WSCAT = 0;
        static final int COL_WSTAXON = 1;
        static final int COL_ARROW = 2;
        static final int COL_DBCAT = 3;
        static final int COL_DBTAXON = 4; // italic if genus

        /**
         * Both arrays are indexed by the COL_ constants and must hold one entry per column,
         * because getColumnCount and setUpTable read their lengths.
         */
        static final String[] colTitles = {"Cat.", "Taxon/Genus", " ", "Cat.", "Taxon/Genus"};
        static final int[] colWidths = {20, 130, 20, 20, 130};

        /**
         * Rebuilt through init whenever either list changes; fireTableDataChanged must follow so
         * the table re-reads it.
         */
        MatchData<MatchGroupMember> data = new MatchData<>();
        /**
         * Returned for the arrow column and drawn by ArrowCellRenderer.
         */
        Boolean linked = true;
        Boolean unlinked = false;

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public int getRowCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getValueAt(int row, int col) {

            MatchData.MatchPair pair = data.get(row);
            MatchGroupMember ws = (MatchGroupMember) pair.getWs();
            MatchGroupMember db = (MatchGroupMember) pair.getDb();

            switch (col) {
                case COL_WSCAT:
                    if (ws == null)
                        return null;
                    // Status is NOTSTORED when the row has no database partner and STORED
                    // otherwise; the category comes from the linked object.
                    return new StringStatus(ws.getCat(true), (pair.getDb() == null ? Taxon.NOTSTORED : Taxon.STORED));
                case COL_WSTAXON:
                    if (ws == null)
                        return null;
                    // The attached object is the unlinked workspace member, which the status
                    // renderer tests for Genus.
                    return new ObjectStringStatus(ws.getString(true), (pair.getDb() == null ? Taxon.NOTSTORED : Taxon.STORED), ws.getObject(false));
                case COL_ARROW:
                    // True only when both sides of the pair are present.
                    return (ws != null && db != null) ? linked : unlinked;
                case COL_DBCAT:
                    return (db != null) ? db.getCat(false) : null;
                case COL_DBTAXON:
                    return db != null ? db.getString(false) : null;
            }
            return "";
        }

        @SuppressWarnings("rawtypes")
        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_WSCAT:
                case COL_WSTAXON:
                case COL_DBTAXON:
                    return StringStatus.class;
                case COL_ARROW:
                    return Boolean.class;
                case COL_DBCAT:
                    return String.class;
            }
            return Object.class;
        }

        /**
         * Must run after the table uses this model, since it walks the table's own column model
         * and indexes colTitles and colWidths by its column count.
         */
        void setUpTable(JTable table) {
            TableUtils.setTableHeaderBold(table);
            TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                columnModel.getColumn(i).setHeaderValue(colTitles[i]);
                columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
            }
            // Fixes the arrow column at its narrow width so resizing never widens it.
            columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
            table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer() {

                @Override
                public Component getTableCellRendererComponent(JTable table,
                                                               Object dbItem, boolean isSelected, boolean hasFocus,
                                                               int row, int column) {
                    // If it is a genus change the text to italic
                    if(dbItem instanceof ObjectStringStatus && ((ObjectStringStatus)dbItem).obj instanceof Genus) {
                        // The font is set on each call because the renderer component is reused
                        // across cells; otherwise italics would leak into later cells.
                        this.setFont(table.getFont().deriveFont(Font.ITALIC));
                    } else {
                        this.setFont(table.getFont());
                    }

                    return super.getTableCellRendererComponent(table, dbItem, isSelected, hasFocus, row, column);
                }
            });
            // Boolean cells, which means only the arrow column, are drawn as arrows.
            table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
        }
    }

    /**
     * Shared by the table and every action; actions change its data and then fire a refresh.
     */
    private final TableModelMatchGroup model = new TableModelMatchGroup();
    private final int projID;
    /**
     * Workspace members sorted by sort entry; built once in init and then edited in place by
     * exclude, auto-exclude and save.
     */
    private LinkedList<MatchGroupMember> wsList;

    private static final String NOGROUPSTRING = "<Press OK to store new group>";

    /**
     * Rejects a null workspace group before init runs, since init reads its name and members at
     * once.
     */
    public DialogMatchTxGroup(javax.swing.JDialog parent, boolean modal, TxGroup wsGroup, SBdb db, int projID, boolean inWizard) throws SQLException, SBException {
        super(parent, modal, inWizard);
        if (wsGroup == null)
            throw new IllegalArgumentException("Null workspace group is not allowed");
        this.wsGroup = wsGroup;
        this.db = db;
        this.projID = projID;
        init();
    }

    public DialogMatchTxGroup(javax.swing.JFrame parent, boolean modal, TxGroup wsGroup, SBdb db, int projID, boolean inWizard) throws SQLException, SBException {
        super(parent, modal, inWizard);
        this.wsGroup = wsGroup;
        if (wsGroup == null)
            throw new IllegalArgumentException("Null workspace group is not allowed");
        this.db = db;
        this.projID = projID;
        init();
    }

    /**
     * Order matters: the base dialog is set up first, then the combo is filled and linked, then
     * the buttons and renderers are added, and last the rows are built.
     */
    private void init() throws SQLException, SBException {

        super.init(model, "Match Group : " + wsGroup.getName(), wsGroup.getName());

        // The first entry stands for no link; comboModelActionPerformed turns any selection that
        // is not a TxGroup into a null link.
        dbModel.addElement("<Select>");

        List<TxGroup> txGroups = new LinkedList<>(db.getTxGroups(projID, true));
        // Groups with a positive project id come before groups with id 0; any other pair uses
        // natural order. For example, generic A (id 0) and project B (id 5) sort as B, A.
        Collections.sort(txGroups, new Comparator<TxGroup>() {
            @Override
            public int compare(TxGroup o1, TxGroup o2) {
// Put project group in front of generic group:
                if (o1.getProjID() > 0 && o2.getProjID() == 0) {
                    return -1;
                } else if (o2.getProjID() > 0 && o1.getProjID() == 0) {
                    return 1;
                } else {
                    return o1.compareTo(o2);
                }
            }
        });

        for (TxGroup g : txGroups) {
            dbModel.addElement(g);
        }

// Setup links
        if (wsGroup.getLink() != null)
            dbModel.setSelectedItem(wsGroup.getLink());
        else {
            TxGroup match = db.getTxGroup(wsGroup.getName(), projID);
            if (match != null) { // select match in list and make a link
                wsGroup.setLink(match);
                dbModel.setSelectedItem(match);
            }
        }

        JButton jButtonExclude = new JButton("Exclude");
        jButtonExclude.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExcludeActionPerformed(evt);
            }
        });
        addSidebarButton(jButtonExclude);

        JButton jButtonSave = new JButton("Save");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveTaxa();
            }
        });
        addSidebarButton(jButtonSave);

        // Runs after the base init, which sets up jTableMatch with this model.
        model.setUpTable(jTableMatch);

        // Build workspace taxon and genus list:
        if (wsGroup != null) {
            // Each workspace taxon must already be linked to a database taxon; an unlinked one
            // aborts construction with SBException.
            LinkedList<Taxon> tempList = new LinkedList<>(wsGroup.getDatabase().getTxGroupTaxa(wsGroup, false));
            wsList = new LinkedList<>();
            for (Taxon t : tempList) {
                if (t.getLink() == null)
                    throw new SBException("Unmatched taxon found in group match");
                else
                    wsList.add(new MatchGroupTaxon(t));
            }

            // Genera follow the same rule as taxa and are appended to the same list.
            List<Genus> gList = new ArrayList<>(wsGroup.getDatabase().getTxGroupGenera(wsGroup));
            for(Genus g : gList) {
                if(g.getLink()==null)
                    throw new SBException("Unmatched genus found in group match");
                wsList.add(new MatchGroupGenus(g));
            }
            // Because linked members sort by their database counterpart, this order matches the
            // order of getDBList, which allows the two lists to be paired.
            wsList.sort(Comparator.comparing(MatchGroupMember::getSortEntry));
        }

        model.data.init(wsList, getDBList());

        // Needed set the style on the db group members a bit, so this changes those to a genus to italic
        jTableMatch.setDefaultRenderer(String.class, new javax.swing.table.DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                if (column == TableModelMatchGroup.COL_DBTAXON && model.data.get(row).getDb() != null && model.data.get(row).getDb() instanceof MatchGroupGenus)
                    c.setFont(table.getFont().deriveFont(Font.ITALIC));
                else
                    c.setFont(table.getFont());

                return c;
            }
        });

        // Renderers and the model compare column indexes with the COL_ constants, so letting the
        // user move columns would break those checks.
        jTableMatch.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Returns true when no two workspace taxa link to the same database taxon, or when the user
     * accepts auto-exclusion and it succeeds. Example: a and b both link to D and c links to E, so
     * duplicates is {D}; auto-exclude keeps a, which comes first, and removes b.
     */
    private boolean checkDuplicates() {
        HashSet<Taxon> dbTaxa = new HashSet<>();
        HashSet<Taxon> duplicates = new HashSet<>();
        try {
            for (Taxon ws : wsGroup.getDatabase().getTxGroupTaxa(wsGroup, false)) {
                // HashSet.add returns false when this link has been seen already, which marks it
                // as a duplicate.
                if (!dbTaxa.add(ws.getLink()))
                    duplicates.add(ws.getLink());
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
            return false;
        }
        if (duplicates.isEmpty()) { // no problem
            return true;
        }

        String str = "You must exclude one of the pairs of the following duplicate taxa, before proceeding: ";
        for (Taxon t : duplicates)
            str = str + "\n" + t.toString();

        str = str + "\n\n" + "Auto-Exclude?";

        // Declining changes nothing and makes the caller stop.
        if (JOptionPane.showConfirmDialog(this, str, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return false;
        }

        List<Taxon> toBeRemoved = new ArrayList<>();
        HashSet<Taxon> kept = new HashSet<>();
        try {
            // For each duplicated database taxon the first workspace taxon is kept and every
            // further workspace taxon linked to it is queued, then removed in one call.
            for (Taxon ws : wsGroup.getDatabase().getTxGroupTaxa(wsGroup, false)) {
                if (duplicates.contains(ws.getLink()) && !kept.add(ws.getLink()))
                    toBeRemoved.add(ws);
            }
            // The extra taxa are deleted from the workspace group, and then their wrappers are
            // dropped from wsList so that the table matches the group.
            wsGroup.deleteTaxa(toBeRemoved);
            for (Iterator<MatchGroupMember> it = wsList.iterator(); it.hasNext(); ) {
                if (toBeRemoved.contains(it.next().getObject(false)))
                    it.remove();
            }
            model.data.init(wsList, getDBList());
            model.fireTableDataChanged();
        } catch (SQLException | SBPermissionException | SBException ex) {
            SbugsExceptionHandler.showStackError(ex);
            return false;
        }
        return true;
    }

    /**
     * Copies the workspace group into the database as a new group after the duplicate check. If
     * the name is already used in the project, the user must give a new one; cancelling or
     * entering a blank name ends the method without copying.
     */
    @Override
    void add() {
        if (!checkDuplicates())
            return;
        try {
            if (db.getTxGroup(wsGroup.getName(), projID) != null) {
                String newName = JOptionPane.showInputDialog(this, "Database already contains a group called " + wsGroup.getName() + ".\nEnter name for new group:", "New group", JOptionPane.WARNING_MESSAGE);
                if (newName != null && !newName.isEmpty()) {
                    // The workspace group is renamed too, so the copy and the source keep the same
                    // name.
                    wsGroup.setName(newName);
                    updateDonorName(newName);
                } else
                    return;
            }

            TxGroup newGroup = db.copyToDatabase(wsGroup.getDatabase(), wsGroup, projID);

            // Commits the copy before the combo shows the new group, so the selection points at a
            // stored group.
            db.commit();
            dbModel.addElement(newGroup);
            dbModel.setSelectedItem(newGroup);
            JOptionPane.showMessageDialog(this, "Group: " + wsGroup.getName() + " added", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            OK();
        } catch (SBPermissionException pe) {
            // Permission errors are shown as a plain warning; other errors show a stack trace.
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    @Override
    void comboModelActionPerformed() {
        // Choosing the placeholder entry clears the link, which leaves every workspace member
        // unmatched in the rebuilt table.
        TxGroup selected = dbModel.getSelectedItem() instanceof TxGroup ? (TxGroup) dbModel.getSelectedItem() : null;
        if (wsGroup.getLink() != selected)
            wsGroup.setLink(selected);
        try {
            model.data.init(wsList, getDBList());
            model.fireTableDataChanged();
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    /**
     * With no linked group both lists are empty, and every workspace member then appears as
     * unmatched. The returned list is sorted like the workspace list, as the rows pair both in order.
     */
    List<MatchGroupMember> getDBList() throws SQLException, SBException {
        List<Taxon> dbList;
        List<Genus> dbGenList;

        // Database members are read from the linked group only; taxa and genera are wrapped alike
        // so that they can sort together.
        if (wsGroup.getLink() != null) {
            dbList = new LinkedList<>(db.getTxGroupTaxa(wsGroup.getLink(), false));
            dbGenList = new LinkedList<>(db.getTxGroupGenera(wsGroup.getLink()));
        } else {
            dbList = new LinkedList<>();
            dbGenList = new LinkedList<>();
        }

        List<MatchGroupMember> retList = new LinkedList<>();
        for (Taxon t : dbList) {
            retList.add(new MatchGroupTaxon(t));
        }
        for(Genus g : dbGenList) {
            retList.add(new MatchGroupGenus(g));
        }
        retList.sort(Comparator.comparing(MatchGroupMember::getSortEntry));
        return retList;
    }

    /**
     * Rows without a workspace side are skipped. Each selected workspace member is removed from
     * wsList and from the workspace group, with taxa and genera deleted by separate calls.
     */
    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {

        int[] selected = jTableMatch.getSelectedRows();
        LinkedList<MatchGroupMember> toRemove = new LinkedList<>();
        for (int i : selected) {
            MatchGroupMember taxon = model.data.get(i).getWs();
            if (taxon != null)
                toRemove.add(taxon);
        }

        LinkedList<Taxon> wsRemovals = new LinkedList<>();
        LinkedList<Genus> wsGenRemovals = new LinkedList<>();
        for (MatchGroupMember t : toRemove) {
            wsList.remove(t);
            if (t.getObject(false) instanceof Taxon)
                wsRemovals.add((Taxon) t.getObject(false));
            else if(t.getObject(false) instanceof Genus)
                wsGenRemovals.add((Genus) t.getObject(false));
        }

        try {
            // Deletions go to the workspace group only; the database group is not touched.
            wsGroup.deleteTaxa(wsRemovals);
            wsGroup.deleteGenera(wsGenRemovals);
            model.data.init(wsList, getDBList());
            model.fireTableDataChanged();
        } catch (SQLException | SBPermissionException | SBException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    @Override
    void jTableMouseDoubleClick() {
        // no double click required
    }

    @Override
    String getHelpPage() {
        return "dialogmatchgroup.html";
    }

    /**
     * Needs a linked database group and a passing duplicate check before it changes anything.
     */
    private void saveTaxa() {

        if (wsGroup.getLink() == null) {
            JOptionPane.showMessageDialog(this, "You must link the group first. Use 'Add' to create new database group.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (!checkDuplicates())
            return;

        // Stays null until the first database-only row, so the question is asked at most once per
        // save.
        Boolean deleteUnlinkedDB = null;
        List<Taxon> groupTaxa = new LinkedList<>();
        List<Taxon> dbExtras = new LinkedList<>();
        List<Genus> groupGenera = new LinkedList<>();
        List<Genus> dbExtrasGen = new LinkedList<>();

        for (int i = 0; i < model.data.size(); i++) {
            MatchData.MatchPair pair = model.data.get(i);
            // For a row with a workspace side, the linked database object is what gets added to
            // the database group.
            if (pair.getWs() != null) {
                Object o = ((MatchGroupMember) pair.getWs()).getObject(true);
                if(o instanceof Taxon)
                    groupTaxa.add((Taxon) o);
                else if(o instanceof Genus)
                    groupGenera.add((Genus) o);

            } else {
                if (deleteUnlinkedDB == null) {
                    int opt = JOptionPane.showConfirmDialog(this, "Do you want to delete group membership of taxa/genera that are NOT in the workspace group?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    deleteUnlinkedDB = opt == JOptionPane.YES_OPTION;
                }

                // On a database-only row the wrapper holds the database object itself, so the
                // unlinked object is used.
                Object o = ((MatchGroupMember) pair.getDb()).getObject(false);
                if(o instanceof Taxon)
                    dbExtras.add((Taxon) o);
                else if(o instanceof Genus)
                    dbExtrasGen.add((Genus) o);
            }
        }

        try {
            Statement dbStmt = db.getDatabase().createStatement();
            if (!dbExtras.isEmpty() || !dbExtrasGen.isEmpty()) {
                // deleteUnlinkedDB is set here, because extras are only collected after the user
                // has answered.
                if (deleteUnlinkedDB) {
                    wsGroup.getLink().deleteTaxa(dbExtras);
                    wsGroup.getLink().deleteGenera(dbExtrasGen);
                } else {
// copy these taxa to the ws and add them to the ws group
                    List<Taxon> newWsTaxa = new LinkedList<>();
                    for (Taxon t : dbExtras) {
                        newWsTaxa.add(wsGroup.getDatabase().fillTaxon(db, t));
                        wsList.add(new MatchGroupTaxon(newWsTaxa.getLast()));
                    }
                    wsList.sort(Comparator.comparing(MatchGroupMember::getSortEntry));
                    wsGroup.addTaxa(newWsTaxa);
                }
            }
            dbStmt.close();

            // Every linked counterpart of a workspace member is added to the database group, and
            // one commit then covers these additions together with any deletions above.
            wsGroup.getLink().addTaxa(groupTaxa);
            wsGroup.getLink().addGenera(groupGenera);

            db.commit();
            // Status is updated and the table is rebuilt only after the commit succeeds.
            wsGroup.updateStatus();
            model.data.init(wsList, getDBList());
            model.fireTableDataChanged();
            JOptionPane.showMessageDialog(this, "Group: " + wsGroup.getName() + " updated", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        }
    }

    @Override
    void OK() {
        // In a wizard the group must be linked before it can be accepted. Otherwise a failed
        // status update is shown, but the dialog is still marked OK.
        if (inWizard && wsGroup.getLink() == null) {
            JOptionPane.showMessageDialog(this, "You must match this group", getTitle(), JOptionPane.WARNING_MESSAGE);
        } else {
            try {
                wsGroup.updateStatus();
            }catch(SQLException sql) {
                SbugsExceptionHandler.showStackError("Error updating group status", sql, this);
            }
            setOK();
        }
    }
}
