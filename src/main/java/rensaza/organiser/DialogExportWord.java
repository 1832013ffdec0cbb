/*
 * Builds a .docx report from database well data with Apache POI and writes it to a file the user
 * picks in this modal dialog. The constructor stores the database, selected data-type codes,
 * wells, interpretation header and unit mode, then builds the widgets and points the file chooser
 * at the last saved path. OK checks the path, saves it back to the database, then calls export,
 * which builds the whole document in memory before opening the output file. Per well, export
 * writes a header block and then one section for each selected type code: a comment table,
 * per-sample taxon tables, or an interval-zone table with sequence boundary picks placed between
 * zones.
 */
package rensaza.organiser;

import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.Biocom;
import model3.IGDIntervalZone;
import model3.InterpHdr;
import model3.Lastval;
import model3.SBdb;
import model3.SQPick;
import model3.Smpdtl;
import model3.Surface;
import model3.TaxonOcc;
import model3.Well;
import model3.WellInterp;

import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;

import util.SB;
import util.SBException;
import util.SbugsFileFilter;

/**
 * Each instance exports the wells, interpretation and types given to its constructor; nothing here
 * changes them afterwards.
 */
public class DialogExportWord extends javax.swing.JDialog {
    /**
     * Created and set up once in init; the null check skips that set-up if init ever finds a
     * chooser already present.
     */
    JFileChooser jFileChooser=null;

    /**
     * Used to read and save the last exported path, and committed after the save.
     */
    SBdb db;
    /**
     * Numeric data-type codes; export handles only 2 to 7 and 10 to 12, and any other code adds
     * nothing but spacing.
     */
    Set<Integer> dataTypes;
    /**
     * Exported in list order, each well after the first on a new page.
     */
    List<Well> wells;
    /**
     * Only its interpretation ID is used, to fetch each well's own interpretation.
     */
    InterpHdr interp;
    /**
     * 'D' makes depths use each well's own units; any other value keeps export at 'M'.
     */
    char units;
    private ButtonGroup buttonGroupFormat;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonSelectFile;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JSeparator jSeparator1;
    private JTextField jTextFieldFile;
    /**
     * Creates new form DialogExportWord
     */
    public DialogExportWord(Frame parent, boolean modal,
                                SBdb db,
                                Set<Integer>dataTypes,
                                List<Well>wells,
                                InterpHdr ipHdr,
                                char units) {
        super(parent, modal);
        this.db=db;
        this.dataTypes=dataTypes;
        this.wells=wells;
        interp=ipHdr;
        this.units=units;
        // initComponents must run first, because init makes jButtonOK the default button and that
        // button is only created there.
        initComponents();
        init();
    }
    
    /**
     * Titles the dialog, sets up the file chooser and binds Enter to OK.
     */
    private void init() {
        this.setTitle("Save Word File Options");
        if (jFileChooser==null) {
            jFileChooser = new JFileChooser();
            SbugsFileFilter filter = new SbugsFileFilter();
            filter.addExtension("docx");
            filter.setDescription("Microsoft Word");
            jFileChooser.setFileFilter(filter);
            // With the catch-all filter off, the chooser lists only directories and files accepted
            // by the docx filter.
            jFileChooser.setAcceptAllFileFilterUsed(false);
            File setDir=null;
            // On an SQLException setDir stays null and the chooser keeps its default directory.
            try { setDir = new File(Lastval.getString(db,"WINDOCFILE","UNXDOCFILE")); } catch ( SQLException e ) {}
            // Walks up from the stored file path to the nearest existing directory, e.g. a stored
            // /a/b/out.docx starts at that file, which is not a directory, so the loop moves to
            // /a/b and stops there if it exists; if no ancestor exists setDir ends null.
            while ( setDir != null && ((!setDir.exists()) || !setDir.isDirectory()) )
                setDir = setDir.getParentFile();
            // Any failure here is ignored, leaving the chooser's default directory in place.
            try { jFileChooser.setCurrentDirectory(setDir); } catch ( Exception e ) {}
        }

        // Enter in the dialog fires OK, which runs the same checks as a click.
        getRootPane().setDefaultButton(jButtonOK);
    }
    

    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        buttonGroupFormat = new ButtonGroup();
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jButtonHelp = new JButton();
        jLabel1 = new JLabel();
        jTextFieldFile = new JTextField();
        jButtonSelectFile = new JButton();
        jSeparator1 = new JSeparator();
        jPanel1 = new JPanel();

        // Closing the window only disposes it, the same as Cancel; nothing is exported.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jLabel1.setText("File:");

        // The path can only be filled in through the select button, so it always comes from the
        // chooser, with .docx added if needed.
        jTextFieldFile.setEditable(false);
        jTextFieldFile.setBackground(new Color(255, 255, 204));

        jButtonSelectFile.setText("...");
        jButtonSelectFile.setToolTipText("Select a file");
        jButtonSelectFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectFileActionPerformed(evt);
            }
        });

        // The Format panel holds no components; its layout below only reserves empty space in the
        // dialog.
        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Format", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 417, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 124, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldFile)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSelectFile, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives OK, Help and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonHelp, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectFile)
                    .addComponent(jLabel1))
                .addGap(35, 35, 35)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonHelp))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes of the layout.
        pack();
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
}//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogexportword.html");
}//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Validates the chosen path, remembers it, runs the export and reports the outcome; on any
     * refusal or failure the dialog stays open.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        String fileName=jTextFieldFile.getText().trim();
        // A blank field means no file was chosen yet; the user is warned and the dialog stays
        // open.
        if (fileName.isEmpty()) {
            JOptionPane.showMessageDialog(this, "File name blank", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        File file=new File(fileName);
        if (file.exists()) {
            int rslt=JOptionPane.showConfirmDialog(this, "Overwrite file?", "Confirm File Overwrite",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
            // YES_OPTION is 0, so No or closing the confirm box (which returns -1) aborts without
            // writing.
            if (rslt!=0) return;
        }

        try {
            // The path is stored and committed before exporting, so it is remembered even if the
            // export then fails; a database error here is ignored and does not block the export.
            Lastval.putString(db, "WINDOCFILE","UNXDOCFILE",fileName);
            db.commit();
        } catch ( SQLException ignored ) {}

        try {
            // Only a normal return from export shows the success message and closes the dialog;
            // IOException, SQLException or SBException instead shows a stack trace dialog, and the
            // user can retry.
            export(file);
            JOptionPane.showMessageDialog(this, "File written", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            dispose();
        } catch (IOException | SQLException | SBException ex) {
            SbugsExceptionHandler.showDialogStackError(ex, this);
        }


    }//GEN-LAST:event_jButtonOKActionPerformed

    @SuppressWarnings("unchecked")
    private void export(File file) throws IOException, SQLException, SBException {
        XWPFParagraph paragraph;
        XWPFRun run;
        XWPFDocument document = new XWPFDocument();
        XWPFRun runWell;
        // Stays 'M' for every well unless units is 'D', in which case it is reset per well.
        char expUnits='M';
        boolean first = true;
        for (Iterator<Well> it = wells.iterator(); it.hasNext();) {
            Well well = it.next();

            // This heading paragraph stays in the paragraph variable, which the end of each type's
            // loop appends its spacing to.
            paragraph = document.createParagraph();
            // each well after the first starts on a new page
            if(!first) {
                run=paragraph.createRun();
                run.addBreak(BreakType.PAGE);
            }
            first = false;

            runWell = paragraph.createRun();
            runWell.setBold(true);
            runWell.setFontSize(14);
            runWell.setUnderline(UnderlinePatterns.SINGLE);
            runWell.setText(well.getWellName());
            runWell.addCarriageReturn();

            XWPFRun runWellInfo = paragraph.createRun();
            runWellInfo.setBold(false);
            runWellInfo.setText("Country: "+well.getHeader().getCountry());
            runWellInfo.addCarriageReturn();
            runWellInfo.setText("Field: "+well.getHeader().getField());
            runWellInfo.addCarriageReturn();
            // TD is passed with the header's depth units to DepthUtils.convFromM and shown with
            // two decimals.
            runWellInfo.setText("TD: "+SB.floatString(DepthUtils.convFromM(well.getHeader().getTD(),well.getHeader().getDepthUnits()),2));
            runWellInfo.addCarriageReturn();
            // The no-argument addBreak adds a line break, not a page break.
            runWellInfo.addBreak();

            if (units=='D') expUnits=well.getWellUnits();

            // This well's data for the chosen interpretation; its comments, interval lists and
            // picks feed the sections below.
            WellInterp wellInterp=well.getInterp(interp.getInterpID());
            List<SQPick>picks=wellInterp.getSQPicks();

            // Sections are ordered 10, 11, 3, then any other selected codes in the set's own
            // iteration order; the contains check stops repeats, e.g. {2, 3, 11} gives 11, 3, 2.
            final List<Integer> orderedTypes = new LinkedList<>();
            if (dataTypes.contains(10)) orderedTypes.add(10);
            if (dataTypes.contains(11)) orderedTypes.add(11);
            if (dataTypes.contains(3)) orderedTypes.add(3);
            for (Integer i : dataTypes) if (!orderedTypes.contains(i)) orderedTypes.add(i);

            List<Smpdtl> dtls;

            for ( Integer i : orderedTypes ) {
                switch (i) {
                    // Codes 3, 5 and 7 share one layout; the comment list comes from the
                    // interpretation alone, so i only picks the heading.
                    case 3, 5, 7 -> {

                        runWell = document.createParagraph().createRun();
                        runWell.setUnderline(UnderlinePatterns.SINGLE);
                        runWell.setBold(true);
                        runWell.setText(SBdb.dTypeNames[i]);
                        runWell.addCarriageReturn();
                        runWell.addCarriageReturn();

                        // A new POI table has one row with one cell, so the header row reuses cell
                        // 0 and adds two cells, giving three columns.
                        XWPFTable table = document.createTable();

                        List<Biocom> comments = wellInterp.getComments();

                        XWPFTableRow tableRow = table.getRow(0);
                        XWPFParagraph p1 = table.getRow(0).getCell(0).getParagraphs().get(0);
                        XWPFRun r1 = p1.createRun();
                        r1.setBold(true);
                        r1.setText("Depth");
                        XWPFParagraph p2 = tableRow.addNewTableCell().getParagraphs().get(0);
                        XWPFRun r2 = p2.createRun();
                        r2.setBold(true);
                        r2.setText("Discipline");
                        XWPFParagraph p3 = tableRow.addNewTableCell().getParagraphs().get(0);
                        XWPFRun r3 = p3.createRun();
                        r3.setBold(true);
                        r3.setText("Event/Comment");
                        if (comments != null && !comments.isEmpty()) {
                            for (Biocom comment : comments) {
                                // createRow copies the cell count of the first row, so cells 0 to
                                // 2 exist in every data row.
                                tableRow = table.createRow();
                                // Depth is the top sample formatted in expUnits, followed by its
                                // type string.
                                tableRow.getCell(0).setText(comment.getTopSample().toString(expUnits, false, false, false, false, null, null)+" "+comment.getTopSample().getTypeString());
                                // The discipline ID is written as its number.
                                tableRow.getCell(1).setText("" + comment.getDiscID());
                                tableRow.getCell(2).setText(comment.getText());
                            }
                        }

                        // A blank paragraph with a return and a line break separates this table
                        // from what follows.
                        run = document.createParagraph().createRun();
                        run.addCarriageReturn();
                        run.addBreak();
                    }
                    // Codes 2, 4 and 6 list each analysis of the matching discipline as a text
                    // block followed by a two-column taxon table.
                    case 2, 4, 6 -> {

                        runWell = document.createParagraph().createRun();
                        runWell.setUnderline(UnderlinePatterns.SINGLE);
                        runWell.setBold(true);
                        runWell.setText(SBdb.dTypeNames[i]);
                        runWell.addCarriageReturn();
                        runWell.addCarriageReturn();

                        // SBdb.dt2discID turns the type code into a discipline ID for the well's
                        // analyses query.
                        dtls = well.getAnalyses(SBdb.dt2discID(i), null, 0);
                        for (Smpdtl dtl : dtls) {
                            // The paragraph variable now tracks the latest per-sample paragraph,
                            // so the spacing appended after this section goes into the empty
                            // paragraph made before the last taxon table.
                            paragraph = document.createParagraph();
                            XWPFRun runSmpdtl = paragraph.createRun();
                            runSmpdtl.setText(dtl.getSample().toString());
                            runSmpdtl.addCarriageReturn();
                            runSmpdtl.setText(dtl.getDiscipline() + " analysed by: " + dtl.getAnalystAbr());
                            runSmpdtl.addCarriageReturn();
                            // The text calls on this run add pieces in order, so the returns
                            // between them split the block into three lines.
                            runSmpdtl.setText("Taxon list: ");

                            int row = 0;

                            paragraph = document.createParagraph();
                            XWPFTable tabled = document.createTable();
                            // Each cell gets a margin of 50 on all four sides.
                            tabled.setCellMargins(50, 50, 50, 50);
                            tabled.setWidth(800);
                            // Adds the second column to the initial row; rows made later by
                            // createRow copy its two cells.
                            tabled.getRow(0).addNewTableCell();

                            for (TaxonOcc occ : dtl.getOccurSorted()) {

                                // The first occurrence fills the row the table already has; each
                                // later one adds a row, so row always equals the next free index.
                                // With no occurrences the table keeps one empty row.
                                if (row > 0) tabled.createRow();
                                XWPFTableRow tableRowD = tabled.getRow(row);
                                XWPFParagraph p1 = tableRowD.getCell(0).getParagraphs().get(0);
                                XWPFRun runOcc = p1.createRun();
                                runOcc.setItalic(true);
                                runOcc.setText(occ.getTaxon().toString());
                                runOcc.setItalic(false);


                                XWPFParagraph p2 = tableRowD.getCell(1).getParagraphs().get(0);
                                XWPFRun runOccAbund = p2.createRun();
                                // Uses the sub-abundance text when set, else the split count
                                // string; e.g. an empty sub-abundance with qualifiers shows the
                                // count, a space, then the qualifiers.
                                if (occ.getSubAbund().isEmpty())
                                    runOccAbund.setText(occ.getSplitCountString());
                                else runOccAbund.setText(occ.getSubAbund());

                                // setText on the same run appends, so qualifiers follow the
                                // abundance in the same cell.
                                runOccAbund.setText(" "+occ.getAllQualifiers());

                                row++;
                            }

                            run = document.createParagraph().createRun();
                            run.addCarriageReturn();
                            run.addBreak();

                        }
                    }
                    // Codes 10, 11 and 12 list the interval zones of the matching IGD type, one
                    // table row per zone.
                    case 10, 11, 12 -> {

                        runWell = document.createParagraph().createRun();
                        runWell.setUnderline(UnderlinePatterns.SINGLE);
                        runWell.setBold(true);
                        runWell.setText(SBdb.dTypeNames[i]);
                        runWell.addCarriageReturn();
                        runWell.addCarriageReturn();

                        XWPFTable table = document.createTable();
                        // IGDIntervalZone.dType2IGDtype maps the data-type code to the zone list
                        // type requested from the interpretation.
                        List<IGDIntervalZone> zones = wellInterp.getIGDList(IGDIntervalZone.dType2IGDtype(i));
                        XWPFTableRow tableRow = table.getRow(0);
                        XWPFParagraph p1 = table.getRow(0).getCell(0).getParagraphs().get(0);
                        XWPFRun r1 = p1.createRun();
                        r1.setBold(true);
                        r1.setText("Interval");
                        XWPFParagraph p2 = tableRow.addNewTableCell().getParagraphs().get(0);
                        XWPFRun r2 = p2.createRun();
                        r2.setBold(true);
                        r2.setText("Top Sample");
                        XWPFParagraph p3 = tableRow.addNewTableCell().getParagraphs().get(0);
                        XWPFRun r3 = p3.createRun();
                        r3.setBold(true);
                        r3.setText("Base Sample");

                        if (zones != null && !zones.isEmpty()) {
                            for (int zi = 0; zi < zones.size(); zi++) {
                                IGDIntervalZone zone = zones.get(zi);
                                tableRow = table.createRow();
                                // When the zone has a unit colour, all three cells are shaded with
                                // it as six hex digits; a colour value the XML schema rejects is
                                // printed and the row is still written without shading.
                                if (zone.getUnitColour(true)!=null) {
                                    try {
                                        tableRow.getCell(0).setColor(conv2Hex(zone.getUnitColour(true)));
                                        tableRow.getCell(1).setColor(conv2Hex(zone.getUnitColour(true)));
                                        tableRow.getCell(2).setColor(conv2Hex(zone.getUnitColour(true)));
                                    } catch (XmlValueOutOfRangeException e) {
                                        e.printStackTrace();
                                    }
                                }
                                tableRow.getCell(0).setText(zone.toString());
                                tableRow.getCell(1).setText(zone.getTopSample().toString(expUnits, false, false, false, false, null, null)+" "+zone.getTopSample().getTypeString());
                                tableRow.getCell(2).setText(zone.getBaseSample().toString(expUnits, false, false, false, false, null, null)+" "+zone.getBaseSample().getTypeString());

                                // sequence boundary picks lying between this zone and the next one
                                for (SQPick pick : picks) {
                                    if (pick.getSurfaceType() == Surface.SurfaceType.SB) {
                                        // A sequence boundary pick is listed if it lies at or
                                        // below this zone's base and, unless this is the last zone
                                        // or the next entry is null, at or above the next zone's
                                        // top; e.g. base 1200 and next top 1250 take picks from
                                        // 1200 to 1250, while for the last zone every deeper pick
                                        // qualifies.
                                        if (pick.getSample().getDepth() >= zone.getBaseSample().getDepth()
                                        && (zi + 1 >= zones.size() || zones.get(zi+1)==null || pick.getSample().getDepth() <= zones.get(zi+1).getTopSample().getDepth())) {
                                            tableRow = table.createRow();
                                            // Cells are removed from index 2 down, so index 1
                                            // still points to the middle cell; the pick row keeps
                                            // one cell for its tilde-framed text.
                                            tableRow.removeCell(2);
                                            tableRow.removeCell(1);
                                            tableRow.getCell(0).setText("~~~~~~~~" + pick.toString() + "~~~~~~~~~~~");
                                        }
                                    }
                                }
                            }
                        }

                        // Blank spacing paragraph after the zone table, as for the other section
                        // kinds.
                        run = document.createParagraph().createRun();
                        run.addCarriageReturn();
                        run.addBreak();

                    }
                    // Unhandled codes add no section but still reach the spacing below.
                    default -> {
                    }
                }

                // Adds a return and a line break to whichever paragraph the paragraph variable
                // last referred to, once per type code.
                run=paragraph.createRun();
                run.addCarriageReturn();
                run=paragraph.createRun();
                run.addBreak();

            } // orderedTypes
        } // wells

        // The output file is opened only once the content is built, and closed after writing.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Opening the stream has already truncated any existing file, so a write failure
            // leaves it incomplete; the IOException goes to the OK handler.
            document.write(out);
        }


    }

    /**
     * Formats the colour as six lowercase hex digits of red, green and blue, dropping alpha; e.g.
     * Color(255, 128, 0) gives ff8000.
     */
    private String conv2Hex(Color c) {
        return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    /**
     * Cancelling the chooser leaves the path field unchanged.
     */
    private void jButtonSelectFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectFileActionPerformed
        if (JFileChooser.APPROVE_OPTION == jFileChooser.showSaveDialog(this)) {
            String path = jFileChooser.getSelectedFile().getPath();
            // Adds .docx unless the path already ends in .doc or .docx in any case, e.g. report
            // becomes report.docx while Old.DOC is kept as typed.
            if (!path.toLowerCase().endsWith(".doc") && !path.toLowerCase().endsWith(".docx")) path+=".docx";
            jTextFieldFile.setText(path);
        }
    }//GEN-LAST:event_jButtonSelectFileActionPerformed

}
