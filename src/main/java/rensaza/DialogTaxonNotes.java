/*
 * Shows a taxon's notes, reference and web address in editable fields, and on OK writes the
 * trimmed text back onto the same Taxon object and saves it through the taxon service. The
 * constructor fills the fields from the taxon, turning null values into empty text. The OK handler
 * is the only place anything is written. ok turns true only after the update call returns without
 * a runtime exception, so a caller checks isOK() once the dialog closes to learn whether the save
 * happened.
 */
package rensaza;

import com.stratadata.model3.taxon.TaxonService;

import java.awt.Window;

import javax.swing.JDialog;

import model3.Taxon;

/**
 * Notes, reference and web address of a taxon, written through the taxon service on OK.
 */
public class DialogTaxonNotes extends JDialog {

	/**
	 * Used by the OK handler to save the edited taxon, keyed by its species ID.
	 */
	private final TaxonService taxonService;
	private final Taxon taxon;
	/**
	 * Set only after a successful update; stays false on Cancel, on window close or after a failed
	 * save.
	 */
	private boolean ok = false;

	public DialogTaxonNotes(Window parent, boolean modal, TaxonService taxonService, Taxon taxon) {
		// A modal flag of true maps to APPLICATION_MODAL, which blocks every other window of the
		// application, not only the parent.
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.taxonService = taxonService;
		this.taxon = taxon;
		// The components must exist before the text setters below run, so initComponents comes
		// first.
		initComponents();
		setTitle("Notes : " + taxon.toString());
		// A null field shows as empty text, and on OK that empty text is saved back as an empty
		// string, not as null.
		jTextAreaNotes.setText(taxon.getNotes() == null ? "" : taxon.getNotes());
		jTextFieldReference.setText(taxon.getReference() == null ? "" : taxon.getReference());
		jTextFieldUrl.setText(taxon.getUrl() == null ? "" : taxon.getUrl());
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// Trimming means text made only of spaces is stored as an empty string.
		taxon.setNotes(jTextAreaNotes.getText().trim());
		taxon.setReference(jTextFieldReference.getText().trim());
		taxon.setUrl(jTextFieldUrl.getText().trim());
		try {
			// The taxon object itself is passed, carrying the three values set just above.
			taxonService.updateTaxon(taxon.getSpecID(), taxon);
			ok = true;
			dispose();
		} catch (RuntimeException e) {
			FrameRensaza.showStackError("Error saving notes", e, null);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jTextFieldReference = new javax.swing.JTextField(40);
		jTextFieldUrl = new javax.swing.JTextField(40);
		jScrollPane = new javax.swing.JScrollPane();
		jTextAreaNotes = new javax.swing.JTextArea(8, 40);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Reference:"));
		jPanelFields.add(jTextFieldReference);
		jPanelFields.add(new javax.swing.JLabel("Web address:"));
		jPanelFields.add(jTextFieldUrl);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.NORTH);
		jTextAreaNotes.setLineWrap(true);
		jTextAreaNotes.setWrapStyleWord(true);
		jScrollPane.setViewportView(jTextAreaNotes);
		jScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Notes"));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTextArea jTextAreaNotes;
	private javax.swing.JTextField jTextFieldReference;
	private javax.swing.JTextField jTextFieldUrl;
	// End of variables declaration//GEN-END:variables
}
