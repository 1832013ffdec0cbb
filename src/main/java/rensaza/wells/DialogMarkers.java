/*
 * Shows one well's seismic markers in a three-column table (depth, name, colour) and lets the user
 * add, edit, delete, and compare them against a master table. The constructor builds the Swing
 * components first and then init() binds the table model to the well's Markers collection, picks
 * the display units from the well, runs the master check and registers this dialog as an Observer
 * of the markers. Every change path (observer update, unit switch, add, edit, delete, match) ends
 * in fireTableDataChanged so the table re-reads the shared markers field. Closing by button or
 * window removes the observer before disposing.
 */
package rensaza.wells;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.DialogMatchMarkers;
import rensaza.FrameRensaza;
import rensaza.table.ColourRenderer;

import model3.Markers;
import model3.SBdb;
import model3.SeismicMarker;
import model3.Well;
import model3.WsWell;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Modeless well-information dialog that also observes the well's Markers so outside changes to
 * that collection redraw the table.
 */
@SuppressWarnings("unchecked")
public class DialogMarkers extends javax.swing.JDialog  implements ModelessWellInfoDialog,Observer {


    /**
     * Column headers, indexed in step with the cases of getValueAt and getColumnClass; adding a
     * column means extending titles, widths and both switches together.
     */
    private final static String[] titles={"Depth","Name","Colour"};
    /**
     * Widths applied per column in init(); the array must be at least as long as titles, since the
     * same index walks both.
     */
    private final static int[] widths={30,30,20};

    /**
     * The well whose markers are shown; fixed for the dialog's life and returned by getWell().
     */
    private final Well well;


    /**
     * Read-only view over the outer markers and units fields; it holds no data of its own, so any
     * change to those fields must be followed by fireTableDataChanged.
     */
    private class TableModelMarkers extends AbstractTableModel {

        @Override
        public int getColumnCount() {
            return titles.length;
        }

        /**
         * Returns zero while markers is still null, which is the case during initComponents, when
         * the table is given this model before init() has loaded the well's markers.
         */
        @Override
        public int getRowCount() {
            if(markers==null) return 0;
            return markers.getSize();
        }
        /**
         * Rows map directly to marker positions in the Markers collection, so row indices are only
         * valid until that collection next changes.
         */
        @Override
        public Object getValueAt(int row,int col){
            SeismicMarker marker=markers.get(row);
            switch(col){
                // Depth is formatted as text in the currently chosen units, so switching the radio
                // buttons changes the displayed string without touching the marker.
                case 0: return SB.getDepthString( marker.getDepth(), units.getChar(), 2);
                // The marker object itself is returned for the name column; the table renders it
                // by its own string form.
                case 1: return marker;
                // Returned as a Color so the ColourRenderer registered for Color.class in init()
                // draws this column.
                case 2: return marker.getColour();
                default:  return "";
            }
        }
        /**
         * No column is handled, so the model stores nothing; AbstractTableModel reports every cell
         * as not editable, and changes go through the Edit dialog instead.
         */
        @Override
        public void setValueAt(Object obj,int row,int col){
            switch(col){
                default:
                    break;
            }
        }
        /**
         * Column classes drive renderer choice: the Color entry is what routes column 2 to
         * ColourRenderer.
         */
        @Override
        public Class getColumnClass(int c){
            switch(c){
                case 0: return String.class;
                case 1: return SeismicMarker.class;
                case 2: return Color.class;
                default: return Object.class;
            }
        }


    }

    /**
     * Created as a field initializer so it already exists when the constructor calls
     * initComponents, which passes it to the table.
     */
    private final TableModelMarkers model=new TableModelMarkers();
    /**
     * Units used to format depths and handed to the add/edit dialog; set from the well in init()
     * and replaced by the radio buttons.
     */
    private DepthUnits units;
    private SectionType type=SectionType.WELL;
    /**
     * The well's marker collection, shared with the table model and observed by this dialog; null
     * until init() runs.
     */
    Markers markers;

    /** Creates new form DialogMarkers
     * @param parent
     * @param modal
     * @param well
     * @throws java.sql.SQLException
     * @throws util.SBException
     */
    public DialogMarkers(java.awt.Frame parent, boolean modal,Well well)
            throws SQLException,SBException {
        // Order matters: initComponents must create the table and buttons before init() configures
        // them and reads the well.
        super(parent, modal);
        this.well=well;
        initComponents();
        init();
    }

    /**
     * Sets up headers and renderers, loads markers and units from the well, checks against the
     * master, then subscribes to marker changes; the Delete button is disabled when the well's
     * data model refuses writes.
     */
    private void init() throws SQLException {
        TableUtils.setTableHeaderBold(jTableMarkers);
        TableColumnModel columnModel=jTableMarkers.getTableHeader().getColumnModel();
        for(int i=0;i<model.getColumnCount();i++){
            columnModel.getColumn(i).setHeaderValue(titles[i]);
            columnModel.getColumn(i).setWidth(widths[i]);
        }
        jTableMarkers.setDefaultRenderer(Color.class,new ColourRenderer(true));
        setTitle("Seismic Markers : "+well.getWellName());
        markers=well.getMarkers();
        units=DepthUnits.getUnits(well.getWellUnits());
        // Selects the radio button matching the well's units, with anything other than feet shown
        // as metres; this works because initComponents has already put both buttons into the
        // group.
        buttonGroupUnits.setSelected(
                units==DepthUnits.F ? jRadioButtonFeet.getModel():jRadioButtonMetres.getModel(), true);
        // First real refresh: until now markers was null and the table showed zero rows.
        model.fireTableDataChanged();
        testMaster();
        // Subscribed only after the table is populated, so a notification always finds a fully
        // built dialog.
        markers.addObserver(this);
        getRootPane().setDefaultButton(jButtonClose);

        // Only Delete is gated by the write check here.
        if (!well.canWrite(well.getDataModel(),null)) {
            jButtonDelete.setEnabled(false);
        }
    }

    @Override
    public void update(Observable obs,Object obj){
        try{
            if(obs==well.getMarkers()){
                model.fireTableDataChanged();
            }
        } catch (Exception e){
            System.out.println("Exception in update method: "+e);
        }
    }

    @Override
    public Well getWell(){return well;}

    private void jRadioButtonMetresActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Switches display to metres and redraws; only the units field and the table text change here.
     */
    private void jRadioButtonMetres(java.awt.event.ActionEvent evt) {
        units=DepthUnits.M;
        model.fireTableDataChanged();
    }

    private void jRadioButtonFeetActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Switches display to feet and redraws; only the units field and the table text change here.
     */
    private void jRadioButtonFeet(java.awt.event.ActionEvent evt) {
        units=DepthUnits.F;
        model.fireTableDataChanged();
    }

    @Override
    public void testMaster(){
        try{
            if(!well.getDataModel().hasCasingMaster()) jButtonMatch.setVisible(false);
            else{
                if(!well.getMarkers().updateFromMaster(well.getWellID(),well.getWellCode())){
                    JOptionPane.showMessageDialog(getParent(),
                            "Master seismic markers table is different: use Match for comparison", "Markers", JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (SBException | SQLException | SBPermissionException e){
            JOptionPane.showMessageDialog(getParent(),"Error from casing_master update: "+e.getMessage(),
                    "Markers", JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonClose = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonAdd = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableMarkers = new javax.swing.JTable();
        jButtonEdit = new javax.swing.JButton();
        jButtonMatch = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonMetres = new javax.swing.JRadioButton();
        jRadioButtonFeet = new javax.swing.JRadioButton();
        buttonGroupUnits = new javax.swing.ButtonGroup();

        // Dispose-on-close plus the windowClosing listener below means closing the window also
        // runs the Close handler, which removes the observer.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(237, 285));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.setMaximumSize(new java.awt.Dimension(59, 23));
        jButtonHelp.setMinimumSize(new java.awt.Dimension(59, 23));
        jButtonHelp.setPreferredSize(new java.awt.Dimension(59, 23));
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add..");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        // Model attached while markers is still null; getRowCount's null check keeps this from
        // failing.
        jTableMarkers.setModel(model);
        // Mouse clicks are routed so a double click opens the editor for the selected row.
        jTableMarkers.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMarkersMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableMarkers);

        jButtonEdit.setText("Edit...");
        jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonMatch.setText("Master...");
        jButtonMatch.setToolTipText("");
        jButtonMatch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMatchActionPerformed(evt);
            }
        });

        jPanel1.setBorder(new javax.swing.border.TitledBorder(new javax.swing.border.TitledBorder("text"), "Depth units"));
        jPanel1.setMinimumSize(new java.awt.Dimension(50, 43));
        jPanel1.setPreferredSize(new java.awt.Dimension(50, 43));

        jRadioButtonMetres.setText("Metres");
        // Metres button runs the empty handler and then the unit-switching method; calling that
        // method again just repeats the same assignment and refresh.
        jRadioButtonMetres.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMetresActionPerformed(evt);
                jRadioButtonMetres(evt);
                jRadioButtonMetres(evt);
            }
        });

        jRadioButtonFeet.setText("Feet");
        // Feet button runs the empty handler and then the unit-switching method.
        jRadioButtonFeet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFeetActionPerformed(evt);
                jRadioButtonFeet(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jRadioButtonMetres)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jRadioButtonFeet)
                                        .addContainerGap(175, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jRadioButtonMetres, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jRadioButtonFeet, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 305, Short.MAX_VALUE)
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 305, Short.MAX_VALUE))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup()
                                                .addComponent(jButtonAdd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonDelete, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonHelp, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonClose, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonEdit, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonMatch))
                        .addContainerGap())
        );
        // Forces all six action buttons to share one width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAdd, jButtonClose, jButtonDelete, jButtonEdit, jButtonHelp, jButtonMatch});

        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup()
                                                .addGroup(layout.createSequentialGroup()
                                                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE)
                                                                .addContainerGap())
                                                .addGroup(layout.createSequentialGroup()
                                                                .addComponent(jButtonAdd)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonEdit)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(jButtonDelete)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(jButtonMatch)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addComponent(jButtonHelp, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonClose)
                                                    .addGap(11, 11, 11)))
        ));
    // Sizes the dialog to its components and centres it on the owner frame.
    pack();
    setLocationRelativeTo(getOwner());
    // Adding both radio buttons to one group makes them mutually exclusive; init() relies on this
    // when it selects one.
    buttonGroupUnits.add(jRadioButtonMetres);
    buttonGroupUnits.add(jRadioButtonFeet);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shared exit path for the Close button and window closing: unsubscribing first stops the
     * markers collection from calling back into a disposed dialog.
     */
    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        markers.deleteObserver(this);
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    /**
     * Deletes every selected row after one confirmation. Markers are collected before the confirm
     * dialog, so the list reflects the selection at the moment Delete was pressed. The delete and
     * commit run as one step: a permission error only shows a message, while an SQL error rolls
     * back the data model and shows the stack.
     */
    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        if(jTableMarkers.getSelectedRow()<0) {
            JOptionPane.showMessageDialog(this,"No row selected",getTitle(),JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        LinkedList<SeismicMarker> toDelete=new LinkedList<SeismicMarker>();
        // getSelectedRows gives table row indices, which equal marker positions because the model
        // maps rows one to one; with three rows selected, toDelete holds three markers and the
        // prompt reads "these 3 markers?".
        for(int row:jTableMarkers.getSelectedRows()){
            toDelete.add(markers.get(row));
        }
        int option=JOptionPane.showConfirmDialog(this,
                "Really delete "+(toDelete.size()>1 ? "these "+toDelete.size()+" markers?":"this marker?"),
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if(option!=JOptionPane.YES_OPTION) return;
        try{
            well.deleteMarkers(toDelete);
            // Commit comes before the observer notification and redraw, so observers see the
            // persisted state.
            well.getDataModel().commit();
            well.getMarkers().notifyObservers();
            // Selection is cleared so old row indices do not point at different markers after rows
            // shift.
            jTableMarkers.clearSelection();
            model.fireTableDataChanged();
        } catch (SBPermissionException pe){
            JOptionPane.showMessageDialog(this,pe.getMessage(),getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql){
            getWell().getDataModel().doRollback();
            FrameRensaza.showStackError("Error",sql,getWell().getDataModel());
        }
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * Opens the marker editor with a null marker, in the current display units, offset 25 pixels
     * from this dialog. The editor is modal, so setVisible blocks until it closes; the table is
     * refreshed only when the editor reports OK.
     */
    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        try{
            DialogSeismicMarker dialog=new DialogSeismicMarker(this,true,well,units,null);
            dialog.setLocation(getLocation().x+25,getLocation().y+25);
            dialog.setVisible(true);
            if(dialog.isOK)
                model.fireTableDataChanged();
        } catch (SQLException sql){
            FrameRensaza.showStackError("SQL Error",sql,well.getDataModel());
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    /**
     * Opens the help page for this dialog.
     */
    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogmarkers.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Routes the window's close box through the Close handler with a null event; that handler does
     * not use its event.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        jButtonCloseActionPerformed(null);
    }//GEN-LAST:event_formWindowClosing

    /**
     * Requires exactly one selected row, then opens the same modal editor as Add but with that
     * row's marker and the current units; the table is refreshed only on OK. Called with a null
     * event from a double click, which is fine since the event is not used.
     */
    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        if(jTableMarkers.getSelectedRowCount()!=1){
            JOptionPane.showMessageDialog(this,"Please select a single row to edit",getTitle(),JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // With exactly one row selected, getSelectedRow returns that row, which is also the
        // marker's index in the collection.
        SeismicMarker marker=markers.get(jTableMarkers.getSelectedRow());
        try{
            DialogSeismicMarker dialog=new DialogSeismicMarker(this,true,well,units,marker);
            dialog.setLocation(getLocation().x+25,getLocation().y+25);
            dialog.setVisible(true);
            if(dialog.isOK) model.fireTableDataChanged();
        } catch (SQLException sql){
            FrameRensaza.showStackError("SQL Error",sql,well.getDataModel());
        }
    }//GEN-LAST:event_jButtonEditActionPerformed

    /**
     * Any click count above one counts as a double click and goes through the Edit path, including
     * its single-row check.
     */
    private void jTableMarkersMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableMarkersMouseClicked
        if(evt.getClickCount()>1){
            jButtonEditActionPerformed(null);
        }
    }//GEN-LAST:event_jTableMarkersMouseClicked

    /**
     * Builds a workspace over the well's data model and loads the well's interpretations before
     * adding the well to it, then opens the marker-matching dialog in the well's own units. That
     * dialog is created non-modal, so setVisible returns at once and the table refresh below runs
     * straight after it opens. SB and SQL errors are shown in a stack error dialog.
     */
    private void jButtonMatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMatchActionPerformed
        try{
            SBdb ws=new SBdb(well.getDataModel());
            well.loadInterps();
            WsWell wsWell=ws.addWellToWorkspace(well);

            DialogMatchMarkers dialog=new DialogMatchMarkers(this,false,ws,wsWell,well.getWellUnits());
            dialog.setLocationRelativeTo(this);
            dialog.load();
            dialog.setVisible(true);
            model.fireTableDataChanged();
            } catch(SBException|SQLException se){
                StackError.showStackError(se);
            }
    }//GEN-LAST:event_jButtonMatchActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.ButtonGroup buttonGroupUnits;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    /**
     * Hidden by testMaster when the data model has no casing master.
     */
    private javax.swing.JButton jButtonMatch;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonFeet;
    private javax.swing.JRadioButton jRadioButtonMetres;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Table bound to the TableModelMarkers instance; its selected row indices are used directly as
     * marker positions by Delete and Edit.
     */
    private javax.swing.JTable jTableMarkers;
    // End of variables declaration//GEN-END:variables

}
