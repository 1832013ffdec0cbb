/*
 * Row for one edge of a map block's longitude/latitude extent, chosen by boundsIndex, linkable
 * across the chart's map blocks.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;

import rensaza.table.FloatEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

/** Double float value for longitude and latitude start and end parameters. Supports linking. */
class BlockPropertyRowMapBounds extends LinkedBlockPropertyRow {

    /**
     * Index into the map extent: 0 is min longitude, 1 max longitude, 2 min latitude and 3 max
     * latitude. The constructor rejects anything outside 0 to 3.
     */
    private final int boundsIndex;

    BlockPropertyRowMapBounds(int boundsIndex,
                              LinkRenderer titleRenderer,
                              LinkEditor linkEditor,
                              TableCellRenderer valueRenderer,
                              FloatEditor valueEditor) {
        super(titleRenderer, linkEditor, valueRenderer, valueEditor);
        if (boundsIndex < 0 || boundsIndex > 3) {
            throw new IllegalArgumentException("Illegal bounds index: " + boundsIndex);
        }
        this.boundsIndex = boundsIndex;
    }

    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        // Null without a chart or with only one block of the type. Otherwise true only if every
        // such block has the same value at this index as the current block.
        if (chart != null &&  blocksOfType().count() > 1) {
            newLink = extentEqual();
        }
        return newLink;
    }

    private boolean extentEqual() {
        return blocksOfType().map(b -> (MapBlock) b)
                             .allMatch(b -> b.getProp().getMapExtent(boundsIndex) ==
                                            ((MapBlock)block).getProp().getMapExtent(boundsIndex));
    }

    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        // The text form is parsed, so a Double or a string like "12.5" both work, and non-numeric
        // text throws NumberFormatException. Each changed block is then notified so its listeners
        // see the new extent.
        final Double d = Double.parseDouble(value.toString());
        if (chart != null && isLinked()) {
            blocksOfType().map(b -> (MapBlock) b).forEach(b -> {
                b.setPropMapExtent(boundsIndex, d);
                b.notifyListeners();
            });
        }
        else {
            final MapBlock mb = (MapBlock) block;
            mb.setPropMapExtent(boundsIndex, d);
            mb.notifyListeners();
        }
    }

    @Override
    String getTitle() {
        return switch (boundsIndex) {
            case 0 -> "Min longitude";
            case 1 -> "Max longitude";
            case 2 -> "Min Latitude";
            default -> "Max Latitude";
        };
    }

    @Override
    Object getValue() {
        return ((MapBlock)block).getProp().getMapExtent(boundsIndex);
    }

}
