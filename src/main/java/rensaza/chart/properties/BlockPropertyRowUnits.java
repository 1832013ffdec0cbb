/*
 * Shows and edits the depth units of a chart block, as a linkable row that only applies when
 * BlockTypeHelper allows unit linking for the block type. The shown value depends on the scale
 * type: age and two-way-time scales show fixed labels, and other scale types show the block's
 * depth units. Age-scaled blocks make the value read-only.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import javax.swing.table.TableCellRenderer;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockTypeHelper;
import jsbchart.block.ChartBlock;

import rensaza.table.EnumEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

import com.stratadata.util.depth.DepthUnits;
import util.InvalidFieldException;
import util.SBException;

class BlockPropertyRowUnits extends LinkedBlockPropertyRow {

    public BlockPropertyRowUnits(LinkRenderer titleRenderer, LinkEditor linkEditor, TableCellRenderer ComboRenderer, EnumEditor valueEditor) {
        super(titleRenderer, linkEditor, ComboRenderer, valueEditor);
    }

    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        // Block types that cannot link units always get a null link state.
        if (chart != null && BlockTypeHelper.canLinkUnits(block.getBlockType()) && blocksOfType().count() > 1)
            newLink = unitsEqual();
        return newLink;
    }

    private boolean unitsEqual() {
        return blocksOfType()
                .map(b -> (ChartBlock) b)
                .allMatch(b -> b.getProp().getUnits() == ((ChartBlock) block).getProp().getUnits());
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        // The editor must supply a DepthUnits value; the cast fails for anything else.
        DepthUnits units = (DepthUnits) value;
        if (chart != null && isLinked()) {
            blocksOfType()
                    .map(b -> (ChartBlock) b)
                    .forEach(b -> b.setUnits(units));
        } else {
            ((ChartBlock) block).setUnits(units);
        }
    }

    @Override
    String getTitle() {
        return "Units";
    }

    @Override
    Object getValue() {
        BlockProperties bp = ((ChartBlock) block).getProp();
        // The returned value depends on the scale type: AGE gives "Ma", TWT gives "msec", and
        // every other type gives the label from DepthUnits.getUnits.
        switch (bp.getScaleType()) {
            case AGE:
                return "Ma";
            case TWT:
                return "msec";
            default:
                return DepthUnits.getUnits(bp.getUnits());
        }
    }

    @Override
    boolean isValueEditable() {
        // Age-scaled chart blocks show the fixed "Ma" label, so editing is blocked for them. All
        // other blocks keep the rule of the base class.
        if (block instanceof ChartBlock) {
            if (((ChartBlock) block).getProp().getScaleType() == BlockProperties.ScaleType.AGE)
                return false;
        }
        return super.isValueEditable();
    }
}
