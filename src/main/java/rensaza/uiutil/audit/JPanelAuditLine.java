package rensaza.uiutil.audit;

import java.util.Date;

/**
 * Shows who created and last modified an item, and when, on one line.
 */
public class JPanelAuditLine extends javax.swing.JPanel {

    public JPanelAuditLine() {
        initComponents();
    }

    public void setAuditText(String creator, Date created, String modifier, Date modified) {
        // Each call replaces the whole text; four spaces are the only separator between the
        // created and modified halves.
        jLabelAudit.setText("Created: " + AuditUiUtilities.getAuditString(creator, created)
                + "    Modified: " + AuditUiUtilities.getAuditString(modifier, modified));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelAudit = new javax.swing.JLabel();

        // One point below the label's default font; getSize2D keeps fractional sizes, e.g. 12.5
        // becomes 11.5.
        jLabelAudit.setFont(jLabelAudit.getFont().deriveFont(jLabelAudit.getFont().getSize2D() - 1f));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelAudit, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addComponent(jLabelAudit)
                .addGap(2, 2, 2))
        );
    }

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabelAudit;
    // End of variables declaration
}
