package rensaza;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

import model3.AnalystHeader;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.WsWell;

/**
 * Matches the analysis suites of a workspace well (one discipline) to the suites of the database
 * well. Workspace analyses match database analyses by suite (analyst and number), so a workspace
 * suite given another database suite has its analyses moved to a workspace suite with that
 * suite's analyst and number. hasChanged tells the caller to reload its rows.
 */
public class DialogMatchAnalystHeaders extends JDialog {

	private static final String[] TITLES = {"Workspace suite", "Database suite"};
	private static final String AS_IS = "<As is>";

	private final char discID;
	private final WsWell wsWell;
	private final SBdb ws;
	private final List<AnalystHeader> wsHeaders = new ArrayList<>();
	private final List<Object> targets = new ArrayList<>();
	public boolean hasChanged = false;

	public DialogMatchAnalystHeaders(Frame parent, boolean modal, char discID, WsWell wsWell, SBdb ws, SBdb db) {
		super(parent, modal);
		this.discID = discID;
		this.wsWell = wsWell;
		this.ws = ws;
		initComponents();
		setTitle("Match Analysis Suites : " + wsWell.toString());
		JComboBox<Object> combo = new JComboBox<>();
		combo.addItem(AS_IS);
		try {
			for (AnalystHeader h : wsWell.getAnalystHeaders())
				if (h.getDiscID() == discID) {
					wsHeaders.add(h);
					targets.add(AS_IS);
				}
			for (AnalystHeader h : wsWell.getLink().getAnalystHeaders())
				if (h.getDiscID() == discID)
					combo.addItem(h);
		} catch (Exception e) {
			FrameRensaza.showStackError("Error loading suites", e, db);
		}
		jTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();
		try {
			for (int i = 0; i < wsHeaders.size(); i++) {
				if (!(targets.get(i) instanceof AnalystHeader))
					continue;
				AnalystHeader from = wsHeaders.get(i);
				AnalystHeader target = (AnalystHeader) targets.get(i);
				if (from.getAnalyst().equalsIgnoreCase(target.getAnalyst()) && from.getAnalyNumber() == target.getAnalyNumber())
					continue;
				AnalystHeader to = wsWell.getAnalystHeader(target.getAnalyst(), discID, target.getAnalyNumber(), true);
				for (Smpdtl dtl : wsWell.getAnalyses(discID, from.getAnalyst(), from.getAnalyNumber())) {
					Sample sample = dtl.getSample();
					sample.mergeDtl(wsWell.getWellID(), dtl, to);
				}
				hasChanged = true;
			}
			dispose();
		} catch (Exception e) {
			FrameRensaza.showStackError("Error moving analyses", e, ws);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable(new AbstractTableModel() {
			public int getRowCount() {
				return wsHeaders.size();
			}

			public int getColumnCount() {
				return TITLES.length;
			}

			@Override
			public String getColumnName(int col) {
				return TITLES[col];
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				return col == 1;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				targets.set(row, value);
			}

			public Object getValueAt(int row, int col) {
				return col == 0 ? wsHeaders.get(row) : targets.get(row);
			}
		});
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jTable.setRowHeight(20);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(500, 200));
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
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	// End of variables declaration//GEN-END:variables
}
