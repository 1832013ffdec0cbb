/*
 * Reads, adds, updates and deletes the WSSERVERS rows of the open database. Each row is turned
 * into a WebServiceDescription by read, and set fills parameters 1 to 7 in the same column order
 * for both inserts and updates. Reads give an empty list or empty Optional when the database is
 * not connected, and wrap SQL errors without rollback. Writes commit on success; on failure they
 * roll back and rethrow the error wrapped as rolled back.
 */
package com.stratadata.model3.external;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import model3.SBdb;
import model3.exception.SuppressedSQLException;

/**
 * Reads and writes the web service servers of a database (table WSSERVERS). Changes are
 * committed.
 */
public class WebServiceDescriptionService {

    private final SBdb sbdb;

    public WebServiceDescriptionService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    private WebServiceDescription read(ResultSet rs) throws SQLException {
        // ws_type must hold a WebServiceType constant name, as set writes it; any other text makes
        // valueOf throw IllegalArgumentException.
        return new WebServiceDescription(rs.getInt("server_id"), WebServiceType.valueOf(rs.getString("ws_type")),
                rs.getString("name"), rs.getString("url"), rs.getBoolean("credentials"), rs.getString("authority"),
                rs.getString("scope"), rs.getString("client_id"));
    }

    /** @return the servers of a kind, in name order */
    public List<WebServiceDescription> getServiceDescriptions(WebServiceType type) {
        List<WebServiceDescription> list = new ArrayList<>();
        if (!sbdb.isConnected()) {
            return list;
        }
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("SELECT * FROM " + sbdb.DBTableName("WSSERVERS")
                + " WHERE ws_type=? ORDER BY name")) {
            // The enum constant name is stored, e.g. "WITSML".
            ps.setString(1, type.name());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(read(rs));
                }
            }
        } catch (SQLException ex) {
            throw SuppressedSQLException.withoutRollback(ex);
        }
        return list;
    }

    public Optional<WebServiceDescription> getServiceDescription(int id) {
        if (!sbdb.isConnected()) {
            return Optional.empty();
        }
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("SELECT * FROM " + sbdb.DBTableName("WSSERVERS")
                + " WHERE server_id=?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // server_id is matched exactly, so only the first row, if any, is turned into a
                // description.
                return rs.next() ? Optional.of(read(rs)) : Optional.empty();
            }
        } catch (SQLException ex) {
            throw SuppressedSQLException.withoutRollback(ex);
        }
    }

    /** @return the stored description, with its new id */
    public WebServiceDescription addServiceDescription(WebServiceDescription d) {
        // RETURN_GENERATED_KEYS lets the server_id the database assigns be read back; the ID held
        // in d is never written.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("INSERT INTO " + sbdb.DBTableName("WSSERVERS")
                + " (ws_type, name, url, credentials, authority, scope, client_id) VALUES (?,?,?,?,?,?,?)",
                Statement.RETURN_GENERATED_KEYS)) {
            set(ps, d);
            ps.executeUpdate();
            int id;
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // The first column of the first generated-key row is taken as the new id.
                rs.next();
                id = rs.getInt(1);
            }
            // Committed before returning; if any step above fails, the catch rolls the insert
            // back.
            sbdb.commit();
            // The record is immutable, so a copy carrying the new id is returned while d keeps its
            // old one (e.g. 0).
            return new WebServiceDescription(id, d.type(), d.name(), d.URL(), d.requiresCredentials(), d.authority(),
                    d.scope(), d.clientID());
        } catch (SQLException ex) {
            sbdb.doRollback();
            throw SuppressedSQLException.withRollback(ex);
        }
    }

    public void updateServiceDescription(int id, WebServiceDescription d) {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("UPDATE " + sbdb.DBTableName("WSSERVERS")
                + " SET ws_type=?, name=?, url=?, credentials=?, authority=?, scope=?, client_id=? WHERE server_id=?")) {
            set(ps, d);
            // Parameter 8 is the key, after the seven column values written by set; an id with no
            // row updates nothing and raises no error.
            ps.setInt(8, id);
            ps.executeUpdate();
            sbdb.commit();
        } catch (SQLException ex) {
            sbdb.doRollback();
            throw SuppressedSQLException.withRollback(ex);
        }
    }

    public void deleteServiceDescription(int id) {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("DELETE FROM " + sbdb.DBTableName("WSSERVERS")
                + " WHERE server_id=?")) {
            ps.setInt(1, id);
            // An unknown id deletes no row and the commit still runs.
            ps.executeUpdate();
            sbdb.commit();
        } catch (SQLException ex) {
            sbdb.doRollback();
            throw SuppressedSQLException.withRollback(ex);
        }
    }

    /**
     * The parameter order must match the column lists of both the INSERT and the UPDATE statement.
     */
    private static void set(PreparedStatement ps, WebServiceDescription d) throws SQLException {
        ps.setString(1, d.type().name());
        ps.setString(2, d.name());
        ps.setString(3, d.URL());
        ps.setBoolean(4, d.requiresCredentials());
        ps.setString(5, d.authority());
        ps.setString(6, d.scope());
        ps.setString(7, d.clientID());
    }
}
