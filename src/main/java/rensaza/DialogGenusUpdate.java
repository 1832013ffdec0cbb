/*
 * Asks how a change to a genus used by several species should be applied. The label names the
 * genus and its species count, and says when the category would change. Two grouped radio buttons
 * offer changing the genus for all its species or adding a new genus for this species only, and
 * "new" starts selected. OK copies the "all" button's state into updateAll and sets ok. Cancel or
 * closing the window leaves both false, so the caller should trust updateAll only after isOK
 * returns true.
 */
package rensaza;

import com.stratadata.model3.taxon.Genus;

import java.awt.Dialog;

import javax.swing.JDialog;

/**
 * A genus whose details are changed is used by other species: the user chooses to change it for
 * all of them (updateAll) or to make a new genus for this species only.
 */
public class DialogGenusUpdate extends JDialog {

	private boolean ok = false;
	/**
	 * False unless OK is pressed with "change for all" selected.
	 */
	public boolean updateAll = false;

	/**
	 * @param categoryChanged true when the change includes the genus's category
	 */
	public DialogGenusUpdate(Dialog parent, boolean modal, Genus genus, int nSpecies, boolean categoryChanged) {
		super(parent, modal);
		initComponents();
		setTitle("Update Genus : " + genus.getGenusName());
		// Wrapping the text in html makes the label render it as HTML. nSpecies is shown exactly
		// as passed in.
		jLabelInfo.setText("<html>The genus " + genus.getGenusName() + " is used by " + nSpecies + " species"
				+ (categoryChanged ? ", and its category would change" : "") + ".</html>");
		// Preselecting "new genus" means pressing OK straight away gives updateAll false, so other
		// species are left unchanged.
		jRadioButtonNew.setSelected(true);
	}

	/**
	 * Same as the main constructor, with the dialog always modal.
	 */
	public DialogGenusUpdate(Dialog parent, Genus genus, int nSpecies, boolean categoryChanged) {
		this(parent, true, genus, nSpecies, categoryChanged);
	}

	public boolean isOK() {
		return ok;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		buttonGroup = new javax.swing.ButtonGroup();
		jPanelFields = new javax.swing.JPanel();
		jLabelInfo = new javax.swing.JLabel();
		jRadioButtonAll = new javax.swing.JRadioButton("Change the genus for all its species");
		jRadioButtonNew = new javax.swing.JRadioButton("Add a new genus for this species only");
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// The group lets only one radio button be selected, so updateAll reflects exactly one
		// choice.
		buttonGroup.add(jRadioButtonAll);
		buttonGroup.add(jRadioButtonNew);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 1, 4, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(jLabelInfo);
		jPanelFields.add(jRadioButtonAll);
		jPanelFields.add(jRadioButtonNew);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(evt -> {
			// Read from the "all" button alone; "new" selected gives false.
			updateAll = jRadioButtonAll.isSelected();
			ok = true;
			dispose();
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroup;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JLabel jLabelInfo;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JRadioButton jRadioButtonAll;
	private javax.swing.JRadioButton jRadioButtonNew;
	// End of variables declaration//GEN-END:variables
}
