/*
 * Shows the workspace version's interval comments paired with those of the linked database
 * version. It copies workspace comments that have no database partner into the database. refresh
 * finds the database version through the well's and the header's links, calling getAddInterp with
 * true; it then reloads the pairs into model.data and updates the workspace comments' status. copy
 * walks those pairs, copies the chosen comments, commits, records the data type in the caller's
 * dataTypes set and refreshes. dbInterp is the state the two methods share: it stays null when
 * either link is missing or loading fails, and copy refuses to run then.
 */
package rensaza;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumnModel;

import model3.InterpHdr;
import model3.Intcom;
import model3.SBdb;
import model3.WellInterp;
import model3.WsWell;
import rensaza.table.ArrowCellRenderer;
import rensaza.table.DepthRenderer;
import rensaza.table.DepthStatusRenderer;
import util.MatchData;
import util.SB;
import util.status.DoubleStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * The interval comments of a workspace well's version beside those of the matched database well:
 * the selected (or all) workspace comments not stored yet are copied into the database version
 * (committed).
 */
public class DialogMatchIntcom extends JDialog {

	/** Data type of interval comments. */
	private static final int INTCOM_TYPE = 18;

	private final SBdb db;
	private final WsWell well;
	private final InterpHdr hdr;
	/**
	 * Set held by the caller; a successful copy adds INTCOM_TYPE to it, so the caller can tell
	 * that interval comment data changed.
	 */
	private final Set<Integer> dataTypes;
	private final WellInterp wsInterp;
	/**
	 * Reset and reloaded by each refresh; null means there is no database version to copy into.
	 */
	private WellInterp dbInterp;
	private final TableModelMatchIntcom model = new TableModelMatchIntcom();

	public DialogMatchIntcom(Frame parent, boolean modal, SBdb db, WsWell well, char units, InterpHdr hdr, Set<Integer> dataTypes)
			throws util.SBException {
		super(parent, modal);
		this.db = db;
		this.well = well;
		this.hdr = hdr;
		this.dataTypes = dataTypes;
		// May be null when the well has no interpretation for this header; refresh then fills only
		// the database side.
		this.wsInterp = well.getInterp(hdr.getInterpID());
		model.units = units;
		initComponents();
		setTitle("Interval Comments : " + well.toString() + " : " + hdr.getDescription());
		SB.setTableHeaderBold(jTable);
		TableColumnModel columnModel = jTable.getColumnModel();
		// Headers and widths come from the model's static arrays by column index, so those arrays
		// need at least getColumnCount entries.
		for (int i = 0; i < model.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderValue(TableModelMatchIntcom.colTitles[i]);
			columnModel.getColumn(i).setPreferredWidth(TableModelMatchIntcom.colWidths[i]);
		}
		jTable.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
		jTable.setDefaultRenderer(DoubleStatus.class, new DepthStatusRenderer(2));
		jTable.setDefaultRenderer(Double.class, new DepthRenderer(2));
		jTable.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
		// Loads the table before the dialog is shown, so a well with no links opens with only its
		// workspace side filled.
		refresh();
	}

	private void refresh() {
		// Cleared first so that a failed load cannot leave the previous database version in place
		// for copy.
		dbInterp = null;
		try {
			if (well.getLink() != null && hdr.getLink() != null)
				dbInterp = well.getLink().getAddInterp(hdr.getLink(), true);
			// A null list stands for an absent side; init builds the row pairs that copy later
			// reads by row index.
			model.data.init(wsInterp != null ? wsInterp.getIntcoms() : null, dbInterp != null ? dbInterp.getIntcoms() : null);
			if (wsInterp != null)
				well.updateIntcomStatus(wsInterp, hdr.getLink(), model.units, true);
		} catch (Exception e) {
			FrameRensaza.showStackError("Error loading database comments", e, db);
		}
		// Fired even after an error, so the table redraws whatever model.data holds.
		model.fireTableDataChanged();
	}

	private void copy(boolean all) {
		if (dbInterp == null) {
			JOptionPane.showMessageDialog(this, "Match the well and the version first.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		List<Intcom> toCopy = new ArrayList<>();
		// Comments are gathered first and then copied in one pass. Example: with Copy Selected and
		// rows 0 and 2 selected, where row 2 already has a database comment beside it, only row
		// 0's comment is copied.
		for (int row = 0; row < model.data.size(); row++) {
			MatchData.MatchPair<Intcom> pair = model.data.get(row);
			// a comment with its database comment beside it is stored already
			if ((all || jTable.isRowSelected(row)) && pair.getWs() != null && pair.getDb() == null)
				toCopy.add(pair.getWs());
		}
		try {
			for (Intcom c : toCopy)
				wsInterp.copyIntcom(well.getLink(), c, dbInterp, false);
			// One commit covers every copied comment. Any failure rolls all of them back,
			// including those copied before the failure.
			db.commit();
			dataTypes.add(INTCOM_TYPE);
			refresh();
		} catch (Exception e) {
			db.doRollback();
			FrameRensaza.showStackError("Error copying comments", e, db);
		}
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jTable = new javax.swing.JTable(model);
		jPanelLabels = new javax.swing.JPanel();
		jLabelWs = new javax.swing.JLabel();
		jLabelDb = new javax.swing.JLabel();
		jPanelButtons = new javax.swing.JPanel();
		jButtonCopy = new javax.swing.JButton();
		jButtonCopyAll = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Column order is fixed because headers and widths are assigned by model index.
		jTable.getTableHeader().setReorderingAllowed(false);
		javax.swing.JScrollPane pane = new javax.swing.JScrollPane(jTable);
		pane.setPreferredSize(new java.awt.Dimension(900, 350));
		getContentPane().add(pane, java.awt.BorderLayout.CENTER);
		jLabelWs.setText("Workspace...");
		jLabelDb.setText("...Database");
		jPanelLabels.setLayout(new java.awt.BorderLayout());
		jPanelLabels.add(jLabelWs, java.awt.BorderLayout.WEST);
		jPanelLabels.add(jLabelDb, java.awt.BorderLayout.EAST);
		getContentPane().add(jPanelLabels, java.awt.BorderLayout.NORTH);
		jButtonCopy.setText("Copy Selected");
		jButtonCopy.addActionListener(evt -> copy(false));
		jButtonCopyAll.setText("Copy All");
		jButtonCopyAll.addActionListener(evt -> copy(true));
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonCopy);
		jPanelButtons.add(jButtonCopyAll);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonCopy;
	private javax.swing.JButton jButtonCopyAll;
	private javax.swing.JLabel jLabelDb;
	private javax.swing.JLabel jLabelWs;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelLabels;
	private javax.swing.JTable jTable;
	// End of variables declaration//GEN-END:variables
}
