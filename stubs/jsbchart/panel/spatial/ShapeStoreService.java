// Stand-in for the chart engine (jsbchart): reads and writes the database's shape stores (table SHAPESTORE).
package jsbchart.panel.spatial;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import model3.SBdb;

public class ShapeStoreService {

    private final SBdb sbdb;

    public ShapeStoreService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /** All stored shape stores, by name. */
    public List<SBShapeStore> getShapeStores() {
        List<SBShapeStore> l = new ArrayList<>();
        String sql = "SELECT id, store_type, name, url, lon_first FROM " + sbdb.DBTableName("SHAPESTORE") + " ORDER BY name";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                l.add(new SBShapeStore(rs.getInt(1), SBShapeStore.StoreType.valueOf(rs.getString(2)), rs.getString(3),
                        rs.getString(4), rs.getBoolean(5)));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Shape stores not read", e);
        }
        return l;
    }

    /** Reads a store's stored values again into a fresh object (for one given by ID only). */
    public SBShapeStore initShapeStore(SBShapeStore store) throws SBShapeFileException {
        for (SBShapeStore s : getShapeStores()) {
            if (s.getID() == store.getID()) {
                return s;
            }
        }
        return store;
    }

    /** Stores a new shape store; it is returned with its ID. */
    public SBShapeStore storeShapeStore(SBShapeStore store) {
        String sql = "INSERT INTO " + sbdb.DBTableName("SHAPESTORE") + " (store_type, name, url, lon_first) VALUES (?,?,?,?)";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, store.getStoreType().name());
            ps.setString(2, store.getName());
            ps.setString(3, store.getUrl());
            ps.setBoolean(4, store.isLongitudeFirst());
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                store.setID(keys.getInt(1));
            }
            sbdb.commit();
        } catch (SQLException e) {
            sbdb.doRollback();
            throw new IllegalStateException("Shape store not stored", e);
        }
        return store;
    }

    /** Writes new values over a stored shape store; the new object is returned with the old one's ID. */
    public SBShapeStore updateShapeStore(SBShapeStore old, SBShapeStore updated) {
        String sql = "UPDATE " + sbdb.DBTableName("SHAPESTORE") + " SET store_type=?, name=?, url=?, lon_first=? WHERE id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setString(1, updated.getStoreType().name());
            ps.setString(2, updated.getName());
            ps.setString(3, updated.getUrl());
            ps.setBoolean(4, updated.isLongitudeFirst());
            ps.setInt(5, old.getID());
            ps.executeUpdate();
            sbdb.commit();
        } catch (SQLException e) {
            sbdb.doRollback();
            throw new IllegalStateException("Shape store not updated", e);
        }
        updated.setID(old.getID());
        return updated;
    }

    public void deleteShapeStore(SBShapeStore store) {
        String sql = "DELETE FROM " + sbdb.DBTableName("SHAPESTORE") + " WHERE id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, store.getID());
            ps.executeUpdate();
            sbdb.commit();
        } catch (SQLException e) {
            sbdb.doRollback();
            throw new IllegalStateException("Shape store not deleted", e);
        }
    }
}
