/*
 * A modal Swing dialog lists, row by row, the events of one interpretation on a workspace well
 * beside those of the matching interpretation on its linked database well. The user can save the
 * workspace events into the database, delete selected database events, or exclude selected
 * workspace events. The constructor stores the well and header and builds the components, then
 * init loads both interps, checks the event dictionary links and fills the table model's match
 * data. Save, Delete and Exclude each change an interp, commit or roll back the database data
 * model, then rebuild the match data from both interps and refresh the table.
 */
package rensaza;

import com.stratadata.model3.user.Userdef;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Graphics;
import java.awt.Image;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.TableRowSorter;

import model3.InterpHdr;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;
import model3.WsWell;

import util.MatchData;
import util.SBException;
import util.exception.StackError;

public class DialogMatchWellEvents extends JDialog {
    /**
     * Holds the units and the match data (pairs of workspace and database events); the table, its
     * row sorter and every action read the same instance.
     */
    TableModelMatchWellEvents model = new TableModelMatchWellEvents();
    /**
     * The workspace well; its getLink() gives the database well, which may be null, so each action
     * checks it before use.
     */
    WsWell well;
    /**
     * Assigned at the end of init, after the panel that paints it has already been created.
     */
    Image backgroundImage;
    InterpHdr hdr;
    /**
     * Null when the header's interp is not loaded on the workspace well.
     */
    WellInterp wsInterp;
    /**
     * Null when the well or the header has no link, or when the linked interp is not loaded on the
     * database well; Save and Delete must cope with that.
     */
    WellInterp dbInterp;

    /**
     * Units go into the model before any component or table setup runs, so the table is built with
     * them already set.
     */
    public DialogMatchWellEvents(java.awt.Frame parent, boolean modal,
            SBdb ws, SBdb db, WsWell well, char units, InterpHdr hdr) throws SQLException, SBException {
        super(parent, modal);
        this.well = well;
        this.hdr = hdr;
        model.units = units;

        // initComponents must come first because init configures jTableMatchWellEvents, which it
        // creates.
        initComponents();
        init();
    }
    private void init() throws SQLException, SBException {
        setTitle("Match Well Events for : " + well);
        // If the interp is not loaded, wsInterp stays null, checkLinks returns at once and the
        // table gets no workspace events.
        if (well.hasInterpLoaded(hdr.getInterpID()))
            wsInterp = well.getInterp(hdr.getInterpID());
        // Throws out of the constructor, so the caller gets the SBException and no dialog is built
        // past this point.
        checkLinks();

        // All three conditions must hold: linked well, linked header, and that interp loaded on
        // the database well; otherwise dbInterp stays null.
        if ((well.getLink() != null) && (hdr.getLink() != null)) {
            if (well.getLink().hasInterpLoaded(hdr.getLink().getInterpID())) {
                dbInterp = well.getLink().getInterp(hdr.getLink().getInterpID());
                well.getLink().loadInterp(dbInterp);}
        }

        // A null list stands for a side with no interp, and the model pairs whatever events each
        // side has.
        model.data.init(wsInterp != null ? wsInterp.getEvents() : null, dbInterp != null ? dbInterp.getEvents() : null);

        model.setUpTable(jTableMatchWellEvents);

        // With a sorter, view row indexes can differ from model indexes, which is why deleteEvents
        // converts selected rows before reading the match data.
        jTableMatchWellEvents.setRowSorter(new TableRowSorter<TableModelMatchWellEvents>(model));
        new ColumnSortResetHandler(jTableMatchWellEvents).attach();

        model.fireTableDataChanged();

        backgroundImage = DialogMatch.getBackgroundImage();
    }

    /**
     * Throws at the first workspace event whose dictionary event has no link; with events A, B and
     * C where only B is unlinked, A passes and B throws. Nothing is checked when the well has no
     * link or no workspace interp is loaded.
     */
    private void checkLinks () throws SBException {
        if ((well.getLink() == null) || (wsInterp == null))
            return;
        for (WellEvent event : wsInterp.getEvents()) {
            if (event.getEvent().getLink() == null)
                throw new SBException("Cannot open dialog - Event dictionary not Matched");
        }
    }
    /** This method is called from within the constructor to initialize the form. */
    private void initComponents() {//GEN-BEGIN:initComponents

        jButton1 = new javax.swing.JButton();
        // Paints the default background first and then draws the image stretched to the panel's
        // current size, so the labels, table and buttons are painted over it.
        jPanel1 = new javax.swing.JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        };
        jScrollPane2 = new javax.swing.JScrollPane();
        jTableMatchWellEvents = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButtonCancel = new javax.swing.JButton();
        jButtonSave = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonExclude = new javax.swing.JButton();

        jButton1.setText("jButton1");

        // The dialog is modal here whatever modal value the constructor passed to super.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(java.awt.Color.lightGray);
        setMinimumSize(new java.awt.Dimension(600, 500));
        setModal(true);
        jScrollPane2.setViewportBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(255, 255, 255)));
        // The table model is set here; the row sorter and column handler are added later in init.
        jTableMatchWellEvents.setModel(model);
        jTableMatchWellEvents.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMatchWellEventsMouseClicked(evt);
            }
        });

        jScrollPane2.setViewportView(jTableMatchWellEvents);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()+2));
        jLabel2.setText("...Database");

        jButtonCancel.setText("Close");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonSave.setText("Save");
        jButtonSave.setToolTipText("Save ALL unsaved intervals from workspace into database");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected intervals from database");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonExclude.setText("Exclude");
        jButtonExclude.setToolTipText("Exclude selected intervals from workspace");
        jButtonExclude.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExcludeActionPerformed(evt);
            }
        });

        // Puts the two labels above the table on the left and a column of four equal-width buttons
        // on the right, with Close pushed to the bottom by the stretchable gap.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(jPanel1Layout.createSequentialGroup()
                                        .add(jLabel1)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 433, Short.MAX_VALUE)
                                        .add(jLabel2))
                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 612, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                .add(jButtonCancel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonExclude, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                                .add(jButtonDelete, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                                .add(jButtonSave, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE))
                        .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                .add(jLabel1)
                                .add(jLabel2))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(jPanel1Layout.createSequentialGroup()
                                        .add(jButtonExclude)
                                        .add(4, 4, 4)
                                        .add(jButtonDelete)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(jButtonSave)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 351, Short.MAX_VALUE)
                                        .add(jButtonCancel))
                                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 477, Short.MAX_VALUE))
                        .addContainerGap())
        );
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pack();
    }//GEN-END:initComponents

    /**
     * Disposing also fits the DISPOSE_ON_CLOSE setting used for the window close box.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeActionPerformed
        // false selects the workspace side: no confirmation and no commit.
        deleteEvents(false);
}//GEN-LAST:event_jButtonExcludeActionPerformed

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        // true selects the database side, which needs a linked well and asks for confirmation.
        deleteEvents(true);
}//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * Checks every row of the model, not just the selection, for a workspace event that can be
     * stored, then stores all accepted events in one batch and commits.
     */
    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
        MatchData.MatchPair pair;
        WellEvent ws, db;
        Well dbWell;
        SBdb wsDB;
        Userdef wsUser;

        // Both guards return before any database work, so nothing needs rolling back.
        if (well.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No linked well - use Match | Wells from main menu.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (dbInterp == null) {
            JOptionPane.showMessageDialog(this, "Version not linked - use Match | Versions from main menu.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        dbWell = well.getLink();
        wsDB = well.getDataModel();
        Sample sampleAdded = null;
        LinkedList<WellEvent> toAdd = new LinkedList<>();
        try {
            Statement stmt = null;
            // Walks model order, so the table's sort order has no effect on which rows are saved
            // or on the prompt order.
            for (int row = 0; row < model.data.size(); row++) {
                pair = model.data.get(row);
                ws = (WellEvent) pair.getWs();
                db = (WellEvent) pair.getDb();
                if (ws != null) {
                    // A sample with no database link must be copied first, or the event would
                    // point to a sample that is not in the database.
                    if (ws.getSample().getLink() == null) {
                        int opt = JOptionPane.showConfirmDialog(this, "Sample: " + ws.getSample() + " does not exist: create it?",
                                getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        // YES copies the sample into the database, NO skips only this row, and
                        // Cancel empties toAdd and leaves the loop so no event is stored.
                        if (opt == JOptionPane.YES_OPTION) {
                            // A single Statement is created on first need and reused for each
                            // later sample copy in this save.
                            if (stmt == null) // NOT yet set
                                stmt = dbWell.getDataModel().getDatabase().createStatement();
                            // Only the last copied sample is kept here, so only that one is passed
                            // to observers after the loop.
                            sampleAdded = dbWell.addSampleCopy(stmt, ws.getSample());
                        }
                        else if (opt == JOptionPane.NO_OPTION) // Skip - attempt to save anyway
                            continue;
                        else // Don't save anything
                        {
                            toAdd.clear();
                            // The samples already copied are kept, as observers are told below.
                            well.getLink().getDataModel().commit();
                            break;
                        }
                    }
                    // The following break stops the scan, but events already in toAdd from earlier
                    // rows are still stored below.
                    if (ws.getAnalyst() > 0) { // Have (load) provenance
                        wsUser = wsDB.getUser(ws.getAnalyst());
                        if (wsUser == null) { // Analyst does not exist in workspace
                            JOptionPane.showMessageDialog(this, "Cannot save: analyst used does not exist in workspace.");
                            break;
                        } else if (wsUser.getLink() == null) { // Have workspace analyst, does not link to database user
                            JOptionPane.showMessageDialog(this, "Cannot save: analyst is not matched: " + wsUser.getAbr());
                            break;
                        }
                    }

                    // As with the analyst checks, earlier accepted rows are still saved after this
                    // break.
                    if (ws.getEvent().getLink() == null) { // Event not matched - cannot save
                        JOptionPane.showMessageDialog(this, "Cannot save: events unmatched.");
                        break;
                    }
                    toAdd.add(ws);
                }
            }
            // Only the events accepted into toAdd are stored, not the skipped or unchecked rows of
            // the workspace interp.
            if (! toAdd.isEmpty()) { // Have intervals to save
                // A fresh interp for the same well and header carries only the accepted events, so
                // storeEvents sees nothing else.
                WellInterp accepted = new WellInterp(well, hdr);
                accepted.getEvents().addAll(toAdd);
                // Events go to the database well's ID, while the workspace data model is passed as
                // the source.
                dbInterp.storeEvents(accepted, well.getLink().getWellID(), wsDB);
                // Rebuilt from both interps so the rows show the newly stored database events.
                model.data.init(wsInterp.getEvents(), dbInterp.getEvents());
                well.updateEventsStatus(wsInterp, hdr, model.units, true);
                // Observers of the database interp are told the events changed; the value 20 is
                // also sent after a database delete.
                dbInterp.notifyObservers(Integer.valueOf(20));
                model.fireTableDataChanged();

                // Commit happens only when events were stored; copied samples are otherwise
                // committed only on the Cancel path.
                well.getLink().getDataModel().commit();
            }
            if (sampleAdded != null) // Alert observers of new sample
                well.getLink().notifyObservers(sampleAdded);
        }
        catch (Exception e) {
            // Any failure in prompts, copying or storing ends here and rolls back the database
            // data model, undoing uncommitted sample copies too.
            JOptionPane.showMessageDialog(this, "Error saving samples: " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            well.getLink().getDataModel().doRollback();
        }
}//GEN-LAST:event_jButtonSaveActionPerformed

    /**
     * Empty handler; clicks on the table do nothing beyond Swing's default selection.
     */
    private void jTableMatchWellEventsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableMatchWellEventsMouseClicked
}//GEN-LAST:event_jTableMatchWellEventsMouseClicked

    /**
     * Delete (fromDatabase true) removes the selected rows' database events and commits; Exclude
     * (false) removes their workspace events and refreshes the workspace status.
     */
    private void deleteEvents (boolean fromDatabase) {
        int[] selected;
        String text;

        // Exclude goes on without a linked well, since it touches only the workspace side.
        if (fromDatabase && (well.getLink() == null)) {
            JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (jTableMatchWellEvents.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No events selected",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Selected rows are view indexes and are turned into model indexes; rows whose chosen side
        // is empty are skipped, so choosing 3 rows where one has no database event removes 2.
        selected = jTableMatchWellEvents.getSelectedRows();
        LinkedList<WellEvent> toRemove = new LinkedList<>();
        WellEvent event;
        for (int i : selected) {
            if (fromDatabase)
                event = model.data.get(jTableMatchWellEvents.convertRowIndexToModel(i)).getDb();
            else
                event = model.data.get(jTableMatchWellEvents.convertRowIndexToModel(i)).getWs();
            if (event != null)
                toRemove.add(event);
        }
        // Only a database delete asks first: 1 event gives "Really delete this event?", 3 give
        // "Really delete these 3 events?".
        if (fromDatabase && (toRemove.size() > 0)) {
            String msg = "Really delete ";
            msg += (toRemove.size() == 1 ? "this event" : "these " + toRemove.size() + " event");
            msg += (toRemove.size() == 1 ? "?" : "s?");
            if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            Well deleteWell = (fromDatabase ? well.getLink() : well);
            WellInterp deleteInterp = (fromDatabase ? dbInterp : wsInterp);
            // Runs even when toRemove is empty, in which case the message reports 0 events.
            deleteInterp.deleteEvents(toRemove, deleteWell.getWellID());
            text = (fromDatabase ? "deleted" : "excluded");
            JOptionPane.showMessageDialog(this, "Events " + text +  ": " + toRemove.size(),
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);

            // Database deletes are committed and announced to observers; exclusions instead
            // refresh the workspace well's event status against the database header, or null when
            // no database interp is loaded.
            if (fromDatabase) {
                deleteWell.getDataModel().commit();
                deleteInterp.notifyObservers(Integer.valueOf(20));
            }
            else
                well.updateEventsStatus(wsInterp, (dbInterp != null ? dbInterp.getHeader() : null), model.units, true);
            // Rebuilt from both interps so deleted or excluded events drop out of the rows.
            model.data.init(wsInterp != null ? wsInterp.getEvents() : null, dbInterp != null ? dbInterp.getEvents() : null);
            model.fireTableDataChanged();
        }
        catch (SQLException sql) {
            // Only database deletes are rolled back; an exclusion changes nothing in the database.
            if (fromDatabase) well.getLink().getDataModel().doRollback();
            FrameRensaza.showStackError("SQL Error " + (fromDatabase ? "deleting" : "excluding"), sql,
                    well.getLink().getDataModel());
        }
        catch (SBException sbe) {
            if (fromDatabase) well.getLink().getDataModel().doRollback();
            StackError.showStackError("Error " + (fromDatabase ? "deleting" : "excluding"), sbe);
        }
        catch (RuntimeException re) {
            // Runtime errors are shown with an empty title and no rollback.
            StackError.showStackError("", re);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonExclude;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane2;
    /**
     * Sorted by the row sorter set in init, so its view rows must be converted before indexing
     * model.data.
     */
    private javax.swing.JTable jTableMatchWellEvents;
    // End of variables declaration//GEN-END:variables

}
