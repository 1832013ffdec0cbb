/*
 * One histogram in a well's distribution chart: a header value and category, per-depth crop counts
 * and best-match images, read-only once Jackson fills them.
 */
package rensaza.webservices.scampi.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "headerValue",
    "category",
    "cropCountsByDepth",
    "bestMatchSearchResultImages"
})
public class ScampiHistogram {

    @JsonProperty("headerValue")
    private String headerValue;
    @JsonProperty("category")
    private String category;
    @JsonProperty("cropCountsByDepth")
    private List<ScampiHistogramCropCount> cropCountsByDepth;
    @JsonProperty("bestMatchSearchResultImages")
    private List<ScampiSearchResultImage> bestMatchImages;

    @JsonProperty("headerValue")
    public String getHeaderValue() {
        return headerValue;
    }

    @JsonProperty("category")
    public String getCategory() {
        return category;
    }

    @JsonProperty("cropCountsByDepth")
    public List<ScampiHistogramCropCount> getCropCountsByDepth() {
        // A new list is returned on each call, so changes by callers do not reach this histogram.
        return new ArrayList<>(cropCountsByDepth);
    }

    public List<ScampiSearchResultImage> getBestMatchImages() {
        // Absent images give an immutable empty list; otherwise the result is a mutable copy.
        return bestMatchImages == null ? Collections.emptyList() : new ArrayList<>(bestMatchImages);
    }

}
