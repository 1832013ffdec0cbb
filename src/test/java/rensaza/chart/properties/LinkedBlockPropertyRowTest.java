/*
 * Checks a caption row's link state on a chart of two well blocks. init against block a finds
 * their captions differ and leaves the row unlinked; setLinked then copies a's caption to b. While
 * linked, setValue writes to both blocks, and after setUnlinked only to a. A second row on a
 * one-block chart gets no link, and its link toggle cannot be used.
 */
package rensaza.chart.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jsbchart.block.WellBlock;
import jsbchart.core.Chart;
import org.junit.jupiter.api.Test;
import rensaza.table.ButtonRenderer;
import rensaza.table.CaptionEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

/**
 * A block property linked across a chart: linking gives every block of the type the selected
 * block's value, a linked edit changes them all, and an unlinked edit only the selected block.
 */
class LinkedBlockPropertyRowTest {

    @Test
    void linkingSharesTheValueAndUnlinkingSeparatesIt() throws Exception {
        Chart chart = new Chart();
        WellBlock a = new WellBlock(null, null);
        WellBlock b = new WellBlock(null, null);
        a.setCaption("Well A");
        b.setCaption("Well B");
        chart.addBlock(a);
        chart.addBlock(b);

        LinkedBlockPropertyRow row = new BlockPropertyRowCaption(new LinkRenderer(),
                new LinkEditor(e -> { }), new ButtonRenderer(), new CaptionEditor(null));
        row.init(a, chart, null, null);
        assertFalse(row.isLinked(), "the captions differ, so the row starts unlinked");
        assertTrue(row.isTitleEditable(), "the link toggle can be used");

        // Linking gives b the selected block a's caption.
        row.setLinked(null);
        assertTrue(row.isLinked());
        assertEquals("Well A", b.getCaption(), "linking copies the selected block's caption");

        row.setValue("Both", null);
        assertEquals("Both", a.getCaption());
        assertEquals("Both", b.getCaption());

        // After unlinking, an edit reaches only a, and b keeps "Both".
        row.setUnlinked();
        row.setValue("Only A", null);
        assertEquals("Only A", a.getCaption());
        assertEquals("Both", b.getCaption());

        LinkedBlockPropertyRow single = new BlockPropertyRowCaption(new LinkRenderer(),
                new LinkEditor(e -> { }), new ButtonRenderer(), new CaptionEditor(null));
        // With b removed, a is the chart's only WellBlock.
        chart.removeBlock(b);
        single.init(a, chart, null, null);
        assertNull(single.link, "with one block of the type there is nothing to link");
        assertFalse(single.isTitleEditable());
    }
}
