/*
 * Lists the workspace's independent genera beside the host genera they are linked to, and offers
 * three ways to set links: matching all automatically, choosing a host genus for one selected row,
 * or adding the unlinked genera to the host. wsGenera is copied once at construction and each row
 * reads its link live, so after each action the table only needs refreshSorter or repaint. OK
 * requires every genus to be linked only inside the guided import.
 */
package rensaza;

import com.stratadata.model3.taxon.SearchMode;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import com.stratadata.model3.taxon.Genus;
import model3.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Match the independent genera in the workspace with those in the database
 */
public class DialogMatchGenera extends DialogMatch {

    /**
     * Column indices into colTitles and colWidths; header reordering is disabled in init, so these
     * stay the view positions too.
     */
    static final int COL_DONCAT = 0;
    static final int COL_DONOR = 1;
    static final int COL_ARROW = 2;
    static final int COL_HOSTCAT = 3;
    static final int COL_HOST = 4;
    static String[] colTitles = {"Cat.", "Donor Genus", "", "Cat.", "Host Genus"};
    static int[] colWidths = {20, 50, 20, 20, 50};

    /**
     * Read-only model with one row per wsGenera entry; host columns are blank while a genus has no
     * link.
     */
    private class TableModelMatchGenera extends AbstractTableModel {

        @Override
        public int getRowCount() {
            if (wsGenera == null) return 0;
            return wsGenera.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            Genus ws = wsGenera.get(row);
            if (ws == null) return null;
            switch (col) {
                case COL_DONOR:
                    return ws.toString(false);
                case COL_HOST:
                    if (ws.getLink() != null) return ws.getLink();
                    return "";
                case COL_DONCAT:
                    return ws.getCategoryMnemonic();
                case COL_HOSTCAT:
                    if (ws.getLink() != null) return ws.getLink().getCategoryMnemonic();
                    return "";
                case COL_ARROW:
                    // Returns the TableModelSB linked or unlinked marker, drawn by the
                    // ArrowCellRenderer set on this column in init.
                    return ws.getLink() != null ? TableModelSB.linked : TableModelSB.unlinked;
            }
            return "";
        }
    }

    private final TableModelMatchGenera model = new TableModelMatchGenera();
    private final SBdb ws;
    private final SBdb db;
    private List<Genus> wsGenera;

    /**
     * Creates the dialog
     *
     * @param parent   parent frame
     * @param modal    true or false for modal dialog
     * @param ws       workspace
     * @param db       host database
     * @param inWizard true when shown as part of the guided import
     */
    public DialogMatchGenera(Frame parent, boolean modal, SBdb ws, SBdb db, boolean inWizard) {
        super(parent, modal, inWizard);
        this.ws = ws;
        this.db = db;
        init();
    }

    private void init() {
        super.init(model, "Match Independent Genera", null, null,
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        matchAll();
                    }
                },
                null,
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        matchRow();
                    }
                }, new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        addAll();
                    }
                },
                null,
                null,
                null
        );


        // Titles and widths are applied by index, and the arrow column is capped at its width.
        TableColumnModel columnModel = jTableMatch.getColumnModel();
        for (int i = 0; i < colTitles.length; i++) {
            columnModel.getColumn(i).setHeaderValue(colTitles[i]);
            columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
        }
        columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
        columnModel.getColumn(COL_ARROW).setCellRenderer(new ArrowCellRenderer());
        SB.setTableHeaderBold(jTableMatch);
        jTableMatch.getTableHeader().setReorderingAllowed(false);
        // Double-clicking a row runs matchRow, the same as the match-row action.
        jTableMatch.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() > 1) {
                    matchRow();
                }
            }
        });
        // A copy of the workspace list, so row indices refer to a list this dialog owns.
        wsGenera = new ArrayList<>(ws.getIndependentGenera());
        refreshSorter();
    }

    boolean hasGenera() {
        return !wsGenera.isEmpty();
    }

    /**
     * Inside the guided import the first unlinked genus blocks acceptance; outside it, unlinked
     * genera are allowed.
     */
    void OK() {
        if (inWizard) {
            for (Genus genus : wsGenera) {
                if (genus.getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match all genera.", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        }
        setOK();
    }

    /**
     * Before the automatic match, unlinked genera are scanned for a non-empty category mnemonic
     * unknown to the host. The first one found asks once whether to ignore unknown categories, the
     * scan then stops, and the answer is passed to matchAllGeneraIndependent. The table is
     * refreshed even after an error.
     */
    private void matchAll() {
        boolean ignoreCategory = false;
        try {
            for (Genus genus : wsGenera) {
                if (genus.getLink() != null) continue;
                String cat_mnem = genus.getCategoryMnemonic();
                if (!cat_mnem.isEmpty() && (db.getCategory(cat_mnem) == null)) {
                    int opt = JOptionPane.showConfirmDialog(this, "Unknown category found\nDo you want to ignore unknown categories in search?", "Match Genera", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (opt == JOptionPane.YES_OPTION) {
                        ignoreCategory = true;
                    }
                    break;
                }
            }
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ws.matchAllGeneraIndependent(db, ignoreCategory);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
        refreshSorter();
    }

    private void matchRow() {
        // Exactly one row must be selected, since the picked host genus becomes that row's link.
        if (jTableMatch.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one row to match", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        Genus selected = wsGenera.get(getSeletedRows().get(0));
        DialogSelectGenus dialog = new DialogSelectGenus(this, true, db, true, selected.getGenusCopy());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // The chosen item is read again from the host by its ID, and that genus becomes the link.
        if (dialog.getSelectedItem() != null) {
            try {
                Genus match = db.getGenus(dialog.getSelectedItem().getGenID());
                selected.setLink(match);
                jTableMatch.repaint();
            } catch (SQLException e) {
            }
        }
    }

    private void addAll() {
        int toAdd = 0;
        for (Genus genus : wsGenera) {
            if (genus.getLink() == null) toAdd++;
        }
        if (toAdd == 0) {
            JOptionPane.showMessageDialog(this, "There are no unmatched genera to add.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "WARNING: This option may add duplicate, unnecessary, or inconsistent genera to your database.\nDo you want to continue?", "Add all", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
            return;

        try {
            // A large dictionary or batch asks a second time: more than 9000 host genera or more
            // than 20 to add. For example, adding 30 unlinked genera to 500 host genera still
            // prompts because 30 exceeds 20.
            int nGenera = db.getGenusService().getGenusCount();
            if (nGenera > 9000 || toAdd > 20) {
                if ((JOptionPane.showConfirmDialog(this, "WARNING: There are already " + nGenera + " entries in your dictionary.\nAre you sure you want to continue to add these " + toAdd + "?", "Add all", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION))
                    return;
            }
        } catch (RuntimeException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int unknownCategory = 0;
        try {
            // Each unlinked genus is first looked up in the host and linked if found. Otherwise it
            // is skipped and counted when its category is blank or unknown, or else added from the
            // workspace and committed before the next genus is handled.
            for (Genus donor : wsGenera) {
                if (donor.getLink() == null) {
                    Genus match = lookupGenus(donor);
                    if (match != null) {
                        donor.setLink(match);
                        continue;
                    }
                    if (donor.getCategoryMnemonic().isEmpty() || db.getCategory(donor.getCategoryMnemonic()) == null) {
                        unknownCategory++;
                        continue;
                    }
                    db.fillGenusFromWorkspace(ws, donor);
                    db.commit();
                }
            }
            // The message agrees with the count: 1 gives '1 genus was not added', 3 gives '3
            // genera were not added'.
            if (unknownCategory > 0) {
                JOptionPane.showMessageDialog(this, unknownCategory + (unknownCategory > 1 ? " genera were " : " genus was ") + "not added because the category was blank or not recognised", "Match Genera", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            // Runs after success or any caught error, so links set before a failure are still
            // shown.
            refreshSorter();
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Returns the first host genus that the LOOKUP search finds for a copy of wsGenus, read again
     * from the host by its ID. It returns null when wsGenus is already linked, when its category
     * mnemonic is blank or unknown to the host, or when nothing matches.
     */
    private Genus lookupGenus(Genus wsGenus) throws SQLException {
        if (wsGenus.getLink() != null) return null;
        String cat_mnem = wsGenus.getCategoryMnemonic();
        if (cat_mnem.isEmpty() || (db.getCategory(cat_mnem) == null)) {
            return null;
        }
        com.stratadata.model3.taxon.Genus genus = wsGenus.getGenusCopy();
        List<com.stratadata.model3.taxon.Genus> matchingGenera = db.getGenusService().findMatchingGenera(genus, SearchMode.LOOKUP);
        if (!matchingGenera.isEmpty()) {
            return db.getGenus(matchingGenera.get(0).getGenID());
        }
        return null;
    }

}
