/*
 * Reads and writes taxon image sets with SQL on the taxa connection of SBdb. getImages and
 * getTaxonImageSet look first in TAXONIMAGE for sets of the taxon itself, then in TAXONOCC for
 * occurrence sets, which occurrenceImage turns into OccurrenceImage objects with their well,
 * sample and analysis resolved. A map filled by preLoadTypeImageCache answers getTypeImageSetID
 * without queries until addTaxonImageSet or removeTaxonImageSet drops it. SQLExceptions leave as
 * SuppressedSQLException.withoutRollback, and listeners run only when a caller invokes
 * notifyListeners.
 */
package com.stratadata.model3.image;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Well;
import model3.exception.SuppressedSQLException;
import util.SBException;

/**
 * The taxon image service of a database: image sets attached to taxa (TAXONIMAGE, IS_TYPE marks
 * the type set) and the image sets of occurrences (TAXONOCC.IMAGE_SET_ID).
 */
public class TaxonImageServiceDbImpl implements TaxonImageService {

    private static final Logger LOGGER = Logger.getLogger(TaxonImageServiceDbImpl.class.getName());

    private final SBdb sbdb;
    /**
     * A copy-on-write list lets notifyListeners iterate while a listener registers another,
     * without a ConcurrentModificationException.
     */
    private final List<TaxonImageListener> listeners = new CopyOnWriteArrayList<>();
    /** Type image set ID by taxon, when preloaded. */
    private Map<Integer, Integer> typeCache;

    public TaxonImageServiceDbImpl(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /**
     * Each call prepares a new statement, which every caller closes with try-with-resources.
     */
    private PreparedStatement prepare(String sql) throws SQLException {
        return sbdb.getTaxaConnection().prepareStatement(sql);
    }

    @Override
    public void addListener(TaxonImageListener listener) {
        // contains goes by the listener's equals, so a listener registered twice is still called
        // once per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void notifyListeners(int specID) {
        for (TaxonImageListener l : listeners) {
            l.imagesForTaxonUpdated(specID);
        }
    }

    @Override
    public List<TaxonImageSet> getImages(int specID) {
        List<TaxonImageSet> list = new ArrayList<>();
        try {
            // is_type DESC puts the type set first, then the rest by ID; rows (5,false), (3,true),
            // (7,false) come out as 3, 5, 7.
            try (PreparedStatement ps = prepare("SELECT image_set_id, is_type FROM " + sbdb.DBTableName("TAXONIMAGE")
                    + " WHERE spec_id=? ORDER BY is_type DESC, image_set_id")) {
                ps.setInt(1, specID);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        list.add(new TaxonImageSet(rs.getInt(1), specID, rs.getBoolean(2)));
                    }
                }
            }
            // image_set_id>0 skips occurrences stored without a positive set ID.
            try (PreparedStatement ps = prepare("SELECT image_set_id, well_id, samp_id, analy_id FROM " + sbdb.DBTableName("TAXONOCC")
                    + " WHERE spec_id=? AND image_set_id>0 ORDER BY well_id, occ_id")) {
                ps.setInt(1, specID);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // Each occurrence row costs a well lookup and a loadAnalyses call inside
                        // occurrenceImage.
                        list.add(occurrenceImage(rs.getInt(1), specID, rs.getInt(2), rs.getInt(3), rs.getInt(4)));
                    }
                }
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return list;
    }

    /** The image set of an occurrence, with its well, sample and analysis. */
    private OccurrenceImage occurrenceImage(int imageSetID, int specID, int wellID, int sampID, int analyID) throws SQLException {
        Well well;
        try {
            well = sbdb.getWell(wellID);
        } catch (SBException e) {
            // a well the user may not open: the set is listed without it
            LOGGER.log(Level.INFO, "Well " + wellID + " of image set " + imageSetID + " not available", e);
            well = null;
        }
        Sample sample = null;
        Smpdtl smpdtl = null;
        if (well != null) {
            well.loadAnalyses();
            // Neither loop stops at a match, so when several samples share sampID, or several
            // Smpdtls share analyID, the last one wins; with no match the field stays null and the
            // set is still returned.
            for (Sample s : well.getSamples()) {
                if (s.getSampID() == sampID) {
                    sample = s;
                    for (Smpdtl d : s.getSmpdtls()) {
                        if (d.getAnalyID() == analyID) {
                            smpdtl = d;
                        }
                    }
                }
            }
        }
        // Occurrence sets are built with type false.
        return new OccurrenceImage(imageSetID, specID, well, sample, smpdtl, false);
    }

    @Override
    public TaxonImageSet getTaxonImageSet(int imageSetID) {
        try {
            // TAXONIMAGE is asked first, so an ID found in both tables comes back as the taxon's
            // own set; only the first row is used.
            try (PreparedStatement ps = prepare("SELECT spec_id, is_type FROM " + sbdb.DBTableName("TAXONIMAGE") + " WHERE image_set_id=?")) {
                ps.setInt(1, imageSetID);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return new TaxonImageSet(imageSetID, rs.getInt(1), rs.getBoolean(2));
                    }
                }
            }
            // Only the first matching occurrence row is used.
            try (PreparedStatement ps = prepare("SELECT spec_id, well_id, samp_id, analy_id FROM " + sbdb.DBTableName("TAXONOCC")
                    + " WHERE image_set_id=?")) {
                ps.setInt(1, imageSetID);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return occurrenceImage(imageSetID, rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4));
                    }
                }
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        // Null when neither table holds the ID.
        return null;
    }

    @Override
    public int getTypeImageSetID(int specID) {
        // With the map loaded no query runs; a taxon missing from it gives 0.
        if (typeCache != null) {
            return typeCache.getOrDefault(specID, 0);
        }
        // When several rows of the taxon are marked type, ORDER BY makes the smallest ID win.
        try (PreparedStatement ps = prepare("SELECT image_set_id FROM " + sbdb.DBTableName("TAXONIMAGE")
                + " WHERE spec_id=? AND is_type=TRUE ORDER BY image_set_id")) {
            ps.setInt(1, specID);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    @Override
    public boolean hasTypeImage(int specID) {
        // Only a positive ID counts, so 0 and negative IDs both mean no type image.
        return getTypeImageSetID(specID) > 0;
    }

    @Override
    public void addTaxonImageSet(int specID, TaxonImageSet imageSet) {
        try {
            // Every row of the taxon is set to FALSE before the merge, so after this call the new
            // set is the only one the taxon has marked as type.
            if (imageSet.isType()) {
                clearType(specID);
            }
            // MERGE keyed on (spec_id, image_set_id) updates is_type of an existing link instead
            // of adding a second row.
            try (PreparedStatement ps = prepare("MERGE INTO " + sbdb.DBTableName("TAXONIMAGE")
                    + " (spec_id, image_set_id, is_type) KEY (spec_id, image_set_id) VALUES (?,?,?)")) {
                ps.setInt(1, specID);
                ps.setInt(2, imageSet.getImageSetID());
                ps.setBoolean(3, imageSet.isType());
                ps.executeUpdate();
            }
            // The commit comes after both the clearing and the merge.
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        // Reached only when no exception was thrown; the next getTypeImageSetID then queries
        // again.
        typeCache = null;
    }

    private void clearType(int specID) throws SQLException {
        try (PreparedStatement ps = prepare("UPDATE " + sbdb.DBTableName("TAXONIMAGE") + " SET is_type=FALSE WHERE spec_id=?")) {
            ps.setInt(1, specID);
            ps.executeUpdate();
        }
    }

    @Override
    public void setTaxonImageSetType(int specID, TaxonImageSet imageSet, boolean isType) {
        // The flag is set on the object first because addTaxonImageSet reads isType to decide
        // whether to clear others and what to store.
        imageSet.setType(isType);
        addTaxonImageSet(specID, imageSet);
        try {
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    @Override
    public void preLoadTypeImageCache() {
        Map<Integer, Integer> map = new HashMap<>();
        // No ORDER BY here; putIfAbsent keeps whichever row of a taxon is read first.
        try (PreparedStatement ps = prepare("SELECT spec_id, image_set_id FROM " + sbdb.DBTableName("TAXONIMAGE") + " WHERE is_type=TRUE");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                map.putIfAbsent(rs.getInt(1), rs.getInt(2));
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        // Assigned only after the whole read, so a failing query leaves the previous map in place.
        typeCache = map;
    }

    /** Removes the set from taxon specID (and deletes the set). */
    public void removeTaxonImageSet(int specID, TaxonImageSet imageSet) {
        // Deletes the TAXONIMAGE row linking the set to taxon specID.
        try (PreparedStatement ps = prepare("DELETE FROM " + sbdb.DBTableName("TAXONIMAGE") + " WHERE spec_id=? AND image_set_id=?")) {
            ps.setInt(1, specID);
            ps.setInt(2, imageSet.getImageSetID());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        typeCache = null;
    }
}
