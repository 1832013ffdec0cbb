package rensaza.depthage;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import model3.IGDIntervalZone;

import util.AgeFormat;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

/**
 * One row of the snap to events table, pairing a well location node with a candidate event and
 * formatting both for display.
 */
public class SnapToEventTableRow
{
    // These determine how many decimal places to display for the age of a node in the snap to events table,
    // depending on the selected age format.
    public static final int NODE_AGE_PRECISION_MA = 3;
    /**
     * Ka values are shown as whole numbers, Ma values to three decimal places.
     */
    public static final int NODE_AGE_PRECISION_KA = 0;                
    
    private final char units;
    private final AgeFormat ageFormat;
    private final double depth;
    private final double age;
    private final int boundary;
    private final DepthAgeEventDetails event;

    public SnapToEventTableRow(final char units, final AgeFormat ageFormat, final double depth, final double age, final int boundary, final DepthAgeEventDetails event) {
        this.units = units; 
        this.ageFormat = ageFormat;
        this.depth = depth;
        this.age = age;
        this.boundary = boundary;
        this.event = event;
    }

    /**
     * @return the boundary type as a string.
     */
    public String getBoundaryString() {
        return IGDIntervalZone.getBoundary(boundary);
    }

    /**
     * @return the node depth in the selected units, formatted to at least 2 dp.
     */
    public String getNodeDepth() {
        // Depth is stored in metres and converted only for display.
        final double nodeDepth = DepthUtils.convFromM(depth, units, 'W');
        final NumberFormat nf = NumberFormat.getInstance();
        // Grouping is off so values such as 1234.56 appear without separators.
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(2);
        return nf.format(nodeDepth);
    }

    /**
     * @return the node age in the selected age format, formatted to the node age precision. 
     */
    public String getNodeAge() {
        // The stored age is in Ma; the multiplier rescales it to the selected format before
        // formatting.
        final double nodeAge = age * ageFormat.getMultiplyer();
        final NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(getNodeAgePrecision());
        return nf.format(nodeAge);
    }

    /**
     * @return the string representation of the event.
     */
    public String getEventString() {
        return event.getNameAndTypeString();
    }

    /**
     * @return the event age as a string. Also shows the difference between the node age and the event age.
     */
    public String getEventAgeWithDiff() {
        // The cast relies on the default locale's NumberFormat being a DecimalFormat.
        final DecimalFormat nf = (DecimalFormat)NumberFormat.getInstance();
        nf.setMaximumFractionDigits(getNodeAgePrecision());
        // The event age is formatted before the explicit sign prefixes are set, so it shows no
        // leading "+".
        String result = nf.format(event.getAge() * ageFormat.getMultiplyer());
        nf.setPositivePrefix("+");
        nf.setNegativePrefix("-");
        String diff;
        // Smallest difference visible at the display precision: 0.001 for Ma and 1 for Ka. This
        // threshold is compared with the difference in the selected format.
        final double min = Math.pow(0.1, getNodeAgePrecision());
        // Below the threshold the difference is shown as "+0", so no rounded "-0" can appear.
        if(Math.abs((age - event.getAge()) * ageFormat.getMultiplyer()) >= min) {
            // Shows event minus node, so a positive value means the event is older than the node.
            diff = " (" + nf.format((event.getAge() - age) * ageFormat.getMultiplyer()) + ")";
        }
        else {
            diff = " (+0)";
        }

        result += diff;
        result += " " + ageFormat.getDescr();
        return result;
    }

    /**
     * @return the event depth as a string. Also shows the difference between the node depth and the event depth.
     */
    public String getEventDepthWithDiff() {
        final DepthUnits du = DepthUnits.getUnits(units);
        final DecimalFormat nf = (DecimalFormat)NumberFormat.getInstance();
        // Event depths are shown to at most three decimals, and the same precision sets the
        // threshold below.
        nf.setMaximumFractionDigits(3);
        String result = nf.format(DepthUtils.convFromM(event.getDepth(), units));
        nf.setPositivePrefix("+");
        nf.setNegativePrefix("-");
        String diff;
        // Below 0.001 in metres the difference is reported as "+0".
        if(Math.abs(depth - event.getDepth()) >= Math.pow(0.1, 3)) {
            // Shows event minus node depth, so a positive value means the event lies deeper than
            // the node.
            diff = " (" + nf.format(DepthUtils.convFromM(event.getDepth() - depth, units)) + ")";
        }
        else {
            diff = " (+0)";
        }
        result += diff;
        result += " " + du.getAbr();
        return result;
    }
    
    public LOCNodeShiftRequest buildShiftRequest() {
        // Carries the node's original depth, age and boundary with the event's target age and
        // depth, unconverted from metres and Ma.
        return new LOCNodeShiftRequest(depth, age, boundary, event.getAge(), event.getDepth());
    }

    /**
     * Get the number of decimal places to display in the node age.
     */
    private int getNodeAgePrecision() {
        // Any format other than MA uses the Ka precision.
        if(ageFormat == AgeFormat.MA) {
            return NODE_AGE_PRECISION_MA;
        }
        else {
            return NODE_AGE_PRECISION_KA;
        }
    }
}
