/*
 * Modal dialog that asks how to proceed when a scheme's terms are not all exactly matched. The
 * caller shows it with setVisible, which blocks because the dialog is modal, and then reads isOK
 * and selectedOption. OK maps the chosen radio button to 0, 1 or 2 and closes, while Cancel closes
 * with isOK still false.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class DialogMatchEnvSchemeOptions extends JDialog {
	/**
	 * Set only by ok after a valid choice; callers check it before reading selectedOption.
	 */
	boolean isOK=false;
	/**
	 * 0 unmatches the scheme, 1 adds unmatched entries as comments, and 2 adds unmatched and
	 * non-identical entries as comments. It stays 0 on cancel, so isOK decides.
	 */
	int selectedOption=0;
	public DialogMatchEnvSchemeOptions(final Window owner) {
		super(owner);
		initComponents();
		setTitle("Match Environment Scheme Options");
		// Modality must be in place before setVisible so that the caller waits for the answer.
		setModal(true);
	}

	private void ok(ActionEvent e) {
		// No button starts out selected, so pressing OK without a choice shows a warning and keeps
		// the dialog open.
		if (radioButtonUnmatch.isSelected())
			selectedOption=0;
		else if (radioButtonUnmatchComments.isSelected())
			selectedOption=1;
		else if (radioButtonNonIdentical.isSelected())
			selectedOption=2;
		else {
			JOptionPane.showMessageDialog(this, "Please select one of the options", "Selection", JOptionPane.WARNING_MESSAGE);
			return;
		}
		isOK=true;
		dispose();
	}

	private void cancel(ActionEvent e) {
		dispose();
	}

	// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
	private void initComponents() {
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		panel1 = new JPanel();
		radioButtonUnmatch = new JRadioButton();
		radioButtonUnmatchComments = new JRadioButton();
		radioButtonNonIdentical = new JRadioButton();
		buttonBar = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		//======== this ========
		setResizable(false);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				contentPanel.setLayout(new BorderLayout());

				//======== panel1 ========
				{
					panel1.setBorder(new TitledBorder(new TitledBorder("text"), "Not all terms are exactly matched", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.BOLD, 12)));
					panel1.setLayout(new MigLayout(
						"hidemode 3",
						// columns
						"[fill]",
						// rows
						"[]" +
						"[]" +
						"[]"));

					//---- radioButtonUnmatch ----
					radioButtonUnmatch.setText("Unmatch scheme and close the dialog");
					panel1.add(radioButtonUnmatch, "cell 0 0");

					//---- radioButtonUnmatchComments ----
					radioButtonUnmatchComments.setText("Add unmatched entries as comments only");
					panel1.add(radioButtonUnmatchComments, "cell 0 1");

					//---- radioButtonNonIdentical ----
					radioButtonNonIdentical.setText("Add unmatched AND non-identical entries as comments");
					panel1.add(radioButtonNonIdentical, "cell 0 2");
				}
				contentPanel.add(panel1, BorderLayout.CENTER);
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setLayout(new MigLayout(
					"insets dialog,alignx right",
					// columns
					"[button,fill]" +
					"[button,fill]",
					// rows
					null));

				//---- okButton ----
				okButton.setText("OK");
				okButton.addActionListener(e -> ok(e));
				buttonBar.add(okButton, "cell 0 0");

				//---- cancelButton ----
				cancelButton.setText("Cancel");
				cancelButton.addActionListener(e -> cancel(e));
				buttonBar.add(cancelButton, "cell 1 0");
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());

		//---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		// The group makes the three buttons mutually exclusive, and their order matches the option
		// numbers in ok.
		buttonGroup1.add(radioButtonUnmatch);
		buttonGroup1.add(radioButtonUnmatchComments);
		buttonGroup1.add(radioButtonNonIdentical);
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JPanel panel1;
	private JRadioButton radioButtonUnmatch;
	private JRadioButton radioButtonUnmatchComments;
	private JRadioButton radioButtonNonIdentical;
	private JPanel buttonBar;
	private JButton okButton;
	private JButton cancelButton;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
