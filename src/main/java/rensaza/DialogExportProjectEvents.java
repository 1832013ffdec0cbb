/*
 * Exports one project's well events, for one chosen interpretation version, to plain text files in
 * either a CONOP layout or a RASC layout. The constructor builds the form and then runs init. init
 * asks for a project, scans every well's interpretations to find the versions that hold events,
 * picks one version (asking only when there are several), and asks for an output folder. initOK
 * becomes true only when all of these steps succeed. Each write button then walks the project's
 * wells again through db, using the project, interpHdr and folder that init stored, and shared
 * helpers format the event codes, quoted abbreviations and tab-separated fields.
 */
package rensaza;

import com.stratadata.model3.event.EventType;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import model3.InterpHdr;
import model3.Lastval;
import model3.SBEvent;
import model3.SBdb;
import model3.Taxon;
import model3.Well;
import model3.WellEvent;
import com.stratadata.model3.well.WellHeader;
import model3.WellInterp;
import model3.project.Project;

import com.stratadata.util.depth.DepthUtils;
import util.SB;
import util.SBException;
import util.exception.StackError;

public class DialogExportProjectEvents extends javax.swing.JDialog 
{
    SBdb db;
    Project project;
    InterpHdr interpHdr;
    /**
     * Output folder chosen in init; init appends a subfolder named after the project unless the
     * chosen path already contains that name, and the write buttons create it if it does not
     * exist.
     */
    File folder;
    Frame parent;
    /**
     * Set true only as the last step of init, so any cancel or early return along the way leaves
     * it false.
     */
    public boolean initOK = false;
    JFileChooser jFileChooser;

    
    /** Creates the dialog and asks for the project, version and output folder */
    public DialogExportProjectEvents(java.awt.Frame parent, boolean modal, SBdb db) throws SQLException, SBException
    {
        super(parent, modal);
        this.parent = parent;
        this.db = db;
        // initComponents must run first because init writes into the text fields it creates.
        initComponents();
        init();
    }

    /**
     * Runs the selection steps in a fixed order (project, then version, then folder), and each
     * step depends on the one before it, since versions are gathered from the chosen project's
     * wells.
     */
    private void init() throws SQLException, SBException
    {
        setTitle("Export Well Events");
        
        DialogSelectProject dialog = new DialogSelectProject(parent, true, db, false, null);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        // A null selection means the project dialog was cancelled; the dialog keeps initOK false.
        if(dialog.selection == null)
            return;
        
        project = dialog.selection;
        
        jTextFieldProject.setText(project.toString());
        Iterator<Well> it = db.getWellIterator(project.getID());
        
        // collect versions that have well events
        List<InterpHdr> interps = new LinkedList<>();
        // Every interpretation of every well is loaded, and its header is added once if it holds
        // at least one event; list.contains keeps the list free of duplicates.
        while(it.hasNext())
        {
            Well well = it.next();
            well.loadInterps();
            Iterator<WellInterp> wit = well.getInterpIterator();
            while(wit.hasNext())
            {
                WellInterp wellInterp = wit.next();
                // The interpretation is loaded through its well before getEvents is read on the
                // next line.
                well.loadInterp(wellInterp);
                List<WellEvent> events = wellInterp.getEvents();
                if(events != null && !events.isEmpty() &&
                        !interps.contains(wellInterp.getHeader()))
                    interps.add(wellInterp.getHeader());
            }
        }

        if(interps.isEmpty())
        {
            JOptionPane.showMessageDialog(parent, "There are no well events in the selected project", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // With exactly one version the choice is made without asking; with several, a list dialog
        // is shown and cancelling it ends init.
        if(interps.size() == 1)
            interpHdr = interps.get(0);
        else
        {
            DialogList<InterpHdr> dialogList = new DialogList<>(parent, true,
                "Select Version", null, interps, true, false);
            dialogList.setLocationRelativeTo(parent);
            dialogList.setVisible(true);
            if(dialogList.getSelection() == null)
                return;
            interpHdr = dialogList.getSelection();            
        }
        
        jTextFieldVersion.setText(interpHdr.toString());
        
        // The chooser is created once and starts from the stored CONOPDIR value, falling back to
        // the current directory when the lookup fails or the stored path's parent is missing or
        // does not exist.
        if(jFileChooser == null)
        {
            jFileChooser = new JFileChooser();
            File setDir = null;
            try
            {
                setDir = new File(Lastval.getString(db, "CONOPDIR"));
            }
            catch(java.sql.SQLException sqlex){}
                
            // For example, a stored "/data/out" whose parent "/data" exists is used as is, while a
            // bare relative "out" has a null parent and is replaced by ".".
            if( setDir == null || setDir.getParent() == null ||
                !setDir.getParentFile().exists())
                setDir = new File(".");

            try
            {
                jFileChooser.setSelectedFile(setDir);
                jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            }
            catch(Exception e) {}
        }
        
        // 0 is JFileChooser.APPROVE_OPTION; on cancel folder stays null and init returns.
        if(0 == jFileChooser.showSaveDialog(this))
            folder = jFileChooser.getSelectedFile();
        if(folder == null)
            return;
        // append subfolder
        String projectDir = SB.makeFileName(project.getName());
        // This is a substring test on the whole path: with project directory "P1", "/exports"
        // becomes "/exports/P1", while "/exports/P1" and "/exports/P10" are left unchanged.
        if(!folder.toString().contains(projectDir))
            folder = new File(folder.toString() + File.separator + projectDir);
        jTextFieldFolder.setText(folder.getPath());
        
        // A folder that does not exist yet is not created here; the write handlers create it with
        // mkdir.
        if(folder.exists())
        {
            if(!folder.isDirectory())
            {
                JOptionPane.showMessageDialog(parent, "Choose a folder name for the project files. You selected an existing file, not a folder.", 
                getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Only an explicit No stops the export; closing the confirmation returns CLOSED_OPTION
            // rather than NO_OPTION, so init carries on.
            if(folder.listFiles().length > 0)
                if(JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(parent, 
                    "Selected folder is not empty - continue (and overwrite any existing files)?", 
                    getTitle(), JOptionPane.YES_NO_OPTION))
                    return;
        }

        initOK = true;  // successful init OK
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jTextFieldProject = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldVersion = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldFolder = new javax.swing.JTextField();
        jButtonWriteCONOP = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jButtonWriteRASC = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Project:");

        jTextFieldProject.setEditable(false);

        jLabel2.setText("Version:");

        jTextFieldVersion.setEditable(false);

        jLabel3.setText("Folder:");

        jTextFieldFolder.setEditable(false);

        jButtonWriteCONOP.setText("Write CONOP files");
        // Each button listener only forwards the event to its handler method below.
        jButtonWriteCONOP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWriteCONOPActionPerformed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonWriteRASC.setText("Write RASC files");
        jButtonWriteRASC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWriteRASCActionPerformed(evt);
            }
        });

        // The labels sit in a leading column, and the three read-only fields plus the row of
        // buttons share the stretching column to their right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addGap(17, 17, 17))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addGap(18, 18, 18)))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addComponent(jButtonWriteRASC, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonWriteCONOP)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonClose))
                    .addComponent(jTextFieldVersion)
                    .addComponent(jTextFieldFolder)
                    .addComponent(jTextFieldProject, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldProject, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldVersion, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldFolder, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 16, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonWriteCONOP)
                    .addComponent(jButtonClose)
                    .addComponent(jButtonWriteRASC))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Writes section.dic with one line per well, one .dat file per well that has events, and
     * taxon.dic with one line per distinct event, all into folder.
     */
    private void jButtonWriteCONOPActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonWriteCONOPActionPerformed

        // write files in CONOP format
        // create folder
        if(!folder.exists())
            if(!folder.mkdir())
            {
                JOptionPane.showMessageDialog(parent, "Cannot create selected folder.", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
                return;
            }

        // Only section.dic is managed by try-with-resources; the per-well and taxon writers are
        // closed explicitly further down.
        try(BufferedWriter sectionFile = new BufferedWriter(new FileWriter(
            new File(folder.toPath() + File.separator + "section.dic"))))
        {
            Iterator<Well> it = db.getWellIterator(project.getID());
            // Sequence numbers start at 100 and go up by one for each well line written, including
            // wells that later turn out to have no events.
            int wellSequenceNumber = 100;
            // Keyed by event ID, so each distinct SBEvent seen in any well is written once to
            // taxon.dic; the first occurrence is kept.
            HashMap<Integer, SBEvent> eventMap = new HashMap<>();
            while(it.hasNext())
            {
                Well well = it.next();
                // An SBException is logged to stdout and only skips this well; the export
                // continues with the next one.
                try
                {
                    WellInterp wellInterp = well.getInterp(interpHdr.getInterpID());
                    // write formatted well id file
                    String fileName = SB.makeFileName(well.getWellCode());
                    // Section line: quoted well name, sequence number, file name and country,
                    // followed by fixed quoted fields, all tab-separated.
                    sectionFile.write("'" + well.getWellName() + "'\t'" + wellSequenceNumber++
                        + "'\t'" + fileName + "'\t'" + well.getHeader().getCountry() + 
                        "'\t'Phanerozoic'\t'*'\t'*'\t'*'\t'yes'\n");
                    
                    // write events (event code, event name/alpha code, top depth, base depth,
                    // event code, event name/alpha code)
                    List<WellEvent> events = wellInterp.getEvents();
                    // A well without events still gets its section.dic line but no .dat file.
                    if(events == null || events.isEmpty())
                        continue;
                    BufferedWriter wellFile = new BufferedWriter(new FileWriter(
                        new File(folder.toPath() + File.separator + fileName + ".dat")));
                    
                    for(WellEvent event : events)
                    {
                        // add to event map
                        if(eventMap.get(event.getEvent().getEvID()) == null)
                            eventMap.put(event.getEvent().getEvID(), event.getEvent());
                        
                        // if a range, get top and base depth
                        double topDepth = event.getSample().getDepth(well.getWellUnits());
                        // Base starts equal to top, so a SINGLE event is written with the same
                        // depth in both columns.
                        double baseDepth = topDepth;
                        // For a range, every other entry with the same event ID is used: a TOP
                        // entry sets top, and any other type sets base. For example, ID 42 with
                        // TOP at 1200 and BASE at 1350 yields two lines, one for each end, and
                        // both read -1200.0 and -1350.0.
                        if(event.getTypeObj() != EventType.SINGLE)
                            for(WellEvent event2 : events)
                            {
                                // pair with the other end of the same event's range
                                if(event != event2 && event.getEvent().getEvID() == event2.getEvent().getEvID())
                                {
                                    if(event2.getTypeObj() == EventType.TOP)
                                        topDepth = event2.getSample().getDepth(well.getWellUnits());
                                    else
                                        baseDepth = event2.getSample().getDepth(well.getWellUnits());
                                }
                            }
                            
                        
                        // negative depths (measured down from surface)
                        topDepth = -topDepth;
                        baseDepth = -baseDepth;
                        // Row layout: code, abbreviation, top, base, then code and abbreviation
                        // repeated, then two quoted '*' placeholders.
                        wellFile.write(getEventCode(event.getEvent()) + "\t" + getEventAbr(event.getEvent()) + "\t" +
                            topDepth + "\t" + baseDepth + "\t" + getEventCode(event.getEvent()) + 
                            "\t" + getEventAbr(event.getEvent()) +
                            "\t'*'\t'*'\n");
                    }
                    wellFile.close();
                    System.out.println("Written events for well: " + well);
                }
                catch(SBException sbe)
                {
                    System.out.println("Exception in well output: " + sbe);
                }
            }
            
            // write taxon.dic
            BufferedWriter taxonFile = new BufferedWriter(new FileWriter(
            new File(folder.toPath() + File.separator + "taxon.dic")));
            
            // HashMap iteration order decides the line order, not the order in which events appear
            // in the wells.
            for(SBEvent event : eventMap.values())
            {
                // event code, event name/alpha code, event class
                taxonFile.write(getEventCode(event) + "\t" + getEventAbr(event) + "\t" + getEventClass(event));
                // taxonomic fields, or placeholders for a pseudotaxon
                Taxon taxon = event.getTaxon();
                // A taxon row adds unquoted genus and species, quoted subspecies, a quoted '*'
                // placeholder and quoted author; a pseudotaxon row gets seven quoted '*' fields.
                if(taxon != null)
                    taxonFile.write(getField(taxon.getGenusName(), false) +
                    getField(taxon.getSpecies(), false) + getField(taxon.getSubSpecies()) +
                    getField(null) + getField(taxon.getAuthor()));
                else taxonFile.write(getField(null) + getField(null) + getField(null) +
                    getField(null) + getField(null) + getField(null) + getField(null));
                taxonFile.write("\n");
            }
            taxonFile.close();
            
            JOptionPane.showMessageDialog(parent, "Files written.", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        catch(IOException | SQLException | SBException ex)
        {
            // An IO, SQL or SB error outside the per-well try ends the whole export and shows the
            // stack trace.
            StackError.showStackError(ex);
        }
        
        
    }//GEN-LAST:event_jButtonWriteCONOPActionPerformed

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    /**
     * Writes four files that share a project-derived stem: .dic lists the distinct events, .dat
     * holds event numbers per well, .dep holds depths per well, and .inp holds the run header.
     */
    private void jButtonWriteRASCActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonWriteRASCActionPerformed

        // write files in RASC format
        // create folder
        if(!folder.exists())
            if(!folder.mkdir())
            {
                JOptionPane.showMessageDialog(parent, "Cannot create selected folder.", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
                return;
            }

        // file name limited to 7 characters
        String projectFileName = SB.makeFileName(project.getName()).replace(" ", "");
        if(projectFileName.length() > 7)
            projectFileName = projectFileName.substring(0, 7);
        // All four writers are closed by try-with-resources, even when an exception ends the
        // export early.
        try(
            BufferedWriter datFile = new BufferedWriter(new FileWriter(
            new File(folder.toPath() + File.separator + projectFileName + ".dat")));
            BufferedWriter depFile = new BufferedWriter(new FileWriter(
            new File(folder.toPath() + File.separator + projectFileName + ".dep")));
            BufferedWriter dicFile = new BufferedWriter(new FileWriter(
            new File(folder.toPath() + File.separator + projectFileName + ".dic")));
            BufferedWriter inpFile = new BufferedWriter(new FileWriter(
            new File(folder.toPath() + File.separator + projectFileName + ".inp"))))
        {
            // The first pass only collects distinct event names; the second pass below writes each
            // well using an event's position in that collection.
            Iterator<Well> it = db.getWellIterator(project.getID());

            // first count unique events
            HashSet<String> eventMap = new HashSet<>();
            while(it.hasNext())
            {
                Well well = it.next();
                try
                {
                    WellInterp wellInterp = well.getInterp(interpHdr.getInterpID());
                    List<WellEvent> events = wellInterp.getEvents();
                    if(events == null || events.isEmpty())
                        continue;
                    for(WellEvent event : events)
                    {
                        String eventName = event.toString(true, false, false);
                        if(!eventMap.contains(eventName))
                            eventMap.add(eventName);
                    }
                }
                catch(SBException sbe)
                {
                    System.out.println("Exception in well output: " + sbe);
                }
            }
            
            // 999 or more distinct names abort with an SBException that is caught at the end of
            // this method, after the four files have already been opened.
            if(eventMap.size() >= 999)
                throw new SBException("There are too many events in the project (> 999).");
            
            // write dic file
            for(String event : eventMap)
                dicFile.write(event + "\n");
            // "LAST" ends the dictionary and is written without a trailing newline.
            dicFile.write("LAST");

            // now write dat and dep files
            depFile.write("DECIMAL DEPTH FILE\n");
                
            // A fresh iterator is needed because the first pass used up the previous one.
            it = db.getWellIterator(project.getID());
            // The array is taken from the same unchanged set, so its order matches the .dic lines
            // just written, and index i maps to event number i+1.
            String[] eventMapArr = eventMap.toArray(new String[0]);
            int nWells = 0;
            while(it.hasNext())
            {
                Well well = it.next();
                // nWells counts only wells whose record was completed, and is the first value
                // written to the .inp file.
                try
                {
                    WellInterp wellInterp = well.getInterp(interpHdr.getInterpID());
                    // Each well record starts with the well name in both .dat and .dep.
                    datFile.write(well.getWellName() + "\n");
                    depFile.write(well.getWellName() + "\n");
                    
                    // write depths .dep file
                    // units followed by RTE and SB values
                    char units = well.getWellUnits();
                    WellHeader wh = well.getHeader();
                    // The depth header is the unit character followed by RTE and SB converted from
                    // metres; for example, RTE 25.0 and SB 0.0 give "25.0  0.0" after the unit
                    // character.
                    depFile.write(units +
                        String.format("%4.1f%5.1f\n",
                        DepthUtils.convFromM(wh.getRTEValue(), units, wh.getType()),
                        DepthUtils.convFromM(wh.getSBValue(), units, wh.getType())));
                    // author
                    depFile.write("AUTHOR " + db.getUser().getName() + "\n");

                    // look up event in event list
                    // write data to dat file
                    List<WellEvent> events = wellInterp.getEventsByDepth();
                    Double lastDepth = null;
                    int lineEntriesInDat = 0, lineEntriesInDep = 0;
                    if(events != null && !events.isEmpty())
                    {
                        for(WellEvent event : events)
                        {
                            double depth = event.getSample().getDepth(units);
                            // A linear search finds the event's dictionary index; a match writes
                            // and breaks, while a name that is not found writes nothing for that
                            // event.
                            for(int i=0; i<eventMap.size();i++)
                            {
                                if(!event.toString(true, false, false).equals(eventMapArr[i]))
                                    continue;
                                // have found event, write to data file, 
                                // negative event ID if duplicate depth
                                // write to depth file if depth different
                                boolean equalDepth = true;
                                // A depth counts as new when it differs from the previous event's
                                // depth by more than 0.0029. For example, after 1200.00, a depth
                                // of 1200.002 is treated as the same level, while 1200.01 is a new
                                // level.
                                if(lastDepth == null ||
                                    Math.abs(lastDepth - depth) > 0.0029f)
                                {
                                    equalDepth = false;
                                    // A new depth is written with two decimals and
                                    // comma-separated; after every 9 entries the line is ended and
                                    // the count restarts.
                                    depFile.write((lineEntriesInDep>0 ? "," : "") + SB.floatString(
                                        depth, 2));
                                    if(++lineEntriesInDep > 8)
                                    {
                                        depFile.write("\n");
                                        lineEntriesInDep = 0;
                                    }
                                }
                                int eventNumber = i+1;
                                // An event at the same level as the previous one gets a negative
                                // number, and no extra depth is written, so the .dep entries line
                                // up with the positive numbers in .dat.
                                if(equalDepth)
                                    eventNumber = -eventNumber;
                                // Each number takes four columns, and a line break follows every
                                // 20 numbers.
                                datFile.write(String.format("%4d", eventNumber));
                                if(++lineEntriesInDat > 19)
                                {
                                    datFile.write("\n");
                                    lineEntriesInDat = 0;
                                }
                                break;
                            }
                            // lastDepth is updated for every event, whether or not it was found in
                            // the dictionary.
                            lastDepth = depth;
                        }
                        System.out.println("Written events for well: " + well);
                    }
                    // "-999" ends every well's .dat record and blank lines end its .dep record,
                    // even for a well with no events.
                    datFile.write("-999\n");
                    depFile.write("\n\n");
                    nWells++;

                }
                catch(SBException sbe)
                {
                    System.out.println("Exception in well output: " + sbe);
                }
            }
            
            // write inp file
            // number of wells followed by fixed run parameters
            inpFile.write(String.format("%2d%2d%2d%2d%2d%2d%2d",
                nWells, 6, 0, 0, 0, 3, 1) + "\n\n\n");
            
            JOptionPane.showMessageDialog(parent, "Files written.", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        catch(IOException | SQLException | SBException ex)
        {
            StackError.showStackError(ex);
        }
    }//GEN-LAST:event_jButtonWriteRASCActionPerformed

    /**
     * Builds a letter from the taxon category mnemonic ("E" when there is no taxon) followed by
     * the event ID padded with zeros to 10 digits; for example, category FOB with ID 42 gives
     * "F0000000042".
     */
    private String getEventCode(SBEvent event)
    {
        String code;
        if(event.getTaxon() != null)
        {
            switch(event.getTaxon().getCatMnem())
            {
                case "NA":
                    code = "N";
                    break;
                case "FO": case "FOP": case "FOB": case "FOBA": case "FOBC":
                    code = "F";
                    break;
                case "OS":
                    code = "O";
                    break;
                case "RA":
                    code = "R";
                    break;
                case "DI":
                    code = "D";
                    break;
                case "DC":
                    code = "X";
                    break;
                case "AC":
                    code = "A";
                    break;
                case "SP":
                    code = "P";
                    break;
                case "SPS":
                    code = "S";
                    break;
                case "CO":
                    code = "C";
                    break;
                default: // take first letter
                    // An unlisted mnemonic contributes its first character, so "ZZ" gives "Z".
                    code = event.getTaxon().getCatMnem().substring(0, 1);
            }
        }
        else    // just event
            code = "E";
        code = code + String.format("%010d", event.getEvID());
        return code;
    }
    
    // event alpha/or numeric code
    private String getEventAbr(SBEvent event)
    {
        String abr = "'";
        if(event.getTaxon() != null)
        {
            if(event.getTaxon().getAlphaCode() != null &&
                !event.getTaxon().getAlphaCode().isEmpty())
                abr += event.getTaxon().getAlphaCode();
            else
                abr += event.getEvID();
            abr = abr.replaceAll(" ", ".");
        }
        else
            abr += event.getEvID();
        abr += "'";
        return abr;
    }
    
    /**
     * Same as the two-argument form with quoting on.
     */
    private String getField(String fieldString)
    {
        return getField(fieldString, true);
    }

    /**
     * Returns a tab followed by the value, or "*" when the value is null or empty, optionally
     * wrapped in single quotes; for example, "Smith" gives "\t'Smith'" and (null, false) gives
     * "\t*".
     */
    private String getField(String fieldString, boolean useQuotes)
    {
        String field = "\t";
        if(useQuotes)
            field += "'";
        if(fieldString != null &&
            !fieldString.isEmpty())
            field += fieldString;
        else
            field += "*";
        if(useQuotes)
            field += "'";
        return field;
    }

    
    /**
     * The event class is the quoted category mnemonic for a taxon event and 'pseudotaxon'
     * otherwise; taxon.dic writes it in the third column.
     */
    private String getEventClass(SBEvent event)
    {
        if(event.getTaxon() != null)
                return "'" + event.getTaxon().getCatMnem() + "'";
        return "'pseudotaxon'";
    }
    
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonWriteCONOP;
    private javax.swing.JButton jButtonWriteRASC;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JTextField jTextFieldFolder;
    private javax.swing.JTextField jTextFieldProject;
    private javax.swing.JTextField jTextFieldVersion;
    // End of variables declaration//GEN-END:variables

}
