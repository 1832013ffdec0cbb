package rensaza.taxa;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

/**
 * Modal notice shown after a taxon is added or updated. The two static flags let the caller skip
 * it for the rest of the session once the user ticks the box.
 */
public class DialogTaxonAdded extends javax.swing.JDialog
{
    // Class variables - taxon updated notification
    static boolean showUpdated = true;
    /**
     * Static, so "don't show again" applies to every later dialog in this JVM and is never saved.
     */
    static boolean showAdded   = true;
    /**
     * Picks which static flag the OK button clears.
     */
    private boolean updated;
    
    /**
     * Creates a modal dialog telling the user that a taxon was added or updated.
     * @param parent  Parent Dialog - required for modal dialogs
     * @param specID  ID shown in the message
     * @param updated True if notifying the user of updating existing record,
     *                otherwise false.
     */
    public DialogTaxonAdded( Dialog parent, int specID, boolean updated ) 
    {
        // Modal with the given dialog as parent, so the caller blocks until OK or close.
        super( parent, true );
        initComponents();
        String text;
        this.updated = updated; // instance variable
        ResourceBundle bundle = java.util.ResourceBundle.getBundle("locale.UiText");

        if( updated )
        {
            // The bundle text is a format string; specID fills its first placeholder, e.g. 42
            // becomes part of the message.
            text = bundle.getString("DialogTaxonAdded.updated").formatted(specID);
        }
        else
        {
            text = bundle.getString("DialogTaxonAdded.added").formatted(specID);
        }   
        
        // Replaces the default "added" text set in initComponents.
        jLabel1.setText(text);
        // Packs again because the new text can change the label's width.
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("locale.UiText"); // NOI18N
        jCheckBox1 = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonOK = new javax.swing.JButton();

        // Closing by the window button disposes without running the OK handler, so the checkbox is
        // ignored then.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        getContentPane().setLayout(new net.miginfocom.swing.MigLayout(
            "fillx,insets dialog,hidemode 3,gap 5 5",
            "[grow,fill]",
            "[fill]para[fill]unrel[fill][fill]"));

        jCheckBox1.setText(bundle.getString("label.dontShowAgain")); // NOI18N
        jCheckBox1.setToolTipText("Only affects this session");
        getContentPane().add(jCheckBox1, "cell 0 1");

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText(bundle.getString("DialogTaxonAdded.added")); // NOI18N
        getContentPane().add(jLabel1, "cell 0 0");
        getContentPane().add(jSeparator1, "cell 0 2");

        jButtonOK.setText(bundle.getString("button.ok")); // NOI18N
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        getContentPane().add(jButtonOK, "cell 0 3,alignx right,growx 0");

        pack();
        setLocationRelativeTo(getOwner());
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonOKActionPerformed
    {//GEN-HEADEREND:event_jButtonOKActionPerformed
        // The flag only changes when OK is pressed with the box ticked.
        if( jCheckBox1.isSelected() )
        {
            if( updated )
            {
                DialogTaxonAdded.showUpdated = false;
            }
            else
            {
                DialogTaxonAdded.showAdded = false;
            }
        }
        this.dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

   // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JSeparator jSeparator1;
    // End of variables declaration//GEN-END:variables
}
