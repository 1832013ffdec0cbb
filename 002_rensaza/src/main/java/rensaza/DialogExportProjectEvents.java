/*
 * Runs a chain of prompts when it is built, then writes the events of one chosen version to text
 * files. init asks in turn for a project, one of its well lists, an interpretation version that
 * has events in those wells, and an output folder. A cancel or refusal at any step returns early
 * and leaves initOK false, so fields that the buttons later read can stay null. The CONOP button
 * walks the well list once, writing section.dic and a .dat per well, then taxon.dic and event.dic
 * from the distinct events gathered on the way. The RASC button walks the list twice: first to
 * number the distinct event names, then to write each well's event numbers and depths.
 */
package rensaza;

import com.stratadata.model3.event.EventType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.io.FileChooserUtils;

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
import model3.project.WellList;

import util.SB;
import util.SBException;
import util.exception.StackError;

// This class writes the events of a project well list as CONOP and RASC files
public class DialogExportProjectEvents extends javax.swing.JDialog {

    /**
     * Database passed to the prompts, the well iterators and the stored CONOPDIR value.
     */
    SBdb db;
    /**
     * Set by the first prompt in init; its name gives the output subfolder and, for RASC, the base
     * of the file names.
     */
    Project project;
    /**
     * Its ID drives every well walk: the version search in init and both exports.
     */
    WellList wellList;
    /**
     * The version whose events are exported; each export fetches it per well through its interp
     * ID.
     */
    InterpHdr interpHdr;
    /**
     * Output folder, possibly extended by init with a project subfolder; the button handlers
     * create it if it is missing.
     */
    File folder;
    /**
     * Owner frame for the prompts and message boxes.
     */
    Frame parent;
    
    /**
     * Becomes true only as the last step of init, after all four selections succeed; the button
     * handlers read project, wellList, interpHdr and folder, which are all set only in that case.
     */
    public boolean initOK = false;

    /**
     * Creates new form DialogExportProjectEvents and prompts for project, well list, version and folder.
     * @throws java.sql.SQLException
     * @throws util.SBException
     */
    public DialogExportProjectEvents(java.awt.Frame parent, boolean modal, SBdb db) throws SQLException, SBException {
        super(parent, modal);
        this.parent = parent;
        this.db = db;
        // initComponents must run first, because init writes into the read-only text fields it
        // creates.
        initComponents();
        init();
    }
    
    /**
     * Each step returns as soon as its selection is null, so the later fields keep their null
     * value and initOK stays false.
     */
    private void init() throws SQLException, SBException{
        setTitle("Export Well Events");

        // Prompt for project
        DialogSelectProject dialog = new DialogSelectProject(parent, true, db, false, null);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        if(dialog.selection == null) return;
        project = dialog.selection;        
        
        // Prompt for well list
        DialogSelectProjectWellList dialogWellist = new DialogSelectProjectWellList(parent,db,project,null);
        dialogWellist.setLocationRelativeTo(parent); // Center
        dialogWellist.setVisible(true);
        if(dialogWellist.getSelection() == null) return;
        wellList = dialogWellist.getSelection();
        jTextFieldProject.setText(wellList.toString());

        // Find interps that have events for this well list
        Iterator<Well> it = db.getWellIterator(wellList.getID());
        List<InterpHdr> interps = new LinkedList<>();
        while(it.hasNext()) {
            Well well = it.next();
            well.loadInterps();
            Iterator<WellInterp> wit = well.getInterpIterator();
            while(wit.hasNext()) {
                WellInterp wellInterp = wit.next();
                well.loadInterp(wellInterp);
                List<WellEvent> events = wellInterp.getEvents();
                if(events != null && !events.isEmpty() && !interps.contains(wellInterp.getHeader())) interps.add(wellInterp.getHeader());
            }
        }
        
        if(interps.isEmpty()) {
            // With nothing to export the dialog is left with initOK false.
            JOptionPane.showMessageDialog(parent,"There are no well events in the selected well list",getTitle(),JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Select version to output if more than one
        if(interps.size() == 1) interpHdr = interps.get(0);
        else{
            DialogList<InterpHdr> dialogList = new DialogList<>(parent,true,"Select Version",null,interps,true,false);
            dialogList.setLocationRelativeTo(parent);
            dialogList.setVisible(true);
            if(dialogList.getSelection() == null) return;
            interpHdr = dialogList.getSelection();
        }
        jTextFieldVersion.setText(interpHdr.toString());
        
        // Find folder
        folder = FileChooserUtils.chooseDirectory(this,new File(Lastval.tryGetString(db,"CONOPDIR")));
        if (folder == null) return;
        String projectDir = SB.makeFileName(project.getName());
        // A project subfolder is appended unless the chosen path already contains that name
        // anywhere; e.g. /data/out with project file name Rift becomes /data/out/Rift, while
        // /data/Rift/out is kept as it is.
        if(!folder.toString().contains(projectDir))
            folder = new File(folder.toString()+File.separator+projectDir);
        jTextFieldFolder.setText(folder.getPath());
        // Only a folder that already exists is checked here and stored as CONOPDIR; a new one is
        // left for the button handlers to create.
        if(folder.exists()) {
            if(!folder.isDirectory()) {
                JOptionPane.showMessageDialog(parent,"Choose a folder name for the project files. You selected an existing file, not a folder.",getTitle(),JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // An empty folder passes without a question; closing the confirm box is not NO_OPTION,
            // so that also continues.
            if(folder.listFiles().length > 0 && JOptionPane.showConfirmDialog(parent,"Selected folder is not empty - continue (and overwrite any existing files)?",getTitle(),JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) return;
            Lastval.tryPutString(db,"CONOPDIR",folder.getPath());
        }
        initOK = true;
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Form-editor code: three read-only text fields show the selections made in init, and
        // three buttons call the handlers below.
        jLabel1 = new javax.swing.JLabel();
        jTextFieldProject = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldVersion = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldFolder = new javax.swing.JTextField();
        jButtonWriteCONOP = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jButtonWriteRASC = new javax.swing.JButton();

        // Closing the window disposes the dialog, as the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Project:");

        jTextFieldProject.setEditable(false);

        jLabel2.setText("Version:");

        jTextFieldVersion.setEditable(false);

        jLabel3.setText("Folder:");

        jTextFieldFolder.setEditable(false);

        jButtonWriteCONOP.setText("Write CONOP files");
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

        // Labels sit in one column with their fields beside them, and the RASC, CONOP and Close
        // buttons form a row below.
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
     * Writes the CONOP set: section.dic lists the wells, each well with events gets a .dat of its
     * events with top and base depths, and the distinct events are split between taxon.dic and
     * event.dic.
     */
    private void jButtonWriteCONOPActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonWriteCONOPActionPerformed
        // mkdir creates only the last level of the path, which is the project subfolder that init
        // may have appended.
        if(!folder.exists() && !folder.mkdir()){
            JOptionPane.showMessageDialog(parent,"Cannot create selected folder.",getTitle(),JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try (BufferedWriter sectionFile = new BufferedWriter(new FileWriter(new File(folder.toPath()+File.separator+"section.dic")))
        ) {
            Iterator<Well> it = db.getWellIterator(wellList.getID());
            // Starts at 100 and rises by one per section line written, so the third well written
            // gets 102.
            int wellSequenceNumber = 100;
            // Keeps the first SBEvent seen for each event ID across all wells; after the walk it
            // feeds taxon.dic and event.dic.
            HashMap<Integer,SBEvent> eventMap = new HashMap<>();
            while(it.hasNext()) {
                Well well = it.next();
                // An SBException for one well is caught below, so that well is skipped and the
                // walk goes on with the next.
                try {
                    // Reset per well, so an event that appears more than once in a well, e.g. as a
                    // top and a base, gives only one line.
                    HashMap<Integer,SBEvent> eventsInWellMap = new HashMap<>();
                    WellInterp wellInterp = well.getInterp(interpHdr.getInterpID());
                    String fileName = SB.makeFileName(well.getWellCode());
                    // The section line is written before the events are looked at, so a well with
                    // no events is still listed; its .dat name comes from the well code.
                    sectionFile.write("'"+well.getWellName()+"'\t'"+(wellSequenceNumber++)+"'\t'"+fileName+".dat'\t'"+well.getHeader().getCountry()+"'\t'Phanerozoic'\t'*'\t'*'\t'*'\t'yes'\n");
                    List<WellEvent> events = wellInterp.getEvents();
                    if(events != null && !events.isEmpty()){
                        // Only wells with at least one event get a .dat file.
                        BufferedWriter wellFile = new BufferedWriter(new FileWriter(new File(folder.toPath()+File.separator+fileName+".dat")));
                        for (WellEvent event : events) {
                            if(eventsInWellMap.get(event.getEvent().getEvID()) != null) continue;
                            if(eventMap.get(event.getEvent().getEvID()) == null) eventMap.put(event.getEvent().getEvID(),event.getEvent());
                            // Depth is read in the well's own units; for a SINGLE event top and
                            // base stay equal.
                            double topDepth = event.getSample().getDepth(well.getWellUnits());
                            double baseDepth = topDepth;
                            // Take top and base from the other occurrences of the same event in this well
                            if(event.getTypeObj() != EventType.SINGLE) for (WellEvent event2 : events) {
                                if(event == event2) continue;
                                if(event.getEvent().getEvID() == event2.getEvent().getEvID()) {
                                    // Another occurrence of type TOP sets the top and any other
                                    // type sets the base, so a BASE at 150 and a TOP at 100 give
                                    // top 100 and base 150 whichever of them comes first.
                                    if(event2.getTypeObj() == EventType.TOP) topDepth = event2.getSample().getDepth(well.getWellUnits());
                                    else baseDepth = event2.getSample().getDepth(well.getWellUnits());
                                }
                            }
                            // Depths are written as negative values
                            topDepth = -topDepth;
                            // So depths 100 and 150 are written as -100.0 and -150.0.
                            baseDepth = -baseDepth;
                            // Tab-separated line: code, abbreviation, top, base, then code and
                            // abbreviation again and two '*' fields.
                            wellFile.write(getEventCode(event.getEvent())+"\t"+getEventAbr(event.getEvent())+"\t"+topDepth+"\t"+baseDepth+"\t"+getEventCode(event.getEvent())+"\t"+getEventAbr(event.getEvent())+"\t'*'\t'*'\n");
                            // Recorded after writing, so later occurrences of this event in the
                            // same well are skipped by the check at the loop's start.
                            eventsInWellMap.put(event.getEvent().getEvID(),event.getEvent());
                        }
                        wellFile.close();
                        System.out.println("Written events for well: "+well);
                    }
                } catch (SBException sbe){
                    System.out.println("Exception in well output: "+sbe);
                } 
            }
            // Takes only events that have a taxon and isGenerate true: code, abbreviation and
            // class, then genus and species unquoted, subspecies, an empty field and the author
            // quoted, with * for missing values.
            BufferedWriter taxonFile = new BufferedWriter(new FileWriter(new File(folder.toPath()+File.separator+"taxon.dic")));
            for (SBEvent event : eventMap.values()) {
                Taxon taxon = event.getTaxon();
                if(taxon == null || !event.isGenerate()) continue;
                taxonFile.write(getEventCode(event)+"\t"+getEventAbr(event)+"\t"+getEventClass(event));
                taxonFile.write( 
                      getField(taxon.getGenusName(),false)
                    + getField(taxon.getSpecies(),false)
                    + getField(taxon.getSubSpecies())
                    + getField(null)
                    + getField(taxon.getAuthor())
                );
                taxonFile.write("\n");
            }
            taxonFile.close();
            // Takes the remaining events, those without a taxon or not to be generated, so each
            // collected event lands in exactly one of the two files.
            BufferedWriter eventFile = new BufferedWriter(new FileWriter(new File(folder.toPath()+File.separator+"event.dic")));
            for (SBEvent event : eventMap.values()) {
                if(event.getTaxon() != null && event.isGenerate()) continue;
                // The type here can only be 'ASH' or 'MID', because the taxon-and-generate case
                // was skipped just above.
                eventFile.write(getEventCode(event)+"\t"+getCONOPEventType(event)+"\t"+getEventAbr(event)+"\t"+event.getName()+getField(null)+getField(null));
                eventFile.write("\n");
            }
            eventFile.close();
            JOptionPane.showMessageDialog(parent,"Files written.",getTitle(),JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException | SQLException | SBException ex){
            // An I/O, SQL or SBException outside the per-well catch ends the export and shows the
            // stack; files already written stay in the folder.
            StackError.showStackError(ex);
        }
    }//GEN-LAST:event_jButtonWriteCONOPActionPerformed

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    /**
     * Writes the RASC set of four files named after the project, numbering each event by its
     * position in the set of distinct event names.
     */
    private void jButtonWriteRASCActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonWriteRASCActionPerformed
        if(!folder.exists() && !folder.mkdir()){
            JOptionPane.showMessageDialog(parent,"Cannot create selected folder.",getTitle(),JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Spaces are removed and the name is cut to at most 7 characters; e.g. Rift Basin, if
        // makeFileName leaves it as it is, gives RiftBas, and shorter names are kept whole.
        final String projectName = SB.makeFileName(project.getName()).replace(" ", "");
        final String projectFileName = projectName.substring(0, Math.min(7, projectName.length()));
        try (BufferedWriter datFile = new BufferedWriter(new FileWriter(new File(folder.toPath()+File.separator+projectFileName+".dat")));
            BufferedWriter depFile = new BufferedWriter(new FileWriter(new File(folder.toPath()+File.separator+projectFileName+".dep")));
            BufferedWriter dicFile = new BufferedWriter(new FileWriter(new File(folder.toPath()+File.separator+projectFileName+".dic")));
            BufferedWriter inpFile = new BufferedWriter(new FileWriter(new File(folder.toPath()+File.separator+projectFileName+".inp")))
        ){
            // The RASC export walks the wells of the well list ID, as the CONOP export and the
            // version search do.
            Iterator<Well> it = db.getWellIterator(wellList.getID());
            // The string from toString(true,false,false) is the identity of a RASC event, so the
            // same string in different wells counts once.
            final HashSet<String> eventMap = new HashSet<>();
            while(it.hasNext()) {
                Well well = it.next();
                try {
                    WellInterp wellInterp = well.getInterp(interpHdr.getInterpID());
                    List<WellEvent> events = wellInterp.getEvents();
                    if(events != null && !events.isEmpty()){
                        for (WellEvent event : events) {
                            String eventName = event.toString(true,false,false);
                            if(!eventMap.contains(eventName)) eventMap.add(eventName);
                        }
                    }
                } catch (SBException sbe){
                    System.out.println("Exception in well output: "+sbe);
                } 
            }
            // The check runs before anything is written, but the try has already opened the four
            // files, which stay empty; the throw ends up in the catch at the end.
            if(eventMap.size() >= 999) throw new SBException("There are too many events in the project (> 999).");
            // One name per line, ended by LAST; line n holds the name of event number n.
            for (String event : eventMap) dicFile.write(event+"\n");
            dicFile.write("LAST");
            depFile.write("DECIMAL DEPTH FILE\n");
            
            it = db.getWellIterator(wellList.getID());
            // Built from the same unchanged set that was written to the dictionary, so index i
            // here is event number i+1 there.
            final String[] eventMapArr = eventMap.toArray(new String[0]);
            // Counts only wells whose record reached its end marker; the count goes into the .inp
            // file.
            int nWells = 0;
            while(it.hasNext()) {
                Well well = it.next();
                try {
                    WellInterp wellInterp = well.getInterp(interpHdr.getInterpID());
                    // Each well record in .dat and in .dep starts with the well name.
                    datFile.write(well.getWellName()+"\n");
                    depFile.write(well.getWellName()+"\n");
                    DepthUnits units = well.getHeader().getDepthUnits();
                    WellHeader wh = well.getHeader();
                    // Header line: the unit, then the RTE and SB values converted from metres into
                    // the well's depth units, 4 and 5 wide with one decimal.
                    depFile.write(units+String.format("%4.1f%5.1f\n",DepthUtils.convFromM(wh.getRTEValue(),units,wh.getSectionType()),DepthUtils.convFromM(wh.getSBValue(),units,wh.getSectionType())));
                    depFile.write("AUTHOR "+db.getUser().getName()+"\n");
                    // Each event is compared only with the one before it in this list, so equal
                    // depths are found only when they are adjacent.
                    List<WellEvent> events = wellInterp.getEventsByDepth();
                    // Reset per well, so the first event of a well writes a depth.
                    Double lastDepth = null;
                    int lineEntriesInDat = 0;
                    int lineEntriesInDep = 0;
                    if(events != null && !events.isEmpty()){
                        for (final WellEvent event : events) {
                            final double depth = event.getSample().getDepth(units.getChar());
                            // Linear search for the event's number; the break stops at the first
                            // match.
                            for(int i = 0; i < eventMap.size(); i++){
                                if(!event.toString(true,false,false).equals(eventMapArr[i])) continue;
                                boolean equalDepth = true;
                                // A depth within 0.0029 of the previous one counts as equal: e.g.
                                // 100.000 then 100.002 gives a single depth entry, and the second
                                // event gets a negative number.
                                if(lastDepth == null || Math.abs(lastDepth - depth) > 0.0029f){
                                    equalDepth = false;
                                    depFile.write((lineEntriesInDep > 0?",":"")+SB.floatString(depth,2));
                                    lineEntriesInDep++;
                                    // A line break follows the ninth depth, so a line holds at
                                    // most nine depths.
                                    if(lineEntriesInDep > 8){
                                        depFile.write("\n");
                                        lineEntriesInDep = 0;
                                    }
                                }
                                // A negative event number marks an event at the same depth as the previous one
                                int eventNumber = i+1;
                                if(equalDepth) eventNumber = -eventNumber;
                                // Written 4 wide, e.g. event 7 as "   7" and event 7 at the same
                                // depth as "  -7"; a line break follows the twentieth number on a
                                // line.
                                datFile.write(String.format("%4d",eventNumber));
                                lineEntriesInDat++;
                                if(lineEntriesInDat > 19){
                                    datFile.write("\n");
                                    lineEntriesInDat = 0;
                                }
                                break;
                            }
                            // Updated for every event, whether or not a number was written for it.
                            lastDepth = depth;
                        }
                        System.out.println("Written events for well: "+well);
                    }
                    // -999 ends the well's numbers in .dat, and a blank line ends its .dep record,
                    // even for a well with no events.
                    datFile.write("-999\n");
                    depFile.write("\n\n");
                    nWells++;
                } catch (SBException sbe){
                    System.out.println("Exception in well output: "+sbe);
                } 
            }
            // This writes seven 2-wide integer fields. The first field is the count of wells
            // whose record was completed, so wells that failed are not counted.
            inpFile.write(String.format("%2d%2d%2d%2d%2d%2d%2d",nWells,6,0,0,0,3,1)+"\n\n\n");
            JOptionPane.showMessageDialog(parent,"Files written.",getTitle(),JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException | SQLException | SBException ex){
            StackError.showStackError(ex);
        }
    }//GEN-LAST:event_jButtonWriteRASCActionPerformed

    /**
     * Builds a one-letter category prefix plus the event ID padded to 10 digits, e.g. category FOB
     * with ID 42 gives F0000000042; events without a taxon use E, and unlisted categories use
     * their own first letter.
     */
    private String getEventCode(SBEvent event){
        String code;
        if(event.getTaxon() != null) switch (event.getTaxon().getCatMnem()) {
            case "NA":
                code = "N";
                break;
            case "FO":
            case "FOP":
            case "FOB":
            case "FOBA":
            case "FOBC":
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
            default:
                code = event.getTaxon().getCatMnem().substring(0,1);
                break;
        }
        else code = "E";
        code += String.format("%010d",event.getEvID());
        return code;
    }
    
    /**
     * Quotes the taxon alpha code with spaces turned into dots, e.g. Ab cd gives 'Ab.cd'; with no
     * taxon or an empty alpha code the event ID is quoted instead, e.g. '42'.
     */
    private String getEventAbr(SBEvent event){
        String abr = "'";
        if(event.getTaxon() != null){
            if(event.getTaxon().getAlphaCode() != null && !event.getTaxon().getAlphaCode().isEmpty()) {
                abr += event.getTaxon().getAlphaCode();
                abr = abr.replaceAll(" ", ".");
            }
            else abr += event.getEvID();
        }
        else abr += event.getEvID();
        abr += "'";
        return abr;
    }
    
    /**
     * Quoted form of the two-argument getField.
     */
    private String getField(String fieldString){
        return getField(fieldString,true);
    }
    
    /**
     * Each field starts with a tab, and null or empty becomes *; e.g. getField("x") gives tab 'x'
     * and getField(null,false) gives tab *.
     */
    private String getField(String fieldString, boolean useQuotes){
        String field = "\t";
        if(useQuotes) field +="'";
        if(fieldString == null || fieldString.isEmpty()) field += "*";
        else field += fieldString;
        if(useQuotes) field += "'";
        return field;
    }
    
    /**
     * Class column of taxon.dic: the quoted category mnemonic, or 'pseudotaxon' when there is no
     * taxon.
     */
    private String getEventClass(SBEvent event){
        if(event.getTaxon() != null) return "'"+event.getTaxon().getCatMnem()+"'";
        return "'pseudotaxon'";
    }
    
    /**
     * Type column of event.dic: 'MID' for a taxon that is not to be generated, 'ASH' for no taxon,
     * and '*' otherwise.
     */
    private String getCONOPEventType(SBEvent event){
        if(event.getTaxon() != null && !event.isGenerate()) return "'MID'";
        if(event.getTaxon() == null) return "'ASH'";
        return "'*'";
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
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
