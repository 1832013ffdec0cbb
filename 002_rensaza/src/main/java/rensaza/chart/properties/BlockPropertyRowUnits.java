/*
 * A property-table row for a chart block's units, which can be linked across all blocks of the
 * same type. checkLink works out the link state from whether those blocks agree. setValue then
 * writes either this block or all of them, depending on that link. getValue and isValueEditable
 * replace the stored units with fixed labels for AGE and TWT scales.
 */
package rensaza.chart.properties;

import com.stratadata.util.depth.DepthUnits;

import java.sql.SQLException;

import javax.swing.table.TableCellRenderer;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockTypeHelper;
import jsbchart.block.ChartBlock;

import rensaza.table.EnumEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

class BlockPropertyRowUnits extends LinkedBlockPropertyRow {

    public BlockPropertyRowUnits(LinkRenderer titleRenderer, LinkEditor linkEditor, TableCellRenderer comboRenderer, EnumEditor valueEditor) {
        super(titleRenderer, linkEditor, comboRenderer, valueEditor);
    }

    /**
     * Returns null, leaving the link undecided, when there is no chart, when the block type cannot
     * link units, or when the block is alone of its type. Otherwise it returns true only if every
     * block of this type has this block's units.
     */
    @Override
    Boolean checkLink() {
        Boolean newLink = null;        
        if (chart != null && BlockTypeHelper.canLinkUnits(block.getBlockType()) && blocksOfType().count() > 1) {               
            newLink = unitsEqual();               
        }
        return newLink;
    }

    private boolean unitsEqual() {
        return blocksOfType().map(b -> (ChartBlock)b).allMatch(b -> b.getProp().getUnits() == ((ChartBlock)block).getProp().getUnits());
    }

    /**
     * The value must be a DepthUnits. With a chart and an active link, every block of this type
     * takes the new units (three linked blocks all change); otherwise only this block does.
     */
    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        DepthUnits units = (DepthUnits)value;
        if (chart != null && isLinked()) {
            blocksOfType().map(b -> (ChartBlock)b).forEach(b -> b.setUnits(units));
        }
        else {
            ((ChartBlock)block).setUnits(units);
        }        
    }

    @Override
    String getTitle() {
        return "Units";
    }

    /**
     * AGE and TWT scales show a fixed unit label whatever units are stored; every other scale type
     * maps the stored units through DepthUnits.
     */
    @Override
    Object getValue() {
        BlockProperties bp = ((ChartBlock)block).getProp();
        switch (bp.getScaleType()) {
            case AGE:
                return "Ma";
            case TWT:
                return "msec";
            default:
                return DepthUnits.getUnits(bp.getUnits());
        }     
    }

    /**
     * An AGE-scaled block's unit is fixed, so it is locked here; any other block falls through to
     * the parent rule.
     */
    @Override
    boolean isValueEditable() {
        if (block instanceof ChartBlock) {
            ChartBlock cb = (ChartBlock)block;
            if (cb.getProp().getScaleType() == BlockProperties.ScaleType.AGE) {
                return false;
            }
        }
        return super.isValueEditable();
    }
}
