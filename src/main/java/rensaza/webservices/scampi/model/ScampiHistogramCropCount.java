/*
 * One depth bucket of a histogram, with the depth kept as text and its count. Both are read-only
 * after Jackson fills them, and nulls are dropped on output.
 */
package rensaza.webservices.scampi.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "depth",
    "count"
})
public class ScampiHistogramCropCount {

    @JsonProperty("depth")
    private String depth;
    @JsonProperty("count")
    private Integer count;

    @JsonProperty("depth")
    public String getDepth() {
        return depth;
    }

    @JsonProperty("count")
    public Integer getCount() {
        return count;
    }

}
