package rensaza.io;

import org.apache.commons.lang3.StringUtils;

public class SampleReportOptions {
	
	public static final int LITH_NONE = 0;
	public static final int LITH_RELATIVE = 1;
	public static final int LITH_PERCENT = 2;
	
	private boolean depthRange = true;
    private boolean sampleType = true;
    private boolean label = false;
    private boolean analysisSummary = true;
    private boolean analysts = false;
    private int lithology = LITH_NONE;
    private boolean fillZeros = false;
    private boolean barren = true;

	public SampleReportOptions() {
	}

	/**
	 * Expects eight pipe-separated integers in the order encode() writes them, or the first seven
	 * of them as stored before the barren flag was kept (read as flagging barren analyses); any
	 * other count throws IllegalArgumentException, and a field that is not an integer throws
	 * NumberFormatException.
	 */
	public SampleReportOptions(String encoded) {
		String[] split = StringUtils.split(encoded, "|");
		if (split.length != 7 && split.length != 8)
			throw new IllegalArgumentException();
		// Only the value 1 counts as true; any other integer reads as false.
		depthRange = Integer.parseInt(split[0]) == 1;
		sampleType = Integer.parseInt(split[1]) == 1;
		label = Integer.parseInt(split[2]) == 1;
		analysisSummary = Integer.parseInt(split[3]) == 1;
		analysts = Integer.parseInt(split[4]) == 1;
		// Lithology is kept as read, so values outside the LITH_ constants are accepted.
		lithology = Integer.parseInt(split[5]);
		fillZeros = Integer.parseInt(split[6]) == 1;
		barren = split.length == 7 || Integer.parseInt(split[7]) == 1;
	}
	
	public boolean includeDepthRange() {
		return depthRange;
	}
	public void setIncludeDepthRange(boolean depthRange) {
		this.depthRange = depthRange;
	}

	public boolean includeSampleType() {
		return sampleType;
	}
	public void setIncludeSampleType(boolean sampleType) {
		this.sampleType = sampleType;
	}

	public boolean includeLabel() {
		return label;
	}
	public void setIncludeLabel(boolean label) {
		this.label = label;
	}

	public boolean includeAnalysisSummary() {
		return analysisSummary;
	}
	public void setIncludeAnalysisSummary(boolean analysisSummary) {
		this.analysisSummary = analysisSummary;
	}

	public boolean includeAnalysts() {
		return analysts;
	}
	public void setIncludeAnalysts(boolean analysts) {
		this.analysts = analysts;
	}

	public int lithology() {
		return lithology;
	}

	public void setLithology(int lithology) {
		this.lithology = lithology;
	}

	public boolean fillZeros() {
		return fillZeros;
	}

	public void setFillZeros(boolean fillZeros) {
		this.fillZeros = fillZeros;
	}

	public boolean flagBarren() {
		return barren;
	}

	public void setFlagBarren(boolean barren) {
		this.barren = barren;
	}

	/**
	 * Produces the form the string constructor reads, for example the defaults encode as
	 * "1|1|0|1|0|0|0|1".
	 */
	public String encode() {
		String[] props = new String[8];
		props[0] = "" + (depthRange ? 1 : 0);
		props[1] = "" + (sampleType ? 1 : 0);
		props[2] = "" + (label ? 1 : 0);
		props[3] = "" + (analysisSummary ? 1 : 0);
		props[4] = "" + (analysts ? 1 : 0);
		props[5] = "" + lithology;
		props[6] = "" + (fillZeros ? 1 : 0);
		props[7] = "" + (barren ? 1 : 0);
		return StringUtils.join(props, "|");
	}
}
