/*
 * Jackson binding for one entry of the PBDB records array, keyed by the short JSON names, with
 * null fields left out when the object is written.
 */
package rensaza.webservices.pbdb;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.LinkedHashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "oid",
    "flg",
    "rnk",
    "nam",
    "att",
    "par",
    "rid",
    "ext",
    "noc"
})
public class Record {

  @JsonProperty("oid")
  public String oid;
  @JsonProperty("flg")
  public String flg;
  @JsonProperty("rnk")
  public String rnk;
  @JsonProperty("nam")
  public String nam;
  @JsonProperty("att")
  public String att;
  @JsonProperty("par")
  public String par;
  @JsonProperty("rid")
  public String rid;
  @JsonProperty("ext")
  public String ext;
  @JsonProperty("noc")
  public Integer noc;
  // Unmapped keys of a record are stored here in arrival order instead of causing the binding to
  // fail.
  @JsonIgnore
  private Map<String, Object> additionalProperties = new LinkedHashMap<>();

  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }

  // PbdbQuery decodes HTML entities in this value and uses it as both the citation text and the
  // author.
  public String getAttribution() {
    return att;
  }

  // Blank or null ids produce an empty link in PbdbQuery.getCitationUrl.
  public String getId() {
    return oid;
  }

  // The name is passed to TaxonFactory.parse unchanged.
  public String getTaxonName() {
    return nam;
  }
}
