/*
 * Lets the user pick one of the shape stores the ShapeStoreService returns, adding or deleting
 * stores along the way. The list model is filled from the service in the constructor and refilled
 * after every add and every successful delete, so the list follows the service. OK copies the list
 * selection into selected and sets isOK before hiding; Cancel and the window's close button only
 * hide. The caller reads getSelected once the dialog is hidden.
 */
package rensaza.chart.spatial;

import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

import jsbchart.panel.spatial.SBShapeStore;
import jsbchart.panel.spatial.ShapeStoreService;

import rensaza.userconnect.SbugsExceptionHandler;

/**
 * Lists the stored map shape stores (shapefiles or WFS servers) to add, delete and select one;
 * the store selected is handed back with getSelected when isOK.
 */
public class DialogSBShapeStores extends SBDialog {

    private final ShapeStoreService shapeStoreService;
    /**
     * Backs the list and holds the stores in the order getShapeStores returns them.
     */
    private final DefaultListModel<SBShapeStore> listModel = new DefaultListModel<>();
    /**
     * Written on each OK press; Cancel leaves whatever an earlier OK stored.
     */
    private SBShapeStore selected = null;

    public DialogSBShapeStores(Frame parent, boolean modal, ShapeStoreService shapeStoreService) throws SQLException {
        super(parent, modal);
        this.shapeStoreService = shapeStoreService;
        // initComponents creates the list, so it must run before the model is attached and the
        // stores loaded.
        initComponents();
        setTitle("Shape Stores");
        jListStores.setModel(listModel);
        loadStores();
        // Packed after loading so the window is sized with the list filled.
        pack();
    }

    public SBShapeStore getSelected() {
        return selected;
    }

    private void loadStores() {
        // Cleared first so a reload does not repeat the stores already listed.
        listModel.clear();
        shapeStoreService.getShapeStores().forEach(listModel::addElement);
    }

    /** Add opens the shape data source dialog, which stores the new source on its OK. */
    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
        // Modal, so setVisible below blocks until that dialog is hidden.
        DialogSBShapeStore dialog = new DialogSBShapeStore(this, true, shapeStoreService);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // A cancelled dialog, or one that returns no store, leaves the list and its selection as
        // they were.
        if (!dialog.isOK() || dialog.getShapeStore() == null)
            return;
        loadStores();
        // The new store is found by ID rather than by object, so it is selected even when the
        // reloaded list holds fresh instances; with no break, the last matching entry wins.
        for (int i = 0; i < listModel.size(); i++) {
            if (listModel.get(i).getID() == dialog.getShapeStore().getID())
                jListStores.setSelectedIndex(i);
        }
    }

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        SBShapeStore store = jListStores.getSelectedValue();
        if (store == null)
            return;
        // Only a Yes answer deletes; No or closing the prompt leaves the store.
        if (JOptionPane.showConfirmDialog(this, "Delete shape store '" + store.getName() + "'?", getTitle(),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        try {
            shapeStoreService.deleteShapeStore(store);
            loadStores();
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        selected = jListStores.getSelectedValue();
        // With nothing selected, selected is left null, isOK is not set and the dialog stays open.
        if (selected == null) {
            JOptionPane.showMessageDialog(this, "No shape store selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        setIsOK(true);
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jListStores = new javax.swing.JList<>();
        jButtonAdd = new javax.swing.JButton("Add...");
        jButtonDelete = new javax.swing.JButton("Delete");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Closing hides the dialog, so the caller can still read its result.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // Single selection, so getSelectedValue names the one store that Delete and OK act on.
        jListStores.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jListStores);
        jButtonAdd.addActionListener(evt -> jButtonAddActionPerformed(evt));
        jButtonDelete.addActionListener(evt -> jButtonDeleteActionPerformed(evt));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The list takes the spare width; Add and Delete sit left and OK and Cancel right, split
        // by a gap that absorbs the slack.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonAdd)
                .addComponent(jButtonDelete)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        // All four buttons are given the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAdd, jButtonDelete, jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonAdd).addComponent(jButtonDelete).addComponent(jButtonOK).addComponent(jButtonCancel))
        );
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<SBShapeStore> jListStores;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
