/*
 * Jackson binding for one WoRMS record as returned by the name search. WoRMSQuery.parseTaxa reads
 * only the rank, scientific name, authority and id; the other fields are bound but not read there.
 * Null fields are left out when the object is written back to JSON.
 */
package rensaza.webservices.worms;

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
    "AphiaID",
    "url",
    "scientificname",
    "authority",
    "taxonRankID",
    "rank",
    "status",
    "unacceptreason",
    "valid_AphiaID",
    "valid_name",
    "valid_authority",
    "parentNameUsageID",
    "kingdom",
    "phylum",
    "class",
    "order",
    "family",
    "genus",
    "citation",
    "lsid",
    "isMarine",
    "isBrackish",
    "isFreshwater",
    "isTerrestrial",
    "isExtinct",
    "match_type",
    "modified"
})
public class AphiaRecord {  // NOSONAR

  @JsonProperty("AphiaID")
  public Integer aphiaID;
  @JsonProperty("url")
  public String url;
  @JsonProperty("scientificname")
  public String scientificname;
  @JsonProperty("authority")
  public String authority;
  @JsonProperty("taxonRankID")
  public Integer taxonRankID;
  @JsonProperty("rank")
  public String rank;
  @JsonProperty("status")
  public String status;
  @JsonProperty("unacceptreason")
  public String unacceptreason;
  // Declared as Boolean, so Jackson binds this key as a boolean.
  @JsonProperty("valid_AphiaID")
  public Boolean validAphiaID;
  @JsonProperty("valid_name")
  public String validName;
  @JsonProperty("valid_authority")
  public String validAuthority;
  @JsonProperty("parentNameUsageID")
  public Integer parentNameUsageID;
  @JsonProperty("kingdom")
  public String kingdom;
  @JsonProperty("phylum")
  public String phylum;
  // The JSON key is a Java keyword, so the field carries a leading underscore and the annotation
  // supplies the real name.
  @JsonProperty("class")
  public String _class;
  @JsonProperty("order")
  public String order;
  @JsonProperty("family")
  public String family;
  @JsonProperty("genus")
  public String genus;
  @JsonProperty("citation")
  public String citation;
  @JsonProperty("lsid")
  public String lsid;
  @JsonProperty("isMarine")
  public Boolean isMarine;
  @JsonProperty("isBrackish")
  public Boolean isBrackish;
  @JsonProperty("isFreshwater")
  public Boolean isFreshwater;
  @JsonProperty("isTerrestrial")
  public Boolean isTerrestrial;
  @JsonProperty("isExtinct")
  public Boolean isExtinct;
  @JsonProperty("match_type")
  public String matchType;
  @JsonProperty("modified")
  public String modified;
  // Holds any record key that has no field here, in arrival order, so new keys do not fail the
  // binding.
  @JsonIgnore
  private Map<String, Object> additionalProperties = new LinkedHashMap<>();

  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  // Jackson calls this for each unmapped key; a repeated key keeps only its last value.
  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    this.additionalProperties.put(name, value);
  }

  public String getScientificName() {
    return scientificname;
  }

  // WoRMSQuery compares this with "Species" using case-sensitive equals, so a null or differently
  // cased rank drops the record.
  public String getRank() {
    return rank;
  }

  // Decoded from HTML entities before it is stored as the taxon author.
  public String getAuthority() {
    return authority;
  }

  // Appended to the taxon details link; a null id is appended as the text "null".
  public Integer getAphiaID() {
    return aphiaID;
  }

}
