/*
 * Swing dialog that shows a well's interpreted lithology intervals in a sortable table, a
 * workspace side against a database side, and lets the user import intervals from files, exclude
 * them from the workspace, delete them from the database, or save workspace lithology to the
 * linked well. Import goes through read(), which picks a parser by file extension or by the user's
 * choice in a preview dialog. Every parser hands its rows to addInterval, which fills two shared
 * lists: distinct WsLithology entries and the LithInterval objects that point at them. After the
 * user maps those lithologies in DialogMatchLithology, mapped intervals are inserted into the
 * well. Save, Read, Exclude and Delete each end a successful run by re-initialising model.data
 * from the well and its link and firing a full table refresh.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.DepthRenderer;
import rensaza.table.DepthStatusRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Lastval;
import model3.LithBase;
import model3.LithInterval;
import model3.LithQualifier;
import model3.LogFile;
import model3.SBdb;
import model3.Well;
import model3.WsLithology;
import model3.WsWell;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.StackError;
import util.status.DoubleStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Dialog whose table rows each pair a workspace interval with a database interval, reached through
 * getWs and getDb on model.data entries; the buttons act on the selected rows or on the whole
 * well.
 */
public class DialogMatchIntLith extends javax.swing.JDialog {
 	/**
 	 * The single model behind jTableMatchIntLith; the well, its units and its row data are set in
 	 * init and rebuilt after every change.
 	 */
 	private final TableModelMatchIntLith model = new TableModelMatchIntLith();
	/**
	 * Fetched once in init and stretched over jPanel1 on each repaint.
	 */
	private Image backgroundImage;
	/**
	 * Workspace connection; every LithInterval and LithQualifier built during import is created
	 * against it.
	 */
	private final SBdb ws;
	/**
	 * Database connection, used to remember the last import path, to commit after Save or Read,
	 * and to report SQL errors.
	 */
	private final SBdb db;

	/**
	 * Creates new form DialogMatchIntLith for specified well Workspace is ws, new intervals created in ws.
	 * @param parent Parent frame
	 * @param modal  If the dialog is modal
	 * @param well Well to show lithology for, may have linked well
	 * @param units Depth units (display)
	 * @param ws The workspace
	 * @param db The database
	 */
	public DialogMatchIntLith(java.awt.Frame parent, boolean modal, WsWell well, char units, SBdb ws, SBdb db)
		throws SQLException, SBException {
		// The order matters: initComponents must build jTableMatchIntLith before init can style
		// its header, renderers and sorter.
		super(parent, modal);
		this.ws = ws;
		this.db  = db;
		initComponents();
		init(well);
	}

	/**
	 * Initialise: table header, colour renderers
	 */
	private void init(WsWell well) throws SQLException, SBException {
		// The title is also reused as the caption of every message box in this dialog.
		setTitle("Match Interpreted Lithology");
		getRootPane().setDefaultButton(jButtonClose);

		// Titles and widths come from static arrays in TableModelMatchIntLith, indexed the same
		// way as the model's columns.
		SB.setTableHeaderBold(jTableMatchIntLith);
		TableColumnModel columnModel = jTableMatchIntLith.getTableHeader().getColumnModel();

		for (int i = 0; i < model.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderValue(TableModelMatchIntLith.colTitles[i]);
			columnModel.getColumn(i).setWidth(TableModelMatchIntLith.colWidths[i]);
		}
		// Column 3 is capped at its preset width, so only the other columns grow when the dialog
		// is widened.
		columnModel.getColumn(3).setMaxWidth(TableModelMatchIntLith.colWidths[3]);

		// Initialise model
		model.well = well;
		// The depth units come from the well header rather than from the units argument; every
		// text parser below converts file depths with them.
		model.units = well.getHeader().getDepthUnits();
		// Without a linked well the database side is passed as null, so only workspace intervals
		// fill the rows.
		model.data.init(well.getLithIntervals(), (well.getLink() != null ? well.getLink().getLithIntervals() : null));

		// Initialise controls
		jTableMatchIntLith.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
		// Renderers are chosen by column class, so the model's getColumnClass decides which cells
		// are drawn as depths, status text or arrows.
		jTableMatchIntLith.setDefaultRenderer(DoubleStatus.class, new DepthStatusRenderer(2));
		jTableMatchIntLith.setDefaultRenderer(Double.class, new DepthRenderer(2));
		jTableMatchIntLith.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

		// With a sorter in place, view row indices differ from model indices, which is why
		// deleteIntervals converts each selected row.
		jTableMatchIntLith.setRowSorter(new TableRowSorter<>(model));
		new ColumnSortResetHandler(jTableMatchIntLith).attach();
		// Column reordering is turned off so that the fixed indices used above, such as column 3,
		// keep pointing at the same column.
		jTableMatchIntLith.getTableHeader().setReorderingAllowed(false);

		backgroundImage = DialogMatch.getBackgroundImage();
	}


	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {//GEN-BEGIN:initComponents
		// Anonymous panel that paints the shared background image over its normal background,
		// scaled to the panel's current size.
		jPanel1 = new javax.swing.JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
			}
		};
		jScrollPane1 = new javax.swing.JScrollPane();
		jTableMatchIntLith = new javax.swing.JTable();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		jButtonExclude = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();
		jButtonRead = new javax.swing.JButton();
		jButtonSave = new javax.swing.JButton();

		// setModal(true) below makes the dialog modal whatever the constructor's modal flag was,
		// because it runs after the superclass constructor.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(600, 300));
		setModal(true);

		jTableMatchIntLith.setModel(model);
		jScrollPane1.setViewportView(jTableMatchIntLith);

		// The two bold labels head the table: the white "Workspace..." on the left and
		// "...Database" on the right, matching the two sides of each row.
		jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
		jLabel1.setForeground(new java.awt.Color(255, 255, 255));
		jLabel1.setText("Workspace...");

		jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()+2));
		jLabel2.setText("...Database");

		// Exclude and Delete share deleteIntervals and differ only in the flag they pass.
		jButtonExclude.setText("Exclude");
		jButtonExclude.setToolTipText("Exclude selected data from workspace");
		jButtonExclude.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonExcludeActionPerformed(evt);
			}
		});

		jButtonDelete.setText("Delete");
		jButtonDelete.setToolTipText("Delete selected data from database");
		jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});

		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});

		jButtonRead.setText("Read...");
		jButtonRead.setToolTipText("Import lithology intervals from file...");
		jButtonRead.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonReadActionPerformed(evt);
			}
		});

		jButtonSave.setText("Save");
		jButtonSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSaveActionPerformed(evt);
			}
		});

		// Generated layout: the table fills the left and grows with the dialog, and the buttons
		// sit in a column on the right with Close pushed to the bottom by a stretchable gap.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jLabel1)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 225, Short.MAX_VALUE)
						.addComponent(jLabel2)
						.addGap(16, 16, 16))
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)))
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(jButtonClose, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonExclude, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonRead, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonSave, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(jLabel1)
					.addComponent(jLabel2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jButtonExclude)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonDelete)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonRead)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonSave)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonClose))
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE))
				.addContainerGap())
		);

		// The content pane holds only jPanel1, so the background image covers the whole dialog.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);

		// pack sizes the dialog to the preferred sizes above, which stay no smaller than the
		// minimum of 600 by 300.
		pack();
	}//GEN-END:initComponents

	/**
	 * Close only disposes the dialog; workspace changes are not stored unless Save was pressed.
	 */
	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
		dispose();
	}//GEN-LAST:event_jButtonCloseActionPerformed

	private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeActionPerformed
		// false removes the workspace side of the selected rows.
		deleteIntervals(false);
	}//GEN-LAST:event_jButtonExcludeActionPerformed

	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
		// true removes the database side of the selected rows, after a confirmation prompt.
		deleteIntervals(true);
	}//GEN-LAST:event_jButtonDeleteActionPerformed

	private void jButtonReadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonReadActionPerformed
		read();
	}//GEN-LAST:event_jButtonReadActionPerformed

	private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
		// Saving writes to the linked database well, so it is refused when no link exists.
		if (model.well.getLink() == null) {
			JOptionPane.showMessageDialog(this, "No linked well - use Match | Wells from main menu.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Each failure branch rolls back the linked well's data model before returning, so a
		// partial store is not left pending; finally still restores the cursor on those returns.
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// storeLithology may reject a field value with InvalidFieldException, whose message is
			// shown as a plain warning rather than a stack trace.
			model.well.storeLithology();
		} catch (InvalidFieldException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
			model.well.getLink().getDataModel().doRollback();
			return;
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
			model.well.getLink().getDataModel().doRollback();
			return;
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
			model.well.getLink().getDataModel().doRollback();
			return;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
		// The commit and refresh run only after the store has succeeded.
		try {
			// Commits through db rather than through the linked well's data model, which is what
			// the failure branches above roll back.
			db.commit();
			// The status is refreshed and the rows rebuilt only after the commit, so the table
			// shows what was committed.
			model.well.updateLithologyStatus(true);
			model.data.init(model.well.getLithIntervals(),
				model.well.getLink() != null ? model.well.getLink().getLithIntervals() : null);
			model.fireTableDataChanged();
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
	}//GEN-LAST:event_jButtonSaveActionPerformed

	/**
	 * Read lithology intervals from a file.
	 */
	private void read() {
		// The chooser opens at the path stored under JLITHFILE by the previous import.
		File file = FileChooserUtils.chooseReadableFile(
			this,
			new FileNameExtensionFilter("CSV/Text/LAS Files", "txt", "csv", "lst", "las"),
			new File(Lastval.tryGetString(db, "JLITHFILE"))
		);
		// A cancelled chooser returns null and nothing is read.
		if (file == null) return;
		String fileName = file.getPath();

		// The index of each entry here is the selectedFileType value handled by the switch below,
		// so new types must be appended in step with a new case.
		String[] types = {
			"TABBED 'Depth | Lithology Description' with header",
			"TABBED 'Top Depth | Base Depth | Lithology Description' with header",
			"CSV 'Top Depth | Base Depth | Lithology Description'",
			"Openworks FIXED 'LITH | Top Depth | Base Depth | Lithology | %' (uses descriptors)",
			"Openworks text 'WELL_UWI | LITHO_CLASS | TOP_DEPTH | BASE_DEPTH | DATA_SOURCE' (uses descriptors)",
			"Applecore (uses numeric codes)",
			"Openworks TABBED lithology (uses numeric codes)",
			"CSV 'Depth | Lithology Code' (code is lithology FROM depth TO the next depth)",
			"CSV 'Depth | Lithology Code' (code is lithology TO depth FROM the previous depth)",
			"TABBED 'Well ID | Top Depth | Base Depth | Lithology | Comments' (uses descriptors, numbers with ',' decimal)",
			"TABBED 'Well ID | Top Depth | Base Depth | Lithology | Comments' (uses descriptors, numbers with '.' decimal)",
			"WellCad 'Top Depth | Base Depth | Code | CSV files' (2 header lines)",
		};
		int selectedFileType;
		try {
			// The chosen path is stored and committed before any parsing, so it is remembered even
			// when the file then fails to parse.
			Lastval.putString(db, "JLITHFILE", fileName);
			db.commit();
			LinkedList<WsLithology> list = new LinkedList<WsLithology>();
			LinkedList<LithInterval> intervals = new LinkedList<LithInterval>();

			// Files ending in .las skip the type selection and are read as a log curve.
			if (fileName.toLowerCase().endsWith(".las")) {
				importLasFile(fileName, list, intervals);
			} else {
				// Select the file type
				DialogFilePreviewSelect selector = new DialogFilePreviewSelect(this, true, fileName, types);
				selector.setLocationRelativeTo(this);
				selector.setVisible(true);
				// Cancelling the preview leaves read() before anything is parsed or refreshed.
				if (!selector.isOK()) return;
				selectedFileType = selector.selectedItem;

				// Open the lithology file
				BufferedReader in = new BufferedReader(new FileReader(fileName));
				// Each case sets this flag to true for formats that carry numeric codes and to
				// false for formats that carry descriptions.
				boolean isNumericScheme = false;

				// All parsers append to the same two lists: list gets one WsLithology per distinct
				// code or description, and intervals gets one LithInterval per imported depth
				// range.
				switch (selectedFileType) {
				case 0:		// TABBED
					isNumericScheme = false;
					importTextFile(in, '\t', list, intervals);
					break;
				case 1:		// TABBED with depth range
					isNumericScheme = false;
					importDualDepthTextFile(in, '\t', list, intervals);
					break;
				case 2:		// CSV with depth range
					isNumericScheme = false;
					importDualDepthTextFile(in, ',', list, intervals);
					break;
				case 3:		// Openworks .lst FIXED
					isNumericScheme = false;
					importOWLstFile(in, list, intervals);
					break;
				case 4:		// Openworks TEXT
					isNumericScheme = false;
					importOWLstTextFile(in, list, intervals);
					break;
				case 5:		// APPLECORE
                    isNumericScheme = true;
                    importApplecoreFile(in, list, intervals);
					break;
				case 6:		// OW TABBED with numeric codes
					isNumericScheme = true;
					importOWFile(in, list, intervals);
					break;
				case 7:	// Depth | Lithology code, code applies down to the next depth
				case 8:	// Depth | Lithology code, code applies up to the previous depth
					isNumericScheme = true;
					// Case 7 assigns each row's code to the range below it, and case 8 assigns it
					// to the range above it.
					importDepthCSVFile(in, list, intervals, selectedFileType == 7);
					break;
				case 9:	// Bore file: German numeric formatting
				case 10: // Bore file: UK numeric formatting
					isNumericScheme = false;
					// Case 9 parses numbers in German format with ',' as the decimal mark, and
					// case 10 in UK format with '.'.
					importBOREFile(in, list, intervals, selectedFileType == 9);
					break;
				case 11:	// WellCad 'Top Depth | Base Depth | Code | CSV files'
					isNumericScheme = true;
					importWellCadCSVFile(in, list, intervals);
					break;
				// An unknown type only warns; the lists stay empty and the flow still reaches the
				// matching dialog below.
				default:
					JOptionPane.showMessageDialog(this,
						"Cannot recognise file type."+
							" Please select a file type from the list of types at the base of the dialog",
						"Lithology",
						JOptionPane.WARNING_MESSAGE);
					break;
				}
				// The reader is closed only on this normal path; an exception thrown by a parser
				// jumps straight to the catch blocks.
				in.close();
			}

			// Use the WsLithologies to edit into codes + send to DB
			DialogMatchLithology dialog = new DialogMatchLithology(this, true, list, db);
			// The user links each collected WsLithology to a database lithology here; the links
			// set in this dialog decide below which intervals are kept.
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);

			// On cancel nothing is inserted, but the table is still rebuilt below.
			if (dialog.isOK) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The wait cursor is reset only after the last insert.
				for (LithInterval lithInterval: intervals) {
					WsLithology wslith = (WsLithology)lithInterval.getLithology();
					// Intervals whose lithology was left unlinked are dropped.
					if (wslith.getLink() == null) continue;
					// A lithology mapped to a qualifier becomes a point LithQualifier at the
					// interval's mid-depth, for example 105 for a 100 to 110 interval, with its
					// type taken from the link.
					if (wslith.getLink().isQual()) {
						LithQualifier lithQualifier = new LithQualifier(ws);
						lithQualifier.setLithology(wslith);
						lithQualifier.setTopDepth((lithInterval.getBaseDepth()+lithInterval.getTopDepth())/2.0);
						lithQualifier.setType(wslith.getLink().getCmp());
						model.well.insertLithInterval(lithQualifier);
					} else {
						// Ordinary intervals are inserted as they are, still referencing their
						// WsLithology.
						lithInterval.setLithology(lithInterval.getLithology());
						model.well.insertLithInterval(lithInterval);
					}
				}
				setCursor(Cursor.getDefaultCursor());
			}

			// The rows are rebuilt from the well and its link so that the newly inserted intervals
			// appear.
			model.data.init(model.well.getLithIntervals(),
				(model.well.getLink() != null ? model.well.getLink().getLithIntervals() : null));
			model.well.updateLithologyStatus(true);
			model.fireTableDataChanged();
		} catch(NumberFormatException nfe) {
			JOptionPane.showMessageDialog(null, "Problem reading number: " + nfe.getMessage());
			nfe.printStackTrace();
		} catch (IOException | SBException | SQLException ex) {
			// IOException, SBException and SQLException are all routed to the shared handler.
			SbugsExceptionHandler.showStackError(ex, this);
		}
	}

  /**
   * Removes the LithBase on the chosen side of each selected row: the database side from the
   * linked well, or the workspace side from the workspace well.
   */
  private void deleteIntervals(boolean fromDatabase) {
    // Check for a linked well if deleting from database
    if (fromDatabase && model.well.getLink() == null) {
      // Deleting from the database needs a linked well, whose data model commits the deletion.
      JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace", getTitle(), JOptionPane.WARNING_MESSAGE);
      return;
    }

    // Check for rows selected
    if (jTableMatchIntLith.getSelectedRowCount() == 0) {
      // Nothing is done when no row is selected.
      JOptionPane.showMessageDialog(this, "No intervals selected", getTitle(), JOptionPane.WARNING_MESSAGE);
      return;
    }

    // Get selected LithBases
    int[] selected = jTableMatchIntLith.getSelectedRows();
    // Collects only the non-null side of each row, so selected rows that have no interval on that
    // side are skipped silently.
    LinkedList<LithBase> toRemove = new LinkedList<>();
    for (int i : selected) {
      LithBase lb;
      if (fromDatabase) {
        // convertRowIndexToModel maps a sorted view row back to its model entry; without it the
        // wrong interval would be removed.
        lb = (LithBase)model.data.get(jTableMatchIntLith.convertRowIndexToModel(i)).getDb();
      } else {
        lb = (LithBase)model.data.get(jTableMatchIntLith.convertRowIndexToModel(i)).getWs();
      }
      if (lb != null) toRemove.add(lb);
    }

    // Ask whether to delete if it's DB we are deleting
    if (fromDatabase && toRemove.size() > 0) {
      // The count shown is the number of non-null LithBases, which may be smaller than the number
      // of selected rows.
      String msg = "Really delete " + (toRemove.size() == 1 ?
        "this interval?" : "these " + toRemove.size() + " intervals?");
      // Only a Yes answer goes on; No or closing the prompt leaves the data untouched.
      if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) return;
    }

    // Delete
    try {
      // deleteWell is the linked well for deletion and the workspace well for exclusion.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      Well deleteWell = fromDatabase ? model.well.getLink() : model.well;

      // Do the deletion
      deleteWell.deleteLithBases(toRemove);

      // Box to show it
      String text = fromDatabase ? "deleted" : "excluded";
      // The reported count is toRemove.size(), and it can be 0 when every selected row lacked that
      // side.
      JOptionPane.showMessageDialog(this, "Lithology intervals " + text + ": " + toRemove.size(), getTitle(), JOptionPane.INFORMATION_MESSAGE);

      // Commit and notify if data in DB, otherwise update workspace status
      if (fromDatabase) {
        // Database deletions are committed through the linked well's own data model, then
        // observers are told that LithBase data changed.
        deleteWell.getDataModel().commit();
        deleteWell.setDataChanged();
        deleteWell.notifyObservers(LithBase.class);
      } else {
        // Exclusion touches only the workspace, so no commit is made and only the lithology status
        // is updated.
        model.well.updateLithologyStatus(true);
      }

      // Refresh
      model.data.init(model.well.getLithIntervals(),
        (model.well.getLink() != null ? model.well.getLink().getLithIntervals() : null));
      // The rows are rebuilt from both wells so that removed intervals disappear from the table.
      model.fireTableDataChanged();
    } catch (SBException sbe) {
      StackError.showStackError("Error " + (fromDatabase ? "deleting": "excluding"), sbe);
    } catch (SQLException sql) {
      // SQL failures during a database delete roll back the linked well's data model before the
      // error is shown.
      if (fromDatabase) model.well.getLink().getDataModel().doRollback();
      FrameRensaza.showStackError("Error " + (fromDatabase ?  "deleting": "excluding"), sql, db);
    } catch (RuntimeException re) {
      // Runtime failures, such as a class cast on a row's interval, are shown without a title.
      StackError.showStackError("", re);
    } finally {
      setCursor(Cursor.getDefaultCursor());
    }
  }

	/**
	 * Finds or creates the WsLithology for a row and appends a new workspace LithInterval for the
	 * given depths. When code is above 0 the match is by code and mnem is ignored; otherwise the
	 * match is by exact, case-sensitive description. A new WsLithology is appended to list, so
	 * later rows with the same key share one entry: two rows with code 5 give two intervals but
	 * one WsLithology.
	 */
	private void addInterval(LinkedList<WsLithology> list, LinkedList<LithInterval> intervals,
		double topDepth, double baseDepth, String mnem, int code)
		throws SBException, SQLException {
		// lith stays null when no entry matches, and that null triggers creation below.
		WsLithology lith = null;
		// The loop stops at the first match; entries are never reordered, so that match is the
		// oldest one.
		for (WsLithology wsl : list) {
			if (code > 0) {
				if (wsl.getCode() != code) continue;
				lith = wsl;
			} else {
				if (wsl.getDescription().equals(mnem)) lith = wsl;
				else continue;
			}
			break;
		}
		if (lith == null) {
			list.add(lith = new WsLithology(mnem, code));
		}
		// The interval is created against the workspace connection ws, not against db.
		intervals.add(new LithInterval(ws, topDepth, baseDepth, lith));
	}

	/**
	 * Reads a 'Depth | Description' file in which each depth starts a run of that description;
	 * consecutive rows with the same description, compared case-insensitively, merge into one
	 * interval. For example, rows 100 Sand, 110 Sand, 120 Shale and 130 Shale give Sand from 100
	 * to 120 and Shale from 120 to 130.
	 */
	void importTextFile(BufferedReader in, char delim, LinkedList<WsLithology> list,
			LinkedList<LithInterval> intervals) throws IOException, SBException, SQLException {
		String buff;
		String mnem;
		double baseDepth;
		double topDepth;
		// The first line is a header and is discarded.
		in.readLine();
		buff = in.readLine();
		String lastMnem = null;
		// NaN marks that no depth has been read yet, so the first parsed depth can become the
		// first top.
		topDepth = Double.NaN;
		baseDepth = 0;
		while(buff != null) {
			// Lines without the delimiter, or with it as the first character, are skipped
			// entirely, because the test is > 0.
			if (buff.indexOf(delim) > 0) {
				String s = buff.substring(0, buff.indexOf(delim)).trim();
				if (s.length() > 0) {
					baseDepth = Double.parseDouble(s);
					baseDepth = DepthUtils.convToM(baseDepth, model.units);
					// The first parsed depth becomes the top of the first interval.
					if (Double.isNaN(topDepth)) topDepth = baseDepth;
				}
				// The depth field is cut off; the rest of the line holds the description.
				buff = buff.substring(buff.indexOf(delim)+1);
				mnem = buff.substring(0).trim();
				// Only the text up to the next delimiter is kept, so any further columns are
				// ignored.
				if (mnem.indexOf(delim) >= 0) mnem = mnem.substring(0, mnem.indexOf(delim));
				// A change of description closes the previous run at the current depth, and that
				// depth becomes the new top.
				if (lastMnem != null && !lastMnem.equalsIgnoreCase(mnem)) {
					// New interval - save
					addInterval(list, intervals, topDepth, baseDepth, lastMnem, -1);
					topDepth = baseDepth;
				}
				lastMnem = mnem;
			}
			// An empty depth field keeps the previous baseDepth, so the row only extends or
			// switches the current run.
			buff = in.readLine();
		}
		// Save final interval
		if (!Double.isNaN(topDepth) && lastMnem.length() > 0) {
			// The last run ends at the last depth read; when the last depth belongs to the run's
			// own first row, the interval has zero thickness.
			addInterval(list, intervals, topDepth, baseDepth, lastMnem, -1);
		}
	}

	/**
	 * Reads a lithology curve from a LAS file and turns each change of integer code into a
	 * boundary. For example, depths 100, 101, 102 and 103 with codes 5, 5, 7 and 7 give code 5
	 * from 100 to 102 and code 7 from 102 to 103. Codes of 0 or below are not imported.
	 */
	void importLasFile(String fileName, LinkedList<WsLithology> list,
			LinkedList<LithInterval> intervals) throws IOException, SBException, SQLException {
		LogFile logFile = new LogFile(new File(fileName));
		// curveNumber defaults to 0, so the first curve is read when no header name starts with
		// LITH.
		int curveNumber = 0;
		Iterator<LogFile.CurveHeader> itHead = logFile.getCurveHeaders();
		int i = 0;
		while (itHead.hasNext()) {
			LogFile.CurveHeader head = itHead.next();
			// The last matching header wins when several start with LITH.
			if (head.getMnem().startsWith("LITH")) {
				curveNumber = i;
			}
			i++;
		}
		Iterator<LogFile.LogValue> it = logFile.getRecords().iterator();
		Double baseDepth = null;
		Double topDepth = null;
		double depth;
		int lastCode = -1;
		while (it.hasNext()) {
			LogFile.LogValue logValue = it.next();
			depth = logValue.getDepth();
			// Values are cut to int by the cast, so 3.7 becomes code 3.
			double dU = logValue.getValue(curveNumber);
			int code = (int)dU;
			// Depths are converted using the LAS file's own depth units, not the well's.
			baseDepth = DepthUtils.convToM(depth, DepthUnits.getUnits(logFile.getDepthUnits()));
			// The first record only seeds the top and the code; it cannot close an interval.
			if (topDepth == null) {
				topDepth = baseDepth;
				lastCode = code;
				continue;
			}
			if (lastCode != code) {
				// A change away from a code of 0 or below starts a new run without saving the old
				// one.
				if (lastCode > 0) {
					addInterval(list, intervals, topDepth, baseDepth, "", lastCode);
				}
				topDepth = baseDepth;
				lastCode = code;
			}
		}
		// Save final interval
		if (baseDepth != null  && !baseDepth.equals(topDepth) && lastCode > 0) {
			// The final run is saved only when it has thickness and a positive code.
			addInterval(list, intervals, topDepth, baseDepth, null, lastCode);
		}
	}
	
	/**
	 * Reads 'Top | Base | Description' rows and joins consecutive rows with the same description
	 * into one interval from the first top to the last base. For example, rows 100-110 Sand,
	 * 110-120 Sand and 120-130 Shale give Sand from 100 to 120 and Shale from 120 to 130. The base
	 * is extended without checking that rows touch.
	 */
	void importDualDepthTextFile(BufferedReader in, char delim, LinkedList<WsLithology> list,
			LinkedList<LithInterval> intervals) throws IOException, SBException, SQLException {
		String buff;
		String mnem;
		// The first line is a header and is discarded.
		in.readLine();
		buff = in.readLine();
		String s, tempMnem;
		mnem = "";
		Double lastTop, lastBase;
		double topDepth, baseDepth;
		// Null bounds mean no run is open yet, so the first valid row opens one instead of saving.
		lastTop = null;
		lastBase = null;
		// The loop keeps one run open and writes it only when the description changes or the file
		// ends.
		while(buff != null) {
			// As in importTextFile, a row is used only when its first delimiter is past position
			// 0.
			if (buff.indexOf(delim) > 0) {
				baseDepth = 0;
				s = buff.substring(0, buff.indexOf(delim)).trim();
				if (s.length() > 0) {
					topDepth = Double.parseDouble(s);
					topDepth = DepthUtils.convToM(topDepth, model.units);
				} else topDepth = 0d;
				buff = buff.substring(buff.indexOf(delim)+1);
				// A row is expected to hold at least two delimiters, since indexOf returning -1
				// here would make substring throw.
				s = buff.substring(0, buff.indexOf(delim)).trim();
				if (s.length() > 0) {
					baseDepth = Double.parseDouble(s);
					baseDepth = DepthUtils.convToM(baseDepth, model.units);
				}
				buff = buff.substring(buff.indexOf(delim)+1);
				tempMnem = buff.substring(0).trim();
				// The description stops at the next delimiter, so extra columns are ignored.
				if (tempMnem.indexOf(delim) >= 0) tempMnem = tempMnem.substring(0, tempMnem.indexOf(delim));
				// Rows where top equals base, including rows with both depths empty, are skipped
				// and do not break a run.
				if (tempMnem != null && Math.abs(baseDepth - topDepth) > 0) {
					if (!tempMnem.equals(mnem) && lastTop != null && lastBase != null) {
						// New lithology - save the previous interval
						addInterval(list, intervals, lastTop, lastBase, mnem, -1);
						lastTop = topDepth;
						lastBase = baseDepth;
					} else {
						// The top is fixed by the first row of a run; later rows with the same
						// description only move the base.
						if (lastTop == null) lastTop = topDepth;
						lastBase = baseDepth;
					}
					mnem = tempMnem;
				}
			}
			buff = in.readLine();
		}
		// Save final interval
		if (lastTop != null && lastBase != null && mnem != null) {
			// The open run is written when reading ends; nothing is written when no valid row was
			// read.
			addInterval(list, intervals, lastTop, lastBase, mnem, -1);
		}
	}

	/**
	 * Reads a fixed-width list in which each line starting with "LITH " becomes one interval, with
	 * no merging of neighbours.
	 */
	void importOWLstFile(BufferedReader in, LinkedList<WsLithology> list,
			LinkedList<LithInterval> intervals) throws IOException, SBException, SQLException {
		String buff;
		// No header is skipped; the "LITH " prefix alone selects data lines.
		buff = in.readLine();
		double baseDepth, topDepth;
		// The depths live outside the loop, so a blank depth column reuses the value from the
		// previous LITH line.
		topDepth = baseDepth = 0;
		while(buff != null) {
			// The fixed columns are 12-24 for top depth, 25-37 for base depth and 38-63 for the
			// description. A shorter line, whose trailing blanks were cut off, is padded back to 63.
			if (buff.indexOf("LITH ") == 0) {
				// Padding to 63 characters stops the substrings below from throwing on short
				// lines.
				buff = String.format("%-63s", buff);
				String s = buff.substring(12, 24).trim();
				if (s.length() > 0) {
					topDepth = Double.parseDouble(s);
					topDepth = DepthUtils.convToM(topDepth, model.units);
				}
				s = buff.substring(25, 37).trim();
				if (s.length() > 0) {
					baseDepth = Double.parseDouble(s);
					baseDepth = DepthUtils.convToM(baseDepth, model.units);
				}
				// Save interval with the lithology description column
				String trnDesc = buff.substring(38, 63).trim();
				// A blank description column gives an empty mnem, which addInterval matches like
				// any other description.
				addInterval(list, intervals, topDepth, baseDepth, trnDesc, -1);
			}
			buff = in.readLine();
		}
	}

	/**
	 * Reads a text export whose data follows a header line starting with WELL_UWI and one more
	 * line; each long enough line with a dashed class gives one interval.
	 */
	void importOWLstTextFile(BufferedReader in, LinkedList<WsLithology> list,
			LinkedList<LithInterval> intervals) throws IOException, SBException, SQLException {
		String buff;
		double baseDepth, topDepth;
		// As in importOWLstFile, blank depth columns reuse the previous line's depths.
		topDepth = baseDepth = 0;
		// Read to start of data
		buff = in.readLine();
		// When no WELL_UWI line is found, reading stops at the end of the file and no interval is
		// added.
		while(buff != null) {
			// The header must start at the first character of the line.
			if (buff.indexOf("WELL_UWI") == 0) {
				in.readLine(); // skip line after the header
				break;
			}
			buff = in.readLine();
		}
		// This is the first data line, read after the header and the line that follows it.
		buff = in.readLine();
		while(buff != null) {
			// Lines under 70 characters are skipped, which also guarantees that the fixed column
			// positions below exist.
			if (buff.length() < 70) {
				buff = in.readLine();
				continue;
			}
			// Top depth is at character positions 37 to 46 and base depth at 51 to 60.
			String s = buff.substring(37, 47).trim();
			if (s.length() > 0) {
				topDepth = Double.parseDouble(s);
				topDepth = DepthUtils.convToM(topDepth, model.units);
			}
			s = buff.substring(51, 61).trim();
			if (s.length() > 0) {
				baseDepth = Double.parseDouble(s);
				baseDepth = DepthUtils.convToM(baseDepth, model.units);
			}
			// Save interval
			s = buff.substring(16, 36).trim();
			// Only classes with a dash after the first character are imported, and the text before
			// the dash is used, so "SAND-FINE" becomes "SAND"; the text is not trimmed again after
			// the cut.
			if (s.indexOf('-') > 0) {
				// Lithology is the text before the dash
				s = s.substring(0, s.indexOf('-'));
				addInterval(list, intervals, topDepth, baseDepth, s, -1);
			}
			buff = in.readLine();
		}
	}
	
	/**
	 * Reads lines starting with LTH, each giving one interval with a numeric lithology code.
	 */
	void importApplecoreFile(BufferedReader in, LinkedList<WsLithology> list,
			LinkedList<LithInterval> intervals) throws IOException, SBException, SQLException {
		String buff;
		double baseDepth, topDepth;
		buff = in.readLine();
		while(buff != null) {
			// All other lines are ignored.
			if (buff.startsWith("LTH")) {
				topDepth = baseDepth = 0;
				// Tabs, commas and spaces all separate fields, and StringTokenizer drops empty
				// fields, so the length checks below always pass.
				StringTokenizer tok = new StringTokenizer(buff, "\t, ");
				// The first token is the LTH record name.
				String s = tok.nextToken();	// Header
				// More than 9 remaining tokens marks the longer layout, whose two extra leading
				// fields are skipped before the depths.
				if (tok.countTokens() > 9) {// Skip two extra fields
					s = tok.nextToken();
					s = tok.nextToken();
				}
				// A line with too few tokens makes nextToken throw NoSuchElementException.
				s = tok.nextToken();		// Top depth
				if (s.length() > 0) {
					topDepth = Double.parseDouble(s);
					topDepth = DepthUtils.convToM(topDepth, model.units);
				}
				s = tok.nextToken();		// Base depth
				if (s.length() > 0) {
					baseDepth = Double.parseDouble(s);
					baseDepth = DepthUtils.convToM(baseDepth, model.units);
				}
				s = tok.nextToken();		// Lith code
				// A non-integer code throws NumberFormatException, which read() reports and which
				// ends the import.
				int appleCoreCode = Integer.parseInt(s);
				// Code 0 is skipped
				if (appleCoreCode != 0) {
					// Each code goes in with an empty description, so addInterval matches it by
					// code only.
					addInterval(list, intervals, topDepth, baseDepth, "", appleCoreCode);
				}
			}
			buff = in.readLine();
		}
	}

	/**
	 * Reads tab-separated rows in which the second field is a depth and the last field a numeric
	 * code; each row's description and code apply from its own depth down to the next row's depth.
	 */
	void importOWFile(BufferedReader in, LinkedList<WsLithology> list,
			LinkedList<LithInterval> intervals) throws IOException, SBException, SQLException {
		String buff;
		double baseDepth, topDepth;
		String s;
		String trnDesc = "";
		// A code of 0 means no interval is open, so nothing is saved for it.
		int trnID = 0;
		buff = in.readLine();
		// NaN marks that no depth has been read yet.
		topDepth = Double.NaN;
		baseDepth = 0;
		while(buff != null) {
			// Lines without a tab after the first character are skipped.
			if (buff.indexOf('\t') > 0) {
				s = buff.substring(0, buff.indexOf('\t')).trim();
				buff = buff.substring(buff.indexOf('\t')+1);
				// The first field is discarded and the second is the depth; a row needs at least
				// two tabs here, or substring throws.
				s = buff.substring(0, buff.indexOf('\t')).trim();
				if (s.length() > 0) {
					baseDepth = Double.parseDouble(s);
					baseDepth = DepthUtils.convToM(baseDepth, model.units);
					// The interval uses the description and code of the previous row, since they
					// are updated only after this save. For example, rows 100 code 4 and 110 code
					// 6 give code 4 from 100 to 110.
					if (trnID != 0 && !Double.isNaN(topDepth)) {
						// New interval - save the previous one
						addInterval(list, intervals, topDepth, baseDepth, trnDesc, trnID);
					}
					// A row with an empty depth field keeps the previous top and does not close
					// the interval.
					topDepth = baseDepth;
				}
				// The two cuts leave the text from the fourth field onward.
				buff = buff.substring(buff.indexOf('\t')+1);
				buff = buff.substring(buff.indexOf('\t')+1);
				// trnDesc is captured before the last cut, so it holds the text from the fourth
				// field to the end of the line.
				trnDesc = buff;
				// What follows the first remaining tab is parsed as the code.
				buff = buff.substring(buff.indexOf('\t')+1);
				s = buff.trim();
				// A blank code field keeps the previous row's code.
				if (s.length() > 0) trnID = Integer.parseInt(s);
			}
			buff = in.readLine();
		}
		// After the loop, topDepth equals the last depth read, so the final save runs from that
		// depth to itself.
		if (trnID != 0 && !Double.isNaN(topDepth)) {
			// Save final interval
			addInterval(list, intervals, topDepth, baseDepth, trnDesc, trnID);
		}
	}

	/**
	 * Read depth and lithology code from a file.
	 * If the lithology only appears at the start of a depth range, use the value in topLith.
	 * If it only appears at the base of a depth range, only use topLith==false.
	 * Merge intervals that are both the same lithology and contiguous
	 * @param br File to read from
	 * @param topLith Use the topmost lithology code in a depth interval
	 */
	void importDepthCSVFile(BufferedReader br, LinkedList<WsLithology> list, LinkedList<LithInterval> intervals,
			boolean topLith) throws IOException, SBException, SQLException {
		// No header is skipped; the first row is data.
		String buff = br.readLine();
		String s;
		double depth = 0;
		// -1 marks that no row has been read, so the first row only records its depth and code;
		// any negative converted depth has the same effect on the row after it.
		double lastDepth = -1;
		int trnID = 0;
		int lastTrnID = 0;

		// Lithology interval to be imported
		class LithInt {
			/**
			 * top and base are the depths of two consecutive rows, and code is the one chosen by
			 * topLith.
			 */
			double top;
			double base;
			int code;
		}

		// Read the intervals from the file
		LinkedList<LithInt> lithInts = new LinkedList<>();

		// Every pair of consecutive rows makes one interval. With rows 100,3 / 110,3 / 120,5 /
		// 130,-1, topLith true gives codes 3, 3 and 5, and topLith false gives 3, 5 and -1.
		while (buff != null) {
			// Only lines with a comma after the first character are read; other lines neither make
			// nor break a pair.
			if (buff.indexOf(',') > 0) {
				s = buff.substring(0, buff.indexOf(',')).trim();
				if (s.length() > 0) {
					depth = Double.parseDouble(s);
					depth = DepthUtils.convToM(depth, model.units);
					buff = buff.substring(buff.indexOf(',')+1);
					s = buff.trim();
					if (s.length() > 0) {
						trnID = Integer.parseInt(s);
					}
				}
				// An empty depth field reuses the previous depth, which gives a zero-thickness
				// interval.
				if (lastDepth >= 0) {
					LithInt l = new LithInt();
					l.top = lastDepth;
					l.base = depth;
					// topLith takes the upper row's code, and false takes the lower row's.
					if (topLith) l.code = lastTrnID;
					else         l.code = trnID;
					lithInts.add(l);
				}
				// The current row becomes the top of the next pair.
				lastDepth = depth;
				lastTrnID = trnID;
			}
			buff = br.readLine();
		}

		// Now we've got the intervals - merge adjacent, delete negative codes, save
		for (int i = 0; i < lithInts.size() - 1; i++) {
        	// l is extended in place while its neighbour has the same code, so the example with
        	// topLith true ends as 3 from 100 to 120 and 5 from 120 to 130.
        	LithInt l = lithInts.get(i);
        	// Starting at true makes the while loop run at least once for each i.
        	boolean removed = true;
        	// Merging ignores gaps, but the intervals built above always touch, because each one
        	// starts where the previous one ends.
        	while (removed) { // Keep merging while the next interval has the same code
        		removed = false;
        		// Stops when the list has shrunk so that l is now last.
        		if (lithInts.size() == i+1) break;
	        	LithInt lNext = lithInts.get(i+1);
	        	// Only equal codes merge, and negative codes merge too before they are removed.
	        	if (l.code == lNext.code) {
	        		l.base = lNext.base;
	        		lithInts.remove(i+1);
	        		removed = true;
	        	}
        	}
		}
		// Remove intervals with negative codes
		Iterator<LithInt> it = lithInts.iterator();
		// Negative codes mark gaps; with topLith false the example loses its -1 interval and keeps
		// 3 from 100 to 110 and 5 from 110 to 120. Code 0 is not removed here and goes to
		// addInterval, which then matches it by its empty description.
		while (it.hasNext()) {
			if (it.next().code < 0) it.remove();
		}
		// Write the intervals out
		for (LithInt l : lithInts) {
			// All intervals go in with an empty description, so codes above 0 are matched by code
			// alone.
			addInterval(list, intervals, l.top, l.base, "", l.code);
		}
	}

	/**
	 * Reads tab-separated 'Well ID | Top | Base | Lithology | ...' rows, one interval per row,
	 * parsing numbers by locale. Depths are passed on as parsed, without unit conversion.
	 */
	void importBOREFile(BufferedReader in, LinkedList<WsLithology> list,
			LinkedList<LithInterval> intervals, boolean useGermanNumbers) throws IOException, SBException, SQLException {
		String buff;
		float baseDepth, topDepth;
		String s;
		buff = in.readLine();
		// German parsing reads "1.234,5" as 1234.5 and UK parsing reads "1,234.5" as 1234.5; with
		// German format "12.5" reads as 125, because '.' is a grouping mark there.
		NumberFormat format = NumberFormat.getInstance(useGermanNumbers ? Locale.GERMAN : Locale.UK);
		while(buff != null) {
			// Only tabs separate fields, so spaces inside the lithology text are kept.
			StringTokenizer tok = new StringTokenizer(buff, "\t");
			// Rows with fewer than 4 fields, such as blank lines, are skipped.
			if (tok.countTokens() >= 4) {
				s = tok.nextToken();	// Well ID
				s = tok.nextToken().trim();		// Top depth
				// Errors are caught per row and printed, so one bad row is skipped and reading
				// goes on.
				try {
					// NumberFormat.parse reads the longest valid prefix, so trailing text after a
					// number is ignored rather than rejected.
					topDepth = format.parse(s).floatValue();
					s = tok.nextToken().trim();		// Base depth
					baseDepth = format.parse(s).floatValue();
					s = tok.nextToken();			// Lith
					// The float depths widen to double, keeping float precision. The lithology
					// token is not trimmed, so surrounding spaces make a distinct description.
					addInterval(list, intervals, topDepth, baseDepth, s, -1);
				} catch (SQLException e) {
					// Failures are printed to standard output only; the user sees just the rows
					// that parsed.
					System.out.println("SQL exception for line: " + buff + " : " + e.getMessage());
				} catch (ParseException e) {
					System.out.println("Parse exception for line: " + buff + " : " + e.getMessage());
				} catch (SBException e) {
					System.out.println("SB exception for line: " + buff + " : " + e.getMessage());
				}
			}
			buff = in.readLine();
		}
	}
	
	/**
	 * Import lithology from WellCad 'Top Depth | Base Depth | Code' file
	 *	@param in
	 * @throws java.sql.SQLException
	 */
	void importWellCadCSVFile(BufferedReader in, LinkedList<WsLithology> list,
			LinkedList<LithInterval> intervals) throws IOException, SBException, SQLException {
		// Defaults to metres unless the second line says otherwise.
		char readUnits = 'M';
		// The first line is discarded.
		String buff = in.readLine();
		// Units are in the second row
		buff = in.readLine();
		// A second line starting with "ft", in any letter case, switches the units to feet.
		if (buff.toLowerCase().startsWith("ft")) {
			readUnits = 'F';
		}
		// Cancel or closing the prompt ends reading with nothing added, and read() still goes on
		// to the matching dialog with empty lists.
		int opt = JOptionPane.showConfirmDialog(this, "Do you want to extend adjoining intervals that "
			+ "have the same lithology (or keep them discrete)?", getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
		if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) return;

		// Data starts on the third line.
		buff = in.readLine();
		while(buff != null) {
			// Fields are split on commas, and empty fields are dropped by StringTokenizer.
			StringTokenizer tok = new StringTokenizer(buff, ",");
			// Read three columns: top, base, lithology code
			if (tok.countTokens() >= 3) {
				String s = tok.nextToken().trim();
				try {
					// Depths are converted using the units read from the second line, not the
					// well's units.
					float topDepth = DepthUtils.convToM(Float.parseFloat(s), DepthUnits.getUnits(readUnits));
					s = tok.nextToken().trim();		// Base depth
					float baseDepth = DepthUtils.convToM(Float.parseFloat(s), DepthUnits.getUnits(readUnits));
					s= tok.nextToken().trim();			// Lith
					// Each code is added with an empty description, so addInterval matches it by
					// code when it is above 0.
					int trnID = Integer.parseInt(s);
					addInterval(list, intervals, topDepth, baseDepth, "", trnID);
				} catch (NumberFormatException e) {
					// Bad numbers are printed and the row skipped, unlike the other parsers, where
					// they end the import.
					System.out.println("Parse exception for line: " + buff + " : " + e.getMessage());
				} catch (SQLException e) {
					System.out.println("SQL exception for line: " + buff + " : " + e.getMessage());
				} catch (SBException e) {
					System.out.println("SB exception for line: " + buff + " : " + e.getMessage());
				}
			}
			buff = in.readLine();
		}
	}

 	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonExclude;
	private javax.swing.JButton jButtonRead;
	private javax.swing.JButton jButtonSave;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JScrollPane jScrollPane1;
	/**
	 * The table views model through a row sorter, so selected view rows must be converted to model
	 * rows before use.
	 */
	private javax.swing.JTable jTableMatchIntLith;
	// End of variables declaration//GEN-END:variables

}
