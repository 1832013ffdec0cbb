/*
 * Edits a stored age curve's title, units and line colour, style and width. The constructor fills
 * the fields from the curve. OK checks the title, calls curve.update and commits, and sets ok and
 * closes only when both succeed. On any exception the database is rolled back and the error shown,
 * with the dialog left open for another try. Cancel or closing the window disposes without
 * writing, so isOK stays false.
 */
package rensaza;

import java.awt.Color;
import java.awt.Dialog;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.AgeCurve;
import model3.SBdb;

/**
 * Title, units and line (colour, style, width) of a stored age curve; the curve is updated and
 * committed on OK.
 */
public class DialogAgeCurve extends JDialog {

	/**
	 * The index in this array is the style number passed to curve.update and read back from
	 * curve.getStyle.
	 */
	private static final String[] STYLES = {"Solid", "Dash", "Dot", "Dash dot"};

	private final AgeCurve curve;
	private final SBdb db;
	/**
	 * The colour picked so far. It starts from the curve, or black when the curve has none, and
	 * only the colour button changes it.
	 */
	private Color colour;
	private boolean ok = false;

	public DialogAgeCurve(Dialog parent, boolean modal, AgeCurve curve, SBdb db) {
		super(parent, modal);
		this.curve = curve;
		this.db = db;
		initComponents();
		setTitle("Age Curve : " + curve.getTitle());
		jTextFieldTitle.setText(curve.getTitle());
		jTextFieldUnits.setText(curve.getUnits());
		colour = curve.getColour() != null ? curve.getColour() : Color.black;
		jButtonColour.setBackground(colour);
		// Clamps the stored style into 0..3 so an out-of-range value selects the nearest entry: 7
		// gives min(3, 7) = 3, "Dash dot", and -2 gives max(0, -2) = 0, "Solid".
		jComboBoxStyle.setSelectedIndex(Math.max(0, Math.min(STYLES.length - 1, curve.getStyle())));
		jSpinnerWidth.setValue((double) curve.getLineWidth());
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		String title = jTextFieldTitle.getText().trim();
		// The title is trimmed first, so a title of only spaces is refused too and the dialog
		// stays open.
		if (title.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Enter a title.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			curve.update(title, jTextFieldUnits.getText().trim(), colour, jComboBoxStyle.getSelectedIndex(),
					((Number) jSpinnerWidth.getValue()).floatValue());
			db.commit();
			ok = true;
			dispose();
		} catch (Exception e) {
			// Discards anything update wrote before the failure, so a partly saved curve is not
			// carried into a later commit.
			db.doRollback();
			FrameRensaza.showStackError("Error saving age curve", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jTextFieldTitle = new javax.swing.JTextField(25);
		jTextFieldUnits = new javax.swing.JTextField(10);
		jButtonColour = new javax.swing.JButton();
		jComboBoxStyle = new javax.swing.JComboBox<>(STYLES);
		// Widths run from 0 to 10 in steps of 0.1 and start at 0.1; the constructor then sets the
		// curve's own width.
		jSpinnerWidth = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(0.1, 0.0, 10.0, 0.1));
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Title:"));
		jPanelFields.add(jTextFieldTitle);
		jPanelFields.add(new javax.swing.JLabel("Units:"));
		jPanelFields.add(jTextFieldUnits);
		jPanelFields.add(new javax.swing.JLabel("Colour:"));
		jButtonColour.setText("...");
		// Cancelling the chooser returns null, which keeps the previous colour.
		jButtonColour.addActionListener(evt -> {
			Color c = JColorChooser.showDialog(this, "Line Colour", colour);
			if (c != null) {
				colour = c;
				jButtonColour.setBackground(c);
			}
		});
		jPanelFields.add(jButtonColour);
		jPanelFields.add(new javax.swing.JLabel("Line style:"));
		jPanelFields.add(jComboBoxStyle);
		jPanelFields.add(new javax.swing.JLabel("Line width (mm):"));
		jPanelFields.add(jSpinnerWidth);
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
	private javax.swing.JButton jButtonColour;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<String> jComboBoxStyle;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JSpinner jSpinnerWidth;
	private javax.swing.JTextField jTextFieldTitle;
	private javax.swing.JTextField jTextFieldUnits;
	// End of variables declaration//GEN-END:variables
}
