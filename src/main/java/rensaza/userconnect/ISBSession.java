package rensaza.userconnect;

import model3.SBdb;

/**
 * What a piece of work needs of the session it runs in.
 */
public interface ISBSession {

    /**
     * @return the session's database
     */
    SBdb getDB();
}
