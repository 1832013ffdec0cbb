package model3;

/**
 * Base layer of SBdb: the connection, the database type, commit/rollback, table names,
 * the logged-in user, projects, well lists and database preferences.
 */
public abstract class SBdbConnectionPart {

    protected SBdbConnectionPart() {
    }

    protected SBdbConnectionPart(SBdb other) {
    }
}
