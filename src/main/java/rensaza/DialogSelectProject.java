/*
 * Lets the user pick a database project from a list and also add, edit, delete or inspect
 * projects. Both constructors store the database and chart manager, build the form, then call
 * init, which fills the list model from sbdb.getProjects and enables or hides buttons according to
 * allowAdd, chartManager and write permission. OK, a double-click or an added project put a
 * Project into selection, which getProject and getSelection both return. Changes are committed
 * through sbdb, and the delete path also removes the project's chart data through the chart
 * manager, rolling back when a step fails.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import jsbchart.core.ChartManager;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBRestrictable;
import model3.SBdb;
import model3.project.Project;

import org.jdesktop.layout.GroupLayout;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Select a project list.
 */
public class DialogSelectProject extends javax.swing.JDialog {

	/**
	 * Database handle used for listing, adding, editing, deleting and committing projects.
	 */
	private final SBdb sbdb;
	/**
	 * Used only by the delete handler; when null the Delete button is hidden, so that handler,
	 * which dereferences it, cannot be clicked.
	 */
	private final ChartManager chartManager;
	/**
	 * Backs jListProjects; initProjectList appends to it and update clears it first.
	 */
	private final DefaultListModel model = new DefaultListModel();
	/**
	 * Dialog result, null until OK or Add stores a project.
	 */
	Project selection = null;

	/**
	 * When false, init disables the Add button.
	 */
	private final boolean allowAdd;

	/** Creates new DialogSelectProject */
	public DialogSelectProject(Frame parent, boolean modal, SBdb sbdb, boolean allowAdd, ChartManager chartManager) throws SQLException, SBException {
		super(parent, modal);
		this.sbdb = sbdb;
		this.chartManager = chartManager;
		this.allowAdd = allowAdd;
		initComponents();
		init();
	}

	/** Creates new DialogSelectProject.  This hides the delete button. */
	public DialogSelectProject(JDialog parent, boolean modal, SBdb sbdb) throws SQLException, SBException {
		// This form has no chart manager, so init hides Delete; Add stays enabled unless the
		// database denies writes.
		super(parent, modal);
		this.sbdb = sbdb;
		allowAdd = true;
		chartManager = null;
		initComponents();
		init();
	}

	/**
	 * Reloads the list after a change and tries to reselect the value that was selected before,
	 * using the list's own matching, so a deleted project leaves no selection.
	 */
	private void update() throws SQLException, SBException {
		Object pSelection = jListProjects.getSelectedValue();
		// Clearing first keeps initProjectList from appending a second copy of every project.
		model.clear();
		initProjectList();
		jListProjects.repaint();
		if (pSelection != null) {
			jListProjects.setSelectedValue(pSelection, true);
		}
	}

	/**
	 * Must run after initComponents because it uses the list and buttons created there; the write
	 * check comes last so it can disable buttons the earlier checks left enabled.
	 */
	private void init() throws SQLException {
		setTitle("Project : Select");
		initProjectList();
		getRootPane().setDefaultButton(jButtonClose);
		jListProjects.updateUI();
		if (!allowAdd) {
			jButtonAdd.setEnabled(false);
		}
		if (chartManager == null) {
			jButtonDelete.setVisible(false);
		}
		// Without write permission Add, Edit and Delete are all disabled, whatever allowAdd was.
		if (!SBRestrictable.canWrite(sbdb)) {
			jButtonAdd.setEnabled(false);
			jButtonEdit.setEnabled(false);
			jButtonDelete.setEnabled(false);
		}
	}

	/**
	 * Appends projects in the order getProjects returns them; a runtime failure is shown to the
	 * user and leaves whatever was added before it.
	 */
	private void initProjectList() {
		try {
			List<Project> projects = sbdb.getProjects();
			for (Project p : projects) {
				model.addElement(p);
			}
		} catch (RuntimeException e) {
			SbugsExceptionHandler.showStackError(e, this);
		}
	}

	public Project getProject() {
		return selection;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	//GEN-BEGIN:initComponents
	private void initComponents() {
		// Creates the list and seven buttons, connects each to its handler, and lays out the list
		// on the left with the buttons stacked on the right.
		jButtonAdd = new javax.swing.JButton();
		jButtonEdit = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		jListProjects = new javax.swing.JList();
		jButtonOK = new javax.swing.JButton();
		jButtonHelp = new javax.swing.JButton();
		jButtonAbout = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(300, 300));
		jButtonAdd.setFont(jButtonAdd.getFont());
		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		jButtonEdit.setFont(jButtonEdit.getFont());
		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEditActionPerformed(evt);
			}
		});

		jButtonDelete.setFont(jButtonDelete.getFont());
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});

		jButtonClose.setFont(jButtonClose.getFont());
		jButtonClose.setText("Cancel");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});

		// The list reads from the shared model, so model changes show up without rebuilding the
		// list.
		jListProjects.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
		jListProjects.setModel(model);
		// Clicks are forwarded so a double-click can act as OK.
		jListProjects.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jListProjectsMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(jListProjects);

		jButtonOK.setFont(jButtonOK.getFont());
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonHelp.setFont(jButtonHelp.getFont());
		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		jButtonAbout.setText("About...");
		jButtonAbout.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAboutActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonDelete, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 92, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonAdd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createParallelGroup(GroupLayout.LEADING)
						.add(jButtonHelp, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(jButtonClose, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(jButtonAbout)
						.add(jButtonOK, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonEdit, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 94, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addContainerGap())
		);
		// All seven buttons share the width of the widest one.
		layout.linkSize(new java.awt.Component[] {jButtonAbout, jButtonAdd, jButtonClose, jButtonDelete, jButtonEdit, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.TRAILING)
					.add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE)
					.add(layout.createSequentialGroup()
						.add(jButtonAdd)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonEdit)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonDelete)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonAbout)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(jButtonOK)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonHelp)
						.add(7, 7, 7)
						.add(jButtonClose)))
				.addContainerGap())
		);
		pack();
	}
	//GEN-END:initComponents

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
		// The value is stored before the null check, so pressing OK with nothing picked sets
		// selection to null and keeps the dialog open.
		selection = (Project) jListProjects.getSelectedValue();
		if (selection == null) {
			JOptionPane.showMessageDialog(this, "No project selected", getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		dispose();
	}

	private void jListProjectsMouseClicked(java.awt.event.MouseEvent evt) {
		// A click count above one counts as OK; the event is passed as null because the OK handler
		// does not read it.
		if (evt.getClickCount() > 1) {
			jButtonOKActionPerformed(null);
		}
	}

	private void jButtonEditActionPerformed(ActionEvent evt) {
		try {
			// Edit changes the existing Project object in place rather than reloading the list.
			Project project = (Project) jListProjects.getSelectedValue();
			if (project == null) {
				JOptionPane.showMessageDialog(this, "No project selected", getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Prefills the edit form with the project's current name and description.
			DialogProject dialog = new DialogProject(this, "Project : Edit", project.getName(), project.getDescription(), true);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK()) {
				// update writes the new values through sbdb, commit makes them permanent, and
				// repaint redraws the list so the changed entry shows without reloading the model.
				project.update(sbdb, dialog.getProjectName(), dialog.getDescr());
				sbdb.commit();
				jListProjects.repaint();
			}
		} catch (SBPermissionException | SQLException e) {
			SbugsExceptionHandler.showStackError(e, this);
		}
	}

	private void jButtonAddActionPerformed(ActionEvent evt) {
		// Null name and description leave the form empty for a new project.
		DialogProject dialog = new DialogProject(this, "Project : Add", null, null, true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.isOK()) {
			try {
				// On success the new project becomes the selection and this dialog closes at once;
				// validation or permission failures show a warning and keep it open so the user
				// can try again.
				selection = sbdb.addProject(dialog.getProjectName(), dialog.getDescr());
				sbdb.commit();
				dispose();
			} catch (InvalidFieldException | SBPermissionException e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
			} catch (SQLException sql) {
				SbugsExceptionHandler.showStackError(sql, this);
			}
		}
	}

	private void jButtonDeleteActionPerformed(ActionEvent evt) {
		// Delete needs a selected project and uses chartManager without a null check, since the
		// button is hidden when it is null.
		Project project = (Project) jListProjects.getSelectedValue();
		if (project == null) {
			JOptionPane.showMessageDialog(this, "No project selected", getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			try {
				// The chart manager can refuse deletion; its message is shown and nothing is
				// changed.
				chartManager.checkProjectDelete(project.getID());
			} catch (InvalidFieldException ife) {
				JOptionPane.showMessageDialog(this, "Can't delete project:\n" + ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}

			// Counts what belongs to the project so the confirmation can list it; for example 1
			// taxon group and 3 charts add the lines "1 taxon group" and "3 chart templates", with
			// the plural only for counts above one.
			int nGroups = sbdb.getTxGroups(project.getID(), false).size();
			int nSets = sbdb.getTxGroupSets(project.getID(), false).size();
			int nCharts = chartManager.getnElements("CHART", "chart_id", project.getID());
			int nBlocks = chartManager.getnElements("CHTBLOCK", "block_id", project.getID());
			int nPanels = chartManager.getnElements("CHTPANL", "panel_id", project.getID());
			int nCorr = chartManager.getnElements("CHARTCORR", "corrsch_id", project.getID());
			String delMsg = "Delete project: '" + project + "'?"
					+ "\n(This will not delete the project's wells.)";
			if (nGroups > 0 || nSets > 0 || nCharts > 0 || nBlocks > 0 || nPanels > 0 || nCorr > 0) {
				delMsg += "\n\n'" + project + "' also contains: ";
				delMsg += nGroups > 0 ? "\n" + nGroups + " taxon group" + (nGroups > 1 ? "s" : "") : "";
				delMsg += nSets > 0 ? "\n" + nSets + " group set" + (nSets > 1 ? "s" : "") : "";
				delMsg += nCharts > 0 ? "\n" + nCharts + " chart template" + (nCharts > 1 ? "s" : "") : "";
				delMsg += nBlocks > 0 ? "\n" + nBlocks + " block template" + (nBlocks > 1 ? "s" : "") : "";
				delMsg += nPanels > 0 ? "\n" + nPanels + " panel template" + (nPanels > 1 ? "s" : "") : "";
				delMsg += nCorr > 0 ? "\n" + nCorr + " correlation template" + (nCorr > 1 ? "s" : "") : "";
				delMsg += "\n\nThese items can be deleted or made global."
						+ "\nIf you continue, you will be given an option for each.";
			}

			// Any answer but Yes, including closing the box, stops before anything is changed.
			if (JOptionPane.showConfirmDialog(this, delMsg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			}

			// When the project owns any such items, a second dialog asks for each kind whether to
			// delete it or make it global.
			if (nGroups > 0 || nSets > 0 || nCharts > 0 || nBlocks > 0 || nPanels > 0 || nCorr > 0) {
				DialogDeleteProject dialog = new DialogDeleteProject(this, true, nGroups, nSets, nCharts, nBlocks, nPanels, nCorr);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (!dialog.isOK()) {
					return;
				}
				ArrayList<String> readOnlyChartElements = new ArrayList<>();
				// A true result means some chosen chart elements are read-only for this user;
				// their names are collected into the list and deletion stops before any write.
				if (chartManager.getProjectReadOnlyElements(project.getID(), readOnlyChartElements, dialog.deletePanels, dialog.deleteBlocks, dialog.deleteCharts, dialog.deleteCorr)) {
					String msg = "As a non Super User, you can't delete these project chart elements, because they are read-only: ";
					for (String s : readOnlyChartElements) {
						msg += "\n" + s;
					}
					JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					// Chart rows go first, then the project with its groups and sets, and the
					// in-memory chart model last; a failure at any step rolls back the database
					// work before it is committed.
					chartManager.deleteProjectDB(project.getID(), dialog.deletePanels, dialog.deleteBlocks, dialog.deleteCharts, dialog.deleteCorr);
					// A null deleteGroups or deleteSets counts as false.
					sbdb.deleteProject(project.getID(), dialog.deleteGroups == null ? false : dialog.deleteGroups, dialog.deleteSets == null ? false : dialog.deleteSets);
					chartManager.deleteProjectModel(project.getID(), dialog.deletePanels, dialog.deleteBlocks, dialog.deleteCharts, dialog.deleteCorr);
				} catch (InvalidFieldException | SBException e) {
					sbdb.doRollback();
					JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				} catch (RuntimeException re) {
					sbdb.doRollback();
					// Runtime errors are rolled back as well, but reported through StackError
					// instead of the exception handler used elsewhere.
					StackError.showStackError("Error deleting: ", re);
					return;
				}
			} else {
				// No groups, sets, etc. in this project -- delete regular way.
				sbdb.deleteProject(project.getID(), false, false);
			}
			// One commit covers every deletion above, and update then reloads the list without the
			// deleted project.
			sbdb.commit();
			update();
		} catch (SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException | SBException sql) {
			// Other database failures roll back any partial deletion before the stack trace is
			// shown.
			sbdb.doRollback();
			SbugsExceptionHandler.showStackError(sql, this);
		}
	}

	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
		// Closes without changing selection.
		dispose();
	}

	private void jButtonHelpActionPerformed(ActionEvent evt) {
		// Opens the help page on projects by its file name.
		HelpUtils.openHelp("howtouseprojects.html");
	}

	private void jButtonAboutActionPerformed(ActionEvent evt) {
		// About needs a selection and shows database information for that project's ID.
		Project project = (Project) jListProjects.getSelectedValue();
		if (project == null) {
			JOptionPane.showMessageDialog(this, "No project selected", getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			DialogDBInfo dialog = new DialogDBInfo(this, true, sbdb, project.getID());
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (SQLException e) {
			SbugsExceptionHandler.showStackError("Error getting database info", e, this);
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAbout;
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonEdit;
	private javax.swing.JButton jButtonHelp;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JList jListProjects;
	private javax.swing.JScrollPane jScrollPane1;
	// End of variables declaration//GEN-END:variables

	public Project getSelection() {
		// Returns the same field as getProject.
		return selection;
	}
}
