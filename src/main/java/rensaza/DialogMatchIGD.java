/*
 * A modal dialog for matching the workspace's interval schemes and sequence schemes against
 * database schemes, then writing those matches back into the workspace well data. At construction
 * the dialog scans every well interpretation to find which of the four IGD types occur. It lists
 * the workspace schemes of those types in the upper table and observes each scheme so that status
 * changes redraw the table. Selecting a row fills the lower pane: for type 10, a table of the
 * scheme's surfaces; for any other type, a table of its units. In each case a combo box holds the
 * members of the linked database scheme. The buttons link schemes in several ways: by equal name,
 * by picking one, from suggestions, by adding a new database scheme, or by a full member match. OK
 * then checks the links, may realign hierarchy levels, deletes picks whose surfaces are unlinked,
 * resolves informal names and renames conflicting intervals, in that order.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Graphics;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import rensaza.model2.igdscheme.DialogIGDScheme;
import rensaza.organiser.DialogMatchIGDWellUnits;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.SBdb;
import model3.SQPick;
import model3.Surface;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatus;

/**
 * Form to match workspace IGDs against database schemes
 *
 */
public class DialogMatchIGD extends SBDialog implements java.util.Observer
//----------------
{
  /**
   * Workspace database: its wells, interpretations and schemes are read and edited by every
   * handler, and it is the owner of each scheme shown in the upper table.
   */
  private final SBdb ws;
  /**
   * Database that supplies link targets for workspace schemes; it is also passed to the error
   * dialogs so they can report against it.
   */
  private final SBdb db;
  /**
   * Model of the upper table. Its public `list` is indexed by model row, so each handler converts
   * the selected view row with convertRowIndexToModel before indexing it.
   */
  private final TableModelMatchIGD model = new TableModelMatchIGD();
  /**
   * Backs the lower table when the selected scheme is not type 10. setTable reloads it for each
   * selection, and the handlers read `scheme` and getList() from it.
   */
  private final TableModelMatchIGDSchemeUnits modelUnits = new TableModelMatchIGDSchemeUnits();
  private final JTable tableUnits = new JTable(modelUnits);
  /**
   * Editor choices for the units table: an empty entry followed by the unit bases of the selected
   * scheme's database link. It is filled by fillUnitsCombo.
   */
  private final JComboBox unitsComboBox = new JComboBox();
  /**
   * Backs the lower table when the selected scheme is type 10. Its `surfaces` list is read
   * directly by the Match Scheme and Exclude handlers.
   */
  private final TableModelMatchIGDSurfaces modelSurfaces = new TableModelMatchIGDSurfaces();
  private final JTable tableSurfaces = new JTable(modelSurfaces);
  /**
   * Editor choices for the surfaces table, filled by fillSurfaceCombo with the same empty-first
   * layout as the units combo.
   */
  private final JComboBox surfaceComboBox = new JComboBox();
  /**
   * Drawn stretched over jPanel1 by its paintComponent override. It is only assigned at the end of
   * init, after initComponents has built the panel.
   */
  private java.awt.Image backgroundImage;
  /**
   * Runs parallel to igdTypes. Entry i becomes true when some interpretation holds data of
   * igdTypes[i]. initSchemes lists schemes only for the types whose entry is true.
   */
  private final boolean[] hasIGD = {false, false, false, false};
  /**
   * The IGD type codes handled by this dialog. Type 10 is the sequence type and is handled through
   * surfaces and sequence picks everywhere in this dialog; the other three are handled through
   * unit bases and interval zones.
   */
  private static final int[] igdTypes = {3, 2, 4, 10};
  /**
   * The parent frame, cast in the constructor. After Create Picks succeeds, data type 14 is added
   * to its dataTypes.
   */
  private final FrameOrganiser frameOrganiser;

  /**
   * Used by the OK handler to log zones whose upper unit ID is not found in their scheme.
   */
  Logger LOGGER = Logger.getLogger(DialogMatchIGD.class.getName());

  /**
   * Creates new form DialogMatchIGD
   *
   * @param parent
   * @param modal
   * @param ws
   * @param db
   * @throws java.sql.SQLException
   * @throws util.SBException
   */
  public DialogMatchIGD(java.awt.Frame parent, boolean modal, SBdb ws, SBdb db) throws SQLException, SBException
  //----------------------------------------------------------------------------------------------------------
  {
    // The modal argument is passed to the superclass here, but initComponents later calls
    // setModal(true), so the dialog ends up modal either way.
    super(parent, modal);
    // A parent that is not a FrameOrganiser fails this cast with a ClassCastException before any
    // component is built.
    this.frameOrganiser = (FrameOrganiser) parent;
    this.ws = ws;
    this.db = db;
    // Must come before init, because init uses jButtonOK, jTableMatchIGD and jScrollPane1, which
    // initComponents creates.
    initComponents();
    init();
  }

  /**
   * Finishes setup after the components exist. It sets the hasIGD flags from the workspace data,
   * configures both lower tables and their sorters, puts the units table in the lower pane, and
   * loads the scheme list. The flags must be set before initSchemes reads them.
   */
  private void init() throws SQLException, SBException
  {
    this.setTitle("Match Stratigraphic Interval Units and Picked Surfaces");
    this.getRootPane().setDefaultButton(jButtonOK);
    Iterator<Well> it = ws.getWellIterator();
    while (it.hasNext())
    {
      Well well = it.next();
      Iterator<WellInterp> iit = well.getInterpIterator();
      while (iit.hasNext())
      {
        WellInterp interp = iit.next();
        // Covers the first three types only. The last entry, type 10, has no interval list to
        // query, so its presence is taken from sequence picks below.
        for (int i = 0; i < (hasIGD.length - 1); i++)
        {
          // Flags the type as soon as any one interpretation has a non-empty list for it. The 0 is
          // passed as given to getIGDList.
          if (interp.getIGDList(igdTypes[i], 0).size() > 0)
          {
            hasIGD[i] = true;
          }
        }
        // Index 3 pairs with igdTypes[3], which is 10, so the sequence type is flagged by the
        // presence of any pick.
        if (interp.getSQPicks().size() > 0)
        {
          hasIGD[3] = true;
        }
      }
    }
    model.setUpTable(jTableMatchIGD);

    unitsComboBox.setMaximumRowCount(25);
    // Sets up the units table with type 3 as a starting point. setTable calls setUpTable again
    // with the type of whichever scheme is selected.
    modelUnits.setUpTable(tableUnits, 3, unitsComboBox);
    // With a row sorter attached, view rows and model rows can differ; this is why the handlers
    // convert indexes before reading modelUnits or modelSurfaces.
    tableUnits.setRowSorter(new TableRowSorter<TableModelMatchIGDSchemeUnits>(modelUnits));
    new ColumnSortResetHandler(tableUnits).attach();

    tableSurfaces.setRowSorter(new TableRowSorter<TableModelMatchIGDSurfaces>(modelSurfaces));
    new ColumnSortResetHandler(tableSurfaces).attach();
    surfaceComboBox.setMaximumRowCount(25);
    modelSurfaces.setUpTable(tableSurfaces, surfaceComboBox);

    // The units table is the initial view of the lower pane. setTable swaps it for the surfaces
    // table whenever a type 10 scheme is selected.
    jScrollPane1.add(tableUnits);
    jScrollPane1.setViewportView(tableUnits);

    // Runs after the tables are configured, because the observer callbacks it triggers refresh
    // jTableMatchIGD.
    initSchemes();
    backgroundImage = DialogMatch.getBackgroundImage();
  }

  /**
   * Appends the workspace schemes of each flagged type to model.list and subscribes the dialog to
   * each one. It does not clear the list first, so a caller that reloads, such as the Reassign
   * handler, must clear it beforehand or every scheme would appear twice.
   */
  private void initSchemes() throws SQLException
  //--------------------------------------------
  {
    for (int i = 0; i < igdTypes.length; i++)
    {
      if (hasIGD[i])
      {
        int igdType = igdTypes[i];
        // Only types found in the well data are queried; a workspace scheme whose type has no data
        // never reaches the table.
        Iterator<IGDScheme> its = ws.getIGDSchemes(igdType, true).iterator();
        while (its.hasNext())
        {
          IGDScheme scheme = its.next();
          model.list.add(scheme);
          // Registered before updateStatus so that any notification updateStatus sends reaches
          // update. java.util.Observable ignores an observer that is already registered, so
          // reloading does not stack duplicate callbacks.
          scheme.addObserver(this);
          scheme.updateStatus();
        }
      }
    }
    // A single refresh after all schemes are added, instead of one refresh per scheme.
    model.fireTableDataChanged();
  }

  private void initComponents()
  //--------------------------
  {

    // Panel that paints backgroundImage over its whole area after the normal background, so all
    // labels, buttons and the split pane sit on top of the image.
    jPanel1 = new JPanel(){
            @Override
      protected void paintComponent(Graphics g)
      {
        super.paintComponent(g);
        g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
      }
    };
    jButtonOK = new javax.swing.JButton();
    jButtonHelp = new javax.swing.JButton();
    jButtonCancel = new javax.swing.JButton();
    jButtonSelectScheme = new javax.swing.JButton();
    jButtonMatchScheme = new javax.swing.JButton();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    jSplitPane1 = new javax.swing.JSplitPane();
    jScrollPane1 = new javax.swing.JScrollPane();
    jScrollPane2 = new javax.swing.JScrollPane();
    jTableMatchIGD = new javax.swing.JTable();
    jButtonAddScheme = new javax.swing.JButton();
    jButtonMatchAll = new javax.swing.JButton();
    jButtonCreatePicks = new javax.swing.JButton();
    jButtonFindScheme = new javax.swing.JButton();
    jButtonShowInformal = new javax.swing.JButton();
    jButtonExclude = new javax.swing.JButton();
    jButtonSwitchTerms = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setMinimumSize(new java.awt.Dimension(600, 300));
    // Forces modality regardless of the constructor argument, because the constructor passes its
    // own value to the superclass first.
    setModal(true);

    jButtonOK.setText("OK");
    jButtonOK.setToolTipText("Commit matches to well data");
    jButtonOK.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonOKActionPerformed(evt);
      }
    });

    jButtonHelp.setText("Help");
    jButtonHelp.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonHelpActionPerformed(evt);
      }
    });

    jButtonCancel.setText("Cancel");
    jButtonCancel.setToolTipText("Schemes and units will not be unmatched");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonCancelActionPerformed(evt);
      }
    });

    jButtonSelectScheme.setText("Select Scheme...");
    jButtonSelectScheme.setMargin(new java.awt.Insets(2, 8, 2, 8));
    jButtonSelectScheme.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonSelectSchemeActionPerformed(evt);
      }
    });

    jButtonMatchScheme.setText("Match Scheme...");
    jButtonMatchScheme.setToolTipText("Match full scheme (not necessary for import of well data)");
    jButtonMatchScheme.setMargin(new java.awt.Insets(2, 8, 2, 8));
    jButtonMatchScheme.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonMatchSchemeActionPerformed(evt);
      }
    });

    jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize() + 2));
    // White text on the left label, presumably against the background image; the right label keeps
    // its default colour.
    jLabel1.setForeground(new java.awt.Color(255, 255, 255));
    jLabel1.setText("Workspace...");

    jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize() + 2));
    jLabel2.setText("...Database");

    // Stacks the scheme table above the member table. The resize weight of 0.4 gives 40% of any
    // extra height to the upper pane.
    jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
    jSplitPane1.setResizeWeight(0.4);

    jScrollPane1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
    // The lower pane shows either tableUnits or tableSurfaces, and setTable swaps between them.
    // setLeftComponent below places the scheme table on top, because the split is vertical.
    jSplitPane1.setBottomComponent(jScrollPane1);

    jScrollPane2.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

    jTableMatchIGD.setModel(model);
    // Clicks and key releases on the scheme table are what refresh the lower pane. Nothing else
    // updates it when the selection changes.
    jTableMatchIGD.addMouseListener(new java.awt.event.MouseAdapter()
    {

      @Override
      public void mouseClicked(java.awt.event.MouseEvent evt)
      {
        jTableMatchIGDMouseClicked(evt);
      }
    });
    jTableMatchIGD.addKeyListener(new java.awt.event.KeyAdapter()
    {

      @Override
      public void keyReleased(java.awt.event.KeyEvent evt)
      {
        jTableMatchIGDKeyReleased(evt);
      }
    });
    jScrollPane2.setViewportView(jTableMatchIGD);

    jSplitPane1.setLeftComponent(jScrollPane2);

    jButtonAddScheme.setText("Add Scheme...");
    jButtonAddScheme.setToolTipText("Add selected workspace scheme to database");
    jButtonAddScheme.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonAddSchemeActionPerformed(evt);
      }
    });

    jButtonMatchAll.setText("Match all");
    jButtonMatchAll.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonMatchAllActionPerformed(evt);
      }
    });

    jButtonCreatePicks.setText("Create picks");
    jButtonCreatePicks.setToolTipText("Create surfaces and picks from selected interval data");
    jButtonCreatePicks.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonCreatePicksActionPerformed(evt);
      }
    });

    jButtonFindScheme.setText("Suggest scheme...");
    jButtonFindScheme.setToolTipText("Find schemes which contains the most likely unit matches ");
    jButtonFindScheme.setMargin(new java.awt.Insets(2, 8, 2, 8));
    jButtonFindScheme.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonFindSchemeActionPerformed(evt);
      }
    });

    jButtonShowInformal.setText("Reassign units ...");
    jButtonShowInformal.setToolTipText("Show all the formal and informal terms linked to scheme, and resssign to different schemes");
    jButtonShowInformal.setMargin(new java.awt.Insets(2, 8, 2, 8));
    jButtonShowInformal.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonShowInformalActionPerformed(evt);
      }
    });

    jButtonExclude.setText("Exclude");
    jButtonExclude.setToolTipText("Exclude scheme and associated intervals from the workspace");
    jButtonExclude.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonExcludeActionPerformed(evt);
      }
    });

    jButtonSwitchTerms.setText("Switch terms...");
    jButtonSwitchTerms.setToolTipText("Change the order of scheme qualifier terms");
    jButtonSwitchTerms.addActionListener(new java.awt.event.ActionListener()
    {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonSwitchTermsActionPerformed(evt);
      }
    });

    // Horizontal layout: the two labels above the split pane on the left, with the column of
    // buttons on the right taking no extra width.
    javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
          .addGroup(jPanel1Layout.createSequentialGroup()
            .addComponent(jLabel1)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 478, Short.MAX_VALUE)
            .addComponent(jLabel2))
          .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 657, Short.MAX_VALUE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
          .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jButtonMatchAll, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonSelectScheme, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonFindScheme, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonShowInformal, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonMatchScheme, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonAddScheme, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonCreatePicks, javax.swing.GroupLayout.Alignment.TRAILING, 0, 0, Short.MAX_VALUE)
            .addComponent(jButtonExclude, javax.swing.GroupLayout.PREFERRED_SIZE, 113, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(jButtonOK, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonHelp, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonCancel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
          .addComponent(jButtonSwitchTerms, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
    );

    // Gives the listed buttons the same width. jButtonSwitchTerms is not in this list and keeps
    // its own fixed preferred width of 115.
    jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAddScheme, jButtonCancel, jButtonCreatePicks, jButtonExclude, jButtonFindScheme, jButtonHelp, jButtonMatchAll, jButtonMatchScheme, jButtonOK, jButtonSelectScheme, jButtonShowInformal});

    // Vertical layout: the buttons are stacked in groups, and a flexible gap pushes OK, Help and
    // Cancel to the bottom of the split pane's height.
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel1)
          .addComponent(jLabel2))
        .addGap(12, 12, 12)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
          .addGroup(jPanel1Layout.createSequentialGroup()
            .addComponent(jButtonMatchAll)
            .addGap(4, 4, 4)
            .addComponent(jButtonSelectScheme)
            .addGap(4, 4, 4)
            .addComponent(jButtonFindScheme)
            .addGap(32, 32, 32)
            .addComponent(jButtonMatchScheme)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButtonAddScheme)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButtonCreatePicks)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButtonExclude)
            .addGap(12, 12, 12)
            .addComponent(jButtonShowInformal)
            .addGap(18, 18, 18)
            .addComponent(jButtonSwitchTerms)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonOK)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButtonHelp)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButtonCancel))
          .addComponent(jSplitPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 527, Short.MAX_VALUE))
        .addContainerGap())
    );

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );

    pack();
  }//GEN-END:initComponents

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCancelActionPerformed
    //--------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonCancelActionPerformed
      // Closes the dialog without calling setOK. Links already set on the scheme objects during
      // the session are not undone here.
      dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonHelpActionPerformed
    //------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonHelpActionPerformed
      com.stratadata.util.ui.HelpUtils.openHelp("dialogmatchigd.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Commits the matches in stages. Validation first: every listed scheme must have a link,
     * otherwise the handler returns before anything changes. Then it scans for unmatched units or
     * picks and asks for confirmation. Only after that does it write: hierarchy reassignment, pick
     * deletion, informal linking, and finally unit renaming. setOK is reached only when none of
     * these steps throws.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonOKActionPerformed
    //----------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonOKActionPerformed
      boolean hasSchemeConflicts = false;
      boolean hasUnmatched = false;
      boolean hasUnmatchedPicks = false;
      // The l1 label lets the scans below stop at the first unmatched item of the current scheme.
      // The flags record only that something is unmatched, not how many.
      l1:
      for (IGDScheme scheme : model.list)
      {
        if (scheme.getLink() == null)
        {
          JOptionPane.showMessageDialog(this, "Not all workspace schemes are linked to database schemes.\nYou need to select a scheme from the database to be assigned to the workspace intervals, or Exclude the scheme.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
          return;
        }
        // Conflicts are only recorded here. Further down they lead to a console message, not a
        // dialog.
        if (scheme.getStatus() == IGDScheme.CONFLICT)
        {
          hasSchemeConflicts = true;
        }
        // A SQL or runtime error during the scan is shown, and then the loop moves on to the next
        // scheme, so the commit can still proceed afterwards.
        try
        {
          Iterator<Well> it = ws.getWellIterator();
          while (it.hasNext())
          {
            Well well = it.next();
            Iterator<WellInterp> iit = well.getInterpIterator();
            while (iit.hasNext())
            {
              WellInterp interp = iit.next();
              // For type 10, every pick of every interpretation is checked, whatever scheme its
              // surface belongs to. A single surface without a link sets the flag.
              if (scheme.getIGDType() == 10)
              {
                List<SQPick> picks = interp.getSQPicks();
                for (SQPick pick : picks)
                {
                  Surface s = pick.getSurface();
                  if (s.getLink() == null)
                  {
                    hasUnmatchedPicks = true;
                    continue l1;
                  }
                }
              } else
              {
                // Only the zones of this scheme's type that belong to this scheme are checked.
                List<IGDIntervalZone> zones = interp.getIGDList(scheme.getIGDType(), scheme.getID());
                for (IGDIntervalZone zone : zones)
                {
                  // The two ends are treated differently. An upper unit ID above 0 counts as
                  // unmatched when the unit is missing from the scheme or has no link. A lower
                  // unit counts only when it exists in the scheme and is unlinked. Example: lower
                  // ID 9 absent from the scheme sets nothing, while upper ID 9 absent sets the
                  // flag and is logged.
                  if ((zone.getUppZone() > 0)
                    && ((scheme.findUnitBase(zone.getUppZone()) == null)
                    || scheme.findUnitBase(zone.getUppZone()).getLink() == null))
                  {
                    hasUnmatched = true;
                    if (scheme.findUnitBase(zone.getUppZone()) == null)
                    {
                      LOGGER.log(Level.WARNING, "Workspace unit {0} does not occur in scheme: {1}", new Object[]
                      {
                        zone.getUppZone(), scheme.toString()
                      });
                    }
                    continue l1;
                  } else if (zone.getLowZone() > 0
                    && (scheme.findUnitBase(zone.getLowZone()) != null
                    && scheme.findUnitBase(zone.getLowZone()).getLink() == null))
                  {
                    hasUnmatched = true;
                    continue l1;
                  }
                }
              }
            }
          }
        } catch (SQLException sql)
        {
          FrameRensaza.showStackError("SQL Error checking matches", sql, db);
        } catch (RuntimeException re)
        {
          StackError.showStackError("", re);
        }
      }
      if (hasSchemeConflicts)
      {
        String msg = "Warning: some matched schemes have conflicting attributes.\nThe workspace units/surfaces will be replaced by the database units/surfaces.\nInterpreted interval and sequence pick names will be updated as appropriate.";
        System.out.println(msg);
      }
      // Builds one prompt covering both kinds of unmatched data. Any answer other than Yes returns
      // before any data has been changed.
      if (hasUnmatched || hasUnmatchedPicks)
      {
        String msg = "";
        if (hasUnmatched)
        {
          msg += "Warning: There are unmatched units in the workspace.\nIntervals linked to unmatched units will be imported with an informal name only.";
        }
        if (hasUnmatchedPicks)
        {
          if (!msg.isEmpty())
          {
            msg += "\n";
          }
          msg += "Warning: There are unmatched sequence picks in the workspace.\nAll picks linked to unmatched surfaces will be EXCLUDED from the well data imported.";
        }
        msg += "\nContinue?";
        int opt = JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (opt != JOptionPane.YES_OPTION)
        {
          return;
        }
      }
      try
      {
        // First pass with assign=false only counts the ends whose linked unit's hierarchy matches
        // or differs from the zone's hierarchy; nothing is modified.
        HierReassign hierReassign = assignDbHier(false); // check whether reassignment necessary
        if (hierReassign.nNotMatchingScheme > 0)
        {
          // Reassignment is recommended when the mismatches times 3 exceed the matches. Example: 4
          // mismatched and 10 matching gives 12 > 10, so it is recommended; 3 and 10 gives 9, so
          // it is not. The "out of" number shows only the matching count.
          boolean recommended = (hierReassign.nNotMatchingScheme * 3 > hierReassign.nMatchingScheme);
          String msg = "There are " + hierReassign.nNotMatchingScheme + " (out of " + hierReassign.nMatchingScheme
            + ") linked intervals whose hierarchy level does not match the level of the linked unit.\n"
            + "Reassign interval hierarchy levels to match scheme hierarchy? "
            + (recommended ? "(Recommended, but may cause conflicts with overlapping intervals)" : "(Not recommended)");
          int opt = JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (opt == JOptionPane.YES_OPTION)
          {
            // Second pass that writes the hierarchy level of each linked unit onto its zones.
            assignDbHier(true);
          }
        }
        // Deletes the picks on unlinked surfaces and copies links for conflicting surfaces. Its
        // return value feeds the summary shown at the end.
        int killedPicks = saveSurfaces();
        int informalResult = 0;
        boolean hasInformal = false;
        // Stops at the first scheme that has any informal zone; one is enough to decide whether
        // linking is worth attempting.
        for (IGDScheme scheme : model.list)
        {
          if (!getInformals(scheme).isEmpty())
          {
            hasInformal = true;
            break;
          }
        }
        if (hasInformal)
        {
          // Dry run that counts the zones which could be linked. The real run happens only when
          // that count is above zero, and the summary reports the real run's count.
          int potential = linkInformals(false);
          if (potential > 0)
          {
            informalResult = linkInformals(true);
          }
        }
        // Runs after linkInformals, so zones that were just given unit IDs are also eligible for
        // renaming to the database names.
        int zonesResult = saveUnits();
        String msg = "";
        if (killedPicks > 0)
        {
          msg += "Picks deleted: " + killedPicks;
        }
        if (zonesResult > 0)
        {
          if (!msg.isEmpty())
          {
            msg += "\n";
          }
          msg += "Number of interval names updated with names from matched scheme: " + zonesResult;
        }
        if (informalResult > 0)
        {
          if (!msg.isEmpty())
          {
            msg += "\n";
          }
          msg += "(Workspace scheme(s) updated, " + informalResult + " units)";
        }
        if (!msg.isEmpty())
        {
          JOptionPane.showMessageDialog(this, msg, this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
        // Reached only when every step above succeeded. An exception leaves the dialog open, but
        // keeps whatever earlier steps already wrote.
        setOK();
      } catch (SQLException | SBPermissionException | SBException | RuntimeException ex)
      {
        SbugsExceptionHandler.showStackError(ex, this);
      }
    }//GEN-LAST:event_jButtonOKActionPerformed

  /**
   * Walks every interpretation and deletes, in one delete call per interpretation, the picks whose
   * surface has no link. When a linked pick's informal name equals its surface name exactly, the
   * user is asked once per call whether to keep such names; that single answer is applied to all
   * later picks. Conflicting linked surfaces of type 10 schemes then copy their link, and every
   * listed scheme refreshes its status. Returns the number of picks deleted.
   */
  private int saveSurfaces() throws SQLException, SBException, SBPermissionException
  //--------------------------------------------------------------------------------
  {
    Iterator<Well> it = ws.getWellIterator();
    // Reused for each interpretation and cleared at the start of each, so deletions never carry
    // over between interpretations.
    LinkedList<SQPick> toKill = new LinkedList<>();
    int nDeleted = 0;
    // The informal-name question is asked lazily, only when the first qualifying pick appears, so
    // a workspace without such picks never sees it.
    boolean askedInformal = false;
    boolean keepInformalPickName = false;
    while (it.hasNext())
    {
      Well well = it.next();
      Iterator<WellInterp> iit = well.getInterpIterator();
      while (iit.hasNext())
      {
        WellInterp interp = iit.next();
        toKill.clear();
        for (SQPick pick : interp.getSQPicks())
        {
          if (pick.getSurface().getLink() == null)
          {
            toKill.add(pick);
          } else if ((pick.getInfName() != null) && !pick.getInfName().isEmpty() && pick.getInfName().equals(pick.getSurface().getName()))
          {
            if (!askedInformal)
            {
              int opt = JOptionPane.showConfirmDialog(this, "Do you want to keep informal sequence pick names?", "Match IGD", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
              askedInformal = true;
              keepInformalPickName = (opt == JOptionPane.YES_OPTION);
            }
            if (!keepInformalPickName)
            {
              pick.setInfName("");
            }
          }
        }
        nDeleted += toKill.size();
        // The deletion happens after the loop over getSQPicks has finished, so the list is not
        // changed while it is being iterated.
        interp.delete(toKill, 0);
      }
    }
    // Surfaces whose link is in conflict take on their linked values through copyLink.
    // updateStatus runs for every scheme, not only type 10 ones.
    for (IGDScheme scheme : model.list)
    {
      if (scheme.getIGDType() == 10)
      {
        for (Surface surface : scheme.getSurfaces())
        {
          if ((surface.getLink() != null)
            && (surface.getStatus() == SbugsStatus.CONFLICT))
          {
            surface.copyLink();
          }
        }
      }
      scheme.updateStatus();
    }
    return nDeleted;
  }

    /**
     * Observer callback for any listed scheme. Rebuilding the table clears the selection, so the
     * selected row is saved as a model index first and converted back to a view index afterwards.
     * This keeps the same scheme selected even if sorting moves its row.
     */
    @Override
  public void update(Observable o, Object arg)
  //------------------------------------------
  {
    int row = jTableMatchIGD.getSelectedRow();
    int modelRow = jTableMatchIGD.convertRowIndexToModel(row);
    model.fireTableDataChanged();
    // Skips the restore when no row was selected beforehand.
    if (modelRow > -1)
    {
      row = jTableMatchIGD.convertRowIndexToView(modelRow);
      jTableMatchIGD.setRowSelectionInterval(row, row);
    }
  }

  /**
   * For each non-10 scheme, each linked unit in CONFLICT status copies its link. If the linked
   * name differs from the unit's name beyond case, the informal names on zone ends that carry this
   * unit's ID and exactly this unit's name are first rewritten to the linked name. Returns the
   * number of zones touched; a zone changed at both ends counts once.
   */
  private int saveUnits() throws SQLException, SBException
  //---------------------------------------------------------
  {
    int nUpdated = 0;
    for (IGDScheme scheme : model.list)
    {
      if (scheme.getIGDType() == 10)
      {
        continue;
      }
      for (IGDUnitBase unit : scheme.getUnitBases())
      {
        if ((unit.getLink() != null)
          && (unit.getStatus() == SbugsStatus.CONFLICT))
        {
          // Names that differ only in case do not trigger renaming. For example, "Xa" linked to
          // "XA" skips the zone pass, but copyLink below still runs for it.
          if (!unit.getName().equalsIgnoreCase(unit.getLink().getName()))
          {
            Iterator<Well> pit = ws.getWellIterator();
            while (pit.hasNext())
            {
              Well well = pit.next();
              Iterator<WellInterp> wit = well.getInterpIterator();
              while (wit.hasNext())
              {
                WellInterp interp = wit.next();
                for (IGDIntervalZone zone : interp.getIGDList(scheme.getIGDType(), scheme.getID()))
                {
                  boolean updated = false;
                  // An end is rewritten only when both its ID and its informal text match the
                  // unit. An end whose text was edited by hand keeps that text.
                  if ((zone.getUppZone() == unit.getUnitID()) && zone.getUppInf().equals(unit.getName()))
                  {
                    zone.setUppInf(unit.getLink().getName());
                    updated = true;
                  }
                  if ((zone.getLowZone() == unit.getUnitID()) && zone.getLowInf().equals(unit.getName()))
                  {
                    zone.setLowInf(unit.getLink().getName());
                    updated = true;
                  }
                  if (updated)
                  {
                    nUpdated++;
                  }
                }
              }
            }
          }
          // Runs for every conflicting linked unit, whether or not any zones were renamed above.
          unit.copyLink();
        }
      }
      scheme.updateStatus();
    }
    return nUpdated;
  }

  /**
   * Compares each zone's hierarchy with the hierarchy of the database unit linked at each of its
   * ends. With assign false it only counts ends that match and ends that differ. With assign true
   * it sets the zone's hierarchy and leaves the counts at 0. The lower end is handled first, so
   * when both ends are linked with different levels, the upper end's level is the one kept.
   */
  private HierReassign assignDbHier(boolean assign) throws SQLException, SBException
  //-----------------------------------------------------------------------------------
  {
    HierReassign h = new HierReassign();
    h.nNotMatchingScheme = 0;
    h.nMatchingScheme = 0;
    for (int igdType : igdTypes)
    {
      // Type 10 has no interval zones, so it is skipped.
      if (igdType == 10)
      {
        continue;
      }
      Iterator<Well> it = ws.getWellIterator();
      while (it.hasNext())
      {
        Well well = it.next();
        Iterator<WellInterp> iit = well.getInterpIterator();
        while (iit.hasNext())
        {
          WellInterp interp = iit.next();
          // Takes all zones of the type, without a scheme filter, so zones of workspace schemes
          // outside the table are also checked and changed.
          List<IGDIntervalZone> igdList = interp.getIGDList(igdType);
          for (IGDIntervalZone zone : igdList)
          {
            // A zone with no scheme ID has no unit to compare against.
            if (zone.getSchID() > 0)
            {
              IGDScheme scheme = ws.getIGDScheme(zone.getSchID());
              int lowUnit = zone.getLowZone();
              // The lower end is skipped when it names the same unit as the upper end. Example:
              // lower and upper both 5, so only the upper check runs and the zone counts once.
              if ((lowUnit > 0) && (lowUnit != zone.getUppZone()))
              {
                IGDUnitBase unit = scheme.findUnitBase(lowUnit);
                if ((unit != null) && (unit.getLink() != null))
                {
                  if (unit.getLink().getHier() != zone.getHier())
                  {
                    if (assign)
                    {
                      zone.setHier(unit.getLink().getHier());
                    } else
                    {
                      h.nNotMatchingScheme++;
                    }
                  } else
                  {
                    h.nMatchingScheme++;
                  }
                }
              }
              int uppUnit = zone.getUppZone();
              if (uppUnit > 0)
              {
                IGDUnitBase unit = scheme.findUnitBase(uppUnit);
                if ((unit != null) && (unit.getLink() != null))
                {
                  if (unit.getLink().getHier() != zone.getHier())
                  {
                    if (assign)
                    {
                      zone.setHier(unit.getLink().getHier());
                    } else
                    {
                      h.nNotMatchingScheme++;
                    }
                  } else
                  {
                    h.nMatchingScheme++;
                  }
                }
              }
            }
          }
        }
      }
    }
    return h;
  }

  /**
   * Tries to resolve informal zone ends, meaning those with a name but unit ID 0, against the
   * linked database scheme of each non-10 listed scheme. A name is looked up whole first, then
   * word by word on spaces, and the first hit wins. With doIt false nothing is changed and the
   * count is a preview. Each zone counts at most once, even when both of its ends resolve. Every
   * scheme must already have a link.
   */
  private int linkInformals(boolean doIt) throws SQLException, SBException
  //----------------------------------------------------------------------
  {
    int added = 0;
    for (IGDScheme scheme : model.list)
    {
      if (scheme.getIGDType() == 10)
      {
        continue;
      }
      for (IGDIntervalZone informal : getInformals(scheme))
      {
        IGDUnitBase linkUnit = null;
        // Unit ID 0 together with non-empty text marks the upper end as informal.
        if ((informal.getUppZone() == 0) && (informal.getUppInf() != null) && !informal.getUppInf().isEmpty())
        {
          linkUnit = scheme.getLink().findUnitBase(informal.getUppInf());
          // Fallback for multi-word names. For example, "Upper Foo Member" tries "Upper", then
          // "Foo", then "Member", and stops at the first word that names a unit in the linked
          // scheme.
          if ((linkUnit == null) && (informal.getUppInf().split(" ").length > 1))
          {
            for (String split : informal.getUppInf().split(" "))
            {
              linkUnit = scheme.getLink().findUnitBase(split);
              if (linkUnit != null)
              {
                break;
              }
            }
          }
          if (linkUnit != null)
          {
            if (doIt)
            {
              // Looks for a workspace unit with the database unit's name. If there is none, the
              // database unit is copied into the workspace scheme and linked straight back to its
              // source.
              IGDUnitBase wsUnit = scheme.findUnitBase(linkUnit.getName());
              if (wsUnit == null)
              {
                try
                {
                  wsUnit = scheme.addUnit(IGDUnitBase.Builder.copyOf(linkUnit, ws));
                  wsUnit.setLink(linkUnit, null);
                } catch (InvalidFieldException ife)
                {
                  // If the copy fails, wsUnit stays null, so the zone is left unchanged even
                  // though it is still counted below.
                  ife.printStackTrace();
                }
              }
              if (wsUnit != null)
              {
                informal.setUppZone(wsUnit.getUnitID());
                // The zone takes the new unit's hierarchy when the other end is unset or not in the
                // scheme, or when the other end's unit has a lower hierarchy value. The zone ends
                // up with the larger of the two.
                if ((informal.getLowZone() == 0) || (scheme.findUnitBase(informal.getLowZone()) == null)
                  || ((scheme.findUnitBase(informal.getLowZone()).getHier() < wsUnit.getHier())))
                {
                  informal.setHier(wsUnit.getHier());
                }
                // Only the case is normalised. For example, "foo" becomes "Foo" when the unit is
                // "Foo", while any other spelling is left as typed.
                if (informal.getUppInf().equalsIgnoreCase(wsUnit.getName()) && !informal.getUppInf().equals(wsUnit.getName()))
                {
                  informal.setUppInf(wsUnit.getName());
                }
              }
            }
            added++;
          }
        }
        if ((informal.getLowZone() == 0) && (informal.getLowInf() != null) && !informal.getLowInf().isEmpty())
        {
          // Records whether the upper end resolved, before linkUnit is reused for the lower end,
          // so that a zone resolving at both ends is counted only once.
          boolean addedUpper = (linkUnit != null);
          linkUnit = scheme.getLink().findUnitBase(informal.getLowInf());
          if ((linkUnit == null) && (informal.getLowInf().split(" ").length > 1))
          {
            for (String split : informal.getLowInf().split(" "))
            {
              linkUnit = scheme.getLink().findUnitBase(split);
              if (linkUnit != null)
              {
                break;
              }
            }
          }
          if (linkUnit != null)
          {
            if (doIt)
            {
              IGDUnitBase wsUnit = scheme.findUnitBase(linkUnit.getName());
              if (wsUnit == null)
              {
                try
                {
                  wsUnit = scheme.addUnit(IGDUnitBase.Builder.copyOf(linkUnit, ws));
                  wsUnit.setLink(linkUnit, null);
                } catch (InvalidFieldException ife)
                {
                  ife.printStackTrace();
                }
              }
              if (wsUnit != null)
              {
                informal.setLowZone(wsUnit.getUnitID());
                // The same hierarchy rule as for the upper end, with the ends swapped. Example: a
                // new lower unit at level 4 and an upper unit at level 2 give 2 < 4, so the zone
                // takes level 4.
                if ((informal.getUppZone() == 0)
                  || (scheme.findUnitBase(informal.getUppZone()) == null)
                  || ((scheme.findUnitBase(informal.getUppZone()).getHier() < wsUnit.getHier())))
                {
                  informal.setHier(wsUnit.getHier());
                }
                if (informal.getLowInf().equalsIgnoreCase(wsUnit.getName()) && !informal.getLowInf().equals(wsUnit.getName()))
                {
                  informal.setLowInf(wsUnit.getName());
                }
              }
            }
            if (!addedUpper)
            {
              added++;
            }
          }
        }
      }
    }
    return added;
  }

    /**
     * A double click opens the scheme selector. Either way the lower pane is then rebuilt for the
     * clicked row.
     */
    private void jTableMatchIGDMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_jTableMatchIGDMouseClicked
  //----------------------------------------------------------------------
    {//GEN-HEADEREND:event_jTableMatchIGDMouseClicked
      if (evt.getClickCount() > 1)
      {
        jButtonSelectSchemeActionPerformed(null);
      }
      setTable();
    }//GEN-LAST:event_jTableMatchIGDMouseClicked

  /**
   * Rebuilds the lower pane for the selected scheme. For type 10 it shows the surfaces table, for
   * any other type the units table, and it reloads that table's data and combo box.
   */
  private void setTable()
  //---------------------
  {
    // Reads the selection directly, so callers are expected to have exactly one row selected.
    IGDScheme scheme = model.list.get(jTableMatchIGD.convertRowIndexToModel(jTableMatchIGD.getSelectedRow()));
    try
    {
      if (scheme.getIGDType() == 10)
      {
        // The tables are swapped only when the other table is currently shown. A repeated
        // selection of the same kind reuses the table already in place.
        if (jScrollPane1.getViewport().getView() == tableUnits)
        {
          jScrollPane1.remove(tableUnits);
          jScrollPane1.add(tableSurfaces);
          jScrollPane1.setViewportView(tableSurfaces);
        }
        modelSurfaces.setSurfaces(scheme, ws);
        fillSurfaceCombo(scheme);
        modelSurfaces.fireTableDataChanged();
      } else
      {
        if (jScrollPane1.getViewport().getView() == tableSurfaces)
        {
          jScrollPane1.remove(tableSurfaces);
          jScrollPane1.add(tableUnits);
          jScrollPane1.setViewportView(tableUnits);
        }
        // Set up again for every selection, because the setup takes the scheme's IGD type.
        modelUnits.setUpTable(tableUnits, scheme.getIGDType(), unitsComboBox);
        modelUnits.setUnits(this, scheme, ws);
        fillUnitsCombo(scheme);
        modelUnits.fireTableDataChanged();
      }
    } catch (SBException | SQLException e)
    {
      FrameRensaza.showStackError("Error", e, db);
    } catch (RuntimeException re)
    {
      StackError.showStackError("", re);
    }
  }

  /**
   * Refills the surface choices. Without a link, the combo stays empty. With a link, a leading
   * null entry comes before the linked scheme's surfaces.
   */
  private void fillSurfaceCombo(IGDScheme scheme) throws SQLException, SBException
  //---------------------------------------------------------------------------
  {
    // Old items are removed first, so the choices from the previously selected scheme never mix
    // with the new ones.
    surfaceComboBox.removeAllItems();
    if (scheme.getLink() != null)
    {
      surfaceComboBox.addItem(null);
      for (Surface surface : scheme.getLink().getSurfaces())
      {
        surfaceComboBox.addItem(surface);
      }
    }
  }

  private void fillUnitsCombo(IGDScheme scheme) throws SQLException, SBException
  //----------------------------------------------------------------------------
  {
    unitsComboBox.removeAllItems();
    if (scheme.getLink() != null)
    {
      unitsComboBox.addItem(null);
      for (IGDUnitBase unit : scheme.getLink().getUnitBases())
      {
        unitsComboBox.addItem(unit);
      }
    }
  }

    /**
     * Rematches every member of the selected scheme through DialogMatchIGDScheme. A member counts
     * as manually linked when its link's name differs from its own name ignoring case. If there
     * are any, the user must confirm before those links are reset. The counting reads the lower
     * table's current data, which setTable loaded for the selected row.
     */
    private void jButtonMatchSchemeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonMatchSchemeActionPerformed
    //-------------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonMatchSchemeActionPerformed
      if (jTableMatchIGD.getSelectedRowCount() != 1)
      {
        JOptionPane.showMessageDialog(this, "No scheme selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
      }
      IGDScheme scheme = model.list.get(jTableMatchIGD.convertRowIndexToModel(jTableMatchIGD.getSelectedRow()));
      int n = 0;
      if (scheme.getIGDType() == 10)
      {
        for (Surface surface : modelSurfaces.surfaces)
        {
          if ((surface.getLink() != null) && !surface.getLink().getName().equalsIgnoreCase(surface.getName()))
          {
            n++;
          }
        }
      } else
      {
        for (IGDUnitBase u : modelUnits.getList())
        {
          if ((u.getLink() != null) && !u.getLink().getName().equalsIgnoreCase(u.getName()))
          {
            n++;
          }
        }
      }
      if (n > 0)
      {
        String msg = "There are " + n + " workspace " + ((scheme.getIGDType() == 10) ? "surfaces" : "units")
          + " which have been manually linked.";
        msg += "\nThese links will be reset. Continue?";
        if (JOptionPane.showConfirmDialog(this, msg, "Match Schemes", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
        {
          return;
        }
      }
      try
      {
        // The status is refreshed before the match dialog opens, so the dialog starts from current
        // values.
        scheme.updateStatus();
        DialogMatchIGDScheme dialog = new DialogMatchIGDScheme(this, true, scheme, db, false);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // After the dialog closes, the combo, the lower table and the scheme table are refreshed,
        // because links may have changed.
        if (scheme.getIGDType() == 10)
        {
          fillSurfaceCombo(scheme);
          modelSurfaces.fireTableDataChanged();
        } else
        {
          fillUnitsCombo(scheme);
          modelUnits.fireTableDataChanged();
        }
        model.fireTableDataChanged();
      } catch (SQLException | SBException sql)
      {
        FrameRensaza.showStackError("SQL Error", sql, db);
      } catch (RuntimeException re)
      {
        StackError.showStackError("", re);
      }
    }//GEN-LAST:event_jButtonMatchSchemeActionPerformed

    /**
     * Lets the user pick a database scheme of the same type. A choice that is not already the
     * linked object gets its units loaded and becomes the link. The lower pane is then rebuilt;
     * for type 10 the surfaces are linked as well. The row is selected again at the end, because
     * the table refresh clears the selection.
     */
    private void jButtonSelectSchemeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSelectSchemeActionPerformed
    //--------------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonSelectSchemeActionPerformed
      if (jTableMatchIGD.getSelectedRowCount() != 1)
      {
        JOptionPane.showMessageDialog(this, "Choose a scheme from the workspace list", this.getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
      }
      try
      {

        // The view index is kept so that the same row can be selected again after the refresh.
        int row = jTableMatchIGD.getSelectedRow();
        IGDScheme scheme = model.list.get(jTableMatchIGD.convertRowIndexToModel(row));
        DialogSelectScheme dialog = new DialogSelectScheme(this, true, db, scheme.getIGDType(), null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.selection != null)
        {
          IGDScheme origLink = scheme.getLink();
          // This is a reference comparison. Choosing the scheme that is already linked changes
          // nothing, but the row is still selected again.
          if (dialog.selection != origLink)
          {
            dialog.selection.loadUnits();
            scheme.setLink(dialog.selection);
            setTable();
            if (scheme.getIGDType() == 10)
            {
              modelSurfaces.linkSurfaces(scheme);
              fillSurfaceCombo(scheme);
            } else
            {
              // Relies on setTable having just loaded this scheme into modelUnits. The check runs
              // only when assertions are enabled.
              assert scheme == modelUnits.scheme;
              fillUnitsCombo(scheme);
            }
            model.fireTableDataChanged();
          }
          jTableMatchIGD.setRowSelectionInterval(row, row);
        }
      } catch (SBException | SQLException e)
      {
        FrameRensaza.showStackError("Error", e, db);
      } catch (RuntimeException re)
      {
        StackError.showStackError("", re);
      }
    }//GEN-LAST:event_jButtonSelectSchemeActionPerformed

    private void jTableMatchIGDKeyReleased(java.awt.event.KeyEvent evt)//GEN-FIRST:event_jTableMatchIGDKeyReleased
    //------------------------------------------------------------------
    {//GEN-HEADEREND:event_jTableMatchIGDKeyReleased
      // Key navigation refreshes the lower pane only for a single selection; multi-row selections
      // used by Exclude leave it as it is.
      if (jTableMatchIGD.getSelectedRowCount() != 1)
      {
        return;
      }
      setTable();
    }//GEN-LAST:event_jTableMatchIGDKeyReleased

    /**
     * Opens DialogIGDScheme so the selected workspace scheme can be created in the database. On
     * OK, the new database scheme becomes its link and the lower pane and its combo are rebuilt.
     */
    private void jButtonAddSchemeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonAddSchemeActionPerformed
    //---------------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonAddSchemeActionPerformed
      if (jTableMatchIGD.getSelectedRowCount() != 1)
      {
        JOptionPane.showMessageDialog(this, "No scheme selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
      }
      IGDScheme scheme = model.list.get(jTableMatchIGD.convertRowIndexToModel(jTableMatchIGD.getSelectedRow()));
      try
      {
        DialogIGDScheme dialog = new DialogIGDScheme(this, true, db, scheme, scheme.getIGDType(), null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK())
        {
          scheme.setLink(dialog.getSchemeAdded());
          setTable();
          if (scheme.getIGDType() == 10)
          {
            modelSurfaces.linkSurfaces(scheme);
            fillSurfaceCombo(scheme);
          } else
          {
            assert scheme == modelUnits.scheme;
            fillUnitsCombo(scheme);
          }
          model.fireTableDataChanged();
        }
      } catch (SBException sbe)
      {
        StackError.showStackError("Error", sbe);
      } catch (SQLException sql)
      {
        FrameRensaza.showStackError("SQL Error", sql, db);
      } catch (RuntimeException re)
      {
        StackError.showStackError("", re);
      }
    }//GEN-LAST:event_jButtonAddSchemeActionPerformed

    /**
     * Links every unlinked workspace scheme of the four types to a database scheme of the same
     * type whose name is equal ignoring case. It works from ws.getIGDSchemes, not model.list, and
     * does not consult hasIGD. When several database schemes have such a name, each is linked in
     * turn and the last one stays.
     */
    private void jButtonMatchAllActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonMatchAllActionPerformed
    //-------------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonMatchAllActionPerformed
      try
      {
        for (int igdType : igdTypes)
        {
          Iterator<IGDScheme> its = ws.getIGDSchemes(igdType, true).iterator();
          while (its.hasNext())
          {
            IGDScheme scheme = its.next();
            // Schemes that already have a link are skipped, so earlier manual choices survive.
            if (scheme.getLink() == null)
            {
              Iterator<IGDScheme> itdb = db.getIGDSchemes(igdType, true).iterator();
              while (itdb.hasNext())
              {
                IGDScheme dbScheme = itdb.next();
                if (dbScheme.getName().equalsIgnoreCase(scheme.getName()))
                {
                  // Units are loaded before setLink, the same order used in the Select Scheme
                  // handler.
                  dbScheme.loadUnits();
                  scheme.setLink(dbScheme);
                  // Each match loads the scheme into the matching lower model, so after the loop
                  // those models hold the last scheme matched of each kind, not the selected row.
                  if (igdType == 10)
                  {
                    modelSurfaces.setSurfaces(scheme, ws);
                    modelSurfaces.linkSurfaces(scheme);
                  } else
                  {
                    modelUnits.setUnits(this, scheme, ws);
                    assert modelUnits.scheme == scheme;
                  }
                }
              }
            }
          }
        }
        modelSurfaces.fireTableDataChanged();
        modelUnits.fireTableDataChanged();
        model.fireTableDataChanged();
      } catch (SBException | SQLException ex)
      {
        FrameRensaza.showStackError("Error", ex, db);
      } catch (RuntimeException re)
      {
        StackError.showStackError("", re);
      }
    }//GEN-LAST:event_jButtonMatchAllActionPerformed

    /**
     * Turns the selected interval scheme into a sequence scheme. The old scheme is unlinked and
     * deleted from the workspace, and a sequence copy is added. In every interpretation, each zone
     * of the old type whose scheme ID equals the new scheme's ID becomes up to two picks and is
     * then removed. The upper table swaps in the new scheme only when at least one pick was
     * created or failed.
     */
    private void jButtonCreatePicksActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCreatePicksActionPerformed
    //-----------------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonCreatePicksActionPerformed
      if (jTableMatchIGD.getSelectedRowCount() != 1)
      {
        JOptionPane.showMessageDialog(this, "No scheme selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
      }
      int row = jTableMatchIGD.getSelectedRow();
      // Looked up again from the current selection; row keeps the view index for selecting the row
      // again later.
      IGDScheme oldScheme = model.list.get(jTableMatchIGD.convertRowIndexToModel(jTableMatchIGD.getSelectedRow()));
      String msg = "This option will change the selected scheme to a sequence scheme, and a series of surfaces and picks will replace the intervals in the workspace.\n"
        + "Where the interval has a sample range, the top sample will be used as the picked sample.\nContinue?";
      if (JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
      {
        return;
      }
      try
      {
        // Unlinked and refreshed before deletion, so the old scheme no longer carries a database
        // link.
        oldScheme.setLink(null);
        oldScheme.updateStatus();
        ws.deleteIGDScheme(oldScheme);
        IGDScheme scheme = IGDScheme.copyToSequence(ws, oldScheme);
        ws.addIGDScheme(scheme);
        int nPicks = 0;
        int nonInserts = 0;
        Iterator<Well> it = ws.getWellIterator();
        while (it.hasNext())
        {
          WsWell well = (WsWell) it.next();
          Iterator<WellInterp> iit = well.getInterpIterator();
          while (iit.hasNext())
          {
            WellInterp interp = iit.next();
            // Zones are filtered by the new scheme's ID below, so only zones whose ID equals the
            // sequence copy's ID are converted.
            List<IGDIntervalZone> igdList = interp.getIGDList(oldScheme.getIGDType());
            Iterator<IGDIntervalZone> it2 = igdList.iterator();
            while (it2.hasNext())
            {
              IGDIntervalZone zone = it2.next();
              if (zone.getSchID() == scheme.getID())
              {
                int lowUnit = zone.getLowZone();
                // The lower end gets its own pick only when it names a different unit from the
                // upper end. Example: upper 7 "A" and lower 9 "B" give "B" at the base sample and
                // "A" at the top sample, while upper = lower = 7 gives one pick.
                if ((lowUnit > 0) && (lowUnit != zone.getUppZone()))
                {
                  System.out.println("Need to create lower pick for: " + zone.getLowInf());
                  IGDUnitBase unit = scheme.findUnitBase(lowUnit);
                  // An existing surface of the same name and type is reused, so zones in many
                  // wells that share a unit name all point to one surface.
                  Surface surface = scheme.getSurface(zone.getLowInf(), Surface.SurfaceType.MFS);
                  try
                  {
                    if (surface == null)
                    {
                      // A new surface takes its age from the unit's lower age, or 0 when the unit
                      // or that age is missing. Its type is parsed from the name, with the type
                      // given here as the default.
                      surface = scheme.addSurface(new Surface.Builder(scheme.getDatabase())
                        .name(zone.getLowInf())
                        .age(unit != null && unit.getLage() != null ? unit.getLage().doubleValue() : 0)
                        .type(Surface.SurfaceType.parseType(zone.getLowInf(), Surface.SurfaceType.MFS)));
                    }
                    interp.addSQPick(well, zone.getBaseSample(), surface, zone.getLowInf(), zone.getQLzone(), zone.getBaseBndInt());
                    nPicks++;
                  } catch (InvalidFieldException se)
                  {
                    // A failed insert is counted and logged to the console, and the zone is
                    // removed below anyway.
                    System.out.println("Non-insertion of: " + zone.getLowInf() + ": " + se.getMessage());
                    nonInserts++;
                  }
                }
                int uppUnit = zone.getUppZone();
                if (uppUnit > 0)
                {
                  IGDUnitBase unit = scheme.findUnitBase(uppUnit);
                  Surface surface = scheme.getSurface(zone.getUppInf(), Surface.SurfaceType.MFS);
                  try
                  {
                    if (surface == null)
                    {
                      // The upper end uses the unit's upper age, which mirrors the lower end's use
                      // of the lower age.
                      surface = scheme.addSurface(new Surface.Builder(scheme.getDatabase())
                        .name(zone.getUppInf())
                        .age(unit != null && unit.getUage() != null ? unit.getUage().doubleValue() : 0)
                        .type(Surface.SurfaceType.parseType(zone.getUppInf(), Surface.SurfaceType.MFS)));
                    }
                    interp.addSQPick(well, zone.getTopSample(), surface, zone.getUppInf(), zone.getQUzone(), zone.getTopBndInt());
                    nPicks++;
                  } catch (InvalidFieldException se)
                  {
                    System.out.println("Non-insertion of: " + zone.getUppInf() + ": " + se.getMessage());
                    nonInserts++;
                  }

                }
                // Removal goes through the iterator, because this loop is still iterating igdList.
                it2.remove();
              }
            }
            // After the interpretation's picks are added, their status is recomputed against the
            // data monitor for type 14 and the well's units.
            interp.updateSQPickStatus(well.getMonitor(interp.getHeader().getInterpID(), 14), well, well.getWellUnits());
          }
        }
        msg = "Number of picks created: " + nPicks;
        if (nonInserts > 0)
        {
          msg += "\nNumber of non-inserts (due to overlaps or other errors: " + nonInserts;
        }
        JOptionPane.showMessageDialog(this, msg, this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        if ((nPicks > 0) || (nonInserts > 0))
        {
          // The new scheme is appended at the end, so the row selected next is the old view index,
          // which may now hold a different scheme.
          model.list.remove(oldScheme);
          model.list.add(scheme);
          model.fireTableDataChanged();
          jTableMatchIGD.setRowSelectionInterval(row, row);
          setTable();
          // Data type 14 is added to the organiser only once.
          if (!frameOrganiser.dataTypes.contains(14))
          {
            frameOrganiser.dataTypes.add(14);
          }
          if (model.list.isEmpty())
          {
            dispose();
          }
        }
      } catch (SQLException | SBException | SBPermissionException | RuntimeException e)
      {
        SbugsExceptionHandler.showStackError(e, this);
      }
    }//GEN-LAST:event_jButtonCreatePicksActionPerformed

    /**
     * Asks the selected scheme for database schemes that match it, and shows them in
     * DialogMatchIGDSuggestions. For non-10 types, the informal zones are passed too, along with
     * their count. The handling of a choice mirrors the Select Scheme handler.
     */
    private void jButtonFindSchemeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonFindSchemeActionPerformed
    //-----------------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonFindSchemeActionPerformed
      if (jTableMatchIGD.getSelectedRowCount() != 1)
      {
        JOptionPane.showMessageDialog(this, "No scheme selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
      }
      int row = jTableMatchIGD.getSelectedRow();
      IGDScheme scheme = model.list.get(jTableMatchIGD.convertRowIndexToModel(row));
      try
      {
        if (scheme.getIGDType() == 10)
        {
          List<IGDScheme.MatchSchemes> matches = scheme.findMatches(db);
          if ((matches != null) && !matches.isEmpty())
          {
            DialogMatchIGDSuggestions dialog = new DialogMatchIGDSuggestions(this, true, matches, 0);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null)
            {
              IGDScheme origLink = scheme.getLink();
              if (dialog.selection != origLink)
              {
                scheme.setLink(dialog.selection);
                setTable();
                modelSurfaces.linkSurfaces(scheme);
                fillSurfaceCombo(scheme);
                model.fireTableDataChanged();
              }
              jTableMatchIGD.setRowSelectionInterval(row, row);
            }
          } else
          {
            JOptionPane.showMessageDialog(this, "There are no schemes of the type which contain any units with matching names", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
          }
        } else
        {
          // Only interval schemes contribute informal zones to the search. Sequence schemes match
          // on their surfaces alone, and 0 is passed as the informal count.
          List<IGDIntervalZone> informals = getInformals(scheme);
          List<IGDScheme.MatchSchemes> matches = scheme.findMatches(db, informals);
          if ((matches != null) && !matches.isEmpty())
          {
            DialogMatchIGDSuggestions dialog = new DialogMatchIGDSuggestions(this, true, matches, informals.size());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null)
            {
              IGDScheme origLink = scheme.getLink();
              if (dialog.selection != origLink)
              {
                scheme.setLink(dialog.selection);
                setTable();
                assert modelUnits.scheme == scheme;
                fillUnitsCombo(scheme);
                model.fireTableDataChanged();
              }
              jTableMatchIGD.setRowSelectionInterval(row, row);
            }
          } else
          {
            JOptionPane.showMessageDialog(this, "There are no schemes of the type which contain any units with matching names", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
          }
        }
      } catch (SQLException | SBException e)
      {
        FrameRensaza.showStackError("SQL Error", e, db);
      } catch (RuntimeException re)
      {
        StackError.showStackError("", re);
      }
    }//GEN-LAST:event_jButtonFindSchemeActionPerformed

    /**
     * Opens DialogMatchIGDWellUnits to move units and intervals between schemes. On OK, the scheme
     * list is rebuilt from scratch and the units table is emptied. The hasIGD flags are not
     * recomputed, so only the types found at construction are listed.
     */
    private void jButtonShowInformalActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonShowInformalActionPerformed
    //-----------------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonShowInformalActionPerformed
      if (jTableMatchIGD.getSelectedRowCount() != 1)
      {
        JOptionPane.showMessageDialog(this, "No scheme selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
      }
      IGDScheme scheme = model.list.get(jTableMatchIGD.convertRowIndexToModel(jTableMatchIGD.getSelectedRow()));
      try
      {
        // A sequence scheme has no informal terms to reassign, so only a message is shown.
        if (scheme.getIGDType() == 10)
        {
          JOptionPane.showMessageDialog(this, "You can't have informal picks in sequence schemes.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);

        } else
        {
          DialogMatchIGDWellUnits dialog = new DialogMatchIGDWellUnits(this, true, ws, db, scheme);
          dialog.setLocationRelativeTo(this);
          dialog.setVisible(true);
          if (dialog.isOK)
          {
            // Cleared first, because initSchemes appends to the list.
            model.list.clear();
            initSchemes();
            modelUnits.clearData();
            modelUnits.fireTableDataChanged();
          }
        }
      } catch (SQLException sql)
      {
        FrameRensaza.showStackError("SQL Error", sql, db);
      } catch (SBException sbe)
      {
        StackError.showStackError("Error", sbe);
      } catch (RuntimeException re)
      {
        StackError.showStackError("", re);
      }
    }//GEN-LAST:event_jButtonShowInformalActionPerformed

    /**
     * Removes one or more selected schemes, with all their picks or zones, from the workspace and
     * from the table. The rows are turned into scheme references before anything is removed,
     * because removing from model.list would shift the indexes of the remaining rows.
     */
    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonExcludeActionPerformed
    //-------------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonExcludeActionPerformed
      if (jTableMatchIGD.getSelectedRowCount() < 1)
      {
        JOptionPane.showMessageDialog(this, "No scheme selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
      }
      List<IGDScheme> schemesToExclude = new LinkedList<>();
      for (int row : jTableMatchIGD.getSelectedRows())
      {
        IGDScheme scheme = model.list.get(jTableMatchIGD.convertRowIndexToModel(row));
        schemesToExclude.add(scheme);
      }
      try
      {
        boolean yesForAll = false;
        for (IGDScheme scheme : schemesToExclude)
        {
          if (!yesForAll)
          {
            String[] buttons =
            {
              "Yes", "Yes to all", "No"
            };
            // Returns the button index: 0 for Yes, 1 for Yes to all, 2 for No, or CLOSED_OPTION
            // when the dialog is closed. "Yes to all" is the default button.
            int opt = JOptionPane.showOptionDialog(this, "Exclude '"
              + scheme.toString() + "' and all associated intervals/picks (formal and informal) from the workspace?", this.getTitle(),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
              null, buttons, buttons[1]);
            // A skipped scheme stays in the workspace, and the next scheme is asked about as
            // usual.
            if ((opt == 2) || (opt == JOptionPane.CLOSED_OPTION)) // "No" or closed
            {
              continue;
            } else if (opt == 1) // "Yes to all"
            {
              yesForAll = true;
            }
          }
          Iterator<Well> it = ws.getWellIterator();
          while (it.hasNext())
          {
            WsWell well = (WsWell) it.next();
            Iterator<WellInterp> iit = well.getInterpIterator();
            while (iit.hasNext())
            {
              WellInterp wellInterp = iit.next();
              // Picks belong to a scheme through their surface's scheme ID, while zones carry the
              // scheme ID directly.
              if (scheme.getIGDType() == 10)
              {
                Iterator<SQPick> list = wellInterp.getSQPicks().iterator();
                while (list.hasNext())
                {
                  SQPick pick = list.next();
                  if (pick.getSurface().getSchID() == scheme.getID())
                  {
                    list.remove();
                  }
                }
              } else
              {
                Iterator<IGDIntervalZone> list = wellInterp.getIGDList(scheme.getIGDType()).iterator();
                while (list.hasNext())
                {
                  IGDIntervalZone zone = list.next();
                  if (zone.getSchID() == scheme.getID())
                  {
                    list.remove();
                  }
                }
              }
              // Resets the data monitors for the data type of this IGD type, plus type 14 for
              // sequence schemes, which matches the type registered by Create Picks.
              java.util.HashSet<Integer> dType = new java.util.HashSet<>();
              dType.add(IGDInterval.igdType2dType(scheme.getIGDType()));
              if (scheme.getIGDType() == 10)
              {
                dType.add(14);
              }
              well.resetInterpDataMonitors(dType, wellInterp.getHeader().getInterpID());
            }
          }
          // The scheme is deleted from the workspace only after all of its data has been removed
          // from every interpretation.
          ws.deleteIGDScheme(scheme);
          model.list.remove(scheme);
        }
        // Both lower tables are emptied, because they may still show a scheme that was just
        // excluded.
        if (modelUnits.getList() != null)
        {
          modelUnits.getList().clear();
          modelUnits.fireTableDataChanged();
        }
        if (modelSurfaces.surfaces != null)
        {
          modelSurfaces.surfaces.clear();
          modelSurfaces.fireTableDataChanged();
          model.fireTableDataChanged();
        }
      } catch (SQLException sql)
      {
        FrameRensaza.showStackError("SQL Error", sql, db);
      } catch (SBException sbe)
      {
        StackError.showStackError("Error", sbe);
      } catch (RuntimeException re)
      {
        StackError.showStackError("", re);
      }
    }//GEN-LAST:event_jButtonExcludeActionPerformed

    /**
     * Opens DialogSwitchIGDterms on the workspace. On OK, the lower pane is rebuilt when a row is
     * selected, so that changed terms appear.
     */
    private void jButtonSwitchTermsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSwitchTermsActionPerformed
    //------------------------------------------------------------------------------
    {//GEN-HEADEREND:event_jButtonSwitchTermsActionPerformed
      DialogSwitchIGDterms dialog = new DialogSwitchIGDterms(this, true, ws);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      if (dialog.isOK)
      {
        if (jTableMatchIGD.getSelectedRow() >= 0)
        {
          setTable();
        }
      }
    }//GEN-LAST:event_jButtonSwitchTermsActionPerformed

  /**
   * Collects the zones of this scheme's type and ID in which either end has non-empty informal
   * text but unit ID 0. Example: upper "Foo" with ID 0 and lower ID 12 is included; both ends with
   * IDs above 0 is not. A null zone list for an interpretation is skipped.
   */
  private List<IGDIntervalZone> getInformals(IGDScheme scheme) throws SQLException, SBException
  //--------------------------------------------------------------------------------------------
  {
    List<IGDIntervalZone> informals = new LinkedList<>();
    Iterator<Well> wells = ws.getWellIterator();
    while (wells.hasNext())
    {
      Well well = wells.next();
      Iterator<WellInterp> it = well.getInterpIterator();
      while (it.hasNext())
      {
        WellInterp wellInterp = it.next();
        List<IGDIntervalZone> zones = wellInterp.getIGDList(scheme.getIGDType(), scheme.getID());
        if (zones != null)
        {
          for (IGDIntervalZone zone : zones)
          {
            if (((zone.getUppInf() != null) && (zone.getUppInf().length() > 0) && (zone.getUppZone() == 0))
              || ((zone.getLowInf() != null) && (zone.getLowInf().length() > 0) && zone.getLowZone() == 0))
            {
              informals.add(zone);
            }
          }
        }
      }
    }
    return informals;
  }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddScheme;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonCreatePicks;
    private javax.swing.JButton jButtonExclude;
    private javax.swing.JButton jButtonFindScheme;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonMatchAll;
    private javax.swing.JButton jButtonMatchScheme;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonSelectScheme;
    private javax.swing.JButton jButtonShowInformal;
    private javax.swing.JButton jButtonSwitchTerms;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    /**
     * Lower pane of the split. Its view is replaced by setTable as the selected scheme's type
     * changes.
     */
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    /**
     * Upper table of workspace schemes, backed by model; its selection drives every button that
     * works on one scheme.
     */
    private javax.swing.JTable jTableMatchIGD;
    // End of variables declaration//GEN-END:variables


}
