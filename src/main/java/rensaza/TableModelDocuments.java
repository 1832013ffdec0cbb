/*
 * Shows the documents attached to a well as a read-only Swing table, one WellDocument per row.
 * populateTable loads the list for a well through WellDocumentService and fills each document's
 * creator name from that user's abbreviation. It also keeps the chosen well ID so the renderers
 * can shade rows whose primary well is a different well. setupTable installs those renderers,
 * which show dates as day, short month and year and right-align the size column.
 */
package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import model3.SBdb;
import model3.WellDocument;
import model3.WellDocumentService;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("serial")
public class TableModelDocuments extends AbstractTableModel {

    /**
     * Titles are indexed by the COL_ constants below, so both must keep the same order; COL_WIDTHS
     * follows that order too.
     */
    private final static String[] COL_NAMES = {"Name" , "Version", "Primary Well", "Creator", "Created", "Size"};
    private final static int COL_WIDTHS[] = {100, 50, 50, 20, 20, 20};
    /**
     * Final fields with constant initializers are compile-time constants, which is what lets them
     * serve as case labels in the switches below.
     */
    final int COL_NAME = 0;
    final int COL_VERSION = 1;
    final int COL_PRIMARY_WELL = 2;
    final int COL_CREATOR = 3;
    final int COL_CREATED = 4;
    final int COL_SIZE = 5;

    /**
     * Set by populateTable and read by the renderer to tell rows of this well from rows whose
     * primary well is elsewhere.
     */
    private int wellID;
    /**
     * Stays null until populateTable succeeds, and while null the table reports no rows.
     */
    private List<WellDocument> data = null;

    public int getRowCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    public int getColumnCount() {
        return COL_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COL_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case COL_NAME:
            case COL_VERSION:
            case COL_PRIMARY_WELL:
            case COL_CREATOR:
                return String.class;
            case COL_CREATED:
                return java.util.Date.class;
            // The size column falls through to Object, so neither the String nor the Date default
            // renderer applies to it; setupTable gives it its own renderer instead.
            default:
                return Object.class;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        final WellDocument doc = data.get(rowIndex);
        Object descr;

        switch (columnIndex) {
            case COL_NAME:
                descr = doc.getDescr();
                break;
            case COL_CREATED:
                descr = doc.getCreated();
                break;
            case COL_SIZE:
                // Turns the raw byte count into a readable size, for example 2048 becomes "2 KB".
                descr = FileUtils.byteCountToDisplaySize(doc.getDocLength());
                break;
            case COL_CREATOR:
                descr = doc.getCreatorName();
                break;
            case COL_VERSION:
                // The Version column shows the interpretation description.
                descr = doc.getInterpDescr();
                break;
            case COL_PRIMARY_WELL:
                descr = doc.getPrimaryWellName();
                break;
            default:
                descr = "";
        }
        return descr;
    }

    /**
     * Returns null before any data is loaded; after that the index must lie within the loaded
     * list.
     */
    public WellDocument getDocumentAt(int rowIndex) {
        if (data == null) {
            return null;
        } else {
            return data.get(rowIndex);
        }
    }

    public void populateTable(int wellID, SBdb sbdb) {
        this.wellID = wellID;
        try {
            // If the query throws, data keeps whatever list it held before and the error is only
            // logged.
            data = new WellDocumentService(sbdb).getDocumentList(wellID);
            // One user lookup per document, turning the creator ID into the abbreviation shown in
            // the Creator column.
            for (WellDocument doc : data) {
                doc.setCreatorName(
                        sbdb.getUser(doc.getCreator()).getAbr());
            }
        } catch (SQLException ex) {
            Logger.getLogger(TableModelDocuments.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    void setupTable(JTable table) {
        // Name, Version, Primary Well and Creator report String and Created reports Date, so these
        // two registrations cover every column except Size.
        table.setDefaultRenderer(String.class, new WellDocumentTableRenderer());
        table.setDefaultRenderer(java.util.Date.class, new WellDocumentTableRenderer());

        // Needs the table to be using this model already, so that the column model holds a Size
        // column.
        table.getColumnModel().getColumn(COL_SIZE).setCellRenderer(new BlobSizeRenderer());

        TableUtils.setTableHeaderBold(table);
        TableUtils.setPrefferedWidths(table, COL_WIDTHS);
    }

    /**
     * Keeps the row shading and date formatting of the base renderer and changes only the
     * alignment.
     */
    private class BlobSizeRenderer extends WellDocumentTableRenderer {

        public BlobSizeRenderer() {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }

    private class WellDocumentTableRenderer extends DefaultTableCellRenderer {

        private static final java.text.SimpleDateFormat DATE_FORMAT = new java.text.SimpleDateFormat("dd-MMM-yyyy");
        private static final Color CELL_COLOUR = new Color(220, 220, 220);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Selected cells keep the selection colours set by the superclass; only unselected
            // cells are shaded.
            if (!isSelected) {
                // The renderer component is reused for every cell, so the background is set on
                // both branches; otherwise the grey of one row would carry into the next.
                if (TableModelDocuments.this.data.get(row).getPrimaryWellID() != TableModelDocuments.this.wellID) {
                    comp.setBackground(CELL_COLOUR);
                } else {
                    comp.setBackground(table.getBackground());
                }
            }
            return comp;
        }

        @Override
        public void setValue(Object value) {
            super.setValue(value);
            // Dates replace the default text with the dd-MMM-yyyy pattern; all other values keep
            // the text set by super.setValue.
            if (value != null && value instanceof Date) {
                setText(DATE_FORMAT.format((Date) value));
            }
        }
    }
}
