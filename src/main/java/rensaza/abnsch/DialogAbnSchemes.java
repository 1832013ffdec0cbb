/*
 * Lists every abundance scheme in the database and opens the scheme dialog to add a new one, copy
 * the selected one or edit it. After each scheme dialog closes, the list is reloaded from the
 * database and the scheme that dialog hands back is selected again by its ID. The list model,
 * filled through the scheme service, is the only data this dialog keeps.
 */
package rensaza.abnsch;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.awt.Frame;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;

/**
 * Lists the abundance schemes of the database to add, copy and edit them (each in the scheme
 * dialog, which saves it).
 */
public class DialogAbnSchemes extends JDialog {

    private final SBdb sbdb;
    private final DefaultListModel<AbundanceScheme> listModel = new DefaultListModel<>();

    public DialogAbnSchemes(Frame parent, SBdb sbdb) {
        super(parent, true);
        this.sbdb = sbdb;
        initComponents();
        setTitle("Abundance Schemes");
        // The model is attached before the first load, and any RuntimeException from that load
        // leaves the constructor.
        jListSchemes.setModel(listModel);
        loadSchemes();
        pack();
    }

    /**
     * Clears and refills from the service, so the list shows the schemes in the order the service
     * returns them.
     */
    private void loadSchemes() {
        listModel.clear();
        sbdb.getAbundanceSchemeService().getAllAbundanceSchemes().forEach(listModel::addElement);
    }

    /**
     * Shows a scheme dialog and lists the schemes again, with the one saved selected.
     */
    private void showSchemeDialog(DialogAbnScheme dialog) {
        dialog.setLocationRelativeTo(this);
        // The code below reads the result as soon as setVisible returns, so it relies on the
        // scheme dialog blocking until it is closed.
        dialog.setVisible(true);
        // Read before reloading; when null, no scheme comes back and nothing is selected.
        AbundanceScheme saved = dialog.getScheme();
        try {
            loadSchemes();
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
        if (saved != null) {
            // Matched by ID rather than by object, since the list now holds the reloaded entries;
            // the loop doesn't stop, so with equal IDs the last one is selected.
            for (int i = 0; i < listModel.size(); i++) {
                if (listModel.get(i).getAbnSchID() == saved.getAbnSchID())
                    jListSchemes.setSelectedIndex(i);
            }
        }
    }

    private AbundanceScheme selectedScheme() {
        // On null it warns and still returns null, so callers must check.
        AbundanceScheme scheme = jListSchemes.getSelectedValue();
        if (scheme == null)
            JOptionPane.showMessageDialog(this, "No scheme selected", getTitle(), JOptionPane.WARNING_MESSAGE);
        return scheme;
    }

    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
        showSchemeDialog(DialogAbnScheme.toAddNewScheme(this, sbdb));
    }

    private void jButtonCopyActionPerformed(java.awt.event.ActionEvent evt) {
        AbundanceScheme scheme = selectedScheme();
        if (scheme != null)
            showSchemeDialog(DialogAbnScheme.toAddExistingScheme(this, sbdb, scheme));
    }

    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {
        AbundanceScheme scheme = selectedScheme();
        if (scheme != null)
            showSchemeDialog(DialogAbnScheme.toEditScheme(this, sbdb, scheme));
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jListSchemes = new javax.swing.JList<>();
        jButtonAdd = new javax.swing.JButton("Add...");
        jButtonCopy = new javax.swing.JButton("Copy...");
        jButtonEdit = new javax.swing.JButton("Edit...");
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jListSchemes.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // A double-click acts as Edit on the selected scheme, with no event passed.
        jListSchemes.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                if (evt.getClickCount() == 2)
                    jButtonEditActionPerformed(null);
            }
        });
        jScrollPane1.setViewportView(jListSchemes);
        jButtonAdd.addActionListener(evt -> jButtonAddActionPerformed(evt));
        jButtonCopy.addActionListener(evt -> jButtonCopyActionPerformed(evt));
        jButtonEdit.addActionListener(evt -> jButtonEditActionPerformed(evt));
        jButtonClose.addActionListener(evt -> dispose());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jButtonAdd)
                .addComponent(jButtonCopy)
                .addComponent(jButtonEdit)
                .addComponent(jButtonClose))
        );
        // All four buttons get the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAdd, jButtonCopy, jButtonEdit, jButtonClose});
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonAdd)
                .addComponent(jButtonCopy)
                .addComponent(jButtonEdit)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButtonClose))
        );
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<AbundanceScheme> jListSchemes;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCopy;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonClose;
}
