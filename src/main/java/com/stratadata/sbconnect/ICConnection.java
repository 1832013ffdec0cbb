/*
 * Holds SQL Server login fields and turns them into an escaped "server;database;user;password"
 * string, or back again, and into a JDBC URL.
 */
package com.stratadata.sbconnect;

/**
 * Connection to an IC (SQL Server) database: server, database, user and password, kept as one
 * parameter string "server;database;user;password" (each part with ';' and '\' escaped by '\').
 */
public class ICConnection {

    private final String server;
    private final String database;
    private final String user;
    private final String password;

    public ICConnection(String server, String database, String user, String password) {
        this.server = server;
        this.database = database;
        this.user = user;
        this.password = password;
    }

    /**
     * @param params a string made by {@link #encodeParams()}
     */
    public ICConnection(String params) {
        String[] parts = new String[4];
        StringBuilder sb = new StringBuilder();
        int n = 0;
        // A backslash takes the next character literally, and only the first three unescaped ';'
        // split the string. So "s;d;u;p\;w" and "s;d;u;p;w" both give the password "p;w". A lone
        // trailing backslash is kept as it is.
        for (int i = 0; i < params.length(); i++) {
            char c = params.charAt(i);
            if (c == '\\' && i + 1 < params.length()) {
                sb.append(params.charAt(++i));
            } else if (c == ';' && n < 3) {
                parts[n++] = sb.toString();
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        parts[n] = sb.toString();
        // Parts that are absent become "". For example, "srv;db" leaves the user and password
        // empty.
        this.server = parts[0] == null ? "" : parts[0];
        this.database = parts[1] == null ? "" : parts[1];
        this.user = parts[2] == null ? "" : parts[2];
        this.password = parts[3] == null ? "" : parts[3];
    }

    public String encodeParams() {
        return escape(server) + ";" + escape(database) + ";" + escape(user) + ";" + escape(password);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace(";", "\\;");
    }

    /**
     * @return the JDBC URL of the IC database, with the user and password
     */
    public String getConnectionString() {
        // An empty or null user selects integrated security, and no password is sent. The server
        // is inserted unquoted.
        return "jdbc:sqlserver://" + server + ";databaseName=" + quoteValue(database)
                + (user == null || user.isEmpty() ? ";integratedSecurity=true" : ";user=" + quoteValue(user) + ";password=" + quoteValue(password));
    }

    private static String quoteValue(String s) {
        // Values containing ; = { or } are wrapped in braces with } doubled. For example, "a}b;c"
        // becomes "{a}}b;c}".
        if (s == null || s.indexOf(';') < 0 && s.indexOf('=') < 0 && s.indexOf('{') < 0 && s.indexOf('}') < 0) {
            return s;
        }
        return "{" + s.replace("}", "}}") + "}";
    }

    public String getServer() {
        return server;
    }

    public String getDatabase() {
        return database;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
