/*
 * Renders list and table cells for chart items with one reused label. The list and table entry
 * points pass their container's normal and selection colours to a shared method. Because the same
 * label paints every cell, that method first resets the font style and icon. It then picks the
 * icon, text and style from the runtime type of the value: panel templates, map layers,
 * correlations, or correlation lines, which show a scheme name looked up in the database. Any
 * other value shows its string form, or empty text for null.
 */
package rensaza.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.sql.SQLException;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

import jsbchart.core.PanelTemplate;
import jsbchart.correlation.Correlation;
import jsbchart.correlation.CorrelationLine;
import jsbchart.correlation.CorrelationScope;
import jsbchart.correlation.IGDUnitLine;
import jsbchart.correlation.SurfaceLine;
import jsbchart.panel.spatial.SBLayer;

import model3.IGDUnitBase;
import model3.SBdb;
import model3.Surface;

/**
 *
 * For showing chart items in a list
 *
 */
public class ChartListLabel extends JLabel implements ListCellRenderer, TableCellRenderer {

    private final SBdb sbdb;

    public ChartListLabel(SBdb sbdb) {
        // Opaque so that the background colour chosen below is actually painted.
        setOpaque(true);
        // Fixes the row height at 16 pixels while keeping the natural preferred width.
        setPreferredSize(new Dimension(this.getPreferredSize().width, 16));
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        this.sbdb = sbdb;
    }

    @Override
    public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        return getRendererComponent(
                value,
                isSelected,
                list.getForeground(),
                list.getBackground(),
                list.getSelectionForeground(),
                list.getSelectionBackground());
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        return getRendererComponent(
                value,
                isSelected,
                table.getForeground(),
                table.getBackground(),
                table.getSelectionForeground(),
                table.getSelectionBackground());
    }

    private Component getRendererComponent(
            Object value,
            boolean isSelected,
            Color foreground,
            Color background,
            Color selectionForeground,
            Color selectionBackground) {
        // Reset the font
        if (getFont().getStyle() != Font.PLAIN) {
            // A previous cell may have left the shared label italic or bold.
            setFont(getFont().deriveFont(Font.PLAIN));
        }

        // Custom text
        String text = Objects.toString(value, "");

        // Icon and default text
        setIcon(null);
        // For templates, the type noun replaces the string form; a visible template gets its name
        // appended, giving "noun : name <template>".
        if (value instanceof PanelTemplate) {
            PanelTemplate panelTemplate = (PanelTemplate) value;
            setIcon(panelTemplate.getType().getIcon());
            text = panelTemplate.getType().getNoun();
            if (panelTemplate.isVisible()) {
                text += " : " + panelTemplate.getName() + " <template>";
            }
        } else if (value instanceof SBLayer) {
            SBLayer layer = (SBLayer) value;
            setIcon(layer.getTemplate().getType().getIcon());
            // Layers show their template's name when the template is visible, and the layer
            // summary otherwise.
            text = layer.getTemplate().getType().getNoun() + " : ";
            if (layer.getTemplate().isVisible()) {
                text += layer.getTemplate().getName();
            } else {
                text += layer.summaryString();
            }
        } else if (value instanceof Correlation) {
            Correlation corr = (Correlation) value;
            // Correlations keep their string form as text; a scope other than SINGLE is shown in
            // italics, and " [has datum]" is appended when a datum exists.
            if (corr.getScope() != CorrelationScope.SINGLE) {
                setFont(getFont().deriveFont(Font.ITALIC));
            }
            if (corr.hasDatum()) {
                text += " [has datum]";
            }
            setIcon(corr.getCorrType().getIcon());
        } else if (value instanceof CorrelationLine) {
            CorrelationLine corrLine = (CorrelationLine) value;
            // Lines that have a style are shown in bold.
            if (corrLine.getStyle() != null) {
                setFont(getFont().deriveFont(Font.BOLD));
            }
            // Stays 0 for line types other than IGD unit and surface lines, and any ID of 0 or
            // below skips the scheme lookup.
            int schID = 0;
            if (value instanceof IGDUnitLine) {
                IGDUnitLine igdUnitLine = (IGDUnitLine) value;
                schID = igdUnitLine.getObject().getSchID();
            } else if (value instanceof SurfaceLine) {
                SurfaceLine surfaceLine = (SurfaceLine) value;
                schID = surfaceLine.getObject().getSchID();
            }
            if (schID > 0) {
                try {
                    // The database is queried each time the cell is painted.
                    text += " [" + sbdb.getIGDScheme(schID).getName() + "]";
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    // A lookup failure is shown in the cell text instead of being thrown out of
                    // the renderer.
                    text += " [ERROR GETTING SCHEME]";
                }
            }
        }

        // Common component values
        setForeground(isSelected ? selectionForeground : foreground);
        setBackground(isSelected ? selectionBackground : background);

        // Set the text label
        setText(text);

        // Return the text label
        return this;
    }
}
