/*
 * A dialog that shows a survey header in an editable text area and a sub-sea check box, both
 * filled from the constructor arguments. After it closes, the caller checks isOK and then reads
 * getHeader and getTVDSS. OK sets isOK before disposing, while Cancel and the window's close box
 * only dispose, so isOK stays false.
 */
package rensaza;

import java.awt.Dialog;

import javax.swing.JDialog;

/**
 * Edits the header text of a deviation survey and whether its TVD values are sub-sea.
 */
public class DialogTVDHeader extends JDialog {

	/**
	 * Set only by the OK button; callers should trust the getters' values only when this is true.
	 */
	public boolean isOK = false;

	public DialogTVDHeader(Dialog parent, boolean modal, String header, boolean tvdss) {
		super(parent, modal);
		initComponents();
		setTitle("Survey Header");
		// A null header is shown as an empty text area, so getHeader never returns null.
		jTextAreaHeader.setText(header == null ? "" : header);
		jCheckBoxTVDSS.setSelected(tvdss);
	}

	public String getHeader() {
		return jTextAreaHeader.getText();
	}

	public boolean getTVDSS() {
		return jCheckBoxTVDSS.isSelected();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTextAreaHeader = new javax.swing.JTextArea(12, 50);
		jCheckBoxTVDSS = new javax.swing.JCheckBox();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane.setViewportView(jTextAreaHeader);
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jCheckBoxTVDSS.setText("TVD is sub-sea (TVDSS)");
		getContentPane().add(jCheckBoxTVDSS, java.awt.BorderLayout.NORTH);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(evt -> {
			// Set before dispose so that a modal caller, whose setVisible call returns once the
			// dialog is disposed, already sees true.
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
	private javax.swing.JCheckBox jCheckBoxTVDSS;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTextArea jTextAreaHeader;
	// End of variables declaration//GEN-END:variables
}
