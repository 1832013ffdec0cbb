/*
 * Lets the user link a workspace abundance scheme to a scheme in the host database and map each
 * subjective abundance abbreviation used in workspace occurrences onto an entry of that host
 * scheme. setScheme walks every well, keeps the sample details whose analyst header uses this
 * scheme, and tallies each distinct abbreviation into one table row, then selects the stored link
 * or a suggested one. Choosing a host scheme records the link in wsService and auto-matches rows
 * whose abbreviation, description and lower bound agree, and the user edits the rest in the table.
 * OK rewrites the occurrences with the linked scheme's abbreviations and copies its entries into
 * the workspace scheme. The link held by wsService is the shared state read by the table model,
 * OK, closeWindow and checkMatches.
 */
package rensaza;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeImpl;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeService;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeServiceImpl;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Cursor;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.abnsch.DialogAbnScheme;
import rensaza.table.ArrowCellRenderer;
import rensaza.table.ComboRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.AnalystHeader;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;

import util.SBException;
import util.exception.StackError;

/**
 * Fills the match table and host scheme combo inherited from DialogMatchDict and supplies the OK,
 * close, add and combo-change hooks that the base dialog overrides here.
 */
@SuppressWarnings("serial")
public class DialogMatchAbundance extends DialogMatchDict {


    /**
     * One table row per distinct abbreviation found in the workspace. abr, desc, min, output and
     * occs describe the workspace side, and the remaining fields hold the user's match. Rows order
     * by min, then by abr, so a row with min 0 sorts before one with min 5 whatever their
     * abbreviations.
     */
    private static class MatchAbnItem implements Comparable<MatchAbnItem> {

        String abr;
        String desc;
        int min;
        int output;
        int occs;
        /**
         * Name of the matched host entry. null means unmatched, which checkMatches rejects, and
         * rows flagged additional hold ADDITONAL_STRING instead.
         */
        String dbDesc;
        int dbMin;
        boolean rw;
        boolean cv;
        boolean questionable;
        /**
         * Set for "+" rows or by ticking the last column. OK writes an empty abundance for such
         * rows.
         */
        boolean additional;

        @Override
        public int compareTo(MatchAbnItem comp) {
            if (min < comp.min) {
                return -1;
            } else if (min > comp.min) {
                return 1;
            }
            return abr.compareTo(comp.abr);
        }
    }
    /**
     * Column indices used by getValueAt, setValueAt and setupTable. They index colTitles and
     * colWidths, so the three must keep the same order: donor columns 0 to 4, the arrow, then the
     * host columns 6 to 11.
     */
    private static final int COL_DONOR_ABR = 0;
    private static final int COL_DONOR_DESCRIPTION = 1;
    private static final int COL_DONOR_MIN = 2;
    private static final int COL_DONOR_OUTPUT = 3;
    private static final int COL_DONOR_OCCS = 4;
    private static final int COL_ARROW = 5;
    private static final int COL_HOST_ABUNDANCE = 6;   // combo renderer
    private static final int COL_HOST_MIN = 7;
    private static final int COL_HOST_RW = 8;
    private static final int COL_HOST_CV = 9;
    private static final int COL_HOST_QU = 10;
    private static final int COL_HOST_ADDITIONAL=11;
    
    
    
    /**
     * The length of this array is the table's column count, and setupTable reads colWidths with
     * the same index, so both arrays must stay equal in length.
     */
    private static final String[] colTitles = new String[]{"Abr.", "Description", "Min", "Output", "Occs", "",
        "Abundance", "Min", "Rw", "Cv", "?", "+"
    };
    private static final int[] colWidths = new int[]{15, 40, 20, 20, 20, 20,
        60, 20, 20, 20, 20, 20};
    
    private static final Boolean additional = true;
    private static final Boolean notAdditional = false;
    /**
     * Placeholder host description for rows outside the count. Because it is not empty,
     * checkMatches counts such rows as matched.
     */
    private static final String ADDITONAL_STRING ="<additional/outside count>";

    /**
     * Backs the match table with the data list. It is an inner class because setValueAt needs the
     * dialog's wsService, dbService and scheme to find the lower bound of a chosen host entry.
     */
    private class TableModelMatchAbundance extends AbstractTableModel {

        /**
         * Filled and sorted by setScheme and read directly by OK, suggestScheme, checkMatches and
         * comboModelActionPerformed. Row indices passed to this model are model indices, not
         * sorted view indices.
         */
        LinkedList<MatchAbnItem> data = new LinkedList<MatchAbnItem>();

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            MatchAbnItem item = data.get(rowIndex);
            if (item == null) {
                return "";
            }
            try {
                switch (columnIndex) {
                    case COL_DONOR_ABR:
                        return item.abr;
                    case COL_DONOR_DESCRIPTION:
                        return item.desc;
                    case COL_DONOR_MIN:
                        // Zero bounds show as blank: min 0 gives "" and min 5 gives "5".
                        return "" + ((item.min > 0) ? item.min : "");
                    case COL_DONOR_OUTPUT:
                        return "" + ((item.output > 0) ? item.output : "");
                    case COL_DONOR_OCCS:
                        return item.occs;
                    case COL_ARROW:
                        // The linked icon appears for any row with a host description, including
                        // the additional placeholder.
                        return (item.dbDesc != null) ? TableModelSB.linked : TableModelSB.unlinked;
                    case COL_HOST_ABUNDANCE:
                        return ((item.dbDesc != null) ?  item.dbDesc : "<select>");
                    case COL_HOST_MIN:
                        return ((item.dbDesc != null && (item.dbMin > 0)) ? "" + item.dbMin : "");
                    case COL_HOST_RW:
                        return item.rw;
                    case COL_HOST_CV:
                        return item.cv;
                    case COL_HOST_QU:
                        return item.questionable;
                    case COL_HOST_ADDITIONAL:
                        return item.additional?additional:notAdditional;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
            return "";
        }

        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_DONOR_OCCS:
                    return Integer.class;
                case COL_ARROW:
                case COL_HOST_RW:
                case COL_HOST_CV:
                case COL_HOST_QU:
                case COL_HOST_ADDITIONAL:
                    return Boolean.class;
                default:
                    return String.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            switch (col) {
                case COL_HOST_ABUNDANCE:
                case COL_HOST_RW:
                case COL_HOST_CV:
                case COL_HOST_QU:
                case COL_HOST_ADDITIONAL:
                    return true;
            }
            return false;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            MatchAbnItem item = data.get(rowIndex);
            if (item == null) {
                return;
            }
            try {
                switch (columnIndex) {
                    case COL_DONOR_ABR:
                    case COL_DONOR_DESCRIPTION:
                    case COL_DONOR_MIN:
                    case COL_DONOR_OUTPUT:
                    case COL_DONOR_OCCS:
                    case COL_ARROW:
                        break;
                    case COL_HOST_ABUNDANCE:
                        // The chosen name is stored first, then its lower bound is looked up in
                        // the currently linked host scheme. A name absent from that scheme, or no
                        // link at all, gives dbMin 0. If the linked ID has no host scheme, get()
                        // throws, and the catch below prints it with dbDesc already changed.
                        item.dbDesc = (String) value;
                        Integer linkID = wsService.getLink(scheme.getAbnSchID()) ;
                        if (linkID != null) {
                            AbundanceScheme linkScheme = dbService.findAbundanceScheme(linkID).get();
                            item.dbMin = linkScheme.findEntryByName(item.dbDesc)
                                    .map(e -> e.lowBound()).orElse(0);
                        } else {
                            item.dbMin = 0;
                        }
                        // Any real host choice turns a row flagged additional back into a normal
                        // match. The row is refreshed so its check box clears.
                        if (item.additional) {
                            item.additional = false;
                            this.fireTableRowsUpdated(rowIndex, rowIndex);
                        }
                        break;
                    case COL_HOST_RW:
                        item.rw=(Boolean)value;
                        if (item.additional) {
                            item.additional = false;
                            this.fireTableRowsUpdated(rowIndex, rowIndex);
                        }
                        break;
                     case COL_HOST_CV:
                        item.cv=(Boolean)value;
                        if (item.additional) {
                            item.additional = false;
                            this.fireTableRowsUpdated(rowIndex, rowIndex);
                        }
                        break;
                     case COL_HOST_QU:
                        item.questionable=(Boolean)value;
                        if (item.additional) {
                            item.additional = false;
                            this.fireTableRowsUpdated(rowIndex, rowIndex);
                        } 
                        break;
                    case COL_HOST_ADDITIONAL:
                        // Ticking the flag puts in the placeholder and drops the rw, cv and
                        // questionable flags. Unticking it leaves the row unmatched until an
                        // abundance is chosen.
                        item.additional=(Boolean)value;
                        if (item.additional) {
                            item.dbDesc=ADDITONAL_STRING;
                            item.rw=false;
                            item.cv=false;
                            item.questionable=false;
                        } else {
                            item.dbDesc = null;
                        }
                        this.fireTableRowsUpdated(rowIndex, rowIndex);
                        break;
                }
            } catch (Exception e) {
                // Failed edits, such as an unexpected value type in a cast, are printed and leave
                // any fields already set in place.
                e.printStackTrace();
            }
        }

        /**
         * init calls this after super.init has given the table this model, so the column model
         * already has one column per title. It sets titles and widths, the arrow renderer, and the
         * host abundance combo editor.
         */
        void setupTable(JTable jTable, JComboBox combo) {
            TableUtils.setTableHeaderBold(jTable);
            for (int i = 0; i < colTitles.length; i++) {
                jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
                jTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
            }
            jTable.getColumnModel().getColumn(COL_ARROW).setCellRenderer(new ArrowCellRenderer());
            jTable.getColumnModel().getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
            
            // The same comboAbn is refilled by comboModelActionPerformed whenever the host scheme
            // changes, so the editor always offers the current host entries.
            jTable.getColumnModel().getColumn(COL_HOST_ABUNDANCE).setCellEditor(new DefaultCellEditor(combo));
            jTable.getColumnModel().getColumn(COL_HOST_ABUNDANCE).setCellRenderer(new ComboRenderer());
            jTable.setToolTipText("Click on Database abundance entry to select matching abundance in host database scheme.");
        }

        ;
    }

    ;
    private final TableModelMatchAbundance model = new TableModelMatchAbundance();
    /**
     * ws is the workspace being imported, whose wells and occurrences are read and rewritten. db
     * is the host database, whose schemes are matched against.
     */
    private final SBdb ws;
    private final SBdb db;
    /**
     * Stores the link from the workspace scheme ID to a host scheme and is consulted by every step
     * that needs to know whether the scheme is matched.
     */
    private final AbundanceSchemeServiceImpl wsService;
    private final AbundanceSchemeService dbService;
    private final AbundanceScheme scheme;
    private final JComboBox comboAbn = new JComboBox();
    /**
     * Set until init has filled the combo, so that comboModelActionPerformed ignores the selection
     * changes caused by that filling.
     */
    private boolean inStartup = true;

    /**
     * Rejects a null workspace scheme only after the base dialog is built. init then loads every
     * well of the workspace, so construction may take time.
     */
    public DialogMatchAbundance(Frame parent, boolean modal, SBdb ws, SBdb db, AbundanceSchemeServiceImpl wsService, AbundanceScheme wsScheme, boolean inWizard) throws SQLException {
        super(parent, modal, inWizard);
        this.ws = ws;
        this.db = db;
        if (wsScheme == null) throw new IllegalArgumentException("Abundance Scheme passed to MatchAbundance Scheme is null");
        this.scheme = wsScheme;
        this.wsService = wsService;
        this.dbService = db.getAbundanceSchemeService();
        init();
    }

    /**
     * Order matters here. setupTable needs the model installed by super.init, and refreshDBCombo
     * runs while inStartup is still set. inStartup is cleared before setScheme, so selections that
     * setScheme makes through selectDbSchemeCombo are not skipped by the combo handler's guard.
     */
    private void init() throws SQLException {
        super.init(model, "Match Abundance",  scheme.toString());
        model.setupTable(jTableMatch, comboAbn);
        jTableMatch.getTableHeader().setReorderingAllowed(false);

        refreshDBCombo();
        this.inStartup = false;
        setScheme();
        jTableMatch.setRowSorter(new TableRowSorter(model));
        new ColumnSortResetHandler(jTableMatch).attach();
    }

    ;

    /**
     * Blocks OK inside the wizard until a host scheme is linked, and whenever a link exists, until
     * every row has a host description. Outside the wizard an unlinked scheme simply closes with
     * OK and leaves occurrences untouched.
     */
    @Override
    void OK() {
        if (inWizard && wsService.getLink(scheme.getAbnSchID()) == null) {
            JOptionPane.showMessageDialog(this, "You must match or add this scheme.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (wsService.getLink(scheme.getAbnSchID()) != null && this.checkMatches()== false) {
            JOptionPane.showMessageDialog(this, "You must match all terms.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (wsService.getLink(scheme.getAbnSchID()) != null) {
            // If the linked ID has no host scheme, orElseThrow throws NoSuchElementException here,
            // before the wait cursor and the try below.
            var linkScheme = dbService.findAbundanceScheme(wsService.getLink(scheme.getAbnSchID())).orElseThrow();
            
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // update the workspace occurrences that use this scheme
                Iterator<Well> wit = ws.getWellIterator();
                while (wit.hasNext()) {
                    Well well = wit.next();
                    // Collects the analyst headers that use this scheme. IDs of 0 or less are
                    // skipped, so they never match.
                    HashSet<AnalystHeader> selectedAnalystHeaders = new HashSet<>();
                    Iterator<AnalystHeader> ait = well.getAnalystHeaderIterator();
                    while (ait.hasNext()) {
                        AnalystHeader header = ait.next();
                        if (header.getAbnSchID()> 0 && header.getAbnSchID() == scheme.getAbnSchID()) {
                            selectedAnalystHeaders.add(header);
                        }
                    }
                    Iterator<Sample> sit = well.getSamples().iterator();
                    while (sit.hasNext()) {
                        Sample sample = sit.next();
                        Iterator<Smpdtl> dit = sample.getSmpdtls().iterator();
                        while (dit.hasNext()) {
                            Smpdtl smpdtl = dit.next();
                            if (selectedAnalystHeaders.contains(smpdtl.getHeader())) {
                                Iterator<TaxonOcc> oit = smpdtl.getOccurIterator();
                                while (oit.hasNext()) {
                                    TaxonOcc occ = oit.next();
                                    if (occ.getSubAbund() != null && occ.getSubAbund().length() > 0) {
                                        // Finds the row for this abbreviation. setScheme makes one
                                        // row per distinct abbreviation, so the first hit is the
                                        // only one.
                                        Iterator<MatchAbnItem> mit = model.data.iterator();
                                        while (mit.hasNext()) {
                                            MatchAbnItem item = mit.next();
                                            if (item.abr.equals(occ.getSubAbund())) {
                                                // Additional rows and rows mapped to the "Outside
                                                // the count (+)" combo item get an empty abundance
                                                // with all flags false. Other rows get the
                                                // abbreviation of the host entry named by dbDesc,
                                                // and a name missing from that scheme makes get()
                                                // throw, which is handled by the catch below.
                                                if (item.additional || item.dbDesc.equals("Outside the count (+)"  )){ //FIXME: set as constant 
                                                    occ.setSubjAbund("", false, false, false);
                                                } else {
                                                    String abr = linkScheme.findEntryByName(item.dbDesc).get().abr();
                                                    occ.setSubjAbund(abr, item.rw, item.cv, item.questionable);   
                                                }
                                                break;
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (SQLException | SBException | RuntimeException sql) {
                // On any failure the error is shown, the link is removed and the dialog closes
                // without setOK. Occurrences rewritten before the failure are not restored here.
                SbugsExceptionHandler.showStackError("Error updating workspace analyses. Scheme link unset.", sql);
                wsService.setLink(scheme.getAbnSchID(), null);
                this.dispose();
                return;
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
            // replace the workspace scheme's entries with those of the linked scheme
            ((AbundanceSchemeImpl)scheme).clearEntries();
            ((AbundanceSchemeImpl)scheme).addEntries(linkScheme.getEntries());
        }
        setOK();
    }



    /**
     * Inside the wizard, leaving must be confirmed. A linked scheme with unmatched rows loses its
     * link if the user continues, and occurrences are never rewritten on this path.
     */
    @Override
    void closeWindow() {
        // check that if matched, all matched ok
        if (inWizard) {
            int opt = JOptionPane.showConfirmDialog(this, "Exit guided import?", getTitle(), JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }
        if (wsService.getLink(scheme.getAbnSchID()) != null && this.checkMatches() == false) {
            if (JOptionPane.showConfirmDialog(this, "Not all terms are matched - scheme will be unmatched. Continue?", getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            wsService.setLink(scheme.getAbnSchID(), null);
        }
        dispose();
    }

    ;

    @Override
    void comboModelActionPerformed() {
        if (inStartup) {
            return;
        }
        var dbScheme = (dbModel.getSelectedItem() instanceof AbundanceScheme abnSch) ? abnSch : null;
        wsService.setLink(scheme.getAbnSchID(), dbScheme);
                
        try {
            // fill comboAbn model with all db abundances
            Iterator<MatchAbnItem> it = model.data.iterator();
            while (it.hasNext()) {
                MatchAbnItem item = it.next();
                if (!item.additional) {
                    item.dbDesc = null;
                    item.rw = false;
                    item.cv = false;
                    item.questionable = false;
                }
                // The combo is cleared and refilled once per row, so it ends up holding the
                // outside-count item plus all host entry names. With no host scheme it ends up
                // empty, and with no rows it is left as it was.
                comboAbn.removeAllItems();
                if (dbScheme != null) {
                    int entryIndex = dbScheme.getIndex(item.abr);
                    if (entryIndex >= 0) {
                        var  entry = dbScheme.getEntry(entryIndex);
                        String dbDesc = entry.entryName(); //only use if same desc and min
                        int dbMin = entry.lowBound();
                        if ((item.desc == null || item.desc.equalsIgnoreCase(dbDesc)) && (item.min == 0 || item.min == dbMin)) {
                            item.dbDesc = dbDesc;
                            item.dbMin = dbMin;
                        }
                    }
                    comboAbn.addItem("Outside the count (+)");
                    dbScheme.getEntries().forEach(entry -> comboAbn.addItem(entry.entryName()));
                }
            }
            model.fireTableDataChanged();
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    ;

    @Override
    void add() {
        // a dialog to save abundance schme to db
        DialogAbnScheme dialog = DialogAbnScheme.toAddExistingScheme(this, db, scheme);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            try {
                refreshDBCombo();
                this.selectDbSchemeCombo(dialog.getScheme().getAbnSchID());
            } catch (SQLException sql) {
                SbugsExceptionHandler.showStackError("SQL Error", sql);
            }
        }
    }

    ;

    @Override
    String getHelpPage() {
        return "dialogmatchabundance.html";
    }

    /**
     * Rebuilds the rows from scratch. selectedAnalystHeaders stays null for a well with no header
     * using this scheme, and then every sample detail of that well is skipped.
     */
    private void setScheme() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        model.data.clear();
        Iterator<Well> wit = ws.getWellIterator();
        try {
            while (wit.hasNext()) {
                Well well = wit.next();
                List<AnalystHeader> selectedAnalystHeaders = null;
                Iterator<AnalystHeader> ait = well.getAnalystHeaderIterator();
                while (ait.hasNext()) {
                    AnalystHeader header = ait.next();
                    if (header.getAbnSchID() > 0 && header.getAbnSchID() == scheme.getAbnSchID()) {
                        if (selectedAnalystHeaders == null) {
                            selectedAnalystHeaders = new LinkedList<>();
                        }
                        selectedAnalystHeaders.add(header);
                    }
                }
                Iterator<Sample> sit = well.getSamples().iterator();
                while (sit.hasNext()) {
                    Sample sample = sit.next();
                    Iterator<Smpdtl> dit = sample.getSmpdtls().iterator();
                    while (dit.hasNext()) {
                        Smpdtl smpdtl = dit.next();
                        boolean process = false;
                        if (selectedAnalystHeaders != null) {
                            Iterator<AnalystHeader> hit = selectedAnalystHeaders.iterator();
                            while (hit.hasNext()) {
                                AnalystHeader header = hit.next();
                                // Headers are compared by identity, so only the same header object
                                // as the one iterated from the well counts.
                                if (header == smpdtl.getHeader()) {
                                    process = true;
                                    break;
                                }
                            }
                        }
                        if (process == false) {
                            continue;
                        }
                        Iterator<TaxonOcc> oit = smpdtl.getOccurIterator();
                        while (oit.hasNext()) {
                            TaxonOcc occ = oit.next();
                            // Occurrences with a null or empty abbreviation are not tallied.
                            if (occ.getSubAbund() != null && occ.getSubAbund().length() > 0) {
                                {
                                    Iterator<MatchAbnItem> mit = model.data.iterator();
                                    boolean found = false;
                                    while (mit.hasNext()) {
                                        MatchAbnItem item = mit.next();
                                        if (item.abr.equals(occ.getSubAbund())) {
                                            found = true;
                                            item.occs += 1;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        MatchAbnItem item = new MatchAbnItem();
                                        item.abr = occ.getSubAbund();
                                        // "+" rows start out flagged additional with the
                                        // placeholder, so they count as matched without user
                                        // action.
                                        if (item.abr.equals("+")) {
                                            item.additional = true;
                                            item.dbDesc= ADDITONAL_STRING;
                                        }
                                        item.occs = 1;
                                        if (scheme != null) {
                                            // An abbreviation missing from the workspace scheme
                                            // leaves desc null and min and output 0. The row shows
                                            // blanks, and comboModelActionPerformed will match it
                                            // to any host entry with the same abbreviation.
                                            int index = scheme.getIndex(item.abr);
                                            if (index >= 0) {
                                                var  entry = scheme.getEntry(index);
                                                item.desc = entry.entryName();
                                                item.min = entry.lowBound();
                                                item.output = entry.outputVal();
                                            } else {
                                                System.out.println("Abn abr value not in selected donor Scheme: " + item.abr + ". Selected Scheme: " + scheme);
                                            }
                                        }
                                        model.data.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Sorted by min and then abr before display and before suggestScheme counts matches.
            Collections.sort(model.data);
            // With no stored link, the suggested scheme is written into wsService before the user
            // confirms anything.
            Integer linkID = wsService.getLink(scheme.getAbnSchID());
            if (linkID != null) {
                this.selectDbSchemeCombo(linkID);
            } else {
                AbundanceScheme maxScheme = this.suggestScheme();
                if (maxScheme != null) {
                    wsService.setLink(scheme.getAbnSchID(), maxScheme);
                    selectDbSchemeCombo(maxScheme.getAbnSchID());
                }
            }
            model.fireTableDataChanged();

        } catch (SQLException e) {
            // Rows gathered before an error stay in data, but this path does not refresh the
            // table.
            SbugsExceptionHandler.showStackError("Error loading well data", e);
            return;
        } catch (RuntimeException ex) {
            StackError.showStackError("Error: ", ex);
            return;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Selects the combo entry for this scheme ID. An ID not in the combo selects null, which
     * clears the selection.
     */
    private void selectDbSchemeCombo(int abnSchID) {
        Object toSelect = null;
        for (int i = 0; i < dbModel.getSize(); i++) {
            if (dbModel.getElementAt(i) instanceof AbundanceScheme s && s.getAbnSchID() == abnSchID ){
                toSelect = s; 
                break;
            }
        }
        dbModel.setSelectedItem(toSelect);
    }

    /**
     * False when no occurrence under this scheme carries an abbreviation.
     */
    boolean hasAbundance() {
        return !model.data.isEmpty();
    }

    /**
     * Returns at once a host scheme with the same size, the same name and equal entries. Otherwise
     * each level replaces the suggestion only if its counts beat the counts stored so far, and
     * levels only rise. Trace: scheme A with 3 abbreviations reaches level 1 and stores
     * entryMatches 3, so its own level 2 test (3 > 3) fails. Scheme B with 4 abbreviations and 3
     * descriptions then reaches level 2.
     */
    private AbundanceScheme suggestScheme() throws SQLException {
        // look for an abundance scheme that matches the used subjective abundances;
        // a scheme reaching a higher match level replaces the current suggestion
        int entryMatches = 0;
        int descMatches = 0;
        int minMatches = 0;
        int matchLevel = 0;
        AbundanceScheme betterSch = null;
        for (AbundanceScheme sch : this.db.getAbundanceSchemeService().getAllAbundanceSchemes()) {
            int matchingAbrs = 0;
            int matchingDesc =0;
            int matchingBound = 0;
            boolean sameSize = scheme.getEntryCount() == sch.getEntryCount();
            boolean sameName = scheme.getName().equals(sch.getName());
            boolean sameNameCaseInsensitive = scheme.getName().equalsIgnoreCase(sch.getName());
            boolean sameEntries = false;
            // same size: every entry must have the same abbreviation, description and bound
            if (sameSize) {
                sameEntries = true;
                for (int i = 0; i < scheme.getEntryCount(); i++) {
                    AbundanceScheme.AbundanceSchemeEntry entry = scheme.getEntry(i);
                    AbundanceScheme.AbundanceSchemeEntry schEntry = sch.findEntryBySubjAbund(entry.abr()).orElse(null);
                    if (schEntry == null) {
                        sameEntries = false;
                        break;
                    }
                    if (!schEntry.entryName().equalsIgnoreCase(entry.entryName())) {
                        sameEntries = false;
                        break;
                    }
                    if (schEntry.lowBound() != entry.lowBound()) {
                        sameEntries = false;
                        break;
                    }
                }
            }
            //Exact match - return
            if (sameSize && sameName && sameEntries) {
                return sch;
            }

            //Check number of matching abbreviations, bounds and descriptions
            for (MatchAbnItem item :this.model.data) {
                if (sch.getIndex(item.abr) >= 0) {
                    matchingAbrs++;
                    if (sch.getEntry(sch.getIndex(item.abr)).lowBound() == item.min) {
                        matchingBound++;
                    }
                    if (sch.getEntry(sch.getIndex(item.abr)).entryName().equalsIgnoreCase(item.desc)) {
                        matchingDesc++;
                    }
                }
            }
            
            //Highest match that has not been changed is selected
            if (matchingAbrs > entryMatches && matchLevel < 1) {
                betterSch = sch;
                entryMatches = matchingAbrs;
                matchLevel = 1;
            }
            if (matchingAbrs > entryMatches && matchingDesc > descMatches && matchLevel < 2) {
                betterSch = sch;
                entryMatches = matchingAbrs;
                descMatches = matchingDesc;
                matchLevel = 2;
            }
            if (matchingAbrs > entryMatches && matchingDesc > descMatches && matchingBound > minMatches && matchLevel < 3) {
                betterSch = sch;
                entryMatches = matchingAbrs;
                descMatches = matchingDesc;
                minMatches = matchingBound;
                matchLevel = 3;
            }
      
        
            if ( sameSize && matchingAbrs > entryMatches && matchingDesc > descMatches && matchingBound > minMatches && matchLevel < 4) {
                betterSch = sch;
                entryMatches = matchingAbrs;
                descMatches = matchingDesc;
                minMatches = matchingBound;
                matchLevel = 4;
            }
              


            // The only level reachable with ties: same size, a name equal ignoring case, and
            // counts at least as high as the stored ones. Once any scheme reaches it, later
            // schemes cannot replace it.
            if (sameSize && sameNameCaseInsensitive && (matchingAbrs >= entryMatches && matchingDesc >= descMatches && matchingBound >= minMatches) && matchLevel < 5) {
                betterSch = sch;
                entryMatches = matchingAbrs;
                descMatches = matchingDesc;
                minMatches = matchingBound;
                matchLevel = 5;
            } 

        }
        return betterSch;
    }
    ;

    /**
     * "<Select>" goes first as a String, so comboModelActionPerformed maps it to no scheme. The
     * schemes follow in the order dbService returns them.
     */
    private void refreshDBCombo() throws SQLException {
        dbModel.removeAllElements();
        dbModel.addElement("<Select>");
        Iterator<AbundanceScheme> it = dbService.getAllAbundanceSchemes().iterator();
        while (it.hasNext()) {
            AbundanceScheme abn = it.next();
            dbModel.addElement(abn);
        }
    }

    ;


    /**
     * True when the scheme is unlinked or has no rows. Otherwise a single row with a null or empty
     * host description makes it false, while additional rows pass through their placeholder.
     */
    private boolean checkMatches() {
        if (wsService.getLink(scheme.getAbnSchID()) == null) {
            return true;
        }
        Iterator<MatchAbnItem> it = model.data.iterator();
        while (it.hasNext()) {
            MatchAbnItem item = it.next();
            if (item.dbDesc == null || item.dbDesc.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
