/*
 * Fills a combo box with the entries of sbdb.getSIPMDicts, one DictItem each, and a spinner of
 * empty rows from 0 to 500 that starts at 10. OK with a dictionary chosen copies its code into
 * model.dict and the spinner value into nEmpty, sets ok and disposes; with none chosen it does
 * nothing. Callers check isOK before reading model and nEmpty. The groups list is used only for
 * the count in the title.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import model3.SBdb;
import model3.TxGroup;

/**
 * Options of a printed code logging sheet for groups: the code dictionary (model.dict) and the
 * number of empty rows to leave (nEmpty).
 */
public class DialogTaxonCodePrint extends JDialog {

	/** The dictionary chosen. */
	static class CodeModel {
		/**
		 * Stays 0 unless OK completes.
		 */
		int dict = 0;
	}

	private boolean ok = false;
	final CodeModel model = new CodeModel();
	/**
	 * Stays 0 unless OK completes, although the spinner starts at 10.
	 */
	int nEmpty = 0;

	public DialogTaxonCodePrint(Frame parent, boolean modal, SBdb sbdb, List<TxGroup> groups) {
		super(parent, modal);
		initComponents();
		setTitle("Print Code Sheet : " + groups.size() + " group(s)");
		try {
			// If the query fails, the error is shown and the combo stays empty, so OK cannot
			// complete and only Cancel closes the dialog.
			for (Map.Entry<Integer, String> e : sbdb.getSIPMDicts().entrySet())
				jComboBoxDict.addItem(new DictItem(e.getKey(), e.getValue()));
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}

	public boolean isOK() {
		return ok;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxDict = new javax.swing.JComboBox<>();
		jSpinnerEmpty = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(10, 0, 500, 1));
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Code dictionary:"));
		jPanelFields.add(jComboBoxDict);
		jPanelFields.add(new javax.swing.JLabel("Empty rows:"));
		jPanelFields.add(jSpinnerEmpty);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(evt -> {
			DictItem item = (DictItem) jComboBoxDict.getSelectedItem();
			// The selection is null when the combo is empty; the dialog then stays open.
			if (item == null)
				return;
			model.dict = item.code;
			nEmpty = (Integer) jSpinnerEmpty.getValue();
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
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<DictItem> jComboBoxDict;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JSpinner jSpinnerEmpty;
	// End of variables declaration//GEN-END:variables
}
