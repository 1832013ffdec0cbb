/*
 * Edits one interval scheme in a dialog. It shows a table of unit builders, a table of surface
 * builders for sequence schemes (type 10), and a graphic panel for type 2 when a chart manager is
 * given. The constructor picks the unit table model from the type; init then fills both models
 * with builder copies of the given scheme's units and surfaces, or leaves them empty when adding,
 * and hides or disables controls by type. Most buttons act on whichever tab is selected and change
 * only the builder lists, so the scheme itself is untouched until OK hands the lists, name, parent
 * scheme and radio selections to an IGDSchemeUpdate process. The parentScheme field is shared by
 * the timescale picker, the age-reference cell editor and OK, and two public setters let callers
 * push stored values back into the builders.
 */
package rensaza.model2.igdscheme;

import com.stratadata.model3.Discipline;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableRowSorter;
import javax.swing.undo.UndoManager;

import jsbchart.block.ChartBlock;
import jsbchart.core.ChartManager;

import rensaza.DialogEventOcc;
import rensaza.DialogIGDAge;
import rensaza.DialogList;
import rensaza.FrameRensaza;
import rensaza.HintSequence;
import rensaza.chart.DialogChartProperties;
import rensaza.chart.component.JScrollPaneChartBase;
import rensaza.controls.EnumButtonGroup;
import rensaza.controls.EnumRadioButton;
import rensaza.igdunits.DialogIGDUnitBuilder;
import rensaza.igdunits.DialogLithostratUnit;
import rensaza.table.ButtonEditor;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.SbugsProcessHandler;

import model3.Chron;
import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDSchemeXLSReader;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.IGDUnitClass;
import model3.Lastval;
import model3.Lithdesc;
import model3.Lithology;
import model3.LithostratUnit;
import model3.SBRestrictable;
import model3.SBdb;
import model3.Surface;

import net.java.balloontip.BalloonTip;

import util.SB;
import util.SBException;
import util.exception.StackError;
import util.process.SbugsProcess;
import util.table.SbugsTable;

/**
 * <code>IGDScheme</code> edit/create dialog.
 *
 */
public class DialogIGDScheme extends SBDialog {

	/**
	 * Required data model; both constructors throw IllegalArgumentException when it is null. It is
	 * passed to every new builder and used for scheme, lithology and last-value lookups.
	 */
	private final SBdb db;
	private final ChartManager chartManager;
	/**
	 * Unit table model whose scheme list is the working set of unit builders. The tables use row
	 * sorters, so every handler maps view rows through convertRowIndexToModel before indexing this
	 * list.
	 */
	private final SchTableModel modelUnits;
	/**
	 * Hierarchy editor handed to modelUnits.setupTable in init.
	 */
	private final JComboBox hierComboBox = new JComboBox();
	/**
	 * Surface table model; its scheme list holds Surface.Builder copies, filled only for sequence
	 * schemes.
	 */
	private final SurfaceTableModel modelSurfaces;
	/**
	 * Type editor listing every SurfaceType; installed in the surfaces table only for type 10.
	 */
	private final JComboBox typeCombo = new JComboBox(Surface.SurfaceType.values());
	/**
	 * Scheme being edited, or null when a new scheme is being added; several handlers branch on
	 * this null.
	 */
	private final IGDScheme scheme;
	/**
	 * Scheme type code; when a scheme is given, its own type replaces the constructor argument.
	 */
	private final int igdType;
	/**
	 * Stays null unless OK runs an update process that ends in SUCCESS.
	 */
	private IGDScheme schemeAdded = null;
	/**
	 * Maximum scheme name length enforced while typing in the name field.
	 */
	private static final int NAME_LEN = 80;
	/**
	 * Colour held between Copy colour and Paste colour; null until a copy is made, and Paste
	 * refuses while it is null.
	 */
	private Color copyColour = null;
	/**
	 * Scheme whose units can serve as age references; set in init from the edited scheme's parent
	 * ID and replaced by the timescale picker.
	 */
	private IGDScheme parentScheme;
	/**
	 * Owner for the unit editor and unit usage dialogs; only the Frame constructor assigns it.
	 */
	Frame frameParent = null;
	/**
	 * Static, so once a hint has been stored, later tab changes in any instance of this dialog
	 * don't show it again.
	 */
	private static BalloonTip LSTRAT_BALLOONTIP;

	/**
	 * Creates new form DialogIGDScheme
	 */
	public DialogIGDScheme(java.awt.Frame parent, boolean modal, SBdb db, IGDScheme scheme, int igdType, ChartManager chartManager) throws SQLException, SBException {
		// Field setup must finish before initComponents, because the generated code builds both
		// tables from modelUnits and modelSurfaces.
		super(parent, modal);
		if (db == null) {
			throw new IllegalArgumentException("Null data model in DialogIGDScheme");
		}
		this.db = db;
		this.chartManager = chartManager;
		this.scheme = scheme;
		// An existing scheme's own type wins, so the igdType argument matters only when adding.
		this.igdType = scheme != null ? scheme.getIGDType() : igdType;
		// Type 2 gets a LithostratTableModel, which init later casts for the lithology editor and
		// the graphic panel; every other type uses IGDSchTableModel.
		switch (this.igdType) {
			case 2:
				modelUnits = new LithostratTableModel();
				break;
			default:
				modelUnits = new IGDSchTableModel(this.igdType);
		}
		// Built after modelUnits because it takes that model's unit list as its argument.
		modelSurfaces = new SurfaceTableModel(modelUnits.scheme);
		frameParent = parent;
		// initComponents creates the widgets that init configures, so this order is required.
		initComponents();
		init();
	}

	/**
	 * Same setup as the Frame constructor, but owned by a dialog; frameParent is not assigned
	 * here.
	 */
	public DialogIGDScheme(javax.swing.JDialog parent, boolean modal, SBdb db, IGDScheme scheme, int igdType, ChartManager chartManager) throws SQLException, SBException {
		super(parent, modal);
		if (db == null) {
			throw new IllegalArgumentException("Null data model in DialogIGDScheme");
		}
		this.db = db;
		this.chartManager = chartManager;
		this.scheme = scheme;
		this.igdType = scheme != null ? scheme.getIGDType() : igdType;
		switch (this.igdType) {
			case 2:
				modelUnits = new LithostratTableModel();
				break;
			default:
				modelUnits = new IGDSchTableModel(igdType);
		}
		modelSurfaces = new SurfaceTableModel(modelUnits.scheme);
		initComponents();
		init();
	}

	/**
	 * Runs once from a constructor. It installs sorters, builds the radio groups, hides or
	 * disables controls by type, copies the scheme's units and surfaces into the models, installs
	 * the cell editors, checks write rights, and wires the graphic tab for type 2. The groups must
	 * exist before the edit branch restores their selections.
	 */
	private void init() throws SQLException, SBException {

		// With a sorter the view order can differ from the list order, which is why handlers
		// convert selected rows to model indices.
		jTableScheme.setRowSorter(new TableRowSorter(modelUnits));
		// Attached separately to each table so each one's sorting can be reset on its own.
		new ColumnSortResetHandler(jTableScheme).attach();

		jTableSurfaces.setRowSorter(new TableRowSorter(modelSurfaces));
		new ColumnSortResetHandler(jTableSurfaces).attach();

		// Type 26 is titled as magnetostratigraphy; all other types share the stratigraphic title,
		// and a suffix is added below.
		setTitle(igdType == 26 ? "Magnetostratigraphy Scheme" : "Stratigraphic Scheme");

		// Radio groups are built here, not in the generated code; OK reads their selected values,
		// and the edit branch below restores them.
		discButtonGroup = new EnumButtonGroup<Discipline>(jRadioButtonMicro, jRadioButtonNanno, jRadioButtonPaly, jRadioButtonMacro);

		// set up sequence button group
		sqButtonGroup = new EnumButtonGroup<IGDScheme.SequenceType>(jRadioButtonSqD, jRadioButtonSqG);

		// set up surfaces
		if (igdType != 10) {
			// Non-sequence schemes have no surfaces, so the tab is removed and the surface model
			// stays empty.
			jScrollPaneSurfaces.setEnabled(false);
			jTabbedPane1.remove(jScrollPaneSurfaces);
		}
		else {
			// Sequence schemes open on the Surfaces tab, and only they get the surface column
			// editors.
			jTabbedPane1.setSelectedComponent(jScrollPaneSurfaces);
			modelSurfaces.setupTable(jTableSurfaces, typeCombo);
		}

		// For type 3 and lithostrat hide timescale, discipline and sequence type.
		if (igdType == 3 || igdType == 2) {
			// Types 3 and 2 hide the timescale, discipline and sequence panels; pack then shrinks
			// the dialog to what is still visible.
			jPanelChronoScheme.setVisible(false);
			jTextFieldChrono.setVisible(false);
			jButtonChrono.setVisible(false);
			jPanelDisc.setVisible(false);
			jPanelSequence.setVisible(false);
			pack();
		}

		// magnetostrat
		if (igdType == 26) {
			// Magnetostrat schemes lose the wells, unlinked, create, colour and read controls and
			// the separators between them, then repack.
			jButtonWells.setVisible(false);
			jButtonShowUnlinked.setVisible(false);
			jButtonCreate.setVisible(false);
			jButtonCopyColour.setVisible(false);
			jTextFieldColour.setVisible(false);
			jButtonPasteColour.setVisible(false);
			jButtonRead.setVisible(false);
			jSeparator1.setVisible(false);
			jSeparator2.setVisible(false);
			jSeparator3.setVisible(false);
			jPanelDisc.setVisible(false);
			jPanelSequence.setVisible(false);
			pack();
		}

		// Edit path: the table works on copies, so Cancel leaves the original scheme's units
		// untouched.
		if (scheme != null) {

			// work on copies of the scheme units
			modelUnits.scheme.addAll(IGDScheme.copyUnits(scheme,db));

			// A positive parent ID loads the parent and its units, so the age-reference editor and
			// the timescale field can use them at once.
			if (scheme.getParentSchID() > 0) {
				parentScheme = db.getIGDScheme(scheme.getParentSchID());
				parentScheme.loadUnits();
				jTextFieldChrono.setText(parentScheme.getName());
			}

			// Each surface is copied with its occurrence count in wells, which Remove and Create
			// later read to refuse deleting or clearing picked surfaces.
			if (scheme.isSequence()) {
				scheme.loadSurfaces();
				for (Surface surface : scheme.getSurfacesX()) {
					Surface.Builder builder = Surface.Builder.copyOf(db, surface);
					builder.setNOccs(surface.getNoccs(true));
					modelSurfaces.scheme.add(builder);
				}
				// The unit model gets a reference to the same list object, so surface edits are
				// visible to it without copying.
				modelUnits.surfaces = modelSurfaces.scheme;
			}

			setTitle(getTitle() + " : " + scheme.toString());

			// Show wells and Show unlinked query the scheme's database, so they start disabled
			// without a live connection.
			if (scheme.getDatabase() == null || !scheme.getDatabase().isConnected()) {
				jButtonWells.setEnabled(false);
				jButtonShowUnlinked.setEnabled(false);
			}

			jTextFieldName.setText(scheme.getName());

			// audit info
			String creator = "";
			// Creator and modifier abbreviations are looked up only for a positive user ID and a
			// present database; otherwise the audit line shows an empty name.
			if (scheme.getCreator() > 0 && scheme.getDatabase() != null) {
				creator = scheme.getDatabase().getUser(scheme.getCreator()).getAbr();
			}
			String modifier = "";
			if (scheme.getModifier() > 0 && scheme.getDatabase() != null) {
				modifier = scheme.getDatabase().getUser(scheme.getModifier()).getAbr();
			}
			jPanelAudit.setAuditText(creator, scheme.getCreated(), modifier, scheme.getModified());

			jCheckBoxArchived.setSelected(scheme.isArchived());

			// Only the selection that applies is restored: sequence type for type 10, discipline
			// for type 4.
			if (scheme.getIGDType() == 10) {
				sqButtonGroup.setSelection(scheme.getSqType());
			}
			else if (scheme.getIGDType() == 4) {
				discButtonGroup.setSelection(scheme.getDiscipline());
			}
			modelUnits.fireTableDataChanged(); // must do after copyUnits.
		}
		else {
			// Add path: the title names the scheme type, and the controls that need a stored
			// scheme are disabled or hidden.
			setTitle(getTitle() + " : Add " + IGDInterval.getIGDName(igdType));
			jButtonWells.setEnabled(false);
			jButtonShowUnlinked.setEnabled(false);
			jCheckBoxArchived.setVisible(false);
			jPanelAudit.setVisible(false);
		}

		// Called for both model kinds before the type-specific editors below are installed on top
		// of it.
		modelUnits.setupTable(jTableScheme, hierComboBox);
		// column editors for the units table
		if (modelUnits instanceof IGDSchTableModel) {
			jTableScheme.getColumnModel().getColumn(IGDSchTableModel.COL_YOUNGEST_REF).setCellEditor(new RefEditor());
			jTableScheme.getColumnModel().getColumn(IGDSchTableModel.COL_OLDEST_REF).setCellEditor(new RefEditor());
		}
		else if (modelUnits instanceof LithostratTableModel) {
			// A leading null item lets a unit be set to no lithology; the rest are the MAIN
			// lithologies from the database.
			JComboBox lithBox = new JComboBox();
			lithBox.addItem(null);
			for (Lithology lith : db.getLithdesc().getList(Lithdesc.LithType.MAIN)) {
				lithBox.addItem(lith);
			}
			lithBox.setMaximumRowCount(30);
			// Column 15 of the lithostrat table takes the lithology drop-down.
			jTableScheme.getColumnModel().getColumn(15).setCellEditor(new DefaultCellEditor(lithBox));
		}

		// Only allow creation of surfaces or units if the type is sequences.
		if (igdType != 10) {
			jButtonCreate.setEnabled(false);
			jPanelSequence.setEnabled(false);
			jRadioButtonSqD.setEnabled(false);
			jRadioButtonSqG.setEnabled(false);
		}

		// Only enable discipline if the type is bios.
		if (igdType != 4) {
			// Discipline radios only apply to type 4; for other types OK still passes whatever the
			// group reports.
			jRadioButtonMicro.setEnabled(false);
			jRadioButtonMacro.setEnabled(false);
			jRadioButtonNanno.setEnabled(false);
			jRadioButtonPaly.setEnabled(false);
		}

		// Since && binds tighter than ||, an existing scheme is checked for its own write rights
		// and a new one for database-level rights. On denial OK is disabled and its tooltip gives
		// the reason.
		if (scheme != null && !scheme.canWrite(scheme.getDatabase(), null) || scheme == null && !SBRestrictable.canWrite(db)) {
			jButtonOK.setEnabled(false);
			jButtonOK.setToolTipText(scheme != null ? scheme.getDeniedReason(db, "scheme", false) : SBRestrictable.getDeniedReason(false));
		}

		// The graphic tab is built only for type 2 with a chart manager. A failure here is
		// reported and the dialog opens without the chart toolbar actions.
		if(igdType == 2 && chartManager != null){
			try {
				// The chart panel gets the same unit model the table uses, and the scheme ID,
				// which is 0 when adding.
				final InteractiveChartJPanelLithostrat interactiveChartJPanelLithostrat = new InteractiveChartJPanelLithostrat((LithostratTableModel) modelUnits, db, scheme != null ? scheme.getID() : 0, chartManager);
				final JScrollPaneChartBase scrollPane = new JScrollPaneChartBase(interactiveChartJPanelLithostrat);
				// Mouse-wheel zoom is set up and the view is refreshed before the scroll pane
				// joins the tab under the toolbar.
				scrollPane.initMouseWheelZoomListener();
				scrollPane.refreshView();
				scrollPane.setAlignmentX(0.0f);
				jPanelLstrat.add(scrollPane);

				jButtonLstratZoomIn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// True zooms in, false zooms out.
						scrollPane.zoom(true);
					}
				});
				jButtonLstratZoomOut.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						scrollPane.zoom(false);
					}
				});
				jButtonLstratBlockProp.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							// Opens the chart properties for the chart's single block; the
							// preferences and the view are refreshed only after that dialog ends
							// with OK.
							ChartBlock block = (ChartBlock) interactiveChartJPanelLithostrat.chart.getBlockSingle();
							DialogChartProperties dialog = new DialogChartProperties(DialogIGDScheme.this, true, interactiveChartJPanelLithostrat.chart.getProperties(), db, block, false, true);
							dialog.setLocationRelativeTo(DialogIGDScheme.this);
							dialog.setVisible(true);
							if (dialog.isOK()) {
								interactiveChartJPanelLithostrat.updatePref();
								scrollPane.refreshView();
							}
						}
						catch (RuntimeException re) {
							// Runtime errors inside the button handler are shown instead of being
							// passed to the event thread.
							StackError.showStackError("", re);
						}
					}
				});
				jButtonLstratTemplate.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Lets the user pick a block template through the shared chart manager.
						interactiveChartJPanelLithostrat.chooseTemplate(DialogIGDScheme.this, chartManager);
					}
				});
				// undo / redo
				jButtonLstratUndo.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The undo manager comes from the scroll pane's view and may be null; a
						// beep signals that there is nothing to undo.
						UndoManager manager = scrollPane.getView().getUndoManager();
						if (manager != null && manager.canUndo()) {
							manager.undo();
							scrollPane.repaint();
						}
						else {
							getToolkit().beep();
						}
					}
				});
				jButtonLstratRedo.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Mirrors undo: redo if possible, else beep.
						UndoManager manager = scrollPane.getView().getUndoManager();
						if (manager != null && manager.canRedo()) {
							manager.redo();
							scrollPane.repaint();
						}
						else {
							getToolkit().beep();
						}
					}
				});
			}
			catch (SQLException | SBException e) {
				FrameRensaza.showStackError("Error", e, db);
			}
			catch (RuntimeException re) {
				StackError.showStackError("", re);
			}
		}
		else {
			// Without a chart the Graphic tab is removed and its field set to null. The state
			// handler is then called directly so the Create label and button states match the tab
			// now selected.
			jTabbedPane1.remove(jPanelLstrat);
			jPanelLstrat = null;
			jTabbedPane1StateChanged(null);
		}

		// Second tab listener, added after the generated one; it keeps Edit enabled only on the
		// Units tab.
		jTabbedPane1.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				tabbedPanelChanged();
			}
		});

		// Sets Edit for the tab selected at startup, since no change event has fired yet.
		setEditButtonEnabled();
	}

	/**
	 * Button cell editor for the upper and lower age-reference columns.
	 * getTableCellEditorComponent records the row's builder and current reference and percent; the
	 * button opens the age dialog, and the chosen pair is returned as the cell value.
	 */
	private class RefEditor extends ButtonEditor {
		IGDUnit.Builder builder;
		IGDUnitClass ref;
		int val;
		private boolean youngest;

		@Override
		public Object getCellEditorValue() {
			// Two elements: the reference unit (may be null), then the percent.
			return new Object[]{ref, val};
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value,
				boolean isSelected,
				int row,
				int column) {
			// The cast assumes an IGDUnit.Builder row; this editor is installed only when the
			// model is an IGDSchTableModel.
			builder = (IGDUnit.Builder) modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(row));
			// Column 4 edits the upper (youngest) side and column 7 the lower. Without a reference
			// the percent defaults to 0 for upper and 100 for lower; other columns leave the
			// previous values in place.
			switch (column) {
				case 4:
					ref = builder.u_age_ref;
					val = ref == null ? 0 : builder.getigdAge(true).getPercent();
					youngest = true;
					break;
				case 7:
					ref = builder.l_age_ref;
					val = ref == null ? 100 : builder.getigdAge(false).getPercent();
					youngest = false;
					break;
			}

			// Shows the cell's normal rendering while editing; the work happens in
			// actionPerformed.
			return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Only units with a lower hier number than the edited unit are offered as references;
			// a hier 2 unit can point at hier 1 units but not at other hier 2 units.
			List<IGDUnitBase.Builder> filteredList = new LinkedList<>();
			for (IGDUnitBase.Builder b : modelUnits.scheme) {
				if (b.getHier() < builder.getHier()) {
					filteredList.add(b);
				}
			}
			// With no reference on this side, the dialog starts from the other side's reference,
			// so the user begins near a related unit.
			IGDUnitClass refForDialog = ref;
			if (refForDialog == null) {
				if (youngest) {
					refForDialog = builder.l_age_ref;
				}
				else {
					refForDialog = builder.u_age_ref;
				}
			}
			// The dialog also gets the parent scheme for cross-scheme references, the typed scheme
			// name and the builder being edited.
			DialogIGDAge dialog = new DialogIGDAge(DialogIGDScheme.this, true, parentScheme, null, filteredList, jTextFieldName.getText(), refForDialog, val, builder);
			dialog.setLocationRelativeTo(DialogIGDScheme.this);
			dialog.setVisible(true);
			// OK commits the chosen reference and percent through stopCellEditing; any other close
			// cancels and leaves the cell unchanged.
			if (dialog.isOK()) {
				ref = dialog.ageRef;
				val = dialog.refVal;
				stopCellEditing();
			}
			else {
				cancelCellEditing();
			}
		}
	}

	/**
	 * Selects the radio button that matches the discipline; null is ignored and leaves the current
	 * selection.
	 */
	public void setDiscipline(Discipline discipline) {
		if (discipline == null) {
			return;
		}
		switch (discipline) {
			case MICRO:
				jRadioButtonMicro.setSelected(true);
				break;
			case NANNO:
				jRadioButtonNanno.setSelected(true);
				break;
			case PALY:
				jRadioButtonPaly.setSelected(true);
				break;
			case MACRO:
				jRadioButtonMacro.setSelected(true);
				break;
		}
	}

	/**
	 * Cancels rather than stops a pending cell edit, so a half-typed value is dropped before an
	 * editor dialog replaces the row.
	 */
	private void stopSchemeTableEditing() {
		if (jTableScheme.isEditing()) {
			jTableScheme.getCellEditor().cancelCellEditing();
		}
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		// Widgets are created first and laid out below; the tables are built on the models, which
		// the constructors set before this call.
		jLabel1 = new javax.swing.JLabel();
		jTextFieldName = new javax.swing.JTextField();
		jButtonCancel = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jButtonInsert = new javax.swing.JButton();
		jButtonAdd = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonShowUnlinked = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JSeparator();
		jButtonWells = new javax.swing.JButton();
		jButtonCreate = new javax.swing.JButton();
		jPanelDisc = new javax.swing.JPanel();
		jRadioButtonMicro = new EnumRadioButton<>(Discipline.MICRO);
		jRadioButtonNanno = new EnumRadioButton<>(Discipline.NANNO);
		jRadioButtonPaly = new EnumRadioButton<>(Discipline.PALY);
		jRadioButtonMacro = new EnumRadioButton<>(Discipline.MACRO);
		jPanelSequence = new javax.swing.JPanel();
		jRadioButtonSqD = new EnumRadioButton<>(IGDScheme.SequenceType.DEPOSITIONAL);
		jRadioButtonSqG = new EnumRadioButton<>(IGDScheme.SequenceType.GENETIC);
		jButtonHelp = new javax.swing.JButton();
		jTabbedPane1 = new javax.swing.JTabbedPane();
		jScrollPaneSurfaces = new javax.swing.JScrollPane();
		jTableSurfaces = new SbugsTable(modelSurfaces);
		jPanelLstrat = new javax.swing.JPanel();
		jToolBar1 = new javax.swing.JToolBar();
		jButtonLstratZoomIn = new javax.swing.JButton();
		jButtonLstratZoomOut = new javax.swing.JButton();
		jButtonLstratUndo = new javax.swing.JButton();
		jButtonLstratRedo = new javax.swing.JButton();
		jButtonLstratBlockProp = new javax.swing.JButton();
		jButtonLstratTemplate = new javax.swing.JButton();
		jScrollPaneUnits = new javax.swing.JScrollPane();
		jTableScheme = new SbugsTable(modelUnits);
		jButtonCopyColour = new javax.swing.JButton();
		jTextFieldColour = new javax.swing.JTextField();
		jButtonPasteColour = new javax.swing.JButton();
		jSeparator2 = new javax.swing.JSeparator();
		jButtonRead = new javax.swing.JButton();
		// Fixed 5-pixel-high filler that offsets the side button column below the name row.
		filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 5), new java.awt.Dimension(0, 5), new java.awt.Dimension(32767, 5));
		jSeparator3 = new javax.swing.JSeparator();
		jButtonEdit = new javax.swing.JButton();
		jPanelAudit = new rensaza.uiutil.audit.JPanelAuditLine();
		jCheckBoxArchived = new javax.swing.JCheckBox();
		jPanelChronoScheme = new javax.swing.JPanel();
		jTextFieldChrono = new javax.swing.JTextField();
		jButtonChrono = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Closing the window disposes the dialog, just as Cancel does, without marking it OK.
		setMinimumSize(new java.awt.Dimension(600, 580));

		jLabel1.setText("Name:");

		// Key filter that caps the name length; see jTextFieldNameKeyTyped.
		jTextFieldName.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(java.awt.event.KeyEvent evt) {
				jTextFieldNameKeyTyped(evt);
			}
		});

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.setToolTipText("");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonInsert.setText("Insert");
		jButtonInsert.setToolTipText("");
		jButtonInsert.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonInsertActionPerformed(evt);
			}
		});

		jButtonAdd.setText("Add");
		jButtonAdd.setToolTipText("");
		jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		jButtonDelete.setText("Remove");
		jButtonDelete.setToolTipText("");
		jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});

		jButtonShowUnlinked.setText("Show unlinked...");
		jButtonShowUnlinked.setToolTipText("Show unlinked intervals in this scheme");
		jButtonShowUnlinked.setMargin(new java.awt.Insets(2, 8, 2, 8));
		jButtonShowUnlinked.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonShowUnlinkedActionPerformed(evt);
			}
		});

		jButtonWells.setText("Show wells...");
		jButtonWells.setToolTipText("");
		jButtonWells.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonWellsActionPerformed(evt);
			}
		});

		jButtonCreate.setText("Create...");
		jButtonCreate.setMargin(new java.awt.Insets(2, 7, 2, 7));
		jButtonCreate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCreateActionPerformed(evt);
			}
		});

		jPanelDisc.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Discipline", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));

		jRadioButtonMicro.setText("Micro");

		jRadioButtonNanno.setText("Nanno");

		jRadioButtonPaly.setText("Paly");

		jRadioButtonMacro.setText("Macro");

		org.jdesktop.layout.GroupLayout jPanelDiscLayout = new org.jdesktop.layout.GroupLayout(jPanelDisc);
		jPanelDisc.setLayout(jPanelDiscLayout);
		jPanelDiscLayout.setHorizontalGroup(
			jPanelDiscLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(jPanelDiscLayout.createSequentialGroup()
					.addContainerGap()
					.add(jRadioButtonMicro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
					.add(jRadioButtonNanno, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
					.add(jRadioButtonPaly, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
					.add(jRadioButtonMacro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanelDiscLayout.setVerticalGroup(
			jPanelDiscLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(jPanelDiscLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jRadioButtonMicro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jRadioButtonNanno, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jRadioButtonPaly, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jRadioButtonMacro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
		);

		jPanelSequence.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Sequence Type", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
		jPanelSequence.setMinimumSize(new java.awt.Dimension(580, 600));

		jRadioButtonSqD.setText("Depositional (Vail)");

		jRadioButtonSqG.setText("Genetic (Galloway)");

		org.jdesktop.layout.GroupLayout jPanelSequenceLayout = new org.jdesktop.layout.GroupLayout(jPanelSequence);
		jPanelSequence.setLayout(jPanelSequenceLayout);
		jPanelSequenceLayout.setHorizontalGroup(
			jPanelSequenceLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(jPanelSequenceLayout.createSequentialGroup()
					.add(jRadioButtonSqD, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
					.add(jRadioButtonSqG, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
		);
		jPanelSequenceLayout.setVerticalGroup(
			jPanelSequenceLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(jPanelSequenceLayout.createSequentialGroup()
					.add(jPanelSequenceLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(jRadioButtonSqD, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(jRadioButtonSqG, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		// Generated tab listener: updates the Create label and the side button states.
		jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				jTabbedPane1StateChanged(evt);
			}
		});

		jTableSurfaces.setModel(modelSurfaces);
		jScrollPaneSurfaces.setViewportView(jTableSurfaces);

		// Tabs are added as Surfaces, Graphic, Units; init removes Surfaces for non-sequence types
		// and Graphic when no chart is built.
		jTabbedPane1.addTab("Surfaces", jScrollPaneSurfaces);

		jPanelLstrat.setLayout(new javax.swing.BoxLayout(jPanelLstrat, javax.swing.BoxLayout.PAGE_AXIS));

		jToolBar1.setRollover(true);
		jToolBar1.setAlignmentX(0.0F);
		jToolBar1.setPreferredSize(new java.awt.Dimension(100, 30));

		jButtonLstratZoomIn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomIn24.png"))); // NOI18N
		jButtonLstratZoomIn.setFocusable(false);
		jButtonLstratZoomIn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonLstratZoomIn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jToolBar1.add(jButtonLstratZoomIn);

		jButtonLstratZoomOut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomOut24.png"))); // NOI18N
		jButtonLstratZoomOut.setFocusable(false);
		jButtonLstratZoomOut.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonLstratZoomOut.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jToolBar1.add(jButtonLstratZoomOut);

		jButtonLstratUndo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_Undo.png"))); // NOI18N
		jButtonLstratUndo.setFocusable(false);
		jButtonLstratUndo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonLstratUndo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jToolBar1.add(jButtonLstratUndo);

		jButtonLstratRedo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_Redo.png"))); // NOI18N
		jButtonLstratRedo.setFocusable(false);
		jButtonLstratRedo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonLstratRedo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jToolBar1.add(jButtonLstratRedo);

		jButtonLstratBlockProp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_ChartProperties.png"))); // NOI18N
		jButtonLstratBlockProp.setFocusable(false);
		jButtonLstratBlockProp.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonLstratBlockProp.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jToolBar1.add(jButtonLstratBlockProp);

		jButtonLstratTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/openSchemeTemplate.png"))); // NOI18N
		jButtonLstratTemplate.setFocusable(false);
		jButtonLstratTemplate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonLstratTemplate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jToolBar1.add(jButtonLstratTemplate);

		jPanelLstrat.add(jToolBar1);

		jTabbedPane1.addTab("Graphic", jPanelLstrat);

		jTableScheme.setModel(modelUnits);
		jScrollPaneUnits.setViewportView(jTableScheme);

		jTabbedPane1.addTab("Units", jScrollPaneUnits);

		jButtonCopyColour.setText("Copy colour");
		jButtonCopyColour.setToolTipText("Copy colour of selected unit");
		jButtonCopyColour.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCopyColourActionPerformed(evt);
			}
		});

		jTextFieldColour.setEditable(false);
		jTextFieldColour.setToolTipText("Selected colour");

		jButtonPasteColour.setText("Paste colour");
		jButtonPasteColour.setToolTipText("Paste selected colour to selected unit");
		jButtonPasteColour.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonPasteColourActionPerformed(evt);
			}
		});

		jButtonRead.setText("Read...");
		jButtonRead.setToolTipText("Read the contents of an XLS file into scheme units");
		jButtonRead.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonReadActionPerformed(evt);
			}
		});

		jButtonEdit.setText("Edit");
		jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEditActionPerformed(evt);
			}
		});

		jCheckBoxArchived.setText("Archived");
		jCheckBoxArchived.setToolTipText("Archived schemes will not appear for selection.");

		jPanelChronoScheme.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Timescale", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
		jPanelChronoScheme.setMinimumSize(new java.awt.Dimension(580, 600));

		jTextFieldChrono.setEditable(false);
		jTextFieldChrono.setBackground(new java.awt.Color(255, 255, 204));

		jButtonChrono.setText("...");
		jButtonChrono.putClientProperty("JComponent.sizeVariant", "small");
		jButtonChrono.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonChronoActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout jPanelChronoSchemeLayout = new org.jdesktop.layout.GroupLayout(jPanelChronoScheme);
		jPanelChronoScheme.setLayout(jPanelChronoSchemeLayout);
		jPanelChronoSchemeLayout.setHorizontalGroup(
			jPanelChronoSchemeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(jPanelChronoSchemeLayout.createSequentialGroup()
					.add(jTextFieldChrono, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 255, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(18, 18, 18)
					.add(jButtonChrono, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(0, 0, Short.MAX_VALUE))
		);
		jPanelChronoSchemeLayout.setVerticalGroup(
			jPanelChronoSchemeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(jPanelChronoSchemeLayout.createSequentialGroup()
					.add(jPanelChronoSchemeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(jTextFieldChrono, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(jButtonChrono))
					.add(0, 0, Short.MAX_VALUE))
		);

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
							.add(jLabel1)
							.add(23, 23, 23)
							.add(jTextFieldName))
						.add(jTabbedPane1)
						.add(layout.createSequentialGroup()
							.add(jPanelDisc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(jPanelSequence, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
							.add(jPanelChronoScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 331, Short.MAX_VALUE))
						.add(layout.createSequentialGroup()
							.add(jPanelAudit, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 230, Short.MAX_VALUE)
							.add(jButtonOK)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(jButtonHelp)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(jButtonCancel)))
					.add(18, 18, 18)
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonRead, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator3)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonPasteColour, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jTextFieldColour)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonCopyColour, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 91, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonCreate, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonShowUnlinked, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 91, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonWells, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 91, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonEdit, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonDelete, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonAdd, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonInsert, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 105, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.add(filler1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 91, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(jCheckBoxArchived))
					.addContainerGap())
		);

		// OK, Help and Cancel share one width, and so do the side buttons below.
		layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

		layout.linkSize(new java.awt.Component[] {jButtonAdd, jButtonCopyColour, jButtonCreate, jButtonDelete, jButtonEdit, jButtonInsert, jButtonPasteColour, jButtonRead, jButtonShowUnlinked, jButtonWells, jSeparator1, jSeparator2, jSeparator3, jTextFieldColour}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.add(19, 19, 19)
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(jLabel1)
						.add(jTextFieldName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(jCheckBoxArchived))
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
								.add(59, 59, 59)
								.add(filler1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonInsert)
								.add(5, 5, 5)
								.add(jButtonAdd)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonDelete)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonEdit)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonWells)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonShowUnlinked)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonCreate)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonCopyColour)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jTextFieldColour, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonPasteColour)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonRead)
								.add(0, 176, Short.MAX_VALUE))
						.add(layout.createSequentialGroup()
							.add(18, 18, 18)
							.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
									.add(jPanelDisc, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(jPanelSequence, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
								.add(jPanelChronoScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(jTabbedPane1)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
								.add(jPanelAudit, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
									.add(jButtonCancel)
									.add(jButtonOK)
									.add(jButtonHelp)))))
					.addContainerGap())
		);

		pack();
	}

	// </editor-fold>//GEN-END:initComponents

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		// Closes without setOK, so schemeAdded stays null and the builder edits are dropped.
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	/**
	 * Commits both tables' pending cell edits so the typed values reach the builder lists. Then it
	 * hands the name, parent scheme, radio selections, both lists and the archived flag to an
	 * IGDSchemeUpdate run through a process handler; only a SUCCESS result records the added
	 * scheme and marks the dialog OK.
	 */
	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

		if (jTableScheme.isEditing()) {
			jTableScheme.getCellEditor().stopCellEditing();
		}
		if (jTableSurfaces.isEditing()) {
			jTableSurfaces.getCellEditor().stopCellEditing();
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The scheme argument is null when adding, so the update process can tell create from
		// edit.
		IGDSchemeUpdate update = new IGDSchemeUpdate(modelUnits.igdType, scheme);
		update.setDetails(jTextFieldName.getText(),
				parentScheme,
				discButtonGroup.getSelectedValue(),
				sqButtonGroup.getSelectedValue(),
				modelUnits.scheme,
				modelSurfaces.scheme,
				jCheckBoxArchived.isSelected()
		);
		// The handler runs the update; its result is read only after this call returns.
		new SbugsProcessHandler(update, this).handleProcess();
		if (update.getResult() == SbugsProcess.ProcessResult.SUCCESS) {
			schemeAdded = update.getSchemeAdded();
			setOK();
		}
		// Reached on both success and failure, restoring the cursor set above.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}//GEN-LAST:event_jButtonOKActionPerformed

	/**
	 * Delete
	 *
	 * @param evt If the Units tab is selected the selected unit rows are removed, otherwise the selected surface rows.
	 */
	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
		// Removes the selected rows of the visible tab. Unit rows that other units reference need
		// a confirmation per unit, and confirmed references are turned into fixed ages. Surfaces
		// picked in wells block the whole removal.
		try {
			if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits) {
				// Discards any edit in progress so it can't write into a row about to be removed.
				jTableScheme.editingCanceled(null);
				int[] indices = jTableScheme.getSelectedRows();
				if (indices.length == 0) {
					JOptionPane.showMessageDialog(this, "Select one or more rows to remove", getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}

				// Verify if any units to be deleted are referenced by other units
				LinkedList<IGDUnitBase.Builder> toDie = new LinkedList<>();
				for (int i = 0; i < indices.length; i++) {
					toDie.add(modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(indices[i])));
				}
				ListIterator<IGDUnitBase.Builder> toDieIt = toDie.listIterator();
				IGDUnitBase.Builder dying;
				ArrayList<IGDUnit.Builder> list = new ArrayList<IGDUnit.Builder>();
				while (toDieIt.hasNext()) {
					dying = toDieIt.next();

					list.clear();
					// check if any of them are referenced
					for (IGDUnitBase.Builder referencing : modelUnits.scheme) {
						// References are compared by identity, and the dying unit's own references
						// to itself are ignored.
						if (referencing == dying) {
							// the unit to be deleted - ignore self reference
							continue;
						}
						else if (referencing instanceof IGDUnit.Builder && (((IGDUnit.Builder) referencing).l_age_ref == dying || ((IGDUnit.Builder) referencing).u_age_ref == dying)) {
							list.add((IGDUnit.Builder) referencing);
						}
					}
					if (!list.isEmpty()) {
						// found referencing units, ask user how to proceed
						String msg = "'" + dying + "' is referenced by units:";
						for (IGDUnitBase.Builder builder : list) {
							msg += "\n  " + builder;
						}
						// Any answer other than Yes, including closing the box, keeps this unit
						// and moves on to the next one.
						int opt = JOptionPane.showConfirmDialog(this, msg + "\nAre you sure you want to delete it?", "Delete Units", JOptionPane.YES_NO_OPTION);
						if (opt != 0) {
							// Removes the unit only from the delete list; it stays in the table.
							toDieIt.remove(); // keep this unit, check the rest
							continue;
						}

						for (IGDUnit.Builder builder : list) {
							// unlink, keeping the age
							if((builder.u_age_ref == dying)) {
								// The age is read before the reference is cleared and then written
								// back as a fixed value. If a unit's upper age 12.5 came from the
								// dying unit, it keeps 12.5 with no reference.
								Double age = builder.getUage();
								builder.ageRef(true, 0);
								builder.age(true, age);
							}
							if((builder.l_age_ref == dying)) {
								Double age = builder.getLage();

								builder.ageRef(false, 0);
								builder.age(false, age);
							}
						}
					}
				}
				// Removal by object, so the order of the original selection doesn't matter.
				Iterator<IGDUnitBase.Builder> it = toDie.iterator();
				while (it.hasNext()) {
					modelUnits.scheme.remove(it.next());
				}

				// With several rows removed the old selection no longer means anything; a single
				// removal keeps the selection index.
				if (indices.length > 1) {
					jTableScheme.clearSelection();
				}

				modelUnits.fireTableDataChanged();
			}
			else {
				// Surface branch: the same flow, but without the reference checks.
				int[] indices = jTableSurfaces.getSelectedRows();
				jTableSurfaces.editingCanceled(null);
				if (indices.length == 0) {
					JOptionPane.showMessageDialog(this, "Select one or more rows to remove", getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
				// surfaces picked in wells may not be deleted
				LinkedList<Surface.Builder> toDie = new LinkedList<>();
				for (int i = 0; i < indices.length; i++) {
					toDie.add(modelSurfaces.scheme.get(jTableSurfaces.convertRowIndexToModel(indices[i])));
				}

				// One picked surface aborts the whole removal before anything is removed.
				for (Surface.Builder surface : toDie) {
					if (surface.getNOccs() > 0) {
						JOptionPane.showMessageDialog(this, "You can't delete surfaces that are picked in wells. You must delete the well data first.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
						return;
					}
				}

				Iterator<Surface.Builder> it = toDie.iterator();
				while (it.hasNext()) {
					modelSurfaces.scheme.remove(it.next());
				}

				if (indices.length > 1) {
					jTableSurfaces.clearSelection();
				}

				modelSurfaces.fireTableDataChanged();

			}
		}
		catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonDeleteActionPerformed

	/**
	 * Inserts a new row just before the selected one in list order. A unit copies the selected
	 * unit's hier, and when the table is sorted on an age column it copies the selected unit's age
	 * so that a sorted view places it next to the selected row.
	 */
	private void jButtonInsertActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonInsertActionPerformed

		if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits) {
			if (jTableScheme.getSelectedRow() < 0) {
				JOptionPane.showMessageDialog(this, "No row selected", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			IGDUnitBase.Builder selected = modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(jTableScheme.getSelectedRow()));
			IGDUnitBase.Builder unit = modelUnits.newBuilder(db).hier(selected.getHier());
			int sort = -1;
			// Only the last sort key counts; -1 means unsorted.
			for (RowSorter.SortKey k : jTableScheme.getRowSorter().getSortKeys()) {
				sort = k.getColumn();
			}
			// Sorted on column 6 the new unit spans the selected lower age twice, on column 3 the
			// upper age. Selected ages 5 to 8 sorted on column 6 give a new unit from 8 to 8; only
			// IGDUnit builders take the age.
			if (sort == 6) {
				Double age = selected.getLage();
				if (unit instanceof IGDUnit.Builder) {
					((IGDUnit.Builder) unit).age(age, age);
				}
			}
			else if (sort == 3) {
				Double age = selected.getUage();
				if (unit instanceof IGDUnit.Builder) {
					((IGDUnit.Builder) unit).age(age, age);
				}
			}
			// Inserting at the selected model index pushes the selected builder down one place.
			modelUnits.scheme.add(jTableScheme.convertRowIndexToModel(jTableScheme.getSelectedRow()), unit);

			modelUnits.fireTableDataChanged();
		}
		else {
			if (jTableSurfaces.getSelectedRow() < 0) {
				JOptionPane.showMessageDialog(this, "No row selected", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			Surface.Builder surface = new Surface.Builder(db);
			// when sorted by age, use the age of the selected surface
			Surface.Builder selected = modelSurfaces.scheme.get(jTableSurfaces.convertRowIndexToModel(jTableSurfaces.getSelectedRow()));
			int sort = -1;
			for (RowSorter.SortKey k : jTableSurfaces.getRowSorter().getSortKeys()) {
				sort = k.getColumn();
			}
			// When surfaces are sorted on column 3, the new surface takes the selected surface's
			// age; otherwise it keeps its default.
			if (sort == 3) {
				double age = selected.getAge();
				surface.age(age);
			}
			modelSurfaces.scheme.add(jTableSurfaces.convertRowIndexToModel(jTableSurfaces.getSelectedRow()), surface);
			modelSurfaces.fireTableDataChanged();
		}
	}//GEN-LAST:event_jButtonInsertActionPerformed

	/**
	 * Appends a blank unit or surface at the end of the list, then scrolls to and selects the last
	 * row.
	 */
	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
		try {
			if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits) {
				int hier;
				// A new unit takes the hier of the last list entry, or the type's default hier
				// when the list is empty.
				if (modelUnits.scheme.size() > 0) {
					hier = modelUnits.scheme.get(modelUnits.scheme.size() - 1).getHier();
				}
				else {
					hier = IGDIntervalZone.getDefaultHier(modelUnits.igdType);
				}

				IGDUnitBase.Builder builder = modelUnits.newBuilder(db);
				builder.hier(hier);
				modelUnits.scheme.add(builder);
				modelUnits.fireTableDataChanged();

				// Index of the appended builder; it is selected after the data-changed event so
				// the table has the new row.
				int index = modelUnits.scheme.size() - 1;

				jTableScheme.scrollRectToVisible(jTableScheme.getCellRect(index, 0, false));
				jTableScheme.setRowSelectionInterval(index, index);

			}
			else {
				// add a surface at the end, then scroll to and select the added row
				Surface.Builder surface = new Surface.Builder(db);
				modelSurfaces.scheme.add(surface);
				modelSurfaces.fireTableDataChanged();
				int index = modelSurfaces.scheme.size() - 1;

				jTableSurfaces.scrollRectToVisible(jTableSurfaces.getCellRect(index, 0, false));
				jTableSurfaces.setRowSelectionInterval(index, index);
			}
		}
		catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		}
		catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonAddActionPerformed

	/**
	 * Needs a stored scheme; lists its unlinked intervals and adds a default-hier unit builder for
	 * each selected name not yet present, then selects the added rows.
	 */
	private void jButtonShowUnlinkedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonShowUnlinkedActionPerformed
		if (scheme == null) {
			JOptionPane.showMessageDialog(this, "Scheme is not stored", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// An empty result only produces an information message.
			List<IGDScheme.UnlinkedInterval> list = scheme.getUnlinkedIntervals();
			if (list.isEmpty()) {
				JOptionPane.showMessageDialog(this, "There are no unlinked informal terms for this scheme", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				DialogUnlinked dialog = new DialogUnlinked(this, true, scheme, list);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				// A null selection, as after closing the dialog, leaves the table unchanged.
				if (dialog.selection != null) {
					int startIndex = -1;
					int endIndex = startIndex;
					for (IGDScheme.UnlinkedInterval interval : dialog.selection) {
						// skip names already in the scheme
						if(scheme.findUnitBase(interval.informalName) == null) {
							IGDUnitBase.Builder b = modelUnits.newBuilder(scheme.getDatabase());
							b.name(interval.informalName);
							b.hier(IGDIntervalZone.getDefaultHier(scheme.getIGDType()));
							modelUnits.scheme.add(b);
							endIndex = modelUnits.scheme.size() - 1;
							// startIndex is the first added row and endIndex the last; both stay
							// -1 when every name was skipped.
							if (startIndex < 0) {
								startIndex = endIndex;
							}
						}
					}
					modelUnits.fireTableDataChanged();
					// Scroll and select only if at least one row was added.
					if (startIndex >= 0) {
						jTableScheme.scrollRectToVisible(jTableScheme.getCellRect(endIndex, 0, false));
						jTableScheme.setRowSelectionInterval(startIndex, endIndex);
					}
				}
			}
		}
		catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
		catch (RuntimeException | SBException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonShowUnlinkedActionPerformed

	/**
	 * Shows where exactly one selected unit or surface is used in wells. The row must map back to
	 * a stored original, found by its original ID.
	 */
	private void jButtonWellsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonWellsActionPerformed

		try {
			if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits) {
				int[] indices = jTableScheme.getSelectedRows();
				if (indices.length != 1) {
					JOptionPane.showMessageDialog(this, "Select one unit to display", getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
				IGDUnitBase.Builder unit = modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(indices[0]));
				// A builder without a positive original ID has no stored unit to look up, so
				// nothing is shown.
				if (unit.getOriginalID() <= 0) {
					JOptionPane.showMessageDialog(this, "No original unit", getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
				IGDUnitBase origUnit = scheme.findUnitBase(unit.getOriginalID());
				// An original that is missing or has unit ID 0 is reported as not stored; one with
				// no occurrences gets an information message instead of the usage dialog.
				if (origUnit == null || origUnit.getUnitID() == 0) {
					JOptionPane.showMessageDialog(this, "Unit is not stored in scheme.", getTitle(), JOptionPane.WARNING_MESSAGE);
				}
				else if (origUnit.getNoccs(true) <= 0) {
					JOptionPane.showMessageDialog(this, "Unit: " + unit.getName() + " does not occur in any wells.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
				}
				else {
					// The usage dialog is non-modal and owned by frameParent, so it can stay open
					// beside this one.
					DialogUnitUsage dialog = new DialogUnitUsage(frameParent, false, origUnit, db);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
				}
			}
			else {
				int[] indices = jTableSurfaces.getSelectedRows();
				if (indices.length != 1) {
					JOptionPane.showMessageDialog(this, "Select one surface to display", getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
				Surface.Builder surface = modelSurfaces.scheme.get(jTableSurfaces.convertRowIndexToModel(indices[0]));
				// The surface is looked up in the stored scheme by the builder's original ID.
				Surface origSurface = scheme.getSurface(surface.getOriginalID());
				if (origSurface == null || origSurface.getSurfaceID() == 0) {
					JOptionPane.showMessageDialog(this, "Surface is not stored in scheme.", getTitle(), JOptionPane.WARNING_MESSAGE);
				}
				else {
					DialogEventOcc dialog = new DialogEventOcc(this, true, 21, db);
					dialog.setSurface(origSurface);
					dialog.setLocationRelativeTo(this);
					setCursor(Cursor.getDefaultCursor());
					dialog.setVisible(true);
					if (dialog.selectedWellResult != null) {
						// the selected well is not acted on
					}
				}
			}
		}
		catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
		catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonWellsActionPerformed

	/**
	 * On the Units tab it creates surfaces from unit boundaries; on the Surfaces tab it creates
	 * units between surfaces. Either way it first offers to clear the target list, which is
	 * refused when any target entry is picked in wells.
	 */
	private void jButtonCreateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCreateActionPerformed

		// Units tab: create surfaces from units; Surfaces tab: create units from surfaces
		if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits) {
			try {
				// The clearing question only comes up when surfaces already exist.
				if (modelSurfaces.scheme.size() > 0) {

					boolean canClear = true;
					for (Surface.Builder b : modelSurfaces.scheme) {
						if (b.getNOccs() > 0) {
							canClear = false;
						}
					}
					if (canClear) {
						// Yes clears and then creates, No keeps the existing surfaces and adds
						// only those at new ages, Cancel or closing the box aborts.
						int opt = JOptionPane.showConfirmDialog(this, "Clear all existing surfaces?", getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
							return;
						}
						else if (opt == JOptionPane.YES_OPTION) {
							modelSurfaces.scheme.clear();
						}
					}
					else {
						// With picked surfaces present, nothing is cleared; Yes continues with
						// only non-conflicting additions.
						int opt = JOptionPane.showConfirmDialog(this, "Cannot clear existing surfaces because some have been picked in wells.\nContinue to create non-conflicting surfaces?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (opt != JOptionPane.YES_OPTION) {
							return;
						}
					}

				}

				// The option dialog is told whether Depositional is selected.
				DialogSurfaceOption2 dialog = new DialogSurfaceOption2(this, true, jRadioButtonSqD.isSelected());
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);

				if (dialog.selection != null) {
					int created = 0;
					// Units without ages are skipped.
					for (IGDUnitBase.Builder unitB : modelUnits.scheme) {
						if (!unitB.hasAges()) {
							continue;
						}
						// SBTOP and MFSTOP place the surface at the unit's upper age; the other
						// choices use the lower age, and only when it is positive.
						if (dialog.selection == DialogSurfaceOption2.SURFACEGEN.SBTOP ||
								dialog.selection == DialogSurfaceOption2.SURFACEGEN.MFSTOP
								) {
							// surface at the top of the unit
							if (findSurface(modelSurfaces.scheme, unitB.getUage()) == null) {
								// Only one surface per age: if two units share a boundary of 10.0,
								// the first creates the surface and the second finds one within
								// 1e-5 and skips.
								created++;
								Surface.Builder surface = new Surface.Builder(db)
										.age(unitB.getUage())
										.name(unitB.getName());
								// Type follows the option: SB kinds give SB and MFS kinds give
								// MFS; the name comes from the unit.
								if (dialog.selection == DialogSurfaceOption2.SURFACEGEN.SBTOP) {
									surface.type(Surface.SurfaceType.SB);
								}
								else if (dialog.selection == DialogSurfaceOption2.SURFACEGEN.MFSTOP) {
									surface.type(Surface.SurfaceType.MFS);
								}
								modelSurfaces.scheme.add(surface);
							}
						}
						else {
							// surface at the base of the unit
							if (unitB.getLage() > 0 && findSurface(modelSurfaces.scheme, unitB.getLage()) == null) {
								// Base surfaces follow the same rules using the lower age.
								created++;
								Surface.Builder surface = new Surface.Builder(db).age(unitB.getLage()).name(unitB.getName());
								if (dialog.selection == DialogSurfaceOption2.SURFACEGEN.SB) {
									surface.type(Surface.SurfaceType.SB);
								}
								else if (dialog.selection == DialogSurfaceOption2.SURFACEGEN.MFS) {
									surface.type(Surface.SurfaceType.MFS);
								}
								modelSurfaces.scheme.add(surface);
							}
						}
					}
					String msg;
					// The count covers only new surfaces; zero means no usable ages or every
					// boundary age already had a surface.
					if (created > 0) {
						msg = created + " surfaces were created. Press Surfaces tab to view.";
					}
					else {
						msg = "No surfaces were created. There are no ages on the unit boundaries, or there are existing surfaces at boundary ages.";
					}
					JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.INFORMATION_MESSAGE);

					// Refreshes only the surfaces table; the units are unchanged.
					modelSurfaces.fireTableDataChanged();
				}
			}
			catch (RuntimeException re) {
				StackError.showStackError("", re);
			}
		}
		else {

			try {

				// Units are cast to IGDUnit.Builder to read their well occurrence count before the
				// clearing question.
				if (modelUnits.scheme.size() > 0) {

					boolean canClear = true;
					for (IGDUnitBase.Builder builder : modelUnits.scheme) {
						IGDUnit.Builder b = (IGDUnit.Builder) builder;
						if (b.getNOccs() > 0) {
							canClear = false;
						}
					}
					if (canClear) {
						// Same three-way choice as for surfaces: Yes clears, No keeps and adds,
						// Cancel or close aborts.
						int opt = JOptionPane.showConfirmDialog(this, "Clear all existing units?", getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
							return;
						}
						else if (opt == JOptionPane.YES_OPTION) {
							modelUnits.scheme.clear();
						}
					}
					else {
						int opt = JOptionPane.showConfirmDialog(this, "Cannot clear existing units because some have been picked in wells.\nContinue to create non-conflicting units?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (opt != JOptionPane.YES_OPTION) {
							return;
						}
					}
				}

				// Second option dialog, choosing which surface type bounds the units and whether
				// each surface is a unit's top or base.
				DialogSurfaceOption dialog = new DialogSurfaceOption(this, true, jRadioButtonSqD.isSelected());
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (dialog.selection != null) {

					// Holds the open unit across iterations; each matching surface closes it, and
					// at most one unit is open at a time.
					IGDUnit.Builder unit = null;
					int created = 0;
					// Surfaces are taken in list order, so the units depend on that order;
					// surfaces of types not chosen are skipped.
					for (Surface.Builder surface : modelSurfaces.scheme) {
						// TOPSB: each SB or CC surface closes the open unit at its age and opens a
						// new one with that age as its top. SB at 10 and SB at 20 give a unit from
						// 10 to 20, and the 20 unit is closed after the loop.
						if ((surface.getType() == Surface.SurfaceType.SB || surface.getType() == Surface.SurfaceType.CC)
								&& dialog.selection == DialogSurfaceOption.SURFACEGEN.TOPSB) {
							// create a unit - this sb or cc will be the top of the unit
							if (unit != null) {
								unit.age(false, surface.getAge());
								// addUnitToScheme may refuse a name clash or an overlap, and only
								// accepted units are counted.
								if (addUnitToScheme(unit)) {
									created++;
								}
							}
							unit = new IGDUnit.Builder(db);
							unit.age(true, surface.getAge()).hier(1);
							// Surface type suffixes are stripped so the unit gets the base name.
							unit.name(filterSurfaceName(surface.getName()));
						}
						else if ((surface.getType() == Surface.SurfaceType.SB || surface.getType() == Surface.SurfaceType.CC)
								&& dialog.selection == DialogSurfaceOption.SURFACEGEN.BASESB) {
							// create a unit which spans from the previous surface to this surface
							if (unit == null) {
								// BASESB: the first unit starts at age 0. SB at 10 then SB at 20
								// give units from 0 to 10 and from 10 to 20, each named after its
								// base surface.
								unit = new IGDUnit.Builder(db);
								unit.age(true, 0d).hier(1);
							}
							unit.name(filterSurfaceName(surface.getName()));
							unit.age(false, surface.getAge());
							if (addUnitToScheme(unit)) {
								created++;
							}
							// set the top of the next unit
							unit = new IGDUnit.Builder(db);
							unit.age(true, surface.getAge()).hier(1);
						}
						else if (surface.getType() == Surface.SurfaceType.MFS && dialog.selection == DialogSurfaceOption.SURFACEGEN.TOPMFS) {
							// create a unit - this mfs will be the top of the unit
							if (unit != null) {
								// TOPMFS does the same as TOPSB, but only for MFS surfaces.
								unit.age(false, surface.getAge());
								if (addUnitToScheme(unit)) {
									created++;
								}
							}
							unit = new IGDUnit.Builder(db);
							unit.age(true, surface.getAge()).hier(1);
							unit.name(filterSurfaceName(surface.getName()));
						}
						else if (surface.getType() == Surface.SurfaceType.MFS && dialog.selection == DialogSurfaceOption.SURFACEGEN.BASEMFS) {
							// create a unit which spans from the previous surface to this surface
							if (unit == null) {
								// BASEMFS does the same as BASESB, but only for MFS surfaces.
								unit = new IGDUnit.Builder(db);
								unit.age(true, 0d).hier(1);
							}
							unit.name(filterSurfaceName(surface.getName()));
							unit.age(false, surface.getAge());
							if (addUnitToScheme(unit)) {
								created++;
							}
							// set the top of the next unit
							unit = new IGDUnit.Builder(db);
							unit.age(true, surface.getAge()).hier(1);
						}
						// else ignore others
					}
					// close the last unit at its own top age
					if (unit != null
							&& (
							dialog.selection == DialogSurfaceOption.SURFACEGEN.TOPMFS ||
									dialog.selection == DialogSurfaceOption.SURFACEGEN.TOPSB
					)) {
						// In top modes the last unit is closed at its own top age, so a last
						// surface at 20 gives a unit from 20 to 20.
						unit.age(false, unit.getUage());
						if (addUnitToScheme(unit)) {
							created++;
						}
					}
					String msg;
					if (created > 0) {
						msg = created + " units were created. Select Units tab to view.";
					}
					else {
						msg = "No units were created.";
					}
					JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.INFORMATION_MESSAGE);
					// Both tables are refreshed because the unit list may have been cleared and
					// refilled.
					modelSurfaces.fireTableDataChanged();
					modelUnits.fireTableDataChanged();
				}
			}
			catch (RuntimeException re) {
				StackError.showStackError("", re);
			}

		}

	}//GEN-LAST:event_jButtonCreateActionPerformed

	/**
	 * Removes the first SurfaceType name found at the end of the name, in enum order, then trims;
	 * "Alpha MFS" becomes "Alpha". The match is case-sensitive, and a name without such a suffix
	 * comes back unchanged.
	 */
	private String filterSurfaceName(String surfaceName) {
		for (Surface.SurfaceType type : Surface.SurfaceType.values()) {
			if (surfaceName.endsWith(type.name())) {
				surfaceName = surfaceName.substring(0, surfaceName.length() - type.name().length()).trim();
				break;
			}
		}
		return surfaceName;
	}

	/**
	 * Add the unit to the scheme in sort order. Don't insert if a unit of the same name is already in the table or if
	 * the unit overlaps other units.
	 * <p/>
	 */
	private boolean addUnitToScheme(IGDUnit.Builder unit) {
		// Name clashes are checked case-insensitively against the table, not the stored scheme.
		if (findUnit(unit.getName()) != null) {
			return false;
		}

		// The overlap check is delegated to IGDScheme over the whole working list.
		if (IGDScheme.isOverlap(modelUnits.scheme, unit)) {
			return false;
		}

		// Places the unit before the first builder whose sort entry compares greater, so the list
		// stays in sort order if it already was; ties go after the existing entries.
		boolean inserted = false;
		int i = 0;

		for (IGDUnitBase.Builder b : modelUnits.scheme) {
			// insert before the first unit that sorts after the new one
			if (b.getSortEntry().compareTo(unit.getSortEntry()) > 0) {
				// Inserting during the for-each is followed right away by break, so the iterator
				// is not used again after the change.
				modelUnits.scheme.add(i, unit);
				inserted = true;
				break;
			}
			i++;
		}

		if (!inserted) {
			// Nothing sorts after the new unit, so it goes at the end.
			modelUnits.scheme.add(unit);
		}

		return true;
	}

	/**
	 * Type 26 opens the magnetostrat help page; every other type opens the general scheme page.
	 */
	private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		switch (modelUnits.igdType) {
			case 26:
				HelpUtils.openHelp("magnetostrat.html");
				break;
			default:
				HelpUtils.openHelp("dialogigdscheme.html");
				break;
		}
	}//GEN-LAST:event_jButtonHelpActionPerformed

	/**
	 * Relabels Create for the tab now selected and, for tabs other than Graphic, enables the list
	 * buttons. It also links the surface list into the unit model if that hasn't happened yet.
	 */
	private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jTabbedPane1StateChanged
		if (jTabbedPane1.getSelectedComponent() == jScrollPaneSurfaces) {
			jButtonCreate.setText("Create units...");
		}
		else {
			jButtonCreate.setText("Create surfaces...");
			// The unit model may see a null surface list when the scheme is new or not a sequence;
			// on the first switch to a non-Surfaces tab it gets the surface model's list.
			if (modelUnits.surfaces == null && modelSurfaces != null) {
				modelUnits.surfaces = modelSurfaces.scheme;
			}
		}

		// The list buttons only make sense on a table tab, so they are all disabled on the Graphic
		// tab.
		boolean b = jTabbedPane1.getSelectedComponent() != jPanelLstrat;
		jButtonAdd.setEnabled(b);
		jButtonInsert.setEnabled(b);
		jButtonDelete.setEnabled(b);
		jButtonShowUnlinked.setEnabled(b);
		jButtonWells.setEnabled(b);
		jButtonCreate.setEnabled(b);
		jButtonCopyColour.setEnabled(b);
		jButtonPasteColour.setEnabled(b);

		// The hint is anchored on the template button of the graphic toolbar and stored in the
		// static field, so it appears only once.
		if(b && LSTRAT_BALLOONTIP == null){
			LSTRAT_BALLOONTIP = HintSequence.showHint(null, jButtonLstratTemplate,
					"You can show this scheme as part of an existing scheme block template.\n" +
							"\n" +
							"Click and drag whole units or corners.\n\n" +
							"Hold down SHIFT to constrain the age, or ALT to constrain x.\n" +
							"\n" +
							"Hold down CTRL to create a new unit.", false);
		}
	}//GEN-LAST:event_jTabbedPane1StateChanged

	/**
	 * Limit the length of the scheme name.
	 *
	 * @param evt typed key
	 */
	private void jTextFieldNameKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldNameKeyTyped

		// SB.lenField checks the field against NAME_LEN for this keystroke, and a true result
		// gives an audible beep.
		if (SB.lenField(jTextFieldName, NAME_LEN, evt)) {
			getToolkit().beep();
		}

	}//GEN-LAST:event_jTextFieldNameKeyTyped

	/**
	 * Copy the colour. Works in Units tab
	 * <p/>
	 */
	private void jButtonCopyColourActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCopyColourActionPerformed

		// Units tab only: copies the single selected unit's colour into copyColour and shows it as
		// the swatch field's background.
		try {

			if (jTabbedPane1.getSelectedComponent() != jScrollPaneUnits) {
				return;
			}

			int[] indices = jTableScheme.getSelectedRows();
			if (indices.length == 1) {
				IGDUnitBase.Builder unit = modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(indices[0]));
				// A unit without a colour leaves copyColour null, and Paste then refuses.
				copyColour = unit.getColour();
				jTextFieldColour.setBackground(copyColour);
			}
			else {
				JOptionPane.showMessageDialog(this, "Select one unit to copy", getTitle(), JOptionPane.WARNING_MESSAGE);
			}
		}
		catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonCopyColourActionPerformed

	/**
	 * Paste the colour.  Works in Units tab.
	 * <p/>
	 */
	private void jButtonPasteColourActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPasteColourActionPerformed
		// Pastes copyColour onto every selected unit row. No colour copied yet shows a message,
		// and an empty selection does nothing.
		if (copyColour == null) {
			JOptionPane.showMessageDialog(this, "No colour selected - copy first");
			return;
		}
		try {
			if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits) {
				int[] indices = jTableScheme.getSelectedRows();
				if (indices.length == 0) {
					return;
				}
				// Commits the current cell edit before the colour changes, so the refresh below
				// doesn't lose it.
				if (jTableScheme.isEditing()) {
					jTableScheme.getCellEditor().stopCellEditing();
				}
				for (int i = 0; i < indices.length; i++) {
					IGDUnitBase.Builder builder = modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(indices[i]));
					// Only IGDUnit and LithostratUnit builders take the colour; any other builder
					// is skipped silently.
					if (builder instanceof IGDUnit.Builder) {
						((IGDUnit.Builder) builder).colour(copyColour);
					}
					else if (builder instanceof LithostratUnit.Builder) {
						((LithostratUnit.Builder) builder).colour(copyColour);
					}

				}
			}
			// Runs on every path past the null check, even when the Units tab is not selected.
			modelUnits.fireTableDataChanged();
		}
		catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonPasteColourActionPerformed

	/**
	 * Reads units from an Excel file and appends them to the unit list. The chooser opens at the
	 * last path stored under JXLSFILE, and the new path is saved and committed before the read.
	 */
	private void jButtonReadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonReadActionPerformed

		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Excel files (xls)",
				"xls",
				"xlsx"
		);
		File file = FileChooserUtils.chooseReadableFile(this, filter,
				new File(Lastval.tryGetString(db, "JXLSFILE")));

		if (file != null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				String fileName = file.getPath();
				try {
					// A failure to store or commit the path ends the action before the file is
					// read.
					Lastval.putString(db, "JXLSFILE", fileName);
					db.commit();
				}
				catch (SQLException sql) {
					FrameRensaza.showStackError("SQL Error", sql, db);
					return;
				}
				// Rows read for this scheme type are appended after the existing units without
				// duplicate or overlap checks.
				List<IGDUnitBase.Builder> units = IGDSchemeXLSReader.read(db, file, modelUnits.igdType);
				for (IGDUnitBase.Builder b : units) {
					modelUnits.scheme.add(b);
				}
				modelUnits.fireTableDataChanged();
			}
			catch (SQLException sql) {
				FrameRensaza.showStackError("SQL Error", sql, db);
			}
			catch (Exception re) {
				StackError.showStackError("", re);
			}
			finally {
				// The finally block restores the cursor after success, errors and the early return
				// above.
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}//GEN-LAST:event_jButtonReadActionPerformed

	/**
	 * Lets the user choose a new parent scheme. If current units reference units of the old
	 * parent, they are converted to fixed ages after confirmation, then the new parent and its
	 * units are loaded.
	 */
	private void jButtonChronoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonChronoActionPerformed

		try {
			List<IGDScheme> toInclude = new ArrayList<>();
			// For a connected scheme with a parent, that parent is passed to each getIGDSchemes
			// call as toInclude.
			if (scheme != null && scheme.getDatabase().isConnected() && scheme.getParentSchID() > 0) {
				toInclude.add(db.getIGDScheme(scheme.getParentSchID()));
			}
			// Type 3 schemes are always offered; types 4 and 10 also get type 4 schemes, and type
			// 4 also gets type 10, each group sorted on its own.
			List<IGDScheme> schemes = db.getIGDSchemes(3, toInclude);
			Collections.sort(schemes);

			if (modelUnits.igdType == 4 || modelUnits.igdType == 10) {
				List<IGDScheme> bzSchemes = db.getIGDSchemes(4, toInclude);
				Collections.sort(bzSchemes);
				schemes.addAll(bzSchemes);
			}
			if (modelUnits.igdType == 4) {
				List<IGDScheme> sqSchemes = db.getIGDSchemes(10, toInclude);
				Collections.sort(sqSchemes);
				schemes.addAll(sqSchemes);
			}

			DialogList<IGDScheme> dialog =
					new DialogList<IGDScheme>(this, true, "Select Scheme", null, schemes, true, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// Choosing nothing or the current parent again changes nothing.
			if (dialog.getSelection() != null && dialog.getSelection() != parentScheme) {

				// collect units whose age references point to units of the parent scheme
				ArrayList<IGDUnit.Builder> referencing = new ArrayList<IGDUnit.Builder>();
				// References inside this table point to builders, so only references that are
				// IGDUnit instances count as parent references here.
				for (IGDUnitBase.Builder b : modelUnits.scheme) {
					// Units that are not IGDUnits or have no ages are skipped, and the scan
					// continues with the next unit.
					if (!(b instanceof IGDUnit.Builder) || !b.hasAges()) {
						continue;
					}
					if (((IGDUnit.Builder) b).u_age_ref instanceof IGDUnit ||
							((IGDUnit.Builder) b).l_age_ref instanceof IGDUnit
							) {
						referencing.add((IGDUnit.Builder) b);
					}
				}
				if (!referencing.isEmpty()) {
					String msg;
					msg = "The current parent scheme is referenced by " + referencing.size() + " unit" + (referencing.size() > 1 ? "s" : "") + ".";
					msg += "\nSelecting a new scheme will reset all references.\nContinue?";
					// Declining keeps both the old parent and the references.
					if (JOptionPane.showConfirmDialog(this, msg, "Change Parent Scheme", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						return;
					}
					else {
						for (IGDUnit.Builder b : referencing) {
							if (b.u_age_ref instanceof IGDUnit) {
								// As in Remove, the age is read before the reference is cleared
								// and then restored as a fixed value.
								double age = b.getUage();
								b.ageRef(true, 0);
								b.age(true, age);
							}
							if (b.l_age_ref instanceof IGDUnit) {
								double age = b.getLage();
								b.ageRef(false, 0);
								b.age(false, age);
							}
						}
						modelUnits.fireTableDataChanged();
					}
				}
				// The new parent's units are loaded now so the reference editor can offer them at
				// once.
				parentScheme = dialog.getSelection();
				parentScheme.loadUnits();
				jTextFieldChrono.setText(parentScheme.getName());
			}
		}
		catch (SQLException sql) {
			SbugsExceptionHandler.showStackError(sql, this);
		}
	}//GEN-LAST:event_jButtonChronoActionPerformed

	/**
	 * Only LithostratUnits and IGDUnits are editable.
	 */
	private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
		// Units tab only: opens the editor for the type of the single selected builder and, on OK,
		// replaces that list entry with the dialog's builder.
		try {
			if (jTabbedPane1.getSelectedComponent() != jScrollPaneUnits) {
				return;
			}

			int[] indices = jTableScheme.getSelectedRows();
			if (indices.length == 1) {
				int index = jTableScheme.convertRowIndexToModel(indices[0]);
				IGDUnitBase.Builder builder = modelUnits.scheme.get(index);
				if (builder instanceof LithostratUnit.Builder) {
					// Drops any inline edit so the table can't write into the builder the dialog
					// is about to replace.
					stopSchemeTableEditing();
					DialogLithostratUnit dialog = new DialogLithostratUnit(frameParent, true);
					LithostratUnit.Builder lithBuilder = (LithostratUnit.Builder) builder;
					dialog.setup(lithBuilder, scheme);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
					if (dialog.isOK()) {
						// The dialog's builder replaces the original at the same model index.
						modelUnits.scheme.set(index, dialog.getBuilder());
						modelUnits.fireTableDataChanged();
					}
				}
				else if (builder instanceof IGDUnit.Builder) {
					stopSchemeTableEditing();
					DialogIGDUnitBuilder dialog = new DialogIGDUnitBuilder(frameParent, true);
					dialog.setup(scheme, igdType, (IGDUnit.Builder) builder, modelUnits.scheme);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
					if (dialog.isOK()) {
						// The view row is saved before the refresh and then selected again.
						int old = jTableScheme.getSelectedRow();
						modelUnits.scheme.set(index, dialog.getBuilder());
						modelUnits.fireTableDataChanged();
						jTableScheme.setRowSelectionInterval(old, old);
					}
				}
				else {
					JOptionPane.showMessageDialog(this, "Unknown builder type, can't open editor.", getTitle(), JOptionPane.WARNING_MESSAGE);
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "Select one unit to edit", getTitle(), JOptionPane.WARNING_MESSAGE);
			}
		}
		catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonEditActionPerformed

	/**
	 * Update units from scheme units.
	 *
	 * @param toUpdate       units to copy values from
	 * @param workspaceUnits units used to resolve age references
	 * @throws SBException
	 * @throws SQLException
	 */
	public void setUpdateUnits(LinkedList<IGDUnitBase> toUpdate, List<IGDUnitBase> workspaceUnits) throws SBException, SQLException {

		// Pushes stored unit values into the builders of the same name, compared
		// case-insensitively; units with no matching row are skipped. Age references are resolved
		// through workspaceUnits and must be found there, or an IllegalStateException is thrown.
		for (IGDUnitBase unit : toUpdate) {
			// find unit in builder
			IGDUnitBase.Builder b = findUnit(unit.getName());
			if (b != null) {
				b.name(unit.getName());
				// common to all IGDUnitBase
				if (b instanceof IGDUnit.Builder) {
					IGDUnit.Builder bUnit = (IGDUnit.Builder) b;
					// The abbreviation is replaced only when the builder's doesn't already end
					// with the stored one, so an existing prefix survives.
					if (!bUnit.getAbr().endsWith(unit.getAbr())) {
						bUnit.abr(unit.getAbr());
					}

					// Comments are compared only when the source is an IGDUnit.
					if (unit instanceof IGDUnit && !((IGDUnit) unit).getComments().equals(bUnit.getComments())) {
						bUnit.comments(((IGDUnit) unit).getComments());
					}

					// age
					if (unit.getUage() != null && (b.getUage() == null || Math.abs(b.getUage() - unit.getUage()) > 1e-5)) {
						// Ages change only past 1e-5, and a null source age leaves the builder's
						// age alone; 10.000004 against 10.0 keeps the builder value.
						bUnit.age(true, unit.getUage());
					}
					if (unit.getLage() != null && (b.getLage() == null || Math.abs(b.getLage() - unit.getLage()) > 1e-5)) {
						bUnit.age(false, unit.getLage());
					}

					// Colour is always copied, even when it is null.
					bUnit.colour(unit.getColour());

					if (bUnit.getigdAge(true).getConfidence() != ((IGDUnit) unit).getConfidence(true)) {
						((IGDSchTableModel) modelUnits).updateBuilderConf(bUnit, true, ((IGDUnit) unit).getConfidence(true));
					}
					// Confidence changes go through the table model so its own update logic runs;
					// the casts assume an IGDSchTableModel and an IGDUnit source.
					if (bUnit.getigdAge(false).getConfidence() != ((IGDUnit) unit).getConfidence(false)) {
						((IGDSchTableModel) modelUnits).updateBuilderConf(bUnit, false, ((IGDUnit) unit).getConfidence(false));
					}

					// age references: i == 0 is the upper, i == 1 the lower
					for (int i = 0; i < 2; i++) {
						// Pass 0 handles the upper reference and pass 1 the lower; a zero or
						// negative reference ID leaves that side unchanged.
						if (((IGDUnit) unit).getAgeRef(i == 0) > 0) {

							IGDUnitBase refUnit = null;
							// The referenced unit is found by unit ID among the workspace units.
							for (IGDUnitBase base : workspaceUnits) {
								if (base.getUnitID() == ((IGDUnit) unit).getAgeRef(i == 0)) {
									refUnit = base;
									break;
								}
							}
							// A reference ID with no workspace unit throws at once, leaving the
							// builders updated so far changed.
							if (refUnit == null) {
								// the reference unit must be among the passed units
								throw new IllegalStateException("No reference unit for " + unit);
							}

							// The builder whose original ID equals the reference unit's linked
							// unit ID becomes the reference, and the stored percent is copied with
							// it; no match leaves the side as it was.
							for (IGDUnitBase.Builder b2 : modelUnits.scheme) {
								// the builder originating from the linked unit of the reference
								if (b2.getOriginalID() == refUnit.getLink().getUnitID()) {
									if (i == 0) {
										bUnit.u_age_ref = b2;
									}
									else {
										bUnit.l_age_ref = b2;
									}
									bUnit.ageVal(i == 0, ((IGDUnit) unit).getAgePercent(i == 0));
									break;
								}
							}
						}
					}
				}
				// type specific values
				else if (b instanceof Chron.Builder) {
					// Chron builders take both ages past a 1e-5 difference and always take the
					// polarity.
					Chron.Builder bChron = (Chron.Builder) b;
					if (Math.abs(b.getUage() - unit.getUage()) > 1e-5) {
						bChron.uAge(unit.getUage());
					}
					if (Math.abs(b.getLage() - unit.getLage()) > 1e-5) {
						bChron.lAge(unit.getLage());
					}
					bChron.polarity(((Chron) unit).getPolarity());
				}
				else if (b instanceof LithostratUnit.Builder) {

					// A null source colour keeps the builder's colour for lithostrat units.
					LithostratUnit.Builder bLithUnit = (LithostratUnit.Builder) b;
					if (unit.getColour() != null) {
						bLithUnit.colour(unit.getColour());
					}

					bLithUnit.lithology(((LithostratUnit) unit).getLithology());

					// Upper and lower bounds go through the table model; east and west bounds are
					// set on the builder directly.
					if(bLithUnit.getBnd(true) != ((LithostratUnit) unit).getUBnd()){
						((LithostratTableModel) modelUnits).updateBuilderBnd(bLithUnit, true, ((LithostratUnit) unit).getUBnd());
					}
					if(bLithUnit.getBnd(false) != ((LithostratUnit) unit).getLBnd()){
						((LithostratTableModel) modelUnits).updateBuilderBnd(bLithUnit, false, ((LithostratUnit) unit).getLBnd());
					}
					if (bLithUnit.getEBnd() != ((LithostratUnit) unit).getEBnd()) {
						bLithUnit.EBnd(((LithostratUnit) unit).getEBnd());
					}
					if (bLithUnit.getWBnd() != ((LithostratUnit) unit).getWBnd()) {
						bLithUnit.WBnd(((LithostratUnit) unit).getWBnd());
					}
					if (!bLithUnit.getAbr().endsWith(unit.getAbr())) {
						bLithUnit.abr(unit.getAbr());
					}

					// Four corner points: ages change past 1e-6 and x values past 0.01.
					for (int i = 0; i < 4; i++) {
						if (Math.abs(bLithUnit.getAge(i) - ((LithostratUnit) unit).getAge(i)) > 1e-6) {
							bLithUnit.age(i, ((LithostratUnit) unit).getAge(i));
						}
						if (Math.abs(bLithUnit.getX(i) - ((LithostratUnit) unit).getX(i)) > 0.01) {
							bLithUnit.x(i, ((LithostratUnit) unit).getX(i));
						}
					}
				}
			}
		}
	}

	/**
	 * Update surfaces in jTableSurfaces.
	 *
	 * @param toUpdate Surfaces to update from
	 * @throws SBException, SQLException
	 */
	public void setUpdateSurfaces(LinkedList<Surface> toUpdate) throws SBException, SQLException {

		// Pushes stored surface ages into the builders whose name matches case-insensitively and
		// whose type is the same; only the age changes, and only past 1e-5.
		for (Surface surface : toUpdate) {
			// find surface in builders
			Surface.Builder b = findSurface(surface.getName(), surface.getType());
			if (b != null) {
				if (Math.abs(b.getAge() - surface.getAge()) > 1e-5) {
					b.age(surface.getAge());
				}
			}
		}
	}

	/**
	 * Is there another surface that has the same age. Note that surface comparison is difficult where there are
	 * possibilities that the surface name is different but it is still the same surface.  Therefore here we check only
	 * for age similarity.
	 *
	 * @param list scheme list to check
	 * @param age  Age of surface
	 * @return Same age surface, null if none
	 */
	private static Surface.Builder findSurface(List<Surface.Builder> list, double age) {
		// Returns the first surface within 1e-5 of the age in list order; 10.000004 matches 10.0
		// and 10.00002 does not.
		for (Surface.Builder surface : list) {
			// surfaces considered the same if they are within 1.e-5
			if (Math.abs(age - surface.getAge()) < 1e-5) {
				return surface;
			}
		}
		return null;
	}

	/**
	 * Find a surface in the jTableSurfaces builder model.
	 *
	 * @param surfaceName Name of surface
	 * @param type        Type of surface
	 * @return Builder in jTableSurfaces surface model
	 */
	private Surface.Builder findSurface(String surfaceName, Surface.SurfaceType type) {
		// The first builder with a case-insensitively equal name and the same type wins.
		for (Surface.Builder b : modelSurfaces.scheme) {
			if (b.getName().compareToIgnoreCase(surfaceName) == 0 && b.getType() == type) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Returns the first unit builder whose name equals unitName ignoring case, or null; used for
	 * duplicate checks and for setUpdateUnits.
	 */
	private IGDUnitBase.Builder findUnit(String unitName) {
		for (IGDUnitBase.Builder b : modelUnits.scheme) {
			if (b.getName().compareToIgnoreCase(unitName) == 0) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Get the scheme that was created.
	 *
	 * @return The scheme created in the database, null if none.
	 */
	public IGDScheme getSchemeAdded() {
		// Reads the field set by a successful OK; null after Cancel, after a closed window or
		// after a failed update.
		return schemeAdded;
	}

	private javax.swing.JLabel jLabel1;
	private javax.swing.JButton jButtonRead;
	private javax.swing.JButton jButtonEdit;
	private javax.swing.JButton jButtonLstratTemplate;
	private javax.swing.JButton jButtonLstratRedo;
	private javax.swing.JButton jButtonLstratUndo;
	private javax.swing.JButton jButtonLstratZoomOut;
	private javax.swing.JButton jButtonLstratZoomIn;
	private javax.swing.JToolBar jToolBar1;
	private javax.swing.JPanel jPanelLstrat;
	private javax.swing.JButton jButtonLstratBlockProp;
	private javax.swing.JButton jButtonChrono;
	private EnumRadioButton<IGDScheme.SequenceType> jRadioButtonSqG;
	private EnumRadioButton<IGDScheme.SequenceType> jRadioButtonSqD;
	private EnumRadioButton<Discipline> jRadioButtonNanno;
	private EnumRadioButton<Discipline> jRadioButtonPaly;
	private EnumRadioButton<Discipline> jRadioButtonMicro;
	private EnumRadioButton<Discipline> jRadioButtonMacro;
	/**
	 * Built in init rather than in the generated code; OK reads its selected value.
	 */
	private EnumButtonGroup<Discipline> discButtonGroup;
	private EnumButtonGroup<IGDScheme.SequenceType> sqButtonGroup;
	private javax.swing.JButton jButtonCopyColour;
	private javax.swing.JButton jButtonPasteColour;
	private javax.swing.JTextField jTextFieldName;
	private javax.swing.JTextField jTextFieldChrono;
	private javax.swing.JTextField jTextFieldColour;
	private javax.swing.JPanel jPanelChronoScheme;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JScrollPane jScrollPaneSurfaces;
	private javax.swing.JScrollPane jScrollPaneUnits;
	private javax.swing.JTable jTableSurfaces;
	private javax.swing.JTable jTableScheme;
	private javax.swing.JCheckBox jCheckBoxArchived;
	private javax.swing.JPanel jPanelDisc;
	private javax.swing.JPanel jPanelSequence;
	private javax.swing.JButton jButtonShowUnlinked;
	private rensaza.uiutil.audit.JPanelAuditLine jPanelAudit;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSeparator jSeparator2;
	private javax.swing.JSeparator jSeparator3;
	private javax.swing.Box.Filler filler1;
	private javax.swing.JButton jButtonInsert;
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonCreate;
	private javax.swing.JButton jButtonWells;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonHelp;
	// End of variables declaration//GEN-END:variables

	private void tabbedPanelChanged() {
		// Called from the listener added in init, after the generated tab handler.
		setEditButtonEnabled();
	}

	private void setEditButtonEnabled() {
		// Edit works only on unit rows, so it is enabled only while the Units scroll pane is the
		// selected tab.
		jButtonEdit.setEnabled(jTabbedPane1.getSelectedComponent().equals(jScrollPaneUnits));
	}
}
