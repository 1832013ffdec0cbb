/*
 * Backs the "Well/Project" row of a chart block's property table, where the value cell edits the
 * well or well list of that block. checkLink finds out whether all blocks of the same type in the
 * chart share one set of wells. The link flag it feeds then decides where edits go: setWell and
 * setWellList write only to this block when unlinked, or to every block of its type when linked.
 * setValue loads each chosen well's interps and samples before the well or list is stored, and
 * checks a single well against the chart project when there is one.
 */
package rensaza.chart.properties;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.BlockType;
import jsbchart.block.BlockTypeHelper;
import jsbchart.block.MapBlock;

import rensaza.table.ButtonRenderer;
import rensaza.table.ChartBlockWellEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;
import model3.Well;
import model3.project.WellList;

import util.InvalidFieldException;
import util.SBException;

class BlockPropertyRowWell extends LinkedBlockPropertyRow {
    private final ChartBlockWellEditor wellEditor;
    private final ButtonRenderer valueRenderer;

    public BlockPropertyRowWell(LinkRenderer titleRenderer, LinkEditor linkEditor, ButtonRenderer valueRenderer, ChartBlockWellEditor wellEditor) {
        super(titleRenderer, linkEditor, valueRenderer, wellEditor);
        this.wellEditor = wellEditor;
        this.valueRenderer = valueRenderer;
    }

    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        if (chart != null && BlockTypeHelper.canLinkWellOrProject(block.getBlockType()) && blocksOfType().count() > 1)
            newLink = wellsEqual();
        return newLink;
    }

    /**
     * Checks whether the wells of the chart's blocks of the same type
     * as this block are equal
     *
     * @return true if all wells equal
     */
    public boolean wellsEqual() {
        // Compares each block's getWells() result with this block's through equals, so a single
        // difference makes the whole check false.
        return blocksOfType().allMatch(b -> b.getWells().equals(block.getWells()));

    }

    @Override
    TableCellRenderer getCellRenderer(int column) {
        // The value renderer is one shared instance, so its clear option is set on every fetch
        // before it is returned. A read-only value returns null, and no custom renderer is
        // supplied.
        if (column == 1) {
            if (!isValueEditable())
                return null;
            valueRenderer.canClear(allowNull());
        }
        return super.getCellRenderer(column);
    }

    @Override
    TableCellEditor getCellEditor(int column) {
        if (column == 1) {
            // The editor is reconfigured on every fetch with this block's type, the chart project
            // and the default well list, because the same editor instance serves whichever block
            // is shown.
            wellEditor.setBlockType(block.getBlockType(), chartProject, chartDefaultWellList);
            return wellEditor;
        }
        return super.getCellEditor(column);
    }

    @Override
    void setLinked(SBdb sbdb) throws SQLException, SBException {
        if (Boolean.TRUE.equals(link))
            return;
        // The flag must be set before the writes below, because setWell and setWellList only fan
        // out to all blocks of the type when the link is true.
        link = true;
        //Immediately change set wells for all the blocks involved.
        if (!Boolean.TRUE.equals(checkLink())) {
            if (block.getWellList() != null)
                setWellList(block.getWellList());
            else
                setWell(block.getWell());
        }
    }

    /**
     * Sets the well of this block, or of all blocks of its type when linked.
     *
     * @param well well to set
     */
    private void setWell(Well well) throws SQLException, SBException {
        if (chart != null && Boolean.TRUE.equals(link)) {
            // Each matching block is set and notified in stream order, so listeners see each
            // block's change as soon as it is made.
            chart.getBlocks().stream()
                    .filter(b -> b.getBlockType() == block.getBlockType())
                    .forEachOrdered(b -> {
                        b.setWell(well);
                        b.notifyListeners();
                    });
        } else {
            block.setWell(well);
            block.notifyListeners();
        }
    }

    private void setWellList(WellList wellList) {
        if (chart != null && Boolean.TRUE.equals(link)) {
	    chart.getBlocks().stream()
		    .filter(b -> b.getBlockType() == block.getBlockType())
		    .forEachOrdered(b -> {
			b.setWellList(wellList);
			b.notifyListeners();
		    });
        } else {
            block.setWellList(wellList);
            block.notifyListeners();
        }
    }

    @Override
    String getTitle() {
        return "Well/Project";
    }

    @Override
    Object getValue() {
        // A well list takes precedence over a single well. A map block with no single well set
        // shows an empty value.
        if (block.getWellList() != null)
            return block.getWellList();
        if (block instanceof MapBlock mapBlock && !mapBlock.isSingleWellSet())
            return null;
        else
            return block.getWell();
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
	if (value instanceof WellList wellList) {
	    // Every well in the list is read from the database and loaded before the list is assigned
	    // to the block.
	    Iterator<Well> it = sbdb.getWellIterator(wellList.getID());
            while(it.hasNext())
                initWell(it.next());
	    setWellList(wellList);
	} else {
	    if (value != null && value instanceof Well well) {
		if (chartProject != null) {
		    // When the chart has a project, a single well outside that project is rejected before
		    // anything on the block changes.
		    if (!block.getDb().getWellListService().isWellProjectMember(chartProject.getID(), well.getWellID()))
			throw new InvalidFieldException("Cannot set well: '" + well.getWellName() + "' is not a member of chart project '" + chartProject + "'.");
		}
	    }
	    final Well selectedWell;
	    // A list value takes only its first element as the well.
	    if (value instanceof List list)
		selectedWell = (Well) list.get(0);
	    else
		selectedWell = (Well) value;

	    //Init well data.
	    initWell(selectedWell);
	    setWell(selectedWell);
	}
    }

    private void initWell(Well well) throws SQLException, SBException {
	// A null well clears the value, so there is nothing to load.
	if(well == null) return;
	well.loadInterps();
	well.loadSamples();
    }

    @Override
    boolean allowNull() {
        return BlockTypeHelper.canSetNullWells(block.getBlockType());
    }

    @Override
    boolean isValueEditable() {
        //Can't edit the project block of a template that has a project.
        if (chart == null || block.getBlockType() == BlockType.PROJECT && chart.getTemplate() != null && chart.getTemplate().getProjID() > 0)
            return false;
        return true;
    }
}
