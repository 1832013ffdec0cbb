/*
 * Holds a sample's lithology as an ordered list of lithology-and-percent units, and moves it
 * between the database, import files and memory. getStatus(db) compares it unit by unit with a
 * database sample's lithology. store replaces the sample's SBSLITH rows, and loadForWell fills the
 * lithologies of a well's already loaded samples from those rows. readLAS and readFile parse files
 * into Sample.Builder objects through add. add reuses or creates a WsLithology for each code or
 * description, and groups rows that have the same depths into one builder.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import util.status.SbugsStatus;

/**
 * The lithologies of a sample with their percentages (SBSLITH rows).
 */
public class SampleLithology implements SbugsStatus {

    /**
     * Order matters: getStatus(db) compares the two lists position by position.
     */
    private final List<SampleLithologyUnit> units = new ArrayList<>();

    public SampleLithology() {
    }

    public List<SampleLithologyUnit> getLithology() {
        return units;
    }

    public void addUnit(Lithology lith, int percent) {
        units.add(new SampleLithologyUnit(lith, percent));
    }

    /**
     * Builds fresh units in the same order with the same lithologies and percents, so later adds
     * or removals on the copy leave this list unchanged.
     */
    public SampleLithology copy() {
        SampleLithology c = new SampleLithology();
        for (SampleLithologyUnit u : units) {
            c.addUnit(u.getDescription(), u.getPercent());
        }
        return c;
    }

    /** Drops the import lithologies that were not matched to a dictionary lithology. */
    public void discardUnmatched() {
        // Only workspace lithologies without a link are removed; dictionary lithologies and linked
        // workspace ones stay.
        units.removeIf(u -> u.getDescription() instanceof WsLithology ws && ws.getLink() == null);
    }

    @Override
    public java.awt.Color getStatus() {
        // Depends only on whether any unit exists, not on what the database holds.
        return units.isEmpty() ? NOTSTORED : STORED;
    }

    /** Match state against a database sample's lithology: stored when the same, conflict otherwise. */
    public java.awt.Color getStatus(SampleLithology db) {
        // Same units in another order count as a conflict: [sand 60, shale 40] against [shale 40,
        // sand 60] fails at index 0 and gives CONFLICT.
        if (db == null || db.units.isEmpty()) {
            return NOTSTORED;
        }
        if (db.units.size() != units.size()) {
            return CONFLICT;
        }
        for (int i = 0; i < units.size(); i++) {
            SampleLithologyUnit a = units.get(i);
            SampleLithologyUnit b = db.units.get(i);
            if (a.getPercent() != b.getPercent() || id(a.getDescription()) != id(b.getDescription())) {
                return CONFLICT;
            }
        }
        return STORED;
    }

    /**
     * A workspace lithology counts as its linked dictionary lithology, or -1 when it has no link;
     * null gives 0. An unlinked unit and a null unit therefore never match each other.
     */
    private static int id(Lithology l) {
        if (l instanceof WsLithology ws) {
            return ws.getLink() == null ? -1 : ws.getLink().getLithID();
        }
        return l == null ? 0 : l.getLithID();
    }

    /** Writes the units as the sample's lithology, replacing the stored rows. */
    void store(SBdb sbdb, int wellID, int sampID) throws SQLException {
        // Nothing is written, not even the delete, when Well.inDb says the handle is not a
        // database.
        if (!Well.inDb(sbdb)) {
            return;
        }
        // Every existing row of the sample is deleted first, so the stored lithology ends up
        // exactly as the insertable units below.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "DELETE FROM " + sbdb.DBTableName("SBSLITH") + " WHERE samp_id=?")) {
            ps.setInt(1, sampID);
            ps.executeUpdate();
        }
        String sql = "INSERT INTO " + sbdb.DBTableName("SBSLITH") + " (well_id,samp_id,lith_id,percent) VALUES (?,?,?,?)";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            for (SampleLithologyUnit u : units) {
                int lithID = id(u.getDescription());
                // Units without a dictionary id (unlinked or null, id 0 or -1) are skipped, so
                // fewer rows than units may be stored.
                if (lithID <= 0) {
                    continue;
                }
                ps.setInt(1, wellID);
                ps.setInt(2, sampID);
                ps.setInt(3, lithID);
                ps.setInt(4, u.getPercent());
                ps.executeUpdate();
            }
        }
    }

    /**
     * Reads a LAS file whose lithology curve (mnemonic starting LITH, else the first curve) holds
     * lithology codes: one workspace sample every interval (in the file's depth units) with the
     * code's lithology at 100%. Codes of 0 or less are left out. Samples stand at their tops or
     * bases as the database counts them.
     */
    public static void readLAS(String fileName, SBdb ws, WsWell well, List<WsLithology> wsLiths,
            List<Sample.Builder> samples, double interval, boolean useTops,
            com.stratadata.model3.well.sample.SampleType type) throws java.io.IOException {
        LogFile lf = new LogFile(new java.io.File(fileName));
        // Stays 0, the first curve, unless a mnemonic starts with LITH; with several such curves
        // the last one wins.
        int col = 0;
        List<LogFile.CurveHeader> heads = lf.getCurveHeaderList();
        for (int i = 0; i < heads.size(); i++) {
            if (heads.get(i).getMnem().toUpperCase().startsWith("LITH")) {
                col = i;
            }
        }
        Double last = null;
        for (LogFile.LogValue v : lf.getRecords()) {
            double code = v.getValue(col);
            // With interval 0.5 and the last kept sample at 100.0, a record at 100.3 is skipped
            // and one at 100.5 is kept, because 0.5 is not below 0.5 - 1e-9.
            if (Double.isNaN(code) || code <= 0 || last != null && v.getDepth() - last < interval - 1e-9) {
                continue;
            }
            last = v.getDepth();
            // The depth is turned into metres from the file's depth units; the code is passed as
            // well, so add matches lithologies by code rather than by the text.
            add(samples, wsLiths, Sample.toM(v.getDepth(), lf.getDepthUnits()), null, useTops, type,
                    String.valueOf((int) code), (int) code, 100);
        }
    }

    /**
     * Reads a text table of sample lithologies: "depth, lithology[, percent]" rows, or with
     * singleDepth false "top, base, lithology[, percent]"; several rows at one depth give a
     * sample of several lithologies. Depths are in units ('M' or 'F'); with interval above 0,
     * depths closer than interval to the previous sample are skipped.
     */
    public static void readFile(String fileName, SBdb ws, WsWell well, List<WsLithology> wsLiths,
            List<Sample.Builder> samples, boolean singleDepth, double interval, char units, boolean useTops,
            com.stratadata.model3.well.sample.SampleType type) throws java.io.IOException {
        Double last = null;
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Path.of(fileName))) {
            // Fields may be separated by tabs, commas or semicolons.
            String[] f = line.split("\\t|,|;");
            int n = singleDepth ? 1 : 2;
            // A line needs its depth field or fields plus a lithology field; shorter lines are
            // skipped.
            if (f.length <= n) {
                continue;
            }
            double top;
            Double base = null;
            // Lines whose depths do not parse, such as headers, are skipped.
            try {
                top = Double.parseDouble(f[0].trim());
                if (!singleDepth) {
                    base = Double.parseDouble(f[1].trim());
                }
            } catch (NumberFormatException e) {
                continue;
            }
            int percent = 100;
            // The percent is optional and falls back to 100 when it is missing or not an integer.
            if (f.length > n + 1) {
                try {
                    percent = Integer.parseInt(f[n + 1].trim());
                } catch (NumberFormatException e) {
                    percent = 100;
                }
            }
            // Spacing is checked only on the top depth. A row at the previous top always passes,
            // so it can add a further lithology to that sample. With interval 1 after 10.0, rows
            // at 10.0 and 11.0 are kept and 10.4 is skipped.
            boolean sameDepth = last != null && Math.abs(top - last) < 1e-9;
            if (!sameDepth && last != null && interval > 0 && top - last < interval - 1e-9) {
                continue;
            }
            last = top;
            String lith = f[n].trim();
            // Code 0 makes add match lithologies by description, ignoring case.
            add(samples, wsLiths, Sample.toM(top, units), base == null ? null : Sample.toM(base, units), useTops, type,
                    lith, 0, percent);
        }
    }

    private static void add(List<Sample.Builder> samples, List<WsLithology> wsLiths, double top, Double base,
            boolean useTops, com.stratadata.model3.well.sample.SampleType type, String descr, int code, int percent) {
        WsLithology lith = null;
        // If several lithologies match, the last one in the list is used.
        for (WsLithology w : wsLiths) {
            if (code > 0 ? w.getCode() == code : w.getDescription().equalsIgnoreCase(descr)) {
                lith = w;
            }
        }
        // A new lithology is appended to wsLiths so later rows with the same code or description
        // reuse it.
        if (lith == null) {
            lith = new WsLithology(descr, code);
            wsLiths.add(lith);
        }
        Sample.Builder b = null;
        // With a base, top and base are used as given. A single depth goes into the top when
        // useTops is set, else into the base: 12.0 without useTops gives top null, base 12.0.
        Double t = base != null || useTops ? top : null;
        Double bs = base != null ? base : useTops ? null : top;
        // An existing builder with exactly equal top and base (Objects.equals) is reused, which is
        // how rows at one depth become a sample with several lithologies.
        for (Sample.Builder x : samples) {
            if (java.util.Objects.equals(x.getTopDepth(), t) && java.util.Objects.equals(x.getBaseDepth(), bs)) {
                b = x;
            }
        }
        if (b == null) {
            b = new Sample.Builder().topDepth(t).baseDepth(bs).type(type);
            samples.add(b);
        }
        b.sampleLithology.addUnit(lith, percent);
    }

    /**
     * Rows for sample ids missing from the map are ignored. Units are appended to each sample's
     * current lithology rather than replacing it.
     */
    static void loadForWell(SBdb sbdb, int wellID, Map<Integer, Sample> samples) throws SQLException {
        String sql = "SELECT samp_id,lith_id,percent FROM " + sbdb.DBTableName("SBSLITH") + " WHERE well_id=?";
        Lithdesc dict = null;
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Sample s = samples.get(rs.getInt(1));
                    if (s == null) {
                        continue;
                    }
                    // The lithology dictionary is fetched only when the first matching row
                    // appears, and only once.
                    if (dict == null) {
                        dict = sbdb.getLithdesc();
                    }
                    s.getLithology().addUnit(dict.getLithology(rs.getInt(2)), rs.getInt(3));
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (SampleLithologyUnit u : units) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(u);
        }
        return sb.toString();
    }

    @Override
    public String statusString() {
        return toString();
    }
}
