/*
 * Collects the choices for switching image storage to file paths as a modal question. showDialog
 * resets the answer to cancelled, shows the dialog and returns what OK or Cancel left in result;
 * the caller then reads getOptions, which builds an ImageExportOptions from the two checkboxes and
 * the folder field. The folder controls and the link checkbox are enabled only while the export
 * checkbox is ticked. If the dialog was built non-modal, showDialog returns at once, giving 1.
 */
package rensaza.imagestorage;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Asks whether the images stored in the database are exported to a folder before new images are
 * stored as file paths only, and whether their records then link to the exported files.
 * showDialog answers 0 when the user goes ahead, 1 when cancelled.
 */
public class DialogStoreImagePaths extends JDialog {

    /**
     * 1 means cancelled, so closing the window without pressing a button counts as a cancel.
     */
    private int result = 1;

    public DialogStoreImagePaths(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("Store Image Paths Only");
        // Export starts ticked; setSelected fires no action event, so enableFolder is called to
        // match the controls to it.
        jCheckBoxAttempt.setSelected(true);
        enableFolder();
        pack();
    }

    /**
     * Shows the dialog and waits for the answer.
     *
     * @return 0 to go ahead, 1 when cancelled
     */
    public int showDialog() {
        // Reset so that closing the window after an earlier OK still reports a cancel.
        result = 1;
        setVisible(true);
        return result;
    }

    public ImageExportOptions getOptions() {
        String path = jTextFieldFolder.getText().trim();
        // A blank field gives no folder.
        File folder = path.isEmpty() ? null : new File(path);
        // Export is requested only when the box is ticked and a folder was given: ticked with a
        // field of "  " gives false with a null folder. The link checkbox is read even while it is
        // disabled.
        return new ImageExportOptions(jCheckBoxAttempt.isSelected() && folder != null, folder, jCheckBoxUpdatePaths.isSelected());
    }

    private void enableFolder() {
        boolean on = jCheckBoxAttempt.isSelected();
        jTextFieldFolder.setEnabled(on);
        jButtonBrowse.setEnabled(on);
        jCheckBoxUpdatePaths.setEnabled(on);
    }

    private void jButtonBrowseActionPerformed(java.awt.event.ActionEvent evt) {
        // The chooser opens at the folder typed in the field.
        JFileChooser chooser = new JFileChooser(jTextFieldFolder.getText());
        // Only folders can be picked.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            jTextFieldFolder.setText(chooser.getSelectedFile().getPath());
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        result = 0;
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        result = 1;
        setVisible(false);
    }

    private void initComponents() {
        jCheckBoxAttempt = new javax.swing.JCheckBox("Export the images stored in the database");
        jLabelFolder = new javax.swing.JLabel("Export folder:");
        jTextFieldFolder = new javax.swing.JTextField(30);
        jButtonBrowse = new javax.swing.JButton("Browse...");
        jCheckBoxUpdatePaths = new javax.swing.JCheckBox("Link the images to the exported files");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Closing hides the dialog and leaves result as showDialog set it, 1.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // Ticking or unticking export enables or disables the folder controls and the link
        // checkbox.
        jCheckBoxAttempt.addActionListener(evt -> enableFolder());
        jButtonBrowse.addActionListener(evt -> jButtonBrowseActionPerformed(evt));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The export checkbox, folder row and link checkbox are stacked, with OK and Cancel at the
        // trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jCheckBoxAttempt)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelFolder)
                .addComponent(jTextFieldFolder)
                .addComponent(jButtonBrowse))
            .addComponent(jCheckBoxUpdatePaths)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        // OK and Cancel are given the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jCheckBoxAttempt)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelFolder).addComponent(jTextFieldFolder).addComponent(jButtonBrowse))
            .addComponent(jCheckBoxUpdatePaths)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
    }

    private javax.swing.JCheckBox jCheckBoxAttempt;
    private javax.swing.JLabel jLabelFolder;
    private javax.swing.JTextField jTextFieldFolder;
    private javax.swing.JButton jButtonBrowse;
    private javax.swing.JCheckBox jCheckBoxUpdatePaths;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
