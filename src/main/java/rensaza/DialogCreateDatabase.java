/*
 * Builds a stand-alone H2 database from one project and well list of the source database held in
 * db. The user picks a target file, the dialog connects newDB to it, asks which global templates
 * to include, then starts a SwingWorker that runs processWells. processWells first records the IDs
 * of the rows it needs in the source SPLITID table, tagged with the current user ID and a label.
 * It then calls copyTable many times, and each call selects source rows with a WHERE clause that
 * joins against those tagged IDs, per well or across the list. Progress text is buffered and
 * throttled through outputProgress, which also turns a cancelled task into an
 * InterruptedException. Close cancels the worker and releases the target connection.
 */
package rensaza;

import com.stratadata.model3.db.DBType;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import jsbchart.core.ChartManager;

import model3.Lastval;
import model3.SBChart;
import model3.SBdb;
import model3.TxGroup;
import model3.TxGroupSet;
import model3.Well;
import model3.project.Project;
import model3.project.WellList;

import org.h2.jdbc.JdbcSQLIntegrityConstraintViolationException;

import util.SB;
import util.SBException;
import util.SbugsFileFilter;
import util.exception.SqlCache;
import util.exception.StackError;

/**
 * Dialog to create a new stand-alone database from a project/well list
 */
public class DialogCreateDatabase extends JDialog {

    /**
     * Source database wrapper: rows are read from it, and the SPLITID working table that lists the
     * IDs to export lives here, keyed by this wrapper's user ID.
     */
    private final SBdb db;
    /**
     * Passed on only to DialogSelectGlobals when the user picks individual global templates.
     */
    private final ChartManager chartManager;
    /**
     * Project whose ID filters the projects, charts, panels, blocks, groups and sets that are
     * copied; its name also seeds the file name of the master-file copy.
     */
    private final Project project;
    /**
     * Well list that drives both per-well passes in processWells; its ID also restricts schemes,
     * images, charts and WELLIST_MBR rows.
     */
    private final WellList wellList;
    /**
     * Connection to the target H2 file. It is opened in the file handler and written by copyTable,
     * then compacted and shut down at the end of processWells. It is closed by the Close handler
     * or, after a cancel, by the worker itself.
     */
    private Connection        newDB        = null;
    /**
     * Worker running the export. A worker that is not done blocks a second export, and
     * outputProgress polls its cancel flag, so outputProgress may run only after this field is
     * assigned.
     */
    private SwingWorker       task         = null;

    private PrintWriter       log          = null;
    
    /**
     * Set by the include prompt: true for Include all, false for Exclude all. Include selection
     * leaves it as it was and fills the three selections below instead. When true, chart blocks,
     * groups and sets with no project are all exported.
     */
    private boolean allGlobalTemplates;
    /** String of IDs selected as block templates */
    private String  selectedBlockTemplates = null;
    /** IDs of the selected set templates */
    private HashSet<Integer> selectedSets = null;
    /** IDs of the selected group templates */
    private HashSet<Integer> selectedGroups = null;
    
   
    /** Creates new form DialogCreateDatabase
     * @param parent
     * @param modal
     * @param db
     * @param chartManager
     * @param project
     * @param wellList */
    public DialogCreateDatabase(Frame parent, boolean modal, SBdb db, ChartManager chartManager, Project project,
        WellList wellList) {
        super(parent, modal);
        this.db = db;
        this.chartManager = chartManager;
        this.project = project;
        this.wellList = wellList;
        // The components must exist before init writes the project and well list names into them.
        initComponents();
        init();
    }
    
    /**
     * Fills the read-only fields. Clearing the file path leaves its text empty, so the first
     * File... click starts from the path remembered under CREATEDB instead.
     */
    private void init(){
       this.setTitle("Create Database");
       jTextFieldProject.setText(project.getName());
       jTextFieldWellList.setText(wellList.getName());
       jTextFieldDataFile.setText(null);
    }

    /**
     * GUI-builder layout: three labelled fields, a File... button, a scrolling read-only progress
     * pane, and Help and Close buttons.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new JLabel();
        jTextFieldProject = new JTextField();
        jLabel2 = new JLabel();
        jTextFieldDataFile = new JTextField();
        jButtonFile = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextPaneProgress = new JTextPane();
        jButtonClose = new JButton();
        jButtonHelp = new JButton();
        jLabel3 = new JLabel();
        jTextFieldWellList = new JTextField();

        // Closing from the title bar disposes the dialog. The listener below first routes it
        // through the Close handler, so a running export is cancelled and the target file is
        // released.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setMinimumSize(new Dimension(350, 300));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel1.setText("Create a new database from project: ");

        jTextFieldProject.setEditable(false);
        // Pale yellow marks fields that show fixed context. The data file field keeps the default
        // look but is also read-only, so only the chooser sets it.
        jTextFieldProject.setBackground(new Color(255, 255, 204));

        jLabel2.setText("Database file:");

        jTextFieldDataFile.setEditable(false);

        jButtonFile.setText("File...");
        jButtonFile.setToolTipText("Select an empty StrataBugs database");
        jButtonFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonFileActionPerformed(evt);
            }
        });

        jTextPaneProgress.setEditable(false);
        // The progress pane sits in a scroll pane so outputProgress can keep appending text and
        // scroll to the bottom.
        jScrollPane1.setViewportView(jTextPaneProgress);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jLabel3.setText("Well list:");

        jTextFieldWellList.setEditable(false);
        jTextFieldWellList.setBackground(new Color(255, 255, 204));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the path field has a fixed preferred width of 245 and the well list field
        // 329, while the progress pane stretches to the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldProject))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(jTextFieldDataFile, GroupLayout.PREFERRED_SIZE, 245, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonFile))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonHelp)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonClose))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldWellList, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonClose, jButtonHelp});

        // Vertically only the progress pane grows (preferred 210, no maximum), so resizing the
        // dialog gives the extra height to the log.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jTextFieldWellList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldDataFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonClose)
                    .addComponent(jButtonHelp))
                .addContainerGap())
        );

        // pack() sizes the dialog from the preferred sizes, and the minimum size set above keeps
        // the user from shrinking it further.
        pack();
    }//GEN-END:initComponents

    /**
     * Cancels any export and closes the dialog; it is also called with a null event when the
     * window is closed.
     */
    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
      try{
        // Taken before cancel. Once cancel(true) has run, isDone() reports true, so checking
        // afterwards would treat a running worker as finished and close its connection while the
        // worker is still using it.
        boolean running = task != null && !task.isDone();
        // cancel(true) interrupts the worker thread and sets the flag that makes its next
        // outputProgress call throw InterruptedException; a finished worker is unaffected.
        if (task!= null) task.cancel(true);
        // The target connection is closed here so the file is released before the dialog goes;
        // a running worker closes it itself once it stops.
        if (newDB != null && !running){
            newDB.close();
            newDB = null;
        }
        dispose();
      } catch ( Exception ex ) {
        // Any failure, such as an SQLException from close, is reported, and the dialog stays open
        // because dispose was skipped.
        StackError.showStackError ( ex.getMessage(), ex );
        ex.printStackTrace();
      }
    }//GEN-LAST:event_jButtonCloseActionPerformed

    /**
     * Copies src to dst byte for byte through a 1 KB buffer, creating or overwriting dst. Both
     * streams are closed by the try-with-resources even when a read or write fails, and the
     * IOException reaches the caller.
     */
    private void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; with a non-empty buffer it
                // never returns 0.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
    
    /**
     * Runs the whole setup for one export: choose the target file, connect, confirm writing over
     * existing data, choose the global templates, then start the worker. Each early return leaves
     * the connection open, so Close or a later choice releases it.
     */
    private void jButtonFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonFileActionPerformed
        final String DSN;
        // Only one export runs per dialog at a time; once the worker has finished, the user may
        // pick another file.
        if (task != null && !task.isDone()){
            JOptionPane.showMessageDialog(this, "An export is already running.",
                this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JFileChooser jFileChooser = new JFileChooser();
        SbugsFileFilter filter;
        // The chooser starts at the path already shown, or else at the last path stored under
        // CREATEDB. If reading that path fails, the chooser opens at its default folder.
        if (jTextFieldDataFile.getText().length()>0){
            jFileChooser.setSelectedFile(new File(jTextFieldDataFile.getText()));            
        }else{
            try {
                jFileChooser.setSelectedFile(new File(Lastval.getString(db,"CREATEDB")));
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        filter = new SbugsFileFilter("db", "H2 Files (*.h2.db)");
        jFileChooser.setFileFilter(filter);
        jFileChooser.setDialogTitle("Select database file");

        try {
            if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                if ( jFileChooser.getSelectedFile() != null) {
                    // A previous target is closed before switching, so changing files does not
                    // leave the earlier file open.
                    if (newDB != null){
                        newDB.close();
                        newDB = null;
                    }
                    File file = jFileChooser.getSelectedFile();
                    // The choice is remembered and committed at once, so it survives the early
                    // returns below, including the rejection that follows.
                    Lastval.putString(db,"CREATEDB", file.getPath());
                    db.commit();
                    // Any file whose name contains 2-1 is refused with a warning, and no
                    // connection is made.
                    if (file.getName().contains("2-1")){
                        JOptionPane.showMessageDialog(this,
                            "ERROR: selected database appears to be a 2.1 database.",
                            this.getTitle(), JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    // if same file as master, make copy
                    if (file.getName().equals("sbugs3-0.mv.db")){
                       // Only the bare name is compared. A file called sbugs3-0.mv.db in any
                       // folder is replaced by a project-named copy beside it, and the export
                       // writes to that copy.
                       file = masterFileCopy(file);
                    }
                    // H2 URLs omit the file suffix, so the last six characters are cut:
                    // C:\data\new.mv.db gives jdbc:h2:C:\data\new. Both .mv.db and .h2.db are six
                    // characters long.
                    DSN = "jdbc:h2:" + file.getPath().substring(0,file.getPath().length() - 6);
                    System.out.println("Connecting with: " + DSN);
                    // DriverManager picks the H2 driver by the jdbc:h2: prefix; a connection
                    // failure is shown by the catch at the end of this handler.
                    newDB = DriverManager.getConnection(DSN);
                    jTextFieldDataFile.setText(file.getPath());
                    jTextPaneProgress.setText("Connected");
                    // check if existing data in db
                    if (!checkExistingData()){
                        // checkExistingData returns false only when the file already holds wells
                        // and the user declines; the connection stays open for another choice.
                        return;
                    }
                    // showOptionDialog returns the index of the pressed button in this array (0 to
                    // 3), or -1 if the prompt is closed. -1 is not 3, so it reaches the default
                    // branch just as Include selection does.
                    Object[] buttons = {"Include all", "Include selection", "Exclude all", "Cancel"};
                    int opt = JOptionPane.showOptionDialog(this, 
                            "Do you want to include 'Global' groups, sets, panel and block templates?" + 
                                    "\n" + "(this might make the export take longer).", this.getTitle(),
                            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, null);
                    if ( opt == 3){
                        return; // cancel
                    }else{
                        switch (opt){
                            // Include all and Exclude all set the flag directly and leave the
                            // selection fields as they are.
                            case 0 : allGlobalTemplates = true; break;
                            case 2 : allGlobalTemplates = false; break;
                            default :
                                // open dialog
                                jTextPaneProgress.setText("Loading global templates and groups...");
                                jTextPaneProgress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                // The selection dialog is modal, so setVisible blocks here until
                                // the user closes it.
                                final DialogSelectGlobals dialog = new DialogSelectGlobals(this, db, chartManager, true);
                                dialog.setLocationRelativeTo(this);
                                dialog.setVisible(true);
                                setCursor(Cursor.getDefaultCursor());
                                // Only an OK keeps the selections; otherwise the export is
                                // abandoned before the worker starts.
                                if (dialog.isOK){
                                    // The block IDs come back as one string that processCharts1
                                    // places straight after IN, so it must already be a
                                    // parenthesised list.
                                    selectedBlockTemplates = dialog.getSelectedBlockTemplateIDs();
                                    selectedSets = dialog.getSelectedSetHashSet();
                                    selectedGroups = dialog.getSelectedGroupHashSet();
                                    // The well and scheme block selections are only printed; the
                                    // export does not use them.
                                    System.out.println("Dialog selection well blocks: " + dialog.getSelectedWellBlockIDs());
                                    System.out.println("Dialog selection scheme blocks: " + dialog.getSelectedSchemeBlockIDs());
                                    break;
                                }else{
                                    return;
                                }
                        }
                    }
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    task  = new SwingWorker() {
                        // Written on the worker thread by doInBackground and read by done on the
                        // event thread. It stays false whenever processWells fails or throws.
                        boolean state = false; // true if completed successfully
                        @Override 
                        public Object doInBackground() throws InterruptedException{
                            try {
                                // Only InterruptedException, raised after a cancel, and Errors
                                // leave processWells; every other failure it reports itself and
                                // turns into false.
                                state = processWells();
                            } finally {
                                // A cancelled run closes the target here, because the Close
                                // handler skips closing while the worker is still running.
                                if (isCancelled() && newDB != null) {
                                    try {
                                        newDB.close();
                                    } catch (SQLException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            // The result value is never read; done uses state instead.
                            return "ok";
                        }
                        @Override 
                        protected void done(){                           
                            // outputProgress also checks the cancel flag. After a cancel, the
                            // first call here throws, and the pane shows Task interrupted instead
                            // of the result.
                            try {
                                if (state){
                                    outputProgress(false, "\r\n...done");
                                    outputProgress(false, "\r\n\r\nTest new database by changing database from control panel File menu.");
                                    // This forced call flushes everything buffered, so all the
                                    // final lines appear even if the last flush was less than 250
                                    // ms ago.
                                    outputProgress(true, false, "\r\nNote: All passwords have been reset to the word 'SYSTEM' in the new database.");
                                    // Only the label changes; the button still runs the same close
                                    // handler.
                                    jButtonClose.setText("Finish");
                                } else{
                                    outputProgress(true, false, "\r\n...did not finish due to error");
                                }
                                setCursor(Cursor.getDefaultCursor()); // (general cursor)
                                jTextPaneProgress.setCursor(Cursor.getDefaultCursor());
                            } catch (InterruptedException ex) {
                                jTextPaneProgress.setText("Task interrupted");
                                setCursor(Cursor.getDefaultCursor());
                                jTextPaneProgress.setCursor(Cursor.getDefaultCursor());
                            }
                        }
                       
                    };
                    task.execute();
                    // The dialog cursor is restored as soon as the worker starts. From then on the
                    // wait cursor shows only over the progress pane, where outputProgress sets it
                    // and done clears it.
                    setCursor(Cursor.getDefaultCursor());
                }
            } 
        } catch ( Exception ex ) {
            // Any failure while choosing or connecting is shown and ends the handler; a connection
            // that was already opened stays in newDB.
            StackError.showStackError ( ex.getMessage(), ex );
            return;
        }
}//GEN-LAST:event_jButtonFileActionPerformed

    /**
     * Create a copy of the master file for safety
     * @param file
     * @return
     * @throws IOException 
     */
    File masterFileCopy(File file) throws IOException{
       // Builds a sibling file name from the master name without its .mv.db suffix, an underscore
       // and Well.makeCode of the project name, and copies the master into that file.
       String projName = project.getName();
       // make a code from the project name for use in the file name
       projName = Well.makeCode(projName);
       // For C:\data\sbugs3-0.mv.db and a code of NORTH the name is C:\data\sbugs3-0_NORTH.mv.db;
       // the six characters removed are .mv.db.
       String newFileName = file.getParentFile().getPath() + File.separator + 
               file.getName().substring(0, file.getName().length()-6) +
               "_" + projName +
               ".mv.db";
       File newFile = new File(newFileName);
       boolean toCopy = true;
       // An existing copy is either deleted and copied afresh (Yes) or reused as it is (No). In
       // both cases its File is returned and the export connects to it.
       if (newFile.exists()){
           int opt = JOptionPane.showConfirmDialog(this, "File: " + newFile.getAbsolutePath() + " exists.\n" +
                   "Delete and recreate?", this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
           if (opt == JOptionPane.YES_OPTION){
              newFile.delete();
           }else{
               toCopy = false;
           }
       }
       if (toCopy) copy(file, newFile);
       return newFile;
    }
    
    /** Copy all tables based on the well list of project
     * @return true if completed successfully */
    private boolean processWells() throws InterruptedException {
        
        // Runs in two rounds. The first round fills SPLITID with IDs found from each well and from
        // charts, then copies dictionary, scheme, group and chart tables by joining on those IDs.
        // The second round copies the bulk well data table by table for each well. Source changes
        // are rolled back on a checked error, and false is returned for any handled failure.
        try {
            ResultSet rs;
            // Detects whether SPLITID already exists in the source schema; the ID lists are kept
            // there so that later SELECTs can join them inside the source database.
            boolean hasSplitIDtable = false;
            DatabaseMetaData meta = db.getDatabase().getMetaData();
            String schema = db.getSchema();
            try{
                String tableName = "SPLITID";
                // PostgreSQL stores unquoted table names in lower case, so the metadata lookup
                // must use splitid there.
                if (db.getDBType() == DBType.POSTGRESQL) tableName = tableName.toLowerCase();
                rs = meta.getTables(null,schema,tableName,null);
            }  catch ( SQLException sqle ) {
                // If getTables fails, any column reported for a table named SPLITID counts as the
                // table existing.
                rs = meta.getColumns ( null, null, "SPLITID", "%" );
            }
            if (rs.next()){
                hasSplitIDtable = true;
            }
            rs.close();
            // This one statement serves every INSERT ... SELECT and createSplitIDs query on the
            // source for the rest of the run.
            Statement stmt = db.getDatabase().createStatement();
            String sql;
            // Rows are kept per user because usrid is part of the key, so only this user's earlier
            // lists are removed and another user's export is untouched. A failed delete is only
            // logged, and the run carries on.
            if (hasSplitIDtable){
                // clear this user's entries
                String sql1 = "DELETE FROM " + db.DBTableName("SPLITID") + " WHERE usrid=" + db.getUserID();
                try{
                    stmt.executeUpdate(db.modQuery(sql1));
                    db.commit();
                } catch (SQLException se) {
                    printLog("Message from delete from table SPLITID: " +  se.getMessage());
                }
            }else{
                // create the SPLITID table to hold the IDs to transfer
                sql = "CREATE TABLE " + db.DBTableName("SPLITID") + " (" +
                    "usrid int not null, "+
                    "label " + db.getDBCharType() + "(30) not null, "+
                    "id int not null, "+
                    "constraint splitid_pk primary key (usrid,label,id))";
                // The primary key on (usrid,label,id) turns a repeated ID under the same label
                // into a duplicate error. The insertSplitID helpers and createSplitIDs ignore that
                // error, which is what lets the same ID be offered many times.
                stmt.executeUpdate(db.modQuery(sql));
            }
            // transfer the general tables
            copyTable("USERDEF",null,false,false);
            // Copies the abundance and environment schemes used by the analysis headers of any
            // well in the list. Each copy is made without clearing, and rows already in the target
            // are skipped as duplicates.
            copyTable("ABNSCHME", " WHERE scheme_id IN (SELECT abnsch_id FROM "
                    + db.DBTableName("WELLIST_MBR") + " s, " 
                    + db.DBTableName("ANALY_HDR") + " w where s.wellist_id="
                    +  wellList.getID() + " AND s.well_id=w.well_id)", false, false);
            copyTable("ABNSCHMBR", " WHERE scheme_id IN (SELECT abnsch_id FROM "
                    + db.DBTableName("WELLIST_MBR") + " s, " 
                    + db.DBTableName("ANALY_HDR") + " w where s.wellist_id="
                    + wellList.getID() + " AND s.well_id=w.well_id)", false, false);
            copyTable("ENV_SCH", " WHERE envsch_id IN (SELECT envsch_id FROM "
                    + db.DBTableName("WELLIST_MBR") + " s, " 
                    + db.DBTableName("ANALY_HDR") + " w where s.wellist_id="
                    + wellList.getID() + " AND s.well_id=w.well_id)", false, false);
            copyTable("ENVSCHMBR", " WHERE envsch_id IN (SELECT envsch_id FROM "
                    + db.DBTableName("WELLIST_MBR") + " s, " 
                    + db.DBTableName("ANALY_HDR") + " w where s.wellist_id="
                    + wellList.getID() + " AND s.well_id=w.well_id)", false, false);
            // These reference tables are cleared in the target first (clearValues true) and then
            // copied whole, so the empty database's own rows are replaced by the source's.
            copyTable("SPECIESTYPE",null, true,false);
            copyTable("DISCS",null, true,false);
            copyTable("CATEGORY",null, true,false);
            copyTable("IGD_DEF",null, true,false);
            copyTable("LITHDESC",null, true,false);
            copyTable("SBLTHPAT",null, true,false);
            copyTable("DBVERSION",null, true,false);
            copyTable("LOGDEF",null, true,false);
            // Only the INTERP row with ID 0 is copied here; the rows actually used are added per
            // well, and for charts, later.
            copyTable("INTERP"," WHERE interp_id = 0", false,false);
            // process each well in the well list, copying relevant tables
            Iterator<Well> it = db.getWellIterator(wellList.getID());
            // total only feeds the progress text, as in Processing (3/12) well: followed by the
            // well name.
            int total = db.getnWells(wellList.getID());
            int n = 0;          
            while (it.hasNext()){
                Well well = it.next();
                int wellID = well.getWellID();
                n++;
                outputProgress(false, "\r\nProcessing (" + n + "/" + total + ") well: " + well.getWellName());
                // process lookup tables associated with this well
                copyTable("ENV_SCH"," WHERE envsch_id IN (SELECT envsch_id FROM " + db.DBTableName("IGD_ENV") + " i WHERE i.well_id=" + wellID + ")", false, false);
                // The ENV_SCH pair and the INTERP copies below fetch the lookup rows that the
                // well's own tables point at. INTERP is queried once per referencing table, and
                // rows already copied for an earlier table or well are skipped as duplicates.
                copyTable("ENVSCHMBR"," WHERE envsch_id IN (SELECT envsch_id FROM " + db.DBTableName("IGD_ENV") + " i WHERE i.well_id=" + wellID + ")", false, false);
                copyTable("INTERP"," WHERE interp_id IN (SELECT interp_id FROM " + db.DBTableName("IGD") + " i WHERE i.well_id=" + wellID + ")", false, false);
                copyTable("INTERP"," WHERE interp_id IN (SELECT interp_id FROM " + db.DBTableName("IGD_LSTRAT") + " i WHERE i.well_id=" + wellID + ")", false, false);
                copyTable("INTERP"," WHERE interp_id IN (SELECT interp_id FROM " + db.DBTableName("BCMMNTS") + " i WHERE i.well_id=" + wellID + ")", false, false);
                copyTable("INTERP"," WHERE interp_id IN (SELECT interp_id FROM " + db.DBTableName("IGD_ENV") + " i WHERE i.well_id=" + wellID + ")", false, false);
                copyTable("INTERP"," WHERE interp_id IN (SELECT interp_id FROM " + db.DBTableName("SQPICK") + " i WHERE i.well_id=" + wellID + ")", false, false);
                copyTable("INTERP"," WHERE interp_id IN (SELECT interp_id FROM " + db.DBTableName("INTCMMNTS") + " i WHERE i.well_id=" + wellID + ")", false, false);
                copyTable("INTERP"," WHERE interp_id IN (SELECT interp_id FROM " + db.DBTableName("EVENTS") + " i WHERE i.well_id=" + wellID + ")", false, false);
                copyTable("INTERP"," WHERE interp_id IN (SELECT interp_id FROM " + db.DBTableName("LOC") + " i WHERE i.well_id=" + wellID + ")", false, false);
                copyTable("INTERP"," WHERE interp_id IN (SELECT interp_id FROM " + db.DBTableName("FAULTS") + " i WHERE i.well_id=" + wellID + ")", false, false);
                // now do well-related directly
                copyTable("WELLS"," WHERE well_id=" + wellID, false, false);
                // The project and well list rows are copied again for each well; after the first
                // well they are duplicates and are skipped.
                copyTable("PROJECT"," WHERE proj_id=" + project.getID(), false, false);
                copyTable("WELLIST"," WHERE wellist_id=" + wellList.getID(), false, false);
                                
                // From here on the loop only records IDs in SPLITID, and nothing for these schemes
                // is copied until after the loop. Every sch_id on the well's IGD rows goes in
                // under SCH_ID.
                createSplitIDs(stmt, "SCH_ID", "IGD", wellID);
                // get parents from IGD_SCH
                insertSplitID(stmt, "PARENT", "parent FROM " + db.DBTableName("IGD_SCH") + " d," + db.DBTableName("IGD")
                        + " i WHERE parent is not null and i.sch_id=d.sch_id AND i.well_id="
                        + wellID + " AND parent NOT IN (SELECT id from " + db.DBTableName("SPLITID") + " WHERE usrid="
                        + db.getUserID() + " AND label='PARENT') GROUP BY parent" );
                // Same for lithostratigraphic intervals; the parent step after it then adds the
                // parent schemes of those schemes.
                createSplitIDs(stmt, "SCH_ID", "IGD_LSTRAT", wellID);
                // get parents from IGD_SCH
                insertSplitID(stmt, "PARENT", "parent FROM " + db.DBTableName("IGD_SCH") + " d," + db.DBTableName("IGD_LSTRAT")
                        + " i WHERE parent is not null and i.sch_id=d.sch_id AND i.well_id="
                        + wellID + " AND parent NOT IN (SELECT id from " + db.DBTableName("SPLITID") + " WHERE usrid="
                        + db.getUserID() + " AND label='PARENT') GROUP BY parent" );
                // finished parents
                insertSplitID(stmt, "sch_id", "sch_id FROM " + db.DBTableName("SURFACE") + " s," + db.DBTableName("SQPICK") + " p "
                        + "WHERE p.surface_id=s.surface_id AND p.well_id=" + wellID 
                        + " AND sch_id NOT IN (SELECT id from " + db.DBTableName("SPLITID") + " WHERE usrid=" + db.getUserID()
                        + " AND label='SCH_ID') GROUP BY sch_id" );
                // Parents of the schemes of the picked surfaces. The NOT IN skips IDs stored for
                // an earlier well, and GROUP BY removes repeats within this well, since a single
                // duplicate would fail the whole INSERT ... SELECT.
                insertSplitID(stmt, "PARENT", "parent FROM " + db.DBTableName("IGD_SCH") + " d," + db.DBTableName("SURFACE")
                        + " s," + db.DBTableName("SQPICK") + " p WHERE d.sch_id=s.sch_id AND p.surface_id=s.surface_id AND p.well_id="
                        + wellID + " AND parent NOT IN (SELECT id from " + db.DBTableName("SPLITID") + " WHERE usrid="
                        + db.getUserID() + " AND label='PARENT') GROUP BY PARENT" );
                // Composite standard IDs used by the well's LOC rows. Zero and negative values are
                // left out, and so is null, since null > 0 is not true.
                insertSplitID(stmt, "std_id", "std_id FROM " + db.DBTableName("LOC") + " WHERE well_id=" + wellID 
                        + " AND std_id > 0 AND std_id NOT IN (SELECT id from " + db.DBTableName("SPLITID") + " WHERE usrid=" + db.getUserID()
                        + " AND label='STD_ID') GROUP BY std_id" );
                // look for schemes assigned to the well when scheme created but no intervals
                insertSplitID(stmt, "sch_id", "sch_id FROM " + db.DBTableName("IGD_HDR") + " WHERE well_id=" + wellID 
                        + " AND sch_id NOT IN (SELECT id from " + db.DBTableName("SPLITID") + " WHERE usrid=" + db.getUserID()
                        + " AND label='SCH_ID') GROUP BY sch_id" );
                // SPEC_ID from occurrences and EV_ID from events feed the species, genus and event
                // copies after the loop.
                createSplitIDs(stmt, "SPEC_ID", "TAXONOCC", wellID);
                createSplitIDs(stmt, "EV_ID", "EVENTS", wellID);
                // Committing after each well keeps the SPLITID rows gathered so far.
                db.commit();
                Runtime.getRuntime().gc(); // call garbage collection after every well
            }
            // The next three calls must stay in this order. processTxGroups adds group, set, genus
            // and species IDs. processCharts1 adds block, panel and more scheme IDs.
            // processSchParent then looks up the parents of every SCH_ID gathered so far,
            // including those added for charts.
            processTxGroups();
            
            // lookup charts which should be transferred
            processCharts1();
            // get parents from IGD_SCH
            processSchParent();
            
            // REQUIRED IN ORDER TO FIND INTERVALS ASSOCIATED WITH CHARTS
            copyTable("INTERP"," WHERE interp_id IN (SELECT distinct INTERP_ID FROM "
                            + db.DBTableName("CHTBLOCKMBR") + " WHERE block_id IN(SELECT id FROM "
                            + db.DBTableName("splitid") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='BLOCK_ID') and interp_id > 0)",false, false);
            
            // clear cached SQL statements
            SqlCache.setSql("");
            // Projects that own any collected chart block, so project-level blocks keep their
            // project row.
            copyTable("PROJECT"," WHERE proj_id IN (SELECT proj_id FROM "
                            + db.DBTableName("CHTBLOCK") + " WHERE block_id IN (SELECT id FROM " 
                            + db.DBTableName("splitid") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='BLOCK_ID'))",false, false);
            outputProgress(true,false, "\r\nProcessing genera...");
            // Genera of all collected species are copied before the species rows, each of which
            // names its gen_id.
            copyTable("GENUS"," WHERE gen_id IN (SELECT g.gen_id FROM " + db.DBTableName("genus") +" g, " + db.DBTableName("species") + " s, " + db.DBTableName("splitid") + " x WHERE "
                            + " usrid=" + db.getUserID()
                            + " AND x.label='SPEC_ID' AND x.id=s.spec_id AND s.gen_id=g.gen_id)", false, false);
            outputProgress(true,false,"\r\nProcessing species...");
            copyTable("SPECIES"," WHERE spec_id IN (SELECT id FROM " + db.DBTableName("splitid") 
                            + " WHERE usrid=" + db.getUserID()
                            + " AND label='SPEC_ID')", false, false);
            // process synonymies from species
            // get all synonymies for these species
            copyTable("SYNSCH", null, true, false);
            // Synonym partners are followed one step in each direction: from a collected species
            // to its preferred name (sy.spec_id to pref) and back (sy.pref to spec_id). The
            // partners are not added to SPLITID, so a synonym of a synonym is not reached.
            outputProgress(false,"\r\nProcessing genera of synonyms...");
            copyTable("GENUS"," WHERE gen_id IN (SELECT s.gen_id FROM " + db.DBTableName("species") + " s, " + db.DBTableName("synonymy") + " sy, " + db.DBTableName("splitid") + " x WHERE "
                            + " x.usrid=" + db.getUserID()
                            + " AND x.label='SPEC_ID' AND x.id=sy.spec_id AND sy.pref=s.spec_id)", false, false);
            copyTable("GENUS"," WHERE gen_id IN (SELECT s.gen_id FROM " + db.DBTableName("species") + " s, " + db.DBTableName("synonymy") +" sy, " + db.DBTableName("splitid") +" x WHERE "
                            + " x.usrid=" + db.getUserID()
                            + " AND x.label='SPEC_ID' AND x.id=sy.pref AND sy.spec_id=s.spec_id)", false, false);
            outputProgress(false,"\r\nProcessing species of synonyms...");
            // get all synonyms for species (in species list or synonymies inserted above so far)
            copyTable("SPECIES"," WHERE spec_id IN (SELECT pref FROM " + db.DBTableName("synonymy") + " s, "
                            + db.DBTableName("splitid") + " x WHERE x.usrid=" 
                            + db.getUserID()
                            + " AND x.label='SPEC_ID' AND x.id=s.spec_id)", false, false);
            // Species on the other side of each synonymy, matching the two genus copies above.
            copyTable("SPECIES"," WHERE spec_id IN (SELECT spec_id FROM " + db.DBTableName("synonymy") + " s, "
                            + db.DBTableName("splitid") + " x WHERE x.usrid=" 
                            + db.getUserID()
                            + " AND x.label='SPEC_ID' AND x.id=s.pref)", false, false);
            // get synonymies for species inserted
            copyTable("SYNONYMY"," WHERE spec_id IN (SELECT id FROM " + db.DBTableName("splitid") 
                            + " WHERE usrid=" + db.getUserID()
                            + " AND label='SPEC_ID')", true, false);
            // repeat query for preferred species
            copyTable("SYNONYMY"," WHERE pref IN (SELECT id FROM " + db.DBTableName("splitid") 
                            + " WHERE usrid=" + db.getUserID()
                            + " AND label='SPEC_ID')", false, false);
            // get genera of species in composite standards
            copyTable("GENUS"," WHERE gen_id IN (SELECT s.gen_id FROM " + db.DBTableName("species") + " s, " 
                            + db.DBTableName("eventdic") + " e," + db.DBTableName("cmpstdev") + " c "
                            + "WHERE e.spec_id=s.spec_id "
                            + "AND e.ev_id=c.ev_id AND c.std_id IN " 
                            + " (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid=" + db.getUserID()
                            + " AND label='STD_ID'))",false, false);
            // Species of the events in the collected composite standards, copied after their
            // genera above.
            copyTable("SPECIES"," WHERE spec_id IN (SELECT spec_id FROM " + db.DBTableName("eventdic") + " e,"
                            + db.DBTableName("cmpstdev") + " c "
                            + "WHERE c.ev_id=e.ev_id AND c.std_id IN "
                            + "(SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid=" + db.getUserID()
                            + " AND label='STD_ID'))",false, false);
            // The event IDs from composite standards join the per-well EV_IDs, so one set of
            // genus, species and event copies covers both.
            outputProgress(true,false,"\r\nProcessing events...");
            // get ev_ids in composite standards
            insertSplitID(stmt, "ev_id", "ev_id FROM "
                    + db.DBTableName("CMPSTDEV") + " WHERE std_id IN("
                    + "SELECT id from " + db.DBTableName("SPLITID")
                    + " WHERE usrid=" + db.getUserID() + " AND label='STD_ID')");
            // get all genera of events inserted so far
            copyTable("GENUS"," WHERE gen_id IN (SELECT s.gen_id FROM " + db.DBTableName("species") + " s, " 
                            + db.DBTableName("eventdic") + " d, " + db.DBTableName("splitid") + " x WHERE"
                            + " x.usrid=" + db.getUserID()
                            + " AND x.label='EV_ID' AND x.id=d.ev_id AND d.spec_id=s.spec_id)",false, false);
            // Species of all collected events, following the genus copy above.
            copyTable("SPECIES"," WHERE spec_id IN (SELECT spec_id FROM " + db.DBTableName("eventdic") + " d, "
                            + db.DBTableName("splitid") 
                            + " x WHERE x.usrid=" + db.getUserID()
                            + " AND x.label='EV_ID' AND x.id=d.ev_id)", false, false);
            // get all events inserted so far
            copyTable("EVENTDIC"," WHERE ev_id IN (SELECT id FROM " + db.DBTableName("splitid") + " WHERE"
                            + " usrid=" + db.getUserID()
                            + " AND label='EV_ID')", false, false);
            // Event dictionary rows are gathered four more ways: by standard, by collected
            // species, and by each side of their synonymies. This way every event that an exported
            // species or standard can show is present.
            copyTable("EVENTDIC"," WHERE ev_id IN (SELECT ev_id from " + db.DBTableName("cmpstdev") + " WHERE std_id in "
                            + "(SELECT id FROM " + db.DBTableName("splitid") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='STD_ID'))", false, false);
            
            copyTable("EVENTDIC"," WHERE spec_id IN (SELECT id FROM " + db.DBTableName("splitid")
                            + " WHERE usrid=" + db.getUserID()
                            + " AND label='SPEC_ID')", false, false);
            copyTable("EVENTDIC"," WHERE spec_id IN (SELECT pref FROM " + db.DBTableName("synonymy") + " s, "
                            + db.DBTableName("splitid") + " x WHERE x.usrid=" 
                            + db.getUserID()
                            + " AND x.label='SPEC_ID' AND x.id=s.spec_id)", false, false);
            copyTable("EVENTDIC"," WHERE spec_id IN (SELECT spec_id FROM " + db.DBTableName("synonymy") + " s, "
                            + db.DBTableName("splitid") + " x WHERE x.usrid=" 
                            + db.getUserID()
                            + " AND x.label='SPEC_ID' AND x.id=s.pref)", false, false);
            // select images in well list
            // select images attached to cores
            outputProgress(true,false,"\r\nProcessing images...");
            // Image rows attached to the cores of any listed well; then the image sets used by the
            // well list's occurrences, with their images and member rows.
            copyTable("SBIMAGE"," WHERE image_id IN (SELECT image_id FROM "
                            + db.DBTableName("coreimage") + " WHERE well_id IN "
                            + "(select well_id from " + db.DBTableName("WELLIST_MBR") + " WHERE wellist_id=" + wellList.getID() + "))",true, false);
            // and any attached to image sets of the occurrences
            copyTable("IMAGE_SET"," WHERE image_set_id IN (SELECT image_set_id FROM "
                            + db.DBTableName("taxonocc") + " WHERE well_id IN "
                            + "(select well_id from " + db.DBTableName("WELLIST_MBR") + " WHERE wellist_id=" + wellList.getID() + "))",true, false);
            copyTable("SBIMAGE"," WHERE image_id IN (SELECT image_id FROM "
                            + db.DBTableName("image_setmbr") + " WHERE image_set_id IN "
                            + "(SELECT image_set_id FROM " + db.DBTableName("taxonocc")
                            + " WHERE well_id IN (SELECT well_id FROM " + db.DBTableName("WELLIST_MBR") + " WHERE wellist_id=" + wellList.getID() + ")))",true, false);
            copyTable("IMAGE_SETMBR"," WHERE image_set_id IN (SELECT image_set_id FROM " + db.DBTableName("taxonocc")
                            + " WHERE well_id IN "
                            + "(select well_id from " + db.DBTableName("WELLIST_MBR") + " WHERE wellist_id=" + wellList.getID() + "))",true, false);

            outputProgress(true,false,"\r\nProcessing cmpstd scheme parent...");
            // Parents of the collected composite standards go in under PARENT, since the label is
            // upper-cased. Parents already listed as SCH_ID, and nulls, are left out.
            insertSplitID(stmt, "parent", "parent FROM " + db.DBTableName("CMPSTD") + " WHERE std_id IN "
                    + "(SELECT id from " + db.DBTableName("SPLITID") + " WHERE usrid="
                    + db.getUserID()
                    + " AND label='STD_ID')"
                    + " AND  parent not in (select id from " 
                    + db.DBTableName("SPLITID") + " WHERE usrid=" + db.getUserID()
                    + " and label='SCH_ID')"
                    + " AND parent is not null GROUP BY parent");       
            // Schemes are copied parent IDs first and then the rest, and the dictionary,
            // lithostratigraphic dictionary and surface rows follow for both lists. An ID that is
            // in both lists is copied once, and the second copy is skipped as a duplicate.
            outputProgress(true,false,"\r\nProcessing schemes...");
            // get all schemes inserted so far (parents first)
            copyTable("IGD_SCH"," WHERE sch_id IN (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='PARENT')",false, false);
            copyTable("IGD_SCH"," WHERE sch_id IN (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='SCH_ID')",false, false);
            // get all dictionary items inserted so far
            copyTable("IGD_DICT"," WHERE sch_id IN (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='PARENT')",false, false);
            copyTable("IGD_DICT"," WHERE sch_id IN (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='SCH_ID')",false, false);
            // get all lstrat dictionary items inserted so far
            copyTable("IGD_DICT_LSTRAT"," WHERE sch_id IN (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='PARENT')",false, false);
            copyTable("IGD_DICT_LSTRAT"," WHERE sch_id IN (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='SCH_ID')",false, false);
            // get all surfaces inserted so far
            copyTable("SURFACE"," WHERE sch_id IN (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='PARENT')",false, false);
            copyTable("SURFACE"," WHERE sch_id IN (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='SCH_ID')",false, false);
            outputProgress(true,false, "\r\nProcessing composite standards...");
            // get all cmpstd inserted so far
            copyTable("CMPSTD"," WHERE std_id IN (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='STD_ID')",false, false);
            // The standard headers are copied before their event rows.
            copyTable("CMPSTDEV"," WHERE std_id IN (SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='STD_ID')",false, false);
            // now transfer groups 
            outputProgress(false, "\r\nProcessing groups...");
            // Groups reached through the collected group sets are copied along with the genera and
            // species they contain, by species and by genus membership. Their member rows follow,
            // then the sets and set members; SETMBR is cleared in the target before it is filled.
            copyTable("TXGROUP"," WHERE grp_id IN (SELECT grp_id FROM "
                            + db.DBTableName("setmbr") + " s, " + db.DBTableName("splitid") +" i" 
                            + " WHERE i.usrid=" + db.getUserID()
                            + " AND i.label='GRPSET_ID' AND i.id=s.grpset_id)",false, false);
            copyTable("GENUS"," WHERE gen_id in (SELECT gen_id FROM " + db.DBTableName("species") +" WHERE spec_id in (SELECT spec_id from "
                            + db.DBTableName("groupmbr") + " WHERE grp_id IN "
                            + "(SELECT grp_id FROM " + db.DBTableName("setmbr") + " s, " + db.DBTableName("splitid") +" i"
                            + " WHERE i.usrid=" + db.getUserID()
                            + " AND i.label='GRPSET_ID' AND i.id=s.grpset_id)))",false, false);
            copyTable("GENUS"," WHERE gen_id in (SELECT gen_id FROM "
                            + db.DBTableName("groupmbr_genus") + " WHERE grp_id in "
                            + "(SELECT grp_id FROM " + db.DBTableName("setmbr") + " s, " + db.DBTableName("splitid") +" i"
                            + " WHERE i.usrid=" + db.getUserID()
                            + " AND i.label='GRPSET_ID' AND i.id=s.grpset_id))",false, false);
            copyTable("SPECIES"," WHERE spec_id in (SELECT spec_id from " + db.DBTableName("groupmbr") + " WHERE grp_id IN "
                            + "(SELECT grp_id FROM " + db.DBTableName("setmbr") + " s, " + db.DBTableName("splitid") +" i"
                            + " WHERE i.usrid=" + db.getUserID()
                            + " AND i.label='GRPSET_ID' AND i.id=s.grpset_id))",false, false);
            copyTable("SPECIES"," WHERE gen_id in (SELECT gen_id from " + db.DBTableName("groupmbr_genus") + " WHERE grp_id IN "
                            + "(SELECT grp_id FROM " + db.DBTableName("setmbr") + " s, " + db.DBTableName("splitid") +" i"
                            + " WHERE i.usrid=" + db.getUserID()
                            + " AND i.label='GRPSET_ID' AND i.id=s.grpset_id))",false, false);
            copyTable("SPECIES","  WHERE gen_id in (SELECT gen_id FROM "
                            + db.DBTableName("groupmbr_genus") + " WHERE grp_id in "
                            + "(SELECT grp_id FROM " + db.DBTableName("setmbr") + " s, " + db.DBTableName("splitid") +" i"
                            + " WHERE i.usrid=" + db.getUserID()
                            + " AND i.label='GRPSET_ID' AND i.id=s.grpset_id))",false, false);
            copyTable("GROUPMBR"," WHERE grp_id IN (SELECT grp_id FROM "
                            + db.DBTableName("setmbr") + " s, " + db.DBTableName("splitid") +" i" 
                            + " WHERE i.usrid=" + db.getUserID()
                            + " AND i.label='GRPSET_ID' AND i.id=s.grpset_id)",false, false);
            copyTable("GROUPMBR_GENUS"," WHERE grp_id IN (SELECT grp_id FROM "
                            + db.DBTableName("setmbr") + " s, " + db.DBTableName("splitid") +" i" 
                            + " WHERE i.usrid=" + db.getUserID()
                            + " AND i.label='GRPSET_ID' AND i.id=s.grpset_id)",false, false);
            copyTable("GROUPSET"," WHERE grpset_id IN (SELECT id FROM " + db.DBTableName("splitid") 
                            + " WHERE usrid=" + db.getUserID()
                            + " AND label='GRPSET_ID')",false, false);
            copyTable("SETMBR"," WHERE grpset_id IN (SELECT id FROM " + db.DBTableName("splitid") 
                            + " WHERE usrid=" + db.getUserID()
                            + " AND label='GRPSET_ID')",true, false);
            // Then the groups collected directly as GRP_ID, from processTxGroups and panel traces,
            // with their genera, species and member rows.
            copyTable("TXGROUP"," WHERE grp_id IN (SELECT id FROM " + db.DBTableName("splitid") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='GRP_ID')",false, false);
            copyTable("GENUS"," WHERE gen_id in (SELECT gen_id FROM " +  db.DBTableName("species") + " WHERE spec_id in (SELECT spec_id from "
                            + db.DBTableName("groupmbr") + " WHERE grp_id IN "
                            + "(SELECT id FROM " + db.DBTableName("splitid") + " WHERE usrid=" + db.getUserID()
                            + " AND label='GRP_ID')))",false, false);
            copyTable("SPECIES"," WHERE spec_id in (SELECT spec_id from " + db.DBTableName("groupmbr") + " WHERE grp_id IN "
                            + "(SELECT id FROM " + db.DBTableName("splitid") + " WHERE usrid=" + db.getUserID()
                            + " AND label='GRP_ID'))",false, false);
            copyTable("GENUS"," WHERE gen_id IN (SELECT gen_id from " +  db.DBTableName("groupmbr_genus") + " WHERE grp_id IN "
                            + "(SELECT id FROM " + db.DBTableName("splitid") + " WHERE usrid=" + db.getUserID()
                            + " AND label='GRP_ID'))",false, false);
            copyTable("GROUPMBR"," WHERE grp_id IN (SELECT id FROM " + db.DBTableName("splitid") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='GRP_ID')",false, false);
            copyTable("GROUPMBR_GENUS"," WHERE grp_id IN (SELECT id FROM " + db.DBTableName("splitid") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='GRP_ID')",false, false);
            outputProgress(false, "\r\nProcessing shapestores...");
            // Shape stores referenced by collected panels (SHAPE_ID, from processCharts1); their
            // data table is cleared first in the target.
            copyTable("SHAPESTORE"," WHERE id IN (SELECT id FROM " + db.DBTableName("splitid") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='SHAPE_ID')",false, false);
            copyTable("SHAPESTORE_DATA"," WHERE shapestore_id IN (SELECT id FROM " + db.DBTableName("splitid") + " WHERE usrid="
                            + db.getUserID()
                            + " AND label='SHAPE_ID')",true, false);
                        
            outputProgress(true,false,"\r\nProcessing charts...");          
            // Second round over the same wells: the bulk well data is copied now that all the
            // lookup rows it refers to are already in place.
            it = db.getWellIterator(wellList.getID());
            n = 0;
            SqlCache.setSql(""); //clear cached SQL statements
            while (it.hasNext()){
                Well well = it.next();
                int wellID = well.getWellID();
                n++;
                // A failure inside one well is offered to the user. Yes goes on with the next well
                // and keeps whatever tables of this well were already committed; No rethrows to
                // the outer handlers, which end the run.
                try{
                outputProgress(false, "\r\nSecond round wells... Processing ("+n+"/"+total+") well: " + well.getWellName());
                outputProgress(false, "\r\nCasing, cores, interval comments, lithology...");
                copyTable("CASING"," WHERE well_id=" + wellID, false, false);
                copyTable("CORES"," WHERE well_id=" + wellID, false, false);
                copyTable("CORESHIFT"," WHERE well_id=" + wellID, false, false);
                copyTable("INTCMMNTS"," WHERE well_id=" + wellID, false, false);
                copyTable("SBGS"," WHERE well_id=" + wellID, false, false);
                copyTable("SBILITH"," WHERE well_id=" + wellID, false, false);
                copyTable("SBQLITH"," WHERE well_id=" + wellID, false, false);
                copyTable("TVDHDR"," WHERE well_id=" + wellID, false, false);
                outputProgress(false, "\r\nLogs...");
                copyTable("LOG_CURVE"," WHERE well_id=" + wellID, false, false);
                // Trace rows are selected through the well's curves, which were copied just
                // before.
                copyTable("LOG_TRACE"," WHERE curve_id IN "
                                   + "(SELECT curve_id FROM " + db.DBTableName("LOG_CURVE")
                                   + " WHERE well_id=" + wellID + ")",false, false);
                copyTable("WELLSMARK"," WHERE well_id=" + wellID, false, false);
                copyTable("WELLTVD"," WHERE well_id=" + wellID, false, false);
                copyTable("WELLTWT"," WHERE well_id=" + wellID, false, false);
                // transfer the well data
                outputProgress(false, "\r\nSamples...");
                copyTable("SAMPLES"," WHERE well_id=" + wellID, false, false);
                copyTable("SBSLITH"," WHERE well_id=" + wellID, false, false);
                copyTable("SBSSR"," WHERE well_id=" + wellID, false, false);
                copyTable("BCMMNTS"," WHERE well_id=" + wellID, false, false);
                copyTable("EVENTS"," WHERE well_id=" + wellID, false, false);
                copyTable("FAULTS"," WHERE well_id=" + wellID, false, false);
                outputProgress(false, "\r\nAnalyses...");
                copyTable("ANALY_HDR"," WHERE well_id=" + wellID, false, false);
                outputProgress(false, "\r\nSample details...");
                copyTable("SMPDTL"," WHERE well_id=" + wellID, false, false);
                outputProgress(false, "\r\nOccurrences...");
                copyTable("TAXONOCC"," WHERE well_id=" + wellID, false, false);
                copyTable("IGD_HDR"," WHERE well_id=" + wellID, false, false);
                outputProgress(false, "\r\nIntervals...");
                copyTable("IGD"," WHERE well_id=" + wellID, false, false);
                copyTable("IGD_COLMAP"," WHERE well_id=" + wellID, false, false);
                copyTable("IGD_ENV"," WHERE well_id=" + wellID, false, false);
                copyTable("IGD_LSTRAT"," WHERE well_id=" + wellID, false, false);
                copyTable("LOC"," WHERE well_id=" + wellID, false, false);
                copyTable("LOCNODE"," WHERE well_id=" + wellID, false, false);
                outputProgress(false, "\r\nPicks...");
                copyTable("SQPICK"," WHERE well_id=" + wellID, false, false);
                outputProgress(false, "\r\nCore images...");
                copyTable("SBIMAGE"," WHERE image_id IN (SELECT image_id FROM "
                        + db.DBTableName("coreimage") + " WHERE well_id=" + wellID + ")",false, false);
                copyTable("COREIMAGE"," WHERE well_id=" + wellID, false, false);
                copyTable("LOC"," WHERE well_id=" + wellID, false, false);
                copyTable("LOCNODE"," WHERE well_id=" + wellID, false, false);
                db.commit();           // commit after each well
                Runtime.getRuntime().gc(); // call garbage collection
                } catch (SQLException | RuntimeException e) {
                    if (log!= null) e.printStackTrace(log);
                    e.printStackTrace();
                    if ((JOptionPane.showConfirmDialog(this, "An error occurred processing well: " + well.getWellName()
                            + "\n" + e.getMessage() + "\nContinue to process?",
                            this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) == JOptionPane.NO_OPTION){
                        // The rethrown exception is caught by the matching outer catch: an
                        // SQLException rolls back the source, a RuntimeException does not.
                        throw e;
                    }
                }
            }
            // process any charts, based on list of possible charts, and those applied to this well or project
            // all this depends on splitID/wellID cross reference
            try{
                // Chart template rows are copied only after the well data. A failure here can be
                // accepted, so the export finishes without them.
                processCharts2();
            }catch(SQLException sqle){
                sqle.printStackTrace();
                if ((JOptionPane.showConfirmDialog(this, "An error occurred processing charts: "
                        + sqle.getMessage() + "\nContinue without completing chart templates?",
                        this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) == JOptionPane.NO_OPTION){
                    throw sqle;
                }                
            }   
            // Well list membership rows are copied last.
            copyTable("WELLIST_MBR"," WHERE wellist_id=" + wellList.getID(), false, false);
            try {
                // remove records (except sys) from userdef in new database
                sql = "SELECT user_id, abr FROM userdef";
                // In the target, the IDs of every user whose abbreviation is not SYS (in any case)
                // are collected first and deleted afterwards. Running the deletes on nStmt while
                // iterating would close rs, since a Statement keeps only one open result set.
                Statement nStmt = newDB.createStatement();
                rs = nStmt.executeQuery(db.modQuery(sql));
                HashSet<Integer> users = new HashSet<>();
                while (rs.next()){
                    int userID = rs.getInt("user_id");
                    String abr = rs.getString("abr");
                    if (!abr.equalsIgnoreCase("SYS")){
                        users.add(userID);
                    } 
                }
                rs.close();
                for (Integer userID : users){
                    sql = "DELETE FROM userdef WHERE user_id=" + userID;
                    // A user that cannot be deleted stays and is only reported on the console.
                    try{
                        nStmt.executeUpdate(sql);
                    } catch (SQLException sqle) {
                        System.out.println("Can't delete userdef: " + userID);
                    }
                }                              
            } catch (SQLException sqle) {
                printLog("Error fetching USERDEF table in new database: " + sqle.getMessage());
            }
            // disable password
            try {
                // Every remaining USERDEF row gets the same fixed password value, and the number
                // of rows changed is logged.
                sql = "UPDATE USERDEF SET PASSWORD=" + SB.DBString("7A9EB559FA1322"); //encryption of 'SYSTEM'
                Statement nStmt = newDB.createStatement();
                int nItems = nStmt.executeUpdate(sql);
                printLog("Number of users with password reset to SYSTEM: " + nItems);
                nStmt.close();
                newDB.commit();
            } catch (SQLException sqle) {
                printLog( "Error from updating passwords in USERDEF table in new database: " + sqle.getMessage());
            }
            outputProgress(true,false,"\r\nCompacting...");
            // H2's SHUTDOWN COMPACT closes the target database and compacts the file, so newDB
            // cannot be used after this point.
            newDB.createStatement().execute("shutdown compact");
            return true;
        } catch (SQLException ex ) {
            // Rollback affects only uncommitted source changes. The SPLITID rows committed along
            // the way stay, and they are deleted at the start of this user's next export.
            db.doRollback();
            FrameRensaza.showStackError ( "SQL Error: " + ex.getMessage(), ex, db );
            if (log!= null) ex.printStackTrace(log);
            ex.printStackTrace();
        } catch (SBException ex ) {
            db.doRollback();
            FrameRensaza.showStackError ( "Well Error: " + ex.getMessage(), ex, db );
            if (log!= null) ex.printStackTrace(log);
            ex.printStackTrace();
        } catch ( RuntimeException rex ) {
            // Runtime failures are reported without a rollback.
            FrameRensaza.showStackError ( "Runtime exception " + rex.getMessage(), rex, db );
            rex.printStackTrace();
        }
        // Every handled failure ends here with false, which done reports as not finished.
        return false;
    }
    
    /**
     * Adds, under PARENT, the distinct parent of every scheme collected as SCH_ID. It inserts one
     * row at a time, so IDs already listed are skipped one by one instead of failing the rest.
     */
    private void processSchParent() throws SQLException, SBException, InterruptedException {
        // get parents from IGD_SCH
        outputProgress(false, "\r\nProcessing chart scheme parents...");
        try ( 
           Statement stmt = db.getDatabase().createStatement();
           PreparedStatement pStmt = db.getDatabase().prepareStatement(
                   "INSERT INTO " + db.DBTableName("splitid")
                           + " (usrid,label,ID) VALUES (?,?,?)");
        ) {
            String sql = "SELECT DISTINCT PARENT FROM " + db.DBTableName("IGD_SCH") + " s," + db.DBTableName("SPLITID")
                            + " p WHERE p.usrid=" + db.getUserID() + " AND p.label='SCH_ID' AND p.id=s.sch_id"
                            + " AND s.parent is not null";
            ResultSet rs = stmt.executeQuery(db.modQuery(sql));
            while(rs.next()){                     
               insertSplitID( pStmt, "PARENT", rs.getInt("PARENT"));
               outputProgress(false, "\r\nInserted ...");
            }
        }
    }
    
    /**
     * Collects the chart templates to export into SPLITID. These are the blocks, the panels they
     * use and the blocks those panels need. It also collects the schemes, standards, environment
     * and synonymy schemes, group sets, groups, species, shapes and age curves that the panels and
     * traces refer to.
     */
    private void processCharts1() throws SQLException,SBException, InterruptedException {
        
        outputProgress(false, "\r\nProcessing chart templates (1)...");
        try (
                Statement stmt = db.getDatabase().createStatement();
                PreparedStatement pStmt = db.getDatabase().prepareStatement(
                        "INSERT INTO " + db.DBTableName("splitid")
                                + " (usrid,label,ID) VALUES (?,?,?)");
        ) {
            // The block query is an OR of conditions. With project 7, list 3 and no globals it
            // starts WHERE (proj_id=7 AND (well_id is null OR well_id IN (SELECT WELL_ID FROM ...
            // WHERE wellist_id=3))). It then adds the blocks of project charts, the blocks of
            // listed wells and the parents of those well blocks.
            String sql = "SELECT block_id from " + db.DBTableName("CHTBLOCK") + " WHERE ";
            // All globals adds every block with no project and no well. A selection adds only the
            // chosen IDs that have no well. Exclude all adds no global blocks.
            if (allGlobalTemplates){
                sql += "(proj_id is null AND well_id is null) OR ";
            }else if (selectedBlockTemplates != null){
                sql += " (block_id IN " + selectedBlockTemplates + " AND well_id is null) OR ";
            }
            sql += "(proj_id=" + project.getID()
                    + " AND (well_id is null OR well_id IN (SELECT WELL_ID FROM " + db.DBTableName("WELLIST_MBR")
                    + " WHERE wellist_id=" + wellList.getID() + ")))";
            sql += " OR BLOCK_ID IN(SELECT BLOCK_ID FROM " + db.DBTableName("CHTMBR")
                    + " WHERE CHART_ID IN(SELECT CHART_ID FROM " + db.DBTableName("CHART")
                    + " WHERE PROJ_ID=" + project.getID() + "))";
            sql += " OR BLOCK_ID IN (SELECT BLOCK_ID FROM " + db.DBTableName("CHTBLOCK")
                    + " WHERE WELL_ID IN (SELECT WELL_ID FROM " + db.DBTableName("WELLIST_MBR") + " WHERE wellist_id="
                    + wellList.getID() + "))";
            sql += " OR BLOCK_ID IN (SELECT PARENT_ID FROM " + db.DBTableName("CHTBLOCK")
                    + " WHERE WELL_ID IN (SELECT WELL_ID FROM " + db.DBTableName("WELLIST_MBR") + " WHERE wellist_id="
                    + wellList.getID() + "))"; // copy parent of well block
            // GROUP BY returns each block once, and the list was emptied at the start of
            // processWells, so the batch below holds no repeats.
            sql += " GROUP BY BLOCK_ID";
            System.out.println("Executing: " + sql);
            ResultSet rs = stmt.executeQuery(db.modQuery(sql));
            while (rs.next()) {
                insertSplitID(true, pStmt, "BLOCK_ID", rs.getInt("block_id"));
            }
            // executeBatch only prints the outcome, so a failed batch does not stop the export.
            executeBatch(pStmt);
           // now determine all the panels used by blocks in template blocks
           // and also panels already associated with projects
            sql = "SELECT panel_id FROM " + db.DBTableName("CHTPANL")
                + " WHERE panel_id IN(SELECT DISTINCT panel_id FROM "
                + db.DBTableName("CHTBLOCKMBR")
                + " WHERE BLOCK_ID IN(SELECT id FROM  "
                + db.DBTableName("splitid") + " WHERE usrid="
                + db.getUserID() + " AND label='BLOCK_ID')"
                + (selectedBlockTemplates ==null ? "" : " OR block_id IN " + selectedBlockTemplates)
                + " ) OR panel_id IN (SELECT panel_id FROM " + db.DBTableName("CHTBLOCKMBR")
                + " WHERE block_id IN( SELECT block_id FROM " + db.DBTableName("CHTBLOCK")
                + " WHERE " +
                    (allGlobalTemplates ? "(proj_id is null AND well_id is null) OR" : "")
                + " proj_id=" + project.getID() + "))"
                + "OR PANEL_ID IN (SELECT PANEL_ID FROM "
                + db.DBTableName("CHTPANL") + " WHERE proj_id=" + project.getID() +")";
            // Batches under PANEL_ID the panels used by collected blocks, by selected template
            // blocks and by project blocks (and by global blocks when all are included), plus the
            // panels the project owns.
            rs = stmt.executeQuery(db.modQuery(sql));
            while (rs.next()) {
                insertSplitID(true, pStmt, "PANEL_ID", rs.getInt("panel_id"));
            }
            executeBatch(pStmt);
            // block_ids required by panel template, one at a time so that a block already stored
            // or shared by two panels is skipped as a duplicate without failing the rest
            rs = stmt.executeQuery(db.modQuery("SELECT block_id FROM "
                    + db.DBTableName("CHTPANL_BLKMBR") + " WHERE panel_id "
                    + "IN(SELECT id FROM " + db.DBTableName("SPLITID") + " WHERE usrid="
                    + db.getUserID()
                    + " AND label='PANEL_ID')"));
            while (rs.next()) {
                insertSplitID(pStmt, "BLOCK_ID", rs.getInt("block_id"));
            }
            
            // for any panels inserted, determine all blocks required for all panels
            sql = "SELECT panel_id FROM " + db.DBTableName("CHTPANL")
                    + " WHERE panel_id IN(SELECT DISTINCT panel_id FROM "
                    + db.DBTableName("CHTBLOCKMBR")
                    + " WHERE BLOCK_ID IN(SELECT id FROM  "
                    + db.DBTableName("splitid") + " WHERE usrid="
                    + db.getUserID() + " AND label='BLOCK_ID'))" ;
            // Adds the panels of any block from the previous step. Most are already listed, so
            // they go in one at a time and the duplicates are skipped.
            rs = stmt.executeQuery(db.modQuery(sql));
            while (rs.next()) {
                insertSplitID(pStmt, "PANEL_ID", rs.getInt("panel_id"));
            }
            // now determine any cross templates required from the panels
            String splitWhere = " WHERE panel_id IN (SELECT id from "
                + db.DBTableName("splitid") + " WHERE usrid="
                + db.getUserID() + " AND label='PANEL_ID')";
            // Each CHTPANL column becomes a label by upper-casing: envsch_id is read later as
            // ENVSCH_ID, shape_id as SHAPE_ID and grpset_id as GRPSET_ID. The > 0 filter leaves
            // out 0 and null.
            String fields[] = {"sch_id","std_id", "envsch_id", "synsch_id","grpset_id","shape_id"};
            for (String field : fields) {
                sql = "SELECT distinct " + field + " FROM "
                    + db.DBTableName("CHTPANL") + splitWhere
                    + " AND " + field + " > 0";
                rs = stmt.executeQuery(db.modQuery(sql));
                while (rs.next()) {
                     // Inserted one at a time, so an ID already stored for one panel does not fail
                     // the others.
                     insertSplitID(false, pStmt, field.toUpperCase(), rs.getInt(field));
                }
            }
            // groups and species from trace definitions
            String[] fields2 = {"sch_id","std_id","grpset_id","grp_id", "highlight_grp_id",
                   "exclude_grp_id","spec_id"};
            for (String field : fields2) {
                sql = "SELECT distinct " + field + " FROM "
                    + db.DBTableName("CHTPANLMBR") + splitWhere
                    + " AND " + field + " > 0";
                rs = stmt.executeQuery(db.modQuery(sql));
                String splitIDfield = field.toUpperCase();
                // Highlight and exclude groups are stored as plain groups. HIGHLIGHT_GRP_ID and
                // EXCLUDE_GRP_ID end with _GRP_ID and become GRP_ID, while GRP_ID does not end
                // that way and stays as it is.
                if (splitIDfield.endsWith("_GRP_ID")) splitIDfield = "GRP_ID";
                while (rs.next()) {
                    insertSplitID(pStmt, splitIDfield, rs.getInt(field));
                }
            }
            // for the template blocks, determine associated intervals (required for components of the stratlog)
            sql = "SELECT distinct sch_id FROM " + db.DBTableName("CHTBLOCKMBR")
                    + " WHERE BLOCK_ID IN(SELECT id FROM  "
                    + db.DBTableName("splitid") + " WHERE usrid="
                    + db.getUserID() + " AND label='BLOCK_ID') AND sch_id > 0";
            // Schemes used by the members of collected blocks.
            rs = stmt.executeQuery(db.modQuery(sql));
            while (rs.next()) {
                insertSplitID(pStmt, "SCH_ID", rs.getInt("sch_id"));
            }
            // locate any additional age curve instances related to well chart templates that
            // were NOT associated with a global age curve template
            String ageCurveWhere = " WHERE curve_id IN(SELECT agecurve_id FROM "
                + db.DBTableName("CHTPANL") + splitWhere + ")";
            // The schemes of the age curves on collected panels are added only when global
            // templates are in play.
            if (allGlobalTemplates || selectedBlockTemplates != null){
            // insert original scheme IDs for burnham curves
                sql = "SELECT distinct sch_id FROM " + db.DBTableName("AGE_CURVE")
                    + ageCurveWhere + " AND sch_id > 0";
                rs = stmt.executeQuery(db.modQuery(sql));
                while (rs.next()) {
                    insertSplitID(pStmt, "SCH_ID", rs.getInt("sch_id"));
                }
            }
            // always get well age curve based on curve_id
            sql = "SELECT curve_id FROM " + db.DBTableName("AGE_CURVE")
                + ageCurveWhere;
            // The age curves of collected panels are always listed, so that processCharts2 can
            // copy them.
            rs = stmt.executeQuery(db.modQuery(sql));
            while (rs.next()) {
                insertSplitID(pStmt, "AGE_CURVE_ID", rs.getInt("curve_id"));
            }
            db.commit();
            // Synonymy schemes named by collected panels are copied here directly by their sch_id
            // rather than through SPLITID.
            copyTable("SYNSCH"," WHERE sch_id IN(SELECT synsch_id FROM "
                        + db.DBTableName("CHTPANL")
                        + splitWhere + ")", false, false);
        }
    }

    /**
     * Copy the chart templates (age curves, panels, blocks) and the project charts
     * whose referenced IDs were collected in SPLITID
     * @throws SQLException
     * @throws InterruptedException
     */
    private void processCharts2() throws SQLException, InterruptedException {
        outputProgress(true, false, "\r\nProcessing chart templates (2)...");
        copyTable("AGE_CURVE"," WHERE curve_id IN (SELECT id FROM "
                            + db.DBTableName("SPLITID")
                                + " WHERE usrid=" + db.getUserID()
                                + " AND label='AGE_CURVE_ID')", false, false);
        copyTable("AGE_TRACE"," WHERE curve_id IN (SELECT id FROM "
                            + db.DBTableName("SPLITID")
                                + " WHERE usrid=" + db.getUserID()
                                + " AND label='AGE_CURVE_ID')", false, false);
        copyTable("ENV_SCH"," WHERE envsch_id IN (SELECT id FROM "
                            + db.DBTableName("SPLITID")
                                + " WHERE usrid=" + db.getUserID()
                                + " AND label='ENVSCH_ID')", false, false);
        copyTable("ENVSCHMBR"," WHERE envsch_id IN (SELECT id FROM "
                            + db.DBTableName("SPLITID")
                                + " WHERE usrid=" + db.getUserID()
                                + " AND label='ENVSCH_ID')", false, false);
        copyTable("CHTPANL"," WHERE panel_id IN(SELECT id FROM "
                            + db.DBTableName("SPLITID")
                                + " WHERE usrid=" + db.getUserID()
                                + " AND label='PANEL_ID')", false, false);
        copyTable("CHTPANLMBR"," WHERE panel_id IN(SELECT id FROM "
                            + db.DBTableName("SPLITID")
                                + " WHERE usrid=" + db.getUserID()
                                + " AND label='PANEL_ID')", false, false);
        copyTable("CHTANALYST"," WHERE panel_id IN(SELECT id FROM "
                            + db.DBTableName("SPLITID")
                                + " WHERE usrid=" + db.getUserID()
                                + " AND label='PANEL_ID')", false, false);
        copyTable("CHTLOG"," WHERE panel_id IN(SELECT id FROM "
                            + db.DBTableName("SPLITID")
                                + " WHERE usrid=" + db.getUserID()
                                + " AND label='PANEL_ID')", false, false);
        copyTable("CHTSPECTYPE"," WHERE panel_id IN(SELECT id FROM "
                            + db.DBTableName("SPLITID")
                                + " WHERE usrid=" + db.getUserID()
                                + " AND label='PANEL_ID')", false, false);
        // From CHTBLOCK on, foreign-key failures are only logged (ignoreFKexceptions true). A
        // template that points at rows that were not exported is therefore left out without
        // prompting the user.
        copyTable("CHTBLOCK"," WHERE block_id IN(SELECT id FROM "
                            + db.DBTableName("SPLITID")
                                + " WHERE usrid=" + db.getUserID()
                                + " AND label='BLOCK_ID')", false, true);
        // Blocks named by the block members of collected panels are copied even if they were never
        // listed as BLOCK_ID.
        copyTable("CHTBLOCK"," WHERE block_id IN(SELECT block_id FROM "
                            + db.DBTableName("CHTPANL_BLKMBR") + " WHERE panel_id IN "
                                + "(SELECT id FROM "
                            + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID() + " AND label='PANEL_ID'))", false, true);
        copyTable("CHTPANL_BLKMBR"," WHERE panel_id IN(SELECT id FROM "
                            + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID() + " AND label='PANEL_ID')", false, true);
        copyTable("CHTBLOCKMBR"," WHERE block_id IN(SELECT id FROM "
                            + db.DBTableName("SPLITID") + " WHERE usrid="
                            + db.getUserID() + " AND label='BLOCK_ID')", false, true);

        // transfer charts for this project, matching the well list or applying to all wells
        copyTable("CHART"," WHERE chart_id IN (SELECT CHART_ID FROM "
                        +db.DBTableName("CHART")
                        + " WHERE PROJ_ID=" + project.getID()
                        + " AND (WELLIST_ID is null OR WELLIST_ID=" + wellList.getID() + "))",false,true);
        // Chart members are limited twice: to charts of this project with this list or no list,
        // and to members tied to this list or to one of its wells.
        copyTable("CHTMBR"," WHERE chart_id IN (SELECT CHART_ID FROM "
                        + db.DBTableName("CHART")
                        + " WHERE PROJ_ID=" + project.getID()
                        + " AND (WELLIST_ID is null OR WELLIST_ID=" + wellList.getID() + "))"
                        + " AND (wellist_id=" + wellList.getID()
                        + " OR well_id IN (SELECT well_id FROM "
                        + db.DBTableName("WELLIST_MBR")
                        + " WHERE wellist_id=" + wellList.getID() + ")) ",false,true);
    }
    
    /**
     * Marks each legacy chart that has a panel on a listed well and collects that panel's groups,
     * set and standard. It then copies the four legacy chart tables for the marked charts.
     */
    private void processLegacyCharts() throws SQLException, SBException{
        PreparedStatement pStmt = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("splitid")
                + " (usrid,label,ID) VALUES (?,?,?)");
        LinkedList charts = new LinkedList();
        SBChart.load(db, charts ,"%");
        Iterator it = charts.iterator();
        while (it.hasNext()){
            SBChart chart = (SBChart) it.next();
            // Each chart's data is loaded before its panels are read.
            chart.loadData(); // make sure data loaded
            // only process charts which reference splitIDs (already inserted)
            Iterator itP = chart.getPanels().iterator();
            boolean chartRequired = false;
            while (itP.hasNext()){
                SBChart.Panel chPanel = (SBChart.Panel) itP.next();
                // check if any of the panels have wells which will be in the well list
                Iterator<Well> itW = db.getWellIterator(wellList.getID());
                // Each panel scans the whole well list until it finds a match.
                while (itW.hasNext()){
                    Well well = itW.next();
                    int wellID = well.getWellID();
                    if (wellID == chPanel.wellID){
                        chartRequired = true;
                        break;
                    }
                }
                // chartRequired is not reset within a chart, so once one panel matches, the IDs of
                // every later panel of that chart are collected too.
                if (chartRequired){
                    // Only positive IDs are collected. They are batched and run by executeBatch
                    // after all charts.
                    if (chPanel.groupID > 0) insertSplitID(true, pStmt, "GRP_ID", chPanel.groupID );
                    if (chPanel.filterGroup > 0) insertSplitID(true, pStmt, "GRP_ID", chPanel.filterGroup );
                    if (chPanel.highlightGroup > 0) insertSplitID(true, pStmt, "GRP_ID", chPanel.highlightGroup );
                    if (chPanel.setID > 0) insertSplitID(true, pStmt, "GRPSET_ID", chPanel.setID );
                    if (chPanel.cmpStdID > 0) insertSplitID(true, pStmt, "STD_ID", chPanel.cmpStdID );
                }
            }
            if (chartRequired){
                insertSplitID(true, pStmt, "CHART_ID", chart.getChartID());
            }
        }
        executeBatch(pStmt); // execute any pending prepared statement batches
        db.commit();
        copyTable("SBCHARTS"," WHERE chart_id IN (SELECT id FROM " + db.DBTableName("splitid")
                + " WHERE usrid=" + db.getUserID()
                + " AND label='CHART_ID')", false, true);
        copyTable("SBCHCLIN"," WHERE chart_id IN (SELECT id FROM " + db.DBTableName("splitid")
                + " WHERE usrid=" + db.getUserID()
                + " AND label='CHART_ID')", false, true);
        copyTable("SBCHPANL"," WHERE chart_id IN (SELECT id FROM " + db.DBTableName("splitid")
                + " WHERE usrid=" + db.getUserID()
                + " AND label='CHART_ID')", false, true);
        copyTable("SBLOGTRC"," WHERE chart_id IN (SELECT id FROM " + db.DBTableName("splitid")
                + " WHERE usrid=" + db.getUserID() + " AND label='CHART_ID')", false, true);
    }        
    
    /**
     * Collects groups and group sets for export: project groups, global groups as far as the
     * include choice allows, and every group inside an accepted set. Sets go in as GRPSET_ID,
     * groups as GRP_ID, and each group's genera and species as GEN_ID and SPEC_ID.
     */
    private void processTxGroups() throws SQLException, InterruptedException{
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("splitid")
                + " (usrid,label,ID) VALUES (?,?,?)")) {
            TxGroup grp; // group in list
            // get all potentially required groups
            HashSet<TxGroup> txGroups = new HashSet<>(
                    db.getTxGroups(project.getID() ,
                            (allGlobalTemplates || selectedGroups != null) ) );
            // With a selection, global groups (project ID 0) that were not chosen are removed,
            // while project groups stay.
            if (selectedGroups != null){ //user specified groups to transfer
                Iterator<TxGroup> it = txGroups.iterator();
                while (it.hasNext()){
                    grp = it.next();
                    if (grp.getProjID() == 0){
                        if (!selectedGroups.contains(grp.getID())){ // project is 0(global) but not in selection
                            it.remove();
                        }
                    }
                }
            }
            // include sets
            for (TxGroupSet grpSet: db.getTxGroupSets(project.getID(), allGlobalTemplates || selectedSets != null )){
                // A set is kept when it belongs to the project, when all globals are included, or
                // when the user chose it. Its groups are added to the HashSet, which holds equal
                // groups once.
                if ((grpSet.getProjID() == project.getID()) || allGlobalTemplates || selectedSets.contains(grpSet.getID())){
                    for (TxGroup g: grpSet.getGroups()){
                        txGroups.add(g);
                    }
                    //add to splitID for later group set transfer
                    insertSplitID(false, pStmt, "GRPSET_ID", grpSet.getID());
                }
            }
            int n = 0;
            outputProgress(false, "\r\nPre-processing groups: there are: "+ txGroups.size() + " to process ");
            for (Iterator<TxGroup> it = txGroups.iterator(); it.hasNext();) {
                grp = it.next();
                System.out.println("Pre-processing group: " + grp.getName()
                        + " (" + ++n + "/" + txGroups.size() + " members: " + (grp.getSize() + grp.getGenSize()) + ")");
                // Group IDs are batched. Genus and species IDs go in one at a time because groups
                // often share members, and the duplicates are skipped.
                insertSplitID(true, pStmt, "GRP_ID", grp.getID());
                // The raw sets are cast to sets of Integer, so they must hold Integer values.
                for (Integer genID : (Set<Integer>) (Set) grp.getGenIDs()) {
                    insertSplitID(false, pStmt, "GEN_ID", genID);
                }
                for (Integer specID : (Set<Integer>) (Set) grp.getSpecIDs()) {
                    insertSplitID(false, pStmt, "SPEC_ID", specID);
                }
            }
            executeBatch(pStmt);
        }
        db.commit(); // commit transactions (sets, etc) for db.getTxGroups(...) method
    }

    /**
     * Immediate insert, with duplicates ignored.
     */
    private void insertSplitID(PreparedStatement pStmt, String name, int ID)
            throws SQLException {
        insertSplitID(false, pStmt,name,ID);
    }
    
    /**
     * The parameters follow the VALUES order (usrid, label, ID). In batch mode only addBatch runs,
     * and any error surfaces in executeBatch, which prints it. In immediate mode a duplicate is
     * ignored and any other error propagates.
     */
    private void insertSplitID(boolean asBatch, PreparedStatement pStmt, String name, int ID)
            throws SQLException {
        pStmt.setInt(1, db.getUserID());
        pStmt.setString(2, name);
        pStmt.setInt(3, ID);
        if (asBatch) {
            pStmt.addBatch();
        } else {
            // execute immediately
            try {
                pStmt.executeUpdate();
            } catch (SQLException se) {
                if (!isDuplicateException(se)) {
                    throw se;
                }
            }

        }
    }

    /**
     * Execute a Prepared Statement as a Batch of updates.
     * Note this can only be executed for insert, update or delete (ie not queries)
     * @param pStmt A Prepared Statement with multiple sets of parameters set and ready to be executed as a batch.
     */
    private void executeBatch(PreparedStatement pStmt) {
        // Runs the queued inserts and prints a tally. A positive count counts as inserted,
        // EXECUTE_FAILED as an error, and anything else (SUCCESS_NO_INFO or 0) as no info. For
        // counts {1,1,-3} it prints 3 rows: 2 inserted, 1 error.
        int[] affectedRows = null;
        try {
            // A failing batch is only printed, never rethrown; affectedRows then stays null, so no
            // tally is printed.
            affectedRows = pStmt.executeBatch();
        } catch (SQLException sqle) {
            System.out.println("SQL Exception in executeBatch: " + sqle.getMessage());
            sqle.printStackTrace();
        }
        if (affectedRows != null) {
            int nInserted = 0;
            int nError = 0;
            int nNoInfo = 0;
            for (int row : affectedRows) {
                if (row > 0) {
                    nInserted++;
                } else if (row == Statement.EXECUTE_FAILED) {
                    nError++;
                } else {
                    nNoInfo++;
                }
            }
            System.out.println("Batch update: Number of rows affected: "
                    + affectedRows.length + ", Inserted: " + nInserted
                    + ", Error: " + nError + ", No Info: " + nNoInfo);
        }
    }
    
    /**
     * Runs one INSERT ... SELECT into SPLITID. For user 5 and field std_id the statement reads
     * INSERT INTO ... (usrid, label, ID) SELECT 5, then the DBString form of STD_ID, then the
     * select text. Because the label is upper-cased, sch_id here matches the SCH_ID checks in the
     * NOT IN guards.
     */
    private void insertSplitID(Statement stmt, String field, String select) throws SQLException{
        try{
            String sql = "INSERT INTO " + db.DBTableName("splitid") + " (usrid, label, ID) SELECT " + db.getUserID()
                    + "," + SB.DBString(field.toUpperCase()) + "," + select;
            stmt.executeUpdate(db.modQuery(sql));
        } catch ( SQLException se ) {
            if (! isDuplicateException ( se ) ) throw se;
        }
        // Commits even after an ignored duplicate.
        db.commit();
    }
        
    /** create splitIDs from the values of a column for one well */
    
  private void createSplitIDs(Statement stmt, String columnName, String tableName, int wellID) throws SQLException {
      // get the column values of the rows belonging to this well
      String sql = "SELECT "+columnName+" FROM " + db.DBTableName(tableName) + " WHERE well_id=" + wellID;     
      // Reads the column for every row of the well, repeats included, and batches each value with
      // the column name as its label; in TAXONOCC, for example, many rows share one SPEC_ID.
      ResultSet rs = stmt.executeQuery(db.modQuery(sql));
      try (PreparedStatement pStmt = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("splitid")
              + " (usrid,label,ID) VALUES (" + db.getUserID() + ",'" + columnName + "',?)")) {
          while (rs.next()) {
              pStmt.setInt(1, rs.getInt(columnName));
              pStmt.addBatch();
          }
          try {
              // Repeats hit the SPLITID primary key. Duplicate errors from the batch are ignored;
              // any other error is printed and rethrown.
              pStmt.executeBatch();
          } catch (SQLException se) {
              if (!isDuplicateException(se)) {
                  System.out.println(se.getMessage());
                  throw se;
              }
          }
      }
      db.commit();
    
  }
    
  /**
   * Throttle state for outputProgress: when text was last pushed to the pane, and the text still
   * waiting to be pushed.
   */
  Date lastOutput = null;
  String textBuffer = "";
    
    private JButton jButtonClose;
    private JButton jButtonFile;
    private JButton jButtonHelp;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JTextField jTextFieldDataFile;
    private JTextField jTextFieldProject;
    private JTextField jTextFieldWellList;
    private JTextPane jTextPaneProgress;
    
    /**
     * Unforced form, so the text may wait in the buffer.
     */
    private void outputProgress(boolean clear,String text) throws InterruptedException {
        outputProgress(false, clear, text);
    }
    
    /**
     * Appends text to the progress pane at most once every 250 ms unless forced, and serves as the
     * worker's cancellation point.
     */
    private void outputProgress(boolean force,boolean clear,String text) throws InterruptedException {
        // Every progress call throws InterruptedException once the task is cancelled, which ends
        // processWells at its next message; task must already be set.
        if (task.isCancelled()) throw new InterruptedException();
        // Clearing empties the pane but not the buffer, so any text still waiting is shown after
        // the clear.
        if (clear) jTextPaneProgress.setText("");
        textBuffer += text;
        // Flushes when forced, on the first call, or when more than 250 ms have passed. With calls
        // at 0, 100, 200 and 300 ms, the first is shown at once, the next two wait, and the fourth
        // shows all three together.
        if (force || lastOutput == null || System.currentTimeMillis() - lastOutput.getTime() > 250){
            try{
                jTextPaneProgress.setText(jTextPaneProgress.getText() + textBuffer);
                textBuffer = "";
                lastOutput = new Date();
                // Scrolls to a 10-pixel strip at the pane's current height so the newest line
                // stays in view.
                jTextPaneProgress.scrollRectToVisible(
                        new Rectangle(0 ,jTextPaneProgress.getHeight(), jTextPaneProgress.getWidth(), 10 ));
            }catch(NullPointerException e){
                System.out.println("Null pointer exception in setText or scrollRectToVisible ... continuing.");
            }
            jTextPaneProgress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }
    
    /**
     * Writes to the log writer when one is set, otherwise to standard output.
     */
    private void printLog(String entry){
        if (log != null){
            log.println(entry);
        }else{
            System.out.println(entry);
        }
    }
      
    /**
     * Copy all SQL table records (optionally truncating destination)
     * @param tableName
     * @param whereClause
     * @param clearValues
     * @param ignoreFKexceptions
     * @throws SQLException
     */
    private void copyTable(String tableName, String whereClause, boolean clearValues, boolean ignoreFKexceptions)
            throws SQLException {
        // Copies the rows matching whereClause from the source table into the target table of the
        // same name. The target's columns decide what is read, and rows are inserted one at a time
        // with per-type handling. Duplicates are skipped, and the target is committed once the
        // table is done.
        try (Statement newStmt = newDB.createStatement()) {
            // clearValues deletes every target row first, so the table is replaced rather than
            // merged.
            if (clearValues) newStmt.executeUpdate("DELETE FROM " + tableName);
            // To determine the field classes we need a ResultSet on the new database table (even if empty)
            String selectQuery = "SELECT * FROM " + tableName;
            // The column list comes from the target. With target columns A, B, C the source query
            // becomes SELECT A,B,C FROM the source table plus the where clause, so columns found
            // only in the source are not read.
            ResultSet rsNew = newStmt.executeQuery(selectQuery);
            ResultSetMetaData meta = rsNew.getMetaData();
            int nCols = meta.getColumnCount();
            // now do more selective query on old database
            selectQuery = "SELECT ";
            for (int i = 1; i <= nCols; i++) selectQuery += meta.getColumnName(i) + ((i < nCols) ? "," : "");
            // DBTableName is applied only to the source name; the target uses the bare table name.
            selectQuery += " FROM " + db.DBTableName(tableName);
            Statement stmt = db.getDatabase().createStatement();
            if (whereClause != null){
                selectQuery += whereClause;
            }
            ResultSet rs;
            try{
                printLog("Executing query in copyTable: " + selectQuery);
                rs = stmt.executeQuery(selectQuery);
            } catch (SQLException se) {
                selectQuery = "SELECT * FROM " + db.DBTableName(tableName);
                if (whereClause != null) {
                    selectQuery += whereClause;
                }
                printLog("Re-trying: Select query: " + selectQuery);
                rs = stmt.executeQuery(selectQuery);
                meta = rs.getMetaData();
                nCols = meta.getColumnCount();
            }
            ResultSetMetaData sourceMeta = rs.getMetaData();

            // assumes all fields are included in both databases
            String sql = "INSERT INTO " + tableName + "(";
            // upsize_ts is left out of the insert, matched case-sensitively. When it is the last
            // of A, B, upsize_ts, the list ends as A,B, with a trailing comma. The comma is cut
            // and nCols drops from 3 to 2, giving two placeholders bound from columns 1 and 2.
            boolean foundUpsize = false;
            for (int i = 1; i <= nCols; i++) {
                String colName = meta.getColumnName(i);
                // ignore upsize_ts (not in export of database)
                if (colName.equals("upsize_ts")) {
                    foundUpsize = true;
                } else {
                    sql += colName;
                    if (i < nCols) {
                        sql += ",";
                    }
                }
            }
            // remove trailing comma if present AND adjust nCols before next step
            if (foundUpsize) {
                if (sql.charAt(sql.length() - 1) == ',') {
                    sql = sql.substring(0, sql.length() - 1);
                }
                nCols--;
            }
            sql += " ) VALUES (";
            // add place holders for parameters
            for (int i = 1; i <= nCols; i++) {
                sql += "?";
                if (i < nCols) {
                    sql += ",";
                }
            }
            sql += ")";
            // One prepared insert is reused for every row of the table.
            PreparedStatement pStmt = newDB.prepareStatement(sql);
            // process each row from the 'source' database
            while (rs.next()) {
                String paramString =  "";
                for (int col = 1; col <= nCols; col++) {
                    // Each column is bound by its source type. A BLOB goes in as bytes; a CLOB as
                    // a Clob from Oracle and as bytes otherwise. An UPDATED timestamp is always
                    // null, an over-long VARCHAR is truncated, and everything else goes in as an
                    // object.
                    if (sourceMeta.getColumnType(col) == Types.BLOB) {
                        pStmt.setBytes(col, rs.getBytes(col));
                        paramString += "BLOB,";
                    } else if (sourceMeta.getColumnType(col) == Types.CLOB) {
                        if (db.getDBType() == DBType.ORACLE) {
                            Clob clob = rs.getClob(col);
                            pStmt.setClob(col, clob);
                        } else {
                            pStmt.setBytes(col, rs.getBytes(col));
                        }
                        paramString += "CLOB,";
                    } else if (sourceMeta.getColumnType(col) == Types.TIMESTAMP
                            && sourceMeta.getColumnName(col).equalsIgnoreCase("UPDATED")) {
                        pStmt.setNull(col, Types.TIMESTAMP);
                    } else if (sourceMeta.getColumnType(col) == Types.VARCHAR
                            && sourceMeta.getPrecision(col) > meta.getPrecision(col)) {
                        // A source VARCHAR wider than the target column is cut to the target
                        // width. A 45-character value going from VARCHAR(60) to VARCHAR(30) keeps
                        // its first 30 characters, and the full text is logged.
                        String s = rs.getString(col);
                        if (s != null) {
                            if (s.length() > meta.getPrecision(col)) {
                                printLog("Truncating string: " + s);
                                s = s.substring(0, meta.getPrecision(col));
                            }
                            pStmt.setString(col, s);
                        } else {
                            pStmt.setNull(col, meta.getColumnType(col));
                        }
                    } else {
                        Object obj = rs.getObject(col);
                        if (obj != null) {
                            // user IDs of 0 in the creator/modifier/updater columns are stored as null
                            if (meta.getColumnName(col).equalsIgnoreCase("CREATOR")
                                    || meta.getColumnName(col).equalsIgnoreCase("MODIFIER")
                                    || meta.getColumnName(col).equalsIgnoreCase("UPDATER")) {
                                // These audit columns are parsed as integers through toString, so
                                // only integer values are expected there.
                                int id = Integer.parseInt(obj.toString());
                                if (id == 0) {
                                    pStmt.setNull(col, meta.getColumnType(col));
                                } else {
                                    pStmt.setObject(col, obj);
                                }
                            } else {
                                pStmt.setObject(col, obj);
                            }
                        } else {  // obj is null
                            int type = meta.getColumnType(col);
                            // DECIMAL nulls are set as DOUBLE
                            if (type == Types.DECIMAL) {
                                type = Types.DOUBLE;
                            }
                            pStmt.setNull(col, type);
                        }
                        // paramString only feeds the error messages, in which BLOB and CLOB values
                        // appear by type name.
                        paramString += obj + ",";
                    }
                }
                try {
                    // A duplicate row is skipped silently, so the first copy of a row wins and
                    // later overlapping copies of the same table add only new rows.
                    pStmt.executeUpdate();
                } catch (SQLException se) {
                    if (!isDuplicateException(se)) {
                        // With ignoreFKexceptions, any H2 integrity violation is logged with its
                        // values and the row is dropped. Otherwise the user chooses to go on with
                        // the next row or to rethrow, which ends the table and, through the
                        // callers, the run.
                        if (ignoreFKexceptions && isFKexception(se)) {
                            printLog("Foreign key exception when inserting into " + tableName + ": " + paramString);
                        } else {
                            // if not duplicate exception notify and ask for OK
                            if (JOptionPane.showConfirmDialog(this,
                                    "Error inserting record: " + se.getMessage()
                                    + "\nParameters: " + paramString + "\n\nContinue export?:",
                                    this.getTitle(),
                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                                se.printStackTrace();
                            } else {
                                printLog("Parameters:" + paramString);
                                throw se;
                            }
                        }
                    }
                }
            }
            pStmt.close();
            stmt.close();
            // The whole table is committed at once after its last row.
            newDB.commit();   // commit transactions for the entire table
        }
    }
    
    /**
     * Takes the same path as the Close button; the event is not used.
     */
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        jButtonCloseActionPerformed(null);
    }//GEN-LAST:event_formWindowClosing

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogcreatedatabase.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed
    
    /**
     * See if the selected database contains existing data and ask confirmation to continue
     */
    private boolean checkExistingData() throws SQLException {
        // Returns true when the target WELLS table is empty or the user agrees to write into a
        // database that already has wells. With 0 wells no prompt appears; with 4 wells the
        // warning is shown, and answering No returns false.
        try (Statement stmt = newDB.createStatement()) {
            String sql = "SELECT count(*) AS nWells FROM WELLS";
            ResultSet rs = stmt.executeQuery(db.modQuery(sql));
            int nWells = 0;
            if (rs.next()) {
                nWells = rs.getInt("nWells");
            }
            if (nWells <= 0 || JOptionPane.showConfirmDialog(this,
                    "WARNING: selected database contains existing data. Continue (at your own risk)?",
                    this.getTitle(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                return true;
            }
            stmt.close();
            return false;
        }
    }
    
    /**
     * Recognises a duplicate-key failure by its message text, one pattern per database: the Oracle
     * code, the PostgreSQL and H2 texts, a Violation of PRIMARY KEY text, and a message that is
     * exactly GENERAL ERROR in any case.
     */
    private boolean isDuplicateException(SQLException se) {
        if (se.getMessage().equalsIgnoreCase("GENERAL ERROR") ||
                se.getMessage().contains("ORA-00001")
                || se.getMessage().contains("Violation of PRIMARY KEY")
                // postgres
                || se.getMessage().contains("duplicate key value violates unique constraint") 
                || se.getMessage().startsWith("Unique index or primary key violation")) { // H2
            return true;
        }
        return false;
    }
    
    private boolean isFKexception(SQLException se) {
        // Any H2 integrity-constraint violation counts here, not only foreign keys. copyTable
        // checks for duplicates first, so this decides the remaining constraint errors.
        if (se instanceof JdbcSQLIntegrityConstraintViolationException) { // H2
            return true;
        }
        return false;
    }
    
}
