package com.stratadata.model3.ws.reader;

import com.stratadata.model3.ws.Workspace;

/**
 * The result of reading an import file: the workspace it filled.
 */
public interface ParsedWorkspace {

    /**
     * The workspace the import filled, available once the reader is built.
     */
    Workspace getWorkspace();
}
