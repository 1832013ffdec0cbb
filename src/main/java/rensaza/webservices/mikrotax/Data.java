/*
 * Holds one taxon from a Mikrotax answer for Jackson to fill. Named fields map to id, taxon and
 * citation, and any other key lands in additionalProperties.
 */
package rensaza.webservices.mikrotax;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The taxon of a Mikrotax answer: its page id, name and citation (which may hold HTML markup);
 * other fields are kept in additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "taxon",
    "citation"
})
public class Data {  // NOSONAR

  @JsonProperty("id")
  public String id;
  @JsonProperty("taxon")
  public String taxon;
  @JsonProperty("citation")
  public String citation;
  @JsonIgnore
  private Map<String, Object> additionalProperties = new LinkedHashMap<>();

  public String getId() {
    return id;
  }

  public String getTaxon() {
    return taxon;
  }

  public String getCitation() {
    return citation;
  }

  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }
}
