/*
 * Looks up taxa in one Mikrotax database, named by dbSource and sent as the db parameter. Both the
 * citation lookup and the search read one JSON record through parseTaxon, which turns it into a
 * taxon and a WebCitation. Only the search URL differs, turning genus and species into '%'
 * wildcard patterns.
 */
package rensaza.webservices.mikrotax;

import com.fasterxml.jackson.databind.ObjectMapper;
import model3.Taxon;
import com.stratadata.model3.taxon.TaxonFactory;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import rensaza.webservices.WebCitationQuery;
import rensaza.webservices.WebCitationService;
import rensaza.webservices.WebCitationService.CitedTaxon;
import rensaza.webservices.WebCitationService.WebCitation;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class MikrotaxQuery extends WebCitationQuery {

	private final String dbSource;
	
	public MikrotaxQuery(String dbSource) {
		super();
		this.dbSource = dbSource;
	}

	@Override
	public String getCitationQueryUrl(Taxon taxon) {
		return "https://www.mikrotax.org/system/api.php?name=" + getUrlTaxonName(taxon)
		+ "&db=" + dbSource;
	}

	/**
	 * Changes the passed taxon in place: genus "Glob." with an empty species becomes genus "Glob%"
	 * and species "%". Only one trailing period is removed.
	 */
	@Override
	public String getSearchQueryUrl(Taxon taxon) {
		// strip a trailing period from the genus and use wildcards for the search
		if (taxon.getGenus().getGenusName().endsWith("."))
			taxon.getGenus().setGenusName(taxon.getGenus().getGenusName().substring(0, taxon.getGenus().getGenusName().length() - 1));
		taxon.getGenus().setGenusName(taxon.getGenus().getGenusName() + "%");
		if (taxon.getSpecies().isEmpty())
			taxon.setSpecies("%");
		return "https://www.mikrotax.org/system/api.php?name=" + getUrlTaxonName(taxon)
		+ "&db=" + dbSource;
	}

	@Override
	public WebCitation parseCitation(InputStream queryResponse) throws java.io.IOException {
		CitedTaxon citedTaxon = parseTaxon(queryResponse);
		if (citedTaxon != null)
			return citedTaxon.ciation();
		return null;
	}

	@Override
	public List<CitedTaxon> parseTaxa(InputStream queryResponse) throws java.io.IOException {
		CitedTaxon citedTaxon = parseTaxon(queryResponse);
		if (citedTaxon != null) {
			// The search result shows the citation text as the taxon's author.
			citedTaxon.taxon().setAuthor(citedTaxon.ciation().reference());
			citedTaxon.taxon().setUrl(citedTaxon.ciation().url());
			return List.of(citedTaxon);
		}
		return Collections.emptyList();
	}
	
	/**
	 * Returns null unless the response status is 200 and its message lacks "Not Found". A Jackson
	 * failure propagates as an IOException.
	 */
	private CitedTaxon parseTaxon(InputStream queryResponse) throws java.io.IOException {
		ObjectMapper mapper = new ObjectMapper();
		MikrotaxQueryResponse q = mapper.readValue(queryResponse, MikrotaxQueryResponse.class);

		if (q.getStatus() == 200) {
			if (q.getStatusMessage().contains("Not Found")) {
				return null;
			}
			Data d = q.getData();
			Taxon taxon = TaxonFactory.parse(d.getTaxon());
			String citation = d.getCitation();
			// The reference is the text after the last '>', trimmed and HTML-unescaped: "<i>X</i>
			// Author 1900" gives "Author 1900". A citation that is blank or has no '>' becomes the
			// placeholder only when a taxon name came back.
			if (StringUtils.isBlank(citation) || !citation.contains(">")) {
				if (d.getTaxon() != null)
					citation = NO_CITATION;
			} else {
				citation = citation.substring(citation.lastIndexOf(">") + 1).trim();
				citation = StringEscapeUtils.unescapeHtml4(citation);
				if (citation.isEmpty())
					citation = NO_CITATION;
			}
			String source = "Mikrotax";
			if (dbSource.equals("cat"))
				source += " (orig. catalogue)";
			String citationUrl = "";
			// The URL is built only for a non-empty id, and it is also set on the taxon.
			if (d.getId() != null && !d.getId().isEmpty()) {
				citationUrl = "https://www.mikrotax.org/pforams/index.php?id=" + d.getId();
				taxon.setUrl(citationUrl);
			}
			WebCitation webCitation = new WebCitation(WebCitationService.MIKROTAX, source, citation, citationUrl);
			return new CitedTaxon(taxon, webCitation);
		}
		return null;
	}

}
