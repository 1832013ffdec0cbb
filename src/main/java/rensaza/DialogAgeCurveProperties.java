/*
 * Modal editor for an age curve's line colour, style index and width. The constructor takes its
 * starting values from the curve when it is given an AgeCurve and then fills the controls. OK
 * copies the chosen style and width into the public fields and sets the flag that isOK reports.
 * Callers read colour, style and lineWidth only after isOK returns true.
 */
package rensaza;

import java.awt.Color;
import java.awt.Dialog;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

import model3.AgeCurve;

/**
 * Line colour, style (0 solid, 1 dash, 2 dot, 3 dash dot) and width of an age curve being read.
 */
public class DialogAgeCurveProperties extends JDialog {

	/**
	 * The index of each name is the style number stored on the curve.
	 */
	private static final String[] STYLES = {"Solid", "Dash", "Dot", "Dash dot"};

	private boolean ok = false;
	public Color colour = Color.BLACK;
	public int style = 0;
	/**
	 * Defaults, kept when the constructor is not given an AgeCurve.
	 */
	public float lineWidth = 0.1f;

	/**
	 * @param current the curve whose line is edited, or null for the defaults
	 */
	public DialogAgeCurveProperties(Dialog parent, boolean modal, Object current) {
		super(parent, modal);
		// Any other object, null included, keeps the defaults. A curve without a colour keeps
		// black.
		if (current instanceof AgeCurve curve) {
			colour = curve.getColour() != null ? curve.getColour() : colour;
			style = curve.getStyle();
			lineWidth = curve.getLineWidth();
		}
		initComponents();
		setTitle("Age Curve Properties");
		// The controls exist only after initComponents, so they are filled here.
		jButtonColour.setBackground(colour);
		jComboBoxStyle.setSelectedIndex(style);
		// Widened to double to match the spinner model, which runs 0 to 10 in steps of 0.1.
		jSpinnerWidth.setValue((double) lineWidth);
	}

	public boolean isOK() {
		return ok;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jButtonColour = new javax.swing.JButton();
		jComboBoxStyle = new javax.swing.JComboBox<>(STYLES);
		jSpinnerWidth = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(0.1, 0.0, 10.0, 0.1));
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Colour:"));
		jButtonColour.setText("...");
		jButtonColour.addActionListener(evt -> {
			// The colour field changes as soon as a colour is chosen, even if the dialog is later
			// cancelled. A null from the chooser means it was cancelled and leaves the colour as
			// it was.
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
		jButtonOK.addActionListener(evt -> {
			// Style and width are copied from the controls only on OK.
			style = jComboBoxStyle.getSelectedIndex();
			lineWidth = ((Number) jSpinnerWidth.getValue()).floatValue();
			ok = true;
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
	private javax.swing.JButton jButtonColour;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<String> jComboBoxStyle;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JSpinner jSpinnerWidth;
	// End of variables declaration//GEN-END:variables
}
