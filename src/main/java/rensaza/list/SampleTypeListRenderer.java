/*
 * Renders list cells through the default renderer, replacing only SampleType values with a text
 * label.
 */
package rensaza.list;

import com.stratadata.model3.well.sample.SampleType;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a sample type by its abbreviation and full name, e.g. "CU - Cuttings".
 */
public class SampleTypeListRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Other values, including null, pass through unchanged, so the default renderer shows them
        // in its usual way with the usual selection colours.
        Object shown = value;
        if (value instanceof SampleType) {
            SampleType type = (SampleType) value;
            shown = type.getAbr() + " - " + type.getLongName();
        }
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
