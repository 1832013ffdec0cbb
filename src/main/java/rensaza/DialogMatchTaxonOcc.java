/*
 * Swing dialog that lists one analysis's workspace taxon occurrences beside the matching database
 * ones, one MatchData pair per row, and lets the user exclude, delete, save or replace them. The
 * constructor builds the widgets first, then init checks taxon links, fills the sample header and
 * loads the pairs into the shared table model. Each action changes a Smpdtl and refreshes the
 * well's sample status. It then re-inits the model from both sorted occurrence lists. Database
 * changes are committed on the linked well's data model, or rolled back if they fail. Row indices
 * taken from the sorted table view are converted to model indices before they reach the pairs.
 */
package rensaza;

import com.stratadata.model3.image.ImageSet;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import rensaza.image.DialogImageSetOverview;
import rensaza.table.ArrowCellRenderer;
import rensaza.table.ImageIconRenderer;
import rensaza.uiutil.ImageCacheTooltip;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.WsWell;

import util.MatchData;
import util.SBException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * dialog for arranging Taxa with associated Occurdtl's
 */
public class DialogMatchTaxonOcc extends JDialog {

	/**
	 * Drawn stretched over jPanel2 by its paintComponent override; it is assigned only at the end
	 * of init, after initComponents has already packed the dialog.
	 */
	private Image backgroundImage;

	/**
	 * Each row is one MatchPair: the workspace occurrence (donor, left columns) against the
	 * database occurrence (host, right columns); either side of a pair may be null.
	 */
	private static class TableModelMatchTaxonOcc extends AbstractTableModel {

		/**
		 * These indices also index COL_TITLES and COL_WIDTHS, so all three must stay in step at
		 * seven entries.
		 */
		private static final int COL_DONOR_CAT = 0;
		private static final int COL_DONOR_OCC = 1;
		private static final int COL_DONOR_IMAGE = 2;
		private static final int COL_ARROW = 3;
		private static final int COL_HOST_CAT = 4;
		private static final int COL_HOST_OCC = 5;
		private static final int COL_HOST_IMAGE = 6;
		private static final String[] COL_TITLES = {"Cat.", "Taxon", "Image", "", "Cat.", "Taxon", "Image"};
		/**
		 * Preferred pixel widths for init; the arrow column's 20 is also applied as its maximum
		 * width.
		 */
		private static final int[] COL_WIDTHS = {40, 250, 20, 20, 40, 250, 20};

		/**
		 * Shared with the dialog, which re-inits it after every load or change and then calls
		 * fireTableDataChanged.
		 */
		MatchData<TaxonOcc> data = new MatchData<TaxonOcc>();
		/**
		 * Fixed Boolean values returned for COL_ARROW, drawn by the ArrowCellRenderer that init
		 * registers for the Boolean class.
		 */
		Boolean linked = true;
		Boolean unlinked = false;

		/**
		 * One row per pair, so the sorter's view and the model have the same row count.
		 */
		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return COL_TITLES.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A missing pair yields an empty string in every column.
			MatchData.MatchPair pair = data.get(rowIndex);
			if (pair == null) return "";
			TaxonOcc ws = (TaxonOcc) pair.getWs();
			TaxonOcc db = (TaxonOcc) pair.getDb();
			try {
				switch (columnIndex) {
					case COL_DONOR_CAT:
						// Donor text cells carry the workspace status with the text so
						// SbugsStatusRenderer can style them; a null workspace side gives a null
						// cell.
						return ws == null ? null : new StringStatus(ws.getTaxon().getCatMnem(), ws.getStatus());
					case COL_DONOR_OCC:
						return ws == null ? null : new StringStatus(ws.toLinkString(true, false), ws.getStatus());
					case COL_DONOR_IMAGE:
						// A missing side gives 0, which the double-click handler also reads as no
						// image set.
						return ws != null ? ws.getImageSetID() : 0;
					case COL_ARROW:
						// Example: a pair with both sides present but a workspace status other
						// than Sample.STORED shows unlinked; only a stored workspace occurrence
						// with a database partner shows linked.
						return ws == null || db == null || ws.getStatus() != Sample.STORED ? unlinked : linked;
					case COL_HOST_CAT:
						// Host cells are plain strings, empty when the database side is missing;
						// the host text comes from toString while the donor text uses
						// toLinkString.
						return db != null ? db.getTaxon().getCatMnem() : "";
					case COL_HOST_OCC:
						return db != null ? db.toString(true, false) : "";
					case COL_HOST_IMAGE:
						return db != null ? db.getImageSetID() : 0;
					default:
						return "";
				}
			} catch (Exception ex) {
				// Any failure while reading a cell is printed and its message becomes the cell
				// value, so painting goes on for the other cells.
				ex.printStackTrace();
				return ex.getMessage();
			}
		}

		@Override
		public Class getColumnClass(int column) {
			switch (column) {
				case COL_DONOR_CAT:
				case COL_DONOR_OCC:
					return StringStatus.class;
				case COL_DONOR_IMAGE:
				case COL_HOST_IMAGE:
					return Integer.class;
				case COL_ARROW:
					return Boolean.class;
				default:
					return String.class;
			}
		}
	}

	/**
	 * Created with the dialog so initComponents can attach it to the table before init fills it.
	 */
	private final TableModelMatchTaxonOcc model = new TableModelMatchTaxonOcc();
	/**
	 * Workspace side of the analysis; init reads the header from ws when set, else from db, so at
	 * least one of the two is expected.
	 */
	private final Smpdtl ws;
	/**
	 * Database side; save and Delete refuse to run when it is null.
	 */
	private final Smpdtl db;
	/**
	 * Its link supplies the database well ID for writes and the data model that is committed or
	 * rolled back.
	 */
	private final WsWell wsWell;
	private JButton jButtonClose;
	private JButton jButtonDelete;
	private JButton jButtonExclude;
	private JButton jButtonReplace;
	private JButton jButtonSave;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane jScrollPane1;
	private JSeparator jSeparator1;
	private JTable jTableMatchTaxonOcc;
	private JTextField jTextFieldAnalyst;
	private JTextField jTextFieldNumber;
	private JTextField jTextFieldSample;

	/**
	 * initComponents must run before init, because init configures the table, fields and buttons
	 * it creates; an SBException from checkLinks aborts construction when workspace taxa are
	 * unmatched.
	 */
	public DialogMatchTaxonOcc(Dialog parent, boolean modal, WsWell wsWell, Smpdtl ws, Smpdtl db)
			throws SQLException, SBException {
		super(parent, modal);

		this.ws = ws;    // may be null 
		this.db = db;    // may be null
		this.wsWell = wsWell;    // never null

		initComponents();
		init();

	}

	/**
	 * Steps run in order: link check, column setup, renderers, tooltips, header fields, data load,
	 * sorter, background.
	 */
	private void init() throws SQLException, SBException {
		setTitle("Match Taxon Occurrences");

		// Runs first so an unmatched taxon stops construction before any table setup.
		checkLinks();

		// Pressing Enter in the dialog activates Close.
		getRootPane().setDefaultButton(jButtonClose);
		TableUtils.setTableHeaderBold(jTableMatchTaxonOcc);
		TableColumnModel columnModel = jTableMatchTaxonOcc.getTableHeader().getColumnModel();
		// Set fixed width column
		columnModel.getColumn(TableModelMatchTaxonOcc.COL_ARROW).setMaxWidth(TableModelMatchTaxonOcc.COL_WIDTHS[TableModelMatchTaxonOcc.COL_ARROW]);
		// Apply the rest
		for (int i = 0; i < model.getColumnCount(); i++) {
			// Titles are set on the column model directly, and every column gets its preferred
			// width from COL_WIDTHS.
			columnModel.getColumn(i).setHeaderValue(TableModelMatchTaxonOcc.COL_TITLES[i]);
			columnModel.getColumn(i).setPreferredWidth(TableModelMatchTaxonOcc.COL_WIDTHS[i]); // suggestion to layout manager
		}

		// Class-based renderers match the types returned by getColumnClass; the two image columns
		// get an explicit renderer below instead.
		jTableMatchTaxonOcc.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
		jTableMatchTaxonOcc.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

		// Image renderers and tooltips
		Icon cameraOutlineIcon = IconFactory.getIcon("camera_bw.svg", 14);
		// The second icon is the one passed for the selected state.
		Icon cameraOutlineIconSelected = IconFactory.getIcon("camera_w.svg", 14);
		ImageIconRenderer imageColumnRenderer = new ImageIconRenderer(cameraOutlineIcon, cameraOutlineIconSelected);
		jTableMatchTaxonOcc.getColumnModel().getColumn(TableModelMatchTaxonOcc.COL_DONOR_IMAGE).setCellRenderer(imageColumnRenderer);
		jTableMatchTaxonOcc.getColumnModel().getColumn(TableModelMatchTaxonOcc.COL_HOST_IMAGE).setCellRenderer(imageColumnRenderer);

		// Each side gets its own tooltip bound to its image column and to its own database's image
		// services, and only when that side exists; each is added as both a motion and a click
		// listener.
		if (ws != null) {
			ImageCacheTooltip imageTooltipWs = new ImageCacheTooltip(jTableMatchTaxonOcc, TableModelMatchTaxonOcc.COL_DONOR_IMAGE, ws.getDatabase().getImageRecordService(), ws.getDatabase().getImageLoader());
			jTableMatchTaxonOcc.addMouseMotionListener(imageTooltipWs);
			jTableMatchTaxonOcc.addMouseListener(imageTooltipWs);
		}
		if (db != null) {
			ImageCacheTooltip imageTooltipDb = new ImageCacheTooltip(jTableMatchTaxonOcc, TableModelMatchTaxonOcc.COL_HOST_IMAGE, db.getDatabase().getImageRecordService(), db.getDatabase().getImageLoader());
			jTableMatchTaxonOcc.addMouseMotionListener(imageTooltipDb);
			jTableMatchTaxonOcc.addMouseListener(imageTooltipDb);
		}

		// Sample, analyst and number come from the workspace analysis when present, otherwise from
		// the database one.
		Smpdtl dtl = ws != null ? ws : db; // ws or db, whichever is not null
		jTextFieldSample.setText("" + String.valueOf(dtl.getSample()));
		jTextFieldAnalyst.setText(dtl.getAnalystAbr());
		jTextFieldNumber.setText("" + dtl.getAnalyNo());

		// Replace needs both workspace and database data
		if (ws == null && db != null || ws != null && db == null)
			jButtonReplace.setEnabled(false);

		// MatchData pairs the two sorted lists, with a missing side passed as null; save and
		// deleteOccs repeat this same reload after each change.
		model.data.init(ws != null ? ws.getOccurSorted() : null, db != null ? db.getOccurSorted() : null);
		// Notifies the table that all rows may have changed after the reload.
		model.fireTableDataChanged();

		// The sorter is installed after the data is loaded; from here on, selection indices are
		// view indices, so every handler converts them with convertRowIndexToModel.
		jTableMatchTaxonOcc.setRowSorter(new TableRowSorter<TableModel>(model));
		new ColumnSortResetHandler(jTableMatchTaxonOcc).attach();
		// With reordering off, view column indices equal the COL_ constants that the double-click
		// handler switches on.
		jTableMatchTaxonOcc.getTableHeader().setReorderingAllowed(false);

		// Fetched last; jPanel2 paints whatever value this holds when it is repainted.
		backgroundImage = DialogMatch.getBackgroundImage();
	}

	/**
	 * Do Taxa have associated DBTaxa after Matching?
	 */
	private void checkLinks() throws SBException {
		// The check runs only when both sides exist; it throws on the first workspace taxon whose
		// link is null, and workspace-only or database-only analyses skip it.
		if (ws != null && db != null) {
			for (TaxonOcc occur : ws.getOccurUnsorted()) {
				if (occur.getTaxon().getLink() == null)
					throw new SBException("Cannot open dialog - taxa not Matched.");
			}
		}
	}

	/**
	 * Builds and lays out the widgets and wires their listeners; no data is loaded here.
	 */
	private void initComponents() {
		// Paints the normal background first and then the image scaled to the panel's current
		// size, so it follows resizing.
		jPanel2 = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
			}
		};
		jScrollPane1 = new JScrollPane();
		jTableMatchTaxonOcc = new JTable();
		jButtonClose = new JButton();
		jButtonExclude = new JButton();
		jButtonDelete = new JButton();
		jButtonReplace = new JButton();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jSeparator1 = new JSeparator();
		jPanel1 = new JPanel();
		jLabel3 = new JLabel();
		jTextFieldSample = new JTextField();
		jLabel4 = new JLabel();
		jTextFieldAnalyst = new JTextField();
		jLabel5 = new JLabel();
		jTextFieldNumber = new JTextField();
		jButtonSave = new JButton();

		// Closing disposes the dialog, and the window listener below routes the same event through
		// the Close handler.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(633, 250));
		// Makes the dialog modal whatever modal flag the constructor passed to super.
		setModal(true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jScrollPane1.setViewportBorder(BorderFactory.createLineBorder(new Color(255, 255, 255)));

		// The table uses the shared model from the start; its sorter is added later in init.
		jTableMatchTaxonOcc.setModel(model);
		// Clicks are passed to the handler, which acts only on double-clicks.
		jTableMatchTaxonOcc.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jTableMatchTaxonOccMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jTableMatchTaxonOcc);

		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});

		jButtonExclude.setText("Exclude");
		jButtonExclude.setToolTipText("Exclude selected data from workspace");
		jButtonExclude.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonExcludeActionPerformed(evt);
			}
		});

		jButtonDelete.setText("Delete");
		jButtonDelete.setToolTipText("Delete selected data from database");
		jButtonDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});

		jButtonReplace.setText("Replace");
		jButtonReplace.setToolTipText("Replace database with workspace");
		jButtonReplace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonReplaceActionPerformed(evt);
			}
		});

		// Bold, two points larger than the inherited font; the same pattern is used for jLabel2.
		jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize() + 2));
		jLabel1.setForeground(new Color(255, 255, 255));
		jLabel1.setText("Workspace...");

		jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | Font.BOLD, jLabel2.getFont().getSize() + 2));
		jLabel2.setText("...Database");

		// Transparent so jPanel2's background image shows behind the header row.
		jPanel1.setOpaque(false);

		jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | Font.BOLD));
		jLabel3.setForeground(new Color(255, 255, 255));
		jLabel3.setText("Sample:");

		// Header fields are display-only and are filled by init.
		jTextFieldSample.setEditable(false);
		jTextFieldSample.setBackground(new Color(255, 255, 204));

		jLabel4.setText("Analyst:");

		jTextFieldAnalyst.setEditable(false);
		jTextFieldAnalyst.setBackground(new Color(255, 255, 204));

		jLabel5.setText("Number:");

		jTextFieldNumber.setEditable(false);
		jTextFieldNumber.setBackground(new Color(255, 255, 204));

		// The header panel holds a single row of label and field pairs with fixed field widths.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout.createSequentialGroup()
								.addComponent(jLabel3)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jTextFieldSample, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE)
								.addGap(13, 13, 13)
								.addComponent(jLabel4)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jTextFieldAnalyst, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jLabel5)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jTextFieldNumber, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
								.addContainerGap()
						)
		);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel3)
												.addComponent(jTextFieldSample, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(jLabel4)
												.addComponent(jTextFieldAnalyst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(jLabel5)
												.addComponent(jTextFieldNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								)
						)
		);

		jButtonSave.setText("Save");
		jButtonSave.setToolTipText("Save new occurrences");
		jButtonSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonSaveActionPerformed(evt);
			}
		});

		// jPanel2 has the header and the column captions above the table, with a column of buttons
		// to the right and Close pushed to the bottom.
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(jPanel2Layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(jPanel2Layout.createSequentialGroup()
																.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.addGap(0, 0, Short.MAX_VALUE)
												)
												.addGroup(jPanel2Layout.createSequentialGroup()
																.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
																				.addComponent(jScrollPane1)
																				.addGroup(GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup()
																										.addComponent(jLabel1)
																										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 366, Short.MAX_VALUE)
																										.addComponent(jLabel2)
																				)
																				.addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 524, Short.MAX_VALUE)
																)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
																				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
																								.addComponent(jButtonClose, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																								.addComponent(jButtonDelete, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
																								.addComponent(jButtonReplace, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
																								.addComponent(jButtonSave, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																				)
																				.addComponent(jButtonExclude, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
																)
												)
								)
								.addContainerGap()
						)
		);

		// All five buttons share one width.
		jPanel2Layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonClose, jButtonDelete, jButtonExclude, jButtonReplace, jButtonSave});

		jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
										.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 9, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel1)
														.addComponent(jLabel2)
										)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addGroup(jPanel2Layout.createSequentialGroup()
																		.addComponent(jButtonExclude)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(jButtonDelete)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(jButtonReplace)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(jButtonSave)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 309, Short.MAX_VALUE)
																		.addComponent(jButtonClose)
														)
														.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
										)
										.addContainerGap()
						)
		);

		// jPanel2 fills the whole content pane in both directions.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);

		// Sizes the dialog from preferred sizes, bounded below by the minimum set above.
		pack();
	}

	/**
	 * Close only disposes; nothing is saved or rolled back here.
	 */
	private void jButtonCloseActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * Exclude removes the workspace side of the selected rows from memory, while Delete removes
	 * the database side.
	 */
	private void jButtonExcludeActionPerformed(ActionEvent evt) {
		deleteOccs(false);
	}

	private void jButtonDeleteActionPerformed(ActionEvent evt) {
		deleteOccs(true);
	}

	/**
	 * Replace writes the workspace set over the database one; Save adds the workspace occurrences
	 * instead.
	 */
	private void jButtonReplaceActionPerformed(ActionEvent evt) {
		save(true);
	}

	/**
	 * Closing the window by its frame button behaves exactly like Close.
	 */
	private void formWindowClosing(WindowEvent evt) {
		jButtonCloseActionPerformed(null);
	}

	private void jButtonSaveActionPerformed(ActionEvent evt) {
		save(false);
	}

	/**
	 * Only double-clicks act; the column that counts is the selected column, which init keeps
	 * equal to the model column.
	 */
	private void jTableMatchTaxonOccMouseClicked(MouseEvent evt) {
		if (evt.getClickCount() > 1) {
			if (jTableMatchTaxonOcc.getSelectedRow() < 0) {
				JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			} else {
				// The view row is converted so the right pair is read under any sort order.
				MatchData.MatchPair pair = model.data.get(jTableMatchTaxonOcc.convertRowIndexToModel(jTableMatchTaxonOcc.getSelectedRow()));
				TaxonOcc wsTaxonOcc = (TaxonOcc) pair.getWs();
				try {
					switch (jTableMatchTaxonOcc.getSelectedColumn()) {
						case TableModelMatchTaxonOcc.COL_DONOR_IMAGE:
							if (wsTaxonOcc != null) {
								// An image set ID of 0 means the workspace occurrence has no
								// images, so a message is shown instead of the overview.
								if (wsTaxonOcc.getImageSetID() != 0) {
									ImageSet imageSet = new ImageSet(wsTaxonOcc.getImageSetID());
									// The overview loads through the workspace database, matching
									// the workspace occurrence that owns the set.
									DialogImageSetOverview dialog = new DialogImageSetOverview(this, true, imageSet, ws.getDatabase(), false);
									dialog.setLocationRelativeTo(this);
									dialog.setVisible(true);
								} else {
									JOptionPane.showMessageDialog(this, "There are no images in the workspace for selected taxon.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
								}
							} else {
								JOptionPane.showMessageDialog(this, "No workspace taxon selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
							}
							break;
						// Double-clicking the host image column or any other column falls through
						// and does nothing.
						case TableModelMatchTaxonOcc.COL_HOST_IMAGE:
							// no image dialog here, unlike the COL_DONOR_IMAGE column
						default:
					}
				} catch (RuntimeException ex) {
					// Runtime failures while opening the image overview are reported through the
					// shared handler rather than escaping the event thread.
					SbugsExceptionHandler.showStackError(ex, this);
				}
			}
		}
	}

	/**
	 * Save workspace occurrences to the database.
	 *
	 * @param replace when true, replace the database occurrences with the workspace ones
	 */
	private void save(boolean replace) {
		// The well must be linked first because every write below uses the linked well's ID and
		// data model.
		if (wsWell.getLink() == null) {
			JOptionPane.showMessageDialog(this, "No linked well - use Match | Wells from main menu.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Without a database analysis there is nothing to write into; the user is sent back to the
		// main menu.
		if (db == null) {
			JOptionPane.showMessageDialog(this, "Can't save here: analysis must be matched to a database one.\nClose dialog, resolve other conflicts (if there are any), and Save from the main menu", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// A missing workspace side returns silently, since there is nothing to save.
		if (ws == null)
			return;

		try {
			if (replace) {
				// Example: 5 database occurrences against 3 in the workspace asks for confirmation
				// before replacing; equal or larger workspace counts go ahead without a prompt.
				if (db.getNOccs() > ws.getNOccs()) {
					if (JOptionPane.showConfirmDialog(this, "Warning: you are about to replace database data with fewer items from the workspace. Continue?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
						return;
				}
			} else { // check
				// Save scans the pairs for any database-only row, stopping at the first one found,
				// and asks before adding to an analysis that may belong to someone else.
				boolean dbOnly = false;
				for (int row = 0; row < model.data.size(); row++) {
					MatchData.MatchPair pair = model.data.get(row);
					TaxonOcc wsp = (TaxonOcc) pair.getWs();
					TaxonOcc dbp = (TaxonOcc) pair.getDb();
					if (dbp != null && wsp == null) {
						dbOnly = true;
						break;
					}
				}
				if (dbOnly) {
					String msg = "Warning: database contains items not in the workspace, which may not be part of the analysis by " + ws.getAnalystAbr();
					if (JOptionPane.showConfirmDialog(this, msg + "\nAre you sure you want to continue?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
						return;
				}
			}

			// Every workspace taxon must be matched before anything is written, so an unmatched
			// one stops the save with no partial write.
			for (TaxonOcc occ : ws.getOccurUnsorted()) {
				if (occ.getTaxon() == null || occ.getTaxon().getLink() == null) {
					JOptionPane.showMessageDialog(this, "Workspace data can't be saved - taxa not matched", getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
			// The replace or add goes to the database analysis under the linked well's ID.
			if (replace)
				db.replaceOccs(wsWell.getLink().getWellID(), ws.getOccurUnsorted());
			else
				db.addOccs(wsWell.getLink().getWellID(), ws.getOccurUnsorted());

			// Sample status is refreshed before the table reload so the donor cells and arrows
			// show the new state.
			wsWell.updateSampleStatus(true);

			// update model and GUI
			model.data.init(ws != null ? ws.getOccurSorted() : null, db != null ? db.getOccurSorted() : null);
			model.fireTableDataChanged();

			// The commit goes to the linked database well's data model, then observers are told
			// which analysis changed.
			wsWell.getLink().getDataModel().commit(); // on the DB of the well, not WS
			wsWell.getLink().notifyObservers(db);
		} catch (Exception ex) {
			// Any failure after the checks shows the message and rolls back the same data model,
			// so partial database writes are undone.
			JOptionPane.showMessageDialog(this, "Error saving Occurrences: " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			wsWell.getLink().getDataModel().doRollback();
		}
	}

	/**
	 * Delete selected occurrences from the database or exclude them from the workspace.
	 *
	 * @param fromDatabase when false, simply delete from <code>ws</code> memory.
	 */
	private void deleteOccs(boolean fromDatabase) {

		// Deleting needs a database analysis; exclusion works on the workspace alone.
		if (fromDatabase && db == null) {
			JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// With nothing selected no work is done; the message is shown and the method returns.
		if (jTableMatchTaxonOcc.getSelectedRowCount() == 0) {
			JOptionPane.showMessageDialog(this, "No rows selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// These are view indices and are converted per row before the pairs are read.
		int[] selected = jTableMatchTaxonOcc.getSelectedRows();
		LinkedList<TaxonOcc> toRemove = new LinkedList<TaxonOcc>();
		for (int i : selected) {
			TaxonOcc occ;
			if (fromDatabase) {
				// For each selected row only the side being removed is taken.
				occ = model.data.get(jTableMatchTaxonOcc.convertRowIndexToModel(i)).getDb();
			} else {
				occ = model.data.get(jTableMatchTaxonOcc.convertRowIndexToModel(i)).getWs();
			}
			// Rows whose chosen side is empty are skipped; example: three selected rows, one with
			// no database occurrence, leave two to delete.
			if (occ != null)
				toRemove.add(occ);
		}

		// confirm
		if (fromDatabase && toRemove.size() > 0) {
			// Example: one item asks about this occurrence, four ask about these 4 occurrences;
			// only database deletions are confirmed.
			String msg = "Really delete " + (toRemove.size() == 1 ? "this occurrence?" : "these " + toRemove.size() + " occurrences?");
			if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;
		}

		try {
			int nOccs = 0;
			// Exclusion passes 0 as the well ID; deletion uses the linked well's ID.
			int wellID = fromDatabase ? wsWell.getLink().getWellID() : 0;
			// Database deletions go through db, exclusions through ws.
			Smpdtl deleteDtl = fromDatabase ? db : ws;
			for (TaxonOcc occ : toRemove) {
				deleteDtl.deleteOcc(wellID, occ);
				// Counts only completed removals; the message reports this count, which may be 0
				// when every chosen side was empty.
				nOccs++;
			}

			String text = fromDatabase ? "deleted" : "excluded";
			JOptionPane.showMessageDialog(this, "Occurrences " + text + ": " + nOccs, getTitle(), JOptionPane.INFORMATION_MESSAGE);

			// Status and table are refreshed for both kinds of removal.
			wsWell.updateSampleStatus(true);

			// update model and GUI
			model.data.init(ws != null ? ws.getOccurSorted() : null, db != null ? db.getOccurSorted() : null);
			model.fireTableDataChanged();

			// Only database deletions are committed and announced; exclusions stay in workspace
			// memory.
			if (fromDatabase) {
				wsWell.getLink().getDataModel().commit();
				wsWell.getLink().notifyObservers();
			}
		} catch (Exception ex) {
			// The error names the action; only database deletions are rolled back, as exclusions
			// have no transaction.
			StackError.showStackError("Error " + (fromDatabase ? "deleting" : "excluding") + " occurrences: " + ex.getMessage(), ex);
			ex.printStackTrace();
			if (fromDatabase)
				wsWell.getLink().getDataModel().doRollback();
		}
	}


}
