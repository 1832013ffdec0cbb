/*
 * Shows a sortable table of the workspace wells' data status for one interpretation version, or
 * for non-version data when the header is null, backed by TableModelOrganiser. The panel registers
 * itself as an observer of each linked database well and, for versioned tabs, of that well's
 * linked interpretation. update() maps the changed object to a status recalculation on the
 * matching WsWell and then calls refreshView(false). refreshView(true) rebuilds model.wsWells from
 * the workspace, moves the observers to the new wells and unloads data types the parent frame has
 * not selected. Double-clicking a cell opens the view/match dialog for that cell's data type via
 * viewData, after which the table is refreshed.
 */
package rensaza;

import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.AnalystHeader;
import model3.Biocom;
import model3.CasingPoint;
import model3.CoredInterval;
import model3.IGDInterval;
import model3.IGDIntervalEnv;
import model3.IGDIntervalZone;
import model3.Intcom;
import model3.InterpHdr;
import model3.LOC;
import model3.LithBase;
import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.SampleLithology;
import model3.SeismicMarker;
import model3.Smpdtl;
import model3.TVDList;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;
import model3.WsWell;

import org.jdesktop.layout.GroupLayout;

import util.SBException;
import util.status.DTMonitor;

/** organiser panel showing the data status of all workspace wells for one version */
public class JPanelOrganiser extends JPanel implements Observer{

  /**
   * Owning frame; supplies the selected dataTypes set and the isSavingData flag, and is the parent
   * of every dialog opened here.
   */
  private final FrameOrganiser parent;
  final TableModelOrganiser model = new TableModelOrganiser();
  /**
   * Built in init only after the model is configured; sort() replaces its sort keys.
   */
  private TableRowSorter<TableModelOrganiser> tableRowSorter;
  /**
   * Workspace database; when null, refreshView(true) returns before reloading anything.
   */
  final SBdb ws;
  final SBdb db;
  /**
   * Interpretation version shown by this tab; null means the tab shows non-version data, and
   * several branches below test for that.
   */
  final InterpHdr hdr;

  private final static Logger LOGGER=Logger.getLogger(JPanelOrganiser.class.getName());

  /** Creates new form jPanelOrganiser */
  public JPanelOrganiser(FrameOrganiser parent, SBdb ws, SBdb db, InterpHdr hdr) {
    this.parent=parent;
    this.ws=ws;
    this.db=db;
    this.hdr=hdr;
    // initComponents must run first, because init configures jTableOrg, which initComponents
    // creates.
    initComponents();
    init();
  }

  /** set up the table for this version **/
  private void init(){
    //set up table and load data for this version
    model.setupTable(jTableOrg);
    // Starts with no data type selection; refreshView later applies parent.dataTypes.
    model.setDataTypes(jTableOrg, null);
    model.setInterp(hdr);
    jTableOrg.setSelectionBackground(new Color(204, 51, 51));

    // Calls the no-argument setName, which derives the tab title from hdr.
    setName();  // the tab panel's name

    //observe any changes to the wells
    if(model.wsWells != null){
      LOGGER.log(Level.FINE,"In JPanelOrganiser init(), model.wsWells is not null");
      for(WsWell wsWell : model.wsWells){
        // Only workspace wells linked to a database well get an observer, since the link is what
        // gets observed.
        if(wsWell.getLink() != null){
          wsWell.getLink().addObserver(this);
        } // end of if (wsWell.getLink() != null)
      } // end of for (WsWell wsWell : model.wsWells)
    } // end of if (model.wsWells != null)

    // set cell sorting for each column - needs to be done here after model is set up
    tableRowSorter=new TableRowSorter<TableModelOrganiser>(model){
      @Override
      public boolean isSortable(int column) {
        return true;
      }
    };
    jTableOrg.setRowSorter(tableRowSorter);
    new ColumnSortResetHandler(jTableOrg).attach();
  }

  /** initialise this tab's displayable name as the version name **/
  public void setName(){
    // For example, a header whose toString is A with a linked header B gives the title "A > B"; an
    // unlinked header gives just "A".
    if(hdr != null){
      String name=hdr.toString();
      if(hdr.getLink() != null)
        name = name + " > " + hdr.getLink().toString();
      setName(name);
    }else{
      setName("Non-version data");
    }
  }


  JTable getJtableOrg(){
    return jTableOrg;
  }

  /** ask table to refresh it's view now */
  void fireTableDataChanged(){
    model.fireTableDataChanged();
  }

  /** set row ordering to sort well names **/
  void sort(){
    // Sorts on model column 0 in ascending order, replacing any keys the user set by clicking
    // headers.
    List<RowSorter.SortKey> sortKeys = new ArrayList<>();
    sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
    tableRowSorter.setSortKeys(sortKeys);
  }


  /** This method is called from within the constructor to
   * initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents() {

    jScrollPane1 = new JScrollPane();
    jTableOrg = new JTable();

    jTableOrg.setModel(model);
    jTableOrg.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent evt) {
        jTableOrgMouseClicked(evt);
      }
    });
    jScrollPane1.setViewportView(jTableOrg);

    // Layout from the swing-layout library; the scroll pane fills the panel at a default 865 by
    // 421 and may grow without limit.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 865, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
    );
  }// </editor-fold>

  private void jTableOrgMouseClicked(MouseEvent evt) {
    // Any multi-click with the left button opens the data dialog, so a triple click also triggers
    // it.
    if(evt.getClickCount()>1 && evt.getButton()==MouseEvent.BUTTON1){
      viewData();
    }
  }


  /** refresh the view of this database table
   * @param reload if true will recheck all well statuses
   */
  void refreshView(boolean reload) throws SQLException, SBException{
    // Without reload only the data type selection is reapplied and the table repainted; the well
    // list and observers are kept.
    if(reload){
      if(ws==null){
        return;
      }
      if(hdr != null)
        LOGGER.log(Level.INFO,"Reloading panel data for version tab: "+hdr.toString());
      // remove all previous component observeres
      if(model.wsWells != null){
        // Observers on the old wells are removed before the list is replaced, so the old objects
        // stop calling update on this panel.
        for(WsWell well : model.wsWells){
          Well dbWell=well.getLink();
          if(dbWell != null){
            dbWell.deleteObserver(this);
            // For versioned tabs the interp linked to this version was observed too, so it is
            // detached as well.
            if(hdr != null && hdr.getLink() != null)      // versioned table
              dbWell.getAddInterp(hdr.getLink(), false).deleteObserver(this);
          }
        }
      }

      // load the workspace wells from new model3
      Iterator<Well> it=ws.getWellIterator();
      int row=0;
      // A fresh list replaces the old one; the model reads rows from it by index.
      model.wsWells=new LinkedList<>();
      // Keeps only the interp linked in the last loop pass; it is the one notified after the loop,
      // if any interp was linked.
      WellInterp lastWellinterp = null;
      while (it.hasNext()) {
        // Assumes the workspace iterator yields WsWell instances; any other Well type would fail
        // this cast.
        WsWell well=(WsWell)it.next();
        if(well.getLink() != null){
          well.getLink().addObserver(this);
        }
        if(hdr != null){
          // Called for its effect on the workspace well; the returned interp is not used.
          well.getAddInterp(hdr);
          if(hdr.getLink() != null){    // link the interp & then observe it
            if(well.getLink() != null){
              lastWellinterp=well.getLink().getAddInterp(hdr.getLink(), false);
              lastWellinterp.addObserver(this);
            }
          }
        }
        model.wsWells.add(well);
        // unload all other data!
        for(int j=1;j<27;j++){
          if(j!=1 && !parent.dataTypes.contains(j)){  // data type 1 is never unloaded
            if(hdr==null && !SBdb.isInterpDataType(j)){
              well.unloadData(j, 0);
            }else if (hdr!=null && SBdb.isInterpDataType(j)){
              well.unloadData(j,hdr.getInterpID());
            }
          }
        }
      }
      if(lastWellinterp != null)
        lastWellinterp.notifyObservers();
    }
    // Runs on both the reload path and the plain refresh path.
    model.setDataTypes(jTableOrg, parent.dataTypes);
    model.fireTableDataChanged();
  }



  /** shows the view/match dialog for the data in the selected table cell */
  void viewData() {
    try{
      //identify type of data selected
      int row=jTableOrg.convertRowIndexToModel(jTableOrg.getSelectedRow());
      int column=jTableOrg.convertColumnIndexToModel(jTableOrg.getSelectedColumn());
      // The wait cursor is reset after the catch block, so it is restored even when an error is
      // reported.
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      if (row>-1){
        DTMonitor monitor;
        // Model column 0 opens the well header dialog in the else branch; other columns dispatch
        // on their data type.
        if(column>0){
          // The switch below works on data type numbers from the model, not on column positions.
          int columnType=model.getColumnType(column);
          // Holds only the clicked type, so the analysis cases refresh that one status rather than
          // all of them.
          Set<Integer> statusUpdateList = new HashSet<>(); //convenience collection
          statusUpdateList.add(columnType);
          // The model row indexes model.wsWells directly, so list order and model row order must
          // match.
          WsWell well=model.wsWells.get(row);
          switch(columnType){
            case 1://View/Match samples
              DialogMatchSamples dialogMatchSamples=new DialogMatchSamples(parent,true,well,well.getPrefUnits(model.units));
              dialogMatchSamples.setLocationRelativeTo(this);
              dialogMatchSamples.setVisible(true);
              break;

            // The four biocom data types share one dialog; SBdb.dt2discID turns the type into the
            // discipline id it needs.
            case 3:
            case 5:
            case 7:
            case 9:
              DialogMatchBiocoms dialogMatchBioComs=
                      new DialogMatchBiocoms(parent,true, ws, db,well,SBdb.dt2discID(columnType),well.getPrefUnits(model.units),hdr);
              dialogMatchBioComs.setLocationRelativeTo(this);
              dialogMatchBioComs.setVisible(true);
              break;

            // The analysis types 2, 4, 6 and 8 open the same dialog with a different code
            // character ('M', 'N', 'P', 'A'), then refresh only that type's status.
            case 2: //View/Match analyses
              DialogMatchAnalyses dialogChem=
                      new DialogMatchAnalyses(parent,true, ws, db,well,well.getPrefUnits(model.units), 'M');
              dialogChem.setLocationRelativeTo(this);
              dialogChem.setVisible(true);
              well.updateStatus(statusUpdateList);
              break;

            case 4://View/Match analyses
              DialogMatchAnalyses dialogGC=
                      new DialogMatchAnalyses(parent, true, ws, db, well, well.getPrefUnits(model.units), 'N');
              dialogGC.setLocationRelativeTo(this);
              dialogGC.setVisible(true);
              well.updateStatus(statusUpdateList);
              break;

            case 6://View/Match analyses
              DialogMatchAnalyses dialogGCGC=
                      new DialogMatchAnalyses(parent, true, ws, db, well, well.getPrefUnits(model.units), 'P');
              dialogGCGC.setLocationRelativeTo(this);
              dialogGCGC.setVisible(true);
              well.updateStatus(statusUpdateList);
              break;

            case 8://View/Match analyses
              DialogMatchAnalyses dialogISO=
                      new DialogMatchAnalyses(parent, true, ws, db, well, well.getPrefUnits(model.units), 'A');
              dialogISO.setLocationRelativeTo(this);
              dialogISO.setVisible(true);
              well.updateStatus(statusUpdateList);
              break;

            // Types 10 to 13 share the IGD interval dialog; IGDInterval.dType2IGDtype converts the
            // column type to an interval type.
            case 10://View/Match IGD intervals
            case 11:
            case 12:
            case 13:
              DialogMatchIGDIntervals dialogMatchIGDIntervals=
                      new DialogMatchIGDIntervals(parent,true, ws, db, well, well.getPrefUnits(model.units), hdr,
                              IGDInterval.dType2IGDtype(columnType));
              dialogMatchIGDIntervals.setLocationRelativeTo(this);
              dialogMatchIGDIntervals.setVisible(true);
              break;

            case 14://View/Match SQPicks data
              DialogMatchSqpick dialogMatchSqpicks =
                      new DialogMatchSqpick(parent, true, ws, db, well, well.getPrefUnits(model.units), hdr);
              dialogMatchSqpicks.setLocationRelativeTo(this);
              dialogMatchSqpicks.setVisible(true);
              break;

            case 15://View/Match palaeoenvironments
              DialogMatchPalaeoenvs dialogMatchPalaeoenvs =
                      new DialogMatchPalaeoenvs(parent, true, well, well.getPrefUnits(model.units), hdr);
              dialogMatchPalaeoenvs.setLocationRelativeTo(this);
              dialogMatchPalaeoenvs.setVisible(true);
              break;

            case 16://view/match events
              DialogMatchWellEvents dialogMatchWellEvents =
                      new DialogMatchWellEvents(parent, true, ws, db, well, well.getPrefUnits(model.units), hdr);
              dialogMatchWellEvents.setLocationRelativeTo(this);
              dialogMatchWellEvents.setVisible(true);
              break;

            case 17://show the LOC range status
              // Shows a message instead of a dialog; the cell value is expected to be a DTMonitor
              // holding workspace and database status strings.
              monitor=(DTMonitor)model.getValueAt(row,column);
              String strg = "Workspace: " + monitor.getStatusString() + "\n";
              strg =  strg + "Database: "+monitor.dbStatusString();
              // The conflict reason is read from this version's interp, so it is only added when
              // the status is CONFLICT.
              if (monitor.getStatus() == DTMonitor.CONFLICT) {
                strg=strg+"\nConflict reason: "+
                        well.getInterp(hdr.getInterpID()).getLOC().getConflictReason();
              }
              JOptionPane.showMessageDialog(parent, strg, "LOC range", JOptionPane.INFORMATION_MESSAGE);
              break;

            case 18:// view/match intcom
              DialogMatchIntcom dialogMatchIntcom = new DialogMatchIntcom(parent, true, db, well,
                      well.getPrefUnits(model.units), hdr, parent.dataTypes);
              dialogMatchIntcom.setLocationRelativeTo(this);
              dialogMatchIntcom.setVisible(true);
              break;

            case 19:  // view/match cores
              DialogMatchCores dialogMatchCores = new DialogMatchCores(parent, true, db, well,
                      well.getPrefUnits(model.units));
              dialogMatchCores.setLocationRelativeTo(this);
              dialogMatchCores.setVisible(true);
              break;

            case 20:  // view/match casing
              DialogMatchCasing dialogMatchCasing = new DialogMatchCasing(parent, true, db, well,
                      well.getPrefUnits(model.units));
              dialogMatchCasing.setLocationRelativeTo(this);
              dialogMatchCasing.setVisible(true);
              break;

            case 21:  // view/match interval lithologies
              DialogMatchIntLith dialogMatchIntLith =
                      new DialogMatchIntLith(parent, true, well, well.getPrefUnits(model.units),ws,db);
              dialogMatchIntLith.setLocationRelativeTo(this);
              dialogMatchIntLith.setVisible(true);
              break;

            case 22://view/ match sample lithology
              DialogMatchSampleLithology dialogMatchSampleLith =
                      new DialogMatchSampleLithology(parent, true, well, db, ws, well.getPrefUnits(model.units));
              dialogMatchSampleLith.setLocationRelativeTo(this);
              dialogMatchSampleLith.setVisible(true);
              break;

            case 23: // view/match curves
              DialogMatchCurves dialogCurves = new DialogMatchCurves(parent, true, well,
                      well.getPrefUnits(model.units));
              dialogCurves.setLocationRelativeTo(this);
              dialogCurves.setVisible(true);
              break;

            case 24: // view/match seismic markers
              DialogMatchMarkers dialogMatchMarkers = new DialogMatchMarkers(parent,true,db,well,
                      well.getPrefUnits(model.units));
              dialogMatchMarkers.setLocationRelativeTo(this);
              dialogMatchMarkers.setVisible(true);
              break;

            // Unknown types open nothing, but the table is still refreshed below.
            default:
              break;
          }//end switch
        }else{//show Dialog for this wellHdrStatus
          WsWell well=model.wsWells.get(row);
          DialogMatchWellHeader dialogMatchWellHeader = new DialogMatchWellHeader(parent,true,ws,db,well);
          dialogMatchWellHeader.setLocationRelativeTo(this);
          dialogMatchWellHeader.setVisible(true);
        }
      }//end if row selected
      //capture changes in this window's tables
      refreshView(false);
    }catch(SBException |SQLException |RuntimeException ex){
      SbugsExceptionHandler.showStackError(ex, this);
    }
    this.setCursor(Cursor.getDefaultCursor());
    // redraw table -remove any selection artifacts
    model.fireTableDataChanged();
  }

  /** catch table unit changes and reset the view as necessary. */
  void setUnits(char units){
    // Does nothing when the units are unchanged; otherwise each well's data monitors are reset
    // before the repaint.
    if(model.units != units){
      model.units = units;
      for(WsWell well:model.wsWells)
        well.resetDataMonitors();
      model.fireTableDataChanged();
    }
  }

  /** stop observing table wells */
  public void deleteObserved(){
    // Mirrors the observer removal at the start of a reload; model.wsWells must be non-null here.
    for(WsWell wsWell:model.wsWells){
      Well dbWell=wsWell.getLink();
      if(dbWell == null)
        continue;
      dbWell.deleteObserver(this);
      if(hdr != null && hdr.getLink() != null){
        try{    // prevent interp not found error
          // Uses getInterp rather than getAddInterp, and an SBException for a missing interp is
          // ignored, so a well without this version is skipped.
          dbWell.getInterp(hdr.getLink().getInterpID()).deleteObserver(this);
        }catch(SBException e){}
      }
    }
  }

  /** when inner panel data changes, update cached status and refresh view */
  @Override
  public void update(Observable o, Object arg) {
    // Status updates are ignored while the parent frame is saving.
    if(parent.isSavingData) // dont update during saves...
      return;
    try{
      // For a Well, arg names the data that changed, either as an instance or as a Class object,
      // for example Sample.class.
      if(o instanceof Well){    //arg identifies the updated data
        Well well=(Well)o;
        for(WsWell wsWell:model.wsWells){
          if(arg !=null){
            // Only the workspace well linked to the same well ID is updated; the method returns
            // after it, so at most one well is refreshed.
            if(wsWell.getLink() != null && wsWell.getLink().getWellID() == well.getWellID()){//wells link the same
              // Sample is matched by exact class or as a Class object, unlike the instanceof tests
              // below, which also accept subclasses.
              if (arg.getClass()==Sample.class || arg==Sample.class
                      || arg==Smpdtl.class  ){
                wsWell.updateSampleStatus(true);
              }else if (arg instanceof AnalystHeader ){
                wsWell.updateAnalystHeadersStatus();
              }else if (arg instanceof SeismicMarker){
                wsWell.updateMarkersStatus(true);
              }else if (arg instanceof CasingPoint){
                wsWell.updateCasingStatus(true);
              }else if (arg instanceof CoredInterval){
                wsWell.updateCoreStatus(true);
              }else if (arg instanceof TVDList){
                wsWell.updateTVDStatus(true);
              }else if(arg instanceof LithBase){
                wsWell.updateLithologyStatus(true);
              }else if(arg instanceof SampleLithology){
                wsWell.updateSampleLithologyStatus(true);
              }else if (arg instanceof WellInterp){   // full interps added
                // Finds the workspace interp whose header links to the changed interp's version
                // and refreshes only that one.
                Iterator<WellInterp> it=wsWell.getInterpIterator();
                WellInterp wsInterp;
                while(it.hasNext()){
                  wsInterp=it.next();
                  if(wsInterp.getHeader().getLink() != null &&
                          wsInterp.getHeader().getLink().getInterpID() == ((WellInterp)arg).getHeader().getInterpID()){ // same interp version
                    wsWell.updateInterpStatus(wsInterp, wsWell.getWellUnits());
                    break;
                  }
                }
              }else{
                // for others, use the default status update
                LOGGER.log(Level.FINE,"JPanelOrganiser calling default updateStatus on wsWell "+wsWell);
                wsWell.updateStatus();
              }
              refreshView(false);
              return;
            }
          }else{  // no args - force a refresh of the well status
            // With a null arg every workspace well is updated, and refreshView runs once per well.
            wsWell.updateStatus();
            refreshView(false);
          }
        }
      }else if (o instanceof WellInterp && arg != null){  // interp data refreshed - metadata
        WellInterp interp = (WellInterp)o;
        WsWell foundWell=null;
        for(WsWell wsWell:model.wsWells){
          if(wsWell.getLink() != null && wsWell.getLink().getAddInterp(hdr.getLink()).equals(interp)){
            foundWell = wsWell;
            break;
          }
        }
        if(foundWell != null){
          // Turns arg into a type code for the switch. An Integer is used as is; a zone gives its
          // own IGD type; IGDIntervalZone.class, meaning a zone was removed, gives 3. For example
          // an SQPick arg gives 21, which calls updateSQPickStatus.
          int igdType=0;
          if(arg.getClass()==Integer.class){
            igdType = (Integer)arg;
          }else if (arg.getClass()==IGDIntervalZone.class){
            IGDIntervalZone zone=(IGDIntervalZone)arg;
            igdType=zone.getIGDType();
          }else if (arg==IGDIntervalZone.class){ // igdZone removed
            igdType = 3;
          }else if (arg.getClass() == Biocom.class){
            igdType=19;
          } else if (arg.getClass() == IGDIntervalEnv.class){
            igdType = 5;
          } else if (arg.getClass() == SQPick.class){
            igdType = 21;
          } else if (arg.getClass() == WellEvent.class){
            igdType = 20;
          } else if (arg.getClass() == Intcom.class){
            igdType = 22;
          } else if (arg.getClass() == LOC.class){
            igdType = 23;
          }
          switch(igdType){
            case 2:
            case 3:
            case 4:
              foundWell.updateZoneStatus(foundWell.getAddInterp(hdr), interp.getHeader(),
                      igdType, foundWell.getWellUnits(), true);
              break;
            case 5:
              foundWell.updateEnvStatus(foundWell.getAddInterp(hdr), interp.getHeader(),
                      foundWell.getWellUnits(), true);
              break;
            case 21:
              foundWell.updateSQPickStatus(foundWell.getAddInterp(hdr), interp.getHeader(),
                      foundWell.getWellUnits(), true);
              break;
            case 20:
              foundWell.updateEventsStatus(foundWell.getAddInterp(hdr), interp.getHeader(),
                      foundWell.getWellUnits(), true);
              break;
            case 19:
              foundWell.updateAllBCMStatus(foundWell.getAddInterp(hdr), interp.getHeader(), foundWell.getWellUnits(), true);
              break;
            case 22:
              foundWell.updateIntcomStatus(foundWell.getAddInterp(hdr), interp.getHeader(),foundWell.getWellUnits(), true);
              break;
            case 23:
              foundWell.updateLOCStatus(foundWell.getAddInterp(hdr), interp.getHeader(),foundWell.getWellUnits(), true);
              break;
            // Covers code 0 from an unrecognised arg and any Integer not listed, such as 1.
            default: //update interp - no need for data loss check
              LOGGER.log(Level.FINE,"JPanelOrganiser doing default update...");
              foundWell.updateInterpStatus(foundWell.getAddInterp(hdr), foundWell.getLink().getWellUnits());
              break;
          }
          refreshView(false);
        } // end of if(foundWell != null)
      }//end of igdzone status check
     }catch(SQLException sql){
        JOptionPane.showMessageDialog(parent, "SQL error during Organiser refresh: \n"+sql.getMessage(),
                          parent.getTitle(),JOptionPane.ERROR_MESSAGE);
        sql.printStackTrace();
    }catch(SBException sbe){
      JOptionPane.showMessageDialog(parent, "Error refreshing Organser table: "+sbe.getMessage(),
                          parent.getTitle(),JOptionPane.ERROR_MESSAGE);
      sbe.printStackTrace();
    }
  }

  /**
   * Non-version tabs report interp id 0.
   */
  int getInterpID(){
    if(hdr == null)
      return 0;
    return hdr.getInterpID();
  }
  /**
   * True exactly when this tab has a version header.
   */
  boolean hasInterp(){
    if(hdr == null)
      return false;
    return true;
  }

  // Variables declaration
  private JScrollPane jScrollPane1;
  private JTable jTableOrg;
  // End of variables declaration
}
