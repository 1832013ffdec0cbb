/*
 * Presents a dialog of up to eight mutually exclusive radio buttons and turns the chosen one into
 * an integer type code. Each constructor builds the form with initComponents, then calls init to
 * hide the options the caller left out and to set the title and default button. Pressing OK checks
 * that something is chosen, maps the selected button to its code in igdType and calls setOK, while
 * Cancel only disposes. The code is read back through getIgdType, which gives the field's default
 * 0 if the OK handler never stored a code.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jdesktop.layout.GroupLayout;

public class DialogSelectIGDType extends SBDialog {

	/**
	 * Package-private, so code in the same package can read it directly as well as through
	 * getIgdType.
	 */
	int igdType;

	/** Constructor.
	 */
	public DialogSelectIGDType(Frame parent, boolean modal, boolean includeEnv) { 
		// This form makes only the environment option optional and passes true for age curve,
		// composite standard and age scale, so those three always show.
		super(parent, modal);
		// Offsets the dialog 25 pixels right and down from the parent's top-left corner; the
		// parent must be non-null or getLocation throws NullPointerException.
		setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);
		initComponents();
		init(includeEnv, true, true, true);
	}

	/**
	 * Both six-flag constructors take includeAgeCurve before includeEnv, but init takes includeEnv
	 * first; the calls below reorder them, so callers must follow the constructor's order.
	 */
	public DialogSelectIGDType(JDialog parent, boolean modal, boolean includeAgeCurve, boolean includeEnv, boolean includeCmpStd, boolean includeAgeScale) { 
		super(parent, modal);
		setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);
		initComponents();
		init(includeEnv, includeAgeCurve, includeCmpStd, includeAgeScale);
	}

	public DialogSelectIGDType(Frame parent, boolean modal, boolean includeAgeCurve, boolean includeEnv, boolean includeCmpStd, boolean includeAgeScale) {
		super(parent, modal);
		setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);
		initComponents();
		init(includeEnv, includeAgeCurve, includeCmpStd, includeAgeScale);
	}

	/**
	 * An excluded option is hidden rather than removed, and pack runs after each hide so the
	 * dialog shrinks to fit the remaining buttons; a hidden button stays in the group but can no
	 * longer be clicked.
	 */
	private void init(boolean includeEnv, boolean includeAgeCurve, boolean includeCmpStd, boolean includeAgeScale) {
		if (!includeEnv) {
			jRadioButtonEnv.setVisible(false);
			pack();
		}
		if (!includeAgeCurve) {
			jRadioButtonAgeCurve.setVisible(false);
			pack();
		}
		if (!includeCmpStd) {
			jRadioButtonCmpStd.setVisible(false);
			pack();
		}
		if (!includeAgeScale) {
			jRadioButtonAgeScale.setVisible(false);
			pack();
		}
		setTitle("Select Type");
		// Making OK the root pane's default button lets Enter run the same check and mapping as
		// clicking it.
		getRootPane().setDefaultButton(jButtonOK);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		// Creates the widgets, wires both buttons to their handlers, groups the radio buttons,
		// lays everything out and packs; it must run before init, which uses the buttons created
		// here.
		buttonGroupIGDType = new javax.swing.ButtonGroup();
		jButtonCancel = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JSeparator();
		jRadioButtonChrono = new javax.swing.JRadioButton();
		jRadioButtonLitho = new javax.swing.JRadioButton();
		jRadioButtonBiozones = new javax.swing.JRadioButton();
		jRadioButtonSequence = new javax.swing.JRadioButton();
		jRadioButtonEnv = new javax.swing.JRadioButton();
		jRadioButtonCmpStd = new javax.swing.JRadioButton();
		jRadioButtonAgeCurve = new javax.swing.JRadioButton();
		jRadioButtonAgeScale = new javax.swing.JRadioButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});
		// One ButtonGroup for all eight radio buttons allows at most one selection, which the
		// if-chain in the OK handler relies on; none is selected at first.
		buttonGroupIGDType.add(jRadioButtonChrono);
		jRadioButtonChrono.setText("Chronostratigraphy");
		buttonGroupIGDType.add(jRadioButtonLitho);
		jRadioButtonLitho.setText("Lithostratigraphy");
		buttonGroupIGDType.add(jRadioButtonBiozones);
		jRadioButtonBiozones.setText("Biozones");
		buttonGroupIGDType.add(jRadioButtonSequence);
		jRadioButtonSequence.setText("Sequence");
		buttonGroupIGDType.add(jRadioButtonEnv);
		jRadioButtonEnv.setText("Palaeoenvironment");
		buttonGroupIGDType.add(jRadioButtonCmpStd);
		jRadioButtonCmpStd.setText("Event Composite Standard");
		buttonGroupIGDType.add(jRadioButtonAgeCurve);
		jRadioButtonAgeCurve.setText("Age Curve");
		buttonGroupIGDType.add(jRadioButtonAgeScale);
		jRadioButtonAgeScale.setText("Age Scale");
		// Horizontally the radio buttons form one left-aligned column with OK and Cancel at the
		// right; vertically they run Chrono, Litho, Biozones, Sequence, Env, CmpStd, AgeCurve,
		// AgeScale, then the separator and the two buttons.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jButtonOK)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jButtonCancel)
				.add(10, 10, 10))
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(jRadioButtonCmpStd)
					.add(jRadioButtonEnv)
					.add(jRadioButtonSequence)
					.add(jRadioButtonBiozones)
					.add(jRadioButtonChrono)
					.add(jRadioButtonLitho)
					.add(jRadioButtonAgeCurve)
					.add(jRadioButtonAgeScale))
				.addContainerGap(30, Short.MAX_VALUE))
			.add(layout.createSequentialGroup()
				.add(8, 8, 8)
				.add(jSeparator1)
				.addContainerGap())
		);
		// Linking the two widths makes OK and Cancel both as wide as the wider of them.
		layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonOK}, GroupLayout.HORIZONTAL);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.add(jRadioButtonChrono)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonLitho)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonBiozones)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonSequence)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonEnv)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonCmpStd)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonAgeCurve)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonAgeScale)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 15, Short.MAX_VALUE)
				.add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jButtonCancel)
					.add(jButtonOK))
				.addContainerGap())
		);
		// Sizes the window for all eight options; init packs again after hiding any of them.
		pack();
	}//GEN-END:initComponents

	/**
	 * With nothing chosen the group returns a null model, so the user is warned and the dialog
	 * stays open with igdType unchanged.
	 */
	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		if (buttonGroupIGDType.getSelection() == null) {
			JOptionPane.showMessageDialog(this, "No type selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Every button has a fixed code, for example Sequence stores 10 and Age Scale stores -1;
		// since the group has a selected button here and each of the eight has a branch, some code
		// is always assigned before setOK.
		if (jRadioButtonChrono.isSelected()) {
			igdType = 3;
		} else if (jRadioButtonLitho.isSelected()) {
			igdType = 2;
		} else if (jRadioButtonSequence.isSelected()) {
			igdType = 10;
		} else if (jRadioButtonEnv.isSelected()) {
			igdType = 5;
		} else if (jRadioButtonBiozones.isSelected()) {
			igdType = 4;
		} else if (jRadioButtonCmpStd.isSelected()) {
			igdType = 20;
		}  else if (jRadioButtonAgeCurve.isSelected()) {
			igdType = 25;
		} else if (jRadioButtonAgeScale.isSelected()) {
			igdType = -1;
		}
		// setOK comes from the SBDialog base class and is reached only after a code has been
		// stored.
		setOK();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		// Cancel closes without touching igdType, so it keeps any earlier value or 0.
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	public int getIgdType() {
		// Returns the last code stored by the OK handler.
		return igdType;
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroupIGDType;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JRadioButton jRadioButtonAgeCurve;
	private javax.swing.JRadioButton jRadioButtonAgeScale;
	private javax.swing.JRadioButton jRadioButtonBiozones;
	private javax.swing.JRadioButton jRadioButtonChrono;
	private javax.swing.JRadioButton jRadioButtonCmpStd;
	private javax.swing.JRadioButton jRadioButtonEnv;
	private javax.swing.JRadioButton jRadioButtonLitho;
	private javax.swing.JRadioButton jRadioButtonSequence;
	private javax.swing.JSeparator jSeparator1;
	// End of variables declaration//GEN-END:variables

}
