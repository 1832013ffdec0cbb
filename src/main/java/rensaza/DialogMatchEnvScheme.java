/*
 * Shows a workspace palaeoenvironment scheme beside a chosen host-database scheme so that each
 * donor term can be mapped to a host term, then applies that mapping to workspace sample details.
 * Construction sets up the table, counts how often each donor term occurs in workspace environment
 * zones, and loads the host schemes into dbModel, auto-linking by name when no link exists.
 * Choosing a host scheme sets the link and refills the term combo used to edit the host column. OK
 * remaps sample-detail terms for headers using this scheme, while closeWindow only checks the
 * matching and disposes.
 */
package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.ColourRenderer;

import model3.AnalystHeader;
import model3.EnvScheme;
import model3.IGDIntervalEnv;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Well;
import model3.WellInterp;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Match a palaeoenvironment scheme with a donor scheme in an other database
 */
public class DialogMatchEnvScheme extends DialogMatchDict {

    /**
     * Table model with one row per donor term, where row r shows term r + 1 because every scheme
     * call here addresses terms from 1. Donor columns sit left of the arrow and host columns right
     * of it; the COL_ constants index colTitles and colWidths, so all three must keep the same
     * order.
     */
    private class TableModelMatchEnvScheme extends AbstractTableModel {
        static final int COL_DONOR_ENV = 0;
        static final int COL_DONOR_COLOUR = 1;
        static final int COL_DONOR_COMMENTS = 2;
        static final int COL_DONOR_OCCS = 3;
        static final int COL_ARROW = 4;
        static final int COL_HOST_ENV = 5;
        static final int COL_HOST_COLOUR = 6;
        static final int COL_HOST_COMMENTS = 7;
        /**
         * Editor for the host term column; it stays empty until a host scheme is chosen, when
         * comboModelActionPerformed fills it from the linked scheme's terms.
         */
        JComboBox envComboBox = new JComboBox();

        @Override
        public int getRowCount() {
            // No scheme gives an empty table rather than a failure.
            if (scheme == null) return 0;
            return scheme.getNClasses();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        @SuppressWarnings("ConvertToStringSwitch")
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Any exception from the scheme becomes the cell text, so one bad row still leaves the
            // rest of the table drawn.
            try {
                switch (columnIndex) {
                    case COL_ARROW:
                        // A Boolean is drawn by ArrowCellRenderer because getColumnClass reports
                        // Boolean for this column.
                        return scheme.getLinkTerm(rowIndex + 1) != null;

                    case COL_DONOR_ENV:
                        // Donor text cells carry the scheme status so SbugsStatusRenderer,
                        // registered for StringStatus in setUpTable, can style them.
                        return new StringStatus(scheme.getTerm(rowIndex + 1), scheme.getStatus());

                    case COL_DONOR_COLOUR:
                        return scheme.getColour(rowIndex + 1);

                    case COL_HOST_COLOUR:
                        return scheme.getLinkColour(rowIndex + 1);


                    case COL_DONOR_OCCS:
                        return new StringStatus("" + scheme.getNoccs(rowIndex + 1), scheme.getStatus());

                    case COL_DONOR_COMMENTS:
                        // A null comment becomes an empty string instead of the text null that
                        // concatenation would give.
                        return new StringStatus("" + (scheme.getComment(rowIndex + 1) == null ? "" : (scheme.getComment(rowIndex + 1))), scheme.getStatus());

                    case COL_HOST_ENV:
                        return scheme.getLinkTerm(rowIndex + 1);

                    case COL_HOST_COMMENTS:
                        return scheme.getLinkComment(rowIndex + 1) == null ? "" : scheme.getLinkComment(rowIndex + 1);

                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
            return "";
        }

        @Override
        public Class getColumnClass(int c) {
            // The class returned here picks which default renderer from setUpTable draws the
            // column: StringStatus, Color and Boolean each have their own.
            switch (c) {
                case COL_DONOR_ENV:
                case COL_DONOR_OCCS:
                case COL_DONOR_COMMENTS:
                    return StringStatus.class;

                case COL_DONOR_COLOUR:
                case COL_HOST_COLOUR:
                    return Color.class;

                case COL_ARROW:
                    return Boolean.class;

                case COL_HOST_ENV:
                case COL_HOST_COMMENTS:
                    return String.class;

                default:
                    return String.class;
            }
        }

        @Override
        public void setValueAt(Object obj, int row, int col) {
            switch (col) {

                // Only the host term column is edited. The value is ignored when it is null or
                // empty, or when no host scheme is linked, so clearing the combo or editing before
                // a scheme is chosen leaves the row's link as it was.
                case COL_HOST_ENV:
                    try {
                        if (obj == null) break;
                        if (scheme.getLink() == null) break;
                        String s = (String) obj;
                        if (s.length() > 0) {
                            scheme.setLinkTerm(row + 1, s);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            switch (col) {
                case COL_HOST_ENV:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Titles and widths are applied by column position, and the arrow column is capped so it
         * cannot widen. The host term column gets the shared combo as editor and a combo renderer.
         */
        void setUpTable(JTable table) {
            SB.setTableHeaderBold(table);
            TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                columnModel.getColumn(i).setHeaderValue(colTitles[i]);
                columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
            }
            columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
            table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
            table.setDefaultRenderer(Color.class, new ColourRenderer(true));
            table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
            columnModel.getColumn(COL_HOST_ENV).setCellEditor(new DefaultCellEditor(envComboBox));
            columnModel.getColumn(COL_HOST_ENV).setCellRenderer(new ComboCellRenderer());
        }
    }

    private final TableModelMatchEnvScheme model = new TableModelMatchEnvScheme();
    private final SBdb ws;
    private final SBdb db;
    private final EnvScheme scheme;
    /**
     * Keeps comboModelActionPerformed from acting while setHostSchemes rebuilds dbModel during
     * construction.
     */
    private boolean inStartup = true;

    static final String[] colTitles = {"Environment", "Colour", "Comments", "Occs", "", "Environment", "Colour", "Comments"};
    static final int[] colWidths = {120, 20, 40, 20, 20, 120, 20, 40};

    /**
     * Creates the dialog
     *
     * @param parent   parent frame
     * @param modal    true or false for modal dialog
     * @param scheme   workspace scheme to match
     * @param ws       workspace
     * @param db       host database
     * @param inWizard true when shown as part of the guided import
     */
    public DialogMatchEnvScheme(Frame parent, boolean modal, EnvScheme scheme, SBdb ws, SBdb db, boolean inWizard) throws SBException, SQLException {
        super(parent, modal, inWizard);
        this.ws = ws;
        this.db = db;
        this.scheme = scheme;
        init();
    }

    /**
     * Occurrence counts are gathered before setHostSchemes so they exist before OK or closeWindow
     * test them; setHostSchemes comes last because it may select a host scheme.
     */
    private void init() throws SBException, SQLException {
        super.init(model, "Match Palaeoenvironment Scheme", scheme.getName());
        model.setUpTable(jTableMatch);
        getDonorOccs();
        setHostSchemes();
    }

    private void setHostSchemes() throws SQLException, SBException {
        dbModel.removeAllElements();
        // The placeholder is not an EnvScheme, so selecting it makes comboModelActionPerformed
        // clear the link.
        dbModel.addElement("<Select>");
        for (EnvScheme sch : db.getEnvSchemes()) {
            dbModel.addElement(sch);
        }
        // Cleared before the selection below, so that selection is no longer skipped by
        // comboModelActionPerformed.
        inStartup = false;

        // An unlinked scheme is auto-linked to the first host scheme whose name matches ignoring
        // case, so a donor named Marine would link to a host scheme named MARINE. With no match
        // the placeholder stays selected.
        if (scheme.getLink() == null) {
            for (EnvScheme sch : db.getEnvSchemes()) {
                if (sch.getName().equalsIgnoreCase(scheme.getName())) {
                    scheme.setLink(sch);
                    dbModel.setSelectedItem(sch);
                    break;
                }
            }
        } else {
            dbModel.setSelectedItem(scheme.getLink());
        }
    }

    /**
     * Recounts, for each donor term, the workspace environment zones of this scheme that use it. A
     * zone's five term fields share one set, so a term repeated within a zone counts once: fields
     * 3, 3, 5, 0, 0 add one to term 3 and one to term 5, and 0 adds nothing.
     */
    private void getDonorOccs() throws SQLException, SBException {
        scheme.resetNoccs();
        Iterator<Well> it = ws.getWellIterator();
        while (it.hasNext()) {
            Well well = it.next();
            Iterator<WellInterp> iti = well.getInterpIterator();
            while (iti.hasNext()) {
                WellInterp wellInterp = iti.next();
                Iterator<IGDIntervalEnv> ite = wellInterp.getEnvs().iterator();
                while (ite.hasNext()) {
                    IGDIntervalEnv zone = ite.next();
                    if (zone.getSchID() == scheme.getID()) {
                        HashSet<Integer> set = new HashSet<Integer>();
                        setSchemeNocc(scheme, set, zone.getUp());
                        setSchemeNocc(scheme, set, zone.getUd());
                        setSchemeNocc(scheme, set, zone.getLp());
                        setSchemeNocc(scheme, set, zone.getLd());
                        setSchemeNocc(scheme, set, zone.getQual());
                    }
                }
            }
        }
    }

    /**
     * An EnvScheme selection becomes the link and its terms refill the editor combo; anything
     * else, such as the placeholder, unlinks the scheme and empties the combo. The table is
     * refreshed either way so the host columns follow the new link.
     */
    void comboModelActionPerformed() {
        if (inStartup) return;
        if (dbModel.getSelectedItem() instanceof EnvScheme) {
            scheme.setLink((EnvScheme) dbModel.getSelectedItem());
            model.envComboBox.removeAllItems();
            scheme.getLink().fillCombo(model.envComboBox, 0, false);
        } else {
            scheme.setLink(null);
            model.envComboBox.removeAllItems();
        }
        model.fireTableDataChanged();
    }

    /**
     * Copies the donor scheme into the host database after confirmation. While the name is taken,
     * the user is asked for another, defaulting to the current name; cancelling aborts, and each
     * accepted name renames the workspace scheme and the donor label before it is tested again.
     * After the commit the host list is rebuilt so the new scheme appears.
     */
    void add() {
        if (JOptionPane.showConfirmDialog(this, "Add '" + scheme.getName() + "' scheme to database?", getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        try {
            String schemeName = scheme.getName();
            while (db.getEnvScheme(schemeName) != null) {
                schemeName = (String) JOptionPane.showInputDialog(this, "A scheme of the name '" + scheme.getName() + "' already exists in the database. \nAdd new scheme with different name?", getTitle(), JOptionPane.INFORMATION_MESSAGE, null, null, scheme.getName());
                if (schemeName == null) return;
                scheme.setName(schemeName);
                updateDonorName(schemeName);
            }
            EnvScheme dbScheme = EnvScheme.createCopy(scheme, db);
            db.addEnvScheme(dbScheme);
            db.commit();
            dbScheme.setLink(dbScheme);
            setHostSchemes();
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Closes without applying the mapping. In a wizard the user must first confirm leaving the
     * import. The first donor term that has occurrences but no host term prompts once: yes unlinks
     * the whole scheme and closes, no keeps the dialog open. Terms with no occurrences may stay
     * unmatched.
     */
    void closeWindow() {
        if (inWizard) {
            int opt = JOptionPane.showConfirmDialog(this, "Exit guided import?", getTitle(), JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.OK_OPTION) return;
        }
        for (int type = 0; type < scheme.getNClasses(); type++) {
            if (scheme.getLinkTerm(type + 1) == null && scheme.getNoccs(type + 1) > 0) {
                if (JOptionPane.showConfirmDialog(this, "Not all terms are matched - scheme will be unmatched. Continue?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    scheme.setLink(null);
                    break;
                }
                return;
            }
        }
        dispose();
    }

    /**
     * In a wizard, a link and a host term for every used donor term are required. Outside a
     * wizard, unmatched used terms can be accepted by unlinking the scheme, after which no
     * remapping is done.
     */
    void OK() {
        if (inWizard) {
            if (scheme.getLink() == null) {
                JOptionPane.showMessageDialog(this, "You must match or add this scheme.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        for (int type = 0; type < scheme.getNClasses(); type++) {
            if (scheme.getLinkTerm(type + 1) == null && scheme.getNoccs(type + 1) > 0) {
                if (inWizard) {
                    JOptionPane.showMessageDialog(this, "You must match all terms.", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (JOptionPane.showConfirmDialog(this, "Not all terms are matched - scheme will be unmatched. Continue?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    scheme.setLink(null);
                    break;
                }
                return;
            }
        }
        // With a link, workspace sample details are rewritten from donor to host term indices, and
        // updateSchemeFromLink is called only after all wells are done.
        if (scheme.getLink() != null) {
            try {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                for (Iterator<Well> w = ws.getWellIterator(); w.hasNext(); ) {
                    Well well = w.next();
                    List<AnalystHeader> selectedAnalystHeaders = null;
                    // Gathers the well's analyst headers that use this scheme; a positive ID is
                    // required, so a header with ID 0 never matches. The list stays null when none
                    // qualify, and then the well's details are left alone.
                    for (Iterator<AnalystHeader> ah = well.getAnalystHeaderIterator(); ah.hasNext(); ) {
                        AnalystHeader header = ah.next();
                        if (header.getEnvSchID() > 0 && header.getEnvSchID() == scheme.getID()) {
                            if (selectedAnalystHeaders == null) selectedAnalystHeaders = new LinkedList<>();
                            selectedAnalystHeaders.add(header);
                        }
                    }
                    for (Iterator<Sample> s = well.getSamples().iterator(); s.hasNext(); ) {
                        Sample sample = s.next();
                        for (Iterator<Smpdtl> d = sample.getSmpdtls().iterator(); d.hasNext(); ) {
                            Smpdtl smpdtl = d.next();
                            if (selectedAnalystHeaders != null) {
                                for (AnalystHeader header : selectedAnalystHeaders) {
                                    // Headers are compared by identity, and the break below means
                                    // a detail is remapped at most once.
                                    if (header == smpdtl.getHeader()) {
                                        // Zero means no term and is kept; positive values are
                                        // donor indices turned into host indices.
                                        if (smpdtl.getProximal() > 0)
                                            smpdtl.setProximal(scheme.getLinkTermIndex(smpdtl.getProximal()));
                                        if (smpdtl.getDistal() > 0)
                                            smpdtl.setDistal(scheme.getLinkTermIndex(smpdtl.getDistal()));
                                        // After remapping, the host order can reverse the pair. A
                                        // swap restores proximal <= distal. For example, with
                                        // proximal 2 becoming 7 and distal 5 becoming 3, the
                                        // result is proximal 3 and distal 7. A pair with no distal
                                        // term (0) is left as it is.
                                        if (smpdtl.getDistal() > 0 && smpdtl.getProximal() > smpdtl.getDistal()) {
                                            int tmp = smpdtl.getProximal();
                                            smpdtl.setProximal(smpdtl.getDistal());
                                            smpdtl.setDistal(tmp);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                scheme.updateSchemeFromLink();
            } catch (SQLException | SBException e) {
                // On failure the method returns without calling setOK, and the finally block
                // resets the cursor either way.
                FrameRensaza.showStackError("Error", e, db);
                return;
            } finally {
                this.setCursor(Cursor.getDefaultCursor());
            }
        }
        setOK();
    }

    /**
     * Adds one occurrence for env unless this zone has already counted it. Values 1 to getNClasses
     * are counted, 0 means no term, and any other value is printed as an invalid reference, once
     * per zone.
     */
    private void setSchemeNocc(EnvScheme scheme, HashSet<Integer> set, int env) {
        if (set.add(env)) {
            if (env > 0 && env <= scheme.getNClasses()) {
                scheme.setNoccs(env, scheme.getNoccs(env) + 1);
            } else if (env != 0) System.out.println("Env zone scheme reference invalid: " + env);
        }
    }

    String getHelpPage() {
        return "dialogmatchenvscheme.html";
    }

}
