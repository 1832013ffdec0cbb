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

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.xml.sax.SAXException;

import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Class with static methods for importing and exporting from the application
 */
public class SbugsIO 
{
	public static final String SBG_DESCR="StrataBugs SBG/XML";
	
	private SbugsIO()
	{}
	
	/**
	 * Saves the workspace as an SBG zip file consisting of an XML file plus images.
	 * @param zipFile target file; ".sbg" is appended if it has neither a .zip nor a .sbg extension
	 * @throws IOException if there is an error writing the file
	 */
	public static void saveSBGfile( SBdb db, ChartManager wsCM, SBdb ws, File zipFile, Component parentForMessages, Set<Integer> dataTypes, boolean includeReferences)
		throws IOException, SQLException, SBException, SBPermissionException
	{
		
		// Checks run before the file name is touched, so a refused export leaves no file behind.
		if (!db.isConnected())
			throw new IllegalArgumentException("Database is not connected");

		//privilege bit denying data export
		if ((db.getUser().getPriv() & 0x4000) > 0)
			throw new SBPermissionException( "You are not allowed to export data.");
		
		// Only .zip and .sbg count; a name like "data.xml" becomes "data.xml.sbg".
		if (!(zipFile.getName().toLowerCase().endsWith(".zip") || zipFile.getName().toLowerCase().endsWith(".sbg") ))
			zipFile = new File(zipFile.getPath()+".sbg");
		final String msgTitle="Export SBG";
		final String fileName = zipFile.getPath();
		try
		{
			parentForMessages.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// The XML is written beside the target with the same root name, which is the name
			// openZipArchive looks for first when reading back.
			File tempXML = new File(fileName.substring(0, fileName.lastIndexOf('.')) + ".xml");
			if (tempXML.exists())
			{
				if (JOptionPane.showConfirmDialog(parentForMessages,
					"'" + tempXML + "' will be overwritten.\nContinue?",msgTitle, 
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
				{
					return;//abandon save
				}
			}
			else
				tempXML.createNewFile();

			List<File> files = new LinkedList<File>();//will contain filenames to be zipped
			
			//write main XML string (and create file)
			try
			( 
			 BufferedWriter out = new BufferedWriter
			(new OutputStreamWriter(new FileOutputStream(tempXML), "UTF8"));
			)
			{
				if (dataTypes == null)
					dataTypes = new HashSet<>();
				if (wsCM != null)
					ChartManager.writeXML(out, db, wsCM, files, dataTypes);
				else
					ws.writeXML(out, dataTypes,  db, files, true, includeReferences);
			}
			
			// The XML is added last, after any image files that writeXML collected.
			files.add(tempXML); //XML goes into the zip as well
			
			//write zip file. In a method to compartmentalise operations and variables
			writeZipFile(zipFile, files);
			
			//validate
			try {
				// Validation runs after the zip is written, so an invalid document is still
				// exported and only reported.
				SbugsMLdocument.getXmlDocument(tempXML);
			} catch (JDOMException | SAXException ex) {
				JOptionPane.showMessageDialog(parentForMessages,
					"File exported but XML is invalid.\n" + 
						"Error is: " + ex.getMessage() + "\nPlease report, and send a copy of the file to Northwind Labs for more information");
			}
			
			//delete the temporary XML file
			String msg = "File written: " + fileName;
			try {
				// The temporary XML is deleted even if validation failed; failure to delete is
				// reported in the final message, not thrown.
				Files.delete(tempXML.toPath());
			}
			catch (IOException ioex)
			{
				msg += "\n(Unable to delete temporary file '" + tempXML.getPath() + "')\n"
					+ ioex.getMessage();
				ioex.printStackTrace();
			}
			JOptionPane.showMessageDialog(parentForMessages, msg, msgTitle, JOptionPane.INFORMATION_MESSAGE);
			System.out.println("Created sbg/zip file, name: " + fileName);
		}
		finally
		{
			parentForMessages.setCursor(Cursor.getDefaultCursor() );
		}
	}
	
	
	/**
	 * Does nothing for a null or empty list, so no zip file is created then.
	 */
	public static void writeZipFile(File file, List<File> files) throws FileNotFoundException, IOException
	{
		if (files == null || files.isEmpty())
			return;
		
		try
		(
		FileOutputStream fos = new FileOutputStream(file);
		ZipOutputStream zos = new ZipOutputStream(fos);
		)
		{
			//loop on file entries to make zip, except zip files
			int bytesRead;
			byte[] buffer = new byte[1024];
			CRC32 crc = new CRC32();

			for (File entryFile: files)
			{
				// Nested zip archives are never added, including the target itself if it is in the
				// list.
				if (entryFile.getName().toLowerCase().endsWith("zip"))
					continue;
				
				if (entryFile.isDirectory() || !entryFile.canRead())
				{
					System.err.println("Skipping: " + entryFile.getName());
				}
				else
				{

					System.out.println("Buffering: " + entryFile.getName());

					//Read crc
					try
					(
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(entryFile));
					)
					{
						// The CRC is computed in a first pass because a STORED entry needs its CRC
						// and sizes set before putNextEntry.
						crc.reset();
						while ((bytesRead = bis.read(buffer)) != -1) 
						{
							crc.update(buffer, 0, bytesRead);
						}
					}
					
					//Now write buffers
					try
					(
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(entryFile));
					)
					{
						ZipEntry entry = new ZipEntry(entryFile.getName());
						if (entryFile.getName().toLowerCase().endsWith("jpg"))
						{
							// JPEG data is already compressed, so it is stored; STORED requires
							// the compressed size to equal the size.
							entry.setMethod(ZipEntry.STORED);
							entry.setCompressedSize(entryFile.length()); 
						}
						else
						{
							entry.setMethod(ZipEntry.DEFLATED);
						}
						entry.setSize(entryFile.length());
						entry.setCrc(crc.getValue());
						zos.putNextEntry(entry);

						while ((bytesRead = bis.read(buffer)) != -1) {
							zos.write(buffer, 0, bytesRead);
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Get workspace based on a chosen file to open
	 * @param lastValString Lastval referenced when opening default file and putting last opened
	 */
	public static ChartManager getWorkspace(SBdb db, Component parentForMessages, String lastValString, int projID, 
			Set<Integer> dataTypes, List<SBException> exceptions, String description, String...extensions)
			throws IOException, ParseException, SBException, SQLException
	{
		File chosenFile = chooseFileToOpen(db, parentForMessages, lastValString, description, extensions);
		ChartManager cm = null;
		if (chosenFile != null)
		{
			//copy db for use for imports within parseFile methods
			cm = parseFile(chosenFile, parentForMessages, new SBdb(db), projID, dataTypes, exceptions);
		}
		return cm;
		
	}
	
	public static File chooseFileToOpen(SBdb db, Component parentForMessages, String lastValString, String description, String...extensions)
	{
		JFileChooser jFileChooser = new JFileChooser();

		if (extensions != null && extensions.length > 0)
		{
			FileNameExtensionFilter filter = 
				new FileNameExtensionFilter(description, extensions);
			jFileChooser.setFileFilter(filter);
			jFileChooser.setAcceptAllFileFilterUsed(false);
		}
		
		File setDir = null;
		try
		{
			// If the stored value is missing or cannot be read, the chooser falls back to the
			// working directory.
			setDir = new File(Lastval.getString(db, lastValString));
		}catch (SQLException se){}
		// A remembered file that no longer exists falls back to its folder if that folder still
		// exists.
		if (setDir == null || setDir.getParent() == null || !setDir.getParentFile().exists())
			setDir = new File(".");
		else if (!setDir.exists())
			setDir = setDir.getParentFile();
		
		try
		{
			jFileChooser.setCurrentDirectory(setDir);
		}
		catch (Exception e)
		{
			//directory may be unavailable; proceed and let user navigate in the filechooser
		}
		
		File file = null;
		if (jFileChooser.showOpenDialog(parentForMessages) == JFileChooser.APPROVE_OPTION) 
		{
			file = jFileChooser.getSelectedFile();
			
			String fileName = file.getPath();
	
			try 
			{
                            // The chosen path is saved and committed so the next dialog opens at
                            // the same place.
                            Lastval.putString(db, lastValString, fileName);
                            db.commit();
			} 
			catch (SQLException sql) 
			{
				sql.printStackTrace();
			}	
			
		}
		return file;
	}
	
	private static File openZipArchive(ZipFile zipFile, Component parentForMessages)
		throws IOException
	{
		String rootName = zipFile.getName();
		
		// Assumes the archive name contains a dot; without one substring throws.
		rootName = rootName.substring(0, rootName.lastIndexOf('.'));
		//Look for XML file with same root name. As it is useful to be able to handle a "root" name that was changed,
		//if there is only one XML file, use that. Must be one or the other.
		
		System.out.println("File root name: " + rootName);
		String entryName = rootName+".xml";
		
		ZipEntry entry = null;
		ZipEntry anXMLentry = null; //one xml entry must exist (if many, won't know which to use)

		//Loop through zip entries and find XML
		Enumeration<? extends ZipEntry> en = zipFile.entries();
		while (en.hasMoreElements())
		{
			ZipEntry e = en.nextElement();
			// An exact name match wins at once; otherwise a single .xml entry is used, and a
			// second one clears it so neither is chosen.
			if (e.getName().equalsIgnoreCase(entryName))
			{
				entry = e;
				break;
			}
			if (e.getName().endsWith(".xml"))
			{
				if (anXMLentry != null) //more than one
				{
					anXMLentry = null;
					break;
				}
				else
					anXMLentry = e;
			}
		}

		if (entry == null && anXMLentry != null)
			entry = anXMLentry;
		
		if (entry == null)
		{
			String msg = "sbg/zip file does not contain an XML file of the same name, or contains multiple files.\n\nExpected: " + entryName + "\nContents: ";
			Enumeration<? extends ZipEntry> z = zipFile.entries();
			while (z.hasMoreElements())
			{
				msg+= z.nextElement().getName() + "\n";
			}
			JOptionPane.showMessageDialog(parentForMessages, msg, "Open File", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		//create xml file
		File tempXML = File.createTempFile("SBUGS", ".xml");
		try
		(
		FileOutputStream fos = new FileOutputStream(tempXML);
		InputStream fis = zipFile.getInputStream(entry);
		)
		{
			//Copy to temp xmlFile
			byte bytes[] = new byte[32767];
			int nBytes;
			while((nBytes = fis.read(bytes, 0, bytes.length)) > 0) 
			{
				fos.write(bytes, 0, nBytes);
			}
		}	
		
		return tempXML;
	}

	
	static ChartManager parseFile(File file, Component parentForMessages, SBdb ws, int projID, Set<Integer> dataTypes, List<SBException> exceptions)
		throws IOException, ParseException, SBException
	{
		// Parsing fills a detached database copy, never the connected one.
		assert(!ws.isConnected());
		String fileName = file.getPath();
		ChartManager wsCM = null;
		ZipFile zipFile = null;

		try
		{

			String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().trim();

			switch (extension)
			{
			case "sbg":
			case "zip":
				zipFile = new ZipFile(file);
				// When no suitable XML is in the archive the result is null; on success the case
				// falls through to parse the extracted XML.
				if ((file = openZipArchive(zipFile, parentForMessages)) == null)
					break;
				//file now is the extracted XML
			case "xml":
				// Images are then read from the archive by name, after the ZipFile itself is
				// closed in the finally block.
				if (zipFile != null)
					ws.setImageLoader(new ZipFileImageLoader(zipFile.getName()));
				wsCM = parseXMLFile(file, zipFile, parentForMessages, ws, projID, dataTypes, exceptions);
				break;
			case "dex":
			case "xls":
			case "xlsx":
				assert(false);
				break;
			}
		}

		finally
		{
			if (zipFile != null)
				zipFile.close();
		}	
		
		return wsCM;
	}
	
	/**
	 * Analyse a file and return a parsed workspace, for compare purposes
	 * If XML parsed, uses schema validation. Parsing and schema errors
	 * are thrown wrapped in an IOException
	 */
	public static ParsedWorkspace getWorkspace(File file, Component parentForMessages)
		throws IOException
	{
		String fileName = file.getPath();
		ZipFile zipFile = null;

		try
		{

			String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().trim();

			switch (extension)
			{
			case "sbg":
			case "zip":
				zipFile = new ZipFile(file);
				if ((file = openZipArchive(zipFile, parentForMessages)) == null)
					return null;
				//file now is the extracted XML
			case "xml":
				Document xmlDocument = null;
				try {
					xmlDocument = SbugsMLdocument.getXmlDocument(file);
				} catch (JDOMException|SAXException e) {
					throw new IOException(e);
				}
				// The reader receives the ZipFile, which the finally block closes before the
				// caller uses it.
				XmlReader reader = new XmlReader(xmlDocument, zipFile);
				
				return reader;
			case "dex":
			case "xls":
			case "xlsx":
				assert(false);
				return null;
			default:
				return null;
			}
		}

		finally
		{
			if (zipFile != null)
				zipFile.close();
		}
	}

	
	static ChartManager parseXMLFile(File file, ZipFile zipFile, Component parentForMessages, SBdb ws, int projID, Set<Integer> dTypes, List<SBException> exceptions)
		throws ParseException, SBException
	{
		assert(!ws.isConnected());
		try
		{
			//show wait cursor
			parentForMessages.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			//read xml
			ChartManager wsCM = new ChartManager(ws);
			
			Document xmlDocument = SbugsMLdocument.getXmlDocument(file);
			
			// The set is cleared so it holds only the data types found in this file.
			dTypes.clear();
			
			wsCM.parseXMLDocument(xmlDocument, dTypes, zipFile, 
				"", projID, exceptions);

			System.out.println("File read successful...");
			
			return wsCM;

		}

		catch (SQLException sqle)
		{	
			throw new SBException("Unexpected SQL Exception", sqle);
		}
		catch (JDOMException e)
		{
			javax.swing.JOptionPane.showMessageDialog(parentForMessages, file + " is not well-formed or invalid.\n" + e.getMessage() );
			e.printStackTrace();
			
			return null;
		}
		catch (SAXException ex)
		{
			JOptionPane.showMessageDialog(parentForMessages,
				"Error during XML parsing: " + ex.getMessage() 
					+ "\nCheck that file is a Stratabugs XML file, or send to Northwind Labs for advice.", 
			 "Open File", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		
			return null;
		}
		catch (IOException e)
		{
			StackError.showStackError("Error reading file", e);
		
			return null;
		}
		catch (OutOfMemoryError e)
		{
			// Memory is collected before showing the dialog so there is room to report the error.
			Runtime.getRuntime().gc();
			javax.swing.JOptionPane.showMessageDialog(parentForMessages, "Cannot read file: Memory limit for application exceeded. Total available: " + (Runtime.getRuntime().maxMemory()/1024000) + "MB\nContact Northwind Labs for workaround or reduce size of import file");
			e.printStackTrace();
			return null;
		}
		finally
		{
			parentForMessages.setCursor(Cursor.getDefaultCursor());
		}

	}

}
