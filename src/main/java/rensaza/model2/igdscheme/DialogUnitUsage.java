/*
 * Shows, in a dialog, each interpretation row that refers to one stratigraphic unit as its upper
 * or lower zone, listing the well, interpretation version, top and base samples and an interval
 * label. The constructors build the form and then call init, which fills the project combo, sets
 * up the table header, queries the database once into usageMaster and hands that list to the table
 * model. Choosing a project narrows the rows to wells in that project by building a filtered copy
 * of usageMaster. The metre/feet radio buttons only change the unit character the model uses to
 * format samples. Save as writes the rows currently shown as tab-separated text.
 */
package rensaza.model2.igdscheme;

import com.stratadata.model3.well.SectionType;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.FrameRensaza;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.IGDUnitBase;
import model3.Lastval;
import model3.LithostratUnit;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.project.Project;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.SbugsFileFilter;
import util.exception.StackError;

@SuppressWarnings({"EI_EXPOSE_REP2", "MS_EXPOSE_REP"})
public class DialogUnitUsage extends JDialog
{
	// Holds one row of the usage query; queryUsage fills every field, including the built interval
	// label.
	private static class UnitUse
	{
		String wellName, wellCode;
		String version;
		int wellID;
		Sample topSample, baseSample;
		String intervalName;
	}
	
	// Table model that reads from whichever list is in usages, either usageMaster or a filtered
	// copy made by filterList; units is the character passed to Sample.toString for the two sample
	// columns.
	private class TableModelUnitUsage extends AbstractTableModel
	{
		LinkedList<UnitUse> usages;
		/**
		 * Starts as metres to match the metre radio button selected in initComponents;
		 * setModelUnits overwrites it from the radio state.
		 */
		char units = 'M';
		
		@Override
		public int getRowCount()
		{
			// usages stays null until init assigns it, so reporting zero rows lets initComponents
			// attach the model to the table before any query has run.
			if (usages == null)
				return 0;
			return usages.size();
		}
		
		@Override
		public int getColumnCount()
		{
			return titles.length;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Rows are looked up by list position, and LinkedList.get walks the list, so each
			// lookup costs time in proportion to the row index.
			UnitUse use = usages.get(rowIndex);
			if (use == null)
				return null;
			// The COL_ constants must match the order of titles and widths, since the header text
			// and widths are set by index in setUpTable.
			switch (columnIndex)
			{
				case COL_BASE:
					return use.baseSample.toString(units, true, false);
				case COL_TOP:
					return use.topSample.toString(units, true, false);
				case COL_VERSION:
					return use.version;
				case COL_WELL:
					return use.wellName;
				case COL_INTERVAL:
					return use.intervalName;
			}
			return null;
		}
		
		/**
		 * Copies titles and widths onto the header columns by index; getColumnCount is
		 * titles.length, so widths needs at least as many entries as titles.
		 */
		void setUpTable(JTable table)
		{
			SB.setTableHeaderBold(table);
			TableColumnModel columnModel = table.getTableHeader()
				.getColumnModel();
			for (int i = 0; i < getColumnCount(); i++)
			{
				columnModel.getColumn(i).setHeaderValue(titles[i]);
				columnModel.getColumn(i).setWidth(widths[i]);
			}
			table.getTableHeader().setReorderingAllowed(false);
		}
	}
	
	// Its length sets the column count, and each entry's position must equal the COL_ constant of
	// the column it labels.
	static String titles[] =
	{ "Well Name", "Version", "Top Sample", "Base Sample", "Interval" };
	static final int COL_WELL = 0,
		COL_VERSION = 1,
		COL_TOP = 2,
		COL_BASE = 3,
		COL_INTERVAL = 4;
	// Preferred width per column, in the same order as titles.
	static int[] widths =
	{ 30, 30, 30, 30, 60 };
	private final IGDUnitBase unit;
	private final DefaultComboBoxModel projectModel =
		new DefaultComboBoxModel();
	private final TableModelUnitUsage model = new TableModelUnitUsage();
	private final SBdb sbdb;
	private static final String ALL_PROJECTS = "<All Projects>";
	// Full, unfiltered query result, kept so that changing the project can re-filter or restore
	// the full list without querying again.
	private LinkedList<UnitUse> usageMaster;
	
	/** Creates new form DialogUnitUsage */
	public DialogUnitUsage(JDialog parent, boolean modal,
		IGDUnitBase unit, SBdb sbdb)
	{
		super(parent, modal);
		this.unit = unit;
		this.sbdb = sbdb;
		initComponents();
		init();
	}
	
	/** Creates new form DialogUnitUsage */
	public DialogUnitUsage(java.awt.Frame parent, boolean modal,
		IGDUnitBase unit, SBdb sbdb)
	{
		super(parent, modal);
		this.unit = unit;
		this.sbdb = sbdb;
		initComponents();
		init();
	}
	
	private void init()
	{
		// Runs after initComponents, because it uses jTableUsage and jRadioButtonM, which are
		// created there.
		setTitle(unit.toString());
		fillProjectCombo();
		model.setUpTable(jTableUsage);
		this.usageMaster = queryUsage();
		model.usages = usageMaster;
		setModelUnits();
	}
	
	private LinkedList<UnitUse> queryUsage()
	{
		// Reads from IGD_LSTRAT for a LithostratUnit and from IGD for any other unit; a row
		// matches when the unit is its upper or lower zone, DISTINCT drops repeated rows, and
		// results are ordered by well name, then interpretation description.
		String sql = "SELECT DISTINCT w.well_id,w.well_name,w.well_code,"
			+ "ip.descrip, i.top_id,i.base_id, i.q_uzone, i.upp_inf, i.q_lzone, "
			+ "i.low_inf, i.sep FROM "
			+ sbdb.DBTableName(unit instanceof LithostratUnit ? "IGD_LSTRAT"
				: "IGD")
			+ " i," + sbdb.DBTableName("INTERP") + " ip," + sbdb
			.DBTableName("WELLS") + " w WHERE (i.upp_zone=" + unit
			.getUnitID() + " OR i.low_zone=" + unit
			.getUnitID()
			+ ") AND i.well_id=w.well_id AND ip.interp_id=i.interp_id ORDER BY well_name, ip.descrip";
		LinkedList<UnitUse> usages = new LinkedList<>();
		try (Statement stmt = sbdb.getDatabase().createStatement();
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql)))
		{
			while (rs.next())
			{
				UnitUse use = new UnitUse();
				use.wellID = rs.getInt("well_id");
				use.wellName = rs.getString("well_name");
				use.wellCode = rs.getString("well_code");
				use.version = rs.getString("descrip");
				// Each row loads its top and base samples by id, so the query costs two sample
				// loads per result row.
				use.topSample = Sample.load(sbdb, use.wellID, rs.getInt("top_id"),
					SectionType.WELL, null);
				use.baseSample = Sample.load(sbdb, use.wellID, rs.getInt("base_id"),
					SectionType.WELL, null);
				// Builds the label from the upper and lower inference columns: q_uzone "Y",
				// upp_inf "A", low_inf "B", sep null and q_lzone null give "?A - B"; a null
				// upp_inf is concatenated as the text "null".
				String s = rs.getString("q_uzone");
				use.intervalName = "";
				if (s != null && s.equalsIgnoreCase("Y"))
					use.intervalName = "?";
				use.intervalName = use.intervalName + rs.getString("upp_inf");
				String lowInf = rs.getString("low_inf");
				// The separator and lower part are added only when low_inf has text; otherwise the
				// label is the upper part alone.
				if (lowInf != null && !lowInf.isEmpty())
				{
					String sep = rs.getString("sep");
					// A missing or empty separator defaults to a hyphen.
					if (sep == null || sep.isEmpty())
						sep = "-";
					use.intervalName = use.intervalName + " " + sep + " ";
					s = rs.getString("q_lzone");
					if (s != null && s.equalsIgnoreCase("Y"))
						use.intervalName = use.intervalName + "?";
					use.intervalName = use.intervalName + lowInf;
				}
				usages.add(use);
			}
		} catch (SQLException | SBException ex)
		{
			// After an error the rows read so far are still returned, so the dialog opens with a
			// partial list.
			StackError.showStackError("Error getting unit usage", ex);
		}
		return usages;
	}
	
	private void fillProjectCombo()
	{
		// The first entry is the ALL_PROJECTS string; filterList treats any selection that is not
		// a Project as a request for the full list.
		projectModel.removeAllElements();
		projectModel.addElement(ALL_PROJECTS);
		try
		{
			sbdb.loadProjectCombo(projectModel, false);
		} catch (Exception e)
		{
			StackError.showStackError("Error loading projects", e);
		}
		projectModel.setSelectedItem(ALL_PROJECTS);
	}
	
	private void setModelUnits()
	{
		// Any state other than metres selected means feet; firing a data change redraws the sample
		// columns in the new units.
		model.units = jRadioButtonM.isSelected() ? 'M' : 'F';
		model.fireTableDataChanged();
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	private void initComponents()
	{
		buttonGroup1 = new ButtonGroup();
		jScrollPane1 = new JScrollPane();
		jTableUsage = new JTable();
		jButtonCancel = new JButton();
		jButtonSaveAs = new JButton();
		jLabel2 = new JLabel();
		jComboBoxProject = new JComboBox();
		jLabel1 = new JLabel();
		jRadioButtonM = new JRadioButton();
		jRadioButtonF = new JRadioButton();
		
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(350, 350));
		// This runs after super, so the dialog is modal whatever modal value the constructor was
		// given.
		setModal(true);
		// The model is attached while its list is still null; getRowCount returns zero for that
		// case.
		jTableUsage.setModel(model);
		jScrollPane1.setViewportView(jTableUsage);
		
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonCancelActionPerformed(evt);
			}
		});
		
		jButtonSaveAs.setText("Save as...");
		jButtonSaveAs.setToolTipText("Save the current list as a text file");
		jButtonSaveAs.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonSaveAsActionPerformed(evt);
			}
		});
		
		jLabel2.setText("Project:");
		
		jComboBoxProject.setMaximumRowCount(30);
		jComboBoxProject.setModel(projectModel);
		jComboBoxProject.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jComboBoxProjectActionPerformed(evt);
			}
		});
		
		jLabel1.setText("Units:");
		
		buttonGroup1.add(jRadioButtonM);
		jRadioButtonM.setSelected(true);
		jRadioButtonM.setText("Metres");
		jRadioButtonM.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMActionPerformed(evt);
			}
		});
		
		buttonGroup1.add(jRadioButtonF);
		jRadioButtonF.setText("Feet");
		jRadioButtonF.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonFActionPerformed(evt);
			}
		});
		
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(layout.createParallelGroup(GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
							.add(layout.createParallelGroup(GroupLayout.TRAILING)
								.add(jLabel1)
								.add(jLabel2))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(layout.createSequentialGroup()
									.add(jRadioButtonM)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jRadioButtonF)
									.add(0, 192, Short.MAX_VALUE))
								.add(layout.createSequentialGroup()
									.add(jComboBoxProject, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addContainerGap())))
						.add(GroupLayout.TRAILING, layout.createSequentialGroup()
							.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, layout.createSequentialGroup()
									.add(0, 0, Short.MAX_VALUE)
									.add(jButtonSaveAs)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jButtonCancel))
								.add(GroupLayout.TRAILING, jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
							.addContainerGap())))
		);
		layout.linkSize(new java.awt.Component[]{jButtonCancel, jButtonSaveAs}, GroupLayout.HORIZONTAL);
		
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(layout.createParallelGroup(GroupLayout.BASELINE)
						.add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(jLabel2))
					.addPreferredGap(LayoutStyle.UNRELATED)
					.add(layout.createParallelGroup(GroupLayout.BASELINE)
						.add(jLabel1)
						.add(jRadioButtonM)
						.add(jRadioButtonF))
					.add(19, 19, 19)
					.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.UNRELATED)
					.add(layout.createParallelGroup(GroupLayout.BASELINE)
						.add(jButtonCancel)
						.add(jButtonSaveAs))
					.addContainerGap())
		);
		
		pack();
	}
	
	private void jButtonCancelActionPerformed(ActionEvent evt)
	{
		this.dispose();
	}
	
	private void jRadioButtonMActionPerformed(ActionEvent evt)
	{
		setModelUnits();
	}
	
	private void jRadioButtonFActionPerformed(ActionEvent evt)
	{
		setModelUnits();
	}
	
	
	private void jComboBoxProjectActionPerformed(ActionEvent evt)
	{
		filterList();
	}
	
	private void jButtonSaveAsActionPerformed(ActionEvent evt)
	{
		// The chooser starts in the last saved path, stored under the key JLISTFILE; if reading it
		// fails, setDir stays null and JFileChooser opens at its default directory.
		File setDir = null;
		try
		{
			setDir = new File(Lastval.getString(sbdb, "JLISTFILE"));
		} catch (SQLException sql) { }
		JFileChooser jFileChooser1 = new JFileChooser();
		jFileChooser1.setCurrentDirectory(setDir);
		SbugsFileFilter filter = new SbugsFileFilter();
		filter.addExtension("txt");
		filter.setDescription("Text files");
		jFileChooser1.addChoosableFileFilter(filter);
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		Date date = new Date();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Zero is JFileChooser.APPROVE_OPTION, so a cancelled chooser skips writing and only
		// resets the cursor.
		if (0 == jFileChooser1.showSaveDialog(this))
		{
			try
			{
				String fileName = jFileChooser1.getSelectedFile().getPath();
				// The suffix check ignores case: "list.TXT" is kept as is, while "list" becomes
				// "list.txt".
				if (!fileName.toLowerCase().endsWith(".txt"))
					fileName = fileName + ".txt";
				try (FileWriter out = new FileWriter(fileName))
				{
					// Lines end with CR LF, and every cell, including the last in a row, is
					// followed by a tab.
					String eol = "\r\n";
					out.write("StrataBugs output: " + df.format(date) + eol);
					out.write(this.getTitle() + eol + eol);
					// Reads through the table model, so only the rows shown under the current
					// project filter are written, with samples in the selected units.
					for (int i = 0; i < model.getRowCount(); i++)
					{
						for (int j = 0; j < model.getColumnCount(); j++)
						{
							String text = model.getValueAt(i, j).toString();
							out.write(text + "\t");
						}
						out.write(eol);
					}
				}
				// Zero is OK_OPTION; only then is the path stored and committed, and choosing
				// Cancel leaves the file already written.
				if (
					JOptionPane.showConfirmDialog(this, "File '" + fileName + "' written", "File Saved",
						JOptionPane.OK_CANCEL_OPTION) == 0)
				{
					Lastval.putString(sbdb, "JLISTFILE", fileName);
					sbdb.commit();
				}
			} catch (SQLException | IOException ex)
			{
				SbugsExceptionHandler.showStackError(ex, this);
			}
		}
		setCursor(Cursor.getDefaultCursor());
	}
	
	private void filterList()
	{
		// Only a Project selection filters; the ALL_PROJECTS entry falls through to the full
		// master list.
		if (jComboBoxProject.getSelectedItem() instanceof Project)
		{
			LinkedList<UnitUse> filtered = new LinkedList<>();
			Project project = (Project) jComboBoxProject.getSelectedItem();
			// Collects the project's well ids into a set for quick lookup; if loading fails
			// partway, filtering uses the ids read before the error.
			HashSet<Integer> wellIDs = new HashSet<>();
			try
			{
				Iterator<Well> it = sbdb.getWellIterator(project.getID());
				while (it.hasNext())
				{
					Well well = it.next();
					wellIDs.add(well.getWellID());
				}
			} catch (SQLException sql)
			{
				FrameRensaza.showStackError("SQL Error loading projects", sql,
					sbdb);
			} catch (SBException sbe)
			{
				StackError.showStackError("Error", sbe);
			}
			// Keeps master order, so the filtered rows stay sorted by well name and version.
			for (UnitUse use : usageMaster)
			{
				if (wellIDs.contains(use.wellID))
					filtered.add(use);
			}
			// A new list is built on each change, so usageMaster itself is never altered.
			model.usages = filtered;
		} else
			model.usages = usageMaster;
		model.fireTableDataChanged();
	}
	
	// Variables declaration - do not modify                     
	private ButtonGroup buttonGroup1;
	private JButton jButtonCancel;
	private JButton jButtonSaveAs;
	private JComboBox jComboBoxProject;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JRadioButton jRadioButtonF;
	private JRadioButton jRadioButtonM;
	private JScrollPane jScrollPane1;
	private JTable jTableUsage;
	// End of variables declaration                   
	
}
