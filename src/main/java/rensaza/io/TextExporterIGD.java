/*
 * Writes well interpretation data as delimited text to a caller-supplied Writer: interval zones,
 * environments, sequence picks and events, with CRLF row ends. The configuration fields
 * (delimiter, fixed decimal places, core and cuttings correction flags, well-code column) are set
 * through the setters before an export call and are read while it runs. Every export gets its
 * depth text from getSampleDepthString or getSampleDepth, which pass both correction flags on to
 * the well or the sample type. The one-column-per-data-type export first builds an in-memory
 * table, ordered by well and then by depth, and only then writes the header and the rows.
 */
package rensaza.io;

import com.stratadata.model3.user.Userdef;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import model3.IGDIntervalEnv;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.SB;
import util.SBException;

/**
 * This class writes objects to text files.
 */
public class TextExporterIGD 
{
    /**
     * Written between cells in every export. Row ends are always "\r\n", whatever the delimiter.
     */
    private char delimiter = ',';
	/**
	 * Passed together with the cuttings flag both to well.getDepth and to the sample type's
	 * correctDepth check, so the fixed-decimal and text depth paths follow the same choice.
	 */
	private boolean useCoreSampleCorrections  = false; 
	private boolean useCuttingSampleCorrections = false;
	/**
	 * When true, a well-code cell follows the well name in exportWellsToOWCSV,
	 * exportFlatZonesFromWellsAsCSV and exportWellsToCSVWithOneColumnPerDataType. The two
	 * interval-zone exports never read it.
	 */
	private boolean writeWellcodes = false;
    public TextExporterIGD() {}
    
    public TextExporterIGD(char delimiter) {
    	this.delimiter = delimiter;
    }
    
    
	
	/** Whether depths written as text use a fixed number of decimal places. Off by default. */
	private boolean useFixedDps = false;
	
	public boolean isUseFixedDps() {
		return useFixedDps;
	}
	
	/**
	 * Read on each depth conversion. When true, getSampleDepthString formats the numeric depth
	 * with numFixedDps places instead of using the sample's own text.
	 */
	public void setUseFixedDps(boolean useFixedDps) {
		this.useFixedDps = useFixedDps;
	}
	
	/**
	 * Takes effect on the next export call. It also adds the "Code" or "WELL CODE" header cell
	 * wherever the well-code cell is written.
	 */
	public void setWriteWellCodes(boolean writeWellCodes) {
		this.writeWellcodes = writeWellCodes;
	}

	/** If it's necessary, set how depths writen as Text will use the number of decimal places. By default the number of decimal places is 2  */
	private int numFixedDps = 2;
	
	public int getNumFixedDps() {
		return numFixedDps;
	}

	/**
	 * Used only while useFixedDps is true, as the place count given to SB.floatString.
	 */
	public void setNumFixedDps(int numFixedDps) {
		this.numFixedDps = numFixedDps;
	}

    /**
     * Get the delimter char used between values
     *
     * @return the character used as a delimter in the CSV file written by this utility
     */
    public char getDelimiter() {
        return this.delimiter;
    }

    /**
     * Set the delimiter
     *
     * @param delimiter the character that you want to use as a delimter within the CSV files written by this utility
     */
    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }
    
    /**
     * Writes two rows per zone, a Top row and a Base row. In extended mode a ten-column header is
     * written first, and each row carries well name, constant pick source values, confidence,
     * qualifier, remarks and the unmodified zone name. Otherwise each row is only name, depth and
     * a fixed discipline cell. Names that start with one of the prefix words have that word moved
     * to the end, so "Upper Jurassic" becomes "Jurassic Upper".
     */
    public void exportIntervalZonesAsOWCSV2(Writer writer, Well well, List<IGDIntervalZone> zones, char units, boolean extended) throws IOException,SQLException {
	    //early middle late mid upper lower 

    	String[] prefix = new String[] { "early", "middle", "late", "mid", "upper", "lower" };
    	
    	// The header is written only in extended mode. Its ten names line up with the ten cells
    	// each extended row writes below.
    	if (extended) {
    		writer.write("Well name");
	        writer.write(delimiter);
	        
	        writer.write("Pick");
	        writer.write(delimiter);
	        
	        writer.write("Interp");
	        writer.write(delimiter);
	        
	        writer.write("Obs");
	        writer.write(delimiter);
	        
	        writer.write("Depth ("+Character.toLowerCase(units)+" MD)");
	        writer.write(delimiter);
	        
	        writer.write("Confidence");
	        writer.write(delimiter);

	        writer.write("Qualifier");
	        writer.write(delimiter);

	        writer.write("Remarks");
	        writer.write(delimiter);

	        writer.write("Interval Remarks");
	        writer.write(delimiter);

	        writer.write("Source");
	        writer.write("\r\n");
    	}
        
        // Index 0 pairs with the top depth and index 1 with the base depth in the depths array
        // built for each zone.
        String[] tags = new String[] { " Top", " Base" };
        
        for (IGDIntervalZone zone: zones) {
        	String zoneName = zone.toString();
        	for (String prefixWord: prefix) {
        		// Matching is case-insensitive and needs a space after the word, so "Midland" does
        		// not match "mid". Names such as "Upper - X" are left unchanged. The break means
        		// at most one prefix word is moved.
        		if (zoneName.toLowerCase().startsWith(prefixWord+" ") && !zoneName.toLowerCase().startsWith(prefixWord+" -")) {
            		// Taken from the original name, so the moved word keeps its capitalisation,
            		// for example "Upper" rather than "upper".
            		String leadingWord = zoneName.substring(0, prefixWord.length());
            		// The +1 drops the separating space. For "Upper Jurassic", leadingWord is
            		// "Upper", substring(6) is "Jurassic", and the result is "Jurassic Upper".
            		zoneName = zoneName.substring(leadingWord.length()+1)+" "+leadingWord;
        			break;
        		}
        	}
        	// Both depths are resolved before any row is written, so an SQLException for the base
        	// sample stops the export before the zone's Top row is written.
        	String[] depths = new String[] { 
        			getSampleDepthString(well, zone.getTopSample(),units),
        			getSampleDepthString(well,zone.getBaseSample(),units)
        			};
        	for (int i=0; i<depths.length; i++) {
        		if (extended) {
        			writer.write(well.getHeader().getWellName());
        			writer.write(delimiter);
        		}

    	        writer.write(zoneName+tags[i]);
    	        writer.write(delimiter);
    	        
    	        if (extended) {
    		        writer.write("BIOS");
    		        writer.write(delimiter);
    		        
    		        writer.write("1");
    		        writer.write(delimiter);
        		}
    	        
    	        writer.write(depths[i]);
    	        writer.write(delimiter);
    	        
    	        if (extended) {
    	        	// The zone's modifier id is looked up as a user. Its abbreviation fills the
    	        	// Remarks cell, and "BIOS" is used when no user is found.
    	        	Userdef modifier = well.getDataModel().getUser(zone.getModifier()); 

    	        	// Confidence and qualifier come from the top boundary on the Top row and from
    	        	// the base boundary on the Base row.
    	        	int bnd = (i == 0) ? zone.getTopBndInt() : zone.getBaseBndInt();
    	        	// The same boundary code feeds both cells. Code 5, for example, gives
    	        	// confidence "P" and qualifier "ER".
    	        	writer.write(getOWConfidenceString(bnd));
        	        writer.write(delimiter);
        	        
        	        writer.write(getOWQualifierString(bnd));
        	        writer.write(delimiter);
        	        
        	        writer.write(modifier!=null ? modifier.getAbr() : "BIOS");
        	        writer.write(delimiter);
        	        
        	        // The Interval Remarks cell keeps zone.toString() as stored, before the prefix
        	        // word was moved, so the original name can still be read.
        	        writer.write(zone.toString());
        	        writer.write(delimiter);
    	        
        	        writer.write("SBUGS");
	    	        
	    	        writer.write("\r\n");
    	        } else {
    	        	// A short row ends with a fixed discipline value instead of the extended
    	        	// remarks columns.
    	        	writer.write("BIOSTRAT\r\n");
    	        }
        		
        	}
        }
    	
    }
    
    /**
     * Maps a boundary code to a one-letter confidence. Codes 1, 4, 5 and 6 give "P", 2 gives "F"
     * and 3 gives "G". Codes 0, 7 and any other value give an empty cell.
     */
    private String getOWConfidenceString(int bnd) {
    	switch(bnd) {
    	case 0:
    	case 7:
    		return "";
    		
    	case 1:
    	case 4:
    	case 5:
    	case 6:
    		return "P";
    		
    	case 2:
    		return "F";
    		
    	case 3:
    		return "G";
    	}
    	
    	return "";
    }
    
    /**
     * Only codes 4, 5 and 6 produce a qualifier ("ER"). Every other code, including unknown
     * values, gives an empty cell.
     */
    private String getOWQualifierString(int bnd) {
    	switch(bnd) {
    	case 4:
    	case 5:
    	case 6:
    		return "ER";
    
    	}
    	return "";
    }
    
    /**
     * Writes no header, just one seven-cell row per zone: name, top depth, top sample type, top
     * boundary, base depth, base sample type, base boundary. An empty list writes nothing.
     */
    public void exportIntervalZonesAsCSV(Writer writer, Well well, List<IGDIntervalZone> zones, char units) throws IOException,SQLException {
        for (IGDIntervalZone zone: zones) {
            String zoneName = zone.toString();
            String topDepth = getSampleDepthString(well, zone.getTopSample(),units);
            String bottomDepth = getSampleDepthString(well,zone.getBaseSample(),units);
            writer.write(""+zoneName+delimiter+topDepth+delimiter+zone.getTopSample().getTypeString()+delimiter+zone.getTopBnd()
            			+delimiter+bottomDepth+delimiter+zone.getBaseSample().getTypeString()+delimiter+zone.getBaseBnd());
            writer.write("\r\n");
        }
    }
    
    /**
     * Numeric depth in the requested units, with the exporter's correction flags deciding whether
     * a correction is applied.
     */
    private double getSampleDepth(Well well,Sample sample,char units) throws SQLException{
    	return well.getDepth(sample,units,useCoreSampleCorrections,useCuttingSampleCorrections);
    }
    /**
     * Two formats: with useFixedDps the numeric depth is rounded to numFixedDps places, otherwise
     * the sample renders its own depth text, which may span a top and a base.
     */
    private String getSampleDepthString(Well well,Sample sample,char units) throws SQLException {
    	if (useFixedDps) {
    		double depth = getSampleDepth(well, sample, units);
    		return SB.floatString(depth,this.numFixedDps);
    	} else {
    		return sampleToStringWithCorrectedDepth(well,sample,units);
    	}
    }
    
    /**
     * Correction applies only when the sample type reports it for the current flags. Each of top
     * and base is corrected separately, and a missing one stays null. When no correction applies,
     * nulls are passed and the sample's own depths are used in its text.
     */
    private String sampleToStringWithCorrectedDepth(Well well, Sample sample, char units) throws SQLException {
    	if (sample.getType().correctDepth(useCoreSampleCorrections,useCuttingSampleCorrections)){
            Double correctedTop = sample.getTopDepth()!=null? well.getCorrectedDepth(sample.getTopDepth()):null;
            Double correctedBase = sample.getBaseDepth()!=null? well.getCorrectedDepth(sample.getBaseDepth()):null;
            return sample.toString(units, false, false, false, false, correctedTop,correctedBase);
    	} else {
            return sample.toString(units, false, false, false, false, null,null);
    	}
    }    

	/**
	 * One header, then rows for each well and each requested data type. Zone types 10 to 12 give a
	 * Top row and, unless the zone is a spot zone, a Base row, each ending with the scheme's
	 * discipline. Types 13 and 14 give one row per sequence pick. Other types write nothing.
	 */
	public void exportWellsToOWCSV(Writer writer, List<Well> wells, char units, Set<Integer> dataTypes, int interpID, SBdb db) 
	throws IOException,SQLException,SBException {
		char expUnits=units;
		String eol = "\r\n";
	    writer.write("WELL NAME"+delimiter+(writeWellcodes ? ("WELL CODE"+delimiter):"")+"ZONES"+delimiter+"DEPTH"+delimiter+"TYPE"+delimiter+"DISCIPLINE"+eol);
	    
	    for (Well well: wells) {
	    	// Units 'D' selects each well's own units. Any other value is used for every well.
	    	if (units == 'D'){
	    		expUnits=well.getWellUnits();
	    	}
	    	WellInterp interp = well.getInterp(interpID);
	    	
	    	for(Integer i: dataTypes){
		    	// A fresh empty list for each data type means the pick cases and unknown types
		    	// skip the zone block below.
		    	List<IGDIntervalZone> zones = new LinkedList();
		    	
	    		switch (i) {
	    		case 10:
	    		case 11:
	    		case 12:
			    	// Zone data types are converted to the interpretation's IGD type codes before
			    	// the list is fetched.
			    	zones = interp.getIGDList(IGDIntervalZone.dType2IGDtype(i)); 
	    			break;
	    			
	    		// Types 13 and 14 both list all of the interpretation's sequence picks, so a set
	    		// holding both writes each pick twice. Spaces in names become underscores ("Max
	    		// Flood" becomes "Max_Flood"), and pick rows leave the discipline cell out.
	    		case 13:
	    		case 14:
	    			List<SQPick> picks = interp.getSQPicks();
	    			for (SQPick pick : picks) {
	    				writer.write(well.getWellName() + delimiter);
	    				if (writeWellcodes) {
	    					writer.write(well.getWellCode() + delimiter);
	    				}
	    				writer.write(pick.getName().replace(' ', '_') + delimiter);
	    				String sampleDepth = getSampleDepthString(well, pick.getSample(), expUnits);
	    				writer.write(sampleDepth + delimiter);
	    				writer.write(pick.getSample().getTypeString() + delimiter);
	    				writer.write(eol);
	    			}
	    			break;
	    		}
	    		
		        // Null is checked as well as empty, so a missing list from getIGDList writes no
		        // rows instead of failing.
		        if (zones != null && zones.isEmpty()==false) {
				    for (IGDIntervalZone zone: zones) {
					
				    	writer.write(well.getWellName()+delimiter);
				    	if (writeWellcodes) {
				    		writer.write(well.getWellCode()+delimiter);
				    	}
				    	// A spot zone gets a single row under its bare name. Other zones get
				    	// "_Top" here and "_Base" below.
				    	writer.write(zone.toString()+(zone.isSpotZone() ? "":"_Top")+delimiter);
				    	
				    	String topSampleDepth = getSampleDepthString(well, zone.getTopSample(),expUnits);
				    	writer.write(topSampleDepth+delimiter);
				    	writer.write(zone.getTopSample().getTypeString()+delimiter);
				    	
				        // The scheme is fetched once per zone and reused for the Base row, so both
				        // rows carry the same discipline, or an empty cell when it has none.
				        IGDScheme scheme = db.getIGDScheme(zone.getSchID());
				        if (scheme.getDiscipline() != null){
				        	 writer.write(scheme.getDiscipline().getAbr(false)+eol);
				        } else {
				        	 writer.write(eol);
				        }				    	
				    	
				    	if (zone.isSpotZone()==false){
				    		writer.write(well.getWellName()+delimiter);
					    	if (writeWellcodes) {
					    		writer.write(well.getWellCode()+delimiter);
					    	}				    		
				    		writer.write(zone.toString()+"_Base"+delimiter);
				    		 
					    	String baseSampleDepth = getSampleDepthString(well, zone.getBaseSample(),expUnits);
					    	writer.write(baseSampleDepth+delimiter);
					    	writer.write(zone.getBaseSample().getTypeString()+delimiter);
					    	
					         

					        if (scheme.getDiscipline() != null){
					        	 writer.write(scheme.getDiscipline().getAbr(false)+eol);
					        } else {
					        	 writer.write(eol);
					        }				    		
				    		
				    	}
				    } 
				    
		        }
	    		    		
	    	}
	    }

	}



	/**
	 * One row per zone or environment, with top and base on the same row and the name in the last
	 * "Legend" cell. includeBnds adds a boundary column after each sample type, both in the header
	 * and in every row, so the columns stay aligned.
	 */
	public void exportFlatZonesFromWellsAsCSV(Writer writer, List<Well> wells, char units, Set<Integer> dataTypes, int interpID, boolean includeBnds)
	throws IOException,SBException, SQLException {
		String eol = "\r\n";
	    // The well-code header cell appears only when writeWellcodes is set, matching the extra
	    // cell written in each row.
	    writer.write("Well"+delimiter+(writeWellcodes ? ("Code"+delimiter):"")+"Top Sample Depth"+delimiter+"Type"+delimiter); 
	    if (includeBnds) {
		    writer.write("Boundary"+delimiter);
	    }
	    writer.write("Base Sample Depth"+delimiter+"Type"+delimiter); 
	    if (includeBnds) {
		    writer.write("Boundary"+delimiter);
	    }
	    
	    writer.write("Legend"+eol);
	    
		char expUnits = units;
		
	    for (Well well: wells) {
	    	// As in the other exports, 'D' means per-well units. expUnits is reassigned for every
	    	// well, so one well's units never carry over.
	    	if (units == 'D'){
	    		expUnits=well.getWellUnits();
	    	}
	    	WellInterp interp = well.getInterp(interpID);
	    	
	    	for(Integer i: dataTypes){
		    	List<IGDIntervalZone> zones = new LinkedList();
		    	
		    	// Data types other than zones and environments are not yet supported
	    		switch (i) {
	    		case 10:
	    		case 11:
	    		case 12:	    			
	    			// Zone types 10, 11 and 12 each read their own IGD list. Other cases leave
	    			// this list unused.
	    			zones = interp.getIGDList(IGDIntervalZone.dType2IGDtype(i)); 

				    if (zones != null && zones.isEmpty()==false) {
						for (IGDIntervalZone zone : zones) {					
							
							writer.write(well.getWellName() + delimiter);
							if (writeWellcodes) {
								writer.write(well.getWellCode() + delimiter);
							}
							String topSampleDepth = getSampleDepthString(well, zone.getTopSample(), expUnits);
							writer.write(topSampleDepth + delimiter);
							writer.write(zone.getTopSample().getTypeString() + delimiter);
							if (includeBnds) {
								writer.write(zone.getTopBnd() + delimiter);
							}

							String baseSampleDepth = getSampleDepthString(well, zone.getBaseSample(), expUnits);
							writer.write(baseSampleDepth + delimiter);
							writer.write(zone.getBaseSample().getTypeString() + delimiter);
							if (includeBnds) {
								writer.write(zone.getBaseBnd() + delimiter);
							}

							writer.write(zone.toString() + eol);
							
						}
					}
	    			break;
	    			
	    		// Environment rows have no boundary values, so with includeBnds set their
	    		// boundary cells are left empty.
	    		case 15:
	    			// Environments come from the interpretation directly, not through an IGD type
	    			// code.
	    			List<IGDIntervalEnv> envs = interp.getEnvs();
				    if (envs != null && envs.isEmpty()==false) {
						for (IGDIntervalEnv env : envs) {
					
							writer.write(well.getWellName() + delimiter);

					    	if (writeWellcodes) {
					    		writer.write(well.getWellCode() + delimiter);
					    	}
							String topSampleDepth = getSampleDepthString(well, env.getTopSample(), expUnits);
							writer.write(topSampleDepth + delimiter);
							writer.write(env.getTopSample().getTypeString() + delimiter);
							if (includeBnds) {
								// An empty cell keeps the Boundary column aligned with zone rows.
								writer.write(delimiter);
							}
					
							String baseSampleDepth = getSampleDepthString(well, env.getBaseSample(), expUnits);
							writer.write(baseSampleDepth + delimiter);
							writer.write(env.getBaseSample().getTypeString() + delimiter);
							if (includeBnds) {
								writer.write(delimiter);
							}
					
							// The environment's text fills the Legend cell.
							writer.write(env.toString() + eol);
						}
					}
		    		
		    		break;
	    		}
	    		
	    	}
	    }

	}
	
	/**
	 * This method exports to CSV wells with a column per each DataTypes request
	 * @param writer Is the writer where to export the data
	 * @param wells  The list of wells to export
	 * @param units The Units of the Depths to export
	 * @param dataTypes The DataTypes to export
	 * @param interpID The Interpretation ID to export from
	 * @param db The DataBase to consider
	 * @param includeBase Whether base sample columns are written as well
	 * @throws IOException
	 * @throws SBException
	 * @throws SQLException
	 */
	public void exportWellsToCSVWithOneColumnPerDataType(Writer writer, 
			List<Well> wells, char units, Set<Integer> dataTypes, 
			int interpID, SBdb db, boolean includeBase) 
	throws IOException,SBException, SQLException {
		String eol = "\r\n";
		// Column titles beyond the fixed well and sample columns, in the order they are added.
		// Index k here lines up with row cell k+2, or k+3 when includeBase is set.
		List<String> headers = new LinkedList();
		// Each row is [Well, top Sample, base Sample only with includeBase, one cell per header].
		// After each data type is finished, every row is padded with nulls to headers.size()+2 (or
		// +3), so a row appended later puts its cell under the newest column.
		List<List> rows = new LinkedList();
		/*******************************************************************
		 * (0) generate list of columns headers; 
		 * and (1) create row entries for each sample at each well
		 ******************************************************************/
		for (int dType: dataTypes){
			// Filled only for type 11. For the other zone types it stays empty and is given the
			// single id 0 below.
			List<Integer> schemeIDs = new LinkedList();
        	switch (dType) {
        	// Types 10 and 12 need no scheme list. They break out of the switch into the level
        	// loop below.
        	case 10:
        	case 12:
				break;
        	case 11:
    			// Collects distinct ids of every IGD type 4 scheme across all wells, so each
    			// scheme gets its own set of level columns.
    			Iterator<Well> wellIt2 = wells.iterator();
        		while (wellIt2.hasNext()){
        			Well well = wellIt2.next();
            		WellInterp interp = well.getInterp(interpID);
            		List<IGDScheme> schemes = interp.getIGDSchemes(4);   
            		for (IGDScheme scheme: schemes){
            			if (schemeIDs.contains(scheme.getID())==false){
            				schemeIDs.add(scheme.getID());
            			}
            		}
        		}
        		break;
        	
        	// Only type 14 adds picks here. Type 13 falls to the default case and adds no column.
        	case 14:
        		System.out.println("Processing sequence picks ");
    			Iterator<Well> pickWellIt = wells.iterator();
        		boolean picksUsed = false;
        		while (pickWellIt.hasNext()){
        			Well well = pickWellIt.next();
            		WellInterp interp = well.getInterp(interpID);
            		List<SQPick> picks = interp.getSQPicks();
        			System.out.println("Found: "+picks.size());
        			for (SQPick pick: picks){
        				picksUsed = true;
						// test to see if row exists for sample
						boolean sampleFound = false;
						// Rows are matched by identity: the same Well object and the same Sample
						// object, not equal depths. A match appends the name at the row's end,
						// which is the new column because every row was padded after the previous
						// data type.
						Iterator<List> rowIt = rows.iterator();
						while (rowIt.hasNext()) {
							List row = rowIt.next();
							Well rowWell = (Well) row.get(0);
							if (well != rowWell) {
								continue;
							}
							Sample rowSample = (Sample) row.get(1);
							if (pick.getSample() == rowSample) {
								// then use this row to add data type
								row.add(pick.getName());
								sampleFound = true;
								break;
							}
						}
                        
						// create a row here
						if (sampleFound == false) {
							// The new row gets one null per earlier header, so the pick name lands
							// under this data type's column.
							List newRow = new LinkedList();
							// add entries in order 
    						newRow.add(well);
							newRow.add(pick.getSample());
	        				if (includeBase){
	        					newRow.add(pick.getSample());
	        				}
	        				// One null per existing header keeps the new cell under this data
	        				// type's column. When includeBase is set, the pick's sample is also
	        				// added as the base sample.
	        				for (String header:headers){
								newRow.add(null);
	        				}
							newRow.add(pick.getName());
	                        // need to sort on depth, find location for new row
							rowIt = rows.iterator();
							int rowCount = 0;
							boolean insert = false;
							boolean wellFound = false;
							while (rowIt.hasNext()) {
								List row = rowIt.next();
								Well rowWell = (Well) row.get(0);
								if (well != rowWell){
									if (wellFound==false){
										// Not at have yet found well either before or after current well
										rowCount++;
										continue;
									} 
									// Must be past well declarations
									insert = true;
									break;
								}
								wellFound = true;
								Sample rowSample = (Sample) row.get(1);
								// The comparison is strict, so a sample at the same depth as an
								// existing row goes after it.
								if (pick.getSample().getDepth() < rowSample.getDepth()) {
									insert = true;
									break;
								}
								rowCount++;
							}
							System.out.println("Inserting sample: "+pick.getSample()+" at row: "+rowCount);
							if (insert) {
								rows.add(rowCount, newRow);
							} else {
								rows.add(newRow);
							}

						}
        			}
        		}
				// The column is added only when some well had a pick. Every row is then padded so
				// rows without a pick hold null in it.
				if (picksUsed){
					// The column title is the data type's name, looked up by its number.
					String header = SBdb.dTypeNames[dType];
					headers.add(header);
					Iterator<List> rowIt = rows.iterator();
					while (rowIt.hasNext()) {
						List row = rowIt.next();
						while (row.size() < headers.size()+ (includeBase ? 3:2)) {
							row.add(null);
						}
					}

				} 
        		// continue skips the scheme and level processing after the switch, which is only
        		// for zone types.
        		continue;
        	
        	case 16:
        		// Handled like picks, but the cell text comes from the event. It uses the units
        		// argument as given, not each well's own units.
        		System.out.println("Processing events");
    			Iterator<Well> wellIt3 = wells.iterator();
        		boolean eventsUsed = false;
        		while (wellIt3.hasNext()){
        			Well well = wellIt3.next();
            		WellInterp interp = well.getInterp(interpID);
            		List<WellEvent> evlist = interp.getEvents();   		
        			for (WellEvent event: evlist){
        				eventsUsed = true;
						// test to see if row exists for sample
						boolean sampleFound = false;
						Iterator<List> rowIt = rows.iterator();
						while (rowIt.hasNext()) {
							List row = rowIt.next();
							Well rowWell = (Well) row.get(0);
							if (well != rowWell) {
								continue;
							}
							Sample rowSample = (Sample) row.get(1);
							if (event.getSample() == rowSample) {
								// then use this row to add data type
								row.add(event.toString(true,false,false,units,true,false));
		        				// A non-empty qualifier is added to the event's cell, e.g. "X (q)".
		        				if (event.getQualifier() != null && event.getQualifier().isEmpty() == false) {
									row.set(row.size() - 1, row.get(row.size() - 1) + " (" + event.getQualifier() + ")");
		        				}
								sampleFound = true;
								break;
							}
						}
                        
						// create a row here
						if (sampleFound == false) {
							List newRow = new LinkedList();
							// add entries in order 
    						newRow.add(well);
							newRow.add(event.getSample());
	        				if (includeBase){
	        					newRow.add(event.getSample());
	        				}
	        				for (String header:headers){
								newRow.add(null);
	        				}
							// The qualifier suffix is applied to new rows as well, so events
							// render the same whether or not their sample already had a row.
							newRow.add(event.toString(true,false,false,units,true,false));
	        				if (event.getQualifier() != null && event.getQualifier().isEmpty() == false) {
								newRow.set(newRow.size() - 1, newRow.get(newRow.size() - 1) + " (" + event.getQualifier() + ")");
	        				}
	                        // need to sort on depth, find location for new row
							rowIt = rows.iterator();
							int rowCount = 0;
							boolean insert = false;
							boolean wellFound = false;
							while (rowIt.hasNext()) {
								List row = rowIt.next();
								Well rowWell = (Well) row.get(0);
								if (well != rowWell){
									if (wellFound==false){
										// Not at have yet found well either before or after current well
										rowCount++;
										continue;
									} 
									// Must be past well declarations
									insert = true;
									break;
								}
								wellFound = true;
								Sample rowSample = (Sample) row.get(1);
								if (event.getSample().getDepth() < rowSample.getDepth()) {
									insert = true;
									break;
								}
								rowCount++;
							}
							System.out.println("Inserting sample: "+event.getSample()+" at row: "+rowCount);
							if (insert) {
								rows.add(rowCount, newRow);
							} else {
								rows.add(newRow);
							}

						}
        			}
        		}
				if (eventsUsed){
					String header = SBdb.dTypeNames[dType];
					headers.add(header);
					Iterator<List> rowIt = rows.iterator();
					while (rowIt.hasNext()) {
						List row = rowIt.next();
						while (row.size() < headers.size()+ (includeBase ? 3:2)) {
							row.add(null);
						}
					}

				} 
        		continue;
        		
        	// Environments match an existing row on the top sample. With includeBase the base
        	// sample must also be the same object, so two environments sharing a top but with
        	// different bases get separate rows.
        	case 15:
        		System.out.println("Processing envs");
    			Iterator<Well> wellIt = wells.iterator();
        		boolean envUsed = false;
        		while (wellIt.hasNext()){
        			Well well = wellIt.next();
            		WellInterp interp = well.getInterp(interpID);
            		List<IGDIntervalEnv> list = interp.getEnvs();   		
        			for (IGDIntervalEnv env: list){
        				envUsed = true;
						// test to see if row exists for sample
						boolean sampleFound = false;
						Iterator<List> rowIt = rows.iterator();
						while (rowIt.hasNext()) {
							List row = rowIt.next();
							// test row for sample start and base
							Well rowWell = (Well) row.get(0);
							if (well != rowWell) {
								continue;
							}
							Sample rowSample = (Sample) row.get(1);
							Sample rowBaseSample = null;
	        				// With includeBase, index 2 holds the base sample. The instanceof
	        				// check also treats a null there as no base.
	        				if (includeBase && row.get(2) instanceof Sample){
								rowBaseSample = (Sample) row.get(2);
	        				}
							if (env.getTopSample() == rowSample 
									&& (includeBase==false||rowBaseSample==env.getBaseSample() 
										)) {
								// then use this row to add data type
								row.add(env.toString());
								sampleFound = true;
								break;
							}
						}
                        
						// create a row here
						if (sampleFound == false) {
							List newRow = new LinkedList();
							// add entries in order 
    						newRow.add(well);
							newRow.add(env.getTopSample());
	        				if (includeBase){
	        					newRow.add(env.getBaseSample());
	        				}
	        				for (String header:headers){
								newRow.add(null);
	        				}
							newRow.add(env.toString());
	                        // need to sort on depth, find location for new row
							rowIt = rows.iterator();
							int rowCount = 0;
							boolean insert = false;
							boolean wellFound = false;
							while (rowIt.hasNext()) {
								List row = rowIt.next();
								Well rowWell = (Well) row.get(0);
								if (well != rowWell){
									if (wellFound==false){
										// Not at have yet found well either before or after current well
										rowCount++;
										continue;
									} 
									// Must be past well declarations
									insert = true;
									break;
								}
								wellFound = true;
								Sample rowSample = (Sample) row.get(1);
								if (env.getTopSample().getDepth() < rowSample.getDepth()) {
									insert = true;
									break;
								}
								rowCount++;
							}
							System.out.println("Inserting sample: "+env.getTopSample()+" at row: "+rowCount);
							if (insert) {
								rows.add(rowCount, newRow);
							} else {
								rows.add(newRow);
							}

						}
        			}
        		}
				if (envUsed){
					String header = SBdb.dTypeNames[dType];
					headers.add(header);
					Iterator<List> rowIt = rows.iterator();
					while (rowIt.hasNext()) {
						List row = rowIt.next();
						while (row.size() < headers.size()+ (includeBase ? 3:2)) {
							row.add(null);
						}
					}

				} 
        		continue;
        		
        	// Any other data type adds no rows and no column.
        	default:
        		continue;
        	}
        	// zone types without schemes are processed once with scheme id 0
        	if (schemeIDs.isEmpty()) {
        		// The single id 0 lets types 10 and 12 pass once through the scheme loop.
        		schemeIDs.add(0);
        	}
         	int igdType = IGDIntervalZone.dType2IGDtype(dType);
    		for (int schID: schemeIDs){
            	// Levels run from 1 up to the type's level count. Each level that has at least one
            	// zone in any well adds one column, so a type with three used levels adds three
            	// columns.
            	for (int hier=1; hier <= IGDIntervalZone.getNHier(igdType,true); hier++){
        			System.out.println("Processing level: "+hier);
        			Iterator<Well> wellIt = wells.iterator();
	        		boolean hierUsed = false;
	        		while (wellIt.hasNext()){
	        			Well well = wellIt .next();
	            		WellInterp interp = well.getInterp(interpID);
	            		List<IGDIntervalZone> list = interp.getIGDList(igdType,schID);   
	            		
	        			System.out.println("Found: "+list.size()+" at this level.");
	        			for (IGDIntervalZone zone: list){
	        				// Only zones at the current level are placed now. Zones at other
	        				// levels are placed on their own pass.
	        				if (zone.getHier() == hier){
	        					hierUsed = true;
        						// test to see if row exists for sample
        						boolean sampleFound = false;
        						Iterator<List> rowIt = rows.iterator();
        						while (rowIt.hasNext()) {
        							List row = rowIt.next();
        							// test row for sample start and base
        							Well rowWell = (Well) row.get(0);
        							if (well != rowWell) {
        								continue;
        							}
        							Sample rowSample = (Sample) row.get(1);
        							Sample rowBaseSample = null;
    		        				if (includeBase && row.get(2) instanceof Sample){
    									rowBaseSample = (Sample) row.get(2);
    		        				}
        							// Same identity match as for environments: the top sample, and
        							// with includeBase also the base sample, must be the very
        							// objects held by the row.
        							if (zone.getTopSample() == rowSample 
        									&& (includeBase==false|| rowBaseSample == zone.getBaseSample() 
        										)) {
        								// then use this row to add data type
        								row.add(zone.toString());
        								sampleFound = true;
        								break;
        							}
        						}
                                
        						// create a row here
        						if (sampleFound == false) {
        							List newRow = new LinkedList();
        							// add entries in order 
            						newRow.add(well);
        							newRow.add(zone.getTopSample());
    		        				if (includeBase){
    		        					newRow.add(zone.getBaseSample());
    		        				}
    		        				for (String header:headers){
    									newRow.add(null);
    		        				}
        							newRow.add(zone.toString());
        	                        // need to sort on depth, find location for new row
        							rowIt = rows.iterator();
        							int rowCount = 0;
        							boolean insert = false;
        							boolean wellFound = false;
        							while (rowIt.hasNext()) {
        								List row = rowIt.next();
        								Well rowWell = (Well) row.get(0);
        								if (well != rowWell){
        									if (wellFound==false){
        										// Not at have yet found well either before or after current well
        										rowCount++;
        										continue;
        									} 
                							// Must be past well declarations
        									insert = true;
        									break;
        								}
        								wellFound = true;
        								Sample rowSample = (Sample) row.get(1);
        								if (zone.getTopSample().getDepth() < rowSample.getDepth()) {
        									insert = true;
        									break;
        								}
        								rowCount++;
        							}
        							System.out.println("Inserting sample: "+zone.getTopSample()+" at row: "+rowCount);
        							if (insert) {
        								rows.add(rowCount, newRow);
        							} else {
        								rows.add(newRow);
        							}

        						}
	        				}
	        			}
	        		}
	        		
	        		if (hierUsed){
	        			// The header joins the type name and the level name with " - ". For IGD
	        			// type 4 the scheme's name is added in brackets so columns from different
	        			// schemes can be told apart.
	        			String header = SBdb.dTypeNames[dType]+" - "+IGDIntervalZone.getHierName(IGDIntervalZone.dType2IGDtype(dType), hier);
	        			if (igdType == 4){
	        				header+=" ("+db.getIGDScheme(schID).toString()+")"; 
	        			}
	  					headers.add(header);
	  					Iterator<List> rowIt = rows.iterator();
	  					while (rowIt.hasNext()) {
	  						List row = rowIt.next();
	        				while (row.size() < headers.size()+ (includeBase ? 3:2)) {
	        					row.add(null);
	        				}
	  					}

	        		} 
            	}
        	}

		}
		/***************************************************************** 
		 * (2) Print Column Headers
		 ******************************************************************/
        writer.write("Well"+delimiter
        		+(this.writeWellcodes ? "Code"+delimiter: "")
        		+(includeBase ? "Top ":"")
        		+"Depth"+delimiter
        		+(includeBase ? "Top ":"")
        		+"Sample Type"); 
	    // The base columns are written only with includeBase, matching the extra Sample held at
	    // index 2 of every row.
	    if (includeBase){
	        writer.write(delimiter+ "Base Depth" + delimiter + " Base Sample Type");
	    }
	    // Header order matches cell order, because cells were appended and padded in the same
	    // order the headers were added.
	    for (String header:headers){
          	writer.write(delimiter+header);
	    }
		writer.write(eol);
		
		/***************************************************************** 
		 * (3) Print the Rows Hopefully already In Order ;)
		 ******************************************************************/
		char expUnits = units;
		// Each cell is written by its kind. A Well writes its name, plus the code when enabled. A
		// Sample writes two cells, depth and type. Anything else writes its text, or nothing for
		// null, then a delimiter. Rows therefore end with a trailing delimiter.
		for (List<Object> row:rows){
			for(Object obj:row ){
				if (obj instanceof Well){
					Well well = (Well) obj; 
					writer.write(well.getWellName()+delimiter);
					if (this.writeWellcodes){
						writer.write(well.getWellCode()+delimiter);
					}
			    	// The Well is always the first cell, so with 'D' the units are set before that
			    	// row's sample cells are converted.
			    	if (units == 'D'){
			    		expUnits=well.getWellUnits();
			    	}
				} else if (obj instanceof Sample) {
					Sample sample = (Sample) obj;
					Well well = (Well) row.get(0);
					String depth;
					if (this.useFixedDps){
						depth = getSampleDepthString(well, sample, expUnits);
					} else {
						// Without fixed decimal places, this export writes the plain numeric depth
						// through Double.toString, not the sample's depth text used by the other
						// exports.
						depth = Double.toString(getSampleDepth(well,sample,expUnits));
					}
					writer.write(depth+ delimiter+sample.getTypeString()+delimiter);
				} else {
					if (obj != null){
						writer.write(""+obj);
					}
					writer.write(delimiter);
				}
				
			}
			writer.write(eol);
		}
		
	}



	public boolean getUseCoreSampleCorrections() {
		return this.useCoreSampleCorrections;
	}



	/**
	 * Read by getSampleDepth and sampleToStringWithCorrectedDepth during later exports. Changing
	 * it between calls changes which depths are written.
	 */
	public void setUseCoreSampleCorrections(boolean value) {
		this.useCoreSampleCorrections = value;
	}



	public boolean getUseCuttingSampleCorrections() {
		return this.useCuttingSampleCorrections;
	}



	/**
	 * Paired with the core flag. Both are always passed together to the depth and correction
	 * calls.
	 */
	public void setUseCuttingSampleCorrections(boolean value) {
		this.useCuttingSampleCorrections = value;
	}
    
    
}
