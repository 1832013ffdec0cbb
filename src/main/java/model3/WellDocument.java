/*
 * Holds the row values of one stored well document as getDocumentList reads them, and fetches the
 * document's content only when it is asked for. Null text fields become empty strings, so the
 * getters never answer null text. getTempPDF asks the service to copy the stored bytes into a new
 * temporary file, which is removed when the JVM exits. The creator's display name is the only
 * field that can change, and it stays empty until it is set.
 */
package model3;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * A document (PDF) filed with a well (WELLDOC row): description, original path, length, the
 * interpretation it belongs to and its creator.
 */
public class WellDocument {

    private final int docID;
    private final int primaryWellID;
    private final String primaryWellName;
    private final String descr;
    private final String path;
    private final long docLength;
    private final String interpDescr;
    private final int creator;
    private final java.util.Date created;
    /**
     * Filled in after construction by whoever turns the creator id into a name. It is never null,
     * because setCreatorName maps null to an empty string.
     */
    private String creatorName = "";

    /**
     * Package-private, so documents come from the service's query. created is kept as given and is
     * null when the column is SQL NULL.
     */
    WellDocument(int docID, int primaryWellID, String primaryWellName, String descr, String path, long docLength,
            String interpDescr, int creator, java.util.Date created) {
        this.docID = docID;
        this.primaryWellID = primaryWellID;
        this.primaryWellName = primaryWellName == null ? "" : primaryWellName;
        this.descr = descr == null ? "" : descr;
        this.path = path == null ? "" : path;
        this.docLength = docLength;
        this.interpDescr = interpDescr == null ? "" : interpDescr;
        this.creator = creator;
        this.created = created;
    }

    /** Writes the document's content to a temporary PDF file and answers it. */
    public File getTempPDF(WellDocumentService service) throws SQLException, IOException {
        // createTempFile adds a unique part after the prefix, so repeated calls give separate
        // files for the same document.
        File f = File.createTempFile("welldoc" + docID + "_", ".pdf");
        f.deleteOnExit();
        // If no WELLDOC row has this id, writeContent copies nothing and the empty temporary file
        // is answered.
        service.writeContent(docID, f);
        return f;
    }

    public int getDocID() {
        return docID;
    }

    public int getPrimaryWellID() {
        return primaryWellID;
    }

    public String getPrimaryWellName() {
        return primaryWellName;
    }

    public String getDescr() {
        return descr;
    }

    public String getPath() {
        return path;
    }

    public long getDocLength() {
        return docLength;
    }

    public String getInterpDescr() {
        return interpDescr;
    }

    public int getCreator() {
        return creator;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName == null ? "" : creatorName;
    }

    @Override
    public String toString() {
        // Lists and combo boxes show the description, which the constructor keeps from being null.
        return descr;
    }
}
