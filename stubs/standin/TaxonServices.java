/*
 * Stand-in for the three taxon web services the program queries for names, authors and citations:
 * Mikrotax (www.mikrotax.org/system/api.php), WoRMS (www.marinespecies.org/rest/...) and the
 * Paleobiology Database (paleobiodb.org/data1.2/taxa/...). It answers from the few taxa it holds:
 * a name (with SQL-like wildcards where the service takes them) finds the matching taxa, an id
 * gives its record.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

class TaxonServices {

    /**
     * One taxon as the three services know it, with each service's own id (0: not held there).
     * inCatalogue: also in Mikrotax's original-description catalogue (db=cat).
     */
    record TaxonRecord(String name, String author, String rank, String reference, String fossilRange,
            String mikrotaxId, boolean inCatalogue, int aphiaId, int pbdbId, int pbdbParent) {

        String genus() {
            return name.split(" ")[0];
        }
    }

    private final List<TaxonRecord> taxa = List.of(
            new TaxonRecord("Globigerina", "d'Orbigny 1826", "Genus",
                    "d'Orbigny, A. (1826). Tableau methodique de la classe des Cephalopodes. Annales des Sciences Naturelles 7: 245-314.",
                    "Paleocene - Recent", "1021", true, 410100, 52100, 0),
            new TaxonRecord("Globigerina bulloides", "d'Orbigny 1826", "Species",
                    "d'Orbigny, A. (1826). Tableau methodique de la classe des Cephalopodes. Annales des Sciences Naturelles 7: 277.",
                    "Middle Eocene - Recent", "1034", true, 410101, 52101, 52100),
            new TaxonRecord("Globigerina falconensis", "Blow 1959", "Species",
                    "Blow, W.H. (1959). Age, correlation and biostratigraphy of the Upper Tocuyo and Pozon formations. Bulletins of American Paleontology 39: 177.",
                    null, "1035", true, 410102, 52102, 52100),
            new TaxonRecord("Globigerinoides ruber", "(d'Orbigny 1839)", "Species",
                    "d'Orbigny, A. (1839). Foraminiferes. In: de la Sagra, Histoire physique, politique et naturelle de l'ile de Cuba: 82.",
                    "Early Miocene - Recent", "1102", false, 410103, 52103, 0),
            new TaxonRecord("Orbulina universa", "d'Orbigny 1839", "Species",
                    "d'Orbigny, A. (1839). Foraminiferes des iles Canaries. In: Barker-Webb and Berthelot, Histoire naturelle des iles Canaries 2: 122.",
                    "Middle Miocene - Recent", "1210", true, 410104, 52104, 0),
            new TaxonRecord("Neogloboquadrina pachyderma", "(Ehrenberg 1861)", "Species",
                    "Ehrenberg, C.G. (1861). Elemente des tiefen Meeresgrundes. Monatsberichte der Koniglichen Preussischen Akademie der Wissenschaften zu Berlin: 303.",
                    null, "1305", false, 410105, 52105, 0));

    private List<TaxonRecord> matching(String name) {
        Pattern p = StandInServer.likePattern(name);
        return taxa.stream().filter(t -> p.matcher(t.name()).matches()).toList();
    }

    // ---------------- Mikrotax ----------------

    /** api.php?name=..&db=main|cat: the first taxon whose name matches; pforams/index.php?id=: its page. */
    void mikrotax(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = StandInServer.params(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/pforams/")) {
            Optional<TaxonRecord> t = taxa.stream().filter(r -> r.mikrotaxId().equals(q.get("id"))).findFirst();
            if (t.isEmpty()) {
                StandInServer.send(ex, 404, "text/html", "<html><body>No taxon with id " + q.get("id") + "</body></html>");
            } else {
                StandInServer.send(ex, 200, "text/html", page(t.get().name(), t.get().author(), t.get().rank(),
                        t.get().reference()));
            }
            return;
        }
        if (!path.equals("/system/api.php")) {
            StandInServer.send(ex, 404, "text/plain", "Not found");
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        String name = q.get("name");
        if (name == null || name.isBlank()) {
            answer.put("status", 400);
            answer.put("status_message", "Bad Request: no name given");
            StandInServer.sendJson(ex, 200, answer);
            return;
        }
        boolean catalogue = "cat".equals(q.get("db"));
        TaxonRecord hit = matching(name).stream().filter(t -> !catalogue || t.inCatalogue()).findFirst().orElse(null);
        answer.put("status", 200);
        if (hit == null) {
            answer.put("status_message", "Not Found: " + name);
        } else {
            answer.put("status_message", "OK");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", hit.mikrotaxId());
            data.put("taxon", hit.name());
            data.put("citation", "<i>" + hit.name() + "</i> " + hit.author());
            answer.put("data", data);
        }
        StandInServer.sendJson(ex, 200, answer);
    }

    // ---------------- WoRMS ----------------

    /**
     * rest/AphiaIDByName/{name}, rest/AphiaRecordsByName/{name}?like=, rest/AphiaRecordByAphiaID/{id},
     * rest/AphiaAttributesByAphiaID/{id}, aphia.php?p=taxdetails&id= (the record's page).
     * Nothing found: 204, as the service answers.
     */
    void worms(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = StandInServer.params(ex.getRequestURI().getRawQuery());
        if (path.equals("/aphia.php")) {
            TaxonRecord t = byAphiaId(q.get("id"));
            if (t == null) {
                StandInServer.send(ex, 404, "text/html", "<html><body>No taxon with id " + q.get("id") + "</body></html>");
            } else {
                StandInServer.send(ex, 200, "text/html", page(t.name(), t.author(), t.rank(), t.reference()));
            }
            return;
        }
        String[] parts = ex.getRequestURI().getRawPath().split("/", 4);
        String call = parts.length > 2 ? parts[2] : "";
        String arg = parts.length > 3 ? StandInServer.decode(parts[3]) : "";
        switch (call) {
            case "AphiaIDByName" -> {
                TaxonRecord t = taxa.stream().filter(r -> r.name().equalsIgnoreCase(arg.trim())).findFirst().orElse(null);
                if (t == null) {
                    StandInServer.send(ex, 204, null, null);
                } else {
                    StandInServer.send(ex, 200, "application/json", String.valueOf(t.aphiaId()));
                }
            }
            case "AphiaRecordsByName" -> {
                // The offset and marine_only parameters are ignored and every match comes back in
                // one answer, where WoRMS returns at most 50 records per call and pages the rest
                // by offset.
                boolean like = !"false".equals(q.get("like"));
                List<Object> list = new ArrayList<>();
                for (TaxonRecord t : matching(like ? arg + "%" : arg)) {
                    list.add(aphiaRecord(t, like ? "like" : "exact"));
                }
                if (list.isEmpty()) {
                    StandInServer.send(ex, 204, null, null);
                } else {
                    StandInServer.sendJson(ex, 200, list);
                }
            }
            case "AphiaRecordByAphiaID" -> {
                TaxonRecord t = byAphiaId(arg);
                if (t == null) {
                    StandInServer.send(ex, 204, null, null);
                } else {
                    StandInServer.sendJson(ex, 200, aphiaRecord(t, null));
                }
            }
            case "AphiaAttributesByAphiaID" -> {
                TaxonRecord t = byAphiaId(arg);
                if (t == null) {
                    StandInServer.send(ex, 204, null, null);
                } else {
                    StandInServer.sendJson(ex, 200, attributes(t));
                }
            }
            default -> StandInServer.send(ex, 400, "text/plain", "Unknown call " + call);
        }
    }

    private TaxonRecord byAphiaId(String id) {
        return taxa.stream().filter(t -> String.valueOf(t.aphiaId()).equals(id)).findFirst().orElse(null);
    }

    private Map<String, Object> aphiaRecord(TaxonRecord t, String matchType) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("AphiaID", t.aphiaId());
        m.put("url", "https://www.marinespecies.org/aphia.php?p=taxdetails&id=" + t.aphiaId());
        m.put("scientificname", t.name());
        m.put("authority", t.author());
        m.put("taxonRankID", "Genus".equals(t.rank()) ? 180 : 220);
        m.put("rank", t.rank());
        // Every taxon is given as accepted with itself as valid name, and the kingdom-to-order
        // classification below is fixed for all taxa, where WoRMS gives each name its own status,
        // valid name and classification.
        m.put("status", "accepted");
        m.put("valid_name", t.name());
        m.put("valid_authority", t.author());
        TaxonRecord genus = "Genus".equals(t.rank()) ? null
                : taxa.stream().filter(g -> g.name().equals(t.genus())).findFirst().orElse(null);
        if (genus != null) {
            m.put("parentNameUsageID", genus.aphiaId());
        }
        m.put("kingdom", "Chromista");
        m.put("phylum", "Foraminifera");
        m.put("class", "Globothalamea");
        m.put("order", "Rotaliida");
        m.put("genus", t.genus());
        m.put("citation", t.reference());
        m.put("lsid", "urn:lsid:marinespecies.org:taxname:" + t.aphiaId());
        if (matchType != null) {
            m.put("match_type", matchType);
        }
        return m;
    }

    /** The source of the name first, then the fossil range when the taxon has one. */
    private List<Object> attributes(TaxonRecord t) {
        List<Object> list = new ArrayList<>();
        Map<String, Object> source = new LinkedHashMap<>();
        source.put("AphiaID", t.aphiaId());
        source.put("measurementTypeID", 4);
        source.put("measurementType", "Environment");
        source.put("measurementValue", "marine");
        // source_id is derived from the Aphia id and the measurement type ids are fixed values
        // here, not WoRMS's own source and attribute entries.
        source.put("source_id", t.aphiaId() - 400000);
        source.put("reference", t.reference());
        list.add(source);
        if (t.fossilRange() != null) {
            Map<String, Object> range = new LinkedHashMap<>();
            range.put("AphiaID", t.aphiaId());
            range.put("measurementTypeID", 19);
            range.put("measurementType", "Fossil range");
            range.put("measurementValue", t.fossilRange());
            range.put("source_id", t.aphiaId() - 400000);
            range.put("reference", t.reference());
            list.add(range);
        }
        return list;
    }

    // ---------------- PBDB ----------------

    /**
     * data1.2/taxa/list.json?base_name=..|name=..[&rank=][&show=attr][&datainfo][&rowcount] and
     * data1.2/taxa/single.json?id=: base_name gives the matching taxa and the taxa under them.
     */
    void pbdb(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = StandInServer.params(ex.getRequestURI().getRawQuery());
        boolean attr = q.getOrDefault("show", "").contains("attr");
        List<TaxonRecord> found = new ArrayList<>();
        if (path.equals("/data1.2/taxa/single.json")) {
            String id = q.getOrDefault("id", "").replace("txn:", "");
            taxa.stream().filter(t -> String.valueOf(t.pbdbId()).equals(id)).findFirst().ifPresent(found::add);
        } else if (path.equals("/data1.2/taxa/list.json")) {
            String names = q.containsKey("base_name") ? q.get("base_name") : q.get("name");
            if (names == null || names.isBlank()) {
                StandInServer.sendJson(ex, 400, Map.of("status_code", 400,
                        "errors", List.of("You must specify one of: base_name, name, id")));
                return;
            }
            boolean withChildren = q.containsKey("base_name");
            for (String name : names.split(",")) {
                Pattern p = StandInServer.likePattern(name);
                for (TaxonRecord t : taxa) {
                    // base_name also takes in taxa whose recorded parent matches, one level down
                    // only, where the PBDB returns the whole subtree below each base name at any
                    // depth.
                    boolean match = p.matcher(t.name()).matches()
                            || withChildren && t.pbdbParent() != 0 && taxa.stream().anyMatch(
                                    g -> g.pbdbId() == t.pbdbParent() && p.matcher(g.name()).matches());
                    if (match && !found.contains(t)) {
                        found.add(t);
                    }
                }
            }
            String rank = q.get("rank");
            if (rank != null && !rank.isBlank()) {
                // rank is compared as one exact rank name, where the PBDB also accepts rank ranges
                // such as genus-species and lists of ranks.
                found.removeIf(t -> !t.rank().equalsIgnoreCase(rank));
            }
        } else {
            StandInServer.send(ex, 404, "text/plain", "Not found");
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (q.containsKey("datainfo")) {
            answer.put("data_provider", "Stand-in of The Paleobiology Database");
            answer.put("data_source", "The Paleobiology Database");
            answer.put("data_license", "Creative Commons CC-BY");
            answer.put("data_url", "https://paleobiodb.org" + ex.getRequestURI());
            answer.put("title", "PBDB Data Service");
            Map<String, Object> parameters = new LinkedHashMap<>(q);
            parameters.remove("datainfo");
            parameters.remove("rowcount");
            answer.put("parameters", parameters);
        }
        if (q.containsKey("rowcount")) {
            answer.put("records_found", found.size());
            answer.put("records_returned", found.size());
        }
        if (found.isEmpty()) {
            answer.put("warnings", List.of("No taxa matched the query"));
        }
        List<Object> records = new ArrayList<>();
        for (TaxonRecord t : found) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("oid", "txn:" + t.pbdbId());
            r.put("rnk", "Genus".equals(t.rank()) ? "5" : "3");
            r.put("nam", t.name());
            if (attr) {
                r.put("att", t.author());
            }
            if (t.pbdbParent() != 0) {
                r.put("par", "txn:" + t.pbdbParent());
            }
            // The reference id is made up from the taxon id and every record is marked extant,
            // where the PBDB gives each taxon its own reference and extant flag.
            r.put("rid", "ref:" + (t.pbdbId() + 7000));
            r.put("ext", "1");
            records.add(r);
        }
        answer.put("records", records);
        StandInServer.sendJson(ex, 200, answer);
    }

    private static String page(String name, String author, String rank, String reference) {
        return "<html><head><title>" + esc(name) + "</title></head><body><h1><i>" + esc(name) + "</i> "
                + esc(author) + "</h1><p>Rank: " + esc(rank) + "</p><p>" + esc(reference) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
