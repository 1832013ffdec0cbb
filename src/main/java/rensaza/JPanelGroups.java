/*
 * Lists taxon groups from the database in a sortable table with a right-click menu, and carries
 * out edit, colour, delete, permission and usage actions on the selected group. loadGroups reads
 * the groups for the owning frame's project view, drops those outside the discipline filter, sorts
 * them with global groups first and rebuilds the model's row list, resolving each group's project
 * name. The panel observes the database, so a change to a group in a visible project reloads the
 * list and tries to reselect that group. Model rows are kept in loadGroups order, so row numbers
 * from the table are converted through its row sorter before use.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Point;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import jsbchart.core.PanelTemplate;

import rensaza.table.ColourRenderer;
import rensaza.uiutil.icon.IconFactory;
import rensaza.util.UserPrefsHelper;

import model3.SBChart;
import model3.SBRestrictable;
import model3.SBdb;
import model3.TxGroup;
import model3.TxGroupSet;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Registers itself with the database in init so that group changes arrive in update. Every menu
 * action works on the one selected row that getSelectedGroup returns.
 */
public class JPanelGroups extends JPanel implements Observer {

    /**
     * Pairs a group with its project name. loadGroups resolves the name once, so painting the
     * table needs no project lookup. The name is "Global" for groups whose project id is not
     * positive.
     */
    private class PanelGroupsTableRow {

        private TxGroup group;
        private String projectName;

        public PanelGroupsTableRow(TxGroup group, String projectName) {
            this.group = group;
            this.projectName = projectName;
        }

        public TxGroup getGroup() {
            return group;
        }

        public String getProjectName() {
            return projectName;
        }
    }

    /**
     * Backs the table with the row list that loadGroups fills in sorted order. Column numbers here
     * are model indices, and they stay valid whether or not the project column is currently in the
     * view.
     */
    private class PanelGroupsTableModel extends AbstractTableModel {

        //
        // AbstractTableModel methods
        //
        List<PanelGroupsTableRow> rows = new ArrayList<PanelGroupsTableRow>();

        @Override
        public int getColumnCount() {
            // Counts all three model columns, even while the project column is removed from the
            // view's column model.
            return COL_TITLES.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            PanelGroupsTableRow tableRow = rows.get(row);
            if (tableRow == null) {
                return null;
            }

            // The name column returns the group object rather than a string, so the TxGroup
            // renderer set up in setupTable can pick an icon from it; the cell text comes from the
            // group's toString.
            switch (col) {
                case COL_NAME:
                    return tableRow.getGroup();

                case COL_PROJECT:
                    return tableRow.getProjectName();

                case COL_COLOUR:
                    return tableRow.getGroup().getColour();
            }
            return null;
        }

        @Override
        public Class getColumnClass(int col) {
            // These classes decide which renderer paints each column: TxGroup cells use the icon
            // renderer and Color cells use ColourRenderer, both registered in setupTable.
            switch (col) {
                case COL_NAME:
                    return TxGroup.class;

                case COL_PROJECT:
                    return String.class;

                case COL_COLOUR:
                    return Color.class;
            }
            return null;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the colour column can be edited in place; the edited value reaches setValueAt.
            switch (columnIndex) {
                case COL_NAME:
                case COL_PROJECT:
                    return false;
                case COL_COLOUR:
                    return true;
            }
            return false;
        }

        @Override
        public void setValueAt(Object obj, int row, int col) {

            // Writes the colour to the group and commits at once. A permission failure or another
            // model error is shown as a warning dialog, and an SQL failure goes to the shared
            // stack error display.
            PanelGroupsTableRow tableRow = rows.get(row);
            if (tableRow == null) {
                return;
            }

            switch (col) {
                case COL_COLOUR:
                    // Group colour
                    try {
                        // The cast expects the colour editor to return a Color. setColour can
                        // throw a permission exception, and in that case commit is not reached.
                        tableRow.getGroup().setColour((Color) obj);
                        sbdb.commit();
                    } catch (SBPermissionException pe) {
                        JOptionPane.showMessageDialog(parent, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
                    } catch (SBException e) {
                        JOptionPane.showMessageDialog(parent, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
                    } catch (SQLException sql) {
                        FrameRensaza.showStackError("SQL Error saving colour", sql, sbdb);
                    }
                    break;

                case COL_NAME:
                case COL_PROJECT:
                default:
                    break;
            }

        }

        void setColumnTitles() {
            TableColumnModel columnModel = jTableGroup.getColumnModel();
            // Loops over view columns rather than model columns because the project column may be
            // hidden, and looks up each title by the column's model index. With a filter whose
            // adjective is "Marine", for example, the group header reads "Group (marine)".
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                int modelIndex = columnModel.getColumn(i).getModelIndex();
                String suffix = "";
                if (modelIndex == COL_NAME && discFilter != null) {
                    suffix = " (" + discFilter.getAdj().toLowerCase() + ")";
                }
                columnModel.getColumn(i).setHeaderValue(COL_TITLES[modelIndex] + suffix);
            }
        }

        void setupTable(JTable jTableGroup) {

            // Widths are assigned by view index. init calls this method before hideProjectColumn,
            // so at this point view index 0, 1, 2 still equals model index 0, 1, 2.
            setColumnTitles();
            TableColumnModel columnModel = jTableGroup.getColumnModel();
            for (int i = 0; i < getColumnCount(); i++) {
                columnModel.getColumn(i).setPreferredWidth(COL_WIDTHS[i]);
            }
            // Setting min and max to the same 50 pixels keeps the colour swatch column at a fixed
            // width when the table is resized.
            columnModel.getColumn(COL_COLOUR).setMaxWidth(COL_WIDTHS[COL_COLOUR]);
            columnModel.getColumn(COL_COLOUR).setMinWidth(COL_WIDTHS[COL_COLOUR]);

            // style table header
            SB.setTableHeaderBold(jTableGroup);

            // set cell renderers
            jTableGroup.setDefaultRenderer(Color.class, new ColourRenderer(true));
            // Chooses one of four icons from two tests. A positive project id means a project
            // group, and anything else means a global group; read-only selects the locked variant.
            // If the read-only check throws, the cell is painted with no icon so painting does not
            // fail.
            jTableGroup.setDefaultRenderer(TxGroup.class, new DefaultTableCellRenderer() {

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                    if (value instanceof TxGroup) {
                        TxGroup group = (TxGroup) value;
                        try {
                            if (group.getProjID() > 0) {
                                setIcon(group.isReadOnly() ? IconFactory.getIconProjectLocked() : IconFactory.getIconProjectUnlocked());
                            } else {
                                setIcon(group.isReadOnly() ? IconFactory.getIconGlobalLocked() : IconFactory.getIconGlobalUnlocked());
                            }
                        } catch (SBException sbe) {
                            sbe.printStackTrace();
                            setIcon(null);
                        }
                    } else {
                        setIcon(null);
                    }
                    // The superclass call sets the text, colours and selection look after the icon
                    // has been chosen, and it returns this same label.
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }

            });

        }

        //
        // custom methods
        //
        public int getRowIndexOf(TxGroup group) {
            // Scans in model order and compares with equals, so the result is a model index that
            // callers must pass through convertRowIndexToView. Returns -1 for a group that is not
            // listed, for example one removed by the discipline filter.
            int i;
            for (i = 0; i < rows.size(); i++) {
                PanelGroupsTableRow row = rows.get(i);
                if (Objects.equals(group, row.group)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Model column indices. They also index COL_TITLES and COL_WIDTHS, so all three must stay in
     * the same order.
     */
    private static final int COL_NAME = 0;
    private static final int COL_PROJECT = 1;
    private static final int COL_COLOUR = 2;

    private static final String[] COL_TITLES = {
        "Group",
        "Project",
        "Colour"};

    /**
     * Preferred widths in pixels, one for each model column. The colour column's width is also
     * used as its fixed minimum and maximum.
     */
    private static final int[] COL_WIDTHS = {130, 75, 50};

    /**
     * Holds the groups shown here. It is also the Observable this panel registers with and the
     * connection that is committed or rolled back after each edit.
     */
    private final SBdb sbdb;
    /**
     * Owning frame. It supplies the current project, project visibility checks, the internal group
     * frames and, through its own parent, the chart manager.
     */
    private final FrameTaxaDB parent;
    private final PanelGroupsTableModel modelGroup = new PanelGroupsTableModel();
    /**
     * Null means no discipline filtering. setDiscFilter and loadGroups both compare it by
     * identity.
     */
    private Discipline discFilter;
    /**
     * Holds the project column while it is out of the view, so showProjectColumn can put the same
     * column object back.
     */
    private TableColumn projectColumn;

    /**
     * LOAD & UNLOAD
     *
     */
    public JPanelGroups(FrameTaxaDB parent, SBdb db) throws SQLException {
        // initComponents has to run first, because init uses the table, the popup menu and the
        // menu items that it creates.
        initComponents();
        this.parent = parent;
        this.sbdb = db;
        init();
    }

    private void init() throws SQLException {
        // The order matters: setupTable sets widths by view index, and that must happen before
        // hideProjectColumn takes a column out of the view.
        modelGroup.setupTable(jTableGroup);
        // Once the sorter is set, view row order can differ from model order, which is why every
        // row lookup below converts between the two.
        jTableGroup.setRowSorter(new TableRowSorter<>(modelGroup));
        new ColumnSortResetHandler(jTableGroup).attach();

        // The panel starts without the project column; showProjectColumn adds it back on request.
        hideProjectColumn();

        sbdb.addObserver(this);

        // read-only database - no deleting
        if (!SBRestrictable.canWrite(sbdb)) {
            // When the database cannot be written, deleting is disabled in the menu; the other
            // actions remain available.
            jMenuItemGroupDelete.setEnabled(false);
        }

        // This item is created here, not in initComponents, so it is added after the other items
        // and appears last in the popup menu.
        jMenuItemGroupSetUsages = new javax.swing.JMenuItem();
        jMenuItemGroupSetUsages.setText("Show sets...");
        jMenuItemGroupSetUsages.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGroupSetUsagesActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemGroupSetUsages);

    }

    public void hideProjectColumn() {
        // Keeps a reference to the removed column. Removing it from the column model leaves the
        // model data alone, and showProjectColumn re-adds this same object.
        projectColumn = jTableGroup.getColumnModel().getColumn(COL_PROJECT);
        jTableGroup.getColumnModel().removeColumn(projectColumn);
    }

    public void showProjectColumn() {
        // addColumn appends the column at the end, so moveColumn then shifts it from the last view
        // position back to position 1, between the group and colour columns.
        jTableGroup.getColumnModel().addColumn(projectColumn);
        jTableGroup.moveColumn(jTableGroup.getColumnCount() - 1, COL_PROJECT);
    }

    void loadGroups() throws SQLException {
        List<TxGroup> groups = new ArrayList<>();
        // Either fetches every group, or only those of the frame's current project, together with
        // global groups when the frame shows them.
        if (parent.showAllProjects()) {
            groups.addAll(sbdb.getTxGroups());

        } else {
            groups.addAll(sbdb.getTxGroups(parent.getProjID(), parent.showGlobal()));
        }

        // filter by discipline
        if (discFilter != null) {
            // Removes through the iterator so the list can shrink during the walk. Each group's
            // discipline is looked up with the database handle and compared by identity with the
            // filter.
            ListIterator<TxGroup> it = groups.listIterator();
            while (it.hasNext()) {
                TxGroup group = it.next();
                if (group.getDiscipline(sbdb) != discFilter) {
                    it.remove();

                }
            }
        }

        // Sorting before the rows are rebuilt keeps model order equal to TxGroupComparator order
        // until the user sorts by clicking a column.
        Collections.sort(groups, new TxGroupComparator());
        // The old rows are discarded and rebuilt, so row objects from before this call no longer
        // appear in the model.
        modelGroup.rows.clear();

        for (TxGroup g : groups) {
            int projectId = g.getProjID();
            String projectName = "Global";
            // The project name is fetched once for each project group; a group with project id 0
            // or below is labelled Global.
            if (projectId > 0) {
                projectName = sbdb.getProject(g.getProjID()).getName();
            }
            modelGroup.rows.add(new PanelGroupsTableRow(g, projectName));
        }
        // Tells the table that every row may have changed, so the sorter re-sorts and the view
        // repaints.
        modelGroup.fireTableDataChanged();
    }

    /**
     * Observer methods
     *
     */
    @Override
    public void update(Observable obs, Object obj) {

        // Only database notifications that carry a TxGroup are handled; other observables and
        // other argument types are ignored.
        if (obs == sbdb) {

            // update appropriate Group
            if (obj instanceof TxGroup) {
                TxGroup group = (TxGroup) obj;
                // A change to a group in a project the frame is not showing causes no reload.
                if (!parent.isProjectCurrentlyVisible(group.getProjID())) {
                    return;
                }
                try {
                    //Refresh all groups
                    loadGroups();
                    // The whole list is reloaded rather than one row patched, so an added, renamed
                    // or moved group lands in its correct sorted and filtered place.
                    int index = -1;
                    if (obj instanceof TxGroup) {
                        index = modelGroup.getRowIndexOf((TxGroup) obj);
                    }
                    // A group that loadGroups filtered out gives -1, and in that case no row is
                    // selected.
                    if (index >= 0) {
                        index = jTableGroup.convertRowIndexToView(index);
                        jTableGroup.setRowSelectionInterval(index, index);
                    }
                    modelGroup.fireTableDataChanged();
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error loading groups", sql, sbdb);
                }
            }
        }

    }

    private int getRowOf(Object o) {
        // Converts the object's model index to its current view index. Returns -1 when the object
        // is not a TxGroup or is not in the list.
        int modelIndex = -1;
        if (o instanceof TxGroup) {
            modelIndex = modelGroup.getRowIndexOf((TxGroup) o);
        }

        if (modelIndex >= 0) {
            return jTableGroup.convertRowIndexToView(modelIndex);
        } else {
            return -1;
        }
    }

    TxGroup getSelectedGroup() {
        // The table allows only single selection, so this check mainly returns null when no row is
        // selected.
        if (jTableGroup.getSelectedRowCount() != 1) {
            return null;
        }
        // The selected row is a view index, so it is converted to a model index before reading the
        // row list.
        return modelGroup.rows.get(jTableGroup.convertRowIndexToModel(jTableGroup.getSelectedRow())).getGroup();
    }

    void editGroupColour() {
        // editGroupColour edits the same value as the colour cell, but through a colour chooser
        // dialog instead of the cell editor.
        if (jTableGroup.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one group to edit", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        TxGroup group = getSelectedGroup();
        try {
            // select new colour
            Color colour = JColorChooser.showDialog(this, "Select Group Colour", group.getColour());
            // A null colour means the chooser was cancelled. An unchanged colour skips both the
            // write and the commit.
            if (colour == null || colour.equals(group.getColour())) {
                return;
            }

            group.setColour(colour);
            sbdb.commit();
            // After the commit, the selected row is refreshed and then the whole model is
            // notified. selectGroup then finds the group again and restores the selection in view
            // coordinates.
            modelGroup.fireTableRowsUpdated(jTableGroup.getSelectedRow(), jTableGroup.getSelectedRow());
            modelGroup.fireTableDataChanged();

            selectGroup(group);

        } catch (SBException | SQLException | SBPermissionException sql) {
            FrameRensaza.showStackError("SQL Error saving group colour", sql, sbdb);
        }
    }

    void showLegacyCharts() {
        if (jTableGroup.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one group", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        TxGroup group = getSelectedGroup();
        List<SBChart> groupCharts = new LinkedList<SBChart>();
        // Loads the charts that SBChart.load returns for "%", then loads each chart's data and
        // keeps the charts that reference the group id. This can take a while, so both the frame
        // and the panel show a wait cursor until the finally block resets them.
        try {
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // make list of charts that contain group
            List<SBChart> charts = new LinkedList<>();
            SBChart.load(sbdb, charts, "%");

            for (SBChart chart : charts) {
                chart.loadData();
                if (chart.hasGroup(group.getID())) {
                    groupCharts.add(chart);
                }
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
            parent.setCursor(Cursor.getDefaultCursor());
        }
        // Runs after the cursors are reset. If loading failed partway, the charts found so far are
        // still listed; if none were found, the no-charts message appears.
        if (!groupCharts.isEmpty()) {
            DialogList.displayListDialog(parent, "Charts containing group: " + group.toString(),
                    new UserPrefsHelper(sbdb), groupCharts, null);
        } else {
            JOptionPane.showMessageDialog(parent, "Group does not appear in any charts.", group.getName(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    void deleteGroup() {
        if (jTableGroup.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one group to delete", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Runs a chain of checks, and each one can end the method: write permission, membership in
        // sets, use in charts according to the chart manager, a confirmation, and an optional scan
        // of legacy charts. Only when all of them pass is the group deleted, committed and its
        // internal frame removed through the parent.
        TxGroup group = getSelectedGroup();

        try {

            // canWrite is called with null as its second argument. If writing is denied, the
            // database supplies the text that explains why for a "group".
            if (!group.canWrite(sbdb, null)) {

                JOptionPane.showMessageDialog(this, group.getDeniedReason(sbdb, "group", false), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // if used in sets - show list of sets
            List<String> sets = group.getSets();
            // A group that belongs to sets cannot be deleted; the error is shown first, followed
            // by a list dialog of the set names.
            if (!sets.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Group belongs to sets - remove group from the following set(s) first. ", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
                DialogList.displayListDialog(parent, group.toString(), new UserPrefsHelper(sbdb), sets, null);
                return;
            }

            // The chart manager decides whether any chart still uses the group id; false stops the
            // delete.
            if (!parent.parent.getChartManager().checkDeleteTxGroup(group.getID())) {
                JOptionPane.showMessageDialog(this, "Group is used in charts and cannot be deleted.", "Delete Group", JOptionPane.WARNING_MESSAGE);
                return;
            }

            if (JOptionPane.showConfirmDialog(this, "Really delete group: " + group.getName() + "?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }

            // check for legacy charts that contain group
            int opt = JOptionPane.showConfirmDialog(this, "Check legacy charts for this group?", parent.getTitle(),
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Cancel or closing the dialog abandons the delete. No skips the legacy chart scan and
            // goes straight to deleting.
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                return;
            }
            if (opt == JOptionPane.YES_OPTION) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // make list of charts that contain group
                List<SBChart> groupCharts = new LinkedList<SBChart>();

                List<SBChart> charts = new LinkedList<SBChart>();
                SBChart.load(sbdb, charts, "%");

                for (SBChart chart : charts) {
                    chart.loadData();
                    if (chart.hasGroup(group.getID())) {
                        groupCharts.add(chart);
                    }
                }
                // Finding any legacy chart that contains the group stops the delete and lists
                // those charts instead; if none is found, one more confirmation is asked for.
                if (!groupCharts.isEmpty()) {
                    DialogList.displayListDialog(parent, "Charts containing group: " + group.toString(), new UserPrefsHelper(sbdb), groupCharts, null);
                    return;
                } else {
                    if (JOptionPane.showConfirmDialog(this, "Group not linked to charts.\nContinue to delete?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                            != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            }

            // Update database
            sbdb.deleteTxGroup(group);
            // The delete and the commit are separate steps; if either throws, the catch below
            // rolls back the pending work.
            sbdb.commit();

            // The row is not taken out of the model here. Clearing the selection makes
            // getSelectedGroup return null instead of the deleted group.
            jTableGroup.clearSelection();
            jTableGroup.repaint();

            parent.removeInternalFrameGroup(group);

        } catch (SQLException | SBPermissionException | SBException sbe) {
            // Any database, permission or model failure rolls back so that a partial delete is not
            // left pending, then shows the error.
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sbe, sbdb);

        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            // Also runs on each early return. It resets the wait cursor that only the legacy scan
            // path sets.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    void permissions() {
        if (jTableGroup.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one group", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        TxGroup group = getSelectedGroup();
        try {
            // The dialog is given the frame, the database and the group. It is document-modal, so
            // setVisible blocks until the dialog is closed.
            DialogPermissions dialog = new DialogPermissions(parent, true, sbdb, group, null);
            dialog.setLocationRelativeTo(parent);
            dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            dialog.setVisible(true);

        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * ACTION METHODS
     *
     */
    void addGroup() throws SQLException, SBException, SBPermissionException {

        DialogTxGroup dialog;
        try {
            // The frame's current project is offered as the default when its id is positive;
            // otherwise no project is passed in.
            dialog = new DialogTxGroup(parent, true, null, sbdb, parent.getProjID() > 0 ? sbdb.getProject(parent.getProjID()) : null);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error opening dialog", sql, sbdb);
            return;
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // The dialog's name, projID and colour fields are read only after the user has confirmed
        // with OK.
        if (!dialog.isOK()) {
            return;
        }

        // check name does not already exist
        String reason;
        // isTxGroupNameAllowed returns null for an acceptable name and a message otherwise; the
        // message is shown as it is.
        if ((reason = sbdb.isTxGroupNameAllowed(dialog.name, dialog.projID)) != null) {
            JOptionPane.showMessageDialog(this, reason, parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // switch to the appropriate project (if not already)
        if (!parent.isProjectCurrentlyVisible(dialog.projID)) {
            // This runs before addTxGroup. update ignores groups in projects the frame does not
            // show, so after the switch a notification about the new group can reload the list.
            parent.setProject(dialog.projID);
        }

        // create group in table
        TxGroup group = sbdb.addTxGroup(dialog.name, null, 0, dialog.projID, dialog.colour);
        // The new group is created with a null second argument and 0 as the third, and is
        // committed before any attempt to find it in the table.
        sbdb.commit();

        // select group in list
        if (!selectGroup(group)) {
            // If the new group is not in the table, for example because the discipline filter
            // hides it, its frame is opened instead of selecting a row.
            openGroup(group);
        }
    }

    private boolean selectGroup(TxGroup group) {

        // getRowOf returns a view index, which is what selection, scrolling and getCellRect all
        // expect. The method returns false when the group is not listed.
        int index = getRowOf(group);
        if (index < 0) {
            return false;
        }
        //Select row in jTable
        jTableGroup.setRowSelectionInterval(index, index);
        //Scroll to row in jTable
        jTableGroup.scrollRectToVisible(jTableGroup.getCellRect(index, 0, true));
        jTableGroup.repaint();

        return true;
    }

    void editGroup() {

        // get selected group
        if (jTableGroup.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one group to edit", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        TxGroup group = getSelectedGroup();

        // Double-click in the table also arrives here; both open the group's internal frame, not
        // the header dialog.
        openGroup(group);
    }

    private void openGroup(TxGroup group) {
        // open group frame   
        try {
            InternalFrameGroup frame;
            // An existing internal frame is reused: it is made visible and moved to (50, 50).
            // Otherwise a new frame is created while the wait cursor is shown.
            if ((frame = parent.getGroupFrame(group)) != null) {
                frame.setVisible(true);
                frame.setLocation(50, 50);
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            parent.createInternalFrameGroup(group);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    void editGroupHeader() {
        if (jTableGroup.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one group to edit", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        TxGroup group = getSelectedGroup();
        try {
            // Unlike addGroup, the dialog is given the group itself and the group's own project,
            // rather than the frame's current project.
            DialogTxGroup dialog = new DialogTxGroup(parent, true, group, sbdb, group.getProjID() > 0 ? sbdb.getProject(group.getProjID()) : null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                return;
            }

            // check name does not already exist
            String reason = "A group with that name already exists";
            // The duplicate check is skipped when the name differs only in case or is unchanged.
            // Renaming "Fish" to "fish", for example, is not rejected as a clash with the group
            // itself.
            if (!dialog.name.equalsIgnoreCase(group.getName())) {
                if ((reason = sbdb.isTxGroupNameAllowed(dialog.name, dialog.projID)) != null) {
                    JOptionPane.showMessageDialog(this, reason, "Edit group", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            // switch project ok?
            boolean projChange = (dialog.projID != group.getProjID());
            // Only a move into a different project is checked. Staying in the same project, or
            // moving to global (id 0), skips both checks.
            if (projChange && dialog.projID > 0) {

                // does this group belong to a project group set?
                List<TxGroupSet> memberSets = new ArrayList<TxGroupSet>();
                for (TxGroupSet set : sbdb.getTxGroupSets(group)) {
                    // Only sets of some other project block the move. Global sets, and sets of the
                    // target project, do not.
                    if (set.getProjID() > 0 && set.getProjID() != dialog.projID) {
                        memberSets.add(set);
                    }
                }
                if (!memberSets.isEmpty()) {
                    String msg = "You cannot change the project because this group belongs to project group set"
                            + (memberSets.size() > 1 ? "s:" : ":");
                    for (TxGroupSet set : memberSets) {
                        msg += "\n" + set.getName();
                    }
                    JOptionPane.showMessageDialog(this, msg, "Edit group", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // is this group used in project charts?
                if (!parent.parent.getChartManager().checkTxGroupProjChange(group.getID(), dialog.projID)) {
                    JOptionPane.showMessageDialog(this,
                            "You cannot change the project because this group is used in project charts",
                            "Edit group", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            // update group details
            group.updateDetails(dialog.name, dialog.colour, dialog.projID, dialog.descr);
            // All four details are written in one call and committed before the view is touched.
            sbdb.commit();

            // switch project, or refresh
            if (projChange && !parent.isProjectCurrentlyVisible(group.getProjID())) {
                // A move to a project the frame does not show switches the frame to it. A move
                // between visible projects reloads the list so the project names and sort order
                // are right. A simple edit only notifies the table.
                parent.setProject(group.getProjID());

            } else if (projChange) {
                //Refresh all groups
                loadGroups();
            }
            //Update model and view
            modelGroup.fireTableDataChanged();
            // select group
            selectGroup(group);

        } catch (SBPermissionException | SBException | SQLException sql) {
            FrameRensaza.showStackError("SQL Error updating group name", sql, sbdb);

        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    void setSelectedGroup(TxGroup group) {
        // Compares by identity. Returning early avoids resetting a selection that already matches.
        if (getSelectedGroup() == group) {
            return;
        }
        // jTableGroup.getValueAt takes a view row. The sorter has no row filter, so the model row
        // count equals the view row count, and view column 0 holds the group object unless the
        // user has dragged the columns.
        for (int row = 0; row < modelGroup.getRowCount(); row++) {
            if (jTableGroup.getValueAt(row, 0) == group) {
                jTableGroup.setRowSelectionInterval(row, row);
            }
        }
    }

    void showChartUsages() {

        if (jTableGroup.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one group", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        TxGroup group = getSelectedGroup();
        try {

            // The chart manager returns the chart panel templates that use the group id; an empty
            // list shows a message instead of the dialog.
            List<PanelTemplate> panels = parent.parent.getChartManager().getTxGroupPanels(group.getID());
            if (panels.isEmpty()) {
                JOptionPane.showMessageDialog(parent, "This group is not used in any chart panels.",
                        "Group Usage", JOptionPane.WARNING_MESSAGE);
                return;
            }

            TableModelPanelTemplates model = new TableModelPanelTemplates(sbdb, parent.parent.getChartManager());
            model.setTemplates(panels);

            DialogTable dialog = new DialogTable(parent, true, model, "Chart Panels Using Group : " + group.getName(), false);
            // setupTable is called on the dialog's table after the dialog is built, because the
            // table exists only at that point.
            model.setupTable(dialog.getTable());
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);

        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);

        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);

        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    void showSetUsages() {
        if (jTableGroup.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one group", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // show sets that contain the group
        TxGroup group = getSelectedGroup();
        try {

            List<String> sets = group.getSets();
            // A null list and an empty list both show the same not-used message.
            if (sets == null || sets.isEmpty()) {
                JOptionPane.showMessageDialog(parent, "This group is not used in any sets.",
                        "Group Usage", JOptionPane.WARNING_MESSAGE);
                return;
            }
            DialogList.displayListDialog(parent, "Sets containing group: " + group.toString(),
                    new UserPrefsHelper(sbdb), sets, null);

        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);

        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPopupMenuGroups = new javax.swing.JPopupMenu();
        jMenuItemGroupEdit = new javax.swing.JMenuItem();
        jMenuItemColour = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jMenuItemGroupDelete = new javax.swing.JMenuItem();
        jMenuItemGroupPermissions = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        jMenuItemGroupUsages = new javax.swing.JMenuItem();
        jMenuItemShowCharts = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableGroup = new javax.swing.JTable();

        jMenuItemGroupEdit.setText("Edit details...");
        jMenuItemGroupEdit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGroupEditActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemGroupEdit);

        jMenuItemColour.setText("Edit group colour");
        jMenuItemColour.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemColourActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemColour);
        jPopupMenuGroups.add(jSeparator1);

        jMenuItemGroupDelete.setText("Delete");
        jMenuItemGroupDelete.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGroupDeleteActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemGroupDelete);

        jMenuItemGroupPermissions.setText("Permissions...");
        jMenuItemGroupPermissions.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGroupPermissionsActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemGroupPermissions);
        jPopupMenuGroups.add(jSeparator2);

        jMenuItemGroupUsages.setText("Show chart panels...");
        jMenuItemGroupUsages.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGroupUsagesActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemGroupUsages);

        jMenuItemShowCharts.setText("Show legacy charts...");
        jMenuItemShowCharts.setToolTipText("Show which charts include a reference to selected group");
        jMenuItemShowCharts.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemShowChartsActionPerformed(evt);
            }
        });
        jPopupMenuGroups.add(jMenuItemShowCharts);

        setMaximumSize(new java.awt.Dimension(600, 32767));
        setMinimumSize(new java.awt.Dimension(0, 200));
        setPreferredSize(new java.awt.Dimension(100, 436));

        jScrollPane1.setPreferredSize(new java.awt.Dimension(100, 402));

        // The model is set here, before init calls setupTable, so the column model already holds
        // all three columns when widths and renderers are applied.
        jTableGroup.setModel(modelGroup);
        // Single selection backs getSelectedGroup, which treats any count other than one as no
        // group.
        jTableGroup.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Both press and release go to evaluatePopup, because Swing reports the popup trigger on
        // press on some platforms and on release on others.
        jTableGroup.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableGroupMousePressed(evt);
            }
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTableGroupMouseReleased(evt);
            }
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableGroupMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableGroup);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 425, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jTableGroupMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableGroupMouseClicked
        // A double-click opens the group's internal frame through editGroup; a single click only
        // changes the selection.
        if (evt.getClickCount() > 1) {
            editGroup();
        }
    }//GEN-LAST:event_jTableGroupMouseClicked

    private void jMenuItemGroupEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupEditActionPerformed
        // The Edit details item opens the header dialog, not the frame that a double-click opens.
        editGroupHeader();
    }//GEN-LAST:event_jMenuItemGroupEditActionPerformed

    private void jTableGroupMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableGroupMouseReleased
        evaluatePopup(evt);
    }//GEN-LAST:event_jTableGroupMouseReleased

    private void jTableGroupMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableGroupMousePressed
        evaluatePopup(evt);
    }//GEN-LAST:event_jTableGroupMousePressed

    private void evaluatePopup(java.awt.event.MouseEvent evt) {
        if (evt.isPopupTrigger()) {

            //Select the row in table
            int rowNumber = jTableGroup.rowAtPoint(evt.getPoint());
            jTableGroup.getSelectionModel().setSelectionInterval(rowNumber, rowNumber);

            //Show popup menu
            Point mousePoint = evt.getPoint();
            jPopupMenuGroups.show(evt.getComponent(), (int) mousePoint.getX(), (int) mousePoint.getY());
        }
    }

    private void jMenuItemColourActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemColourActionPerformed
        editGroupColour();
    }//GEN-LAST:event_jMenuItemColourActionPerformed

    private void jMenuItemGroupDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupDeleteActionPerformed
        deleteGroup();
    }//GEN-LAST:event_jMenuItemGroupDeleteActionPerformed

    private void jMenuItemGroupPermissionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupPermissionsActionPerformed
        permissions();
    }//GEN-LAST:event_jMenuItemGroupPermissionsActionPerformed

    private void jMenuItemGroupUsagesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupUsagesActionPerformed
        showChartUsages();
    }//GEN-LAST:event_jMenuItemGroupUsagesActionPerformed

    private void jMenuItemShowChartsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemShowChartsActionPerformed
        showLegacyCharts();
    }//GEN-LAST:event_jMenuItemShowChartsActionPerformed

    private void jMenuItemGroupSetUsagesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupSetUsagesActionPerformed
        showSetUsages();
    }//GEN-LAST:event_jMenuItemGroupSetUsagesActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem jMenuItemColour;
    private javax.swing.JMenuItem jMenuItemGroupDelete;
    private javax.swing.JMenuItem jMenuItemGroupEdit;
    private javax.swing.JMenuItem jMenuItemGroupPermissions;
    private javax.swing.JMenuItem jMenuItemGroupSetUsages;
    private javax.swing.JMenuItem jMenuItemGroupUsages;
    private javax.swing.JMenuItem jMenuItemShowCharts;
    private javax.swing.JPopupMenu jPopupMenuGroups;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JTable jTableGroup;
    // End of variables declaration//GEN-END:variables

    public void setDiscFilter(Discipline discFilter) throws SQLException {
        // Compares by identity, so setting the same filter again does nothing. The rows are
        // reloaded first, then the headers are retitled so the group header shows the new
        // discipline suffix.
        if (discFilter != this.discFilter) {
            this.discFilter = discFilter;
            loadGroups();
            modelGroup.setColumnTitles();
        }
    }

    /**
     * Orders global groups (project id 0) before project groups, and orders within each part by
     * TxGroup's natural order. A global group against a group of project 3 returns -1, so the
     * global one comes first. Two groups from different projects are not grouped by project; only
     * compareTo orders them.
     */
    static class TxGroupComparator implements Comparator<TxGroup> {
        // default order - globals first then project groups

        @Override
        public int compare(TxGroup o1, TxGroup o2) {
            // global order
            if (o1.getProjID() == 0 && o2.getProjID() == 0) {
                // Both are global groups, so the natural order decides alone.
                return o1.compareTo(o2);
            }

            // project then by name
            if (o1.getProjID() == 0) {
                return -1;
            }
            if (o2.getProjID() == 0) {
                return 1;
            }
            return o1.compareTo(o2);
        }
    }
}
