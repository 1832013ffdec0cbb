package rensaza;

import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;

import model3.AnalystHeader;
import model3.SBdb;
import model3.Well;

import util.SBException;

/**
 * Picks one of a well's analysis suites (analyst headers); selection is null when cancelled.
 */
public class DialogAnalystHeaders extends SBDialog {

	public AnalystHeader selection = null;
	private final AnalystHeaderTableModel model;
	private final boolean select;

	/**
	 * @param select false to show the suites without choosing one
	 */
	public DialogAnalystHeaders(Frame parent, boolean modal, SBdb sbdb, Well well, boolean select) throws SQLException, SBException {
		super(parent, modal);
		this.select = select;
		model = new AnalystHeaderTableModel(sbdb);
		model.hdrs = well.getAnalystHeaders();
		initComponents();
		setTitle("Analyses : " + well.toString());
		model.setupTable(jTableAnalystHeader);
		jTableAnalystHeader.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (!select) {
			jButtonOK.setVisible(false);
			jButtonCancel.setText("Close");
		}
		getRootPane().setDefaultButton(select ? jButtonOK : jButtonCancel);
	}

	private void initComponents() {
		jScrollPane = new JScrollPane();
		jTableAnalystHeader = new JTable();
		jButtonOK = new JButton();
		jButtonCancel = new JButton();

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
						.addComponent(jButtonOK)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jButtonCancel)))
				.addContainerGap())
		);
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonOK)
					.addComponent(jButtonCancel))
				.addContainerGap())
		);
		pack();
	}

	private void jTableAnalystHeaderMouseClicked(java.awt.event.MouseEvent evt) {
		// A double click on a suite confirms it.
		if (select && evt.getClickCount() > 1 && jTableAnalystHeader.getSelectedRow() >= 0)
			jButtonOKActionPerformed(null);
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
		int row = jTableAnalystHeader.getSelectedRow();
		if (row >= 0)
			selection = model.hdrs.get(row);
		setOK();
	}

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		dispose();
	}

	private JButton jButtonCancel;
	private JButton jButtonOK;
	private JScrollPane jScrollPane;
	private JTable jTableAnalystHeader;
}
