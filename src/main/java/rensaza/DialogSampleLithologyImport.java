/*
 * Collects options for importing sample lithology into a well and exposes them as public fields,
 * which the caller reads once isOK is true. Units default to the well's own units. For a LAS file
 * the units combo and the single-depth box are disabled, but their values are still copied into
 * the fields on OK. OK parses the interval first and stays open with a warning if it isn't a
 * number, leaving every field as it was.
 */
package rensaza;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.WsWell;

/**
 * Options for reading a sample lithology file: the depth units of the file, whether each row is a
 * single depth or a depth range, the sampling interval, and the type of the samples made. A LAS
 * file carries its own units and depths, so only the interval and type are asked.
 */
public class DialogSampleLithologyImport extends JDialog {

	public boolean isOK = false;
	/**
	 * Null until OK.
	 */
	public DepthUnits units;
	/**
	 * Starts at the same value as the check box's initial state.
	 */
	public boolean singleDepth = true;
	/**
	 * Starts at the same value as the text field's initial "1.0".
	 */
	public double interval = 1.0;
	/**
	 * Null until OK.
	 */
	public SampleType type;

	public DialogSampleLithologyImport(Dialog parent, boolean modal, WsWell well, boolean isLAS) {
		super(parent, modal);
		initComponents();
		setTitle("Import Sample Lithology : " + well.toString());
		for (DepthUnits u : DepthUnits.values())
			jComboBoxUnits.addItem(u);
		// Preselects the well's units, converted from the well's stored value.
		jComboBoxUnits.setSelectedItem(DepthUnits.getUnits(well.getWellUnits()));
		for (SampleType t : SampleType.values())
			jComboBoxType.addItem(t);
		// Disabled for LAS before the dialog is shown, so the defaults set above are what OK
		// copies.
		jComboBoxUnits.setEnabled(!isLAS);
		jCheckBoxSingleDepth.setEnabled(!isLAS);
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		try {
			// Parsed before any field is set. The text is trimmed, so " 2.5 " gives 2.5, and any
			// value Double.parseDouble accepts is taken.
			interval = Double.parseDouble(jTextFieldInterval.getText().trim());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "The interval must be a number.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		units = (DepthUnits) jComboBoxUnits.getSelectedItem();
		singleDepth = jCheckBoxSingleDepth.isSelected();
		type = (SampleType) jComboBoxType.getSelectedItem();
		isOK = true;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxUnits = new javax.swing.JComboBox<>();
		jCheckBoxSingleDepth = new javax.swing.JCheckBox("Single depth per row", true);
		jTextFieldInterval = new javax.swing.JTextField("1.0", 8);
		jComboBoxType = new javax.swing.JComboBox<>();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Depth units:"));
		jPanelFields.add(jComboBoxUnits);
		jPanelFields.add(jCheckBoxSingleDepth);
		// The empty label fills the second grid cell, so the interval label starts a new row.
		jPanelFields.add(new javax.swing.JLabel());
		jPanelFields.add(new javax.swing.JLabel("Sample interval:"));
		jPanelFields.add(jTextFieldInterval);
		jPanelFields.add(new javax.swing.JLabel("Sample type:"));
		jPanelFields.add(jComboBoxType);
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
	private javax.swing.JCheckBox jCheckBoxSingleDepth;
	private javax.swing.JComboBox<DepthUnits> jComboBoxUnits;
	private javax.swing.JComboBox<SampleType> jComboBoxType;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JTextField jTextFieldInterval;
	// End of variables declaration//GEN-END:variables
}
