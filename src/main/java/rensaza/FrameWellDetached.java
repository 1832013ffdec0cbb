package rensaza;

import javax.swing.JFrame;

/**
 * A well tab of the Samples window shown in a window of its own. Closing the window docks the well
 * tab again; exit closes it without docking.
 */
public class FrameWellDetached extends JFrame {

	private final FrameSamples parent;
	private final JPanelWell panel;

	public FrameWellDetached(FrameSamples parent, JPanelWell panel) {
		this.parent = parent;
		this.panel = panel;
		initComponents();
		setTitle();
		getContentPane().add(panel, java.awt.BorderLayout.CENTER);
		// The window is three quarters of the Samples window, but never less than 800 x 600.
		// Example: a 1600 x 900 parent gives 1200 x 675.
		setSize(Math.max(800, parent.getWidth() * 3 / 4), Math.max(600, parent.getHeight() * 3 / 4));
		setLocationRelativeTo(parent);
	}

	/** Sets the title from the well's current name. */
	public void setTitle() {
		setTitle(parent.getTitle() + " : " + panel.getWell().toString());
	}

	public JPanelWell getPanel() {
		return panel;
	}

	/** Closes the window without docking the tab again. */
	public void exit() {
		getContentPane().remove(panel);
		dispose();
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		// The panel is taken out of this window before attachTab docks it, so the Samples window
		// gets back a panel with no other parent.
		getContentPane().remove(panel);
		parent.attachTab(this);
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
