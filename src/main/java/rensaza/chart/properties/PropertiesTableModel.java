/*
 * Abstract Swing table model for property tables, adding to AbstractTableModel title rows, title
 * button rows, rows whose property may be null, and per-cell renderers and editors that subclasses
 * supply. By default every cell except column 0 and title button rows is editable, every row is
 * shown, and title rows paint only their name cell. getDefaultModel hands out one shared empty
 * instance.
 */
package rensaza.chart.properties;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import model3.SBdb;

/**
 * Extension to AbstractTableModel providing extra functionality. 
 * 
 */
public abstract class PropertiesTableModel extends AbstractTableModel {

    /**
     * Database handle for subclasses; the shared default model holds null here.
     */
    protected final SBdb sbdb;

    protected abstract boolean isTitleRow(int row); 
    protected abstract boolean isTitleButtonRow(int row); 
    protected abstract boolean isTitleInnerRow(int row);
    protected abstract boolean allowNull(int row);  // Whether the property in this row may be set to null
    
    protected abstract TableCellRenderer getCellRenderer(int row, int column); 
    protected abstract TableCellEditor getCellEditor(int row, int column); 
    
    protected PropertiesTableModel(SBdb sbdb) {
        this.sbdb = sbdb;
    }
    
    /**
     * Title rows paint only the name column; every cell of other rows is painted.
     */
    boolean paintCell(int row, int col) {
        if (isTitleRow(row)) {
            return col == 0;
        } else {
            return true;
        }
    }
    
    /**
     * Column 0 holds names and title button rows act as buttons, so neither is editable.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        return col != 0 && !isTitleButtonRow(row);
    }
    
    // By default, rows should be shown. If not, the behaviour should be
    // overridden for given class
    protected boolean showRow(int row) {
        return true; 
    }
    
    String getToolTipText(int row) {
        return null; 
    }
    
    /**
     * Does nothing unless a subclass overrides it.
     */
    protected void doTitleButtonRowAction() {
    }
    
    // This provides a static package level model
    static private TableModel defaultModel = null;
    /**
     * Created on the first call and reused afterwards; it has no rows or columns, null renderers
     * and editors, and no title or nullable rows.
     */
    static TableModel getDefaultModel() {
        if (defaultModel == null) {
            defaultModel = new PropertiesTableModel(null) {

                @Override
                protected boolean isTitleRow(int row) {
                    return false;

                }

                @Override
                protected boolean isTitleButtonRow(int row) {
                    return false;
                }

                @Override
                protected boolean allowNull(int row) {
                    return false;
                }

                @Override
                protected TableCellRenderer getCellRenderer(int row, int column) {
                    return null;
                }

                @Override
                protected TableCellEditor getCellEditor(int row, int column) {
                    return null;
                }

                @Override
                public int getRowCount() {
                    return 0;
                }

                @Override
                public int getColumnCount() {
                    return 0;
                }

                @Override
                public Object getValueAt(int rowIndex, int columnIndex) {
                    return null;
                }

                @Override
                protected boolean isTitleInnerRow(int row) {
                    return false;
                }

            };
        }
        return defaultModel;
    }
}
