package rensaza.table;

import java.awt.Component;
import java.util.function.Predicate;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.text.StringEscapeUtils;

import model3.Taxon;

/**
 * Shows a taxon's name as it is printed: category, genus and species in italics, author. Used
 * in tables and lists; the taxa the highlight test picks are shown in bold.
 */
public class TaxonNameRenderer extends DefaultTableCellRenderer implements ListCellRenderer<Object> {

    private final Predicate<Taxon> highlight;
    /**
     * Lists are drawn by their own DefaultListCellRenderer, since this object is the table's
     * label.
     */
    private final DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();

    public TaxonNameRenderer() {
        // No taxon is shown in bold.
        this(taxon -> false);
    }

    /**
     * @param highlight picks the taxa shown in bold
     */
    public TaxonNameRenderer(Predicate<Taxon> highlight) {
        this.highlight = highlight;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, getText(value), isSelected, hasFocus, row, column);
        // The tooltip shows reference and notes. When both are blank the fragment is null, toHtml
        // keeps it null, and no tooltip appears.
        label.setToolTipText(value instanceof Taxon
                ? toHtml(getRefNotesTooltipHtmlFragment(((Taxon) value).getReference(), ((Taxon) value).getNotes()))
                : null);
        return label;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return listRenderer.getListCellRendererComponent(list, getText(value), index, isSelected, cellHasFocus);
    }

    /**
     * Values that are not taxa are shown as they are.
     */
    private Object getText(Object value) {
        if (value instanceof Taxon) {
            Taxon taxon = (Taxon) value;
            return getHtmlFormattedTaxonName(taxon, highlight.test(taxon));
        }
        return value;
    }

    private static String toHtml(String fragment) {
        return fragment == null ? null : "<html>" + fragment + "</html>";
    }

    /**
     * @param bold whether the name is shown in bold
     * @return the taxon's name as HTML: category, genus (subgenus) species subspecies in
     * italics, then the author
     */
    public static String getHtmlFormattedTaxonName(Taxon taxon, boolean bold) {
        // Example: genus "Abc", sub-genus "Xy" and species "def", with no category and no author,
        // gives "<html><i>Abc (Xy) def</i></html>".
        StringBuilder sb = new StringBuilder("<html>");
        if (bold) {
            sb.append("<b>");
        }
        if (!isBlank(taxon.getCatMnem())) {
            sb.append(escape(taxon.getCatMnem())).append(' ');
        }
        // The genus name is always written, even when blank; escape turns null into "".
        sb.append("<i>").append(escape(taxon.getGenusName()));
        if (!isBlank(taxon.getSubGenus())) {
            sb.append(" (").append(escape(taxon.getSubGenus())).append(')');
        }
        if (!isBlank(taxon.getSpecies())) {
            sb.append(' ').append(escape(taxon.getSpecies()));
        }
        if (!isBlank(taxon.getSubSpecies())) {
            sb.append(' ').append(escape(taxon.getSubSpecies()));
        }
        sb.append("</i>");
        String author = taxon.getAuthorString(false);
        if (!isBlank(author)) {
            sb.append(' ').append(escape(author));
        }
        if (bold) {
            sb.append("</b>");
        }
        return sb.append("</html>").toString();
    }

    /**
     * @return the reference and notes as an HTML fragment (each escaped, on its own line), or
     * null when there are neither
     */
    public static String getRefNotesTooltipHtmlFragment(String reference, String notes) {
        StringBuilder sb = new StringBuilder();
        if (!isBlank(reference)) {
            // Newlines are turned into <br> after escaping, so the tag itself is not escaped.
            sb.append("<b>Reference:</b> ").append(escape(reference.trim()).replace("\n", "<br>"));
        }
        if (!isBlank(notes)) {
            // The break goes only between the two parts, never in front of the first.
            if (sb.length() > 0) {
                sb.append("<br>");
            }
            sb.append("<b>Notes:</b> ").append(escape(notes.trim()).replace("\n", "<br>"));
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static boolean isBlank(String s) {
        // Text made only of whitespace counts as blank.
        return s == null || s.trim().isEmpty();
    }

    /** @return s escaped for Swing's HTML text, with the apostrophe as a numeric entity, which Swing knows; "" for null */
    public static String escape(String s) {
        return s == null ? "" : StringEscapeUtils.escapeXml11(s).replace("&apos;", "&#39;");
    }
}
