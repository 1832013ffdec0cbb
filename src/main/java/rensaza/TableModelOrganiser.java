/*
 * Lists workspace wells as rows. Column 0 holds the well itself, and each further column holds the
 * well's data monitor for one data type at the current units and interpretation ID. The visible
 * columns come from setDataTypes, which keeps only types up to 27 that are interpretation types
 * when an interpretation header is set, or non-interpretation types otherwise. getColumnType
 * applies the same filter in the same set iteration order, so visible column n maps to the nth
 * accepted type. setInterp alone does not rebuild columns; setDataTypes must be called again for
 * the new filter to take effect.
 */
package rensaza;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import model3.InterpHdr;
import model3.SBdb;
import model3.WsWell;

import util.SB;
import util.SBException;
import util.status.DTMonitor;
import util.status.DTMonitorRenderer;
import util.status.SbugsStatus;
import util.status.SbugsStatusRenderer;

public class TableModelOrganiser extends AbstractTableModel {

    private static final int ROW_HEIGHT = 20;
    
    List<WsWell> wsWells = null;
    /**
     * Passed unchanged to getDataMonitor for every data cell.
     */
    char units = 'D';
    private InterpHdr interpHdr = null;
    
    // holds data type IDs of the currently visible columns
    private Set<Integer> dataTypes = null;
    
    @Override
    public int getColumnCount() {
        // Counts every type in the set, including filtered ones, so the model may report more
        // columns than the view columns added by setDataTypes.
        if( dataTypes == null )
            return 1; // well name is a column
        return dataTypes.size() + 1;
    }
    
    @Override
    public int getRowCount() {
        if( wsWells == null )
            return 0;
        return wsWells.size();
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        if( wsWells == null )
            return "";
        try {
            switch( col ) {
                case 0:
                    return wsWells.get(row);
                default:
                    // Without an interpretation header, 0 is passed as the interpretation ID.
                    return wsWells.get(row).getDataMonitor(getColumnType(col), units,
                            interpHdr != null ? interpHdr.getInterpID() : 0);
            }
        } catch( SQLException | SBException e ) {
            // Failures are printed and returned as the cell value, so the message appears in place
            // of the monitor.
            System.out.println(e.getMessage());
            return e.getMessage();
        }
    }
    
    // map visible column to data type ID
    int getColumnType(int column) throws SBException {
        int columnType = 0;
        int nColumn = 0;
        for( Integer dataType : dataTypes )
            if ( dataType <= 27 && ( interpHdr == null && !SBdb.isInterpDataType( dataType ) ||
                    interpHdr != null && SBdb.isInterpDataType(dataType) ) ) { // show only interp or non-interp data types
                nColumn++;
                if( column == nColumn ) {
                    columnType = dataType;
                    break;
                }
            }
        return columnType;
    }
    
    @Override 
    public Class getColumnClass( int col ) {
        if( col == 0 )
            return SbugsStatus.class;
        return DTMonitor.class;
    }
    
    /**
     * Registers renderers by class, matching getColumnClass, and disables header dragging so the
     * well column stays first.
     */
    void setupTable(JTable jTableOrg) {
        SB.setTableHeaderBold(jTableOrg);
        jTableOrg.setDefaultRenderer(DTMonitor.class, new DTMonitorRenderer());
        jTableOrg.setDefaultRenderer(SbugsStatus.class, new SbugsStatusRenderer());
        jTableOrg.setRowHeight(ROW_HEIGHT);
        jTableOrg.getTableHeader().setReorderingAllowed(false);
    }
    
    void setInterp(InterpHdr hd) {
        interpHdr = hd;
    }
    
    void setDataTypes(JTable jTableOrg, Set<Integer> dataTypes) {
        this.dataTypes = dataTypes;
        // Column 0 is kept and relabelled, and every other view column is removed before the new
        // set is added.
        jTableOrg.getColumnModel().getColumn(0).setHeaderValue("Well/Outcrop");
        // remove previous dataTypes
        while( jTableOrg.getColumnCount() > 1 ) {
            TableColumn column = jTableOrg.getColumnModel().getColumn(1);
            jTableOrg.removeColumn(column);
        }
        if( dataTypes == null )
            return;
        int nColumns = 1; // well name is a column
        for( int dataType : dataTypes ) {
            try {
                // Types above 27 are not given a column because dTypeNames is indexed by type.
                // getColumnType applies the same limit.
                if( dataType > 27 )
                    System.out.println("Can't add data type in OrganiserTableModel: "
                            + dataTypes);
                else
                if ( interpHdr == null && !SBdb.isInterpDataType( dataType ) ||
                        interpHdr != null && SBdb.isInterpDataType(dataType)) { // show only interp or non-interp data types
                    // nColumns advances only for columns actually added, matching the count in
                    // getColumnType, so each column's model index resolves to its own data type.
                    TableColumn column = new TableColumn(nColumns++);
                    column.setHeaderValue(SBdb.dTypeNames[dataType]);
                    column.setPreferredWidth(90);
                    jTableOrg.addColumn(column);
                }
            } catch( SBException ex ) {
                ex.printStackTrace();
                System.out.println("Can't add data type in OrganiserTableModel: " + dataTypes);
            }
        }
    }
    
}
