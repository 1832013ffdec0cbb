package com.stratadata.model3.ws;

import model3.SBdb;

/**
 * A workspace read from a taxon dictionary/synonymy file: an SBdb without a connection, whose
 * taxa, genera, synonyms and users are held in memory and reached through its services.
 */
public class Workspace extends SBdb {

    public Workspace() {
        super();
    }
}
