package rensaza;

import javax.swing.JFrame;

/**
 * The Charts tab of a well shown in a window of its own. Closing the window puts the tab back in
 * the well panel; exit closes it without doing so.
 */
public class FrameWellChartsDetached extends JFrame {

	private final JPanelWell wellPanel;
	private JPanelCharts panel;

	public FrameWellChartsDetached(JPanelWell wellPanel, JPanelCharts panel) {
		this.wellPanel = wellPanel;
		this.panel = panel;
		initComponents();
		setTitle();
		getContentPane().add(panel, java.awt.BorderLayout.CENTER);
		setSize(1000, 750);
	}

	/** Sets the title from the well's current name. */
	public void setTitle() {
		setTitle("Charts : " + wellPanel.getWell().toString());
	}

	public JPanelCharts getPanel() {
		return panel;
	}

	/** Closes the window without putting the tab back. */
	public void exit() {
		if (panel != null)
			getContentPane().remove(panel);
		panel = null;
		dispose();
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		// The panel is removed before the tab is added back, so it is never in two containers at
		// once. Clearing the field afterwards lets a later exit() skip the remove.
		getContentPane().remove(panel);
		panel = null;
		wellPanel.addChartTab();
		dispose();
	}//GEN-LAST:event_formWindowClosing

	private void initComponents() {//GEN-BEGIN:initComponents
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		getContentPane().setLayout(new java.awt.BorderLayout());
		pack();
	}//GEN-END:initComponents
}
