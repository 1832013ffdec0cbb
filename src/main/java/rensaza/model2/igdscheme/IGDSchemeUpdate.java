/*
 * Validates and applies edits to a unit scheme as a process that can pause to ask the user a
 * question. setDetails supplies the edited name, parent, units and surfaces, and validate checks
 * them. process then takes one of three paths: it creates a new scheme, updates an existing scheme
 * in place on a connected database, or copies a scheme whose database is not connected into sbdb
 * as a new scheme. postProcess, for connected existing schemes, offers to link informal interval
 * terms and applies the archive flag. Each question is raised through addProcessMessage and the
 * method returns early; on a later pass, the recorded response for that step decides whether to go
 * on.
 */
package rensaza.model2.igdscheme;

import com.stratadata.model3.Discipline;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jsbchart.core.ChartManager;

import rensaza.userconnect.SbugsSession;

import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.SBdb;
import model3.Surface;

import org.apache.commons.lang3.StringUtils;

import util.InvalidFieldException;
import util.SBException;
import util.process.ModelProcess;
import util.process.ProcessMessage;
import util.process.SbugsProcess;
import util.process.SbugsProcessStep;

public class IGDSchemeUpdate extends SbugsProcess<IGDSchemeUpdate.IGDSchemeUpdateStep> {

    /**
     * Steps at which processing can stop for a user answer; each one is tied to a single question
     * asked in updateExistingScheme or linkInformalTerms.
     */
    public enum IGDSchemeUpdateStep implements SbugsProcessStep {
        UNLINK_DELETED_INTERVALS, DELETE_CORRLINES, LINK_INFORMAL
    }

    /**
     * Scheme type code; it decides which fields validate requires, e.g. type 10 needs a sequence
     * type and also has its surfaces checked.
     */
    private final int igdType;
    /**
     * Scheme being edited, or null when a new scheme is to be created.
     */
    private final IGDScheme scheme;
    private final SBdb sbdb;
    private final ChartManager chartManager;
    private String schemeName;
    private Discipline disc;
    private IGDScheme.SequenceType sqType;
    private IGDScheme parentScheme;
    /**
     * Set in validate to the parent's ID, or 0 when no parent is set; passed to every IGDScheme
     * constructor and update call here.
     */
    private int parentID;
    private boolean archive;
    private List<IGDUnitBase.Builder> units;
    private List<Surface.Builder> surfaces;

    /**
     * Existing units and surfaces that no builder refers to by original ID; they are filled once,
     * before the correlation-line question, and kept across passes so a later pass can still
     * delete their correlation lines.
     */
    private final List<IGDUnitBase> deletedUnits = new LinkedList<IGDUnitBase>();
    private final List<Surface> deletedSurfaces = new LinkedList<Surface>();
    /**
     * Null until the first linkInformalTerms call fills it, so later passes reuse the same list
     * and count instead of querying again.
     */
    private List<IGDScheme.UnlinkedInterval> unlinkedIntervals;
    private int nUnlinkedIntervalOccurrences;

    /**
     * Set only when a new scheme is created, by addNewScheme or copyWorkspaceSchemeToDatabase.
     */
    private IGDScheme schemeAdded; // if added

    public IGDSchemeUpdate(int igdType, IGDScheme scheme) {
        this.igdType = igdType;
        this.scheme = scheme;
        this.sbdb = SbugsSession.getDb();
        this.chartManager = SbugsSession.getSession().getChartManager();
    }

    public void setDetails(String schemeName, IGDScheme parentScheme, Discipline disc, IGDScheme.SequenceType sqType,
            List<IGDUnitBase.Builder> units, List<Surface.Builder> surfaces, boolean archive) {
        // A blank or whitespace-only name becomes null here, so validate rejects it.
        this.schemeName = StringUtils.trimToNull(schemeName);
        this.parentScheme = parentScheme;
        this.disc = disc;
        this.sqType = sqType;
        this.units = units;
        this.surfaces = surfaces;
        this.archive = archive;
    }

    /**
     * Checks run in order and the first failure throws; e.g. with type 4 and no discipline, the
     * discipline message is thrown before any unit is checked. A parent is required unless the
     * type is 2 or 3.
     */
    protected boolean validate() throws InvalidFieldException, SQLException, SBException {

        if (schemeName == null) {
            throw new InvalidFieldException("You must choose a scheme name.");
        }
        if (igdType == 4 && disc == null) {
            throw new InvalidFieldException("You must select a discipline.");
        }
        if (igdType == 10 && sqType == null) {
            throw new InvalidFieldException("You must select a sequence scheme type.");
        }

        if (parentScheme == null && igdType != 3 && igdType != 2) {
            throw new InvalidFieldException("You must link to a chronostratigraphy scheme.");
        }
        parentID = parentScheme != null ? parentScheme.getID() : 0;

        IGDScheme.checkSchemeUnits(units);

        if (scheme != null) { // existing
            scheme.checkChildSchemes(units);
        }

        if (igdType == 10) {
            IGDScheme.checkSchemeSurfaces(surfaces);
        }

        // The match is compared by reference, so only the scheme being edited may already carry
        // this name and type.
        IGDScheme existingScheme = sbdb.getIGDScheme(schemeName, igdType);
        if (existingScheme != null && existingScheme != scheme) {
            throw new InvalidFieldException("A Scheme of this name already exists in database.");
        }

        return true;
    }

    /**
     * Only the update path can return false, and then nothing is committed until a later pass.
     */
    protected void process() throws SQLException, SBException {
        boolean completed;

        if (scheme == null) {
            addNewScheme();
            completed = true;
        }
        else if (scheme.getDatabase().isConnected()) {
            completed = updateExistingScheme();
        }
        else {
            copyWorkspaceSchemeToDatabase();
            completed = true;
        }

        if (!completed) {
            return;
        }

        // Commit happens only once the chosen path completes; observers are notified and the new
        // scheme is registered only after it.
        sbdb.commit();

        if (scheme != null) {
            scheme.notifyObservers();
        }
        if (schemeAdded != null) {
            sbdb.addIGDScheme(schemeAdded);
        }
    }

    @Override
    protected void postProcess() throws SQLException, SBException {
        // Runs only for existing schemes on a connected database; a pending informal-link question
        // returns before the archive change, the commit and super.postProcess.
        if (scheme != null && scheme.getDatabase().isConnected()) {
            boolean completed = linkInformalTerms();
            if (!completed) {
                return;
            }

            if (archive != scheme.isArchived()) {
                scheme.setArchived(archive);
            }

            sbdb.commit();
        }

        super.postProcess();
    }

    // builders and model objects are stored in database on commit
    private void addNewScheme() throws SQLException, SBException {

        // Details are stored first, and update is called only when at least one of the unit or
        // surface lists is non-empty.
        schemeAdded = new IGDScheme(sbdb, igdType, schemeName, "", disc, sqType, parentID);
        schemeAdded.storeDetails();

        if (!units.isEmpty() || !surfaces.isEmpty()) {
            schemeAdded.update(units, surfaces, schemeName, "", disc, sqType, parentID);
        }
    }

    // builders and model objects are stored in database on commit
    private boolean updateExistingScheme() throws SQLException, SBException {
        // Before an answer exists, a false result from checkDeletedUnits raises the unlink
        // question and stops. Once it is answered, anything but YES throws IllegalStateException.
        if (!hasResponse(IGDSchemeUpdateStep.UNLINK_DELETED_INTERVALS)) {
            if (!scheme.checkDeletedUnits(units)) {
                String msg = "Deleted units are linked to intervals in wells.\n"
                        + "Do you want to continue, and unlink these intervals?";
                addProcessMessage(msg, "Deleted Units", IGDSchemeUpdateStep.UNLINK_DELETED_INTERVALS);
                return false; // don't continue
            }
        } else {
            if (getResponse(IGDSchemeUpdateStep.UNLINK_DELETED_INTERVALS) != ProcessMessage.Response.YES) {
                throw new IllegalStateException("Avoiding scheme update");
            }
        }
        
        // A unit or surface counts as deleted when no builder's getOriginalID equals its ID; e.g.
        // existing units 5, 6 and 7 with builders originally 5 and 7 leave unit 6 deleted.
        // Surfaces are compared only for type 10.
        if (!hasResponse(IGDSchemeUpdateStep.DELETE_CORRLINES)) {
            // check for correlation lines that need to be deleted
            for (IGDUnitBase existing : scheme.getUnitBases()) {
                boolean deleted = true;
                for (IGDUnitBase.Builder unitBuilder : units) {
                    if (unitBuilder.getOriginalID() == existing.getUnitID()) {
                        deleted = false;
                        break;
                    }
                }
                if (deleted) {
                    deletedUnits.add(existing);
                }
            }
            if (scheme.getIGDType() == 10) {
                for (Surface existing : scheme.getSurfaces()) {
                    boolean deleted = true;
                    for (Surface.Builder surfaceBuilder : surfaces) {
                        if (surfaceBuilder.getOriginalID() == existing.getSurfaceID()) {
                            deleted = false;
                            break;
                        }
                    }
                    if (deleted) {
                        deletedSurfaces.add(existing);
                    }
                }
            }

            // The question lists the what text of each chart usage; with no usages the code goes
            // straight on without asking.
            if (!deletedUnits.isEmpty() || !deletedSurfaces.isEmpty()) {
                List<ChartManager.ChartOcc> chartOccs = new LinkedList<ChartManager.ChartOcc>();
                if (!deletedUnits.isEmpty()) {
                    chartOccs.addAll(chartManager.getIGDUnitUsages(deletedUnits));
                }
                if (!deletedSurfaces.isEmpty()) {
                    chartOccs.addAll(chartManager.getSurfaceUsages(deletedSurfaces));
                }
                if (chartOccs.size() > 0) {
                    String msg = "Deleted units or surfaces are linked to chart correlation templates:\n";
                    for (ChartManager.ChartOcc occ : chartOccs) {
                        msg = msg + "\n" + occ.what;
                    }
                    msg = msg + "\n\nCorrelation lines referencing deleted units or surfaces will be deleted."
                            + " Do you want to continue?";
                    addProcessMessage(msg, "Deleted Units", IGDSchemeUpdateStep.DELETE_CORRLINES);
                    return false; // don't continue
                }
            }
        } else {
            if (getResponse(IGDSchemeUpdateStep.DELETE_CORRLINES) != ProcessMessage.Response.YES) {
                throw new IllegalStateException("Avoiding scheme update");
            }
        }

        // delete correlation lines that are linked to deleted units or surfaces
        ModelProcess deleteUnitCorrelationLinesProcess =
                chartManager.deleteCorrelationLinesLinkedToUnits(deletedUnits);
        // Correlation lines are removed from the database before scheme.update and from the
        // in-memory model after it. Both processes run on every completed pass, with whatever the
        // deleted lists hold.
        deleteUnitCorrelationLinesProcess.doDatabaseProcess();

        ModelProcess deleteSurfaceCorrelationLinesProcess =
                chartManager.deleteCorrelationLinesLinkedToSurfaces(deletedSurfaces);
        deleteSurfaceCorrelationLinesProcess.doDatabaseProcess();

        scheme.update(units, surfaces, schemeName, "", disc, sqType, parentID);

        deleteUnitCorrelationLinesProcess.doModelProcess();
        deleteSurfaceCorrelationLinesProcess.doModelProcess();

        return true; // complete
    }

    private void copyWorkspaceSchemeToDatabase() throws SQLException, SBException {
        schemeAdded = new IGDScheme(sbdb, igdType, schemeName, "", disc, sqType, parentID);
        schemeAdded.storeDetails();

        // units added must be hier sorted
        Collections.sort(units, new IGDScheme.UnitHierComparator());
        try {
            // Each builder is added in sorted order. Afterwards, every other IGDUnit.Builder whose
            // u_age_ref or l_age_ref is this same builder object is repointed to the stored unit;
            // e.g. once A is added, a B whose l_age_ref was A's builder now points at A's stored
            // unit.
            for (IGDUnitBase.Builder wsUnit : units) {
                IGDUnitBase addedUnit = schemeAdded.addUnit(wsUnit);

                // builders are using equality by reference!
                // workspace units may be linked to a child unit that has NOT been added yet
                
                // so loop through added units again, replacing any builder references
                // with an added unit object
                for (IGDUnitBase.Builder otherUnit : units) {
                    // Only IGDUnit.Builder carries the age references; the builder just added and
                    // other builder kinds are skipped.
                    if (otherUnit == wsUnit || !(otherUnit instanceof IGDUnit.Builder)) {
                        continue;
                    }
                    if (((IGDUnit.Builder) otherUnit).u_age_ref == wsUnit) {
                        ((IGDUnit.Builder) otherUnit).u_age_ref = addedUnit;
                    }
                    if (((IGDUnit.Builder) otherUnit).l_age_ref == wsUnit) {
                        ((IGDUnit.Builder) otherUnit).l_age_ref = addedUnit;
                    }
                }
            }

            // Surfaces are copied only when the new scheme is a sequence scheme.
            if (schemeAdded.isSequence()) {
                for (Surface.Builder wsSurf : surfaces) {
                    schemeAdded.addSurface(wsSurf);
                }
            }
        }
        catch (InvalidFieldException e) {
            // An InvalidFieldException from adding is wrapped in an unchecked exception, so it
            // does not reach the caller as a field error.
            throw new RuntimeException("Unexpected error adding units/surfaces", e);
        }
    }

    /**
     * Returns false after asking the question. Returns true when there is nothing to ask or an
     * answer exists, and links every cached interval only when the answer is YES.
     */
    private boolean linkInformalTerms() throws SQLException {
        if (unlinkedIntervals == null) {
            List<IGDScheme.UnlinkedInterval> list = scheme.getUnlinkedIntervals();
            unlinkedIntervals = new LinkedList<>();
            nUnlinkedIntervalOccurrences = 0;
            for (IGDScheme.UnlinkedInterval interval : list) {
                // Only intervals with a matching unit are kept; e.g. kept intervals with 3 and 5
                // occurrences give "link 2 units to 8 occurrence(s)".
                if (interval.getMatchingUnitID() != null) {
                    unlinkedIntervals.add(interval);
                    nUnlinkedIntervalOccurrences += interval.getOccs();
                }
            }
        }

        if (!hasResponse(IGDSchemeUpdateStep.LINK_INFORMAL) && !unlinkedIntervals.isEmpty()) {
            String msg = "Do you want to link " + unlinkedIntervals.size() + " units to "
                    + nUnlinkedIntervalOccurrences
                    + " occurrence(s) of informal terms in the well database?";

            addProcessMessage(msg, "Link Informal Intervals", IGDSchemeUpdateStep.LINK_INFORMAL);
            return false; // don't commit yet
        }
        
        if (getResponse(IGDSchemeUpdateStep.LINK_INFORMAL) == ProcessMessage.Response.YES) {
            for (IGDScheme.UnlinkedInterval interval : unlinkedIntervals) {
                scheme.linkInformal(interval);
            }
        }
        
        return true; // proceed to commit phase
    }

    /**
     * Null unless process created a new scheme.
     */
    public IGDScheme getSchemeAdded() {
        return schemeAdded;
    }

}
