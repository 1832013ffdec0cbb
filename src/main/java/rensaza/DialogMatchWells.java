/*
 * Shows each well of a workspace SBdb beside the database well it is linked to, and lets the user
 * set those links by automatic matching, by picking a database well, or by adding workspace wells
 * to the database. The table model keeps no copy of the data and reads every cell from the
 * workspace, so each action changes links on the WsWell objects and then calls
 * fireTableDataChanged to redraw. When the dialog opens, every link is saved to a list. Cancel and
 * closing the window write that list back in the same iterator order. OK keeps the current links,
 * can remove unmatched wells from the workspace, and sets the OK flag. Add all commits each
 * database insertion as it goes, and Cancel only resets links, so it removes nothing from the
 * database.
 */
package rensaza;

import com.stratadata.model3.well.WellHeader;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.wellheader.DialogSelectWell;
import rensaza.wellheader.DialogWell;

import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WsWell;

import util.SBException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchWells extends javax.swing.JDialog
{
/** the array of column titles */
static String[] colTitle = { "File", "Name", "Code", "", "Name", "Code" };

/** the array of column widths */
static int[] colWidths = { 80, 60, 60, 20, 60, 60 };

/**
 * Holds no rows of its own: every call goes to ws, so a row index here is a position among the
 * workspace's loaded wells, not a position in the sorted view.
 */
private class WellsTableModel extends AbstractTableModel
{
@Override
public int getColumnCount()
{
return colTitle.length;
}

@Override
public int getRowCount()
{
// With no workspace the table is simply empty instead of failing on a null ws.
return ws == null ? 0 : ws.getnLoadedWells();
}

/**
 * Column positions; getColumnClass uses the same positions as bare numbers, so moving a column
 * means changing both places.
 */
final static int COL_WS_FILE = 0;
final static int COL_WS_NAME = 1;
final static int COL_WS_CODE = 2;
final static int COL_ARROW = 3;
final static int COL_DB_NAME = 4;
final static int COL_DB_CODE = 5;

@Override
public Object getValueAt(int row, int col)
{
try
{
// The cast assumes every workspace well is a WsWell; a row with no well shows an empty string in
// every column.
WsWell r = (WsWell) ws.getWellAt(row);
if (r == null)
return "";
Well well = r.getLink();
switch (col)
{
case COL_WS_NAME:
// Workspace cells carry the well's status along with the text, so the StringStatus renderer can
// style the whole workspace side of the row.
return new StringStatus(r.getWellName(), r.getStatus());
case COL_WS_CODE:
return new StringStatus(r.getWellCode(), r.getStatus());
case COL_DB_CODE:
// Database columns are plain strings and stay blank until a link exists.
return well == null ? "" : well.getWellCode();
case COL_DB_NAME:
return well == null ? "" : well.getWellName();
case COL_ARROW:
// Boolean true when the workspace well has a link; ArrowCellRenderer draws it as the link arrow.
return (well != null);
case COL_WS_FILE:
// A null or empty file name still yields a StringStatus with an empty string, so the file cell is
// styled by status like the other workspace cells.
return (r.fileName == null || r.fileName.isEmpty()) ?
	new StringStatus("", r.getStatus()) :
	new StringStatus(r.fileName, r.getStatus());
default:
return "";
}
}
catch (RuntimeException ex)
{
// A failure in one cell is printed and the cell shows blank, so one bad well does not stop the
// table from painting.
ex.printStackTrace();
return "";
}
}

@Override
public Class getColumnClass(int c)
{
// The classes returned here pick the renderers registered in setupTable: StringStatus for the
// three workspace columns, Boolean for the arrow, String for the database columns.
switch (c)
{
case 0:
case 1:
case 2:
return StringStatus.class;
case 4:
case 5:
return String.class;
case 3:
return Boolean.class;
default:
return Object.class;
}
}

/**
 * Must be called after the table has this model, so that its column model already holds
 * colTitle.length columns to index.
 */
void setupTable(JTable jTableWells)
{
for (int i = 0; i < colTitle.length; i++)
{
jTableWells.getColumnModel().getColumn(i).setHeaderValue(colTitle[i]);
jTableWells.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
}
// make the link column narrow
jTableWells.getColumnModel().getColumn(3).setMaxWidth(TableModelMatchSamples.colWidths[3]);
// Renderers are bound by class, which is why getColumnClass must report StringStatus and Boolean
// for those columns.
jTableWells.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
jTableWells.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
TableUtils.setTableHeaderBold(jTableWells);
}
}
//******************************************************************************
// props
final private WellsTableModel model = new WellsTableModel();
/**
 * Database side: searched when matching and selecting, and receives the wells added by Add all.
 */
final private SBdb db;
/**
 * Workspace side: supplies the table rows and owns the WsWell links that this dialog changes.
 */
final private SBdb ws;
final private Image backgroundImage;
/**
 * One saved link per workspace well, in iterator order, null where a well was not linked; Cancel
 * restores the links from it by position.
 */
final private LinkedList<Well> links = new LinkedList<Well>();
/**
 * Set true only by the OK handler, after unmatched wells are dealt with; Cancel and closing the
 * window leave it false.
 */
boolean OK = false;

@SuppressWarnings("OverridableMethodCallInConstructor")
public DialogMatchWells(java.awt.Frame parent, boolean modal, SBdb ws, SBdb db)
throws SQLException, SBException
{
super(parent, modal);
this.ws = ws;
this.db = db;
// The image is fetched before initComponents because the panel built there paints with it; init
// runs last because it configures components that initComponents creates.
this.backgroundImage = DialogMatch.getBackgroundImage();
initComponents();
init();
}

private void init() throws SQLException, SBException
{
this.setTitle("Match Wells");
this.getRootPane().setDefaultButton(jButtonOK);
this.model.setupTable(this.jTableWells);
this.model.fireTableDataChanged();
this.jTableWells.getTableHeader().setReorderingAllowed(false);
// With sorting on, view rows differ from model rows, so every handler converts the selected rows
// with convertRowIndexToModel before calling getWellAt.
this.jTableWells.setRowSorter(new TableRowSorter(this.model));
new ColumnSortResetHandler(this.jTableWells).attach();
// backup the links so user CAN cancel out of the dialog
Iterator<Well> it = ws.getWellIterator();
// The links are saved in the same iteration order that jButtonCancelActionPerformed uses to
// restore them by index, so the two loops must walk ws the same way.
while (it.hasNext())
{
WsWell well = (WsWell) it.next();
links.add(well.getLink());
}

// selecting a master is not implemented
jButtonSelectMaster.setVisible(false);

// if single well, auto select it
if (this.ws.getnLoadedWells() == 1)
{
// With a single well already selected, Select and Add/Edit work without the user clicking a row
// first.
this.jTableWells.setRowSelectionInterval(0, 0);
}
}

/** This method is called from within the constructor to
 * initialize the form.
 */
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
private void initComponents()
{

	// The panel paints normally and then stretches backgroundImage over its full size.
	jPanel1 = new javax.swing.JPanel()
	{
		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
		}
	}
	;
	jScrollPane1 = new javax.swing.JScrollPane();
	jTableWells = new javax.swing.JTable();
	jLabel3 = new javax.swing.JLabel();
	jLabel1 = new javax.swing.JLabel();
	jButtonMatchAll = new javax.swing.JButton();
	jButtonSelect = new javax.swing.JButton();
	jButtonSelectMaster = new javax.swing.JButton();
	jButtonAddEdit = new javax.swing.JButton();
	jButtonAddAll = new javax.swing.JButton();
	jSeparator1 = new javax.swing.JSeparator();
	jButtonUnmatch = new javax.swing.JButton();
	jButtonOK = new javax.swing.JButton();
	jButtonCancel = new javax.swing.JButton();
	jButtonHelp = new javax.swing.JButton();
	jButtonMatchCodes = new JButton();
	jButtonMatchNames = new JButton();

	// Closing the window does not bypass Cancel: the listener below sends it to formWindowClosing,
	// which restores the links and disposes.
	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setMinimumSize(new java.awt.Dimension(450, 350));
	setModal(true);
	addWindowListener(new java.awt.event.WindowAdapter()
	{
		public void windowClosing(java.awt.event.WindowEvent evt)
		{
			formWindowClosing(evt);
}
});

java.awt.Container contentPane = getContentPane();

jScrollPane1.setViewportBorder(new javax.swing.border.LineBorder(java.awt.Color.white));

jTableWells.setModel(model);
// A double-click runs the same path as the Select button.
jTableWells.addMouseListener(new java.awt.event.MouseAdapter()
{
public void mouseClicked(java.awt.event.MouseEvent evt)
{
jTableWellsMouseClicked(evt);
}
});
jScrollPane1.setViewportView(jTableWells);

jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | java.awt.Font.BOLD, jLabel3.getFont().getSize() + 2));
jLabel3.setForeground(java.awt.Color.white);
jLabel3.setText("Workspace...");

jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize() + 2));
jLabel1.setText("...Database");

jButtonMatchAll.setText("Match all");
jButtonMatchAll.setToolTipText("Matches sections using BOTH name (and alternate) and code");
jButtonMatchAll.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonMatchAllActionPerformed(evt);
}
});

jButtonSelect.setText("Select...");
jButtonSelect.setToolTipText("Select a well from database to match to selected well");
jButtonSelect.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonSelectActionPerformed(evt);
}
});

jButtonSelectMaster.setText(" Select master...");
jButtonSelectMaster.setEnabled(false);
jButtonSelectMaster.setMargin(new java.awt.Insets(2, 8, 2, 8));
jButtonSelectMaster.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonSelectMasterActionPerformed(evt);
}
});

jButtonAddEdit.setText("Add/Edit...");
jButtonAddEdit.setToolTipText("Add selected workspace well to database");
jButtonAddEdit.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonAddEditActionPerformed(evt);
}
});

jButtonAddAll.setText("Add all");
jButtonAddAll.setToolTipText("Add all workspace wells to database");
jButtonAddAll.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonAddAllActionPerformed(evt);
}
});

jButtonUnmatch.setText("Unmatch");
jButtonUnmatch.setToolTipText("Reverse all matches made in current session");
jButtonUnmatch.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonUnmatchActionPerformed(evt);
}
});

jButtonOK.setText("OK");
jButtonOK.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonOKActionPerformed(evt);
}
});

jButtonCancel.setText("Cancel");
jButtonCancel.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonCancelActionPerformed(evt);
}
});

jButtonHelp.setText("Help");
jButtonHelp.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonHelpActionPerformed(evt);
}
});

jButtonMatchCodes.setText("Match codes");
jButtonMatchCodes.setToolTipText("Matches the workspace sections with database sections using codes only, ignoring the name");
jButtonMatchCodes.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonMatchCodes(evt);
}
});

jButtonMatchNames.setText("Match names");
jButtonMatchNames.setToolTipText("Matches the workspace sections with database sections using names only, ignoring the code. Will search the database using the alternate name if present.");
jButtonMatchNames.addActionListener(new java.awt.event.ActionListener()
{
public void actionPerformed(java.awt.event.ActionEvent evt)
{
jButtonMatchNames(evt);
}
});

javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
jPanel1.setLayout(jPanel1Layout);
// The button group is built non-resizable and each button may grow to Short.MAX_VALUE, so all
// buttons take the width of the widest one, while the table takes the remaining width as the
// dialog grows.
jPanel1Layout.setHorizontalGroup(
jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
.addGroup(jPanel1Layout.createSequentialGroup()
.addContainerGap()
.addGroup(jPanel1Layout.createParallelGroup()
.addGroup(jPanel1Layout.createSequentialGroup()
.addComponent(jLabel3)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 319, Short.MAX_VALUE)
.addComponent(jLabel1))
.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE))
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
.addComponent(jButtonUnmatch, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING)
.addComponent(jButtonMatchAll, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jButtonSelect, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jButtonAddAll, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jButtonAddEdit, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jButtonSelectMaster, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jButtonCancel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jButtonHelp, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jButtonOK, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jButtonMatchCodes, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jButtonMatchNames, javax.swing.GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE))
.addContainerGap())
);
// The flexible gap above OK, from 18 up to Short.MAX_VALUE, takes up spare height and keeps OK,
// Help and Cancel at the bottom; the table's minimum height of 0 lets it shrink to fit the button
// column.
jPanel1Layout.setVerticalGroup(
jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
.addContainerGap()
.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
.addComponent(jLabel3)
.addComponent(jLabel1))
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
.addGroup(jPanel1Layout.createParallelGroup()
.addGroup(jPanel1Layout.createSequentialGroup()
.addComponent(jButtonMatchAll)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(jButtonMatchNames)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(jButtonMatchCodes)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(jButtonSelect)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(jButtonSelectMaster)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(jButtonAddEdit)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(jButtonAddAll)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(jButtonUnmatch)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
.addComponent(jButtonOK)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(jButtonHelp)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(jButtonCancel))
.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE))
.addContainerGap())
);

javax.swing.GroupLayout layout = new javax.swing.GroupLayout(contentPane);
contentPane.setLayout(layout);
layout.setHorizontalGroup(
layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
.addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
);
layout.setVerticalGroup(
layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
.addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
);

// pack sets the size before the dialog is centred on its owner, so the centring uses the final
// size.
pack();
setLocationRelativeTo(getOwner());
}// </editor-fold>//GEN-END:initComponents

	private void jButtonSelectMasterActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_jButtonSelectMasterActionPerformed
		JOptionPane.showMessageDialog(this, "Not implemented", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
	}//GEN-LAST:event_jButtonSelectMasterActionPerformed

	/**
	 * Also called with a null event when the window closes. Each saved link is written back by
	 * position; an error on one well is reported and the loop goes on, so the rest are still
	 * restored before dispose.
	 */
	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_jButtonCancelActionPerformed
		// restore the links
		int i = 0;
		Iterator<Well> it = ws.getWellIterator();
		while (it.hasNext())
		{
			WsWell well = (WsWell) it.next();
			try
			{
				// Relies on ws holding the same wells, in the same order, as when init saved the
				// links.
				well.setLink(links.get(i));
			}
			catch (SQLException | SBException e)
			{
				FrameRensaza.showStackError("Error updating link/status for well: " + well, e, db);
			}
			catch (RuntimeException re)
			{
				StackError.showStackError("", re);
			}
			i++;
		}
		this.dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	private void jButtonMatchAllActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_jButtonMatchAllActionPerformed
		// 0 = match by name and code
		match(0);
	}//GEN-LAST:event_jButtonMatchAllActionPerformed

private void jButtonMatchNames(ActionEvent e)
{
// 1 = match by name only
match(1);
}

private void jButtonMatchCodes(ActionEvent e)
{
// 2 = match by code only
match(2);
}

/**
 * Calls each unlinked workspace well's own match against db, so links set earlier, by hand or by
 * another option, are never overwritten. The option is 0 for name and code, 1 for names only, 2
 * for codes only, as passed by the buttons. A database error stops the loop: wells matched before
 * it keep their links, but the table is not refreshed. The wait cursor is reset in finally on
 * every path.
 */
private void match(int option)
{
try
{
this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
Iterator<Well> it = ws.getWellIterator();
while (it.hasNext())
{
WsWell well = (WsWell) it.next();
if (well.getLink() == null)
{
well.match(db, option);
// The status is updated after matching, so the status styling of the workspace cells shows the
// result of the match.
well.updateHeaderStatus();
}
}
model.fireTableDataChanged();
}
catch (SQLException | SBException e)
{
FrameRensaza.showStackError("Error", e, db);
}
finally
{
this.setCursor(Cursor.getDefaultCursor());
}
}
	private void jButtonSelectActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_jButtonSelectActionPerformed
		// Exactly one row is needed because a single database well is linked to a single workspace
		// well.
		if (jTableWells.getSelectedRowCount() != 1)
		{
			JOptionPane.showMessageDialog(this, "Select one well to match", this.getTitle(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			WsWell well = (WsWell) ws.getWellAt(jTableWells.convertRowIndexToModel(jTableWells.getSelectedRow()));
			// The selection dialog opens with the workspace well's name filled in as the starting
			// search.
			DialogSelectWell dialog = new DialogSelectWell(this, true, db, false, well.getWellName());
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// If the user cancels the selection, nothing is selected and the existing link is left
			// unchanged.
			if (dialog.getSelected() != null)
			{
				Well dbWell = dialog.getSelected();
				// The workspace well takes the database well's type before the link is set, so
				// linked pairs always share a type.
				if (well.getType() != dbWell.getType())
				{
					well.setSectionType(dbWell.getType());
				}
				well.setLink(dbWell);
				model.fireTableDataChanged();
			}
		}
		catch (SQLException | SBException e)
		{
			FrameRensaza.showStackError("Error linking well", e, db);
		}
		finally
		{
			this.setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jButtonSelectActionPerformed

	private void jButtonUnmatchActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_jButtonUnmatchActionPerformed
		// Acts only on the selected rows, and rows without a link are skipped, so selecting
		// unlinked rows is harmless.
		if (jTableWells.getSelectedRowCount() < 1)
		{
			JOptionPane.showMessageDialog(this, "Select well(s) to unmatch", this.getTitle(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try
		{
			int[] selection = jTableWells.getSelectedRows();
			for (int i = 0; i < selection.length; i++)
			{
				WsWell well = (WsWell) ws.getWellAt(jTableWells.convertRowIndexToModel(selection[i]));
				if (well.getLink() != null)
					well.unMatch();
			}
			model.fireTableDataChanged();
		}
		catch (RuntimeException re)
		{
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonUnmatchActionPerformed

	private void jButtonAddEditActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_jButtonAddEditActionPerformed
		if (jTableWells.getSelectedRowCount() != 1)
		{
			JOptionPane.showMessageDialog(this, "Select well to add/edit", this.getTitle(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try
		{
			// The database dialog edits this workspace well; only a confirmed dialog changes its
			// header or link.
			WsWell wsWell = (WsWell) ws.getWellAt(jTableWells.convertRowIndexToModel(jTableWells.getSelectedRow()));
			DialogWell dialog = new DialogWell(this, true, db, wsWell);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK())
			{
				Well dbWell = dialog.getWell();
				try
				{
					// The database well's header is pushed to the workspace well; a failure here
					// is only printed, and the link below is still set.
					wsWell.update(dbWell.getHeader().getWellHeaderCopy());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				wsWell.setLink(dbWell);
			}
			// Refreshed whether or not the dialog was confirmed.
			model.fireTableDataChanged();
		}
		catch (SQLException | SBException | RuntimeException e)
		{
			SbugsExceptionHandler.showStackError(e, this);
		}
	}//GEN-LAST:event_jButtonAddEditActionPerformed

	private void jButtonAddAllActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_jButtonAddAllActionPerformed
		try
		{
			// Only unlinked wells are added. The two flags collect problems across all wells, so
			// each message is shown at most once, after the loop.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Iterator<Well> it = ws.getWellIterator();
			boolean countryMissing = false;
			boolean TDderived = false;
			while (it.hasNext())
			{
				WsWell well = (WsWell) it.next();
				if (well.getLink() == null)
				{
					WellHeader header = well.getHeader().getWellHeaderCopy();
					if (!well.hasTDorTop())
					{
						// Derived TD is the deepest sample depth, starting from 0: samples at
						// 120.5, 340 and 210 give 340, and a well with no samples gives 0.
						double derivedTD = 0;
						for (Sample sample: well.getSamples())
						{
							if (sample.getDepth() > derivedTD)
								derivedTD = sample.getDepth();
						}
						header.setTerminalDepth(derivedTD);
					}
					// A well without TD or top is added with the depth just derived for it. Only a
					// missing country stops the add.
					if (header.getCountry().isBlank())
						countryMissing = true;
					else
					{
						// TDderived is set only for wells that are actually added, so the
						// assumed-TD message never refers to a skipped well.
						if (!well.hasTDorTop())
							TDderived = true;
						// add to database
						if (header.getWellCode().isBlank())
							header.setWellCode(Well.makeCode(well.getWellName()));
						Well temp = db.addWell(header);
						well.setLink(temp);
						// Commit follows each well's insert and link, one well at a time.
						db.commit();
					}
				}
			}
			if (countryMissing)
			{
				JOptionPane.showMessageDialog(this,
						"Some well(s) were not added because the country name or TD/top is missing. Add these well(s) " +
								"using the Add/edit button.",
						this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
			if (TDderived)
			{
				JOptionPane.showMessageDialog(this, "Some well(s) were added with an assumed TD of the depth of the " +
						"deepest sample.",
						this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
			model.fireTableDataChanged();
		}
		catch (SQLException | SBException ex)
		{
			// roll back
			db.doRollback();
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
		}
		catch (RuntimeException re)
		{
			StackError.showStackError("", re);
		}
		finally
		{
			this.setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jButtonAddAllActionPerformed

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_jButtonOKActionPerformed
		// allow exclusion of wells
		boolean askExclusion = false;
		try
		{
			Iterator<Well> it = ws.getWellIterator();
			while (it.hasNext())
			{
				WsWell well = (WsWell) it.next();
				if (well.getLink() == null)
				{
					// ask whether to exclude well?
					if (!askExclusion)
					{
						int opt = JOptionPane.showConfirmDialog(this,
								"Not all wells matched. Do you want to exclude unmatched wells?", this.getTitle(),
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						if (opt != JOptionPane.YES_OPTION)
						{
							return;
						}
						askExclusion = true;
					}
					System.out.println("Excluding well: " + well);
it.remove();
if (well.getLink() != null)
	well.getLink().deleteObservers();
				}
			}
			// The flag is set only after the loop has finished without a RuntimeException.
			OK = true;
			this.dispose();
		}
		catch (RuntimeException re)
		{
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	/**
	 * Closing the window behaves as Cancel, so unsaved link changes are rolled back.
	 */
	private void formWindowClosing(java.awt.event.WindowEvent evt)
	{//GEN-FIRST:event_formWindowClosing
		// restore the links
		jButtonCancelActionPerformed(null);
	}//GEN-LAST:event_formWindowClosing

private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt)
{//GEN-FIRST:event_jButtonHelpActionPerformed
HelpUtils.openHelp("dialogmatchwells.html");
}//GEN-LAST:event_jButtonHelpActionPerformed

private void jTableWellsMouseClicked(java.awt.event.MouseEvent evt)
{//GEN-FIRST:event_jTableWellsMouseClicked
// Only double-clicks or more open the selection; a single click just selects the row.
if (evt.getClickCount() > 1)
{
jButtonSelectActionPerformed(null);
}
}//GEN-LAST:event_jTableWellsMouseClicked

// Variables declaration - do not modify//GEN-BEGIN:variables
private javax.swing.JButton jButtonAddAll;
private javax.swing.JButton jButtonAddEdit;
private javax.swing.JButton jButtonCancel;
private javax.swing.JButton jButtonHelp;
private javax.swing.JButton jButtonMatchAll;
private javax.swing.JButton jButtonOK;
private javax.swing.JButton jButtonSelect;
private javax.swing.JButton jButtonSelectMaster;
private javax.swing.JButton jButtonUnmatch;
private javax.swing.JLabel jLabel1;
private javax.swing.JLabel jLabel3;
private javax.swing.JPanel jPanel1;
private javax.swing.JScrollPane jScrollPane1;
private javax.swing.JSeparator jSeparator1;
private javax.swing.JTable jTableWells;
private javax.swing.JButton jButtonMatchCodes;
private javax.swing.JButton jButtonMatchNames;
// End of variables declaration//GEN-END:variables

}
