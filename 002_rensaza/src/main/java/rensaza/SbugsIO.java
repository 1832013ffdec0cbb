/*
 * Moves workspace data between the application and SBG/zip or plain XML files. Export runs through
 * saveSBGfile: it writes the workspace as a UTF-8 XML file next to the target, passes that file
 * and any files the XML writers collect to writeZipFile, re-reads the XML as a check, then deletes
 * it. Import starts at either getWorkspace overload. A chosen .sbg or .zip is unpacked by
 * openZipArchive to a temporary XML file, which is then parsed through SbugsMLdocument into a
 * ChartManager or a ParsedWorkspace. The archive is kept open while the parser receives it and is
 * closed once parsing returns.
 */
package rensaza;

import com.stratadata.model3.image.ZipFileImageLoader;
import com.stratadata.model3.ws.reader.ParsedWorkspace;
import com.stratadata.model3.ws.reader.XmlReader;

import java.awt.Component;
import java.awt.Cursor;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import jsbchart.core.ChartManager;

import model3.Lastval;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.xml.sax.SAXException;

import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class SbugsIO {
    
  public static final String SBG_DESCR = "StrataBugs SBG/XML";
  /**
   * Private so the class is used only through its static methods.
   */
  private SbugsIO()
  {            
            
  }
  /**
   * Write an SBG/zip file
   *
   */
  public static void saveSBGfile(SBdb db, ChartManager wsCM, SBdb ws, File zipFile,
           Component parentForMessages, Set<Integer>dataTypes, boolean includeReferences) 
           throws IOException, SQLException, SBException, SBPermissionException {
        // Export reads from db, so it must already be connected; this is checked before any file
        // is touched.
        if ( !db.isConnected() ){
            throw new IllegalArgumentException("Database is not connected");
        }
        // When bit 0x4000 is set in the user's privilege mask, export is refused before any file
        // is created.
        if ((db.getUser().getPriv() & 0x4000) > 0){
            throw new SBPermissionException("You are not allowed to export data.");
        }
        // A name not ending in .zip or .sbg (any case) gets .sbg appended, e.g. 'well' becomes
        // 'well.sbg', while 'well.ZIP' is kept as it is.
        if (!zipFile.getName().toLowerCase().endsWith(".zip") && !zipFile.getName().toLowerCase().endsWith(".sbg")) {
            zipFile = new File(zipFile.getPath() + ".sbg");
        }
        final String msgTitle = "Export SBG";
        String fileName = zipFile.getPath();
        
        try {
            // The wait cursor stays until the finally block restores it, including when a step
            // throws or the user cancels.
            parentForMessages.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The temporary XML sits beside the archive with its extension swapped, e.g.
            // '/out/well.sbg' gives '/out/well.xml'; the extension check above guarantees the name
            // ends in a dotted extension for lastIndexOf to find.
            File tempXML = new File(
                    fileName.substring(0, fileName.lastIndexOf('.')) + ".xml");
            if (tempXML.exists()) {
                int ret = JOptionPane.showConfirmDialog(parentForMessages,
                        "'" + tempXML + "' will be overwritten.\nContinue?",
                        msgTitle,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // Declining the overwrite returns before anything is written, so no archive is
                // created.
                if (ret != JOptionPane.YES_OPTION) {
                    return;
                }
            } else {
                tempXML.createNewFile();
            }
            // Collects extra files that the XML writers add for packing; the XML file itself is
            // appended last, after the writer is closed.
            List<File> files = new LinkedList<>();
            // The writer is closed at the end of this block, so the XML is complete on disk before
            // it is zipped and re-read.
            try (BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(tempXML), "UTF8"))) {
                // A null set is replaced by an empty one so the writers never receive null.
                if (dataTypes == null){
                    dataTypes = new HashSet<>();
                }
                // A ChartManager takes precedence; ws is used only when wsCM is null, so at least
                // one of the two must be non-null.
                if (wsCM != null){
                    ChartManager.writeXML(out, db, wsCM, 
                            files, dataTypes);
                }else{
                    ws.writeXML(out, dataTypes, db, files,true, includeReferences);
                }
            }
            files.add(tempXML);
            // Zipping happens before validation, so an invalid XML still leaves a finished archive
            // and produces only a warning.
            writeZipFile(zipFile, files);
            //verify ML file:
            try {
                // Re-reads the temporary XML through the validating parser only as a check; the
                // returned Document is discarded.
                SbugsMLdocument.getXmlDocument(tempXML);
            } catch (JDOMException | SAXException ex) {
                JOptionPane.showMessageDialog(parentForMessages, "File exported but XML is invalid." +
                        "\nError is: " + ex.getMessage() +
                        "\nPlease report, and send a copy of the file to StrataData for more information");
            }

            String msg = "File written: " + fileName;
            

            //now delete tempXML
            try {
                // A failed delete does not fail the export; the problem is appended to the success
                // message instead.
                Files.delete(tempXML.toPath());
            } catch (IOException ioex) {
                msg += "\n(Unable to delete temporary file '" + tempXML.getPath() +"')"
                        + "\n" + ioex.getMessage();
                ioex.printStackTrace();
            }

            JOptionPane.showMessageDialog(parentForMessages, msg, msgTitle, JOptionPane.INFORMATION_MESSAGE);
            
            System.out.println("Created sbg/zip file, name: " + fileName);

        } finally {
            parentForMessages.setCursor(Cursor.getDefaultCursor());
        }
    }
   
    /**
     * Write a zip File to a Java File
     *
     */
    public static void writeZipFile(File file, List<File> files)
            throws FileNotFoundException, IOException {
        // A null or empty list returns before the output stream is opened, so no archive file is
        // created or truncated.
        if (files == null || files.isEmpty()) {
            return;
        }
        ZipEntry entry;
        int len;

        
        try (FileOutputStream fos = new FileOutputStream(file);
                ZipOutputStream zos = new ZipOutputStream(fos)) {
            byte[] buffer = new byte[1024];
            // First compute the CRC of each file; stored (uncompressed) entries
            // need it set before they are written

            CRC32 crc = new CRC32();
            for (File entryFile : files) {
                //never add a zip file into the archive
                if (entryFile.getName().toLowerCase().endsWith("zip")) {
                    continue;
                }
                // Directories and unreadable files are reported on stderr and left out of the
                // archive instead of aborting it.
                if (entryFile.isDirectory() || !entryFile.canRead()) {
                    System.err.println("Skipping: " + entryFile.getName());
                    continue;
                }

                System.out.println("Buffering: " + entryFile.getName());
                // The first pass reads the whole file only to compute its CRC; the file is opened
                // again below for the actual copy.
                try (BufferedInputStream bos = new BufferedInputStream(new FileInputStream(entryFile))) {
                    crc.reset();
                    while (( len = bos.read(buffer)) != -1) {
                        crc.update(buffer, 0, len);
                    }
                }
                try (BufferedInputStream bis2 = new BufferedInputStream(new FileInputStream(entryFile))) {
                    // Entries are named by file name alone, so directory structure is dropped and
                    // two files with the same name give the same entry name, which ZipOutputStream
                    // rejects with a ZipException.
                    entry = new ZipEntry(entryFile.getName());
                    // Names ending in 'jpg' (any case) are stored uncompressed; a STORED entry
                    // needs its size, compressed size and CRC set before putNextEntry, which is
                    // why the CRC pass comes first.
                    if (entryFile.getName().toLowerCase().endsWith("jpg")) {
                        entry.setMethod(ZipEntry.STORED);
                        // This just passes the file to ZipOutputStream without compressing:
                        entry.setCompressedSize(entryFile.length());
                    } else {
                        entry.setMethod(ZipEntry.DEFLATED);
                    }
                    entry.setSize(entryFile.length());
                    entry.setCrc(crc.getValue());
                    zos.putNextEntry(entry);
                 
                    while (( len = bis2.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }
            }
        }
    }
    
    
    /**
     * Shows the open dialog, then parses the chosen file into a fresh SBdb built from db, so db
     * itself is not the parse target; returns null when the dialog is cancelled or parsing
     * produces nothing.
     */
    public static ChartManager getWorkspace(SBdb db, 
            Component parentForMessages, 
            String lastValString, 
            int projID, 
            Set<Integer>dataTypes,
            List<SBException> exceptions, String description,
            String ... extensions)
            throws IOException, ParseException, SBException, SQLException{

        File chosenFile = chooseFileToOpen(db, parentForMessages, lastValString, description, extensions);
        ChartManager cm = null;
        if (chosenFile != null){
            cm = parseFile(chosenFile, parentForMessages, new SBdb(db),projID,dataTypes, exceptions);
        }
        return cm;
    }
    /**
     * Opens a file chooser at the last path stored under lastValString and stores the chosen path
     * back under that key; returns null on cancel.
     */
    public static File chooseFileToOpen(SBdb db, Component parentForMessages, 
            String lastValString,  String description,
            String ... extensions) {
        JFileChooser jFileChooser = new JFileChooser();
        // Filtering applies only when extensions are given; the all-files choice is then removed
        // so that only matching files are listed.
        if (extensions != null && extensions.length > 0) {
            FileNameExtensionFilter filter = new FileNameExtensionFilter(description, extensions);
            jFileChooser.setFileFilter(filter);
            jFileChooser.setAcceptAllFileFilterUsed(false);
        }
        // Climbs from the stored path to the nearest existing directory, e.g. a stored
        // '/data/old/well.sbg' whose folder was removed tries '/data/old', then '/data'; the loop
        // stops at a blank path or above the root.
        File setDir = new File(Lastval.tryGetString(db, lastValString));
        while (setDir != null
                && !StringUtils.isBlank(setDir.getPath())
                && (!setDir.exists() || !setDir.isDirectory())) {
            setDir = setDir.getParentFile();
        }
        if (setDir != null
                && !StringUtils.isBlank(setDir.getPath())) {
            try {
                // Any exception from setting the directory is ignored, leaving the chooser at its
                // default start directory.
                jFileChooser.setCurrentDirectory(setDir);
            } catch (Exception e) {
            }
        }

        File file = null;
        if (jFileChooser.showOpenDialog(parentForMessages) == JFileChooser.APPROVE_OPTION) {           
            file = jFileChooser.getSelectedFile();
            String fileName = file.getPath();
            // The full file path is stored, not its folder; the climb above turns it back into a
            // directory the next time the chooser opens.
            Lastval.tryPutString(db, lastValString, fileName);
        }
        return file;
    }
    /**
     * Picks the archive's XML entry and extracts it to a temporary file, returning that file, or
     * warns the user and returns null when no entry qualifies.
     */
    private static File openZipArchive(ZipFile zipFile, Component parentForMessages) throws IOException {
        String rootName = new File(zipFile.getName()).getName();
        // The expected entry name is the archive's base name plus .xml, matched ignoring case,
        // e.g. 'well12.sbg' gives 'well12.xml'.
        rootName = rootName.substring(0, rootName.lastIndexOf('.'));
        String entryName = rootName + ".xml";
        ZipEntry entry = null, anXMLentry = null;
        Enumeration<? extends ZipEntry> en = zipFile.entries();
        while (en.hasMoreElements()) {
            ZipEntry e = en.nextElement();
            if (e.getName().equalsIgnoreCase(entryName)) {
                entry = e;
                break;
            }
            // Any other entry ending in .xml (case-sensitive) is kept as a fallback; a second such
            // entry clears it and ends the scan, so several candidates count as none.
            if (!e.getName().endsWith(".xml")) {
                continue;
            }
            if (anXMLentry != null) {
                anXMLentry = null;
                break;
            }
            anXMLentry = e;
        }
        if (entry == null
                && anXMLentry != null) {
            entry = anXMLentry;
        }
        if (entry == null) {
            // The warning lists every entry name so the user can see what the archive actually
            // holds.
            String msg = "sbg/zip file does not contain an XML file of the same name, or contains multiple files.\n\n"
                    + "Expected: "
                    + entryName + "\n"
                    + "Contents: ";
            Enumeration<? extends ZipEntry> z = zipFile.entries();
            while (z.hasMoreElements()) {
                msg += z.nextElement().getName() + "\n";
            }

            JOptionPane.showMessageDialog(parentForMessages, msg, "Open File", JOptionPane.WARNING_MESSAGE);
            return null;
        }
        // The temporary file gets a generated name in the system temp directory; it is handed to
        // the caller and not deleted here.
        File tempXML = File.createTempFile("SBUGS", ".xml");
        try (FileOutputStream fos = new FileOutputStream(tempXML);
                InputStream fis = zipFile.getInputStream(entry)) {
            byte[] bytes = new byte[32767];
            int nBytes;
            while ((nBytes = fis.read(bytes, 0, bytes.length)) > 0) {
                fos.write(bytes, 0, nBytes);
            }
        }
        return tempXML;
    }
    /**
     * Check the filetype given, and parse an xml file or zip (sbg) file
     * into a db connection
     *
     */
    static ChartManager parseFile(File file,
            Component parentForMessages, 
            SBdb ws, int projID, 
            Set<Integer> dataTypes, 
            List<SBException> exceptions
            )
            throws IOException, ParseException, SBException {
        // The parse target must be an unconnected SBdb; this is checked only when assertions are
        // enabled.
        assert !ws.isConnected();
       
        String fileName = file.getPath();
        ChartManager wsCM = null;
        ZipFile zipFile = null;
        
        try {
            // Dispatch uses the text after the last dot, lowercased; a name without a dot is
            // compared whole, e.g. 'data' hits the default case and null is returned.
            switch (fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().trim()) {
                case ("sbg"):
                case ("zip"):
                    zipFile = new ZipFile(file);
                    // On success, file now refers to the extracted temporary XML, and execution
                    // falls through to the xml case with zipFile still open.
                    if ((file = openZipArchive(zipFile, parentForMessages)) == null) {
                        break;
                    }
                    //notice fallthrough to case "xml" below
                case ("xml"):
                    if (zipFile != null){
                        // Only archive input gets an image loader, which looks images up by the
                        // archive's path; a plain .xml file is parsed without one.
                        ws.setImageLoader(new ZipFileImageLoader(zipFile.getName()));
                    }
                    wsCM = parseXMLFile(file, zipFile, parentForMessages, ws, projID,dataTypes, exceptions);
                    break;
                case ("dex"):
                case ("xls"):
                case ("xlsx"):
                    // Dex and spreadsheet names fail the assertion when assertions are on;
                    // otherwise they return null like an unknown extension.
                    assert false;
                    break;
                default:
                    break;
            }

        } 
        finally{
            // Closing only after parseXMLFile has returned keeps the archive readable while
            // parseXMLDocument uses it.
            if (zipFile != null){
                zipFile.close();
            }
        }
        return wsCM;
    }
    /**
     * Uses the same extension dispatch as parseFile but builds a ParsedWorkspace through XmlReader
     * instead of filling a ChartManager; returns null for unknown extensions or an archive without
     * a usable XML entry.
     */
    public static ParsedWorkspace getWorkspace(File file,
            Component parentForMessages) throws IOException{
        String fileName = file.getPath();
        ZipFile zipFile = null;
        try{
            switch (fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().trim()) {
                case ("sbg"):
                case ("zip"):
                    zipFile = new ZipFile(file);
                    if ((file = openZipArchive(zipFile, parentForMessages)) == null) {
                        return null;
                    }
                    //notice fallthrough to case "xml" below
                case ("xml"):
                    break;
                case ("dex"):
                case ("xls"):
                case ("xlsx"):
                    assert false;
                    return null;
                default:
                    return null;
            }
            Document xmlDocument = null;
            try {
                xmlDocument = SbugsMLdocument.getXmlDocument(file);
            } catch (JDOMException | SAXException e) {
                // Parse and validation failures are rethrown as IOException, so callers handle a
                // single checked exception type.
                throw new IOException(e);
            }
            return (ParsedWorkspace) new XmlReader(xmlDocument, zipFile);
        }finally{            
            if (zipFile != null){
                zipFile.close();
            }
        }
    }

    /**
     * Parse the XML file into a new ChartManager on the given workspace
     *
     */
    
    static ChartManager parseXMLFile(File file, ZipFile zipFile, Component parentForMessages, 
            SBdb ws, int projID, 
            Set<Integer> dTypes,
            List<SBException> exceptions)
            throws ParseException, SBException {
        
        assert !ws.isConnected();
        try {
            parentForMessages.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ChartManager wsCM = new ChartManager(ws);
            Document xmlDocument = SbugsMLdocument.getXmlDocument(file);
            // dTypes is cleared so that afterwards it holds only what the parser records for this
            // file; it must be non-null.
            dTypes.clear();
            wsCM.parseXMLDocument(xmlDocument, dTypes, zipFile, "", projID, exceptions);
            System.out.println("File read successful...");
            return wsCM;
        } catch (SQLException sqle) {
            // SQL errors are rethrown wrapped, while each other handled failure below is reported
            // in a dialog and ends in a null return.
            throw new SBException("Unexpected SQL Exception", sqle);
        } catch (JDOMException e) {
            JOptionPane.showMessageDialog(parentForMessages, file + " is not well-formed or invalid.\n" + e.getMessage());
            e.printStackTrace();
        } catch (SAXException ex) {
            JOptionPane.showMessageDialog(parentForMessages, "Error during XML parsing: " + ex.getMessage() +
                    "\nCheck that file is a Stratabugs XML file, or send to StrataData for advice.",
                    "Open File",
                    JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (IOException e) {
            StackError.showStackError("Error reading file", e);
        } catch (OutOfMemoryError e) {
            // Runs garbage collection before building the message; max memory is divided by
            // 1024000, e.g. 2048000000 bytes is shown as 2000MB.
            Runtime.getRuntime().gc();
            JOptionPane.showMessageDialog(parentForMessages, "Cannot read file: Memory limit for application exceeded. Total available: " + (Runtime.getRuntime().maxMemory() / 1024000) + "MB\n" +
                    "Contact StrataData for workaround or reduce size of import file");
            e.printStackTrace();
        } finally {
            parentForMessages.setCursor(Cursor.getDefaultCursor());
        }
        return null;
    }
}
