/*
 * A modal Swing dialog that lists a workspace well's samples beside the samples of its linked
 * database well, and lets the user exclude, delete, save, relabel or shift the depths of them. The
 * constructor puts units and well type on the table model, builds the widgets, then fills
 * model.data with workspace/database pairs. Each button handler reads the selected view rows and
 * maps them to model rows through the sorter. It then changes the workspace sample or the database
 * sample of each pair, rebuilds the pairs from both wells and fires a table refresh. Database-side
 * changes are committed on the linked well's data model, and the Save and Delete paths roll back
 * when they fail.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.DepthRenderer;
import rensaza.table.DepthStatusRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Sample;
import model3.Smpdtl;
import model3.Well;
import model3.WsWell;

import util.MatchData;
import util.SBException;
import util.SBPermissionException;
import util.status.DoubleStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Database work runs inside the button handlers on the Swing event thread, so the dialog does not
 * respond until each step ends; Save and Delete show a wait cursor meanwhile.
 */
public class DialogMatchSamples extends JDialog
{
    /**
     * The one model instance is installed in the table by initComponents and wrapped by the row
     * sorter in init, so every handler reads model.data by model index, not by view index.
     */
    TableModelMatchSamples model = new TableModelMatchSamples();
    /**
     * The workspace well; getLink() gives the database well it is matched to, which may be null,
     * so handlers check the link or pass null before they touch database data.
     */
    WsWell well;
    /**
     * Assigned in init from DialogMatch, and drawn stretched over the whole of jPanel1 by that
     * panel's paintComponent.
     */
    Image backgroundImage;
    
    /**
     * @param parent
     * @param modal
     * @param well On this well
     * @param units Display units
     * @throws util.SBException
     * @throws java.sql.SQLException 
     */
    public DialogMatchSamples(java.awt.Frame parent, boolean modal, WsWell well, char units) 
            throws SBException, SQLException
    {
        super(parent, modal);
        this.well = well;
        // Units and well type are set before initComponents installs the model in the table and
        // before init loads rows, so they are already in place when the table first asks the model
        // for values.
        model.units = DepthUnits.getUnits(units);
        model.wellType = well.getSectionType();
        // initComponents has to run first: init sets up jTableMatchSamples and jButtonClose, which
        // are null until initComponents creates them.
        initComponents();
        init();
    }

    private void init() throws SBException, SQLException
    {    
        // Title and default button are set here; pressing Enter in the dialog triggers Close.
        setTitle("Match Samples: " + well);
        getRootPane().setDefaultButton(jButtonClose);
        
        // Fills the model with pairs of workspace and database samples; with no linked well the
        // database side is passed as null. Every later refresh repeats this call.
        model.data.init(well.getSamples(), well.getLink()!=null ? well.getLink().getSamples():null);

        // set up colunm header titles, widths and renderers
        TableUtils.setTableHeaderBold(jTableMatchSamples);
        TableColumnModel columnModel = jTableMatchSamples.getTableHeader().getColumnModel();
        // Titles and widths are looked up by column number, so colTitles and colWidths need at
        // least getColumnCount() entries each.
        for (int i=0; i<model.getColumnCount(); i++)
        {
            columnModel.getColumn(i).setHeaderValue(TableModelMatchSamples.colTitles[i]);
            columnModel.getColumn(i).setWidth(TableModelMatchSamples.colWidths[i]);
        }
        // Column 4 may not grow wider than its configured width when the dialog is widened.
        columnModel.getColumn(4).setMaxWidth(TableModelMatchSamples.colWidths[4]);
        // Feet show two decimal places and every other unit three, so a depth in feet keeps 2
        // places and the same depth in another unit keeps 3.
        int dps = model.units==DepthUnits.F? 2 : 3;
        // Renderers set on columns 5 and 6 take precedence over the class-based defaults set
        // below, so those two columns always use DepthRenderer.
        columnModel.getColumn(5).setCellRenderer(new DepthRenderer(dps));
        columnModel.getColumn(6).setCellRenderer(new DepthRenderer(dps));
 
        // These defaults apply only to columns whose class, as reported by the model, is
        // StringStatus, DoubleStatus or Boolean.
        jTableMatchSamples.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        jTableMatchSamples.setDefaultRenderer(DoubleStatus.class, new DepthStatusRenderer(model.units==DepthUnits.F? 2 : 3));
        jTableMatchSamples.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

        // With sorting on, view order can differ from model order, which is why every handler
        // converts each selected index with convertRowIndexToModel before indexing model.data.
        jTableMatchSamples.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableMatchSamples).attach();

        // Read after initComponents has built jPanel1; its paintComponent draws this image.
        backgroundImage = DialogMatch.getBackgroundImage();
        // Columns stay in model order, so the fixed column indexes used above keep pointing at the
        // same columns on screen.
        jTableMatchSamples.getTableHeader().setReorderingAllowed(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // The image is drawn after the panel's own background fill and before its child components
        // paint, so the buttons and table appear on top of it, stretched to the panel's current
        // size.
        jPanel1 = new javax.swing.JPanel() {            @Override            protected void paintComponent(Graphics g) {                super.paintComponent(g);                g.drawImage(backgroundImage,0,0,getWidth(),getHeight(),this);            }        };
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableMatchSamples = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButtonExclude = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonSave = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jButtonExcludeLabels = new javax.swing.JButton();
        jButtonDeleteLabels = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jButtonExcludeTops = new javax.swing.JButton();
        jButtonSaveTops = new javax.swing.JButton();
        jButtonMoveTops = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jButtonExcludeBases = new javax.swing.JButton();
        jButtonSaveBases = new javax.swing.JButton();
        jButtonMoveBase = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();

        // Closing the window disposes of the dialog, the same as the Close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(500, 485));
        // Runs after super(parent, modal), so the dialog ends up modal whatever modal flag the
        // caller passed.
        setModal(true);
        // The table gets the model field, which already carries units and well type from the
        // constructor.
        jTableMatchSamples.setModel(model);
        jScrollPane1.setViewportView(jTableMatchSamples);

        // Bold and two points larger than the label's own font; a 12-point font becomes 14-point
        // bold. jLabel2 below is built the same way.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
        // Only jLabel1 is painted white; jLabel2 keeps the look-and-feel's default foreground.
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()+2));
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel2.setText("...Database");

        jButtonExclude.setText("Exclude");
        jButtonExclude.setToolTipText("Exclude selected samples from workspace");
        // Workspace-side Exclude calls delete with fromDatabase false and samples true.
        jButtonExclude.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExcludeActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected samples from database");
        // Database-side Delete calls delete with fromDatabase true and samples true, which asks
        // for confirmation first.
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonSave.setText("Save");
        jButtonSave.setToolTipText("Save ALL unsaved samples in database");
        // Save works on every row of the model, not on the selection.
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        // Three titled panels hold the label, top-depth and base-depth buttons; each panel's
        // buttons share one width, because every button may stretch up to Short.MAX_VALUE.
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Labels", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));

        jButtonExcludeLabels.setText("Exclude");
        jButtonExcludeLabels.setToolTipText("Exclude selected sample labels from workspace");
        jButtonExcludeLabels.setMargin(new java.awt.Insets(2, 10, 2, 10));
        // The label buttons reuse delete with samples false, so only the label field is cleared.
        jButtonExcludeLabels.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExcludeLabelsActionPerformed(evt);
            }
        });

        jButtonDeleteLabels.setText("Delete");
        jButtonDeleteLabels.setToolTipText("Delete selected sample labels from database");
        jButtonDeleteLabels.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteLabelsActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jButtonExcludeLabels, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonDeleteLabels, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jButtonExcludeLabels)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonDeleteLabels))
        );

        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Top depths", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));

        jButtonExcludeTops.setText("Exclude");
        jButtonExcludeTops.setToolTipText("Exclude selected workspace depths (only where base depths exist)");
        // Top-depth Exclude calls excludeDepth(true), which clears a top only where the sample has
        // a base.
        jButtonExcludeTops.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExcludeTopsActionPerformed(evt);
            }
        });

        jButtonSaveTops.setText("Save");
        jButtonSaveTops.setToolTipText("Save top depths into data from samples with matching base depth and type");
        // Saving tops calls saveDepth(true), which copies workspace tops into linked samples that
        // have none.
        jButtonSaveTops.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveTopsActionPerformed(evt);
            }
        });

        jButtonMoveTops.setText("Move to base");
        jButtonMoveTops.setToolTipText("Move selected sample top depths to base depth");
        // Move to base calls moveDepth(true), which turns a lone top depth into a base depth.
        jButtonMoveTops.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveTopsActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jButtonExcludeTops, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .add(jButtonSaveTops, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonMoveTops, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jButtonExcludeTops)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonSaveTops)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonMoveTops)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Base depths", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));

        jButtonExcludeBases.setText("Exclude");
        // The base-depth buttons mirror the top-depth ones with the flag set to false.
        jButtonExcludeBases.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExcludeBasesActionPerformed(evt);
            }
        });

        jButtonSaveBases.setText("Save");
        jButtonSaveBases.setToolTipText("Save base depths into data from samples with matching top depth and type");
        jButtonSaveBases.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveBasesActionPerformed(evt);
            }
        });

        jButtonMoveBase.setText("Move to tops");
        jButtonMoveBase.setToolTipText("Move selected base depths to top depth");
        jButtonMoveBase.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveBaseActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jButtonExcludeBases, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .add(jButtonSaveBases, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonMoveBase, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jButtonExcludeBases)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonSaveBases)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonMoveBase)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // The table fills the left side under the two labels, and the buttons and panels form a
        // column on the right whose parallel group is not resizable, so its width follows the
        // widest member.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 301, Short.MAX_VALUE)
                        .add(jLabel2))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jPanel4, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonDelete, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonSave, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonExclude, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonClose, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonHelp, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // A fixed 48-pixel gap separates the base-depth panel from Help and Close, which sit at
        // the bottom of the button column.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jButtonExclude)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSave)
                        .add(13, 13, 13)
                        .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jPanel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(48, 48, 48)
                        .add(jButtonHelp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonClose))
                    .add(jScrollPane1))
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
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // pack sizes the dialog to its preferred layout; the 500×485 minimum set earlier limits
        // how far the user can shrink it.
        pack();
    }//GEN-END:initComponents

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        // Releases the dialog's window resources; nothing is saved or rolled back here.
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeActionPerformed
        delete(false,true);
    }//GEN-LAST:event_jButtonExcludeActionPerformed

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        delete(true,true);
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
        // Save copies into the linked database well, so without one it warns and does nothing.
        if (well.getLink()==null)
        {
            JOptionPane.showMessageDialog(this, "No linked well - use Match | Wells from main menu.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try
        {
            // One Statement is created the first time a row has no database sample, and it is
            // reused for every later insert in the loop.
            Statement stmt=null;
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // A row with no database sample has its workspace sample copied into the linked well.
            // A row whose workspace sample has status PARTSTORED updates the database sample from
            // it. Any other row is left alone.
            for (int row=0; row<model.data.size(); row++)
            {
                MatchData.MatchPair pair = model.data.get(row);
                Sample ws = (Sample)pair.getWs();
                Sample db = (Sample)pair.getDb();
                if (db==null)
                {
                    // new sample...
                    if (stmt==null) stmt = well.getLink().getDataModel().getDatabase().createStatement();
                    well.getLink().addSampleCopy(stmt, ws);
                } else if (ws!=null && ws.getStatus()==Sample.PARTSTORED)
                {
                    db.update(well.getLink(), ws);
                    // Marks the linked well as changed after each in-place update.
                    well.getLink().setDataChanged();
                }
            }
            if (stmt!=null) stmt.close();
            
            // update model
            model.data.init(well.getSamples(), well.getLink().getSamples());
            model.fireTableDataChanged();
            // Commit and observer notification come only after every row is handled, so one
            // failing row rolls back the whole batch in the catch below.
            well.getLink().getDataModel().commit();
            well.getLink().notifyObservers(Sample.class);
        } catch (Exception e)
        {
            // Any exception is reported and the linked data model is rolled back; the link is
            // non-null here because of the early return above.
            JOptionPane.showMessageDialog(this, "Error saving samples: "+e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            well.getLink().getDataModel().doRollback();
        } finally
        {
            // The cursor is restored on success and on failure.
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonSaveActionPerformed

    private void jButtonExcludeLabelsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeLabelsActionPerformed
        // Clears labels on the workspace side without a confirmation prompt.
        delete(false,false);
    }//GEN-LAST:event_jButtonExcludeLabelsActionPerformed

    private void jButtonDeleteLabelsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteLabelsActionPerformed
        // Clears labels on the database side after a confirmation prompt.
        delete(true,false);
    }//GEN-LAST:event_jButtonDeleteLabelsActionPerformed

    private void jButtonExcludeTopsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeTopsActionPerformed
        // Each depth handler passes true for tops and false for bases.
        excludeDepth(true);
    }//GEN-LAST:event_jButtonExcludeTopsActionPerformed

    private void jButtonExcludeBasesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeBasesActionPerformed
        excludeDepth(false);
    }//GEN-LAST:event_jButtonExcludeBasesActionPerformed

    private void jButtonSaveTopsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveTopsActionPerformed
        saveDepth(true);
    }//GEN-LAST:event_jButtonSaveTopsActionPerformed

    private void jButtonSaveBasesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveBasesActionPerformed
        saveDepth(false);
    }//GEN-LAST:event_jButtonSaveBasesActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page for this dialog by file name.
        HelpUtils.openHelp("dialogmatchsamples.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonMoveTopsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveTopsActionPerformed
        // Top and base moves share moveDepth and differ only by the flag.
        moveDepth(true);
    }//GEN-LAST:event_jButtonMoveTopsActionPerformed

    private void jButtonMoveBaseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveBaseActionPerformed
        moveDepth(false);
    }//GEN-LAST:event_jButtonMoveBaseActionPerformed

    /**
     * Clears one depth of each selected workspace sample, but only when the other depth exists, so
     * a sample never loses both depths this way. Example: top 100.0 and base 102.5 with top=true
     * leaves top null and base 102.5.
     */
    private void excludeDepth(boolean top)
    {
        if (jTableMatchSamples.getSelectedRowCount()==0)
        {
            JOptionPane.showMessageDialog(this, "No samples selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int[] selected = jTableMatchSamples.getSelectedRows();
        try
        {
            for (int i : selected)
            {
                // The selected view row is mapped to its model row before the pair is read; rows
                // with no workspace sample are skipped.
                Sample sample = (Sample)model.data.get(jTableMatchSamples.convertRowIndexToModel(i)).getWs();
                if (sample!=null && (top && sample.getBaseDepth() != null))
                    sample.setDepth(null, sample.getBaseDepth(), well.getWellUnits());
                else if (sample != null && !top && sample.getTopDepth() != null)
                    sample.setDepth(sample.getTopDepth(), null, well.getWellUnits());
            }
            // Sample status is recomputed before the pairs are rebuilt and the table is refreshed;
            // only workspace samples changed, so there is no commit.
            well.updateSampleStatus(false);
            model.data.init(well.getSamples(), well.getLink()!=null ? well.getLink().getSamples():null);
            model.fireTableDataChanged();
        } catch (SBException | SQLException ex)
        {
            // Errors are shown with their stack; nothing was committed here, so there is no
            // rollback.
            SbugsExceptionHandler.showStackError("Error excluding depths", ex, this);
        }
    }
    
    /**
     * For each selected workspace sample that has both depths, finds linked-well samples of the
     * same type that lack the chosen depth and whose other depth nearly matches, then writes the
     * workspace value into them and commits.
     */
    private void saveDepth(boolean saveTop)
    {
        if (jTableMatchSamples.getSelectedRowCount()==0)
        {
            JOptionPane.showMessageDialog(this, "No samples selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (well.getLink()==null)
        {
            JOptionPane.showMessageDialog(this, "Wells not linked", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try
        {
            // With no linked samples there is nothing to match against, so it warns and returns
            // before scanning the selection.
            if (well.getLink().getSamples().isEmpty())
            {
                JOptionPane.showMessageDialog(this, "No samples in linked well", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            int[] selected = jTableMatchSamples.getSelectedRows();
            // Keyed by database sample in insertion order. If two selected workspace samples match
            // the same database sample, the later put replaces the value but keeps the entry's
            // first position.
            HashMap<Sample, Double> toUpdate = new LinkedHashMap<>();
            for (int i : selected)
            {
                Sample sample = (Sample)model.data.get(jTableMatchSamples.convertRowIndexToModel(i)).getWs();
                if (sample==null) continue;
                // A row is skipped unless it has the depth being copied and the other depth, which
                // is unboxed in the match test.
                if (sample.getTopDepth()==null || sample.getBaseDepth()==null) continue;
                for (Sample s : well.getLink().getSamples())
                {
                    // Match rule for tops: database top is null, types are equal by ==, and base
                    // depths differ by less than 0.0029, with the float literal widened to double.
                    // Example: workspace base 150.001 and database base 150.003 differ by 0.002,
                    // so the database sample takes the workspace top.
                    if (saveTop && s.getTopDepth()==null && (sample.getType()==s.getType()) &&
                            Math.abs((double)sample.getBaseDepth()-s.getBaseDepth())<0.0029f)
                    {
                        toUpdate.put(s, sample.getTopDepth());
                    } else if (!saveTop && s.getBaseDepth()==null && (sample.getType()==s.getType()) &&
                            Math.abs((double)sample.getTopDepth()-s.getTopDepth())<0.0029f)
                    {
                        toUpdate.put(s, sample.getBaseDepth());
                    }
                }
            }
            Iterator it = toUpdate.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry e = (Map.Entry)it.next();
                Sample samp = (Sample)e.getKey();
                Double d = (Double)e.getValue();
                // Each database sample is rewritten through a builder copy that changes only the
                // one depth.
                Sample.Builder builder = Sample.Builder.copyOf(samp);
                if (saveTop)
                {
                    builder.topDepth(d);
                    well.getLink().updateSample(samp, builder);
                } else
                {
                    builder.baseDepth(d);
                    well.getLink().updateSample(samp, builder);
                }
            }
            // Commit and refresh happen only when at least one database sample was updated;
            // otherwise the dialog stays as it was, with no message.
            if (!toUpdate.isEmpty())
            {
                well.getLink().getDataModel().commit();
                model.data.init(well.getSamples(), well.getLink()!=null ? well.getLink().getSamples():null);
                well.updateSampleStatus(false);
                model.fireTableDataChanged();
            }
        } catch (SBException | SQLException ex)
        {
            SbugsExceptionHandler.showStackError("Error saving depths", ex, this);
        }
    }
    
    /**
     * Within the selected workspace samples, moves a lone top to the base slot, or a lone base to
     * the top slot. Example: top 200.0 with no base and moveTop=true gives no top and base 200.0.
     * Samples with both depths or with neither are unchanged.
     */
    private void moveDepth(boolean moveTop)
    {
        if (jTableMatchSamples.getSelectedRowCount()==0)
        {
            JOptionPane.showMessageDialog(this, "No samples selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try
        {
            int[] selected = jTableMatchSamples.getSelectedRows();
            boolean depthSet = false;
            for (int i : selected)
            {
                Sample sample = (Sample)model.data.get(jTableMatchSamples.convertRowIndexToModel(i)).getWs();
                if (sample==null) continue;
                if (moveTop && sample.getTopDepth()!=null && sample.getBaseDepth()==null)
                {
                    // Uses the sample's own displayUnits, where excludeDepth passes the well's
                    // units.
                    sample.setDepth(null, sample.getTopDepth(), sample.displayUnits);
                    depthSet = true;
                } else if (!moveTop && sample.getBaseDepth()!=null && sample.getTopDepth()==null)
                {
                    sample.setDepth(sample.getBaseDepth(), null, sample.displayUnits);
                    depthSet = true;
                }
            }
            // depthSet skips the rebuild and refresh when no selected sample qualified;
            // workspace-only changes, so nothing is committed.
            if (depthSet)
            {
                model.data.init(well.getSamples(), well.getLink()!=null ? well.getLink().getSamples():null);
                well.updateSampleStatus(false);
                model.fireTableDataChanged();
            }
        } catch (SBException | SQLException ex)
        {
            SbugsExceptionHandler.showStackError("Error saving depths", ex, this);
        }
    }
    
    /**
     * fromDatabase picks the database or the workspace sample of each pair, and samples picks
     * whole-sample removal over clearing labels. Database work is committed here; workspace work
     * ends with a status update.
     */
    private void delete(boolean fromDatabase, boolean samples)
    {
        // Database deletion needs a linked well, so the user is pointed to Exclude instead.
        if (fromDatabase && well.getLink()==null)
        {
            JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jTableMatchSamples.getSelectedRowCount()==0)
        {
            JOptionPane.showMessageDialog(this, "No samples selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        int[] selected = jTableMatchSamples.getSelectedRows();
        LinkedList<Sample> toRemove = new LinkedList<>();
        for (int i : selected)
        {
            Sample sample;
            if (fromDatabase)
                sample = (Sample)model.data.get(jTableMatchSamples.convertRowIndexToModel(i)).getDb();
            else
                sample = (Sample)model.data.get(jTableMatchSamples.convertRowIndexToModel(i)).getWs();

            // Rows whose chosen side is empty are dropped; if none remain, the method returns
            // without a message.
            if (sample!=null) toRemove.add(sample);
        }
        if (toRemove.size()==0) return;
 
        if (fromDatabase)
        {
            // Builds a singular or plural prompt: one label gives "Really delete this sample
            // label?", and three samples give "Really delete these 3 samples?". Only database
            // deletion asks.
            String confirm = "Really delete "+(toRemove.size()==1? "this ":("these "+toRemove.size()+" ")) +
                    (samples? "sample":"sample label")+(toRemove.size()==1 ? "?":"s?");
            
            if (JOptionPane.showConfirmDialog(this, confirm, getTitle(),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)!=JOptionPane.YES_OPTION)
                return;       
        }
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // The helpers change data but do not commit; the commit or status update below
            // finishes the step.
            if (samples) deleteSamples(fromDatabase, toRemove);
            else deleteLabels(fromDatabase, toRemove);

            // The table is refreshed before the commit, and also when deleteSamples returned early
            // on a permission error.
            model.data.init(well.getSamples(), well.getLink()!=null ? well.getLink().getSamples():null);
            model.fireTableDataChanged();
            if (fromDatabase)
            {
                well.getLink().getDataModel().commit();
                well.getLink().notifyObservers(Sample.class);
            } else well.updateSampleStatus(true);
        } catch (SBException sbe)
        {
            JOptionPane.showMessageDialog(this, "Error excluding samples: "+sbe.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            sbe.printStackTrace();
            if (fromDatabase) well.getLink().getDataModel().doRollback();
        }  catch (SQLException sqle)
        {
            JOptionPane.showMessageDialog(this, "SQL Error excluding samples: "+sqle.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            sqle.printStackTrace();
            if (fromDatabase) well.getLink().getDataModel().doRollback();
        } finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * Rewrites each sample through a builder copy whose label is empty, on the linked well for
     * database deletion or on the workspace well otherwise.
     */
    private void deleteLabels(boolean fromDatabase, LinkedList<Sample> toRemove) throws SBException, SQLException
    {
        for (Sample sample : toRemove)
        {
            Well w = fromDatabase? well.getLink() : well;
            w.updateSample(sample, Sample.Builder.copyOf(sample).label(""));
        }
    }
    
    /**
     * Picks out the samples that can really be removed, deletes them in one call and reports how
     * many went. A sample whose analysis data is kept, or that has IGD data, is skipped.
     */
    private void deleteSamples(boolean fromDatabase, LinkedList<Sample> toRemove) throws SBException, SQLException
    {
        int nSamples = 0;
        Well deleteWell = fromDatabase? well.getLink() : well;
        // Stays null until the first sample that has any detail; the answer is then reused for
        // every later sample in this call.
        Boolean deleteAnalyses = null;
        
        LinkedList<Sample> reallyRemove = new LinkedList<>();
        for (Sample sample : toRemove)
        {
            boolean hasIGD=false, hasAnalyses=false;
            // The loop breaks after its first detail, so each sample makes at most one deleteDtl
            // call, and a sample with no details leaves hasAnalyses false.
            for (Smpdtl dtl : sample.getSmpdtls())
            {
                if (deleteAnalyses==null)
                {
                    // Only workspace exclusion asks whether to drop analysis data; database
                    // deletion always keeps it, so samples with details are never deleted from the
                    // database here.
                    if (!fromDatabase)
                    {
                        int opt = JOptionPane.showConfirmDialog(this, "Do you want to exclude linked analysis data?",
                                getTitle(), JOptionPane.YES_NO_OPTION);

                        deleteAnalyses = (opt==JOptionPane.YES_OPTION);
                    } else deleteAnalyses = false;
                }
                if (deleteAnalyses)
                {
                    sample.deleteDtl(deleteWell.getWellID(), dtl.getAnalyID(), dtl);
                    deleteWell.setDataChanged();
                } else hasAnalyses=true;
                break;
            }
            // The IGD check runs only when no analyses were kept; a positive count blocks removal.
            if (!hasAnalyses && deleteWell.hasSampleIGD(sample)>0) hasIGD=true;
            if (!hasAnalyses && !hasIGD)
            {
                reallyRemove.add(sample);
                nSamples++;
            }
        }
        String verb;
        try
        {
            // A permission failure shows its message and returns without a summary; the caller
            // still rebuilds the table and commits.
            deleteWell.deleteSamples(reallyRemove);
            verb = fromDatabase? "deleted":"excluded";
        } catch (SBPermissionException pe)
        {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        final String text = verb;
        // Reports partial success with counts: five selected and three removable gives "Not all
        // samples deleted (3/5)". When all go, it shows a plain total such as "Samples excluded:
        // 5".
        if (toRemove.size()-nSamples>0)
        {
            JOptionPane.showMessageDialog(this, "Not all samples "+text + " (" +nSamples+"/"+toRemove.size()+")"+
                    ": linked interpreted or analysis data", getTitle(), JOptionPane.WARNING_MESSAGE);
        } else
        {
            JOptionPane.showMessageDialog(this, "Samples "+text+": "+nSamples, getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonClose;
    /**
     * The widgets below are created in initComponents and wired to the handlers above.
     */
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonDeleteLabels;
    private javax.swing.JButton jButtonExclude;
    private javax.swing.JButton jButtonExcludeBases;
    private javax.swing.JButton jButtonExcludeLabels;
    private javax.swing.JButton jButtonExcludeTops;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonMoveBase;
    private javax.swing.JButton jButtonMoveTops;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JButton jButtonSaveBases;
    private javax.swing.JButton jButtonSaveTops;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * The table whose selection every action reads; because it is sorted, the handlers map each
     * view row to its model row.
     */
    private javax.swing.JTable jTableMatchSamples;
    // End of variables declaration//GEN-END:variables
}
