/*
 * Parses an XML file into a JDOM Document, first with a schema-validating Xerces build run on a
 * worker thread under a ten-second limit. If that build fails, is interrupted or times out, the
 * static flag switches to a fallback. The fallback validates the file against local XSD files,
 * tried in the listed order, and then builds it again without validation. Both builds and the
 * standalone SAX reader share one entity resolver and turn off external entities.
 */
package rensaza;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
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
import org.xml.sax.ext.DefaultHandler2;

public class SbugsMLdocument {

	/**
	 * Reset at the start of each getXmlDocument call and set by its catch blocks to select the
	 * fallback path.
	 */
	static boolean PARSE_EXECTION_THROWN = false;

	/*
	 * Replaces external DTDs and entities with empty content. Schema documents
	 * (requested without an entity name) are resolved as usual.
	 */
	private static final DefaultHandler2 EXTERNAL_ENTITY_RESOLVER = new DefaultHandler2()
	{
		@Override
		public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
		{
			// A null name hands resolution back to the parser's default; any named entity or
			// external DTD yields an empty stream, so nothing is read from its location.
			if (name == null)
				return null;
			return new InputSource(new StringReader(""));
		}
	};

	private static XMLReader newXmlReader() throws SAXException
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness is needed for the schema validator that reads through this
			// reader; the three features stop external entities and external DTDs from loading.
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader reader = spf.newSAXParser().getXMLReader();
			reader.setEntityResolver(EXTERNAL_ENTITY_RESOLVER);
			return reader;
		}
		catch (ParserConfigurationException e)
		{
			// Wrapped so callers only deal with SAXException.
			throw new SAXException(e);
		}
	}

	
	/*
	 * Parses an SBugsML file. If schema validation with the validating parser
	 * fails or times out, validates against a local xsd file and parses without validation.
	 * @throws JDOMException if there is a fatal parsing error
	 * @throws IOException
	 * @throws SAXException if the file does not validate against the last local schema
	 */
	static Document getXmlDocument(File xmlFile) throws JDOMException, IOException, SAXException
	{
		//validating Xerces parser
		final SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
		// Schema validation is added to the validating build; external entities are off, and the
		// resolver empties any that are still requested.
		builder.setFeature( "http://apache.org/xml/features/validation/schema", true );
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setEntityResolver(EXTERNAL_ENTITY_RESOLVER);

		Document xmlDocument = null;

		//Locate schema
		PARSE_EXECTION_THROWN = false;
		try
		{	
			ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
			Future<Document> handler = executor.submit(new Callable()
			{
				@Override
				public Document call() throws JDOMException, IOException 
				{
					return builder.build(xmlFile);
				}

			});
			// Shutdown only refuses new tasks, so the build keeps running; after a timeout it
			// continues on its own thread.
			executor.shutdown();

			System.out.println("Waiting for site xml validator request ...");
			// Any exception from build, including a JDOMParseException for invalid content,
			// arrives here wrapped in ExecutionException and so sets the fallback flag in the
			// first catch.
			xmlDocument = handler.get(10L, TimeUnit.SECONDS);	

		}
		catch(TimeoutException | InterruptedException | ExecutionException e)
		{
			System.out.println("Validation timed out - using local xsd file.");
			PARSE_EXECTION_THROWN = true;
		}
		catch (Exception ex)
		{
			//Document built fine but further errors throw the JDOMParseException type
			if (ex instanceof JDOMParseException)
			{
				System.out.println("JDOM parseException. Using local xsd file because of..." + ex.getMessage());
				PARSE_EXECTION_THROWN = true;
			}

		}

		if (PARSE_EXECTION_THROWN)
		{
			System.out.println("Attempting validation");
			//Validate against a local schema, then build the document without validation

			String schemaLang = "http://www.w3.org/2001/XMLSchema";

			SchemaFactory factory = SchemaFactory.newInstance(schemaLang);
			
			final String dir = System.getProperty("user.dir");
			
			//find XSD dir
			File root = new File(dir);
			// Climbs to the filesystem root; with a working directory of /opt/app, root becomes /
			// and the second lookup is /sbugs/xml/<name>.
			while (root.getParentFile() != null)
				root = root.getParentFile();

			System.out.println("Creating validation schema...");

			boolean hasValidator=false;
			final String[] XSD = new String[]
			   {
				   "SBugsML3-0.xsd",
				   "SBugsML2-1.xsd",
				   "SBugsML2-0.xsd"
			   };
			for (int nValidator =0; nValidator < XSD.length; nValidator++)
			{
				File xsdFile = new File(dir + File.separator + XSD[nValidator]);
				if (!xsdFile.exists())
				{
					xsdFile = new File(root.getAbsoluteFile() + File.separator + "sbugs" + File.separator + "xml" + File.separator + XSD[nValidator]);
				}

				// An absent file clears hasValidator, so a missing last schema never causes a
				// rethrow.
				if (!xsdFile.exists())
					hasValidator=false;
				else
				{
					Schema schema;
					try
					{
						schema = factory.newSchema(new StreamSource(xsdFile));
						System.out.println("Creating validator with " + xsdFile.getPath());
						Validator validator = schema.newValidator();
						hasValidator=true;
						System.out.println("Validating...");
						// The file is read through the hardened reader, so validation also ignores
						// external entities.
						validator.validate(new SAXSource(newXmlReader(), new InputSource(xmlFile.toURI().toString())));
						validator.reset();
						System.out.println("XML Validation successful");
						// The first schema that accepts the file ends the search.
						break;
					}
					catch (SAXParseException pex)
					{
						System.out.println("Validation error: " + pex.getMessage() + "\nUsing: " + xsdFile.getName());
						// Any SAXParseException here, including one from newSchema, is rethrown
						// only on the last schema and only if that schema was loaded; earlier
						// failures move on to the next file. For example, a failure against all
						// three rethrows the error from SBugsML2-0.
						if (hasValidator && (nValidator==XSD.length -1))
							throw pex;
						else if (nValidator == XSD.length)
						{
							System.out.println("Proceeding without validation...");
						}

					}

				}//xsdFile exists

			} //end for loop of filenames


			// Runs after the loop whatever its outcome, so a file with no usable local schema is
			// still built; fatal parse errors surface as JDOMException.
			SAXBuilder builder2 = new SAXBuilder("org.apache.xerces.parsers.SAXParser", false);
			builder2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder2.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder2.setEntityResolver(EXTERNAL_ENTITY_RESOLVER);
			xmlDocument = builder2.build(xmlFile);
		}

		// Holds either the validated build's result or the non-validating one.
		return xmlDocument;

	}
}
