package rensaza;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Small "please wait" dialog shown (modally) while a background task runs. The task calls
 * setComplete when it has succeeded and disposes the dialog when it is done; the caller then reads
 * isTaskComplete.
 */
public class DialogProcessing extends JDialog {

	/**
	 * Written by the worker thread through setComplete and read by the caller on another thread,
	 * so volatile is what makes the write visible without a lock. It stays false unless the task
	 * calls setComplete.
	 */
	private volatile boolean taskComplete = false;

	public DialogProcessing(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setTitle("Processing");
	}

	/** May be called from the worker thread. */
	public void setMessage(final String message) {
		// Swing components may only be touched on the event dispatch thread. On that thread the
		// label changes at once; from any other thread the change is queued and may appear after
		// this returns.
		if (SwingUtilities.isEventDispatchThread())
			jLabelMessage.setText(message);
		else
			SwingUtilities.invokeLater(() -> jLabelMessage.setText(message));
	}

	public void setComplete() {
		taskComplete = true;
	}

	public boolean isTaskComplete() {
		return taskComplete;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jLabelMessage = new javax.swing.JLabel();
		jProgressBar = new javax.swing.JProgressBar();

		// The window's close button does nothing, so the user cannot dismiss the dialog while the
		// task runs; only a dispose call closes it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		jLabelMessage.setText("Processing...");
		jProgressBar.setIndeterminate(true);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jLabelMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
					.addComponent(jProgressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelMessage)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel jLabelMessage;
	private javax.swing.JProgressBar jProgressBar;
	// End of variables declaration//GEN-END:variables
}
