/*
 * Shows and edits a chart block's text caption as a property-table row, linked across all blocks
 * of the same type in the chart.
 */
package rensaza.chart.properties;

import java.sql.SQLException;
import java.util.Objects;

import rensaza.table.ButtonRenderer;
import rensaza.table.CaptionEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

/**
 * Text caption for ChartBlock. Supports linking.
 */
class BlockPropertyRowCaption extends LinkedBlockPropertyRow {

    public BlockPropertyRowCaption(LinkRenderer titleRenderer,
                                   LinkEditor linkEditor,
                                   ButtonRenderer captionRenderer,
                                   CaptionEditor captionEditor) {
        super(titleRenderer, linkEditor, captionRenderer, captionEditor);
    }

    @Override
    Boolean checkLink() {
        Boolean newLink = null;
        if (chart != null && blocksOfType().count() > 1) {
            newLink = captionsEqual();
        }
        return newLink;
    }

    /**
     * Objects.equals makes two null captions count as equal, and makes a null caption differ from
     * any text.
     */
    public boolean captionsEqual() {
        return blocksOfType().allMatch(b -> Objects.equals(b.getCaption(), block.getCaption()));
    }

    /**
     * Each block is notified right after its caption changes. When the row is linked, every block
     * of the type gets the same caption, the current block included.
     */
    @Override
    void setValue(Object value, SBdb sbdb) throws InvalidFieldException, SQLException, SBException {
        final String caption = (String) value;
        if (chart != null && isLinked()) {
            blocksOfType().forEach(b -> { b.setCaption(caption); b.notifyListeners(); });
        }
        else {
            block.setCaption(caption);
            block.notifyListeners();
        }
    }

    @Override
    String getTitle() {
        return "Caption";
    }

    @Override
    Object getValue() {
        return block.getCaption();
    }

}
