package rensaza;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.sound.sampled.Clip;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import jsbchart.block.ChartBlockBase;
import jsbchart.core.Chart;
import jsbchart.core.ChartProperties;
import rensaza.chart.component.JScrollPaneChartBase;
import rensaza.chart.textsearch.ChartTextSearchController;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;
import rensaza.util.SBFrame;
import model3.CompositeStandardEvent;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.Lastval;
import model3.SBdb;
import model3.Surface;
import model3.SynonymScheme;
import model3.WellInterp;

import util.SB;

/**
 * Sample Libraries Data Frame
 */
public class FrameSamples extends SBFrame {
  final SBdb sbdb;

  private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());
  private final List<JPanelPicklist> picklists = new LinkedList<JPanelPicklist>();

  private JTabbedPaneWell jTabbedPaneWell;

  private final ChartTextSearchController chartTextSearchController;

  private static final Logger LOGGER = Logger.getLogger(FrameSamples.class.getName());

  @SuppressWarnings("CanBeFinal")
  boolean schemeChartInit = true;

  // Icons
  private JButton jButtonEditSchemeChart, jButtonSchemePanelProperites, jButtonSchemeZoomIn, jButtonSchemeZoomOut,
          jButtonSelectSchemePanel;

  private void initHiResIcons() {
    if (SbugsSession.getSession().useHiResIcons()) {
      this.jTabbedPaneSchemes.setIconAt(this.jTabbedPaneSchemes.indexOfComponent(jPanelScheme),
              IconFactory.getIcon("FrameSamples_SchemeTab.svg"));
      IconFactory.setButtonIconsInBackground(
              List.of(new IconFactory.ButtonIconInfo(this.jButtonSchemePanelProperites, "chartProperties.svg", 16),
                      new IconFactory.ButtonIconInfo(this.jButtonSchemeZoomIn, "zoomIn.svg", 16),
                      new IconFactory.ButtonIconInfo(this.jButtonSchemeZoomOut, "zoomOut.svg", 16),
                      new IconFactory.ButtonIconInfo(this.jButtonEditSchemeChart, "FrameSamples_EditTemplate.svg", 16),
                      new IconFactory.ButtonIconInfo(this.jButtonSelectSchemePanel, "openSchemeTemplate.svg", 16)));
    }
  }

  private JScrollPane jScrollPaneSchemeChart;
  private JMenu jMenuSynonymy;
  private JPanel jPanelScheme;
  private JRadioButtonMenuItem jRadioButtonMenuItemBiocomAbrGenus;

  private JTabbedPane jTabbedPaneSchemes;

  private void initSynonymyMenu() {
    try {
      // Read from database Lastval the previously used synonomy scheme
      boolean useSynSch = Lastval.getInt(sbdb, "SMPSYNSCH", 0) == 1;
      if (useSynSch) {
        synSchID = Lastval.getInt(sbdb, "SYNSCHID", 1);
      } else {
        synSchID = 0;
      }
    } catch (SQLException e) {
      LOGGER.log(Level.WARNING, "Error getting value from Lastval", e);
      synSchID = 0;
    }

    // Build the menu
    ButtonGroup synonymyButtonGroup = new ButtonGroup();
    // Each item captures its own scheme ID. It is preselected when that ID matches the current
    // synSchID, so the ID loaded above must be set before any items are built.
    class SynSchMenuItem extends JRadioButtonMenuItem {
      SynSchMenuItem(String text, int synSchID) {
        super();
        this.setText(text);
        this.addActionListener(e -> setSynonymScheme(synSchID));
        this.setSelected(FrameSamples.this.synSchID == synSchID);
        synonymyButtonGroup.add(this);
      }

    }
    // ID 0 is reserved for "no synonymy". Database schemes follow in the order getSynSchemes
    // returns them, and a load failure leaves only this item.
    jMenuSynonymy.add(new SynSchMenuItem("Do not show synonymy", 0));
    try {
      Collection<SynonymScheme> synSchemes = this.sbdb.getSynSchemes();
      List<com.stratadata.model3.taxon.SynonymScheme> synonymSchemes = new LinkedList<>(synSchemes);
      for (com.stratadata.model3.taxon.SynonymScheme synonymScheme : synonymSchemes) {
        jMenuSynonymy.add(new SynSchMenuItem(synonymScheme.getName(), synonymScheme.getSchID()));
      }
    } catch (SQLException sql) {
      SbugsExceptionHandler.showStackError("Error loading synonymy for menu", sql, this);
    }
    // update status labels to match synonymy selection
    for (JPanelPicklist p : picklists) {
      p.setSynSchLabel();
    }
  }

  /**
   * Selected synonomy scheme; 0 = no synonomy
   */
  private int synSchID = 0;
  private Clip soundClip;

  public int getSynSchID() {
    return this.synSchID;
  }

  /**
   * Change the synonomy scheme and update all related elements of the UI
   *
   * @param schemeID synonomy scheme ID
   */
  private void setSynonymScheme(int schemeID) {
    // Reselecting the current scheme is a no-op, which avoids a database write and a label
    // refresh.
    if (schemeID == this.synSchID) {
      return;
    }
    synSchID = schemeID;
    // Write if this is a new SynonomyScheme to database Lastval so that it can be read as the last value when the GUI is next opened
    try {
      // SYNSCHID is written only for a real scheme, so choosing 0 keeps the previous scheme ID
      // stored while SMPSYNSCH records that synonymy is off.
      Lastval.putInt(sbdb, "SMPSYNSCH", schemeID > 0 ? 1 : 0);
      if (schemeID > 0) {
        Lastval.putInt(sbdb, "SYNSCHID", schemeID);
      }
      sbdb.commit();
    } catch (SQLException e) {
      LOGGER.log(Level.WARNING, "Error setting Lastval for SYNSCHID", e);
      sbdb.doRollback();
    }

    // update status labels to match synonymy selection
    for (JPanelPicklist p : picklists) {
      p.setSynSchLabel();
    }

  }

  private void initSchemeChart(boolean restore) {
    // Because schemeChartInit starts true and is never cleared here, this early return skips all
    // chart setup unless something else sets the flag to false first.
    if (this.schemeChartInit) {
      return;
    }

    // Scheme Chart
    ChartProperties cp = this.schemeChartJPanel.chart.getProperties();
    cp.margin = 5f;
    cp.setPanelHeaderHeight(50f);
    cp.setPanelCaptionHeight(9f);
    cp.plotBlockCaptions = false;
    this.jScrollPaneSchemeChart.getViewport().add(this.schemeChartJPanel, null);
    ((JScrollPaneChartBase) this.jScrollPaneSchemeChart).initListeners();
    this.schemeChartJPanel.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent evt) {
        schemeChartPanelMouseClicked(evt);
      }
    });

    // Both Ctrl+F and Meta+F map to the same action so the search shortcut works with either
    // modifier. WHEN_IN_FOCUSED_WINDOW triggers it even when the chart panel itself lacks focus.
    this.schemeChartJPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "findText");
    this.schemeChartJPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.META_DOWN_MASK), "findText");
    // Initialize text search
    this.schemeChartJPanel.getActionMap().put("findText", new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        chartTextSearchController.initTextSearch((JScrollPaneChartBase) jScrollPaneSchemeChart);
      }

    });

	// restore last used template
    String sql = "SELECT block_id,well_id,wellist_id,interp_id,b_prop,c_prop FROM " + sbdb.DBTableName("CHTPREF_SCH")
            + " WHERE user_id=" + sbdb.getUserID() + " AND location=" + SB.DBString("SAMP");
    try (Statement stmt = this.sbdb.getDatabase().createStatement()) {
      ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
      // Only the first preference row is used. writeSchemeChartPref deletes before it inserts, so
      // a single row per user and the SAMP location is expected.
      if (rs.next()) {
        int blockID = rs.getInt("block_id");
        int wellID = rs.getInt("well_id");
        int wellListID = rs.getInt("wellist_id");
        int interpID = rs.getInt("interp_id");
        String bProp = rs.getString("b_prop");
        String cProp = rs.getString("c_prop");
        // The result set is closed before the Statement is reused for the block lookup, because
        // running a second query on the same Statement closes its open result set anyway.
        rs.close();
        // check if block still exists ..
        sql = "SELECT descr FROM " + sbdb.DBTableName("CHTBLOCK") + " WHERE block_id=" + blockID;
        rs = stmt.executeQuery(sbdb.modQuery(sql));
        if (rs.next()) {
          String blockName = rs.getString("descr");
          // When restoring, the block loads synchronously. Otherwise the user confirms first and
          // the load runs in the background behind a wait cursor.
          if (restore) {
            loadSchemeBlock(blockID, wellID, wellListID, interpID, bProp, cProp);
          } else {
            if (JOptionPane.showConfirmDialog(this, "Re-open Stratigraphic Scheme Picklist: " + blockName + "?",
                    "Frame Samples", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
              SchemeBlockLoader loader = new SchemeBlockLoader(this, blockID, wellID, wellListID, interpID, bProp,
                      cProp);
              this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              loader.execute();
            }
          }
        }
      }
    } catch (SQLException | RuntimeException e) {
      SbugsExceptionHandler.showStackError(e);
    }

    // mark scheme chart as initialized
    this.schemeChartInit = true;
  }

  private void writeSchemeChartPref() throws SQLException {
    for (ChartBlockBase block : this.schemeChartJPanel.chart.getBlocks()) {
      // Blocks without a template cannot be referenced by block_id, so they are skipped. Only the
      // first block that has a template is saved, because of the break below.
      if (block.getTemplate() == null) {
        continue;
      }
      // delete old preference
      String sql1 = "DELETE FROM " + sbdb.DBTableName("CHTPREF_SCH") + " WHERE location=" + SB.DBString("SAMP")
              + " AND user_id=" + sbdb.getUserID();
      String sql = "INSERT INTO " + sbdb.DBTableName("CHTPREF_SCH")
              + "(block_id,user_id,location,b_prop,c_prop) VALUES (" + block.getTemplate().getID() + ","
              + sbdb.getUserID() + "," + SB.DBString("SAMP") + "," + SB.DBString(block.getProperties()) + ","
              + SB.DBString(this.schemeChartJPanel.chart.getProperties().getProperties()) + ")";
      try (Statement stmt = this.sbdb.getDatabase().createStatement()) {
        stmt.executeUpdate(sbdb.modQuery(sql1));
        stmt.executeUpdate(sbdb.modQuery(sql));
        sbdb.commit();
      }
      break;
    }
  }

  public ChartJPanel getSchemeChart() {
    return this.schemeChartJPanel;
  }

  boolean isAbrBiocom() {
    return this.jRadioButtonMenuItemBiocomAbrGenus.isSelected();
  }

  JPanelWell getWellPanel() {
    // This assumes every tab in jTabbedPaneWell is a JPanelWell. With no tab selected, it returns
    // null.
    return (JPanelWell) this.jTabbedPaneWell.getSelectedComponent();
  }

  private void schemeChartPanelMouseClicked(MouseEvent evt) {
    // Only double-clicks act. A single click is ignored.
    if (evt.getClickCount() > 1) {
      Object obj = this.schemeChartJPanel.getObject(evt); // Find the object I clicked on
      if (obj == null) {
        JOptionPane.showMessageDialog(FrameSamples.this, "No unit or event found.",
                FrameSamples.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
      } else {
        switch (obj) {
        case IGDUnitBase unit -> {
          // Each branch needs a selected well version before it adds a pick. Without one, the user
          // is told and nothing is added.
          WellInterp wellInterp = getWellPanel().getInterp();
          if (wellInterp == null) {
            JOptionPane.showMessageDialog(FrameSamples.this, "No version selected.",
                    FrameSamples.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          try {
            IGDScheme scheme = sbdb.getIGDScheme(unit.getSchID());
            int igdType = scheme.getIGDType();
            // IGD type 10 units are not added as zones. Picks for that type come from
            // double-clicking a surface, which goes to addSQPick.
            if (igdType == 10) {
              JOptionPane.showMessageDialog(FrameSamples.this, "Double-click a surface to add sequence picks.",
                      FrameSamples.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
              return;
            }
            getWellPanel().addZone(igdType, unit, scheme);
            // The chart is repainted only after a zone is added. Event and surface picks leave
            // chart repainting to the well panel.
            this.schemeChartJPanel.repaint();
          } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
          }

        }
        case CompositeStandardEvent event -> {
          WellInterp wellInterp = getWellPanel().getInterp();
          if (wellInterp == null) {
            JOptionPane.showMessageDialog(FrameSamples.this, "No version selected.",
                    FrameSamples.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          getWellPanel().addEvent(event.getEvent(), event.getType());
        }
        case Surface surface -> {
          WellInterp wellInterp = getWellPanel().getInterp();
          if (wellInterp == null) {
            JOptionPane.showMessageDialog(FrameSamples.this, "No version selected.",
                    FrameSamples.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          getWellPanel().addSQPick(surface);
        }
        default -> System.out.println("Some other object!");
        }
      }
    }
  }

}
