/*
 * Holds one pairing of a node (depth, age, boundary) with a depth-age event and formats it as
 * table cells. Each getter formats on demand from the final fields, using the row's depth units
 * and age format, and buildShiftRequest turns the same values into a LOCNodeShiftRequest.
 */
package rensaza.depthage;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import model3.IGDIntervalZone;

import util.AgeFormat;

public class SnapToEventTableRow {

	/**
	 * Fraction digits for ages, chosen by getNodeAgePrecision: MA uses 3, every other format 0.
	 */
	public static final int NODE_AGE_PRECISION_MA = 3;
	public static final int NODE_AGE_PRECISION_KA = 0;

	// -- Table Units/Formats
	private final DepthUnits units;
	private final AgeFormat ageFormat;

	// -- Table Data
	private final double depth;
	private final double age;
	private final int boundary;
	private final DepthAgeEventDetails event;

	public SnapToEventTableRow(char units, AgeFormat ageFormat, double depth, double age, int boundary,
			DepthAgeEventDetails event) {
		this.units = DepthUnits.getUnits(units);
		this.ageFormat = ageFormat;
		this.depth = depth;
		this.age = age;
		this.boundary = boundary;
		this.event = event;
	}

	public String getBoundaryString() {
		return IGDIntervalZone.getBoundary(boundary);
	}
	/**
	 * Converts the stored depth into the row's units with DepthUtils.convFromM; prints at least
	 * two fraction digits with no grouping, while NumberFormat's default maximum of three still
	 * applies.
	 */
	public String getNodeDepth() {
		double nodeDepth = DepthUtils.convFromM(depth, this.units, SectionType.WELL);

		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(2);

		return nf.format(nodeDepth);

	}

	public String getNodeAge() {
		double nodeAge = age * ageFormat.getMultiplyer();

		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(getNodeAgePrecision());

		return nf.format(nodeAge);
	}

	public String getEventString() {
		return event.getNameAndTypeString();
	}

	/**
	 * The difference is event minus node, shown with an explicit sign. For MA, min is 0.1^3 =
	 * 0.001, so a scaled difference of 0.0004 prints (+0) and -0.25 prints (-0.25); for other
	 * formats min is 1.
	 */
	public String getEventAgeWithDiff() {
		DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
		nf.setMaximumFractionDigits(getNodeAgePrecision());

		String result = nf.format(event.getAge() * ageFormat.getMultiplyer());

		nf.setPositivePrefix("+");
		nf.setNegativePrefix("-");
		String diff = "";
		double min = Math.pow(0.1, getNodeAgePrecision());
		// The test is on the difference scaled by the multiplier, matching the threshold's
		// display precision.
		if (Math.abs((this.age - event.getAge()) * ageFormat.getMultiplyer()) >= min) {
			diff = " (" + nf.format((event.getAge() - age) * ageFormat.getMultiplyer()) + ")";
		} else {
			diff = " (+0)";
		}
		result += diff;
		result += " " + ageFormat.getDescr();

		return result;
	}

	/**
	 * Unlike the age column, the 0.001 threshold is tested on the unconverted depths, and only the
	 * displayed difference is converted to the row's units.
	 */
	public String getEventDepthWithDiff() {
		DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
		nf.setMaximumFractionDigits(3);

		String result = nf.format(DepthUtils.convFromM(event.getDepth(), units));

		nf.setPositivePrefix("+");
		nf.setNegativePrefix("-");
		String diff = "";
		if (Math.abs(this.depth - event.getDepth()) >= Math.pow(0.1, 3)) {
			diff = " (" + nf.format(DepthUtils.convFromM(event.getDepth() - depth, units)) + ")";
		} else {
			diff = " (+0)";
		}
		result += diff;
		result += " " + units.getAbr();

		return result;
	}

	/**
	 * Argument order is node depth, age and boundary, then the event's age before its depth.
	 */
	public LOCNodeShiftRequest buildShiftRequest() {
		return new LOCNodeShiftRequest(depth, age, boundary, event.getAge(), event.getDepth());
	}

	private int getNodeAgePrecision() {
		if (ageFormat == AgeFormat.MA) {
			return NODE_AGE_PRECISION_MA;
		} else {
			return NODE_AGE_PRECISION_KA;
		}
	}
}
