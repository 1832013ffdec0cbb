/*
 * Shows one well's stratigraphic intervals of a single interval type as paired rows, workspace
 * against database. From those rows the user can push workspace intervals into the database,
 * delete database intervals, exclude workspace intervals, edit one workspace interval or import
 * intervals from a text file. The constructor stores the well, header, type and units in the
 * shared table model and builds the widgets; init then loads both interpretations, runs checkLinks
 * and fills the model's match data. Every action handler ends by re-initialising model.data from
 * the two interval lists and firing a table data change, so the table reflects the current state
 * of both interpretations. Database writes go through the linked well's data model, which is
 * committed after the work and rolled back on data or SQL errors.
 */
package rensaza;

import com.stratadata.model3.user.Userdef;
import com.stratadata.util.depth.DepthParseException;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableRowSorter;

import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.InterpHdr;
import model3.Lastval;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;

import util.InvalidFieldException;
import util.MatchData;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class DialogMatchIGDIntervals extends javax.swing.JDialog {
    /**
     * Table model shared by all handlers; it carries the well, both interpretations, the interval
     * type, the units and the paired match rows (data) that the table displays.
     */
    TableModelMatchIGDInterval model = new TableModelMatchIGDInterval();
    /**
     * Painted behind the main panel; assigned at the end of init, after the panel was built by
     * initComponents.
     */
    Image backgroundImage;
    
    /**
     * Header whose interpretation ID selects the workspace interpretation and whose link selects
     * the database interpretation.
     */
    InterpHdr hdr;
    /**
     * Workspace database: source of interpretation headers, schemes and analysts for the link
     * checks, and target of imported scheme copies.
     */
    SBdb wsDB;
    /**
     * Database side of the match; it also holds the last-used import file path and the setting
     * that decides whether imported depths become sample tops or bases.
     */
    SBdb dbDB;
    
    /** Creates new form DialogMatchIGDIntervals 
     * @param parent The parent frame of this modal dialog
     * @param modal Iff true, the dialog will be modal
     * @param ws The workspace to use for the match
     * @param db The database to use for the match
     * @param well The workspace well whose match is to be displayed
     * @param units The units of the workspace well
     * @param hdr The interpretaion header creating this interval list
     * @param igdType The type of interval list to create a match for
     * @throws SQLException Passed through
     * @throws SBException Iff there is a data problem preventing display
     * */
    public DialogMatchIGDIntervals(java.awt.Frame parent, boolean modal, SBdb ws, SBdb db, WsWell well, char units, InterpHdr hdr, int igdType)
            throws SQLException, SBException {
        super(parent, modal);
        // Model fields are set before initComponents, which installs the model in the table, and
        // before init, which reads them.
        this.model.wsWell = well;
        this.hdr = hdr;
        this.model.igdType = igdType;
	this.model.units = units;
	wsDB = ws;
        dbDB = db;
	// initComponents must run before init, because init uses the table and the Close button it
	// creates.
	initComponents();
        init();
    }

    /** Initialise the form
     * @throws SQLException Passed through
     * @throws SBException Iff there is a data problem preventing display
     * */
    private void init() 
        throws SQLException, SBException

    {
	setTitle("Match Stratigraphic Intervals for : " + model.wsWell);
        // Enter activates Close rather than any saving or deleting button.
        getRootPane().setDefaultButton(jButtonCancel);
        
        // wsInterp stays null when this header's interpretation is not loaded on the well; the
        // handlers test for that before reading or writing workspace intervals.
        if (model.wsWell.hasInterpLoaded(hdr.getInterpID())) {
            model.wsInterp = model.wsWell.getInterp(hdr.getInterpID());
        }
        // The database interpretation is taken only when the well is linked, the header is linked
        // and the linked well has that interpretation loaded; otherwise dbInterp stays null and
        // saveSelection refuses to store.
        if (model.wsWell.getLink() != null && hdr.getLink() != null && model.wsWell.getLink().hasInterpLoaded(hdr.getLink().getInterpID())) {
            model.dbInterp = model.wsWell.getLink().getInterp(hdr.getLink().getInterpID());
            
            // Make sure all intervals loaded
            model.wsWell.getLink().loadInterp(model.dbInterp);
        }
        
        // Make sure versions and schemes are linked before matching
        checkLinks();
        // Each side is passed as null when its interpretation is missing, so the table can still
        // show one-sided rows; every refresh in this dialog repeats this exact call.
        model.data.init((model.wsInterp != null) ? model.wsInterp.getIGDList(model.igdType, 0) : null, (model.dbInterp != null) ? model.dbInterp.getIGDList(model.igdType, 0) : null);
        
	// Set up the table
	model.setUpTable(jTableMatchIGDIntervals);
        // Sorting changes view order, which is why every handler maps selected rows through
        // convertRowIndexToModel before reading model.data.
        jTableMatchIGDIntervals.setRowSorter(new TableRowSorter(model));
        new ColumnSortResetHandler(jTableMatchIGDIntervals).attach();
	model.fireTableDataChanged();

        // Get background image for effect
        backgroundImage = DialogMatch.getBackgroundImage();
    }

    /** Check data is correctly and completely linked, so we can actually do a match
     * @throws SQLException Passed through
     * @throws SBException Iff there is a data problem preventing display
     * */
    private void checkLinks()
        throws SQLException, SBException 
    {
        // Check links
        if (model.wsWell.getLink() != null) {
            // If the well is linked, make sure that all interps in workspace with data are linked, otherwise refuse to open
            for (InterpHdr ihdr : wsDB.getInterps()) {
                // These checks run only for a linked well; an unlinked header blocks the dialog
                // only when this well actually holds data under it, so unloaded or empty
                // interpretations are ignored.
                if (ihdr.getLink() == null) {
                    WellInterp interp = model.wsWell.getInterp(ihdr.getInterpID());
                    if (interp != null && interp.hasData()) {
                        // Thrown out of init and so out of the constructor, so the dialog is never
                        // shown.
                        throw new SBException("Cannot open dialog, Versions not Matched");
                    }
                }
            }

            // Check that workspace schemes are linked
            if (model.wsInterp != null) for (IGDIntervalZone samp : model.wsInterp.getIGDList(model.igdType, 0)) {
                // Intervals with scheme ID 0 or below are not checked here; saveSelection rejects
                // ID 0 itself when it tries to store such an interval.
                if (samp.getSchID() > 0) {
                    if (wsDB.getIGDScheme(samp.getSchID()) == null) {
                        throw new SBException("Cannot open dialog, Stratigraphic Scheme(s) missing from workspace in workspace interval(s).\nScheme ID=" + samp.getSchID() + ", interval=" + samp.toString());
                    }
                    // Both checks must pass for every interval that names a scheme; an interval
                    // whose scheme exists in the workspace but has no database link also stops the
                    // dialog from opening.
                    if (wsDB.getIGDScheme(samp.getSchID()).getLink() == null) {
                        throw new SBException("Cannot open dialog, Stratigraphic Schemes not Matched");
                    }
                }
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButton1 = new javax.swing.JButton();
        jInternalFrame1 = new javax.swing.JInternalFrame();
        // Anonymous panel that paints backgroundImage stretched to its current width and height
        // after its normal painting, so the child components draw on top of it.
        jPanel1 = new javax.swing.JPanel(){
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        };
        jScrollPane2 = new javax.swing.JScrollPane();
        jTableMatchIGDIntervals = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButtonCancel = new javax.swing.JButton();
        jButtonSave = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonExclude = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonRead = new javax.swing.JButton();
        jButtonSaveSelected = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();

        jButton1.setText("jButton1");

        jInternalFrame1.setVisible(true);

        org.jdesktop.layout.GroupLayout jInternalFrame1Layout = new org.jdesktop.layout.GroupLayout(jInternalFrame1.getContentPane());
        jInternalFrame1.getContentPane().setLayout(jInternalFrame1Layout);
        jInternalFrame1Layout.setHorizontalGroup(
            jInternalFrame1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );
        jInternalFrame1Layout.setVerticalGroup(
            jInternalFrame1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(java.awt.Color.lightGray);
        setMinimumSize(new java.awt.Dimension(600, 300));
        setModal(true);

        jScrollPane2.setViewportBorder(BorderFactory.createLineBorder(new Color(255, 255, 255)));

        // The table reads straight from the shared model, so each fireTableDataChanged on the
        // model repaints this table.
        jTableMatchIGDIntervals.setModel(model);
        // Only double clicks are acted on, in jTableMatchIGDIntervalsMouseClicked.
        jTableMatchIGDIntervals.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMatchIGDIntervalsMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(jTableMatchIGDIntervals);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()+2));
        jLabel2.setText("...Database");

        jButtonCancel.setText("Close");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonSave.setText("Save");
        jButtonSave.setToolTipText("Save ALL unsaved intervals from workspace into database");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected intervals from database");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonExclude.setText("Exclude");
        jButtonExclude.setToolTipText("Exclude selected intervals from workspace");
        jButtonExclude.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExcludeActionPerformed(evt);
            }
        });

        jButtonRead.setText("Read...");
        jButtonRead.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonReadActionPerformed(evt);
            }
        });

        jButtonSaveSelected.setText("Save selected");
        jButtonSaveSelected.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonSaveSelected.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveSelectedActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit...");
        jButtonEdit.setToolTipText("Edit interval in workspace");
        jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabel2))
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 643, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jButtonRead, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 87, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 87, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jButtonSaveSelected)
                        .add(jButtonCancel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonSave, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonDelete, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonExclude, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 87, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jButtonEdit, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Gives all right-hand buttons and the separator one common width.
        jPanel1Layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonDelete, jButtonEdit, jButtonExclude, jButtonRead, jButtonSave, jButtonSaveSelected, jSeparator1}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jButtonExclude)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonEdit)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSave)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSaveSelected)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonRead)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonCancel))
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE))
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(2, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog from the preferred sizes above, not below the 600 by 300 minimum set
        // earlier.
        pack();
    }// </editor-fold>//GEN-END:initComponents

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCancelActionPerformed
	{//GEN-HEADEREND:event_jButtonCancelActionPerformed
            // Only disposes; each action handler commits or rolls back its own database work
            // before returning.
            dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonExcludeActionPerformed
	{//GEN-HEADEREND:event_jButtonExcludeActionPerformed
            // Exclude removes the workspace side of the selected rows only; the database is not
            // changed.
            deleteIntervals(false);
	}//GEN-LAST:event_jButtonExcludeActionPerformed

	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonDeleteActionPerformed
	{//GEN-HEADEREND:event_jButtonDeleteActionPerformed
            // Delete removes the database side of the selected rows, after a confirmation prompt.
            deleteIntervals(true);
	}//GEN-LAST:event_jButtonDeleteActionPerformed

	private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSaveActionPerformed
	{//GEN-HEADEREND:event_jButtonSaveActionPerformed
            // Every row in model order, ignoring any sort; saveSelection skips rows without a
            // workspace interval and decides per row what still needs storing.
            List<MatchData.MatchPair> selection = new LinkedList<MatchData.MatchPair>();
            for (int row = 0; row < model.data.size(); row++) {
                selection.add(model.data.get(row));
            }
            saveSelection(selection);
	}//GEN-LAST:event_jButtonSaveActionPerformed

    /** Save given selection of data to database 
     * @param selection A list of boundary image pairs to attempt to save
     */
    private void saveSelection(List<MatchData.MatchPair> selection) {
        // Store in database last, to allow for rollback
        Statement stmt = null;
        // Set when any sample copy is made in the database, so observers of the linked well are
        // told about new samples in finally.
        boolean samplesCreated = false;
        // Holds the first database interval of this type after a store, passed to the
        // interpretation's observers in finally.
        IGDIntervalZone added = null;
        try { // Main commit-rollback SQL handler
            // Without a linked well there is no database target; returning inside the try still
            // runs finally, so the table is refreshed anyway.
            if (model.wsWell.getLink() == null) {
                JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, "No linked well - use Match | Wells from main menu.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Make sure user can write to the target
            if (!model.wsWell.getLink().canWrite(dbDB, null)) {
                JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, model.wsWell.getLink().getDeniedReason(dbDB, null, false), getTitle(), JOptionPane.WARNING_MESSAGE);
                // Treated as a warning only
            }

            // dbInterp is null when the header has no link or the linked well lacks that
            // interpretation (see init).
            if (model.dbInterp == null) {
                JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, "Version not linked - use Match | Versions from main menu.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // An empty selection returns here, still running the refresh in finally.
            if (selection.isEmpty()) {
                // Nothing to do
                return;
            }

            // Filter the selection; stop at the first interval that cannot be stored
            Well dbWell = model.wsWell.getLink();
            // Reset to true at the start of each pair, so it ends true unless a check breaks out;
            // a false value skips storeZones for the whole selection, not just for the failing
            // pair.
            boolean doStore = false;
            // Collects every workspace interval handed to storeZones: pairs already present in the
            // database as well as newly validated ones.
            List<IGDIntervalZone> wsZones = new LinkedList<IGDIntervalZone>();
            for (MatchData.MatchPair pair : selection) {
                doStore = true;
                IGDIntervalZone ws = (IGDIntervalZone) pair.getWs();
                IGDIntervalZone db = (IGDIntervalZone)pair.getDb();
                // Database-only rows have nothing to save.
                if (ws == null) {
                    continue;
                }
                if (db != null) {
                    // Data already stored in database
                    wsZones.add(ws);
                    continue;
                }

                // Need to store data in database
                if (ws.getSchID() == 0) {
                    JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, "Interval: " + ws.toString() + " not linked to a scheme. Use Match | Stratigraphic intervals from menu.");
                    doStore = false;
                    break;
                }

                // The scheme must exist in the workspace and carry a database link; these are
                // checked per save, independent of checkLinks at opening.
                IGDScheme wsScheme = wsDB.getIGDScheme(ws.getSchID());
                if (wsScheme == null) {
                    JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, "Scheme for Interval: " + ws.toString() + " not found in workspace. Use Match | Stratigraphic intervals from menu.");
                    doStore = false;
                    break;
                }

                IGDScheme dbScheme = wsScheme.getLink();
                if (dbScheme == null) {
                    JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, "Interval: " + ws.toString() + " scheme not found in workspace. Use Match | Stratigraphic intervals from menu.");
                    doStore = false;
                    break;
                }

                // Make sure samples exist in the database, otherwise offer to create them
                Sample topSample = dbWell.getSample(ws.getTopSample().getTopDepth(), ws.getTopSample().getBaseDepth(), ws.getTopSample().getType());
                if (topSample == null) {
                    int opt = JOptionPane.showConfirmDialog(DialogMatchIGDIntervals.this, "Sample: " + ws.getTopSample() + " does not exist: create it?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    // Declining stops the whole save; samples already created for earlier pairs
                    // remain and are committed below.
                    if (opt != JOptionPane.YES_OPTION) {
                        doStore = false;
                        break;
                    }
                    // One statement is created lazily, shared by all sample copies of this save,
                    // and closed in finally.
                    if (stmt == null) {
                        stmt = dbWell.getDataModel().getDatabase().createStatement();
                    }

                    // Create a sample
                    topSample = dbWell.addSampleCopy(stmt, ws.getTopSample());
                    samplesCreated = true;
                }

                // Same lookup and offer for the interval's base sample.
                Sample baseSample = dbWell.getSample(ws.getBaseSample().getTopDepth(), ws.getBaseSample().getBaseDepth(), ws.getBaseSample().getType());
                if (baseSample == null) {
                    int opt = JOptionPane.showConfirmDialog(DialogMatchIGDIntervals.this, "Sample: " + ws.getBaseSample() + " does not exist: create it?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (opt != JOptionPane.YES_OPTION) {
                        doStore = false;
                        break;
                    }
                    if (stmt == null) {
                        stmt = dbWell.getDataModel().getDatabase().createStatement();
                    }

                    // Create a sample
                    baseSample = dbWell.addSampleCopy(stmt, ws.getBaseSample());
                    samplesCreated = true;
                }

                // Make sure analysts are linked
                String topAnalyAbr = null;
                // A top analyst ID above 0 must exist in the workspace and be matched to a
                // database user; otherwise the save stops with a message and nothing is stored.
                if (ws.getTopAnalyst() > 0) {
                    Userdef wsUser = wsDB.getUser(ws.getTopAnalyst());
                    if (wsUser == null) {
                        JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, "Cannot save: analyst used as interval boundary does not exist in workspace.");
                        doStore = false;
                        break;
                    }
                    if (wsUser.getLink() == null) {
                        JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, "Cannot save: analyst used as interval boundary is not matched: " + wsUser.getAbr());
                        doStore = false;
                        break;
                    }
                    topAnalyAbr = wsUser.getLink().getAbr();
                }
                
                String baseAnalyAbr = null;
                // Same rule for the base boundary's analyst.
                if (ws.getBaseAnalyst() > 0) {
                    Userdef wsUser = wsDB.getUser(ws.getBaseAnalyst());
                    if (wsUser == null) {
                        JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, "Cannot save: analyst used as interval boundary does not exist in workspace.");
                        doStore = false;
                        break;
                    }
                    if (wsUser.getLink() == null) {
                        JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, "Cannot save: analyst used as interval boundary is not matched: " + wsUser.getAbr());
                        doStore = false;
                        break;
                    }
                    baseAnalyAbr = wsUser.getLink().getAbr();
                }

                // Look up linked scheme units
                int uppUnitID = 0;
                int hier = ws.getHier();
                if (ws.getUppZone() > 0) {
                    IGDUnitBase wsUnit = wsScheme.findUnitBase(ws.getUppZone());
                    if (wsUnit != null && wsUnit.getLink() != null) {
                        uppUnitID = wsUnit.getLink().getUnitID();
                        hier = wsUnit.getLink().getHier();
                    }
                }

                int lowUnitID = 0;
                if (ws.getLowZone() > 0) {
                    IGDUnitBase wsUnit = wsScheme.findUnitBase(ws.getLowZone());
                    if (wsUnit != null && wsUnit.getLink() != null) {
                        lowUnitID = wsUnit.getLink().getUnitID();
                    }
                }

                // Reached only when every check for this pair passed.
                wsZones.add(ws);
            }

            if (doStore) {
                // All collected zones are stored in one call, with the linked well's ID and the
                // data type derived from the interval type.
                model.dbInterp.storeZones(wsZones, dbWell.getWellID(), IGDInterval.igdType2dType(model.igdType));
                // After the store, the first database interval of this type is kept for the
                // observer notification in finally.
                added = model.dbInterp.getIGDList(model.igdType).get(0);
            }
            // Commit also runs when doStore is false, so sample copies made before a break are
            // written to the database.
            model.wsWell.getLink().getDataModel().commit();
        } catch (SBPermissionException pe) {
            // Permission failures are shown as a plain warning message.
            JOptionPane.showMessageDialog(DialogMatchIGDIntervals.this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SBException sbe) {
            // Data and SQL errors undo the uncommitted database work of this save, including
            // sample copies, before the error is shown.
            model.wsWell.getLink().getDataModel().doRollback();
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            model.wsWell.getLink().getDataModel().doRollback();
            FrameRensaza.showStackError("SQL Error", sql, model.wsWell.getLink().getDataModel());
        } finally {
            // Refresh the model's data
            try {
                if (stmt != null) {
                    stmt.close();
                }
                
                // Re-read database interp to reflect stored data
                model.data.init((model.wsInterp != null) ? model.wsInterp.getIGDList(model.igdType, 0) : null, (model.dbInterp != null) ? model.dbInterp.getIGDList(model.igdType, 0) : null);
                // The refresh sits in finally, so the table reflects the database after a store,
                // an early return or a rollback alike.
                model.fireTableDataChanged();
                if (added != null) {
                    // Observers of the database interpretation are told only when something was
                    // stored.
                    model.dbInterp.notifyObservers(added);
                }
                if (samplesCreated) {
                    model.wsWell.getLink().notifyObservers(Sample.class);
                }
            } catch (Exception e2) {
                // Failures during the refresh are printed to the console only and do not reach the
                // user.
                e2.printStackTrace();
            }
        }
    }
    
	private void jButtonReadActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonReadActionPerformed
	{//GEN-HEADEREND:event_jButtonReadActionPerformed
            // Imported intervals go into the workspace interpretation, so it must be loaded on the
            // well.
            if (model.wsInterp == null) {
                JOptionPane.showMessageDialog(this, "Version not loaded in workspace well - cannot read intervals.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Prompt for file name
            FileNameExtensionFilter filter1 = new FileNameExtensionFilter("Text Files", "txt", "csv", "lst");
            // The chooser starts at the path last stored under "JIGDFILE" in the target database.
            File file = FileChooserUtils.chooseReadableFile(this, filter1, new File(Lastval.tryGetString(dbDB, "JIGDFILE")));

            // Cancelling the chooser leaves everything unchanged.
            if (file == null) {
                return;
            }

            String fileName = file.getPath();

            // Now prompt for file type
            String types[] = new String[] {
                "CSV 2 lines: well | interval | depth (1 header lines)",
                "CSV (semi colon delimeter) 2 lines: pick top/base | depth | label (no header lines)",
                "CSV 2 lines: pick top/base | depth | label (no header lines)",
                "TABBED: well | top depth | base depth | * | label"
            };
            BufferedReader in;
            try {
                // The path is recorded before the format is chosen, so it is remembered even if
                // the user cancels one of the later dialogs.
                Lastval.tryPutString(dbDB, "JIGDFILE", fileName);

                DialogFilePreviewSelect selector= new DialogFilePreviewSelect(this, true, fileName, types);
                selector.setLocationRelativeTo(this);
                selector.setVisible(true);
                if (!selector.isOK()) {
                    return;
                }

                // The preview dialog's selected index picks a format label, which is compared
                // below to choose the column layout.
                String selectedFileType = types[selector.selectedItem];

                // Read the whole file (overwriting depths, etc)
                in = new BufferedReader(new FileReader(fileName));

                // Scheme name from the file name
                String schemeName = file.getName();
                schemeName = schemeName.substring(0, schemeName.indexOf('.'));

                // Select scheme
                DialogSelectScheme dialog = new DialogSelectScheme(this, true, dbDB, model.igdType, null);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (dialog.selection == null) {
                    return;
                }

                IGDScheme scheme = IGDScheme.copyToWorkspace(wsDB, dialog.selection);
                // Registering the copy lets importTextFile use its ID and find its units by
                // interval name.
                wsDB.addIGDScheme(scheme);

                HashSet<Integer> dummy = new HashSet<Integer>();
                dummy.add(1);
                model.wsWell.fillData(dummy, 0);

                if (selectedFileType.equals(types[0])) {
                    // Comma layout: one header line, two lines per interval, well in column 0, top
                    // and base depths both in column 2 (top from the first line, base from the
                    // second), name in column 1.
                    importTextFile(in, scheme, ',', 1, 3, 2, 0, 2, 2, 1);
                } else if (selectedFileType.equals(types[1])) {
                    // Semicolon layout: no header, two lines per interval, no well column (-1),
                    // depths in column 1, name in column 0.
                    importTextFile(in, scheme, ';', 0, 3, 2, -1, 1, 1, 0);
                } else if (selectedFileType.equals(types[2])) {
                    // Same layout as the semicolon one, with commas as the delimiter.
                    importTextFile(in, scheme, ',', 0, 3, 2, -1, 1, 1, 0);
                } else if (selectedFileType.equals(types[3])) {
                    // Tabbed layout: one header line, one line per interval, well in column 0, top
                    // in column 1, base in column 2, name in column 4.
                    importTextFile(in, scheme, '\t', 1, 5, 1, 0, 1, 2, 4);
                } else {
                    JOptionPane.showMessageDialog(this, "Cannot recognise file type. Please select a file type from the list of types at the base of the dialog", getTitle(), JOptionPane.WARNING_MESSAGE);
                }

                in.close();

                // Finally, refresh tabled data
                if (model.wsInterp != null) {
                }
                // Only the workspace side changed, but both lists are re-read so the pairs are
                // rebuilt from scratch.
                model.data.init((model.wsInterp != null) ? model.wsInterp.getIGDList(model.igdType, 0) : null, (model.dbInterp != null) ? model.dbInterp.getIGDList(model.igdType, 0) : null);
                model.fireTableDataChanged();
            } catch (Exception eio) {
                // Any failure, including parse and SQL errors, is reported with its message;
                // intervals added before the failure are not removed here.
                JOptionPane.showMessageDialog(null, "Problem reading file: " + eio.getMessage());
                eio.printStackTrace();
            }
	}//GEN-LAST:event_jButtonReadActionPerformed

    private void jButtonSaveSelectedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveSelectedActionPerformed
        // These are view indices; each is converted to a model index before reading model.data.
        int selr[] = jTableMatchIGDIntervals.getSelectedRows();
        // An empty selection is refused before saveSelection is ever called.
        if (selr.length == 0) {
            JOptionPane.showMessageDialog(this, "Make a selection of rows to save", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Prompt to push intervals into the database
        // Create list of data to save
        List<MatchData.MatchPair> selection = new LinkedList<MatchData.MatchPair>();
        for (int i = 0; i < selr.length; i++) {
            // Converted to a model index because the table may be sorted.
            selection.add(model.data.get(jTableMatchIGDIntervals.convertRowIndexToModel(selr[i])));
        }
        saveSelection(selection);
    }//GEN-LAST:event_jButtonSaveSelectedActionPerformed

    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        int selr[] = jTableMatchIGDIntervals.getSelectedRows();
        // Editing needs exactly one selected row; any other count only shows a warning.
        if (selr.length != 1) {
            JOptionPane.showMessageDialog(this, "Select one row of workspace data to edit", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        MatchData.MatchPair selection = model.data.get(jTableMatchIGDIntervals.convertRowIndexToModel(selr[0]));
        // A database-only row has no workspace interval to edit.
        if (selection.getWs() == null) {
            JOptionPane.showMessageDialog(this, "Select one row of workspace data to edit", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        IGDIntervalZone zone = (IGDIntervalZone) selection.getWs();

        try {
            // Edit the workspace data
            DialogInterval dialog = new DialogInterval(this, true, zone.getIGDType(), wsDB, model.wsWell, model.wsInterp, model.units, zone);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // Only an OK result triggers status updates and a refresh; cancelling changes nothing
            // here.
            if (dialog.isOK()) {
                // Update observers, et al
                model.wsWell.updateSampleStatus(true);
                model.wsWell.updateInterpStatus(model.wsInterp, model.units);
                
                // Update table data
                jTableMatchIGDIntervals.clearSelection();
                model.data.init((model.wsInterp != null) ? model.wsInterp.getIGDList(model.igdType, 0) : null, (model.dbInterp != null) ? model.dbInterp.getIGDList(model.igdType, 0) : null);
                model.fireTableDataChanged();
            }
        } catch (SQLException ex) {
            // Errors are logged rather than shown to the user: SQL errors at SEVERE, data errors
            // at WARNING.
            Logger.getLogger(DialogMatchIGDIntervals.class.getName()).log(Level.SEVERE, "SQL Error opening DialogInterval", ex);
        } catch (SBException ex) {
            Logger.getLogger(DialogMatchIGDIntervals.class.getName()).log(Level.WARNING, "Error opening DialogInterval", ex);
        }
    }//GEN-LAST:event_jButtonEditActionPerformed

    private void jTableMatchIGDIntervalsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableMatchIGDIntervalsMouseClicked
        // A double click takes the Edit path; passing null is harmless because the edit handler
        // never reads its event.
        if (evt.getClickCount() > 1) {
            jButtonEditActionPerformed(null);
        }
    }//GEN-LAST:event_jTableMatchIGDIntervalsMouseClicked

    /** Read intervals from a delimited text file into the workspace interpretation
     * @param in The reader for the file
     * @param scheme The workspace scheme the intervals belong to
     * @param delim The column delimiter
     * @param nHeaders Number of header lines to skip
     * @param nColumns Number of columns to read per line
     * @param nRowsPerInterval Number of lines describing one interval
     * @param wellColumn Column of the well identifier, or -1
     * @param topColumn Column of the top depth
     * @param baseColumn Column of the base depth
     * @param nameColumn Column of the interval name
     */
    void importTextFile(BufferedReader in, IGDScheme scheme, char delim, int nHeaders, int nColumns, int nRowsPerInterval, int wellColumn, int topColumn, int baseColumn, int nameColumn)
        throws IOException, SBException, SQLException, DepthParseException			
    {
        // Header lines are read and discarded; if the file ends first, buff below is null and the
        // loop does not run.
        for (int i = 0; i < nHeaders; i++) {
            in.readLine();
        }
        String buff = in.readLine();
        // The first well identifier seen is kept for the whole file; any different identifier
        // aborts the import with an exception.
        String wellUWI = null;
        while (buff != null) {
            // Lines with no delimiter, or with one at position 0, are skipped, e.g. a blank line
            // or a line that starts with its delimiter.
            if (buff.indexOf(delim) <= 0) {
                buff = in.readLine();
                continue;
            }

            // Read in a set of lines
            Sample topSample = null;
            Sample baseSample = null;
            // depth keeps the last parsed depth so the skip message below can show it.
            double depth = 0;
            String intervalName = null;
            IGDIntervalZone zone = null;
            // Reads nRowsPerInterval lines for one interval; row counts from 1, so row 1 and row 2
            // are the top and base lines of a two-line layout.
            for (int row = 1; row <= nRowsPerInterval; row++) {
                depth = 0;
                // Each pass takes the text before the next delimiter and then drops that field
                // with its delimiter; once no delimiter remains, indexOf gives -1 and substring(0)
                // keeps the last field until column reaches nColumns. Example: "W1,Brent,2500"
                // with ',' yields W1, Brent and 2500 for columns 0 to 2.
                for (int column = 0; column < nColumns && buff != null && buff.length() > 0; buff = buff.substring(buff.indexOf(delim) + 1), column++) {
                    String strg;
                    if (buff.indexOf(delim) > 0) {
                        strg = buff.substring(0, buff.indexOf(delim)).trim();
                    } else {
                        strg = buff.trim();
                    }

                    // A wellColumn of -1 never matches a column, so layouts without a well column
                    // skip this check.
                    if (column == wellColumn) {
                        if (wellUWI == null) {
                            wellUWI = strg;
                        }
                        if (!wellUWI.equals(strg)) {
                            throw new SBException("Well identifier changes in file - edit file to separate");
                        }
                    } else if (column == topColumn && (nRowsPerInterval == 1 || (nRowsPerInterval == 2 && row == 1))) {
                        // Depth text is parsed in the well's units held in the model.
                        depth = DepthUtils.parseDepthString(strg, DepthUnits.getUnits(model.units));
                        // Reuses the workspace sample found at that depth; otherwise a LOG sample
                        // is added, with the depth stored as its top or its base according to the
                        // target database's useSampleTops setting.
                        if ((topSample = model.wsWell.getSample(depth, null, true)) == null) {
                            topSample = model.wsWell.addSample(dbDB.useSampleTops() ? depth : null, dbDB.useSampleTops() ? null : depth, "LOG", null);
                        }
                    } else if (column == baseColumn && (nRowsPerInterval == 1 || (nRowsPerInterval == 2 && row == 2))) {
                        depth = DepthUtils.parseDepthString(strg, DepthUnits.getUnits(model.units));
                        if ((baseSample = model.wsWell.getSample(depth, null, true)) == null) {
                            baseSample = model.wsWell.addSample(dbDB.useSampleTops() ? depth : null, dbDB.useSampleTops() ? null : depth, "LOG", null);
                        }
                    } else if (column == nameColumn && (nRowsPerInterval == 1 || (nRowsPerInterval == 2 && row == 1))) {
                        // Takes the rest of the line from this field, cuts it at the next
                        // delimiter and drops a trailing " TOP" in any letter case: "Brent Top"
                        // becomes "Brent".
                        intervalName = buff.substring(0).trim();
                        if (intervalName.indexOf(delim) >= 0) {
                            intervalName = intervalName.substring(0, intervalName.indexOf(delim)).trim();
                        }
                        if (intervalName.toUpperCase().endsWith(" TOP")) {
                            intervalName = intervalName.substring(0, intervalName.length() - 4);
                        }
                    }
                }

                // Try again for another set of lines
                buff = in.readLine();
            }

            // Without both samples and a name the interval is skipped; its lines were already
            // read, so the loop continues with the next line.
            if (topSample == null || baseSample == null || intervalName == null) {
                System.out.println("Can't add interval for depth: " + depth + ": " + intervalName);
                continue;
            }

            // Try adding the interval
            try {
                // The hierarchy defaults by interval type and is replaced by the unit's own when
                // the name matches a unit in the chosen scheme.
                int hier = IGDIntervalZone.getDefaultHier(model.igdType); // default heirarchy for this interval type
                IGDUnitBase unit = scheme.findUnitBase(intervalName);
                if (unit != null) {
                    hier = unit.getHier();
                }

                // The interval name is always stored through uppInf; uppZone is set only when a
                // unit matched that name.
                IGDIntervalZone.Builder builder = new IGDIntervalZone.Builder(wsDB, model.igdType, topSample, baseSample, hier, scheme.getID()).uppInf(intervalName);
                if (unit != null) {
                    builder.uppZone(unit.getUnitID());
                }
                // The new zone is added to the workspace interpretation for this well.
                model.wsInterp.addZone(builder, model.wsWell);
            } catch (SBException ex) {
                ex.printStackTrace();
                // A No from the user ends the import at once; nothing added earlier is removed
                // here.
                if (!handleException(ex)) {
                    return;
                }
            } catch (IllegalStateException | InvalidFieldException ex) {
                if (!handleException(ex)) {
                    return;
                }
            }
        }
    }

    /** Helper to process exceptions
     * @param ex The exception throw
     * @return Iff handling should continue
     */
    private boolean handleException(Exception ex) {
        // Prompt to continue
        int opt = JOptionPane.showConfirmDialog(this, "Error reading file: " + ex.getMessage() + "\nContinue reading?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Any answer other than Yes, including closing the prompt, stops reading.
        if (opt != JOptionPane.YES_OPTION) {
            return false;
        }
        return true;
    }

    /**
     * Shared by Delete (fromDatabase true) and Exclude (false); the mode picks the well, the
     * interpretation and the side of each row, and only a database delete is confirmed, committed
     * and announced to observers.
     */
    private void deleteIntervals(boolean fromDatabase) {
        // Make sure we have someplace to delete from
        if (fromDatabase && model.wsWell.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (jTableMatchIGDIntervals.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No intervals selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Get the selection
        int selected[] = jTableMatchIGDIntervals.getSelectedRows();
        LinkedList<IGDIntervalZone> toRemove = new LinkedList<IGDIntervalZone>();
        // Each selected view row is mapped to the model, the side matching the mode is taken, and
        // rows empty on that side are skipped.
        for (int i : selected) {
            IGDIntervalZone zone;
            if (fromDatabase) {
                zone = model.data.get(jTableMatchIGDIntervals.convertRowIndexToModel(i)).getDb();
            } else {
                zone = model.data.get(jTableMatchIGDIntervals.convertRowIndexToModel(i)).getWs();
            }
            if (zone != null) {
                toRemove.add(zone);
            }
        }

        // Prompt to make sure here
        if (fromDatabase && toRemove.size() > 0) {
            String msg = "Really delete ";
            msg += (toRemove.size() == 1) ? "this interval" : "these " + toRemove.size() + " interval";
            msg += (toRemove.size() == 1) ? "?" : "s?";
            if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        try {
            int nIntervals = 0;

            Well deleteWell = fromDatabase ? model.wsWell.getLink() : model.wsWell;
            WellInterp deleteInterp = fromDatabase ? model.dbInterp : model.wsInterp;

            // All chosen zones are removed in a single call on the chosen interpretation.
            deleteInterp.deleteZones(deleteWell, toRemove);

            // Work out what to notify observers of
            Object deletedZone = null;
            for (IGDIntervalZone zone : toRemove) {
                // deletedZone ends as the last zone when every zone matches the previous one's
                // type (and, for type value 4, its scheme ID); after the first mismatch it holds
                // the type of each later zone. Example: zone A (type 4, scheme 3) then zone B
                // (type 4, scheme 5) gives A, then the type 4.
                if (deletedZone == null || (deletedZone instanceof IGDIntervalZone && ((IGDIntervalZone) deletedZone).getIGDType() == zone.getIGDType() && !(zone.getIGDType() == 4 && ((IGDIntervalZone) deletedZone).getSchID() != zone.getSchID()))) {
                    deletedZone = zone;
                } else {
                    deletedZone = zone.getIGDType();
                }
                // Counts the intervals removed.
                nIntervals++;
            }

            // The count shown equals the number of zones passed to deleteZones.
            String text = fromDatabase ? "deleted" : "excluded";
            JOptionPane.showMessageDialog(this, "Intervals " + text + ": " + nIntervals, getTitle(), JOptionPane.INFORMATION_MESSAGE);

            // Clean up after deleting from database
            if (fromDatabase) {
                // The commit comes before observers are notified, so they see committed data.
                deleteWell.getDataModel().commit();
                deleteInterp.notifyObservers(deletedZone);
            } else {
                // Update workspace status
                model.wsWell.updateZoneStatus(model.wsInterp, (model.dbInterp != null) ? model.dbInterp.getHeader() : null, model.igdType, model.units, true);
            }

            // Update data
            model.data.init((model.wsInterp != null) ? model.wsInterp.getIGDList(model.igdType, 0) : null, (model.dbInterp != null) ? model.dbInterp.getIGDList(model.igdType, 0) : null);
            model.fireTableDataChanged();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error " + (fromDatabase ? "deleting" : "excluding") + " : " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();

            // Rollback if we're deleting from database
            if (fromDatabase) {
                // A failed database delete is rolled back; exclusions are not rolled back here.
                model.wsWell.getLink().getDataModel().doRollback();
            }
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonExclude;
    private javax.swing.JButton jButtonRead;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JButton jButtonSaveSelected;
    private javax.swing.JInternalFrame jInternalFrame1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JTable jTableMatchIGDIntervals;
    // End of variables declaration//GEN-END:variables

}
