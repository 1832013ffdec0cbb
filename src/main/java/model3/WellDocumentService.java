/*
 * Reads and writes well documents through JDBC on the SBdb connection. storeDocument inserts the
 * whole content as bytes, together with its length, the current user and a timestamp, and answers
 * the generated doc id. getDocumentList joins in the well name and the interpretation description,
 * for documents owned by a well or referenced to it. writeContent streams a document's bytes into
 * a file for WellDocument.getTempPDF. The extra wells of a document are kept in WELLDOC_REF;
 * storeReferences replaces them as a whole and deleteDocument removes them before the document
 * row. None of the methods commits.
 */
package model3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores well documents (WELLDOC, content as a BLOB) and the other wells they are filed with
 * (WELLDOC_REF).
 */
public class WellDocumentService {

    private final SBdb sbdb;

    public WellDocumentService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /** Stores a document read from a stream, filed with a well (and an interpretation or null). */
    public int storeDocument(int wellID, Integer interpID, String descr, String path, InputStream content)
            throws SQLException, IOException {
        // The stream is read fully into memory, so doc_length is the exact byte count. This method
        // does not close the stream; the caller owns it.
        byte[] data = content.readAllBytes();
        String sql = "INSERT INTO " + sbdb.DBTableName("WELLDOC")
                + " (well_id,interp_id,descr,path,doc,doc_length,creator,created) VALUES (?,?,?,?,?,?,?,?)";
        // DOC_ID is named as the generated-key column, so getGeneratedKeys answers the new
        // document's id.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql, new String[]{"DOC_ID"})) {
            ps.setInt(1, wellID);
            // A document need not belong to an interpretation. A null id is stored as SQL NULL,
            // and the LEFT JOIN in getDocumentList then yields an empty interpretation
            // description.
            if (interpID == null) {
                ps.setNull(2, Types.INTEGER);
            } else {
                ps.setInt(2, interpID);
            }
            ps.setString(3, descr);
            ps.setString(4, path);
            ps.setBytes(5, data);
            ps.setLong(6, data.length);
            ps.setInt(7, sbdb.getUserID());
            ps.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /** The documents filed with a well or referring to it, by description. */
    public List<WellDocument> getDocumentList(int wellID) throws SQLException {
        List<WellDocument> list = new ArrayList<>();
        // Each WELLDOC row is tested once against the OR, so a document both owned by the well and
        // referenced to it is listed only once. The inner JOIN on WELLS leaves out documents whose
        // owning well row is missing.
        String sql = "SELECT d.doc_id,d.well_id,w.well_name,d.descr,d.path,d.doc_length,i.descrip,d.creator,d.created FROM "
                + sbdb.DBTableName("WELLDOC") + " d JOIN " + sbdb.DBTableName("WELLS") + " w ON w.well_id=d.well_id LEFT JOIN "
                + sbdb.DBTableName("INTERP") + " i ON i.interp_id=d.interp_id WHERE d.well_id=? OR d.doc_id IN (SELECT doc_id FROM "
                + sbdb.DBTableName("WELLDOC_REF") + " WHERE well_id=?) ORDER BY d.descr";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            // Both placeholders take the same well id: the first for ownership, the second for the
            // reference subquery.
            ps.setInt(1, wellID);
            ps.setInt(2, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new WellDocument(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getString(5),
                            rs.getLong(6), rs.getString(7), rs.getInt(8), rs.getTimestamp(9)));
                }
            }
        }
        return list;
    }

    /**
     * Package-private and used by WellDocument.getTempPDF. An unknown id leaves the target file as
     * it was.
     */
    void writeContent(int docID, File to) throws SQLException, IOException {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "SELECT doc FROM " + sbdb.DBTableName("WELLDOC") + " WHERE doc_id=?")) {
            ps.setInt(1, docID);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    try (InputStream in = rs.getBinaryStream(1)) {
                        // REPLACE_EXISTING is needed because the target is the temporary file that
                        // already exists, and Files.copy would refuse it otherwise.
                        Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    public void deleteDocument(int docID) throws SQLException {
        // The reference rows go first, so no WELLDOC_REF row outlives its document.
        for (String t : new String[]{"WELLDOC_REF", "WELLDOC"}) {
            try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("DELETE FROM " + sbdb.DBTableName(t) + " WHERE doc_id=?")) {
                ps.setInt(1, docID);
                ps.executeUpdate();
            }
        }
    }

    /** The other wells a document is filed with. */
    public Set<Integer> getReferencedWellIDs(int docID) throws SQLException {
        // A set, so a well is counted once. The owning well appears only if it has a reference row
        // of its own.
        Set<Integer> ids = new HashSet<>();
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "SELECT well_id FROM " + sbdb.DBTableName("WELLDOC_REF") + " WHERE doc_id=?")) {
            ps.setInt(1, docID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        }
        return ids;
    }

    /** Replaces the other wells a document is filed with. */
    public void storeReferences(int docID, Set<Integer> wellIDs) throws SQLException {
        // Delete then insert: the new set replaces every old reference, and an empty set just
        // removes them. Nothing is committed, so the caller decides whether both steps stand.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "DELETE FROM " + sbdb.DBTableName("WELLDOC_REF") + " WHERE doc_id=?")) {
            ps.setInt(1, docID);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "INSERT INTO " + sbdb.DBTableName("WELLDOC_REF") + " (doc_id,well_id) VALUES (?,?)")) {
            // One prepared statement is reused for every well id.
            for (int id : wellIDs) {
                ps.setInt(1, docID);
                ps.setInt(2, id);
                ps.executeUpdate();
            }
        }
    }
}
