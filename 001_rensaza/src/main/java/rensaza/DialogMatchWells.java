/*
 * Lets the user link each well loaded in a workspace database to a well in a target database, in a
 * modal dialog whose table shows workspace wells on the left and their linked database wells on
 * the right. The inner table model reads rows straight from the workspace by model index, so every
 * button handler converts the selected view row to a model row before fetching a well. Handlers
 * change links on the workspace wells in place and then refresh the table. init records every
 * well's link first, and Cancel or closing the window writes those records back in iteration
 * order. OK removes still-unlinked wells from the workspace once the user agrees, then calls
 * setOK.
 */
package rensaza;

import com.stratadata.model3.well.WellHeader;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.wellheader.DialogSelectWell;
import rensaza.wellheader.DialogWell;

import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WsWell;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchWells  extends SBDialog{
    
    
    //TODO: provide selection of master well if duplicates are found.
    
    private final SBdb db;
    /**
     * Workspace database whose loaded wells form the table rows; db, above, is the target database
     * that matches and added wells come from.
     */
    private final SBdb ws;
    /**
     * Drawn stretched over the whole background panel by initComponents, so it must be set before
     * initComponents runs.
     */
    private final Image backgroundImage;
    /**
     * Link of each workspace well, recorded in init at the position where the well iterator
     * returned it. Cancel restores links by that same position, so the workspace's well order and
     * count must not change between the two.
     */
    private final LinkedList<Well> links = new LinkedList<>();
    
	/**
	 * Header text per column index, matching the WellsTableModel column constants, with a blank
	 * title over the arrow column. colWidths holds the preferred width for the same indexes, so
	 * both arrays must match the model's column count.
	 */
	static String[] colTitle = new String[]{"File","Name","Code","","Name","Code"};
	static int[] colWidths = new int[]{80,60,60,20,60,60}; 
    /**
     * Table model with no data of its own: each cell is computed on demand from a workspace well
     * and its current link, so fireTableDataChanged after a link change is enough to refresh the
     * view.
     */
    private class WellsTableModel extends AbstractTableModel{
		/**
		 * Columns 0 to 2 describe the workspace well, 3 shows whether a link exists, and 4 and 5
		 * describe the linked database well.
		 */
		final static int COL_WS_FILE = 0;
	    final static int COL_WS_NAME = 1;
	    final static int COL_WS_CODE = 2;
	    final static int COL_ARROW = 3;
	    final static int COL_DB_NAME = 4;
	    final static int COL_DB_CODE = 5;

        @Override
        public int getColumnCount() {
           return colTitle.length;
        }

        @Override
        public int getRowCount() {
            // A null workspace gives an empty table rather than an exception here.
            return ws == null ? 0 : ws.getnLoadedWells();
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Any runtime failure while reading a row, such as a well that is not a WsWell, is
            // printed and shown as an empty cell so painting can go on.
            try{
            WsWell well = (WsWell) ws.getWellAt(row);
            if(well == null) return "";
            // The link is null until the well is matched, which makes the arrow false and both
            // database columns empty.
            Well link = well.getLink();
            switch(col){
                // Workspace columns carry the well's status with the text so the status renderer
                // installed in setupTable can style them; a null or empty file name still yields a
                // StringStatus with that status and empty text.
                case COL_WS_FILE: return (well.fileName == null || well.fileName.isEmpty() ? 
                        new StringStatus("", well.getStatus()) : new StringStatus(well.fileName, well.getStatus()));
                case COL_WS_NAME: return new StringStatus(well.getWellName(),well.getStatus());
                case COL_WS_CODE: return new StringStatus(well.getWellCode(),well.getStatus());
                // A Boolean, so ArrowCellRenderer draws the arrow only for linked rows.
                case COL_ARROW: return link != null;
                case COL_DB_NAME: return link != null ? link.getWellName() : "";
                case COL_DB_CODE: return link != null ? link.getWellCode() : "";
                default: return "";
            }  
            }catch(RuntimeException ex){
                ex.printStackTrace();
                return "";
            }
        }
        
        @Override
        public Class getColumnClass(int col){
            // The classes returned here pick the renderers registered in setupTable, StringStatus
            // for the workspace side and Boolean for the arrow, and also steer how the
            // TableRowSorter compares cells.
            switch(col){
                case COL_WS_FILE:
                case COL_WS_NAME:
                case COL_WS_CODE: return StringStatus.class;
                case COL_DB_NAME :
                case COL_DB_CODE: return String.class;
                case COL_ARROW: return Boolean.class;
                default: return Object.class;
            }
        }
                
        /**
         * Must run after the table uses this model, since it reaches columns by index through the
         * column model. Headers are set here because the model does not override getColumnName,
         * whose AbstractTableModel default labels columns A, B, C and so on.
         */
        void setupTable(JTable jTableWells){
            for(int i=0; i<colTitle.length; i++){
                 jTableWells.getColumnModel().getColumn(i).setHeaderValue(colTitle[i]);
                 jTableWells.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
            }
            // Caps the arrow column with the entry at the same index in
            // TableModelMatchSamples.colWidths, not this class's array.
            jTableWells.getColumnModel().getColumn(COL_ARROW).setMaxWidth(TableModelMatchSamples.colWidths[COL_ARROW]);
            jTableWells.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
            jTableWells.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
            TableUtils.setTableHeaderBold(jTableWells);
        }        
    }//WellsTableModel
    
    /**
     * One model instance is shared by the table and by the row sorter installed in init.
     */
    private final WellsTableModel model = new WellsTableModel();


    /** Creates new form DialogMatchWells */
    public DialogMatchWells(Frame parent, boolean modal, SBdb ws, SBdb db) throws SQLException, SBException {
        super(parent, modal);
        this.ws = ws;
        this.db = db;
        backgroundImage = DialogMatch.getBackgroundImage();
        initComponents();
        init();
    }
    
    /**
     * Configures the table and records the link of every workspace well before the user can act,
     * giving Cancel a state to return to.
     */
    private void init() throws SQLException, SBException {
        setTitle("Match Wells");
        getRootPane().setDefaultButton(jButtonOK);
    	model.setupTable(jTableWells);
        // Lets the table see the current rows before the preselection below, which would throw on
        // a table with no rows.
        model.fireTableDataChanged();
        // With exactly one workspace well its row is preselected, so Select, Add/Edit and Unmatch
        // work without a click first.
        if(ws.getnLoadedWells() == 1){
            jTableWells.setRowSelectionInterval(0, 0);
        }
        jTableWells.getTableHeader().setReorderingAllowed(false); 
        // From here on, view rows and model rows can differ, which is why every handler calls
        // convertRowIndexToModel.
        jTableWells.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableWells).attach();
        
        //backup links to support undo
        Iterator<Well> it = ws.getWellIterator();
        // Entries may be null for wells not yet linked; they are kept so positions line up with
        // the loop in jButtonCancelActionPerformed.
        while(it.hasNext()){
            WsWell well = (WsWell) it.next();
            links.add(well.getLink());
        }
        //HIDDEN
        jButtonSelectMaster.setVisible(false);

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        jButton3 = new JButton();
        jLabel2 = new JLabel();
        // The panel paints normally first and then draws backgroundImage stretched to its current
        // size over that painting.
        jPanel1 = new JPanel(){
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        };
        jScrollPane1 = new JScrollPane();
        jTableWells = new JTable();
        jLabel3 = new JLabel();
        jLabel1 = new JLabel();
        jButtonMatchAll = new JButton();
        jButtonSelect = new JButton();
        jButtonSelectMaster = new JButton();
        jButtonAddEdit = new JButton();
        jButtonAddAll = new JButton();
        jSeparator1 = new JSeparator();
        jButtonUnmatch = new JButton();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();

        jButton3.setText("jButton3");

        jLabel2.setText("jLabel2");

        // Closing disposes the dialog; the listener below sends the close through the Cancel
        // handler first so links are restored.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(450, 350));
        // Makes the dialog modal whatever modal flag was passed to the constructor.
        setModal(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setViewportBorder(BorderFactory.createLineBorder(new Color(255, 255, 255)));

        jTableWells.setModel(model);
        // Clicks on the table are forwarded so a double click opens the same database-well
        // selection as the Select button.
        jTableWells.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableWellsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableWells);

        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | Font.BOLD, jLabel3.getFont().getSize()+2));
        jLabel3.setForeground(new Color(255, 255, 255));
        jLabel3.setText("Workspace...");

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize()+2));
        jLabel1.setText("...Database");

        jButtonMatchAll.setText("Match all");
        jButtonMatchAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMatchAllActionPerformed(evt);
            }
        });

        jButtonSelect.setText("Select...");
        jButtonSelect.setToolTipText("Select a well from database to match to selected well");
        jButtonSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectActionPerformed(evt);
            }
        });

        jButtonSelectMaster.setText(" Select master...");
        jButtonSelectMaster.setEnabled(false);
        jButtonSelectMaster.setMargin(new Insets(2, 8, 2, 8));
        jButtonSelectMaster.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectMasterActionPerformed(evt);
            }
        });

        jButtonAddEdit.setText("Add/Edit...");
        jButtonAddEdit.setToolTipText("Add selected workspace well to database");
        jButtonAddEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddEditActionPerformed(evt);
            }
        });

        jButtonAddAll.setText("Add all");
        jButtonAddAll.setToolTipText("Add all workspace wells to database");
        jButtonAddAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddAllActionPerformed(evt);
            }
        });

        jButtonUnmatch.setText("Unmatch");
        jButtonUnmatch.setToolTipText("Reverse all matches made in current session");
        jButtonUnmatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonUnmatchActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // The header labels and table fill the left side; the buttons stack in a right column,
        // each stretched to that column's width.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED, 288, Short.MAX_VALUE)
                        .add(jLabel1))
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(GroupLayout.TRAILING, jButtonUnmatch, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jSeparator1)
                    .add(GroupLayout.TRAILING, jButtonMatchAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jButtonSelect, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jButtonAddAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jButtonAddEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jButtonSelectMaster, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The stretchable gap of at least 25 pixels between Unmatch and OK pushes OK, Help and
        // Cancel to the bottom as the dialog grows, while the table takes the full height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jButtonMatchAll)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonSelect)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonSelectMaster)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonAddEdit)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonAddAll)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonUnmatch)
                        .addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE))
                .addContainerGap())
        );

        // The background panel fills the whole content pane in both directions.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonSelectMasterActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectMasterActionPerformed
        // Only reports that the feature is not available; init hides the button that calls this.
        JOptionPane.showMessageDialog(this, "Not implemented", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_jButtonSelectMasterActionPerformed

    /**
     * Writes back the link recorded in init for each well by position, then disposes. A failure on
     * one well is shown and the loop continues, so the remaining wells are still restored.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        //undo
        Iterator<Well> it = ws.getWellIterator();
        int i=0;
        while(it.hasNext()){
            WsWell well = (WsWell) it.next();
            try {
                // Passes back exactly what was recorded, including null for wells that had no link
                // when the dialog opened.
                well.setLink(links.get(i));
            } catch (SQLException | SBException e) {
            	FrameRensaza.showStackError("Error updating link/status for well: "+well, e, db);
            }catch(java.lang.RuntimeException re) {
            	StackError.showStackError("", re);
            }
            i++;
        }
    	dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Tries to link every unlinked well automatically, leaving wells that already have a link
     * untouched, and refreshes the table once at the end. A checked exception stops the loop,
     * leaving wells matched before it as they are.
     */
    private void jButtonMatchAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMatchAllActionPerformed
        try {            
    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Iterator<Well> it = ws.getWellIterator();
            while(it.hasNext()){
                WsWell well = (WsWell) it.next();
                if(well.getLink() == null){
                    well.match(db, true); //match on both name and code
                    // A well whose code is empty gets no second attempt.
                    if(well.getLink() == null && !well.getWellCode().isEmpty()){ //try again on name only
                        well.match(db, false);
                    }
                    // Status is refreshed for every previously unlinked well, whether matching
                    // succeeded or not.
                    well.updateHeaderStatus();
                }   
            }
            model.fireTableDataChanged();
        } catch (SQLException | SBException e) {
        	FrameRensaza.showStackError("Error", e, db);
        }finally{
		// Reset in finally so the wait cursor is cleared after an error too.
		setCursor(Cursor.getDefaultCursor());
        }
}//GEN-LAST:event_jButtonMatchAllActionPerformed

    /**
     * Needs exactly one selected row. The modal DialogSelectWell blocks until closed, and a null
     * selection means no choice was made, leaving the link unchanged.
     */
    private void jButtonSelectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectActionPerformed
        if(jTableWells.getSelectedRowCount() != 1){
            JOptionPane.showMessageDialog(this, "Select one well to match", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        try {
    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The selected view row is converted because the table may be sorted while ws is
            // indexed in model order.
            WsWell well = (WsWell) ws.getWellAt(jTableWells.convertRowIndexToModel(jTableWells.getSelectedRow()));        
            DialogSelectWell dialog = new DialogSelectWell(this, true, db, false, well.getWellName());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
    
            if(dialog.getSelected() != null){
                Well dbWell = dialog.getSelected(); 
                // The workspace well takes the section type of the database well before the link
                // is set, and only when the two types differ.
                if(well.getType() != dbWell.getType()) {
                	well.setSectionType(dbWell.getType());
                }
                well.setLink(dbWell);
                model.fireTableDataChanged();
            }
        } catch (SQLException | SBException e) {
        	FrameRensaza.showStackError("Error linking well", e, db);  
        }finally {
    		setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonSelectActionPerformed

    /**
     * Clears the link on each selected row that has one and skips the rest. It acts on any linked
     * well, whatever made the link, unlike Cancel, which returns to the state recorded in init.
     */
    private void jButtonUnmatchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonUnmatchActionPerformed
        if(jTableWells.getSelectedRowCount() < 1){
            JOptionPane.showMessageDialog(this, "Select well(s) to unmatch", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
    
        try{
            int[] selection = jTableWells.getSelectedRows(); 
            for(int i=0; i<selection.length; i++){
                WsWell well = (WsWell) ws.getWellAt(jTableWells.convertRowIndexToModel(selection[i]));
                if(well.getLink() != null)
                	well.unMatch();
            }
            // updateUI reinstalls the table's look-and-feel delegate, which also repaints the rows
            // with their changed links.
            jTableWells.updateUI();
        }catch(java.lang.RuntimeException re) {
        	StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonUnmatchActionPerformed
    
    /**
     * Opens DialogWell for one selected workspace well. When it is confirmed, the workspace well
     * is updated from a header copy of the resulting database well and linked to it.
     */
    private void jButtonAddEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddEditActionPerformed
        if(jTableWells.getSelectedRowCount() != 1){
            JOptionPane.showMessageDialog(this, "Select well to add/edit", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        try {
        	WsWell wsWell = (WsWell) ws.getWellAt(jTableWells.convertRowIndexToModel(jTableWells.getSelectedRow()));
            DialogWell dialog = new DialogWell(this, true, db, wsWell);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
    
            if(dialog.isOK()){
                Well dbWell = dialog.getWell();
                // A failure updating the header is only printed; the link is still set below.
                try {
                	wsWell.update(dbWell.getHeader().getWellHeaderCopy());
                }catch(Exception e) {
                	e.printStackTrace();
                }
                wsWell.setLink(dbWell);
            }
            jTableWells.updateUI();
        }catch (SQLException | SBException | java.lang.RuntimeException e) {
        	SbugsExceptionHandler.showStackError(e, this);
        } 
    }//GEN-LAST:event_jButtonAddEditActionPerformed

    /**
     * Adds every unlinked workspace well to the database and links it. Wells whose country is
     * blank are skipped, and one message reports them afterwards.
     */
    private void jButtonAddAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddAllActionPerformed
    try {
        		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Iterator<Well> it = ws.getWellIterator();
        // Both flags collect outcomes across the whole loop, so each message appears at most once,
        // after it.
        boolean countryMissing = false;
        boolean TDderived = false;
        while(it.hasNext()){
            WsWell well = (WsWell) it.next();
            if(well.getLink() == null){
            	// TD and code are filled in on this header copy, and the copy is what db.addWell
            	// receives.
            	WellHeader header = well.getHeader().getWellHeaderCopy();
            	boolean derived = false;
            	// Without a TD or top, the deepest sample depth becomes the TD: samples at 120.5,
            	// 300 and 250 give 300. With no samples, or only depths of zero or less, the TD
            	// stays 0.
            	if(!well.hasTDorTop()) {
            		double derivedTD = 0;
            		for(Sample sample : well.getSamples()) {
            			if(sample.getDepth() > derivedTD) derivedTD = sample.getDepth();
            		}
            		header.setTerminalDepth(derivedTD);
            		derived = true;
            	}
                // The TD/top test reads the workspace well itself, or accepts the derived TD.
                if(! header.getCountry().isBlank() && (well.hasTDorTop() || derived)) {
                	if(derived) TDderived = true;
	                // A blank code is replaced by one built from the well name before the insert.
	                if(header.getWellCode().isBlank())
	                	header.setWellCode(Well.makeCode(well.getWellName()));
	                // Each well is committed as soon as it is added and linked, so the rollback in
	                // the catch below reaches only the well in progress; wells committed earlier
	                // stay added and linked.
	                Well temp = db.addWell(header);
	                well.setLink(temp);
	                db.commit();
                }else {
                	// This flag is set when the country is blank.
                	countryMissing = true;
                }
            }
        }
        // Both messages come after the loop, so a single run can show neither, one, or both.
        if(countryMissing) JOptionPane.showMessageDialog(this, 
        			"Some well(s) were not added because the country name or TD/top is missing. Add these well(s) using the Add/edit button.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        if(TDderived) JOptionPane.showMessageDialog(this, 
				"Some well(s) were added with an assumed TD of the depth of the deepest sample.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        model.fireTableDataChanged();
    }
    catch (SQLException | SBException ex) {
        // On a database error the loop stops, the well in progress is rolled back, and later wells
        // are not processed.
        db.doRollback();
        ex.printStackTrace();
        JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }    
    catch(java.lang.RuntimeException re) {
    	StackError.showStackError("", re);
    } finally {
		setCursor(Cursor.getDefaultCursor());
    }
    }//GEN-LAST:event_jButtonAddAllActionPerformed

    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
    	// Set after the first Yes, so the user is asked at most once per click.
    	boolean askExclusion = false;
        try {
            Iterator<Well> it = ws.getWellIterator();
            while(it.hasNext()){
                WsWell well = (WsWell) it.next();
                // Asked at the first unlinked well; any answer but Yes returns with nothing
                // removed and the dialog still open.
                if(well.getLink() == null){
                    if(! askExclusion){
                        int opt = JOptionPane.showConfirmDialog(this, "Not all wells matched. Do you want to exclude unmatched wells?", getTitle(),  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        if(opt != JOptionPane.YES_OPTION){
                            return;
                        }
                        askExclusion = true;
                    }
                    System.out.println("Excluding well: "+well.toString());
                    // Removing through the loop's own iterator lets it continue over the remaining
                    // wells.
                    it.remove();
                    if(well.getLink() != null){
                        well.getLink().deleteObservers();
                    }
                }
            }
            // Reached only when every well is linked or the user agreed to exclude the unlinked
            // ones.
            setOK();
        }catch(java.lang.RuntimeException re) {
        	StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
    	// Closing the window acts like Cancel, restoring the recorded links before disposal.
    	jButtonCancelActionPerformed(null);
    }//GEN-LAST:event_formWindowClosing

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page for this dialog by its file name.
        FrameRensaza.openHelp("dialogmatchwells.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jTableWellsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableWellsMouseClicked
        // Any click count above one reopens the selection. The handler ignores its event argument,
        // so null is passed.
        if(evt.getClickCount() > 1){
            jButtonSelectActionPerformed(null);
        }
    }//GEN-LAST:event_jTableWellsMouseClicked
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton3;
    private JButton jButtonAddAll;
    private JButton jButtonAddEdit;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonMatchAll;
    private JButton jButtonOK;
    private JButton jButtonSelect;
    private JButton jButtonSelectMaster;
    private JButton jButtonUnmatch;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    /**
     * Bound to model in initComponents and given headers, renderers and a sorter in init.
     */
    private JTable jTableWells;
    // End of variables declaration//GEN-END:variables
    
}
