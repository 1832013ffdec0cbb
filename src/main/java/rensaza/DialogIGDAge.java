/*
 * Lets the user derive a unit's age from a reference unit and a percentage of its span. The combo
 * lists "<None>" first, then the given builders or, if none are given, the parent scheme's unit
 * bases, skipping the object being edited. The current reference is preselected, and the
 * percentage is clamped into the spinner's range. On OK, an IGDUnitClass selection becomes ageRef.
 * Any other item is treated as removing the derived age, after a Yes/No confirmation. ageRef and
 * refVal change only when ok is set.
 */
package rensaza;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.IGDUnitClass;

/**
 * Derives a unit's age limit from a reference unit: the user picks the unit (of the parent scheme,
 * or of the list given) and a percentage of its span (0 = base, 100 = top). The caller reads ageRef
 * and refVal after isOK; "None" gives a null ageRef (the age is no longer derived).
 */
public class DialogIGDAge extends JDialog {

	private boolean ok = false;
	/**
	 * Starts as the value passed in, so Cancel leaves the caller's reference unchanged.
	 */
	public IGDUnitClass ageRef;
	/**
	 * Percentage of the reference unit's span, 0 at the base and 100 at the top.
	 */
	public int refVal;

	public DialogIGDAge(Window parent, boolean modal, IGDScheme parentScheme, IGDScheme scheme,
			List<? extends IGDUnitBase.Builder> units, String schemeName, IGDUnitClass ageRef, int refVal, Object editing) {
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.ageRef = ageRef;
		this.refVal = refVal;
		initComponents();
		setTitle("Derived Age : " + schemeName);
		// Added first, so it is the selection when ageRef is null or not in the list.
		jComboBoxUnit.addItem("<None>");
		if (units != null) {
			for (IGDUnitBase.Builder b : units)
				if (b != editing)
					jComboBoxUnit.addItem(b);
		} else if (parentScheme != null) {
			for (IGDUnitBase u : parentScheme.getUnitBases())
				if (u != editing)
					jComboBoxUnit.addItem(u);
		}
		if (ageRef != null)
			jComboBoxUnit.setSelectedItem(ageRef);
		// Clamps into the spinner's 0 to 100 range; for example, 150 shows as 100 and -5 as 0.
		jSpinnerPercent.setValue(Math.max(0, Math.min(100, refVal)));
		// Enter presses OK.
		getRootPane().setDefaultButton(jButtonOK);
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		Object o = jComboBoxUnit.getSelectedItem();
		if (o instanceof IGDUnitClass) {
			ageRef = (IGDUnitClass) o;
		} else if (JOptionPane.showConfirmDialog(this, "Remove the derived age?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			ageRef = null;
		} else {
			// Answering No returns with the dialog still open and both fields unchanged.
			return;
		}
		// The spinner's number model holds Integer values, so the cast matches.
		refVal = (Integer) jSpinnerPercent.getValue();
		ok = true;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxUnit = new javax.swing.JComboBox<>();
		jSpinnerPercent = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(0, 0, 100, 1));
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Reference unit:"));
		jPanelFields.add(jComboBoxUnit);
		jPanelFields.add(new javax.swing.JLabel("Percentage (0 = base, 100 = top):"));
		jPanelFields.add(jSpinnerPercent);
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
	private javax.swing.JComboBox<Object> jComboBoxUnit;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JSpinner jSpinnerPercent;
	// End of variables declaration//GEN-END:variables
}
