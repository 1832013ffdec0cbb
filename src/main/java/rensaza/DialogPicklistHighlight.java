/*
 * Edits the picklist highlight settings. The caller seeds the controls with setParams, shows the
 * dialog modally, then checks isOK before reading isPercent, nSamples and nTaxa. OK maps the three
 * radio buttons onto the three-state Boolean (Off to null, percentage to true, count to false) and
 * copies both spinner values. Cancel or closing the window leaves ok false and the public fields
 * untouched.
 */
package rensaza;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Picklist highlighting: off (isPercent null), or highlight the taxa found in the last nSamples
 * samples, the top nTaxa taxa by count or by percentage.
 */
public class DialogPicklistHighlight extends JDialog {

	/**
	 * Set only by the OK button.
	 */
	private boolean ok = false;
	/**
	 * These hold results only after OK; until then isPercent is null and both counts are 0.
	 */
	public Boolean isPercent = null;
	public int nSamples;
	public int nTaxa;

	public DialogPicklistHighlight(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setTitle("Picklist Highlighting");
	}

	/** The current settings; a null isPercent means highlighting is off. */
	public void setParams(Boolean isPercent, int nSamples, int nTaxa) {
		// Maps the three-state Boolean back onto the radio buttons, the reverse of what OK does.
		if (isPercent == null)
			jRadioButtonOff.setSelected(true);
		else if (isPercent)
			jRadioButtonPercent.setSelected(true);
		else
			jRadioButtonCount.setSelected(true);
		jSpinnerSamples.setValue(nSamples);
		jSpinnerTaxa.setValue(nTaxa);
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// If setParams was never called, no radio is selected, so Off reads false and so does
		// percentage, and OK yields isPercent false, which is count mode.
		isPercent = jRadioButtonOff.isSelected() ? null : jRadioButtonPercent.isSelected();
		nSamples = (Integer) jSpinnerSamples.getValue();
		nTaxa = (Integer) jSpinnerTaxa.getValue();
		ok = true;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		buttonGroup = new javax.swing.ButtonGroup();
		jPanelFields = new javax.swing.JPanel();
		jRadioButtonOff = new javax.swing.JRadioButton("Off");
		jRadioButtonCount = new javax.swing.JRadioButton("Top taxa by count");
		jRadioButtonPercent = new javax.swing.JRadioButton("Taxa above percentage");
		// The defaults are 10 samples and 20 taxa, each ranging from 1 to 1000; the second spinner
		// means a taxon count or a percentage, depending on the chosen mode.
		jSpinnerSamples = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(10, 1, 1000, 1));
		jSpinnerTaxa = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(20, 1, 1000, 1));
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		buttonGroup.add(jRadioButtonOff);
		buttonGroup.add(jRadioButtonCount);
		buttonGroup.add(jRadioButtonPercent);
		// Each radio button is paired with an empty label in the right-hand cell, so it gets its
		// own row in the two-column grid.
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(jRadioButtonOff);
		jPanelFields.add(new javax.swing.JLabel());
		jPanelFields.add(jRadioButtonCount);
		jPanelFields.add(new javax.swing.JLabel());
		jPanelFields.add(jRadioButtonPercent);
		jPanelFields.add(new javax.swing.JLabel());
		jPanelFields.add(new javax.swing.JLabel("Previous samples:"));
		jPanelFields.add(jSpinnerSamples);
		jPanelFields.add(new javax.swing.JLabel("Taxa / percentage:"));
		jPanelFields.add(jSpinnerTaxa);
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
	private javax.swing.ButtonGroup buttonGroup;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JRadioButton jRadioButtonCount;
	private javax.swing.JRadioButton jRadioButtonOff;
	private javax.swing.JRadioButton jRadioButtonPercent;
	private javax.swing.JSpinner jSpinnerSamples;
	private javax.swing.JSpinner jSpinnerTaxa;
	// End of variables declaration//GEN-END:variables
}
