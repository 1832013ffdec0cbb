/*
 * Lists a well's analysis suites in a table and lets the user add, edit and delete them,
 * optionally also choosing one. The table model gets the list from well.getAnalystHeaders once, in
 * the constructor, and its rows are refreshed with fireTableDataChanged after each change. In
 * select mode OK stores the highlighted suite in the public selection field; otherwise OK is
 * hidden and Cancel reads Close. Each add, edit or delete commits on success, and rolls back and
 * shows the error on failure.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.user.Userdef;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

import model3.AnalystHeader;
import model3.EnvScheme;
import model3.SBdb;
import model3.Well;

import util.SBException;

/**
 * A well's analysis suites (analyst headers): added, edited and deleted (committed), and with
 * select one of them picked; selection is null when cancelled.
 */
public class DialogAnalystHeaders extends SBDialog {

	/**
	 * Stays null unless OK is pressed with a row selected, and is cleared again if the suite it
	 * refers to is deleted.
	 */
	public AnalystHeader selection = null;
	private final AnalystHeaderTableModel model;
	/**
	 * True lets OK or a double click choose a suite; false only manages suites, and a double click
	 * edits instead.
	 */
	private final boolean select;
	private final SBdb sbdb;
	private final Well well;

	/**
	 * @param select false to show the suites without choosing one
	 */
	public DialogAnalystHeaders(Frame parent, boolean modal, SBdb sbdb, Well well, boolean select) throws SQLException, SBException {
		super(parent, modal);
		this.select = select;
		this.sbdb = sbdb;
		this.well = well;
		model = new AnalystHeaderTableModel(sbdb);
		// Edit, delete and OK all use the table's selected row directly as an index into this
		// list.
		model.hdrs = well.getAnalystHeaders();
		initComponents();
		setTitle("Analyses : " + well.toString());
		model.setupTable(jTableAnalystHeader);
		jTableAnalystHeader.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (!select) {
			jButtonOK.setVisible(false);
			jButtonCancel.setText("Close");
		}
		// Enter presses OK when choosing a suite and Close otherwise.
		getRootPane().setDefaultButton(select ? jButtonOK : jButtonCancel);
	}

	private void initComponents() {
		jScrollPane = new JScrollPane();
		jTableAnalystHeader = new JTable();
		jButtonOK = new JButton();
		jButtonCancel = new JButton();
		jButtonAdd = new JButton();
		jButtonEdit = new JButton();
		jButtonDelete = new JButton();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		jTableAnalystHeader.setModel(model);
		jTableAnalystHeader.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jTableAnalystHeaderMouseClicked(evt);
			}
		});
		jScrollPane.setViewportView(jTableAnalystHeader);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});
		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});
		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEditActionPerformed(evt);
			}
		});
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jButtonAdd)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jButtonEdit)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jButtonDelete)
						.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonOK)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jButtonCancel)))
				.addContainerGap())
		);
		// Gives all five buttons one shared width.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAdd, jButtonCancel, jButtonDelete, jButtonEdit, jButtonOK});
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonAdd)
					.addComponent(jButtonEdit)
					.addComponent(jButtonDelete)
					.addComponent(jButtonOK)
					.addComponent(jButtonCancel))
				.addContainerGap())
		);
		pack();
	}

	private void jTableAnalystHeaderMouseClicked(java.awt.event.MouseEvent evt) {
		// A double click on a suite confirms it, or edits it when only managing.
		if (evt.getClickCount() > 1 && jTableAnalystHeader.getSelectedRow() >= 0) {
			if (select)
				jButtonOKActionPerformed(null);
			else
				jButtonEditActionPerformed(null);
		}
	}

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
		edit(null);
	}

	private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {
		int row = jTableAnalystHeader.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Select a suite from the list", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		edit(model.hdrs.get(row));
	}

	/** Asks for the suite's analyst, discipline, number, schemes, comments and colour; hdr null adds one. */
	private void edit(AnalystHeader hdr) {
		try {
			JComboBox<Discipline> disc = new JComboBox<>(Discipline.values());
			// The users as they are now; the analyst is chosen below by matching abbreviations,
			// ignoring case.
			JComboBox<Userdef> analyst = new JComboBox<>(sbdb.getUsers().toArray(new Userdef[0]));
			JSpinner number = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
			// abnIDs runs parallel to the abund combo: index 0 is "<None>" with id 0, and each
			// later index holds the id of the scheme at the same combo index. Schemes with ids 5
			// and 8 give [0, 5, 8], so choosing the second scheme (index 2) stores 8.
			List<Integer> abnIDs = new ArrayList<>(List.of(0));
			JComboBox<String> abund = new JComboBox<>(new String[] {"<None>"});
			for (AbundanceScheme a : sbdb.getAbundanceSchemeService().getAllAbundanceSchemes()) {
				abnIDs.add(a.getAbnSchID());
				abund.addItem(a.getName());
			}
			// The same parallel layout for environment schemes, with id 0 standing for "<None>".
			List<Integer> envIDs = new ArrayList<>(List.of(0));
			JComboBox<String> env = new JComboBox<>(new String[] {"<None>"});
			for (EnvScheme e : sbdb.getEnvSchemes()) {
				envIDs.add(e.getID());
				env.addItem(e.getName());
			}
			JTextField comments = new JTextField(30);
			JButton colour = new JButton("Colour...");
			// The colour is kept as the button's foreground and read back from it on save; a new
			// suite starts black.
			colour.setForeground(hdr == null ? Color.BLACK : hdr.getColour());
			colour.addActionListener(e -> {
				Color c = JColorChooser.showDialog(this, "Suite colour", colour.getForeground());
				if (c != null)
					colour.setForeground(c);
			});
			// A new suite defaults to the current user as analyst and an edited one to its stored
			// analyst; if several users match, the last one wins.
			String abr = hdr == null ? sbdb.getUser().getAbr() : hdr.getAnalyst();
			for (int i = 0; i < analyst.getItemCount(); i++)
				if (analyst.getItemAt(i).getAbr().equalsIgnoreCase(abr))
					analyst.setSelectedIndex(i);
			if (hdr != null) {
				disc.setSelectedItem(hdr.getDiscipline());
				number.setValue(hdr.getAnalyNumber());
				// indexOf gives -1 for an id not among the listed schemes, and Math.max turns that
				// into 0, "<None>".
				abund.setSelectedIndex(Math.max(0, abnIDs.indexOf(hdr.getAbnSchID())));
				env.setSelectedIndex(Math.max(0, envIDs.indexOf(hdr.getEnvSchID())));
				comments.setText(hdr.getComments());
			}
			JPanel panel = new JPanel(new GridLayout(0, 2, 6, 4));
			panel.add(new JLabel("Discipline:"));
			panel.add(disc);
			panel.add(new JLabel("Analyst:"));
			panel.add(analyst);
			panel.add(new JLabel("Suite No.:"));
			panel.add(number);
			panel.add(new JLabel("Abundance scheme:"));
			panel.add(abund);
			panel.add(new JLabel("Environment scheme:"));
			panel.add(env);
			panel.add(new JLabel("Comments:"));
			panel.add(comments);
			panel.add(new JLabel("Colour:"));
			panel.add(colour);
			if (JOptionPane.showConfirmDialog(this, panel, hdr == null ? "Add suite" : "Edit suite",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
				return;
			// If either combo has no selection, for example when there are no users, the method
			// returns without saving.
			if (analyst.getSelectedItem() == null || disc.getSelectedItem() == null)
				return;
			String newAbr = ((Userdef) analyst.getSelectedItem()).getAbr();
			char discID = ((Discipline) disc.getSelectedItem()).getChar();
			int no = (Integer) number.getValue();
			// Analyst, discipline and number together identify a suite. A different suite with the
			// same key blocks the save, while a match on hdr itself (compared by identity) lets an
			// unchanged key be saved again.
			AnalystHeader existing = well.getAnalystHeader(newAbr, discID, no, false);
			if (existing != null && existing != hdr) {
				JOptionPane.showMessageDialog(this, "That suite already exists.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			int abnSchID = abnIDs.get(abund.getSelectedIndex());
			int envSchID = envIDs.get(env.getSelectedIndex());
			// On add, hdr is replaced by the new header so its row can be found and selected after
			// the refresh.
			if (hdr == null)
				hdr = well.addAnalystHeader(newAbr, discID, no, null, null, null, null, comments.getText(), envSchID, abnSchID, colour.getForeground());
			else
				well.updateAnalystHeader(hdr, newAbr, discID, no, comments.getText(), envSchID, abnSchID, colour.getForeground());
			// The commit comes before the refresh and the notifications, so anything rereading the
			// database sees the stored suite.
			sbdb.commit();
			model.fireTableDataChanged();
			// Reselects the added or edited suite by its position in the refreshed list.
			int row = model.hdrs.indexOf(hdr);
			jTableAnalystHeader.setRowSelectionInterval(row, row);
			well.setDataChanged();
			well.notifyObservers(hdr);
		} catch (SQLException | SBException | RuntimeException e) {
			sbdb.doRollback();
			FrameRensaza.showStackError("Error storing suite", e, sbdb);
		}
	}

	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {
		int row = jTableAnalystHeader.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Select a suite from the list", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		AnalystHeader hdr = model.hdrs.get(row);
		try {
			// Counts the well's analyses whose header is this suite, by identity, for the
			// confirmation text only.
			int n = 0;
			for (model3.Smpdtl d : well.getAnalyses((Discipline) null, null, 0))
				if (d.getHeader() == hdr)
					n++;
			if (JOptionPane.showConfirmDialog(this, "Delete suite " + hdr + " with its " + n + " analyses ("
					+ well.getAnalysesOccs(hdr) + " with occurrences)?", getTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;
			// Removes the suite's analyses; the commit follows only if this returns without an
			// exception.
			well.deleteAnalyses(hdr);
			sbdb.commit();
			// A selection that refers to the deleted suite is dropped, leaving it null.
			if (selection == hdr)
				selection = null;
			model.fireTableDataChanged();
			well.setDataChanged();
			// Notified with no argument, whereas edit passes the changed header.
			well.notifyObservers();
		} catch (SQLException | SBException | RuntimeException e) {
			sbdb.doRollback();
			FrameRensaza.showStackError("Error deleting suite", e, sbdb);
		}
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
		int row = jTableAnalystHeader.getSelectedRow();
		// With no row selected, selection keeps its current value, so a caller may get null.
		if (row >= 0)
			selection = model.hdrs.get(row);
		setOK();
	}

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		// Only disposes; selection is left unchanged.
		dispose();
	}

	private JButton jButtonAdd;
	private JButton jButtonCancel;
	private JButton jButtonDelete;
	private JButton jButtonEdit;
	private JButton jButtonOK;
	private JScrollPane jScrollPane;
	private JTable jTableAnalystHeader;
}
