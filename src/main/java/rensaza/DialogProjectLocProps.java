/*
 * Shows a dialog listing every depth unit, with the panel's current unit preselected. OK writes
 * the chosen unit straight back onto the given panel and sets isOK, while Cancel or closing the
 * window leaves the panel untouched.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;

import java.awt.Frame;

import javax.swing.JDialog;

import jsbchart.block.LocationBlock;
import jsbchart.panel.PanelProjectLocation;

import model3.SBdb;
import model3.project.WellList;

/**
 * Properties of a well list's location (sidetrack) chart: the depth units of its panel. The caller
 * rebuilds the chart after isOK.
 */
public class DialogProjectLocProps extends JDialog {

	/**
	 * OK changes this same panel object, so the caller sees the new units on the panel it passed
	 * in.
	 */
	private final PanelProjectLocation panel;
	/**
	 * Stays false on Cancel or window close; only the OK action sets it, just before disposing.
	 */
	public boolean isOK = false;

	public DialogProjectLocProps(Frame parent, boolean modal, SBdb sbdb, WellList wellList, PanelProjectLocation panel, LocationBlock block) {
		super(parent, modal);
		this.panel = panel;
		initComponents();
		setTitle("Chart Properties : " + wellList.getName());
		// The list is filled before the selection below, so the matching constant is already an
		// item when it is selected.
		for (DepthUnits u : DepthUnits.values())
			jComboBoxUnits.addItem(u);
		// The panel's stored unit is converted back to its enum constant with DepthUnits.getUnits.
		jComboBoxUnits.setSelectedItem(DepthUnits.getUnits(panel.getUnits()));
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxUnits = new javax.swing.JComboBox<>();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		// Closing the window just disposes it, so it behaves like Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		jPanelFields.add(new javax.swing.JLabel("Depth units:"));
		jPanelFields.add(jComboBoxUnits);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(evt -> {
			// The unit is stored back as its char, the form the constructor reads back through
			// getUnits.
			panel.setUnits(((DepthUnits) jComboBoxUnits.getSelectedItem()).getChar());
			isOK = true;
			dispose();
		});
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
	private javax.swing.JComboBox<DepthUnits> jComboBoxUnits;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	// End of variables declaration//GEN-END:variables
}
