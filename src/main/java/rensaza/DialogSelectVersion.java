/*
 * Shows a modal Swing dialog from which the user picks one or more InterpHdr versions, listed
 * either for every version in the database or only for those used by a given set of wells. Each
 * constructor stores the wells and the database, builds the widgets in initComponents, then calls
 * init, which chooses the display mode and fills the shared list model through loadList. The radio
 * buttons, Add and Edit call loadList again. OK copies the chosen rows into selection and
 * disposes, while Cancel or closing the window leaves selection null for getSelection.
 * InterpHdr.setDisplayDefault is switched on in init and off again in the overridden dispose, so
 * the flag holds only while the dialog is alive.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.InterpHdr;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;

import util.exception.StackError;

public class DialogSelectVersion extends JDialog {
    List<InterpHdr> selection = null; // result of selection : null means none selected (i.e. Cancel pressed)
    /**
     * Wells whose versions appear in "Selected well(s) only" mode. If this is null or empty, init
     * disables that mode. The List constructors keep the caller's list reference, so later changes
     * by the caller are seen on the next reload.
     */
    List<Well> project = null;
    /**
     * Backing store for jListVersion (attached in initComponents). loadList clears and refills it,
     * and Delete removes single entries from it directly. It is a raw model whose entries are
     * always InterpHdr, which the handlers rely on when they cast.
     */
    DefaultListModel model = new DefaultListModel();
    /**
     * Used to list versions, delete them, commit or roll back, and read the user's privileges for
     * Edit.
     */
    private final SBdb db;
    /**
     * Creates new form DialogSelectVersion
     */
    public DialogSelectVersion(Frame parent, boolean modal, SBdb dbt, boolean singleSelection, Iterator<Well> wi) throws SQLException {
        // The Frame-and-Iterator constructor is the only one that lets the caller choose multiple
        // selection. It drains the iterator into its own new list, so wi must be non-null and is
        // fully consumed.
        super(parent, modal);
        db = dbt;
        project = new LinkedList<Well>();
        while (wi.hasNext()) {
            project.add(wi.next());
        }
        // Offsets the dialog 25 pixels right and down from the parent's top-left corner. The other
        // two constructors set no location.
        this.setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);
        // initComponents must run before init, because init and loadList use the radio buttons,
        // the list and the OK button that it creates.
        initComponents();
        init(singleSelection);
    }

    /**
     * Always single selection. The Dialog parent lets this be opened from another dialog.
     */
    public DialogSelectVersion(Dialog parent, boolean modal, SBdb dbt, List<Well> projectWells) throws SQLException {
        super(parent, modal);
        this.db = dbt;
        project = projectWells;
        initComponents();
        init(true);
    }

    /**
     * Same as the Dialog-parent constructor but owned by a Frame. It is always single selection
     * and sets no location.
     */
    public DialogSelectVersion(Frame parent, boolean modal, SBdb dbt, List<Well> projectWells) throws SQLException {
        super(parent, modal);
        this.db = dbt;
        project = projectWells;
        initComponents();
        init(true);
    }

    private void init(boolean singleSelection) throws SQLException {
        // Wells mode is chosen only when there are wells. Otherwise All is forced, which also
        // keeps loadList from iterating a null project.
        if (project != null && project.size() > 0) {
            jRadioButtonWells.setSelected(true);
        } else {
            jRadioButtonWells.setEnabled(false);
            jRadioButtonAll.setSelected(true);
        }
        // Must follow the radio selection above, because loadList chooses its branch from
        // jRadioButtonAll's state.
        loadList();
        // Without this the JList keeps its default multiple selection mode, and OK may return
        // several versions.
        if (singleSelection) jListVersion.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setTitle("Version : Select");
        getRootPane().setDefaultButton(jButtonOK);
        // Paired with the reset in dispose, so the default-display flag is on only while this
        // dialog exists.
        InterpHdr.setDisplayDefault(true);
    }

    private void loadList() throws SQLException {
        // Every reload starts from an empty model, so entries from the previous mode never remain.
        model.clear();
        if (jRadioButtonAll.isSelected()) {
            // The raw list is cast element by element. An element that is not an InterpHdr would
            // throw ClassCastException here, and the SQLException from getInterps propagates to
            // the caller.
            List interps = db.getInterps();
            for (Object o: interps) {
                InterpHdr interp = (InterpHdr) o;
                model.addElement(interp);
            }
        } else {
            try {
                // Headers are collected here first and moved into the model only after the loop.
                // If a well fails to load, the model stays empty.
                List<InterpHdr> list = new LinkedList<InterpHdr>();
                Iterator<Well> it = project.iterator();
                while (it.hasNext()) {
                    Well well = it.next();
                    // A WsWell that has a link is replaced by its linked well, so the interps are
                    // loaded from that well instead of the wrapper.
                    if (well instanceof WsWell) if (((WsWell) well).getLink() != null) well = ((WsWell) well).getLink();
                    // Interps are reloaded for each well every time this branch runs, such as on
                    // each radio click or after Add or Edit.
                    well.loadInterps();

                    Iterator<WellInterp> iit = well.getInterpIterator();

                    while (iit.hasNext()) {
                        WellInterp wellInterp = iit.next();
                        // Removes duplicates by InterpHdr.equals, so a version used by several
                        // wells is listed once. With n headers, each check is a linear scan of the
                        // list.
                        if (!list.contains(wellInterp.getHeader())) {
                            list.add(wellInterp.getHeader());
                        }
                    }
                }
                // Sorts by InterpHdr's natural ordering, which the language requires it to
                // implement for this call to compile.
                Collections.sort(list);
                for (InterpHdr interp: list) {
                    if (model.contains(interp)) continue;
                    // ID 0 is the Default Version (see the Delete and Edit messages). Inserting at
                    // index 0 lifts it above the sorted order. For example, sorted [A(3),
                    // Default(0), B(5)] becomes [Default, A, B].
                    if (interp.getInterpID() == 0) {
                        model.add(0, interp); // add default to top of list
                    } else {
                        model.addElement(interp);
                    }
                }
            } catch (Exception e) {
                StackError.showStackError("Error",e);
                db.doRollback();
            }
        }
        // Add and Edit depend on the mode and are re-evaluated after every reload. Only All mode
        // enables them.
        jButtonAdd.setEnabled(jRadioButtonAll.isSelected());
        jButtonEdit.setEnabled(jRadioButtonAll.isSelected());
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */

    private void initComponents() {

        buttonGroupVersion = new javax.swing.ButtonGroup();
        jButtonShowWells = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();
        jButtonAdd = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListVersion = new javax.swing.JList();
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonAll = new javax.swing.JRadioButton();
        jRadioButtonWells = new javax.swing.JRadioButton();

        // Closing the window calls the overridden dispose, which resets the display flag and
        // leaves selection null, as Cancel does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(370, 300));
        // Runs after super(parent, modal), so every instance ends up modal whatever the
        // constructor argument was.
        setModal(true);

        // The HTML label splits the caption over two lines inside the button.
        jButtonShowWells.setText("<html>Show wells<br> & templates...</html>");
        jButtonShowWells.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonShowWells.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonShowWellsActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete...");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit...");
        jButtonEdit.setToolTipText("(only enabled when all versions are showing)");
        jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add... ");
        jButtonAdd.setToolTipText("(only enabled when all versions are showing)");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jListVersion.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
        jListVersion.setModel(model);
        // A double-click is routed to the OK handler.
        jListVersion.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListVersionMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jListVersion);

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

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Restrict display", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));

        // Both radio buttons share one group, so exactly one of them is selected once init has
        // run.
        buttonGroupVersion.add(jRadioButtonAll);
        jRadioButtonAll.setText("All versions");
        jRadioButtonAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonAllActionPerformed(evt);
            }
        });

        buttonGroupVersion.add(jRadioButtonWells);
        jRadioButtonWells.setText("Selected well(s) only");
        jRadioButtonWells.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonWellsActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButtonAll)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jRadioButtonWells)
                .addContainerGap(50, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jRadioButtonAll)
                .add(jRadioButtonWells))
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                .add(jButtonCancel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jButtonHelp, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jButtonOK, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .add(jButtonEdit, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE)
                            .add(jButtonAdd, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE)
                            .add(jButtonDelete, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 85, Short.MAX_VALUE)
                            .add(jButtonShowWells))
                        .addContainerGap())))
        );
        // Gives all seven buttons the same width.
        layout.linkSize(new java.awt.Component[] {jButtonAdd, jButtonCancel, jButtonDelete, jButtonEdit, jButtonHelp, jButtonOK, jButtonShowWells}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(9, 9, 9)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(jButtonAdd)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonEdit)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonShowWells, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 91, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Sizes the dialog to the layout's preferred sizes, within the 370 by 300 minimum set
        // above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        InterpHdr interp;
        // getSelectedValue returns the first selected row, so with multiple selection only that
        // one is considered.
        if ((interp = (InterpHdr) jListVersion.getSelectedValue()) == null) {
            JOptionPane.showMessageDialog(this,"No version selected",getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            if (interp.getInterpID() == 0) {
                JOptionPane.showMessageDialog(this,"You can't delete the Default Version.",getTitle(),JOptionPane.WARNING_MESSAGE);
                return;
            }
            // A version without a connected database is a workspace version and is rejected here
            // before any database call.
            if (interp.getDatabase() == null || !interp.getDatabase().isConnected()) {
                JOptionPane.showMessageDialog(this,"You can't delete a workspace version, use Remove Selected Version tab in Organiser instead.",getTitle(),JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The wells list is used only for its size: it picks the wording of the confirmation
            // and decides whether a confirmation is shown after deletion.
            List wellList = interp.findWells();
            String msg = "No well/outcrop data for version '"+interp+"'. Continue to delete?";
            if (wellList.size() > 0) msg="Warning: Version is used for data in "+wellList.size()+" well/outcrops.\nDo you want to delete version and ALL these data?";
            // JOptionPane.YES_OPTION and OK_OPTION share the same value, so clicking Yes passes
            // this test, and No or closing the box returns.
            if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) return;
            // A version still used by charts is refused, and the message from
            // interpChartUsageMessage lists that usage.
            if (db.canDeleteInterp(interp.getInterpID())) {
                // The wait cursor is restored in the finally block on every path, including
                // errors.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                db.deleteInterp(interp.getInterpID());
                // The entry is removed from the model instead of reloading the list, so the rest
                // of the list and its order stay as they were.
                model.removeElement(interp);
                jListVersion.repaint();
                // The commit comes after the model update. If deleteInterp or commit throws
                // SQLException, the catch rolls back, but the entry may already be gone from the
                // model.
                db.commit();
                if (wellList.size() > 0) JOptionPane.showMessageDialog(this, "Version: "+interp+" deleted.", getTitle(), JOptionPane.WARNING_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this,"Can't delete the selected version as it is being used in one or more charts.\r\n" + db.interpChartUsageMessage(interp.getInterpID()), "Can't delete selected version", JOptionPane.WARNING_MESSAGE);
            }
        } catch (java.sql.SQLException sql) { 
            db.doRollback();
            FrameRensaza.showStackError("SQL Error",sql,db);
        } catch (util.SBException sbe) { 
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) { 
            StackError.showStackError("",re);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    private void jListVersionMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jListVersionMouseClicked
        // Clicking twice or more counts as OK. A null event is passed because the OK handler does
        // not read it.
        if (evt.getClickCount()>1) {
            jButtonOKActionPerformed(null);
        }
    }//GEN-LAST:event_jListVersionMouseClicked

    private void jButtonShowWellsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonShowWellsActionPerformed
        InterpHdr interp;
        // As in Delete, only the first selected row is used.
        if ((interp = (InterpHdr) jListVersion.getSelectedValue()) == null) {
            JOptionPane.showMessageDialog(this,"No version selected",getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (interp.getDatabase() == null || !interp.getDatabase().isConnected()) {
            JOptionPane.showMessageDialog(this,"You can't perform this operation on the workspace version.",getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        }
        List wellList;
        try {
            wellList = interp.findWells();
            List charts = interp.findChartComponents();
            // Chart components are appended to the list returned by findWells, so one dialog shows
            // both wells and templates. This requires that list to accept additions.
            wellList.addAll(charts);
            // DialogList receives the user preferences built from this dialog's database.
            DialogList.displayListDialog(this, "Wells : "+interp.toString(), new UserPrefsHelper(db), wellList, null);
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }

    }//GEN-LAST:event_jButtonShowWellsActionPerformed

    private void jButtonEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        InterpHdr interp;
        if ((interp = (InterpHdr) jListVersion.getSelectedValue()) == null) {
            JOptionPane.showMessageDialog(this,"No version selected",getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (interp.getDatabase() == null || !interp.getDatabase().isConnected()) {
            JOptionPane.showMessageDialog(this,"You can't perform this operation on the workspace version.",getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        }
        // 0x40 is the super-user privilege bit
        if (interp.getInterpID() == 0 && (db.getUser().getPriv() & 0x40) == 0) {
            JOptionPane.showMessageDialog(this,"You must be a super-user to edit the Default Version","Edit Default Version",JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The header dialog is modal, so setVisible blocks until it closes and isOK can be
            // read straight away.
            DialogVersionHeader dialog = new DialogVersionHeader(this,true,db,interp);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // On success the list is rebuilt and the edited header is selected by equals and
            // scrolled into view. On failure the list is left as it was.
            if (dialog.isOK) {
                loadList();
                jListVersion.setSelectedValue(dialog.interpHdr,true);
            }
        } catch (Exception e) {
            StackError.showStackError("Error", e);
        }
    }//GEN-LAST:event_jButtonEditActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // selection is not set here, so getSelection returns null, or the result of an earlier OK
        // on this dialog.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // Returns every selected row, in list order. In single-selection mode this is at most one
        // row.
        Object[] rows = jListVersion.getSelectedValues();
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this,"No version selected",getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A new list is built on each OK, so a later OK replaces the earlier result instead of
        // adding to it.
        selection = new LinkedList<InterpHdr>(); 
        for (Object row: rows) {
            selection.add((InterpHdr) row);
        }
        dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        try {
            // A null header tells DialogVersionHeader to create a new version instead of editing
            // one. Add is enabled only in All mode, so the new version appears after the reload
            // below.
            DialogVersionHeader dialog = new DialogVersionHeader(this,true,db,(InterpHdr) null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK) {
                loadList();
                jListVersion.setSelectedValue(dialog.interpHdr,true);
            }
        } catch (Exception e) {
            StackError.showStackError("Error",e);
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    @Override
      public void dispose() {
        // Runs on OK, Cancel and window close. It resets the flag that init switched on before
        // releasing the window.
        InterpHdr.setDisplayDefault(false);
        super.dispose();
    }

    private void jRadioButtonWellsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonWellsActionPerformed
        try {
            // The radio action fires after the button group has changed, so loadList sees the
            // newly chosen mode.
            loadList();
        } catch (Exception e) {
            StackError.showStackError("Error",e);
        }
    }//GEN-LAST:event_jRadioButtonWellsActionPerformed

    private void jRadioButtonAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonAllActionPerformed
        try {
            // Errors from loading all versions are shown, and the dialog stays open.
            loadList();
        } catch (Exception e) {
            StackError.showStackError("Error",e);
        }
    }//GEN-LAST:event_jRadioButtonAllActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help topic on using versions.
        HelpUtils.openHelp("howtouseversions.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Read after the modal dialog returns. It is null when nothing was confirmed, and otherwise
     * holds one or more InterpHdr in selection order.
     */
    public List<InterpHdr> getSelection() {
        return selection;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupVersion;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonShowWells;
    /**
     * Displays the shared model. init sets its selection mode, and the handlers read the chosen
     * InterpHdr rows from it.
     */
    private javax.swing.JList jListVersion;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonAll;
    private javax.swing.JRadioButton jRadioButtonWells;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables

}
