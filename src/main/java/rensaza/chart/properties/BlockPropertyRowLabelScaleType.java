/*
 * Row for the scale type used by chart block boundary labels, linkable only for block types that
 * BlockTypeHelper allows. Setting a value first fires the warning listener. For linked rows it
 * then loads depth/age data when the age scale is chosen, before updating every block of the type.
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

/** Cell display for ChartBlock label scale type. Supports linking. */
class BlockPropertyRowLabelScaleType extends LinkedBlockPropertyRow {

    private final ActionListener warningAction; // notified with the new scale type name when one is set

    public BlockPropertyRowLabelScaleType(LinkRenderer titleRenderer,
                                          LinkEditor linkEditor,
                                          TableCellRenderer ComboRenderer,
                                          EnumEditor valueEditor,
                                          ActionListener warningAction) {
        super(titleRenderer, linkEditor, ComboRenderer, valueEditor);
        this.warningAction = warningAction;
    }

    /**
     * Also returns null when this block type cannot link its scale type. The link state is
     * therefore computed only for allowed types with two or more blocks.
     */
    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        if (chart != null && BlockTypeHelper.canLinkScaleType(block.getBlockType()) &&
            blocksOfType().count() > 1) {
            newLink = labelScaleTypeEqual();
        }
        return newLink;
    }

    private boolean labelScaleTypeEqual() {
        return blocksOfType().allMatch(b -> b.getProp().getLabelScaleType() == block.getProp()
                                                                                    .getLabelScaleType());
    }

    @Override
    String getTitle() {
        return "Boundary label scale type";
    }

    @Override
    Object getValue() {
        // A null scale type is shown as the text "Inherited", so this row returns either a
        // ScaleType or a String.
        final BlockProperties.ScaleType scaleType = block.getProp().getLabelScaleType();
        return scaleType != null ? scaleType : "Inherited";
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException,
                                                  SBException {
        final BlockProperties.ScaleType scaleType = (BlockProperties.ScaleType) value;

        // The listener gets an ActionEvent with this row as source, id 0 and the enum name as
        // command, for example "AGE". A null scale type fires nothing but is still applied below.
        if (warningAction != null && scaleType != null) {
            warningAction.actionPerformed(new ActionEvent(this, 0, scaleType.name()));
        }
        if (chart != null && isLinked()) {
            // Loading the curves before the setters run makes depth/age data available to every
            // linked block that switches to the age scale.
            if (scaleType == BlockProperties.ScaleType.AGE) {
                chart.loadLOCForBlocks(block.getBlockType()); // Make sure depth/age curves are available
            }
            blocksOfType().map(b -> (ChartBlock) b).forEachOrdered(b -> b.setLabelScaleType(scaleType));
        }
        else {
            block.setLabelScaleType(scaleType);
        }
    }

}
