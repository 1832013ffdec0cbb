/*
 * Lets the user move analyses of one discipline from workspace suites into a suite chosen from the
 * database well. Rows come from the workspace and database suite lists, both filtered to discID
 * and sorted, and the combo box offers the database suites. Match merges every analysis of each
 * selected workspace suite into the workspace suite with the target's analyst and number, then
 * rebuilds the rows through initData.
 */
package rensaza;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.AnalystHeader;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.WsWell;

/**
 * Matches the analysis suites of a workspace well (one discipline) to the suites of the database
 * well. Workspace analyses match database analyses by suite (analyst and number), so the selected
 * workspace suites given a database suite have their analyses moved to a workspace suite with that
 * suite's analyst and number. hasChanged tells the caller to reload its rows.
 */
public class DialogMatchAnalystHeaders extends JDialog {

	private final char discID;
	private final WsWell wsWell;
	private final SBdb ws;
	/**
	 * Shared with the JTable created in initComponents.
	 */
	private final TableModelMatchAnalystHeaders model = new TableModelMatchAnalystHeaders();
	/**
	 * Set once any suite has been moved; read by the caller after the dialog closes.
	 */
	public boolean hasChanged = false;

	public DialogMatchAnalystHeaders(Frame parent, boolean modal, char discID, WsWell wsWell, SBdb ws, SBdb db) {
		super(parent, modal);
		this.discID = discID;
		this.wsWell = wsWell;
		this.ws = ws;
		// The model's well and data models are filled before initComponents builds the table on
		// it.
		model.well = wsWell;
		model.wssbdb = ws;
		model.dbsbdb = db;
		initComponents();
		setTitle("Match Analysis Suites : " + wsWell.toString());
		model.setupTable(jTable);
		try {
			// The combo box lists the database well's suites of this discipline; if loading fails
			// the error is reported and the dialog opens with whatever was loaded.
			for (AnalystHeader h : headers(wsWell.getLink().getAnalystHeaders()))
				jComboBoxSuite.addItem(h);
			initData();
		} catch (Exception e) {
			FrameRensaza.showStackError("Error loading suites", e, db);
		}
	}

	/** The suites of the discipline, in the order the rows are matched in. */
	private List<AnalystHeader> headers(List<AnalystHeader> all) {
		List<AnalystHeader> list = new ArrayList<>();
		for (AnalystHeader h : all)
			if (h.getDiscID() == discID)
				list.add(h);
		// Uses AnalystHeader's natural ordering, so both lists reach the model in the same order.
		Collections.sort(list);
		return list;
	}

	private void initData() throws Exception {
		// Refreshes the well's suite status before the rows are rebuilt from both suite lists.
		wsWell.updateAnalystHeadersStatus();
		model.data.init(headers(wsWell.getAnalystHeaders()), headers(wsWell.getLink().getAnalystHeaders()));
		model.fireTableDataChanged();
	}

	private void jButtonMatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMatchActionPerformed
		AnalystHeader target = (AnalystHeader) jComboBoxSuite.getSelectedItem();
		List<AnalystHeader> selected = new ArrayList<>();
		// Table rows are used directly as data indices, which holds because this table has no row
		// sorter; rows without a workspace suite are skipped.
		for (int row : jTable.getSelectedRows())
			if (model.data.get(row).getWs() != null)
				selected.add((AnalystHeader) model.data.get(row).getWs());
		// Also covers an empty combo box, where there is no target.
		if (target == null || selected.isEmpty()) {
			JOptionPane.showMessageDialog(this, "No workspace suites selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			for (AnalystHeader from : selected) {
				// A suite already matching the target, with the analyst compared ignoring case
				// (ABC 2 against abc 2), is left as it is.
				if (from.getAnalyst().equalsIgnoreCase(target.getAnalyst()) && from.getAnalyNumber() == target.getAnalyNumber())
					continue;
				AnalystHeader to = wsWell.getAnalystHeader(target.getAnalyst(), discID, target.getAnalyNumber(), true);
				// Each analysis is merged by its own sample into the target workspace suite.
				for (Smpdtl dtl : wsWell.getAnalyses(discID, from.getAnalyst(), from.getAnalyNumber())) {
					Sample sample = dtl.getSample();
					sample.mergeDtl(wsWell.getWellID(), dtl, to);
				}
				hasChanged = true;
			}
			// Rows are rebuilt once after all moves; an exception stops the remaining moves, and
			// those done before it stay.
			initData();
		} catch (Exception e) {
			FrameRensaza.showStackError("Error moving analyses", e, ws);
		}
	}//GEN-LAST:event_jButtonMatchActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable(model);
		jPanelButtons = new javax.swing.JPanel();
		jLabelSuite = new javax.swing.JLabel();
		jComboBoxSuite = new JComboBox<>();
		jButtonMatch = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jTable.setRowHeight(20);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(700, 200));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jLabelSuite.setText("Move selected workspace suites to:");
		jButtonMatch.setText("Match");
		jButtonMatch.addActionListener(this::jButtonMatchActionPerformed);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jLabelSuite);
		jPanelButtons.add(jComboBoxSuite);
		jPanelButtons.add(jButtonMatch);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonMatch;
	private JComboBox<AnalystHeader> jComboBoxSuite;
	private javax.swing.JLabel jLabelSuite;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	// End of variables declaration//GEN-END:variables
}
