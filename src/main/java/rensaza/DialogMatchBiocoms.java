/*
 * A modal Swing dialog that lists one well's biostratigraphic comments for one interpretation and
 * discipline, with the workspace and database versions side by side, and lets the user exclude,
 * delete or save them. The constructor stores the well, header and discipline, builds the
 * components, and then calls init. init refuses to open while analysts are unmatched, loads both
 * interpretations and fills the table model with pairs. Exclude and Delete both go through
 * deleteBiocom, which removes comments from one side. Save makes sure the samples and analysts
 * exist for workspace-only rows, then stores the comments into the database interpretation and
 * commits. After each change the pair list is rebuilt from both interpretations and the table is
 * refreshed.
 */
package rensaza;

import com.stratadata.model3.user.Userdef;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Image;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;

import model3.Biocom;
import model3.InterpHdr;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;

import util.MatchData;
import util.SB;
import util.SBException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchBiocoms extends JDialog {

    WsWell 				wsWell = null;
    /**
     * Holds the display units and the pair list data; each row is a MatchPair whose workspace or
     * database Biocom may be null, and the code below checks each side before use.
     */
    TableModelMatchBiocom model = new TableModelMatchBiocom();
    InterpHdr 			hdr;
    /**
     * Selects which comments are read from each interpretation, which analyses checkLinks looks
     * at, and what storeComments writes.
     */
    char 				discID;
    Image				backgroundImage;
    /**
     * Both interpretations stay null when they are not loaded, so every read below is guarded with
     * a null check.
     */
    WellInterp 			wsInterp = null;
    WellInterp 			dbInterp = null;

    /**
     * initComponents must run before init, because init configures the columns of
     * jTableMatchBioComs, which exist only once the table is created and bound to model. An
     * SBException from checkLinks aborts construction, so the dialog never appears.
     */
    public DialogMatchBiocoms(java.awt.Frame parent, boolean modal,
    					SBdb ws, SBdb db, WsWell well,
    					char discID, char units, InterpHdr hdr) throws SBException, SQLException {
        super(parent, modal);
        this.wsWell = well;
        this.hdr = hdr;
        this.discID = discID;
        model.units = units;
        initComponents();
        init();
    }
    
    /**
     * Runs checkLinks first, so an unmatched analyst stops the dialog before any interpretation is
     * loaded.
     */
    private void init() throws SBException, SQLException {
    	backgroundImage = DialogMatch.getBackgroundImage();

    	this.setTitle("Match Biostratigraphic Comments");
        checkLinks();
    	int interpID = hdr.getInterpID();
        // The workspace interpretation is only taken if it is already loaded; nothing here loads
        // it.
        if(wsWell.hasInterpLoaded(interpID)) {
        	this.wsInterp = wsWell.getInterp(interpID);
        }
        int dbInterpID;
        // A database side needs both a linked well and a linked header. The linked well's
        // interpretations are loaded before the hasInterpLoaded check, and loadInterp is then
        // called on the one found.
        if(wsWell.getLink() != null && hdr.getLink() != null) {
        	wsWell.getLink().loadInterps();
        	dbInterpID = hdr.getLink().getInterpID();
        	if(wsWell.getLink().hasInterpLoaded(dbInterpID)) {
        		dbInterp = wsWell.getLink().getInterp(dbInterpID);
        		wsWell.getLink().loadInterp(dbInterp);
        	}
        }
        // Pairs are built from the two comment lists; a side whose interpretation is missing is
        // passed as null.
        model.data.init( 
        		wsInterp != null ? wsInterp.getComments(discID) : null, 
        		dbInterp != null ? dbInterp.getComments(discID) : null);
        SB.setTableHeaderBold(jTableMatchBioComs);
    	TableColumnModel columnModel = jTableMatchBioComs.getTableHeader().getColumnModel();
    	
    	// Column 4 cannot grow past its preferred width; the other columns take titles and widths
    	// from the same static arrays by index, so those arrays need at least getColumnCount
    	// entries.
    	columnModel.getColumn(4).setMaxWidth(TableModelMatchBiocom.colWidths[4]);
    	for(int i=0; i<model.getColumnCount(); i++) {
    		columnModel.getColumn(i).setHeaderValue(TableModelMatchBiocom.colTitles[i]);
    		columnModel.getColumn(i).setPreferredWidth(TableModelMatchBiocom.colWidths[i]);
    	}
		// Columns 0 and 1 get the status renderer explicitly. Other columns pick a renderer by
		// class: StringStatus uses the status renderer and Boolean uses the arrow renderer.
		columnModel.getColumn(0).setCellRenderer(new SbugsStatusRenderer());
		columnModel.getColumn(1).setCellRenderer(new SbugsStatusRenderer());
    	jTableMatchBioComs.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
    	jTableMatchBioComs.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
    	
    	// With a sorter, view row indexes differ from model indexes, which is why deleteBiocom
    	// converts them.
    	jTableMatchBioComs.setRowSorter(new TableRowSorter<>(model));
    	new ColumnSortResetHandler(jTableMatchBioComs).attach();

    	// Fired after data.init so that the table redraws with the pairs just built.
    	model.fireTableDataChanged();
    	jTableMatchBioComs.getTableHeader().setReorderingAllowed(false);
    }
    
    // A linked well with analyses requires every workspace analyst to be matched
    private void checkLinks() throws SQLException, SBException {
        if(wsWell.getLink()!=null) {
        	SBdb ws = wsWell.getDataModel();
        	// The analyst check applies only when the workspace well has analyses for this
        	// discipline, but then every workspace user must have a link, not just the ones used.
        	if(!wsWell.getAnalyses(discID,null,0).isEmpty()  ) {
        		 for(Userdef u : ws.getUsers()) {
        			if(u.getLink()==null) {
        				throw new SBException("Cannot open dialog, analysts not Matched");
        			}
        		}
        	}
        }
    }

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Draws backgroundImage stretched over the whole panel after the default painting, so the
        // other components sit on top of it.
        jPanel1 = new javax.swing.JPanel() {
            protected void paintComponent(java.awt.Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        };
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableMatchBioComs = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButtonExclude = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jButtonSave = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(500, 500));
        // Runs after super(parent, modal), so the dialog ends up modal whatever flag the
        // constructor was given.
        setModal(true);

        jTableMatchBioComs.setModel(model);
        jScrollPane1.setViewportView(jTableMatchBioComs);

        // Derives a bold font two points larger than the label's current one.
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

        jButtonSave.setText("Save");
        jButtonSave.setToolTipText("Save all unsaved comments to the database");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel2))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 717, Short.MAX_VALUE))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonClose, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                    .addComponent(jButtonSave, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonDelete, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonExclude, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jButtonExclude)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSave)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 376, Short.MAX_VALUE)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE))
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
	this.dispose();
}//GEN-LAST:event_jButtonCloseActionPerformed

/**
 * Exclude acts on the workspace side of the selected rows.
 */
private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeActionPerformed
	deleteBiocom( false );
}//GEN-LAST:event_jButtonExcludeActionPerformed

/**
 * Delete acts on the database side of the selected rows.
 */
private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
	deleteBiocom( true );
}//GEN-LAST:event_jButtonDeleteActionPerformed

private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
	// Saving needs both a linked well and a loaded database interpretation; without either the
	// user is warned and nothing is touched.
	if (wsWell.getLink()==null) {
		JOptionPane.showMessageDialog(this, 
				"No linked well - use Match | Wells from main menu.",
				getTitle(),JOptionPane.WARNING_MESSAGE);
		return;
	}
	if(dbInterp == null) {
		JOptionPane.showMessageDialog(this, 
				"Version not linked - use Match | Versions from main menu.",
				getTitle(),JOptionPane.WARNING_MESSAGE);
		return;
	}
	try {
		Well dbWell = wsWell.getLink();
		SBdb wsDB = wsWell.getDataModel();
		boolean doStore = true;
		Sample sampleAdded = null;
		Statement stmt = null;
		// Only rows with a workspace comment and no database comment are checked. Their top and
		// base samples must exist in the database well, and a missing one is created only if the
		// user agrees. Any refusal, missing analyst or unmatched analyst sets doStore to false and
		// ends the loop.
		for(int row=0; row<model.data.size(); row++) {
			MatchData.MatchPair pair = model.data.get(row);
			Biocom ws = (Biocom)pair.getWs();
			Biocom db = (Biocom)pair.getDb();
			if(ws != null && db == null) {
				Sample topSample = dbWell.getSample(
										ws.getTopSample().getTopDepth(), 
										ws.getTopSample().getBaseDepth(), 
										ws.getTopSample().getType());
				if(topSample == null) {
					int opt= JOptionPane.showConfirmDialog(this, 
							"Sample: "+String.valueOf(ws.getTopSample()) + " does not exist: create it?",
							getTitle(), JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					if(opt != JOptionPane.YES_OPTION) {
						doStore = false;
						break;
					}
					// A single statement is created lazily on the database connection, shared by
					// all sample copies, and closed after the loop.
					if(stmt == null) {
						stmt = dbWell.getDataModel().getDatabase().createStatement();
					}
					// Only the most recently created sample is kept, so only that one is passed to
					// observers below.
					sampleAdded = dbWell.addSampleCopy(
												stmt,
												ws.getTopSample());
				}
				if(ws.getBaseSample() != null) {
					Sample baseSample = dbWell.getSample(
											ws.getBaseSample().getTopDepth(), 
											ws.getBaseSample().getBaseDepth(),
											ws.getBaseSample().getType());
					if(baseSample == null) {
						int opt= JOptionPane.showConfirmDialog(this, 
								"Sample: "+String.valueOf(ws.getBaseSample()) + " does not exist: create it?",
								getTitle(), JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
						if(opt != JOptionPane.YES_OPTION) {
							doStore = false;
							break;
						}
						if(stmt == null) {
							stmt = dbWell.getDataModel().getDatabase().createStatement();
						}
						sampleAdded = dbWell.addSampleCopy(
												stmt,
												ws.getBaseSample());
					}
				}
				int analystID = 0;
				// An analyst value above zero means one is assigned. That user must exist in the
				// workspace and have a database link.
				if(ws.getAnalyst() > 0) {
					Userdef wsUser = wsDB.getUser(ws.getAnalyst());
					if(wsUser == null) {
						JOptionPane.showMessageDialog(this, 
								"Cannot save: analyst used does not exist in workspace.");
						doStore = false;
						break;
					}
					if(wsUser.getLink() == null) {
						JOptionPane.showMessageDialog(this, 
								"Cannot save: analyst is not matched: "+wsUser.getAbr());
						doStore = false;
						break;
					} else {
						
						analystID = wsUser.getLink().getUsrID();
					}
				}
			}
		}
		if(stmt != null) {
			stmt.close();
		}
		// The comments are stored only when no check failed. The steps after this run either way:
		// observer notification, status update, table rebuild and commit.
		if(doStore) {
			dbInterp.storeComments(wsInterp, wsWell.getLink().getWellID(), discID);
		}
		// create a Sample change
		if(sampleAdded != null) {
			dbWell.notifyObservers(sampleAdded);
		}
		// Recomputes the workspace comment status against the database header, using the model's
		// units.
		wsWell.updateAllBCMStatus(wsInterp, 
				dbInterp != null ? dbInterp.getHeader() : null, model.units, true);
		
		// Rebuilds the pairs from both interpretations so that newly stored comments appear as
		// matched.
		model.data.init( 
			wsInterp != null ? wsInterp.getComments(discID) : null, 
			dbInterp != null ? dbInterp.getComments(discID) : null);
		model.fireTableDataChanged();
		
		// Commits the database data model, then notifies dbInterp's observers with 19, the same
		// value deleteBiocom sends after a database delete.
		wsWell.getLink().getDataModel().commit();
		dbInterp.notifyObservers(Integer.valueOf(19));
	} catch( Exception e) {
		// Any exception in the save rolls back the database data model before the stack trace is
		// shown.
		wsWell.getLink().getDataModel().doRollback();
		StackError.showStackError("Error saving comment", e);
		e.printStackTrace();
	}
}//GEN-LAST:event_jButtonSaveActionPerformed

	/**
	 * When fromDatabase is true, this removes the selected rows' database comments from the linked
	 * well and commits. When it is false, it removes their workspace comments and only recomputes
	 * the workspace status.
	 */
	private void deleteBiocom(boolean fromDatabase) {
		// Only a database delete needs a linked well; excluding from the workspace works without
		// one.
		if(fromDatabase && wsWell.getLink() == null) {
			JOptionPane.showMessageDialog(this, 
					"No well data - use Exclude to remove from workspace",
					getTitle(),JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(jTableMatchBioComs.getSelectedRowCount()==0) {
			JOptionPane.showMessageDialog(this, 
					"No rows selected",
					getTitle(),JOptionPane.WARNING_MESSAGE);
			return;
		}
		// View rows are converted to model indexes because of the sorter. Rows whose chosen side
		// is null are skipped, so selecting 3 rows where one has no database comment gives a
		// database delete of 2.
		int[] selected = jTableMatchBioComs.getSelectedRows();
		LinkedList <Biocom> toRemove = new LinkedList<>();
		for(int i : selected) {
			Biocom biocom;
			if(fromDatabase) {
				biocom = (Biocom)model.data.get(jTableMatchBioComs.convertRowIndexToModel(i)).getDb();
			} else {
				biocom = (Biocom)model.data.get(jTableMatchBioComs.convertRowIndexToModel(i)).getWs();
			}
			if(biocom !=  null) {
				toRemove.add(biocom);
			}
		}
		// Only database deletes ask for confirmation. One comment gives "Really delete this
		// comment?" and three give "Really delete these 3 comments?".
		if(fromDatabase && toRemove.size() > 0 ) {
			String msg = "Really delete ";
			msg = msg + ( toRemove.size()==1 ? "this comment" : "these "+toRemove.size()+ " comment");
			msg = msg + ( toRemove.size()==1 ? "?" : "s?");
			if(JOptionPane.showConfirmDialog(this, 
					msg ,
					getTitle(), JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)
						!= JOptionPane.YES_OPTION){
				return;
			}
		}
		try {
			// The target well and interpretation ID follow the side: the linked well and the
			// linked header's ID for a delete, and the workspace well and this header's ID for an
			// exclude.
			Well deleteFromWell = fromDatabase ? wsWell.getLink() : wsWell;
			int deleteFromInterpID = fromDatabase ? hdr.getLink().getInterpID() :
										hdr.getInterpID();
			WellInterp deleteFromWellInterp = deleteFromWell.getInterp(deleteFromInterpID);
			deleteFromWellInterp.deleteBiocoms( toRemove, deleteFromWell.getWellID());
			String text = fromDatabase ? "deleted" : "excluded";
			JOptionPane.showMessageDialog(this, 
					"Comments "+text+": "+toRemove.size(),
					getTitle(),JOptionPane.INFORMATION_MESSAGE);
			// A database delete is committed and announced to observers. An exclude instead
			// recomputes the workspace status.
			if(fromDatabase) {
				deleteFromWell.getDataModel().commit();
				deleteFromWellInterp.notifyObservers(Integer.valueOf(19));
			} else {
				wsWell.updateAllBCMStatus(wsInterp, 
						dbInterp != null ? dbInterp.getHeader() : null, model.units, true);
			}
			// Rebuilds the pairs from both interpretations so that removed comments disappear from
			// the table.
			model.data.init( 
					wsInterp != null ? wsInterp.getComments(discID)  : null, 
					dbInterp != null ? dbInterp.getComments(discID) : null);
			model.fireTableDataChanged();
		} catch (SQLException sql) {
			// Only database deletes roll back, since only they write through the linked data
			// model.
			if(fromDatabase) {
				wsWell.getLink().getDataModel().doRollback();
			}
			FrameRensaza.showStackError(
							"SQL Error "+(fromDatabase ? "deleting":"excluding"), 
							sql, 
							wsWell.getLink().getDataModel() );
		} catch (SBException sbe) {
			if(fromDatabase) {
				wsWell.getLink().getDataModel().doRollback();
			}
			StackError.showStackError(
						"Error "+(fromDatabase ? "deleting":"excluding"), 
						sbe);
		} catch (RuntimeException re) {
			// Runtime errors are shown with an empty title and no rollback.
			StackError.showStackError(
					"", 
					re);
		}
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonExclude;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableMatchBioComs;
    // End of variables declaration//GEN-END:variables

}
