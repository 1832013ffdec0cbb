/*
 * Holds the switches that TextExporterSamples.writeSamplesCSV reads to decide which CSV columns to
 * write and whether to mark barren analyses, so they must be set before the export runs. By
 * default the depth range, sample type, analysis summary and barren flag are on, while the label
 * and analyst columns are off.
 */
package rensaza.io;

public class SampleReportOptions {
	private boolean depthRange = true;
	private boolean sampleType = true;
	private boolean label = false;
	private boolean analysisSummary = true;
	private boolean analysts = false;
	private boolean barren = true;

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

	/**
	 * The exporter checks this only inside the analysis-summary block, so it has no effect when
	 * includeAnalysisSummary is false.
	 */
	public boolean flagBarren() {
		return barren;
	}

	public void setFlagBarren(boolean barren) {
		this.barren = barren;
	}
}
