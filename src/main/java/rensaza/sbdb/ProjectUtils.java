package rensaza.sbdb;

import com.stratadata.model3.project.WellListRepository;

import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import model3.SBdb;
import model3.exception.SuppressedSQLException;
import model3.project.Project;
import model3.project.WellList;

/**
 * Static helpers that fill Swing combo box models from the database.
 */
public class ProjectUtils {

    /**
     * Load projects into a combo box
     * @param sbdb
     * @param model
     * @param includeDefault true to add <none> to list
     * @throws SuppressedSQLException if db error
     */
    public static void loadProjectCombo(SBdb sbdb, DefaultComboBoxModel model, boolean includeDefault) throws SuppressedSQLException {
        if(includeDefault) {
            model.addElement("<none>");
        }
        List<Project> projects = sbdb.getProjects();
        // Sorts the returned list in place by the natural order of Project.
        Collections.sort(projects);
        for(Project p : projects) {
            model.addElement(p);
        }
    }

    /**
     * Load well lists into a combo box given a projID
     * @param wellListService
     * @param model
     * @param includeAll true to add <all> to list
     * @param projID
     * @throws SuppressedSQLException
     */
    public static void loadWellListCombo(WellListRepository<WellList> wellListService, DefaultComboBoxModel model, boolean includeAll, int projID) throws SuppressedSQLException {
        // Clears the model first, so calling this again for another project replaces the entries
        // instead of appending.
        model.removeAllElements();
        List<WellList> list = wellListService.getWellLists(projID);

        // well lists will not be listed for <all> but it will always be the first element if more than one list exists
        if(includeAll && list.size() > 1) {
            model.addElement("<all>");
        }
        for(WellList wl : list) {
            model.addElement(wl);
        }
    }

}
