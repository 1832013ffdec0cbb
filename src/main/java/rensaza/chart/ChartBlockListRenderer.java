/*
 * Renders ChartBlockSummary list entries by building a new ChartBlockListItem for every call. It
 * applies the configured column widths (30 pixels each by default) and a blue or white background
 * depending on selection.
 */
package rensaza.chart;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ChartBlockListRenderer implements ListCellRenderer {

    private int targetWidth = 30;
    private int nameWidth = 30;
    private int captionWidth = 30;
    private Color selectedBackground = new Color(0, 120, 215);

    public void setSelectionBackground(Color c) {
        selectedBackground = c;
    }

    public void setTargetWidth(int width) {
        targetWidth = width;
    }

    public void setNameWidth(int width) {
        nameWidth = width;
    }

    public void setCaptionWidth(int width) {
        captionWidth = width;
    }

    @Override
    public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Any other value, including null, makes the renderer return null instead of a component.
        if (value != null && value instanceof ChartBlockSummary) {
            ChartBlockSummary summary = (ChartBlockSummary)value;
            // Because each call builds a new item, changed widths or colours apply to every row
            // painted afterwards.
            ChartBlockListItem item = new ChartBlockListItem();
            item.setSummaryData(summary);
            item.setTargetWidth(targetWidth);
            item.setNameWidth(nameWidth);
            item.setCaptionWidth(captionWidth);
            if (isSelected) {
                // Selected rows use white text on the configured selection colour; other rows use
                // black on white.
                item.setBackground(selectedBackground);
                item.setForeground(Color.white);
            } else {
                item.setBackground(Color.white);
                item.setForeground(Color.black);
            }
            return item;
        } else {
            return null;
        }
    }

}
