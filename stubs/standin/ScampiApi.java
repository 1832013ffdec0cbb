/*
 * Stand-in for the Scampi REST service (default base URL https://data-service.example/api/) that
 * the program imports distribution charts and images from. It holds a few organisations, users
 * (linked to the sign-in stand-in's accounts), distribution charts and their well data, and
 * answers only callers with a bearer token issued by the sign-in stand-in:
 * GET User/ScampiUserInfo, GET DistributionCharts/User, POST DistributionCharts/ChartV2Models,
 * GET DistributionCharts/export/data/{id}?nImages=n.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

class ScampiApi {

    record Organisation(int id, String name) {
    }

    record User(int id, String azureId, String email, Organisation organisation) {
    }

    /** A count of a taxon's crops at one depth of a well. */
    record Count(String uwbi, String taxon, String category, String depth, int count) {
    }

    record Chart(int id, String name, User owner, boolean isPublic, String created, List<Count> counts) {

        List<String> uwbis() {
            return counts.stream().map(Count::uwbi).distinct().toList();
        }
    }

    private final SignInService signIn;
    private final List<User> users;
    private final List<Chart> charts;
    /** Slide scan tags of each well's depths: depth, units and sample type. */
    private final Map<String, List<String>> slideScanTags = new LinkedHashMap<>();

    ScampiApi(SignInService signIn) {
        this.signIn = signIn;
        Organisation lab = new Organisation(1, "Stand-in Palynology Lab");
        Organisation survey = new Organisation(2, "Stand-in Geological Survey");
        users = List.of(new User(11, signIn.accounts.get(0).oid(), signIn.accounts.get(0).username(), lab),
                new User(12, signIn.accounts.get(1).oid(), signIn.accounts.get(1).username(), survey));
        slideScanTags.put("STANDIN-1", List.of("1200_MCU", "1250_MCU", "1300_MSWC"));
        slideScanTags.put("STANDIN-2", List.of("2100_MCU", "2150_MCU"));
        charts = List.of(
                new Chart(101, "Standin-1 dinocysts", users.get(0), false, "2025-03-04T10:15:00", List.of(
                        new Count("STANDIN-1", "Spiniferites ramosus", "DC", "1200", 14),
                        new Count("STANDIN-1", "Spiniferites ramosus", "DC", "1250", 9),
                        new Count("STANDIN-1", "Operculodinium centrocarpum", "DC", "1250", 5),
                        new Count("STANDIN-1", "Operculodinium centrocarpum", "DC", "1300", 3))),
                new Chart(102, "Standin wells pollen", users.get(0), true, "2025-04-11T08:30:00", List.of(
                        new Count("STANDIN-1", "Pinus", "PO", "1200", 22),
                        new Count("STANDIN-2", "Pinus", "PO", "2100", 17),
                        new Count("STANDIN-2", "Quercus", "PO", "2150", 6))),
                new Chart(103, "Survey reference chart", users.get(1), true, "2025-05-20T14:00:00", List.of(
                        new Count("STANDIN-2", "Spiniferites ramosus", "DC", "2100", 4))));
    }

    void handle(HttpExchange ex, String endpoint) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        SignInService.Account account = auth != null && auth.startsWith("Bearer ")
                ? signIn.accountFor(auth.substring("Bearer ".length()).trim()) : null;
        User user = account == null ? null
                : users.stream().filter(u -> u.azureId().equals(account.oid())).findFirst().orElse(null);
        if (user == null) {
            StandInServer.send(ex, 401, "text/plain", "Sign-in needed");
            return;
        }
        boolean post = "POST".equals(ex.getRequestMethod());
        if (endpoint.equals("User/ScampiUserInfo")) {
            StandInServer.sendJson(ex, 200, user(user));
        } else if (endpoint.equals("DistributionCharts/User")) {
            // the user's own charts and the public ones
            StandInServer.sendJson(ex, 200, charts.stream().filter(c -> c.owner() == user || c.isPublic())
                    .map(this::header).toList());
        } else if (endpoint.equals("DistributionCharts/ChartV2Models") && post) {
            StandInServer.sendJson(ex, 200, publicCharts(StandInServer.JSON.readTree(StandInServer.body(ex)), user));
        } else if (endpoint.startsWith("DistributionCharts/export/data/")) {
            int id;
            try {
                id = Integer.parseInt(endpoint.substring("DistributionCharts/export/data/".length()));
            } catch (NumberFormatException e) {
                StandInServer.send(ex, 400, "text/plain", "Bad chart id");
                return;
            }
            Chart chart = charts.stream().filter(c -> c.id() == id && (c.owner() == user || c.isPublic()))
                    .findFirst().orElse(null);
            if (chart == null) {
                StandInServer.send(ex, 404, "text/plain", "No chart " + id);
                return;
            }
            String n = StandInServer.params(ex.getRequestURI().getRawQuery()).getOrDefault("nImages", "0");
            StandInServer.sendJson(ex, 200, chartData(chart, Integer.parseInt(n)));
        } else {
            StandInServer.send(ex, 404, "text/plain", "Unknown endpoint " + endpoint);
        }
    }

    /** Public charts, filtered by the request: userId, excludeUser, uwbis and taxons. */
    private List<Object> publicCharts(JsonNode request, User caller) {
        List<Object> list = new ArrayList<>();
        JsonNode userId = request.path("userId");
        boolean excludeUser = request.path("excludeUser").asBoolean(false);
        List<String> uwbis = new ArrayList<>();
        request.path("uwbis").forEach(n -> uwbis.add(n.asText()));
        List<String> taxa = new ArrayList<>();
        request.path("taxons").forEach(n -> taxa.add(n.asText()));
        for (Chart c : charts) {
            if (!c.isPublic() || excludeUser && c.owner() == caller
                    || !userId.isMissingNode() && !userId.isNull() && c.owner().id() != userId.asInt()
                    || !uwbis.isEmpty() && c.uwbis().stream().noneMatch(uwbis::contains)
                    || !taxa.isEmpty() && c.counts().stream().noneMatch(k -> taxa.contains(k.taxon()))) {
                continue;
            }
            list.add(header(c));
        }
        return list;
    }

    private Map<String, Object> user(User u) {
        Map<String, Object> org = new LinkedHashMap<>();
        org.put("id", u.organisation().id());
        org.put("name", u.organisation().name());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id());
        m.put("azureId", u.azureId());
        m.put("emailAddress", u.email());
        m.put("hasAcceptedUserDataAgreement", true);
        m.put("scampiOrganisation", org);
        return m;
    }

    private Map<String, Object> header(Chart c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id());
        m.put("timeCreated", c.created());
        m.put("timeUpdated", c.created());
        m.put("timeLastLoaded", c.created());
        m.put("scampiUser", user(c.owner()));
        m.put("blobName", "charts/" + c.id() + ".json");
        m.put("userId", String.valueOf(c.owner().id()));
        m.put("chartName", c.name());
        m.put("public", c.isPublic());
        m.put("dtoVersion", 2);
        m.put("uwbis", String.join(",", c.uwbis()));
        m.put("wellPicksLabels", "");
        m.put("distributionChartEmbeddedWells", List.of());
        m.put("libraryCrops", List.of());
        return m;
    }

    /** One entry per well: its slide scan tags and one histogram per taxon with up to nImages images. */
    private List<Object> chartData(Chart chart, int nImages) throws IOException {
        List<Object> wells = new ArrayList<>();
        for (String uwbi : chart.uwbis()) {
            List<Count> counts = chart.counts().stream().filter(k -> k.uwbi().equals(uwbi)).toList();
            List<Object> histograms = new ArrayList<>();
            for (String taxon : counts.stream().map(Count::taxon).distinct().toList()) {
                List<Count> taxonCounts = counts.stream().filter(k -> k.taxon().equals(taxon)).toList();
                List<Object> byDepth = new ArrayList<>();
                List<Object> images = new ArrayList<>();
                for (Count k : taxonCounts) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("depth", k.depth());
                    d.put("count", k.count());
                    byDepth.add(d);
                    if (images.size() < nImages) {
                        Map<String, Object> img = new LinkedHashMap<>();
                        img.put("depth", k.depth());
                        img.put("imageBase64String", image(taxon, k.depth()));
                        img.put("blobName", "crops/" + uwbi + "/" + k.depth() + "/" + taxon.replace(' ', '_') + ".png");
                        images.add(img);
                    }
                }
                Map<String, Object> h = new LinkedHashMap<>();
                h.put("headerValue", taxon);
                h.put("category", taxonCounts.get(0).category());
                h.put("cropCountsByDepth", byDepth);
                h.put("bestMatchSearchResultImages", images);
                histograms.add(h);
            }
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("uwbi", uwbi);
            w.put("slideScanTags", slideScanTags.getOrDefault(uwbi, List.of()));
            w.put("histograms", histograms);
            wells.add(w);
        }
        return wells;
    }

    /** A small PNG crop (a plain disc) as Base64 text. */
    private static String image(String taxon, String depth) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 32, 32);
        g.setColor(new Color((taxon + depth).hashCode() & 0xFFFFFF));
        g.fillOval(4, 4, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
