/*
 * Runs a dialog that matches taxa found in a source model (ws) to taxa in a target model (db),
 * with one table page for each of four disciplines plus pages for events, taxon groups and chart
 * species. TableModelMatchTaxa.init scans wells, samples, analyses, events, groups and the chart
 * manager to build sorted rows with occurrence counts. Each row's match is read through getLink,
 * which asks the LinkedWorkspace when one was given and otherwise reads the link on the workspace
 * taxon. The button handlers change links, replace row statuses and move the per-page nMatched
 * counts behind the progress bars. Leaving through the OK button or by closing the window writes
 * occurrence types back and stores matches for a chosen data source; the OK path may also exclude
 * unmatched taxa, import type images and merge duplicate occurrences.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.TaxonImageSet;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.taxon.Genus;
import com.stratadata.model3.taxon.SearchMode;
import com.stratadata.model3.taxon.TaxonComparator;
import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.SpeciesType;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.ws.LinkedWorkspace;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.process.AbstractMultiStageProcess;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import jsbchart.core.ChartManager;

import rensaza.imagegallery.DialogTaxonImages;
import rensaza.table.ArrowCellRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.ImageIconRenderer;
import rensaza.table.TaxonNameRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.webservices.DialogConfigureWebCitationServices;
import rensaza.webservices.WebCitationService;

import model3.SBEvent;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Source;
import model3.Taxon;
import model3.TaxonOcc;
import model3.TxGroup;
import model3.Well;
import model3.exception.SuppressedSQLException;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

import util.ImageUtils;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Both constructors fill the table model before building components, so that init() and
 * initProgressPanel find finished pages. selectedIndex is state shared by the model and every
 * handler, and names the page the table currently shows.
 */
public class DialogMatchTaxa extends JDialog {

    /**
     * Model column indices. colTitles and colWidths are indexed by these constants, so all three
     * must keep the same order and the same count of 12 columns (0 to 11).
     */
    private static final int COL_DONCAT=0;
    private static final int COL_DONOR=1;
    private static final int COL_OCCS=2;
    private static final int COL_OCC_IMAGES=3;
    private static final int COL_REF=4;
    private static final int COL_ARROW=5;
    private static final int COL_HOSTCAT=6;
    private static final int COL_HOST=7;
    private static final int COL_PREF=8;
    private static final int COL_ALPHA=9;
    private static final int COL_OCC_TYPE=10;
    private static final int COL_IMAGES=11;

    /**
     * Header text per column; the empty title belongs to the status arrow column.
     */
    private static final String[] colTitles= {
        "Cat.","Taxon","Occurrences","Image?","Reference","","Cat.","Matched taxon","Preferred name",
        "Alpha.Code","Type", "Image?"
    };
    /**
     * Preferred widths per column. COL_REF is 0, and setupTable also pins its minimum and maximum
     * to 0, so the reference column stays hidden until web citations are found.
     */
    private static final int[] colWidths={20,130,10,10,0,20,20,130,50,30,30,10};

    /**
     * Seven pages: indices 0 to 3 hold the first four Discipline values, followed by events,
     * groups and charts. init uses a Discipline ordinal directly as a page index, so a discipline
     * ordinal of 4 or more would land on or beyond the event page.
     */
    private static final int MAXLIST=7;
    private static final int L_EV=4;
    private static final int L_GRP=5;
    private static final int L_CHT=6;

    /**
     * Radio button labels in page order. Reading Discipline.values()[0] to [3] requires at least
     * four disciplines to exist.
     */
    private static final String[] PRGSTRG={Discipline.values()[0].getAbr(true),Discipline.values()[1].getAbr(true),
        Discipline.values()[2].getAbr(true),Discipline.values()[3].getAbr(true),"Events","Groups","Charts"};

    // Progress bar controls
    private final JProgressBar[] pBars=new JProgressBar[MAXLIST];
    /**
     * Index-aligned with the pages. Entries stay null for pages that have no rows, and
     * setProgressBar and initProgressPanel check for that.
     */
    private final JRadioButton[] pButts=new JRadioButton[MAXLIST];
    /**
     * Makes the page buttons mutually exclusive, so only one page is selected at a time.
     */
    private ButtonGroup buttonGroupDiscipline=new ButtonGroup();

    /**
     * Holds all seven pages of rows and presents the one at selectedIndex. nMatched[i] counts the
     * rows on page i that have a link, and it feeds the progress bar of that page.
     */
    class TableModelMatchTaxa extends AbstractTableModel {

        /**
         * isMatched is true for every status except UNMATCHED. updateStatusForTaxon uses it to
         * decide whether a status change adds to nMatched, and MatchStatusRenderer uses it for the
         * on or off state of the arrow.
         */
        enum MatchStatus {
            UNMATCHED(false, "Not matched"),
            MANUAL(true,"Manual match"),
            ADDED(true,"Added"),
            LOADED(true,"Loaded match"),
            MATCHED(true,"Matched");

            final boolean isMatched;
            final String descr;
            MatchStatus(boolean isMatched, String descr) {
                this.isMatched = isMatched;
                this.descr=descr;
            }

            /**
             * The description is also what shows as the renderer's tooltip text.
             */
            @Override
            public String toString() {
                return descr;
            }
        }

        /**
         * An immutable row: each change builds a new row with one field replaced and sets it back
         * into its page list. nOcc counts occurrences, events or chart appearances; nOccImageSets
         * counts occurrences that carry an image set, or on the group page the images for the
         * taxon. As a record, equals compares every field, and editTaxon relies on that when it
         * finds the row again with indexOf.
         */
        record TaxonRow(model3.Taxon taxon, int nOcc, int nOccImageSets, String donorOccType,
                        MatchStatus status, WebCitationService.WebCitation webCitation) implements Comparable<TaxonRow> {

            /**
             * Row without a web citation; most code paths build rows this way.
             */
            public TaxonRow(model3.Taxon taxon, int nOcc, int nOccImageSets, String donorOccType, MatchStatus status) {
                this(taxon, nOcc, nOccImageSets, donorOccType, status, null);
            }

            /**
             * Copy with one more occurrence, used when the same taxon turns up again on the event,
             * chart or fallback group pages.
             */
            TaxonRow incremented() {
                return new TaxonRow(taxon, nOcc+1, nOccImageSets, donorOccType, status, webCitation);
            }

            /**
             * Copy with a new occurrence type, used by the occurrence type cell editor and by
             * load().
             */
            TaxonRow withOccType(String donorOccType) {
                return new TaxonRow(taxon, nOcc, nOccImageSets, donorOccType, status, webCitation);
            }
            /**
             * Copy with a new status; nMatched is not touched here, so callers must adjust the
             * counts themselves or call calcNMatched.
             */
            TaxonRow withStatus(MatchStatus newStatus) {
                return new TaxonRow(taxon, nOcc, nOccImageSets, donorOccType, newStatus, webCitation);
            }
            /**
             * Copy carrying the citation found by the web reference search, shown in COL_REF and
             * optionally written into the taxon when it is added.
             */
            TaxonRow withCitation(WebCitationService.WebCitation citation) {
                return new TaxonRow(taxon, nOcc, nOccImageSets, donorOccType, status, citation);
            }

            /**
             * Rows sort by their taxon's natural order, which init uses to sort each page.
             */
            @Override
            public int compareTo(TaxonRow o) {
                return taxon.compareTo(o.taxon);
            }
        }

        /**
         * The starting status comes from the current link, so a taxon linked in an earlier session
         * appears as MATCHED rather than UNMATCHED.
         */
        TaxonRow taxonRowWithStatus(model3.Taxon taxon, int nOcc, int nOccImageSets, String donorOccType) {
            MatchStatus status = getLink(taxon).isPresent() ? MatchStatus.MATCHED : MatchStatus.UNMATCHED;
            return new TaxonRow(taxon, nOcc, nOccImageSets, donorOccType, status, null);
        }

        /**
         * A page stays null when init found no taxa for it, so every caller checks for null. A raw
         * generic array is used because Java cannot create arrays of a parameterised type.
         */
        private final List<TaxonRow>[] taxonPages=new ArrayList[MAXLIST];
        /**
         * Number of linked rows per page. calcNMatched recomputes it from the links, while
         * updateStatusForTaxon and jButtonMatchAllActionPerformed increment it.
         */
        private final int[] nMatched=new int[MAXLIST];

        /**
         * Returns the live list, so callers that call set on it change the table's data directly.
         */
        List<TaxonRow>getPage(int page) {
            return taxonPages[page];
        }
        List<TaxonRow> getGroupPage() {
            return taxonPages[L_GRP];
        }
        /**
         * Returns null when the selected page has no rows.
         */
        List<TaxonRow> getSelectedPage() {
            return taxonPages[selectedIndex];
        }
        @Override
        public int getColumnCount() {
            return colTitles.length;
        }
        /**
         * Builds one map per page keyed by spec ID, so that repeated taxa collapse into one row
         * whose counts grow. Example: a taxon that occurs in three analyses of discipline 1, two
         * of them with image sets, becomes one row on page 1 with nOcc 3 and nOccImageSets 2.
         */
        public void init() throws SQLException {

            final Map<Integer, TaxonRow>[] pageMaps=new Map[MAXLIST];
            for (int i=0; i<MAXLIST; i++) {
                pageMaps[i]=new HashMap<>();
            }

            // Discipline pages: every occurrence in every analysis of every sample in every well
            // adds to the row for its taxon on the page of that analysis's discipline.
            Iterator<Well> it=ws.getWellIterator();
            while (it.hasNext()) {

                Well well=it.next();
                for (Sample sample: well.getSamples()) {
                    for (Smpdtl dtl: sample.getAnalysesCopy()) {
                        final int discInt=dtl.getDiscipline().ordinal();
                        Map<Integer, TaxonRow> page=pageMaps[discInt];
                        Iterator<TaxonOcc> oit=dtl.getOccurIterator();
                        while (oit.hasNext()) {
                            var occ=oit.next();
                            // A missing taxon aborts the whole scan, and the constructors pass the
                            // exception on to the caller.
                            if (occ.getTaxon() == null) {
                                throw new IllegalStateException("Occurrence has null taxon reference: "+dtl.getSample()+","+dtl+","+occ);
                            }
                            // Rows hold copies of the taxa, so later edits are picked up only
                            // through updateTaxa.
                            model3.Taxon taxon=occ.getTaxon().getTaxonCopy();
                            if (page.get(taxon.getSpecID()) == null) {
                                // The first occurrence creates the row and looks up its status
                                // once, counting one image set if the occurrence has an image set
                                // ID above 0.
                                page.put(taxon.getSpecID(), taxonRowWithStatus(taxon, 1, occ.getImageSetID() > 0 ? 1 : 0, occ.getTaxon().getDonorOccType()));
                            } else {
                                TaxonRow existing=page.get(taxon.getSpecID());
                                // Later occurrences keep the status and occurrence type of the
                                // first one and add 1 to nOcc and, where present, 1 to the image
                                // set count.
                                page.put(taxon.getSpecID(), new TaxonRow(taxon, existing.nOcc+1,
                                     existing.nOccImageSets+(occ.getImageSetID() > 0 ? 1 : 0), existing.donorOccType, existing.status));
                            }
                        }
                    }
                }
            }

            // Now get taxa in events
            Map<Integer, TaxonRow> eventPage=pageMaps[L_EV];
            // Events page: one count per event that names a taxon; events with no taxon are
            // skipped.
            for (var event: ws.getSBEvents(false)) {
                Taxon donor=event.getTaxon();
                if (donor != null) {
                    model3.Taxon taxon=donor.getTaxonCopy();
                    if (eventPage.get(taxon.getSpecID()) == null) {
                        eventPage.put(taxon.getSpecID(), taxonRowWithStatus(taxon, 1, 0, null));
                    } else {
                        eventPage.put(taxon.getSpecID(), eventPage.get(taxon.getSpecID()).incremented());
                    }
                }
            }

            // now get taxa in groups
            Map<Integer, TaxonRow> groupPage=pageMaps[L_GRP];
            // Groups page: a taxon held by several groups gets a single row with nOcc 1, and its
            // image count is the number of images the taxon image service holds for it.
            for (TxGroup grp: ws.getTxGroups()) {
                for (var taxon: ws.getTxGroupTaxa(grp)) {
                    model3.Taxon domainTaxon=taxon.getTaxonCopy();
                    // One image lookup per group membership, so taxa that sit in many groups are
                    // looked up repeatedly.
                    int nImages=ws.getTaxonImageService().getImages(domainTaxon.getSpecID()).size();
                    if (groupPage.get(domainTaxon.getSpecID()) == null) {
                        groupPage.put(domainTaxon.getSpecID(), taxonRowWithStatus(domainTaxon, 1, nImages, null));
                    } else {
                        TaxonRow existing=groupPage.get(domainTaxon.getSpecID());
                        groupPage.put(domainTaxon.getSpecID(), new TaxonRow(existing.taxon, existing.nOcc, nImages, "In-situ", existing.status));
                    }
                }
            }

            // Now get chart species
            Map<Integer, TaxonRow> chartPage=pageMaps[L_CHT];
            // Chart page: only taxa the chart manager reports occurrences for. The
            // linked-workspace constructor sets wsCM to null, so that page is always empty there.
            for (var taxon: ws.getTaxa()) {
                if (wsCM!=null && wsCM.hasOccurrences(taxon)) {
                    model3.Taxon domainTaxon=taxon.getTaxonCopy();
                    if (chartPage.get(domainTaxon.getSpecID())==null) {
                        chartPage.put(domainTaxon.getSpecID(), taxonRowWithStatus(domainTaxon, 1, 0, null));
                    } else {
                        chartPage.put(domainTaxon.getSpecID(), chartPage.get(domainTaxon.getSpecID()).incremented());
                    }
                }
            }

            // If nothing of any sort, get wsTaxa
            boolean allPagesEmpty=Arrays.stream(pageMaps).allMatch(Map::isEmpty);
            if (allPagesEmpty) {
                for (var domainTaxon: ws.getTaxonService().getAllTaxa()) {
                    if (groupPage.get(domainTaxon.getSpecID()) == null) {
                        groupPage.put(domainTaxon.getSpecID(), taxonRowWithStatus(domainTaxon, 1,
                                ws.getTaxonImageService().getImages(domainTaxon.getSpecID()).size(), null));
                    } else {
                        groupPage.put(domainTaxon.getSpecID(), groupPage.get(domainTaxon.getSpecID()).incremented());
                    }
                }
            }

            // Build sorted lists of taxa from maps
            for (int i=0; i<MAXLIST; i++) {
                if (!pageMaps[i].isEmpty()) {
                    var pageList=new ArrayList<>(pageMaps[i].values());
                    Collections.sort(pageList);
                    taxonPages[i]=pageList;
                    calcNMatched(i);
                }
            }

            // Shows the first page that has rows; if there are none, selectedIndex stays at 0.
            for (int i = 0; i < MAXLIST; i++) {
                if (taxonPages[i] != null && !taxonPages[i].isEmpty()) {
                    selectedIndex=i;
                    break;
                }
            }
        }
        // Wrapper methods for getting link in workspace or database
        private Optional<model3.Taxon> getLink(model3.Taxon donor) {
            if (linkedWorkspace != null) {
                return linkedWorkspace.getTaxonLink(donor);
            } else {
                try {
                    var donorTaxon=ws.getTaxon(donor.getSpecID());
                    if (donorTaxon.getLink()!=null) {
                        return Optional.of(donorTaxon.getLink().getTaxonCopy());
                    } else {
                        return Optional.empty();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    return Optional.empty();
                }
            }
        }
        /**
         * In linked-workspace mode a null host clears the link; the other branch dereferences
         * host, so the host must not be null there.
         */
        private void setLink(model3.Taxon donor, model3.Taxon host) {
            if (linkedWorkspace!=null) {
                linkedWorkspace.setTaxonLink(donor.getSpecID(), host!=null? host.getSpecID(): null);
            } else {
                // Looks up the host again in db by spec ID and stores it on the workspace taxon.
                try {
                    ws.getTaxon(donor.getSpecID()).setLink(db.getTaxon(host.getSpecID()));
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
        /**
         * The donor string serves as the alpha code query in jButtonCodesActionPerformed and as
         * the search name in jButtonWebLookupActionPerformed.
         */
        private String getDonorString(model3.Taxon taxon) {
            if (linkedWorkspace != null) {
                return linkedWorkspace.getDonorString(taxon.getSpecID());
            } else {
                try {
                    return ws.getTaxon(taxon.getSpecID()).getDonorString();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * Reloads each row's taxon by spec ID from the workspace taxon service after the category
         * or edit dialogs have changed taxa, and keeps the counts, occurrence type and status.
         * Optional.get throws if a spec ID is no longer found.
         */
        private void updateTaxa() {
            for (int i=0; i<MAXLIST; i++) {
                List<TaxonRow> page=getPage(i);
                if (page!=null) {
                    for (int j=0; j<page.size(); j++) {
                        TaxonRow existing=page.get(j);
                        page.set(j, new TaxonRow(ws.getTaxonService().findTaxon(existing.taxon().getSpecID()).get(), existing.nOcc, existing.nOccImageSets,
                                 existing.donorOccType, existing.status));
                    }
                }
            }
        }

        /**
         * The same taxon can sit on several pages. On each page, the first row with this spec ID
         * and a different status is replaced. Example: an unmatched taxon on page 0 and on the
         * event page that becomes MANUAL adds 1 to nMatched[0] and 1 to nMatched[L_EV], and both
         * bars are redrawn.
         */
        private void updateStatusForTaxon(int specID, MatchStatus newStatus) {
            for (int i=0; i<MAXLIST; i++) {
                List<TaxonRow> page=getPage(i);
                if (page!= null) {
                    for (int j=0; j<page.size(); j++) {
                        TaxonRow existing=page.get(j);
                        if (existing.taxon.getSpecID()==specID && existing.status != newStatus) {
                            page.set(j, existing.withStatus(newStatus));
                            // Only count rows that were not already matched
                            if (!existing.status.isMatched) {
                                // A move between two matched statuses, such as LOADED to MANUAL,
                                // leaves the count unchanged.
                                nMatched[i]++;
                            }
                            setProgressBar(i);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Row count of the page on show; the JTable calls this after fireTableDataChanged when the
         * page changes.
         */
        @Override
        public int getRowCount() {
            List<TaxonRow> taxa=getSelectedPage();
            return (taxa==null)? 0 : taxa.size();
        }

        /**
         * Counts links rather than statuses, so it also sees links set without a status change,
         * such as those from Switch syns. This costs one getLink call per row.
         */
        public void calcNMatched(int index) {
            List<TaxonRow> page=getPage(index);
            nMatched[index]=0;
            if (page!=null) {
                nMatched[index]=(int) page.stream()
                        .map(taxonRow -> getLink(taxonRow.taxon)).filter(Optional::isPresent).count();
            }
        }

        /**
         * row is a model index. null is returned for rows past the page end, which can happen
         * while the view still holds the size of the page shown before.
         */
        @Override
        public Object getValueAt(int row, int col) {
            List<TaxonRow> selectedPage=getSelectedPage();
            if (selectedPage!=null && row<selectedPage.size()) {
                TaxonRow donor=getSelectedPage().get(row);
                return switch (col) {
                    // The cast gives the switch expression the type Object, so its arms can yield
                    // strings, taxa, numbers and booleans.
                    case COL_DONCAT -> (Object) donor.taxon().getGenus().getCategory().getMnemonic();
                    case COL_DONOR -> donor.taxon();
                    case COL_OCCS -> donor.nOcc();
                    case COL_OCC_IMAGES -> donor.nOccImageSets()>0;
                    case COL_ARROW -> donor.status;
                    // A source and a reference give HTML with the source in bold, e.g. source S
                    // and reference R give "<html><strong>S</strong>: R</html>"; a blank source
                    // gives the reference alone.
                    case COL_REF -> {
                        if (donor.webCitation!=null) {
                            String webRef;
                            if (!StringUtils.isBlank(donor.webCitation.source())) {
                                webRef="<html><strong>"+donor.webCitation.source()+"</strong>";
                                if (!StringUtils.isBlank(donor.webCitation.reference())) {
                                    webRef+=": "+donor.webCitation.reference();
                                }
                                webRef+="</html>";
                            } else {
                                webRef=donor.webCitation.reference();
                            }
                            yield webRef;
                        } else {
                            yield "";
                        }
                    }
                    // Every host column calls getLink again, so each repaint reads the link per
                    // cell.
                    case COL_HOSTCAT -> getLink(donor.taxon()).map(t->t.getGenus().getCategory().getMnemonic()).orElse("");
                    case COL_HOST -> getLink(donor.taxon()).orElse(null);
                    // Preferred term for the host in the current synonym scheme, as text. It is
                    // empty when there is no link or no preferred term, which is also the test the
                    // OK and Switch syns handlers use.
                    case COL_PREF -> getLink(donor.taxon())
                            .map(taxon -> db.getSynonymService().getPreferredTerm(synSch, taxon.getSpecID(), db.getTaxonService()).orElse(null))
                            .map(taxon -> taxon.toString(false,true)).orElse("");
                    case COL_ALPHA -> getLink(donor.taxon()).map(model3.Taxon::getAlphaCode).orElse("");
                    case COL_OCC_TYPE -> donor.donorOccType();
                    // True when db holds a type image for the host; false when the row has no
                    // link.
                    case COL_IMAGES -> getLink(donor.taxon())
                                            .map(link -> db.getTaxonImageService().hasTypeImage(link.getSpecID()))
                                            .orElse(Boolean.FALSE);
                    default -> "";
                };
            }
            return null;
        }

        /**
         * Only the occurrence type column is written. The row is replaced only when the value
         * actually changes, and null counts as a change.
         */
        @Override
        public void setValueAt(Object obj, int row, int col) {
            var donor=getSelectedPage().get(row);
            if (col==COL_OCC_TYPE) {
                String occType=(String)obj;
                if (donor.donorOccType()==null || !donor.donorOccType().equals(occType)) {
                    getSelectedPage().set(row, donor.withOccType(occType));
                }
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Occurrence types can be edited only on discipline pages, meaning page indices below
            // the number of disciplines; event, group and chart rows are never editable.
            if (col==COL_OCC_TYPE) {
                return selectedIndex<Discipline.values().length;
            }
            return false;
        }

        /**
         * The JTable picks renderers by these classes: MatchStatus maps to MatchStatusRenderer
         * through setDefaultRenderer, while the two Boolean image columns get camera icon
         * renderers in setupTable.
         */
        @Override
        public Class getColumnClass(int c) {
            return switch (c) {
                case COL_DONCAT, COL_HOSTCAT, COL_PREF, COL_ALPHA, COL_OCC_TYPE -> String.class;
                case COL_DONOR, COL_HOST -> model3.Taxon.class;
                case COL_OCCS -> Integer.class;
                case COL_OCC_IMAGES, COL_IMAGES -> Boolean.class;
                case COL_ARROW -> MatchStatus.class;
                default -> Object.class;
            };
        }
        
        /**
         * Needs the model already set on the table, because it addresses columns by model index.
         * Column reordering is turned off, so view column indices equal model indices; the
         * double-click handler compares getSelectedColumn with the COL_ constants and relies on
         * that.
         */
        void setupTable(JTable jTableMatchTaxa) {
            
            TableUtils.setTableHeaderBold(jTableMatchTaxa);
            jTableMatchTaxa.getTableHeader().setReorderingAllowed(false);
            jTableMatchTaxa.setColumnSelectionAllowed(false);
            TableColumnModel columnModel=jTableMatchTaxa.getTableHeader().getColumnModel();

            // Keeps the arrow column narrow even when the table is resized.
            columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
            for (int i=0; i<getColumnCount(); i++) {
                columnModel.getColumn(i).setHeaderValue(colTitles[i]);
                columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
            }
            // Zero minimum, maximum and preferred widths hide the reference column;
            // jButtonWebRefsActionPerformed widens it once citations are found.
            columnModel.getColumn(COL_REF).setMinWidth(0);
            columnModel.getColumn(COL_REF).setMaxWidth(0);
            columnModel.getColumn(COL_REF).setPreferredWidth(0);

            jTableMatchTaxa.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
            jTableMatchTaxa.setDefaultRenderer(MatchStatus.class, new MatchStatusRenderer());

            // The donor and host columns both hold Taxon values and share this renderer type.
            columnModel.getColumn(COL_DONOR).setCellRenderer(new TaxonNameRenderer());
            columnModel.getColumn(COL_HOST).setCellRenderer(new TaxonNameRenderer());
            columnModel.getColumn(COL_OCC_TYPE).setCellRenderer(new ComboRenderer());
            // One renderer instance is shared by both image flag columns.
            ImageIconRenderer imageIconRenderer=ImageIconRenderer.cameraImageIconRenderer();
            columnModel.getColumn(COL_OCC_IMAGES).setCellRenderer(imageIconRenderer);
            columnModel.getColumn(COL_IMAGES).setCellRenderer(imageIconRenderer);
        }
    }

    /**
     * Draws the arrow on or off according to isMatched and colours it by status. UNMATCHED and
     * MATCHED both fall to the default colour; any value that is not a status gets the bare
     * renderer.
     */
    private static class MatchStatusRenderer extends ArrowCellRenderer {
        private static final Color MATCHED_COLOR=new Color(51,102,204);
        private static final Color LOADED_COLOR=new Color(33,182,168);
        private static final Color MANUAL_COLOR=new Color(148,49,99);
        private static final Color ADDED_COLOR=new Color(254,191,16);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
            if (object instanceof TableModelMatchTaxa.MatchStatus status) {
                // The boolean, not the status, goes to ArrowCellRenderer, which decides the arrow
                // shape from it.
                var comp=super.getTableCellRendererComponent(table, status.isMatched, isSelected, hasFocus, row, column);
                Color color = switch (status) {
                    case MANUAL -> MANUAL_COLOR;
                    case ADDED -> ADDED_COLOR;
                    case LOADED -> LOADED_COLOR;
                    default -> MATCHED_COLOR;
                };
                comp.setForeground(color);
                ((JLabel)comp).setToolTipText(status.descr);
                return comp;
            } else {
                return this;
            }
        }
    }

    /** Nothing more than a record type for holding information pertinent to the switch synonyms action */
    private record RowWithJuniorSynonym(TableModelMatchTaxa.TaxonRow taxonRow, model3.Taxon preferredTerm, boolean rowIsSelected)
            {}

    /**
     * Created at field initialisation, so it exists when the constructors call model.init().
     */
    private final TableModelMatchTaxa model=new TableModelMatchTaxa();

    private final SBdb ws;               // Data source - usually a workspace, but not necessarily
    private final SBdb db;               // Data target
    private final LinkedWorkspace linkedWorkspace;            // Linked match taxa if in workspace
    private final ChartManager wsCM;          // If taxon for chart species
    /**
     * Data source for recording matches; it is null until selectSource sets it. While set,
     * editTaxon and commitMatches store matches against it.
     */
    private Source source;
    /**
     * Index of the page on show; changed by the page radio buttons and read by the model and every
     * handler.
     */
    private int selectedIndex=0;
    /**
     * Choices for the occurrence type cell editor, filled in init().
     */
    private final JComboBox<String> jComboBoxOccType=new JComboBox<>();
    /**
     * Painted scaled over the main panel; it is assigned in init(), after the components are
     * built.
     */
    private Image backgroundImage;
    /**
     * Makes editTaxon offer a data source only once per dialog, whatever the answer.
     */
    private boolean askDataSource=true;
    private int synSch=0;                     // Synonym scheme, if referred from database
    /**
     * Set only when the OK path finishes merging; closing the window or choosing to exit the
     * guided import leaves it false.
     */
    private boolean isOK;
    private final boolean inWizard;           // This dialog is part of multiple-part workspace creation wizard

    /**
     * Order matters: model.init fills the pages before initComponents puts the model on the table,
     * and before init() builds one progress row per filled page. With no linked workspace, links
     * are read from and written to the workspace taxa.
     */
    public DialogMatchTaxa(Frame parent, boolean modal, SBdb ws, ChartManager wsCm, SBdb db, boolean wizard) throws SQLException, SBException {
        super(parent, modal);
        this.ws = ws;
        this.wsCM = wsCm;
        this.db = db;
        this.linkedWorkspace = null;
        this.inWizard=wizard;
        this.setTitle("Match Taxa");
        model.init();
        initComponents();
        init();
    }
    /**
     * Source and target models come from the linked workspace, and links go through it. There is
     * no chart manager, so the chart page is always empty.
     */
    public DialogMatchTaxa(Frame parent, boolean modal, LinkedWorkspace linkedWorkspace, boolean wizard) throws SQLException {
        super(parent, modal);
        this.linkedWorkspace = linkedWorkspace;
        this.ws = linkedWorkspace.sourceModel;
        this.db = linkedWorkspace.targetModel;
        this.wsCM = null;
        this.inWizard=wizard;
        this.setTitle("Match Taxa");
        model.init();
        initComponents();
        init();
    }

    private void init() throws SQLException {

        // Enter triggers Match all.
        this.getRootPane().setDefaultButton(jButtonMatchAll);
        // The button text set during layout is overwritten here.
        jButtonOK.setText(inWizard?"Continue":"Close");
        
        model.setupTable(jTableMatchTaxa);

        // From here on, view rows and model rows differ; every handler converts with
        // convertRowIndexToModel before indexing a page.
        TableRowSorter<TableModelMatchTaxa> rowSorter=new TableRowSorter<>(model);
        jTableMatchTaxa.setRowSorter(rowSorter);

        // Both taxon columns sort by genus instead of by their text.
        rowSorter.setComparator(COL_HOST, TaxonComparator.compareGenus());
        rowSorter.setComparator(COL_DONOR, TaxonComparator.compareGenus());
        new ColumnSortResetHandler(jTableMatchTaxa).attach();

        initProgressPanel();
        jTextFieldSource.setText("<not selected>");

        // Add elements to Occurence types combo box
        for (var situation: Situation.values()) {
            // The combo lists the Situation descriptions, then "Questionable", then the species
            // type descriptions; commitMatches compares values against Situation.INSITU's
            // description.
            jComboBoxOccType.addItem(situation.getDescr());
        }
        jComboBoxOccType.addItem("Questionable");
        var speciesTypes=db.getSpeciesTypeService().getAllSpeciesTypes();
        for (SpeciesType speciesType : speciesTypes) {
            // Species types with an ID of 0 or less are left out of the choices.
            if (speciesType.specTypeID() > 0) {
                jComboBoxOccType.addItem(speciesType.description());
            }
        }
        jTableMatchTaxa.getTableHeader().getColumnModel().getColumn(COL_OCC_TYPE)
                .setCellEditor(new DefaultCellEditor(jComboBoxOccType));
        this.backgroundImage=DialogMatch.getBackgroundImage();

        // The synonym scheme is taken from the parent frame when it is one of these two frame
        // types; otherwise synSch stays 0. The label changes only when db knows the scheme.
        if (this.getParent() instanceof FrameOrganiser) {
            synSch=((FrameOrganiser)this.getParent()).getSynSchID();
            if (db.getSynSch(synSch)!=null) {
                jLabelSynonymScheme.setText("Synonym scheme: "+db.getSynSch(synSch).getName());
            }
        } else if (this.getParent() instanceof FrameTaxaDB) {
            synSch=((FrameTaxaDB)this.getParent()).getSynSchID();
            if (db.getSynSch(synSch)!=null) {
                jLabelSynonymScheme.setText("Synonym scheme: "+db.getSynSch(synSch).getName());
            }
        }
        pack();
    }

    /**
     * Replaces the placeholder button and bar from initComponents with one row per non-null page.
     * The row number n counts only those pages, e.g. pages 0, 4 and 5 give panel rows 0, 1 and 2.
     */
    private void initProgressPanel() {
        int nLists=0;
        for (int i=0; i<MAXLIST; i++) {
            if (model.taxonPages[i]!=null) {
                nLists++;
            }
        }
        jPanelProgress.removeAll();
        jPanelProgress.setLayout(new MigLayout("insets panel,hidemode 3",
                "[fill][grow,fill]", StringUtils.repeat("[fill]",nLists)));
        int n=-1;
        for (int i=0; i<MAXLIST; i++) {
            if (model.taxonPages[i]!=null) {
                n++;
                final int selection=i;
                JRadioButton button=new JRadioButton(PRGSTRG[i]);
                // Switching page repaints the table for the new page and recounts its links.
                button.addActionListener((e) -> {
                    selectedIndex=selection;
                    model.fireTableDataChanged();
                    model.calcNMatched(selection);
                });
                button.setContentAreaFilled(false);
                button.setHorizontalAlignment(SwingConstants.TRAILING);
                button.setHorizontalTextPosition(SwingConstants.LEADING);
                button.setFocusable(false);
                buttonGroupDiscipline.add(button);

                // Bars start red; setProgressBar turns them green at 100 percent.
                pBars[i]=new JProgressBar();
                pBars[i].setStringPainted(true);
                pBars[i].setForeground(Color.RED);
                this.jPanelProgress.add(pButts[i]=button,                  "cell 0 "+n);
                this.jPanelProgress.add(pBars[i],                          "cell 1 "+n);

                setProgressBar(i);
            }
        }
        // The button may be absent when no page has rows, because selectedIndex is then 0 with no
        // button made for it.
        if (pButts[selectedIndex]!=null ) {
            pButts[selectedIndex].setSelected(true);
        }
    }

    /** Get RensaZa "Taxon" matching taxon selected in table  */
    private Taxon getSelectedTaxon() {
        // Requires a selected row; with none, getSelectedRow gives -1 and the index conversion
        // fails.
        try {
            model3.Taxon wsTx=model.getSelectedPage().get(jTableMatchTaxa.convertRowIndexToModel(jTableMatchTaxa.getSelectedRow())).taxon();
            return ws.getTaxon(wsTx.getSpecID());
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Map domain Type to model3 Type in the workspace */
    private Taxon mapWsTaxon(model3.Taxon domainTaxon) {
        // Wraps the SQLException unchecked so this can serve as a stream mapper, as in
        // jButtonCleanActionPerformed.
        try {
            return ws.getTaxon(domainTaxon.getSpecID());
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** For all selected rows run query against web citation services and retrieve web citation and reference if one is set */
    private void jButtonWebRefsActionPerformed() {
        // Lets the user choose citation services, queries them for each selected row, and stores
        // any citation found on that row.
        int nRows=jTableMatchTaxa.getSelectedRowCount();
        if (nRows==0) {
            JOptionPane.showMessageDialog(this,"No rows selected", getTitle(), JOptionPane.WARNING_MESSAGE);
        } else {

            // Configure web citation services
            var dialog=new DialogConfigureWebCitationServices(this, true, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            // An empty choice, including a cancelled dialog, ends the action without querying.
            if (!dialog.getSelectedServices().isEmpty()) {
                List<TableModelMatchTaxa.TaxonRow> page=model.getSelectedPage();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    int nFound=0;
                    int[] selectedRows=jTableMatchTaxa.getSelectedRows();
                    // Selected rows are view indices and must be converted before indexing the
                    // page.
                    for (Integer selectedViewRow: selectedRows) {
                        int selectedModelIndex=jTableMatchTaxa.convertRowIndexToModel(selectedViewRow);

                        TableModelMatchTaxa.TaxonRow selectedRow=page.get(selectedModelIndex);
                        WebCitationService.WebCitation citation=WebCitationService.wsQueryTaxon(dialog.getSelectedServices(), selectedRow.taxon());
                        if (citation!=null) {
                            nFound++;
                            // Replacing the row at its model index keeps its position, so the
                            // remaining selected indices stay valid.
                            page.set(selectedModelIndex, selectedRow.withCitation(citation));
                        }
                    }
                    if (nFound>0) {
                        // Make ref column not hidden any more
                        TableColumn column=jTableMatchTaxa.getColumnModel().getColumn(COL_REF);
                        // The column is widened only while it is still hidden, so a width the user
                        // has set is kept.
                        if (column.getMaxWidth()==0) {
                            column.setMaxWidth(1000);
                            column.setPreferredWidth(150);
                        }
                        model.fireTableDataChanged();
                    } else {
                        JOptionPane.showMessageDialog(this,"No references found",this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
                    }

                } catch (IOException | RuntimeException ioe) {
                    SbugsExceptionHandler.showStackError("Error running query", ioe, this);
                } finally {
                    setCursor(Cursor.getDefaultCursor());
                }

            }
        }
    }

    /**
     * Links the selected row to a taxon picked in DialogSelectTaxa, marks it MANUAL on every page,
     * and stores the match when a data source is set. The data source prompt appears at most once,
     * because askDataSource is cleared whatever the user answers.
     */
    private void editTaxon() {
        int selectedRow=jTableMatchTaxa.getSelectedRow();
        int modelRow=jTableMatchTaxa.convertRowIndexToModel(selectedRow);
        var taxonRow=model.getSelectedPage().get(modelRow);
        var wsTx=taxonRow.taxon();
        if (source==null && askDataSource) {
            int opt=JOptionPane.showConfirmDialog(this, "Do you want to select a data source to record matches?",
                            this.getTitle(),  JOptionPane.YES_NO_OPTION);
            if (opt==JOptionPane.YES_OPTION) {
                jButtonSelectSourceActionPerformed(null);
            }
            askDataSource=false;
        }
        try {
            var searchTaxon=model3.Taxon.copy(wsTx);
            searchTaxon.setGenus(Genus.copy(searchTaxon.getGenus()));
            var selectDialog=new DialogSelectTaxa(this, true, db, synSch, true, wsTx);
            selectDialog.setLocationRelativeTo(this);
            selectDialog.setVisible(true);
            if (selectDialog.getSelectedItem()!=null) {
                // The link is set before the status changes, because updateStatusForTaxon only
                // replaces rows and redraws bars.
                model.setLink(wsTx, selectDialog.getSelectedItem());
                model.updateStatusForTaxon(wsTx.getSpecID(), TableModelMatchTaxa.MatchStatus.MANUAL);
                if (source!=null) { // Record the match against the selected data source
                    try {
                        // The store runs in its own commit, and a failure rolls back only the
                        // store; the link set above remains.
                        source.storeMatch(db, ws.getTaxon(wsTx.getSpecID()),taxonRow.donorOccType());
                        db.commit();
                    } catch (SQLException sql) {
                        db.doRollback();
                        SbugsExceptionHandler.showStackError(sql, this);
                    }
                }
                // When a match has been made we can be sure there is a row selected in the model table
                model.fireTableDataChanged();
                // The row is found again by record equality with its MANUAL version; the other
                // fields have not changed, so this locates the row just updated even after
                // sorting.
                int row=jTableMatchTaxa.convertRowIndexToView(model.getSelectedPage()
                        .indexOf(taxonRow.withStatus(TableModelMatchTaxa.MatchStatus.MANUAL)));
                jTableMatchTaxa.setRowSelectionInterval(row, row);
            }
        } catch (RuntimeException re) {
            SbugsExceptionHandler.showStackError(re, this);
        }
    }

    private void initComponents() {
        // Paints the background image stretched to the panel's current size after the normal panel
        // painting.
        jPanel1 = new JPanel(){
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundImage,
                        0, 0, this.getWidth(), this.getHeight(), this);
            }
        };
        jLabel1 = new JLabel();
        jLabel7 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTableMatchTaxa = new JTable();
        jPanelProgress = new JPanel();
        radioButton1 = new JRadioButton();
        progressBar1 = new JProgressBar();
        jPanel5 = new JPanel();
        jPanelDataSource = new JPanel();
        jTextFieldSource = new JTextField();
        jButtonLoad = new JButton();
        jButtonSelectSource = new JButton();
        jLabelSynonymScheme = new JLabel();
        jButtonCategories = new JButton();
        jButtonMatchAll = new JButton();
        jButtonClean = new JButton();
        jButtonCodes = new JButton();
        jButtonEdit = new JButton();
        jButtonWebRefs = new JButton();
        jButtonWebLookup = new JButton();
        jButtonExclude = new JButton();
        jButtonAddAll = new JButton();
        jButtonSwitchPrefs = new JButton();
        jButtonWrite = new JButton();
        jButtonHelp = new JButton();
        jSeparator2 = new JSeparator();
        jButtonOK = new JButton();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // The dialog is always modal here, whatever the constructors passed as modal.
        setMinimumSize(new Dimension(600, 530));
        setModal(true);
        // The default close operation does nothing, so closing the window only goes through
        // windowClosing, which commits matches before disposing.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                DialogMatchTaxa.this.windowClosing(e);
            }
        });
        Container contentPane = getContentPane();

        //======== jPanel1 ========
        {
            // Three columns (table, label, side panel) and three rows: labels, then the progress
            // panel beside the table, then the buttons.
            jPanel1.setLayout(new MigLayout(
                "insets dialog,hidemode 3,gap 5 5",
                // columns
                "[grow,fill][fill]unrel[fill]",
                // rows
                "[shrink 0,fill][33,fill]unrel[grow,fill]"));

            //---- jLabel1 ----
            jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize() + 2f));
            jLabel1.setForeground(Color.white);
            jLabel1.setText("Workspace...");
            jPanel1.add(jLabel1, "cell 0 0");

            //---- jLabel7 ----
            jLabel7.setFont(jLabel7.getFont().deriveFont(jLabel7.getFont().getStyle() | Font.BOLD, jLabel7.getFont().getSize() + 2f));
            jLabel7.setText("...Database");
            jPanel1.add(jLabel7, "cell 1 0");

            //======== jScrollPane1 ========
            {
                jScrollPane1.setPreferredSize(new Dimension(750, 427));

                //---- jTableMatchTaxa ----
                jTableMatchTaxa.setModel(model);
                // Double clicks open image galleries or the taxon editor, depending on the column.
                jTableMatchTaxa.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        jTableMatchTaxaMouseClicked(e);
                    }
                });
                jScrollPane1.setViewportView(jTableMatchTaxa);
            }
            // The table spans two columns and two rows, so it runs alongside both the progress
            // panel and the button panel.
            jPanel1.add(jScrollPane1, "cell 0 1 2 2,growy");

            //======== jPanelProgress ========
            {
                jPanelProgress.setOpaque(false);
                // Preferred size for the progress panel; initProgressPanel later replaces its
                // layout and contents.
                jPanelProgress.setPreferredSize(new Dimension(201, 145));
                jPanelProgress.setLayout(new MigLayout(
                    "insets panel,hidemode 2,aligny top",
                    // columns
                    "[fill][grow,fill]",
                    // rows
                    "[fill]"));

                //---- radioButton1 ----
                radioButton1.setText("text");
                radioButton1.setHorizontalTextPosition(SwingConstants.LEADING);
                jPanelProgress.add(radioButton1, "cell 0 0");
                jPanelProgress.add(progressBar1, "cell 1 0");
            }
            jPanel1.add(jPanelProgress, "cell 2 1");

            //======== jPanel5 ========
            {
                jPanel5.setOpaque(false);
                jPanel5.setLayout(new MigLayout(
                    "insets 0,hidemode 3,gap 5 5",
                    // columns
                    "[grow,fill][grow,fill]",
                    // rows
                    "[fill]unrel[fill]unrel[grow,fill][]unrel[][][][]unrel[][]unrel[]"));

                //======== jPanelDataSource ========
                {
                    jPanelDataSource.setBorder(new TitledBorder("Data Source"));
                    jPanelDataSource.setOpaque(false);
                    jPanelDataSource.setLayout(new MigLayout(
                        "insets panel,hidemode 3,gap 5 5",
                        // columns
                        "[grow,fill]",
                        // rows
                        "[fill][fill]"));

                    //---- jTextFieldSource ----
                    jTextFieldSource.setEditable(false);
                    // The placeholder text is replaced with "<not selected>" in init and with the
                    // source ID and name in selectSource.
                    jTextFieldSource.setBackground(new Color(0xffffcc));
                    jTextFieldSource.setText("jTextField1");
                    jPanelDataSource.add(jTextFieldSource, "cell 0 0");

                    //---- jButtonLoad ----
                    jButtonLoad.setText("Load matches...");
                    jButtonLoad.addActionListener(e -> jButtonLoadActionPerformed(e));
                    jPanelDataSource.add(jButtonLoad, "cell 0 1");

                    //---- jButtonSelectSource ----
                    jButtonSelectSource.setText("...");
                    jButtonSelectSource.addActionListener(e -> jButtonSelectSourceActionPerformed(e));
                    jButtonSelectSource.putClientProperty("JComponent.sizeVariant", "small");
                    // Shares the cell with the Load button and is aligned to its right edge.
                    jPanelDataSource.add(jButtonSelectSource, "cell 0 1,alignx right,growx 0");
                }
                jPanel5.add(jPanelDataSource, "cell 0 0 2 1");

                //---- jLabelSynonymScheme ----
                jLabelSynonymScheme.setText("<No synonym scheme set>");
                jLabelSynonymScheme.setToolTipText("The synonym scheme needs to be pre-selected from the Match menu");
                // Only init changes this label, when the parent frame supplies a synonym scheme
                // that db knows.
                jPanel5.add(jLabelSynonymScheme, "cell 0 1 2 1,alignx center,growx 0");

                //---- jButtonCategories ----
                jButtonCategories.setText("Categories...");
                jButtonCategories.setToolTipText("Match taxon categories in workspace against categories in database");
                jButtonCategories.setMargin(new Insets(2, 8, 2, 8));
                jButtonCategories.addActionListener(e -> jButtonCategoriesActionPerformed(e));
                jPanel5.add(jButtonCategories, "cell 0 3");

                //---- jButtonMatchAll ----
                jButtonMatchAll.setText("Match all");
                jButtonMatchAll.setToolTipText("Attempt to match all taxa in workspace with taxa of the same nams in database");
                jButtonMatchAll.setFont(jButtonMatchAll.getFont().deriveFont(jButtonMatchAll.getFont().getStyle() | Font.BOLD));
                jButtonMatchAll.addActionListener(e -> jButtonMatchAllActionPerformed(e));
                jPanel5.add(jButtonMatchAll, "cell 0 4");

                //---- jButtonClean ----
                jButtonClean.setText("Edit list...");
                jButtonClean.setToolTipText("Make changes to all taxa in workspace to make more consistent");
                jButtonClean.addActionListener(e -> jButtonCleanActionPerformed(e));
                jPanel5.add(jButtonClean, "cell 1 3");

                //---- jButtonCodes ----
                jButtonCodes.setText("Match codes");
                jButtonCodes.setToolTipText("Use taxon codes for matching instead of taxon names");
                jButtonCodes.setMargin(new Insets(2, 8, 2, 8));
                jButtonCodes.addActionListener(e -> jButtonCodesActionPerformed(e));
                jPanel5.add(jButtonCodes, "cell 1 4");

                //---- jButtonEdit ----
                jButtonEdit.setText("Edit/Search...");
                jButtonEdit.setToolTipText("Search for a taxon to match to");
                jButtonEdit.setMargin(new Insets(2, 8, 2, 8));
                jButtonEdit.addActionListener(e -> jButtonEditActionPerformed(e));
                jPanel5.add(jButtonEdit, "cell 0 5");

                //---- jButtonWebRefs ----
                jButtonWebRefs.setText("Web refs...");
                jButtonWebRefs.setToolTipText("Find online citations for selected taxa");
                jButtonWebRefs.addActionListener(e -> jButtonWebRefsActionPerformed());
                jPanel5.add(jButtonWebRefs, "cell 0 6");

                //---- jButtonWebLookup ----
                jButtonWebLookup.setText("Web lookup...");
                jButtonWebLookup.setToolTipText("Look up selected taxon on the WWW");
                jButtonWebLookup.setMargin(new Insets(2, 8, 2, 8));
                jButtonWebLookup.addActionListener(e -> jButtonWebLookupActionPerformed(e));
                jPanel5.add(jButtonWebLookup, "cell 1 6");

                //---- jButtonExclude ----
                jButtonExclude.setText("Exclude");
                jButtonExclude.setToolTipText("Exclude taxa from workspace");
                jButtonExclude.addActionListener(e -> jButtonExcludeActionPerformed(e));
                jPanel5.add(jButtonExclude, "cell 0 7");

                //---- jButtonAddAll ----
                jButtonAddAll.setText("Add all");
                jButtonAddAll.setToolTipText("Add all unmatched taxa from workspace into database");
                jButtonAddAll.addActionListener(e -> jButtonAddAllActionPerformed(e));
                jPanel5.add(jButtonAddAll, "cell 1 7");

                //---- jButtonSwitchPrefs ----
                jButtonSwitchPrefs.setText("Switch syns");
                jButtonSwitchPrefs.setToolTipText("Update database taxon to preferred term from synonym scheme where workspace taxon is linked to a junior synonym");
                jButtonSwitchPrefs.addActionListener(e -> jButtonSwitchPrefsActionPerformed(e));
                jPanel5.add(jButtonSwitchPrefs, "cell 0 8");

                //---- jButtonWrite ----
                jButtonWrite.setText("Write...");
                jButtonWrite.setToolTipText("Output a list of unmatched taxa to a text file");
                jButtonWrite.addActionListener(e -> jButtonWriteActionPerformed(e));
                jPanel5.add(jButtonWrite, "cell 1 8");

                //---- jButtonHelp ----
                jButtonHelp.setText("Help");
                jButtonHelp.addActionListener(e -> jButtonHelpActionPerformed(e));
                jPanel5.add(jButtonHelp, "cell 0 10");
                // The separator sits in the row between Switch syns and Write and the row holding
                // Help and OK.
                jPanel5.add(jSeparator2, "cell 0 9 2 1");

                //---- jButtonOK ----
                jButtonOK.setText("Continue");
                // The label is set again in init to Continue or Close, depending on whether the
                // dialog is in the wizard.
                jButtonOK.addActionListener(e -> jButtonOKActionPerformed(e));
                jPanel5.add(jButtonOK, "cell 1 10");
            }
            jPanel1.add(jPanel5, "cell 2 2");
        }

        // A single panel fills the content pane and grows in both directions.
        GroupLayout contentPaneLayout = new GroupLayout(contentPane);
        contentPane.setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 1011, Short.MAX_VALUE)
        );
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 604, Short.MAX_VALUE)
        );
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * The first pass looks through the unlinked taxa on the current page for a non-empty category
     * mnemonic that db does not know, and asks at the first one found. Yes ignores categories, No
     * keeps them, and closing the prompt abandons the action. Matching then covers every workspace
     * taxon, not only the current page.
     */
    private void jButtonMatchAllActionPerformed(ActionEvent evt) {
        boolean ignoreCategory=false;
        try {
            for (int i=0; i<model.getRowCount(); i++) {
                var wsTx=model.getSelectedPage().get(i).taxon();
                if (model.getLink(wsTx).isEmpty()) {
                    String cat_mnem=wsTx.getGenus().getCategory().getMnemonic();
                    if (!cat_mnem.isEmpty()) {
                        if (db.getCategory(cat_mnem)==null) {
                            // Only the first unknown category prompts, because every answer leaves
                            // the loop.
                            int opt=JOptionPane.showConfirmDialog(this,
                                    "Unknown category found\nDo you want to ignore unknown categories in search?",
                                    "Match Taxa", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if(opt==JOptionPane.YES_OPTION) {
                                ignoreCategory=true;
                                break;
                            } else {
                                if (opt==JOptionPane.NO_OPTION) {
                                    break;
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The linked workspace matches all its unmatched taxa itself; otherwise db.matchTaxon
            // is tried for every workspace taxon.
            if (linkedWorkspace!=null) {
                linkedWorkspace.matchUnmatchedTaxa(ignoreCategory);
            } else {
                var wsTaxaIt = ws.getTaxa().iterator();
                while (wsTaxaIt.hasNext()) {
                        db.matchTaxon(wsTaxaIt.next(),ignoreCategory);
                }
            }
            // Update status for previously unmatched taxa
            for (int nPage=0; nPage<MAXLIST; nPage++) {
                List<TableModelMatchTaxa.TaxonRow> page=model.getPage(nPage);
                if (page!=null) {
                    for (int nRow=0; nRow<page.size(); nRow++) {
                        TableModelMatchTaxa.TaxonRow row=page.get(nRow);
                        // Only UNMATCHED rows are checked, so MANUAL, LOADED and ADDED rows keep
                        // their status.
                        if (row.status==TableModelMatchTaxa.MatchStatus.UNMATCHED &&
                                model.getLink(row.taxon).isPresent()) {
                            page.set(nRow, row.withStatus(TableModelMatchTaxa.MatchStatus.MATCHED));
                            model.nMatched[nPage]++;
                        }
                    }
                }
            }
        } catch (SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        // Recounts every page from the links after the matching, so the bars agree with the links
        // even after a failure part way through.
        setProgress();
        model.fireTableDataChanged();
    }

    /**
     * Without a source it first asks for one, and stops if none was chosen. Only rows on the
     * current page are tried, and rows whose workspace taxon already has a link are skipped.
     */
    private void load() {
        if (source==null) {
            this.selectSource(true); // select Source and load
            if (source==null) return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // One statement serves every lookup and is closed when the try block ends.
            try (Statement stmt = db.getDatabase().createStatement()) {
                // NB don't concern ourselves with page data for other disciplines etc, just the current selection
                List<TableModelMatchTaxa.TaxonRow> page = model.getSelectedPage();
                for (int i = 0; i < page.size(); i++) {
                    var row = page.get(i);
                    Taxon taxon = mapWsTaxon(row.taxon());
                    if (taxon.getLink() == null) {    // If link already set then we already matched host taxon
                        // A stored match for this source sets the workspace taxon's link; when it
                        // does, the row takes the stored occurrence type and becomes LOADED.
                        source.getTaxon(db, stmt, taxon);
                        if (taxon.getLink() != null) {
                            page.set(i, row.withOccType(taxon.getDonorOccType()));
                            model.updateStatusForTaxon(taxon.getSpecID(), TableModelMatchTaxa.MatchStatus.LOADED);
                        }
                    }
                }
            }
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError("Error loading matches", ex, this);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        model.fireTableDataChanged();
        // Redraws the current page's bar after the status changes above.
        setProgressBar(selectedIndex);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Recounts and redraws every page; pages without a bar are skipped in setProgressBar.
     */
    private void setProgress() {
        for (int i=0; i<MAXLIST; i++) {
            model.calcNMatched(i);
            setProgressBar(i);
        }
    }

    /**
     * Text is matched/total and the value an integer percentage, e.g. 7 of 9 gives "7/9" and 77.
     * The bar goes green only once the value reaches 100, meaning every row is linked.
     */
    private void setProgressBar(int index) {
        JProgressBar bar=pBars[index];
        if (bar==null) return;
        bar.setString(model.nMatched[index]+"/"+model.taxonPages[index].size());
        if (model.taxonPages[index]!=null && !model.taxonPages[index].isEmpty()) {
            bar.setValue(model.nMatched[index]*100/model.taxonPages[index].size());
        } else {
            bar.setValue(0);
        }
        if (bar.getValue()==100) {
            bar.setForeground(new Color(50,150,50));
            bar.setStringPainted(true);
        }
        bar.repaint();
    }

    /**
     * Opens one browser page per selected row, searching for the donor string or, when that is
     * blank, for the taxon's own text. Any failure shows a message and ends the loop, so the rows
     * after it are not opened.
     */
    private void jButtonWebLookupActionPerformed(ActionEvent evt) {
        int nRows=jTableMatchTaxa.getSelectedRowCount();
        if (nRows==0) {
            JOptionPane.showMessageDialog(this,"No rows selected", getTitle(), JOptionPane.WARNING_MESSAGE);
        } else {
            WebSearch webSearch=new WebSearch();
            try {
                int[] selectedRows=jTableMatchTaxa.getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++) {
                    TableModelMatchTaxa.TaxonRow selectedRow=model.getSelectedPage().get(jTableMatchTaxa.convertRowIndexToModel(selectedRows[i]));
                    String name=model.getDonorString(selectedRow.taxon());
                    if (StringUtils.isBlank(name)) {
                        name=selectedRow.taxon().toString(true);
                    }
                    Desktop.getDesktop().browse(new URI(webSearch.getURL(db,name)));
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this,"Error: "+ex.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Passes the current page's taxa to the category dialog, with the discipline for discipline
     * pages and null for the other pages; on OK the rows are reloaded so that new categories
     * appear.
     */
    private void jButtonCategoriesActionPerformed(ActionEvent evt) {
        try {
            var list = model.getSelectedPage().stream().map(TableModelMatchTaxa.TaxonRow::taxon).toList();
            var dialog = new DialogMatchCategories(this, true, ws, db, list,
                    selectedIndex<Discipline.values().length ? Discipline.values()[selectedIndex] : null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                model.updateTaxa();
                model.fireTableDataChanged();
            }
        } catch (SQLException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }
    private void jButtonEditActionPerformed(ActionEvent evt) {
        // Editing works on exactly one row, the only case editTaxon can link.
        if (jTableMatchTaxa.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one taxon", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        editTaxon();
    }

    private void jButtonExcludeActionPerformed(ActionEvent evt) {
      int nRows=jTableMatchTaxa.getSelectedRowCount();
      if (nRows==0) {
          JOptionPane.showMessageDialog(this,"No rows selected", getTitle(), JOptionPane.WARNING_MESSAGE);
      } else {
          // The prompt wording follows the count, e.g. "these 3 taxa" and "them", or "this taxon"
          // and "it".
          int response = JOptionPane.showConfirmDialog(this
                  ,"Are you sure you want to exclude "+((nRows>1)?"these "+nRows+" taxa":"this taxon")
                  +"?\nAll occurrences of "+((nRows>1)?"them":"it")+" will be excluded from wells and groups in the workspace immediately."
                  ,this.getTitle(),JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (response==JOptionPane.YES_OPTION) excludeSelected();
      }
    }
    // Removes the selected taxa from the workspace and from every page of the table
    private void excludeSelected() {
        // First find if any of the taxa to be excluded are linked to events, if so they cannot be excluded
        List<model3.Taxon> excluders=new LinkedList<>();
        // Collects the selected taxa by model index, before any page changes.
        int[] selectedRows=jTableMatchTaxa.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            int index=jTableMatchTaxa.convertRowIndexToModel(selectedRows[i]);
            excluders.add(model.getSelectedPage().get(index).taxon());
        }
        Iterator<model3.Taxon> txit=excluders.iterator();
        // Taxa used by any workspace event are dropped from the list; the labelled break moves on
        // to the next selected taxon once one event has matched.
        while (txit.hasNext()) {
            var taxon=txit.next();
            eventsloop:
            for (SBEvent ev: ws.getEvents()) {
                if (ev.getTaxon()!=null && ev.getTaxon().getSpecID()==taxon.getSpecID()) {
                    txit.remove();
                    break eventsloop;   // Break out to next selected taxon
                }
            }
        }
        // Give dialog message and abort if some/all of selected cannot be excluded because they are linked to events
        int nRemoved=jTableMatchTaxa.getSelectedRowCount()-excluders.size();
        if (nRemoved>0) {
            JOptionPane.showMessageDialog(this,nRemoved+" taxa could not be excluded because they are linked to events.",this.getTitle(),JOptionPane.WARNING_MESSAGE);
        }
        if (excluders.isEmpty()) return;

        // Now do actual exclusion in workspace
        List<Taxon> modelExcluders = new LinkedList<>();
        try {
            for (var taxon : excluders) {
                modelExcluders.add(ws.getTaxon(taxon.getSpecID()));
            }
        } catch (SQLException sql) {
            throw new RuntimeException(sql);
        }
        // Exclusion happens in the workspace straight away, before the dialog is closed or
        // confirmed.
        ws.excludeSpecies(modelExcluders);

        // now rebuild all lists
        for (int i = 0; i < MAXLIST; i++) {
            List<TableModelMatchTaxa.TaxonRow> page = model.getPage(i);
            if (page != null) {
                // Every page is rebuilt without the excluded taxa; a page that ends up empty stays
                // as an empty list, so its button and bar remain.
                model.taxonPages[i] = page.stream().filter(taxonRow -> !excluders.contains(taxonRow.taxon))
                        .collect(Collectors.toCollection(ArrayList::new));
            }
        }
        // Counts must be recomputed, because removed rows may have been linked.
        setProgress();
        // Table selection is removed as it may be inaccurate
        jTableMatchTaxa.clearSelection();
        model.fireTableDataChanged();
    }

    /**
     * Adds unlinked taxa of the current page to db. Example: 30 rows with 25 matched gives 5 to
     * add. A second confirmation follows when db already holds more than 9000 taxa or more than 20
     * are to be added.
     */
    private void jButtonAddAllActionPerformed(ActionEvent evt) {

        List<TableModelMatchTaxa.TaxonRow> list=model.getSelectedPage();
        if (list.isEmpty()) return;
        int toAdd=list.size()-model.nMatched[selectedIndex];
        if (toAdd==0) {
            JOptionPane.showMessageDialog(this,"There are no unmatched taxa to add.",this.getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(this,
                "WARNING: This option may add duplicate, unnecessary, or inconsistent species to your database.\nDo you want to continue?"
                ,"Add all",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)!=JOptionPane.YES_OPTION) return;

        try {
            int nTaxa=db.getTaxonService().getTaxonCount();
            if ((nTaxa>9000 || toAdd>20) && JOptionPane.showConfirmDialog(this,
                    "WARNING: There are already "+nTaxa+" entries in your species dictionary.\nAre you sure you want to continue to add these "+
                    toAdd+"?","Add all",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)!=JOptionPane.YES_OPTION) return;
        } catch (SuppressedSQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        var failures=new HashMap<AbstractMultiStageProcess.ProcessResult, model3.Taxon>();
        int unknownCategory=0;  //  Count of taxa not added because category unknown and couldn't be decided
        if (linkedWorkspace!=null) {
            try {
                // The linked workspace adds the taxa itself and reports how many it skipped for an
                // unknown category; rows here are not given ADDED status, but setProgress below
                // recounts links.
                unknownCategory=linkedWorkspace.addUnmatchedTaxa();
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
         } else {
            // null means the user has not yet been asked; the first row with a citation asks, and
            // the answer holds for the rest.
            Boolean importWebCitations=null;
            try {
                for (var row: list) {
                    if (model.getLink(row.taxon()).isEmpty()) {
                        try {
                            // A plain match is tried first, so taxa that already exist in db are
                            // linked rather than added again.
                            db.matchTaxon(ws.getTaxon(row.taxon().getSpecID()), false);
                        } catch (SQLException ex) {
                            SbugsExceptionHandler.showStackError("Error attempting to match taxon: "+row.taxon(), ex, this);
                            // A match failure ends the whole loop; the finally block still
                            // restores the cursor.
                            return;
                        }
                        if (model.getLink(row.taxon).isPresent()) {
                            model.updateStatusForTaxon(row.taxon.getSpecID(), TableModelMatchTaxa.MatchStatus.MATCHED);
                        } else {
                            // The category is taken from the mnemonic first; failing that, from a
                            // genus lookup that ignores category, accepted only when exactly one
                            // genus matches.
                            Optional<Category> category=db.getCategoryService().findCategory(row.taxon().getGenus().getCategory().getMnemonic());
                            if (category.isEmpty()) {
                                // Look up category for taxon 
                                var query= Genus.copy(row.taxon.getGenus());
                                query.setCategory(null);
                                List<Genus> matchingGenera = db.getGenusService().findMatchingGenera(query, SearchMode.LOOKUP);
                                if (matchingGenera.size() == 1) {
                                    category=Optional.of(matchingGenera.get(0).getCategory());
                                }
                            }

                            if (category.isEmpty()) {
                                unknownCategory++;
                            } else {
                                // Import web citation into reference and notes if populated
                                if (row.webCitation!=null) {
                                    if (importWebCitations==null) {
                                        int opt=JOptionPane.showConfirmDialog(this, "Import web citations?", "References and Notes",
                                                JOptionPane.YES_NO_OPTION);
                                        importWebCitations=(opt==JOptionPane.YES_OPTION);
                                    }
                                    if (importWebCitations) {
                                        // Only blank URL and reference fields are filled; existing
                                        // values are kept.
                                        if (StringUtils.isBlank(row.taxon.getUrl())) {
                                            row.taxon.setUrl(row.webCitation().url());
                                        }
                                        if (StringUtils.isBlank(row.taxon.getReference())) {
                                            String source=row.webCitation().source();
                                            String reference=row.webCitation().reference();
                                            String citation;
                                            // Both parts give "source: reference"; otherwise the
                                            // two are joined with no separator.
                                            if (!StringUtils.isBlank(source) && !StringUtils.isBlank(reference)) {
                                                citation=source+": "+reference;
                                            } else {
                                                citation=source+reference;
                                            }
                                            row.taxon.setReference(citation);
                                        }
                                    }
                                }

                                // The taxon is copied into db under the chosen category; a result
                                // other than SUCCESS is kept for the summary rather than stopping
                                // the loop.
                                var result=db.fillTaxonFromWorkspace(ws, row.taxon(), category.get());
                                if (result.result()==AbstractMultiStageProcess.ResultType.SUCCESS) {
                                    model.updateStatusForTaxon(row.taxon.getSpecID(), TableModelMatchTaxa.MatchStatus.ADDED);
                                } else {
                                    // Oops, can't add this taxon to database
                                    failures.put(result, row.taxon);
                                }
                            }
                        }
                    }
                }
            } catch (RuntimeException re) {
                SbugsExceptionHandler.showStackError(re, this);
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
        if (unknownCategory>0) {
            JOptionPane.showMessageDialog(this,
                    unknownCategory+(unknownCategory>1?" taxa were ":" taxon was ")+"not added because the category was blank or not recognised",
                    "Match Taxa", JOptionPane.INFORMATION_MESSAGE);
        }
        if (!failures.isEmpty()) {
            // Some taxa failed to be added, put up a combined message and return
            List<String> messages=failures.entrySet().stream()
                 .map(entry -> entry.getValue().toString(false,true)+": "+entry.getKey().resultMessage())
                 .sorted().toList();
            // Failures are listed one per line, sorted by text, in the form "taxon: message".
            String message= "Some taxa could not be added:\n"+StringUtils.join(messages, "\n");
            JOptionPane.showMessageDialog(this, message,
                    "Match Taxa", JOptionPane.WARNING_MESSAGE);
        }
        model.fireTableDataChanged();
        setProgress();
    }
    

    /** Match taxa on the basis of their taxon codes */
    private void jButtonCodesActionPerformed(ActionEvent evt) {
       // For each unlinked row on the current page, looks up db taxa whose alpha code equals the
       // row's donor string, with an empty genus so no genus limits the search, and links the
       // first one found.
       List<TableModelMatchTaxa.TaxonRow> list=model.getSelectedPage();
        if (list==null || list.isEmpty()) return;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            for (var taxonRow: list) {
                if (model.getLink(taxonRow.taxon()).isEmpty()) {
                    var query=new model3.Taxon();
                    query.setGenus(new Genus());
                    query.setAlphaCode(model.getDonorString(taxonRow.taxon()));
                    List<model3.Taxon> matchingTaxa = db.getTaxonService().findMatchingTaxa(query,null, SearchMode.SEARCH);
                    if (!matchingTaxa.isEmpty()) {
                        model.setLink(taxonRow.taxon, matchingTaxa.get(0));
                        model.updateStatusForTaxon(taxonRow.taxon.getSpecID(), TableModelMatchTaxa.MatchStatus.MATCHED);
                    }
                }
            }
        } catch(RuntimeException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        model.fireTableDataChanged();
        setProgress();
    }


    /**
     * Edits the workspace taxa of the current page in DialogMatchTaxaEdit; on OK the rows are
     * reloaded so the table shows the changed names.
     */
    private void jButtonCleanActionPerformed(ActionEvent evt) {
        var modelTaxa=model.getSelectedPage().stream().map(TableModelMatchTaxa.TaxonRow::taxon)
                .map(this::mapWsTaxon).toList();
        var dialog=new DialogMatchTaxaEdit(this,true,ws, modelTaxa);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK) {
            model.updateTaxa();
            model.fireTableDataChanged();
        }
    }

    private void jButtonWriteActionPerformed(ActionEvent evt) {
        SimpleDateFormat df=new SimpleDateFormat("dd-MMM-yyyy");
        // The chooser suggests a file name; .txt is appended when the chosen name lacks it, in any
        // letter case.
        File file = FileChooserUtils.chooseFileToWrite(db, this,
                null, new String[] { "txt" }, new String[] { "Text files" },
                SB.makeFileName("Unmatched taxa"));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (file!=null) {
            try {
                String fileName = file.getPath();
                if (!fileName.toLowerCase().endsWith(".txt")) fileName += ".txt";
                try (FileWriter out = new FileWriter(fileName))
                {
                    // The header carries the date in day-month-year form, and every line ends with
                    // CRLF.
                    out.write("List of unmatched taxa. Produced: "+df.format(new Date())+"\r\n\r\n");
                    // Only taxa on the current page without a link are written, sorted by their
                    // natural order.
                    Iterator<model3.Taxon> it=model.getSelectedPage()
                       .stream().map(TableModelMatchTaxa.TaxonRow::taxon).filter(taxon -> model.getLink(taxon).isEmpty()).sorted()
                       .collect(Collectors.toCollection(LinkedList::new)).iterator();
                    while (it.hasNext()) {
                        var tx=it.next();
                        out.write(tx+"\r\n");
                    }
                }
                JOptionPane.showMessageDialog(this,"File written",getTitle(),JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this,"File error: "+ex.getMessage());
            }
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Before anything is committed, each page with a matched taxon whose host has a preferred term
     * in the synonym scheme asks whether to carry on with junior synonyms; No cancels the OK.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        // Merge duplicate occurrences, optional excluding unmatched
        try {
            for (int listIndex=0; listIndex<=L_CHT; listIndex++) {
                List<TableModelMatchTaxa.TaxonRow> page = model.taxonPages[listIndex];
                if (page != null) {
                    boolean hasUnswitchedJuniorSynonymns=page.stream()
                            .map(TableModelMatchTaxa.TaxonRow::taxon)
                            .map(model::getLink)
                            .filter(Optional::isPresent)
                            .map(Optional::get)
                            .map(dbTaxon -> db.getSynonymService().getPreferredTerm(synSch, dbTaxon.getSpecID(), db.getTaxonService()))
                            .anyMatch(Optional::isPresent);
                    if (hasUnswitchedJuniorSynonymns) {
                        int opt = JOptionPane.showConfirmDialog(this,
                                "There are unswitched junior synonyms in the list of matched taxa.\nContinue to import using the junior synonyms?",
                                this.getTitle(),
                                JOptionPane.YES_NO_OPTION);
                        // Only an explicit No stops; closing the prompt carries on as if Yes was
                        // chosen.
                        if (opt == JOptionPane.NO_OPTION) {
                            return;
                        }
                    }
                }
            }
        } catch (RuntimeException re) {
            SbugsExceptionHandler.showStackError(re, this);
        }

        // In the wizard, event taxa must all be matched. Unmatched discipline or group taxa lead
        // to a three-way choice: exclude them and finish, leave the guided import without
        // excluding, or cancel.
        if (inWizard) {
            if (model.taxonPages[L_EV]!=null && model.nMatched[L_EV]<model.taxonPages[L_EV].size()) {
                JOptionPane.showMessageDialog(this, "You must match all event taxa", this.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            } else {
                String msg="";
                // Builds a list of discipline abbreviations whose pages are not fully matched,
                // e.g. two such pages give "A, B" after the prefix.
                for (int i=0; i<Discipline.values().length; i++) {
                    if (model.taxonPages[i]!=null && model.nMatched[i]<model.taxonPages[i].size()) {
                        if (!msg.isEmpty()) msg+=", ";
                        msg+=Discipline.values()[i].getAbr(true);
                    }
                }
                if (!msg.isEmpty()) {
                    msg="There are unmatched taxa for disciplines: "+msg;
                }
                if (model.taxonPages[L_GRP]!=null && model.nMatched[L_GRP] <model.taxonPages[L_GRP].size()) {
                    if (msg.isEmpty()) {
                        msg="There are unmatched taxa for taxon groups.";
                    } else {
                        msg+="\nand taxon groups.";
                    }
                }
                if (!msg.isEmpty()) {
                    msg+="\nAll occurrences of unmatched taxa will be excluded from workspace.\n\nAre you sure you want to continue?\n";
                    Object[] options= { "Continue (exclude occurrences)","Close (exit guided import)","Cancel"};
                    int opt=JOptionPane.showOptionDialog(this,msg,this.getTitle(),JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                null,options, null);
                    switch (opt) {
                        case JOptionPane.YES_OPTION -> {
                             excludeUnmatched();
                             commitMatches();
                             saveWsTypeImages();
                             if (mergeDuplicates()) {
                                isOK=true;
                                dispose();
                            }
                        }
                        // Leaving the guided import commits matches and images but never merges or
                        // sets isOK.
                        case JOptionPane.NO_OPTION -> {
                            commitMatches();
                            saveWsTypeImages();
                            dispose();
                        }
                        default -> {}
                    }
                    return;
                }
            }
        }
        // Non-wizard use, or a wizard with every page fully matched: the dialog stays open if
        // mergeDuplicates returns false.
        commitMatches();
        saveWsTypeImages();
        if (mergeDuplicates()) {
            isOK=true;
            dispose();
        }
    }

    /**
     * True only after the OK path finished merging.
     */
    public boolean isOK() {
        return isOK;
    }

    /**
     * Each analysis drops its own unmatched occurrences, and each group drops members whose
     * workspace taxon has no link. Checked exceptions are rethrown unchecked with a fixed message.
     */
    private void excludeUnmatched() {
        try {
            Iterator<Well> it=ws.getWellIterator();
            while (it.hasNext()) {
                var well=it.next();
                var sit=well.getSamples().iterator();
                while (sit.hasNext()) {
                    var dit=sit.next().getSmpdtls().iterator();
                    while (dit.hasNext()) {
                        dit.next().excludeUnmatchedTaxa();
                    }
                }
            }
            // Exclude unmatched taxa from groups
            for (var group: ws.getTxGroups()) {
                List<Taxon> toRemove=new ArrayList<>();
                for (var taxon: ws.getTxGroupTaxa(group)) {
                    if (taxon.getLink()==null) {
                        toRemove.add(taxon);
                    }
                }
                group.deleteTaxa(toRemove);
            }
        } catch (SBPermissionException pe) {
            throw new RuntimeException("Unexpected permission exception excluding taxa from groups in workspace");
        } catch (SQLException sql) {
            throw new RuntimeException("Unexpected exception loading samples in workspace");
       }
    }
    /**
     * Merges duplicate occurrences in every analysis, asking once at the first duplicate. Yes
     * merges all, No returns true with nothing merged, and any other answer returns false, which
     * keeps the dialog open. A merge error also returns false.
     */
    private boolean mergeDuplicates() {
        boolean askMerge=false;
        try {
            Iterator<Well> it=ws.getWellIterator();
            while (it.hasNext()) {
                Well well = it.next();
                var sit=well.getSamples().iterator();
                while (sit.hasNext()) {
                    var dit=sit.next().getAnalysesCopy().iterator();
                    while (dit.hasNext()) {
                        var dtl = dit.next();
                        if (dtl.hasDuplicateOccurrences()) {
                            if (!askMerge) {
                                int opt=JOptionPane.showConfirmDialog(this, "Warning: there are duplicate taxon occurrences in analyses which" +
                                            " might be a result of matching > 1 taxon to the same host taxon.\nDo you want to add the abundances together?"
                                                , this.getTitle(),  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                                switch (opt) {
                                    case JOptionPane.YES_OPTION -> askMerge = true;
                                    case JOptionPane.NO_OPTION -> {
                                        return true;
                                    }
                                    default -> {
                                        return false;
                                    }
                                }
                            }
                            // The analysis header names the abundance scheme; null is passed when
                            // the scheme is not found.
                            AbundanceScheme abnScheme= ws.getAbundanceSchemeService().findAbundanceScheme(dtl.getHeader().getAbnSchID())
                                    .orElse(null) ;
                            dtl.mergeDuplicateOccurrences(abnScheme);
                        }
                    }
                }
            }
        } catch (SQLException sql) {
            throw new RuntimeException("Unexpected exception loading samples in workspace");
        } catch (SBException se) {
            SbugsExceptionHandler.showStackError("Error from mergeDuplicateOccrruences", se, this);
            return false;
        }
        return true;
    }
    
    /** Check if there are type images linked to matched taxa, and if so import them if they are not
     * already in the database
     */
    private void saveWsTypeImages() {
        List<TableModelMatchTaxa.TaxonRow> page=model.getGroupPage();
        if (page!=null) {
            boolean askedImageImport=false;
            for (var taxonRow: page) {
                var linkTaxon=model.getLink(taxonRow.taxon).orElse(null);
                if (linkTaxon==null) continue;

                // Check if donor taxon has standalone images
                List<TaxonImageSet> wsStandaloneTaxonImages=ws.getTaxonImageService().getImages(taxonRow.taxon.getSpecID()).stream()
                        .filter(taxonImageSet -> taxonImageSet.getAnalysisID().isEmpty()).toList();
                if (wsStandaloneTaxonImages.isEmpty()) continue; // No point asking import if no images to import

                // If there is at least one image and we haven't asked once, ask now
                if (!askedImageImport) {
                    int opt=JOptionPane.showConfirmDialog(this, "Import type images?", this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (opt!=JOptionPane.YES_OPTION) {
                        return; // User doesn't want to import type images so quit
                    }
                    askedImageImport=true;
                }

                // Now find whether host taxon has standalone images
                var dbStandaloneTaxonImages=db.getTaxonImageService().getImages(linkTaxon.getSpecID()).stream()
                        .filter(taxonImageSet -> taxonImageSet.getAnalysisID().isEmpty()).toList();
                // The type flag is worked out once per taxon, before any set is stored, and
                // decides whether stored sets become the type.
                boolean dbTaxonHasTypeImageSet=dbStandaloneTaxonImages.stream().anyMatch(TaxonImageSet::isType);

                // Now store those images which are not already in the database for this taxon
                try {
                    for (var wsImageSet: wsStandaloneTaxonImages) {
                        var wsImageIterator=wsImageSet.getImageIterator(ws.getImageRecordService(), ws.getImageLoader(), null);
                        while (wsImageIterator.hasNext()) {
                            Image wsImage=wsImageIterator.next();
                            // Scan existing images for each to see if they match this taxon
                            boolean wsImageFound=false;
                            dbImageLoop:
                            for (var dbImageSet: dbStandaloneTaxonImages) {
                                var dbImageIterator=dbImageSet.getImageIterator(db.getImageRecordService(), db.getImageLoader(), null);
                                while (dbImageIterator.hasNext()) {
                                    Image dbImage=dbImageIterator.next();
                                    // A workspace set is stored as soon as one of its images has
                                    // no equal among the db taxon's standalone images.
                                    if (ImageUtils.compareImages(wsImage,dbImage)) {
                                        wsImageFound=true;
                                        break dbImageLoop;
                                    }
                                }
                            }
                            if (!wsImageFound) {
                                // Convert workspace id to 0 for insertion in database
                                // We set host taxon to be type if database taxon doesn't already have type
                                List<ImageRecord> unstoredImageRecords=wsImageSet.getImageRecords(ws.getImageRecordService()).stream()
                                                .map(ir -> new ImageRecord(0, ir.caption(), ir.picPath())).toList();
                                int imageSetID=db.getImageRecordService().storeImageSet(0, unstoredImageRecords, ws.getImageLoader());
                                db.getTaxonImageService().addTaxonImageSet(linkTaxon.getSpecID(), new TaxonImageSet(imageSetID, linkTaxon.getSpecID(), !dbTaxonHasTypeImageSet));
                                // The whole set has been stored, so the rest of its images need
                                // not be compared.
                                break;  // The whole image set has been stored, go on to the next set
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                        // An error affects only this taxon; the loop goes on with the other taxa.
                        SbugsExceptionHandler.showStackError("Error storing workspace image for "+taxonRow.taxon, e);
                        // Carry on with other taxa
                }
            }
        }
    }

    /** Update occurrence types in the workspace and store matches for the data source if one is set */
    private void commitMatches() {

        // Build up map of updated occ types keyed by taxon in ws model3, for matched taxa with a non in-situ occurrence type
        Map<Integer, String> updatedOccTypes=new HashMap<>();
        // Collects non-in-situ occurrence types for linked rows, keyed by spec ID; when a taxon is
        // on several pages, the last page wins.
        for (int i=0; i<MAXLIST; i++) {
            List<TableModelMatchTaxa.TaxonRow> page=model.getPage(i);
            if (page!=null) {
                page.stream()
                        .filter(taxonRow -> taxonRow.donorOccType()!=null
                        && !Situation.INSITU.getDescr().equals(taxonRow.donorOccType())
                        && model.getLink(taxonRow.taxon).isPresent())
                        .forEach(taxonRow -> updatedOccTypes.put(taxonRow.taxon().getSpecID(), taxonRow.donorOccType()));
            }
        }
        // Update occurrence types for loaded host references so that these can be imported into out database even if
        // user did not review retrieved host taxa.
        Iterator<Well> it=ws.getWellIterator();
        // Writes those types onto every matching occurrence in every well. A SQL failure is
        // reported per well and the next well is still processed.
        while (it.hasNext()) {
            model3.Well well=it.next();
            try {
                var sit=well.getSamples().iterator();
                while (sit.hasNext()) {
                    var dit=sit.next().getAnalysesCopy().iterator();
                    while (dit.hasNext()) {
                        Smpdtl dtl = dit.next();
                        Iterator<TaxonOcc> oit = dtl.getOccurIterator();
                        while (oit.hasNext()) {
                            var occ = oit.next();
                            String updatedOccType=updatedOccTypes.get(occ.getTaxon().getSpecID());
                            if (updatedOccType!=null) {
                                ws.setFssOccType(occ,updatedOccType);
                            }
                        }
                    }
                }
            } catch (SQLException sql) {
                SbugsExceptionHandler.showStackError("Unexpected SQL Exception in workspace", sql, this);
            }
        }
        // Links are already set when matching; collect every matched taxon for the data source
        Map<Integer, String> matchedOccTypes=new HashMap<>();
        // Every linked taxon is stored with its first row's occurrence type, and the non-in-situ
        // types collected above then override those.
        for (int i=0; i<MAXLIST; i++) {
            List<TableModelMatchTaxa.TaxonRow> page=model.getPage(i);
            if (page!=null) {
                for (var row : page) {
                    if (model.getLink(row.taxon()).isPresent()) {
                        matchedOccTypes.putIfAbsent(row.taxon().getSpecID(), row.donorOccType());
                    }
                }
            }
        }
        matchedOccTypes.putAll(updatedOccTypes);
        // If a data source is set, store the matches for it now
        if (source!=null) {
            // All stores share one commit, and any failure rolls back the whole batch.
            try {
                for (var updatedOccTypeEntry: matchedOccTypes.entrySet()) {
                    var wsTaxon=ws.getTaxon(updatedOccTypeEntry.getKey());
                    source.storeMatch(db, wsTaxon, updatedOccTypeEntry.getValue());
                }
                db.commit();
            } catch (SQLException sqle) {
                db.doRollback();
                SbugsExceptionHandler.showStackError("Error storing matches", sqle, this);
            }
        }
    }

    /**
     * On a double click: the image column opens db images of the host, the occurrence image column
     * opens workspace images, and any other column opens the taxon editor.
     */
    private void jTableMatchTaxaMouseClicked(MouseEvent evt) {
        if (evt.getClickCount()>1) {
            int selectedRow=jTableMatchTaxa.getSelectedRow();
            Taxon wsTx;
            try {
                wsTx = ws.getTaxon(model.getSelectedPage().get(jTableMatchTaxa.convertRowIndexToModel(selectedRow)).taxon().getSpecID());
                // The column test works because reordering is disabled, so view and model column
                // indices agree.
                if (jTableMatchTaxa.getSelectedColumn()==COL_IMAGES) {
                    var dbTx=wsTx.getLink();
                    if (dbTx==null) {
                        JOptionPane.showMessageDialog(this, "No matched taxon",this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        if (db.getTaxonImageService().getImages(dbTx.getSpecID()).isEmpty()) {
                            JOptionPane.showMessageDialog(this, "There are no images in the database for selected taxon.",this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            var dialog=DialogTaxonImages.imageGalleryDialogForTaxon(this, dbTx, db);
                            dialog.setLocationRelativeTo(this);
                            dialog.setVisible(true);
                        }
                    }
                } else if (jTableMatchTaxa.getSelectedColumn() != COL_OCC_IMAGES) {
                    editTaxon();
                } else if (Objects.equals(model.getValueAt(jTableMatchTaxa.convertRowIndexToModel(selectedRow), COL_OCC_IMAGES), Boolean.FALSE)) {
                    JOptionPane.showMessageDialog(this, "There are no images in the workspace for selected taxon.",this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
                } else {
                    var dialog=DialogTaxonImages.imageGalleryDialogForTaxon(this, wsTx, ws);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                }
            } catch (SQLException | RuntimeException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("dialogmatchtaxa.html");
    }

    private void jButtonSelectSourceActionPerformed(ActionEvent evt) {
        this.selectSource(false);
    }

    private void jButtonLoadActionPerformed(ActionEvent evt) {
        load();
    }

    /**
     * In the wizard, only a Yes leaves. Matches are committed without the OK path's synonym
     * checks, exclusion or merging, and isOK stays false.
     */
    private void windowClosing(WindowEvent evt) {
        if (inWizard) {
            int opt=JOptionPane.showConfirmDialog(this, "Exit guided import?", this.getTitle(), JOptionPane.YES_NO_OPTION);
            if (opt!=JOptionPane.YES_OPTION) return;
        }
        commitMatches();
        dispose();
    }

    /**
     * Collects current page rows whose host has a preferred term in the synonym scheme, noting
     * whether each row is selected in the view. If any is selected, the user can restrict the
     * switch to those rows; then each workspace taxon is relinked to its preferred term.
     */
    private void jButtonSwitchPrefsActionPerformed(ActionEvent evt) {
        List<RowWithJuniorSynonym> rowsToUse=new LinkedList<>();
        for (var taxonRow: model.getSelectedPage()) {
            Optional<model3.Taxon> link=model.getLink(taxonRow.taxon());
            if (link.isPresent()) {
                Optional<model3.Taxon> preferredTerm=db.getSynonymService().getPreferredTerm(synSch, link.get().getSpecID(), db.getTaxonService());
                if (preferredTerm.isPresent()) {
                    // Finding the view row goes through the model index, so sorted tables still
                    // report the right selection.
                    rowsToUse.add(new RowWithJuniorSynonym(taxonRow, preferredTerm.get(),
                            jTableMatchTaxa.isRowSelected(jTableMatchTaxa.convertRowIndexToView(model.getSelectedPage().indexOf(taxonRow)))));
                }
            }
        }
        if (rowsToUse.isEmpty()) {
            JOptionPane.showMessageDialog(this, "There are no matched taxa which are junior synonyms in the currently selected scheme",this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
        } else {
            if (rowsToUse.stream().anyMatch(RowWithJuniorSynonym::rowIsSelected)) {
                int opt=JOptionPane.showConfirmDialog(this, "Restrict switch to selected rows only?",this.getTitle(),JOptionPane.YES_NO_OPTION);
                if (opt==JOptionPane.YES_OPTION) {
                    rowsToUse=rowsToUse.stream().filter(RowWithJuniorSynonym::rowIsSelected).toList();
                }
            }
            try {
                for (var row: rowsToUse) {
                    var wsTaxon=mapWsTaxon(row.taxonRow.taxon());
                    // Statuses and counts are left as they are, because these rows were already
                    // linked.
                    wsTaxon.setLink(db.getTaxon(row.preferredTerm.getSpecID()));
                }
            } catch (SQLException | RuntimeException e) {
                SbugsExceptionHandler.showStackError("Error updating matches", e, this);
                return;
            }
            model.fireTableDataChanged();
            JOptionPane.showMessageDialog(this, "Number of taxa updated: "+rowsToUse.size(),this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // ==========================================================================
    // Data Source section
    private void selectSource(boolean fromLoad) {
        // A selection updates the source and its text even when the dialog did not end with OK.
        // Only an OK then loads matches, straight away when called from load, or after asking
        // otherwise.
        try {
            var dialog=new DialogSource(this,true, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection!=null) {
                this.source=dialog.selection;
                jTextFieldSource.setText(source.getID()+","+source.getName());
            }
            if (dialog.isOK()) {
                if (!fromLoad) {
                    int option=JOptionPane.showConfirmDialog(this,
                            "Do you want to load previous matches for this data source?","Load Matches",JOptionPane.YES_NO_OPTION);
                   if (option==JOptionPane.YES_OPTION) {
                      fromLoad=true;
                   }
                }
                if (fromLoad) load();
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        }
    }

    /**
     * Components built in initComponents and used by the handlers above.
     */
    private JPanel jPanel1;
    private JLabel jLabel1;
    private JLabel jLabel7;
    private JScrollPane jScrollPane1;
    private JTable jTableMatchTaxa;
    private JPanel jPanelProgress;
    private JRadioButton radioButton1;
    private JProgressBar progressBar1;
    private JPanel jPanel5;
    private JPanel jPanelDataSource;
    private JTextField jTextFieldSource;
    private JButton jButtonLoad;
    private JButton jButtonSelectSource;
    private JLabel jLabelSynonymScheme;
    private JButton jButtonCategories;
    private JButton jButtonMatchAll;
    private JButton jButtonClean;
    private JButton jButtonCodes;
    private JButton jButtonEdit;
    private JButton jButtonWebRefs;
    private JButton jButtonWebLookup;
    private JButton jButtonExclude;
    private JButton jButtonAddAll;
    private JButton jButtonSwitchPrefs;
    private JButton jButtonWrite;
    private JButton jButtonHelp;
    private JSeparator jSeparator2;
    private JButton jButtonOK;

}
