package rensaza;

import java.awt.Dialog;

import javax.swing.JDialog;

/**
 * Tells the user that a taxon was added (or updated) with its ID; "Don't show again" turns the
 * message off for the rest of the session.
 */
public class DialogTaxonAdded extends JDialog {

	/**
	 * Static, so one choice covers every dialog for the rest of the session; nothing here sets
	 * them back to true. Added and updated messages are switched off separately.
	 */
	static boolean showAdded = true;
	static boolean showUpdated = true;

	private final boolean updated;

	public DialogTaxonAdded(Dialog parent, boolean modal, int specID, boolean updated) {
		super(parent, modal);
		this.updated = updated;
		initComponents();
		setTitle(updated ? "Taxon Updated" : "Taxon Added");
		jLabelMessage.setText((updated ? "Taxon updated: ID " : "Taxon added: ID ") + specID);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jLabelMessage = new javax.swing.JLabel();
		jCheckBoxDontShow = new javax.swing.JCheckBox("Don't show this message again");
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jLabelMessage.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 6, 12));
		getContentPane().add(jLabelMessage, java.awt.BorderLayout.NORTH);
		getContentPane().add(jCheckBoxDontShow, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		// The checkbox only takes effect through OK. Closing the window any other way just
		// disposes the dialog and leaves both flags as they were.
		jButtonOK.addActionListener(evt -> {
			if (jCheckBoxDontShow.isSelected()) {
				if (updated)
					showUpdated = false;
				else
					showAdded = false;
			}
			dispose();
		});
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		// Enter presses OK, so it also applies the checkbox.
		getRootPane().setDefaultButton(jButtonOK);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonOK;
	private javax.swing.JCheckBox jCheckBoxDontShow;
	private javax.swing.JLabel jLabelMessage;
	private javax.swing.JPanel jPanelButtons;
	// End of variables declaration//GEN-END:variables
}
