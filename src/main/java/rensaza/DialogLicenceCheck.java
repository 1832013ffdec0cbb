/*
 * Shows why the licence could not be obtained, along with this machine's host ID, in read-only
 * fields. It offers two choices: pick another licence file or exit. Picking a .lic file in the
 * chooser stores it in licenceFile, sets selectedLicenceFile and closes the dialog. Exit, or
 * closing the window, leaves selectedLicenceFile false. Either button only records the choice and
 * disposes the dialog, so the caller acts on the two public fields once the dialog is closed.
 */
package rensaza;

import java.io.File;

import javax.swing.JFileChooser;

import util.SbugsFileFilter;

/**
 * Shown when the licence server can't be reached or refuses: the error, this machine's host ID
 * (for the licence administrator), and the choice of another licence file or exit.
 */
public class DialogLicenceCheck extends javax.swing.JDialog {

    /** True when the user chose a licence file, so the check is tried again */
    public boolean selectedLicenceFile = false;
    /** The licence file chosen, or null */
    public File licenceFile = null;

    /**
     * @param message the licence server's error
     * @param hostID this machine's host ID
     */
    public DialogLicenceCheck(java.awt.Frame parent, boolean modal, String message, String hostID) {
        super(parent, modal);
        initComponents();
        jTextAreaMessage.setText(message);
        jTextFieldHostID.setText(hostID);
        // Enter presses Exit rather than opening the file chooser.
        getRootPane().setDefaultButton(jButtonExit);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelMessage = new javax.swing.JLabel();
        jScrollPaneMessage = new javax.swing.JScrollPane();
        jTextAreaMessage = new javax.swing.JTextArea();
        jLabelHostID = new javax.swing.JLabel();
        jTextFieldHostID = new javax.swing.JTextField();
        jButtonLicenceFile = new javax.swing.JButton();
        jButtonExit = new javax.swing.JButton();

        // Closing the window disposes without touching the fields, which gives the same result as
        // Exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Licence");

        jLabelMessage.setText("The licence could not be obtained:");

        // Read-only, but the text can still be selected and copied.
        jTextAreaMessage.setEditable(false);
        // Forty columns and five rows set the preferred size; long messages wrap at word
        // boundaries.
        jTextAreaMessage.setColumns(40);
        jTextAreaMessage.setLineWrap(true);
        jTextAreaMessage.setRows(5);
        jTextAreaMessage.setWrapStyleWord(true);
        jScrollPaneMessage.setViewportView(jTextAreaMessage);

        jLabelHostID.setText("Host ID:");

        // Read-only but selectable, so the host ID can be copied for the licence administrator.
        jTextFieldHostID.setEditable(false);

        jButtonLicenceFile.setText("Select licence file...");
        jButtonLicenceFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLicenceFileActionPerformed(evt);
            }
        });

        jButtonExit.setText("Exit");
        jButtonExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExitActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the message area stretches with the window from a 400-pixel default. A gap
        // that can grow pushes both buttons to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(jLabelMessage)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelHostID)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldHostID))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonLicenceFile)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonExit)))
                .addContainerGap())
        );
        // Vertically, only the message area grows, from a 100-pixel default. The host ID row and
        // the buttons keep their preferred heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelMessage)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelHostID)
                    .addComponent(jTextFieldHostID, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonLicenceFile)
                    .addComponent(jButtonExit))
                .addContainerGap())
        );

        pack();
    }

    private void jButtonLicenceFileActionPerformed(java.awt.event.ActionEvent evt) {
        // The chooser opens in the current working directory.
        JFileChooser chooser = new JFileChooser(new File("."));
        SbugsFileFilter filter = new SbugsFileFilter();
        // The filter is set up for files with the lic extension, described as licence files.
        filter.addExtension("lic");
        filter.setDescription("Licence files");
        chooser.setFileFilter(filter);
        // If the chooser is cancelled, nothing changes and this dialog stays open for another
        // choice.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            licenceFile = chooser.getSelectedFile();
            selectedLicenceFile = true;
            dispose();
        }
    }

    private void jButtonExitActionPerformed(java.awt.event.ActionEvent evt) {
        // Set false explicitly so the caller sees an exit whatever the field held before.
        selectedLicenceFile = false;
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonExit;
    private javax.swing.JButton jButtonLicenceFile;
    private javax.swing.JLabel jLabelHostID;
    private javax.swing.JLabel jLabelMessage;
    private javax.swing.JScrollPane jScrollPaneMessage;
    private javax.swing.JTextArea jTextAreaMessage;
    private javax.swing.JTextField jTextFieldHostID;
    // End of variables declaration
}
