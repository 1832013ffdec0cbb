/*
 * Supplies a Swing table model for a list of well events, where each column is a SimpleTableColumn
 * that pairs a title, a default width and a value class with a getter that reads one event. The
 * row index picks the event and the column index picks the getter, so the columns list alone fixes
 * column count, titles, widths, classes and order. setupTable installs renderers for sample and
 * date cells, binds Ctrl+C to copy the selected rows as tab-separated text, and then restores the
 * saved column order. Depths are converted from metres to the current units each time a cell is
 * read.
 */
package rensaza;

import com.stratadata.model3.event.EventContext;
import com.stratadata.model3.scheme.Confidence;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import rensaza.table.DateRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SampleRenderer;
import rensaza.table.SimpleTableColumn;

import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellEvent;

import com.stratadata.util.depth.DepthUtils;
import util.SB;

public class EventsTableModel extends TableModelSB {

    
    /**
     * Rows of the table; while this is null the model reports zero rows and null cells.
     */
    List<WellEvent> events = null;
    /**
     * Display depth unit code, starting as metres; the error columns read it on every cell lookup,
     * so a change shows on the next repaint.
     */
    private char units = 'M';   
    /**
     * Converts the lower error from metres to the current units, keeps two decimals and adds a
     * leading minus sign; an event without this error gives a null cell.
     */
    private SimpleTableColumn<WellEvent> errorMinusColumn = 
            new SimpleTableColumn<>("Error -", 22, String.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                    if (event.getErrMinus() != null) {
                        return "-"+SB.floatString(DepthUtils.convFromM(
                                 event.getErrMinus(), units),2);
                    }
                    return null;
                }
    });

    /**
     * Returns the Sample object itself, so the table draws it with the renderer registered for
     * Sample.class in setupTable.
     */
    private SimpleTableColumn<WellEvent> sampleColumn = 
            new SimpleTableColumn<>("Sample", 55, Sample.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                    return event.getSample();
                }
    });
    
    /**
     * Works like the minus column but with a plus sign; sitting after Sample puts the sample
     * between its two error bounds.
     */
    private SimpleTableColumn<WellEvent> errorPlusColumn = 
            new SimpleTableColumn<>("Error +", 20, String.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                    if (event.getErrPlus() != null) {
                        return "+"+SB.floatString(DepthUtils.convFromM(event.getErrPlus(), units),2);
                    }
                    return null;
                }
    });
    
    private SimpleTableColumn<WellEvent> typeColumn = 
            new SimpleTableColumn<>("Event Type", 55, String.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                    return event.getTypeObj().toStringStandalone(EventContext.WELL); 
                }
    });
  
    private SimpleTableColumn<WellEvent> eventAbrColumn = 
            new SimpleTableColumn<>("Abr.", 40, String.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                    return event.getEvent().getAbr(); 
                }
    });
    
    private SimpleTableColumn<WellEvent> eventColumn = 
            new SimpleTableColumn<>("Event Name", 120, String.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                    return event.getEvent().toString(event.getTypeObj(), true, false, false); 
                }
    });
     
    private SimpleTableColumn<WellEvent> qualifierColumn = 
            new SimpleTableColumn<>("Qualifier", 45, String.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                    return event.getQualifier(); 
                }
    });
      
    private SimpleTableColumn<WellEvent> disciplineColumn = 
            new SimpleTableColumn<>("Discipline", 35, String.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                   char discID = event.getDiscID(); 
                   // A discipline ID of zero means none is set, so the cell is empty and no lookup
                   // is made.
                   if (discID != 0) {
                       return SBdb.getDiscAbr(discID);
                   }
                   return "";
                }
    });
      
    private SimpleTableColumn<WellEvent> commentsColumn = 
            new SimpleTableColumn<>("Comments", 100, String.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                   return event.getComments(); 
                }
    });
     
    private SimpleTableColumn<WellEvent> confidenceColumn = 
            new SimpleTableColumn<>("Confidence", 45, Confidence.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                   return event.getConfidence(); 
                }
    });
      
    private SimpleTableColumn<WellEvent> modifiedByColumn = 
            new SimpleTableColumn<>("Mod. By", 30, String.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                   return event.getModifierAbr(); 
                }
    });
      
    /**
     * Declared as Date so the DateRenderer installed in setupTable draws these cells.
     */
    private SimpleTableColumn<WellEvent> modifiedOnColumn = 
            new SimpleTableColumn<>("Modified", 30, Date.class, new IGetValue<WellEvent>() {
                @Override
                public Object getValue(WellEvent event) {
                   return event.getModified(); 
                }
    });
    
    /**
     * List order is the model column order. It is a mutable ArrayList so a subclass can insert
     * columns, as the corrected-depth subclass does at index 2.
     */
    List<SimpleTableColumn<WellEvent>> columns =
            new ArrayList<>(Arrays.asList(
                errorMinusColumn,
                sampleColumn,
                errorPlusColumn,
                typeColumn,
                eventAbrColumn,
                eventColumn,
                qualifierColumn,
                disciplineColumn,
                commentsColumn,
                confidenceColumn,
                modifiedByColumn,
                modifiedOnColumn
            ));
    
    /**
     * Declared after units, so it is built with the initial unit already set.
     */
    private SampleRenderer sampleRenderer = new SampleRenderer(units);   
    
    /**
     * Replaces the row list with the list passed in. The well argument is not used here; the
     * corrected-depth subclass overrides this method to keep it.
     */
    public void setEvents(List<WellEvent> events, Well well) {
        this.events = events;
    }
    
    @Override
    void setUnits(char units) {
        // Does nothing when the unit is unchanged; otherwise the sample renderer is kept in step
        // with the error columns.
        if (this.units != units) {
            this.units = units;
            if (sampleRenderer != null) {
                sampleRenderer.setUnits(units);
            }
        }
    }
    
    public char getUnits() {
        return units;
    }
    
    @Override
    public int getColumnCount() {
        return columns.size();
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        if (events == null) {
            return null;
        }
        // Both indexes are model indexes: row indexes the events list directly and col indexes the
        // columns list.
        WellEvent event = events.get(row);
        SimpleTableColumn<WellEvent> _col = columns.get(col);
        return _col.getValueFromRow(event);
    }
        
    @Override
    public Class getColumnClass(int col) {
        // The class reported here decides which default renderer JTable picks, so it has to match
        // the classes registered in setupTable.
        SimpleTableColumn<WellEvent> _col = columns.get(col);
        return _col.getValueClass();
    }
    
    @Override
    public int getRowCount() {
        if (events == null) {
            return 0;
        }
        return events.size();
    }
    
    @Override
    public void setupTable(final JTable table, SBdb sbdb) {
        init(table, sbdb);
      
        table.setDefaultRenderer(Sample.class, sampleRenderer);
        table.setDefaultRenderer(Date.class, new DateRenderer());

        ActionListener copyAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!(e.getSource() instanceof JTable)) {
                    return;
                }
                JTable table = (JTable) e.getSource();
                // Only the Copy command registered below is handled, and events whose source is
                // not a JTable are ignored.
                if (e.getActionCommand().compareTo("Copy")==0) {
                    StringBuilder sbf = new StringBuilder();
                    // Copy the selected rows as tab-separated text
                    int[] rows = table.getSelectedRows();
                    // Selected rows are view rows, and table.getValueAt takes view indexes, so the
                    // copied text follows the on-screen row and column order. A null cell is
                    // appended as the text null. Two selected rows of three columns give a, tab,
                    // b, tab, c, newline, twice.
                    for (Integer i : rows) {

                        for (int j = 0 ; j < getColumnCount() ; j++) {
                            sbf.append(table.getValueAt(i,j));
                            if (j < getColumnCount()-1) {
                                sbf.append("\t");
                            }
                        }
                        sbf.append("\n");
                    }
                    // The same selection object is passed as both the clipboard contents and its
                    // owner.
                    StringSelection stsel = new StringSelection(sbf.toString());
                    Toolkit.getDefaultToolkit().getSystemClipboard().
                            setContents(stsel, stsel);
                }
            } 
        };
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.CTRL_MASK, false);
        // Ctrl+C is bound only while the table has focus.
        table.registerKeyboardAction(copyAction, "Copy", copy, JComponent.WHEN_FOCUSED);
        // Restore the saved column order.
        restoreColumnOrder(table);
    }

    @Override
    public String[] getColumnTitles() {
        // Built from the same columns list as getColumnClass and getValueAt, so titles stay
        // aligned with them by index; the widths below are built the same way.
        String[] titles = new String[columns.size()];
        for (int i = 0 ; i < columns.size() ; i++) {
            titles[i] = columns.get(i).getTitle();
        }
        return titles;
    }
    
    @Override
    public int[] getDefaultColumnWidths() {
        int[] widths = new int[columns.size()];
        for (int i = 0 ; i < columns.size() ; i++) {
            widths[i] = columns.get(i).getDefaultWidth();
        }
        return widths;
    }

    @Override
    public String getPrefString() {
        // Fixed key strings for this model's saved table settings; the corrected-depth subclass
        // returns its own keys, so the settings of the two tables stay apart.
        return "TMEVENTS";
    }

    @Override
    public String getPrefOrderString() {
        return "TOEVENTS";
    }

    @Override
    public String getAutoResizeString() {
        return "TAREVENTS";
    }
    
}
