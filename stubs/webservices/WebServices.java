/*
 * WebServices: a local replacement for the Flickr photo search and Google reverse-geocoding web
 * services, for tests and the start command (there is no internet here).
 *
 * Run (JEP 330 source launch, JDK classes only):
 *   java stubs/webservices/WebServices.java <dataDir> <keystorePath> [--stop-on-stdin-close] [--keep-keystore]
 *
 * <dataDir> holds photos.csv, photos/<id>_<secret>.jpg and gazetteer.csv. At start a self-signed
 * PKCS12 key store (password "changeit", alias "webservices", names maps.googleapis.com,
 * api.flickr.com, farm1..farm9.static.flickr.com, localhost, 127.0.0.1) is made at <keystorePath>
 * with keytool, replacing an old file (--keep-keystore reuses an existing one instead). Clients
 * trust it with -Djavax.net.ssl.trustStore=<keystorePath> -Djavax.net.ssl.trustStorePassword=changeit
 * -Djavax.net.ssl.trustStoreType=PKCS12, and find this server with
 * -Djdk.net.hosts.file=stubs/webservices/hosts.
 *
 * Plain HTTP listens on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (override with
 * -Dwebservices.httpPort=N / -Dwebservices.httpsPort=N; binding below 1024 needs root). Both serve
 * every route:
 *   GET /services/rest/?method=flickr.photos.search&lat=..&lon=..[&tags=a,b][&sort=interestingness-desc]
 *       [&per_page=N][&page=N][&format=json][&nojsoncallback=1]   (api_key is accepted and ignored)
 *   GET /<server>/<id>_<secret>.jpg   (Host must be farm<farm>.static.flickr.com of that photo)
 *   GET /maps/api/geocode/json?latlng=<lat>,<lng>                 (other parameters ignored)
 *
 * Prints the single line "ready" on stdout once both ports listen. Runs until killed; with
 * --stop-on-stdin-close it also exits when its stdin reaches end of file (handy for a parent
 * process holding a pipe; do not use it with "&" in a script, where stdin is /dev/null).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServices {

    static final String PASSWORD = "changeit";
    static final String ALIAS = "webservices";
    /** Photo search radius around lat/lon, km (Flickr's maximum). */
    static final double PHOTO_RADIUS_KM = 32;
    /** Reverse geocoding answers ZERO_RESULTS when the nearest gazetteer entry is farther, km. */
    static final double GEOCODE_RADIUS_KM = 25;
    static final Pattern PHOTO_FILE = Pattern.compile("/([0-9]+)/([0-9]+)_([0-9a-f]+)\\.jpg");

    record Photo(String id, String owner, String secret, String server, int farm, double lat,
            double lon, Set<String> tags, double interestingness, String title) {}

    record Place(String street, String number, String locality, String region, String country,
            String countryCode, double lat, double lng) {}

    static Path dataDir;
    static List<Photo> photos;
    static List<Place> places;

    public static void main(String[] args) throws Exception {
        List<String> plain = new ArrayList<>();
        boolean stopOnStdinClose = false, keepKeystore = false;
        for (String a : args) {
            if (a.equals("--stop-on-stdin-close")) stopOnStdinClose = true;
            else if (a.equals("--keep-keystore")) keepKeystore = true;
            else plain.add(a);
        }
        if (plain.size() != 2) {
            System.err.println("usage: java WebServices.java <dataDir> <keystorePath> [--stop-on-stdin-close] [--keep-keystore]");
            System.exit(2);
        }
        dataDir = Paths.get(plain.get(0));
        Path keystore = Paths.get(plain.get(1)).toAbsolutePath();
        photos = loadPhotos(dataDir.resolve("photos.csv"));
        places = loadPlaces(dataDir.resolve("gazetteer.csv"));

        if (!(keepKeystore && Files.exists(keystore))) makeKeystore(keystore);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        int httpPort = Integer.getInteger("webservices.httpPort", 80);
        int httpsPort = Integer.getInteger("webservices.httpsPort", 443);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", WebServices::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { http.stop(0); https.stop(0); }));
        System.out.println("ready");
        System.out.flush();

        if (stopOnStdinClose) {
            while (System.in.read() >= 0) { /* discard */ }
            System.exit(0);
        }
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- key store

    static void makeKeystore(Path keystore) throws Exception {
        Files.deleteIfExists(keystore);
        if (keystore.getParent() != null) Files.createDirectories(keystore.getParent());
        Set<String> names = new LinkedHashSet<>(List.of("maps.googleapis.com", "api.flickr.com"));
        for (int f = 1; f <= 9; f++) names.add("farm" + f + ".static.flickr.com");
        for (Photo p : photos) names.add("farm" + p.farm() + ".static.flickr.com");
        names.add("localhost");
        String san = "SAN=" + names.stream().map(n -> "dns:" + n).collect(Collectors.joining(","))
                + ",ip:127.0.0.1";
        List<String> cmd = List.of(keytool(), "-genkeypair", "-keystore", keystore.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD,
                "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", san);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + cmd + "\n" + out);
    }

    static String keytool() {
        List<Path> candidates = new ArrayList<>();
        ProcessHandle.current().info().command()
                .ifPresent(c -> candidates.add(Paths.get(c).resolveSibling("keytool")));
        candidates.add(Paths.get(System.getProperty("java.home"), "bin", "keytool"));
        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome != null) candidates.add(Paths.get(javaHome, "bin", "keytool"));
        for (Path c : candidates) if (Files.isExecutable(c)) return c.toString();
        return "keytool"; // from PATH
    }

    // ---------------------------------------------------------------- data

    static List<Map<String, String>> readCsv(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        List<String> header = null;
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            List<String> cells = splitCsv(line);
            if (header == null) { header = cells; continue; }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.size(); i++)
                row.put(header.get(i).trim(), i < cells.size() ? cells.get(i).trim() : "");
            rows.add(row);
        }
        return rows;
    }

    /** Splits one CSV line; double-quoted cells may contain commas and "" for a quote. */
    static List<String> splitCsv(String line) {
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') { cell.append('"'); i++; }
                else if (c == '"') quoted = false;
                else cell.append(c);
            } else if (c == '"') quoted = true;
            else if (c == ',') { cells.add(cell.toString()); cell.setLength(0); }
            else cell.append(c);
        }
        cells.add(cell.toString());
        return cells;
    }

    static List<Photo> loadPhotos(Path file) throws IOException {
        List<Photo> list = new ArrayList<>();
        for (Map<String, String> r : readCsv(file)) {
            Set<String> tags = new LinkedHashSet<>();
            for (String t : r.get("tags").split("\\s+")) if (!t.isEmpty()) tags.add(t.toLowerCase(Locale.ROOT));
            list.add(new Photo(r.get("id"), r.getOrDefault("owner", "00000000@N00"), r.get("secret"),
                    r.get("server"), Integer.parseInt(r.get("farm")), Double.parseDouble(r.get("latitude")),
                    Double.parseDouble(r.get("longitude")), tags, Double.parseDouble(r.get("interestingness")),
                    r.getOrDefault("title", "")));
        }
        return list;
    }

    static List<Place> loadPlaces(Path file) throws IOException {
        List<Place> list = new ArrayList<>();
        for (Map<String, String> r : readCsv(file))
            list.add(new Place(r.get("street"), r.get("number"), r.get("locality"), r.get("region"),
                    r.get("country"), r.get("country_code"), Double.parseDouble(r.get("latitude")),
                    Double.parseDouble(r.get("longitude"))));
        return list;
    }

    /** Great-circle (haversine) distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(ex, 405, "text/plain; charset=UTF-8", "method not allowed\n");
                return;
            }
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/services/rest/") || path.equals("/services/rest")) {
                flickr(ex, q);
            } else if (path.equals("/maps/api/geocode/json")) {
                send(ex, 200, "application/json; charset=UTF-8", geocode(q.get("latlng")));
            } else {
                Matcher m = PHOTO_FILE.matcher(path);
                if (m.matches()) photoFile(ex, m.group(1), m.group(2), m.group(3));
                else send(ex, 404, "text/plain; charset=UTF-8", "not found\n");
            }
        } catch (RuntimeException | IOException e) {
            System.err.println("webservices: " + ex.getRequestURI() + ": " + e);
            throw e;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException badEscape) {
                q.putIfAbsent(k, v);
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    // ---------------------------------------------------------------- Flickr

    static void flickr(HttpExchange ex, Map<String, String> q) throws IOException {
        String body;
        String method = q.getOrDefault("method", "");
        if (!method.equals("flickr.photos.search")) {
            body = fail(112, "Method \"" + method + "\" not found");
        } else {
            body = photoSearch(q);
        }
        // Like Flickr: format=json wraps the reply in jsonFlickrApi(...) unless nojsoncallback=1.
        if ("json".equals(q.get("format")) && !"1".equals(q.get("nojsoncallback")))
            body = "jsonFlickrApi(" + body + ")";
        send(ex, 200, "application/json; charset=UTF-8", body);
    }

    static String fail(int code, String message) {
        return "{\"stat\":\"fail\",\"code\":" + code + ",\"message\":" + str(message) + "}";
    }

    static String photoSearch(Map<String, String> q) {
        Double lat = number(q.get("lat")), lon = number(q.get("lon"));
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180)
            return fail(3, "Parameterless searches have been disabled. Please use flickr.photos.getRecent instead.");
        Set<String> wanted = new LinkedHashSet<>();
        for (String t : q.getOrDefault("tags", "").split(","))
            if (!t.isBlank()) wanted.add(t.trim().toLowerCase(Locale.ROOT));
        List<Photo> hits = new ArrayList<>();
        for (Photo p : photos) {
            if (!wanted.isEmpty() && p.tags().stream().noneMatch(wanted::contains)) continue;
            if (distanceKm(lat, lon, p.lat(), p.lon()) > PHOTO_RADIUS_KM) continue;
            hits.add(p);
        }
        if ("interestingness-desc".equals(q.get("sort")))
            hits.sort(Comparator.comparingDouble(Photo::interestingness).reversed());
        int perPage = clamp(integer(q.get("per_page"), 100), 1, 500);
        int page = Math.max(1, integer(q.get("page"), 1));
        int total = hits.size();
        int pages = (total + perPage - 1) / perPage;
        StringBuilder sb = new StringBuilder();
        sb.append("{\"photos\":{\"page\":").append(page).append(",\"pages\":").append(pages)
                .append(",\"perpage\":").append(perPage).append(",\"total\":").append(str(Integer.toString(total)))
                .append(",\"photo\":[");
        int from = (int) Math.min((long) (page - 1) * perPage, total), to = Math.min(from + perPage, total);
        for (int i = from; i < to; i++) {
            Photo p = hits.get(i);
            if (i > from) sb.append(',');
            sb.append("{\"id\":").append(str(p.id())).append(",\"owner\":").append(str(p.owner()))
                    .append(",\"secret\":").append(str(p.secret())).append(",\"server\":").append(str(p.server()))
                    .append(",\"farm\":").append(p.farm()).append(",\"title\":").append(str(p.title()))
                    .append(",\"ispublic\":1,\"isfriend\":0,\"isfamily\":0}");
        }
        return sb.append("]},\"stat\":\"ok\"}").toString();
    }

    static void photoFile(HttpExchange ex, String server, String id, String secret) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        for (Photo p : photos) {
            if (p.server().equals(server) && p.id().equals(id) && p.secret().equals(secret)
                    && host.equals("farm" + p.farm() + ".static.flickr.com")) {
                Path file = dataDir.resolve("photos").resolve(id + "_" + secret + ".jpg");
                if (Files.isRegularFile(file)) {
                    send(ex, 200, "image/jpeg", Files.readAllBytes(file));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain; charset=UTF-8", "not found\n");
    }

    // ---------------------------------------------------------------- Google reverse geocoding

    static String geocode(String latlng) {
        String[] parts = latlng == null ? new String[0] : latlng.split(",", -1);
        Double lat = parts.length == 2 ? number(parts[0]) : null, lng = parts.length == 2 ? number(parts[1]) : null;
        if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180)
            return "{\"error_message\":" + str("Invalid request. Invalid 'latlng' parameter.")
                    + ",\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distanceKm(lat, lng, p.lat(), p.lng());
            if (d < bestKm) { bestKm = d; best = p; }
        }
        if (best == null || bestKm > GEOCODE_RADIUS_KM) return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        Place p = best;
        String streetLine = (p.number() + " " + p.street()).trim();
        String formatted = String.join(", ", streetLine, p.locality(), p.region(), p.country());
        StringBuilder c = new StringBuilder();
        component(c, p.number(), p.number(), "street_number");
        component(c, p.street(), p.street(), "route");
        component(c, p.locality(), p.locality(), "locality", "political");
        component(c, p.region(), p.region(), "administrative_area_level_1", "political");
        component(c, p.country(), p.countryCode(), "country", "political");
        return "{\"results\":[{\"address_components\":[" + c + "],\"formatted_address\":" + str(formatted)
                + ",\"geometry\":{\"location\":{\"lat\":" + p.lat() + ",\"lng\":" + p.lng()
                + "},\"location_type\":\"ROOFTOP\"},\"types\":[\"street_address\"]}],\"status\":\"OK\"}";
    }

    static void component(StringBuilder sb, String longName, String shortName, String... types) {
        if (longName == null || longName.isEmpty()) return;
        if (sb.length() > 0) sb.append(',');
        sb.append("{\"long_name\":").append(str(longName)).append(",\"short_name\":").append(str(shortName))
                .append(",\"types\":[");
        for (int i = 0; i < types.length; i++) sb.append(i > 0 ? "," : "").append(str(types[i]));
        sb.append("]}");
    }

    // ---------------------------------------------------------------- helpers

    /** A finite number, or null. */
    static Double number(String s) {
        if (s == null) return null;
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int integer(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** A JSON string literal. */
    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
                }
            }
        }
        return sb.append('"').toString();
    }
}
