/*
 * Looks up taxa on web services: a subclass supplies the service URLs and the JSON parsing, while
 * this class opens the HTTPS connection, reads the body and disconnects. queryTaxon fetches one
 * citation through getCitationQueryUrl, doQuery and parseCitation. findTaxa parses a free-text
 * term leniently and sends it through getSearchQueryUrl, doQuery and parseTaxa. It then settles
 * missing genus categories from the genus service and copies each citation URL onto its taxon. A
 * subclass that keeps the default search URL gets an empty list from findTaxa.
 */
package rensaza.webservices;

import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.taxon.CategoryService;
import com.stratadata.model3.taxon.Genus;
import com.stratadata.model3.taxon.GenusService;
import com.stratadata.model3.taxon.SearchMode;
import model3.Taxon;
import com.stratadata.model3.taxon.TaxonFactory;
import com.stratadata.model3.taxon.TaxonFactory.ParseMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import rensaza.FrameRensaza;
import rensaza.webservices.WebCitationService.CitedTaxon;
import rensaza.webservices.WebCitationService.ServiceStatus;
import rensaza.webservices.WebCitationService.WebCitation;

public abstract class WebCitationQuery {

	public static final String NO_CITATION = "(no citation)";

	private static final Logger LOGGER = Logger.getLogger(WebCitationQuery.class.getName());
	
	/**
	 * Returns null when doQuery refuses the response or when reading or parsing fails. A
	 * MismatchedInputException is dropped silently, while other IOExceptions are logged; an
	 * IOException thrown inside doQuery itself propagates.
	 */
	public WebCitation queryTaxon(Taxon taxon) throws java.io.IOException {

		HttpURLConnection conn = doQuery(getCitationQueryUrl(taxon));
		if (conn != null) {
			try {
				return parseCitation(conn.getInputStream());
			} catch (com.fasterxml.jackson.databind.exc.MismatchedInputException ignored) {
			} catch (java.io.IOException je) {
				LOGGER.warning("Error parsing JSON: " + je.getMessage());
			}
			finally {
				conn.disconnect();
			}
		}
		return null;
	}
	
	public List<CitedTaxon> findTaxa(String queryTerm, 
			ServiceStatus statusMonitor, CategoryService categoryService, GenusService genusService) throws java.io.IOException {

		// A term that cannot be parsed gives an empty list without any network call.
		Taxon taxon = TaxonFactory.parse(queryTerm, 0, ParseMode.LENIENT, categoryService);
		if (taxon == null) 
			return Collections.emptyList();

		String queryUrl = getSearchQueryUrl(taxon);
		if (queryUrl != null) {
			HttpURLConnection conn = doQuery(queryUrl);
			if (conn != null) {
				try {
					List<CitedTaxon> taxa = parseTaxa(conn.getInputStream());
					// One shared Category with an empty name goes to every genus in this call
					// whose category cannot be settled.
					Category nullCategory = new Category("");
					for (CitedTaxon citedTaxon : taxa) {
						Taxon t = citedTaxon.taxon();
						if (t.getGenus().getCategory() == null) {
							List<Genus> matchingGenera = genusService.findMatchingGenera(t.getGenus(), SearchMode.LOOKUP);
							// The looked-up category is used when exactly one genus matches, or
							// when all matches share one mnemonic (two matches both with mnemonic
							// M). No match, with zero distinct mnemonics, or mixed mnemonics gets
							// the empty category.
							if (matchingGenera.size() == 1 || matchingGenera.stream()
									.map(genus -> genus.getCategory().getMnemonic())
									.distinct().toList().size() == 1)
								t.getGenus().setCategory(matchingGenera.get(0).getCategory());
							else {
								t.getGenus().setCategory(nullCategory);
							}
						}
						// This overwrites any URL the parser set on the taxon.
						t.setUrl(citedTaxon.ciation().url());
					}
					return taxa;
				} catch (com.fasterxml.jackson.databind.exc.MismatchedInputException ignored) {
				} catch (java.io.IOException je) {
					LOGGER.warning("Error parsing JSON: " + je.getMessage());
				}
				finally {
					conn.disconnect();
				}
			}
		}
		return Collections.emptyList();
	}
	
	/**
	 * With no URL, findTaxa skips the network and returns an empty list.
	 */
	public String getSearchQueryUrl(Taxon taxon) {
		return null;
	}
	
	/**
	 * Sends a GET asking for JSON and returns the still-open connection only when it answers 200;
	 * the caller reads it and disconnects. 204, 206, 400 and 404 give null without logging. 301 to
	 * 309 follow the Location header once. A malformed URI or any other code is logged and gives
	 * null.
	 */
	public static HttpURLConnection doQuery(String urlString) throws java.io.IOException {

		URL url;
		try {
			url = new URI(urlString).toURL();
		} catch (URISyntaxException e) {
			LOGGER.warning("Error in query URI: " + e.getMessage());
			return null;
		}

		HttpsURLConnection conn = (HttpsURLConnection)FrameRensaza.getSecureUrlConnection(url);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Accept", "application/json");

		if (conn.getResponseCode() == 200) {
			return conn;
		} else if (conn.getResponseCode() == 204 || conn.getResponseCode() == 206 || 
				   conn.getResponseCode() == 400 || conn.getResponseCode() == 404) {
			return null;
		} else if (conn.getResponseCode() > 300 && conn.getResponseCode() < 310) {
			// follow the redirect to its new location
			String redirect = conn.getHeaderField("Location");
			try {
				url = new URI(redirect).toURL();
			} catch (URISyntaxException e) {
				LOGGER.warning("Error in query URI: " + e.getMessage());
				return null;
			}
	        // Only one hop is followed; a second redirect fails the 200 check.
	        conn = (HttpsURLConnection)FrameRensaza.getSecureUrlConnection(url);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/json");
			if (conn.getResponseCode() != 200) {
				LOGGER.warning("Redirect failed: " + conn.getResponseCode() + 
						" " + conn.getResponseMessage() + " " + url);
				return null;
			}
		} else {
			LOGGER.warning("Query failed: HTTP error code " + conn.getResponseCode() + 
					" : query URL: " + url);
			return null;
		}
		return conn;
	}

	public abstract String getCitationQueryUrl(Taxon taxon);
	
	public abstract WebCitation parseCitation(InputStream queryResponse) throws java.io.IOException;

	public static String getUrlTaxonName(Taxon taxon) {
		String tString = taxon.toString(false, false);
		// Uses the platform default charset, and spaces become '+' as in form encoding.
		return URLEncoder.encode(tString, Charset.defaultCharset());
	}

	public List<CitedTaxon> parseTaxa(InputStream queryResponse) throws java.io.IOException {
		return Collections.emptyList();
	}

}
