/*
 * Edits a name and a description, for either a project or a well list. The constructor fills both
 * fields, treating null as empty text, and makes OK the default button. OK refuses a blank name;
 * otherwise it sets ok and closes. The getters read the live field text, trimmed, so the caller
 * can read them after isOK even though the window has been disposed. Cancel or closing the window
 * leaves ok false.
 */
package rensaza;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Name and description of a project (also used for well lists). The caller adds or updates the
 * object with getProjectName and getDescr after isOK.
 */
public class DialogProject extends JDialog {

	/**
	 * Becomes true only through OK with a non-blank name.
	 */
	private boolean ok = false;

	public DialogProject(Window parent, String title, String name, String descr, boolean modal) {
		// A modal request becomes APPLICATION_MODAL; in the modeless case setVisible returns at
		// once, so the caller cannot read the result right after showing the dialog.
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		initComponents();
		setTitle(title);
		// Null arguments become empty text, so the getters return "" and never fail on a missing
		// value.
		jTextFieldName.setText(name == null ? "" : name);
		jTextAreaDescr.setText(descr == null ? "" : descr);
		// Enter in the name field confirms; in the description area Enter inserts a line break,
		// because JTextArea handles that key itself.
		getRootPane().setDefaultButton(jButtonOK);
	}

	public boolean isOK() {
		return ok;
	}

	public String getProjectName() {
		// Trimmed on every call, so "  Alpha " is returned as "Alpha" and a name of only spaces
		// reads as empty.
		return jTextFieldName.getText().trim();
	}

	public String getDescr() {
		return jTextAreaDescr.getText().trim();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jLabelName = new javax.swing.JLabel();
		jTextFieldName = new javax.swing.JTextField();
		jLabelDescr = new javax.swing.JLabel();
		jScrollPane = new javax.swing.JScrollPane();
		jTextAreaDescr = new javax.swing.JTextArea();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jLabelName.setText("Name:");
		jLabelDescr.setText("Description:");
		// Thirty columns by four rows, with wrapping at word boundaries, sets the area's preferred
		// size inside its scroll pane.
		jTextAreaDescr.setColumns(30);
		jTextAreaDescr.setLineWrap(true);
		jTextAreaDescr.setRows(4);
		jTextAreaDescr.setWrapStyleWord(true);
		jScrollPane.setViewportView(jTextAreaDescr);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dispose();
			}
		});

		// Horizontally, the labels form one column and the fields a second that stretches, and the
		// buttons sit right-aligned below.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(jLabelName)
							.addComponent(jLabelDescr))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(jTextFieldName, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
							.addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)))
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(jButtonOK)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonCancel)))
				.addContainerGap())
		);
		// Gives OK and Cancel the same width.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
		// Vertically, the name row is aligned on baselines, and only the description scroll pane,
		// preferring 80 pixels, grows when the dialog is resized.
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelName)
					.addComponent(jTextFieldName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jLabelDescr)
					.addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonOK)
					.addComponent(jButtonCancel))
				.addContainerGap())
		);
		pack();
	}//GEN-END:initComponents

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// A name is required.
		if (getProjectName().isEmpty()) {
			// The dialog stays open with ok false, so the user can type a name and press OK again.
			JOptionPane.showMessageDialog(this, "Please enter a name.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The flag is set before dispose, so a caller blocked in setVisible sees it as soon as the
		// dialog closes.
		ok = true;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JLabel jLabelDescr;
	private javax.swing.JLabel jLabelName;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTextArea jTextAreaDescr;
	private javax.swing.JTextField jTextFieldName;
	// End of variables declaration//GEN-END:variables
}
