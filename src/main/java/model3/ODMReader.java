package model3;

import com.stratadata.model3.Discipline;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import util.SBException;

/**
 * Reader of an IC (interpretation) database over JDBC, for the ODM import dialog. The mapping
 * table lists the database's columns: one metadata entry for each column of each table, which
 * the user maps to a data type of the program (dtype, IGD type and level). The IC database's own
 * layout of projects, wells and data rows is not known to this program, so it offers no projects
 * and its loaders report that the table can't be read.
 */
public class ODMReader {

    /** The mapping entries, one per column of the IC database's tables. */
    public List<ODMMetadataEntry> metadata = new ArrayList<>();

    private final Connection connection;

    /** Opens the IC database and reads its tables' columns as the mapping entries. */
    public ODMReader(String connectionString) throws SQLException {
        // The connection stays open until close() is called.
        connection = DriverManager.getConnection(connectionString);
        DatabaseMetaData md = connection.getMetaData();
        // Tables are numbered from 1 in the order getTables returns them, so an id holds only
        // while that list is unchanged.
        int tableID = 0;
        try (ResultSet tables = md.getTables(null, null, "%", new String[]{"TABLE"})) {
            while (tables.next()) {
                tableID++;
                String table = tables.getString("TABLE_NAME");
                String remarks = tables.getString("REMARKS");
                // Falls back to the table name when the table has no remarks.
                String descrip = remarks == null || remarks.isEmpty() ? table : remarks;
                // The table's own schema is passed so that same-named tables in other schemas add
                // no columns; a null catalog means any catalog.
                try (ResultSet cols = md.getColumns(null, tables.getString("TABLE_SCHEM"), table, "%")) {
                    while (cols.next()) {
                        // DATA_TYPE is a java.sql.Types code.
                        metadata.add(new ODMMetadataEntry(tableID, table, descrip, cols.getString("COLUMN_NAME"),
                                cols.getInt("DATA_TYPE")));
                    }
                }
            }
        }
    }

    public void close() throws SQLException {
        connection.close();
    }

    /** The IC database's projects; none, as its project layout is not known. */
    public List<Project> getProjects() throws SQLException {
        // Always empty, and a new list on each call.
        return new ArrayList<>();
    }

    public void loadBiocom(SBdb ws, List<ODMWell> wells, String tableName, int odmDataType, Discipline disc) throws SBException {
        // Always throws; nothing is written to ws.
        throw unknownLayout(tableName);
    }

    public void loadIntervals(SBdb ws, List<ODMWell> wells, String tableDescrip, String tableName, int odmDataType,
            int igdType, int hier) throws SBException {
        throw unknownLayout(tableName);
    }

    public void loadEvents(SBdb ws, List<ODMWell> wells, String tableName, int odmDataType) throws SBException {
        throw unknownLayout(tableName);
    }

    public void loadLithology(SBdb ws, List<ODMWell> wells, String tableName) throws SBException {
        throw unknownLayout(tableName);
    }

    private static SBException unknownLayout(String tableName) {
        return new SBException("The layout of IC table " + tableName + " is not known: its rows can't be imported");
    }

    /** A column of an IC table and the program's data type it is mapped to. */
    public static class ODMMetadataEntry {

        private final int tableID;
        private final String tableName;
        private final String tableDescrip;
        private final String columnDescrip;
        private final int dataType;
        /**
         * Never null: the empty string means the column is not mapped.
         */
        private String sbugsName = "";
        private int dtype;
        private int igdType;
        private int hier;

        public ODMMetadataEntry(int tableID, String tableName, String tableDescrip, String columnDescrip, int dataType) {
            this.tableID = tableID;
            this.tableName = tableName;
            this.tableDescrip = tableDescrip;
            this.columnDescrip = columnDescrip;
            this.dataType = dataType;
        }

        public int getODMTableID() {
            return tableID;
        }

        public String getODMTableName() {
            return tableName;
        }

        public String getODMTableDescrip() {
            return tableDescrip;
        }

        public String getODMColumnDescrip() {
            return columnDescrip;
        }

        public int getODMDataType() {
            return dataType;
        }

        public String getSbugsName() {
            return sbugsName;
        }

        public void setSbugsName(String sbugsName) {
            // Null is stored as the empty string.
            this.sbugsName = sbugsName == null ? "" : sbugsName;
        }

        public int getDtype() {
            return dtype;
        }

        public void setDtype(int dtype) {
            this.dtype = dtype;
        }

        public int getIgdType() {
            return igdType;
        }

        public void setIgdType(int igdType) {
            this.igdType = igdType;
        }

        public int getHier() {
            return hier;
        }

        public void setHier(int hier) {
            this.hier = hier;
        }

        /** Clears the program's side of the mapping. */
        public void clearSBugs() {
            // Only the program's side is reset; the table, column and type read from the IC
            // database are kept.
            sbugsName = "";
            dtype = 0;
            igdType = 0;
            hier = 0;
        }
    }

    /** A well of the IC database. */
    public static class ODMWell {

        private final int id;
        private final String name;

        public ODMWell(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getID() {
            return id;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A project of the IC database and its wells. */
    public static class Project {

        private final String name;
        private final List<ODMWell> wells = new ArrayList<>();

        public Project(String name) {
            this.name = name;
        }

        public List<ODMWell> getWells() {
            // The live list; wells are added to it directly.
            return wells;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
