/*
 * Reads at most the first 500 lines of the named file into a read-only, monospaced text area and
 * shows them with a Close button. The components are built before the text is filled in. If
 * reading fails, the exception message is appended after any lines already read, so a partial
 * preview and the error appear together.
 */
package rensaza;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JDialog;

/**
 * Shows the first lines of a text file being imported.
 */
public class DialogFilePreview extends JDialog {

	private static final int PREVIEW_LINES = 500;

	public DialogFilePreview(Window parent, boolean modal, String fileName) {
		// A true modal flag blocks every window of the application while the preview is open;
		// false leaves the others usable.
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		// The components must exist before the text area is filled below, or jTextArea would still
		// be null.
		initComponents();
		setTitle("File Preview : " + fileName);
		StringBuilder text = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String line;
			// The count is tested before readLine, so once 500 lines are taken the file is not
			// read any further.
			for (int n = 0; n < PREVIEW_LINES && (line = in.readLine()) != null; n++)
				text.append(line).append('\n');
		} catch (IOException e) {
			text.append(e.getMessage());
		}
		jTextArea.setText(text.toString());
		// Puts the caret at the start so the view opens at the first line.
		jTextArea.setCaretPosition(0);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTextArea = new javax.swing.JTextArea(25, 80);
		jPanelButtons = new javax.swing.JPanel();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jTextArea.setEditable(false);
		jTextArea.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
		jScrollPane.setViewportView(jTextArea);
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonClose;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTextArea jTextArea;
	// End of variables declaration//GEN-END:variables
}
