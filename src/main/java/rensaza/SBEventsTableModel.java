/*
 * Presents a list of stratigraphic events as a seven-column Swing table and can narrow it to the
 * events of a composite standard. The model keeps the caller's list from setEvents and changes it
 * in place. filterEvents and filterClear rebuild that list from a snapshot copy taken when the
 * list was set or first filtered. The preferred-taxon column queries the synonym service under the
 * current scheme id each time the cell is read.
 */
package rensaza;

import com.stratadata.model3.taxon.SynonymService;
import com.stratadata.model3.taxon.TaxonService;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.SBEvent;
import model3.Taxon;

import util.SB;

/**
 * Table model for StrataBugs Stratigraphic events
 *
 */
class SBEventsTableModel extends AbstractTableModel{
    /**
     * This is the list passed to setEvents itself, so sorting and filtering also change the
     * caller's list.
     */
    private List<SBEvent>events = null;
    /**
     * A snapshot of all events, taken in setEvents or on the first filter; every filter starts
     * from it.
     */
    private List<SBEvent>unFilteredEvents = null;
    /**
     * Column indices; getValueAt, getColumnClass, isCellEditable and the header and width arrays
     * all follow this order.
     */
    static final int COLTYPE = 0;
    static final int COLNAME = 1;
    static final int COLABBR = 2;
    static final int COLTAXON = 3;
    static final int COLSYN = 4;
    static final int COLDISC = 5;
    static final int COLGENERATE = 6;
    
    void setEvents(List<SBEvent>events){
        this.events = events;
        if (events != null){
            // Sorted by SBEvent's natural order before the snapshot is taken, so the snapshot and
            // the shown rows share one order.
            java.util.Collections.sort(events);
            unFilteredEvents = new LinkedList<>();
            unFilteredEvents.addAll(events);
        }
    }
    private int synSchemeID = 1;
    private final TaxonService taxonService;
    private final SynonymService synonymService;
    public SBEventsTableModel(TaxonService taxonService, SynonymService synonymService){
        this.taxonService = taxonService;
        this.synonymService = synonymService;
    }
    
    public void setSynSchemeID(int synSchemeID){
        // A scheme id of 0 is replaced by the default 1.
        if (synSchemeID == 0){
            synSchemeID = 1;
        }
        this.synSchemeID = synSchemeID;
    }
    List<SBEvent>getEvents(){
        return events;
    }
    static String[] columnHeaders = new String[] {"Type", "Name", "Abbr.", "Taxon", "Pref.", "Disc.","Use to gen. top/base?"};
    /**
     * Widths pair by index with columnHeaders, so both arrays must keep the same length as the
     * column count.
     */
    static int[] columnWidths = new int[] {60,180,30,180,60,30,20};
    @Override
    public int getColumnCount() {
        return columnHeaders.length;
    }

    @Override
    public int getRowCount() {
        if (events == null){
            return 0;
        }
        return events.size();
    }
    public void setSize(int i){} //does nothing
    @Override
    public void setValueAt(Object obj, int row, int col){
        if (events == null){
            return;
        }
        SBEvent event = events.get(row);
        switch (col){
            case COLTYPE:
                break;
            case COLNAME:
                break;
            case COLABBR:
                break;
            case COLTAXON:
                break;
            case COLDISC:
                break;
            case COLGENERATE:
                 break;
            default:
                return;
        }
        
    }
    @Override
    public Object getValueAt(int row, int col) {
        if (events == null){
            return "";
        }
        Object o;
        try{
            switch (col) {
                case COLTYPE:
                    o = events.get(row).getCombinedPrefix();
                    break;
                case COLNAME:
                    o = events.get(row).getName();
                    break;
                case COLABBR:
                    o = events.get(row).getAbr();
                    break;
                case COLTAXON:
                    o = events.get(row).getTaxon();
                    break;
                case COLSYN:
                    // Rows with no taxon, or whose taxon has no preferred term in the scheme, show
                    // an empty cell.
                    Taxon taxon = events.get(row).getTaxon();
                    if (taxon != null){
                        Optional<model3.Taxon> 
                                prefTermTaxon = synonymService.getPreferredTerm(synSchemeID, 
                                taxon.getSpecID(), taxonService);
                        if (prefTermTaxon.isPresent()){
                            o = prefTermTaxon.get().toString(false,false,false);
                            break;
                        }
                    }
                    o = null;
                    break;
                case COLDISC:
                    o = events.get(row).getTaxon() != null ?
                            events.get(row).getTaxon().getDisc().getAbr(true) : "";
                    break;
                case COLGENERATE:
                    o = events.get(row).isGenerate();
                    break;
                default:
                    o = "";
                    break;
            }
        }catch(Exception e){
            o = e.getMessage();
        }
        return o;
    }
    @Override
    public Class getColumnClass(int col){
        switch (col){
            case COLTAXON: return Taxon.class;
            case COLGENERATE: return Boolean.class;
            default: return String.class;
        }
    }
    @Override
    public boolean isCellEditable(int r, int c){
        switch(c){
            // Only the generate-flag column is editable.
            case COLGENERATE: return true;
            default: return false;
        }
    }
    void setupTable(javax.swing.JTable table){
        SB.setTableHeaderBold(table);
        // Expects the table to have at least as many columns as columnHeaders; getColumn throws
        // otherwise.
        TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        for (int i = 0; i < columnHeaders.length; i++) {
            columnModel.getColumn(i).setHeaderValue(columnHeaders[i]);
            columnModel.getColumn(i).setPreferredWidth(columnWidths[i]);
        }
    }
    void filterClear(){
        // With no snapshot, no list has been set or filtered yet, so there is nothing to restore.
        if (unFilteredEvents != null){
            events.clear();
            events.addAll(unFilteredEvents);
        }
    }
    /**
     * Restores all events from the snapshot, then with include true keeps only the events held by
     * the standard, and with include false removes them; e.g. events A, B, C with B in the
     * standard leave B, or A and C. Matching is by object identity, not equals.
     */
    void filterEvents(CompositeStandard cmpStd, boolean include){
        if (events == null){
            return;
        }
        if (unFilteredEvents == null){
            unFilteredEvents = new LinkedList<>();
            unFilteredEvents.addAll(events);
        }else{
            events.clear();
            events.addAll(unFilteredEvents);
        }
        if (events.isEmpty()){
            return;
        }
        Iterator<SBEvent> it = events.iterator();
        while (it.hasNext()){
            SBEvent event = it.next();
            boolean found = false;
            for (CompositeStandardEvent cmpStdEv:cmpStd.getEvents(true)){
                if (cmpStdEv.getEvent() == event){
                    found = true;
                    break;
                }
            }
            if (!found && include){
                it.remove();
            }else if (found && !include){
                it.remove();
            }
        }
    }
}
