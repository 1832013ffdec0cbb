/*
 * Keeps one well's bathymetry rows in memory and mirrors them to the IPSBATHY table. load fills
 * the list from the database in depth order, and store replaces the list, then deletes and
 * re-inserts all of the well's rows. Both leave the database alone when Well.inDb(db) is false. In
 * that case load leaves the list empty and store keeps only the in-memory copy. get returns the
 * live list, not a copy.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Bathymetry values of a well taken from the Integrated Paleontology System, one IPSBATHY row
 * per depth.
 */
public class IPSBathy {

    /** The bathymetry counts at one depth (metres). */
    public class IPSBathyDepth {

        private final double depth;
        /**
         * Every value except depth may be null, which stands for a SQL NULL.
         */
        private final Double divrs;
        private final Double bath;
        private final Double bavg;
        private final Integer blw;
        private final Integer bno;
        private final Integer ots;
        private final Integer cos;
        private final Integer total;

        public IPSBathyDepth(double depth, Double divrs, Double bath, Double bavg, Integer blw, Integer bno, Integer ots,
                Integer cos, Integer total) {
            this.depth = depth;
            this.divrs = divrs;
            this.bath = bath;
            this.bavg = bavg;
            this.blw = blw;
            this.bno = bno;
            this.ots = ots;
            this.cos = cos;
            this.total = total;
        }

        public double getDepth() {
            return depth;
        }

        public Double getDivrs() {
            return divrs;
        }

        public Double getBath() {
            return bath;
        }

        public Double getBavg() {
            return bavg;
        }

        public Integer getBlw() {
            return blw;
        }

        public Integer getBno() {
            return bno;
        }

        public Integer getOts() {
            return ots;
        }

        public Integer getCos() {
            return cos;
        }

        public Integer getTotal() {
            return total;
        }
    }

    /**
     * The column order must match the constructor's argument order, result columns 2 to 9 in load,
     * and parameters 3 to 10 in store.
     */
    private static final String COLS = "divrs,bath,bavg,blw,bno,ots,cos,total";

    private final List<IPSBathyDepth> depths = new ArrayList<>();

    /** Reads a well's bathymetry rows, by depth. */
    void load(SBdb db, int wellID) throws SQLException {
        // Clearing first means a database without the table yields an empty list rather than the
        // previous well's rows.
        depths.clear();
        if (!Well.inDb(db)) {
            return;
        }
        String sql = "SELECT depth," + COLS + " FROM " + db.DBTableName("IPSBATHY") + " WHERE well_id=? ORDER BY depth";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // getObject with a class returns null for SQL NULL, where getDouble would
                    // return 0; a NULL depth does still read as 0.
                    depths.add(new IPSBathyDepth(rs.getDouble(1), rs.getObject(2, Double.class), rs.getObject(3, Double.class),
                            rs.getObject(4, Double.class), rs.getObject(5, Integer.class), rs.getObject(6, Integer.class),
                            rs.getObject(7, Integer.class), rs.getObject(8, Integer.class), rs.getObject(9, Integer.class)));
                }
            }
        }
    }

    public List<IPSBathyDepth> get() {
        return depths;
    }

    /** Replaces the well's bathymetry rows. */
    public void store(SBdb db, int wellID, List<IPSBathyDepth> list) throws SQLException {
        // The copy is needed because list may be the very list get() returned, and clearing depths
        // would then empty it before addAll.
        List<IPSBathyDepth> copy = new ArrayList<>(list);
        depths.clear();
        depths.addAll(copy);
        if (!Well.inDb(db)) {
            return;
        }
        // Deleting all of the well's rows first makes the stored rows exactly the given list;
        // otherwise depths dropped from the list would remain.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("IPSBATHY") + " WHERE well_id=?")) {
            ps.setInt(1, wellID);
            ps.executeUpdate();
        }
        String sql = "INSERT INTO " + db.DBTableName("IPSBATHY") + " (well_id,depth," + COLS + ") VALUES (?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            for (IPSBathyDepth d : list) {
                ps.setInt(1, wellID);
                ps.setDouble(2, d.getDepth());
                ps.setObject(3, d.getDivrs(), Types.DOUBLE);
                ps.setObject(4, d.getBath(), Types.DOUBLE);
                ps.setObject(5, d.getBavg(), Types.DOUBLE);
                // The five counts go to parameters 6 to 10, so blw is at 6 and total is at 10 (i =
                // 4); setObject with a type stores null as NULL.
                Integer[] counts = {d.getBlw(), d.getBno(), d.getOts(), d.getCos(), d.getTotal()};
                for (int i = 0; i < counts.length; i++) {
                    ps.setObject(i + 6, counts[i], Types.INTEGER);
                }
                ps.executeUpdate();
            }
        }
    }
}
