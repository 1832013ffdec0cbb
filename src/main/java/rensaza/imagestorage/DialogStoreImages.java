/*
 * Shows a dialog that asks whether the linked image files get imported into the database and,
 * optionally, a folder to look for them in. The caller calls showDialog, which resets the answer
 * to cancel and shows the dialog. For a modal dialog it blocks until OK, Cancel or closing the
 * window hides it. The caller then reads getOptions. The checkbox drives enableFolder, which
 * switches the folder field and Browse button on and off together.
 */
package rensaza.imagestorage;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Asks whether the image files linked by path are imported into the database before new images
 * are stored in it, and optionally a folder to look for the files in.
 * showDialog answers 0 when the user goes ahead, 1 when cancelled.
 */
public class DialogStoreImages extends JDialog {

    /**
     * 1 means cancelled and 0 means go ahead; only the OK handler sets 0.
     */
    private int result = 1;

    public DialogStoreImages(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("Store Images in Database");
        // The checkbox starts selected and enableFolder runs right after, so the folder controls
        // start enabled to match; both calls need the components made by initComponents first.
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
        // Reset on every show, so an OK from an earlier showing is not returned when the window is
        // later just closed.
        result = 1;
        // When modal, this call returns only once a handler or the close button hides the dialog,
        // so result then holds the answer.
        setVisible(true);
        return result;
    }

    public ImageImportOptions getOptions() {
        String path = jTextFieldFolder.getText().trim();
        // Blank or whitespace-only text, such as "  ", trims to "" and gives a null folder,
        // meaning the paths are used as linked. The text is read even while the field is disabled.
        File folder = path.isEmpty() ? null : new File(path);
        return new ImageImportOptions(jCheckBoxAttempt.isSelected(), folder);
    }

    /**
     * Keeps the folder field and Browse button usable only while import is ticked; runs at
     * start-up and on each checkbox click.
     */
    private void enableFolder() {
        boolean on = jCheckBoxAttempt.isSelected();
        jTextFieldFolder.setEnabled(on);
        jButtonBrowse.setEnabled(on);
    }

    private void jButtonBrowseActionPerformed(java.awt.event.ActionEvent evt) {
        // The chooser opens on whatever path is typed in the field.
        JFileChooser chooser = new JFileChooser(jTextFieldFolder.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only an approved choice overwrites the field; cancelling the chooser leaves the typed
        // text as it was.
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
        jCheckBoxAttempt = new javax.swing.JCheckBox("Import the linked image files into the database");
        jLabelFolder = new javax.swing.JLabel("Look in folder (optional):");
        jTextFieldFolder = new javax.swing.JTextField(30);
        jButtonBrowse = new javax.swing.JButton("Browse...");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Closing the window only hides it without running the Cancel handler, so result keeps the
        // 1 set by showDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        jCheckBoxAttempt.addActionListener(evt -> enableFolder());
        jButtonBrowse.addActionListener(evt -> jButtonBrowseActionPerformed(evt));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jCheckBoxAttempt)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelFolder)
                .addComponent(jTextFieldFolder)
                .addComponent(jButtonBrowse))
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
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
    }

    private javax.swing.JCheckBox jCheckBoxAttempt;
    private javax.swing.JLabel jLabelFolder;
    private javax.swing.JTextField jTextFieldFolder;
    private javax.swing.JButton jButtonBrowse;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
