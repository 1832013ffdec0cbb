/*
 * Offers every line of a correlation in two combo boxes, each headed by a "<None>" entry, and
 * preselects the first two lines flagged as datum, in list order. OK turns each choice into a line
 * or null, drops the secondary when it is the same line as the primary, and sets ok. The caller
 * then reads isOK and the two getters.
 */
package rensaza;

import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import jsbchart.correlation.Correlation;
import jsbchart.correlation.CorrelationLine;

/**
 * Picks the correlation lines on which the chart's wells are hung: a primary and an optional
 * secondary datum (null = none).
 */
public class DialogSelectChartDatum extends JDialog {

	/**
	 * Not a CorrelationLine, so line() turns it into null.
	 */
	private static final String NONE = "<None>";

	private boolean ok = false;
	/**
	 * Both lines stay null until OK.
	 */
	private CorrelationLine primary;
	private CorrelationLine secondary;

	public DialogSelectChartDatum(Frame parent, boolean modal, Correlation correlation) {
		super(parent, modal);
		initComponents();
		setTitle("Chart Datum : " + correlation);
		jComboBoxPrimary.addItem(NONE);
		jComboBoxSecondary.addItem(NONE);
		// Only the first two datum lines count, and any later one is ignored. With none flagged,
		// both combos stay on NONE, the first item added.
		CorrelationLine first = null, second = null;
		for (CorrelationLine line : correlation.getLines()) {
			jComboBoxPrimary.addItem(line);
			jComboBoxSecondary.addItem(line);
			if (line.isDatum()) {
				if (first == null)
					first = line;
				else if (second == null)
					second = line;
			}
		}
		if (first != null)
			jComboBoxPrimary.setSelectedItem(first);
		if (second != null)
			jComboBoxSecondary.setSelectedItem(second);
	}

	public boolean isOK() {
		return ok;
	}

	public CorrelationLine getDatumPrimary() {
		return primary;
	}

	public CorrelationLine getDatumSecondary() {
		return secondary;
	}

	/**
	 * Any item that isn't a line gives null, including NONE and an empty selection.
	 */
	private static CorrelationLine line(JComboBox<Object> combo) {
		Object o = combo.getSelectedItem();
		return o instanceof CorrelationLine ? (CorrelationLine) o : null;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxPrimary = new javax.swing.JComboBox<>();
		jComboBoxSecondary = new javax.swing.JComboBox<>();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Primary datum:"));
		jPanelFields.add(jComboBoxPrimary);
		jPanelFields.add(new javax.swing.JLabel("Secondary datum:"));
		jPanelFields.add(jComboBoxSecondary);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(evt -> {
			primary = line(jComboBoxPrimary);
			secondary = line(jComboBoxSecondary);
			// Compares by identity: choosing line A in both gives primary A and secondary null.
			if (secondary == primary)
				secondary = null;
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
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<Object> jComboBoxPrimary;
	private javax.swing.JComboBox<Object> jComboBoxSecondary;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	// End of variables declaration//GEN-END:variables
}
