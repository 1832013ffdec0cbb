/*
 * Jackson binding for the top-level PBDB list response, which PbdbQuery reads only for its record
 * count and record list. Null fields are left out when the object is written back to JSON, and
 * properties are written in the listed order.
 */
package rensaza.webservices.pbdb;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "data_provider",
    "data_source",
    "data_license",
    "license_url",
    "documentation_url",
    "data_url",
    "access_time",
    "title",
    "parameters",
    "elapsed_time",
    "records_found",
    "records_returned",
    "records"
})
public class PbddQueryResponse {

  @JsonProperty("data_provider")
  public String dataProvider;
  @JsonProperty("data_source")
  public String dataSource;
  @JsonProperty("data_license")
  public String dataLicense;
  @JsonProperty("license_url")
  public String licenseUrl;
  @JsonProperty("documentation_url")
  public String documentationUrl;
  @JsonProperty("data_url")
  public String dataUrl;
  @JsonProperty("access_time")
  public String accessTime;
  @JsonProperty("title")
  public String title;
  @JsonProperty("parameters")
  public Parameters parameters;
  @JsonProperty("elapsed_time")
  public Double elapsedTime;
  @JsonProperty("records_found")
  public Integer recordsFound;
  @JsonProperty("records_returned")
  public Integer recordsReturned;
  @JsonProperty("records")
  public List<Record> records;
  // Collects every JSON key that has no mapped field, so new response keys end up here and do not
  // stop the binding.
  @JsonIgnore
  private Map<String, Object> additionalProperties = new LinkedHashMap<>();

  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  // Jackson calls this for each unmapped key; a repeated key replaces the earlier value, and the
  // LinkedHashMap keeps keys in the order they arrived.
  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }

  // Maps an absent records_found to 0, which PbdbQuery treats as no match.
  public int getRecordsFound() {
    return recordsFound != null ? recordsFound : 0;
  }

  // Returns the bound list itself, which stays null when the response has no records key.
  public List<Record> getRecords() {
    return records;
  }
}
