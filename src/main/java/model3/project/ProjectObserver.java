package model3.project;

/**
 * Told when the well lists of a project change.
 */
public interface ProjectObserver {

    /**
     * Called by Project.fireWellListsChanged with the project whose lists changed.
     */
    void projectWellListsChanged(Project project);
}
