/*
 * Reads and adds species-type rows through the taxa connection. The three lookups share one helper
 * that appends a WHERE or ORDER BY suffix to a fixed SELECT and binds its arguments in order.
 * Adding a row returns it with the key the database assigned and then runs every registered
 * listener. SQL errors leave as SuppressedSQLException without rollback.
 */
package com.stratadata.model3.well.analysis;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import model3.SBdb;
import model3.exception.SuppressedSQLException;

/** The species types of a database (SPECIESTYPE). Listeners run when the list changes. */
public class SpeciesTypeService {

    private final SBdb sbdb;
    /**
     * Each run of the listeners walks a snapshot, so adding a listener while they run neither
     * fails nor affects that run.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public SpeciesTypeService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    /**
     * The suffix must start with a space, e.g. " WHERE spectype_id=?", since it is appended
     * directly to the table name; args fill its placeholders in order.
     */
    private List<SpeciesType> query(String where, Object... args) throws SuppressedSQLException {
        List<SpeciesType> list = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT spectype_id, description FROM "
                + sbdb.DBTableName("SPECIESTYPE") + where)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new SpeciesType(rs.getInt(1), rs.getString(2)));
                }
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return list;
    }

    public List<SpeciesType> getAllSpeciesTypes() throws SuppressedSQLException {
        return query(" ORDER BY spectype_id");
    }

    public Optional<SpeciesType> getSpeciesType(Integer specTypeID) throws SuppressedSQLException {
        // A null ID means no species type and is answered without a query.
        if (specTypeID == null) {
            return Optional.empty();
        }
        return query(" WHERE spectype_id=?", specTypeID).stream().findFirst();
    }

    public Optional<SpeciesType> findSpeciesType(String description) throws SuppressedSQLException {
        // If several rows share the description, the first row the database returns is taken.
        return query(" WHERE description=?", description).stream().findFirst();
    }

    /** Stores a new species type and tells the listeners. */
    public SpeciesType addSpeciesType(String description) throws SuppressedSQLException {
        // RETURN_GENERATED_KEYS makes the driver hand back the ID the database assigns, since the
        // insert supplies only the description.
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("INSERT INTO " + sbdb.DBTableName("SPECIESTYPE")
                + " (description) VALUES (?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, description);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                SpeciesType st = new SpeciesType(rs.getInt(1), description);
                // Listeners run only after the row is stored and its key read, so a listener that
                // queries the list sees the new type.
                listeners.forEach(Runnable::run);
                return st;
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }
}
