/*
 * Keeps the user's choice of citation services and sends taxon queries out to them. A preference
 * string enables services by index, and the enabled ids become query objects. wsQueryTaxon returns
 * the first citation found in that order, while findTaxa joins the search results of every query.
 * The instance methods pass the stored selection, status holder and category and genus services on
 * to static variants that take them explicitly.
 */
package rensaza.webservices;

import com.stratadata.model3.taxon.CategoryService;
import com.stratadata.model3.taxon.GenusService;
import model3.Taxon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import rensaza.webservices.mikrotax.MikrotaxQuery;
import rensaza.webservices.pbdb.PbdbQuery;
import rensaza.webservices.worms.WoRMSQuery;

import org.apache.commons.lang3.StringUtils;

public class WebCitationService {

	/**
	 * Service ids also index SERVICE_NAMES and the entries of the preference string.
	 */
	public static final int MIKROTAX = 0;
	public static final int WORMS = 1;
	public static final int PBDB = 2;

	public static final String[] SERVICE_NAMES = 
		{ "Mikrotax/Nannotax", "WoRMS", "Paleobiology Database" };
	
	/**
	 * utility class to hold citation information from various sources
	 */
	public record WebCitation(int serviceID, String source, String reference, String url)	{	}

	public record CitedTaxon(Taxon taxon, WebCitation ciation)	{	}
	
	/**
	 * Holds the current status message of the services
	 */
	public static class ServiceStatus {
		String status = "";
	}

	private ServiceStatus statusMonitor;

	private static final Logger LOGGER = Logger.getLogger(WebCitationService.class.getName());

	/**
	 * Maps each service id to whether it is enabled; updateServices replaces it whole.
	 */
	private HashMap<Integer, Boolean> services;
	private final CategoryService categoryService;
	private final GenusService genusService;

	public WebCitationService(String prefString, CategoryService categoryService, GenusService genusService) {
		this.statusMonitor = new ServiceStatus();
		this.categoryService = categoryService;
		this.genusService = genusService;
		updateServices(prefString);
		statusMonitor.status = "Ready to query " + getSelectedServiceNames();
	}

	/**
	 * Every service starts enabled, then the i-th comma-separated integer sets service i, which is
	 * enabled when the value is positive: "1,0,1" turns off WoRMS only. Entries past the third are
	 * ignored. An entry that cannot be parsed is logged and leaves its service enabled; this
	 * includes the single empty entry from a null or empty string.
	 */
	public void updateServices(String prefString) {
		services = new HashMap<Integer, Boolean>();
		services.put(MIKROTAX, true);
		services.put(WORMS, true);
		services.put(PBDB, true);
		if (prefString == null)
			prefString = "";
		String[] srvs = prefString.split(",");
		for (int i = 0; i < srvs.length && i < SERVICE_NAMES.length; i++) {
			try {
				int selected = Integer.parseInt(srvs[i]);
				services.put(i, selected > 0);
			} catch (NumberFormatException pe) {
				LOGGER.warning("Error parsing boolean from " + srvs[i]);
			}
		}
	}

	public String getStatus() {
		return statusMonitor.status;
	}

	public String getSelectedServiceNames() {
		return StringUtils.join(
				getSelectedServices()
				.stream()
				.map(serviceID -> SERVICE_NAMES[serviceID])
				.toList(), ", ");
	}
	
	private List<Integer> getSelectedServices() {
		// The identity test against Boolean.TRUE holds because an autoboxed true is that constant.
		// Ids come out in the map's iteration order, which sets the query order.
		return services.entrySet().stream()
				.filter(entry -> entry.getValue() == Boolean.TRUE)
				.map(Map.Entry::getKey)
				.toList();
	}
	
	/**
	 * This is the interface for web service queries. It is called with a taxon parameter 
	 * and returns a {@link WebCitation} from the first selected service that knows the taxon.
	 * 
	 * @param taxon the taxon to look up
	 * @return a {@link WebCitation} or <code>null</code> if the taxon is not found
	 * @throws java.io.IOException if a severe I/O error occurs
	 */
	public WebCitation wsQueryTaxon(Taxon taxon) throws java.io.IOException {
		return wsQueryTaxon(getSelectedServices(), taxon);
	}
	
	/**
	 * Query order decides which citation wins, so a hit in the Mikrotax main database shadows the
	 * catalogue and the other services.
	 */
	public static WebCitation wsQueryTaxon(List<Integer> services, Taxon taxon) throws java.io.IOException {
		for (WebCitationQuery query : getQueries(services)) {
			WebCitation citation = query.queryTaxon(taxon);
			if (citation != null)
				return citation; // immediate return, just grab the first citation that is found
		}
		return null;
	}

	private static List<WebCitationQuery> getQueries(List<Integer> services) {
		List<WebCitationQuery> queries = new ArrayList<>();
		for (int service : services) {
			switch(service) {
			case MIKROTAX:
				// Mikrotax expands to two queries, with the main database before the catalogue.
				queries.add(new MikrotaxQuery("main"));
				queries.add(new MikrotaxQuery("cat"));
				break;
			case WORMS:
				queries.add(new WoRMSQuery());
				break;
			case PBDB:
				queries.add(new PbdbQuery());
				break;
			}
		}
		return queries;
	}
	
	public List<CitedTaxon> findTaxa(String queryTerm) throws java.io.IOException {
		return findTaxa(getSelectedServices(), statusMonitor, queryTerm, categoryService, genusService);
	}
	
	public static List<CitedTaxon> findTaxa(List<Integer> services, ServiceStatus statusMonitor, 
			String queryTerm, CategoryService categoryService, GenusService genusService) throws java.io.IOException {
		// A null status holder is replaced by a fresh one. Results are appended query by query
		// without removing duplicates, and an IOException from any query ends the whole search.
		if (statusMonitor == null)
			statusMonitor = new ServiceStatus();
		List<CitedTaxon> taxa = new ArrayList<>();
		for (WebCitationQuery query : getQueries(services)) {
			taxa.addAll(query.findTaxa(queryTerm, statusMonitor, categoryService, genusService));
		}
		return taxa;
	}


}
