/*
 * The Scampi user attached to a chart header, bound by Jackson. Of its fields, only emailAddress
 * and scampiOrganisation can be read through getters.
 */
package rensaza.webservices.scampi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "azureId",
    "emailAddress",
    "hasAcceptedUserDataAgreement",
    "scampiOrganisation"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScampiUser {

    @JsonProperty("id")
    private Integer id;
    @JsonProperty("azureId")
    private String azureId;
    @JsonProperty("emailAddress")
    private String emailAddress;
    @JsonProperty("hasAcceptedUserDataAgreement")
    private Boolean hasAcceptedUserDataAgreement;
    @JsonProperty("scampiOrganisation")
    private ScampiOrganisation scampiOrganisation;

    // Returns the email address, not a separate name, and on output this getter also writes it
    // under fullName.
    @JsonProperty("fullName")
    public String getFullName() {
        return emailAddress;
    }

    @JsonProperty("emailAddress")
    public String getEmailAddress() {
        return emailAddress;
    }

    @JsonProperty("scampiOrganisation")
    public ScampiOrganisation getScampiOrganisation() {
        return scampiOrganisation;
    }

}
