/*
 * Builds one SELECT over the wells table from the header's filled-in text fields, each matched
 * case-insensitively with LIKE, plus an exact section-type match when one is set, and returns the
 * matching rows as headers ordered by well name. The SQL text and its bind values are built in
 * step, so the n-th placeholder takes values[n-1].
 */
package com.stratadata.model3.well;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import model3.SBdb;

/**
 * Searches the wells table with SQL LIKE patterns ("%" matches anything) taken from the text
 * fields of a header; a header without section type finds wells and outcrops.
 */
public class WellSearchService {

    private final SBdb sbdb;

    public WellSearchService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    public List<WellHeader> search(WellHeader params) throws SQLException {
        // Each pair is a column name and the header's pattern; only these fixed column names go
        // into the SQL text, while the user's text is bound as values.
        String[][] fields = {{"well_name", params.getWellName()}, {"well_code", params.getWellCode()},
            {"country", params.getCountry()}, {"county", params.getCounty()}, {"field", params.getField()},
            {"basin", params.getBasin()}, {"area", params.getArea()}, {"loc_state", params.getLocState()},
            {"operator", params.getOperator()}, {"client", params.getClient()}};
        // "WHERE 1=1" lets every filter start with " AND"; with no filter set, every row is
        // returned.
        StringBuilder sql = new StringBuilder("SELECT * FROM " + sbdb.DBTableName("WELLS") + " WHERE 1=1");
        List<String> values = new ArrayList<>();
        for (String[] f : fields) {
            String v = f[1] == null ? "" : f[1].trim();
            // A null, blank or lone "%" field adds no filter; e.g. "  % " trims to "%" and is
            // skipped.
            if (v.isEmpty() || v.equals("%")) {
                continue;
            }
            // COALESCE turns a NULL column into '' so UPPER and LIKE still apply; upper-casing
            // both sides lets "smith%" match "Smith 1".
            sql.append(" AND UPPER(COALESCE(").append(f[0]).append(",'')) LIKE ?");
            values.add(v.toUpperCase());
        }
        if (params.getSectionType() != null) {
            sql.append(" AND sect_type=?");
            values.add(String.valueOf(params.getSectionType().getType()));
        }
        sql.append(" ORDER BY well_name");
        List<WellHeader> list = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql.toString())) {
            for (int i = 0; i < values.size(); i++) {
                ps.setString(i + 1, values.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(WellHeader.read(rs));
                }
            }
        }
        return list;
    }
}
