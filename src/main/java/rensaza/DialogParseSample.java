/*
 * Splits a typed sample description into a depth and a sample type and shows both. The trimmed
 * text is split on whitespace; the first token that starts with a digit or '.' becomes the depth,
 * and every other token is joined into the type text. The depth is parsed by DepthUtils with
 * metres as the unit and shown to two decimals. The type goes through SampleType.parseType and is
 * shown by its long name, with a placeholder when either part fails. Parse is the default button,
 * so Enter in the text field runs it.
 */
package rensaza;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Reads a sample description such as "1234.5m SWC" into its depth (in metres) and sample type.
 */
public class DialogParseSample extends JDialog {

	public DialogParseSample(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setTitle("Parse Sample");
	}

	private void parse() {
		String text = jTextFieldSample.getText().trim();
		StringBuilder depth = new StringBuilder();
		StringBuilder rest = new StringBuilder();
		// Trace for "1234.5m SWC": the depth is "1234.5m" and the rest is "SWC ". For "12 13
		// core", only the first match counts, so the depth is "12" and the rest is "13 core ".
		// Empty input splits into one empty token, which goes to the rest.
		for (String tok : text.split("\\s+")) {
			// The isEmpty test guards charAt(0) against the single empty token that splitting
			// empty text yields.
			if (depth.length() == 0 && !tok.isEmpty() && (Character.isDigit(tok.charAt(0)) || tok.charAt(0) == '.'))
				depth.append(tok);
			else
				rest.append(tok).append(' ');
		}
		try {
			// Any exception from parsing, whatever the depth text, is shown as "(no depth)" and
			// not reported further.
			double d = DepthUtils.parseDepthString(depth.toString(), DepthUnits.M);
			jLabelDepth.setText(String.format("%.2f m", d));
		} catch (Exception e) {
			jLabelDepth.setText("(no depth)");
		}
		// The trailing separator is trimmed off first; a null result is shown as "(no type)".
		SampleType type = SampleType.parseType(rest.toString().trim());
		jLabelType.setText(type != null ? type.getLongName() : "(no type)");
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jTextFieldSample = new javax.swing.JTextField(25);
		jLabelDepth = new javax.swing.JLabel();
		jLabelType = new javax.swing.JLabel();
		jPanelButtons = new javax.swing.JPanel();
		jButtonParse = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Sample:"));
		jPanelFields.add(jTextFieldSample);
		jPanelFields.add(new javax.swing.JLabel("Depth:"));
		jPanelFields.add(jLabelDepth);
		jPanelFields.add(new javax.swing.JLabel("Type:"));
		jPanelFields.add(jLabelType);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonParse.setText("Parse");
		jButtonParse.addActionListener(evt -> parse());
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonParse);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		// Lets Enter in the sample field run parse without clicking.
		getRootPane().setDefaultButton(jButtonParse);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonParse;
	private javax.swing.JLabel jLabelDepth;
	private javax.swing.JLabel jLabelType;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JTextField jTextFieldSample;
	// End of variables declaration//GEN-END:variables
}
