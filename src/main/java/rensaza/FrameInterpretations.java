/*
 * Runs the window that shows well interpretations as internal frames on a desktop pane. It also
 * hosts the scheme browsers and a chart frame. To open an interpretation, openIGDFrame checks the
 * licence, asks for a type, interpretation and optional project through modal dialogs, and
 * collects the wells. It then calls createInternalFrame and adds one pane per well. The interval
 * toolbar buttons forward to whichever InternalFrameIGD is selected. The schemes,
 * environment-schemes and chart frames are built lazily into fields and reused, so
 * closeActiveFrame only hides some of them. drawScheme turns schemes into panel templates plus an
 * age range and hands them to the chart frame, creating that frame if needed. The units field and
 * the Units radio menu are kept in step by setUnits, which also pushes the value into every open
 * interpretation frame.
 */
package rensaza;

import com.stratadata.sblicense.SbugsLicense;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelType;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.SBFrame;
import rensaza.wellheader.DialogSelectWell;

import model3.AgeCurve;
import model3.CompositeStandard;
import model3.IGDInterval;
import model3.IGDScheme;
import model3.SBRestrictable;
import model3.SBdb;
import model3.Well;
import model3.project.Project;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Extends SBFrame, whose init(String, String[]) supplies the window title and icon set; every
 * feature is reached through the menu and toolbar handlers wired up in initComponents.
 */
public class FrameInterpretations 
  extends SBFrame
{
  /**
   * Database handle passed to every dialog and child frame opened here; drawScheme also commits
   * through it after creating a panel template.
   */
  private final SBdb sbdb;
  /**
   * Supplies the chart manager used by the chart frame and by drawScheme; getParent returns it
   * with its concrete type.
   */
  final FrameRensaza parent;  // Main FrameRensaza
  /**
   * Null until the Stratigraphic Schemes item is first ticked; after that the same instance is
   * re-initialised and shown, and closeActiveFrame only hides it.
   */
  private InternalFrameIGDSchemes frameSchemes = null;
  /**
   * Null until the Palaeoenvironment Schemes item is first ticked; later ticks show the existing
   * instance again.
   */
  private InternalFrameEnvSchemes frameEnvSchemes = null;
  /**
   * Null until initFrameChart runs; the last-tab-closed action resets it to null, so the next
   * request loads or builds a fresh chart frame.
   */
  private InternalFrameChart frameChart = null;
  /**
   * Unit code also used by the Units menu handlers: 'M' metres, 'F' feet, 'D' as drilled. It
   * starts at 'D', and init ticks the matching radio item so the menu agrees with it.
   */
  private char units = 'D'; //as Drilled
  
  /** Creates new form FrameInterpretations */
  public FrameInterpretations(FrameRensaza parent, SBdb sbdb, Project project)
  {
    // Components must exist before init runs, because init sets text and selection on menu items
    // created here; otherwise those fields would still be null.
    initComponents();
    this.sbdb = sbdb;
    this.parent = parent;
    init();
  }

  private void init()
  {
    // Passes the window title and the icon file names, largest first, to the SBFrame setup.
    super.init("Schemes & Interpretations - StrataBugs", new String[] {"48Int.png", "32Int.png", "24Int.png", "16Int.png"});
    setMultiResIconImage("frameInt.svg");
    // setSelected does not fire an ActionEvent, so setUnits is not called here; the field already
    // holds the matching 'D'.
    jRadioButtonMenuItemDrilled.setSelected(true);
    
    // On macOS the Help and Exit menu items get different captions.
    if(FrameRensaza.isMacPlatform())
    {
      jMenuHelpMenu.setText("Help ");
      jMenuItemExit.setText("Close Schemes & Interpretations");
    }
  }

  private void openIGDFrame()
  {
    // The licence is checked on every open request; if it has gone, the error is shown and the
    // whole window is disposed through the exit handler, which ignores its event argument.
    if (!SbugsLicense.checkRLMlicense())
    {
      JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
      jMenuItemExitActionPerformed(null);
      return;
    }

    DialogIGD dialogIGD;
    try
    {
      // Modal dialog (second argument true), so setVisible below blocks until the user closes it;
      // a failure while building it aborts with an SQL error report.
      dialogIGD = new DialogIGD(this, true, sbdb);
    }
    catch (SQLException sql)
    {
      FrameRensaza.showStackError("SQL Error", sql, sbdb);
      return;
    }

    dialogIGD.setLocationRelativeTo(this);
    dialogIGD.setVisible(true);

    // Cancelling the dialog leaves nothing created.
    if (!dialogIGD.isOK())
    {
      return;
    }

    try
    {
      Iterator it;

      // With no project chosen the user picks wells by hand; otherwise every well of the chosen
      // project is read from the database.
      if (dialogIGD.project == null)
      {
        DialogSelectWell dialogWells = new DialogSelectWell(this, true, sbdb, true);
        dialogWells.setLocationRelativeTo(this);
        dialogWells.setVisible(true);

        // A null selection means the well dialog was cancelled; the finally block still runs and
        // resets the cursor, which is harmless because it was never changed.
        if (dialogWells.getSelection() == null)
        {
          return;
        }

        it = dialogWells.getSelection().iterator();
      }
      else
      {
        it = sbdb.getWellIterator(dialogIGD.project.getID());
      }

      // Shows a wait cursor while panes load; the finally block restores it on every exit path,
      // including the early returns in the catch blocks.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // The frame is added to the desktop before any well is loaded, so it stays open with
      // whichever panes loaded, even if some wells fail.
      InternalFrameIGD frame = createInternalFrame(dialogIGD.igdType, dialogIGD.interpID);
      // Builds a title such as "<type name> : <interpretation>", with " : <project>" appended when
      // a project was chosen; it replaces the "Window #n" title set in createInternalFrame.
      String title = IGDInterval.getIGDName(dialogIGD.igdType) + " : " + sbdb.getInterp(dialogIGD.interpID);

      if (dialogIGD.project != null)
      {
        title += " : " + dialogIGD.project.toString();
      }

      frame.setTitle(title);

      while (it.hasNext())
      {
        Well well = (Well) it.next();

        // Errors are caught per well and reported, so one failing well does not stop the remaining
        // wells from loading.
        try
        {
          frame.addPane(well);
        }
        catch (SBException sbe)
        {
          StackError.showStackError("Error loading tab for well '" + well + "'", sbe);
        }
        catch (SQLException sql)
        {
          FrameRensaza.showStackError("SQLError loading tab for well '" + well + "'", sql, sbdb);
        }
      }

      // Units are applied after all panes exist, so every new pane takes the unit currently ticked
      // in the menu.
      frame.setUnits(getUnitsFromMenu());
    }
    catch (SQLException sql)
    {
      FrameRensaza.showStackError("SQL Error", sql, sbdb);
      return;
    }
    catch (SBException sbe)
    {
      StackError.showStackError("Error", sbe);
      return;
    }
    finally
    {
      setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Covariant override, so callers get the FrameRensaza directly instead of a plain Container.
   */
  @Override
  public FrameRensaza getParent() { return parent; }
  
  /**Creates and adds an internal frame, offset from the existing ones
   * 
   */
  private InternalFrameIGD createInternalFrame(int igdType, int interpID)
  {
    // The snapshot is taken before the new frame is added, so its length counts only existing
    // windows; with none open the title becomes "Window #1".
    JInternalFrame frames[] = jDesktopPane.getAllFrames();
    InternalFrameIGD frame = new InternalFrameIGD(this, igdType, interpID, sbdb);
    jDesktopPane.add(frame);
    frame.setTitle("Window #" + (frames.length + 1));

    try
    {
      // The listener is attached further down, so this first activation does not reach
      // SB.jInternalFrameActivated; a veto is only printed.
      frame.setSelected(true);
    }
    catch (PropertyVetoException ex)
    {
      ex.printStackTrace();
    }

    // Each existing frame shifts the new one by 25 pixels diagonally: with 2 frames open, margin
    // is 48 and x = y = 2 + 48 = 50. The size is two-thirds of the desktop minus 24, so a 970-wide
    // desktop gives 970*2/3 - 24 = 622.
    int margin = frames.length * 24;
    int width = (jDesktopPane.getBounds().width * 2 / 3) - 24;
    int height = (jDesktopPane.getBounds().height * 2 / 3) - 24;
    frame.setBounds(frames.length + margin, frames.length + margin, width, height);

    frame.addInternalFrameListener(new InternalFrameAdapter()
    {
      @Override
      public void internalFrameActivated(InternalFrameEvent evt)
      {
        // Both events go to shared SB helpers together with the desktop and the Windows menu, so
        // window-list handling stays in one place.
        SB.jInternalFrameActivated(evt, jDesktopPane, jMenuWindows);
      }

      @Override
      public void internalFrameClosing(InternalFrameEvent evt)
      {
        SB.jInternalFrameClosing(evt, jDesktopPane, jMenuWindows);
      }
    });

    return frame;
  }
  
  /**
   * Package-private accessor for the unit code last set through setUnits.
   */
  char getUnits() { return units; }
  
  /** This method is called from within the constructor to
   * initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is
   * always regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {

    buttonGroupUnits = new javax.swing.ButtonGroup();
    buttonGroupWindows = new javax.swing.ButtonGroup();
    jToolBar1 = new javax.swing.JToolBar();
    jButtonOpen = new javax.swing.JButton();
    jSeparator1 = new javax.swing.JSeparator();
    jButtonAddInterval = new javax.swing.JButton();
    jButtonEditInterval = new javax.swing.JButton();
    jButtonDeleteInterval = new javax.swing.JButton();
    jSeparator2 = new javax.swing.JSeparator();
    jButtonCascade = new javax.swing.JButton();
    jButtonTile = new javax.swing.JButton();
    jButtonCloseWindow = new javax.swing.JButton();
    jSeparator3 = new javax.swing.JToolBar.Separator();
    jButtonOpenChartTemplates = new javax.swing.JButton();
    jDesktopPane = new javax.swing.JDesktopPane();
    jMenuBar = new javax.swing.JMenuBar();
    jMenuFile = new javax.swing.JMenu();
    jMenuOpenIGD = new javax.swing.JMenuItem();
    jSeparator4 = new javax.swing.JPopupMenu.Separator();
    jMenuItemExit = new javax.swing.JMenuItem();
    jMenuSchemes = new javax.swing.JMenu();
    jCheckBoxMenuScheme = new javax.swing.JCheckBoxMenuItem();
    jSeparator5 = new javax.swing.JPopupMenu.Separator();
    jCheckBoxMenuItemEnvScheme = new javax.swing.JCheckBoxMenuItem();
    jMenuItemAgeCurves = new javax.swing.JMenuItem();
    jMenuItemChronSchemes = new javax.swing.JMenuItem();
    jMenuItemLithdesc = new javax.swing.JMenuItem();
    jMenuUnits = new javax.swing.JMenu();
    jRadioButtonMenuItemMetres = new javax.swing.JRadioButtonMenuItem();
    jRadioButtonMenuItemFeet = new javax.swing.JRadioButtonMenuItem();
    jRadioButtonMenuItemDrilled = new javax.swing.JRadioButtonMenuItem();
    jMenuWindows = new javax.swing.JMenu();
    jMenuItemCascade = new javax.swing.JMenuItem();
    jMenuItemTile = new javax.swing.JMenuItem();
    jMenuItemCloseWindow = new javax.swing.JMenuItem();
    jMenuItemArrangeIcons = new javax.swing.JMenuItem();
    jMenuHelpMenu = new javax.swing.JMenu();
    jMenuItemHelpMain = new javax.swing.JMenuItem();
    jMenuItemHelpMenu = new javax.swing.JMenuItem();

    // Closing the window disposes it rather than hiding it, so the exit item and the licence
    // failure path both end in the same release.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    jToolBar1.setBorder(null);
    jToolBar1.setFloatable(false);
    jButtonOpen.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_Open.png"))); // NOI18N
    jButtonOpen.setToolTipText("Open project interpretation");
    jButtonOpen.setBorderPainted(false);
    jButtonOpen.setMargin(new java.awt.Insets(4, 4, 2, 4));
    jButtonOpen.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonOpenActionPerformed(evt);
      }
    });
    jToolBar1.add(jButtonOpen);

    jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
    jSeparator1.setMaximumSize(new java.awt.Dimension(5, 30));
    jToolBar1.add(jSeparator1);

    jButtonAddInterval.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_AddInterval.png"))); // NOI18N
    jButtonAddInterval.setToolTipText("Add new interval");
    jButtonAddInterval.setBorderPainted(false);
    jButtonAddInterval.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonAddIntervalActionPerformed(evt);
      }
    });
    jToolBar1.add(jButtonAddInterval);

    jButtonEditInterval.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_EditInterval.png"))); // NOI18N
    jButtonEditInterval.setToolTipText("Edit selected interval");
    jButtonEditInterval.setBorderPainted(false);
    jButtonEditInterval.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonEditIntervalActionPerformed(evt);
      }
    });
    jToolBar1.add(jButtonEditInterval);

    jButtonDeleteInterval.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_DeleteInterval.png"))); // NOI18N
    jButtonDeleteInterval.setToolTipText("Delete selected interval(s)");
    jButtonDeleteInterval.setBorderPainted(false);
    jButtonDeleteInterval.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonDeleteIntervalActionPerformed(evt);
      }
    });
    jToolBar1.add(jButtonDeleteInterval);

    jSeparator2.setOrientation(javax.swing.SwingConstants.VERTICAL);
    jSeparator2.setMaximumSize(new java.awt.Dimension(5, 30));
    jToolBar1.add(jSeparator2);

    jButtonCascade.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_Cascade.png"))); // NOI18N
    jButtonCascade.setToolTipText("Cascade windows");
    jButtonCascade.setBorderPainted(false);
    jButtonCascade.setMargin(new java.awt.Insets(4, 4, 2, 4));
    jButtonCascade.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonCascadeActionPerformed(evt);
      }
    });
    jToolBar1.add(jButtonCascade);

    jButtonTile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_Tile.png"))); // NOI18N
    jButtonTile.setToolTipText("Tile windows");
    jButtonTile.setBorderPainted(false);
    jButtonTile.setMargin(new java.awt.Insets(4, 4, 2, 4));
    jButtonTile.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonTileActionPerformed(evt);
      }
    });
    jToolBar1.add(jButtonTile);

    jButtonCloseWindow.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_CloseWindow.png"))); // NOI18N
    jButtonCloseWindow.setToolTipText("Close active window");
    jButtonCloseWindow.setBorderPainted(false);
    jButtonCloseWindow.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonCloseWindowActionPerformed(evt);
      }
    });
    jToolBar1.add(jButtonCloseWindow);
    jToolBar1.add(jSeparator3);

    jButtonOpenChartTemplates.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/openSchemeTemplate.png"))); // NOI18N
    jButtonOpenChartTemplates.setBorderPainted(false);
    jButtonOpenChartTemplates.setFocusable(false);
    jButtonOpenChartTemplates.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    jButtonOpenChartTemplates.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    jButtonOpenChartTemplates.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButtonOpenChartTemplatesActionPerformed(evt);
      }
    });
    jToolBar1.add(jButtonOpenChartTemplates);

    jDesktopPane.setBackground(new java.awt.Color(102, 102, 102));

    jMenuFile.setText("File");
    // Uses the platform menu shortcut modifier, so this is Ctrl+O on most systems and Command+O on
    // macOS; the scheme item below follows the same rule with S.
    jMenuOpenIGD.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    jMenuOpenIGD.setText("Open project interpretation...");
    jMenuOpenIGD.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuOpenIGDActionPerformed(evt);
      }
    });
    jMenuFile.add(jMenuOpenIGD);
    jMenuFile.add(jSeparator4);

    jMenuItemExit.setText("Exit");
    jMenuItemExit.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuItemExitActionPerformed(evt);
      }
    });
    jMenuFile.add(jMenuItemExit);

    jMenuBar.add(jMenuFile);
    jMenuSchemes.setText("Schemes");
    jCheckBoxMenuScheme.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    jCheckBoxMenuScheme.setText("Stratigraphic Schemes...");
    jCheckBoxMenuScheme.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jCheckBoxMenuSchemeActionPerformed(evt);
      }
    });
    jMenuSchemes.add(jCheckBoxMenuScheme);
    jMenuSchemes.add(jSeparator5);

    jCheckBoxMenuItemEnvScheme.setText("Palaeoenvironment Schemes...");
    jCheckBoxMenuItemEnvScheme.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jCheckBoxMenuItemEnvSchemeActionPerformed(evt);
      }
    });
    jMenuSchemes.add(jCheckBoxMenuItemEnvScheme);

    jMenuItemAgeCurves.setText("Age Curves...");
    jMenuItemAgeCurves.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuItemAgeCurvesActionPerformed(evt);
      }
    });
    jMenuSchemes.add(jMenuItemAgeCurves);

    jMenuItemChronSchemes.setText("Magnetostratigraphy...");
    jMenuItemChronSchemes.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuItemChronSchemesActionPerformed(evt);
      }
    });
    jMenuSchemes.add(jMenuItemChronSchemes);

    jMenuItemLithdesc.setText("Lithology Description and Grain Size...");
    jMenuItemLithdesc.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuItemLithdescActionPerformed(evt);
      }
    });
    jMenuSchemes.add(jMenuItemLithdesc);

    jMenuBar.add(jMenuSchemes);
    jMenuUnits.setText("Units");
    // All three unit items share one ButtonGroup, so ticking one clears the others;
    // getUnitsFromMenu relies on at most one being selected.
    buttonGroupUnits.add(jRadioButtonMenuItemMetres);
    jRadioButtonMenuItemMetres.setText("Metres");
    jRadioButtonMenuItemMetres.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jRadioButtonMenuItemMetresActionPerformed(evt);
      }
    });
    jMenuUnits.add(jRadioButtonMenuItemMetres);

    buttonGroupUnits.add(jRadioButtonMenuItemFeet);
    jRadioButtonMenuItemFeet.setText("Feet");
    jRadioButtonMenuItemFeet.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jRadioButtonMenuItemFeetActionPerformed(evt);
      }
    });
    jMenuUnits.add(jRadioButtonMenuItemFeet);

    buttonGroupUnits.add(jRadioButtonMenuItemDrilled);
    jRadioButtonMenuItemDrilled.setText("as Drilled");
    jRadioButtonMenuItemDrilled.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jRadioButtonMenuItemDrilledActionPerformed(evt);
      }
    });
    jMenuUnits.add(jRadioButtonMenuItemDrilled);

    jMenuBar.add(jMenuUnits);
    jMenuWindows.setText("Windows");
    jMenuItemCascade.setText("Cascade");
    jMenuItemCascade.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuItemCascadeActionPerformed(evt);
      }
    });
    jMenuWindows.add(jMenuItemCascade);

    jMenuItemTile.setText("Tile");
    jMenuItemTile.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuItemTileActionPerformed(evt);
      }
    });
    jMenuWindows.add(jMenuItemTile);

    jMenuItemCloseWindow.setText("Close active window");
    jMenuItemCloseWindow.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuItemCloseWindowActionPerformed(evt);
      }
    });
    jMenuWindows.add(jMenuItemCloseWindow);

    jMenuItemArrangeIcons.setText("Arrange icons");
    jMenuItemArrangeIcons.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuItemArrangeIconsActionPerformed(evt);
      }
    });
    jMenuWindows.add(jMenuItemArrangeIcons);

    jMenuBar.add(jMenuWindows);
    jMenuHelpMenu.setText("Help");
    jMenuItemHelpMain.setText("Schemes & Interpretations help...");
    jMenuItemHelpMain.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuItemHelpMainActionPerformed(evt);
      }
    });
    jMenuHelpMenu.add(jMenuItemHelpMain);

    jMenuItemHelpMenu.setText("Menus...");
    jMenuItemHelpMenu.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jMenuItemHelpMenuActionPerformed(evt);
      }
    });
    jMenuHelpMenu.add(jMenuItemHelpMenu);

    jMenuBar.add(jMenuHelpMenu);
    setJMenuBar(jMenuBar);

    // The desktop stretches in both directions below a 30-pixel toolbar and an 8-pixel gap; the
    // toolbar is fixed at its preferred size.
    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jDesktopPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 970, Short.MAX_VALUE)
      .add(layout.createSequentialGroup()
        .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 338, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .add(0, 0, Short.MAX_VALUE))
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .add(8, 8, 8)
        .add(jDesktopPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 823, Short.MAX_VALUE))
    );
    // pack sizes the window to its preferred layout, a content area of 970 wide by 30 + 8 + 823 =
    // 861 tall, plus the menu bar and frame insets.
    pack();
  }// </editor-fold>//GEN-END:initComponents

  private void jButtonEditIntervalActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonEditIntervalActionPerformed
  {//GEN-HEADEREND:event_jButtonEditIntervalActionPerformed
    JInternalFrame frame = jDesktopPane.getSelectedFrame();

    // Only an interpretation window can take interval edits; when a scheme or chart frame is
    // selected, or nothing is, the user gets an error instead.
    if (!(frame instanceof InternalFrameIGD))
    {
      JOptionPane.showMessageDialog(this, "Select an interpretation", this.getTitle(), JOptionPane.ERROR_MESSAGE);

      return;
    }

    ((InternalFrameIGD) frame).editInterval();
  }//GEN-LAST:event_jButtonEditIntervalActionPerformed

  private void jButtonDeleteIntervalActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonDeleteIntervalActionPerformed
  {//GEN-HEADEREND:event_jButtonDeleteIntervalActionPerformed
    JInternalFrame frame = jDesktopPane.getSelectedFrame();

    // Same guard as for editing: the delete is forwarded only to a selected InternalFrameIGD.
    if (!(frame instanceof InternalFrameIGD))
    {
      JOptionPane.showMessageDialog(this, "Select an interpretation", this.getTitle(), JOptionPane.ERROR_MESSAGE);

      return;
    }

    ((InternalFrameIGD) frame).deleteIntervals();
  }//GEN-LAST:event_jButtonDeleteIntervalActionPerformed

  private void jButtonAddIntervalActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonAddIntervalActionPerformed
  {//GEN-HEADEREND:event_jButtonAddIntervalActionPerformed
    JInternalFrame frame = jDesktopPane.getSelectedFrame();

    // Same guard again: a new interval can only be added to a selected interpretation window.
    if (!(frame instanceof InternalFrameIGD))
    {
      JOptionPane.showMessageDialog(this, "Select an interpretation", this.getTitle(), JOptionPane.ERROR_MESSAGE);

      return;
    }

    ((InternalFrameIGD) frame).addInterval();
  }//GEN-LAST:event_jButtonAddIntervalActionPerformed

  private void jMenuItemArrangeIconsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemArrangeIconsActionPerformed
  {//GEN-HEADEREND:event_jMenuItemArrangeIconsActionPerformed
    JInternalFrame frames[] = jDesktopPane.getAllFrames();

    if (frames.length == 0) // there are no frames available
    {
      return;
    }

    for (int i = 0; i < frames.length; i++)
    {
      if (frames[i].isIcon())
      {
      }
    }
  }//GEN-LAST:event_jMenuItemArrangeIconsActionPerformed

  private void jMenuItemCloseWindowActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemCloseWindowActionPerformed
  {//GEN-HEADEREND:event_jMenuItemCloseWindowActionPerformed
    // The menu item and the toolbar button both route to one shared close routine.
    closeActiveFrame();
  }//GEN-LAST:event_jMenuItemCloseWindowActionPerformed

  private void jButtonCloseWindowActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCloseWindowActionPerformed
  {//GEN-HEADEREND:event_jButtonCloseWindowActionPerformed
    closeActiveFrame();
  }//GEN-LAST:event_jButtonCloseWindowActionPerformed

  /**
   * Closes or hides the selected internal frame depending on which kind it is; does nothing when
   * no frame is selected.
   */
  private void closeActiveFrame()
  {
    JInternalFrame frame = jDesktopPane.getSelectedFrame();

    if (frame == null)
    {
      return;
    }

    // The schemes frame is hidden, not closed, so the cached instance can be shown again;
    // unticking the check item keeps the Schemes menu consistent with what is on screen.
    if (frame == frameSchemes)
    {
      frame.setVisible(false);
      jCheckBoxMenuScheme.setSelected(false);
    }
    else if (frame == frameChart)
    {
      // The chart frame is hidden as well, so frameChart keeps pointing at a live frame that the
      // chart button can show again.
      frame.setVisible(false);
    }
    else
    {
      try
      {
        // Any other frame, including interpretation windows, is really closed; a veto is only
        // printed.
        frame.setClosed(true);
      }
      catch (PropertyVetoException pve)
      {
        pve.printStackTrace();
      }
    }
  }

  private void jMenuItemTileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemTileActionPerformed
  {//GEN-HEADEREND:event_jMenuItemTileActionPerformed
    // Tiling and cascading are delegated to SB helpers that act on every frame in the desktop.
    SB.tile(jDesktopPane);
  }//GEN-LAST:event_jMenuItemTileActionPerformed

  private void jMenuItemCascadeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemCascadeActionPerformed
  {//GEN-HEADEREND:event_jMenuItemCascadeActionPerformed
    SB.cascade(jDesktopPane);
  }//GEN-LAST:event_jMenuItemCascadeActionPerformed

  private void jButtonCascadeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCascadeActionPerformed
  {//GEN-HEADEREND:event_jButtonCascadeActionPerformed
    SB.cascade(jDesktopPane);
  }//GEN-LAST:event_jButtonCascadeActionPerformed

  private void jButtonTileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonTileActionPerformed
  {//GEN-HEADEREND:event_jButtonTileActionPerformed
    SB.tile(jDesktopPane);
  }//GEN-LAST:event_jButtonTileActionPerformed

  private void jCheckBoxMenuSchemeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxMenuSchemeActionPerformed
  {//GEN-HEADEREND:event_jCheckBoxMenuSchemeActionPerformed
    // The check item has already toggled when the action fires, so isSelected reports the new
    // state.
    if (jCheckBoxMenuScheme.isSelected())
    {
      if (frameSchemes == null)
      {
        // On first use the schemes frame is created, given the check item, and added to the
        // desktop once; later ticks call reInit on the same instance instead of building a new
        // one.
        frameSchemes = new InternalFrameIGDSchemes(this, sbdb, jCheckBoxMenuScheme);
        jDesktopPane.add(frameSchemes);
      }
      else
      {
        frameSchemes.reInit();
      }

      frameSchemes.setVisible(true);
    }
    else if (frameSchemes != null)
    {
      frameSchemes.setVisible(false);
    }
  }//GEN-LAST:event_jCheckBoxMenuSchemeActionPerformed

  private void jMenuOpenIGDActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuOpenIGDActionPerformed
  {//GEN-HEADEREND:event_jMenuOpenIGDActionPerformed
    openIGDFrame();
  }//GEN-LAST:event_jMenuOpenIGDActionPerformed

  private void jButtonOpenActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonOpenActionPerformed
  {//GEN-HEADEREND:event_jButtonOpenActionPerformed
    openIGDFrame();
  }//GEN-LAST:event_jButtonOpenActionPerformed

  private void jMenuItemExitActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemExitActionPerformed
  {//GEN-HEADEREND:event_jMenuItemExitActionPerformed
    dispose();
  }//GEN-LAST:event_jMenuItemExitActionPerformed

  private void jCheckBoxMenuItemEnvSchemeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxMenuItemEnvSchemeActionPerformed
  {//GEN-HEADEREND:event_jCheckBoxMenuItemEnvSchemeActionPerformed
    try
    {
      // Mirrors the stratigraphic schemes toggle, except that an existing frame is shown without
      // re-initialising it.
      if (jCheckBoxMenuItemEnvScheme.isSelected())
      {
        if (frameEnvSchemes == null)
        {
          frameEnvSchemes = new InternalFrameEnvSchemes(this, sbdb, jCheckBoxMenuItemEnvScheme);
          jDesktopPane.add(frameEnvSchemes);
        }

        frameEnvSchemes.setVisible(true);
      }
      else if (frameEnvSchemes != null)
      {
        frameEnvSchemes.setVisible(false);
      }
    }
    catch (SQLException sql)
    {
      FrameRensaza.showStackError("SQL Error", sql, sbdb);
    }
    catch (IllegalStateException s)
    {
      FrameRensaza.showStackError("Error", s, sbdb);
    }
  }//GEN-LAST:event_jCheckBoxMenuItemEnvSchemeActionPerformed

  private void jMenuItemLithdescActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemLithdescActionPerformed
  {//GEN-HEADEREND:event_jMenuItemLithdescActionPerformed
    DialogLithdesc dialog;

    // Any failure while building or showing the lithology dialog is reported to the user with the
    // exception message and printed.
    try
    {
      dialog = new DialogLithdesc(this, true, sbdb);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(this, "Error opening frame:" + e.getMessage());
      e.printStackTrace();
    }
  }//GEN-LAST:event_jMenuItemLithdescActionPerformed

  private void jMenuItemHelpMainActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemHelpMainActionPerformed
  {//GEN-HEADEREND:event_jMenuItemHelpMainActionPerformed
    // Help is opened by page file name; the menu item below opens its own page the same way.
    HelpUtils.openHelp("schemes.html");
  }//GEN-LAST:event_jMenuItemHelpMainActionPerformed

  private void jMenuItemHelpMenuActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemHelpMenuActionPerformed
  {//GEN-HEADEREND:event_jMenuItemHelpMenuActionPerformed
    HelpUtils.openHelp("schemes_menu.html");
  }//GEN-LAST:event_jMenuItemHelpMenuActionPerformed

  private void jRadioButtonMenuItemMetresActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemMetresActionPerformed
  {//GEN-HEADEREND:event_jRadioButtonMenuItemMetresActionPerformed
    // Each unit radio item calls setUnits with its code, so open interpretation windows switch
    // immediately.
    setUnits('M');
  }//GEN-LAST:event_jRadioButtonMenuItemMetresActionPerformed

  private void jRadioButtonMenuItemFeetActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemFeetActionPerformed
  {//GEN-HEADEREND:event_jRadioButtonMenuItemFeetActionPerformed
    setUnits('F');
  }//GEN-LAST:event_jRadioButtonMenuItemFeetActionPerformed

  private void jRadioButtonMenuItemDrilledActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemDrilledActionPerformed
  {//GEN-HEADEREND:event_jRadioButtonMenuItemDrilledActionPerformed
    setUnits('D');
  }//GEN-LAST:event_jRadioButtonMenuItemDrilledActionPerformed

  private void jMenuItemAgeCurvesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemAgeCurvesActionPerformed
  {//GEN-HEADEREND:event_jMenuItemAgeCurvesActionPerformed
    DialogAgeCurves dialog;
    dialog = new DialogAgeCurves(this, true, sbdb);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }//GEN-LAST:event_jMenuItemAgeCurvesActionPerformed
  
  private void jButtonOpenChartTemplatesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonOpenChartTemplatesActionPerformed
  {//GEN-HEADEREND:event_jButtonOpenChartTemplatesActionPerformed
    // Once the chart frame exists, the button shows it if hidden, or, if it is already visible,
    // asks it to open another template.
    if(frameChart != null)
    {
      if(!frameChart.isVisible())
      {
        frameChart.setVisible(true);
      }
      else
      {
        frameChart.openTemplate();
      }
      
      return;
    }

    // Creates the chart frame, restoring a saved instance when one exists.
    initFrameChart();

    // Only an empty chart offers the template picker. Only a selection of exactly one
    // BlockTemplate is added as a tab; any other choice still shows the empty frame.
    if(!frameChart.hasCharts())
    {
      DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, parent.getChartManager(), BlockType.SCHEME, null, null);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      
      if(dialog.selection != null && dialog.selection.size() == 1 && dialog.selection.get(0) instanceof BlockTemplate)
      {
        final BlockTemplate templ = (BlockTemplate) dialog.selection.get(0);
        frameChart.addBlockTemplateTab(templ, null, null, true, null, null, 0);
      }
    }

    frameChart.setVisible(true);
  }//GEN-LAST:event_jButtonOpenChartTemplatesActionPerformed

  private void jMenuItemChronSchemesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemChronSchemesActionPerformed
  {//GEN-HEADEREND:event_jMenuItemChronSchemesActionPerformed
    try
    {
      DialogChronSchemes dialog = new DialogChronSchemes(this, true, sbdb);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
    }
    catch (SQLException sql)
    { FrameRensaza.showStackError("SQL Error", sql, sbdb); }
  }//GEN-LAST:event_jMenuItemChronSchemesActionPerformed

  /**
   * Pushes the new unit to every open interpretation window; scheme and chart frames are skipped.
   * The field is stored last, for later reads through getUnits.
   */
  void setUnits(char units)
  {
    JInternalFrame frames[] = jDesktopPane.getAllFrames();
    for (JInternalFrame frame : frames)
    {
      if (frame instanceof InternalFrameIGD)
      {
        InternalFrameIGD frameIGD = (InternalFrameIGD) frame;
        frameIGD.setUnits(units);
      }
    }
    
    this.units = units;
  }

  private void initFrameChart()
  {
    // Repeated calls do nothing while a chart frame exists.
    if (frameChart != null)
      return;

    // Given to the chart frame and run when its last tab closes: it disposes the frame and clears
    // the field, so the next request starts over in initFrameChart.
    Action lastTabClosedAction = new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        frameChart.dispose();
        frameChart = null;
      }
    };

    // see if there is a saved instance
    try
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // "INTS" identifies the saved chart state for this window; a null result means nothing was
      // saved, and the code then falls back to a fresh frame with the same key.
      frameChart = InternalFrameChart.createLoadedInstance("INTS", this, sbdb, parent.getChartManager(), "Scheme Chart Blocks", lastTabClosedAction);
    }
    finally
    {
      setCursor(Cursor.getDefaultCursor());
    }

    if (frameChart == null)
    {
      frameChart = new InternalFrameChart(this, sbdb, parent.getChartManager(), "Scheme Chart Blocks", lastTabClosedAction, "INTS");
    }

    // A close request on the chart frame hides it, matching closeActiveFrame, so frameChart stays
    // usable.
    frameChart.addInternalFrameListener(new InternalFrameAdapter()
    {
      @Override
      public void internalFrameClosing(InternalFrameEvent e)
      {
        frameChart.setVisible(false);
      }
    });

    // Places the chart over the right half of the desktop: on a 970-wide desktop, width is 485 and
    // x is 970 - 485 = 485, at full desktop height.
    int width = (jDesktopPane.getWidth() / 2);
    frameChart.reshape(jDesktopPane.getWidth() - width, jDesktopPane.getY(), width, jDesktopPane.getHeight());
    jDesktopPane.add(frameChart);
  }

  /**
   * Turns a list of schemes into chart panels. Each scheme is matched to global panel templates
   * with the same ID, or a new template is offered. The age span of every matched scheme is
   * tracked, and the result goes to the chart frame, which is created on demand. A null list draws
   * nothing.
   */
  void drawScheme(List<Object> schemes) throws SQLException
  {
    List<PanelTemplate> panels = new ArrayList<>();
    Double minAge = null;
    Double maxAge = null;

    try
    {
      if (schemes != null)
      {
        for (Object scheme : schemes)
        {
          // Each scheme starts with no panel types, so an unrecognised object keeps pTypes null
          // and is skipped below.
          PanelType pTypes[] = null;
          double min = 0d;
          double max = 0d;
          int schemeID = 0;

          if (scheme instanceof IGDScheme)
          {
            PanelType type = PanelType.getSchemeType(((IGDScheme) scheme).getIGDType());
            schemeID = ((IGDScheme) scheme).getID();
            min = ((IGDScheme) scheme).getMinAge();
            max = ((IGDScheme) scheme).getMaxAge();

            // A sequence scheme yields two panels, a sequence panel and a surface panel, and both
            // are matched against the same scheme ID.
            if (type == PanelType.SEQUENCE)
            {
              pTypes = new PanelType[]{PanelType.SEQUENCE, PanelType.SURFACE};
            }
            else
            {
              pTypes = new PanelType[]{type};
            }
          }
          else if (scheme instanceof CompositeStandard)
          {
            pTypes = new PanelType[]{PanelType.CMPSTD};
            schemeID = ((CompositeStandard) scheme).getStdID();
            min = ((CompositeStandard) scheme).getMinAge();
            max = ((CompositeStandard) scheme).getMaxAge();
          }
          else if (scheme instanceof AgeCurve)
          {
            pTypes = new PanelType[]{PanelType.AGECURVE};
            schemeID = ((AgeCurve) scheme).getCurveID();
            min = ((AgeCurve) scheme).getYoungest();
            max = ((AgeCurve) scheme).getOldest();
          }

          // Object types other than the three handled above trigger a warning and are skipped,
          // without affecting the age range.
          if (pTypes == null)
          {
            JOptionPane.showMessageDialog(this, scheme + " not supported", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            continue;
          }

          for (PanelType pType : pTypes)
          {
            boolean schemeAdded = false;
            ArrayList<PanelTemplate> candidates = new ArrayList<>();

            // Candidates are the panel templates of this type whose stored scheme ID equals the
            // scheme's ID; the switch picks which property holds that ID for each type.
            for (PanelTemplate panel : parent.getChartManager().getPanels(pType, 0, true))
            {
              int panelSchemeID = 0;

              switch (pType)
              {
                case CHRONOSCHEME:
                case LITHOSCHEME:
                case BIOSCHEME:
                case SEQUENCE:
                case SURFACE:
                  panelSchemeID = panel.getProperties().getIGDSchemeID();
                  break;

                case CMPSTD:
                  panelSchemeID = panel.getProperties().getCmpStdID();
                  break;

                case AGECURVE:
                  panelSchemeID = panel.getProperties().getAgeCurveID();
                  break;

                default:
                  // Any other panel type leaves panelSchemeID at 0 and trips the assertion only
                  // when assertions are enabled.
                  assert false;
                  break;
              }

              if (panelSchemeID == schemeID)
              {
                candidates.add(panel);
              }
            }

            if (!candidates.isEmpty())
            {
              // A single match is used directly; with several, the user picks one. A cancelled
              // pick adds nothing, but still counts as found, so no creation prompt follows.
              if (candidates.size() == 1)
              {
                panels.add(candidates.get(0));
              }
              else
              {
                DialogList<PanelTemplate> dialog = new DialogList<>(this, true, "Select Panel Template", null, candidates, true, false);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                dialog.getOptionalSelection().ifPresent(panelTemplate -> panels.add(panelTemplate));
              }

              schemeAdded = true;
            }

            // With no matching template, a user with write access may create one, and it is
            // committed at once; without write access they only get a warning and this panel type
            // is left out.
            if (!schemeAdded)
            {
              if (SBRestrictable.canWrite(sbdb))
              {
                int opt = JOptionPane.showConfirmDialog(this, "No global panel template for scheme '" + scheme + "'.\nDo you want to create one?", this.getTitle(), JOptionPane.YES_NO_OPTION);

                if (opt == JOptionPane.YES_OPTION)
                {
                  String comments = "Generated in Schemes & Interpretations";
                  panels.add(parent.getChartManager().addPanelTemplate(pType, scheme.toString(), comments, 0, null, scheme, true));
                  sbdb.commit();
                  schemeAdded = true;
                }
              }
              else
              {
                JOptionPane.showMessageDialog(this, "No global panel template for scheme '" + scheme + "'.\nYou do not have permission to create one.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
              }
            }

            // The range widens only over panel types that found or created a template. For
            // example, schemes spanning 10 to 50 and 5 to 30 give minAge 5 and maxAge 50.
            if (schemeAdded)
            {
              if (minAge == null || min < minAge)
              {
                minAge = min;
              }

              if (maxAge == null || max > maxAge)
              {
                maxAge = max;
              }
            }
          }
        }
      }
    }
    catch (SBException | SBPermissionException sbe)
    {
      SbugsExceptionHandler.showStackError("Error", sbe);
    }

    // If no panel was found or created, nothing is drawn and the chart frame is neither created
    // nor shown.
    if (panels.isEmpty())
    {
      System.out.println("Panels was empty");
      return;
    }

    if (frameChart == null)
    {
      initFrameChart();
    }

    try
    {
      // Ages are passed as floats; a null bound falls back to 0. Runtime errors while adding
      // panels are reported, and the frame is still made visible.
      frameChart.addStandardSchemePanels(panels, minAge == null ? 0f : minAge.floatValue(), maxAge == null ? 0f : maxAge.floatValue());
    }
    catch (RuntimeException re)
    {
      StackError.showStackError("", re);
    }
    frameChart.setVisible(true);
  }

  /**
   * Maps the ticked Units item to its code; if none is ticked it falls back to 'M', not to the
   * field's 'D' default.
   */
  private char getUnitsFromMenu()
  {
    if (jRadioButtonMenuItemMetres.isSelected())
    {
      return 'M';
    }
    if (jRadioButtonMenuItemFeet.isSelected())
    {
      return 'F';
    }
    if (jRadioButtonMenuItemDrilled.isSelected())
    {
      return 'D';
    }

    return 'M';
  }
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.ButtonGroup buttonGroupUnits;
  private javax.swing.ButtonGroup buttonGroupWindows;
  private javax.swing.JButton jButtonAddInterval;
  private javax.swing.JButton jButtonCascade;
  private javax.swing.JButton jButtonCloseWindow;
  private javax.swing.JButton jButtonDeleteInterval;
  private javax.swing.JButton jButtonEditInterval;
  private javax.swing.JButton jButtonOpen;
  private javax.swing.JButton jButtonOpenChartTemplates;
  private javax.swing.JButton jButtonTile;
  private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemEnvScheme;
  private javax.swing.JCheckBoxMenuItem jCheckBoxMenuScheme;
  /**
   * Holds every internal frame opened here; getAllFrames on it drives window numbering, offsets
   * and unit updates.
   */
  private javax.swing.JDesktopPane jDesktopPane;
  private javax.swing.JMenuBar jMenuBar;
  private javax.swing.JMenu jMenuFile;
  private javax.swing.JMenu jMenuHelpMenu;
  private javax.swing.JMenuItem jMenuItemAgeCurves;
  private javax.swing.JMenuItem jMenuItemArrangeIcons;
  private javax.swing.JMenuItem jMenuItemCascade;
  private javax.swing.JMenuItem jMenuItemChronSchemes;
  private javax.swing.JMenuItem jMenuItemCloseWindow;
  private javax.swing.JMenuItem jMenuItemExit;
  private javax.swing.JMenuItem jMenuItemHelpMain;
  private javax.swing.JMenuItem jMenuItemHelpMenu;
  private javax.swing.JMenuItem jMenuItemLithdesc;
  private javax.swing.JMenuItem jMenuItemTile;
  private javax.swing.JMenuItem jMenuOpenIGD;
  private javax.swing.JMenu jMenuSchemes;
  private javax.swing.JMenu jMenuUnits;
  private javax.swing.JMenu jMenuWindows;
  private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemDrilled;
  private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemFeet;
  private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemMetres;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator jSeparator2;
  private javax.swing.JToolBar.Separator jSeparator3;
  private javax.swing.JPopupMenu.Separator jSeparator4;
  private javax.swing.JPopupMenu.Separator jSeparator5;
  private javax.swing.JToolBar jToolBar1;
  // End of variables declaration//GEN-END:variables
}
