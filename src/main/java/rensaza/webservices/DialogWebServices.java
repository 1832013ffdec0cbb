/*
 * Shows the stored servers of one service kind and keeps the list in step with
 * WebServiceDescriptionService. loadServers rebuilds listModel from the service and selects the
 * first entry. Add and Edit open DialogWebService and, on SUCCESS, write its result through the
 * service and reload; Delete asks for confirmation first. Select stores the highlighted server in
 * selection and closes, while Cancel clears it, so callers read getSelection after the dialog is
 * gone. When modal is true, setVisible blocks until then.
 */
package rensaza.webservices;

import com.stratadata.model3.external.WebServiceDescription;
import com.stratadata.model3.external.WebServiceDescriptionService;
import com.stratadata.model3.external.WebServiceType;
import com.stratadata.util.ui.DialogBase;

import java.awt.Window;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import rensaza.userconnect.SbugsExceptionHandler;

/**
 * Lists the stored servers of one kind of web service, to add, edit, delete and select one.
 * getSelection is the server selected with Select, or null when the dialog was closed otherwise.
 */
public class DialogWebServices extends JDialog {

    /**
     * Storage for the descriptions. Every change goes through it and is followed by a reload,
     * never by a local edit of listModel.
     */
    private final WebServiceDescriptionService service;
    private final WebServiceType type;
    /**
     * Backs jListServers and holds only what the last loadServers read.
     */
    private final DefaultListModel<WebServiceDescription> listModel = new DefaultListModel<>();
    /**
     * Null unless Select closed the dialog with a server highlighted; closing the window leaves it
     * null.
     */
    private WebServiceDescription selection = null;

    public DialogWebServices(Window parent, boolean modal, WebServiceDescriptionService service, WebServiceType type) {
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.service = service;
        this.type = type;
        initComponents();
        // The model is set after initComponents creates the list and before loadServers fills it.
        jListServers.setModel(listModel);
        setTitle(type + " Servers");
        loadServers();
        pack();
    }

    public WebServiceDescription getSelection() {
        return selection;
    }

    /**
     * Clearing first means a failed read shows only the entries added before the exception, after
     * the error has been reported.
     */
    private void loadServers() {
        listModel.clear();
        try {
            service.getServiceDescriptions(type).forEach(listModel::addElement);
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
        // Highlighting the first entry gives Edit, Delete and Select a target straight away. With
        // no servers nothing is selected: Edit and Delete return at once and Select warns.
        if (!listModel.isEmpty())
            jListServers.setSelectedIndex(0);
    }

    /**
     * Nothing is written unless the child dialog ends with SUCCESS.
     */
    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
        DialogWebService dialog = new DialogWebService(this, type, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getReturnCode() != DialogBase.ReturnCode.SUCCESS)
            return;
        try {
            // The description returned by the service is used to reselect the new entry;
            // setSelectedValue matches it by equals against the reloaded list and scrolls to it.
            WebServiceDescription added = service.addServiceDescription(dialog.getWebServiceDetails());
            loadServers();
            jListServers.setSelectedValue(added, true);
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {
        WebServiceDescription selected = jListServers.getSelectedValue();
        if (selected == null)
            return;
        // Passing the selected description prefills the form and carries its ID into the result.
        DialogWebService dialog = new DialogWebService(this, type, selected);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getReturnCode() != DialogBase.ReturnCode.SUCCESS)
            return;
        try {
            // The ID of the selected entry names the record to replace. The reload drops the old
            // highlight and selects the first row again.
            service.updateServiceDescription(selected.ID(), dialog.getWebServiceDetails());
            loadServers();
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        WebServiceDescription selected = jListServers.getSelectedValue();
        if (selected == null)
            return;
        // Only an explicit Yes deletes; No or closing the prompt leaves the list as it is.
        if (JOptionPane.showConfirmDialog(this, "Delete server '" + selected.name() + "'?", getTitle(),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        try {
            service.deleteServiceDescription(selected.ID());
            loadServers();
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    private void jButtonSelectActionPerformed(java.awt.event.ActionEvent evt) {
        // Assigned before the check, so a failed Select leaves selection null and the dialog open.
        selection = jListServers.getSelectedValue();
        if (selection == null) {
            JOptionPane.showMessageDialog(this, "No server selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        dispose();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        selection = null;
        dispose();
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jListServers = new javax.swing.JList<>();
        jButtonAdd = new javax.swing.JButton("Add...");
        jButtonEdit = new javax.swing.JButton("Edit...");
        jButtonDelete = new javax.swing.JButton("Delete");
        jButtonSelect = new javax.swing.JButton("Select");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Closing by the window frame disposes without touching selection.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jListServers.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jListServers);
        jButtonAdd.addActionListener(evt -> jButtonAddActionPerformed(evt));
        jButtonEdit.addActionListener(evt -> jButtonEditActionPerformed(evt));
        jButtonDelete.addActionListener(evt -> jButtonDeleteActionPerformed(evt));
        jButtonSelect.addActionListener(evt -> jButtonSelectActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonAdd)
                    .addComponent(jButtonEdit)
                    .addComponent(jButtonDelete)))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonSelect)
                .addComponent(jButtonCancel))
        );
        // All five buttons share one width, set by the widest label.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAdd, jButtonEdit, jButtonDelete, jButtonSelect, jButtonCancel});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jButtonAdd)
                    .addComponent(jButtonEdit)
                    .addComponent(jButtonDelete)))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonSelect)
                .addComponent(jButtonCancel))
        );
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<WebServiceDescription> jListServers;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonSelect;
    private javax.swing.JButton jButtonCancel;
}
