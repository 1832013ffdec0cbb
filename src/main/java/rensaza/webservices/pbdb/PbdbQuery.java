/*
 * Builds PBDB taxa-list request URLs for a taxon and turns the JSON replies into either one
 * citation or a list of cited taxa. The URL builders are getCitationQueryUrl and
 * getSearchQueryUrl, and the parsers parseCitation and parseTaxa. Both parsers read the stream
 * with Jackson into PbddQueryResponse and map its Record entries. Both also use getCitationUrl to
 * attach a per-record single-taxon link.
 */
package rensaza.webservices.pbdb;

import com.fasterxml.jackson.databind.ObjectMapper;
import model3.Taxon;
import com.stratadata.model3.taxon.TaxonFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import rensaza.webservices.WebCitationQuery;
import rensaza.webservices.WebCitationService;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class PbdbQuery extends WebCitationQuery {

    private static final Logger LOGGER = Logger.getLogger(PbdbQuery.class.getName());

    @Override
    public String getCitationQueryUrl(Taxon taxon) {
        // https://paleobiodb.org/data1.2/taxa/list.json?datainfo&rowcount&base_name=Arthrobolus&rank=species&show=attr
        return "https://paleobiodb.org/data1.2/taxa/list.json?datainfo&rowcount&base_name=" + getUrlTaxonName(taxon)
                + "&rank=species&show=attr";
    }

    @Override
    public WebCitationService.WebCitation parseCitation(InputStream inputStream) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        PbddQueryResponse q = mapper.readValue(inputStream, PbddQueryResponse.class);
        // With no records found, the method returns null rather than a citation, so callers must
        // handle null.
        if (q.getRecordsFound() == 0) return null;

        // Only the first record's attribution and id feed the citation; any further matches are
        // ignored.
        Record record = q.getRecords().get(0);
        String citation = record.getAttribution();
        String source = "PBDB";
        String citationUrl = getCitationUrl(record.getId());

        // The 2 here is the same index that parseTaxa uses with SERVICE_NAMES, so both parsers tag
        // their results with one service.
        return new WebCitationService.WebCitation(2, source, citation, citationUrl);
    }

    /**
     * Returns an empty string, not null, for a blank or null id, so taxa built from id-less
     * records carry "" as their URL.
     */
    private static String getCitationUrl(String recordId) {
        String citationUrl = "";
        if (!StringUtils.isBlank(recordId)) {
            citationUrl = "https://paleobiodb.org/data1.2/taxa/single.json?id=" + recordId + "&show=attr";
        }
        return citationUrl;
    }


    @Override
    public String getSearchQueryUrl(Taxon taxon) {
        // Mutates the caller's taxon: the subgenus is cleared, the genus name is rewritten and the
        // species may gain a trailing %, so the same object's later toString output changes.
        if (!taxon.getGenus().getSubGenus().isEmpty()) {
            LOGGER.warning("Disregarding sub genus");
            taxon.getGenus().setSubGenus("");
        }
        // Strips one trailing % or . so that exactly one "." ends up appended below; for example
        // "Arthrobolus." becomes "Arthrobolus" and then "Arthrobolus." again, not "Arthrobolus..".
        if (taxon.getGenus().getGenusName().endsWith("%") || taxon.getGenus().getGenusName().endsWith(".")) {
            String genusName = taxon.getGenus().getGenusName();
            taxon.getGenus().setGenusName(genusName.substring(0, genusName.length() - 1));
        }
        taxon.getGenus().setGenusName(taxon.getGenus().getGenusName() + ".");

        boolean wildcardSpecies = true;
        // A wildcard is added only to a non-empty species that has no % yet and no subspecies; for
        // example species "ab" becomes "ab%", while "ab%" or an empty species stays as is.
        if (taxon.getSpecies().isEmpty() || taxon.getSpecies().endsWith("%") || !taxon.getSubSpecies().isEmpty()) {
            wildcardSpecies = false;
        }
        if (wildcardSpecies) taxon.setSpecies(taxon.getSpecies() + "%");
        // The name is URL-encoded with the JVM's default charset.
        String queryName = URLEncoder.encode(taxon.toString(false, false).trim(), Charset.defaultCharset());


        return "https://paleobiodb.org/data1.2/taxa/list.json?datainfo&rowcount&base_name=" + queryName +
                "&rank=species&show=attr";
    }

    @Override
    public List<WebCitationService.CitedTaxon> parseTaxa(InputStream inputStream) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        PbddQueryResponse q = mapper.readValue(inputStream, PbddQueryResponse.class);

        List<WebCitationService.CitedTaxon> taxa = new ArrayList<>();
        // Each record becomes one CitedTaxon whose author is the HTML-unescaped attribution; its
        // WebCitation has null citation text and reuses the taxon's URL.
        for (Record record : q.getRecords()) {
            String taxonName = record.getTaxonName();
            Taxon taxon = TaxonFactory.parse(taxonName);
            taxon.setAuthor(StringEscapeUtils.unescapeHtml4(record.getAttribution()));
            taxon.setUrl(getCitationUrl(record.getId()));
            taxa.add(new WebCitationService.CitedTaxon(taxon,
                    new WebCitationService.WebCitation(2, WebCitationService.SERVICE_NAMES[2], null, taxon.getUrl())));
        }

        return taxa;

    }
}
