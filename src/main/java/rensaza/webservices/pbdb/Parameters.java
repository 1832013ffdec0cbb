package rensaza.webservices.pbdb;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request parameters that PBDB echoes in its answer. Nothing reads them, so every one is kept
 * by name in additionalProperties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Parameters {  // NOSONAR

  /**
   * Without the any-setter, every echoed parameter would be an unknown property and would fail the
   * parse of the whole answer.
   */
  @JsonIgnore
  private Map<String, Object> additionalProperties = new LinkedHashMap<>();

  /**
   * On serialization the parameters are written back under their own names.
   */
  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }
}
