/*
 * Sets up a copy of taxon occurrences from one analysis of a well. The source combo is filled from
 * the well's analyses for the given discipline, and each change of source loads that analysis and
 * refills the taxa list with its distinct taxa, all preselected. OK needs a source and at least
 * one selected taxon. It then stores the source in smpdtlFrom and sets isOK. The caller reads the
 * abundance mode, the two check boxes and the taxa through getters that read the live controls.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;

import util.SBException;

/**
 * Copies occurrences from another analysis of the well into the current one: the user picks the
 * source analysis (smpdtlFrom), the taxa, how abundances are copied (1 normalised, 2 present,
 * 3 as unsaved occurrences, 4 actual counts), and whether qualifiers and comments are kept. The
 * caller does the copy after isOK.
 */
public class DialogSampleCopy extends JDialog {

	/**
	 * Order matters: getKeepAbundance returns index + 1, so these entries give codes 1 to 4 in
	 * this order.
	 */
	private static final String[] ABUNDANCE_OPTIONS = {"Normalised", "Present only", "Add to unsaved", "Actual counts"};

	private final Well well;
	/**
	 * Backs jListTaxa and is rebuilt by sourceChanged for every source chosen.
	 */
	private final DefaultListModel<Taxon> taxaModel = new DefaultListModel<>();
	public boolean isOK = false;
	public Smpdtl smpdtlFrom = null;

	public DialogSampleCopy(Frame parent, boolean modal, SBdb sbdb, Well well, char discID, String target, boolean targetEmpty) throws SQLException {
		super(parent, modal);
		this.well = well;
		initComponents();
		setTitle("Copy Occurrences to " + target);
		try {
			for (Smpdtl s : well.getAnalyses(discID, null, 0))
				jComboBoxFrom.addItem(s);
		} catch (SBException e) {
			// The SBException is rewrapped so the constructor declares only SQLException, and the
			// original is kept as the cause.
			throw new SQLException(e.getMessage(), e);
		}
		// Copying into an analysis that already has occurrences defaults to unsaved additions.
		jComboBoxAbundance.setSelectedIndex(targetEmpty ? 0 : 2);
		// The listener is added only after the combo is filled, so filling triggers no reloads.
		// The explicit call below loads the taxa of the first analysis.
		jComboBoxFrom.addActionListener(evt -> sourceChanged());
		sourceChanged();
	}

	/**
	 * The list is cleared before anything else, so a null source leaves it empty.
	 */
	private void sourceChanged() {
		taxaModel.clear();
		Smpdtl from = (Smpdtl) jComboBoxFrom.getSelectedItem();
		if (from == null)
			return;
		try {
			from.load(well.getWellID());
			// Taxa follow the order of getOccurSorted, and one already listed is skipped. A taxon
			// with several occurrences therefore appears once.
			for (TaxonOcc occ : from.getOccurSorted())
				if (!taxaModel.contains(occ.getTaxon()))
					taxaModel.addElement(occ.getTaxon());
			// Preselects every taxon, so OK copies all of them unless the user narrows the choice.
			jListTaxa.setSelectionInterval(0, taxaModel.size() - 1);
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error loading analysis", e, well.getDataModel());
		}
	}

	/** 1 normalised, 2 present, 3 unsaved, 4 actual. */
	public int getKeepAbundance() {
		// Example: 'Add to unsaved' is index 2 and returns 3.
		return jComboBoxAbundance.getSelectedIndex() + 1;
	}

	public boolean getIgnoreQs() {
		return jCheckBoxIgnoreQs.isSelected();
	}

	public boolean getKeepComments() {
		return jCheckBoxComments.isSelected();
	}

	/** The taxa selected for copying. */
	public List<Taxon> getTaxa() {
		// Read from the live list when called, and returned as a separate ArrayList.
		return new ArrayList<>(jListTaxa.getSelectedValuesList());
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// Assigned before the check, so after a rejected OK this may hold the combo's item while
		// isOK is still false.
		smpdtlFrom = (Smpdtl) jComboBoxFrom.getSelectedItem();
		// If either is missing, the dialog stays open after the warning.
		if (smpdtlFrom == null || jListTaxa.isSelectionEmpty()) {
			JOptionPane.showMessageDialog(this, "Select an analysis and the taxa to copy.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		isOK = true;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxFrom = new javax.swing.JComboBox<>();
		jComboBoxAbundance = new javax.swing.JComboBox<>(ABUNDANCE_OPTIONS);
		jCheckBoxIgnoreQs = new javax.swing.JCheckBox("Ignore qualifiers when checking duplicates");
		jCheckBoxComments = new javax.swing.JCheckBox("Copy comments");
		jScrollPane = new javax.swing.JScrollPane();
		jListTaxa = new javax.swing.JList<>(taxaModel);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Copy from analysis:"));
		jPanelFields.add(jComboBoxFrom);
		jPanelFields.add(new javax.swing.JLabel("Abundances:"));
		jPanelFields.add(jComboBoxAbundance);
		jPanelFields.add(jCheckBoxIgnoreQs);
		jPanelFields.add(jCheckBoxComments);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.NORTH);
		jScrollPane.setViewportView(jListTaxa);
		jScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Taxa"));
		jScrollPane.setPreferredSize(new java.awt.Dimension(400, 250));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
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
	private javax.swing.JCheckBox jCheckBoxComments;
	private javax.swing.JCheckBox jCheckBoxIgnoreQs;
	private javax.swing.JComboBox<String> jComboBoxAbundance;
	private javax.swing.JComboBox<Smpdtl> jComboBoxFrom;
	private javax.swing.JList<Taxon> jListTaxa;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
