/*
 * Turns a sample's depth into a cell value: a Double rounded to two decimals when neither suffix
 * flag is set, otherwise a string with an optional unit indicator and sample type abbreviation.
 * Depth comes straight from the sample unless core or cutting corrections are on, in which case
 * the well computes it.
 */
package rensaza.io.igdxlsworkbook;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import model3.Sample;
import model3.Well;

public class SampleFormatter {

	private final boolean includeSampleType;
	private final boolean includeUnitAbr;
	private final boolean useCoreCorrections;
	private final boolean useCuttingCorrections;

	public SampleFormatter(boolean includeSType, boolean includeUnitAbr, boolean useCoreCorrections,
			boolean useCuttingCorrections) {
		this.includeSampleType = includeSType;
		this.includeUnitAbr = includeUnitAbr;
		this.useCoreCorrections = useCoreCorrections;
		this.useCuttingCorrections = useCuttingCorrections;
	}

	public boolean getIncludeSampleType() {
		return this.includeSampleType;
	}

	/**
	 * Formats in the well's own units.
	 */
	public Object getDepthValue(Sample s, Well w) throws SQLException {
		return getDepthValue(s, w, w.getWellUnits());
	}

	public Object getDepthValue(Sample s, Well w, char units) throws SQLException {
		// Stays null when the sample has no depth.
		Object depthObject = null;
		if (s.hasDepth()) {
			double depth;
			if (!useCoreCorrections && !useCuttingCorrections) {
				depth = s.getDepth(units);
			} else {
				depth = w.getDepth(s, units, useCoreCorrections, useCuttingCorrections);
			}

			depthObject = getDepthValue(depth, s.getType(), units);
		}
		return depthObject;
	}

	private Object getDepthValue(double depth, SampleType type, char units) {
		if (!includeSampleType && !includeUnitAbr) {
			// Math.round gives a long; for example 1234.567 becomes 123457, then 1234.57.
			return Math.round(depth * 100.0) / 100.0;
		} else {
			StringBuilder sb = new StringBuilder();
			// Building from Double.toString keeps the decimal text, and after stripping,
			// toPlainString turns 1200.00 into "1200" rather than "1.2E+3".
			BigDecimal bd = new BigDecimal(Double.toString(depth));
			bd = bd.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
			sb.append(bd.toPlainString());
			if (includeUnitAbr) {
				sb.append(DepthUnits.getUnits(units).getIndicatorStr());
			}
			if (includeSampleType) {
				// The unit indicator is appended directly, but the type gets a leading space.
				sb.append(" ").append(type.getAbr());
			}
			return sb.toString();
		}
	}
}
