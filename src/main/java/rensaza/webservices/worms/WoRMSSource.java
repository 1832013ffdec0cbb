/*
 * Jackson binding for one WoRMS source entry, with fields written in the listed order and null
 * fields left out.
 */
package rensaza.webservices.worms;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "source_id",
    "use",
    "reference",
    "page",
    "url",
    "link",
    "fulltext",
    "doi"
})
public class WoRMSSource {

  @JsonProperty("source_id")
  public Integer sourceId;
  @JsonProperty("use")
  public String use;
  @JsonProperty("reference")
  public String reference;
  // Declared as Object, so Jackson accepts any JSON type here: text, numbers, booleans, null,
  // objects as Maps and arrays as Lists.
  @JsonProperty("page")
  public Object page;
  @JsonProperty("url")
  public String url;
  @JsonProperty("link")
  public Object link;
  @JsonProperty("fulltext")
  public Object fulltext;
  @JsonProperty("doi")
  public Object doi;
  // Stores unmapped keys. Unlike the other bindings this is a HashMap, so their order is not kept.
  @JsonIgnore
  private Map<String, Object> additionalProperties = new HashMap<>();

  /**
   * No args constructor for use in serialization.
   */
  public WoRMSSource() {
  }

  /**
   * constructor with fields.
   */
  public WoRMSSource(Integer sourceId, String use, String reference, Object page, String url, Object link, Object fulltext, Object doi) {
    // The arguments are assigned in the same order as the JSON property order; Jackson itself uses
    // the no-args constructor and the field annotations.
    this.sourceId = sourceId;
    this.use = use;
    this.reference = reference;
    this.page = page;
    this.url = url;
    this.link = link;
    this.fulltext = fulltext;
    this.doi = doi;
  }

  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  // Jackson calls this for each key with no mapped field; a repeated key replaces the earlier
  // value.
  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }

}
