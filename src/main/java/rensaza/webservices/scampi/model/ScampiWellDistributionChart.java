/*
 * A well's distribution chart, bound by Jackson: its uwbi, slide scan tags and histograms.
 */
package rensaza.webservices.scampi.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "uwbi",
    "slideScanTags",
    "histograms"
})
public class ScampiWellDistributionChart {

    @JsonProperty("uwbi")
    private String uwbi;
    // The tags have a getter but no setter, so only Jackson sets them.
    @JsonProperty("slideScanTags")
    private List<String> slideScanTags;
    @JsonProperty("histograms")
    private List<ScampiHistogram> histograms;

    @JsonProperty("uwbi")
    public String getUwbi() {
        return uwbi;
    }

    @JsonProperty("uwbi")
    public void setUwbi(String uwbi) {
        this.uwbi = uwbi;
    }

    @JsonProperty("histograms")
    public List<ScampiHistogram> getHistograms() {
        // The stored list itself is returned, not a copy as in ScampiHistogram, so changes made
        // through it alter this chart.
        return histograms;
    }

    @JsonProperty("histograms")
    public void setHistograms(List<ScampiHistogram> histograms) {
        this.histograms = histograms;
    }

    public List<String> getSlideScanTags() {
        return slideScanTags;
    }
}
