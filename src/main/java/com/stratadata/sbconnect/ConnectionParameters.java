/*
 * Keeps named database connections in a properties file and hands them out filtered by data model
 * version. Reads go through readAll(strict), which walks the numbered conn.N entries from 0
 * upward. Adding or removing a connection reads the whole store strictly, changes the list in
 * memory, and then rewrites the whole file through writeAll, numbering the entries again from 0.
 * Each instance only carries a name, a version and the connection details. Where a value is
 * missing, the read path treats the store as empty or skips the entry rather than failing.
 */
package com.stratadata.sbconnect;

import com.stratadata.model3.db.ConnectionDetails;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A stored database connection. The connections are kept in a properties file,
 * by default {@code ~/.rensaza/connections.properties}; the system property
 * {@value #FILE_PROPERTY} points elsewhere. Each connection is stored as
 * {@code conn.N.name}, {@code .version}, {@code .driver}, {@code .host}, {@code .instance},
 * {@code .login}, {@code .password}, {@code .port}, {@code .integrated}, {@code .encrypt}.
 */
public class ConnectionParameters {

    public static final String FILE_PROPERTY = "rensaza.connections";

    private static final Logger LOGGER = Logger.getLogger(ConnectionParameters.class.getName());

    private final String name;
    private final String modelVersion;
    private final ConnectionDetails connectionDetails;

    public ConnectionParameters(String name, String modelVersion, ConnectionDetails connectionDetails) {
        this.name = name;
        this.modelVersion = modelVersion;
        this.connectionDetails = connectionDetails;
    }

    public String getName() {
        return name;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A non-empty system property wins. Otherwise the file sits in a .rensaza folder under the
     * user's home.
     */
    public static File getConnectionsFile() {
        String path = System.getProperty(FILE_PROPERTY);
        if (path != null && !path.isEmpty()) {
            return new File(path);
        }
        return new File(new File(System.getProperty("user.home"), ".rensaza"), "connections.properties");
    }

    /**
     * @param modelVersion the data model version the connections must be for
     * @return the stored connections for that version, in stored order; empty if none or no file
     */
    public static List<ConnectionParameters> getConnections(String modelVersion) {
        List<ConnectionParameters> list = new ArrayList<>();
        for (ConnectionParameters p : readAll()) {
            // A null version matches every stored connection, so getConnections(null) returns them
            // all.
            if (modelVersion == null || modelVersion.equals(p.getModelVersion())) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * Adds a connection to the store, replacing one of the same name and version.
     */
    public static void addConnection(ConnectionParameters params) throws IOException {
        // The strict read makes an unreadable file throw here. A lenient read would return an
        // empty list, and writeAll would then replace the file with only the new entry.
        List<ConnectionParameters> all = readAll(true);
        all.removeIf(p -> p.getName().equals(params.getName()) && p.getModelVersion().equals(params.getModelVersion()));
        // The new entry is appended, so a replaced connection moves to the end of the stored
        // order.
        all.add(params);
        writeAll(all);
    }

    /**
     * Removes a connection (by name and version) from the store.
     */
    public static void removeConnection(ConnectionParameters params) throws IOException {
        // This is strict for the same reason as in addConnection: a failed read must not lead to
        // rewriting the file from an empty list.
        List<ConnectionParameters> all = readAll(true);
        all.removeIf(p -> p.getName().equals(params.getName()) && p.getModelVersion().equals(params.getModelVersion()));
        writeAll(all);
    }

    /**
     * This is the lenient read used for listing; any IOException yields an empty list.
     */
    private static List<ConnectionParameters> readAll() {
        try {
            return readAll(false);
        } catch (IOException ex) {
            return new ArrayList<>();
        }
    }

    private static List<ConnectionParameters> readAll(boolean strict) throws IOException {
        List<ConnectionParameters> list = new ArrayList<>();
        File file = getConnectionsFile();
        // A missing file counts as an empty store, not an error, even in strict mode.
        if (!file.isFile()) {
            return list;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException ex) {
            if (strict) {
                throw ex;
            }
            LOGGER.log(Level.WARNING, "Can't read connections file " + file, ex);
            return list;
        }
        // Indices must run on from 0 without a gap; the first missing name ends the loop. For
        // example, with conn.0 and conn.2 only conn.0 is read. writeAll always numbers
        // consecutively, so its own output has no gaps.
        for (int i = 0; props.getProperty("conn." + i + ".name") != null; i++) {
            String k = "conn." + i + ".";
            try {
                ConnectionDetails details = ConnectionDetailsHelper.getConnectionDetails(
                        DBDriverType.getDriverType(props.getProperty(k + "driver")),
                        props.getProperty(k + "host"),
                        Boolean.parseBoolean(props.getProperty(k + "integrated")),
                        props.getProperty(k + "instance"),
                        props.getProperty(k + "login"),
                        props.getProperty(k + "password"),
                        props.getProperty(k + "port"),
                        Boolean.parseBoolean(props.getProperty(k + "encrypt")));
                // A missing version becomes "", which only getConnections("") or
                // getConnections(null) will match.
                list.add(new ConnectionParameters(props.getProperty(k + "name"), props.getProperty(k + "version", ""), details));
            } catch (IllegalArgumentException ex) {
                LOGGER.log(Level.WARNING, "Skipping stored connection " + i, ex);
            }
        }
        return list;
    }

    private static void writeAll(List<ConnectionParameters> all) throws IOException {
        Properties props = new Properties();
        int i = 0;
        for (ConnectionParameters p : all) {
            // The post-increment gives 0, 1, 2… in list order, the same sequence the read loop
            // expects.
            String k = "conn." + i++ + ".";
            ConnectionDetails d = p.getConnectionDetails();
            props.setProperty(k + "name", p.getName());
            props.setProperty(k + "version", p.getModelVersion());
            props.setProperty(k + "driver", d.getDriverType().name());
            set(props, k + "host", d.getHost());
            set(props, k + "instance", d.getInstance());
            set(props, k + "login", d.getLogin());
            set(props, k + "password", d.getPassword());
            set(props, k + "port", d.getPort());
            // Booleans are written as "true" or "false". Boolean.parseBoolean reads them back, and
            // it turns an absent key or any other text into false.
            props.setProperty(k + "integrated", Boolean.toString(d.isIntegratedSecurity()));
            props.setProperty(k + "encrypt", Boolean.toString(d.isEncrypt()));
        }
        File file = getConnectionsFile();
        // The parent folder is created on first save. The mkdirs result is not checked, so a
        // failure shows up as an exception when the file is opened.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "Database connections");
        }
    }

    /**
     * Null fields are left out of the file, so reading it back gives null for them again.
     */
    private static void set(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }
}
