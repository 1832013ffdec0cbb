/*
 * Builds Paleobiology Database URLs for a taxon and turns the JSON replies into citation results,
 * each tagged with service index 2. The caller fetches a URL from getCitationQueryUrl or
 * getSearchQueryUrl, then passes the response stream to parseCitation or parseTaxa, which bind it
 * through Jackson to PbddQueryResponse and its Record list. getSearchQueryUrl rewrites the genus,
 * subgenus and species of the Taxon it receives, and those changes stay on the caller's object.
 * Both parsers use getCitationUrl to turn a record id into a single-record link.
 */
package rensaza.webservices.pbdb;

import com.fasterxml.jackson.databind.ObjectMapper;
import model3.Taxon;
import com.stratadata.model3.taxon.TaxonFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import rensaza.webservices.WebCitationQuery;
import rensaza.webservices.WebCitationService;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * PBDB service-specific access. Uses the description of the API found at
 * <a href="https://paleobiodb.org/data1.2">https://paleobiodb.org/data1.2</a>.
 */
public class PbdbQuery extends WebCitationQuery {
  private static final Logger LOGGER = Logger.getLogger(PbdbQuery.class.getName());

  @Override
  public String getCitationQueryUrl(Taxon taxon) {
    return "https://paleobiodb.org/data1.2/taxa/list.json?datainfo&rowcount&base_name="
        + getUrlTaxonName(taxon) + "&rank=species&show=attr";
  }

  @Override
  public WebCitationService.WebCitation parseCitation(InputStream inputStream) throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    PbddQueryResponse response = mapper.readValue(inputStream, PbddQueryResponse.class);
    // A missing records_found reads as 0 through getRecordsFound, so an absent count and a zero
    // count both give null.
    if (response.getRecordsFound() == 0) {
      return null;
    }
    // When several records match, only the first one is used.
    Record record = response.getRecords().get(0);
    String citation = record.getAttribution();
    String source = "PBDB";
    String citationUrl = getCitationUrl(record.getId());

    return new WebCitationService.WebCitation(2, source, citation, citationUrl);
  }

  /**
   * Returns an empty string, not null, when the id is null, empty or whitespace; otherwise it
   * builds a single-taxon query for that id with attribution shown.
   */
  private static String getCitationUrl(String recordId) {
    String citationUrl = "";
    if (!StringUtils.isBlank(recordId)) {
      citationUrl = "https://paleobiodb.org/data1.2/taxa/single.json?id="
              + recordId + "&show=attr";
    }
    return citationUrl;
  }

  @Override
  public String getSearchQueryUrl(Taxon taxon) {
    // The subgenus is cleared on the caller's taxon itself, and a warning is logged each time this
    // happens.
    if (!taxon.getGenus().getSubGenus().isEmpty()) {
      LOGGER.warning("Disregarding sub genus");
      taxon.getGenus().setSubGenus("");
    }
    // At most one trailing % or dot is removed, and a dot is then appended, so both 'Ammonites%'
    // and 'Ammonites' become 'Ammonites.'.
    if (taxon.getGenus().getGenusName().endsWith("%")
        || taxon.getGenus().getGenusName().endsWith(".")) {
      String genusName = taxon.getGenus().getGenusName();
      taxon.getGenus().setGenusName(genusName.substring(0, genusName.length() - 1));
    }
    taxon.getGenus().setGenusName(taxon.getGenus().getGenusName() + ".");
    boolean wildcardSpecies = true;
    // A % is appended to the species only when it is non-empty, does not already end with one and
    // there is no subspecies; 'gigas' becomes 'gigas%', while an empty species is left as it is.
    if (taxon.getSpecies().isEmpty()
        || taxon.getSpecies().endsWith("%")
        || !taxon.getSubSpecies().isEmpty()) {
      wildcardSpecies = false;
    }
    if (wildcardSpecies) {
      taxon.setSpecies(taxon.getSpecies() + "%");
    }
    // Spaces become %20; no other characters are escaped here.
    String queryName = taxon.toString(false, false).trim().replaceAll(" ", "%20");

    return "https://paleobiodb.org/data1.2/taxa/list.json?datainfo&rowcount&base_name="
        + queryName + "&rank=species&show=attr";
  }

  @Override
  public List<WebCitationService.CitedTaxon> parseTaxa(InputStream inputStream) throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    PbddQueryResponse response = mapper.readValue(inputStream, PbddQueryResponse.class);
    List<WebCitationService.CitedTaxon> taxa = new ArrayList<>();
    for (Record record : response.getRecords()) { // NOSONAR
      String taxonName = record.getTaxonName();
      Taxon taxon = TaxonFactory.parse(taxonName);
      // Attribution text can contain HTML entities, which are decoded before the text is stored as
      // the author.
      taxon.setAuthor(StringEscapeUtils.unescapeHtml4(record.getAttribution()));
      taxon.setUrl(getCitationUrl(record.getId()));
      // The citation text is left null; only the service index, its name from SERVICE_NAMES[2] and
      // the record link are set.
      taxa.add(new WebCitationService.CitedTaxon(taxon, new WebCitationService.WebCitation(2,
          WebCitationService.SERVICE_NAMES[2], null, taxon.getUrl())));
    }

    return taxa;
  }
}
