/*
 * Describes one tab and the parameters it was opened with. Each factory fills only the fields its
 * tab type uses, and the rest stay null. encode writes every field as a comma-separated string,
 * and createDecodedTabView rebuilds a view from one by field position. This lets a view be stored
 * as text and restored.
 */
package rensaza.samplesandinterps;

import com.stratadata.model3.Discipline;

public class TabView {

	public enum TabType {SAMPLES, ANALYSES, OCCURRENCES, INTERPS, CHARTS, DOCUMENTS}

	private final TabType tabType;
	private Discipline disc;
	private String analyst;
	private Integer suiteNo;
	private Integer interpsTabDataType;
	private Integer interpID;
	private Integer blockTemplateID;
	private Integer chartTemplateID;

	private TabView(TabType tabType) {
		this.tabType = tabType;
	}

	public static TabView createSamplesTabView() {
		return new TabView(TabType.SAMPLES);
	}

	public static TabView createAnalysesTabView(Discipline disc, String analyst, Integer suiteNo) {
		TabView tabView = new TabView(TabType.ANALYSES);
		tabView.disc = disc;
		tabView.analyst = analyst;
		tabView.suiteNo = suiteNo;
		return tabView;
	}

	/**
	 * The int suite number is boxed, so an occurrences view never has a null suite.
	 */
	public static TabView createOccurrencesTabView(Discipline disc, String analyst, int suiteNo) {
		TabView tabView = new TabView(TabType.OCCURRENCES);
		tabView.disc = disc;
		tabView.analyst = analyst;
		tabView.suiteNo = suiteNo;
		return tabView;
	}

	public static TabView createInterpsTabView(int interpID, int interpsTabDataType) {
		TabView tabView = new TabView(TabType.INTERPS);
		tabView.interpID = interpID;
		tabView.interpsTabDataType = interpsTabDataType;
		return tabView;
	}

	public static TabView createChartsTabView(int interpID, Integer blockTemplateID, Integer chartTemplateID) {
		TabView tabView = new TabView(TabType.CHARTS);
		tabView.interpID = interpID;
		tabView.blockTemplateID = blockTemplateID;
		tabView.chartTemplateID = chartTemplateID;
		return tabView;
	}

	public static TabView createDocumentsTabView(int interpID) {
		TabView tabView = new TabView(TabType.DOCUMENTS);
		tabView.interpID = interpID;
		return tabView;
	}

	/**
	 * Fields are chosen by position after splitting on commas, and "null" tokens are skipped so
	 * those fields stay null. The first token must be a TabType name, or valueOf throws
	 * IllegalArgumentException. Number tokens go through Integer.parseInt, which throws
	 * NumberFormatException on bad text. For example, "DOCUMENTS,null,null,null,7,null,null,null"
	 * gives a documents view with interpID 7 and every other field null.
	 */
	public static TabView createDecodedTabView(String encodedView) {
		String[] vals = encodedView.split(",");
		TabView tabView = null;
		for (int i = 0; i < vals.length; i++) {
			if (vals[i] == null || vals[i].equals("null")) {
				continue;
			}
			switch (i) {
				case 0:
					tabView = new TabView(TabType.valueOf(vals[i]));
					break;
				case 1:
					tabView.disc = Discipline.getDisc(vals[i]);
					break;
				case 2:
					tabView.analyst = vals[i];
					break;
				case 3:
					tabView.suiteNo = Integer.parseInt(vals[i]);
					break;
				case 4:
					tabView.interpID = Integer.parseInt(vals[4]);
					break;
				case 5:
					tabView.blockTemplateID = Integer.parseInt(vals[5]);
					break;
				case 6:
					tabView.chartTemplateID = Integer.parseInt(vals[6]);
					break;
				case 7:
					tabView.interpsTabDataType = Integer.parseInt(vals[7]);
					break;
			}
		}
		return tabView;
	}

	/**
	 * Null fields become "null" through string concatenation. For example,
	 * createInterpsTabView(12, 3) encodes as "INTERPS,null,null,null,12,null,null,3". The
	 * discipline is written by getChar and read back through Discipline.getDisc.
	 */
	public String encode() {
		// Comma-separated fields in the order read by createDecodedTabView; absent values are written as "null"
		return tabType.toString()
			   + ","
			   + (disc != null ? disc.getChar() : "null")
			   + ","
			   + (analyst)
			   + ","
			   + (suiteNo)
			   + ","
			   + interpID
			   + ","
			   + blockTemplateID
			   + ","
			   + chartTemplateID
			   + ","
			   + (interpsTabDataType != null ? interpsTabDataType.toString() : "null");

	}

	public TabType getTabType() {
		return tabType;
	}

	public Discipline getDisc() {
		return disc;
	}

	public String getAnalyst() {
		return analyst;
	}

	public Integer getSuiteNo() {
		return suiteNo;
	}

	public Integer getInterpID() {
		return interpID;
	}

	public Integer getBlockTemplateID() {
		return blockTemplateID;
	}

	public Integer getChartTemplateID() {
		return chartTemplateID;
	}

	public Integer getInterpsTabDataType() {
		return interpsTabDataType;
	}
}
