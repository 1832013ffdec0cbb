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
 * Mirrors the Mikrotax name query answer: a status code and message in the body, and the taxon
 * found; other fields are kept in additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "status",
    "status_message",
    "data"
})
public class MikrotaxQueryResponse {  // NOSONAR

  // Boxed so a missing status stays null; getStatus reads it as 0.
  @JsonProperty("status")
  public Integer status;
  // Maps the snake_case key onto the camel-case field.
  @JsonProperty("status_message")
  public String statusMessage;
  // Absent in some answers, and getData then returns null.
  @JsonProperty("data")
  public Data data;
  // Unknown top-level keys are stored here through the any-setter instead of failing the parse.
  @JsonIgnore
  private Map<String, Object> additionalProperties = new LinkedHashMap<>();

  public int getStatus() {
    return status != null ? status : 0;
  }

  // A missing message reads as empty, so contains() checks need no null test.
  public String getStatusMessage() {
    return statusMessage != null ? statusMessage : "";
  }

  public Data getData() {
    return data;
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
