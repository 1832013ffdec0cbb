/*
 * A modal Swing dialog that lists a well's workspace casing points beside the casing of its linked
 * database well, and lets the user exclude, delete, load, save or import points from a text file.
 * Each constructor stores the well, units and db, then calls initComponents before init, because
 * init configures the table and buttons that initComponents creates. Each action that changes
 * casing ends the same way: updateCasingStatus(true), then model.init with the workspace casing
 * and the link's casing (null when there is no link), then fireTableDataChanged. Database
 * deletions are committed and then announced to observers, and a failed deletion is rolled back.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.DepthRenderer;
import rensaza.table.DepthStatusRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.CasingPoint;
import model3.Lastval;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;

import util.SB;
import util.SBException;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchCasing extends JDialog
{
    /**
     * Workspace well being matched; its getLink() is the database well and may be null, so most
     * paths check it before use.
     */
    WsWell well = null;
    /**
     * Used only through Lastval, to remember the last file read under the key "JCASGFLE".
     */
    SBdb db;
    /**
     * Rows pair a workspace point with a database point; its units are set in the constructors
     * before init, so the depth renderers and the file parser both see them.
     */
    TableModelMatchCasing model = new TableModelMatchCasing();
    /**
     * Painted by jPanel1 scaled to the panel's full size; it is assigned in init, after
     * initComponents has built the panel.
     */
    Image backgroundImage;
    WellInterp interp = null;
    WellInterp dbInterp = null;

    /**
     * The units character is converted by DepthUnits.getUnits before any component is built.
     */
    public DialogMatchCasing(java.awt.Frame parent, boolean modal, SBdb db, WsWell well, char units)
        throws SQLException, SBException
    {
        
        super(parent, modal);
		this.well = well;
        model.units = DepthUnits.getUnits(units);
		this.db = db;
		initComponents();
        init();
	}

    /**
     * Same setup as the Frame constructor, for a dialog parent.
     */
    public DialogMatchCasing(JDialog parent, boolean modal, SBdb db, WsWell well, char units)
        throws SQLException, SBException
    {
        super(parent, modal);
		this.well = well;
        model.units = DepthUnits.getUnits(units);
		this.db = db;
		initComponents();
        init();
    }

    /**
     * Header titles and widths come from TableModelMatchCasing arrays indexed by column, so those
     * arrays need at least getColumnCount entries.
     */
    private void init()
        throws SQLException, SBException
    {
        setTitle("Match Casing");
        SB.setTableHeaderBold(jTableCasing);
        TableColumnModel columnModel = jTableCasing.getTableHeader().getColumnModel();
		for (int i=0; i<model.getColumnCount(); i++)
		{
			columnModel.getColumn(i).setHeaderValue(TableModelMatchCasing.colTitles[i]);		
			columnModel.getColumn(i).setWidth(TableModelMatchCasing.colWidths[i]);		
		}
		// Column 2 is capped at its configured width, so it cannot be widened by dragging.
		columnModel.getColumn(2).setMaxWidth(TableModelMatchCasing.colWidths[2]);
		// Column 0 shows depth with status, and column 3 shows a plain depth; both renderers use
		// the dialog's units.
		DepthStatusRenderer dsr = new DepthStatusRenderer(2);
		dsr.setUnits(model.units);
		columnModel.getColumn(0).setCellRenderer(dsr);
		DepthRenderer dr = new DepthRenderer(2);
		dr.setUnits(model.units);
		columnModel.getColumn(3).setCellRenderer(dr);
        model.init(well.getCasing(), well.getLink() != null ? well.getLink().getCasing() : null);
		// Load needs a link whose data model is connected and has a casing master; otherwise the
		// button is hidden.
		if (well.getLink() == null || !well.getLink().getDataModel().isConnected() || !well.getLink().getDataModel().hasCasingMaster())
		{
			jButtonSelectView.setVisible(false);
		}
		// Without a link there is nothing to save into, so Save is disabled.
		if (well.getLink() == null)
		{
			jButtonSave.setEnabled(false);
		}
		jTableCasing.setDefaultRenderer(CasingPoint.class, new SbugsStatusRenderer());
		jTableCasing.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
		jTableCasing.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
        // With a sorter, view row indices differ from model indices, which is why
        // deleteCasingPoint converts them.
        jTableCasing.setRowSorter(new TableRowSorter<TableModelMatchCasing>(model));
        new ColumnSortResetHandler(jTableCasing).attach();
		backgroundImage = backgroundImage = DialogMatch.getBackgroundImage(); 
        // With reordering off, view column positions keep matching the indices used for the
        // renderers above.
        jTableCasing.getTableHeader().setReorderingAllowed(false);
    }

    private void initComponents()
    {
        // Anonymous panel that draws backgroundImage stretched over its whole area after normal
        // painting.
        jPanel1 = new javax.swing.JPanel()
 		{
		protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this); // see javadoc for more info on the parameters
			}
		};
		jScrollPane1 = new javax.swing.JScrollPane();
        jTableCasing = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButtonExclude = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
		jButtonSelectView = new javax.swing.JButton();
		jButtonSave = new javax.swing.JButton();
		jButtonRead = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(480, 320));
        // This makes the dialog modal whatever value was passed as the modal argument to the
        // constructors.
        setModal(true);

		jScrollPane1.setViewportBorder(BorderFactory.createLineBorder(new Color(255, 255, 255)));

        jTableCasing.setModel(model);
        jScrollPane1.setViewportView(jTableCasing);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
        // Only the workspace label is drawn in white; the database label keeps the default colour.
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()+2));
        jLabel2.setText("...Database");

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

        jButtonSelectView.setText("Load");
        jButtonSelectView.setToolTipText("Load casing points for well from CDS");
        jButtonSelectView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectViewActionPerformed(evt);
            }
        });

        jButtonSave.setText("Save");
        jButtonSave.setToolTipText("Save unsaved casing points in database");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonRead.setText("Read ...");
        jButtonRead.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonReadActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                   .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 223, Short.MAX_VALUE)
                        .add(jLabel2))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                   .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonClose, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonExclude, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonDelete, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonSelectView, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonSave, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonRead, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .add(14, 14, 14))
        );
        // The four action buttons share one width; Close and Read are sized separately.
        jPanel1Layout.linkSize(new java.awt.Component[] {jButtonDelete, jButtonExclude, jButtonSave, jButtonSelectView}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jButtonExclude)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jButtonSelectView)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSave)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonRead)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonClose))
                   .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE))
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Sizes the dialog to its preferred layout, bounded below by the minimum size set above.
        pack();
    }

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Delete and Exclude share one routine; the flag chooses the database or the workspace side.
     */
    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {
		deleteCasingPoint(true);
	}

    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {
		deleteCasingPoint(false);
	}

	/**
	 * Returns silently when the workspace has no casing points or the well has no link.
	 */
	private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {
		try
        {
			if (well.getCasing().getSize() == 0) return;
			if (well.getLink() == null) return;
			// The type set passed to store holds the single value 20.
			HashSet<Integer> dType = new HashSet<Integer>();
			dType.add(20);
			// A failure inside store is reported, but the status and table are still refreshed
			// afterwards, so the view shows whatever state store left.
			try 
			{
				well.store(dType);
			}
			catch (Exception ex)
			{
                FrameRensaza.showStackError(ex.toString(), ex, well.getLink() != null ? well.getLink().getDataModel() : null);
			}
			
			well.updateCasingStatus(true);
			model.init(well.getCasing(), well.getLink() != null ? well.getLink().getCasing() : null);
			model.fireTableDataChanged();
		}
		catch(Exception ex)
		{
            FrameRensaza.showStackError(ex.toString(), ex, well.getLink() != null ? well.getLink().getDataModel() : null);
		}
	}

    /**
     * Public entry that replaces the workspace casing with points read through the link. It
     * expects a linked well; the button that calls it is shown only when the link is connected and
     * has a casing master.
     */
    public void load()
    {
        try
		{
			if (well.getCasing().getSize() > 0)
			{
				// Only an explicit Yes goes on to replace the workspace casing. No, or closing the
				// confirmation box, cancels the load.
				if (JOptionPane.showConfirmDialog(this, "Clear workspace?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				{
					return;
				}
			}
			// Reads the points for the link's well code through the link's data model.
			well.getCasing().loadFromView(well.getLink().getDataModel(), well.getLink().getWellCode());
			
			well.updateCasingStatus(true);
			model.init(well.getCasing(), well.getLink() != null ? well.getLink().getCasing() : null);
			model.fireTableDataChanged();
		}
		catch(Exception ex)
		{
            FrameRensaza.showStackError(ex.toString(), ex, well.getLink() != null ? well.getLink().getDataModel() : null);
		}
    }

    private void jButtonSelectViewActionPerformed(java.awt.event.ActionEvent evt) {
        load();
    }

	/**
	 * The chooser starts at the last path stored under JCASGFLE and filters on the extensions dat,
	 * txt and csv.
	 */
	private void jButtonReadActionPerformed(java.awt.event.ActionEvent evt) {
		File file = FileChooserUtils.chooseReadableFile(this, 
				new FileNameExtensionFilter("XLS/CSV Files", "dat", "txt", "csv"), 
				new File (Lastval.tryGetString(db, "JCASGFLE")));
		if (file != null)
		{
			try
			{
				// The chosen path is remembered before reading, so it is kept even if parsing then
				// fails.
				Lastval.tryPutString(db, "JCASGFLE", file.getPath());
				BufferedReader in = new BufferedReader(new FileReader(file));
				// Regex splitting fields on a semicolon, comma or tab.
				String delim = "[;,\t]";
				String buff = in.readLine();
				if (buff != null)
				{
					// The first line is skipped only if it contains "depth" in any case; any other
					// first line is parsed as data.
					if (buff.toLowerCase().contains("depth"))
					{
						buff = in.readLine(); // header row
					}
				}
				while (buff != null)
				{
					// Blank lines, and lines with fewer than two fields, are ignored.
					if (buff.length() > 0)
					{
						String[] cols = buff.split(delim);
						if (cols.length > 1)
						{
							// The depth is parsed from the first field in the dialog's units.
							double depth = DepthUtils.parseDepthString(cols[0], model.units);
							String diam = cols[1];
							// With exactly three fields the diameter comes from the third field,
							// otherwise from the second; for example "1500,a,7'" gives "7'", but
							// "1500,a,b,c" gives "a".
							if (cols.length == 3) diam = cols[2];
							// Apostrophes are removed, so "7'" becomes "7".
							while (diam.contains("'"))
							{
								diam = diam.replace("'", "");
							}
							CasingPoint casingPoint = new CasingPoint(depth, diam); 
							// Points are appended to the existing workspace casing without
							// clearing it, so reading the same file twice adds its points again.
							well.getCasing().add(casingPoint);
						}
					}
					buff = in.readLine();
				}
				in.close();
				well.updateCasingStatus(true);
				model.init(well.getCasing(), well.getLink() != null ? well.getLink().getCasing() : null);
				model.fireTableDataChanged();
			}
			catch(Exception eio)
			{
                // Points added before a failing line stay in the workspace casing, and the status
                // and table refresh is skipped.
                SbugsExceptionHandler.showStackError(eio, this);
			}
		}
	}

	/**
	 * Builds the list of points to remove from the selected rows, asks for confirmation only for
	 * database deletions, then removes them from the database well or the workspace well.
	 */
	private void deleteCasingPoint(boolean fromDatabase)
	{
		// Database deletion needs a link; without one the user is pointed to Exclude.
		if (fromDatabase && well.getLink() == null) 
		{
			JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		if (jTableCasing.getSelectedRowCount() == 0)
		{
			JOptionPane.showMessageDialog(this, "No rows selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		int[] selected = jTableCasing.getSelectedRows();
		LinkedList<CasingPoint> toRemove = new LinkedList<CasingPoint>();
		// Each selected view row is converted to a model row; Delete takes the row's database
		// point and Exclude takes its workspace point.
		for (int i : selected)
		{
			CasingPoint casing;
			if (fromDatabase)
			{
				casing = (CasingPoint) model.data.get(jTableCasing.convertRowIndexToModel(i)).getDb();
			}
			else
			{
				casing = (CasingPoint) model.data.get(jTableCasing.convertRowIndexToModel(i)).getWs();
			}
			// Rows with nothing on the chosen side are skipped, so the count can be lower than the
			// number of selected rows.
			if (casing != null) 
			{
				toRemove.add(casing);
			}
		}

		if (fromDatabase && toRemove.size() > 0)
		{
			// For example, three collected points give "Really delete these 3 casing points?"; one
			// point gives "this casing point?".
			String msg = "Really delete " + (toRemove.size() == 1 ? "this casing point?" : "these " + toRemove.size() + " casing points?" );
			if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;
		}
		
		try
		{
			// If every selected row lacked the chosen side, an empty list is passed and the
			// message reports 0.
			Well deleteFromWell = fromDatabase ? well.getLink() : well;
			deleteFromWell.deleteCasingPoints(toRemove);
			String text = fromDatabase ? "deleted" : "excluded";
			JOptionPane.showMessageDialog(this, "Casing Points " + text + ": " + toRemove.size(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			// The table is refreshed before the commit, so it already reflects the deletion when
			// the commit runs.
			well.updateCasingStatus(true);
			model.init(well.getCasing(), well.getLink() != null ? well.getLink().getCasing() : null);
			model.fireTableDataChanged();
			if (fromDatabase)
			{
				// After committing, the linked well and its casing notify their observers so that
				// other views can update.
				deleteFromWell.getDataModel().commit();
				deleteFromWell.notifyObservers();
				deleteFromWell.getCasing().notifyObservers();
			}
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, "Error " + (fromDatabase ? "deleting" : "excluding") + " : " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			// Only a database deletion is rolled back; an exclusion has no transaction to undo.
			if (fromDatabase) well.getLink().getDataModel().doRollback();
		}
	}

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonExclude;
    private javax.swing.JButton jButtonRead;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JButton jButtonSelectView;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableCasing;
    // End of variables declaration
}
