/*
 * Shows the items of one IGD kind for a single well interpretation, with one tab per well added
 * through addPane. Each WellTab loads that well's interpretation, picks a table model by igdType,
 * and becomes an Observer of the WellInterp it read from. Double-click, the Delete key and outside
 * calls lead to add, edit and delete handlers, which always act on the selected tab. Edits that
 * report OK and deletes notify the WellInterp's observers, and WellTab.update uses the argument to
 * decide whether to refresh. initComponents must build the tabbed pane before any tab is added,
 * and closing the frame detaches every tab's observer.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableRowSorter;

import rensaza.model2.wellinterp.SQPickTableModel;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Biocom;
import model3.IGDIntervalEnv;
import model3.IGDIntervalZone;
import model3.Lastval;
import model3.SBdb;
import model3.SQPick;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/** Frame which shows intervals, environments, biocoms, events, and associated editing tools.
 */
public class InternalFrameIGD extends javax.swing.JInternalFrame {

   /** Linked FrameInterpretations for the parent well interpretation. */
   private final FrameInterpretations parentFrame;
   
   /**
    * Selects the table model, the dialog and which observer notices refresh a tab. The constructor
    * accepts only 2, 3, 4, 5, 10, 19 and 20 and throws for anything else.
    */
   private final int igdType;
   /**
    * Used twice: with sbdb.getInterp when a tab is built, and with Well.getInterp each time a
    * handler needs the well's interpretation.
    */
   private final int interpID;
   private final SBdb sbdb;
   
   /** Constructor.
    * @param p Parent FrameInterpretations which opened this frame.
    * @param igdType IGD type of the items shown in the tabs
    * @param interpID int id for the well interpretation
    */
   public InternalFrameIGD(FrameInterpretations p, int igdType, int interpID, SBdb sbdb) {
      parentFrame = p;
      this.igdType = igdType;
      this.interpID = interpID;
      this.sbdb = sbdb;
      // This creates jTabbedPane, which addPane and every handler rely on, so it must run last.
      initComponents();
   }
   
   /** WellTab for our multi-well tabs.
    */
   private class WellTab extends JScrollPane implements Observer {
      final Well well;
      final JTable table;
      final TableModelSB model;
      
      /**
       * Throws SBException for an unsupported igdType, and lets SQLException out of the loading
       * calls. In both cases addPane adds no tab.
       */
      WellTab(Well well) throws SQLException, SBException {
         super();
         this.well = well;
         well.loadInterps(); // run before getAddInterp()
         // The returned WellInterp backs the table model chosen below, and it is the object this
         // tab observes at the end of the constructor.
         WellInterp wellInterp = well.getAddInterp(sbdb.getInterp(interpID));
         well.loadInterp(wellInterp);
         
         // Types 2, 3 and 4 share ZonesTableModel, which is filled through getIGDList with the
         // frame's igdType. Types 5, 10, 19 and 20 each have their own model.
         switch (igdType) {
            case 2:
            case 3:
            case 4:
               model = new ZonesTableModel();
               ((ZonesTableModel) model).setZones(wellInterp.getIGDList(igdType, 0), well);
               break;
            case 5:
               model = new EnvTableModel();
               ((EnvTableModel) model).envs = wellInterp.getEnvs();
               break;
            case 10:
               model = new SQPickTableModel();
               ((SQPickTableModel) model).setItems(wellInterp.getInterpListViewer(21));
               break;
            case 19:
               model = new BiocomTableModel();
               ((BiocomTableModel) model).comments = wellInterp.getComments();
               break;
            case 20:
               model = new EventsTableModel(sbdb.getTaxonService(), sbdb.getSynonymService());
               ((EventsTableModel) model).events = wellInterp.getEvents();
               // The synonym scheme ID is read from Lastval under the key SYNSCHID and is given to
               // the events model before the table is built.
               final int synSchID = Lastval.getInt(sbdb, "SYNSCHID", 1);
               ((EventsTableModel) model).setSynSchemeID(synSchID);
               break;
            default:
               throw new SBException("Unknown IGD Type for well tab: " + igdType);
         }
         table = new JTable(model);

         // Once the sorter is attached, view order can differ from model order. Every handler
         // therefore converts view rows with convertRowIndexToModel before indexing the model's
         // lists.
         final TableRowSorter<TableModelSB> sorter = new TableRowSorter<TableModelSB>(model);
         table.setRowSorter(sorter);
         new ColumnSortResetHandler(table).attach();

         model.setupTable(table, sbdb);
         table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
         // A double-click opens the edit dialog. editInterval still requires exactly one selected
         // row, and it reads the tab from the tabbed pane's selection.
         table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
               if (evt.getClickCount() > 1)
                  editInterval();
            }
         });
         // Delete goes through deleteIntervals, which asks for confirmation before anything is
         // removed.
         table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
               if (evt.getKeyCode() == KeyEvent.VK_DELETE)
                  deleteIntervals();
            }
         });
         getViewport().add(table);
         setViewportView(table);
         // On Mac both scroll bars are forced to stay visible. Elsewhere the default as-needed
         // policy applies.
         if (FrameRensaza.isMacPlatform()) {
            this.setHorizontalScrollBarPolicy(
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
            this.setVerticalScrollBarPolicy(
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
         }
         // Makes the table show the lists loaded above before the tab becomes visible.
         model.fireTableDataChanged();
         
         // Finally, add us as an observer
         wellInterp.addObserver(this);
      }

      /** Implements Observer so we can update the table whenever
       * one of the objects in our model changes us (modify, add or delete).
       */
      @Override
      public void update(Observable o, Object arg) {
         // Two kinds of argument cause a refresh. An Integer equal to igdType refreshes the whole
         // table. Otherwise the argument must be an item of this tab's kind, and a zone must also
         // carry this tab's IGD type. For example, a type-3 tab ignores both a type-2 zone and
         // Integer 2. Notifications from any other Observable are ignored.
         if(o instanceof WellInterp) {
            if (arg instanceof Integer && ((Integer) arg).intValue() == igdType) {
               model.fireTableDataChanged();
               return;
            }
            switch (igdType) {
               case 2: case 3: case 4:
                  if(!(arg instanceof IGDIntervalZone
                          && ((IGDIntervalZone)arg).getIGDType() == igdType))
                     return;
                  break;
               case 5:
                  if(!(arg instanceof IGDIntervalEnv))
                     return;
                  break;
               case 10:
                  if(!(arg instanceof SQPick))
                     return;
                  break;
               case 19:
                  if(!(arg instanceof Biocom))
                     return;
                  break;
               case 20:
                  if(!(arg instanceof WellEvent))
                     return;
                  break;
               default:
                  // No WellTab exists with another type, because the constructor throws first.
                  assert false;
                  return;
            } // end switch IGD type
            model.fireTableDataChanged();
         }
      } // end update()
   } // end class WellTab


   /**
    * The tab is titled with the well name. If building the WellTab throws, the exception
    * propagates and the pane is left unchanged.
    */
   void addPane(Well well) throws SQLException, SBException {
      jTabbedPane.add(well.getWellName(), new WellTab(well));
   }
   
   /**
    * Returns null when no tab is selected or the selected component is not a scroll pane.
    */
   JScrollPane getScrollPane() {
      final Component comp = jTabbedPane.getSelectedComponent();
      if (comp instanceof JScrollPane)
         return (JScrollPane) comp;
      return null;
   }
   
   /**
    * Opens the add dialog for the selected tab's well and for the frame's item kind.
    */
   void addInterval() {
      // getSelectedComponent is null when there are no tabs, and that case returns without doing
      // anything.
      WellTab tab = (WellTab) jTabbedPane.getSelectedComponent();
      if (tab == null) {
         assert false;
         return;
      }
      // The unit code 'D' means each well uses its own units. Any other code from the parent frame
      // is passed through unchanged. The same rule appears in editInterval and setUnits.
      char units = parentFrame.getUnits() == 'D' ? tab.well.getWellUnits() : parentFrame.getUnits();
      try {
         final WellInterp wellInterp = tab.well.getInterp(interpID);
         SBDialog dialog = null;
         // Each dialog gets null in the argument position where editInterval passes the existing
         // item.
         switch (igdType) {
            case 2: case 3: case 4:
               dialog = new DialogInterval(parentFrame, true, igdType,
                                           sbdb, tab.well, wellInterp,
                                           units, null, null, null, null, null, false);
               break;
            case 5:
               dialog = new DialogEnv(parentFrame, true, sbdb,
                                      tab.well, wellInterp, units, null, null, null);
               break;
            case 10:
               dialog = new DialogSQPick(parentFrame, true, sbdb, null,
                                         tab.well, wellInterp,
                                         units, null, null, null);
               break;
            case 19:
               dialog = new DialogBiocom(parentFrame, true, sbdb, tab.well,
                                         wellInterp, units, null, null, null);
               break;
            case 20:
               dialog = new DialogWellEvent(parentFrame, true, sbdb, tab.well,
                                            wellInterp, units, null, null, null, null);
               break;
            default:
               assert false;
         }
         if (dialog != null) {
            dialog.setLocationRelativeTo(parentFrame);
            dialog.setVisible(true);
         }
      } catch (SQLException sql) {
         // Errors are only reported here. Unlike in deleteIntervals, there is no rollback.
         FrameRensaza.showStackError("SQL Error", sql, sbdb);
      } catch (SBException sbe) {
         StackError.showStackError("Error", sbe);
      }
   }
   
   /** Edit the selected Interval.
    */
   void editInterval() {
      // Exactly one selected row is required. Zero or several rows produce a warning and no
      // dialog.
      final WellTab tab = (WellTab) jTabbedPane.getSelectedComponent();
      if (tab == null) {
         assert false;
         return;
      }

      int row;
      int nRows = tab.table.getSelectedRowCount();
      if (nRows != 1) {
         JOptionPane.showMessageDialog(this, "Select one interval to edit", getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      // With a sort active, view row 0 might be model row 5, so the model index is used to fetch
      // the item.
      row = tab.table.convertRowIndexToModel(tab.table.getSelectedRow());
      char units = parentFrame.getUnits() == 'D' ? tab.well.getWellUnits() : parentFrame.getUnits();
      try {
         final WellInterp wellInterp = tab.well.getInterp(interpID);
         SBDialog dialog = null;
         switch (igdType) {
            case 2: case 3: case 4:
               // The dialog receives the zone's own IGD type rather than the frame's igdType.
               final IGDIntervalZone zone = ((ZonesTableModel) tab.model).getZones().get(row);
               dialog = new DialogInterval(parentFrame, true, zone.getIGDType(),
                                           sbdb, tab.well, wellInterp,
                                           units, zone, null, null, null, null, false);
               break;
            case 5:
               final IGDIntervalEnv env = ((EnvTableModel) tab.model).envs.get(row);
               dialog = new DialogEnv(parentFrame, true, sbdb,
                                      tab.well, wellInterp, units, env, null, null);
               break;
            case 10:
               final SQPick pick = ((SQPickTableModel) tab.model).getItems().get(row);
               dialog = new DialogSQPick(parentFrame, true, sbdb, null,
                                         tab.well, wellInterp,
                                         units, pick, null, null);
               break;
            case 19:
               final Biocom biocom = ((BiocomTableModel) tab.model).comments.get(row);
               dialog = new DialogBiocom(parentFrame, true, sbdb, tab.well,
                                         wellInterp, units, biocom, null, null);
               break;
            case 20:
               final WellEvent event = ((EventsTableModel) tab.model).events.get(row);
               dialog = new DialogWellEvent(parentFrame, true, sbdb, tab.well, wellInterp,
                             units, event, null, null, null);
               break;
            default:
               assert false;
         }
         // The dialog is null only in the default branch, which the constructor's type check makes
         // unreachable.
         if (dialog == null)
            return;
         dialog.setLocationRelativeTo(parentFrame);
         dialog.setVisible(true);
         // Observers are notified only when the dialog reports OK. The argument is the IGD type
         // Integer, which refreshes the open tabs of that type in WellTab.update.
         if(dialog.isOK()) {
            wellInterp.notifyObservers(igdType);
         }
      } catch (SQLException sql) {
         FrameRensaza.showStackError("SQL Error", sql, sbdb);
      } catch (SBException sbe) {
         StackError.showStackError("Error", sbe);
      }
   }
   
   /** Delete one or more selected intervals.
    */
   void deleteIntervals() {
      // Deletes every selected row after a yes/no confirmation, commits the change, and then
      // notifies observers once for the whole batch.
      WellTab tab = (WellTab) jTabbedPane.getSelectedComponent();
      if (tab == null) {
         assert false;
         return;
      }
      int nRows = tab.table.getSelectedRowCount();
      if (nRows == 0) {
         JOptionPane.showMessageDialog(this, "Select intervals to delete", getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      // With one row the prompt is "Really delete this interval?". With three rows it is "Really
      // delete these 3 intervals?".
      String msg = "Really delete " + (nRows == 1 ? "this interval?" : "these " + nRows + " intervals?");
      int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (opt != JOptionPane.YES_OPTION)
         return;
      // Do the delete
      Object arg = null; // the observer argument
      try {
         final WellInterp wellInterp = tab.well.getInterp(interpID);
         switch (igdType) {
            case 2:
            case 3:
            case 4:
               // Each selected view row is mapped to its model row before the zone is collected,
               // so a sorted table still deletes the rows the user selected.
               final List<IGDIntervalZone> toKill = new LinkedList<IGDIntervalZone>();
               for(int row : tab.table.getSelectedRows()) {
                  toKill.add(((ZonesTableModel) tab.model).getZones().get(tab.table.convertRowIndexToModel(row)));
               }
               // The commit happens only after the delete call returns. If either step throws, the
               // catch blocks below roll back.
               wellInterp.deleteZones(tab.well, toKill);
               sbdb.commit();
               // collect the types we delete, to flow to observers.
               for (IGDIntervalZone zone : toKill){
                  // Each zone is compared only with the argument left by the previous one. arg
                  // stays a zone while the IGD types match, and for type 4 the scheme IDs must
                  // match as well. After the first mismatch, arg becomes the Integer type of each
                  // later zone. For example, types 2 and 2 leave the second zone, while types 2
                  // and 3 give Integer 3. Either form passes the type check in WellTab.update.
                  if (arg == null
                     || (arg instanceof IGDIntervalZone
                        && ((IGDIntervalZone)arg).getIGDType() == zone.getIGDType()
                        && (zone.getIGDType() != 4 || ((IGDIntervalZone)arg).getSchID() == zone.getSchID())))
                     arg = zone;
                  else arg = zone.getIGDType();
               }
               break;
            case 5:
               final List<IGDIntervalEnv> envsToKill = new LinkedList<IGDIntervalEnv>();
               for(int row : tab.table.getSelectedRows()) {
                  envsToKill.add(((EnvTableModel) tab.model).envs.get(tab.table.convertRowIndexToModel(row)));
               }
               wellInterp.deleteEnvs(envsToKill, tab.well.getWellID());
               sbdb.commit();
               // The list is not empty here, because a delete needs at least one selected row.
               arg = envsToKill.get(0);
               break;
            case 10:
               final List<SQPick> picksToKill = new LinkedList<SQPick>();
               for(int row : tab.table.getSelectedRows()) {
                  picksToKill.add(((SQPickTableModel) tab.model).getItems().get(tab.table.convertRowIndexToModel(row)));
               }
               wellInterp.delete(picksToKill, tab.well.getWellID());
               sbdb.commit();
               if(!picksToKill.isEmpty()) {
                  arg = picksToKill.get(0);
               }
               break;
            case 19:
               final List<Biocom> biocomsToKill = new LinkedList<Biocom>();
               for(int row : tab.table.getSelectedRows()) {
                  biocomsToKill.add(((BiocomTableModel) tab.model).comments.get(tab.table.convertRowIndexToModel(row)));
               }
               wellInterp.deleteBiocoms(biocomsToKill, tab.well.getWellID());
               sbdb.commit();
               arg = biocomsToKill.get(0);
               break;
            case 20:
               final List<WellEvent> eventsToKill = new LinkedList<WellEvent>();
               for(int row : tab.table.getSelectedRows()) {
                  eventsToKill.add(((EventsTableModel) tab.model).events.get(tab.table.convertRowIndexToModel(row)));
               }
               wellInterp.deleteEvents(eventsToKill, tab.well.getWellID());
               sbdb.commit();
               arg = eventsToKill.get(0);
               break;
         }
         // The selection is cleared before observers refresh the table, since the selected indices
         // referred to the rows that were just removed.
         tab.table.clearSelection();
         // Inform the observers of the delete
         wellInterp.notifyObservers(arg);
         
      } catch (SQLException|SBPermissionException sql) {
         // A rollback runs before the error is shown, so deletes that failed before the commit do
         // not stay pending on sbdb.
         sbdb.doRollback();
         SbugsExceptionHandler.showStackError(sql);
      } catch (SBException sbe) {
         // Every caught error triggers a rollback before it is shown.
         sbdb.doRollback();
         StackError.showStackError("Error", sbe);
      }
   }

   /**
    * Builds a closable, resizable frame whose only content is the tabbed pane. The icon path is
    * resolved from the classpath.
    */
   private void initComponents() {//GEN-BEGIN:initComponents
      jTabbedPane = new javax.swing.JTabbedPane();

      setClosable(true);
      setIconifiable(true);
      setMaximizable(true);
      setResizable(true);
      setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_IntTab.png")));
      setMinimumSize(new java.awt.Dimension(200, 200));
      setVisible(true);
      // Of all the frame events, only the closed event is handled. It is forwarded to detach the
      // tab observers.
      addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
         public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
         }
         public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
            InternalFrameIGD.this.internalFrameClosed(evt);
         }
         public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
         }
         public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
         }
         public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
         }
         public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
         }
         public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
         }
      });

      org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // The tabbed pane fills the frame on both axes. Its preferred size is 382 by 285, and it can
      // grow without limit.
      layout.setHorizontalGroup(
         layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
         .add(jTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 382, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
         .add(jTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
      );
      pack();
   }//GEN-END:initComponents

   /**
    * Removes each WellTab from its WellInterp's observers, so that interpretation no longer
    * refreshes the closed tables. A failure for one tab is printed, and the loop continues with
    * the remaining tabs.
    */
   private void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_internalFrameClosed
      System.out.println("Internal frame deleting observers...");
      for(Component c : jTabbedPane.getComponents()) {
         if (c instanceof WellTab) {
            try {
               ((WellTab) c).well.getInterp(interpID).deleteObserver(((WellTab) c));
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }//GEN-LAST:event_internalFrameClosed

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JTabbedPane jTabbedPane;
   // End of variables declaration//GEN-END:variables

   /** Called from FrameInterpretations on changing units.
    */
   void setUnits(char units) {
      // Applies the new unit code to every tab and refreshes each one so its depths are shown
      // again. The code 'D' resolves to each well's own units.
      for(Component c : jTabbedPane.getComponents()) {
         if (c instanceof WellTab) {
            WellTab tab = (WellTab) c;
            char tabUnits = units;
            if (units == 'D')
               tabUnits = tab.well.getWellUnits();
            tab.model.setUnits(tabUnits);
            tab.model.fireTableDataChanged();
         }
      }
   }
}
