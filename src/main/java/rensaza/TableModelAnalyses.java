/*
 * Backs the analyses table: each row is one Smpdtl, and the seventeen columns combine its sample's
 * depths, type and label, its splits, weight, dates and counts, and the stratigraphy and
 * environment read through the current well interpretation. Callers supply rows through setSmpdtls
 * and the interpretation through setInterp. Taxon selection events store a current taxon that
 * feeds the per-taxon total column. That column is the only editable one: its editor returns a
 * TaxonOccurrenceChanges, which setValueAt applies to the analysis and commits. setupTable
 * installs renderers and the editor, then restores the saved column order.
 */
package rensaza;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

import rensaza.samplesandinterps.TaxonTotalCellEditor;
import rensaza.samplesandinterps.TaxonTotalCellRenderer;
import rensaza.table.AnalysisTaxonTotal;
import rensaza.table.ColouredRenderer;
import rensaza.table.DateRenderer;
import rensaza.table.DepthRenderer;
import rensaza.userconnect.SbugsSession;

import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.TaxonOccCountUpdate;
import model3.Well;
import model3.WellInterp;

import util.SBException;

/**
 * Analysis table model used in SBugs
 */
public class TableModelAnalyses extends TableModelSB implements ITaxonSelectionChangedListener{
	
    /** Preferred depth units */
    char units = 'M';
    /**
     * Used where errors cannot be shown in a cell, namely the write-permission check, committing
     * occurrence edits and the abundance scheme lookup.
     */
    private static Logger log = Logger.getLogger(TableModelAnalyses.class.getName());
    /**
     * Passed to every stratigraphy and environment lookup, so those columns reflect whichever
     * interpretation setInterp last stored.
     */
    private WellInterp wellInterp = null;
    private Well well = null;

    /**
     * Each analysis gets obs as a weak observer, so the caller hears about changes to any row. A
     * null obs skips registration and only the well and list are stored.
     */
    void setSmpdtls(Well well,List<Smpdtl> smpdtls, Observer obs ){
    	this.well =well;
        this.smpdtls = smpdtls;
        if (obs!=null) {
	        for (Smpdtl s : smpdtls)
	            s.addWeakObserver(obs);
        }
    }
    
    /**
     * Each sample in the well is asked again for stratigraphy and environment with the flag set to
     * true, whereas getValueAt asks with false, so the columns use the new interpretation on the
     * next redraw.
     */
    public void setInterp(Well well,WellInterp interp,SBdb db) throws SQLException, SBException {
        this.wellInterp= interp;
        
        //If the interpretation changes, make sure the samples pick up on that!
        for (Sample s : well.getSamples()) {
        	s.getStratigraphy(wellInterp,true);
        	s.getPalenv(wellInterp, true);
        }

    }

    /** List of analyses shown in table */
    private List<Smpdtl> smpdtls = null;
    
    List<Smpdtl> getSmpdtls() {
    	return smpdtls;
    }
    
    /** Column titles*/
     static String[] columnTitles = {"Top Depth","Base Depth","Type","Label","Discipline","Analyst", "Suite","Split C/M/F","Weight", "Created", "Modified", "Status", "Total Count","Taxa", "Taxon", "Stratigraphy", "Env"};
    
    /** Initial column widths */
    private static final int[] defaultColumnWidths = {15,15,5,30,30,5,5,5,10,55,55,20,20,20,20,100,50};
    
    static final int COL_TOP=0;
    static final int COL_BASE=1;
    static final int COL_TYPE=2;
    static final int COL_LABEL=3;
    static final int COL_DISC=4;
    static final int COL_ANALYST=5;
    static final int COL_ANALYNO=6;
    static final int COL_SPLITS=7;
    static final int COL_WEIGHT=8;
    static final int COL_CREATED=9;
    static final int COL_MODIFIED=10;
    static final int COL_STATUS=11;
    static final int COL_TOTAL=12;
    static final int COL_TOTAL_TAXA=13;
    static final int COL_TOTAL_TAXON = 14;
    static final int COL_STRAT=15;
    static final int COL_ENV=16;

    /** Set either the total or total ex. RED/CAV species */
    private boolean totExRwCv;	// True == Totals only, excluding reworked species

	private Taxon currentTaxon = null;
	
    /**Returns column name for input column
    @param col Index of col
    @return Column name
     */    
    public String getColumnName(int col)
    {
        // Only the depth columns get a suffix, for example "Top Depth" plus the abbreviation of
        // the units field in brackets; every other title is returned unchanged.
        String suffix = "";
        switch (col) {
        case COL_TOP:
        case COL_BASE:
            suffix = " ("+DepthUnits.getUnits(units).getAbr()+")";
            break;
        }
        return columnTitles[col] + suffix;
        
    }


    public int getColumnCount() {
        return columnTitles.length;
    }


    public Object getValueAt(int row, int col) {
    	if (smpdtls == null ) return "";
        Smpdtl smpdtl = smpdtls.get(row);
        switch (col) {
        case COL_TOP:
            // The sample's top depth is returned in the units field, or null when the sample has
            // none.
            if (smpdtl.getSample().hasTopDepth())
            	return smpdtl.getSample().getTopDepth(units);
            else
            	// make sure to use null, so sorter won't have errors
            	return null;
        case COL_BASE:
            if (smpdtl.getSample().hasBaseDepth())
            	return smpdtl.getSample().getBaseDepth(units);
            else
            	// make sure to use null, so sorter won't have errors
            	return null;
        case COL_TYPE:
            return smpdtl.getSample().getType().getAbr();
        case COL_STATUS:
        	return smpdtl.getAnalysisType().getString();
        case COL_LABEL:
            // The analysis label is appended to the sample label after a slash, for example sample
            // "A" and analysis "x" give "A/x". A blank sample label gives just "x", and a blank or
            // null analysis label leaves the sample label alone.
            String label = smpdtl.getSample().getLabel();
            if (smpdtl.getLabel() != null && !smpdtl.getLabel().isBlank()) {
            	if (!label.isBlank()) {
            		label+="/";
            	}
            	label+=smpdtl.getLabel();
            }
            return label;
        case COL_ANALYST:
            // A failure to read the analyst is shown as the exception message in the cell instead
            // of being thrown.
            try {
                return smpdtl.getAnalystAbr();
            } catch (Exception e) {
                return e.getMessage();
            }
        case COL_DISC:
            return SBdb.getDiscAbr(smpdtl.getDiscID());
        case COL_ANALYNO:
            return ""+smpdtl.getAnalyNo();
        case COL_SPLITS:
            // Builds coarse/medium/fine, printing each part without decimals when it is a whole
            // number. For example 2.5, 3 and 0 give "2.5/3/0". When none of the three is above
            // zero the cell is empty.
            if (smpdtl.getCoarse()>0 || smpdtl.getMedium()>0 || smpdtl.getFine()>0) {
            	String split = "";
                if (smpdtl.getCoarse()-(int)smpdtl.getCoarse()>0)
                    split+=smpdtl.getCoarse();
                else
                    split+=(int)smpdtl.getCoarse();
                split+="/";
                
                if (smpdtl.getMedium()-(int)smpdtl.getMedium()>0)
                    split+=smpdtl.getMedium();
                else
                    split+=(int)smpdtl.getMedium();
                split+="/";
                
                if (smpdtl.getFine()-(int)smpdtl.getFine()>0)
                    split+=smpdtl.getFine();
                else
                    split+=(int)smpdtl.getFine();
                
                return split;
            }else {
            	return "";
            }
        case COL_WEIGHT:
            if (smpdtl.getWeight()>0)
                return smpdtl.getWeight();
            else
            	// make sure to use null, so sorter won't have errors
            	return null;
        case COL_MODIFIED:
        	Date modified = null;
        	// A modified date equal to the created date is treated as never modified and shows an
        	// empty cell.
        	if (smpdtl.getModified()!=null && smpdtl.getModified().equals(smpdtl.getCreated())==false) {
        		modified = smpdtl.getModified();
        	}
            return modified;
        case COL_CREATED:
            return smpdtl.getCreated();
        case COL_TOTAL:
            return smpdtl.getTotalCount(totExRwCv);
        case COL_TOTAL_TAXA:
        	return smpdtl.getNOccs();
        case COL_TOTAL_TAXON:
        	// With no taxon selected the cell is null, which isCellEditable also reads as not
        	// editable.
        	if (this.currentTaxon == null) {
        		return null;
        	}
        	// Bundles the analysis, the selected taxon, every occurrence of that taxon in the
        	// analysis and the analysis abundance scheme for the custom renderer and editor.
        	return new AnalysisTaxonTotal(smpdtl,
        			currentTaxon,
        			getOccurrencesForTaxon(currentTaxon,smpdtl),
        			this.getAnalysisAbundanceScheme(smpdtl));
        case COL_STRAT:
        	try {
				return smpdtl.getSample().getStratigraphy(wellInterp,false);
			} catch (Exception e) {
				return e.getMessage();
			}
        case COL_ENV:
        	try {
				String s = "";
				//See if we have env for this analyst on this sample
				int envSchID = well.getAnalystHeader(smpdtl.getAnalyID(),false).getEnvSchID();
				if (envSchID>0) {
					s+=smpdtl.getEnvString(well.getDataModel().getEnvScheme(envSchID));
				}
				//Get env from interpretation - set chosen interpretation as default
				String interpEnv = smpdtl.getSample().getPalenv(wellInterp, false);
				// The two environment strings are joined with " : " only when both are non-empty
				// and differ ignoring case, for example "Shelf" and "Deep" give "Shelf : Deep".
				if (!s.isEmpty() && !interpEnv.isEmpty() && interpEnv.equalsIgnoreCase(s)==false) {
					//Separate env seperated by interpretation with :
					s+=" : ";
				}
				s+=interpEnv;
				return s;
			} catch (Exception e) {
				return e.getMessage();
			} 
        }
        return null;
    }

	/**
	 * Returns the occurrences of a taxon in an analysis
	 */
	public List<TaxonOcc> getOccurrencesForTaxon(Taxon taxon,Smpdtl analysis) {
		List<TaxonOcc> occs = new ArrayList<TaxonOcc>();
		// Matches on species ID, so a taxon can yield several occurrences or an empty list.
		for (TaxonOcc occ : analysis.getOccurUnsorted()) {
			if (taxon.getSpecID()==occ.getSpecID()) {
				occs.add(occ);
			}
		}
		return occs;
	}


    /**
     * The classes reported here match the values getValueAt returns and choose the default
     * renderer and editor. COL_TOTAL_TAXON maps to AnalysisTaxonTotal, which setupTable binds to
     * its own renderer and editor.
     */
    public Class getColumnClass(int col) {
        Class c;
        switch (col) {
        case COL_TOP:
        case COL_BASE:
            c= Double.class;
            break;
        case COL_TYPE:
        case COL_LABEL:
        case COL_DISC:
        case COL_ANALYST:
        case COL_SPLITS:
        case COL_STATUS:
        case COL_STRAT:
        case COL_ENV:
            c= String.class;
            break;
        case COL_ANALYNO:
            c= String.class;
            break;
        case COL_WEIGHT:
            c= Float.class;
            break;
        case COL_MODIFIED:
        case COL_CREATED:
            c= Date.class;
            break;
        case COL_TOTAL:
        case COL_TOTAL_TAXA:
            c= Integer.class;
            break;
        case COL_TOTAL_TAXON:
        	c= AnalysisTaxonTotal.class;
        	break;
        default:
            c= Double.class;
        }
        return c;
    }
    
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
    	// Row lookup assumes smpdtls has been set.
    	final Smpdtl smpdtl = this.smpdtls.get(rowIndex);
		switch (columnIndex) {
		case COL_TOTAL_TAXON:
    		//Check that analysis can be edited
    		SBdb db = SbugsSession.getSession().getDb();
    		boolean canWrite=false;
			try {
				canWrite = db.getWell(smpdtl.getSample().getWellID()).canWrite(db, null);
			} catch (SQLException ex) {
				// A network error makes the cell read-only without logging. Other SQL or
				// SBException failures are logged and leave canWrite false, which also blocks the
				// edit.
				if (db.isNetworkError(ex)) {
					//Don't stack trace on network errors
					return false;
				}
				log.log(Level.SEVERE, "Error checking if user can write to well "+smpdtl.getSample().getWellID(), ex);
			} catch (SBException e) {
				log.log(Level.SEVERE, "Error checking if user can write to well "+smpdtl.getSample().getWellID(), e);
			}
    		if (!canWrite) {
    			return false;
    		}
    		return getValueAt(rowIndex, columnIndex)!=null;
		}
		return false;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case COL_TOTAL_TAXON:
			if (this.smpdtls==null)
				break;
			
			try {
				final Smpdtl smpdtl = this.smpdtls.get(rowIndex);
				
				// Values of any other type are ignored. Changes are applied in order: deletions,
				// then additions, then count updates, followed by one commit and an observer
				// notification.
				if (aValue instanceof TaxonOccurrenceChanges) {
					TaxonOccurrenceChanges changes = (TaxonOccurrenceChanges)aValue;
					//Remove occurrrences
					for (TaxonOcc toDelete : changes.getDeletions()) {
						smpdtl.deleteOcc(smpdtl.getSample().getWellID(), toDelete);
					}
					//Add occurrrences
					for (TaxonOcc.Builder builder: changes.getAdditions()) {
						smpdtl.insertOccurrence(builder, smpdtl.getSample().getWellID());
					}
					//Update modified occurrrences 
					for (TaxonOccCountUpdate update : changes.getCountUpdates()) {
						// Each update keeps every attribute of the original occurrence except the
						// coarse, medium and fine counts and abundance, which come from the
						// update.
						smpdtl.updateOcc(smpdtl.getSample().getWellID(),update.getOriginal(),
								update.getOriginal().getSituation(),
			                    update.getOriginal().getQuestionable(),
			                    update.getOriginal().getSpecType(),
			                    update.getOriginal().isMarker(),
			                    update.getCoarse(), 
			                    update.getMedium(), 
			                    update.getFine(),
			                    update.getAbund(),
			                    update.getOriginal().getPreservation(),
			                    update.getOriginal().getColour(),
			                    update.getOriginal().getComment(),
			                    update.getOriginal().getImageSetID());
					}
	    			SbugsSession.getSession().getDb().commit();
					smpdtl.notifyObservers();
				}

				
			}catch (Exception e) {
				// Failures are logged and the method returns normally.
				log.log(Level.SEVERE,"Exception occurred while adding occurrence to analysis.",e);
			}

			break;
		}
		
		
	}
	
	
	/**
	 * Returns null when the scheme ID is not found or the lookup throws a RuntimeException, which
	 * is logged.
	 */
	private AbundanceScheme getAnalysisAbundanceScheme(Smpdtl analysis) {
		AbundanceScheme abundanceScheme = null;
		int abundanceSchemeId = analysis.getHeader().getAbnSchID();
		try {
			abundanceScheme = SbugsSession.getSession().getDb().getAbundanceSchemeService().
					findAbundanceScheme(abundanceSchemeId).orElse(null);
		} catch (RuntimeException e) {
			log.log(Level.SEVERE,"A database error occurred while trying to retrieve the abundance scheme id " + abundanceSchemeId,e);
		}
		return abundanceScheme;
	}

    public int getRowCount() {
    	if (smpdtls==null) return 0;
        return smpdtls.size();
    }

	public void setupTable(JTable jTableAnalyses, SBdb sbdb) {
		init(jTableAnalyses, sbdb);
        // Renderers are set by view position before restoreColumnOrder runs, while positions 0, 1,
        // 9, 10 and 15 still line up with COL_TOP, COL_BASE, COL_CREATED, COL_MODIFIED and
        // COL_STRAT.
        jTableAnalyses.getColumnModel().getColumn(0).setCellRenderer(new DepthRenderer());
        jTableAnalyses.getColumnModel().getColumn(1).setCellRenderer(new DepthRenderer());
        jTableAnalyses.getColumnModel().getColumn(9).setCellRenderer(new DateRenderer());
        jTableAnalyses.getColumnModel().getColumn(10).setCellRenderer(new DateRenderer());
        jTableAnalyses.getColumnModel().getColumn(15).setCellRenderer(new ColouredRenderer(true,new Color(220,220,220)));
        jTableAnalyses.setDefaultRenderer(AnalysisTaxonTotal.class, new TaxonTotalCellRenderer());
        jTableAnalyses.setDefaultEditor(AnalysisTaxonTotal.class,new TaxonTotalCellEditor());
        // Makes the table stop editing when it loses focus, so an open taxon total edit is passed
        // to setValueAt.
        jTableAnalyses.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        
        restoreColumnOrder(jTableAnalyses);
		
	}

    public String[] getColumnTitles() {
		return columnTitles;
	}

	public int[] getDefaultColumnWidths() {
		return defaultColumnWidths;
	}

	@Override
	public String getPrefString() {
		return "TMANALYSES";
	}

	@Override
	public String getPrefOrderString() {
		return "TOANALYSES";
	}

	@Override
	public final String getAutoResizeString() {
		return "TARANALYSE";
	}

    void setTotExRwCv(boolean b) {
		totExRwCv = b;
	}

	@Override
	public void selectedTaxonChanged(Taxon taxon) {
		// Every row is marked updated because COL_TOTAL_TAXON in each row depends on the selected
		// taxon. An empty table fires nothing.
		this.currentTaxon =taxon;
		if (getRowCount()>0) {
			fireTableRowsUpdated(0, getRowCount()-1);
		}
	}
	
	/**
	 * @return the currentTaxon
	 */
	public Taxon getCurrentTaxon() {
		return currentTaxon;
	}

}
