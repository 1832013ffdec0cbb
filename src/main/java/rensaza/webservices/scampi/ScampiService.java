/*
 * Wraps the Scampi web API: it builds an MSAL public client from stored or default settings, tests
 * it at construction with a user-info call, and fetches distribution chart headers and per-well
 * chart data as JSON that Jackson maps to model objects. Every request carries a bearer token from
 * getAccessToken, which tries the shared token cache first and falls back to an interactive
 * browser sign-in. GET requests go through callScampi, which throws on any non-200 status, while
 * the public-header request builds and sends its own POST. The token cache aspect is static and
 * shared by all instances; base URL and scope belong to each instance.
 */
package rensaza.webservices.scampi;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.microsoft.aad.msal4j.IAccount;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.InteractiveRequestParameters;
import com.microsoft.aad.msal4j.MsalException;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.aad.msal4j.SilentParameters;
import com.stratadata.model3.external.WebServiceDescription;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import rensaza.webservices.scampi.model.ScampiDistributionChartHeader;
import rensaza.webservices.scampi.model.ScampiUser;
import rensaza.webservices.scampi.model.ScampiWellDistributionChart;

import org.apache.commons.lang3.StringUtils;

public class ScampiService {
    private static final Logger LOGGER = Logger.getLogger(ScampiService.class.getName());

    public static final String PREF_KEY_AUTHORITY = "SCAMPI_AUTH_MANAGED";
    public static final boolean MANAGED_AUTH_DEFAULT = false;
    /**
     * Seconds the interactive sign-in waits for the browser redirect to come back.
     */
    public static final int INTERACTIVE_AUTH_TIMEOUT_SECONDS = 90;

    private static final String DEFAULT_CLIENT_ID =
            "YOUR_CLIENT_ID";
    private static final String DEFAULT_AUTHORITY_MULTITENANT =
            "https://login.microsoftonline.com/organizations";
    private static final String DEFAULT_AUTHORITY_STRATADATA =
            "https://login.microsoftonline.com/YOUR_TENANT_ID";

    private static String DEFAULT_SCAMPI_BASE_URL =
            "https://data-service.example/api/";
    private static String DEFAULT_SCAMPI_SCOPE =
            "YOUR_API_SCOPE";

    /**
     * Loopback address that the interactive browser flow redirects to after sign-in.
     */
    private static final String REDIRECT_URI = "http://localhost";

    /**
     * Created when the first client is built and reused by every later client, so a sign-in made
     * through one instance can be picked up silently by the next.
     */
    private static ScampiTokenCacheAspect tokenCacheAspect = null;

    /**
     * Overwritten by initScampiClient when a stored description is given. Request URLs are made by
     * plain concatenation, so the base must end with a slash, e.g. ".../api/" plus
     * "User/ScampiUserInfo".
     */
    private String SCAMPI_BASE_URL = DEFAULT_SCAMPI_BASE_URL;
    private String SCAMPI_SCOPE = DEFAULT_SCAMPI_SCOPE;

    private final PublicClientApplication strataBugsClient;

    /**
     * Create a strataBugsClient for Scampi service calls with default settings.
     */
    public static ScampiService DefaultScampiService(boolean useManagedAuth) throws ScampiException {
        return new ScampiService(null, useManagedAuth);
    }

    /**
     * Creates a strataBugsClient for Scampi service calls with custom settings from user's
     * database.
     */
    public static ScampiService CustomScampiService(WebServiceDescription scampiServiceDescription)
            throws ScampiException {
        return new ScampiService(scampiServiceDescription, false);
    }

    /**
     * Any failure of the test call, whether a non-200 status, a missing token or unreadable JSON,
     * is rethrown as one ScampiException with the cause attached. A constructed instance has
     * therefore reached the server and signed in at least once.
     */
    private ScampiService(WebServiceDescription scampiServiceDescription, boolean useManagedAuth)
            throws ScampiException {
        strataBugsClient = initScampiClient(scampiServiceDescription, useManagedAuth);

        // Test the config settings. If successful, returns a JSON object with information about the
        // user. Its no dependencies so is useful for testing the config.
        try {
            String endpoint= "User/ScampiUserInfo";
            HttpURLConnection conn = callScampi(endpoint);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ScampiException("Failed Scampi test response: "
                        + conn.getResponseCode() + ":" + conn.getResponseMessage());
            }

            ObjectMapper mapper = new ObjectMapper();
            ScampiUser scampiUser =
                    mapper.readValue(conn.getInputStream(), new TypeReference<>() {
                    });
            LOGGER.log(Level.INFO,
                    "Initialised Scampi connection for user: " + scampiUser.getFullName());
        } catch (Exception e) {
            throw new ScampiException("Failed to make initial contact with Scampi client", e);
        }
    }

    /**
     * A stored description replaces all four settings, and any of them being null stops the build
     * with a ScampiException. Without a description, the managed flag picks the tenant-specific
     * authority instead of the organizations authority.
     */
    private PublicClientApplication initScampiClient(WebServiceDescription scampiServiceDescription,
                                                     boolean useManagedAuth) throws ScampiException {
        String clientID = DEFAULT_CLIENT_ID;
        String authority =
                useManagedAuth ? DEFAULT_AUTHORITY_STRATADATA : DEFAULT_AUTHORITY_MULTITENANT;

        if (scampiServiceDescription != null) {
            SCAMPI_BASE_URL = scampiServiceDescription.URL();
            SCAMPI_SCOPE = scampiServiceDescription.scope();
            clientID = scampiServiceDescription.clientID();
            authority = scampiServiceDescription.authority();
        }

        if (clientID == null || authority == null || SCAMPI_SCOPE == null || SCAMPI_BASE_URL == null) {
            throw new ScampiException("Missing Scampi configuration settings. Please contact Example Corp if you are interested in this service.");
        }

        if (tokenCacheAspect == null) {
            tokenCacheAspect = new ScampiTokenCacheAspect();
        }

        try {
            PublicClientApplication pca = PublicClientApplication.builder(clientID)
                    .authority(authority)
                    .setTokenCacheAccessAspect(tokenCacheAspect)
                    .build();
            return pca;
        } catch (Exception e) {
            throw new ScampiException("Failed to initialize Scampi client", e);
        }
    }

    /**
     * Gets all distribution chart headers for the current user's Scampi data.
     *
     * @param includePublic If true, includes public charts in the results; otherwise, only user
     *                      charts
     * @return List of ScampiDistributionChartHeader objects
     */

    public List<ScampiDistributionChartHeader> getDistributionChartHeadersForUser(
            boolean includePublic) {
        // Returns null after logging on any failure. With includePublic false, charts flagged
        // public are removed, e.g. 5 headers of which 2 are public give 3.
        String endpoint = "DistributionCharts/User";

        try {
            HttpURLConnection conn = callScampi(endpoint);
            if (conn == null) {
                return null;
            }

            ObjectMapper mapper = new ObjectMapper();
            List<ScampiDistributionChartHeader> distributionChartHeaders =
                    mapper.readValue(conn.getInputStream(), new TypeReference<>() {});

            if (includePublic) {
                return distributionChartHeaders;
            } else {
                return distributionChartHeaders.stream().filter(chart -> !chart.isPublic())
                        .toList();
            }
        } catch (Exception e) {
            // Handle or log the error
            LOGGER.log(Level.WARNING, "Error calling Scampi endpoint: " + endpoint, e);
        }
        return null;
    }

    /**
     * Sends a filtering POST instead of going through callScampi, so the status code is never
     * checked; whatever body returns goes to Jackson, and a parse failure is logged and yields
     * null.
     */
    public List<ScampiDistributionChartHeader> getDistributionChartHeadersPublic() {
        String endpoint = "DistributionCharts/ChartV2Models";
        String urlString = SCAMPI_BASE_URL + endpoint;

        Map<String, String> requestBodyItems = new HashMap<>();
        requestBodyItems.put("userId", "null");
        requestBodyItems.put("excludeUser", "true");
        requestBodyItems.put("uwbis", "[]");
        requestBodyItems.put("taxons", "[]");

        List<String> itemList = requestBodyItems.entrySet().stream()
                .map(item -> "\"" + item.getKey() + "\": " + item.getValue()).toList();
        String requestBody = "{" + StringUtils.join(itemList, ",") + "}";

        try {
            String accessToken = getAccessToken();
            if (accessToken == null) {
                throw new ScampiException("Could not get access token");
            }

            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(urlString))
                    .header("Authorization", "Bearer " + accessToken)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(requestBody))
                    .build();

            HttpResponse<String> response =
                    client.send(request, HttpResponse.BodyHandlers.ofString());

            ObjectMapper mapper = new ObjectMapper();
            List<ScampiDistributionChartHeader> distributionChartHeaders =
                    mapper.readValue(response.body(),
                            new TypeReference<>() {
                            });

            return distributionChartHeaders;
        } catch (Exception e) {
            // Handle or log the error
            LOGGER.log(Level.WARNING, "Error calling Scampi endpoint: " + endpoint, e);
        }
        return null;
    }

    /**
     * Builds the path export/data/{chartId}?nImages={n}, e.g. chart 42 with 3 images gives
     * "DistributionCharts/export/data/42?nImages=3". Errors are logged and give null.
     */
    public List<ScampiWellDistributionChart> getDistributionChartData(int chartId, int nImages) {
        String endpoint = "DistributionCharts/export/data/";
        endpoint += chartId;
        endpoint += "?nImages=" + nImages;
        try {
            HttpURLConnection conn = callScampi(endpoint);
            if (conn == null) {
                return null;
            }

            ObjectMapper mapper = new ObjectMapper();
            List<ScampiWellDistributionChart> distributionCharts =
                    mapper.readValue(conn.getInputStream(),
                            new TypeReference<>() {
                            });
            LOGGER.info("Chart contains data for " + distributionCharts.size() + " wells");

            return distributionCharts;
        } catch (Exception e) {
            // Handle or log the error
            LOGGER.log(Level.WARNING, "Error calling Scampi endpoint: " + endpoint, e);
        }

        return null;
    }

    /**
     * Returns a connection whose body the caller reads. The token header is set before
     * getResponseCode, because reading the response code sends the request and HttpURLConnection
     * rejects request properties after connecting. Every failure, including a non-200 status, is
     * rethrown as ScampiException.
     */
    private HttpURLConnection callScampi(String endpointUrl) throws ScampiException {
        try {
            String urlString = SCAMPI_BASE_URL + endpointUrl;
            URL url = new URI(urlString).toURL();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection https && "localhost".equalsIgnoreCase(url.getHost())) {
                https.setSSLSocketFactory(createInsecureLocalhostSslContext().getSocketFactory());
                https.setHostnameVerifier(localhostOnlyHostnameVerifier());
            }
            conn.setRequestMethod("GET");

            // Set auth token
            String accessToken = getAccessToken();
            if (accessToken == null) {
                throw new ScampiException("Could not get access token");
            }
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ScampiException("Scampi response was " + conn.getResponseCode() + ": "
                        + conn.getResponseMessage());
            }

            return conn;
        } catch (Exception e) {
            throw new ScampiException("Exception calling Scampi service: " + e.getMessage(), e);
        }
    }

    /**
     * Logs the signed-in username, or a placeholder when the result has no account, and returns
     * null only when neither the silent nor the interactive path produced a result.
     */
    private String getAccessToken() {
        IAuthenticationResult authenticationResult = getAuthenticationResult();
        if (authenticationResult != null) {
            LOGGER.info("Scampi username: " + (authenticationResult.account() != null
                    ? authenticationResult.account().username()
                    : "<null account>"));
            return authenticationResult.accessToken();
        }
        return null;
    }

    /**
     * CompletableFuture.join wraps MSAL failures in a CompletionException, so the cause is tested:
     * an MsalException cause falls back to the interactive sign-in, while any other exception is
     * rethrown. A null silent result, meaning no cached account, also goes interactive.
     */
    public IAuthenticationResult getAuthenticationResult() {
        IAuthenticationResult result;
        try {
            result = acquireTokenSilently();
        } catch (Exception ex) {
            if (ex.getCause() instanceof MsalException) {
                result = acquireTokenInteractively();
            } else {
                throw ex;
            }
        }

        if (result == null) {
            result = acquireTokenInteractively();
        }
        return result;
    }

    /**
     * Acquire token silently from the cache if possible or using a refresh token if there is one.
     */
    private IAuthenticationResult acquireTokenSilently() {
        // Try to get the account from the cache
        IAccount account = null;
        if (strataBugsClient != null) {
            // Blocks until the cache lookup completes; with several cached accounts the first one
            // from the set's iterator is used.
            Set<IAccount> accounts = strataBugsClient.getAccounts().join();
            if (!accounts.isEmpty()) {
                account = accounts.iterator().next();
            }
        }
        if (account == null) {
            return null;
        }

        try {
            // Get the authentication result for the client silently
            SilentParameters silentParameters =
                    SilentParameters.builder(Set.of(SCAMPI_SCOPE), account).build();
            // On failure join throws rather than returning null, which is the exception
            // getAuthenticationResult inspects.
            return strataBugsClient.acquireTokenSilently(silentParameters).join();
        } catch (MalformedURLException ex) {
            LOGGER.log(Level.WARNING, "Error acquiring token silently", ex);
            return null;
        }
    }

    /**
     * Attempt to acquire a token interactively via the default browser.
     */
    private IAuthenticationResult acquireTokenInteractively() {
        try {
            InteractiveRequestParameters parameters =
                    InteractiveRequestParameters.builder(new URI(REDIRECT_URI))
                            .scopes(Set.of(SCAMPI_SCOPE))
                            .httpPollingTimeoutInSeconds(INTERACTIVE_AUTH_TIMEOUT_SECONDS)
                            .build();
            // Opens the system browser and blocks until the sign-in completes or fails; a failure
            // surfaces from join as an unchecked exception.
            return strataBugsClient.acquireToken(parameters).join();
        } catch (URISyntaxException urlException) {
            LOGGER.log(Level.WARNING, "Error in redirect URL syntax", urlException);
            return null;
        }
    }

    /**
     * SSL context that trusts any certificate; only used for connections to host {@code localhost}.
     */
    private static SSLContext createInsecureLocalhostSslContext() throws Exception {
        TrustManager[] trustAll = new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, trustAll, new SecureRandom());
        return sc;
    }

    private static HostnameVerifier localhostOnlyHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return "localhost".equalsIgnoreCase(hostname);
            }
        };
    }
}
