/*
 * Supplies a Swing table model that lists well events, with one row per WellEvent and one column
 * object per field. Each column is a SimpleTableColumn whose IGetValue callback pulls a single
 * value from an event. getValueAt, getColumnClass, getColumnTitles and getDefaultColumnWidths all
 * index the same columns list, so the order of that list is the table's column order, and a
 * subclass can insert columns into it before setup. setEvents supplies the rows, and setUnits
 * changes the depth unit that the error columns and the sample renderer use. setupTable attaches
 * renderers and a Ctrl+C copy action to a JTable, then calls restoreColumnOrder.
 */
package rensaza;

import com.stratadata.model3.event.EventContext;
import com.stratadata.model3.scheme.Confidence;
import com.stratadata.model3.taxon.SynonymService;
import com.stratadata.model3.taxon.TaxonService;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import rensaza.table.DateRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SampleRenderer;
import rensaza.table.SimpleTableColumn;

import model3.SBdb;
import model3.Sample;
import model3.Taxon;
import model3.Well;
import model3.WellEvent;

import util.SB;

public class EventsTableModel extends TableModelSB {

    /**
     * Stays null until setEvents is called; while it is null, getRowCount reports 0 and getValueAt
     * returns null.
     */
    List<WellEvent> events = null;
    /**
     * Unit code passed to DepthUnits.getUnits by the error columns each time a cell is fetched, so
     * a change affects the next values read.
     */
    private char units = 'M';
    /**
     * Scheme id that prefColumn passes to Taxon.getPreferred; setSynSchemeID replaces 0 with 1, so
     * 0 is never stored.
     */
    private int synSchemeID = 1;
    private final TaxonService taxonService;
    private final SynonymService synonymService;

    public EventsTableModel(TaxonService taxonService, SynonymService synonymService) {
        this.taxonService = taxonService;
        this.synonymService = synonymService;
    }

    /**
     * Any value other than 0, including a negative one, is stored unchanged.
     */
    public void setSynSchemeID(int synSchemeID) {
        if (synSchemeID == 0) {
            synSchemeID = 1;
        }
        this.synSchemeID = synSchemeID;
    }

    public int getSynSchemeID() {
        return synSchemeID;
    }

    /**
     * Converts getErrMinus with DepthUtils.convFromM into the current units, formats it with
     * SB.floatString and argument 2, then prefixes "-". A null error gives an empty cell.
     */
    private SimpleTableColumn<WellEvent> errorMinusColumn = new SimpleTableColumn<>("Error -", 22, String.class,
            new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            if (event.getErrMinus() != null) {
                return "-" + SB.floatString(DepthUtils.convFromM(event.getErrMinus().doubleValue(), DepthUnits.getUnits(units)), 2);
            }
            return null;
        }

    });

    /**
     * Declared with Sample.class so that setupTable's default renderer for Sample draws this cell.
     */
    private SimpleTableColumn<WellEvent> sampleColumn = new SimpleTableColumn<>("Sample", 55, Sample.class,
            new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            return event.getSample();
        }
    });

    /**
     * Mirrors the Error - column, but uses getErrPlus and a "+" prefix.
     */
    private SimpleTableColumn<WellEvent> errorPlusColumn = new SimpleTableColumn<>("Error +", 20, String.class,
            new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            if (event.getErrPlus() != null) {
                return "+" + SB.floatString(DepthUtils.convFromM(event.getErrPlus().doubleValue(), DepthUnits.getUnits(units)), 2);
            }
            return null;
        }
    });

    private SimpleTableColumn<WellEvent> typeColumn = new SimpleTableColumn<>("Event Type", 55, String.class,
            new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            return event.getTypeObj().toStringStandalone(EventContext.WELL);
        }
    });

    private SimpleTableColumn<WellEvent> eventAbrColumn = new SimpleTableColumn<>("Abr.", 40, String.class,
            new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            return event.getEvent().getAbr();
        }
    });

    private SimpleTableColumn<WellEvent> eventColumn = new SimpleTableColumn<>("Event Name", 120, String.class,
            new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            return event.getEvent().toString(event.getTypeObj(), true, false, false);
        }
    });

    /**
     * The preferred name of the event's taxon under synSchemeID. A missing taxon or missing
     * preferred name gives null. Any exception is logged and also yields null, so one bad taxon
     * blanks only its own cell and does not stop the table from rendering.
     */
    private SimpleTableColumn<WellEvent> prefColumn = new SimpleTableColumn<>("Pref.", 30, String.class,
            new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            Taxon taxon = event.getEvent().getTaxon();
            try {
                if (taxon == null || taxon.getPreferred(synSchemeID) == null) {
                    return null;
                }
                return taxon.getPreferred(synSchemeID).toString(false, false, false);
            } catch (Exception e) {
                Logger.getLogger(EventsTableModel.class.getName()).log(Level.WARNING, "Error getting preferred names", e);
            }
            return null;
        }

    });

    private SimpleTableColumn<WellEvent> qualifierColumn = new SimpleTableColumn<>("Qualifier", 30, String.class,
            new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            return event.getQualifier();
        }

    });

    private SimpleTableColumn<WellEvent> disciplineColumn = new SimpleTableColumn<>("Discipline", 20, String.class,
            new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            // A char value of 0 means no discipline and produces an empty string; any other value
            // is looked up with SBdb.getDiscAbr.
            char discID = event.getDiscID();
            if (discID != 0) {
                return SBdb.getDiscAbr(discID);

            }
            return "";
        }
    });

    private SimpleTableColumn<WellEvent> commentsColumn = new SimpleTableColumn<>("Comments", 100, String.class,
            new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            return event.getComments();
        }
    });

    private SimpleTableColumn<WellEvent> confidenceColumn = new SimpleTableColumn<>("Confidence", 45, Confidence.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            return event.getConfidence();
        }
    });

    private SimpleTableColumn<WellEvent> modifiedByColumn = new SimpleTableColumn<>("Mod. By", 30, String.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            return event.getModifierAbr();
        }

    });

    /**
     * Declared with Date.class so that the DateRenderer registered in setupTable formats this
     * cell.
     */
    private SimpleTableColumn<WellEvent> modifiedOnColumn = new SimpleTableColumn<>("Modified", 30, Date.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent event) {
            return event.getModified();
        }
    });

    /**
     * Wrapped in an ArrayList because the list from Arrays.asList has a fixed size. The copy lets
     * subclasses insert columns, as EventsTableModelWithCorrection does at index 2.
     */
    List<SimpleTableColumn<WellEvent>> columns = new ArrayList<>(Arrays.asList(errorMinusColumn,
            sampleColumn,
            errorPlusColumn,
            typeColumn,
            eventAbrColumn,
            eventColumn,
            prefColumn,
            qualifierColumn,
            disciplineColumn,
            commentsColumn,
            confidenceColumn,
            modifiedByColumn,
            modifiedOnColumn
    ));

    /**
     * Field initializers run in declaration order, so units already holds its initial value here;
     * this field must stay declared after units.
     */
    private SampleRenderer sampleRenderer = new SampleRenderer(units);

    /**
     * Keeps a reference to the caller's list as given and does not fire a table event. The well
     * argument is ignored here; the subclass uses it.
     */
    public void setEvents(List<WellEvent> events, Well well) {
        this.events = events;
    }

    @Override
    void setUnits(char units) {
        // Acts only when the unit actually changes. The null check covers a call made before this
        // object's field initializers have run.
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

    /**
     * row indexes events and col indexes columns. Out-of-range values raise the exception that
     * List.get throws.
     */
    @Override
    public Object getValueAt(int row, int col) {
        if (this.events == null) {
            return null;
        }
        WellEvent event = events.get(row);
        SimpleTableColumn<WellEvent> columnValue = columns.get(col);
        return columnValue.getValueFromRow(event);

    }

    /**
     * The class returned here decides which default renderer JTable picks, for example Sample,
     * Date, or SampleDepth in the subclass.
     */
    @Override
    public Class getColumnClass(int col) {
        SimpleTableColumn<WellEvent> columnValue = columns.get(col);
        return columnValue.getValueClass();
    }

    @Override
    public int getRowCount() {
        if (this.events == null) {
            return 0;
        }
        return this.events.size();
    }

    @Override
    public void setupTable(final JTable table, SBdb sbdb) {
        // init runs first, and restoreColumnOrder runs last, after the renderers and the key
        // binding are in place.
        init(table, sbdb);
        table.setDefaultRenderer(Sample.class, sampleRenderer);
        table.setDefaultRenderer(Date.class, new DateRenderer());
        // Copy selected rows
        ActionListener copyAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only acts when the event comes from a JTable, because the selection and cell
                // values are read from the event source.
                if (!(e.getSource() instanceof JTable)) {
                    return;
                }
                javax.swing.JTable jTable1 = (JTable) e.getSource();
                // Matches the command string given to registerKeyboardAction below.
                if (e.getActionCommand().compareTo("Copy") == 0) {
                    StringBuilder sbf = new StringBuilder();
                    int[] rowsselected = jTable1.getSelectedRows();
                    // Writes tab-separated text: a tab between cells and a newline after each row.
                    // For example, 2 selected rows across 13 columns give 2 lines with 12 tabs
                    // each. getSelectedRows and JTable.getValueAt both use view indices, so the
                    // copied text follows the displayed order. A null cell is appended as the text
                    // "null".
                    for (int i : rowsselected) {
                        for (int j = 0; j < EventsTableModel.this.getColumnCount(); j++) {
                            sbf.append(jTable1.getValueAt(i, j));
                            if (j < EventsTableModel.this.getColumnCount() - 1) {
                                sbf.append("\t");
                            }
                        }
                        sbf.append("\n");
                    }
                    StringSelection stsel = new StringSelection(sbf.toString());
                    // The StringSelection serves as both the clipboard contents and its owner.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stsel, stsel);
                }
            }
        };
        // Ctrl+C, fired on key press because the release flag is false, and only while the table
        // has focus.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        table.registerKeyboardAction(copyAction, "Copy", copy, JComponent.WHEN_FOCUSED);
        restoreColumnOrder(table);

    }

    @Override
    public String[] getColumnTitles() {
        // Built in the same order as columns, so titles[i] labels column i; getDefaultColumnWidths
        // follows the same order.
        String[] titles = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            titles[i] = columns.get(i).getTitle();
        }
        return titles;
    }

    @Override
    public int[] getDefaultColumnWidths() {
        int[] widths = new int[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            widths[i] = columns.get(i).getDefaultWidth();
        }
        return widths;
    }

    @Override
    public String getPrefString() {
        // Preference keys for the saved layout. The subclass overrides all three so that the two
        // tables store their layouts separately.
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
