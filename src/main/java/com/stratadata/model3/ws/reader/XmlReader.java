package com.stratadata.model3.ws.reader;

import com.stratadata.model3.ws.Workspace;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipFile;
import org.jdom2.Document;
import util.SBException;

/**
 * Reads an exported XML document (optionally from a zip archive holding its images) into a new
 * workspace.
 */
public class XmlReader implements ParsedWorkspace {

    private final Workspace workspace = new Workspace();
    private final List<SBException> exceptions = new ArrayList<>();

    public XmlReader(Document document, ZipFile zipFile) {
        // The whole read happens in the constructor. With no zip archive, the archive name passed
        // is empty. The exceptions list passed here is the one getExceptions returns.
        workspace.parseXMLDocument(document, new HashSet<>(), zipFile, zipFile == null ? "" : zipFile.getName(), 0, exceptions);
    }

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }

    /** Problems met while reading. */
    public List<SBException> getExceptions() {
        // Returns the live list, not a copy.
        return exceptions;
    }
}
