/*
 * Queries the World Register of Marine Species for a taxon and turns the replies into citation
 * results tagged with service index 1. A citation lookup takes two round trips: the caller fetches
 * getCitationQueryUrl and hands the body, a bare id, to parseCitation, which then calls doQuery
 * itself for the attribute list. A search goes through getSearchQueryUrl and parseTaxa, which
 * keeps only species-rank AphiaRecord entries.
 */
package rensaza.webservices.worms;

import com.fasterxml.jackson.databind.ObjectMapper;
import model3.Taxon;
import com.stratadata.model3.taxon.TaxonFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import rensaza.webservices.WebCitationQuery;
import rensaza.webservices.WebCitationService;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * WoRMS (World Register of Marine Species) service-specific access. Uses the description of
 * the API found at <a href="https://www.marinespecies.org/rest/">https://www.marinespecies.org/rest/</a>.
 */
public class WoRMSQuery extends WebCitationQuery {

  /**
   * Both the marine_only and the extant_only filters are set to false.
   */
  @Override
  public String getCitationQueryUrl(Taxon taxon) {
    return "https://www.marinespecies.org/rest/AphiaIDByName/"
        + getUrlTaxonName(taxon) + "?marine_only=false&extant_only=false";
  }

  @Override
  public WebCitationService.WebCitation parseCitation(InputStream inputStream) throws IOException {
    // One read fills at most 20 bytes, and unfilled bytes stay zero; trim drops those zero
    // characters along with whitespace, so a body of "12345" leaves "12345" to parse.
    byte[] aphiaBytes = new byte[20];
    inputStream.read(aphiaBytes);
    String aphiaString = new String(aphiaBytes, StandardCharsets.UTF_8);
    // A body that is not a decimal integer makes parseInt throw NumberFormatException, which this
    // method does not catch.
    int aphiaID = Integer.parseInt(aphiaString.trim());
    String idQueryString = "https://www.marinespecies.org/rest/AphiaAttributesByAphiaID/" + aphiaID
        + "?include_inherited=true";
    HttpURLConnection idQueryResponse = doQuery(idQueryString);
    // When doQuery gives no connection, the result is null and no citation is built.
    if (idQueryResponse == null) {
      return null;
    }
    ObjectMapper mapper = new ObjectMapper();
    WoRMSDetails[] details = mapper.readValue(idQueryResponse.getInputStream(), WoRMSDetails[].class);
    String reference = null;
    // The first detail sets the reference: its trimmed text, or "(no citation)" if that text is
    // blank and the detail has an id. The reference stays null, and the next detail is tried, only
    // while both the reference and the id are null. A later fossil-range value still replaces it,
    // and the last such value wins. With an empty array the citation text is null.
    for (WoRMSDetails detail: details) {
      if (reference == null) {
        reference = detail.getReference();
        if (!StringUtils.isBlank(reference)) {
          reference = reference.trim();
        } else if (detail.getAphiaID() != null) {
          reference = "(no citation)";
        }
      }
      if (detail.getMeasurementType() != null && detail.getMeasurementType().equals("Fossil range")
          && detail.getMeasurementValue() != null) {
        // A fossil range value takes precedence over the reference.
        reference = detail.getMeasurementValue();
      }
    }
    String source = "WoRMS";
    String webUrl = "https://www.marinespecies.org/aphia.php?p=taxdetails&id=" + aphiaID;

    return new WebCitationService.WebCitation(1, source, reference, webUrl);
  }

  @Override
  public String getSearchQueryUrl(Taxon taxon) {
    // One trailing % or dot is removed from the genus on the caller's taxon. Unlike PBDB, no dot
    // is appended and the species gets no wildcard, because the query uses like=true.
    if (taxon.getGenus().getGenusName().endsWith("%")
        || taxon.getGenus().getGenusName().endsWith(".")) {
      String genusName = taxon.getGenus().getGenusName();
      taxon.getGenus().setGenusName(genusName.substring(0, genusName.length() - 1));
    }
    // Spaces become %20; no other characters are escaped.
    String queryName = taxon.toString(false, false).trim().replaceAll(" ", "%20");

    return "https://www.marinespecies.org/rest/AphiaRecordsByName/"
        + queryName + "?like=true&marine_only=false&extant_only=false";
  }

  @Override
  public List<WebCitationService.CitedTaxon> parseTaxa(InputStream inputStream) throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    AphiaRecord[] records = mapper.readValue(inputStream, AphiaRecord[].class);
    List<WebCitationService.CitedTaxon> taxa = new ArrayList<>();
    // Each kept record gets a details link built from its id, and the same link is stored on both
    // the taxon and its citation, whose text is left null.
    for (AphiaRecord record: records) {
      if (!"Species".equals(record.getRank())) {
        // Only species records are kept.
        continue;
      }
      String taxonName = record.getScientificName();
      Taxon taxon = TaxonFactory.parse(taxonName);
      taxon.setAuthor(StringEscapeUtils.unescapeHtml4(record.getAuthority()));
      String webUrl = "https://www.marinespecies.org/aphia.php?p=taxdetails&id=" + record.getAphiaID();
      taxon.setUrl(webUrl);
      taxa.add(new WebCitationService.CitedTaxon(taxon, new WebCitationService.WebCitation(1,
          WebCitationService.SERVICE_NAMES[1], null, webUrl)));
    }
    return taxa;
  }

}
