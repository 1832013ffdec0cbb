/*
 * Edits the name of an event, or adds a new event to the database's event dictionary with an
 * optional taxon and a flag for events generated from taxon occurrences. The constructor chooses
 * between edit and add by checking whether the given event is the very object the database returns
 * for its ID; any other event only fills in the fields. OK renames or adds, commits and disposes.
 * On failure it rolls back, clears the result and keeps the dialog open.
 */
package rensaza;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;
import model3.SBEvent;
import model3.Taxon;

import util.SBPermissionException;

/**
 * Adds an event to the event dictionary, or renames one of its events. An event given that is not
 * the dictionary's own (e.g. a workspace event) only supplies the starting values of a new event.
 * After OK, sbEvent (getEvent) is the dictionary event added or edited; otherwise it is null.
 */
public class DialogEvent extends JDialog {

	private final SBdb db;
	private final SBEvent event;
	/**
	 * True only for an event that is the database's own object for its ID; otherwise the dialog
	 * adds.
	 */
	private final boolean edit;
	private Taxon taxon;
	private boolean ok = false;
	public SBEvent sbEvent = null;

	public DialogEvent(Window parent, boolean modal, SBdb db, SBEvent event) {
		this(parent, modal, db, event, null);
	}

	public DialogEvent(Window parent, boolean modal, SBdb db, SBEvent event, Taxon taxon) {
		// Modeless when modal is false; otherwise application modal, blocking every other window
		// of the application.
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.db = db;
		this.event = event;
		this.edit = event != null && isDictionaryEvent(db, event);
		initComponents();
		setTitle(edit ? "Event : Edit" : "Event : Add");
		if (event != null) {
			jTextFieldName.setText(event.getName());
			jCheckBoxGenerate.setSelected(event.isGenerate());
			// A non-dictionary event offers its taxon's getLink result, or no taxon, as the new
			// event's taxon.
			if (!edit)
				setTaxon(event.getTaxon() != null ? event.getTaxon().getLink() : null);
			else
				setTaxon(event.getTaxon());
		}
		// A taxon passed in replaces whatever the event supplied.
		if (taxon != null)
			setTaxon(taxon);
		// In edit mode only the name is saved, so the flag is shown but locked.
		jCheckBoxGenerate.setEnabled(!edit);
		getRootPane().setDefaultButton(jButtonOK);
	}

	private static boolean isDictionaryEvent(SBdb db, SBEvent event) {
		try {
			// Compares by identity, so an equal but separate object counts as not in the
			// dictionary; any exception also counts as not.
			return db.getSBEvent(event.getEvID()) == event;
		} catch (Exception e) {
			return false;
		}
	}

	/** The new event is for this taxon; its name defaults to the taxon's name. */
	public void setTaxon(Taxon taxon) {
		// Overwrites the generate flag, so in the constructor the value read from the event is
		// replaced by whether a taxon is set. The name is filled in only when the field is still
		// empty.
		this.taxon = taxon;
		jLabelTaxonName.setText(taxon != null ? taxon.toString() : "<None>");
		if (taxon != null && jTextFieldName.getText().isEmpty())
			jTextFieldName.setText(taxon.toString());
		jCheckBoxGenerate.setSelected(taxon != null);
	}

	public void setEventName(String name) {
		jTextFieldName.setText(name);
	}

	public boolean isOK() {
		return ok;
	}

	public SBEvent getEvent() {
		return sbEvent;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		String name = jTextFieldName.getText().trim();
		if (name.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Enter the event name.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			if (edit) {
				// Skips the update when the trimmed name is unchanged.
				if (!name.equals(event.getName()))
					db.updateSBEventName(event, name);
				sbEvent = event;
			} else {
				// The taxon may be null, which gives an event with no taxon.
				sbEvent = db.addSBEvent(new SBEvent.Builder().name(name).taxon(taxon).isGenerate(jCheckBoxGenerate.isSelected()));
			}
			db.commit();
			ok = true;
			dispose();
		} catch (Exception e) {
			db.doRollback();
			// Clears any event from the failed attempt so that getEvent returns null.
			sbEvent = null;
			if (e instanceof SBPermissionException) {
				JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			FrameRensaza.showStackError("Error saving event", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jTextFieldName = new javax.swing.JTextField(30);
		jLabelTaxonName = new javax.swing.JLabel();
		jCheckBoxGenerate = new javax.swing.JCheckBox();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Event name:"));
		jPanelFields.add(jTextFieldName);
		jPanelFields.add(new javax.swing.JLabel("Taxon:"));
		jLabelTaxonName.setText("<None>");
		jPanelFields.add(jLabelTaxonName);
		jCheckBoxGenerate.setText("Generated from taxon occurrences");
		jPanelFields.add(jCheckBoxGenerate);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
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
	private javax.swing.JCheckBox jCheckBoxGenerate;
	private javax.swing.JLabel jLabelTaxonName;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JTextField jTextFieldName;
	// End of variables declaration//GEN-END:variables
}
