package rensaza.chartgen;

/**
 * Counts of the chart files a chart generation run created, updated and failed to make.
 */
public class ChartGenerationResult {

    /**
     * Counts only go up, and each run makes a new instance, so nothing needs resetting.
     */
    private int nCreated = 0;
    private int nUpdated = 0;
    private int nErrors = 0;

    public void incrementCreated() {
        nCreated++;
    }

    public void incrementUpdated() {
        nUpdated++;
    }

    public void incrementErrors() {
        nErrors++;
    }

    public int getnCreated() {
        return nCreated;
    }

    public int getnUpdated() {
        return nUpdated;
    }

    public int getnErrors() {
        return nErrors;
    }
}
