/*
 * Shows the creation and last-modification audit text for one item in a two-column grid of labels.
 * The text comes from AuditUiUtilities.getAuditString. The int overload of setAuditText first
 * turns user IDs into names through the session's database, in the format chosen with
 * setNameFormat. The format affects only later calls, so set it before filling the panel.
 */
package rensaza.uiutil.audit;

import java.util.Date;

/**
 * Shows who created and last modified an item, and when, on two lines.
 */
public class JPanelAuditColumn extends javax.swing.JPanel {

    /**
     * Set to the abbreviation by default, and read only by the int overload of setAuditText.
     */
    private AuditUiUtilities.UserNameFormat nameFormat = AuditUiUtilities.UserNameFormat.ABR;

    public JPanelAuditColumn() {
        initComponents();
    }

    /**
     * @param nameFormat how users given by ID are named
     */
    public void setNameFormat(AuditUiUtilities.UserNameFormat nameFormat) {
        this.nameFormat = nameFormat;
    }

    /**
     * A null or empty name together with a null date leaves the value label empty, while the
     * "Created:" and "Modified:" captions stay.
     */
    public void setAuditText(String creator, Date created, String modifier, Date modified) {
        jLabelCreatedValue.setText(AuditUiUtilities.getAuditString(creator, created));
        jLabelModifiedValue.setText(AuditUiUtilities.getAuditString(modifier, modified));
    }

    /**
     * @param creator the creating user's ID (0 for none)
     * @param modifier the last modifying user's ID (0 for none)
     */
    public void setAuditText(int creator, Date created, int modifier, Date modified) {
        // Makes two database lookups per call. A user ID of 0 or less gives an empty name, and an
        // ID that is not found shows as the number itself.
        setAuditText(AuditUiUtilities.getUserName(creator, nameFormat), created,
                AuditUiUtilities.getUserName(modifier, nameFormat), modified);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelCreated = new javax.swing.JLabel();
        jLabelCreatedValue = new javax.swing.JLabel();
        jLabelModified = new javax.swing.JLabel();
        jLabelModifiedValue = new javax.swing.JLabel();

        jLabelCreated.setText("Created:");

        jLabelModified.setText("Modified:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Captions sit in a leading column, and values sit in a second column that starts at a
        // preferred width of 150 and can stretch to fill the panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelCreated)
                    .addComponent(jLabelModified))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelCreatedValue, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                    .addComponent(jLabelModifiedValue, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Each row aligns its caption and value on their text baseline, with 3-pixel margins above
        // and below the two rows.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCreated)
                    .addComponent(jLabelCreatedValue))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelModified)
                    .addComponent(jLabelModifiedValue))
                .addGap(3, 3, 3))
        );
    }

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabelCreated;
    /**
     * The value labels are the only ones whose text setAuditText replaces; the caption labels stay
     * fixed after initComponents.
     */
    private javax.swing.JLabel jLabelCreatedValue;
    private javax.swing.JLabel jLabelModified;
    private javax.swing.JLabel jLabelModifiedValue;
    // End of variables declaration
}
