/*
 * Adds an analysis to a sample under a given analyst header, or edits an existing one, from label,
 * picker, source, weight, notes and type fields. A null smpdtl argument means add; after a
 * successful OK the public smpdtl field holds the new or updated analysis and isOK is true. OK
 * parses the weight, writes through sample.addDtl or smpdtl.update, commits, then notifies the
 * sample and the well. Any failure rolls back and shows the error with the dialog still open.
 */
package rensaza;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.AnalystHeader;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Well;

/**
 * Adds an analysis of a sample to an analysis suite, or edits one: label, picker, source,
 * processed weight, notes and state. The analysis is written and committed; smpdtl is the
 * analysis after isOK.
 */
public class DialogAnalysis extends JDialog {

	private final SBdb sbdb;
	private final Well well;
	private final Sample sample;
	private final AnalystHeader header;
	/**
	 * Public and set only by a successful OK, so a caller reads it after the dialog closes to
	 * learn whether anything was saved.
	 */
	public boolean isOK = false;
	/**
	 * Null in add mode until OK succeeds; after that it holds the object addDtl returned.
	 */
	public Smpdtl smpdtl;

	public DialogAnalysis(Frame parent, boolean modal, SBdb sbdb, Well well, Sample sample, Smpdtl smpdtl, AnalystHeader header, char units) throws java.sql.SQLException, util.SBException {
		super(parent, modal);
		this.sbdb = sbdb;
		this.well = well;
		this.sample = sample;
		this.smpdtl = smpdtl;
		this.header = header;
		initComponents();
		// The title tells add from edit by whether an analysis was passed in; units is handed on
		// to sample.toString.
		setTitle((smpdtl == null ? "Analysis : Add : " : "Analysis : Edit : ") + sample.toString(units) + " " + header);
		for (Smpdtl.AnalysisType t : Smpdtl.AnalysisType.values())
			jComboBoxType.addItem(t);
		if (smpdtl != null) {
			jTextFieldLabel.setText(smpdtl.getLabel());
			jTextFieldPicker.setText(smpdtl.getPicker());
			jTextFieldSource.setText(smpdtl.getSource());
			// A weight of 0 shows as an empty field, and OK reads an empty field back as 0, so "no
			// weight" round-trips as 0.
			jTextFieldWeight.setText(smpdtl.getWeight() == 0 ? "" : smpdtl.getWeight().toString());
			jTextAreaNotes.setText(smpdtl.getNotes());
			jComboBoxType.setSelectedItem(smpdtl.getAnalysisType());
		}
		getRootPane().setDefaultButton(jButtonOK);
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		Float weight;
		try {
			String w = jTextFieldWeight.getText().trim();
			// An empty field means 0; anything else must parse as a float, so "12.5" gives 12.5
			// while "12,5" shows the warning and keeps the dialog open.
			weight = w.isEmpty() ? 0.0f : Float.valueOf(w);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "The weight must be a number.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		String label = jTextFieldLabel.getText().trim();
		String notes = jTextAreaNotes.getText().trim();
		String source = jTextFieldSource.getText().trim();
		String picker = jTextFieldPicker.getText().trim();
		Smpdtl.AnalysisType type = (Smpdtl.AnalysisType) jComboBoxType.getSelectedItem();
		try {
			if (smpdtl == null) {
				// The numeric arguments after weight, which the dialog does not edit, are given as
				// zero for a new analysis.
				smpdtl = sample.addDtl(well.getWellID(), header, type, label, notes, source, picker, weight, 0.0f, 0.0f, 0.0f, 0, 0, 0);
			} else {
				// Edit builds a replacement object that keeps the existing distal, proximal,
				// coarse, medium and fine values and takes the rest from the fields; update then
				// writes it for this well.
				smpdtl.update(well.getWellID(), new Smpdtl(sbdb, sample, header, label, notes, source, picker,
						smpdtl.getDistal(), smpdtl.getProximal(), 0, weight,
						smpdtl.getCoarse(), smpdtl.getMedium(), smpdtl.getFine(), null, type));
			}
			// The commit comes before the notifications, so observers that reread the database see
			// the saved analysis.
			sbdb.commit();
			sample.notifyObservers();
			well.setDataChanged();
			// The well is marked changed before its observers are told, with Smpdtl.class as the
			// argument naming the kind of data.
			well.notifyObservers(Smpdtl.class);
			isOK = true;
			dispose();
		} catch (Exception e) {
			// Discards whatever was written before the failure; the dialog stays open so the user
			// can correct the fields and retry.
			sbdb.doRollback();
			FrameRensaza.showStackError("Error saving analysis", e, sbdb);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jTextFieldLabel = new javax.swing.JTextField(20);
		jTextFieldPicker = new javax.swing.JTextField(20);
		jTextFieldSource = new javax.swing.JTextField(20);
		jTextFieldWeight = new javax.swing.JTextField(8);
		jComboBoxType = new javax.swing.JComboBox<>();
		jScrollPane = new javax.swing.JScrollPane();
		jTextAreaNotes = new javax.swing.JTextArea(4, 30);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Label:"));
		jPanelFields.add(jTextFieldLabel);
		jPanelFields.add(new javax.swing.JLabel("Picker:"));
		jPanelFields.add(jTextFieldPicker);
		jPanelFields.add(new javax.swing.JLabel("Source:"));
		jPanelFields.add(jTextFieldSource);
		jPanelFields.add(new javax.swing.JLabel("Weight (g):"));
		jPanelFields.add(jTextFieldWeight);
		jPanelFields.add(new javax.swing.JLabel("State:"));
		jPanelFields.add(jComboBoxType);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.NORTH);
		jTextAreaNotes.setLineWrap(true);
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
	private javax.swing.JComboBox<Smpdtl.AnalysisType> jComboBoxType;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTextArea jTextAreaNotes;
	private javax.swing.JTextField jTextFieldLabel;
	private javax.swing.JTextField jTextFieldPicker;
	private javax.swing.JTextField jTextFieldSource;
	private javax.swing.JTextField jTextFieldWeight;
	// End of variables declaration//GEN-END:variables
}
