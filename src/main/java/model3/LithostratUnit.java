/*
 * Represents a lithostratigraphic unit as an outline of four corners, each with an age and an
 * east-west position, plus its boundary kinds and an optional lithology. Values are gathered in
 * the mutable Builder, copied into the unit by set, and copied back out by toBuilder for editing;
 * the corner arrays are cloned both ways, so a unit and a builder never share them. columns and
 * values give the IGD_DICT_LSTRAT column names and the matching values by position. An age of 0
 * counts as unset: minMax skips it when finding the youngest and oldest ages, and hasAges is false
 * when all four corners are 0.
 */
package model3;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.UnitEWBoundary;
import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * A lithostratigraphic unit (row of IGD_DICT_LSTRAT): its outline on an age against east-west
 * chart, given by four corners (see LithostratUnitClass), with upper/lower boundary types and
 * east/west ends.
 */
public class LithostratUnit extends IGDUnitBase implements LithostratUnitClass {

    private String abr;
    /**
     * Corner ages indexed 0 to 3 in the corner order of LithostratUnitClass; 0 means the age is
     * not set.
     */
    private double[] age;
    private float[] x;
    private Boundary uBnd;
    private Boundary lBnd;
    private UnitEWBoundary wBnd;
    private UnitEWBoundary eBnd;
    private Lithology lithology;

    LithostratUnit(IGDScheme scheme, int unitID, Builder b) {
        super(scheme.getDatabase(), scheme.getID(), unitID, b);
    }

    @Override
    protected void set(IGDUnitBase.Builder base) {
        // Base values are taken first, then this class's own; the cast holds only when the builder
        // is a LithostratUnit.Builder.
        super.set(base);
        Builder b = (Builder) base;
        this.abr = b.abr;
        // Clones so later changes to the builder's arrays do not reach this unit.
        this.age = b.age.clone();
        this.x = b.x.clone();
        this.uBnd = b.uBnd;
        this.lBnd = b.lBnd;
        this.wBnd = b.wBnd;
        this.eBnd = b.eBnd;
        this.lithology = b.lithology;
    }

    @Override
    String table() {
        return "IGD_DICT_LSTRAT";
    }

    @Override
    String[] columns() {
        return new String[]{"unit_name", "abr", "hier", "age1", "age2", "age3", "age4", "x1", "x2", "x3", "x4",
            "u_bnd", "l_bnd", "w_bnd", "e_bnd", "lith_id", "colour"};
    }

    @Override
    Object[] values() {
        // Values are matched to columns() by position, 17 each, so both arrays must change
        // together (age1 pairs with age[0], x1 with x[0]); east and west boundaries are stored by
        // enum ordinal, and a unit without a lithology stores NULL for lith_id.
        return new Object[]{name, abr, hier, age[0], age[1], age[2], age[3], x[0], x[1], x[2], x[3],
            uBnd.getBndInt(), lBnd.getBndInt(), wBnd.ordinal(), eBnd.ordinal(),
            lithology == null ? null : lithology.getLithID(), InterpSql.rgb(colour)};
    }

    @Override
    public String getAbr() {
        return abr == null ? "" : abr;
    }

    @Override
    public double getAge(int corner) {
        return age[corner];
    }

    @Override
    public float getX(int corner) {
        return x[corner];
    }

    @Override
    public boolean hasAges() {
        return Builder.minMax(age, true) != null;
    }

    public Boundary getUBnd() {
        return uBnd;
    }

    public Boundary getLBnd() {
        return lBnd;
    }

    public UnitEWBoundary getWBnd() {
        return wBnd;
    }

    public UnitEWBoundary getEBnd() {
        return eBnd;
    }

    public Lithology getLithology() {
        return lithology;
    }

    @Override
    IGDUnitBase.Builder toBuilder(SBdb db) {
        Builder b = new Builder(db);
        b.abr = abr;
        b.age = age.clone();
        b.x = x.clone();
        b.uBnd = uBnd;
        b.lBnd = lBnd;
        b.wBnd = wBnd;
        b.eBnd = eBnd;
        b.lithology = lithology;
        return b;
    }

    /** Values of a new or changed lithostratigraphic unit. */
    public static class Builder extends IGDUnitBase.Builder implements LithostratUnitClass {
        String abr = "";
        /**
         * Every age starts at 0, that is unset, so hasAges is false until a non-zero corner age is
         * given.
         */
        double[] age = new double[4];
        /**
         * Upper west (0) and lower west (3) start at x 0, upper east (1) and lower east (2) at x
         * 1, so a new unit spans the full width.
         */
        float[] x = {0f, 1f, 1f, 0f};
        Boundary uBnd = Boundary.CONF;
        Boundary lBnd = Boundary.CONF;
        UnitEWBoundary wBnd = UnitEWBoundary.VERTICAL;
        UnitEWBoundary eBnd = UnitEWBoundary.VERTICAL;
        Lithology lithology;

        public Builder(SBdb db) {
            super(db);
        }

        @Override
        IGDUnitBase build(IGDScheme scheme, int unitID) {
            return new LithostratUnit(scheme, unitID, this);
        }

        public Builder abr(String abr) {
            this.abr = abr;
            return this;
        }

        public Builder colour(Color colour) {
            this.colour = colour;
            return this;
        }

        public Builder age(double[] ages) {
            // The caller's array is copied; it needs four elements, since getArea and getLine
            // index corners 0 to 3.
            this.age = ages.clone();
            return this;
        }

        public Builder age(int corner, Double a) {
            // A null age sets the corner to 0, which minMax then treats as unset.
            this.age[corner] = a == null ? 0 : a;
            return this;
        }

        public Builder age(int corner, float a) {
            this.age[corner] = a;
            return this;
        }

        public Builder x(float[] xs) {
            this.x = xs.clone();
            return this;
        }

        public Builder x(int corner, float value) {
            this.x[corner] = value;
            return this;
        }

        public Builder bnd(boolean upper, Boundary bnd) {
            if (upper) {
                uBnd = bnd;
            } else {
                lBnd = bnd;
            }
            return this;
        }

        public Builder WBnd(UnitEWBoundary bnd) {
            this.wBnd = bnd;
            return this;
        }

        public Builder EBnd(UnitEWBoundary bnd) {
            this.eBnd = bnd;
            return this;
        }

        public Builder lithology(Lithology lithology) {
            this.lithology = lithology;
            return this;
        }

        @Override
        public double getAge(int corner) {
            return age[corner];
        }

        @Override
        public float getX(int corner) {
            return x[corner];
        }

        /** Position in whole percent. */
        public int getXint(int corner) {
            // Scales the 0 to 1 position to whole percent: 0.375 gives 37.5, which rounds to 38.
            return Math.round(100 * x[corner]);
        }

        public String getAbr() {
            return abr;
        }

        public Boundary getBnd(boolean upper) {
            return upper ? uBnd : lBnd;
        }

        public Boundary getUBnd() {
            return uBnd;
        }

        public Boundary getLBnd() {
            return lBnd;
        }

        public UnitEWBoundary getWBnd() {
            return wBnd;
        }

        public UnitEWBoundary getEBnd() {
            return eBnd;
        }

        public Lithology getLithology() {
            return lithology;
        }

        @Override
        public Double getUage() {
            return minMax(age, true);
        }

        @Override
        public Double getLage() {
            return minMax(age, false);
        }

        @Override
        public boolean hasAges() {
            return getUage() != null;
        }

        /** Youngest (min) or oldest (max) of the set corner ages; null when all are 0. */
        static Double minMax(double[] ages, boolean min) {
            // Zero ages are skipped: for ages {10, 0, 12, 0}, min gives 10.0 and max gives 12.0;
            // with all four at 0, r stays null.
            Double r = null;
            for (double a : ages) {
                if (a != 0 && (r == null || (min ? a < r : a > r))) {
                    r = a;
                }
            }
            return r;
        }

        /** The unit's outline with x across and age down. */
        public Area getArea() {
            // The corners are visited 0, 1, 2, 3: along the top, down the east side, back along
            // the bottom and up the west side; visiting them in another order, such as 0, 2, 1, 3,
            // can give an outline that crosses itself.
            Path2D.Double p = new Path2D.Double();
            p.moveTo(x[0], age[0]);
            p.lineTo(x[1], age[1]);
            p.lineTo(x[2], age[2]);
            p.lineTo(x[3], age[3]);
            p.closePath();
            return new Area(p);
        }

        /** Upper (corners 0-1) or lower (corners 3-2) edge. */
        public Line2D getLine(boolean upper) {
            // The lower edge runs from corner 3 to corner 2, so both edges run west to east.
            return upper ? new Line2D.Double(x[0], age[0], x[1], age[1]) : new Line2D.Double(x[3], age[3], x[2], age[2]);
        }
    }

    @Override
    public Double getUage() {
        // Worked out from the corner ages on each call rather than stored.
        return Builder.minMax(age, true);
    }

    @Override
    public Double getLage() {
        return Builder.minMax(age, false);
    }
}
