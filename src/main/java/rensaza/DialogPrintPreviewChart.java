package rensaza;

import java.awt.Frame;
import java.awt.print.PrinterJob;

import javax.swing.JDialog;

import model3.SBdb;

/**
 * Shows a chart as it will be printed (the chart panel made for the page) and asks whether to
 * print it (isOK).
 */
public class DialogPrintPreviewChart extends JDialog {

	/**
	 * Set only by Print. Cancel or closing the window leaves it false.
	 */
	private boolean ok = false;

	/**
	 * The job is used only for the title, which shows the name of its print service.
	 */
	public DialogPrintPreviewChart(Frame parent, boolean modal, ChartJPanel printPanel, PrinterJob job, SBdb db) {
		super(parent, modal);
		initComponents();
		setTitle("Print Preview : " + job.getPrintService().getName());
		jScrollPane.setViewportView(printPanel);
		// The fixed size overrides the size chosen by pack in initComponents.
		setSize(800, 800);
		setLocationRelativeTo(parent);
	}

	public boolean isOK() {
		return ok;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jPanelButtons = new javax.swing.JPanel();
		jButtonPrint = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonPrint.setText("Print");
		jButtonPrint.addActionListener(evt -> {
			ok = true;
			dispose();
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonPrint);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonPrint;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
