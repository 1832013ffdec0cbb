/*
 * Carries a Scampi organisation's id and name for Jackson, skipping unknown keys. toString gives
 * the bare name, which can be null when the answer lacks it.
 */
package rensaza.webservices.scampi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * The organisation a Scampi user belongs to, as the user answer holds it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "name"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScampiOrganisation {

    @JsonProperty("id")
    private Integer id;
    @JsonProperty("name")
    private String name;

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    // Shows the organisation by name alone wherever it is turned into text.
    @Override
    public String toString() {
        return name;
    }
}
