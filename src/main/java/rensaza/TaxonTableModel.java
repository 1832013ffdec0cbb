/*
 * Holds one row per taxon for a Swing table and turns each row into column values, renderers and
 * sorting. Each TaxonRow caches values worked out when the row is built: the type-image flag, the
 * preferred/synonym string for the current scheme, and the modifier's abbreviation. All rows are
 * built through createTaxonRow, so changing the scheme or an image only shows after that row is
 * rebuilt. It registers itself with the image service so an image change rebuilds the matching
 * row. setupTable(JTable, boolean, SBdb) must be called to get the sorter, renderers, editor and
 * hidden reference column.
 */
package rensaza;

import com.stratadata.model3.image.TaxonImageService;
import com.stratadata.model3.taxon.SynonymService;
import model3.Taxon;
import com.stratadata.model3.taxon.TaxonComparator;
import com.stratadata.model3.taxon.TaxonService;
import com.stratadata.model3.user.User;
import com.stratadata.model3.user.UserService;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Component;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColouredRenderer;
import rensaza.table.DateRenderer;
import rensaza.table.TaxonNameRenderer;
import rensaza.uiutil.TextFieldUtils;
import rensaza.webservices.WebCitationService;

import model3.SBdb;

import org.apache.commons.lang3.StringUtils;

import util.table.ColumnHeaderToolTips;

public class TaxonTableModel extends TableModelSB implements TaxonImageService.TaxonImageListener {

    /**
     * Column indexes must match the order of COLUMN_TITLES, since getValueAt and setupTable
     * address columns by these numbers.
     */
    static final int COL_CAT = 0;
    static final int COL_GENUS = 1;
    static final int COL_SPECIES = 2;
    static final int COL_NAME = 3;
    static final int COL_CODE = 4;
    static final int COL_PREF = 5;
    static final int COL_IMAGE = 6;
    static final int COL_MODIFIER = 7;
    static final int COL_MODIFIED = 8;
    static final int COL_REF = 9;
    private static final String[] COLUMN_TITLES = new String[]{
            "Category", "Genus", "Species", "Name", "Code", "Pref./(syn.)", "Type Image", "Mod. By", "Modified",
            "Reference"};
    /**
     * Only the first seven columns have entries, and null means that column shows no tooltip.
     */
    private static final String[] COLUMN_TOOLTIPS = {
            null, null, null, null, "Alphanumeric code", null,
            "If taxon has a type specimen image", null, null};
    /**
     * The last width is 0 for the reference column, which setupTable also pins to zero width so it
     * stays in the model but is not visible.
     */
    private static final int[] COLUMN_WIDTHS = {10, 20, 20, 120, 20, 20, 20, 15, 25, 0};

    private final TaxonService taxonService;

    private final SynonymService synonymService;

    private final UserService userService;

    private final TaxonImageService taxonImageService;

    /**
     * Starts at 1, and setSynSchemeID maps 0 back to 1, so createTaxonRow never asks for scheme 0.
     */
    private int synSchemeID = 1;

    /**
     * Snapshot of one table row: the taxon plus values derived from it when the row was built, and
     * an optional web citation that is null for rows made without one.
     */
    record TaxonRow(Taxon taxon, boolean typeImage, String synString, String modifier,
                    WebCitationService.WebCitation webCitation) implements Comparable<TaxonRow> {

        @Override
        public int compareTo(TaxonRow o) {
            // Rows sort in the taxon's own natural order.
            return this.taxon.compareTo(o.taxon);
        }
    }

    /**
     * A copy-on-write list, so the streams below read a snapshot and may add, set or remove
     * elements while they run without a ConcurrentModificationException.
     */
    final List<TaxonRow> taxonList = new CopyOnWriteArrayList<>();

    public TaxonTableModel(TaxonService taxonService, SynonymService synonymService, UserService userService,
                           TaxonImageService taxonImageService) {
        this.taxonService = taxonService;
        this.synonymService = synonymService;
        this.userService = userService;
        this.taxonImageService = taxonImageService;
        // Registering here means imagesForTaxonUpdated is called for image changes from the moment
        // the model exists.
        taxonImageService.addListener(this);
    }

    public void setTaxa(List<Taxon> taxa) {
        taxonList.clear();
        // Replaces every row, and each new row gets no citation.
        taxonList.addAll(taxa.stream().map(this::createTaxonRow).toList());
    }

    public void setCitedTaxa(List<WebCitationService.CitedTaxon> taxa) {
        taxonList.clear();
        taxonList.addAll(taxa.stream()
                .map(citedTaxon -> createTaxonRow(citedTaxon.taxon(), citedTaxon.ciation())).toList());
    }

    /**
     * Duplicates are judged by specID, not by Taxon equality, so a different Taxon object with the
     * same specID is refused and false is returned.
     */
    public boolean addTaxonIfAbsent(final Taxon taxon) {
        if (taxonList.stream().map(taxonRow -> taxonRow.taxon.getSpecID())
                .anyMatch(specID -> specID == taxon.getSpecID())) {
            return false;
        }
        taxonList.add(createTaxonRow(taxon));
        return true;
    }

    private TaxonRow createTaxonRow(Taxon taxon) {
        return createTaxonRow(taxon, null);
    }

    private TaxonRow createTaxonRow(Taxon taxon, WebCitationService.WebCitation citation) {
        // Makes a service call for each derived value, so building many rows costs one image
        // lookup and one synonym lookup per taxon; a modifier that cannot be resolved becomes an
        // empty string.
        return new TaxonRow(taxon, taxonImageService.hasTypeImage(taxon.getSpecID()),
                synonymService.getPrefString(synSchemeID, taxon.getSpecID(), taxonService),
                taxon.getAudit().getModifier(userService).map(User::getAbr).orElse(""),
                citation);
    }

    public Taxon getTaxon(int row) {
        return taxonList.get(row).taxon();
    }

    /**
     * Returns -1 when no row has this specID. indexOf finds the first element equal to the matched
     * row (records compare by all components), which is that row's position.
     */
    public int getIndex(int specID) {
        return taxonList.stream().filter(taxonRow -> taxonRow.taxon.getSpecID() == specID).
                findFirst().map(taxonList::indexOf).orElse(-1);
    }

    /**
     * Matches by Taxon equality, and removes only the first matching row for each taxon in the
     * argument.
     */
    void remove(List<Taxon> toRemove) {
        for (Taxon taxon : toRemove) {
            taxonList.stream().filter(taxonRow -> taxonRow.taxon.equals(taxon))
                    .findFirst().ifPresent(taxonList::remove);
        }
    }

    /**
     * Drops rows whose specID the taxon service no longer finds, and signals a data change only if
     * at least one row was removed.
     */
    void removeUnmanaged() {
        List<TaxonRow> unmanaged = taxonList.stream()
                .filter(taxonRow -> taxonService.findTaxon(taxonRow.taxon.getSpecID()).isEmpty()).toList();
        if (!unmanaged.isEmpty()) {
            taxonList.removeAll(unmanaged);
            fireTableDataChanged();
        }
    }

    void update(Taxon updated) {
        int index = getIndex(updated.getSpecID());
        if (index > -1) {
            // Rebuilds the row from the updated taxon so all cached values are recalculated, but
            // keeps the row's existing web citation.
            taxonList.set(index, createTaxonRow(updated, taxonList.get(index).webCitation));
        }
    }

    @Override
    public void imagesForTaxonUpdated(int specID) {
        update(specID);
    }

    private void update(int specID) {
        int index = getIndex(specID);
        if (index > -1) {
            TaxonRow currentRow = taxonList.get(index);
            // Recomputes the derived fields, such as the type-image flag, from the taxon already
            // held in the row.
            taxonList.set(index, createTaxonRow(currentRow.taxon, currentRow.webCitation));
        }
    }

    void updateAll() {
        // Builds every new row before clearing, so the old rows supply the taxa and citations for
        // the rebuild.
        List<TaxonRow> newList = taxonList.stream()
                .map(oldRow -> createTaxonRow(oldRow.taxon, oldRow.webCitation)).toList();
        taxonList.clear();
        taxonList.addAll(newList);
    }

    void setCitation(Taxon taxon, WebCitationService.WebCitation citation) {
        int index = getIndex(taxon.getSpecID());
        if (index > -1) {
            TaxonRow taxonRow = taxonList.get(index);
            // Only the taxon and citation change; the type-image flag, synonym string and modifier
            // are copied from the old row, not recalculated.
            taxonList.set(index, new TaxonRow(taxon, taxonRow.typeImage, taxonRow.synString, taxonRow.modifier,
                    citation));
        }

    }

    public int getSynSchemeID() {
        return this.synSchemeID;
    }

    public void setSynSchemeID(int synSchemeID) {
        // 0 is treated as "no scheme" and replaced by the default 1, so setSynSchemeID(0) leaves
        // getSynSchemeID() returning 1.
        if (synSchemeID == 0) {
            synSchemeID = 1;
        }
        this.synSchemeID = synSchemeID;
    }

    @Override
    public int[] getDefaultColumnWidths() {
        return COLUMN_WIDTHS;
    }

    @Override
    public String[] getColumnTitles() {
        return COLUMN_TITLES;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_TITLES.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        TaxonRow tRow = taxonList.get(row);
        return switch (col) {
            case COL_CAT -> tRow.taxon().getGenus().getCategory().getMnemonic();
            case COL_GENUS -> tRow.taxon().getGenus().getGenusName();
            case COL_SPECIES -> tRow.taxon().getSpecies();
            // Returns the Taxon itself rather than text, so the Taxon renderer and the genus
            // comparator set in setupTable receive the whole object.
            case COL_NAME -> tRow.taxon();
            case COL_CODE -> tRow.taxon().getAlphaCode();
            case COL_PREF -> tRow.synString();
            case COL_IMAGE -> tRow.typeImage ? "Y" : "";
            case COL_MODIFIER -> tRow.modifier();
            case COL_MODIFIED -> tRow.taxon().getAudit().getModified();
            // The taxon's own reference wins. Otherwise a citation with source "A" and reference
            // "B" gives "<html><strong>A</strong>: B</html>"; a source with a blank reference
            // gives the bold source alone, and a blank source returns the reference unformatted.
            case COL_REF -> {
                if (!StringUtils.isBlank(tRow.taxon().getReference())) {
                    yield tRow.taxon().getReference();
                } else if (tRow.webCitation != null) {
                    String webRef;
                    if (!StringUtils.isBlank(tRow.webCitation.source())) {
                        webRef = "<html><strong>" + tRow.webCitation.source() + "</strong>";
                        if (!StringUtils.isBlank(tRow.webCitation.reference())) {
                            webRef += ": " + tRow.webCitation.reference();
                        }
                        webRef += "</html>";
                    } else {
                        webRef = tRow.webCitation.reference();
                    }
                    yield webRef;
                } else {
                    yield "";
                }
            }
            default -> "";
        };
    }

    @Override
    public Class getColumnClass(int col) {
        return switch (col) {
            // These classes pick the Taxon and LocalDate default renderers registered in
            // setupTable(JTable, boolean, SBdb).
            case COL_NAME -> Taxon.class;
            case COL_MODIFIED -> LocalDate.class;
            default -> String.class;
        };
    }

    @Override
    public int getRowCount() {
        return taxonList.size();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only the alphanumeric code can be edited, and setValueAt handles only that column.
        return col == COL_CODE;
    }

    @Override
    public void setValueAt(Object o, int row, int col) {
        switch (col) {
            case COL_CODE -> {
                Taxon taxon = taxonList.get(row).taxon;
                // A null edit value is stored as an empty code.
                taxon.setAlphaCode(Objects.requireNonNullElse(o, "").toString());
                if (taxon.getSpecID() > 0) { // unsaved taxon objects are not persisted here
                    taxonService.updateTaxon(taxon.getSpecID(), taxon);
                }
            }
        }

    }

    @Override
    public final String getPrefString() {
        return "TMTAXON";
    }

    @Override
    public String getPrefOrderString() {
        return "TOTAXON";
    }

    @Override
    public final String getAutoResizeString() {
        return "TARTAXON";
    }

    /**
     * The sorter is installed after init, and the reference column's renderer and zero widths are
     * set on the column model this JTable holds at this point.
     */
    void setupTable(JTable jTableTaxa, boolean tips, SBdb sbdb) {
        init(jTableTaxa, sbdb);
        TableRowSorter<TaxonTableModel> rowSorter = new TableRowSorter<>(this);
        // The name column holds Taxon objects, so it needs a comparator that orders taxa by genus
        // rather than by their text.
        rowSorter.setComparator(TaxonTableModel.COL_NAME, TaxonComparator.compareGenus());
        jTableTaxa.setRowSorter(rowSorter);
        new ColumnSortResetHandler(jTableTaxa).attach();
        if (tips) {
            jTableTaxa.getTableHeader().addMouseMotionListener(
                    ColumnHeaderToolTips.createColumnHeaderToolTips(COLUMN_TOOLTIPS, jTableTaxa));
        }
        jTableTaxa.getColumnModel().getColumn(COL_REF).setCellRenderer(new CitationRenderer(ColouredRenderer.GREY));
        jTableTaxa.getColumnModel().getColumn(COL_REF).setMinWidth(0);
        jTableTaxa.getColumnModel().getColumn(COL_REF).setMaxWidth(0);
        jTableTaxa.getColumnModel().getColumn(COL_REF).setPreferredWidth(0);
        jTableTaxa.setDefaultRenderer(Taxon.class, new TaxonNameRenderer());
        jTableTaxa.setDefaultRenderer(LocalDate.class, new DateRenderer());
        // The code editor uses a text field limited to 30 characters.
        jTableTaxa.getColumnModel().getColumn(COL_CODE).setCellEditor(
                new DefaultCellEditor(TextFieldUtils.buildLimitedLengthTextField(30)));
    }

    @Override
    public void setupTable(JTable table, SBdb sbdb) {
        // Not used
        assert false;
    }

    /**
     * Colours the reference cell by where its text came from: yellow for the taxon's own
     * reference, grey for a web citation, and the table's normal or selection background when
     * neither exists.
     */
    private class CitationRenderer extends ColouredRenderer {

        private static final Color YELLOW = new Color( 255,255,204 );

        public CitationRenderer(Color colour) {
            super(false, colour);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table,
                                                       final Object value, final boolean isSelected, final boolean hasFocus, final int row,
                                                       final int column) {
            // The view row must be converted because the row sorter can show rows in a different
            // order from taxonList.
            TaxonRow taxonRow = taxonList.get(table.convertRowIndexToModel(row));
            Color colour;
            if (!StringUtils.isBlank(taxonRow.taxon().getReference())) {
                colour = YELLOW;
            } else if (taxonRow.webCitation() != null) {
                colour = GREY;
            } else {
                colour = isSelected ? table.getSelectionBackground() : table.getBackground();
            }
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Set after the superclass call so this colour replaces any background the superclass
            // set.
            comp.setBackground(colour);
            return comp;
        }

    }

}
