package rensaza.overlay;

import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.sql.SQLException;

import javax.swing.undo.UndoableEditSupport;

import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;

import util.SBException;

/**
 * Applies count and abundance edits for one well and sample detail. Each edit is posted to the
 * undo support, committed, and then observers are notified.
 */
public class TaxonCountManager {

    private Well well;
    private Smpdtl smpdtl;
    private final SBdb db;
    private UndoableEditSupport undoSupport = new UndoableEditSupport();

    public TaxonCountManager(SBdb db, Well w, Smpdtl d) {
        this.db = db;
        this.well = w;
        this.smpdtl = d;
    }

    public UndoableEditSupport getUndoSupport() {
        return undoSupport;
    }

    /**
     * Replaces the target only by reference. The undo support is kept across changes.
     */
    public void setSmpdtl(Well w, Smpdtl d) {
        if (w != well) {

            well = w;
        }
        if (d != smpdtl) {

            smpdtl = d;
        }
    }

    /**
     * Insert or increment the taxon quantitative count. If there is no TaxonOcc entry yet, one is inserted with the
     * amount in the given size field; otherwise the size field is incremented. Each change is posted to the undo
     * support.
     *
     * @param taxon the taxon whose quantitative count is modified
     * @param sizeFactor the field to modify
     * @param amount the amount to add to the field - can be negative and if making the field negative, the field
     * will be set to 0 instead.
     * @param situation the taxon situation
     * @param isDoubted true if and only if the fss question flag is to be set
     * @param isMarker true if and only if the fss marker flag is to be set on a newly inserted occurrence
     * @throws SBException
     * @throws java.sql.SQLException
     */
    public void addQuantitativeCount(Taxon taxon, SizeFactor sizeFactor, int amount, Situation situation,
            boolean isDoubted, boolean isMarker)
            throws SBException, SQLException {
        // The lookup key is taxon, situation, a flag of '?' when doubted or 'P' otherwise, and 0.
        // Doubted and plain occurrences of the same taxon are counted separately.
        TaxonOcc occ = smpdtl.getFss(taxon, situation, (isDoubted) ? '?' : 'P', 0);
        if (occ == null) {
            // A negative amount cannot go below 0, so nothing is inserted for it.
            if (amount < 0) {
                return; // there is no count to decrement
            }
            insertOccurrence(taxon, sizeFactor, amount, situation, isDoubted, isMarker);
        } else { // The taxon fss is inside the count
            if (getSizeCount(occ, sizeFactor) + amount < 0) {
                // Clamps so the field cannot go below 0. For example, medium 3 and amount -5 gives
                // amount -3, which leaves medium at 0.
                amount = -1 * getSizeCount(occ, sizeFactor); // amount in this sizeFactor's field will be 0 after the increment
            }
            if (amount == 0) {
                return; // there is no sufficient count to decrement
            }
            incrememntCount(occ, sizeFactor, amount);
        }
    }

    private void incrememntCount(TaxonOcc occ, SizeFactor sizeFactor, int amount) throws SQLException, SBException {

        // Field numbers: coarse 1, medium 2, fine 3. This must stay consistent with
        // getSizeFactorNumber.
        undoSupport.postEdit(smpdtl.incrementOcc(well.getWellID(), smpdtl.getSample().getSampID(),
                occ, getSizeFactorNumber(sizeFactor), amount, true));
        db.commit();
        smpdtl.notifyObservers();
    }

    private void insertOccurrence(Taxon taxon, SizeFactor sizeFactor, int amount, Situation situation,
            boolean isDoubted, boolean isMarker) throws SBException, SQLException {
        // The count arguments are in the order coarse, medium, fine.
        undoSupport.postEdit(smpdtl.insertOccurrence(new TaxonOcc.Builder(db, taxon, situation, isDoubted, 0).
                marker(isMarker).count((sizeFactor == SizeFactor.COARSE) ? amount : 0,
                        (sizeFactor == SizeFactor.MEDIUM) ? amount : 0,
                        (sizeFactor == SizeFactor.FINE) ? amount : 0), well.getWellID()));
        db.commit();
        smpdtl.notifyObservers();
    }

    /**
     * Set the subjective abundance value of a situation, but only if it does not have a quantitative count entry
     * where using so would be ambiguous. Nothing is done when the header has no abundance scheme, or the well cannot
     * be written.
     *
     * @param taxon the taxon
     * @param situation the taxon situation
     * @param isDoubted true if and only if the fss question flag is set
     * @param isMarker true if and only if the fss marker flag is to be set on a newly inserted occurrence
     * @param isCaved not used
     * @param abundanceEntry the subjective abundance value
     * @throws SQLException
     * @throws SBException
     */
    public void setSemiQuantCount(Taxon taxon, Situation situation, boolean isDoubted, boolean isMarker,
            boolean isCaved, String abundanceEntry) throws SQLException, SBException {
        // The check runs before the lookup. A null smpdtl returns silently, and well must not be
        // null.
        if (smpdtl == null || !well.canWrite(db, null)) {

            return;
        }

        AbundanceScheme abundanceScheme;
        TaxonOcc occ = smpdtl.getFss(taxon, situation, (isDoubted) ? '?' : 'P', 0);
        abundanceScheme = db.getAbundanceSchemeService().findAbundanceScheme(smpdtl.getHeader().getAbnSchID()).orElse(null);
        if (abundanceScheme == null) {
            return;
        }
        if (occ != null) {
            // An occurrence that already has a quantitative count keeps it, and the subjective
            // abundance is left unchanged.
            if (occ.getTotalCount() > 0) {

                return;
            } else {
                undoSupport.postEdit(smpdtl.setSubjAbund(well.getWellID(), occ, abundanceEntry));

            }
        } else {
            undoSupport.postEdit(smpdtl.insertOccurrence(new TaxonOcc.Builder(db, taxon, situation, isDoubted, 0).
                    subjAbund(abundanceEntry).marker(isMarker), well.getWellID()));
        }
        // Reached only when an edit was posted. Every early return skips the commit.
        db.commit();
        smpdtl.notifyObservers();

    }

    private int getSizeCount(TaxonOcc occ, SizeFactor sizeFactor) {
        if (sizeFactor == SizeFactor.FINE) {
            return occ.getFine();
        } else if (sizeFactor == SizeFactor.COARSE) {
            return occ.getCoarse();
        } else {
            // Any value other than FINE or COARSE is treated as MEDIUM.
            return occ.getMedium();
        }
    }

    private int getSizeFactorNumber(SizeFactor sizeFactor) {
        if (sizeFactor == SizeFactor.FINE) {
            return 3;
        } else if (sizeFactor == SizeFactor.MEDIUM) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Add a marker or questionable occurrence for this taxon and situation combination, if one is not already present.
     *
     * @param t the taxon
     * @param situation the taxon situation
     * @param isDoubted true if and only if the fss question flag is set
     * @param mkr true if and only if the fss marker flag is to be set
     * @throws SBException
     * @throws java.sql.SQLException
     */
    public void addOutsideTheCountOcc(Taxon t, Situation situation, boolean isDoubted, boolean mkr)
            throws SBException, SQLException {
        if (smpdtl == null) {

            return;
        }
        TaxonOcc occ = smpdtl.getFss(t, situation, (isDoubted) ? '?' : 'P', 0);
        // An existing occurrence is not changed, not even its marker flag.
        if (occ == null) {  // Only create an occ if there is not one already at this taxon and situation
            undoSupport.postEdit(smpdtl.insertOccurrence(new TaxonOcc.Builder(db, t, situation, isDoubted, 0).
                    marker(mkr), well.getWellID()));
        }
        // Commits and notifies even when nothing was inserted.
        db.commit();
        smpdtl.notifyObservers();

    }

}
