/*
 * Lists only the project-less entries (project ID 0) among the well block templates, scheme block
 * templates, taxon groups and group sets, each on its own tab, and lets the user multi-select
 * them. The constructor fills all four lists once, and nothing is written to the database here.
 * After the dialog closes with isOK true, the caller reads the picks back either as SQL-style ID
 * lists for the block templates or as ID sets for groups and group sets.
 */
package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.StringJoiner;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;

import model3.SBdb;
import model3.TxGroup;
import model3.TxGroupSet;

/**
 * Chooses which global (no project) well and scheme block templates, taxon groups and group sets
 * go into a new database. After isOK the getters hand back the chosen IDs.
 */
public class DialogSelectGlobals extends JDialog {

	/**
	 * Set only by the OK button. Cancel and closing the window both leave it false, so callers
	 * should check it before reading the getters.
	 */
	public boolean isOK = false;
	/**
	 * The four lists are created at field initialization, before the constructor body runs, so
	 * initComponents can put them straight into tabs. Each model is a DefaultListModel, which the
	 * casts in the constructor and in fill depend on.
	 */
	private final JList<BlockTemplate> jListWellBlocks = new JList<>(new DefaultListModel<>());
	private final JList<BlockTemplate> jListSchemeBlocks = new JList<>(new DefaultListModel<>());
	private final JList<TxGroup> jListGroups = new JList<>(new DefaultListModel<>());
	private final JList<TxGroupSet> jListSets = new JList<>(new DefaultListModel<>());

	public DialogSelectGlobals(Dialog parent, SBdb db, ChartManager chartManager, boolean modal) {
		super(parent, modal);
		initComponents();
		setTitle("Select Global Templates and Groups");
		// If a query fails, the error is reported and the dialog still opens, with the lists
		// holding whatever was added before the failure.
		try {
			fill(jListWellBlocks, chartManager.getBlocks(BlockType.WELL, 0, true));
			fill(jListSchemeBlocks, chartManager.getBlocks(BlockType.SCHEME, 0, true));
			for (TxGroup g : db.getTxGroups())
				if (g.getProjID() == 0)
					((DefaultListModel<TxGroup>) jListGroups.getModel()).addElement(g);
			for (TxGroupSet s : db.getTxGroupSets())
				if (s.getProjID() == 0)
					((DefaultListModel<TxGroupSet>) jListSets.getModel()).addElement(s);
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, db);
		}
	}

	/**
	 * Appends to the list's model only the templates whose project ID is 0, in the order they are
	 * given.
	 */
	private static void fill(JList<BlockTemplate> list, List<BlockTemplate> blocks) {
		DefaultListModel<BlockTemplate> model = (DefaultListModel<BlockTemplate>) list.getModel();
		for (BlockTemplate b : blocks)
			if (b.getProjID() == 0)
				model.addElement(b);
	}

	/** SQL list of IDs, e.g. "(1,5,7)"; "(0)" when none is chosen. */
	private static String idList(List<BlockTemplate> blocks) {
		// The joiner's empty result "()" is never returned, because the isEmpty test below swaps
		// in "(0)" instead. For example, picked templates with IDs 3 and 9 give "(3,9)".
		StringJoiner sj = new StringJoiner(",", "(", ")");
		for (BlockTemplate b : blocks)
			sj.add(Integer.toString(b.getID()));
		return blocks.isEmpty() ? "(0)" : sj.toString();
	}

	public String getSelectedWellBlockIDs() {
		return idList(jListWellBlocks.getSelectedValuesList());
	}

	public String getSelectedSchemeBlockIDs() {
		return idList(jListSchemeBlocks.getSelectedValuesList());
	}

	/** The well and scheme block templates chosen. */
	public String getSelectedBlockTemplateIDs() {
		// Well picks come first, then scheme picks, and the combined list goes through idList, so
		// "(0)" is returned only when neither tab has a selection.
		List<BlockTemplate> all = new java.util.ArrayList<>(jListWellBlocks.getSelectedValuesList());
		all.addAll(jListSchemeBlocks.getSelectedValuesList());
		return idList(all);
	}

	public HashSet<Integer> getSelectedGroupHashSet() {
		// Unlike the ID-list getters, an empty selection gives an empty set here, not a 0 entry.
		HashSet<Integer> set = new HashSet<>();
		for (TxGroup g : jListGroups.getSelectedValuesList())
			set.add(g.getID());
		return set;
	}

	public HashSet<Integer> getSelectedSetHashSet() {
		HashSet<Integer> set = new HashSet<>();
		for (TxGroupSet s : jListSets.getSelectedValuesList())
			set.add(s.getID());
		return set;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jTabbedPane = new javax.swing.JTabbedPane();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jTabbedPane.addTab("Well blocks", new JScrollPane(jListWellBlocks));
		jTabbedPane.addTab("Scheme blocks", new JScrollPane(jListSchemeBlocks));
		jTabbedPane.addTab("Groups", new JScrollPane(jListGroups));
		jTabbedPane.addTab("Group sets", new JScrollPane(jListSets));
		jTabbedPane.setPreferredSize(new java.awt.Dimension(420, 350));
		getContentPane().add(jTabbedPane, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(evt -> {
			isOK = true;
			dispose();
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		// JList's default selection mode allows multiple intervals, which is what makes the
		// Ctrl/Shift-click hint true.
		jPanelButtons.add(new javax.swing.JLabel("Select several with Ctrl/Shift-click"));
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JTabbedPane jTabbedPane;
	// End of variables declaration//GEN-END:variables
}
