/*
 * Shows a dialog with a days spinner and two buttons, Roam and Continue. The constructor presets
 * the spinner from the RLM_ROAM environment variable and falls back to 1 when the variable is
 * absent or not a whole number. Roam asks SbugsLicense.checkRLMlicense whether the licence server
 * has a licence and, if not, shows an error while the dialog stays open. Continue and the window's
 * close box dispose the dialog.
 */
package rensaza.userconnect;

import com.stratadata.sblicense.SbugsLicense;

import javax.swing.JOptionPane;

/**
 * Shown at the start when the environment variable RLM_ROAM is set: the user asks to take the
 * licence away from the licence server (roam) for a number of days. Closing the window ends the
 * program (the caller sees to that).
 */
public class DialogRLMRoamExec extends javax.swing.JDialog {

    public DialogRLMRoamExec(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must run first, because it creates the spinner and gives it the 1 to 30
        // number model that the value below is set in.
        initComponents();
        try {
            // Math.max raises values below 1 to 1, so RLM_ROAM=0 or -5 shows 1, while RLM_ROAM=7
            // shows 7.
            jSpinnerDays.setValue(Math.max(1, Integer.parseInt(System.getenv("RLM_ROAM"))));
        } catch (NumberFormatException | NullPointerException e) {
            // Reached when RLM_ROAM is unset or cannot be read as a whole number, for example
            // "abc" or "2.5"; the spinner then shows 1.
            jSpinnerDays.setValue(1);
        }
        // Enter acts as a click on Roam rather than Continue.
        getRootPane().setDefaultButton(jButtonRoam);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelInfo = new javax.swing.JLabel();
        jLabelDays = new javax.swing.JLabel();
        jSpinnerDays = new javax.swing.JSpinner();
        jButtonRoam = new javax.swing.JButton();
        jButtonContinue = new javax.swing.JButton();

        // Closing the window disposes it, just as Continue does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Licence Roaming");

        jLabelInfo.setText("Roam the licence to use it away from the licence server.");

        jLabelDays.setText("Days:");

        // Whole days from 1 to 30 in steps of 1, starting at 1; the constructor then replaces the
        // start value.
        jSpinnerDays.setModel(new javax.swing.SpinnerNumberModel(1, 1, 30, 1));

        jButtonRoam.setText("Roam");
        jButtonRoam.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRoamActionPerformed(evt);
            }
        });

        jButtonContinue.setText("Continue");
        jButtonContinue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonContinueActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The info label spans the dialog's width, with the days row below it and the button row
        // pushed to the right edge by the elastic gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelInfo)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelDays)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerDays, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonRoam)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonContinue)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelInfo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDays)
                    .addComponent(jSpinnerDays, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonRoam)
                    .addComponent(jButtonContinue))
                .addContainerGap())
        );

        // Sizes the dialog from the preferred sizes, after both layout groups are set.
        pack();
    }

    /**
     * Roaming needs the licence from the server; without it the user is told and the dialog
     * stays open.
     */
    private void jButtonRoamActionPerformed(java.awt.event.ActionEvent evt) {
        // A false result means no licence came from the server. The message is shown over this
        // dialog, and the user can still press Continue.
        if (!SbugsLicense.checkRLMlicense()) {
            JOptionPane.showMessageDialog(this, "No licence available from the licence server: the licence can't be roamed.",
                    getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void jButtonContinueActionPerformed(java.awt.event.ActionEvent evt) {
        // Disposing a modal dialog returns control to the code that showed it.
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonContinue;
    private javax.swing.JButton jButtonRoam;
    private javax.swing.JLabel jLabelDays;
    private javax.swing.JLabel jLabelInfo;
    /**
     * Its number model limits input to whole days from 1 to 30.
     */
    private javax.swing.JSpinner jSpinnerDays;
    // End of variables declaration
}
