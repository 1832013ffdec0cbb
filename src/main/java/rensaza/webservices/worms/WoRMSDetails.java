package rensaza.webservices.worms;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mirrors one attribute record of the WoRMS attributes-by-id response: the record's id, its
 * measurement type and value (e.g. "Fossil range") and the reference it cites; other fields are
 * kept in additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "AphiaID",
    "measurementType",
    "measurementValue",
    "reference"
})
public class WoRMSDetails {  // NOSONAR

  // Boxed so a missing id stays null. parseCitation uses that null to choose between "(no
  // citation)" and leaving the reference null.
  @JsonProperty("AphiaID")
  public Integer aphiaID;
  @JsonProperty("measurementType")
  public String measurementType;
  // Held as text. For a "Fossil range" record it replaces the reference as the citation.
  @JsonProperty("measurementValue")
  public String measurementValue;
  @JsonProperty("reference")
  public String reference;
  // Unknown keys are stored here through the any-setter instead of failing the parse.
  @JsonIgnore
  private Map<String, Object> additionalProperties = new LinkedHashMap<>();

  public Integer getAphiaID() {
    return aphiaID;
  }

  public String getMeasurementType() {
    return measurementType;
  }

  public String getMeasurementValue() {
    return measurementValue;
  }

  public String getReference() {
    return reference;
  }

  // On serialization these entries are written back as top-level fields.
  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }
}
