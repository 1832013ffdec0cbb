package model3.project;

/**
 * Something that belongs to a project (or to none: project id 0 means global).
 */
public interface ProjectMember {

    /**
     * Returns 0 for a global member, otherwise the id of the owning project.
     */
    int getProjID();
}
