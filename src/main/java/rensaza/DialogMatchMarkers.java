/*
 * A modal Swing dialog that shows a workspace well's markers beside the markers of the well it is
 * linked to in the database, one matched pair per table row. From it the user can read markers
 * from a spreadsheet or CSV file, reload markers from the linked well, exclude or delete selected
 * markers, and save unstored workspace markers to the linked well. Both constructors store the
 * well and database, set the model's units, build the widgets and then call init, which configures
 * the table and fills the model for the first time. Each action that changes markers ends by
 * calling model.init with the workspace markers and the linked well's markers (or null), then
 * fireTableDataChanged. The table is therefore rebuilt from the wells each time rather than edited
 * row by row.
 */
package rensaza;

import com.stratadata.util.depth.DepthParseException;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.io.File;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.ColourRenderer;
import rensaza.table.DepthRenderer;
import rensaza.table.DepthStatusRenderer;

import model3.Lastval;
import model3.SBdb;
import model3.SeismicMarker;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;

import util.MatchData;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;
import util.status.DoubleStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchMarkers extends javax.swing.JDialog {

	WsWell well = null;
	SBdb sbdb;
	/**
	 * Created when the field is initialised, so it already exists when the constructor sets its
	 * units and when initComponents binds it to jTableMarkers.
	 */
	TableModelMatchMarkers model = new TableModelMatchMarkers();
	/**
	 * Assigned only in init, after initComponents has built the panel that paints it.
	 */
	Image backgroundImage;
	WellInterp interp = null;
	WellInterp dbInterp = null;
	
    /**
     * Creates new form DialogMatchMarkers
     */
    public DialogMatchMarkers(java.awt.Frame parent, boolean modal, SBdb db, WsWell well, char units) throws SQLException, SBException {
        // The setModal(true) call in initComponents runs after this, so the dialog ends up modal
        // whatever value is passed here.
        super(parent, modal);
        this.well = well;
        this.sbdb = db;
        // Must be set before init, which reads model.units to configure both depth renderers.
        model.units = units;
        // initComponents must run before init, because init uses jTableMarkers and jButtonClose.
        initComponents();
        init();
    }

    /**
     * Follows the same construction order as the frame-parented constructor, for use from another
     * dialog.
     */
    public DialogMatchMarkers(javax.swing.JDialog parent, boolean modal, SBdb db, WsWell well, char units) throws SQLException, SBException
    {
        super(parent, modal);
        this.well = well;
        this.sbdb = db;
        model.units = units;
        initComponents();
        init();	
    }


	private void init() throws SQLException, SBException
	{
		setTitle("Match Markers");
		
		// Pressing Enter in the dialog activates Close.
		getRootPane().setDefaultButton(jButtonClose);
			
		SB.setTableHeaderBold(jTableMarkers);
		TableColumnModel columnModel = jTableMarkers.getTableHeader().getColumnModel();
		// COL_TITLES and COL_WIDTHS are indexed by model column, so each needs at least
		// getColumnCount entries.
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			columnModel.getColumn(i).setHeaderValue(TableModelMatchMarkers.COL_TITLES[i]);
			columnModel.getColumn(i).setWidth(TableModelMatchMarkers.COL_WIDTHS[i]);
		}

		// Caps column 3 at its preferred width so it does not widen when the dialog is resized.
		columnModel.getColumn(3).setMaxWidth(TableModelMatchMarkers.COL_WIDTHS[3]);

		// The database side is null when the workspace well has no link, so each row then holds
		// only a workspace marker.
		model.init(well.getMarkers(), (well.getLink() != null ? well.getLink().getMarkers() : null));
		
		// Renderers are chosen by the column class the model reports, so the model's
		// getColumnClass decides which renderer draws each cell.
		jTableMarkers.setDefaultRenderer(SeismicMarker.class, new SbugsStatusRenderer());
		jTableMarkers.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());

		// The status and plain depth renderers both take their units from model.units, so depths
		// are shown in the units passed to the constructor.
		DepthStatusRenderer dsr = new DepthStatusRenderer(2);
		dsr.setUnits(DepthUnits.getUnits(model.units));
		jTableMarkers.setDefaultRenderer(DoubleStatus.class, dsr);

		DepthRenderer dr = new DepthRenderer(2);
		dr.setUnits(DepthUnits.getUnits(model.units));
		jTableMarkers.setDefaultRenderer(Double.class, dr);


		jTableMarkers.setDefaultRenderer(Color.class, new ColourRenderer(true));
		jTableMarkers.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

		// Once rows can be sorted, view row indexes no longer match model indexes, which is why
		// deleteMarkers converts each selected row.
		jTableMarkers.setRowSorter(new javax.swing.table.TableRowSorter<TableModelMatchMarkers>(model));
		new ColumnSortResetHandler(jTableMarkers).attach();

		backgroundImage = rensaza.DialogMatch.getBackgroundImage();

		// Column reordering is disabled, so view column positions stay equal to the model indexes
		// used above.
		jTableMarkers.getTableHeader().setReorderingAllowed(false);
	}
	
	/**
	 * Replaces the workspace markers with those read from the linked well's data model. The user
	 * is asked to confirm only when the workspace already holds markers.
	 */
	public void load()
	{
		try
		{
			// Reload workspace markers from the linked well's view
			
			if (well.getMarkers().getSize() > 0)
			{
				if (JOptionPane.showConfirmDialog(this, 
													"Clear workspace?", 
													this.getTitle(), 
													JOptionPane.YES_NO_OPTION, 
													JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				{
					// Answering No, or closing the prompt, leaves the workspace untouched.
					return;
				}
			}
			
			
			
			well.getMarkers().loadFromView(well.getLink().getDataModel(), well.getLink().getWellCode());
			// Statuses are refreshed before the model is rebuilt, the same order used after save,
			// delete and exclude.
			well.updateMarkersStatus(true);
			model.init(well.getMarkers(), (well.getLink() != null ? well.getLink().getMarkers() : null));
			model.fireTableDataChanged();
		}
		catch (Exception ex)
		{
			// Any exception is shown together with the linked well's data model when there is one,
			// or null otherwise.
			FrameRensaza.showStackError(ex.toString(), 
										ex, 
										(well.getLink() != null ? well.getLink().getDataModel() : null));
		}
	}
	
	
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {

        // Paints the default background first and then draws backgroundImage stretched to the
        // panel's full size, so the child components appear on top of the image.
        jPanel1 = new javax.swing.JPanel(){
         protected void paintComponent(java.awt.Graphics g) {
         super.paintComponent(g);
         g.drawImage(backgroundImage, 0,0, getWidth(), getHeight(), this);
                }
         };
         jScrollPane1 = new javax.swing.JScrollPane();
         jTableMarkers = new javax.swing.JTable();
         jLabel1 = new javax.swing.JLabel();
         jLabel2 = new javax.swing.JLabel();
         jButtonExclude = new javax.swing.JButton();
         jButtonDelete = new javax.swing.JButton();
         jButtonClose = new javax.swing.JButton();
         jButtonRead = new javax.swing.JButton();
         jButtonSave = new javax.swing.JButton();

         // Closing the window disposes of the dialog, the same as the Close button.
         setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
         setMinimumSize(new java.awt.Dimension(480, 320));
         setModal(true);

         jScrollPane1.setViewportBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(255, 255, 255)));

         // Binds the table to the model created at field initialisation, which init fills later.
         jTableMarkers.setModel(model);
         jScrollPane1.setViewportView(jTableMarkers);

         jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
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

         jButtonRead.setText("Read...");
         jButtonRead.setToolTipText("Delete selected data from database");
         jButtonRead.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
          jButtonReadActionPerformed(evt);
                        }
         });

         jButtonSave.setText("Save");
         jButtonSave.setToolTipText("Save workspace data to database");
         jButtonSave.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
          jButtonSaveActionPerformed(evt);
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
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 208, Short.MAX_VALUE)
                                        .add(jLabel2))
                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                        .add(jButtonClose, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(jButtonExclude, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(org.jdesktop.layout.GroupLayout.LEADING, jButtonDelete, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonRead, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonSave, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
          );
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
                                        .add(18, 18, 18)
                                        .add(jButtonRead)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(jButtonSave)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(jButtonClose))
                                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE))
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

         pack();
        }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
    	// Only the window is released. Workspace changes made in the dialog stay in the well.
    	dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
    	// Removes the selected markers from the linked well in the database.
    	deleteMarkers(true);
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * Removes the selected markers from the workspace well only. Nothing is committed.
     */
    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeActionPerformed
    	// Delete from workspace
    	deleteMarkers(false);
    }//GEN-LAST:event_jButtonExcludeActionPerformed

    private void jButtonReadActionPerformed(java.awt.event.ActionEvent evt) 
    {//GEN-HEADEREND:event_jButtonReadActionPerformed
    	// The chooser opens at the path last remembered under "MRKCSV". A null result means the
    	// user cancelled.
    	File csvFile = 
        			FileChooserUtils.chooseReadableFile(
        							this,
        							new FileNameExtensionFilter("XLS/CSV Files", "xls", "xlsx", "csv"),
        							new File(Lastval.tryGetString(sbdb, "MRKCSV")));

        if (csvFile != null)
        {
        	try
        	{
        		openCSVfile(csvFile);
                // The path is remembered only when openCSVfile returns without throwing. A failed
                // read therefore leaves the previous path in place.
                Lastval.tryPutString(sbdb, "MRKCSV", csvFile.getPath());
             } 
        	catch (SQLException sqle)
        	{
             // Every checked exception is reported the same way. Markers read before the failure
             // stay in the workspace, because openCSVfile rebuilds the table in its finally block.
             FrameRensaza.showStackError("Error reading file", sqle, sbdb);
          }
        	catch (GridReaderException ex) 
        	{
        		FrameRensaza.showStackError("Error reading file", ex, sbdb);
          }
        	catch (SBException ex)
        	{
        		FrameRensaza.showStackError("Error reading file", ex, sbdb);
          }
        	catch (SBPermissionException ex )
        	{
        		FrameRensaza.showStackError("Error reading file", ex, sbdb);
          }
        }	
    }//GEN-LAST:event_jButtonReadActionPerformed

    
    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) 
    {//GEN-HEADEREND:event_jButtonSaveActionPerformed
    	// Saving needs a target well, so nothing is written when the workspace well is unlinked.
    	if (well.getLink() == null)
    	{
    		JOptionPane.showMessageDialog(
    									this,
    									"No linked well - use Match | Wells from main menu.", 
    									this.getTitle(),
    									JOptionPane.WARNING_MESSAGE);
    		return;
    	}
		
		// Check for conflicts
		
		for (int row = 0; row < model.data.size(); row++)
		{
			MatchData.MatchPair pair = model.data.get(row);
			SeismicMarker ws = (SeismicMarker)pair.getWs();
			SeismicMarker db = (SeismicMarker)pair.getDb();
			
			if (ws != null)
			{
				// Workspace marker status
				
				if (ws.getStatus() == SeismicMarker.CONFLICT)
				{
					JOptionPane.showMessageDialog(
							this,
							"Conflicting data in workspace", 
							this.getTitle(),
							JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
		}
		
		// Add new markers to database
		
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Second pass: only workspace markers with NOTSTORED status are added to the linked
			// well. A marker with no colour is stored as black, and a commit follows each
			// addition.
			for (int row = 0; row < model.data.size(); row++)
			{
				MatchData.MatchPair pair = model.data.get(row);
				SeismicMarker ws = (SeismicMarker)pair.getWs();
				SeismicMarker db = (SeismicMarker)pair.getDb();
				
				if (ws != null)
				{
					// Workspace marker status
					
					if (ws.getStatus() == SeismicMarker.NOTSTORED)
					{
						well.getLink().addMarker(ws.getDepth(), 
												ws.getName(), 
												ws.getColour() == null ? Color.BLACK : ws.getColour());
						sbdb.commit();
					}
				}
			}
			
			// After the loop, the linked well's marker list is stored under its well ID.
			well.getLink().getMarkers().store(well.getLink().getWellID());
		}
		catch (SBPermissionException e)
		{
			// A permission failure is shown as a plain warning with its message, while other
			// failures show a stack error. All three paths roll back first.
			sbdb.doRollback();

			JOptionPane.showMessageDialog(
					this,
					e.getMessage(), 
					this.getTitle(),
					JOptionPane.WARNING_MESSAGE);
		}
		catch (SBException sbe)
		{
			sbdb.doRollback();
			StackError.showStackError("Error", sbe);
		}
		catch (SQLException sql)
		{
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		finally
		{
			// Restores the normal cursor on every path, including after a failure.
			setCursor(Cursor.getDefaultCursor());
		}

		
		// Runs whether or not the save succeeded, so the statuses and rows reflect what the
		// database now holds.
		try
		{
			well.updateMarkersStatus(true);

			model.init(well.getMarkers(), (well.getLink() != null ? well.getLink().getMarkers() : null));
			model.fireTableDataChanged();
		}
		catch (SBException sbe)
		{
			sbdb.doRollback();
			StackError.showStackError("Error", sbe);
		}
		catch (SQLException sql)
		{
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}

    }//GEN-LAST:event_jButtonSaveActionPerformed

	/**
	 * Shared by Delete (fromDatabase true, acting on the linked well) and Exclude (false, acting
	 * on the workspace well). Both take the selected rows' marker on the chosen side.
	 */
	private void deleteMarkers(boolean fromDatabase)
	{
		// Delete from database (only if well is linked) or from workspace
		
		if (fromDatabase &&
			well.getLink() == null)
		{
			JOptionPane.showMessageDialog(
										this,
										"No well data - use Exclude to remove from workspace", 
										this.getTitle(),
										JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		if (jTableMarkers.getSelectedRowCount() == 0)
		{
			JOptionPane.showMessageDialog(
										this,
										"No rows selected", 
										this.getTitle(),
										JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		int[] selected = jTableMarkers.getSelectedRows();
		LinkedList<SeismicMarker> toRemove = new LinkedList<SeismicMarker>();

		SeismicMarker marker;
		
		for (int i : selected)
		{
			if (fromDatabase)
			{
				// Selected view rows are mapped to model rows because sorting may have reordered
				// them. The database side of the pair is taken.
				marker = model.data.get(jTableMarkers.convertRowIndexToModel(i)).getDb();
			}
			else
			{
				marker = model.data.get(jTableMarkers.convertRowIndexToModel(i)).getWs();
			}

			// Rows with no marker on the chosen side are skipped, so toRemove can be shorter than
			// the selection, or even empty.
			if (marker != null)
			{
				toRemove.add(marker);
			}
		}
		
		// Only database deletion asks for confirmation. Exclusion proceeds at once, and an empty
		// toRemove skips the prompt and reports a count of 0.
		if (fromDatabase && 
			toRemove.size() > 0)
		{
			String msg = "Really delete ";
			// For one marker this builds "Really delete this marker?", and for three it builds
			// "Really delete these 3 markers?".
			msg += (toRemove.size() == 1 ? "this marker" : "these "+ toRemove.size() + " marker"); 
			msg += (toRemove.size() == 1 ? "?" : "s?");
			
			if (JOptionPane.showConfirmDialog(
											this, 
											msg, 
											this.getTitle(), 
											JOptionPane.YES_NO_OPTION, 
											JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			{
				return;
			}
		}
		
		try
		{
			// The linked well is used for database deletion and the workspace well for exclusion,
			// so the same deleteMarkers call serves both.
			Well deleteFromWell = (fromDatabase ? well.getLink() : well);
			
			deleteFromWell.deleteMarkers(toRemove);

			String text = (fromDatabase ? "deleted" : "excluded");
			JOptionPane.showMessageDialog(
										this, 
										"Markers "+ text + ": " + toRemove.size(), 
										this.getTitle(), 
										JOptionPane.INFORMATION_MESSAGE);

			// Update table
			well.updateMarkersStatus(true);
			model.init(well.getMarkers(), (well.getLink() != null ? well.getLink().getMarkers() : null));
			model.fireTableDataChanged();
			
			// The database commit comes after the success message and the table refresh. Observers
			// of the well and its marker list are notified only after the commit.
			if (fromDatabase)
			{
				deleteFromWell.getDataModel().commit();
				deleteFromWell.notifyObservers();
				deleteFromWell.getMarkers().notifyObservers();
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(
										this, 
										"Error "+ (fromDatabase ? "deleting" : "excluding") +" : " + e.getMessage(), 
										this.getTitle(), 
										JOptionPane.ERROR_MESSAGE);
			// The failure is shown to the user and also printed, and only database deletion is
			// rolled back.
			e.printStackTrace();
			
			if (fromDatabase)
			{
				well.getLink().getDataModel().doRollback();
			}
		}
	}
	
	/**
	 * Reads markers from a spreadsheet or CSV file into the workspace well. The first row names
	 * the columns, and each later row becomes one marker.
	 */
	private void openCSVfile(File csvFile) throws GridReaderException, SBException, SBPermissionException, SQLException
 {
		// Column types matched against the title row
		final int 
			COL_NAME      = 1,
			COL_DEPTH     = 2,
			COL_UNITS 	  = 3
		;

		// Matched case-insensitively against the first row's titles. Each entry here pairs with
		// the entry at the same index in columnType.
		final String[]
			columnNames = 
				new String[] {
								"pick_name", 
								"name", 
								"marker", 
								"depth", 
								"pick_depth",
								"units", 
								"depth_unit"
							  };

		final int[]
			   columnType = 
				 new int[] {
								 COL_NAME,
								 COL_NAME,
								 COL_NAME,
								 COL_DEPTH,
								 COL_DEPTH,
								 COL_UNITS,
								 COL_UNITS
							 };

		// Marks the first row, which is read as titles and produces no marker.
		boolean first = true;
		int[] cols = null;

		GridReader in = null;
		
		try
		{
			in = GridReader.getGridReader(csvFile.getPath(), null);

			while (in.nextRow())
			{
				if (first == true)
				{
					java.util.List<String> titles = new LinkedList<String>();
					String cell;

					// Every cell of the title row is collected, including cells with titles that
					// match no name in columnNames.
					while ((cell = in.getNextCell()) != null)
					{
						titles.add(cell);
					}

					cols = new int[titles.size()];

					// Titles "Name,Depth,Note,Units" give cols {1,2,0,3}. If two titles map to the
					// same type, the later cell in a row overwrites the earlier one.
					for (int i = 0; i < cols.length; i++)
					{
						for (int j = 0; j < columnNames.length; j++)
						{
							if (columnNames[j].equalsIgnoreCase(titles.get(i)))
							{
								cols[i] = columnType[j];
								break;
							}
						}
					}
					
					first = false;
				}
				else
				{
					// Only the first row sets cols, so this guard applies to rows read before it
					// has been set.
					if (cols == null)
					{
						throw new SBException("No column titles in first row of file/sheet");
					}

					String cell;
					int i = 0;
					
					// Fields start as empty strings, so a row without a units cell parses units
					// from "" and a row without a depth cell reaches Double.parseDouble(""), which
					// throws NumberFormatException; that is reported below as an SBException.
					String
						name = "", cdepth = "", units = "";
					
					while ((cell = in.getNextCell()) != null)
					{
						// Cells beyond the number of titles are reported on the console, and the
						// rest of the row is dropped.
						if (i >= cols.length)
						{
							System.out.println("Line for cell: " + cell + " Exceeds utitles length");
							break;
						}

						switch (cols[i])
						{
							case COL_NAME:
								name = cell;
								break;
							case COL_DEPTH:
								cdepth = cell;
								break;
							case COL_UNITS:
								units = cell;
								break;
						}
						
						i++;
					}

					DepthUnits du;
					
					try
					{
						// Units are parsed per row, so one file may mix depth units from row to
						// row.
						du = DepthUtils.parseDepthUnitsFromString(units);
					}
					catch (DepthParseException e)
					{
						throw new SBException("Error parsing depth units", e);
					}
					
					Double depth;
					try
					{
						// Depths are converted to metres before storage, whatever units the row
						// gives.
						depth = DepthUtils.convToM(Double.parseDouble(cdepth), du);
					}
					catch (NumberFormatException e)
					{
						throw new SBException("Error parsing depth", e);
					}
					
					// File markers are always black and are only added to the workspace. Save
					// writes them to the database later.
					SeismicMarker marker = new SeismicMarker(depth, name, Color.BLACK);
					well.getMarkers().add(marker);
				}
			}
		}
		finally
		{
			// The reader is closed on every path, including when a row fails to parse.
			if (in != null)
			{
				in.close();
			}		

			// The table is rebuilt even after a failure, so markers added before the failing row
			// appear in it.
			model.init(well.getMarkers(), (well.getLink() != null ? well.getLink().getMarkers() : null));
			model.fireTableDataChanged();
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
    private javax.swing.JTable jTableMarkers;
    // End of variables declaration//GEN-END:variables
    
}
