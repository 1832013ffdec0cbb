/*
 * Reads an XML file into a JDOM Document. The first attempt is a schema-validating parse run on a
 * worker thread under a time limit. If that attempt times out or fails, the file is validated
 * against a local .xsd and then parsed again without validation. Two static fields carry state
 * across calls: timeoutSeconds shortens after each failed first attempt and returns to
 * INITIAL_TIMEOUT after a success, and PARSE_EXECTION_THROWN records whether the current call took
 * the fallback path.
 */
package rensaza;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.JDOMParseException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SbugsMLdocument {
    /**
     * Static and reset at the start of each getXmlDocument call; it is set when the first parse
     * fails so that the local-schema path runs.
     */
    static boolean PARSE_EXECTION_THROWN  = false;
    /**
     * Seconds to wait for the validating parser before falling back to
     * validation against a local xsd file.
     *
     */
    static final int INITIAL_TIMEOUT = 10;
    /**
     * Halved after each failed first attempt with a floor of 1, e.g. 10, 5, 2, 1, 1, and reset on
     * success; being static, a shorter wait carries over to later calls.
     */
    static int timeoutSeconds = INITIAL_TIMEOUT; 
    static Document getXmlDocument(File xmlFile)
            throws JDOMException, IOException, SAXException{
        // The true argument turns on validation, and the schema feature makes Xerces validate
        // against the schema the document names; external entities are switched off.
        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
        builder.setFeature("http://apache.org/xml/features/validation/schema", true);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document xmlDocument = null;
        PARSE_EXECTION_THROWN = false;
        
        try(InputStream is = new FileInputStream(xmlFile)) {
            ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
            // The parse runs on a pool thread so that the wait on its result can be bounded.
            Future<Document> handler = executor.submit(new Callable(){
                @Override
                public Document call() throws JDOMException, IOException {
                    return builder.build(is);
                }
            });
            // shutdown only stops new submissions; the submitted parse still runs, and the pool's
            // threads end once it finishes.
            executor.shutdown();
            System.out.print("Waiting for external xml validator request ...");
            // An exception thrown by build inside the task arrives wrapped in ExecutionException,
            // so a document that fails validation also takes the fallback path and shortens the
            // next timeout.
            xmlDocument = handler.get(timeoutSeconds, TimeUnit.SECONDS);
            timeoutSeconds = INITIAL_TIMEOUT;//reset timeout on success
            System.out.println(" success");
        } catch (TimeoutException 
                | InterruptedException 
                |ExecutionException e) {                
            System.out.println(" validation timed out - using local xsd file.");
            //after a timeout, do not wait as long next time;
            //use local validation instead.
            timeoutSeconds = Math.max(1,timeoutSeconds/2);
            PARSE_EXECTION_THROWN = true;
        } catch(Exception ex){                
            if (ex instanceof JDOMParseException ){
                System.out.println("JDOM parseException. Using local xsd file "
                                    + "because of..." + ex.getMessage());
                PARSE_EXECTION_THROWN = true;
            } else {
                // Other exceptions, such as failing to open the file, are rethrown unchanged and
                // skip the fallback.
                throw ex;
            }
        }            
         
        if (PARSE_EXECTION_THROWN){
            System.out.println("Attempting validation");                
            //Validate against a local schema instead
           
            String schemaLang = "http://www.w3.org/2001/XMLSchema"; 
            SchemaFactory factory = SchemaFactory.newInstance(schemaLang); 
            String dir = System.getProperty("user.dir");
            
            // Climbs to the filesystem root, e.g. a working directory '/home/u/app' gives '/', so
            // the second place searched for a schema is '/sbugs/xml/'.
            File root = new File(dir);
            while (root.getParentFile() != null){
                root = root.getParentFile();
            }
            System.out.println("Creating validation schema...");
            boolean hasValidator = false;
            //try each local schema in turn, newest first
            String[] XSD = new String[] {"SBugsML3-0.xsd","SBugsML2-1.xsd","SBugsML2-0.xsd"};
            for (int nValidator = 0; nValidator < XSD.length; nValidator++){
                // Each schema name is looked for in the working directory first and then under the
                // root; a name found in neither place is skipped.
                File xsdFile = new File(dir + File.separator + XSD[nValidator]);
                if (!xsdFile.exists()){
                    xsdFile = new File(root.getAbsoluteFile()
                                + File.separator + "sbugs"
                                + File.separator + "xml"
                                + File.separator + XSD[nValidator]);
                }                    
                if (!xsdFile.exists()){
                    hasValidator = false;
                    continue;
                }
                try{
                    Schema schema = factory.newSchema(new StreamSource(xsdFile));
                    System.out.println("Creating validator with " + xsdFile.getPath());
                    Validator validator = schema.newValidator();
                    //No Validator exception = nValidator found
                    hasValidator = true;
                    System.out.println("Validating...");                    
                    XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    validator.validate(new SAXSource(reader, new InputSource(xmlFile.toURI().toString())));
                    validator.reset();
                    System.out.println("XML Validation successful");
                    // The first schema the file validates against ends the search.
                    break;
                }catch(SAXParseException pex){
                    System.out.println("Validation error: " + pex.getMessage()
                        + "\nUsing: " + xsdFile.getName());
                    // A validation error is rethrown only for the last schema in the list after a
                    // validator was built for it; a mismatch with an earlier schema moves on to
                    // the next one.
                    if (hasValidator && nValidator == XSD.length - 1){
                        throw pex; // Throw only the last exception if validator found
                    }else if (nValidator == XSD.length){
                        //Found no validator, proceed anyway:
                        System.out.println("Proceeding without validation...");
                    }
                }                    
            }
            //now parse without validation
            SAXBuilder builder2 = new SAXBuilder("org.apache.xerces.parsers.SAXParser", false);
            builder2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder2.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Unless a validation error was rethrown above, the fallback result always comes from
            // this non-validating parse, with external DTD loading turned off.
            try(InputStream stream = new FileInputStream(xmlFile)) {
                System.out.println("Building in SAXbuilder...");
                xmlDocument = builder2.build(new InputSource(stream));
            }
            return xmlDocument;
        }
        return xmlDocument;
    }
    
   
}
