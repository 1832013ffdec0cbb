/*
 * Shows the analyses of one discipline for a workspace well next to those of its linked database
 * well, one matched pair per table row, and lets the user save workspace analyses into the
 * database, delete database analyses, exclude workspace analyses, or open the occurrence and suite
 * matching dialogs. The constructor runs initComponents and then init, and init calls checkLinks
 * first, so an unmatched analyst, taxon or scheme throws out of the constructor and no dialog is
 * built. Each action changes well data, rebuilds model.data from both wells and fires a
 * data-changed event so the rows show fresh statuses. Saving runs under RefreshHelper.REFRESH_LOCK
 * and commits the database data model once at the end, rolling back on any exception. Database
 * deletes also commit and write an audit trail entry, while excludes skip both.
 */
package rensaza;

import com.stratadata.model3.user.Userdef;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeServiceImpl;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.refresh.RefreshHelper;
import rensaza.table.ArrowCellRenderer;
import rensaza.table.SampleRenderer;
import rensaza.table.SampleStatusRenderer;

import model3.AnalystHeader;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;
import model3.WsWell;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.MatchData;
import util.SB;
import util.SBException;
import util.exception.StackError;
import util.status.SbugsStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/*
 * DialogMatchAnalyses.java
 *
 * Displays records from Smpdtl for Workspace/Database to match/validate/delete
 * match from database/commit Workspace changes.
 * All Smpdtl for this well from this section
 */
public class DialogMatchAnalyses extends JDialog {

    /**
     * Holds the units, the workspace handle and the matched pairs in model.data; because the table
     * gets a row sorter, every action maps selected view rows to model rows before reading pairs.
     */
    private final TableModelMatchAnalyses model = new TableModelMatchAnalyses();
    /**
     * The workspace well; its getLink() is the matched database well, or null when the well is not
     * matched yet, which several actions test before touching the database.
     */
    WsWell wsWell;
    /**
     * Discipline code used to filter both the analyses listed and the analyst headers checked in
     * checkLinks.
     */
    char discID = 0;
    /**
     * Passed on unchanged to the suites dialog.
     */
    SBdb db;
    /**
     * Painted stretched over the main panel; it is only loaded at the end of init.
     */
    Image backgroundImage;
    /**
     * Kept so the suites dialog can be owned by the main frame rather than by this dialog.
     */
    private final Frame parent;

    /**
     * @param discID discipline
     */
    public DialogMatchAnalyses(Frame parent, boolean modal,
            SBdb ws, SBdb db, WsWell ws1, char leadingUnits, char discID) throws SQLException, SBException {

        super(parent, modal);

        this.wsWell = ws1;
        this.discID = discID;
        // Units and workspace go into the model before initComponents installs it on the table and
        // before checkLinks reads model.workspace.
        this.model.units = leadingUnits;
        this.model.workspace = ws;
        this.db = db;
        this.parent = parent;

        // Must run before init, which configures columns and renderers of a table that only exists
        // after initComponents.
        initComponents();

        init();
    }

    private void init() throws SQLException, SBException {

        setTitle("Match Analyses");

        // Any SBException or SQLException thrown here leaves the constructor, so the caller gets
        // no dialog when something is unmatched.
        checkLinks();

        // workspace headers needs updating
        if (wsWell.getLink() != null) {
            // Header statuses are compared against the linked well, so this is only possible when
            // a link exists.
            wsWell.updateAnalystHeadersStatus();
        }

        // Pairs workspace analyses with database ones; with no linked well the database list is
        // null and every row carries only a workspace analysis.
        this.model.data.init(wsWell.getAnalyses(discID, null, 0), wsWell.getLink() != null ? wsWell.getLink().getAnalyses(discID, null, 0) : (List) null);

        SB.setTableHeaderBold(jTableMatchAnalyses);
        TableColumnModel columnModel = jTableMatchAnalyses.getTableHeader().getColumnModel();

        // limit the width of column 15
        columnModel.getColumn(15).setMaxWidth(TableModelMatchAnalyses.colWidths[15]);

        // Titles and preferred widths come from the model's static arrays, which must have at
        // least getColumnCount entries. Column 15 keeps the maximum width set just above.
        for (int i = 0; i < model.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderValue(TableModelMatchAnalyses.colTitles[i]);
            columnModel.getColumn(i).setPreferredWidth(TableModelMatchAnalyses.colWidths[i]);
        }

        // StringStatus cells get the status renderer, while columns 0 and 16 below get sample
        // renderers built with the same leading units as the model.
        this.jTableMatchAnalyses.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        columnModel.getColumn(16).setCellRenderer(new SampleRenderer(this.model.units));
        columnModel.getColumn(0).setCellRenderer(new SampleStatusRenderer(this.model.units));
        // taxa helper column
        this.jTableMatchAnalyses.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

        // make sorting OK 
        this.jTableMatchAnalyses.setRowSorter(new TableRowSorter(model));
        ColumnSortResetHandler rsh = new ColumnSortResetHandler(this.jTableMatchAnalyses);
        rsh.attach();

        // Fired after the data is loaded and the sorter installed so the table shows the initial
        // rows.
        model.fireTableDataChanged();

        // Reordering is off so view column positions stay equal to model indices, which the
        // getColumn calls on 0, 15 and 16 above rely on.
        this.jTableMatchAnalyses.getTableHeader().setReorderingAllowed(false);

        // Toolkit.createImage loads asynchronously; the panel passes itself as image observer when
        // drawing, so it repaints once the image arrives.
        this.backgroundImage = Toolkit.getDefaultToolkit().createImage(FrameRensaza.class.getResource("/resources/icon/matchBG.png"));

    }

    /**
     * throws exception on failure to find a link for associated data
     */
    private void checkLinks() throws SQLException, SBException {

        // check if it can open dialog - i.e. everything is linked ?
        if (wsWell.getLink() == null || wsWell.getAnalyses(discID, null, 0).isEmpty()) {
            // Nothing to check when the well has no link or no analyses of this discipline, so the
            // dialog opens without further checks.
            return;
        }

        // Every workspace user must be linked to a database user, whether or not they own analyses
        // of this discipline.
        for (Userdef u : model.workspace.getUsers()) {
            if (u.getLink() == null) {
                throw new SBException("Cannot open dialog; analysts not matched");
            }
        }

        // Each occurrence of each workspace analysis must have a taxon, reported as a corrupt file
        // when missing, and that taxon must be linked.
        for (Smpdtl dtl : wsWell.getAnalyses(discID, null, 0)) {
            Iterator<TaxonOcc> it = dtl.getOccurIterator();
            TaxonOcc occ;
            while (it.hasNext()) {
                occ = it.next();
                if (occ.getTaxon() == null) {
                    throw new SBException("Corrupt file - missing species dictionary");
                }
                if (occ.getTaxon().getLink() == null) {
                    throw new SBException("Cannot open dialog; taxa not matched");
                }
            }
        }

        for (AnalystHeader hdr : wsWell.getAnalystHeaders()) {
            // Only headers of the current discipline are checked; the rest are skipped.
            if (hdr.getDiscID() != discID) {
                continue;
            }

            // check abundance scheme, if assigned
            if (hdr.getAbnSchID() > 0
                    && ((AbundanceSchemeServiceImpl) model.workspace.getAbundanceSchemeService()).
                    getLink(hdr.getAbnSchID()) == null) {
                // The message names the workspace abundance scheme, falling back to "NULL" when
                // the id is not found.
                throw new SBException("Cannot open dialog; abundance scheme '"
                        + model.workspace.getAbundanceSchemeService()
                        .findAbundanceScheme(hdr.getAbnSchID()).map(AbundanceScheme::getName)
                        .orElse("NULL") + "' not matched");
            }

            // check paleo scheme, if defined
            if (hdr.getEnvSchID() > 0 && model.workspace.getEnvScheme(hdr.getEnvSchID()) != null
                    && model.workspace.getEnvScheme(hdr.getEnvSchID()).getLink() == null) {
                // The environment scheme is only checked when the workspace actually has a scheme
                // with that id; the message uses the scheme's string form.
                throw new SBException("Cannot open dialog; paleoenvironment scheme '"
                        + model.workspace.getEnvScheme(hdr.getEnvSchID()) + "' not matched");
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">                          
    private void initComponents() {

        jButton1 = new JButton();
        // Paints the normal panel first, then draws the background image scaled to the panel's
        // full current size.
        jPanel1 = new JPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, this.getWidth(), this.getHeight(), this);
            }
        };
        jScrollPane2 = new JScrollPane();
        jTableMatchAnalyses = new JTable();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jButtonCancel = new JButton();
        jButtonOccurrences = new JButton();
        jButtonSave = new JButton();
        jButtonDelete = new JButton();
        jButtonExclude = new JButton();
        jButtonHeaders = new JButton();
        jButtonHelp = new JButton();

        jButton1.setText("jButton1");

        // Closing the window disposes the dialog, the same as the Close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(Color.lightGray);
        setMinimumSize(new Dimension(600, 300));
        // Forces the dialog modal whatever modal flag the constructor passed to super.
        setModal(true);
        jScrollPane2.setViewportBorder(BorderFactory.createLineBorder(new Color(255, 255, 255)));
        // The table uses the model field directly, so the model must be set up before this runs.
        jTableMatchAnalyses.setModel(model);
        // A double click on a row opens the occurrences dialog.
        jTableMatchAnalyses.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                jTableMatchAnalysesMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(jTableMatchAnalyses);

        // Bold and two points larger than the label's current font, kept in its existing style.
        jLabel1.setFont(this.jLabel1.getFont().deriveFont(this.jLabel1.getFont().getStyle() | Font.BOLD, this.jLabel1.getFont().getSize() + 2));
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(this.jLabel2.getFont().deriveFont(this.jLabel2.getFont().getStyle() | Font.BOLD, this.jLabel2.getFont().getSize() + 2));
        jLabel2.setText("...Database");

        jButtonCancel.setText("Close");
        jButtonCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOccurrences.setText("Occurrences...");
        jButtonOccurrences.setMargin(new Insets(2, 8, 2, 8));
        jButtonOccurrences.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonOccurrencesActionPerformed(evt);
            }
        });

        jButtonSave.setText("Save");
        jButtonSave.setToolTipText("Save ALL unsaved analyses from workspace into database");
        jButtonSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected analyses from database");
        jButtonDelete.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonExclude.setText("Exclude");
        jButtonExclude.setToolTipText("Exclude selected analyses from workspace");
        jButtonExclude.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonExcludeActionPerformed(evt);
            }
        });

        jButtonHeaders.setText("Suites...");
        jButtonHeaders.setToolTipText("Match analysis suites");
        jButtonHeaders.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonHeadersActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // Places the table and the two labels on the left and a column of equal-width buttons on
        // the right; the stretchable gap before Help pushes Help and Close to the bottom.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jLabel1).addPreferredGap(LayoutStyle.RELATED, 533, Short.MAX_VALUE).add(jLabel2)).add(GroupLayout.TRAILING, jScrollPane2, GroupLayout.DEFAULT_SIZE, 712, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.UNRELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING, false).add(jButtonExclude, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButtonSave, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButtonOccurrences, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButtonHeaders, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(jLabel2)).addPreferredGap(LayoutStyle.UNRELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jButtonExclude).addPreferredGap(LayoutStyle.RELATED).add(jButtonDelete).addPreferredGap(LayoutStyle.RELATED).add(jButtonSave).addPreferredGap(LayoutStyle.RELATED).add(jButtonOccurrences).addPreferredGap(LayoutStyle.RELATED).add(jButtonHeaders).addPreferredGap(LayoutStyle.RELATED, 297, Short.MAX_VALUE).add(jButtonHelp).addPreferredGap(LayoutStyle.RELATED).add(jButtonCancel)).add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 530, Short.MAX_VALUE)).addContainerGap()));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // Sizes the dialog from its preferred layout, never below the minimum set earlier.
        pack();
    }// </editor-fold>                       

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Exclude and Delete share deleteAnalyses; the flag picks the workspace or database side of
     * each pair.
     */
    private void jButtonExcludeActionPerformed(ActionEvent evt) {
        deleteAnalyses(false);
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        deleteAnalyses(true);
    }

    private void jButtonSaveActionPerformed(ActionEvent evt) {

        // Saving needs a database well to write into.
        if (wsWell.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No linked well - use "
                    + "Match | Wells from main menu.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // refuse to save while any workspace analysis is in conflict
        for (int row = 0; row < model.data.size(); row++) {
            // Checks every row before writing anything, so one conflicting analysis blocks the
            // whole save.
            MatchData.MatchPair pair = model.data.get(row);
            Smpdtl ws = (Smpdtl) pair.getWs();

            if (ws != null && ws.getStatus() == Smpdtl.CONFLICT) {
                JOptionPane.showMessageDialog(this, "Conflicting data in workspace "
                        + "at sample: " + ws.getSample(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Held while inserting, updating, rebuilding the rows and committing, so other code
            // that synchronizes on the same lock does not run during the save.
            synchronized (RefreshHelper.REFRESH_LOCK) {
                // Created lazily the first time a sample must be copied, shared by later inserts
                // and closed after the loop.
                Statement stmt = null;

                MatchData.MatchPair pair;
                Smpdtl wsDtl, dbDtl;

                for (int row = 0; row < model.data.size(); row++) {
                    pair = model.data.get(row);
                    wsDtl = (Smpdtl) pair.getWs();
                    dbDtl = (Smpdtl) pair.getDb();

                    // No database analysis means only the workspace side exists, so the sample,
                    // header and analysis are inserted in full; rows with both sides are only
                    // updated when the workspace analysis is partly stored, and others are left
                    // alone.
                    if (dbDtl == null) {

                        // full save ! 
                        Sample wsSample = wsDtl.getSample();

                        // does sample exist ?
                        Sample dbSample = wsWell.getLink().getSample(wsSample.getTopDepth(),
                                wsSample.getBaseDepth(), wsSample.getType(), false);

                        // The sample is matched by top depth, base depth and type with the create
                        // flag off; only when none exists is the workspace sample copied.
                        if (dbSample == null) {
                            if (stmt == null) {
                                stmt = wsWell.getLink().getDataModel().getDatabase().createStatement();
                            }

                            dbSample = wsWell.getLink().addSampleCopy(stmt, wsSample);
                        }

                        // Smpdtl must have associated analyst header - save it here
                        AnalystHeader hdr = wsWell.getLink().getAnalystHeader(wsDtl.getAnalystAbr(),
                                wsDtl.getDiscID(), wsDtl.getAnalyNo(), false);

                        // The header lookup falls back in turn: an existing database header, a
                        // copy of the workspace header, or one made by the lookup with the create
                        // flag on.
                        if (hdr == null) {
                            AnalystHeader wsHdr = wsWell.getAnalystHeader(wsDtl.getAnalystAbr(),
                                    wsDtl.getDiscID(), wsDtl.getAnalyNo(), false);
                            if (wsHdr == null) {
                                // no workspace header: request the database header with the create flag set
                                hdr = wsWell.getLink().getAnalystHeader(wsDtl.getAnalystAbr(),
                                        wsDtl.getDiscID(), wsDtl.getAnalyNo(), true);
                            } else {
                                // get linked enviro and abundance scheme ids from workspace
                                int envSchID = -1;
                                // -1 marks no scheme; it stays so when the workspace header has no
                                // scheme id above zero.
                                int abnSchID = -1;

                                if (wsHdr.getEnvSchID() > 0) {
                                    // Converts the workspace environment scheme id into the id of
                                    // its linked database scheme.
                                    envSchID = wsWell.getDataModel().getEnvScheme(wsHdr.getEnvSchID()).getLink().getID();
                                }

                                if (wsHdr.getAbnSchID() > 0) {
                                    abnSchID = ((AbundanceSchemeServiceImpl) wsWell.getDataModel().getAbundanceSchemeService())
                                            .getLink(wsHdr.getAbnSchID());
                                }

                                // The new header copies depths, dates and comments from the
                                // workspace header, with null comments stored as an empty string
                                // and the colour set to black.
                                hdr = wsWell.getLink().addAnalystHeader(wsDtl.getAnalystAbr(),
                                        wsDtl.getDiscID(), wsDtl.getAnalyNo(), wsHdr.getDepthFrom(),
                                        wsHdr.getDepthTo(), wsHdr.getDateFrom(), wsHdr.getDateTo(),
                                        wsHdr.getComments() != null ? wsHdr.getComments() : "",
                                        envSchID, abnSchID, Color.BLACK);
                            }
                        } else {

                            // refuse to save when the workspace header is in conflict
                            AnalystHeader wsHdr = wsWell.getAnalystHeader(wsDtl.getAnalystAbr(),
                                    wsDtl.getDiscID(), wsDtl.getAnalyNo(), false);
                            // Returning here first rolls back everything this save has written so
                            // far; the finally block still refreshes the table and resets the
                            // cursor.
                            if (wsHdr != null && wsHdr.getStatus() == SbugsStatus.CONFLICT) {
                                String msg = "Cannot save: conflicting analyst suite header information."
                                        + " Press Suites... to reconcile.";
                                JOptionPane.showMessageDialog(this, msg, this.getTitle(), JOptionPane.WARNING_MESSAGE);
                                wsWell.getLink().getDataModel().doRollback();
                                return;
                            }

                            // try fill in missing abundance scheme (only if semiQuant exist!)
                            if (wsHdr != null && wsDtl.hasSemiQuantData() && hdr.getAbnSchID() <= 0) {
                                int wsAbnSchID = wsHdr.getAbnSchID();
                                Integer linkAbnSchID = ((AbundanceSchemeServiceImpl) wsWell.getDataModel().getAbundanceSchemeService())
                                        .getLink(wsAbnSchID);
                                // When the workspace scheme has no linked database scheme the
                                // header is left as it was.
                                if (linkAbnSchID != null) {
                                    hdr.setAbnScheme(linkAbnSchID);
                                }
                            }
                        }

                        // on SQL errors the user may choose to skip this analysis
                        try {
                            // insert a new Smpdtl - transfer from workspace
                            dbDtl = new Smpdtl(stmt, wsWell.getLink().getDataModel(),
                                    wsWell.getDataModel(), wsDtl, wsWell.getLink().getWellID(),
                                    dbSample.getSampID(), hdr);

                            // The new analysis is also attached to the database sample object, so
                            // it is found by later lookups in memory.
                            dbSample.addDtl(dbDtl);
                        } catch (SQLException sqle) {
                            // Answering No rethrows to the outer catch, which rolls back the whole
                            // save; Yes skips just this analysis and moves to the next row.
                            if (JOptionPane.showConfirmDialog(this, "Error saving analyses: " + sqle.getMessage()
                                    + "\nContinue to save?", this.getTitle(), JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                                throw sqle;
                            }
                        }

                    } else if (wsDtl != null && wsDtl.getStatus() == Sample.PARTSTORED) {
                        // A partly stored workspace analysis updates the existing database
                        // analysis in place.
                        dbDtl.update(wsWell.getLink().getWellID(), wsDtl);
                    }
                }

                if (stmt != null) {
                    stmt.close();
                }

                // Rows are rebuilt from both wells before the commit so the table reflects the new
                // database analyses.
                model.data.init(wsWell.getAnalyses(discID, null, 0),
                        wsWell.getLink().getAnalyses(discID, null, 0));
                model.fireTableDataChanged();

                // One commit covers every sample, header and analysis inserted or updated in this
                // save.
                wsWell.getLink().getDataModel().commit();
            }

            // Marks the database well changed and notifies its observers with Smpdtl.class after
            // the lock is released.
            wsWell.getLink().setDataChanged();
            wsWell.getLink().notifyObservers(Smpdtl.class);

        } catch (Exception e) {
            // Any failure, including a rethrown SQL error, is shown and the whole save is rolled
            // back.
            StackError.showStackError("Error saving analyses", e);
            wsWell.getLink().getDataModel().doRollback();
        } finally {
            // Refreshes the rows whether the save succeeded, failed or stopped early.
            model.fireTableDataChanged();
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jTableMatchAnalysesMouseClicked(MouseEvent evt) {
        // Any click count above one, such as a double click, acts like the Occurrences button.
        if (evt.getClickCount() > 1) {
            jButtonOccurrencesActionPerformed(null);
        }
    }

    private void jButtonOccurrencesActionPerformed(ActionEvent evt) {

        // Exactly one row must be selected; zero or several selected rows only show a warning.
        if (jTableMatchAnalyses.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one row", this.getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The selected view row is converted to a model row because sorting can reorder the table.
        MatchData.MatchPair pair = model.data.get(jTableMatchAnalyses.convertRowIndexToModel(jTableMatchAnalyses.getSelectedRow()));
        Smpdtl wsDtl = (Smpdtl) pair.getWs();
        Smpdtl dbDtl = (Smpdtl) pair.getDb();

        try {
            // The occurrence dialog is modal, so the code below runs only after it closes.
            DialogMatchTaxonOcc dialog = new DialogMatchTaxonOcc(this, true, wsWell, wsDtl, dbDtl);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            // Status is recomputed only when both sides exist: first on the workspace analysis
            // alone, then against the database analysis unless it is already in conflict.
            if (wsDtl != null && dbDtl != null) {
                // need to re-do status from here, as Smpdtl could have changed and
                // so status needs recalc!
                wsDtl.updateStatus();

                if (wsDtl.getStatus() != SbugsStatus.CONFLICT) {
                    wsDtl.updateStatus(dbDtl);
                }

                // refresh the table
                model.fireTableDataChanged();
            }

        } catch (Exception e) {

            // Exceptions whose message starts with the unmatched-taxa text are shown as
            // information; any other failure gets the stack error dialog.
            if (e.getMessage() != null && e.getMessage().startsWith("Cannot open dialog - taxa not Matched")) {
                JOptionPane.showMessageDialog(this, e.getMessage(), this.getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                e.printStackTrace();
                StackError.showStackError("Error opening TaxonOcc dialog", e);
            }
        }
    }

    private void jButtonHeadersActionPerformed(ActionEvent evt) {

        // The suites dialog needs a linked well to compare headers against.
        if (wsWell.getLink() == null) {
            JOptionPane.showMessageDialog(this, "Cannot show this dialog before well is matched.",
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Owned by the main frame, and given the discipline, workspace and database needed to
        // match suites.
        DialogMatchAnalystHeaders dialog = new DialogMatchAnalystHeaders(this.parent, true, discID, wsWell,
                model.workspace, db);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // Only a reported change triggers a sample status refresh and a rebuild of the rows; if
        // that fails the error is shown and the table is still refreshed.
        if (dialog.hasChanged) {
            try {
                wsWell.updateSampleStatus(true);

                model.data.init(wsWell.getAnalyses(discID, null, 0),
                        wsWell.getLink().getAnalyses(discID, null, 0));

            } catch (Exception e) {
                e.printStackTrace();
                StackError.showStackError("Error: ", e);
            }
            model.fireTableDataChanged();
        }
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        // Opens the help page for this dialog.
        HelpUtils.openHelp("dialogmatchanalyses.html");
    }

    private void deleteAnalyses(boolean fromDatabase) {

        // check for 0 selection, and if deleting check for no well data yet
        if (fromDatabase && wsWell.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace",
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // An empty selection only shows a warning and changes nothing.
        if (jTableMatchAnalyses.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No analyses selected", this.getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // go thru all the selection building up a list of analyses that will
        // be deleted.  confirm before actually deleting...
        int selected[] = jTableMatchAnalyses.getSelectedRows();

        // For a database delete, three selected rows of which one is workspace-only yield two
        // analyses here, because rows missing the chosen side are skipped.
        LinkedList<Smpdtl> toRemove = new LinkedList<Smpdtl>();

        for (int i : selected) {
            Smpdtl smpdtl;
            if (fromDatabase) {
                smpdtl = (Smpdtl) model.data.get(jTableMatchAnalyses.convertRowIndexToModel(i)).getDb();
            } else {// from workspace
                smpdtl = (Smpdtl) model.data.get(jTableMatchAnalyses.convertRowIndexToModel(i)).getWs();
            }

            if (smpdtl != null) {
                toRemove.add(smpdtl);
            }
        }

        // seek confirmation for database deletes
        if (fromDatabase && toRemove.size() > 0) {
            // One analysis reads "Really delete this analysis?", three read "Really delete these 3
            // analyses?". Exclude asks no confirmation, and an empty list skips the prompt and
            // reports 0.
            String msg = "Really delete ";

            msg += toRemove.size() == 1 ? "this analysis?"
                    : "these " + toRemove.size() + " analyses?";

            if (JOptionPane.showConfirmDialog(this, msg, this.getTitle(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                    != JOptionPane.YES_OPTION) {
                return;
            }
        }

        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            int nAnalyses = 0;
            Sample sample;
            // Delete removes from the linked database well, Exclude from the workspace well.
            Well deleteWell = fromDatabase ? wsWell.getLink() : wsWell;

            // Keeps the last removed analysis for the observer notification after the commit.
            Smpdtl lastSmpdtl = null;
            for (Smpdtl smpdtl : toRemove) {
                sample = smpdtl.getSample();

                // remove the analysis from its sample in the target well
                sample.deleteDtl(deleteWell.getWellID(), smpdtl.getAnalyID(), smpdtl);
                // Each removal marks the target well as changed.
                deleteWell.setDataChanged();

                lastSmpdtl = smpdtl;
                // Counts the analyses removed.
                ++nAnalyses;
            }

            // report the count to the user
            String text = (fromDatabase ? "deleted" : "excluded");
            // Reports how many analyses were deleted or excluded, for example "Analyses excluded:
            // 2".
            JOptionPane.showMessageDialog(this, "Analyses " + text
                    + ": " + nAnalyses, this.getTitle(), JOptionPane.INFORMATION_MESSAGE);

            // Workspace sample statuses are recomputed because their matching partners may be
            // gone.
            wsWell.updateSampleStatus(true);

            // refresh table data
            model.data.init(wsWell.getAnalyses(discID, null, 0),
                    wsWell.getLink() != null ? wsWell.getLink().getAnalyses(discID, null, 0) : null);
            model.fireTableDataChanged();

            if (fromDatabase) {
                // Only database deletes are committed and audited; the audit text reads like
                // "DELETE 2 from <well> [<id>]".
                deleteWell.getDataModel().commit();
                deleteWell.getDataModel().updateAuditTrail("ANALYSES",
                        new String[]{"DELETE " + toRemove.size()
                    + " from " + deleteWell.toString() + " [" + deleteWell.getWellID() + "]"});

                // notify observers of the deletion
                deleteWell.notifyObservers(lastSmpdtl);
            }

        } catch (Exception e) {
            // The error is shown for either action, but only a database delete is rolled back.
            JOptionPane.showMessageDialog(this, "Error " + (fromDatabase ? "deleting" : "excluding")
                    + " : " + e.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);

            e.printStackTrace();
            if (fromDatabase) {
                wsWell.getLink().getDataModel().doRollback();
            }

        } finally {
            // The wait cursor is reset whether deletion succeeded or failed.
            this.setCursor(Cursor.getDefaultCursor());
        }
    }
    // Variables declaration - do not modify                     
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonExclude;
    private javax.swing.JButton jButtonHeaders;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOccurrences;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable jTableMatchAnalyses;
    // End of variables declaration                   
}
