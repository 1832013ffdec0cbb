/*
 * Shows an image set as a table in a dialog and opens DialogImageSet to add or view single images.
 * The constructor builds the Swing components first, then creates a TableModelImageSet from the
 * database's record service and image loader, installs it on the table and lets it configure the
 * columns. Double-clicking a row opens the image dialog at that row, and the Add/View button opens
 * it at the last row index. Both paths refresh the whole table when the child dialog reports OK.
 * Whether editing is allowed is fixed once, at construction, from the caller's flag and the
 * database write check.
 */
package rensaza.image;

import com.stratadata.model3.image.ImageSet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import model3.SBRestrictable;
import model3.SBdb;

/**
 * Display a table overview of the image set
 */
public class DialogImageSetOverview extends JDialog {

    private TableModelImageSet model;
    private final SBdb sbdb;
    /**
     * Final after construction and passed on to every DialogImageSet this dialog opens, so it also
     * governs editing there.
     */
    private final boolean allowEdit;

    /**
     * Editing is only allowed if requested and the database can be written to.
     */
    public DialogImageSetOverview(Dialog parent, boolean modal, ImageSet imageSet, SBdb sbdb, boolean allowEdit) {
        super(parent, modal);
        this.sbdb = sbdb;
        // Both conditions must hold: a caller asking for edits on a database that cannot be
        // written still gets a read-only dialog.
        this.allowEdit = allowEdit && SBRestrictable.canWrite(sbdb);

        // Must run before init, which uses the table and buttons created here; swapping the two
        // calls would dereference null fields.
        initComponents();
        init(imageSet);
    }

    private void init(ImageSet imageSet) {

        setTitle("Image Set : Overview");

        // The model reads rows lazily through the service and loader, so nothing is fetched until
        // the table asks for cells.
        this.model = new TableModelImageSet(sbdb.getImageRecordService(), sbdb.getImageLoader());
        this.model.setImageSet(imageSet);
        this.jTableImageSet.setModel(model);
        // Called after setModel because setupTable looks up columns 0 to 2 on the table's column
        // model, which exist only once the three-column model is installed.
        this.model.setupTable(this.jTableImageSet);

        // Enter in the dialog triggers Close.
        this.getRootPane().setDefaultButton(this.jButtonClose);

        // Read-only mode keeps the same button and handler and only relabels it.
        if (!allowEdit) {
            this.jButtonAdd.setText("View...");
        }
    }

    /**
     * Builds the components and the layout of the dialog.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.jScrollPane1 = new JScrollPane();
        this.jTableImageSet = new JTable();
        this.jButtonClose = new JButton();
        this.jButtonHelp = new JButton();
        this.jButtonAdd = new JButton();

        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setMinimumSize(new Dimension(450, 450));
        Container contentPane = this.getContentPane();

        // Placeholder model, replaced in init by the image set model.
        this.jTableImageSet.setModel(new DefaultTableModel());
        this.jTableImageSet.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Forwarded so that double-click handling lives in one named method.
                jTableImageSetMouseClicked(evt);
            }
        });

        this.jScrollPane1.setViewportView(this.jTableImageSet);

        this.jButtonClose.setText("Close");
        this.jButtonClose.addActionListener(evt -> jButtonCloseActionPerformed(evt));

        this.jButtonHelp.setText("Help");

        this.jButtonAdd.setText("Add...");
        this.jButtonAdd.addActionListener(evt -> jButtonAddActionPerformed(evt));

        GroupLayout contentPaneLayout = new GroupLayout(contentPane);
        contentPane.setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(this.jButtonAdd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jButtonHelp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jButtonClose)))
                .addContainerGap())
        );
        // Gives the three buttons the same width.
        contentPaneLayout.linkSize( SwingConstants.HORIZONTAL, new Component[] {this.jButtonAdd, this.jButtonClose, this.jButtonHelp} );
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
                .addGap(14, 14, 14)
                .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.jButtonClose)
                    .addComponent(this.jButtonHelp)
                    .addComponent(this.jButtonAdd))
                .addContainerGap())
        );

        this.pack();
        // Centred on the owner after pack, so the computed size is used.
        this.setLocationRelativeTo(this.getOwner());
    }//GEN-END:initComponents

    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        // A caption still being typed is committed through the model's setValueAt before the
        // dialog goes away; without this the edit would be lost.
        if (this.jTableImageSet.getCellEditor() != null) {
            this.jTableImageSet.getCellEditor().stopCellEditing();
        }

        this.dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        // Opens at the last row, for example index 4 for a five-image set, or -1 when the set is
        // empty.
        DialogImageSet dialog = new DialogImageSet(this, true, this.sbdb, this.model.getImageSet(),
                this.allowEdit, this.model.getRowCount() - 1);

        dialog.setLocationRelativeTo(this);

        // With editing allowed and a live connection the child dialog starts from file selection;
        // otherwise it is just shown.
        if (this.allowEdit && this.sbdb.isConnected()) {
            dialog.setVisibleAfterFileSelection();
        } else {
            dialog.setVisible(true);
        }

        // The child dialog is modal, so this runs after it closes; the refresh makes the table
        // re-read size and rows from the image set.
        if (dialog.isOK()) {
            this.model.fireTableDataChanged();
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    private void selectImage(int index) {
        DialogImageSet dialog = new DialogImageSet(this, true, this.sbdb, this.model.getImageSet(),
                this.allowEdit, index);

        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        if (dialog.isOK()) {
            this.model.fireTableDataChanged();
        }
    }

    private void jTableImageSetMouseClicked(MouseEvent evt) {
        // Single clicks only select or start editing; two or more clicks open the image.
        if (evt.getClickCount() > 1) {
            int index = this.jTableImageSet.getSelectedRow();
            this.selectImage(index);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonAdd;
    private JButton jButtonClose;
    private JButton jButtonHelp;
    private JScrollPane jScrollPane1;
    private JTable jTableImageSet;
    // End of variables declaration//GEN-END:variables
}
