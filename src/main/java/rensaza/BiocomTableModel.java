/*
 * Table model for a list of Biocom comments in which each column is a SimpleTableColumn holding a
 * title, a default width, a value class and a getter on a Biocom. Cell values, column classes,
 * titles and default widths are all read from the columns list, so inserting a column there
 * changes all of them together. setBioComments supplies the rows and setUnits passes depth units
 * on to the sample renderer. setupTable runs the inherited init, puts the sample renderer on the
 * first column and then restores the column order.
 */
package rensaza;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.IGetValue;
import rensaza.table.SampleRenderer;
import rensaza.table.SimpleTableColumn;

import model3.Biocom;
import model3.SBdb;
import model3.Sample;
import model3.Well;

import util.SBException;

public class BiocomTableModel extends TableModelSB
{
    /**
     * The starting unit code. It is declared before sampleRenderer, so that renderer is built with
     * this same value.
     */
    private char units = 'M';
    List<Biocom> comments = null;

    static String[] columnTitles = {"Sample", "Corrected Depth", "Discipline", "Analyst",
                                    "Comment", "Mod. By", "Modified"};
    private static final int[] defaultColumnWidths = {55, 55, 30, 30, 200, 30, 30};

    static final int COL_SAMPLE = 0;
    static final int COL_CORRECTED = 1;
    static final int COL_DISC = 2;
    static final int COL_ANALYST = 3;
    static final int COL_TEXT = 4;
    static final int COL_MODIFIER = 5;
    static final int COL_MODIFIED = 6;

    /**
     * setUnits keeps this renderer's units current, and setupTable installs it on column 0.
     */
    private SampleRenderer sampleRenderer = new SampleRenderer(units);

    private SimpleTableColumn<Biocom> sampleColumn =
            new SimpleTableColumn<Biocom>("Sample", 55, Sample.class, new IGetValue<Biocom>() {
                public Object getValue(Biocom biocom) {
                    // The cell value is the Sample object itself, drawn by sampleRenderer rather
                    // than shown as plain text.
                    return biocom.getTopSample();
                }
            });
    private SimpleTableColumn<Biocom> disciplineColumn =
            new SimpleTableColumn<Biocom>("Discipline", 30, String.class, new IGetValue<Biocom>() {
                public Object getValue(Biocom biocom) {
                    return biocom.getDiscipline().getNoun();
                }
            });
    private SimpleTableColumn<Biocom> analystColumn =
            new SimpleTableColumn<Biocom>("Analyst", 30, String.class, new IGetValue<Biocom>() {
                public Object getValue(Biocom biocom) {
                    // Database errors are shown in the cell as the exception message instead of
                    // being thrown out of the table model.
                    try {
                        return biocom.getAnalystString();
                    } catch (SQLException ex) {
                        return ex.getMessage();
                    } catch (SBException ex) {
                        return ex.getMessage();
                    }
                }
            });
    private SimpleTableColumn<Biocom> commentsColumn =
            new SimpleTableColumn<Biocom>("Comment", 200, String.class, new IGetValue<Biocom>() {
                public Object getValue(Biocom biocom) {
                    return biocom.getText();
                }
            });
    private SimpleTableColumn<Biocom> modifiedByColumn =
            new SimpleTableColumn<Biocom>("Mod. By", 30, String.class, new IGetValue<Biocom>() {
                public Object getValue(Biocom biocom) {
                    return biocom.getModifierAbr();
                }
            });
    private SimpleTableColumn<Biocom> modifiedOnColumn =
            new SimpleTableColumn<Biocom>("Modified", 30, Date.class, new IGetValue<Biocom>() {
                public Object getValue(Biocom biocom) {
                    return biocom.getModified();
                }
            });

    // Modifiable list: subclasses insert extra columns
    List<SimpleTableColumn<Biocom>> columns = new ArrayList<>(Arrays.asList(
            sampleColumn,
            disciplineColumn,
            analystColumn,
            commentsColumn,
            modifiedByColumn,
            modifiedOnColumn
    ));

    private boolean displayCuttingSampleCorrections = true;

    void setUnits(char units)
    {
        // The renderer is updated only when the unit code actually changes.
        if (this.units != units) {
            this.units = units;
            sampleRenderer.setUnits(units);
        }
    }

    /**
     * The well argument is not used at this level; BiocomTableModelWithCorrection overrides this
     * method to keep it.
     */
    public void setBioComments(List<Biocom> comments, Well well)
    {
        this.comments = comments;
    }

    public char getUnits()
    {
        return units;
    }   // getUnits

    public int getColumnCount()
    {
        return columns.size();
    }

    public Object getValueAt(int row, int col)
    {
        // A row beyond the list returns null instead of throwing. For example, with 5 comments the
        // last index is 4, so row 5 gives null.
        if ((comments == null) || (row > comments.size() - 1))
            return null;
        Biocom biocom = comments.get(row);
        // The model column index selects a SimpleTableColumn, whose getter pulls the value out of
        // the Biocom.
        SimpleTableColumn<Biocom> columnValue = columns.get(col);
        return columnValue.getValueFromRow(biocom);

    }

    public int getRowCount()
    {
        if (comments == null)
            return 0;
        return comments.size();
    }

    public Class getColumnClass(int col)
    {
        SimpleTableColumn<Biocom> columnValue = columns.get(col);
        return columnValue.getValueClass();
    }

    public void setupTable(JTable jTableComments, SBdb sbdb)
    {
        init(jTableComments, sbdb);
        // Set before restoreColumnOrder runs, so column 0 is still the Sample column in model
        // order when the renderer is attached.
        jTableComments.getColumnModel().getColumn(0).setCellRenderer(sampleRenderer);
        restoreColumnOrder(jTableComments);
    }

    public String[] getColumnTitles()
    {
        // Titles and widths are rebuilt from columns on every call, so they include any column a
        // subclass inserted.
        String[] titles = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++)
            titles[i] = columns.get(i).getTitle();
        return titles;
    }

    /**
     * The model's own key strings; the subclass overrides all three with different values.
     */
    public String getPrefString()
    {
        return "TMBIOCOM";
    }

    public String getPrefOrderString()
    {
        return "TOBIOCOM";
    }

    public String getAutoResizeString() {
        return "TARBIOCOM";
    }

    public int[] getDefaultColumnWidths()
    {
        int[] widths = new int[columns.size()];
        for (int i = 0; i < columns.size(); i++)
            widths[i] = columns.get(i).getDefaultWidth();
        return widths;
    }

}
