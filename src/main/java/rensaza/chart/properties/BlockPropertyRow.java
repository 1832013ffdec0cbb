/*
 * Base for one fixed row of the block properties table: init stores the block, chart, project and
 * default well list, then calls initLink. The other methods give per-row defaults that subclasses
 * override: not a title, no null, value editable, title not editable, no editor, no tooltip, and a
 * setValue that does nothing.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.ChartBlockBase;
import jsbchart.core.Chart;

import model3.SBdb;
import model3.project.Project;
import model3.project.WellList;

import util.InvalidFieldException;
import util.SBException;

abstract class BlockPropertyRow
{
    ChartBlockBase block;
    Chart chart;
    Project chartProject;
    WellList chartDefaultWellList;

    public void init(ChartBlockBase block, Chart chart, Project chartProject,
                      WellList chartDefaultWellList)
    {
        this.block = block;
        this.chart = chart;
        this.chartProject = chartProject;
        this.chartDefaultWellList = chartDefaultWellList;
        // initLink runs last so it can read the four fields just stored.
        initLink();
    }

    boolean isTitleRow() {return false;}

    boolean isTitleInnerRow() {return false;}

    boolean allowNull() {return false;}

    abstract void initLink();

    abstract TableCellRenderer getCellRenderer(int column);

    TableCellEditor getCellEditor(int column) {return null;}

    boolean isValueEditable() {return true;}

    boolean isTitleEditable() {return false;}

    abstract String getTitle();

    abstract Object getValue();

    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException
    {}

    String getToolTip() {return null;}

}
