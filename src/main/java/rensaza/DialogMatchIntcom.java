package rensaza;

import com.stratadata.util.depth.DepthUtils;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import model3.InterpHdr;
import model3.Intcom;
import model3.SBdb;
import model3.WellInterp;
import model3.WsWell;

/**
 * The interval comments of a workspace well's version beside those of the matched database well:
 * the selected (or all) workspace comments are copied into the database version (committed).
 */
public class DialogMatchIntcom extends JDialog {

	private static final String[] TITLES = {"Top", "Base", "Comment"};
	/** Data type of interval comments. */
	private static final int INTCOM_TYPE = 18;

	private final SBdb db;
	private final WsWell well;
	private final char units;
	private final InterpHdr hdr;
	private final Set<Integer> dataTypes;
	private final WellInterp wsInterp;
	private WellInterp dbInterp;
	private final IntcomModel wsModel = new IntcomModel();
	private final IntcomModel dbModel = new IntcomModel();

	/** Table of interval comments. */
	private class IntcomModel extends AbstractTableModel {
		List<Intcom> list = new ArrayList<>();

		public int getRowCount() {
			return list.size();
		}

		public int getColumnCount() {
			return TITLES.length;
		}

		@Override
		public String getColumnName(int col) {
			return TITLES[col];
		}

		public Object getValueAt(int row, int col) {
			Intcom c = list.get(row);
			switch (col) {
				case 0: return DepthUtils.convFromM(c.getTopDepth(), units);
				case 1: return DepthUtils.convFromM(c.getBaseDepth(), units);
				default: return c.getComments();
			}
		}
	}

	public DialogMatchIntcom(Frame parent, boolean modal, SBdb db, WsWell well, char units, InterpHdr hdr, Set<Integer> dataTypes)
			throws util.SBException {
		super(parent, modal);
		this.db = db;
		this.well = well;
		this.units = units;
		this.hdr = hdr;
		this.dataTypes = dataTypes;
		this.wsInterp = well.getInterp(hdr.getInterpID());
		initComponents();
		setTitle("Interval Comments : " + well.toString() + " : " + hdr.getDescription());
		refresh();
	}

	private void refresh() {
		wsModel.list = wsInterp != null ? new ArrayList<>(wsInterp.getIntcoms()) : new ArrayList<>();
		dbInterp = null;
		dbModel.list = new ArrayList<>();
		try {
			if (well.getLink() != null && hdr.getLink() != null) {
				dbInterp = well.getLink().getAddInterp(hdr.getLink(), true);
				dbModel.list = new ArrayList<>(dbInterp.getIntcoms());
			}
		} catch (Exception e) {
			FrameRensaza.showStackError("Error loading database comments", e, db);
		}
		wsModel.fireTableDataChanged();
		dbModel.fireTableDataChanged();
	}

	private void copy(boolean all) {
		if (dbInterp == null) {
			JOptionPane.showMessageDialog(this, "Match the well and the version first.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		List<Intcom> toCopy = new ArrayList<>();
		if (all) {
			toCopy.addAll(wsModel.list);
		} else {
			for (int row : jTableWs.getSelectedRows())
				toCopy.add(wsModel.list.get(jTableWs.convertRowIndexToModel(row)));
		}
		try {
			for (Intcom c : toCopy)
				wsInterp.copyIntcom(well.getLink(), c, dbInterp, false);
			db.commit();
			dataTypes.add(INTCOM_TYPE);
			refresh();
		} catch (Exception e) {
			db.doRollback();
			FrameRensaza.showStackError("Error copying comments", e, db);
		}
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jSplitPane = new javax.swing.JSplitPane();
		jTableWs = new javax.swing.JTable(wsModel);
		jTableDb = new javax.swing.JTable(dbModel);
		jPanelButtons = new javax.swing.JPanel();
		jButtonCopy = new javax.swing.JButton();
		jButtonCopyAll = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		javax.swing.JScrollPane wsPane = new javax.swing.JScrollPane(jTableWs);
		wsPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Workspace"));
		javax.swing.JScrollPane dbPane = new javax.swing.JScrollPane(jTableDb);
		dbPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Database"));
		jSplitPane.setLeftComponent(wsPane);
		jSplitPane.setRightComponent(dbPane);
		jSplitPane.setResizeWeight(0.5);
		jSplitPane.setPreferredSize(new java.awt.Dimension(900, 350));
		getContentPane().add(jSplitPane, java.awt.BorderLayout.CENTER);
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
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JSplitPane jSplitPane;
	private javax.swing.JTable jTableDb;
	private javax.swing.JTable jTableWs;
	// End of variables declaration//GEN-END:variables
}
