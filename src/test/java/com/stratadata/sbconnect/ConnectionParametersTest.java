/*
 * Checks that connections saved by ConnectionParameters to the properties file named by
 * FILE_PROPERTY are read back only for the model version they were saved under. It also checks
 * that the driver, URL, login and password survive the round trip.
 */
package com.stratadata.sbconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.db.ConnectionDetails;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import model3.SBdb;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionParametersTest {

    /**
     * JUnit makes a new temporary directory for each test, so the properties file does not exist
     * when the test starts.
     */
    @TempDir
    Path dir;

    /**
     * Clearing the property after each test keeps this file path from reaching other tests run in
     * the same JVM.
     */
    @AfterEach
    void clearProperty() {
        System.clearProperty(ConnectionParameters.FILE_PROPERTY);
    }

    @Test
    void storedConnectionIsReadBackForItsModelVersionOnly() throws Exception {
        File file = dir.resolve("conns.properties").toFile();
        System.setProperty(ConnectionParameters.FILE_PROPERTY, file.getPath());
        // No connections come back before anything has been written.
        assertTrue(ConnectionParameters.getConnections(SBdb.MODEL_VERSION).isEmpty());

        ConnectionDetails details = ConnectionDetailsHelper.getConnectionDetails(DBDriverType.getDriverType("h2"),
                "localhost", false, "mem:conntest", "sa", "pw", null, false);
        ConnectionParameters.addConnection(new ConnectionParameters("Local", SBdb.MODEL_VERSION, details));
        // The same details are saved under version "2.1", so the version filter has an entry to
        // leave out, which the size of 1 below confirms.
        ConnectionParameters.addConnection(new ConnectionParameters("Old", "2.1", details));

        List<ConnectionParameters> read = ConnectionParameters.getConnections(SBdb.MODEL_VERSION);
        assertEquals(1, read.size());
        ConnectionParameters p = read.get(0);
        assertEquals("Local", p.getName());
        assertEquals(DBDriverType.H2, p.getConnectionDetails().getDriverType());
        // The h2 driver type builds the URL by putting "jdbc:h2:" in front of the database name.
        assertEquals("jdbc:h2:mem:conntest", p.getConnectionDetails().getURL());
        assertEquals("sa", p.getConnectionDetails().getLogin());
        assertEquals("pw", p.getConnectionDetails().getPassword());
    }
}
