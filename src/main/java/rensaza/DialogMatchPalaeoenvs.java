/*
 * A modal Swing dialog that lines up one well's palaeoenvironment intervals from the workspace
 * with the intervals of its linked database well, one pair per table row, and lets the user copy,
 * delete or exclude them. The constructor builds the widgets, then fetches both interpretations,
 * checks that the workspace schemes are linked, and fills the inner table model's MatchData from
 * the two interval lists. The Save, Save selected, Delete and Exclude actions each write through a
 * WellInterp. Afterwards they rebuild MatchData from both interpretations and refresh the table,
 * so the rows always show the current stored state.
 */
package rensaza;

import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.SampleRenderer;
import rensaza.table.SampleStatusRenderer;

import model3.EnvScheme;
import model3.IGDIntervalEnv;
import model3.InterpHdr;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;

import util.MatchData;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
* Class association between Workspace Palaeoenvironment interval data and 
* Database Palaeoenvironment interval data.
* Delete and save operations call the appropriate WellInterp method
* to carry out the actions 
*/
public class DialogMatchPalaeoenvs extends JDialog
{

/**
 * <code>TableModelMatchPalaeoenvs</code> is a <code>TableModel</code>.
 * It wraps a <code>MatchData</code> class
 * and provides method to manipulate and draw the data
 */
class TableModelMatchPalaeoenvs extends AbstractTableModel
{
  /**
   * Column indices shared by getValueAt, getColumnClass and setUpTable, and used to index
   * colTitles and colWidths. The COL_DONOR columns read the pair's workspace interval, and the
   * COL_HOST columns read its database interval.
   */
  static final int COL_DONOR_TOP  =0;
  static final int COL_DONOR_BASE =1;
  static final int COL_DONOR_ENV  =2;
  static final int COL_CONFLICT   =3;
  static final int COL_ARROW      =4;
  static final int COL_HOST_TOP   =5;
  static final int COL_HOST_BASE  =6;
  static final int COL_HOST_ENV   =7;
  
  /**
   * Kept parallel to colWidths, one entry for each column constant; getColumnCount reports this
   * array's length, so both arrays must grow together when a column is added.
   */
  String colTitles[] =
    {"Top","Base","Environment","Conflict","","Top","Base","Environment"};
  int      colWidths[] = {30,30,100,100,20,30,30,100};
  
  /**
   * The depth unit handed to the sample renderers; the constructor overwrites this default before
   * setUpTable creates those renderers.
   */
  char units = 'M';
  /**
   * The environment intervals data: pairs of workspace and database
   * <code>IGDIntervalEnv</code>s
   */
  MatchData data = new MatchData();

  /**
   * The row count is the number of pairs in MatchData, which is rebuilt by data.init after every
   * save, delete or exclude.
   */
  public int getRowCount() { return data.size(); }
  public int getColumnCount() { return colTitles.length; }
  
  /**
   * @returns an <code>Object</code> for the cell, or "" if attempting
   * to read outwith bounds
   */
  public Object getValueAt(int rowIndex, int columnIndex) 
  {
    // A null pair, for example when the row index is out of range, turns into an empty cell
    // instead of an exception.
    MatchData.MatchPair pair = data.get(rowIndex);
    if (pair==null) return "";
    // A pair can have only one side filled, so each case below checks its own side for null and
    // leaves that cell empty.
    IGDIntervalEnv ws = (IGDIntervalEnv) pair.getWs();
    IGDIntervalEnv db = (IGDIntervalEnv) pair.getDb();
    
    try {
      switch(columnIndex)
      {
        case COL_DONOR_TOP:  return (ws != null ? ws.getTopSample() : null);
        case COL_DONOR_BASE: return (ws != null ? ws.getBaseSample() : null);
        // Both workspace text cells carry the interval's status inside a StringStatus, so the
        // status renderer can colour them.
        case COL_DONOR_ENV:  return (ws != null ? new StringStatus(ws.toString(), ws.getStatus()) : null);
        case COL_CONFLICT:   return (ws != null ? new StringStatus(ws.getConflictReason(), ws.getStatus()) : null);
        // The arrow cell is true only when both sides exist and the workspace interval's status
        // equals Sample.STORED; a pair with either side missing always gives false.
        case COL_ARROW:      return (ws != null && db != null && ws.getStatus() == Sample.STORED);
        case COL_HOST_TOP:   return (db != null ? db.getTopSample() : null);
        case COL_HOST_BASE:  return (db != null ? db.getBaseSample() : null);
        case COL_HOST_ENV:   return (db != null ? db.toString() : null);
      }
      // Reached only for a column index outside the eight constants.
      return "";
    }
    catch (Exception e)
    {
      // Any failure while reading an interval is printed, and its message is shown as the cell
      // text, so the table can still paint.
      e.printStackTrace();
      return e.getMessage();
    }
  }
  
  /**
   * @returns the appropriate <code>Class</code> of the cell
   * <ul>
   * <li> StringStatus for <code>COL_DONOR_ENV, COL_CONFLICT</code></li>
   * <li> Sample for <code>COL_DONOR_TOP, COL_DONOR_BASE,
   * COL_HOST_TOP, COL_HOST_BASE</code></li>
   * <li> Boolean for <code>COL_ARROW</code></li>
   * </ul>
   * String <code>class</code> otherwise
   */
  public Class getColumnClass(int c)
  {
    // Swing picks the default renderer for a cell by this class, and TableRowSorter picks its
    // comparator by it too. Column 7 falls through to String because getValueAt returns the
    // database interval's toString there.
    switch(c)
    {
      case COL_DONOR_TOP :
      case COL_DONOR_BASE :
        return Sample.class;
        
      case COL_DONOR_ENV :
      case COL_CONFLICT :
        return StringStatus.class;
        
      case COL_ARROW : return Boolean.class;
      
      case COL_HOST_TOP :
      case COL_HOST_BASE : return Sample.class;
    }
    return String.class;
  }

  
  /**
   * Initialises the table properties
   */
  void setUpTable(JTable table)
  {
    // Expects the table to hold this model already, so its column model has exactly the eight
    // auto-created columns that colTitles and colWidths index.
    SB.setTableHeaderBold(table);
    TableColumnModel columnModel = table.getTableHeader().getColumnModel();
    // Header text and preferred width are taken by position from the two parallel arrays.
    for(int i=0;i < columnModel.getColumnCount();i++) {
      columnModel.getColumn(i).setHeaderValue(colTitles[i]);
      columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
    }
    
    // set up arrow column
    columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
    
    // set renderers
    columnModel.getColumn(COL_DONOR_TOP).setCellRenderer(new SampleStatusRenderer(units));
    // Workspace samples use a status-aware renderer, while the database samples at 163 and 164 use
    // a plain one; all of them get the unit from units.
    columnModel.getColumn(COL_DONOR_BASE).setCellRenderer(new SampleStatusRenderer(units));
    columnModel.getColumn(COL_HOST_TOP ).setCellRenderer(new SampleRenderer(units));
    columnModel.getColumn(COL_HOST_BASE).setCellRenderer(new SampleRenderer(units));
    // Class-wide defaults: columns 2 and 3 (StringStatus) and column 4 (Boolean) are drawn by
    // these renderers, and the per-column renderers set above take precedence over them.
    table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
    table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
    // Columns stay in fixed positions: workspace columns to the left of the arrow and database
    // columns to the right, under the two labels above the table.
    table.getTableHeader().setReorderingAllowed(false);
  }
}

/**
 * The single model instance that the table, the row sorter and every action method share.
 */
TableModelMatchPalaeoenvs model = new TableModelMatchPalaeoenvs();
WsWell well = null;
/**
 * Assigned in init, after initComponents has built the panel that paints it.
 */
Image backgroundImage;
InterpHdr hdr;
/**
 * The workspace interpretation for hdr's ID; it stays null when that interpretation is not loaded
 * on the well.
 */
WellInterp wsInterp;
/**
 * The linked database well's interpretation for the linked header's ID; it stays null if the well,
 * the header or the loaded interpretation is missing, and saveSelection then refuses to save.
 */
WellInterp dbInterp;

/**
 * Constructor creates a new DialogMatchPalaeoenvs object, saving a 
 * reference to the <code>Well</code> and the interpretation header
 * associated with this instance
 * @param parent  Frame, the parent of this dialog
 * @param modal   boolean, true if the dialog is to be modal
 * @param well    WsWell, the <code>Well</code> associated with this panel
 * @param units   char, the depth units used to display samples
 * @param hdr     InterpHdr, the header of the interpretation associated with this panel
 */
public DialogMatchPalaeoenvs(Frame parent, boolean modal, WsWell well, char units, InterpHdr hdr) throws SBException, SQLException
{
  // The order matters: initComponents must create the table and the buttons before init uses them,
  // and units must be set before init reaches setUpTable.
  super(parent, modal);
  this.well = well;
  this.hdr = hdr;
  model.units = units;
  initComponents();
  init();
}

 
/**
 * Initialisation method called from the constructor
 */
private void init() throws SBException, SQLException
{
  // Enter in the dialog triggers Close.
  setTitle("Match Palaeoenvironments");
  getRootPane().setDefaultButton(jButtonClose);
  // wsInterp is assigned before checkLinks, which reads its intervals.
  if (well.hasInterpLoaded(hdr.getInterpID())) {
    wsInterp = well.getInterp(hdr.getInterpID());
  }
  // checkLinks runs after wsInterp is set because it iterates wsInterp.getEnvs(). If the well is
  // linked but the interpretation is not loaded, wsInterp is null and the check is skipped.
  checkLinks();
  // The loaded check and the fetch both use the linked header's interp ID. dbInterp stays null
  // when any link is missing, and saving then warns that the version is not linked.
  if (well.getLink()!=null && hdr.getLink()!=null
          && well.getLink().hasInterpLoaded(hdr.getLink().getInterpID())) {
    // The workspace and database interpretations come from different well objects and different
    // interp IDs.
    dbInterp = well.getLink().getInterp(hdr.getLink().getInterpID());
  }
  // A missing interpretation is passed as null, so MatchData is built from only the side that
  // exists.
  model.data.init((wsInterp!=null?wsInterp.getEnvs():null),
                  (dbInterp!=null?dbInterp.getEnvs():null));
  // Runs after initComponents has set the model on the table, so the column model already exists.
  model.setUpTable(jTableMatchPalaeoenvs);
  // Sorting changes only the view order; every action method maps the selected view rows back to
  // model rows.
  jTableMatchPalaeoenvs.setRowSorter(new TableRowSorter(model));
  new ColumnSortResetHandler(jTableMatchPalaeoenvs).attach();
  // Taken from DialogMatch, so the match dialogs share the same background.
  this.backgroundImage = DialogMatch.getBackgroundImage();
}

/**
 * If both Wells are linked, check that the schemes for all environment
 * intervals are also linked before creating the dialog
 * @throws SBException if a scheme is not matched
 */
private void checkLinks() throws SBException, SQLException {
  // The check runs only when the well is linked and the workspace interpretation is loaded. Each
  // workspace interval's scheme, looked up by its scheme ID, must have a link, and the first
  // unlinked one aborts construction of the dialog.
  if (well != null && well.getLink()!=null && wsInterp!=null) {
    for (IGDIntervalEnv      env: wsInterp.getEnvs())
      if (well.getDataModel().getEnvScheme(env.getSchID()).getLink()==null)
        throw new SBException("Cannot open dialog - Palaeoenvironment "
                + "Schemes not Matched");
  }
}

/** This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents() {

    // The panel scales backgroundImage to its full size on every repaint, after the normal panel
    // painting.
    jPanel1 = new JPanel() {
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.drawImage(backgroundImage, 0, 0, this.getWidth(), this.getHeight(), this);
  }
    };
    jScrollPane1 = new javax.swing.JScrollPane();
    jTableMatchPalaeoenvs = new javax.swing.JTable();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    jButtonExclude = new javax.swing.JButton();
    jButtonDelete = new javax.swing.JButton();
    jButtonClose = new javax.swing.JButton();
    jButtonSave = new javax.swing.JButton();
    jButtonSaveSelected = new javax.swing.JButton();

    // Closing from the window frame disposes the dialog, the same as the Close button.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setMinimumSize(new java.awt.Dimension(500, 250));
    // This is set after the superclass constructor, so the dialog is modal whatever value was
    // passed for modal.
    setModal(true);

    // The model goes on the table here, before init calls setUpTable and installs the row sorter.
    jTableMatchPalaeoenvs.setModel(model);
    jScrollPane1.setViewportView(jTableMatchPalaeoenvs);

    // Bold, two points larger than the label's current font.
    jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
    // White text, drawn over the painted background.
    jLabel1.setForeground(new java.awt.Color(255, 255, 255));
    jLabel1.setText("Workspace...");

    jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()+2));
    jLabel2.setText("...Database");

    jButtonExclude.setText("Exclude");
    jButtonExclude.setToolTipText("Exclude selected sample from workspace");
    jButtonExclude.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonExcludeActionPerformed(evt);
      }
    });

    jButtonDelete.setText("Delete");
    jButtonDelete.setToolTipText("Delete selected data from database");
    jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonDeleteActionPerformed(evt);
      }
    });

    jButtonClose.setText("Close");
    jButtonClose.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonCloseActionPerformed(evt);
      }
    });

    jButtonSave.setText("Save");
    jButtonSave.setToolTipText("Save new intervals from workspace into database");
    jButtonSave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonSaveActionPerformed(evt);
      }
    });

    jButtonSaveSelected.setText("Save selected");
    jButtonSaveSelected.setToolTipText("Save new intervals from workspace into database");
    jButtonSaveSelected.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonSaveSelectedActionPerformed(evt);
      }
    });

    // Horizontally the table fills the space under the two labels, and the five buttons form one
    // column of equal width to its right; vertically Close is pushed to the bottom by a
    // stretchable gap.
    javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(jPanel1Layout.createSequentialGroup()
            .addComponent(jLabel1)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 327, Short.MAX_VALUE)
            .addComponent(jLabel2))
          .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 506, Short.MAX_VALUE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
          .addComponent(jButtonClose, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(jButtonExclude, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(jButtonDelete, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(jButtonSave, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(jButtonSaveSelected, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
    );
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel1)
          .addComponent(jLabel2))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(jPanel1Layout.createSequentialGroup()
            .addComponent(jButtonExclude)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButtonDelete)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButtonSave)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButtonSaveSelected)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 115, Short.MAX_VALUE)
            .addComponent(jButtonClose))
          .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE))
        .addContainerGap())
    );

    // The content pane holds only jPanel1, which stretches in both directions.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );

    // Sizes the dialog from the preferred sizes, which the 500 by 250 minimum bounds from below.
    pack();
  }

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
      // Nothing is saved or rolled back on close; each action has already committed or rolled back
      // its own work.
      dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeActionPerformed
      // false means the workspace side of the selected rows is removed, with no database write.
      deleteIntervals(false);
    }//GEN-LAST:event_jButtonExcludeActionPerformed

  private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
      // true means the database side of the selected rows is removed after confirmation, then
      // committed.
      deleteIntervals(true);
  }//GEN-LAST:event_jButtonDeleteActionPerformed

  private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
    // Every pair is taken in model order, whatever the sort order or the selection in the table.
    List<MatchData.MatchPair> selection = new LinkedList<MatchData.MatchPair>();
    for (int row=0 ; row<model.data.size() ; row++)
      selection.add(model.data.get(row));
    saveSelection(selection);
  }//GEN-LAST:event_jButtonSaveActionPerformed

  private void jButtonSaveSelectedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveSelectedActionPerformed
    // The selected indices are view rows and are mapped to model rows below before looking up the
    // pairs.
    int selectedRows[] = jTableMatchPalaeoenvs.getSelectedRows();
    if (selectedRows.length == 0)
    {
      JOptionPane.showMessageDialog(this, "Make a selection of rows to save", getTitle(), JOptionPane.WARNING_MESSAGE);
      return;
    }
    List<MatchData.MatchPair> selection = new LinkedList<MatchData.MatchPair>();
    for(int i=0; i < selectedRows.length; i++)
      selection.add(model.data.get(jTableMatchPalaeoenvs.convertRowIndexToModel(selectedRows[i])));
    saveSelection(selection);
  }//GEN-LAST:event_jButtonSaveSelectedActionPerformed

  /**
   * Copies workspace-only intervals from the selection into dbInterp. Both the well link and
   * dbInterp are checked first, and each comes with its own menu hint.
   */
  private void saveSelection(List<MatchData.MatchPair> selection) {
    if (well.getLink()==null) {
      JOptionPane.showMessageDialog(this,
              "No linked well - use Match | Wells from main menu.",
              getTitle(), JOptionPane.WARNING_MESSAGE);
      return;
    }
    else if (dbInterp==null) {
      JOptionPane.showMessageDialog(this,
              "Version not linked - use Match | Versions from main menu.",
              getTitle(), JOptionPane.WARNING_MESSAGE);
      return;
    }
    // An empty selection returns before the permission check and any database work.
    if (selection.isEmpty())
      return;
     
    // These are declared outside the try, so the finally block can close the statement and send
    // the right notifications.
    boolean samplesCreated = false;
    Statement stmt = null;
    IGDIntervalEnv added = null;
    try {
      Well dbWell = well.getLink();
      // A write permission denial is shown with its reason, and nothing is written.
      if (!dbWell.canWrite(dbWell.getDataModel(), null)) {
        JOptionPane.showMessageDialog(this, 
                dbWell.getDeniedReason(null, null, false), 
                this.getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
      }
      SBdb                 wsDB     = well.getDataModel();
      boolean              doStore  = false;
      List<IGDIntervalEnv> wsZones  = new LinkedList<IGDIntervalEnv>();
      // stop at the first interval that cannot be stored
      for (MatchData.MatchPair pair: selection) {
        // doStore is reset to true for every pair, so after the loop it is false only when a break
        // ended the loop. When no pair qualifies, an empty wsZones still reaches storeEnvs.
        doStore = true;
        IGDIntervalEnv ws = (IGDIntervalEnv) pair.getWs();
        IGDIntervalEnv db = (IGDIntervalEnv) pair.getDb();
        // Only pairs with a workspace interval and no database match are copied; matched pairs and
        // database-only pairs are skipped.
        if (ws!=null && db==null) {
          // The workspace scheme is found by the interval's scheme ID, and its link gives the
          // database scheme; either one missing stops the whole save.
          EnvScheme wsScheme = wsDB.getEnvScheme(ws.getSchID());
          if (wsScheme==null) {
            JOptionPane.showMessageDialog(this, "Scheme for Interval: " + ws.toString() +
              " not found in workspace. Use Match | Paleovironments from menu.");
            doStore = false;
            break;
          }
          else {
            EnvScheme dbScheme = wsScheme.getLink();
            if (dbScheme != null ) {
              // The top sample is searched on the database well by top depth, base depth and type;
              // the base sample is searched the same way at 467.
              Sample    s        = dbWell.getSample(ws.getTopSample().getTopDepth(),
                                           ws.getTopSample().getBaseDepth(), ws.getTopSample().getType());
              if (s==null) {
                // Answering No to the create prompt for either sample abandons the whole save, but
                // samples created earlier in the loop are still committed at 501.
                int opt = JOptionPane.showConfirmDialog(this,
                        "Sample: " + String.valueOf(ws.getTopSample()) + " does not exist: create it?", getTitle(),
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (opt == JOptionPane.YES_OPTION) {
                  // One Statement is created lazily and shared by every sample copy in this call,
                  // and it is closed in the finally block.
                  if (stmt == null)
                    stmt = dbWell.getDataModel().getDatabase().createStatement();
                  s = dbWell.addSampleCopy(stmt, ws.getTopSample());
                  samplesCreated = true;
                }
                else {
                  doStore = false;
                  break;
            }
              }
              s = dbWell.getSample(ws.getBaseSample().getTopDepth(),
                                           ws.getBaseSample().getBaseDepth(), ws.getBaseSample().getType());
              if (s==null) {
                int opt = JOptionPane.showConfirmDialog(this,
                        "Sample: " + String.valueOf(ws.getBaseSample()) + " does not exist: create it?", getTitle(),
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (opt == JOptionPane.YES_OPTION) {
                  if (stmt == null)
                    stmt = dbWell.getDataModel().getDatabase().createStatement();
                  s = dbWell.addSampleCopy(stmt, ws.getBaseSample());
                  samplesCreated = true;
          }
                else {
                  doStore = false;
                  break;
                }
              }
              // An interval is queued only after both of its samples exist in the database well.
              if (doStore)  {
                wsZones.add(ws);
              }
            }
            else {
              JOptionPane.showMessageDialog(this, "Interval: " + ws.toString() +
                        " scheme not found in database. Use Match | Paleovironments from menu.");
              doStore = false;
              break;
            }
          }
        }
      }
      // The intervals are stored in one batch only after the loop runs to the end; a single abort
      // means none of them are stored.
      if (doStore) { // only store if all samples are now linked
        dbInterp.storeEnvs(wsZones, dbWell.getWellID());
        // The first interval of dbInterp after storing is kept so that observers can be notified
        // in the finally block.
        added = dbInterp.getEnvs().get(0);
      }
      // The commit runs whether or not intervals were stored, so any sample copies made before an
      // abort remain.
      well.getLink().getDataModel().commit();
    }
    catch (SBPermissionException pe) {
      // A permission failure is only reported, with no rollback.
      JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
    }
    catch (SBException sbe) {
      // Database and model failures roll back everything done in this call, including sample
      // copies, before the stack is shown.
      well.getLink().getDataModel().doRollback();
      StackError.showStackError("Error" , sbe);
    }
    catch (SQLException sql) {
      well.getLink().getDataModel().doRollback();
      FrameRensaza.showStackError("SQL Error" , sql, well.getLink().getDataModel());
    }
    catch (RuntimeException re) {
      // Runtime failures are shown without a rollback.
      StackError.showStackError("" , re);
    }
    finally {
      // Runs on every exit, including the early return after the permission denial, so the table
      // is rebuilt even when nothing changed.
      try {
        if (stmt!=null)
          stmt.close();
        // MatchData is rebuilt from both interpretations so the table shows the new pairing.
        model.data.init((wsInterp!=null?wsInterp.getEnvs():null),
                        (dbInterp!=null?dbInterp.getEnvs():null));
        model.fireTableDataChanged();
        // Interval observers are notified only when a store took place, and sample observers only
        // when a sample was copied.
        if (added!=null)  {
          dbInterp.notifyObservers(added);
        }
        if (samplesCreated) {
          well.getLink().notifyObservers(Sample.class);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
/**
 * Deletes the selected intervals from the database, or excludes them
 * from the workspace
 * @param fromDatabase true if data is to be deleted from database,
 *                     false if it is to be excluded from the workspace
 */
private void deleteIntervals(boolean fromDatabase) {
  // Deleting needs a linked database well; excluding works on the workspace alone.
  if (fromDatabase && well.getLink()==null) {
    JOptionPane.showMessageDialog(this,
      "No well data - use Exclude to remove from workspace",
      getTitle(), JOptionPane.WARNING_MESSAGE);
    return;
  }
  if (jTableMatchPalaeoenvs.getSelectedRowCount() == 0)  {
    JOptionPane.showMessageDialog(this,
      "No intervals selected", getTitle(), JOptionPane.WARNING_MESSAGE);
    return;
  }
  // Each selected view row is mapped to its model row, and then the side being removed is taken
  // from its pair; rows that have no interval on that side are skipped.
  int               selected[]  = jTableMatchPalaeoenvs.getSelectedRows();
  LinkedList<IGDIntervalEnv> toRemove = new LinkedList<IGDIntervalEnv>();
  IGDIntervalEnv envInterval;
  for (int i : selected) {
    if (fromDatabase)
      envInterval = (IGDIntervalEnv) model.data.get(
	  jTableMatchPalaeoenvs.convertRowIndexToModel(i)).getDb();
    else 
      envInterval = (IGDIntervalEnv) model.data.get(
	  jTableMatchPalaeoenvs.convertRowIndexToModel(i)).getWs();
    if (envInterval!=null)
      toRemove.add(envInterval);
  }
  // Only database deletes ask for confirmation. For example, one interval gives "Really delete
  // this interval?" and three give "Really delete these 3 intervals?".
  if (fromDatabase && toRemove.size()>0) {
    String msg  = "Really delete ";
    msg       += (toRemove.size()==1) ? "this interval" : "these " +
                      toRemove.size() + " interval";
    msg       += (toRemove.size()==1) ? "?" : "s?";
    int option = JOptionPane.showConfirmDialog(this,
      msg, getTitle(), JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE);
    if (option != JOptionPane.YES_OPTION)
      return;
  }
  try {
    // The target well and its interpretation are chosen as a pair: the linked well with dbInterp,
    // or the workspace well with wsInterp.
    Well        deleteWell   = (fromDatabase ?
                                    well.getLink() : well);
    WellInterp  deleteInterp = (fromDatabase ? dbInterp : wsInterp);

    deleteInterp.deleteEnvs(toRemove, deleteWell.getWellID());
    String text = fromDatabase ? "deleted" : 
      "excluded";
    // The count shown is the number of intervals passed to deleteEnvs.
    JOptionPane.showMessageDialog(this,
	    "Intervals " + text + ": " + toRemove.size(),
      getTitle(), JOptionPane.INFORMATION_MESSAGE);
    if (fromDatabase) {
      // Only the database delete is committed and announced to observers.
      deleteWell.getDataModel().commit();
      deleteInterp.notifyObservers(Integer.valueOf(5));
    }
    else {
      // After an exclusion the workspace well recomputes its interval statuses against the linked
      // header, if there is one, which updates the status colours and arrows.
      well.updateEnvStatus(wsInterp, dbInterp!=null ? 
                     dbInterp.getHeader():null, model.units, true);
    }
    // The pairs are rebuilt from the updated interpretations so that the removed intervals leave
    // the table.
    model.data.init((wsInterp!=null?wsInterp.getEnvs():null),
                    (dbInterp!=null?dbInterp.getEnvs():null));
    model.fireTableDataChanged();
  }
  catch(Exception e) {
    // Any failure is reported with the action's name; only a database delete is rolled back.
    JOptionPane.showMessageDialog(this,
            "Error " + (fromDatabase ? "deleting" : "excluding") + " : " + e.getMessage(),
      getTitle(), JOptionPane.ERROR_MESSAGE);
    e.printStackTrace();
    if (fromDatabase)
      well.getLink().getDataModel().doRollback();
  }
}
 
// Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton jButtonClose;
  private javax.swing.JButton jButtonDelete;
  private javax.swing.JButton jButtonExclude;
  private javax.swing.JButton jButtonSave;
  private javax.swing.JButton jButtonSaveSelected;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JTable jTableMatchPalaeoenvs;
// End of variables declaration//GEN-END:variables
  
}
