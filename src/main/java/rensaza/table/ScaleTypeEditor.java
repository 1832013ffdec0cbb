/*
 * Limits the scale types offered in a combo box to those that fit a given chart block. setScales
 * clears the list and walks every ScaleType in declaration order. It always adds AGE, and adds MD
 * for well blocks and for scheme blocks that have a well or an interpretation with a LOC. TVD is
 * added for any block that is not a scheme, SUBSIDENCE only for project blocks and TWT only for
 * well blocks.
 */
package rensaza.table;

import javax.swing.JComboBox;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;

public class ScaleTypeEditor extends EnumEditor {

    public ScaleTypeEditor(final JComboBox combo) {
        super(combo, BlockProperties.ScaleType.class, null);
    }

    public ScaleTypeEditor(final JComboBox combo, final String nullValue) {
        super(combo, BlockProperties.ScaleType.class, nullValue);
    }

    public void setScales(ChartBlock block) {
        JComboBox combo = (JComboBox) editorComponent;

        // Clearing first means repeated calls for different blocks do not pile up types from
        // earlier blocks.
        combo.removeAllItems();
        for (BlockProperties.ScaleType scaleType : BlockProperties.ScaleType.values()) {
            switch (scaleType) {
                case MD:
                    // Block types other than SCHEME and WELL get no MD entry.
                    switch (block.getBlockType()) {
                        case SCHEME:
                            // For a scheme block with no well, both getInterp() and its LOC must
                            // be non-null for MD to be offered.
                            if (block.getWell() != null ||
                                    (block.getInterp() != null &&
                                    block.getInterp().getLOC() != null)) {
                                combo.addItem(scaleType);
                            }
                            break;
                        case WELL:
                            combo.addItem(scaleType);
                            break;

                    }
                    break;
                case TVD:
                    if (block.getBlockType() != BlockType.SCHEME) {
                        combo.addItem(scaleType);
                    }
                    break;
                case AGE:
                    combo.addItem(scaleType);
                    break;
                case SUBSIDENCE:
                    if (block.getBlockType() == BlockType.PROJECT) {
                        combo.addItem(scaleType);
                    }
                    break;
                case TWT:
                    if(block.getBlockType() == BlockType.WELL) {
                        combo.addItem(scaleType);
                    }
                    break;

            }
        }

    }

}
