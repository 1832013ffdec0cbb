/*
 * Pivots a flat list of well data summary records into a grid. Each distinct combination of well,
 * optional code and version, and top (and optionally base) depth and sample type becomes one row.
 * Each distinct combination of data type, pick type and scheme becomes one column. Records are
 * grouped into a map keyed by two inner key classes, whose equals and hashCode decide the
 * grouping. Both key sets are then sorted and written as one header row followed by data rows.
 */
package rensaza.io.welldata;

import com.stratadata.util.depth.DepthUnits;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import model3.SBdb;

import org.apache.commons.lang3.ObjectUtils;

import util.CompareUtils;
import util.SBException;
import util.gridwriter.GridSheet;

public class GridHelperOneColumnPerDataType { 
    /**
     * Populates a GridSheet with data from WellDataSummaryRecords
     */
    public Object[][] populateGridOneColumnPerType(GridSheet gb, List<WellDataSummaryRecord> records, boolean includeWellCode, boolean includeVersionName, boolean includeBase, char units) throws  SBException, SQLException{
               //Read the records into a Map<RowHeader,Map<ColumnHeader,String>>
        //This makes it easier to find and match the values later.
        //Also create the list of ColumnHeaders
        Map<RowHeader,Map<ColumnHeader,String>> rowData = new HashMap<RowHeader,Map<ColumnHeader,String>>();
        // Every column key seen in any record, so every row is written against the same column
        // list.
        Set<ColumnHeader> allHeaders = new HashSet<ColumnHeader>();
        
        for(WellDataSummaryRecord rec: records){
            // Fields that are not selected stay null in the row key, so records differing only in
            // them fall into the same row.
            RowHeader rowHeader = buildRowHeader(rec,includeBase, includeWellCode, includeVersionName);
            ColumnHeader header = new ColumnHeader(rec);
            
            if(!rowData.containsKey(rowHeader)){
                rowData.put(rowHeader, new HashMap<ColumnHeader,String>());
            }
            Map<ColumnHeader,String> headerValues = rowData.get(rowHeader);
            
            String newValue;
            // Several records for one row and column are joined in record order, e.g. values 'A'
            // then 'B' give 'A, B'.
            if(headerValues.containsKey(header)){
                newValue = headerValues.get(header)+", "+rec.getValue();
            } else{
                newValue = rec.getValue();
            }
            headerValues.put(header, newValue);
            allHeaders.add(header);
        }
        
        List<RowHeader> rowHeaders = new ArrayList<RowHeader>(rowData.keySet());
        // Rows and columns are ordered by the key classes' compareTo, so output order does not
        // depend on HashMap iteration.
        Collections.sort(rowHeaders);
        
        List<ColumnHeader> sortedHeaders = new ArrayList<ColumnHeader>(allHeaders);
        Collections.sort(sortedHeaders);
        
        //Now that the data has been read in, it can be written into the GridSheet
        gb.addRow(new Object[]{"Well"});
        if(includeWellCode){
            gb.append(new Object[]{"Code"});
        }
        if(includeVersionName){
            gb.append(new Object[]{"Version"});
        }
        DepthUnits u = DepthUnits.getUnits(units);
        if(includeBase){
            gb.append(new Object[]{"Top Depth ("+u.getAbr()+")","Top Sample Type","Base Depth ("+u.getAbr()+")","Base Sample Type"});
        } else{
            gb.append(new Object[]{"Depth ("+u.getAbr()+")","Sample Type"});
        }
        
        for(ColumnHeader h: sortedHeaders){
            gb.append(new Object[]{h.getText()});
        }
        
        for(RowHeader row: rowHeaders){
            gb.addRow();
            gb.append(new Object[]{row.well});
            if(includeWellCode){
                gb.append(new Object[]{row.wellCode});
            }
            if(includeVersionName){
                gb.append(new Object[]{row.version});
            }
            // Without base columns, only top depth and type are written, matching the two-column
            // header.
            gb.append(new Object[]{row.topDepth,row.topType});
            if(includeBase){
                gb.append(new Object[]{row.baseDepth,row.baseType});
            }
            Map<ColumnHeader,String> rowValues = rowData.get(row);
            
            for(ColumnHeader header: sortedHeaders){
                // A missing value still gets an empty append, so later values stay under their own
                // headers.
                if(rowValues.containsKey(header)){
                    gb.append(new Object[]{rowValues.get(header)});
                } else{
                    gb.append();
                }
            }
        }
        
        return gb.getObjectArray();
    }
    
    /**
     * Used to uniquely identify the columns in a worksheet
     */
    private class ColumnHeader implements Comparable<ColumnHeader>{
        int dataType;
        SummaryPickType pick;
        
        public ColumnHeader(WellDataSummaryRecord record) {
            dataType = record.getDataType();
           // Data types 16 and 14 never carry a pick, so their records with different picks share
           // one column.
           if(record.getDataType() != 16 && record.getDataType() != 14){
               pick = record.getPickType();
           }
           // Only data type 11 separates columns by scheme.
           if(record.getDataType() == 11){
               scheme = record.getScheme();
           }
        }
        
        /**
         * Field initializers run before the constructor body, so this null does not undo the
         * scheme set above.
         */
        String scheme = null;
        
       public String getText(){
            // dataType is used as an index into SBdb.dTypeNames; the pick name follows after ' - '
            // and the scheme in brackets, e.g. 'Name - Pick (Scheme)'.
            String headerText = SBdb.dTypeNames[dataType];
            if(pick != null){
                headerText = headerText+" - "+pick.getName();
            }
            if(scheme != null){
                headerText = headerText+" ("+scheme+")";
            }
            return headerText;
        }

        @Override
        public int compareTo(ColumnHeader o) {
            int result = ObjectUtils.compare(dataType, o.dataType);
            if(result == 0){
                if(pick!= null && o.pick != null){
                    result = ObjectUtils.compare(pick.getSortOrder(),o.pick.getSortOrder());
                } else if(pick == null){
                    result = 1;
                } else if(o.pick == null){
                    result = -1;
                }
            }
            if(result == 0){
                result = ObjectUtils.compare(scheme, o.scheme);
            }
            return result;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 59 * hash + this.dataType;
            hash = 59 * hash + Objects.hashCode(this.pick);
            hash = 59 * hash + Objects.hashCode(this.scheme);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ColumnHeader other = (ColumnHeader) obj;
            if (this.dataType != other.dataType) {
                return false;
            }
            if (!Objects.equals(this.scheme, other.scheme)) {
                return false;
            }
            if (!Objects.equals(this.pick, other.pick)) {
                return false;
            }
            return true;
        }
       
    }
    
    /**
     * Copies only the selected identity fields into a new row key; unselected ones stay null.
     */
    private RowHeader buildRowHeader(WellDataSummaryRecord rec, boolean includeBase, boolean includeWellCode, boolean includeVersionName){
        RowHeader rowHeader = new RowHeader();
            rowHeader.well = rec.getWellName();
            if(includeWellCode){
                rowHeader.wellCode = rec.getWellCode();
            }
            if(includeVersionName){
                rowHeader.version = rec.getVersionName();
            }
            if(rec.getTopSample() != null){
                rowHeader.topDepth = rec.getTopSample().getDepth();
                rowHeader.topType = rec.getTopSample().getType();
            }
            // Without base columns, a record with no top sample takes its base sample's depth and
            // type into the top slot, so it still shows a depth; with base columns, top and base
            // stay apart.
            if(rowHeader.topDepth==null&&rowHeader.topType==null&&!includeBase && rec.getBaseSample() != null){
                rowHeader.topDepth = rec.getBaseSample().getDepth();
                rowHeader.topType = rec.getBaseSample().getType();
            }
            if(rec.getBaseSample() != null && includeBase){
                rowHeader.baseDepth = rec.getBaseSample().getDepth();
                rowHeader.baseType = rec.getBaseSample().getType();
            }
            return rowHeader;
    }
    
    /**
     * Used to uniquely identify the rows in a worksheet
     */
    private class RowHeader implements Comparable<RowHeader >{
        String well = null;
        String wellCode = null;
        String version = null;
        Double topDepth = null;
        String topType = null;
        Double baseDepth = null;
        String baseType = null;

        @Override
        public int compareTo(RowHeader other) {
            int result = CompareUtils.compareToStringAsLower(well, other.well);
            if(result == 0){
                result = CompareUtils.compareToStringAsLower(wellCode, other.wellCode);
            }
            if(result == 0){
                result = CompareUtils.compareToStringAsLower(version, other.version);
            }
            if(result == 0){
                result = CompareUtils.compareNullableDoubles(topDepth, other.topDepth);
            }
            if(result == 0){
                result = CompareUtils.compareNullableDoubles(baseDepth, other.baseDepth);
            }
            if(result == 0){
                result = CompareUtils.compareToStringAsLower(topType, other.topType);
            }
            if(result == 0){
                result = CompareUtils.compareToStringAsLower(baseType, other.baseType);
            }
            return result;
        }
        
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 19 * hash + Objects.hashCode(this.well);
            hash = 19 * hash + Objects.hashCode(this.wellCode);
            hash = 19 * hash + Objects.hashCode(this.version);
            hash = 19 * hash + Objects.hashCode(this.topDepth);
            hash = 19 * hash + Objects.hashCode(this.topType);
            hash = 19 * hash + Objects.hashCode(this.baseDepth);
            hash = 19 * hash + Objects.hashCode(this.baseType);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final RowHeader other = (RowHeader) obj;
            if (!Objects.equals(this.well, other.well)) {
                return false;
            }
            if (!Objects.equals(this.wellCode, other.wellCode)) {
                return false;
            }
            if (!Objects.equals(this.version, other.version)) {
                return false;
            }
            if (!Objects.equals(this.topType, other.topType)) {
                return false;
            }
            if (!Objects.equals(this.baseType, other.baseType)) {
                return false;
            }
            if (!Objects.equals(this.topDepth, other.topDepth)) {
                return false;
            }
            if (!Objects.equals(this.baseDepth, other.baseDepth)) {
                return false;
            }
            return true;
        }
    }
}
