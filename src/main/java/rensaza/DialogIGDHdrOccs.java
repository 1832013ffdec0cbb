/*
 * Dialog listing the wells and interpretation versions whose notes use one IGD scheme. The list is
 * loaded through IGDHdr.getOccs into a read-only inner table model. The constructor builds the
 * widgets, configures columns through the model, attaches a sorter and a sort-reset handler, then
 * loads and shows the rows. "Delete Scheme" walks every listed row, removes that scheme's header
 * from each matching interpretation, then calls setOK and closes. "Go to well" stores the selected
 * row's well in selectedWell and closes.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import model3.IGDHdr;
import model3.IGDScheme;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;

import util.SB;
import util.exception.StackError;

public class DialogIGDHdrOccs extends SBDialog {

    /**
     * Field initializers run before the constructor body, so the model already exists when
     * initComponents sets it on the table.
     */
    TableModelIGDHdrOccs model = new TableModelIGDHdrOccs();
    SBdb db;
    /**
     * Null until "Go to well" succeeds; set just before the dialog closes.
     */
    Well selectedWell;
    IGDScheme scheme;
    
    public DialogIGDHdrOccs(java.awt.Frame parent, boolean modal, SBdb db, IGDScheme scheme) throws SQLException 
    {
        super(parent, modal);
        this.initComponents();
        this.db = db;
        this.scheme = scheme;
        
        // Must follow initComponents: setupTable reads the column model that the table built from
        // this model.
        model.setupTable(jTableIGDHdrOccs);
        
        // With a sorter, view row indexes can differ from model indexes, which the go-to-well
        // handler converts.
        jTableIGDHdrOccs.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableIGDHdrOccs).attach();

        // Until initData runs, rows is null and the table shows zero rows; the fire call makes the
        // table redraw with the loaded occurrences.
        model.initData(db,scheme.getID());
        model.fireTableDataChanged();
    
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButtonCancel = new JButton();
        jLabel1 = new JLabel();
        jButtonOK = new JButton();
        jButtonGoToWell = new JButton();
        jScrollPane1 = new JScrollPane();
        jTableIGDHdrOccs = new JTable();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabel1.setText("The selected scheme is linked to notes in the following wells:");

        jButtonOK.setText("Delete Scheme");
        jButtonOK.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonGoToWell.setText("Go to well");
        jButtonGoToWell.setToolTipText("Use the Notes button next to the Version selector in the Interpretations tab");
        jButtonGoToWell.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                jButtonGoToWellActionPerformed(evt);
            }
        });

        // Setting the model here makes the table create one column per title in the model.
        jTableIGDHdrOccs.setModel(model);
        jScrollPane1.setViewportView(jTableIGDHdrOccs);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The go-to-well button sits at the left, and a stretchable gap pushes Delete Scheme and
        // Cancel to the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonGoToWell)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jButtonCancel))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(0, 92, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonGoToWell))
                .addContainerGap())
        );

        pack();
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * For each listed row, scans all wells for the row's well ID, then every interpretation of
     * that well. It removes this scheme's header where the interpretation description equals the
     * row's version text, ignoring case. Two rows for the same well rescan the wells twice. setOK
     * and dispose are reached only if no exception is thrown.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        try
        {
            for (IGDHdr.IGDHdrOcc row : model.rows)
            {
                Iterator<Well> it = db.getWellIterator();
                while (it.hasNext())
                {
                    Well well = it.next();
                    if (well.getWellID() == row.getWellID())
                    {
                        Iterator<WellInterp> wit = well.getInterpIterator();
                        while (wit.hasNext())
                        {
                            WellInterp interp = wit.next();
                            if (interp.getHeader().getDescription().equalsIgnoreCase(row.getInterp()))
                            {
                                interp.removeIGDHdr(scheme.getID());
                            }
                        }
                    }
                }
            }
            
            this.setOK();
            this.dispose();

        } catch(Exception ex)
        {
            StackError.showStackError(ex.toString(),ex);
        }
    }
    
    private void jButtonGoToWellActionPerformed(ActionEvent evt) {
     
        // getSelectedRow returns -1 when nothing is selected.
        if (jTableIGDHdrOccs.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(this, "No item selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // The selected view row is converted to a model index because sorting may reorder rows;
        // for example, view row 0 after sorting by name can be model row 3.
        try
        {
            // select well
            IGDHdr.IGDHdrOcc occ = model.rows.get(jTableIGDHdrOccs.convertRowIndexToModel(jTableIGDHdrOccs.getSelectedRow()));
            selectedWell = db.getWell(occ.getWellID());
            this.dispose();
        }
        catch (Exception ex)
        {
            StackError.showStackError(ex.toString(),ex);
        }
    }     


    /**
     * Read-only table model over the occurrence rows; it also holds the column titles and widths.
     */
    class TableModelIGDHdrOccs extends AbstractTableModel
    {

        /**
         * Column indexes, in the same order as colTitles and colWidths.
         */
        final int COL_WELL = 0;
        final int COL_CODE = 1;
        final int COL_INTERP = 2;
        final int COL_COMMENTS = 3;

    final String[] colTitles = {"Well Name","Well Code", "Version", "Notes"};
    /**
     * Preferred widths, applied by setupTable.
     */
    final int[] colWidths = {40, 40, 30, 80};
    /**
     * Null until initData; getRowCount and getValueAt treat null as no data.
     */
    List<IGDHdr.IGDHdrOcc> rows;
    SBdb db;
        
    @Override
    public int getRowCount()
    {
        if (rows == null)
            return 0;
        else
            return rows.size();
    }

   @Override
    public int getColumnCount()
    {
        return colTitles.length;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Returns an empty cell for any column outside the four known ones; an exception while
        // reading shows its message in the cell instead.
        if (rows == null)
            return "";

        try
        {
            IGDHdr.IGDHdrOcc row = rows.get(rowIndex);
            switch (columnIndex)
            {
            case COL_WELL:
                return row.getWellName();
                
            case COL_CODE:
                return row.getWellCode();

            case COL_INTERP:
                return row.getInterp();

            case COL_COMMENTS:
                return row.getComments();   
            }
            return "";
        }
        catch (Exception e)
        {	e.printStackTrace();
            return e.getMessage();
        }
    }
 
    /**
     * Intentionally empty; isCellEditable returning false keeps the table from calling it for
     * edits.
     */
    @Override
        public void setValueAt(Object value, int row, int col)
    {
    
    }
        
    /**
     * Every column is reported as String.
     */
    @Override
    public Class  getColumnClass(int c)
    {
        switch (c) 
        {
           default: 
               return String.class;
        }
    } 

    @Override
        public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    /**
     * Sets the bold header, then each column's title and width; the table must already have
     * getColumnCount columns.
     */
    void setupTable(JTable jTable)
    {
        SB.setTableHeaderBold(jTable);
        for (int i = 0; i < getColumnCount(); i++)
        {
            jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
            jTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]); 
        }
    }

        /**
         * Replaces the rows with a fresh query for the scheme ID; the caller fires the change
         * event afterwards.
         */
        void initData(SBdb db,int schID) throws SQLException
        {
            rows = IGDHdr.getOccs(db,schID);
        }
    }

    /**
     * Widgets created and laid out by initComponents.
     */
    private JButton jButtonCancel;
    private JButton jButtonGoToWell;
    private JButton jButtonOK;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTable jTableIGDHdrOccs;

}
