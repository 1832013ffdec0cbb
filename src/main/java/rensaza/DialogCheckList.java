/*
 * Shows a dialog of check boxes, one per item, each starting from the matching entry of the
 * caller's boolean array, with All and None buttons that set every box. OK copies each box's state
 * back into that same array and sets the OK flag before disposing. Cancel and closing the window
 * dispose without touching the array. A caller makes the dialog visible and, once it has closed,
 * reads isOK and then its own array.
 */
package rensaza;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

/**
 * Shows one check box per item. On OK the caller's checks array is updated in place.
 */
public class DialogCheckList extends JDialog {

	/**
	 * The caller's array, written in place on OK; it must have at least as many entries as there
	 * are items.
	 */
	private final boolean[] checks;
	/**
	 * One box per item, in item order, so box i maps to checks[i].
	 */
	private final JCheckBox[] boxes;
	/**
	 * Stays false unless OK was pressed, so Cancel and closing the window both read as cancelled.
	 */
	private boolean ok = false;

	public DialogCheckList(Frame parent, boolean modal, String title, Object[] items, boolean[] checks) {
		super(parent, modal);
		this.checks = checks;
		// Builds the fixed controls and the empty panel, which must exist before the loop below
		// adds boxes to it.
		initComponents();
		setTitle(title);
		boxes = new JCheckBox[items.length];
		for (int i = 0; i < items.length; i++) {
			// Reads checks[i], so a checks array shorter than items throws
			// ArrayIndexOutOfBoundsException here.
			boxes[i] = new JCheckBox(String.valueOf(items[i]), checks[i]);
			jPanelChecks.add(boxes[i]);
		}
		// Packs again because initComponents packed before any box had been added.
		pack();
		// Lets the Enter key press OK.
		getRootPane().setDefaultButton(jButtonOK);
	}

	public boolean isOK() {
		return ok;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jPanelChecks = new javax.swing.JPanel();
		jButtonAll = new javax.swing.JButton();
		jButtonNone = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Stacks the boxes vertically; the scroll pane lets them scroll once they overflow its
		// height.
		jPanelChecks.setLayout(new javax.swing.BoxLayout(jPanelChecks, javax.swing.BoxLayout.Y_AXIS));
		jScrollPane.setViewportView(jPanelChecks);
		jButtonAll.setText("All");
		jButtonAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setAll(true);
			}
		});
		jButtonNone.setText("None");
		jButtonNone.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setAll(false);
			}
		});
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

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jButtonAll)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonNone)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonOK)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonCancel)))
				.addContainerGap())
		);
		// Gives OK and Cancel the same width.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 200, 400)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonAll)
					.addComponent(jButtonNone)
					.addComponent(jButtonOK)
					.addComponent(jButtonCancel))
				.addContainerGap())
		);
		pack();
	}//GEN-END:initComponents

	/**
	 * Only reached from the All and None buttons, which can only be pressed after the constructor
	 * has filled boxes.
	 */
	private void setAll(boolean value) {
		for (JCheckBox box : boxes)
			box.setSelected(value);
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// Copies only items.length entries; any extra entries in checks keep their values.
		for (int i = 0; i < boxes.length; i++)
			checks[i] = boxes[i].isSelected();
		ok = true;
		// For a modal dialog this returns control to the code that called setVisible.
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAll;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonNone;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JPanel jPanelChecks;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
