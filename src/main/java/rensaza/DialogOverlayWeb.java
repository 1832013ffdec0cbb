/*
 * Collects the settings for the tablet overlay server and shows this machine's address. The
 * constructor resolves the local host address and then builds controls seeded from the public
 * field defaults. Start copies the control values back into those fields and sets isOk before
 * closing; Cancel or closing the window leaves isOk false and the fields at their defaults. The
 * caller shows the dialog modally and reads the public fields only after checking isOk.
 */
package rensaza;

import java.awt.Frame;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JDialog;

import model3.Overlay;
import model3.SBdb;

/**
 * Settings of the tablet overlay server: port, text size and sounds; shows this machine's address
 * (myIp) for the tablet's browser.
 */
public class DialogOverlayWeb extends JDialog {

	/**
	 * Set only by Start; the other public fields hold the user's choices only when this is true.
	 */
	public boolean isOk = false;
	/**
	 * initComponents reads these defaults once to seed the spinners and checkbox; changing them
	 * after construction does not change what is shown.
	 */
	public int portNo = 8080;
	public int textSize = 14;
	public boolean useSounds = true;
	public String myIp;

	public DialogOverlayWeb(Frame parent, boolean modal, SBdb sbdb, Overlay overlay) {
		super(parent, modal);
		try {
			// If the local host name cannot be resolved, the loopback address is used, so myIp is
			// set before the label is filled.
			myIp = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			myIp = InetAddress.getLoopbackAddress().getHostAddress();
		}
		// Must run before the label text is set, because it creates jLabelAddress.
		initComponents();
		setTitle("Tablet Overlay : " + overlay.getName());
		jLabelAddress.setText(myIp);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		// The port is limited to 1024–65535 and the text size to 6–48, both in steps of 1,
		// starting from the field values.
		jSpinnerPort = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(portNo, 1024, 65535, 1));
		jSpinnerText = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(textSize, 6, 48, 1));
		jCheckBoxSounds = new javax.swing.JCheckBox("Sounds", useSounds);
		jLabelAddress = new javax.swing.JLabel();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// The "#" pattern drops the grouping separator, so the port shows as 8080 and not 8,080.
		jSpinnerPort.setEditor(new javax.swing.JSpinner.NumberEditor(jSpinnerPort, "#"));
		// Two columns and any number of rows, so the label/control pairs fill one row each; the
		// Sounds checkbox sits alone in the left cell of the last row.
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("This computer:"));
		jPanelFields.add(jLabelAddress);
		jPanelFields.add(new javax.swing.JLabel("Port:"));
		jPanelFields.add(jSpinnerPort);
		jPanelFields.add(new javax.swing.JLabel("Text size:"));
		jPanelFields.add(jSpinnerText);
		jPanelFields.add(jCheckBoxSounds);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("Start");
		jButtonOK.addActionListener(evt -> {
			// Both models were built with int arguments, so their values come back as Integer.
			portNo = (Integer) jSpinnerPort.getValue();
			textSize = (Integer) jSpinnerText.getValue();
			useSounds = jCheckBoxSounds.isSelected();
			isOk = true;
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
	private javax.swing.JCheckBox jCheckBoxSounds;
	private javax.swing.JLabel jLabelAddress;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JSpinner jSpinnerPort;
	private javax.swing.JSpinner jSpinnerText;
	// End of variables declaration//GEN-END:variables
}
