package rensaza.uiutil.waitcursor;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * Use this modal dialog when you have a long-running operation done by
 * a SwingWorker in a background thread.  The dialog stays open until the
 * worker is done; cancelling or closing the dialog cancels the worker.
 * 
 * Details
 * * ResourceBundle
 * ** button.cancel = text of the cancel button
 * 
 * PRECONDITIONS:
 * * SwingWorker object has been constructed, but has not had execute()
 *   run yet.  start() executes the worker and shows the dialog.
 * 
 * If an expected timeout is set, a label counts down the remaining seconds.
 */
public class SwingWorkerCompletionWaiterDialog extends javax.swing.JDialog implements PropertyChangeListener {
  /**
   * Owner of the dialog; also used to centre it.
   */
  private final Window owner;
  private final SwingWorker worker;
  /**
   * Used only for the countdown text; nothing cancels the worker when it runs out.
   */
  private int expectedTimeoutSeconds;
  private javax.swing.Timer timer;
  /**
   * Never reset, so calling setExpectedTimeout twice continues the old count.
   */
  private int elapsedSeconds = 0;
  
  public SwingWorkerCompletionWaiterDialog(Window owner, SwingWorker worker, String title, String initialLabel) {
    super(owner);
    this.owner = owner;
    this.worker = worker;
    initComponents();
    init(title, initialLabel);
  }

  private void init(String title, String labelText) {
    this.setTitle(title);
    this.workerLabel.setText(labelText);
    this.timerLabel.setText(""); // filled in by the timer, if any
  }
  
  /**
   * Must be called before start(), or the timer is never started.
   */
  public void setExpectedTimeout(int seconds) {
    expectedTimeoutSeconds = seconds;
    ActionListener al = (ActionEvent ae) -> {
      ++elapsedSeconds;
      // Example: timeout 30, after 5 ticks shows "25s". Keeps counting past zero into negative
      // values.
      timerLabel.setText((expectedTimeoutSeconds - elapsedSeconds) + "s");
    };
    // A Swing timer, so ticks run on the event thread; it is stopped when the worker is done.
    timer = new javax.swing.Timer(1000, al);
  }
  
  public void start() {
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.setLocationRelativeTo(owner);
    // The listener must be registered before execute so the DONE state change is not missed.
    worker.addPropertyChangeListener(this);
    if (timer != null) {
      timer.start();
    }
    worker.execute();
    // Modal, so this blocks until the worker finishes or the user cancels.
    this.setVisible(true);
  }

  private void jButtonCancelActionPerformed(ActionEvent e) {
    // true interrupts the worker thread.
    worker.cancel(true);
    this.setVisible(false);
    this.dispose();
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    if ("state".equals(event.getPropertyName())) {
      // Fires on DONE whether the worker completed, failed or was cancelled.
      if (SwingWorker.StateValue.DONE == event.getNewValue()) {
        if (timer != null) {
          timer.stop();
        }
        this.setVisible(false);
        this.dispose();          
      }
    }
  }

  /**
   * Closing the window is treated like Cancel.
   */
  private void thisWindowClosing(WindowEvent e) {
    this.jButtonCancelActionPerformed(null);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("locale.UiText"); // NOI18N
    panel1 = new javax.swing.JPanel();
    workerLabel = new javax.swing.JLabel();
    timerLabel = new javax.swing.JLabel();
    jButtonCancel = new javax.swing.JButton();

    setResizable(false);
    setType(java.awt.Window.Type.POPUP);
    setModal(true);
    addWindowListener(new java.awt.event.WindowAdapter() {
      @Override
      public void windowClosing(java.awt.event.WindowEvent e) {
        thisWindowClosing(e);
      }
    });

    getContentPane().setLayout(new net.miginfocom.swing.MigLayout(
            "fillx,insets dialog,hidemode 3",
            "[grow,fill]",
            "[]rel"));

    panel1.setLayout(new net.miginfocom.swing.MigLayout(
            "fillx,hidemode 3",
            "[grow,fill]",
            "[]unrel[]"));

    workerLabel.setText("This text describes the status of the current action...");
    panel1.add(workerLabel, "cell 0 0");

    timerLabel.setText("timer");
    panel1.add(timerLabel, "cell 0 1,alignx left,growx 0");

    jButtonCancel.setText(bundle.getString("button.cancel")); // NOI18N
    jButtonCancel.addActionListener(this::jButtonCancelActionPerformed);
    panel1.add(jButtonCancel, "cell 0 1,alignx trailing,growx 0");

    getContentPane().add(panel1, "cell 0 0");

    pack();
    setLocationRelativeTo(getOwner());
  }// </editor-fold>//GEN-END:initComponents

   // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton jButtonCancel;
  private javax.swing.JPanel panel1;
  private javax.swing.JLabel timerLabel;
  private javax.swing.JLabel workerLabel;
   // End of variables declaration//GEN-END:variables
}
