/*
 * Pairs the events of a workspace composite standard with those of a database composite standard
 * chosen in a combo, and shows each pair side by side in a read-only table. init builds the table
 * and the sidebar buttons, and initStdCombo fills the combo and may preselect a database standard.
 * Choosing an entry sets or clears wsStd's link and rebuilds the MatchData pairs. Save and Delete
 * both act through wsStd.getLink(), so a link must exist first. After each change the pairs are
 * rebuilt with data.init and the table is refreshed with fireTableDataChanged.
 */
package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.model2.event.DialogCmpStd;
import rensaza.table.ArrowCellRenderer;
import rensaza.table.ColourRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Audit;
import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.SBdb;

import util.InvalidFieldException;
import util.MatchData;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Match a composite standard in the workspace with a database composite standard.
 */
public class DialogMatchCmpStd extends DialogMatchDict
{
  /* The model for this isn't like the others because its virtual list of linked items
   * consists of Pairs.
   */
  private class TableModelMatchCmpStd extends AbstractTableModel
  {
    // Matched pairs of workspace and database events.
    final MatchData data;
    /**
     * Column indexes: workspace columns 0-5 and database columns 7-12 mirror each other around the
     * arrow column 6. They also index colTitles and colWidths, so all three must change together.
     */
    static final int COL_WS_EVENT       = 0;
    static final int COL_WS_TYPE        = 1;
    static final int COL_WS_CSUMINUS    = 2;
    static final int COL_WS_CSU         = 3;
    static final int COL_WS_CSUPLUS     = 4;
    static final int COL_WS_COMMENTS    = 5;
    static final int COL_ARROW          = 6;
    static final int COL_DB_EVENT       = 7;
    static final int COL_DB_TYPE        = 8;
    static final int COL_DB_CSUMINUS    = 9;
    static final int COL_DB_CSU         = 10;
    static final int COL_DB_CSUPLUS     = 11;
    static final int COL_DB_COMMENTS    = 12;
    /**
     * Titles indexed by the COL_ constants; the arrow column has an empty title. The array length
     * of 13 is what getColumnCount reports.
     */
    final String[] colTitles =
    {
      "Event",
      "Type",
      "-",
      "CSU",
      "+",
      "Comment",
      "",
      "Event",
      "Type",
      "-",
      "CSU",
      "+",
      "Comment",
    };
    /**
     * Preferred widths with the same indexing; the arrow column's 20 is also applied as its
     * maximum width in setUpTable.
     */
    final int[] colWidths =
    {
      60,
      15,
      5,
      20,
      5,
      25,
      20,
      60,
      15,
      5,
      20,
      5,
      25,
    };

    public TableModelMatchCmpStd()
    {
      super();
      // Starts empty, so the table has no rows until the dialog calls data.init with one or two
      // event lists.
      data = new MatchData();
    }
    @Override
    public int getRowCount()
    {
      if (data == null) return 0;
      return data.size();
    }
    @Override
    public int getColumnCount()
    {
      return colTitles.length;
    }
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      // Each row is one MatchPair, and either side may be null when an event has no partner.
      MatchData.MatchPair pair = data.get(rowIndex);
      if (pair == null) return "";
      CompositeStandardEvent ws = (CompositeStandardEvent)pair.getWs();
      CompositeStandardEvent db = (CompositeStandardEvent)pair.getDb();
      try
      {
        switch (columnIndex)
        {
          case COL_ARROW:
            // Shows the linked marker only when both sides exist; a row with one side missing gets
            // the unlinked marker.
            return ws == null || db == null ? TableModelSB.unlinked : TableModelSB.linked;
          case COL_WS_EVENT:
            // Workspace cells wrap their text with the event's status so that SbugsStatusRenderer
            // can colour them by status.
            return ws == null ? null : new StringStatus(ws.getEvent().toString(), ws.getStatus());
          case COL_WS_TYPE:
            return ws == null ? null : new StringStatus(ws.getEvTypeString(), ws.getStatus());
          case COL_WS_CSUMINUS:
            // A null error bound becomes an empty string, because ""+null would display the text
            // "null".
            return ws == null ? null : new StringStatus(ws.getErrMinus() == null ? "" : ""+ws.getErrMinus(), ws.getStatus());
          case COL_WS_CSU:
            return ws == null ? null : new StringStatus(""+ws.getCSU(), ws.getStatus());
          case COL_WS_CSUPLUS:
            return ws == null ? null : new StringStatus(ws.getErrPlus() == null ? "" : ""+ws.getErrPlus(), ws.getStatus());
          case COL_WS_COMMENTS:
            return ws == null ? null : new StringStatus(ws.getComments(), ws.getStatus());
          case COL_DB_EVENT:
            // Database cells return raw values rather than StringStatus, matching the String class
            // that getColumnClass reports for these columns.
            return db == null ? null : ""+db.getEvent().toString();
          case COL_DB_TYPE:
            return db == null ? null : db.getEvTypeString();
          case COL_DB_CSUMINUS:
            return db == null ? null : db.getErrMinus();
          case COL_DB_CSU:
            return db == null ? null : db.getCSU();
          case COL_DB_CSUPLUS:
            return db == null ? null : db.getErrPlus();
          case COL_DB_COMMENTS:
            return db == null ? null : db.getComments();
          default:
            return "";
        }
      }
      catch (Exception e)
      {
        // Any exception from a getter becomes the cell's text (its message), so painting the table
        // does not fail.
        e.printStackTrace();
        return e.getMessage();
      }
    }

    @Override
    public Class getColumnClass(int c)
    {
      // The class chosen here selects a renderer registered in setUpTable: StringStatus goes to
      // SbugsStatusRenderer, Boolean goes to ArrowCellRenderer, and all other columns use the
      // String default.
      switch(c)
      {
        case COL_WS_EVENT:
        case COL_WS_TYPE:
        case COL_WS_CSUMINUS:
        case COL_WS_CSU:
        case COL_WS_CSUPLUS:
        case COL_WS_COMMENTS:
          return StringStatus.class;
        case COL_ARROW:
          return Boolean.class;
        default:
          return String.class;
      }
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
      // Every cell is read-only; edits happen only through the sidebar buttons.
      switch (col)
      {
        default:
          return false;
      }
    }

    void setUpTable(JTable table)
    {
      TableUtils.setTableHeaderBold(table);
      TableColumnModel columnModel = table.getTableHeader().getColumnModel();
      // Caps the arrow column at its preferred width so that it stays narrow when the table is
      // resized.
      columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
      // Reads colTitles and colWidths for every column in the model, so the model must not have
      // more than 13 columns.
      for (int i=0; i<columnModel.getColumnCount(); i++)
      {
        columnModel.getColumn(i).setHeaderValue(colTitles[i]);
        columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
      }
      table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
      table.setDefaultRenderer(Color.class, new ColourRenderer(true));
      table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
    }
  }

  //<editor-fold defaultstate="collapsed" desc="Instance variables">
  private final TableModelMatchCmpStd model = new TableModelMatchCmpStd();
  private final SBdb db;
  private final CompositeStandard wsStd;
  //</editor-fold>
  
  public DialogMatchCmpStd(Frame parent, boolean modal, CompositeStandard std, SBdb db, boolean inWizard) throws SBException, SQLException
  {
    // db and wsStd are assigned before init runs, because init reads both of them.
    super(parent, modal, inWizard);
    this.db = db;
    wsStd = std;
    init();
  }

  /**
   * Sets up the table, the database combo and the sidebar buttons.
   * @throws SBException if something goes wrong with the staging events 
   */
  private void init() throws SBException, SQLException
  {
    // The table is configured after the base dialog receives the model; the combo is filled next,
    // and that step may select a database standard.
    super.init(model, "Match Composite Standard Events", wsStd.getName());
    model.setUpTable(jTableMatch);
    initStdCombo();
    // With no link, the rows list only workspace events, with an empty database side.
    if (wsStd.getLink() == null)
      model.data.init(wsStd.getEvents(false), null);
    JButton jButtonExclude = new JButton("Exclude");
    jButtonExclude.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Exclude removes the selected events from the workspace standard only, so no privilege
        // check or commit is needed.
        deleteEvents(false);
      }
    });
    addSidebarButton(jButtonExclude);
    JButton jButtonDelete = new JButton("Delete");
    jButtonDelete.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        // Delete works on the linked database standard, so it is refused until one is chosen.
        if (wsStd.getLink() == null)
        {
          JOptionPane.showMessageDialog(DialogMatchCmpStd.this, "Select a database " +
            "composite", "Match Composite Standard", JOptionPane.WARNING_MESSAGE);
          return;
        }
        deleteEvents(true);
      }
    });
    addSidebarButton(jButtonDelete);
    JButton jButtonSave = new JButton("Save");
    jButtonSave.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        jButtonSaveActionPerformed(e);
      }
    });
    addSidebarButton(jButtonSave);
  }

  /** Initializes the database composite standard combo
   */
  private void initStdCombo() throws SQLException, SBException
  {
    // Rebuilds the combo from scratch. The leading "<Select>" entry is a String, which
    // comboModelActionPerformed treats as no choice and uses to clear the link.
    dbModel.removeAllElements();
    dbModel.addElement("<Select>");
    for (CompositeStandard std : db.getCompositeStandards())
      dbModel.addElement(std);
    if (wsStd.getLink() == null)
    {
      // The composite standard is in the workspace, not yet linked to the database.
      // If one with the same name is already in the database, select it.
      for (CompositeStandard dbCmpStd : db.getCompositeStandards())
      {
        // Name comparison ignores case and the first match wins. For example, a workspace standard
        // named "abc" selects a database standard named "ABC". Its events are loaded before it is
        // selected.
        if (dbCmpStd.getName().equalsIgnoreCase(wsStd.getName()))
        {
          dbCmpStd.loadEvents();
          dbModel.setSelectedItem(dbCmpStd);
          break;
        }
      }
    }
    else
      dbModel.setSelectedItem(wsStd.getLink());
  }

  /** Actions to perform when user chooses composite standard from the database combo 
   */
  @Override
  void comboModelActionPerformed()
  {
    Object item = dbModel.getSelectedItem();
    // Any entry that is not a CompositeStandard, such as the "<Select>" placeholder, unlinks the
    // workspace standard.
    if (item instanceof CompositeStandard)
    {
      CompositeStandard std = (CompositeStandard) item;
      try
      {
        // The database standard's events are loaded here, before they are paired with the
        // workspace events.
        std.loadEvents();  // lazy loading
        wsStd.setLink(std);
        model.data.init(wsStd.getEvents(false), std.getEvents(false));
      }
      catch (SBException | SQLException | RuntimeException e)
      {
        SbugsExceptionHandler.showStackError("Error matching composite", e, this);
      }
    }
    else
    {
      try
      {
        wsStd.setLink(null);
        model.data.init(wsStd.getEvents(false), null);
      }
      catch (SBException sbe)
      {
        StackError.showStackError("Error", sbe);
      }
      catch (SQLException sql)
      {
        FrameRensaza.showStackError("SQL Error", sql, db);
      }
    }
    // Runs in both branches, even after an error, so the table always shows what data currently
    // holds.
    model.fireTableDataChanged();
  }      // comboModelActionPerformed()

  /** Invoked when someone wants to add a new composite standard
   */
  @Override
  void add()
  {
    try
    {
      // If the add dialog closes with OK, the combo is rebuilt so the newly added database
      // standard is listed, and then it is selected.
      DialogCmpStd dialog = new DialogCmpStd(this, true, db, wsStd);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      if (dialog.isOK())
      {
        initStdCombo();
        dbModel.setSelectedItem(dialog.getCmpStdAdded());
      }
    }
    catch (IllegalStateException ie)
    {
      JOptionPane.showMessageDialog(this, "You can't add this Composite Standard: " +
              ie.toString());
      ie.printStackTrace();
    }
    catch (SQLException | SBException sql)
    {
      FrameRensaza.showStackError("SQL Error", sql, db);
    }
  }

  /** Decide on allowing OK exit 
   */
  @Override
  void OK()
  {
    // Inside a wizard, leaving requires a link; outside a wizard, OK is always accepted.
    if (inWizard && wsStd.getLink() == null)
    {
      JOptionPane.showMessageDialog(this, "You must match or add this composite standard.",
              getTitle(), JOptionPane.WARNING_MESSAGE);
      return;
    }
    setOK();
  }

  @Override
  String getHelpPage() { return null; }

  private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) 
  {                                            
    // Saving writes into the linked database standard, so a link is required.
    if (wsStd.getLink() == null)
    {
      JOptionPane.showMessageDialog(this, "Workspace composite must be matched" +
        " or added before saving", getTitle(), JOptionPane.WARNING_MESSAGE);
      return;
    }
    try
    {
      // Workspace events are checked one at a time in list order. A PARTSTORED event earlier in
      // the list has its comment update issued before a later conflicting or unlinked event stops
      // the save, and db.commit is reached only if the whole loop completes.
      LinkedList<CompositeStandardEvent.Builder> builders = new LinkedList<>();
      for (CompositeStandardEvent event : wsStd.getEvents(false))
      {
        if (event.getStatus() == SbugsStatus.CONFLICT)
        {
          JOptionPane.showMessageDialog(this, "Conflicting data in workspace",
            getTitle(), JOptionPane.WARNING_MESSAGE);
          return;
        }
        if (event.getEvent().getLink() == null)
        {
          JOptionPane.showMessageDialog(this, "Cannot save: unlinked event " +
            "in workspace: " + event.getEvent(), getTitle(), 
            JOptionPane.WARNING_MESSAGE);
          return;
        }
        if (event.getStatus() == SbugsStatus.NOTSTORED)
        {
          // A NOTSTORED event is copied with its event replaced by the event's database link and
          // given a new Audit. All such copies are added together after the loop.
          CompositeStandardEvent.Builder copy = CompositeStandardEvent.Builder.copyOf(event);
          copy.event(event.getEvent().getLink()).audit(new Audit(db, wsStd.getDatabase(), event.getAudit()));
          builders.add(copy);
        }
        // else it's a part stored event
        else if (event.getStatus() == SbugsStatus.PARTSTORED)
        {
          // A PARTSTORED event finds its database counterpart by the linked event id and the type,
          // and only its comment is pushed to the database.
          CompositeStandardEvent dbEvt = wsStd.getLink().getEvent(
            event.getEvent().getLink().getEvID(), event.getType());
          if (dbEvt == null)
          {
            throw new SBException("Missing event match for part stored event: " + event);
          }
          wsStd.getLink().updateEventComment(dbEvt, event.getComments());
        }
      }
      // Called even when the builder list is empty, for example when every event is already
      // stored.
      wsStd.getLink().addEvents(builders);
      // All writes are committed together; then the workspace statuses are recomputed and the
      // pairs are rebuilt from both standards.
      db.commit();
      wsStd.updateStatus();
      model.data.init(wsStd.getEvents(false), wsStd.getLink().getEvents(false));
      model.fireTableDataChanged();
    }
    catch (SBPermissionException | IllegalStateException | InvalidFieldException e)
    {
      JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), 
        JOptionPane.WARNING_MESSAGE);
    }
    catch (SQLException sql)
    {
      FrameRensaza.showStackError("SQL Error", sql, db);
    }
    catch (SBException sbe)
    {
      StackError.showStackError("Error", sbe);
    }
  }                                           

  /** Removes the selected events, either from the linked database composite
   * or from the workspace composite.
   * @param fromDatabase true if deleting from the database, else it's just taking out
   * events in the workspace
   */
  private void deleteEvents(boolean fromDatabase)
  {
    // At least one row must be selected; the warning says "delete" or "exclude" depending on the
    // mode.
    if (jTableMatch.getSelectedRowCount() < 1)
    {
      JOptionPane.showMessageDialog(this, "Select events to " + (fromDatabase ? 
        "delete" : "exclude"), getTitle(), JOptionPane.WARNING_MESSAGE);
      return;
    }
    try
    {
      // Privilege is checked only for database deletions. The Delete button has already ensured
      // that the link is non-null.
      if (fromDatabase && !wsStd.getLink().canWrite(db, null))
      {
        JOptionPane.showMessageDialog(this, "You do not have the privilege to " +
          "edit the database composite", getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
      }
    }
    catch (SQLException sql)
    {
      FrameRensaza.showStackError("SQL Error", sql, db);
      return;
    }
    LinkedList<CompositeStandardEvent> toRemove = new LinkedList<>();
    // Selected view rows are passed straight to data.get. For example, selecting rows 0 and 2,
    // where row 2 has no database event, removes only row 0's event when deleting from the
    // database.
    for (int i: jTableMatch.getSelectedRows())
    {
      CompositeStandardEvent evt;
      if (fromDatabase)
        evt = (CompositeStandardEvent)model.data.get(i).getDb();
      else
        evt = (CompositeStandardEvent)model.data.get(i).getWs();
      if (evt != null)
        toRemove.add(evt);
    }
    // Database mode removes events from the linked standard, and exclude mode removes them from
    // the workspace standard.
    CompositeStandard std = fromDatabase ? wsStd.getLink() : wsStd;
    try
    {
      std.deleteEvents(toRemove);
      wsStd.updateStatus();
      // Only database deletions notify the link's observers and commit; an exclusion changes the
      // workspace standard alone.
      if (fromDatabase)
      {
        wsStd.getLink().notifyObservers();
        db.commit();
      }
      // The link can be null here after an exclusion, in which case the rows show only the
      // workspace side.
      model.data.init(wsStd.getEvents(false), 
        wsStd.getLink() != null ? wsStd.getLink().getEvents(false) : null);
      model.fireTableDataChanged();
    }
    catch (SQLException | SBException | SBPermissionException sql)
    {
      FrameRensaza.showStackError("SQL Error", sql, db);
    }
  }
}
