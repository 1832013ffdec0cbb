/*
 * Builds a dialog that shows the workspace's events beside the dictionary events they are linked
 * to, and lets the user change those links. The nested table model reads each row from an SBEvent
 * and its getLink() result on every cell request. Each handler therefore only edits links or the
 * shared event list, then calls fireTableDataChanged to redraw. Links come from automatic lookup,
 * a picker dialog, a chosen data source, or new dictionary events built from workspace events.
 * Excluded events are deleted from the workspace. The closing paths call commitMatches first,
 * which copies each linked dictionary event into the workspace.
 */
package rensaza;

import com.stratadata.model3.event.EventContext;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Component;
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
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;

import model3.SBEvent;
import model3.SBdb;
import model3.Source;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Event Matching Dialog.
 * Allows users to match events in their workspace with dictionary events. 
 */
public class DialogMatchEvents extends SBDialog
{

    /**
     * Table model whose rows are the workspace events in data. Columns 0 to 5 describe the
     * workspace event, column 6 shows the link arrow, and columns 7 to 13 describe the linked
     * dictionary event. Every value is derived from the SBEvent when the cell is painted, so the
     * model keeps no copies that could go stale.
     */
    private static class TableModelMatchEvents extends AbstractTableModel
    {

        @Override
        public int getRowCount()
        {
            return this.data.size();
        }

        @Override
        public int getColumnCount()
        {
            return colTitles.length;
        }
        
        @Override
        public Object getValueAt( int rowIndex, int columnIndex )
        {
            // rowIndex is a model index. Callers that start from a selected view row must convert
            // it with convertRowIndexToModel, because the table is sorted through a
            // TableRowSorter.
            SBEvent ws = this.data.get( rowIndex );
            // db is the dictionary event this workspace event is matched to. It is null while
            // unmatched, so every dictionary column then falls back to an empty string or null.
            SBEvent db = ws != null ? ws.getLink() : null;

            try
            {
                switch( columnIndex )
                {
                    // Workspace-side cells are wrapped in StringStatus with the event's status
                    // colour, so the StringStatus renderer registered in setUpTable can colour
                    // them.
                    case COL_WS_EVENT -> 
                    { 
                        return ws != null ?
                            new StringStatus( ws.getDictionaryName(), ws.getStatus() ) : null; 
                    }
                    case COL_WS_TAXON -> 
                    {
                        // The taxon cell has its own colour. It starts as NOTSTORED and becomes
                        // STORED only when the taxon already has a link. For example, an event
                        // whose taxon has no dictionary link is shown as NOTSTORED.
                        Color status = SBEvent.NOTSTORED;
                        
                        if ( ws == null || ws.getTaxon() == null )
                            status = SBEvent.STORED;
                        else if ( ws.getTaxon().getLink() != null )
                            status = SBEvent.STORED;
                        
                        // No taxon gives a null cell, even though the colour above was set to
                        // STORED for that case.
                        return ws != null && ws.getTaxon() != null ? 
                            new StringStatus( ws.getTaxon().toString(), status ) : null; 
                    }
                    case COL_WS_PREFIX ->
                    {
                        return ws != null ?
                            new StringStatus( ws.getPrefix( EventContext.WELL ), ws.getStatus() ) : null;
                    }
                    case COL_WS_ABR ->
                    {
                        return ws != null ?
                            new StringStatus( ws.getAbr() != null ? ws.getAbr() : "", ws.getStatus() ) : null;
                    }
                    case COL_WS_GEN ->
                    {
                        return ws != null ?
                            new StringStatus( ws.isGenerate() ? "Yes" : "No", ws.getStatus() ) : null;
                    }
                    case COL_WS_DESC -> 
                    { 
                        return ws != null ?
                            new StringStatus( ws.getEvDesc() != null ? ws.getEvDesc() : "", ws.getStatus() ) : null;
                    }
                    // From here on, the dictionary-side columns return plain values.
                    // getColumnClass reports them as String, or as Integer for the occurrence
                    // column.
                    case COL_DB_EVENT -> 
                    { 
                        return db != null ? db.getDictionaryName() : null; 
                    }
                    case COL_DB_ABR ->
                    {
                        // The nested conditional returns an empty string both when there is no
                        // link and when the linked event has no abbreviation, so the cell never
                        // shows "null".
                        return db != null ? db.getAbr() != null ? db.getAbr() : "" : "";
                    }
                    case COL_DB_GEN ->
                    {
                        return db != null ? db.isGenerate() ? "Yes" : "No" : "";
                    }
                    case COL_DB_PREFIX -> 
                    { 
                        return db != null ? db.getCombinedPrefix() : ""; 
                    }
                    case COL_DB_TAXON -> 
                    { 
                        return db != null && db.getTaxon() != null ? db.getTaxon().toString() : ""; 
                    }
                    case COL_DB_DESC -> 
                    { 
                        return db != null ? db.getEvDesc() : null; 
                    }
                    case COL_DB_OCCS -> 
                    { 
                        // Boxed as Integer to match getColumnClass for this column, so the row
                        // sorter orders occurrence counts numerically rather than as text.
                        return db != null ? Integer.valueOf( db.getNoccs( false ) ) : null; 
                    } 
                    case COL_ARROW -> 
                    { 
                        // The arrow shows linked only when a dictionary link exists and the
                        // workspace event's status is STORED. A linked event with any other status
                        // still shows unlinked.
                        return ws != null && db != null && ws.getStatus() == SBEvent.STORED ? 
                            TableModelSB.linked : TableModelSB.unlinked; 
                    } 
                    default -> 
                    { 
                        return ""; 
                    }
                }
            }
            catch ( Exception e )
            {
                // Any exception while reading a cell is printed, and its message becomes the cell
                // value. A failing row therefore shows text instead of breaking the table's
                // painting.
                e.printStackTrace();
                return e.getMessage();
            }
        }

        /**
         * The class chosen here picks the renderer. StringStatus columns go to the status
         * renderer, and COL_ARROW reports Boolean so that ArrowCellRenderer, registered for
         * Boolean in setUpTable, draws it.
         */
        @Override
        public Class getColumnClass( int c )
        {
            switch( c )
            {
                case COL_WS_EVENT, COL_WS_TAXON, COL_WS_PREFIX, COL_WS_GEN, COL_WS_ABR, COL_WS_DESC ->
                    { return StringStatus.class; }
                case COL_DB_OCCS -> 
                    { return Integer.class; }
                case COL_ARROW ->
                    { return Boolean.class; }
                default ->
                    { return String.class; }
            }
        }

        /**
         * Rows of the table, one workspace event each. The list is shared with every handler of
         * the dialog, and init replaces it. Removing an event here removes its row once
         * fireTableDataChanged is called.
         */
        LinkedList<SBEvent> data = new LinkedList<>();
        
        /**
         * Column indexes used by getValueAt, getColumnClass and setUpTable. Each must match the
         * position of its entry in colTitles and colWidths.
         */
        static final int COL_WS_EVENT = 0;
        static final int COL_WS_TAXON = 1;
        static final int COL_WS_PREFIX = 2;
        static final int COL_WS_GEN = 3;
        static final int COL_WS_ABR = 4;
        static final int COL_WS_DESC = 5;
        static final int COL_ARROW = 6;
        static final int COL_DB_EVENT = 7;
        static final int COL_DB_TAXON = 8;
        static final int COL_DB_PREFIX = 9;
        static final int COL_DB_GEN = 10;
        static final int COL_DB_ABR = 11;
        static final int COL_DB_DESC = 12;
        static final int COL_DB_OCCS = 13;
        
        /**
         * Both halves reuse the same titles. The arrow column, index 6, has an empty title and
         * separates the workspace half from the dictionary half.
         */
        static final String[] colTitles = { "Event", "Taxon", "Type", "Flag", "Abr", "Desc", "", "Event", "Taxon", "Type", "Flag", "Abr", "Desc", "Occs" };
        /**
         * Preferred widths by column index. setUpTable also caps the arrow column at its entry
         * here, 20.
         */
        static final int[] colWidths = { 100, 60, 30, 20, 20, 50, 20, 100, 60, 30, 20, 20, 50, 30 };
        
        /**
         * Table setup.
         * 
         * @param table - JTable object
         */
        void setUpTable( JTable table )
        {
            SB.setTableHeaderBold( table );
            
            // The loop walks the table's actual columns and indexes both arrays by position. The
            // table must already have its 14 columns from this model, which setModel in
            // initComponents provides.
            TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            for ( int i = 0; i < columnModel.getColumnCount(); i++ )
            {
               columnModel.getColumn( i ).setHeaderValue( colTitles[i] );
               columnModel.getColumn( i ).setPreferredWidth( colWidths[i] );
            }
            columnModel.getColumn( COL_ARROW ).setMaxWidth( colWidths[COL_ARROW] );
            
            table.setDefaultRenderer( StringStatus.class, new SbugsStatusRenderer() );
            table.setDefaultRenderer( Boolean.class, new ArrowCellRenderer() );
            // Reordering is disabled so the workspace half, the arrow and the dictionary half keep
            // their visual order.
            table.getTableHeader().setReorderingAllowed( false );
        }
    }
    
    /**
     * One model instance is created with the dialog. initComponents attaches it to the table, and
     * every handler reads and changes its data list.
     */
    private final TableModelMatchEvents model = new TableModelMatchEvents();
    /**
     * Set in init and drawn by jPanel1's paintComponent, scaled to the panel's current size.
     */
    private Image backgroundImage;
    
    private final SBdb ws;
    private final SBdb db;
    /**
     * Data source chosen through the Load button. It stays null until one is picked, and while it
     * is null picked matches are not stored through a source.
     */
    private Source source;
    /**
     * Selects wizard behaviour: the OK button reads "Continue", unmatched events trigger a
     * three-way prompt, and closing the window asks for confirmation.
     */
    private final boolean inWizard;
    
    /**
     * DialogMatchEvents constructor.
     * 
     * @param parent - Frame object
     * @param modal - true if dialog is modal
     * @param ws - SBdb object (workspace)
     * @param db - SBdb object (database)
     * @param inWizard - true if in import wizard
     * 
     * @throws SQLException - SQL Exception
     * @throws SBException - SB Exception
     */
    public DialogMatchEvents( Frame parent, boolean modal, SBdb ws, SBdb db, boolean inWizard ) throws SQLException, SBException
    {
        super( parent, modal );
        
        this.db = db;
        this.ws = ws;
        this.inWizard = inWizard;
        
        // initComponents must run before init, because init configures the table and OK button
        // that initComponents creates.
        initComponents();
        init();
    }

    private void init() throws SQLException, SBException
    {

        this.setTitle( "Match Events " );
        // The same button acts as "Continue" inside the import wizard and "Close" elsewhere. Its
        // handler branches on inWizard in the same way.
        this.jButtonOK.setText( inWizard ? "Continue" : "Close" );

        this.model.setUpTable( this.jTableMatchEvents );
        // A row sorter lets the user sort any column. As a result, every handler that reads a
        // selected row converts view indexes to model indexes.
        this.jTableMatchEvents.setRowSorter( new TableRowSorter<>( this.model ) );
        new ColumnSortResetHandler( this.jTableMatchEvents ).attach();
        
        // Load data
        this.model.data = new LinkedList<>( this.ws.getSBEvents( false ) );
        // For each already-linked event, the occurrence count is requested with true here. The
        // occurrence column reads getNoccs(false) each time it paints.
        for ( SBEvent event : this.model.data )
        {
            if ( event.getLink() != null )
                event.getLink().getNoccs( true );
        }
        
        // Redraws the table for the newly assigned list. The list was swapped after the table was
        // bound to the model, so the table would not otherwise see it.
        this.model.fireTableDataChanged();
        
        backgroundImage = DialogMatch.getBackgroundImage();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The main panel paints the background image stretched over its whole area after its
        // normal painting. The table and buttons are then drawn over it.
        jPanel1 = new JPanel() {
            @Override
            protected void paintComponent( Graphics g ) {
                super.paintComponent( g );
                g.drawImage( backgroundImage, 0, 0, getWidth(), getHeight(), this );
            }
        }
        ;
        jScrollPane1 = new JScrollPane();
        jTableMatchEvents = new JTable();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jButtonOK = new JButton();
        jButtonExclude = new JButton();
        jButtonMatchAll = new JButton();
        jButtonAdd = new JButton();
        jButtonAddAll = new JButton();
        jButtonAddSelected = new JButton();
        jButtonSelectEvent = new JButton();
        jButtonHelp = new JButton();
        jPanel2 = new JPanel();
        jButtonLoad = new JButton();
        jTextFieldSource = new JTextField();

        // The window does not close itself. Every close request goes through formWindowClosing,
        // which may commit matches or refuse to close.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(800, 500));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel1.setMinimumSize(new Dimension(400, 300));

        jTableMatchEvents.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Binding the model here makes the table build its columns from getColumnCount and
        // getColumnClass. setUpTable in init depends on those columns.
        jTableMatchEvents.setModel(model);
        jTableMatchEvents.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Every click is forwarded. The handler acts only on double clicks.
                jTableMatchEventsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableMatchEvents);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize() + 2));
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | Font.BOLD, jLabel2.getFont().getSize() + 2));
        jLabel2.setText("...Database");

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonExclude.setText("Exclude");
        jButtonExclude.setToolTipText("Exclude selected events from workspace");
        jButtonExclude.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonExcludeActionPerformed(evt);
            }
        });

        jButtonMatchAll.setText("Match all");
        jButtonMatchAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonMatchAllActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add...");
        jButtonAdd.setToolTipText("Add selected event to dictionary via dialog");
        jButtonAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonAddAll.setText("Add all");
        jButtonAddAll.setToolTipText("Add all unmatched events to the event dictionary");
        jButtonAddAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddAllActionPerformed(evt);
            }
        });

        jButtonAddSelected.setText("Add selected");
        jButtonAddSelected.setToolTipText("Add selected unmatched events to the event dictionary");
        jButtonAddSelected.setMargin(new Insets(2, 8, 2, 8));
        jButtonAddSelected.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddSelectedActionPerformed(evt);
            }
        });

        jButtonSelectEvent.setText("Select...");
        jButtonSelectEvent.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectEventActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Data Source", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));

        jButtonLoad.setText("Load...");
        jButtonLoad.setToolTipText("<html>Select a location for a text file which will store matches,<br>\nor select a previous match file to load matches.</html>");
        jButtonLoad.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonLoadActionPerformed(evt);
            }
        });

        jTextFieldSource.setEditable(false);
        jTextFieldSource.setBackground(new Color(255, 255, 204));
        jTextFieldSource.setText("<none>");
        jTextFieldSource.setToolTipText("");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(jButtonLoad))
                        .addComponent(jTextFieldSource))
                    .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jTextFieldSource, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonLoad)
                    .addContainerGap(-1, Short.MAX_VALUE))
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                            .addComponent(jLabel2))
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 667, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jPanel2, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonHelp, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                        .addGroup(Alignment.TRAILING, jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jButtonAddAll, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                            .addComponent(jButtonAdd, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                            .addComponent(jButtonSelectEvent, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                            .addComponent(jButtonAddSelected, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(jButtonMatchAll, GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE)
                            .addComponent(jButtonExclude, GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE))
                        .addComponent(jButtonOK, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        // The six matching buttons share one width, and Help and OK share another, so each column
        // of buttons lines up.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonAdd, jButtonAddAll, jButtonAddSelected, jButtonExclude, jButtonMatchAll, jButtonSelectEvent});

        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonHelp, jButtonOK});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(jLabel2))
                    .addGap(11, 11, 11)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jButtonMatchAll)
                            .addGap(4, 4, 4)
                            .addComponent(jButtonExclude)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonSelectEvent)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonAdd)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonAddAll)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonAddSelected)
                            .addGap(18, 18, 18)
                            .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                            .addComponent(jButtonHelp)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonOK))
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE))
                    .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonOKActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOKActionPerformed
    {//GEN-HEADEREND:event_jButtonOKActionPerformed
        // Has one or more workspace events not been mapped to a dictionary event
        if ( this.inWizard )
        {
            // Scans the rows for any event still without a dictionary link. It stops at the first
            // one found.
            boolean hasUnmatched = false;
            for ( SBEvent event : this.model.data )
                if ( event.getLink() == null )
                {
                    hasUnmatched = true;
                    break;
                }

            if ( hasUnmatched )
            {
                String msg = "\nThere are unmatched events. They will be excluded from wells and composite standards if you continue.";
                
                Object[] options = new String[] { "Continue (exclude occurrences)", "Close (exit guided import)", "Cancel" };
                
                // Shows three choices. Closing the option dialog returns a value that matches none
                // of the cases below, so it behaves like Cancel.
                int opt = JOptionPane.showOptionDialog( this, msg, getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null );
                
                switch( opt )
                {
                    // Continue, exclude unmatched events
                    case JOptionPane.YES_OPTION ->
                    {
                        // Unmatched events are deleted first. If a deletion fails, the error is
                        // shown and the method returns before committing matches or calling setOK.
                        try { excludeUnmatched(); }
                        catch( SQLException | SBException | SBPermissionException sql )
                        {
                            StackError.showStackError( "Error", sql );
                            return;
                        }

                        commitMatches();
                        setOK();
                    }
                    // Close, exit guided import
                    case JOptionPane.NO_OPTION ->
                    {
                        // The "Close" choice keeps the matches made so far and disposes the dialog
                        // without calling setOK.
                        commitMatches();
                        this.dispose();
                    }
                    // Cancel
                    case JOptionPane.CANCEL_OPTION -> { /* do nothing */ }
                }
                // Each wizard choice is fully handled above. Returning here keeps the common
                // commit and setOK below from running a second time.
                return;
            }
        }

        // Reached when the dialog is outside the wizard or every event is matched. Matches are
        // committed before setOK.
        commitMatches();
        setOK();
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Copies the linked dictionary events of matched events into the workspace.
     */
    private void commitMatches()
    {
        // Each row with a link has its dictionary event copied into the workspace by event id.
        // Unmatched rows are skipped, and nothing here updates the table.
        for ( SBEvent event : this.model.data )
            if ( event.getLink() != null )
                this.ws.copyLinkedEvent( event.getEvID() );
    }

    /**
     * Deletes all events which have not been matched to a dictionary event.
     * 
     * @throws SQLException - SQL Exception
     * @throws SBPermissionException - SB Permission Exception
     * @throws SBException - SB Exception
     */
    private void excludeUnmatched() throws SQLException, SBPermissionException, SBException
    {
        // The loop walks the workspace's event collection, not the table list. It deletes each
        // event without a link and drops the same event from the table rows, so the two stay in
        // step.
        for ( SBEvent event : this.ws.getEvents() )
            if ( event.getLink() == null )
            {
                // A failure part-way through leaves earlier deletions in place and passes the
                // exception to the caller.
                this.ws.deleteSBEvent( event );
                this.model.data.remove( event );
            }
    }
    
    private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        // Inside the wizard, closing needs a Yes answer. Any other answer, including dismissing
        // the prompt, leaves the dialog open and commits nothing.
        if ( this.inWizard )
        {
            int opt = JOptionPane.showConfirmDialog( this, "Exit guided import?", this.getTitle(), JOptionPane.YES_NO_OPTION );
            if ( opt != JOptionPane.YES_OPTION )
                return;
        }
        // Commit matched events
        commitMatches();
        this.dispose();
    }//GEN-LAST:event_formWindowClosing

    private void jButtonExcludeActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonExcludeActionPerformed
    {//GEN-HEADEREND:event_jButtonExcludeActionPerformed
        // An empty selection is reported and nothing is deleted.
        if ( this.jTableMatchEvents.getSelectedRowCount() == 0 )
        {
            JOptionPane.showMessageDialog( this, "No events selected", this.getTitle(), JOptionPane.WARNING_MESSAGE );
            return;
        }
        
        int[] selected = this.jTableMatchEvents.getSelectedRows();
        
        // Selected events are collected before anything is deleted. Removing rows while walking
        // the selection would shift the model indexes that later selected rows point to.
        LinkedList<SBEvent> toRemove = new LinkedList<>();
        for ( int i : selected )
        {
            SBEvent event = this.model.data.get( this.jTableMatchEvents.convertRowIndexToModel( i ) );
            if ( event != null )
                toRemove.add( event );
        }
        
        // The message uses "these N events" for more than one event and "this event" otherwise.
        // For example, three selected rows read "these 3 events".
        int opt = JOptionPane.showConfirmDialog( 
            this, 
            "Are you sure you want to exclude " + ( toRemove.size() > 1 ? "these " + toRemove.size() + " events" : "this event" ) + "?" +
            "\nThey will be immediately removed from all workspace wells and composite standards.", 
            "Exclude Events", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );

        if ( opt != JOptionPane.YES_OPTION )
            return;
        
        try
        {
            // Each event is deleted from the workspace and then removed from the table rows. If
            // one deletion fails, the events before it stay deleted and the rest stay listed.
            for ( SBEvent event : toRemove )
            {
                this.ws.deleteSBEvent( event );
                this.model.data.remove( event );
            }
        }
        catch ( SQLException | SBException | SBPermissionException e )
        {
            StackError.showStackError( "Error", e );
        }
        // Runs whether or not deletion failed, so the table always matches whatever is left in
        // data.
        this.model.fireTableDataChanged();
    }//GEN-LAST:event_jButtonExcludeActionPerformed

    private void jButtonMatchAllActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonMatchAllActionPerformed
    {//GEN-HEADEREND:event_jButtonMatchAllActionPerformed
        // The wait cursor stays until the end of the method. Exceptions are caught inside, so the
        // default cursor is always restored.
        this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        
        // Look up dictionary links for all unmatched events
        try
        {
            // Only events without a link are looked up in the dictionary, so existing matches,
            // including hand-picked ones, are kept.
            for ( SBEvent event : this.model.data )
            {
                if ( event.getLink() == null )
                {
                    event.findLink( this.db, true );
                }
            }
        }
        catch ( SQLException sql )
        {
            // A SQL failure ends the lookup loop. Links found before it remain on their events.
            FrameRensaza.showStackError( "SQL Error", sql, this.db );
        }
        catch ( RuntimeException re )
        {
            StackError.showStackError( "", re ); 
        }

        // Unsort the table
        this.jTableMatchEvents.getRowSorter().setSortKeys( null );
        // The sort keys were cleared just above, so the refreshed table shows rows in model order.
        this.model.fireTableDataChanged();
        this.setCursor( Cursor.getDefaultCursor() );
    }//GEN-LAST:event_jButtonMatchAllActionPerformed

    private void jButtonAddActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonAddActionPerformed
    {//GEN-HEADEREND:event_jButtonAddActionPerformed
    
        // Adding through the dialog needs exactly one selected row, because the dialog is built
        // for a single workspace event.
        if ( this.jTableMatchEvents.getSelectedRowCount() != 1 )
        {
            JOptionPane.showMessageDialog( this, "Select one event in the table to add", this.getTitle(), JOptionPane.INFORMATION_MESSAGE );
            return;
        }

        // Get selected workspace event
        SBEvent event = this.model.data.get( this.jTableMatchEvents.convertRowIndexToModel( this.jTableMatchEvents.getSelectedRow() ) );
        
        // Bring up add dialog
        DialogEvent dialog = new DialogEvent( 
            this, 
            true, 
            this.db,
            event );
        
        dialog.setLocationRelativeTo( this );
        dialog.setVisible( true );

        // The dialog's sbEvent is non-null only when a dictionary event came back. That event
        // becomes the link for the selected row.
        if ( dialog.sbEvent != null )
        {
            event.setLink( dialog.sbEvent );
            
            this.model.fireTableDataChanged();

            // After the refresh the row is found again by its model index and converted to its
            // view index under the current sort. This reselects the same event.
            int index = this.model.data.indexOf( event );
            index = this.jTableMatchEvents.convertRowIndexToView( index );
            this.jTableMatchEvents.setRowSelectionInterval( index, index );
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    private void jButtonAddAllActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonAddAllActionPerformed
    {//GEN-HEADEREND:event_jButtonAddAllActionPerformed
        // Handles every row: each unmatched event is first looked up, and if still unmatched a new
        // dictionary event is created from it.
        this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        try
        {
            for ( SBEvent event : this.model.data )
            {
                // A lookup is tried first, so only events with no existing dictionary match cause
                // a new dictionary entry.
                if ( event.getLink() == null )
                    event.findLink( this.db );

                if ( event.getLink() == null )
                {
                    // The new dictionary event starts as a copy of the workspace event. Only the
                    // taxon and the generate flag are adjusted below.
                    SBEvent.Builder builder = SBEvent.Builder.copyOf( event );
                    
                    // The default is the workspace event's own flag. It is kept only when the
                    // event has a taxon.
                    boolean generate = event.isGenerate();
                    
                    // Determine generate behavior and taxon name
                    String taxonName;
                    // Workspace event has a linked taxon
                    if ( event.getTaxon() != null )
                    {
                        // With a taxon, the new event gets the taxon's dictionary link and its
                        // plain name.
                        builder.taxon( event.getTaxon().getLink() );
                        // Take taxon's dictionary name
                        taxonName = event.getTaxon().toString( false, false, false );
                    }
                    else
                    {
                        // Otherwise use workspace event name
                        taxonName = event.getName();
                        // Default to generate if unlinked taxon
                        generate = true;
                        // Attempt to determine if taxon is "named" 
                        if ( taxonName.indexOf( '*' ) > 0 && taxonName.lastIndexOf( '*' ) > taxonName.indexOf( '*' ) )
                        {
                            // Name has a *...* suffix; keep the part before it
                            taxonName = taxonName.substring( 0, taxonName.indexOf( '*' ) );
                            // Without a taxon, generate is forced to true unless the name has a
                            // suffix. For example, "Alpha beta *x*" has its first '*' at 11 and a
                            // later '*', so the name becomes "Alpha beta " (not trimmed) and
                            // generate is false. A name whose first '*' is at index 0, or with a
                            // single '*', keeps its full name and generate stays true.
                            generate = false;
                        }
                        else if ( taxonName.indexOf( '[' ) > 0 )
                        {
                            // Name has a [...] suffix; keep the part before it
                            taxonName = taxonName.substring( 0, taxonName.indexOf( '[' ) ).trim();
                            // For example, "Alpha [x]" has '[' at 6, so the name becomes "Alpha"
                            // after trimming and generate is false. A '[' at index 0 is ignored.
                            generate = false;
                        }
                    }
                    
                    // The flag is applied after all the branches above, so the suffix checks can
                    // override the default.
                    builder.isGenerate( generate );
                    
                    // Add
                    event.setLink( this.db.addSBEvent( builder, taxonName ) );
                    // Each new dictionary event is committed on its own. A later failure leaves
                    // earlier additions and links in place, and the SQL rollback below affects
                    // only uncommitted work.
                    this.db.commit();
                }
            }
        }
        catch ( SBPermissionException pe )
        {
            // A permission failure is shown as a warning. Events already added keep their links,
            // and the loop does not resume.
            JOptionPane.showMessageDialog( this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE );
        }
        catch ( SQLException sql )
        {
            this.db.doRollback();
            FrameRensaza.showStackError( "SQL Error", sql, this.db );
        }
        catch ( RuntimeException re )
        {
            StackError.showStackError( "", re );
        }
        this.model.fireTableDataChanged();
        this.setCursor( Cursor.getDefaultCursor() );
    }//GEN-LAST:event_jButtonAddAllActionPerformed

    private void jButtonAddSelectedActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonAddSelectedActionPerformed
    {//GEN-HEADEREND:event_jButtonAddSelectedActionPerformed
        // Works like Add all, but only on the selected rows. Each selected view row is converted
        // to its model row before use.
        int[] selection = this.jTableMatchEvents.getSelectedRows();
        if ( selection.length == 0 )
        {
            JOptionPane.showMessageDialog( this, "No rows selected", this.getTitle(), JOptionPane.INFORMATION_MESSAGE );
            return;
        }
        
        this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        int i = 0;
        try
        {
            // The counter is declared outside the try block. The loop stops at the first
            // exception, so later selected rows are left untouched.
            for ( ; i < selection.length; i++ )
            {
                SBEvent event = this.model.data.get( this.jTableMatchEvents.convertRowIndexToModel( selection[i] ) );

                // A dictionary lookup comes first. A new dictionary event is created only if the
                // lookup finds nothing.
                if ( event.getLink() == null )
                    event.findLink( this.db );

                if ( event.getLink() == null )
                {
                    SBEvent.Builder builder = SBEvent.Builder.copyOf( event );
                    
                    boolean generate = event.isGenerate();
                    
                    // Determine generate behavior and taxon name
                    String taxonName;
                    // Workspace event has a linked taxon
                    if ( event.getTaxon() != null )
                    {
                        builder.taxon( event.getTaxon().getLink() );
                        // Take taxon's dictionary name
                        taxonName = event.getTaxon().toString( false, false, false );
                    }
                    else
                    {
                        // Otherwise use workspace event name
                        taxonName = event.getName();
                        // Default to generate if unlinked taxon
                        generate = true;
                        // Attempt to determine if taxon is "named" 
                        if ( taxonName.indexOf( '*' ) > 0 && taxonName.lastIndexOf( '*' ) > taxonName.indexOf( '*' ) )
                        {
                            // Name has a *...* suffix; keep the part before it
                            taxonName = taxonName.substring( 0, taxonName.indexOf( '*' ) );
                            // Same suffix rule as in Add all. Text before the first '*' is kept
                            // untrimmed when a later '*' follows, and generate becomes false.
                            generate = false;
                        }
                        else if ( taxonName.indexOf( '[' ) > 0 )
                        {
                            // Name has a [...] suffix; keep the part before it
                            taxonName = taxonName.substring( 0, taxonName.indexOf( '[' ) ).trim();
                            // Text before a '[' at index 1 or later is kept and trimmed, and
                            // generate becomes false.
                            generate = false;
                        }
                    }
                    
                    builder.isGenerate( generate );
                    
                    // Add
                    event.setLink( this.db.addSBEvent( builder, taxonName ) );
                    // Committed after each event, so a failure on a later selected row leaves
                    // earlier ones added.
                    this.db.commit();
                }
            }
        }
        catch ( SBPermissionException pe )
        {
            JOptionPane.showMessageDialog( this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE );
        }
        catch ( SQLException sql )
        {
            this.db.doRollback();
            FrameRensaza.showStackError( "SQL Error", sql, this.db );
        }
        catch ( RuntimeException re )
        {
            StackError.showStackError( "", re );
        }
        // Always refreshes, so partial results from an interrupted loop appear in the table.
        this.model.fireTableDataChanged();
        this.setCursor( Cursor.getDefaultCursor() );
    }//GEN-LAST:event_jButtonAddSelectedActionPerformed

    private void jButtonSelectEventActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonSelectEventActionPerformed
    {//GEN-HEADEREND:event_jButtonSelectEventActionPerformed
        // The picker needs exactly one selected row. Double clicks arrive here too, with a null
        // event, which this method does not read.
        if ( this.jTableMatchEvents.getSelectedRowCount() != 1 )
        {
            JOptionPane.showMessageDialog( this, "Select one event in the table to add", this.getTitle(), JOptionPane.INFORMATION_MESSAGE );
            return;
        }
        
        // Selected event
        SBEvent event = this.model.data.get( this.jTableMatchEvents.convertRowIndexToModel( this.jTableMatchEvents.getSelectedRow() ) );
        
        try
        {
            // The picker receives the row's current link, which may be null, and the workspace
            // event name, so it can start from the existing match.
            DialogSelectEvent dialog = new DialogSelectEvent( this, true, this.db, event.getLink(), event.getName(), true );
            dialog.setLocationRelativeTo( this );
            dialog.setVisible( true );

            // The dialog's selection stays null unless the user picked a dictionary event. In that
            // case the row is left unchanged.
            if ( dialog.selection != null )
            {
                event.setLink( dialog.selection );
                
                // Update table
                this.model.fireTableDataChanged();
                int index = this.model.data.indexOf( event );
                index = this.jTableMatchEvents.convertRowIndexToView( index );
                this.jTableMatchEvents.setRowSelectionInterval( index, index );
                
                // Store match
                if ( source != null )
                {
                    // When a data source is loaded, the new match is also stored in that source
                    // and committed, so loading the source later can restore it.
                    this.source.storeMatch( this.db, event );
                    this.db.commit();
                }
            }
        }
        catch ( SQLException sql ) { FrameRensaza.showStackError( "SQL Error: ", sql, this.db ); }
        catch ( SBException sbe ) { StackError.showStackError( "Error", sbe ); }
        catch ( RuntimeException re ) { StackError.showStackError( "", re ); }
    }//GEN-LAST:event_jButtonSelectEventActionPerformed

    private void jTableMatchEventsMouseClicked(MouseEvent evt)//GEN-FIRST:event_jTableMatchEventsMouseClicked
    {//GEN-HEADEREND:event_jTableMatchEventsMouseClicked
        // Only double clicks, or more, open the picker for the selected row. Single clicks just
        // select.
        if ( evt.getClickCount() > 1 )
            jButtonSelectEventActionPerformed( null );
    }//GEN-LAST:event_jTableMatchEventsMouseClicked

    private void jButtonHelpActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonHelpActionPerformed
    {//GEN-HEADEREND:event_jButtonHelpActionPerformed
        // Opens the help page tied to this dialog.
        HelpUtils.openHelp( "dialogmatchevents.html" );
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonLoadActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonLoadActionPerformed
    {//GEN-HEADEREND:event_jButtonLoadActionPerformed
        loadSource();
    }//GEN-LAST:event_jButtonLoadActionPerformed

    private void loadSource()
    {
        DialogSource dialog;
        
        try
        {
            // Opening the source picker needs a database query. If it fails, loading stops before
            // any rows change.
            dialog = new DialogSource( this, true, this.db );
        }
        catch ( SQLException sql )
        {
            FrameRensaza.showStackError( "Could not load sources", sql, this.db );
            return;
        }
        
        dialog.setLocationRelativeTo( this );
        dialog.setVisible( true );
        
        // A picked source replaces the current one, and its id and name are shown in the text
        // field.
        if ( dialog.selection != null )
        {
            source = dialog.selection;
            jTextFieldSource.setText( source.getID() + "," + source.getName() );
        }
        
        // If nothing was ever picked, there is nothing to match against. If the picker was
        // dismissed but a source was loaded before, that earlier source is applied again below.
        if ( source == null )
            return;
        
        try
        {
            // Passes the current table rows to the source so it can match the events in place. The
            // refresh then shows the resulting links.
            source.matchEvents( this.db, this.model.data );
            this.model.fireTableDataChanged();
        }
        catch ( SQLException sql )
        {
            FrameRensaza.showStackError( "SQL Error", sql, this.db );
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonAdd;
    private JButton jButtonAddAll;
    private JButton jButtonAddSelected;
    private JButton jButtonExclude;
    private JButton jButtonHelp;
    private JButton jButtonLoad;
    private JButton jButtonMatchAll;
    private JButton jButtonOK;
    private JButton jButtonSelectEvent;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    /**
     * The table bound to the TableModelMatchEvents instance in initComponents. Its selection is in
     * view indexes because of the row sorter.
     */
    private JTable jTableMatchEvents;
    /**
     * Shows the loaded data source. loadSource is the only method that changes its text.
     */
    private JTextField jTextFieldSource;
    // End of variables declaration//GEN-END:variables
}
