/*
 * Shows a working list of events from the database in a sortable Swing table inside an internal
 * frame. The user fills the list with Load all, Search... or the public addEvent and
 * addEventsForTaxa methods, and trims it with Clear selected. The list lives in
 * SBEventsTableModel, is changed in place, and every change is followed by fireTableDataChanged. A
 * popup menu offers edit, delete, usage and generate-flag toggling. Delete writes to the database,
 * commits and then notifies the db's observers. This frame is one of those observers, so in update
 * it removes events the database no longer returns.
 */
package rensaza;

import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Cursor;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.table.TableRowSorter;

import model3.SBEvent;
import model3.Taxon;
import model3.project.Project;

import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.table.TableEventUtils;

/**
 * Registration as an Observer happens in init, so update runs on each db.notifyObservers call.
 * Closing only hides the frame (HIDE_ON_CLOSE), so the instance and its registration stay alive
 * after close.
 */
public class InternalFrameEventDict extends javax.swing.JInternalFrame implements Observer {

    /**
     * Holds the event list that every action reads and changes; the table shows it through a row
     * sorter, so view rows must be converted before indexing this list.
     */
    private final rensaza.SBEventsTableModel model;
    private final model3.SBdb db;
    /**
     * Supplies the project ID, the title used in messages and the owner for dialogs; through its
     * own parent field it also reaches the chart manager and the well-sample view.
     */
    private final FrameTaxaDB parent;

    /**
     * Creates new form InternalFrameEventDict
     */
    public InternalFrameEventDict(FrameTaxaDB parent, model3.SBdb db) throws SQLException, SBException {
        this.db = db;
        // The model must exist before initComponents runs, because initComponents calls
        // jTableSBEvents.setModel(model); init in turn needs the widgets built there.
        model = new SBEventsTableModel(db.getTaxonService(), db.getSynonymService());
        this.parent = parent;
        initComponents();
        init();
        pack();
    }

    /**
     * Reads the last stored synonym scheme ID under the key SYNSCHID, sets it on the model and
     * shows the scheme's name. An SQLException is only logged, and if it comes from getSynSch the
     * model already holds the new ID while the label keeps its old text.
     */
    public void setSynSch() {
        try {
            // set synonymy scheme ID by last value, as well as synonymy scheme text
            int synSchID = model3.Lastval.getInt(db, "SYNSCHID", 1);
            model.setSynSchemeID(synSchID);
            jLabelSynonymScheme.setText(db.getSynSch(synSchID).getName());
        } catch (SQLException e) {
            Logger.getLogger(InternalFrameEventDict.class.getName()).log(Level.WARNING, null, e);
        }
    }

    /**
     * Second stage of construction, run after initComponents; it configures the table, selects the
     * synonym scheme and registers this frame with the db.
     */
    private void init() throws SQLException, SBException {

        setTitle("Events");
        // set the default synonym scheme, i.e. user's preference
        model.setupTable(jTableSBEvents);
        setSynSch();

        // Once a sorter is installed, view row numbers differ from model indices; every handler
        // below goes through convertRowIndexToModel before calling model.getEvents().get(...).
        jTableSBEvents.setRowSorter(new TableRowSorter(model));
        new ColumnSortResetHandler(jTableSBEvents).attach();

        // After this, each db.notifyObservers call reaches update(), including the one issued at
        // the end of a delete.
        db.addObserver(this);

        // The popup is attached to the table but shown only through
        // TableEventUtils.setRowSelectionPopup in the press and release handlers.
        jTableSBEvents.add(jPopupMenu1);

        // Rows can be dragged out through a TaxonTransferHandler; setting the drop target to null
        // leaves the table itself without a drop target.
        jTableSBEvents.setDragEnabled(true);
        jTableSBEvents.setTransferHandler(new TaxonTransferHandler(db, null));
        jTableSBEvents.setDropTarget(null);

        //-- enable dnd from table jTableSBEvents
        setTransferHandler(new rensaza.TaxonTransferHandler(db, null));

        // Starts with an empty mutable list, so getEvents() is usable by the add and clear actions
        // before any load.
        model.setEvents(new LinkedList<>());
    }

    /**
     * Load all events restricted to project. If project is null then load
     * all events.
     *
     * @param project restrict loading to this project, or null
     * @throws SQLException
     */
    public void load(Project project) throws SQLException {

        // The db's result is copied into a new LinkedList, so later in-place edits such as
        // removeAll, clear and add change only the model's own list.
        model.setEvents(new LinkedList(db.getSBEvents(true, project)));
        model.fireTableDataChanged();

    }

    /**
     * For each selected event, if it doesn't have a unique event name, it
     * cannot be used as a generator for well events.
     *
     * @param evt
     */
    private void jMenuItemToggleGenFlag(java.awt.event.ActionEvent evt) {
        if (jTableSBEvents.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No rows selected", "Delete Events", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int opt;
        // Only an explicit No stops here; closing the dialog gives CLOSED_OPTION and the toggle
        // goes ahead.
        if ((opt = JOptionPane.showConfirmDialog(this, "This will toggle the flag used to generate well events for the selected dictionary events to on or off.\n"
                + "Continue?", "Events", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) == JOptionPane.NO_OPTION) {
            return;
        }

        // The affected events are collected first, so each selected view row resolves against the
        // list before anything is changed.
        List<SBEvent> toUpdate = new LinkedList();

        for (int i : jTableSBEvents.getSelectedRows()) {
            toUpdate.add(this.model.getEvents().get(jTableSBEvents.convertRowIndexToModel(i)));
        }
        int noTaxon = 0;
        int noUpdate = 0;
        int nUpdated = 0;
        String noUpdateMsg = "";

        try {
            // Each event lands in exactly one count. No taxon goes to noTaxon, a
            // GenerateUniqueException goes to noUpdate, and a successful flip goes to nUpdated.
            // For example, with 3 selected, one without a taxon and one rejected, the summary
            // reads "1 not updated (no linked taxon)", then "1 not updated (event is not unique
            // for taxon)", then "1 events updated", then the rejection message.
            for (SBEvent event : toUpdate) {
                if (event.getTaxon() == null) {
                    noTaxon++;
                    continue;
                }
                try {
                    event.setGenerate(!event.isGenerate());
                    nUpdated++;
                } catch (SBEvent.GenerateUniqueException ex) {
                    // Caps the detail text. Failures 1 to 49 append their message, the 50th
                    // appends " etc." once, and later ones add nothing. So 60 failures give 49
                    // messages plus " etc.", while the count still says 60.
                    if (++noUpdate < 50) {
                        noUpdateMsg += "\n" + ex.getMessage();
                    } else if ((noUpdate == 50)) {
                        noUpdateMsg += "\n etc.";
                    }
                }

            }
            String msg = "";
            if (noTaxon > 0) {
                msg += noTaxon + " not updated (no linked taxon)\n";
            }
            if (noUpdate > 0) {
                msg += noUpdate + " not updated (event is not unique for taxon)\n";
            }
            msg += nUpdated + " events updated";
            if (noUpdate > 0) {
                msg += "\n" + noUpdateMsg;
            }
            JOptionPane.showMessageDialog(this, msg, "Update events", JOptionPane.INFORMATION_MESSAGE);

            model.fireTableDataChanged();
        } catch (SQLException sql) {
            StackError.showStackError(sql.getMessage(), sql);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof SBEvent) {
            System.out.println("Updating event list...");
            try {
                // Membership is decided by contains, so SBEvent.equals decides which rows survive.
                // Any exception only prints its stack trace and leaves the list unchanged.
                List<SBEvent> allEvents = db.getSBEvents(false);
                // if there are any events that are no longer in allEvents, remove them
                Iterator<SBEvent> it = model.getEvents().iterator();
                while (it.hasNext()) {
                    SBEvent event = it.next();
                    if (!allEvents.contains(event)) {
                        it.remove();
                    }
                }
                model.fireTableDataChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates all widgets and routes each listener to a private handler; it runs before init, so
     * the layout exists before the sorter and the popup are attached.
     */
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTableSBEvents = new javax.swing.JTable();
        jButtonSelectAll = new javax.swing.JButton();
        jButtonClear = new javax.swing.JButton();
        jButtonSearch = new javax.swing.JButton();
        jButtonLoadAll = new javax.swing.JButton();
        jLabelSynonymScheme = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jPopupMenu1 = new javax.swing.JPopupMenu();
        jMenuItemEdit = new javax.swing.JMenuItem();
        jMenuItemDelete = new javax.swing.JMenuItem();
        jMenuItemUsage = new javax.swing.JMenuItem();
        jMenuItemToggleGenFlag = new javax.swing.JMenuItem();

        setVisible(true);
        setClosable(true);
        // Hiding on close pairs with formInternalFrameClosing, which empties the list so a
        // reopened frame starts blank.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/InternalFrameEvents.png")));
        setMinimumSize(new java.awt.Dimension(256, 200));
        setPreferredSize(new java.awt.Dimension(720, 600));
        addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }
        });

        java.awt.Container contentPane = getContentPane();

        jTableSBEvents.setModel(model);
        // Both press and release go to setRowSelectionPopup because the popup trigger fires on
        // different events on different platforms; click handles double-click editing.
        jTableSBEvents.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableSBEventsMouseClicked(evt);
            }

            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableSBEventsMousePressed(evt);
            }

            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTableSBEventsMouseReleased(evt);
            }
        });
        jScrollPane1.setViewportView(jTableSBEvents);

        jButtonSelectAll.setText("Select all");
        jButtonSelectAll.addActionListener(e -> {
            jButtonSelectAllActionPerformed(e);
        });

        jButtonClear.setText("Clear selected");
        jButtonClear.addActionListener(e -> {
            jButtonClearActionPerformed(e);
        });

        jButtonSearch.setText("Search...");
        jButtonSearch.addActionListener(e -> {
            jButtonSearchActionPerformed(e);
        });

        jButtonLoadAll.setText("Load all");
        jButtonLoadAll.addActionListener(e -> {
            jButtonLoadAllActionPerformed(e);
        });

        jLabelSynonymScheme.setText("Synonym Scheme Label");

        jLabel1.setText("Syn. Sch.:");

        // One row holds the buttons and labels above a scroll pane that takes all the remaining
        // height. The scheme label stretches horizontally, which pushes Load all to the right
        // edge.
        GroupLayout contentPaneLayout = new GroupLayout(contentPane);
        contentPane.setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(
                contentPaneLayout.createParallelGroup()
                        .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 566, Short.MAX_VALUE)
                        .addGroup(contentPaneLayout.createSequentialGroup()
                                .addGap(6, 6, 6)
                                .addComponent(jButtonSelectAll)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonClear)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonSearch)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelSynonymScheme, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonLoadAll)
                                .addContainerGap())
        );
        contentPaneLayout.setVerticalGroup(
                contentPaneLayout.createParallelGroup()
                        .addGroup(contentPaneLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonSelectAll)
                                        .addComponent(jButtonClear)
                                        .addComponent(jButtonSearch)
                                        .addComponent(jButtonLoadAll)
                                        .addComponent(jLabelSynonymScheme)
                                        .addComponent(jLabel1))
                                .addGap(9, 9, 9)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE))
        );

        jMenuItemEdit.setText("Edit...");
        jMenuItemEdit.addActionListener(e -> {
            jMenuItemEditActionPerformed(e);
        });
        jPopupMenu1.add(jMenuItemEdit);

        jMenuItemDelete.setText("Delete");
        jMenuItemDelete.addActionListener(e -> {
            jMenuItemDeleteActionPerformed(e);
        });
        jPopupMenu1.add(jMenuItemDelete);

        jMenuItemUsage.setText("Usage...");
        jMenuItemUsage.addActionListener(e -> {
            jMenuItemUsageActionPerformed(e);
        });
        jPopupMenu1.add(jMenuItemUsage);

        jMenuItemToggleGenFlag.setText("Toggle \"generate\" flag on/off for selected events");
        jMenuItemToggleGenFlag.setToolTipText("This will switch the column \"use as top or base\"");
        // The field and the handler method share the name jMenuItemToggleGenFlag; Java keeps field
        // and method names apart, so this lambda calls the method.
        jMenuItemToggleGenFlag.addActionListener(e -> {
            jMenuItemToggleGenFlag(e);
        });
        jPopupMenu1.add(jMenuItemToggleGenFlag);

    }

    /**
     * A double-click opens the editor for the selected row, which the first click of the pair has
     * already selected.
     */
    private void jTableSBEventsMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() > 1) {
            editEvent();
        }
        if (evt.isPopupTrigger()) {
            this.jPopupMenu1.show(evt.getComponent(), (int) evt.getPoint().getX(), (int) evt.getPoint().getY());
        }

    }

    private void jMenuItemEditActionPerformed(java.awt.event.ActionEvent evt) {
        editEvent();

    }

    /**
     * Deletes each selected event from the database one at a time. An event with zero counts is
     * deleted without a prompt; a used event is first checked by canDeleteSBEvent and then
     * confirmed. Because each deletion commits on its own, events deleted before an error or a
     * Cancel stay deleted.
     */
    private void jMenuItemDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        if (jTableSBEvents.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No rows selected", "Delete Events", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        List<SBEvent> toDelete = new LinkedList();

        for (int i : jTableSBEvents.getSelectedRows()) {
            toDelete.add(this.model.getEvents().get(jTableSBEvents.convertRowIndexToModel(i)));
        }

        try {

            SBEvent lastEvent = null;
            for (SBEvent event : toDelete) {
                // These three counts feed both the decision to prompt and the numbers in the
                // confirmation text.
                int nWells = event.getNoccs(true);
                int nComp = event.getNcmpStdOccs();
                int nCorr = event.getNcorrOccs();
                if (nWells > 0 || nComp > 0 || nCorr > 0) {

                    // event cannot be deleted because it is linked to elements that are read-only
                    if (!db.canDeleteSBEvent(event)) {
                        JOptionPane.showMessageDialog(this, "Cannot delete event '" + event.toString() + "' because it occurs in read-only templates, composite standards and/or wells.\n"
                                + "See event usage.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
                        continue;
                    }

                    int opt = JOptionPane.showConfirmDialog(this, "event:" + event.toString() + " Occurs in: " + nWells + " well sections, " + nComp + " Composite Standards and " + nCorr + " Correlation Templates. "
                            + "Are you sure you want to delete it?", "Delete Event", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                    // Cancel or closing the dialog stops the whole batch, while No skips only this
                    // event.
                    if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                        break;
                    } else if (opt == JOptionPane.NO_OPTION) {
                        continue;
                    }

                }
                lastEvent = event;
                db.deleteSBEvent(event);
                db.commit();

                // unload any correlation lines for that event
                parent.parent.getChartManager().unloadEventCorrelationLines(event);
            }
            // One notification covers the whole batch, because update() refetches everything
            // whenever the argument is any SBEvent. It runs only if at least one event was
            // deleted.
            if (lastEvent != null) {
                db.notifyObservers(lastEvent);
            }

        } catch (SQLException | SBException | SBPermissionException e) {
            FrameRensaza.showStackError("SQL Error", e, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
        // The selection is cleared because rows removed by update() would otherwise leave stale
        // selected indices.
        jTableSBEvents.clearSelection();
        model.fireTableDataChanged();

    }

    private void jTableSBEventsMouseReleased(java.awt.event.MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(jTableSBEvents, evt, jPopupMenu1);
    }

    private void jMenuItemUsageActionPerformed(java.awt.event.ActionEvent evt) {
        eventUsage();
    }

    private void jTableSBEventsMousePressed(java.awt.event.MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(jTableSBEvents, evt, jPopupMenu1);
    }

    private void jButtonSelectAllActionPerformed(java.awt.event.ActionEvent evt) {
        jTableSBEvents.selectAll();
    }

    /**
     * Removes the selected events only from this working list; the database is untouched.
     * removeAll matches by equals, so any equal duplicates go too.
     */
    private void jButtonClearActionPerformed(java.awt.event.ActionEvent evt) {
        int[] selection = jTableSBEvents.getSelectedRows();
        if (selection.length == 0) {
            JOptionPane.showMessageDialog(this, "No events selected.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        List<SBEvent> toBeRemoved = new LinkedList();
        for (int i : selection) {
            toBeRemoved.add(model.getEvents().get(jTableSBEvents.convertRowIndexToModel(i)));
        }
        model.getEvents().removeAll(toBeRemoved);
        model.fireTableDataChanged();
    }

    /**
     * Adds the event only if it is absent, then re-sorts even when nothing was added.
     * Collections.sort requires SBEvent to be Comparable.
     */
    public void addEvent(SBEvent event) {
        List<SBEvent> events = model.getEvents();
        if (!events.contains(event)) {
            events.add(event);
        }
        Collections.sort(events);
        model.fireTableDataChanged();
    }

    /**
     * Gathers events for every taxon into a HashSet to drop duplicates across taxa, then appends
     * those not already listed and sorts. An SQLException can only occur while gathering, before
     * the list is touched, so a failure leaves the list as it was.
     */
    public void addEventsForTaxa(Collection<Taxon> list) {
        try {
            HashSet<SBEvent> newEvents = new HashSet<>();
            for (Taxon taxon : list) {
                newEvents.addAll(db.getSBEvents(taxon.getSpecID()));
            }
            List<SBEvent> events = model.getEvents();
            for (SBEvent event : newEvents) {
                if (!events.contains(event)) {
                    events.add(event);
                }
            }
            Collections.sort(events);
            model.fireTableDataChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void jButtonSearchActionPerformed(java.awt.event.ActionEvent evt) {

        try {
            DialogSelectEvent dialog = new DialogSelectEvent(parent, true, db, true, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The dialog's selected field is read after setVisible returns; null means there is
            // nothing to add. Selections already listed are skipped by contains.
            if (dialog.selected != null) {
                List<SBEvent> events = model.getEvents();
                for (SBEvent e : dialog.selected) {
                    if (!events.contains(e)) {
                        events.add(e);
                    }
                }
                Collections.sort(events);
                model.fireTableDataChanged();
            }
        } catch (SQLException | SBException ex) {
            StackError.showStackError(ex.getMessage(), ex);
        }
    }

    /**
     * Empties the working list on close; the frame itself is only hidden.
     */
    private void formInternalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
        model.getEvents().clear();
        model.fireTableDataChanged();
    }

    /**
     * With a project ID above 0 that resolves to a project, the user chooses between Yes
     * (restrict), No (all events) and Cancel (load nothing). Closing the prompt is neither Cancel
     * nor No, so it restricts. An ID of 0 or below, or an unknown project, loads all events. The
     * cursor is reset in finally, even on the early return.
     */
    private void jButtonLoadAllActionPerformed(java.awt.event.ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            int projID = parent.getProjID();
            if (projID > 0) {
                Project p = db.getProject(projID);
                if (p != null) {
                    // we have a project
                    int opt = JOptionPane.showConfirmDialog(this, "Restrict events to selected project?", "Project", JOptionPane.YES_NO_CANCEL_OPTION);
                    if (opt == JOptionPane.CANCEL_OPTION) {
                        return;
                    }
                    if (opt == JOptionPane.NO_OPTION) {
                        p = null;
                    }
                }
                load(p);
            } else {
                load(null);
            }
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error: " + e.getMessage(),
                    this.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Works on one event, the first selected row, since getSelectedRow returns the lowest selected
     * index. The wait cursor covers only the dialog's construction and setEvent.
     */
    void eventUsage() {
        int selection = jTableSBEvents.getSelectedRow();
        if (selection < 0) {
            JOptionPane.showMessageDialog(this, "Select an event", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        SBEvent event = model.getEvents().get(jTableSBEvents.convertRowIndexToModel(selection));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        DialogEventOcc dialog = new DialogEventOcc(parent, true, 20, db);
        dialog.setEvent(event);
        dialog.setLocationRelativeTo(parent);
        setCursor(Cursor.getDefaultCursor());
        dialog.setVisible(true);

        // When the user picks a well in the dialog, that well is fetched by wellID and shown
        // through the parent frame's own parent.
        if (dialog.selectedWellResult != null) {

            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                parent.parent.setSamplesWell(db.getWell(dialog.selectedWellResult.wellID));
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, db);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Only a repaint follows OK, so the table shows whatever state the model's own SBEvent object
     * holds after the dialog closes.
     */
    private void editEvent() {
        int selection = jTableSBEvents.getSelectedRow();
        if (selection < 0) {
            JOptionPane.showMessageDialog(this, "Select an event to edit", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        SBEvent event = model.getEvents().get(jTableSBEvents.convertRowIndexToModel(selection));

        DialogEvent dialog = new DialogEvent(parent, true, db, event, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            jTableSBEvents.repaint();
        }

    }

    void merge() {

        // Needs at least two selected rows before the taxon check below.
        if (jTableSBEvents.getSelectedRowCount() < 2) {
            JOptionPane.showMessageDialog(this, "You must select at least 2 events from the list to merge", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        List<SBEvent> events = new LinkedList<>();
        int specID = 0;
        Boolean type = null;
        for (int row : jTableSBEvents.getSelectedRows()) {
            SBEvent event = model.getEvents().get(jTableSBEvents.convertRowIndexToModel(row));
            // specID is fixed by the first event with a non-zero ID. An event whose ID is 0 never
            // fails the check and does not fix the ID, so IDs 0 then 5 pass, while 5, 5, 9 stops
            // at the 9.
            if ((specID > 0) && specID != event.getSpecID()) {
                JOptionPane.showMessageDialog(this, "You can only merge events linked to the same taxon", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            events.add(event);
            if (specID == 0) {
                specID = event.getSpecID();
            }
        }

        DialogMergeEvents dialog = new DialogMergeEvents(parent, true, events, db, parent.parent.getChartManager());
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        // On OK only the selection is cleared; any change to the list comes from the db
        // notifications that reach update().
        if (dialog.isOK) {
            jTableSBEvents.clearSelection();
        }
    }

    // Variables declaration - do not modify                     
    private javax.swing.JButton jButtonClear;
    private javax.swing.JButton jButtonLoadAll;
    private javax.swing.JButton jButtonSearch;
    private javax.swing.JButton jButtonSelectAll;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelSynonymScheme;
    private javax.swing.JMenuItem jMenuItemDelete;
    private javax.swing.JMenuItem jMenuItemEdit;
    private javax.swing.JMenuItem jMenuItemUsage;
    private javax.swing.JPopupMenu jPopupMenu1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableSBEvents;
    private javax.swing.JMenuItem jMenuItemToggleGenFlag;
    // End of variables declaration                   
}
