/*
 * Previews a print job one page at a time on a PrintJPanel inside a scroll pane. Before any page
 * is shown, the panel must be sized for the page format and its page count worked out, because
 * showPage clamps against that count; the constructor and Page Setup both keep this order. Print
 * sets isPrint and closes, while Cancel or closing the window leaves it false. The caller then
 * reads isPrint and pf, which may differ from the format passed in.
 */
package rensaza;

import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.List;

import javax.swing.JDialog;

import model3.SBdb;

/**
 * Shows the pages of a print job one at a time, lets the user change the page setup and then
 * print (isPrint, with the page format pf) or cancel.
 */
public class DialogPrintPreview extends JDialog {

	private final PrintJPanel printPanel;
	private final PrinterJob job;
	public boolean isPrint = false;
	/**
	 * Starts as the caller's format and is replaced only when Page Setup returns a different
	 * object.
	 */
	public PageFormat pf;
	/**
	 * Zero-based page index; the label shows it as one-based.
	 */
	private int page = 0;

	public DialogPrintPreview(Window parent, boolean modal, List<? extends SBPrint> prints, PrintJPanel printPanel,
			PrinterJob job, PageFormat pf, SBdb sbdb) {
		// A modal request becomes APPLICATION_MODAL, which blocks every window of the application;
		// otherwise the dialog is modeless and setVisible does not block.
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.printPanel = printPanel;
		this.job = job;
		this.pf = pf;
		initComponents();
		setTitle("Print Preview");
		jScrollPane.setViewportView(printPanel);
		// setDimensions and calcnPages must run before showPage, because showPage clamps against
		// getPages.
		printPanel.setDimensions(pf);
		printPanel.calcnPages(pf);
		showPage(0);
		// Set after initComponents' pack, so this fixed size replaces the packed size.
		setSize(700, 800);
		setLocationRelativeTo(parent);
	}

	public boolean isPrint() {
		return isPrint;
	}

	public PageFormat getPageFormat() {
		return pf;
	}

	private void showPage(int p) {
		// A count of at least 1 keeps an empty job on "Page 1 of 1". With 3 pages, a request for
		// page 5 shows index 2 ("Page 3 of 3"), and a request for -1 shows index 0.
		int n = Math.max(printPanel.getPages(), 1);
		page = Math.max(0, Math.min(p, n - 1));
		printPanel.setViewPage(page);
		jLabelPage.setText("Page " + (page + 1) + " of " + n);
		printPanel.repaint();
	}

	private void jButtonSetupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSetupActionPerformed
		// PrinterJob.pageDialog returns the same object when the user cancels and a new one when
		// they confirm, so the reference comparison detects a real change.
		PageFormat newPf = job.pageDialog(pf);
		if (newPf != pf) {
			pf = newPf;
			printPanel.setDimensions(pf);
			printPanel.calcnPages(pf);
			showPage(0);
			// Makes the scroll pane pick up the panel's new size for the changed format.
			jScrollPane.revalidate();
		}
	}//GEN-LAST:event_jButtonSetupActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jPanelButtons = new javax.swing.JPanel();
		jButtonPrevious = new javax.swing.JButton();
		jLabelPage = new javax.swing.JLabel();
		jButtonNext = new javax.swing.JButton();
		jButtonSetup = new javax.swing.JButton();
		jButtonPrint = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonPrevious.setText("<");
		jButtonPrevious.addActionListener(evt -> showPage(page - 1));
		jButtonNext.setText(">");
		jButtonNext.addActionListener(evt -> showPage(page + 1));
		jButtonSetup.setText("Page Setup...");
		jButtonSetup.addActionListener(this::jButtonSetupActionPerformed);
		jButtonPrint.setText("Print...");
		jButtonPrint.addActionListener(evt -> {
			isPrint = true;
			dispose();
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonPrevious);
		jPanelButtons.add(jLabelPage);
		jPanelButtons.add(jButtonNext);
		jPanelButtons.add(jButtonSetup);
		jPanelButtons.add(jButtonPrint);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonNext;
	private javax.swing.JButton jButtonPrevious;
	private javax.swing.JButton jButtonPrint;
	private javax.swing.JButton jButtonSetup;
	private javax.swing.JLabel jLabelPage;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
