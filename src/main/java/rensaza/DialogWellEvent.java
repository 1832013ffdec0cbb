/*
 * Edits one well event, which is an event from the dictionary placed at a sample of the well, with
 * a type, qualifier and comments, and saves it through the well's interpretation. In edit mode the
 * existing WellEvent supplies event, sample, type, discipline and analyst, overriding the matching
 * constructor arguments. In add mode the given event and sample are used, and setSmpdtl can be
 * called before showing to set discipline and analyst. The OK handler assembles a
 * WellEvent.Builder, copying the fields this dialog does not show from the existing event when
 * editing. It then adds or updates through the WellInterp and commits, rolling back on any error
 * other than a permission refusal.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.user.Userdef;

import java.awt.Frame;
import java.sql.SQLException;

import com.stratadata.util.ui.SBDialog;
import javax.swing.JOptionPane;

import model3.SBEvent;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.SBException;
import util.SBPermissionException;

/**
 * Adds a well event (a dictionary event picked at a sample, as a top, base or single event) to an
 * interpretation of a well, or edits one. The row is written through the WellInterp and
 * committed.
 */
public class DialogWellEvent extends SBDialog {

	private final SBdb sbdb;
	private final Well well;
	private final WellInterp interp;
	private final WellEvent wellEvent;
	/**
	 * The chosen dictionary event; while null the label shows the select prompt and OK is refused.
	 */
	private SBEvent event;
	/**
	 * Discipline and analyst have no fields in the form; they come from the edited event or from
	 * setSmpdtl and go to the builder as they are, or as null and 0 if neither set them.
	 */
	private Discipline disc;
	private int analyst;
	/**
	 * True only after a successful commit.
	 */
	private boolean ok = false;

	public DialogWellEvent(Frame parent, boolean modal, SBdb sbdb, Well well, WellInterp interp, char units,
			WellEvent wellEvent, Sample sample, SBEvent event, EventType type) throws SQLException {
		super(parent, modal);
		this.sbdb = sbdb;
		this.well = well;
		this.interp = interp;
		this.wellEvent = wellEvent;
		initComponents();
		setTitle((wellEvent == null ? "Well Event : Add : " : "Well Event : Edit : ") + well.toString());
		for (EventType t : EventType.values())
			jComboBoxType.addItem(t);
		for (Sample s : well.getSamples())
			jComboBoxSample.addItem(s);
		// When editing, the stored event's values replace the event, sample and type arguments, so
		// those arguments have no effect.
		if (wellEvent != null) {
			event = wellEvent.getEvent();
			// The sample and type parameters are reassigned here so the selection code below
			// serves both modes.
			sample = wellEvent.getSample();
			type = wellEvent.getTypeObj();
			disc = wellEvent.getDiscipline();
			analyst = wellEvent.getAnalyst();
			jTextFieldQualifier.setText(wellEvent.getQualifier() == null ? "" : wellEvent.getQualifier());
			jTextAreaComments.setText(wellEvent.getComments() == null ? "" : wellEvent.getComments());
		} else {
			this.event = event;
		}
		// The combo selects the sample only if it is in the well's list; otherwise the first
		// sample added stays selected.
		if (sample != null)
			jComboBoxSample.setSelectedItem(sample);
		// When neither the argument nor the edited event gives a type, TOP is preselected.
		jComboBoxType.setSelectedItem(type != null ? type : EventType.TOP);
		showEvent();
		getRootPane().setDefaultButton(jButtonOK);
	}

	/** The discipline and analyst of the analysis the event is picked from. */
	public void setSmpdtl(char discID, String analystAbr) {
		// The discipline is looked up from its char code.
		disc = Discipline.getDisc(discID);
		try {
			// The abbreviation is compared with every user; with no match analyst keeps its
			// previous value, and if several match the last one wins.
			for (Userdef u : sbdb.getUsers())
				if (u.getAbr().equals(analystAbr))
					analyst = u.getUsrID();
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}

	public boolean isOK() {
		return ok;
	}

	private void showEvent() {
		// Called again whenever the event changes, so the label follows the choice.
		jLabelEventName.setText(event != null ? event.getName() : "<Select event>");
	}

	private void jButtonEventActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEventActionPerformed
		try {
			DialogSelectEvent dialog = new DialogSelectEvent(this, true, sbdb, event, "", false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// Cancelling the picker returns null and keeps the current event.
			if (dialog.getSelectedItem() != null) {
				event = dialog.getSelectedItem();
				showEvent();
			}
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error selecting event", e, sbdb);
		}
	}//GEN-LAST:event_jButtonEventActionPerformed

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// The sample is read from the combo, not taken from the constructor, so a change made by
		// the user is the one saved.
		Sample sample = (Sample) jComboBoxSample.getSelectedItem();
		if (event == null || sample == null) {
			JOptionPane.showMessageDialog(this, "Select an event and a sample.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		WellEvent.Builder builder = new WellEvent.Builder()
				.event(event)
				.sample(sample)
				.type((EventType) jComboBoxType.getSelectedItem())
				.qualifier(jTextFieldQualifier.getText().trim())
				.comments(jTextAreaComments.getText().trim())
				.analyst(analyst)
				.discID(disc);
		// Confidence, error bounds, source and company have no fields here, so an edit carries
		// them over from the stored event, while a new event leaves them at the builder's
		// defaults.
		if (wellEvent != null) {
			builder.confidence(wellEvent.getConfidence())
					.errPlus(wellEvent.getErrPlus())
					.errMinus(wellEvent.getErrMinus())
					.source(wellEvent.getSource())
					.company(wellEvent.getCompany());
		}
		try {
			// The well ID is passed with the builder in both branches.
			if (wellEvent != null)
				interp.updateEvent(wellEvent, builder, well.getWellID());
			else
				interp.addEvent(builder, well.getWellID());
			sbdb.commit();
			ok = true;
			dispose();
		} catch (Exception e) {
			// A permission refusal only shows its message; there is no rollback, and the dialog
			// stays open.
			if (e instanceof SBPermissionException) {
				JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Other failures roll back the add or update and keep the dialog open.
			sbdb.doRollback();
			FrameRensaza.showStackError("Error saving well event", e, sbdb);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jLabelEventName = new javax.swing.JLabel();
		jButtonEvent = new javax.swing.JButton();
		jComboBoxSample = new javax.swing.JComboBox<>();
		jComboBoxType = new javax.swing.JComboBox<>();
		jTextFieldQualifier = new javax.swing.JTextField(20);
		jScrollPane = new javax.swing.JScrollPane();
		jTextAreaComments = new javax.swing.JTextArea(3, 30);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(jLabelEventName);
		jButtonEvent.setText("Event...");
		jButtonEvent.addActionListener(this::jButtonEventActionPerformed);
		jPanelFields.add(jButtonEvent);
		jPanelFields.add(new javax.swing.JLabel("Sample:"));
		jPanelFields.add(jComboBoxSample);
		jPanelFields.add(new javax.swing.JLabel("Type:"));
		jPanelFields.add(jComboBoxType);
		jPanelFields.add(new javax.swing.JLabel("Qualifier:"));
		jPanelFields.add(jTextFieldQualifier);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.NORTH);
		jTextAreaComments.setLineWrap(true);
		jScrollPane.setViewportView(jTextAreaComments);
		jScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Comments"));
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
	private javax.swing.JButton jButtonEvent;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<Sample> jComboBoxSample;
	private javax.swing.JComboBox<EventType> jComboBoxType;
	private javax.swing.JLabel jLabelEventName;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTextArea jTextAreaComments;
	private javax.swing.JTextField jTextFieldQualifier;
	// End of variables declaration//GEN-END:variables
}
