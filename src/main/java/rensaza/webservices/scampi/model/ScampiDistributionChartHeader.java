/*
 * Jackson binding for the header of a distribution chart. Its fields are filled from the JSON
 * names listed in the property order. The timestamps stay as plain strings and are not parsed.
 */
package rensaza.webservices.scampi.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * NON_NULL leaves any null field out when this object is written as JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "timeCreated",
    "timeUpdated",
    "timeLastLoaded",
    "scampiUser",
    "blobName",
    "userId",
    "chartName",
    "public",
    "dtoVersion",
    "uwbis",
    "wellPicksLabels",
    "distributionChartEmbeddedWells",
    "libraryCrops"
})
public class ScampiDistributionChartHeader {

    // Only blobName, userId, chartName and libraryCrops have setters. Id, the timestamps and
    // scampiUser are read-only, and dtoVersion, uwbis, wellPicksLabels and
    // distributionChartEmbeddedWells have no accessors here.
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("timeCreated")
    private String timeCreated;
    @JsonProperty("timeUpdated")
    private String timeUpdated;
    @JsonProperty("timeLastLoaded")
    private String timeLastLoaded;
    @JsonProperty("scampiUser")
    private ScampiUser scampiUser;
    @JsonProperty("blobName")
    private String blobName;
    @JsonProperty("userId")
    private String userId;
    @JsonProperty("chartName")
    private String chartName;
    // The underscore is needed because public is a Java keyword; the JSON name stays public.
    @JsonProperty("public")
    private Boolean _public;
    @JsonProperty("dtoVersion")
    private Integer dtoVersion;
    @JsonProperty("uwbis")
    private String uwbis;
    @JsonProperty("wellPicksLabels")
    private String wellPicksLabels;
    // With element type Object, Jackson's default untyped binding yields maps, lists, strings,
    // numbers and booleans for these entries.
    @JsonProperty("distributionChartEmbeddedWells")
    private List<Object> distributionChartEmbeddedWells;
    @JsonProperty("libraryCrops")
    private List<Object> libraryCrops;

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("timeCreated")
    public String getTimeCreated() {
        return timeCreated;
    }

    @JsonProperty("timeUpdated")
    public String getTimeUpdated() {
        return timeUpdated;
    }

    @JsonProperty("timeLastLoaded")
    public String getTimeLastLoaded() {
        return timeLastLoaded;
    }

    @JsonProperty("scampiUser")
    public ScampiUser getScampiUser() {
        return scampiUser;
    }

    @JsonProperty("blobName")
    public String getBlobName() {
        return blobName;
    }

    @JsonProperty("blobName")
    public void setBlobName(String blobName) {
        this.blobName = blobName;
    }

    @JsonProperty("userId")
    public String getUserId() {
        return userId;
    }

    @JsonProperty("userId")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonProperty("chartName")
    public String getChartName() {
        return chartName;
    }

    @JsonProperty("chartName")
    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    // A missing or null JSON value reads as false.
    @JsonProperty("public")
    public boolean isPublic() {
        return _public != null ? _public : false;
    }

    @JsonProperty("libraryCrops")
    public List<Object> getLibraryCrops() {
        return libraryCrops;
    }

    @JsonProperty("libraryCrops")
    public void setLibraryCrops(List<Object> libraryCrops) {
        this.libraryCrops = libraryCrops;
    }

}
