/*
 * Shows a working list of taxa in a table inside an internal frame, and runs the application's
 * taxon actions on whichever rows are selected: searches that fill the list, editing, deleting,
 * merging, synonymy, notes, images, codes, occurrences, web lookups and citation queries. All rows
 * live in one shared TaxonTableModel. Most actions take the selected view row, convert it to a
 * model index and fetch the taxon again from the database by its species ID before opening a
 * dialog. The frame registers with the taxon service, and with individual taxa, so their updates
 * and deletions refresh the rows. After rows are added or removed, each action calls sortTaxa and
 * then fireTableDataChanged so the table redraws.
 */
package rensaza;

import com.stratadata.model3.taxon.TaxonServiceListener;
import com.stratadata.model3.taxon.process.TaxonDelete;
import com.stratadata.model3.validation.FieldLengthProperties;
import com.stratadata.sblicense.SbugsLicense;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

import rensaza.imagegallery.DialogTaxonImages;
import rensaza.slidestore.DialogCabinet;
import rensaza.taxa.DialogSelectTaxaAdv;
import rensaza.taxa.DialogSelectTaxaAdvDict;
import rensaza.taxa.DialogTaxon;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;
import rensaza.webservices.DialogConfigureWebCitationServices;
import rensaza.webservices.WebCitationService;

import model3.Lastval;
import model3.SBRestrictable;
import model3.SBdb;
import model3.SynonymScheme;
import model3.TxGroup;
import model3.exception.SuppressedSQLException;
import model3.taxa.TaxonListener;

import org.apache.commons.lang3.StringUtils;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Listens in two ways: as TaxonListener for callbacks from the individual taxa it registered with,
 * and as TaxonServiceListener for service-wide updates. Both paths end in a model update or a
 * repaint of jTableTaxa.
 */
public class InternalFrameTaxa extends javax.swing.JInternalFrame implements TaxonListener, TaxonServiceListener {

    private static final Logger LOGGER = Logger.getLogger(InternalFrameTaxa.class.getName());

    /**
     * Database handle used for every lookup, service call and permission check; the same instance
     * is handed to every dialog the frame opens.
     */
    private final SBdb sbdb;
    /**
     * Package-private, so other classes in the package can read the row list. Its taxonList is
     * indexed in model order, which differs from view order whenever the table is sorted, so a
     * view index must go through convertRowIndexToModel first.
     */
    final TaxonTableModel modelTaxa;
    /**
     * Owning frame, used as the parent of dialogs and for error reports; its own parent field
     * reaches the samples view and the chart manager.
     */
    private final FrameTaxaDB parent;

    public InternalFrameTaxa(FrameTaxaDB parent, SBdb db) {
        this.parent = parent;
        this.sbdb = db;
        // The model must exist before initComponents runs, because initComponents binds it to
        // jTableTaxa with setModel.
        modelTaxa = new TaxonTableModel(db.getTaxonService(), db.getSynonymService(), db.getUserService(),
                db.getTaxonImageService());
        initComponents();
        init();
    }

    private void init() {
        // Column setup needs the table that initComponents creates, so init must run after it.
        modelTaxa.setupTable(jTableTaxa, true, sbdb);
        // Registering with the service lets taxonUpdated and onTaxonDelete reach this frame for
        // changes made anywhere in the application.
        sbdb.getTaxonService().addListener(this);
        setSynSchemeCombo();
        // The table can be dragged from, but with its drop target removed it accepts no drops
        // itself; the handler set on the frame two lines down covers the frame as a whole.
        jTableTaxa.setDragEnabled(true);
        jTableTaxa.setTransferHandler(new TaxonTransferHandler(sbdb, null));
        jTableTaxa.setDropTarget(null);
        setTransferHandler(new TaxonTransferHandler(sbdb, null));
        // Users without write access keep every menu action except Delete.
        if (!SBRestrictable.canWrite(sbdb)) {
            jMenuItemDelete.setEnabled(false);
        }
        // On Mac the combo uses the pop-down style and the scroll pane always shows both scroll
        // bars.
        if (FrameRensaza.isMacPlatform()) {
            jComboBoxSynonymScheme.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
            jScrollPane4.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            jScrollPane4.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        }
    }

    /**
     * Callback from domain Taxon object
     */
    @Override
    public void onTaxonDetailsUpdated(model3.Taxon taxon) {
        // Probably not necessary but ...
        jTableTaxa.repaint();
    }

    /**
     * Callback from TaxonServiceListener
     */
    @Override
    public void taxonUpdated(model3.Taxon updatedTaxon) {
        // The model replaces the matching row's data before the repaint, so only cells are redrawn
        // and the row count and selection stay as they are.
        modelTaxa.update(updatedTaxon);
        jTableTaxa.repaint();
    }

    @Override
    public void onTaxonDelete(model3.Taxon taxon) {
        // The deleted taxon itself is not used; removeUnmanaged sweeps the model's rows in one
        // pass.
        modelTaxa.removeUnmanaged();
    }

    /**
     * Opens one browser search per selected taxon. The text searched depends on the column the
     * user last selected: with column 1 selected each taxon's genus name is sent, with column 2
     * its species, and with any other column the whole name from toString(false, false).
     */
    void webLookup() {
        List<model3.Taxon> selectedTaxa = getSelectedTaxa();
        if (selectedTaxa.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No taxa selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            WebSearch webSearch = new WebSearch();
            for (model3.Taxon taxon : selectedTaxa) {
                String name;
                // The selected column is the same on every pass, so all taxa in one call use the
                // same part of their names.
                switch (jTableTaxa.getSelectedColumn()) {
                    case 1:
                        name = taxon.getGenusName();
                        break;
                    case 2:
                        name = taxon.getSpecies();
                        break;
                    default:
                        name = taxon.toString(false, false);
                        break;
                }
                // The first failure, such as a bad URI or a browse error, ends the loop, so the
                // remaining taxa are not opened.
                Desktop.getDesktop().browse(new URI(webSearch.getURL(sbdb, name)));
            }
        } catch (Exception ex) {
            StackError.showStackError(ex.toString(), ex);
            ex.printStackTrace();
        }
    }

    /**
     * Prefers the URL stored on the taxon itself. Only when that is null or empty does it fall
     * back to the URL of the row's web citation, which exists only after a Web references query
     * found one for that row.
     */
    void openUrl() {
        model3.Taxon taxon = getSelectedTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        String url = taxon.getURL();
        if (StringUtils.isEmpty(url)) {
            // Reads the row at the same selected view index that getSelectedTaxon used, so the
            // citation belongs to the same taxon.
            TaxonTableModel.TaxonRow taxonRow = modelTaxa.taxonList.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
            if (taxonRow.webCitation() != null) {
                url = taxonRow.webCitation().url();
            }
        }
        // Reached when neither the taxon nor its citation supplied a URL.
        if (StringUtils.isEmpty(url)) {
            JOptionPane.showMessageDialog(this, "Open References and Notes to store a URL", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            Desktop.getDesktop().browse(URI.create(url));
        } catch (IOException ioe) {
            SbugsExceptionHandler.showStackError(ioe, parent);
        }
    }

    /**
     * Uses the model's own row object rather than a fresh database copy, and hands it to the event
     * dialog as a one-element list.
     */
    void openEvents() {
        model3.Taxon taxon = getSelectedDomainTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxa selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogSelectEvent dialog = new DialogSelectEvent(parent, false, sbdb, true);
            dialog.setEventsFromSpecies(List.of(taxon), true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException sql) {
            SbugsExceptionHandler.showStackError(sql, parent);
        }
    }

    void openSlideStore() {
        model3.Taxon taxon = getSelectedTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The warning does not stop the dialog from opening, so the user still sees the
            // cabinet for this species ID.
            if (taxon.nSlideStoreEntries() == 0) {
                JOptionPane.showMessageDialog(this, "Selected taxon has no specimens in the slide store.", getTitle(),
                        JOptionPane.WARNING_MESSAGE);
            }
            DialogCabinet dialog = new DialogCabinet(parent, sbdb, taxon.getSpecID());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, parent);
        }
    }

    /**
     * Deletes selected taxa from the database after per-taxon checks and confirmations, then
     * offers to delete genera left without species. Taxa linked to events, or outside a restricted
     * user's disc, are reported and skipped; each of the rest is deleted only if the user confirms
     * it.
     */
    void delete() {
        List<model3.Taxon> selectedTaxa = getSelectedTaxa();
        if (selectedTaxa.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No taxa selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The finally block restores the cursor on every exit, including the early returns below.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ArrayList<Integer> specIDs = new ArrayList<>();
        // A set, so two species of the same genus add that genus ID only once.
        HashSet<Integer> genIDs = new HashSet<>();
        try {
            for (model3.Taxon taxon : selectedTaxa) {
                if (taxon.hasEvents()) {
                    JOptionPane.showMessageDialog(this, "Taxon '" + taxon + "' is linked to Events and cannot be deleted.",
                            "Taxa", JOptionPane.INFORMATION_MESSAGE);
                } else if (sbdb.restrictedToDiscID(taxon.getDisc())) {
                    JOptionPane.showMessageDialog(this,
                            "As a restricted user you can't delete taxon '" + taxon.toString() + "'",
                            "Taxa", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    int nOccs = taxon.checkOcc(false);
                    int nGroups = taxon.checkGroupOcc();
                    String msg = "Do you want to delete taxon '" + taxon + "' which ";
                    // Puts the counts into the question: nOccs 0 gives "does not occur", 1 gives
                    // "occurs once" and 3 gives "occurs 3 times"; nGroups follows the same rule on
                    // the next lines.
                    msg += nOccs == 0 ? "does not occur" : "occurs " + (nOccs > 1 ? nOccs + " times" : "once");
                    msg += " in samples,\nand ";
                    msg += nGroups == 0 ? "does not occur" : "occurs " + (nGroups > 1 ? nGroups + " times" : "once");
                    msg += " in groups?";
                    if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        specIDs.add(taxon.getSpecID());
                        genIDs.add(taxon.getGenID());
                    }
                }
            }
            // Nothing was confirmed, or every taxon was skipped, so no database call is made.
            if (specIDs.isEmpty()) {
                return;
            }
            try {
                // A failure here returns before genera are checked, so no genus is deleted and no
                // summary is shown.
                TaxonDelete.deleteSpeciesOnly(sbdb.getTaxonService(), sbdb.getSynonymService(), specIDs);
            } catch (RuntimeException ex) {
                SbugsExceptionHandler.showStackError(ex);
                return;
            }
            // Check if any of the taxon's genera need deleting as well
            Set<Integer> unusedGenIDs = sbdb.getTaxonService().getUnusedGenera(genIDs);
            if (!unusedGenIDs.isEmpty()) {
                // Genus IDs that no longer resolve are left out of the names shown, though they
                // stay in unusedGenIDs.
                List<String> genusNames = unusedGenIDs.stream()
                        .map(genID -> sbdb.getGenusService().findGenus(genID))
                        .flatMap(Optional::stream)
                        .map(genus -> genus.toString(true))
                        .collect(Collectors.toList());
                String msg = StringUtils.join(genusNames, "\n");
                // One genus gives a single-line question with its name in quotes; two or more list
                // the names one per line after "genera:".
                msg = "Do you want to delete the unused " 
                        + (unusedGenIDs.size() == 1 ? "genus '" + msg + "'?"
                                : "genera:\n" + msg + "?");
                int opt = JOptionPane.showConfirmDialog(this, msg, "Delete Taxa", JOptionPane.YES_NO_OPTION);
                if (opt == JOptionPane.YES_OPTION) {
                    sbdb.getGenusService().deleteGenera(unusedGenIDs);
                } else {
                    // We're not going to delete any, so clear the set
                    unusedGenIDs.clear();
                }
            }
            // Passes the species IDs and the possibly emptied genus set to the database layer; an
            // empty set drops no genera there either.
            sbdb.deleteSpeciesModel(specIDs, unusedGenIDs);
            // For example 2 species and 1 genus give "2 taxa deleted." followed by "1 genus
            // deleted." on a second line; with no genera the second line is left out.
            String msg = (specIDs.size() > 1 ? specIDs.size() + " taxa" : "1 taxon") + " deleted.";
            if (!unusedGenIDs.isEmpty()) {
                msg += "\n" + (unusedGenIDs.size() > 1 ? unusedGenIDs.size() + " genera" : "1 genus") + " deleted.";
            }
            JOptionPane.showMessageDialog(this, msg, "Delete taxa", JOptionPane.INFORMATION_MESSAGE);
        } catch (SQLException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Dialog results are not added directly; addFound lets the user pick from them first.
     */
    void searchAdv() {
        try {
            DialogSelectTaxaAdv dialog = new DialogSelectTaxaAdv(parent, sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.getSelection().isEmpty()) {
                addFound(dialog.getSelection());
            }
        } catch (SQLException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    void searchAdvDict() {
        DialogSelectTaxaAdvDict dialog = new DialogSelectTaxaAdvDict(parent, sbdb);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (!dialog.getSelection().isEmpty()) {
            addFound(dialog.getSelection());
        }
    }

    /**
     * The code dialog exposes its selection as a field that may be null, so the null test comes
     * before the size test.
     */
    void searchCode() {
        DialogSelectTaxaCode dialog = new DialogSelectTaxaCode(parent, true, sbdb);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.selection != null && dialog.selection.size() > 0) {
            addFound(dialog.selection);
        }
    }

    /**
     * Shows the found taxa in a list dialog and adds only the ones the user picks. Each is added
     * as a copy, and a listener is registered on the original only when the copy was new, so a
     * taxon already listed gets no second registration.
     */
    private void addFound(List<model3.Taxon> list) {
        DialogList<model3.Taxon> dList = new DialogList<>(parent, true, "Taxa",
                new UserPrefsHelper(sbdb), list, true, true);
        dList.setLocationRelativeTo(this);
        dList.setVisible(true);
        if (dList.getSelected() != null) {
            for (model3.Taxon taxon : dList.getSelected()) {
                if (modelTaxa.addTaxonIfAbsent(taxon.getTaxonCopy())) {
                    taxon.registerListener(this);
                }
            }
            sortTaxa();
            modelTaxa.fireTableDataChanged();
        }
    }

    /**
     * Checks the licence before anything else; when it is no longer available the owning frame is
     * disposed and nothing is searched.
     */
    void search(model3.Taxon selectedTaxon) {
        if (!SbugsLicense.checkRLMlicense()) {
            JOptionPane.showMessageDialog(parent, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
            parent.dispose();
            return;
        }
        try {
            // With a taxon given, a copy of it seeds the search dialog; with null the dialog opens
            // without a template.
            var searchTemplate = selectedTaxon != null ? selectedTaxon.getTaxonCopy() : null;
            DialogSelectTaxa dialog = new DialogSelectTaxa(parent, true, sbdb, getSynSchID(sbdb), false, searchTemplate);
            dialog.setVisible(true);
            if (!dialog.getSelectedItems().isEmpty()) {
                int lastIndex = -1;
                for (model3.Taxon taxon : dialog.getSelectedItems()) {
                    if (modelTaxa.addTaxonIfAbsent(taxon)) {
                        // Holds the model index of the latest newly added row: with 4 rows and two
                        // new taxa it ends at 5. It stays -1 when every pick was already listed,
                        // and then no scrolling happens.
                        lastIndex = modelTaxa.taxonList.size() - 1;
                        try {
                            // The listener goes on the database's object fetched by species ID,
                            // not on the dialog's object; a failed lookup is only printed and the
                            // row stays in the list.
                            sbdb.getTaxon(taxon.getSpecID()).registerListener(this);
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                sortTaxa();
                modelTaxa.fireTableDataChanged();
                if (lastIndex >= 0) {
                    // The model index is converted to a view index so scrolling lands on the right
                    // row when the table is sorted.
                    jTableTaxa.scrollRectToVisible(jTableTaxa.getCellRect(jTableTaxa.convertRowIndexToView(lastIndex),
                        0, true));
                }
            }
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Uses the selected row's taxon as the template for a new database search.
     */
    void searchFromList() {
        model3.Taxon taxon = getSelectedTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        search(taxon);
    }

    /**
     * Adds the taxa found in each chosen well, filtered by the dialog's disc and analyst, except
     * those belonging to the set chosen in the dialog.
     */
    void searchWell() {
        DialogWellDisc dialog = new DialogWellDisc(parent, true, sbdb, null, true);
        SB.centreDialog(dialog);
        dialog.setVisible(true);
        if (dialog.isOK) {
            try {
                // The wait cursor is set on the owning frame, and the finally block restores it
                // even when a query fails.
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                for (model3.Well well : dialog.wells) {
                    List<model3.Taxon> list = sbdb.getWellTaxa(well, dialog.discID, dialog.analyst);
                    for (model3.Taxon t : list) {
                        // With no set chosen every taxon is added; otherwise members of the set,
                        // tested with a second argument of 0, are left out.
                        if (dialog.set == null || !dialog.set.isMember(t.getSpecID(), 0)) {
                            modelTaxa.addTaxonIfAbsent(t.getTaxonCopy());
                            try {
                                sbdb.getTaxon(t.getSpecID()).registerListener(this);
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                sortTaxa();
                modelTaxa.fireTableDataChanged();
            } catch (SQLException | SBException sql) {
                FrameRensaza.showStackError("Error", sql, sbdb);
            } finally {
                parent.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Loads all `Taxon` associated with one or more `TaxonImage`
     */
    void searchForImages() {
        try {
            List<model3.Taxon> list = sbdb.getTaxaWithImages();
            if (list.isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no taxa linked to images in the database", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Sorted before adding, so new rows enter the model in the taxa's natural order.
            Collections.sort(list);
            for (model3.Taxon taxon : list) {
                modelTaxa.addTaxonIfAbsent(taxon.getTaxonCopy());
            }
            sortTaxa();
            modelTaxa.fireTableDataChanged();
        } catch (SQLException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    /**
     * Loads all `Taxon` associated with one or more `SlideStoreEntry`s
     */
    void searchForSlideStoreTaxa() {
        try {
            List<Integer> list = sbdb.getSlideStoreService().getAllSlideStoreSpecies();
            if (list.isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no taxa linked to collections in the database", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Species IDs are sorted so rows are added in ascending ID order; IDs the taxon
            // service cannot find are skipped without a message.
            Collections.sort(list);
            for (Integer specID : list) {
                sbdb.getTaxonService().findTaxon(specID).ifPresent((taxon) -> {
                    // The service's taxon is added as returned, without getTaxonCopy.
                    modelTaxa.addTaxonIfAbsent(taxon);
                });
            }
            sortTaxa();
            modelTaxa.fireTableDataChanged();
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    /**
     * Choose a sample in which the selected taxon occurs and show it in the samples view.
     */
    void searchWellOcc() {
        model3.Taxon taxon = getSelectedTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogTaxonWellOcc dialog = new DialogTaxonWellOcc(parent, true, sbdb, taxon);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A sample was chosen only when selectedItem is set; the wait cursor then covers the
            // switch to the samples view, and the finally block clears it either way.
            if (dialog.selectedItem != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                parent.parent.setSamplesSmpdtl(dialog.well, dialog.getSelectedSmpdtl());
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    void merge() {
        // Counts selected rows, so at least two rows must be selected before the merge dialog
        // opens.
        if (jTableTaxa.getSelectedRowCount() < 2) {
            JOptionPane.showMessageDialog(this, "You must select at least 2 taxa from the list to merge",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        List<model3.Taxon> taxa = getSelectedTaxa();
        try {
            DialogMergeTaxa dialog = new DialogMergeTaxa(parent, true, sbdb, taxa, parent.parent.getChartManager());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // Clearing the selection before removeUnmanaged means no selected index can refer
                // to a row that is removed.
                jTableTaxa.clearSelection();
                modelTaxa.removeUnmanaged();
                modelTaxa.updateAll();
                modelTaxa.fireTableDataChanged();
            }
        } catch (SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, parent);
        }
    }

    /**
     * Refills the combo from the database and selects the scheme stored under SYNSCHID, with a
     * stored 0 treated as scheme 1. If no scheme matches, the combo keeps the item that
     * DefaultComboBoxModel selected when the first item was added. Any failure disables the combo
     * and leaves it filled as far as it got.
     */
    void setSynSchemeCombo() {
        // Removing and adding items fires the combo's action listener, whose ID comparison stops
        // reselecting the current scheme from reloading the table.
        jComboBoxSynonymScheme.removeAllItems();
        try {
            int synSchId = Lastval.getInt(sbdb, "SYNSCHID", 1);
            if (synSchId == 0) {
                synSchId = 1;
            }
            SynonymScheme selected = null;
            for (SynonymScheme s : sbdb.getSynSchemes()) {
                jComboBoxSynonymScheme.addItem(s);
                if (s.getSchID() == synSchId) {
                    selected = s;
                }
            }
            if (selected != null) {
                jComboBoxSynonymScheme.setSelectedItem(selected);
            }
        } catch (Exception e) {
            jComboBoxSynonymScheme.setEnabled(false);
            e.printStackTrace();
        }
    }

    void synonymy() {
        model3.Taxon taxon = getSelectedDomainTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The scheme ID comes from the combo, so the dialog works in the scheme the table is
            // showing.
            DialogSynonymy dialog = new DialogSynonymy(parent, true, sbdb, taxon,
                    ((SynonymScheme) jComboBoxSynonymScheme.getSelectedItem()).getSchID());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                modelTaxa.updateAll();
                modelTaxa.fireTableDataChanged();
            }
            // Rebuilt even when the dialog was cancelled, so the combo matches the schemes now in
            // the database.
            setSynSchemeCombo();
        } catch (SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, parent);
        }
    }

    void notes() {
        model3.Taxon taxon = getSelectedTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // DialogTaxonNotes requires the new Taxon class
        var taxonCopy = taxon.getTaxonCopy();
        // The citation comes from the model row of the selected view row, while the object being
        // edited is a copy of the taxon.
        var taxonRow = modelTaxa.taxonList.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
        if (taxonRow.webCitation() != null) {
            int opt = JOptionPane.showConfirmDialog(parent, "Import web citation (where existing is blank)?", "References and Notes", JOptionPane.YES_NO_OPTION);
            if (opt == JOptionPane.YES_OPTION) {
                // Only blank fields are filled: with an existing URL and an empty reference, only
                // the reference is set.
                if (StringUtils.isBlank(taxonCopy.getUrl())) {
                    taxonCopy.setUrl(taxonRow.webCitation().url());
                }
                if (StringUtils.isBlank(taxonCopy.getReference())) {
                    String source = taxonRow.webCitation().source();
                    String reference = taxonRow.webCitation().reference();
                    String citation;
                    // Joins source and reference with ": " only when both are non-blank; source
                    // "X" with a blank reference gives "X", and "X" with "Y" gives "X: Y".
                    if (StringUtils.isBlank(source) || StringUtils.isBlank(reference)) {
                        citation = source + reference;
                    } else {
                        citation = source + ": " + reference;
                    }
                    taxonCopy.setReference(citation);
                }
            }
        }
        var dialog = new DialogTaxonNotes(parent, true, sbdb.getTaxonService(), taxonCopy);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // Only a confirmed dialog leads to a repaint of the rows.
        if (dialog.isOK()) {
            jTableTaxa.repaint();
        }
    }

    /**
     * Dispatches on the selected column: column 5 opens synonymy, column 6 the image gallery, and
     * any other column the full taxon editor. Whichever branch runs, the selected taxon's
     * listeners are notified afterwards.
     */
    void edit() {
        model3.Taxon taxon = getSelectedTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            switch (jTableTaxa.getSelectedColumn()) {
                case 5:
                    synonymy();
                    break;
                case 6:
                    // Below 1,048,576 free bytes, one mebibyte, the user is warned, but the
                    // gallery still opens.
                    if (Runtime.getRuntime().freeMemory() < 1048576) {
                        System.out.println("Memory: " + Runtime.getRuntime().freeMemory());
                        JOptionPane.showMessageDialog(null, "Running low on allocated memory - you may want to close the Control Panel now to avoid problems....", "StrataBugs", JOptionPane.ERROR_MESSAGE);
                    }
                    showImages();
                    break;
                default:
                    DialogTaxon dialog = new DialogTaxon(parent, true, sbdb, taxon, false, parent.parent.getChartManager());
                    SB.centreDialog(dialog);
                    dialog.setVisible(true);
                    // The model is locked while rows are removed, so other code synchronizing on
                    // it cannot read it mid-change.
                    synchronized(modelTaxa) {
                        modelTaxa.removeUnmanaged();
                    }
                    modelTaxa.fireTableDataChanged();
                    // The edited taxon is looked up again by species ID because removeUnmanaged
                    // may have shifted its model index; -1 means it is no longer listed, and then
                    // nothing is selected.
                    int newIndex = modelTaxa.getIndex(taxon.getSpecID());
                    if (newIndex > -1) {
                        int index = jTableTaxa.convertRowIndexToView(newIndex);
                        jTableTaxa.setRowSelectionInterval(index, index);
                    }
            }
            taxon.notifyListeners();
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError(e);
        }
    }

    /**
     * Takes the lead selected row, converts it to a model index and fetches the taxon again from
     * the database by species ID. No selected row, or a database error, which is also shown to the
     * user, gives an empty result.
     */
    Optional<model3.Taxon> getSelectedTaxon() {
        if (jTableTaxa.getSelectedRow() < 0) {
            return Optional.empty();
        }
        model3.Taxon selectedTaxon = modelTaxa.getTaxon(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
        if (selectedTaxon != null) {
            try {
                return Optional.ofNullable(sbdb.getTaxon(selectedTaxon.getSpecID()));
            } catch (SQLException e) {
                SbugsExceptionHandler.showStackError("Error converting taxon", e);
            }
        }
        return Optional.empty();
    }

    /**
     * Get a selected taxon as a domain taxon
     */
    Optional<model3.Taxon> getSelectedDomainTaxon() {
        // Returns the model row's object as the table holds it, with no database round trip.
        if (jTableTaxa.getSelectedRow() < 0) {
            return Optional.empty();
        }
        return Optional.of(modelTaxa.getTaxon(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow())));
    }

    /**
     * Get the selected taxa as legacy taxa
     */
    List<model3.Taxon> getSelectedTaxa() {
        if (jTableTaxa.getSelectedRow() < 0) {
            Collections.emptyList();
        }
        // Walks every selected view row, not only the lead one, so with rows 2 and 5 selected it
        // returns two taxa in view order. On a database error the error is shown and the taxa
        // fetched so far are returned.
        List<model3.Taxon> list = new LinkedList<>();
        try {
            for (Integer selectedRowIndex : jTableTaxa.getSelectedRows()) {
                list.add(sbdb.getTaxon(modelTaxa.getTaxon(jTableTaxa.convertRowIndexToModel(selectedRowIndex)).getSpecID()));
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError("Error converting taxon", sql);
        }
        return list;
    }

    /**
     * Get all taxa in the taxon list
     */
    List<model3.Taxon> getAllTaxa() {
        // Fetches each listed taxon in model order. Unlike getSelectedTaxa, it rethrows a database
        // error unchecked instead of showing it.
        List<model3.Taxon> list = new LinkedList<>();
        for (TaxonTableModel.TaxonRow row : modelTaxa.taxonList) {
            try {
                list.add(sbdb.getTaxon(row.taxon().getSpecID()));
            } catch (SQLException sql) {
                throw SuppressedSQLException.withoutRollback(sql);
            }
        }
        return list;
    }

    void numericCodes() {
        model3.Taxon taxon = getSelectedTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // Opens the code dialog for the fetched taxon; the list is not refreshed afterwards.
            DialogTaxonCode dialog = new DialogTaxonCode(parent, true, sbdb, taxon);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    void showImages() {
        model3.Taxon taxon = getSelectedTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The gallery also lets the user pick an analysis; when one is picked, the samples
            // view jumps to its well and sample.
            DialogTaxonImages dialog = DialogTaxonImages.imageGalleryDialogForTaxon(parent, taxon, sbdb);
            dialog.enableAnalysisSelection();
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.getSelectedAnalysis() != null) {
                parent.parent.setSamplesSmpdtl(dialog.getSelectedAnalysis().well(), dialog.getSelectedAnalysis().smpdtl());
            }
        } catch (SQLException | SBException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    void editOccType() {
        model3.Taxon taxon = getSelectedTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The cursor is set before the dialog is built, so any loading shows the wait cursor;
            // the finally block restores it on error too.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DialogEditOccurrences dialog = new DialogEditOccurrences(parent, true, sbdb, taxon);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
        } catch (Exception ex) {
            // Any exception is shown by its message only, with the stack trace printed to standard
            // error.
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Search for the view row whose model entry is `obj`.
     *
     * @return the row, or -1 if not found
     */
    private int getRowOf(Object obj) {
        // Loops over view positions: each is converted to a model index and the entry there is
        // compared by identity, so the value returned is a view row ready for selection.
        for (int i = 0; i < modelTaxa.taxonList.size(); i++) {
            if (modelTaxa.taxonList.get(jTableTaxa.convertRowIndexToModel(i)) == obj) {
                return i;
            }
        }
        return -1;
    }

    void add() {
        try {
            // A null taxon opens the editor for a new taxon; dialog.taxon stays null when nothing
            // was created.
            DialogTaxon dialog = new DialogTaxon(parent, true, sbdb, null, false, parent.parent.getChartManager());
            SB.centreDialog(dialog);
            dialog.setVisible(true);
            if (dialog.taxon != null) {
                dialog.taxon.registerListener(this);
                modelTaxa.addTaxonIfAbsent(dialog.taxon.getTaxonCopy());
                sortTaxa();
                modelTaxa.fireTableDataChanged();
                // Scrolls to the last model entry, converted to its view row so this still works
                // when the table is sorted.
                jTableTaxa.scrollRectToVisible(
                        jTableTaxa.getCellRect(jTableTaxa.convertRowIndexToView(modelTaxa.taxonList.size() - 1),
                        0, true));
                int index = getRowOf(dialog.taxon);
                if (index >= 0) {
                    jTableTaxa.setRowSelectionInterval(index, index);
                }
            }
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    /**
     * Add taxa to the list
     *
     * @param list
     * @return whether the list grew
     */
    boolean addTaxa(Collection<model3.Taxon> list) {
        // Compares the size before and after adding: 3 taxa of which 1 is new returns true, and
        // all duplicates returns false with no refresh.
        int initialSize = modelTaxa.taxonList.size();
        for (model3.Taxon tx : list) {
            // As in addFound, only originals whose copy was newly added get a listener.
            if (modelTaxa.addTaxonIfAbsent(tx.getTaxonCopy())) {
                tx.registerListener(this);
            }
        }
        if (modelTaxa.taxonList.size() > initialSize) {
            sortTaxa();
            modelTaxa.fireTableDataChanged();
            return true;
        }
        return false;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupSelection = new javax.swing.ButtonGroup();
        jPopupMenuTaxon = new javax.swing.JPopupMenu();
        jMenuItemEdit = new javax.swing.JMenuItem();
        jMenuItemDelete = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jMenuItemWebLookup = new javax.swing.JMenuItem();
        jMenuItemURL = new javax.swing.JMenuItem();
        jMenuItemSearchWell = new javax.swing.JMenuItem();
        jMenuItemSearch = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        jMenuItemImages = new javax.swing.JMenuItem();
        jMenuItemSlideStore = new javax.swing.JMenuItem();
        jMenuItemLinkedEvents = new javax.swing.JMenuItem();
        jMenuItemCodes = new javax.swing.JMenuItem();
        jMenuItemSynonymy = new javax.swing.JMenuItem();
        jMenuItemGroupMembership = new javax.swing.JMenuItem();
        jMenuItemRefNotes = new javax.swing.JMenuItem();
        jMenuItemEditOccs = new javax.swing.JMenuItem();
        jPanelTaxa = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTableTaxa = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jComboBoxSynonymScheme = new javax.swing.JComboBox<>();
        jButtonSelectAll = new javax.swing.JButton();
        jButtonClear = new javax.swing.JButton();
        jButtonWebRefs = new javax.swing.JButton();

        jMenuItemEdit.setText("Edit...");
        jMenuItemEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemEditActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemEdit);

        jMenuItemDelete.setText("Delete");
        jMenuItemDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDeleteActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemDelete);
        jPopupMenuTaxon.add(jSeparator1);

        jMenuItemWebLookup.setText("Search web...");
        jMenuItemWebLookup.setToolTipText("Looks up select genus or species or entire name in your web browser");
        jMenuItemWebLookup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemWebLookupActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemWebLookup);

        jMenuItemURL.setText("Go to URL...");
        jMenuItemURL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemURLActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemURL);

        jMenuItemSearchWell.setText("Search wells...");
        jMenuItemSearchWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSearchWellActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemSearchWell);

        jMenuItemSearch.setText("Search database...");
        jMenuItemSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSearchActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemSearch);
        jPopupMenuTaxon.add(jSeparator2);

        jMenuItemImages.setText("Images...");
        jMenuItemImages.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemImagesActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemImages);

        jMenuItemSlideStore.setText("Slide store...");
        jMenuItemSlideStore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSlideStoreActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemSlideStore);

        jMenuItemLinkedEvents.setText("Linked Events...");
        jMenuItemLinkedEvents.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLinkedEventsActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemLinkedEvents);

        jMenuItemCodes.setText("Numeric codes...");
        jMenuItemCodes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCodesActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemCodes);

        jMenuItemSynonymy.setText("Synonymy...");
        jMenuItemSynonymy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSynonymyActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemSynonymy);

        jMenuItemGroupMembership.setText("Group membership...");
        jMenuItemGroupMembership.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGroupMembershipActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemGroupMembership);

        jMenuItemRefNotes.setText("References and notes...");
        jMenuItemRefNotes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemRefNotesActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemRefNotes);

        jMenuItemEditOccs.setText("Edit occurrences...");
        jMenuItemEditOccs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemEditOccsActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemEditOccs);

        // The close box does nothing by itself; closing this frame must be handled elsewhere.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Taxa");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_OccTab.png"))); // NOI18N
        setMinimumSize(new java.awt.Dimension(520, 200));

        jPanelTaxa.setMaximumSize(new java.awt.Dimension(500, 32767));
        jPanelTaxa.setMinimumSize(new java.awt.Dimension(150, 100));
        jPanelTaxa.setPreferredSize(new java.awt.Dimension(225, 100));

        jTableTaxa.setModel(modelTaxa);
        // Press and release both go to evaluatePopup because platforms differ in which of the two
        // is the popup trigger; clicks go to the double-click handler.
        jTableTaxa.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableTaxaMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableTaxaMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTableTaxaMouseReleased(evt);
            }
        });
        jTableTaxa.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableTaxaKeyPressed(evt);
            }
        });
        jScrollPane4.setViewportView(jTableTaxa);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel1.setText("Synonym Scheme:");

        // These items are discarded when init calls setSynSchemeCombo, which refills the combo
        // with SynonymScheme objects.
        jComboBoxSynonymScheme.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxSynonymScheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxSynonymSchemeActionPerformed(evt);
            }
        });

        jButtonSelectAll.setText("Select all");
        jButtonSelectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectAllActionPerformed(evt);
            }
        });

        jButtonClear.setText("Clear selected");
        jButtonClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearActionPerformed(evt);
            }
        });

        jButtonWebRefs.setText("Web references ...");
        jButtonWebRefs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWebRefsActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanelTaxaLayout = new org.jdesktop.layout.GroupLayout(jPanelTaxa);
        jPanelTaxa.setLayout(jPanelTaxaLayout);
        jPanelTaxaLayout.setHorizontalGroup(
            jPanelTaxaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTaxaLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelTaxaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 692, Short.MAX_VALUE)
                    .add(jPanelTaxaLayout.createSequentialGroup()
                        .add(jButtonSelectAll)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonClear)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 125, Short.MAX_VALUE)
                        .add(jButtonWebRefs)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jComboBoxSynonymScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanelTaxaLayout.setVerticalGroup(
            jPanelTaxaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTaxaLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelTaxaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jComboBoxSynonymScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1)
                    .add(jButtonSelectAll)
                    .add(jButtonClear)
                    .add(jButtonWebRefs))
                .add(11, 11, 11)
                .add(jScrollPane4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE)
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTaxa, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 704, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTaxa, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 595, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jComboBoxSynonymSchemeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxSynonymSchemeActionPerformed
        // Acts only on a real change of scheme. A scheme different from the model's reloads every
        // row, stores the ID under SYNSCHID and commits; on a database error the write is rolled
        // back, but the table still shows the new scheme.
        SynonymScheme scheme = (SynonymScheme) jComboBoxSynonymScheme.getSelectedItem();
        if (scheme != null && modelTaxa != null && scheme.getSchID() != modelTaxa.getSynSchemeID()) {
            modelTaxa.setSynSchemeID(scheme.getSchID());
            modelTaxa.updateAll();
            try {
                Lastval.putInt(sbdb, "SYNSCHID", modelTaxa.getSynSchemeID());
                sbdb.commit();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                sbdb.doRollback();
            }
            modelTaxa.fireTableDataChanged();
        }
    }//GEN-LAST:event_jComboBoxSynonymSchemeActionPerformed

    private void jTableTaxaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableTaxaMouseClicked
        // Only double clicks edit; a single click just selects.
        if (evt.getClickCount() > 1) {
            edit();
        }
    }//GEN-LAST:event_jTableTaxaMouseClicked

    private void jButtonClearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonClearActionPerformed
        // Removes the selected rows from the list only, with nothing deleted from the database.
        // Listeners on the taxa are removed first, and rows are matched by copies of the selected
        // taxa.
        List<model3.Taxon> toRemove = getSelectedTaxa();
        // Tested on the table, not on toRemove, so the warning follows the table's selection
        // count.
        if (jTableTaxa.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No taxa selected", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        for (model3.Taxon t : toRemove) {
            t.deleteListener(this);
        }
        modelTaxa.remove(toRemove.stream().map((model3.Taxon taxon)-> taxon.getTaxonCopy()).toList());
        jTableTaxa.clearSelection();
        sortTaxa();
        modelTaxa.fireTableDataChanged();
    }//GEN-LAST:event_jButtonClearActionPerformed

    private void jButtonSelectAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelectAllActionPerformed
        jTableTaxa.selectAll();
    }//GEN-LAST:event_jButtonSelectAllActionPerformed

    private void jTableTaxaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTableTaxaKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) { // 127
            // Delete removes rows from the list only; deletion from the database goes through the
            // menu's Delete action.
            jButtonClearActionPerformed(null); // Just remove from list
        }
    }//GEN-LAST:event_jTableTaxaKeyPressed

    private void jMenuItemDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemDeleteActionPerformed
        delete();
    }//GEN-LAST:event_jMenuItemDeleteActionPerformed

    private void jTableTaxaMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableTaxaMouseReleased
        evaluatePopup(evt);
    }//GEN-LAST:event_jTableTaxaMouseReleased

    private void evaluatePopup(java.awt.event.MouseEvent evt) {
        // The row under the pointer becomes the only selection before the menu shows, so every
        // menu action works on that row.
        if (evt.isPopupTrigger()) {
            int rowNumber = jTableTaxa.rowAtPoint(evt.getPoint());
            jTableTaxa.getSelectionModel().setSelectionInterval(rowNumber, rowNumber);
            jPopupMenuTaxon.show(evt.getComponent(), (int)evt.getPoint().getX(), (int)evt.getPoint().getY());
        }
    }

    private void jMenuItemWebLookupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemWebLookupActionPerformed
        webLookup();
    }//GEN-LAST:event_jMenuItemWebLookupActionPerformed

    private void jMenuItemSearchWellActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemSearchWellActionPerformed
        searchWellOcc();
    }//GEN-LAST:event_jMenuItemSearchWellActionPerformed

    private void jMenuItemSearchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemSearchActionPerformed
        searchFromList();
    }//GEN-LAST:event_jMenuItemSearchActionPerformed

    private void jMenuItemEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditActionPerformed
        edit();
    }//GEN-LAST:event_jMenuItemEditActionPerformed

    private void jMenuItemImagesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemImagesActionPerformed
        showImages();
    }//GEN-LAST:event_jMenuItemImagesActionPerformed

    private void jMenuItemSynonymyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemSynonymyActionPerformed
        synonymy();
    }//GEN-LAST:event_jMenuItemSynonymyActionPerformed

    private void jMenuItemCodesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemCodesActionPerformed
        numericCodes();
    }//GEN-LAST:event_jMenuItemCodesActionPerformed

    private void jMenuItemGroupMembershipActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupMembershipActionPerformed
        groupMembership();
    }//GEN-LAST:event_jMenuItemGroupMembershipActionPerformed

    private void jMenuItemRefNotesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemRefNotesActionPerformed
        notes();
    }//GEN-LAST:event_jMenuItemRefNotesActionPerformed

    private void jMenuItemEditOccsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditOccsActionPerformed
        editOccType();
    }//GEN-LAST:event_jMenuItemEditOccsActionPerformed

    private void jMenuItemURLActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemURLActionPerformed
        openUrl();
    }//GEN-LAST:event_jMenuItemURLActionPerformed

    /**
     * Need this for OS X to trigger popup
     */
    private void jTableTaxaMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableTaxaMousePressed
        evaluatePopup(evt);
    }//GEN-LAST:event_jTableTaxaMousePressed

    /**
     * Queries the chosen web citation services for every listed row and stores each result, or
     * null, on the row, replacing earlier citations. Returns at once when no service was chosen.
     */
    private void jButtonWebRefsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonWebRefsActionPerformed
        DialogConfigureWebCitationServices dialog = new DialogConfigureWebCitationServices(parent, true, sbdb);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getSelectedServices().isEmpty()) {
            return;
        }
        try {
            final String messageTitle = "Web Citations Query";
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            int found = 0;
            // The selection is cleared before the query, whatever was selected.
            jTableTaxa.clearSelection();
            try {
                for (TaxonTableModel.TaxonRow taxonRow : modelTaxa.taxonList) {
                    var citation = WebCitationService.wsQueryTaxon(dialog.getSelectedServices(), taxonRow.taxon());
                    if (citation != null) {
                        found++;
                    }
                    // Called even for null, which clears an older citation on that row.
                    modelTaxa.setCitation(taxonRow.taxon(), citation);
                }
            } catch (IOException ioe) {
                SbugsExceptionHandler.showStackError("Error running query", ioe, parent);
                return;
            }
            // Column 9 is opened to a 150-pixel preferred width with a 1000 maximum only when its
            // maximum was 0 and something was found; with no hits its preferred width is set to 0.
            TableColumn column = jTableTaxa.getColumnModel().getColumn(9);
            if (found > 0) {
                if (column.getMaxWidth() == 0) {
                    column.setMaxWidth(1000);
                    column.setPreferredWidth(150);
                }
                modelTaxa.fireTableDataChanged();
            } else {
                column.setPreferredWidth(0);
            }
            // For example 3 hits among 10 rows gives "3 of 10 taxa were found."
            String message = found + " of " + modelTaxa.taxonList.size() + " taxa were found.";
            // The author update is offered only when service 0 was among those queried and
            // something was found; otherwise only the count is shown.
            if (found > 0 && dialog.getSelectedServices().contains(0)) {
                int nUpdated = 0;
                final Object[] buttons = {"Add if new", "Add and replace existing", "Do not change"};
                int opt = JOptionPane.showOptionDialog(this, message + "\nDo you want to update the Author in your database for these taxa using citations from Mikrotax?", messageTitle,
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, buttons, null); // Last object is default, but we want none
                // showOptionDialog returns the index of the pressed button: 0 for "Add if new", 1
                // for "Add and replace existing", and 2 for "Do not change", which equals
                // CANCEL_OPTION. Closing the dialog gives CLOSED_OPTION. Both of these leave the
                // database unchanged.
                if (opt != JOptionPane.CANCEL_OPTION && opt != JOptionPane.CLOSED_OPTION) {
                    // The new author text is cut to the author field length, 100 if none is
                    // configured, so a 130-character reference keeps its first 100 characters.
                    int authorFieldLength = FieldLengthProperties.getFieldLength(model3.Taxon.class, "author", 100);
                    for (TaxonTableModel.TaxonRow taxonRow : modelTaxa.taxonList) {
                        // Rows with no citation, rows whose citation came from another service than
                        // 0, and rows whose reference is the "(no citation)" placeholder never
                        // overwrite the author.
                        if (taxonRow.webCitation() != null && taxonRow.webCitation().serviceID() == 0 && !"(no citation)".equals(taxonRow.webCitation().reference())) {
                            String newAuthorString = StringUtils.truncate(taxonRow.webCitation().reference(), authorFieldLength);
                            // Option 1 replaces existing authors, option 0 only fills empty ones
                            if (opt == 1 || taxonRow.taxon().getAuthor().isEmpty()) {
                                // Skips the write when the truncated text already matches the
                                // current author string after trimming, so nUpdated counts only
                                // real changes.
                                if (!newAuthorString.equals(taxonRow.taxon().getAuthorString(true).trim())) {
                                    taxonRow.taxon().setAuthor(newAuthorString);
                                    try {
                                        sbdb.getTaxonService().updateTaxon(taxonRow.taxon().getSpecID(), taxonRow.taxon());
                                        nUpdated++;
                                    } catch (RuntimeException ex) {
                                        SbugsExceptionHandler.showStackError(ex, parent);
                                    }
                                }
                            }
                        }
                    }
                    JOptionPane.showMessageDialog(parent, nUpdated + " taxa updated.", messageTitle, JOptionPane.INFORMATION_MESSAGE);
                    modelTaxa.fireTableDataChanged();
                }
            } else {
                JOptionPane.showMessageDialog(parent, message, messageTitle, JOptionPane.INFORMATION_MESSAGE);
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonWebRefsActionPerformed

    private void jMenuItemLinkedEventsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemLinkedEventsActionPerformed
        openEvents();
    }//GEN-LAST:event_jMenuItemLinkedEventsActionPerformed

    private void jMenuItemSlideStoreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemSlideStoreActionPerformed
        openSlideStore();
    }//GEN-LAST:event_jMenuItemSlideStoreActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupSelection;
    private javax.swing.JButton jButtonClear;
    private javax.swing.JButton jButtonSelectAll;
    private javax.swing.JButton jButtonWebRefs;
    private javax.swing.JComboBox jComboBoxSynonymScheme;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JMenuItem jMenuItemCodes;
    private javax.swing.JMenuItem jMenuItemDelete;
    private javax.swing.JMenuItem jMenuItemEdit;
    private javax.swing.JMenuItem jMenuItemEditOccs;
    private javax.swing.JMenuItem jMenuItemGroupMembership;
    private javax.swing.JMenuItem jMenuItemImages;
    private javax.swing.JMenuItem jMenuItemLinkedEvents;
    private javax.swing.JMenuItem jMenuItemRefNotes;
    private javax.swing.JMenuItem jMenuItemSearch;
    private javax.swing.JMenuItem jMenuItemSearchWell;
    private javax.swing.JMenuItem jMenuItemSlideStore;
    private javax.swing.JMenuItem jMenuItemSynonymy;
    private javax.swing.JMenuItem jMenuItemURL;
    private javax.swing.JMenuItem jMenuItemWebLookup;
    private javax.swing.JPanel jPanelTaxa;
    private javax.swing.JPopupMenu jPopupMenuTaxon;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JTable jTableTaxa;
    // End of variables declaration//GEN-END:variables

    void groupMembership() {
        // Lists the groups that contain the selected taxon in a list dialog titled with its name.
        model3.Taxon taxon = getSelectedTaxon().orElse(null);
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            List<TxGroup> list = taxon.getGroups();
            DialogList.displayListDialog(parent, "Groups : " + taxon.toString(false, false), new UserPrefsHelper(sbdb), list, null);
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    /**
     * Writes every model row in model order, not in the table's view order. Every cell, the last
     * included, is followed by the delimiter, and each row ends in CRLF. A null cell leaves its
     * field empty, and a value containing the delimiter is wrapped in double quotes: with ',' the
     * cells a and b,c become a,"b,c", and then CRLF.
     */
    void writeCSV(File file, char delim) throws IOException {
        try (FileWriter out = new FileWriter(file)) {
            for (int row = 0; row < modelTaxa.getRowCount(); row++) {
                for (int col = 0; col < modelTaxa.getColumnCount(); col++) {
                    Object obj = modelTaxa.getValueAt(row, col); // Will return the correctly ordered column, based on the TableModel
                    if (obj != null) {
                        if (obj.toString().contains("" + delim)) {
                            out.write("\"" + obj + "\"");
                        } else {
                            out.write("" + obj);
                        }
                    }
                    out.write(delim);
                }
                out.write("\r\n");
            }
            out.flush();
        }
    }

    /**
     * Adds to the list every taxon whose name matches another taxon's name ignoring case, as
     * candidates for merging.
     */
    void findSimilar() {
        // With rows already listed, the user can clear them first (Yes), keep them (No) or cancel;
        // with an empty list a plain Yes/No confirmation is asked.
        if (jTableTaxa.getRowCount() > 0) {
            int opt = JOptionPane.showConfirmDialog(this, "This option will search for all similar taxa, from the entire dictionary, for potential merging.\nIt may take several minutes to load the list.\nClear existing taxa list first?",
                    parent.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                return;
            }
            if (opt == JOptionPane.YES_OPTION) {
                modelTaxa.taxonList.clear();
                jTableTaxa.clearSelection();
                sortTaxa();
                modelTaxa.fireTableDataChanged();
            }
        } else {
            int opt = JOptionPane.showConfirmDialog(this, "This option will search for all similar taxa, from the entire dictionary, for potential merging.\nIt may take several minutes to load the list.\nContinue?",
                    parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Loads the whole dictionary, then compares every ordered pair of distinct taxa; with
            // n taxa that is n times n-1 comparisons, which is why the prompt warns of minutes.
            sbdb.loadTaxa();
            for (model3.Taxon taxon : sbdb.getTaxa()) {
                for (model3.Taxon taxon2 : sbdb.getTaxa()) {
                    // The identity test skips a taxon compared with itself. A matching pair is met
                    // twice, once in each order, and addTaxonIfAbsent keeps each taxon to one row.
                    if (taxon != taxon2) {
                        if (taxon.toString(false, false).equalsIgnoreCase(taxon2.toString(false, false))) {
                            modelTaxa.addTaxonIfAbsent(taxon.getTaxonCopy());
                            modelTaxa.addTaxonIfAbsent(taxon2.getTaxonCopy());
                        }
                    }
                }
            }
            sortTaxa();
            modelTaxa.fireTableDataChanged();
        } catch (Exception ex) {
            StackError.showStackError(ex.toString(), ex);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void sortTaxa() {
    }

    /**
     * Reads the stored scheme ID and returns 1 whenever it is 0, names a scheme the database no
     * longer has, or cannot be read; a stored 7 with no scheme 7 returns 1.
     */
    public static int getSynSchID(SBdb db) {
        try {
            int synSchId = Lastval.getInt(db, "SYNSCHID", 1);
            if (synSchId == 0) {
                synSchId = 1;
            }
            var selected = db.getSynSch(synSchId);
            if (selected == null) {
                synSchId = 1; // Stored scheme no longer exists
            }
            return synSchId;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    public void showImageGalleryForSelectedTaxa() {
        // An empty list stops here; with rows but no selection, the gallery covers every row.
        if (modelTaxa.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Populate the taxon list with one or more taxa", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            List<model3.Taxon> selectedTaxa = getSelectedTaxa();
            if (selectedTaxa.isEmpty()) { // If no selection then show for complete list
                // Walks view rows through the row sorter, so the gallery receives the taxa in the
                // order the table shows them.
                for (int i = 0; i < modelTaxa.getRowCount(); i++) {
                    model3.Taxon iTaxon = modelTaxa.getTaxon(jTableTaxa.getRowSorter().convertRowIndexToModel(i));
                    model3.Taxon taxon = sbdb.getTaxon(iTaxon.getSpecID()); // legacy Taxon required for gallery dialog
                    selectedTaxa.add(taxon);
                }
            }
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            var dialog = DialogTaxonImages.imageGalleryDialogForTaxa(parent, selectedTaxa, sbdb);
            dialog.setLocationRelativeTo(parent);
            dialog.enableAnalysisSelection();
            // The wait cursor covers building the gallery and is cleared before it is shown; the
            // finally block clears it again if building fails.
            parent.setCursor(Cursor.getDefaultCursor());
            dialog.setVisible(true);
            // As in showImages, a chosen analysis sends the samples view to its well and sample.
            if (dialog.getSelectedAnalysis() != null) {
                parent.parent.setSamplesSmpdtl(dialog.getSelectedAnalysis().well(), dialog.getSelectedAnalysis().smpdtl());
            }
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, parent);
        } finally {
            parent.setCursor(Cursor.getDefaultCursor());
        }
    }
}
