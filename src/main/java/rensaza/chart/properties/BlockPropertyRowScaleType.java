/*
 * Shows and edits a chart block's scale type. A link is only offered when BlockTypeHelper allows
 * scale-type linking for this block's type. Before any change, setValue fires the optional warning
 * action with the new type's name. When the row is linked and the new type is AGE, the chart is
 * asked to load the data for this block type before the type is set on every block of that type.
 */
package rensaza.chart.properties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

class BlockPropertyRowScaleType extends LinkedBlockPropertyRow {

    /**
     * Optional; it may be null, in which case no warning is raised.
     */
    private final ActionListener warningAction;

    public BlockPropertyRowScaleType(LinkRenderer titleRenderer, LinkEditor linkEditor, TableCellRenderer ComboRenderer, EnumEditor valueEditor, ActionListener warningAction) {
        super(titleRenderer, linkEditor, ComboRenderer, valueEditor);
        this.warningAction = warningAction;
    }

    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        // canLinkScaleType is checked first, so block types that cannot share a scale type always
        // get a null link state.
        if (chart != null && BlockTypeHelper.canLinkScaleType(block.getBlockType()) && blocksOfType().count() > 1)
            newLink = scaleTypeEqual();
        return newLink;
    }

    private boolean scaleTypeEqual() {
        // Unlike the other rows, the blocks are not cast here, because getProp().getScaleType() is
        // available on every block in the stream.
        return blocksOfType()
                .allMatch(b -> b.getProp().getScaleType() == block.getProp().getScaleType());
    }

    @Override
    String getTitle() {
        return "Scale type";
    }

    @Override
    Object getValue() {
        return block.getProp().getScaleType();
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        BlockProperties.ScaleType scaleType = (BlockProperties.ScaleType) value;
        if (warningAction != null) {
            // Runs before the blocks change, with this row as the event source, id 0, and the enum
            // name (for example "AGE") as the command.
            warningAction.actionPerformed(new ActionEvent(this, 0, scaleType.name()));
        }
        if (chart != null && isLinked()) {
            if (scaleType == BlockProperties.ScaleType.AGE) {
                // Data for this block type is loaded first, so that it is already there when each
                // block switches to the age scale.
                chart.loadLOCForBlocks(block.getBlockType());
            }
            blocksOfType()
                    .map(b -> (ChartBlock) b)
                    .forEachOrdered(b -> {
                        b.setScaleType(scaleType);
                    });
        } else {
            // The unlinked path sets only this block and does not trigger that loading step.
            block.setScaleType(scaleType);
        }
    }
}
