/*
 * Runs a dialog that searches panel templates by type, name and project, then acts on the table
 * rows the user selects: edit, properties, permissions, usages, similar templates, compare, merge,
 * delete and export. A search fills the shared TableModelPanelTemplates through
 * ChartManager.searchPanels. Each action button reads the selection from jTablePanels, converts
 * view rows to model rows and picks PanelTemplate objects out of model.getTemplates(). Database
 * changes are committed through sbdb once they succeed, and some failures roll back. The table is
 * then refreshed from the edited list, and the chosen type is kept in a static field for the next
 * dialog.
 */
package rensaza;

import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableRowSorter;

import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelType;

import rensaza.chart.properties.DialogPanelProperties;
import rensaza.list.RestrictableProjectListCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.SBdb;
import model3.project.Project;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * A Swing dialog whose rows are the templates from the last search; delete and merge edit that
 * list in place, so the table refreshes without searching again.
 */
public class DialogPanelTemplates extends javax.swing.JDialog
{
	/**
	 * Limit passed to SB.lenField on every key typed in the name field; a beep follows whenever
	 * that call returns true.
	 */
	private static final int NAMELEN = 150;
	/**
	 * First entry of the type combo; the search handler compares the selected item to it by
	 * identity, which holds because this same constant object is inserted into typeModel.
	 */
	private static final String ALL_STRING = "All types";
	/**
	 * Fixed first entries of the project combo, also matched by identity in the search: PROJ_ALL
	 * gives a null project ID and PROJ_GLOABL gives 0.
	 */
	private static final String PROJ_ALL = "All", PROJ_GLOABL = "Global";

    /**
     * Shared by every instance of the dialog; written only by the Close handler (which the Usages
     * handler also calls) and read by initTypeCombo. Closing through the window frame disposes
     * without storing it, because DISPOSE_ON_CLOSE skips that handler.
     */
    private static Object lastType = null;


	/**
	 * Holds ALL_STRING at index 0 followed by each PanelType; created at field initialisation so
	 * it exists before initComponents attaches it to the combo.
	 */
	private final DefaultComboBoxModel typeModel = new DefaultComboBoxModel();
	private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
	/**
	 * Owns the template list behind the table; once the sorter reorders rows, view indexes differ
	 * from indexes into this list, so every lookup converts them first.
	 */
	private final TableModelPanelTemplates model;
	private final FrameChart parent;
	private final ChartManager chartManager;
	private final SBdb sbdb;

	/**
	 * Order matters: the model must be assigned before initComponents, which calls
	 * jTablePanels.setModel(model), and init must run after it because it uses the components it
	 * creates.
	 */
	public DialogPanelTemplates(FrameChart parent, boolean modal, SBdb sbdb, ChartManager chartManager)
	{
        super(parent, modal);
        this.parent = parent;
        this.sbdb = sbdb;
		this.chartManager = chartManager;
		this.model = new TableModelPanelTemplates(sbdb, chartManager);

        initComponents();
		init();
	}

	private void init()
    {
		setTitle("Panel Template Manager");
		// Makes Enter anywhere in the dialog, such as in the name field, run a search.
		getRootPane().setDefaultButton(jButtonSearch);
		initTypeCombo();
		initProjectCombo();
		model.setupTable(jTablePanels);

		// Sorting is view-only. For example, after a descending sort view row 0 may be model row
		// 5, so handlers call convertRowIndexToModel.
		jTablePanels.setRowSorter(new TableRowSorter(model));
		new ColumnSortResetHandler(jTablePanels).attach();


		// custom renderer to show icon in type combo
		jComboBoxType.setRenderer(new ListCellRenderer()
		{
			// A single label is reused for every cell, so each call must reset icon, text and
			// colours; otherwise a previous item's icon or highlight would remain on the next cell
			// drawn.
			private final JLabel label = new JLabel();

			{
				label.setBorder(new EmptyBorder(2, 2, 2, 2));
				label.setOpaque(true);
			}

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// ALL_STRING gets no icon, which also clears an icon left on the shared label by
				// the previous cell.
				if (value instanceof PanelType)
					label.setIcon(((PanelType) value).getIcon());
				else
					label.setIcon(null);
				label.setText(value.toString());
				label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
				label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
				return label;
			}
		});
    }

	/**
	 * Adds every PanelType, then puts ALL_STRING in front.
	 */
	private void initTypeCombo()
	{
		for (PanelType t : PanelType.values())
			typeModel.addElement(t);
		// Inserting at index 0 does not move the selection. DefaultComboBoxModel already selected
		// the first PanelType when it was added to the empty model, so the explicit selection
		// below is what lands on ALL_STRING.
		typeModel.insertElementAt(ALL_STRING, 0);

		// A remembered lastType is reselected by equality; a stored ALL_STRING matches the same
		// constant here.
		if (lastType != null)
			jComboBoxType.setSelectedItem(lastType);
		else
			jComboBoxType.setSelectedIndex(0);
	}

	private void initProjectCombo()
	{
		// The two fixed entries go first, so they stay at the top and "All" is selected by
		// default, as the first element added to an empty DefaultComboBoxModel.
		projectModel.addElement(PROJ_ALL);
		projectModel.addElement(PROJ_GLOABL);

		try
		{
			// Any further entries come from the database; search treats those that are Project
			// objects as specific projects.
			sbdb.loadProjectCombo(projectModel, false);
		}
		catch (SQLException sql)
		{
			// On a database error the error is shown and the combo keeps the fixed entries, so
			// searching stays possible.
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}

	}


    /**
     * Builds the components, wires each listener to its handler method and lays them out; it runs
     * once, from the constructor, before init.
     */
    private void initComponents()
    {
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTablePanels = new JTable();
        jLabel1 = new JLabel();
        jComboBoxType = new JComboBox();
        jTextFieldName = new JTextField();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jComboBoxProject = new JComboBox();
        jButtonDelete = new JButton();
        jButtonSimilar = new JButton();
        jButtonUsages = new JButton();
        jButtonMerge = new JButton();
        jButtonClose = new JButton();
        jButtonEdit = new JButton();
        jButtonSearch = new JButton();
        jButtonProperties = new JButton();
        jButtonPermissions = new JButton();
        jSeparator1 = new JSeparator();
        jButtonHelp = new JButton();
        jButtonCompare = new JButton();
        jSeparator2 = new JSeparator();
        jButtonExport = new JButton();

        jLabel2.setText("jLabel2");

        // Closing by the frame disposes the dialog without passing through
        // jButtonCloseActionPerformed, so lastType is left unchanged in that case.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Relies on model having been assigned in the constructor before this method runs.
        jTablePanels.setModel(model);
        jScrollPane1.setViewportView(jTablePanels);

        jLabel1.setText("Type:");

        jComboBoxType.setMaximumRowCount(15);
        jComboBoxType.setModel(typeModel);

        jTextFieldName.setText("%");
        jTextFieldName.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent evt)
			{
				jTextFieldNameFocusGained(evt);
			}
		});
        jTextFieldName.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldNameKeyTyped(evt);
			}
		});

        jLabel3.setText("Name:");

        jLabel4.setText("Project:");

        jComboBoxProject.setMaximumRowCount(30);
        jComboBoxProject.setModel(projectModel);

        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonDeleteActionPerformed(evt);
			}
		});

        jButtonSimilar.setText("Find similar...");
        jButtonSimilar.setMargin(new Insets(2, 10, 2, 10));
        jButtonSimilar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonSimilarActionPerformed(evt);
			}
		});

        jButtonUsages.setText("Find usages...");
        jButtonUsages.setMargin(new Insets(2, 10, 2, 10));
        jButtonUsages.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonUsagesActionPerformed(evt);
			}
		});

        jButtonMerge.setText("Merge");
        jButtonMerge.setToolTipText("Merge selected panels");
        jButtonMerge.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonMergeActionPerformed(evt);
			}
		});

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonCloseActionPerformed(evt);
			}
		});

        jButtonEdit.setText("Edit...");
        jButtonEdit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonEditActionPerformed(evt);
			}
		});

        jButtonSearch.setText("Search");
        jButtonSearch.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonSearchActionPerformed(evt);
			}
		});

        jButtonProperties.setText("Properties...");
        jButtonProperties.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonPropertiesActionPerformed(evt);
			}
		});

        jButtonPermissions.setText("Permissions...");
        jButtonPermissions.setMargin(new Insets(2, 8, 2, 8));
        jButtonPermissions.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonPermissionsActionPerformed(evt);
			}
		});

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonHelpActionPerformed(evt);
			}
		});

        jButtonCompare.setText("Compare...");
        jButtonCompare.setToolTipText("Compare selected panels' properties side-by-side");
        jButtonCompare.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonCompareActionPerformed(evt);
			}
		});

        jButtonExport.setText("Export...");
        jButtonExport.setToolTipText("Export selected templates to SBG file");
        jButtonExport.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonExportActionPerformed(evt);
			}
		});

        // Horizontally: right-aligned labels, then a column of fields (project combo preferred at
        // 240) with the Search button beside it, the table below, and a column of buttons on the
        // right. That button group is non-resizable with each button's maximum at Short.MAX_VALUE,
        // so the buttons share one width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel3)
                            .addComponent(jLabel4))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jComboBoxProject, 0, 240, Short.MAX_VALUE)
                            .addComponent(jTextFieldName)
                            .addComponent(jComboBoxType, 0, -1, Short.MAX_VALUE))
                        .addGap(18, 18, 18)
                        .addComponent(jButtonSearch)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 494, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonMerge, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonSimilar, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonDelete, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonUsages, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonProperties, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonPermissions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator1)
                    .addComponent(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonCompare, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator2)
                    .addComponent(jButtonExport, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically: the three search rows, then the table beside the button stack. Separators
        // are fixed at 10 pixels, and the stretchable gap before Help pushes Help and Close to the
        // bottom.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxType, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxProject, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(jButtonSearch))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonEdit)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonProperties)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonPermissions)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonUsages)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSimilar)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCompare)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonMerge)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonExport)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
                .addContainerGap())
        );

        pack();
    }

	/**
	 * Moves the caret to the start whenever the name field gains focus.
	 */
	private void jTextFieldNameFocusGained(FocusEvent evt)
	{
		jTextFieldName.setCaretPosition(0);
	}

	/**
	 * Runs for each typed key; the length check against NAMELEN is left to SB.lenField, and this
	 * method only beeps on its true result.
	 */
	private void jTextFieldNameKeyTyped(KeyEvent evt)
	{
		if (SB.lenField(jTextFieldName, NAMELEN, evt))
			getToolkit().beep();
	}

	/**
	 * Stores the type selection before disposing so the next dialog opened reselects it.
	 */
	private void jButtonCloseActionPerformed(ActionEvent evt)
	{
		lastType = jComboBoxType.getSelectedItem();
		dispose();
	}

	/**
	 * Turns the three search fields into arguments for ChartManager.searchPanels, replaces the
	 * model's list with the result and redraws the table.
	 */
	private void jButtonSearchActionPerformed(ActionEvent evt)
	{
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Object o = jComboBoxType.getSelectedItem();
			List<PanelTemplate> l = new LinkedList();
			Object pItem = jComboBoxProject.getSelectedItem();
			Integer projID = null;
			// Project mapping: a Project item gives its ID, "Global" gives 0 and "All" gives null.
			if (pItem instanceof Project)
				projID = ((Project)pItem).getID();
			else if (pItem == PROJ_GLOABL)
				projID = 0;
			// ALL_STRING is passed as a null type; any other item is a PanelType.
			l.addAll(chartManager.searchPanels(o == ALL_STRING ? null : (PanelType) o, jTextFieldName.getText(), projID));
			model.setTemplates(l);
			model.fireTableDataChanged();
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		catch (SBException sbe)
		{
			StackError.showStackError("Error", sbe);
		}
		catch (RuntimeException re)
		{
			StackError.showStackError("", re);
		}
		finally
		{
			// Restores the cursor on every path, including after each caught error.
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Edits the name, comments and project of the first selected row through DialogChartDesc.
	 */
	private void jButtonEditActionPerformed(ActionEvent evt)
	{
		if (jTablePanels.getSelectedRowCount() == 0)
		{
			JOptionPane.showMessageDialog(this, "Select a template", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		PanelTemplate templ = model.getTemplates().get(
			jTablePanels.convertRowIndexToModel(jTablePanels.getSelectedRow()));
		try
		{
			// Whether the template may be written is worked out here and handed to the dialog.
			DialogChartDesc dialog = new DialogChartDesc(this, sbdb, templ, templ.canWrite(sbdb, null), false);
			dialog.restrictProjectToProject(templ.getProjID(), true);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// Commits only when the dialog was accepted and updateDescr returns true; otherwise
			// nothing is committed and the table is left as it was.
			if (dialog.isOK() && templ.updateDescr(sbdb, dialog.name, dialog.comments, dialog.projID))
			{
				sbdb.commit();
				model.fireTableDataChanged();
			}
		}
		catch (InvalidFieldException ife)
		{
            JOptionPane.showMessageDialog(this, ife.getMessage(), "Edit Panel Template", JOptionPane.WARNING_MESSAGE);
		}
		catch (SBPermissionException | SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
	}

	/**
	 * Lists the block templates that use the selected panel template and lets the user open some
	 * of them in the parent frame.
	 */
	private void jButtonUsagesActionPerformed(ActionEvent evt)
	{
		if (jTablePanels.getSelectedRowCount() == 0)
		{
			JOptionPane.showMessageDialog(this, "Select a template", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		PanelTemplate templ = model.getTemplates().get(
			jTablePanels.convertRowIndexToModel(jTablePanels.getSelectedRow()));
		try
		{
			// With no using blocks, an information message is shown and no dialog opens.
			List<BlockTemplate> blocks = chartManager.searchBlocks(templ.getID());
            if (blocks.isEmpty())
            {
                JOptionPane.showMessageDialog(this, "This panel is not used in any blocks.", "Find Panel Usages", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

			templ.resetNusages();
			DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, chartManager, new LinkedList(blocks));
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);

			// user wants to jump to one or more selected templates
			if (dialog.selection != null)
			{
				// A non-null selection means the user chose blocks to open; the parent opens them
				// and this dialog closes through the Close handler, which also stores lastType.
				parent.openTemplates(dialog.selection);
				jButtonCloseActionPerformed(null);
			}

			// Redraws the rows after the usage dialog, whatever the user chose.
			model.fireTableDataChanged();
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
	}

	/**
	 * Deletes the selected templates after filtering out sole defaults and asking for
	 * confirmation. Each deletion is committed separately, so earlier deletions stay even if a
	 * later one fails.
	 */
	private void jButtonDeleteActionPerformed(ActionEvent evt)
	{
		if (jTablePanels.getSelectedRowCount() == 0)
		{
			JOptionPane.showMessageDialog(this, "Select a template", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// build list of chosen templates
		ArrayList<PanelTemplate> templs = new ArrayList();
		// Each selected view row is converted to a model row before the template is read.
		for (Integer i : jTablePanels.getSelectedRows())
		{
			PanelTemplate template = model.getTemplates().get(jTablePanels.convertRowIndexToModel(i));
			try
			{
				// skip (and warn the user) if this template is used as a Default for any PanelType and there's no other one to take its place
				if (template.isDefaultTemplate() && chartManager.isUniquelyDefaultPanelTemplate(template.getID()))
				{
					JOptionPane.showMessageDialog(this, "You can't delete the default template: " + template.getName(), getTitle(), JOptionPane.WARNING_MESSAGE);
					continue;
				}
			}
			catch (SQLException | SBException e)
			{
				FrameRensaza.showStackError("Error", e, sbdb);
			}

			templs.add(model.getTemplates().get(jTablePanels.convertRowIndexToModel(i)));
		}
		// Nothing is left when every selected template was a sole default, so no confirmation is
		// asked.
		if (templs.isEmpty())
			return;

		// confirm delete
		int opt = JOptionPane.showConfirmDialog(this, "Really delete " +
			(templs.size() == 1 ? "this template?" : "these " + templs.size() + " templates?"),
			getTitle(), JOptionPane.YES_NO_OPTION);
		// Any answer other than Yes, including closing the confirmation box, cancels the whole
		// delete.
		if (opt != JOptionPane.YES_OPTION) return;

		int nDeleted = 0;
		try
		{
			for (PanelTemplate templ : templs)
			{
				try
				{
					// A template leaves the model list only after its delete is committed. An
					// SBException skips just that template with a warning and the loop goes on to
					// the next.
					chartManager.deletePanelTemplate(templ.getID());
					sbdb.commit();
					model.getTemplates().remove(templ);
					++nDeleted;
				}
				catch (SBException sbe)
				{
					JOptionPane.showMessageDialog(this, "Can't delete '" + templ.getName() + "':\n" + sbe.getMessage(),
						"Delete Template", JOptionPane.WARNING_MESSAGE);
				}
			}
			// Redraws once after the loop rather than after each removal.
			model.fireTableDataChanged();
		}
		catch (SQLException | RuntimeException sql)
		{
			// A database or runtime failure ends the loop and rolls back whatever had not yet been
			// committed; templates already committed stay deleted.
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		catch (SBPermissionException sql)
		{
			FrameRensaza.showStackError("Error", sql, sbdb);
		}

		// Reports the count, for example "1 template deleted." or "3 templates deleted."; nothing
		// is shown when none were deleted.
		if (nDeleted > 0)
			JOptionPane.showMessageDialog(this, nDeleted + " template" + (nDeleted > 1 ? "s" : "") + " deleted.",
				"Delete Panel Templates", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Needs exactly one selected row; zero or several rows give the warning.
	 */
	private void jButtonPropertiesActionPerformed(ActionEvent evt)
	{
		if (jTablePanels.getSelectedRowCount() != 1)
		{
			JOptionPane.showMessageDialog(this, "Select one template", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		PanelTemplate templ = model.getTemplates().get(jTablePanels.convertRowIndexToModel(jTablePanels.getSelectedRow()));
		DialogPanelProperties dialog = new DialogPanelProperties(parent, true, sbdb, templ, null);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Needs exactly one selected row and opens the permissions dialog for it.
	 */
	private void jButtonPermissionsActionPerformed(ActionEvent evt)
	{
		if (jTablePanels.getSelectedRowCount() != 1)
		{
			JOptionPane.showMessageDialog(this, "Select one template", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		PanelTemplate templ = model.getTemplates().get(jTablePanels.convertRowIndexToModel(jTablePanels.getSelectedRow()));
		try
		{	
			DialogPermissions dialog = new DialogPermissions(this, true, sbdb, templ, chartManager);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// Repaints so any permission change shows in the rows without a new search.
			jTablePanels.repaint();
		} 
		catch (SBException | SQLException e)
		{
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
		catch (RuntimeException re)
		{
			StackError.showStackError("", re);
		}
	}

	private void jButtonHelpActionPerformed(ActionEvent evt)
	{
		// Opens the help page anchored to this dialog.
		HelpUtils.openHelp("charts_panels.html#dialogpaneltemplates");
	}

	/**
	 * Shows templates that ChartManager.findSimilar matches against the single selected one, in a
	 * list dialog.
	 */
	private void jButtonSimilarActionPerformed(ActionEvent evt)
	{
		if (jTablePanels.getSelectedRowCount() != 1)
		{
			JOptionPane.showMessageDialog(this, "Select one template", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		PanelTemplate templ = model.getTemplates().get(jTablePanels.convertRowIndexToModel(jTablePanels.getSelectedRow()));
		try 
		{
			List<PanelTemplate> similar = chartManager.findSimilar(templ, null);
			
			if (similar.isEmpty())
			{
				JOptionPane.showMessageDialog(this, 
					"There are no similar panel templates.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			// Sorted with ChartManager.TemplateComparator before display, so the list order does
			// not depend on findSimilar's return order.
			Collections.sort(similar, new ChartManager.TemplateComparator());
			DialogList.displayListDialog(this, "Similar to " + templ.getName(), new UserPrefsHelper(sbdb), similar, 
					new RestrictableProjectListCellRenderer());
		} 
		catch(SQLException | SBException | RuntimeException sql) 
		{
			SbugsExceptionHandler.showStackError(sql);
		}
	}

	/**
	 * Compares the properties of two or more selected templates side by side, provided they share
	 * one type.
	 */
	private void jButtonCompareActionPerformed(ActionEvent evt)
	{
		if (jTablePanels.getSelectedRowCount() < 2)
		{
			JOptionPane.showMessageDialog(this, "Select at least two templates of the same type.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		List<PanelTemplate> panels = new LinkedList();
		for (Integer i : jTablePanels.getSelectedRows())
		{
			PanelTemplate panel = model.getTemplates().get(jTablePanels.convertRowIndexToModel(i));
			// Each panel is checked against the first one collected. For types A, A, B the third
			// fails, the warning is shown and no dialog opens.
			if (panels.isEmpty() || panels.get(0).getType() == panel.getType())
				panels.add(panel);
			else
			{
				JOptionPane.showMessageDialog(this, "All panels must be the same type!", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		DialogPanelProperties dialog = new DialogPanelProperties(this, sbdb, panels);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Merges two or more same-type templates into the one the user chooses to keep, then removes
	 * the others from the table.
	 */
	private void jButtonMergeActionPerformed(ActionEvent evt)
	{
		if (jTablePanels.getSelectedRowCount() < 2)
		{
			JOptionPane.showMessageDialog(this, "Select at least two templates of the same type.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		List<PanelTemplate> panels = new LinkedList();
		for (Integer i : jTablePanels.getSelectedRows())
		{
			PanelTemplate panel = model.getTemplates().get(jTablePanels.convertRowIndexToModel(i));
			// Same type check as Compare: any mismatch with the first panel stops before anything
			// is changed.
			if (panels.isEmpty() || panels.get(0).getType() == panel.getType())
				panels.add(panel);
			else
			{
				JOptionPane.showMessageDialog(this, "All panels must be the same type!", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}

		// Offers the collected panels as choices, with the first selected as the default.
		Object target = JOptionPane.showInputDialog(this, "Select the panel you wish to keep:", "Merge Panels",
			JOptionPane.INFORMATION_MESSAGE, null, panels.toArray(), panels.get(0));
		// Cancelling the choice returns null and leaves everything as it was.
		if (target == null) return;
		try
		{
			chartManager.mergePanels(panels, (PanelTemplate)target);

			JOptionPane.showMessageDialog(this, "Merge successful.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			// After a successful merge the kept template stays in the list, and only the others
			// are removed from the model.
			panels.remove((PanelTemplate)target);
			model.getTemplates().removeAll(panels);
			model.fireTableDataChanged();
			// Finds the kept template's model index and converts it to a view index, so it is
			// selected correctly even when the table is sorted.
			int index = jTablePanels.convertRowIndexToView(model.getTemplates().indexOf(target));
			jTablePanels.getSelectionModel().setSelectionInterval(index, index);
		}
		catch (SBPermissionException pe)
		{
			// A permission failure only shows its message; the other failures below also roll
			// back.
			JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
		}
		catch (SBException sbe)
		{
			sbdb.doRollback();
			String msg = sbe.getMessage();
			// Error data may be a map from panel to a list of exceptions. For example, {X: [e1,
			// e2]} adds "Error removing panel 'X':" followed by the messages of e1 and e2, each on
			// its own tab-indented line.
			if (sbe.getData() != null && sbe.getData() instanceof HashMap)
			{
				HashMap map = (HashMap)sbe.getData();
				for (Object key : map.keySet())
				{
					msg += "\n\nError removing panel '" + key + "':";
					for (Object o : (List)map.get(key))
						msg += "\n\t" + ((Exception)o).getMessage();
				}
			}
			JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		catch (SQLException sql)
		{
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		catch (RuntimeException re)
		{
			sbdb.doRollback();
			StackError.showStackError("", re);
		}
	}

	/**
	 * Copies the selected templates into a separate workspace and saves that workspace to an SBG
	 * file the user picks.
	 */
	private void jButtonExportActionPerformed(ActionEvent evt)
	{
		if (jTablePanels.getSelectedRowCount() < 1)
		{
			JOptionPane.showMessageDialog(this, "Select at least one template.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		File file;

		// Default file name: the template's name when one row is selected, otherwise "Panels".
		String defaultFileName = jTablePanels.getSelectedRowCount() == 1 ?
			model.getTemplates().get(jTablePanels.convertRowIndexToModel(jTablePanels.getSelectedRow())).getName() :
			"Panels";

		// The extension and description arrays are parallel; entry 0 of each describes the same
		// file type.
		String extensions[] = new String[]{"sbg"};
		String descriptions[] = new String[]{"StrataBugs XML/SBG"};
		file = FileChooserUtils.chooseFileToWrite(sbdb, this, "WINFILE", extensions, descriptions, defaultFileName);
		// A null file means the chooser was cancelled, so nothing is written.
		if (file == null) return;

		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// A new SBdb built from the current one, with its own ChartManager, receives the
			// copies, so the file holds only the selected templates.
			SBdb ws = new SBdb(sbdb);
			ChartManager wsCM = new ChartManager(ws);
			for (Integer i : jTablePanels.getSelectedRows())
			{
				PanelTemplate panel = model.getTemplates().get(jTablePanels.convertRowIndexToModel(i));
                ChartManager.copyToWs(chartManager, wsCM, panel);
			}
			// Writes the workspace manager's contents, not the main chartManager's, to the chosen
			// file.
			SbugsIO.saveSBGfile(sbdb, wsCM, null, file, this, null, false);
		}
		catch (SBPermissionException pe)
		{
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		catch (SQLException | SBException sql)
		{
			FrameRensaza.showStackError("Error", sql, sbdb);
		}
		catch (IOException fnf)
		{
			StackError.showStackError("Error writing file", fnf);
		}
		finally
		{
			// Restores the cursor whether or not the export succeeded.
			setCursor(Cursor.getDefaultCursor());
		}
	}


    private JButton jButtonClose;

    private JButton jButtonCompare;

    private JButton jButtonDelete;

    private JButton jButtonEdit;

    private JButton jButtonExport;

    private JButton jButtonHelp;

    private JButton jButtonMerge;

    private JButton jButtonPermissions;

    private JButton jButtonProperties;

    private JButton jButtonSearch;

    private JButton jButtonSimilar;

    private JButton jButtonUsages;

    /**
     * Items are PROJ_ALL, PROJ_GLOABL and whatever loadProjectCombo adds; only Project items give
     * a specific project ID.
     */
    private JComboBox jComboBoxProject;

    /**
     * Items are ALL_STRING or a PanelType; handlers cast anything other than ALL_STRING to
     * PanelType.
     */
    private JComboBox jComboBoxType;

    private JLabel jLabel1;

    private JLabel jLabel2;

    private JLabel jLabel3;

    private JLabel jLabel4;

    private JScrollPane jScrollPane1;

    private JSeparator jSeparator1;

    private JSeparator jSeparator2;

    /**
     * Row indexes from this table are in view order and pass through convertRowIndexToModel before
     * indexing model.getTemplates().
     */
    private JTable jTablePanels;

    private JTextField jTextFieldName;


}
