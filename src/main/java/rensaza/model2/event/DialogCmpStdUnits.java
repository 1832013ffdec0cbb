/*
 * Lets the user pick one arithmetic operation and a numeric factor, then applies that choice to
 * any number of values through reFactor. The constructor builds the form with initComponents and
 * makes OK the default button. The OK handler checks that an operation is chosen and the factor
 * field is not empty, stores the operation and the parsed factor in two fields, and then calls
 * setOK. reFactor reads only those two fields, so it gives a result only after OK has completed.
 * Cancel disposes the dialog without storing anything, and Help opens a help page.
 */
package rensaza.model2.event;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import rensaza.uiutil.TextFieldUtils;

public class DialogCmpStdUnits extends SBDialog
{
	private ButtonGroup buttonGroupFactor;
	private JButton jButtonCancel;
	private JButton jButtonHelp;
	private JButton jButtonOK;
	private JPanel jPanel1;
	private JRadioButton jRadioButtonAdd;
	private JRadioButton jRadioButtonDivide;
	private JRadioButton jRadioButtonMultiply;
	private JRadioButton jRadioButtonSubtract;
	private JTextField jTextFieldFactor;

	/**
	 * One constant for each radio button; the OK handler maps the selected button to its constant,
	 * and reFactor switches on it.
	 */
	private enum OPERATION
	{
		ADD,
		SUBTRACT,
		MUTIPLY,
		DIVIDE
	}

	/**
	 * Both fields stay unset until the OK handler succeeds, and nothing else writes them;
	 * operation stays null until then.
	 */
	private OPERATION operation;
	private double factor;

	/**
	 * Allows modifying all ranges with a factor.
	 *
	 * @param parent the parent dialog.
	 * @param modal  are we modal?
	 */
	public DialogCmpStdUnits(final JDialog parent, final boolean modal)
	{
		super(parent, modal);

		this.initComponents();

		// With OK as the default button, pressing Enter runs the same validation as clicking OK.
		this.getRootPane().setDefaultButton(this.jButtonOK);

		this.setTitle("Modify CSUs");
	}

	/**
	 * Applies the chosen operation with the entered factor to the value.
	 */
	public double reFactor(double value)
	{
		// Switching on a null enum throws NullPointerException, so this must not be called before
		// OK has stored an operation. Example with factor 2 and value 20: ADD gives 22, SUBTRACT
		// 18, MUTIPLY 40, DIVIDE 10.
		switch (this.operation) {
		case ADD:
			value += this.factor;
			break;

		case SUBTRACT:
			value -= this.factor;
			break;

		case MUTIPLY:
			value *= this.factor;
			break;

		// This is plain double division, so a factor of 0 gives infinity, or NaN for a value of 0,
		// rather than an exception.
		case DIVIDE:
			value /= this.factor;
			break;
		}
		// The value is returned unchanged only if no case matches, which cannot happen once
		// operation is set.
		return value;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	//GEN-BEGIN:initComponents
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		this.buttonGroupFactor = new ButtonGroup();
		this.jPanel1 = new JPanel();
		this.jTextFieldFactor = TextFieldUtils.buildDecimalOnlyTextField(true, 1000.0, 6);
		this.jRadioButtonAdd = new JRadioButton();
		this.jRadioButtonSubtract = new JRadioButton();
		this.jRadioButtonMultiply = new JRadioButton();
		this.jRadioButtonDivide = new JRadioButton();
		this.jButtonOK = new JButton();
		this.jButtonHelp = new JButton();
		this.jButtonCancel = new JButton();

		// Closing the window disposes it the same way Cancel does, so operation and factor stay
		// unset.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);

		this.jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Modify all ranges with factor", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

		// Adding all four radio buttons to one group makes them mutually exclusive; the OK handler
		// relies on the group's selection to tell whether any button is chosen.
		this.buttonGroupFactor.add(this.jRadioButtonAdd);
		this.jRadioButtonAdd.setText("Add");

		this.buttonGroupFactor.add(this.jRadioButtonSubtract);
		this.jRadioButtonSubtract.setText("Subtract");

		this.buttonGroupFactor.add(this.jRadioButtonMultiply);
		this.jRadioButtonMultiply.setText("Multiply");

		this.buttonGroupFactor.add(this.jRadioButtonDivide);
		this.jRadioButtonDivide.setText("Divide");

		// Horizontally, the factor field spans the panel, with Add and Subtract in a left column
		// and Divide and Multiply in a right column 10 pixels away.
		final GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
		this.jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
								.addComponent(this.jTextFieldFactor, GroupLayout.Alignment.LEADING)
								.addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
										.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(this.jRadioButtonAdd)
												.addComponent(this.jRadioButtonSubtract))
										.addGap(10, 10, 10)
										.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(this.jRadioButtonDivide)
												.addComponent(this.jRadioButtonMultiply))))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		// Vertically, the field sits on top, followed by a row pairing Add with Multiply and then
		// a row pairing Subtract with Divide.
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(this.jTextFieldFactor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(this.jRadioButtonAdd)
								.addComponent(this.jRadioButtonMultiply))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(this.jRadioButtonDivide)
								.addComponent(this.jRadioButtonSubtract)))
				);

		this.jButtonOK.setText("OK");
		this.jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				DialogCmpStdUnits.this.jButtonOKActionPerformed(evt);
			}
		});

		this.jButtonHelp.setText("Help");
		this.jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				DialogCmpStdUnits.this.jButtonHelpActionPerformed(evt);
			}
		});

		this.jButtonCancel.setText("Cancel");
		this.jButtonCancel.setMargin(new Insets(2, 10, 2, 10));
		this.jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				DialogCmpStdUnits.this.jButtonCancelActionPerformed(evt);
			}
		});

		final GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(this.jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addComponent(this.jButtonOK)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(this.jButtonHelp)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(this.jButtonCancel)))
						.addContainerGap())
				);

		// Linking the sizes gives OK, Help and Cancel the same width, taken from the widest label.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {this.jButtonCancel, this.jButtonHelp, this.jButtonOK});

		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(this.jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(this.jButtonOK)
								.addComponent(this.jButtonHelp)
								.addComponent(this.jButtonCancel))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		this.pack();
	}// </editor-fold>
	//GEN-END:initComponents

	private void jButtonCancelActionPerformed(final java.awt.event.ActionEvent evt) {
		// Dispose is called without setOK, so a cancelled dialog leaves operation and factor as
		// they were.
		this.dispose();
	}

	private void jButtonHelpActionPerformed(final java.awt.event.ActionEvent evt) {
		HelpUtils.openHelp("dialogcmpstd.html");
	}

	private void jButtonOKActionPerformed(final java.awt.event.ActionEvent evt) {
		//Make sure the user responded.
		if (this.buttonGroupFactor.getSelection() == null) {
			JOptionPane.showMessageDialog(this, "Select an option", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Only empty text is rejected here. Any other text goes straight to Double.parseDouble,
		// which throws NumberFormatException on text it cannot parse.
		if (this.jTextFieldFactor.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, "Enter a factor.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The group guarantees at most one of these buttons is selected, and the check above
		// guarantees one is, so exactly one branch sets operation.
		if (this.jRadioButtonAdd.isSelected()) {
			this.operation = OPERATION.ADD;
		} else if (this.jRadioButtonSubtract.isSelected()) {
			this.operation = OPERATION.SUBTRACT;
		} else if (this.jRadioButtonMultiply.isSelected()) {
			this.operation = OPERATION.MUTIPLY;
		} else if (this.jRadioButtonDivide.isSelected()) {
			this.operation = OPERATION.DIVIDE;
		}
		this.factor = Double.parseDouble(this.jTextFieldFactor.getText());
		// setOK is reached only after both operation and factor are stored, so code that runs
		// after a successful OK can call reFactor.
		this.setOK();
	}
}
