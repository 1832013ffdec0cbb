/*
 * Shows the first 50 lines of a file and a combo box of the given type names, and records which
 * one the user picks. On OK, the combo's index, which is also the index into types, is stored in
 * selectedItem, and ok is set only when that index is not negative. Cancel or closing the window
 * leaves ok false and selectedItem at -1. With a modal dialog, the caller reads isOK and then
 * selectedItem once setVisible returns.
 */
package rensaza;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JDialog;

/**
 * Shows the first lines of a file being imported and asks which of the given file types it is
 * (selectedItem, an index into types, after isOK).
 */
public class DialogFilePreviewSelect extends JDialog {

	private static final int PREVIEW_LINES = 50;

	private boolean ok = false;
	/**
	 * Stays -1 unless OK is pressed; it is the combo index, so it matches the position in the
	 * types array.
	 */
	public int selectedItem = -1;

	public DialogFilePreviewSelect(Dialog parent, boolean modal, String fileName, String[] types) {
		super(parent, modal);
		initComponents();
		setTitle("Select File Type : " + fileName);
		StringBuilder preview = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String line;
			// The line count is tested before each read, so at most 50 lines are read from the
			// file.
			for (int n = 0; n < PREVIEW_LINES && (line = in.readLine()) != null; n++)
				preview.append(line).append('\n');
		} catch (IOException e) {
			// On a read error the message follows whatever lines were already read.
			preview.append(e.getMessage());
		}
		jTextAreaPreview.setText(preview.toString());
		jTextAreaPreview.setCaretPosition(0);
		// Items are added in array order, so each combo index equals the index in types. The first
		// item added becomes the selection, so OK with a non-empty list gives 0 or more.
		for (String t : types)
			jComboBoxType.addItem(t);
	}

	public boolean isOK() {
		return ok;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTextAreaPreview = new javax.swing.JTextArea(15, 60);
		jPanelButtons = new javax.swing.JPanel();
		jComboBoxType = new javax.swing.JComboBox<>();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jTextAreaPreview.setEditable(false);
		jTextAreaPreview.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
		jScrollPane.setViewportView(jTextAreaPreview);
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(evt -> {
			selectedItem = jComboBoxType.getSelectedIndex();
			// With an empty types array there is no selection, the index is -1, and ok stays
			// false.
			ok = selectedItem >= 0;
			dispose();
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(new javax.swing.JLabel("File type:"));
		jPanelButtons.add(jComboBoxType);
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<String> jComboBoxType;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTextArea jTextAreaPreview;
	// End of variables declaration//GEN-END:variables
}
