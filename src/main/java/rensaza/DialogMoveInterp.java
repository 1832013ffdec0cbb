/*
 * Moves interpreted well data from a source WellInterp to a target one that the user picks, with
 * one table row per data type. The constructor builds the table model, then the generated
 * components, then runs init, which creates the nine MoveInterp rows. The table stays empty until
 * a target is picked with the version button. setData then reads the record counts and depth
 * ranges of both sides and preselects each row that isSelectable allows. The Move button walks the
 * rows, moves or copies every record of each ticked type, and commits after each type; on any
 * exception it shows the error and rolls back. The dataTypes array, units and the dataSet flag are
 * shared by the dialog and its table model.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model3.Biocom;
import model3.IGDInterval;
import model3.IGDIntervalEnv;
import model3.IGDIntervalZone;
import model3.Intcom;
import model3.LOC;
import model3.SBdb;
import model3.SQPick;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Move all interpreted data from one version to another
 * 
 */
public class DialogMoveInterp extends javax.swing.JDialog {
	
	// Table column titles, order and sizes
	private static final String[] titles = {"Data Type", "Source Records", "Target Records", "Select"};
	/**
	 * Column indexes follow the positions in titles and widths, so these three arrays and
	 * constants must be reordered together.
	 */
	private static final int COL_DATATYPE = 0;
	private static final int COL_SOURCEROW = 1;
	private static final int COL_TARGETROWS = 2;
	private static final int COL_SELECT = 3;
	private static final int[] widths = {50, 35, 35, 20};
	
	// Internal class to hold type and ranges to move
	private class MoveInterp {
		/**
		 * Type code set in setupTable; setData uses it to choose which WellInterp list to read,
		 * and the Move button uses it to choose which move or copy call to make.
		 */
		int igdType;
		/**
		 * Counts of zero mean no records, and then the From/To depths beside them are left unset;
		 * getValueAt and isSelectable only rely on those depths when the count is positive.
		 */
		int sourceRows = 0;
		/**
		 * Depths are held in metres and converted to the dialog's units only for display.
		 */
		double sourceFrom;
		double sourceTo;
		int targetRows = 0;
		double targetFrom;
		double targetTo;
		/**
		 * Checkbox state for the row: setData sets it from isSelectable, the user can change it
		 * through setValueAt, and the Move button reads it.
		 */
		boolean select;
		
		// Constructor, setup data type
		MoveInterp(int igdType) {
			this.igdType = igdType;
		}
		
		// Is this record selectable
		boolean isSelectable() {
			boolean ret;
			
			// Code 23 is selectable only when the target has none of it. Other types are also
			// selectable when the two depth ranges are disjoint. Example: source 100 to 200 m
			// against target 250 to 300 m gives 200 < 250, so the row is selectable; against
			// target 150 to 300 m the ranges overlap, so it is not.
			if (igdType == 23) {
				// No value for a target record, select
				if (sourceRows == 0)
					ret = false;
				else if (targetRows == 0)
					ret = true;
				else
					ret = false;
			} else {
				// No value for a target record, select
				if (sourceRows == 0)
					ret = false;
				else if (targetRows == 0)
					ret = true;
				
				// Select only if source and target depth ranges do not overlap
				else if ((sourceTo < targetFrom) || (sourceFrom > targetTo))
					ret = true;
				else
					ret = false;
			}
			
			return ret;
		}
	}
	
	/**
	 * setupTable writes exactly this many rows by index, so this count and those constructor calls
	 * must change together. Too few slots throws on the extra write; too many leaves null rows
	 * that the model methods would dereference.
	 */
	private static final int N_DATA_TYPES = 9; // Must match data types below
	// Table data
	MoveInterp[] dataTypes = new MoveInterp[N_DATA_TYPES];	
	/**
	 * Set once in the constructor from the units character; getValueAt converts each stored metre
	 * depth into these units.
	 */
	DepthUnits units;
	/**
	 * Stays false until setData has filled every row, so the table shows no rows before a target
	 * exists.
	 */
	boolean dataSet = false;
	
	/** Data model for the table */
	private class TableModelMoveInterp extends AbstractTableModel {
		// Number of columns in table
		public int getColumnCount() {
			return titles.length;
		}

		// Number of rows in table
		public int getRowCount() {
			// Returning zero keeps JTable from asking getValueAt for rows whose counts and depths
			// are not loaded yet.
			if (!dataSet)
				return 0;
			
			return dataTypes.length;
		}

		// Get the value at location in table
		public Object getValueAt(int row, int col) {
			// The row number indexes dataTypes directly, so rows appear in the fixed order set in
			// setupTable.
			MoveInterp dataType = dataTypes[row];
			
			switch (col) {
			case COL_DATATYPE:
				return IGDInterval.getIGDName(dataType.igdType);
			case COL_SOURCEROW:
				// Example: 3 records from 1200 to 1450 m show as "3, from ", then the first
				// converted depth, " to ", the second converted depth, and the unit abbreviation,
				// which is appended after the second depth only.
				if (dataType.sourceRows > 0)
					return dataType.sourceRows + ", from " + DepthUtils.convFromM(dataType.sourceFrom, units) + " to " + DepthUtils.convFromM(dataType.sourceTo, units) + units.getAbr();
				else
					return "None";
			case COL_TARGETROWS:
				if (dataType.targetRows > 0)
					return dataType.targetRows + ", from " + DepthUtils.convFromM(dataType.targetFrom, units) + " to " + DepthUtils.convFromM(dataType.targetTo, units) + units.getAbr();
				else
					return "None";
			case COL_SELECT:
				// Returned as a Boolean, matching getColumnClass, so the table draws this cell as
				// a checkbox.
				return dataType.select;
			default:
				return "";
			}
		}

		/**
		 * Only the Select column can be edited, and only for rows that have source records and no
		 * target records. A row whose ranges are disjoint but whose target already has records
		 * keeps the value setData gave it.
		 */
		public boolean isCellEditable(int r, int c) {
			MoveInterp dataType = dataTypes[r];
			// Only allow editing if a move is possible
			if (dataType.sourceRows == 0 || dataType.targetRows > 0)
				return false;
			else
				return (c == COL_SELECT) ? true : false;
		}
		
		public void setValueAt(Object obj, int row, int col) {
			MoveInterp dataType = dataTypes[row];
			
			switch (col) {
			case COL_SELECT:
				// Only set if it is selectable
				if (dataType.isSelectable())
					dataType.select = (Boolean) obj;
				break;
			}
		}
		
		// Get the proper class for the column, defines the column type in the JTable
		public Class getColumnClass(int c) {
			// Boolean for Select makes JTable use its checkbox renderer and editor; the other
			// visible columns are plain text.
			switch (c) {
			case COL_DATATYPE:
			case COL_SOURCEROW:
			case COL_TARGETROWS:
				return String.class;
			case COL_SELECT:
				return Boolean.class;
			default:
				return Object.class;
			}
		}
		
		// Set table layout and column header titles
		void setupTable(JTable jtable) {			
			// Bold the headers
			SB.setTableHeaderBold(jtable);
			
			// Set the column names and size
			for (int i=0; i < getColumnCount(); i++) {
				// The columns come from the model that initComponents set on the table, so this
				// loop must run after initComponents, which the constructor's order ensures.
				jtable.getColumnModel().getColumn(i).setHeaderValue(titles[i]);
				jtable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
			}
			
			// Setup rows, one of each data type
			int n = 0;
			// The rows are listed in this order, not sorted by code; setData and the Move button
			// walk them in the same order.
			dataTypes[n++] = new MoveInterp(2);
			dataTypes[n++] = new MoveInterp(3);
			dataTypes[n++] = new MoveInterp(4);
			dataTypes[n++] = new MoveInterp(5);
			dataTypes[n++] = new MoveInterp(19);
			dataTypes[n++] = new MoveInterp(22);
			dataTypes[n++] = new MoveInterp(21);
			dataTypes[n++] = new MoveInterp(20);
			dataTypes[n++] = new MoveInterp(23);
		}
		
		// Setup table data
		void setData(SBdb db, WellInterp sourceInterp, WellInterp targetInterp) {
			List<IGDIntervalZone> zList;
			List<IGDIntervalEnv> envList;
			List<Biocom> bioList;
			List<Intcom> intList;
			List<SQPick> sqList;
			List<WellEvent> weList;
			
			// Every row is filled the same way: read the source and target lists for its type,
			// take the count from the list size, and take the range from the first entry's depth
			// to the last entry's depth, without scanning the entries in between.
			for (MoveInterp d : dataTypes) {
				// Load in depths
				switch (d.igdType) {
				case 2:
				case 3:
				case 4:
					// Codes 2, 3 and 4 share one zone list accessor, keyed by the code itself.
					zList = sourceInterp.getIGDList(d.igdType);
					if (zList.isEmpty()) {
						d.sourceRows = 0; // Nothing to move
					} else {
						// The range runs from the top of the first zone to the base of the last
						// zone.
						d.sourceFrom = zList.get(0).getTopSample().getDepth();
						d.sourceTo = zList.get(zList.size() - 1).getBaseSample().getDepth();
						d.sourceRows = zList.size();
					}

					zList = targetInterp.getIGDList(d.igdType);
					if (zList.isEmpty()) {
						d.targetRows = 0; // Empty list, select
					} else {
						d.targetFrom = zList.get(0).getTopSample().getDepth();
						d.targetTo = zList.get(zList.size() - 1).getBaseSample().getDepth();
						d.targetRows = zList.size();
					}
					break;
				case 5:
					envList = sourceInterp.getEnvs();
					if (envList.isEmpty()) {
						d.sourceRows = 0; // Nothing to move
					} else {
						d.sourceFrom = envList.get(0).getTopSample().getDepth();
						d.sourceTo = envList.get(envList.size() - 1).getBaseSample().getDepth();
						d.sourceRows = envList.size();
					}

					envList = targetInterp.getEnvs();
					if (envList.isEmpty()) {
						d.targetRows = 0; // Empty list, select
					} else {
						d.targetFrom = envList.get(0).getTopSample().getDepth();
						d.targetTo = envList.get(envList.size() - 1).getBaseSample().getDepth();
						d.targetRows = envList.size();
					}
					break;
				// These records carry a single sample, so their one depth serves as both the top
				// and the base of the range ends.
				case 19:
					bioList = sourceInterp.getComments();
					if (bioList.isEmpty()) {
						d.sourceRows = 0; // Nothing to move
					} else {
						d.sourceFrom = bioList.get(0).getSample().getDepth();
						d.sourceTo = bioList.get(bioList.size() - 1).getSample().getDepth();
						d.sourceRows = bioList.size();
					}

					bioList = targetInterp.getComments();
					if (bioList.isEmpty()) {
						d.targetRows = 0; // Empty list, select
					} else {
						d.targetFrom = bioList.get(0).getSample().getDepth();
						d.targetTo = bioList.get(bioList.size() - 1).getSample().getDepth();
						d.targetRows = bioList.size();
					}
					break;
				case 21:
					sqList = sourceInterp.getSQPicks();
					if (sqList.isEmpty()) {
						d.sourceRows = 0; // Nothing to move
					} else {
						d.sourceFrom = sqList.get(0).getSample().getDepth();
						d.sourceTo = sqList.get(sqList.size() - 1).getSample().getDepth();
						d.sourceRows = sqList.size();
					}

					sqList = targetInterp.getSQPicks();
					if (sqList.isEmpty()) {
						d.targetRows = 0; // Empty list, select
					} else {
						d.targetFrom = sqList.get(0).getSample().getDepth();
						d.targetTo = sqList.get(sqList.size() - 1).getSample().getDepth();
						d.targetRows = sqList.size();
					}
					break;
				case 22:
					// Intcom entries carry their own top and base depths instead of samples.
					intList = sourceInterp.getIntcoms();
					if (intList.isEmpty()) {
						d.sourceRows = 0; // Nothing to move
					} else {
						d.sourceFrom = intList.get(0).getTopDepth();
						d.sourceTo = intList.get(intList.size() - 1).getBaseDepth();
						d.sourceRows = intList.size();
					}

					intList = targetInterp.getIntcoms();
					if (intList.isEmpty()) {
						d.targetRows = 0; // Empty list, select
					} else {
						d.targetFrom = intList.get(0).getTopDepth();
						d.targetTo = intList.get(intList.size() - 1).getBaseDepth();
						d.targetRows = intList.size();
					}
					break;
				case 20:
					weList = sourceInterp.getEvents();
					if (weList.isEmpty()) {
						d.sourceRows = 0; // Nothing to move
					} else {
						d.sourceFrom = weList.get(0).getSample().getDepth();
						d.sourceTo = weList.get(weList.size() - 1).getSample().getDepth();
						d.sourceRows = weList.size();
					}
					
					weList = targetInterp.getEvents();
					if (weList.isEmpty()) {
						d.targetRows = 0; // Empty list, select
					} else {
						d.targetFrom = weList.get(0).getSample().getDepth();
						d.targetTo = weList.get(weList.size() - 1).getSample().getDepth();
						d.targetRows = weList.size();
					}									
					break;
				case 23:
					// A missing LOC is treated like an empty one, so getNodes is never called on
					// null.
					LOC sourceLOC = sourceInterp.getLOC();
					if (sourceLOC == null || sourceLOC.getNodes().isEmpty()) {
						d.sourceRows = 0; // Nothing to move
					} else {
						// The range uses the first and last nodes, and the count comes from
						// getSize rather than from the node list that was tested for emptiness.
						d.sourceFrom = sourceLOC.getNode(0).getDepth();
						d.sourceTo = sourceLOC.getNode(sourceLOC.getSize() - 1).getDepth();
						d.sourceRows = sourceLOC.getSize();
					}
					
					LOC targetLOC = targetInterp.getLOC();
					if (targetLOC == null || targetLOC.getNodes().isEmpty()) {
						d.targetRows = 0; // Empty list, select
					} else {
						d.targetFrom = targetLOC.getNode(0).getDepth();
						d.targetTo = targetLOC.getNode(targetLOC.getSize() - 1).getDepth();
						d.targetRows = targetLOC.getSize();
					}																	
					break;
				}
				// Preselect from the freshly loaded counts and ranges; any earlier ticks are
				// overwritten each time a new target is chosen.
				d.select = d.isSelectable();
			}
			dataSet = true;
			// Both the row count and the cell values change here, because getRowCount switches
			// from zero to the full count on the first call.
			fireTableDataChanged();
		}
	}
	
	/**
	 * Created in the constructor before initComponents, because initComponents attaches it to the
	 * table and JTable rejects a null model.
	 */
	TableModelMoveInterp model;
	SBdb db;
	Well well;
	WellInterp sourceInterp;	
	WellInterp targetInterp;
	/**
	 * Becomes true only after every ticked type has been handled and committed without an
	 * exception.
	 */
	boolean isOK = false;
	
	/**
	 * Creates new form DialogMoveInterp 
	 */
	public DialogMoveInterp(java.awt.Frame parent, boolean modal, SBdb db, Well well, WellInterp sourceInterp, char unitsChar) {
		super(parent, modal);
		model = new TableModelMoveInterp();
		this.db = db;
		this.well = well;
		this.sourceInterp = sourceInterp;
		this.units = DepthUnits.getUnits(unitsChar);
		// init must follow initComponents, because it fills text fields and columns that
		// initComponents creates.
		initComponents();
		init();
	}
	
	// Initialize for creation
	private void init() {
		jTextFieldSource.setText(sourceInterp.toString());
		model.setupTable(jTableMoveInterp);
		setTitle("Move Interpreted Data");
	}
	
	// Setup the target
	private void setTarget() {
		// Cleared first, so a null target leaves the field empty instead of showing a stale name.
		jTextFieldTarget.setText("");
		
		if (targetInterp == null)
			return;
		
		jTextFieldTarget.setText(targetInterp.toString());
		// Reloads every row for the new target, discarding earlier selections and counts.
		model.setData(db, sourceInterp, targetInterp);
	}
		
	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new javax.swing.JLabel();
        jTextFieldSource = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldTarget = new javax.swing.JTextField();
        jButtonVersionSelect = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jButtonMove = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableMoveInterp = new javax.swing.JTable();
        jButtonHelp = new javax.swing.JButton();

        // Closing the window disposes the dialog without touching the database, and isOK stays as
        // it was.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Move all interpreted data (publish) from:");

        jTextFieldSource.setEditable(false);

        jLabel2.setText("To version:");

        jTextFieldTarget.setEditable(false);

        jButtonVersionSelect.setText("...");
        jButtonVersionSelect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonVersionSelectActionPerformed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonMove.setText("Move");
        jButtonMove.setToolTipText("Move all data from selected types");
        jButtonMove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveActionPerformed(evt);
            }
        });

        jTableMoveInterp.setModel(model);
        jScrollPane1.setViewportView(jTableMoveInterp);

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jTextFieldSource, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
                            .addComponent(jTextFieldTarget))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonVersionSelect)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jButtonMove, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonClose, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonHelp, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(24, 24, 24))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldSource, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldTarget, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonVersionSelect))
                .addGap(16, 16, 16)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonMove)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE))
                .addContainerGap())
        );
        pack();
    }//GEN-END:initComponents

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        // No database work happens here, so any types already committed by Move stay committed.
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    @SuppressWarnings("deprecation")
	private void jButtonMoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveActionPerformed
    	// Nothing can be moved until a target version has been chosen
    	if (targetInterp == null) {
    		// Without a target, the table has no rows and nothing could be moved.
    		JOptionPane.showMessageDialog(this, "Select a target version first", "Move Version", JOptionPane.WARNING_MESSAGE);
    		return;
    	}
    	try {
	    	// Rows are processed in table order, and each ticked row moves every record of its
	    	// type, whatever its depth.
	    	for (MoveInterp d : dataTypes) {
	    		if (d.select) {
	    			switch (d.igdType) {
	    			case 2:
	    			case 3:
	    			case 4:						
	    				// Move the zones from source interp
						List<IGDIntervalZone> listSource = sourceInterp.getIGDList(d.igdType);
						// Copy the list, need a copy because removing from orig list
						List<IGDIntervalZone> toMove = new LinkedList<IGDIntervalZone>(listSource);
						// The loop runs over the copy, so zones that moveZone removes from the
						// source list are still visited once each.
						for (IGDIntervalZone zone : toMove) {
							// Move from the source
							sourceInterp.moveZone(well, zone, targetInterp);
						}
						break;
	    			case 5:
	    				List<IGDIntervalEnv> listSourceEnv = sourceInterp.getEnvs();
	    				// Each list-based type below follows the same copy-then-iterate pattern
	    				// over a snapshot of the source list.
	    				List<IGDIntervalEnv> toMoveEnv = new LinkedList<IGDIntervalEnv>(listSourceEnv);
	    				for (IGDIntervalEnv env : toMoveEnv)
	    					sourceInterp.moveEnv(well, env, targetInterp);
	    				break;
	    			case 19:
	    				List<Biocom> listSourceBio = sourceInterp.getComments();
	    				List<Biocom> toMoveBio = new LinkedList<Biocom>(listSourceBio);
	    				for (Biocom c : toMoveBio)
	    					sourceInterp.moveBiocom(well, c, targetInterp);
	    				break;
	    			// Events, SQ picks and Intcom entries go through copy calls with the arguments
	    			// shown, while zones, environments and Biocom entries go through move calls.
	    			case 20:
	    				List<WellEvent> listSourceFSAMES = sourceInterp.getEvents();
	    				List<WellEvent> toMoveFSAMES = new LinkedList<WellEvent>(listSourceFSAMES);
	    				for (WellEvent e : toMoveFSAMES)
	    					sourceInterp.copyEvent(well, e, targetInterp, true);
	    				break;
					case 21:
						List<SQPick> listSourceSQpick = sourceInterp.getSQPicks();
						List<SQPick> toMoveSQpick = new LinkedList<SQPick>(listSourceSQpick);
						for (SQPick p : toMoveSQpick)
							sourceInterp.copy(p, well, targetInterp);
						break;
					case 22:
						List<Intcom> listSourceIntcom = sourceInterp.getIntcoms();
						List<Intcom> toMoveIntcom = new LinkedList<Intcom>(listSourceIntcom);
						for (Intcom i : toMoveIntcom)
							sourceInterp.copyIntcom(well, i, targetInterp, true);
						break;
					// The LOC is handled as a whole by well ID, not node by node.
					case 23:
						// Move the whole LOC
						sourceInterp.copyLOC(well.getWellID(), targetInterp, true);
						break;
	    			}
	    			// commit is called once per ticked type rather than once at the end, so types
	    			// handled before a later failure have already been committed when the catch
	    			// block calls doRollback.
	    			db.commit();
	    		}
	    	}
	    	
	    	// Reached after the loop, whether or not any row was ticked.
	    	JOptionPane.showMessageDialog(this, "All selected data moved", "Move Version", JOptionPane.INFORMATION_MESSAGE);
	    	isOK = true;
	    	// All moved, update the displayed information
	    	targetInterp.notifyObservers();
	    	dispose();
    	} catch (SQLException | SBException | InvalidFieldException e) {
    		// Checked exceptions from the move and commit calls are shown and rolled back, and the
    		// dialog stays open because dispose is skipped.
    		StackError.showStackError(e);
    		db.doRollback();
    	} catch (RuntimeException e) {
    		// Unchecked failures get the same handling, so an error partway through a type still
    		// reaches the rollback call.
    		StackError.showStackError(e);
    		db.doRollback();
    	}
    }//GEN-LAST:event_jButtonMoveActionPerformed

    private void jButtonVersionSelectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonVersionSelectActionPerformed
    	// The version chooser is limited to this dialog's single well.
    	List<Well> list = Arrays.asList(well);
    	
        try {
        	DialogSelectVersion dialog = new DialogSelectVersion(this, true, db, list);
        	dialog.setLocation(jButtonVersionSelect.getLocationOnScreen());
        	// The chooser is modal, so setVisible blocks until it closes and selection is read
        	// only after the user has answered.
        	dialog.setVisible(true);
        
        	// Cancel pressed
        	if (dialog.selection == null)
        		return;
        
        	// Check if the selected interp is the same as the source
        	if (dialog.selection.get(0) != sourceInterp.getHeader()) {
        		// The check above compares the chosen header with the source header by identity,
        		// not equals. A different header is resolved to a WellInterp through getAddInterp
        		// and becomes the target, which loads the table.
        		targetInterp = well.getAddInterp(dialog.selection.get(0));
        		setTarget();
        	} else {
        		// Any earlier target stays in place, along with its table contents.
        		JOptionPane.showMessageDialog(this, "Source and target version cannot be the same", "Move Interp", JOptionPane.WARNING_MESSAGE);
        	}
        } catch (SQLException sqlex) {
        	// On a database error the target and the table are left as they were.
        	FrameRensaza.showStackError(null, sqlex, db);
        	return;
        }
    }//GEN-LAST:event_jButtonVersionSelectActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the dialog's help page by its file name; nothing else in the dialog changes.
        HelpUtils.openHelp("dialogmoveinterp.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonMove;
    private javax.swing.JButton jButtonVersionSelect;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableMoveInterp;
    private javax.swing.JTextField jTextFieldSource;
    private javax.swing.JTextField jTextFieldTarget;
    // End of variables declaration//GEN-END:variables
    
}
