package model3;

import com.stratadata.model3.wellinterp.LOCNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import util.AgeFormat;

/**
 * A well's line of correlation: nodes of depth and age (rows of LOC), in depth order, joined by
 * straight lines. It converts depths to ages and back. Two nodes at one depth mark a hiatus: the
 * upper gives the youngest age there, the lower the oldest.
 */
public class LOC {

    private final int stdID;
    private final List<LOCNode> nodes = new ArrayList<>();

    LOC(int stdID) {
        this.stdID = stdID;
    }

    /** Composite standard the ages come from (0 for none). */
    int getStdID() {
        return stdID;
    }

    /** Adds a node in depth order (after nodes of the same depth and younger age). */
    void add(LOCNode node) {
        int i = 0;
        // Skips nodes that are shallower, or at the same depth with an age no greater. This keeps
        // the list ordered by depth, then by age. At a hiatus the younger node comes first, and a
        // tie goes after the existing node.
        while (i < nodes.size() && (nodes.get(i).getDepth() < node.getDepth()
                || nodes.get(i).getDepth() == node.getDepth() && nodes.get(i).getAge() <= node.getAge())) {
            i++;
        }
        nodes.add(i, node);
    }

    void remove(LOCNode node) {
        nodes.remove(node);
    }

    /** Puts a node whose depth or age changed back in order. */
    void reorder(LOCNode node) {
        // The node's sort key changed in place, so it must be taken out and inserted again to
        // restore the order.
        nodes.remove(node);
        add(node);
    }

    public int getSize() {
        return nodes.size();
    }

    public LOCNode getNode(int i) {
        return nodes.get(i);
    }

    public List<LOCNode> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    /** Youngest age of the line. */
    public double getMinAge() {
        double min = Double.MAX_VALUE;
        for (LOCNode n : nodes) {
            min = Math.min(min, n.getAge());
        }
        // An empty line gives 0, not the starting value.
        return nodes.isEmpty() ? 0 : min;
    }

    /** Oldest age of the line. */
    public double getMaxAge() {
        double max = -Double.MAX_VALUE;
        for (LOCNode n : nodes) {
            max = Math.max(max, n.getAge());
        }
        return nodes.isEmpty() ? 0 : max;
    }

    /**
     * Age at a depth, interpolated between the nodes around it; beyond the ends the first or last
     * segment is extended. At a hiatus young selects the youngest age there, otherwise the oldest.
     * Null when the line has fewer than two nodes.
     */
    public Double getAge(double depth, boolean young) {
        if (nodes.size() < 2) {
            // An empty line gives null. A single node gives its age at every depth.
            return nodes.isEmpty() ? null : nodes.get(0).getAge();
        }
        List<LOCNode> at = new ArrayList<>();
        for (LOCNode n : nodes) {
            if (n.getDepth() == depth) {
                at.add(n);
            }
        }
        if (!at.isEmpty()) {
            // Nodes at one depth are in age order, so the first is the youngest and the last is
            // the oldest.
            return young ? at.get(0).getAge() : at.get(at.size() - 1).getAge();
        }
        int i = 0;
        // Stops at the last segment (index size-2), so b always exists. For example, with depths
        // 0, 10 and 20 and depth 15, i ends at 1, giving the segment 10-20.
        while (i < nodes.size() - 2 && nodes.get(i + 1).getDepth() < depth) {
            i++;
        }
        LOCNode a = nodes.get(i);
        LOCNode b = nodes.get(i + 1);
        // Above the first node or below the last, the outermost segment of distinct depths is
        // extended. This way an end hiatus does not give a zero-width segment.
        if (depth < nodes.get(0).getDepth()) {
            a = first(true);
            b = first(false);
        } else if (depth > nodes.get(nodes.size() - 1).getDepth()) {
            a = last(true);
            b = last(false);
        }
        return interpolate(depth, a.getDepth(), b.getDepth(), a.getAge(), b.getAge());
    }

    /** First segment of distinct depths: its upper (upper true) or lower node. */
    private LOCNode first(boolean upper) {
        int i = 0;
        // Skips nodes that share the first depth. If every node shares one depth, it stops at
        // size-2 and interpolate answers the upper age.
        while (i < nodes.size() - 2 && nodes.get(i + 1).getDepth() == nodes.get(0).getDepth()) {
            i++;
        }
        return upper ? nodes.get(i) : nodes.get(i + 1);
    }

    private LOCNode last(boolean upper) {
        int i = nodes.size() - 1;
        // Mirrors first(): steps back over nodes that share the last depth.
        while (i > 1 && nodes.get(i - 1).getDepth() == nodes.get(nodes.size() - 1).getDepth()) {
            i--;
        }
        return upper ? nodes.get(i - 1) : nodes.get(i);
    }

    private static double interpolate(double x, double x1, double x2, double y1, double y2) {
        // For a zero-width segment it answers y1 instead of dividing by zero.
        if (x2 == x1) {
            return y1;
        }
        // For example, depths 10 and 20 with ages 5 and 7: depth 15 gives 5 + 5 * 2 / 10 = 6.
        return y1 + (x - x1) * (y2 - y1) / (x2 - x1);
    }

    /**
     * Depth of an age on the line, within minDepth-maxDepth when they are given; with upper the
     * shallowest such depth, otherwise the deepest. -1 when the line does not reach the age.
     */
    public double getDepth(double age, Double minDepth, Double maxDepth, boolean upper) {
        Double found = null;
        for (int i = 0; i < nodes.size() - 1; i++) {
            LOCNode a = nodes.get(i);
            LOCNode b = nodes.get(i + 1);
            double lo = Math.min(a.getAge(), b.getAge());
            double hi = Math.max(a.getAge(), b.getAge());
            // Skips segments that do not span the age. A same-depth segment (a hiatus) matches
            // only its upper node's age exactly.
            if (age < lo || age > hi || a.getDepth() == b.getDepth() && age != a.getAge()) {
                continue;
            }
            // On a segment where the age does not change, the whole stretch has that age. upper
            // takes its top and otherwise its base.
            double d = a.getAge() == b.getAge() ? (upper ? a.getDepth() : b.getDepth())
                    : interpolate(age, a.getAge(), b.getAge(), a.getDepth(), b.getDepth());
            if ((minDepth != null && d < minDepth) || (maxDepth != null && d > maxDepth)) {
                continue;
            }
            // An age may fall on several segments. Of those within the limits, this keeps the
            // shallowest or the deepest.
            if (found == null || (upper ? d < found : d > found)) {
                found = d;
            }
        }
        // With one node the loop does not run, so only an exact age match finds its depth.
        if (found == null && nodes.size() == 1 && nodes.get(0).getAge() == age) {
            found = nodes.get(0).getDepth();
        }
        return found == null ? -1 : found;
    }

    /**
     * Boundary type at a depth: of the node there (of a hiatus, the one that breaks the
     * succession most, i.e. the highest type); conformable (1) where there is no node.
     */
    public int getBoundary(double depth) {
        int bnd = 0;
        for (LOCNode n : nodes) {
            if (n.getDepth() == depth) {
                bnd = Math.max(bnd, n.getBnd());
            }
        }
        // A type of 0 counts as no node.
        return bnd == 0 ? 1 : bnd;
    }

    /**
     * Sedimentation rate from a node to the next, e.g. "25.0 m/Ma", in the well's depth units
     * ('M' or 'F') per age unit of the format.
     */
    public String getRateString(LOCNode node, char units, AgeFormat ageFormat, Well well) {
        int i = nodes.indexOf(node);
        if (i < 0 || i >= nodes.size() - 1) {
            return "";
        }
        LOCNode next = nodes.get(i + 1);
        // Converts the age difference into the format's unit.
        double dAge = (next.getAge() - node.getAge()) * ageFormat.getMultiplyer();
        if (dAge == 0) {
            return "hiatus";
        }
        double dDepth = next.getDepth() - node.getDepth();
        if (units == 'F' || units == 'f') {
            // Depths are in metres. For example, 30.48 m / 0.3048 gives 100 ft.
            dDepth = dDepth / 0.3048;
        }
        return String.format("%.1f %s/%s", dDepth / dAge, units == 'F' || units == 'f' ? "ft" : "m", ageFormat.toString());
    }

    /** The age format that shows the line's ages best: the coarsest whose multiplier keeps the youngest age at 1 or more. */
    public AgeFormat getAgeFormatIdeal() {
        AgeFormat best = AgeFormat.values()[0];
        double min = getMinAge();
        for (AgeFormat f : AgeFormat.values()) {
            // While the current choice lifts the youngest age to at least 1, a smaller multiplier
            // that also does so replaces it. While it does not, any larger multiplier replaces it.
            // With a youngest age of 0, the largest multiplier wins.
            if (min * f.getMultiplyer() >= 1 && f.getMultiplyer() < best.getMultiplyer() || best.getMultiplyer() * min < 1
                    && f.getMultiplyer() > best.getMultiplyer()) {
                best = f;
            }
        }
        return best;
    }

    private String conflictReason;

    /** Why the workspace line disagrees with the database's (set by the organiser). */
    public String getConflictReason() {
        return conflictReason;
    }

    public void setConflictReason(String reason) {
        this.conflictReason = reason;
    }

    /** Youngest (x) and oldest (y) age between two depths. */
    public java.awt.geom.Point2D getAgeRange(double topDepth, double baseDepth) {
        Double young = getAge(topDepth, true);
        Double old = getAge(baseDepth, false);
        // A missing age counts as 0.
        double min = Math.min(young == null ? 0 : young, old == null ? 0 : old);
        double max = Math.max(young == null ? 0 : young, old == null ? 0 : old);
        for (LOCNode n : nodes) {
            // Nodes strictly between the depths widen the range, since ages need not grow steadily
            // with depth. The end depths are already covered above.
            if (n.getDepth() > topDepth && n.getDepth() < baseDepth) {
                min = Math.min(min, n.getAge());
                max = Math.max(max, n.getAge());
            }
        }
        return new java.awt.geom.Point2D.Double(min, max);
    }
}
