/*
 * One image from a search result, with its depth, image text and blob name. Jackson fills it from
 * the field annotations, and the class has only getters.
 */
package rensaza.webservices.scampi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ScampiSearchResultImage {

    @JsonProperty("depth")
    private String depth;
    @JsonProperty("imageBase64String")
    private String imageString;
    @JsonProperty("blobName")
    private String blobName;

    public String getDepth() {
        return depth;
    }

    public String getImageString() {
        return imageString;
    }

    public String getBlobName() {
        return blobName;
    }

}
