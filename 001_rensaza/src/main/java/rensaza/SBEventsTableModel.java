/*
 * Backs a JTable that lists events, one row each, with columns for prefix type, name,
 * abbreviation, taxon, the taxon's discipline and a generate flag. setEvents sorts the given list
 * and keeps both that list and a snapshot copy of it. filterEvents rebuilds the shown list from
 * the snapshot before keeping or dropping the events of a composite standard, and filterClear puts
 * the snapshot back. Filtering changes the same list object that was passed to setEvents, so
 * whoever holds that list sees the change. setupTable applies the static headers and widths to a
 * table that uses this model.
 */
package rensaza;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.SBEvent;
import model3.Taxon;

import util.SB;

/** Model for table of events and event standards */
class SBEventsTableModel extends AbstractTableModel  {
    private List<SBEvent> events = null;
    private List<SBEvent> unFilteredEvents = null;
    /**
     * Column indexes, which also index columnHeaders and columnWidths, so all three must stay in
     * step.
     */
    static final int COLTYPE = 0;
    static final int COLNAME = 1;
    static final int COLABBR = 2;
    static final int COLTAXON = 3;
    static final int COLDISC = 4;
    static final int COLGENERATE = 5;

    void setEvents(List<SBEvent> events) {
        // Sorting comes before the snapshot is taken, so filterClear restores the sorted order.
        if (events != null)
            Collections.sort(events);
        this.events = events;
        if (events != null) {
            unFilteredEvents = new LinkedList<>();
            unFilteredEvents.addAll(events);
        }
    }
    
    List<SBEvent> getEvents() {
        return events;
    }
        
    static String[] columnHeaders = {"Type", "Name", "Abbr.", "Taxon", "Disc.", "Use to gen. top/base?"};
    static int[] columnWidths = {60, 180, 30, 180, 30, 20};
    @Override public int getColumnCount() {return columnHeaders.length;}
    @Override public int getRowCount() {    
        if (events == null)
            return 0;
        else
            return events.size();
    }
    
    public void setSize(int i) {
        
    }
    
    @Override public void setValueAt(Object obj, int row, int col)
    {     
        if (events == null)
            return;
        SBEvent event = events.get(row);

    }
      
    @Override public Object getValueAt(int row, int col) {    
        if (events == null)
            return "";
        try {
            switch (col) {
                case COLTYPE:
                    return events.get(row).getCombinedPrefix();  
                case COLNAME:
                    return events.get(row).getName();
                case COLABBR:
                    return events.get(row).getAbr();
                case COLTAXON:
                    return events.get(row).getTaxon();
                case COLDISC:
                    // Blank for an event with no taxon, rather than failing on the null taxon.
                    return events.get(row).getTaxon()!=null?events.get(row).getTaxon().getDisc().getAbr(true):"";
                case COLGENERATE:
                    return events.get(row).isGenerate();
            }
        } catch (Exception e) {
            // Any failure while reading a cell shows the exception message as the cell text, so
            // table painting carries on.
            return e.getMessage();
        }
        return "";
    }
    
    @Override public Class getColumnClass(int col) {
        switch (col) {
            case COLTAXON:
                return Taxon.class;
            case COLGENERATE:
                // Boolean lets JTable's default renderer and editor show this column as a check
                // box.
                return Boolean.class;
        }
        return String.class;
    }
    
    @Override   public boolean isCellEditable(int r, int c) {
        switch (c) {
            case COLGENERATE:
                return true;
            default:
                 return false;
        }

    }
    
    /**
     * Expects the table's column model to hold at least as many columns as columnHeaders, in model
     * order.
     */
    void setupTable(JTable table) {
        SB.setTableHeaderBold(table);
        TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        for (int i = 0; i < columnHeaders.length; i++) {
            columnModel.getColumn(i).setHeaderValue(columnHeaders[i]);
            columnModel.getColumn(i).setPreferredWidth(columnWidths[i]);
        }
    }
    
    /** restore the events list to its unfiltered contents */
    void filterClear() {
        if (unFilteredEvents != null) {
            events.clear();
            events.addAll(unFilteredEvents);
        }
    }    
    /** filter the events based on comp std: keep only the ones in the standard if include, else remove them */
    void filterEvents(CompositeStandard cmpStd, boolean include) {
        if (events == null)
            return;
        // The first filter with no snapshot takes one now; later calls reset to the snapshot
        // first, so the result depends only on this call's standard and flag and filters never
        // stack.
        if (unFilteredEvents == null) {
            unFilteredEvents = new LinkedList<>();
            unFilteredEvents.addAll(events);
        } else {
            events.clear();
            events.addAll(unFilteredEvents);
        }
        if (events.isEmpty())
            return;
        Iterator<SBEvent> it = events.iterator();
        while (it.hasNext()) {
            SBEvent event = it.next();
            boolean found = false;
            for (CompositeStandardEvent cmpStdEv : cmpStd.getEvents(true)){
                // Matching is by identity, so only the same SBEvent instance counts. Example: rows
                // A, B and C with a standard holding B leave only B when include is true, and A
                // and C when it is false.
                if (cmpStdEv.getEvent() == event) {
                    found = true;
                    break;
                }
            }
            if (!found && include)
                it.remove();
            else if (found && !include)
                it.remove();
        }
    }
}
