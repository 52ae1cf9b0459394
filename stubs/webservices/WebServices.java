/*
 * WebServices: a local replacement for the Flickr photo search and Google reverse-geocoding web
 * services, for tests and the start command (there is no internet here). It answers the three
 * requests the app sends.
 *
 * Run (JEP 330 source launch, JDK classes only):
 *   java stubs/webservices/WebServices.java <dataDir> <keystorePath> [--stop-on-stdin-close] [--keep-keystore]
 *
 * <dataDir> holds photos.csv, photos/<id>_<secret>.jpg and gazetteer.csv. At start a self-signed
 * PKCS12 key store for maps.googleapis.com (password "changeit") is made at <keystorePath> with
 * java.home's keytool, replacing an old file (--keep-keystore reuses an existing one instead).
 * Clients trust it with -Djavax.net.ssl.trustStore=<keystorePath>
 * -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12, and find this
 * server with -Djdk.net.hosts.file=stubs/webservices/hosts.
 *
 * Plain HTTP listens on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (binding them needs root). Both
 * serve every route:
 *   GET /services/rest/?method=flickr.photos.search&lat=..&lon=..&tags=..&sort=interestingness-desc&per_page=N
 *       photos within 32 km carrying a wanted tag, most interesting first, N of them
 *   GET /<server>/<id>_<secret>.jpg   (Host must be farm<farm>.static.flickr.com of that photo)
 *   GET /maps/api/geocode/json?latlng=<lat>,<lng>
 *       the nearest gazetteer place within 25 km (status OK), else ZERO_RESULTS
 *
 * Prints the single line "ready" on stdout once both ports listen. Runs until killed; with
 * --stop-on-stdin-close it also exits when its stdin reaches end of file (handy for a parent
 * process holding a pipe; do not use it with "&" in a script, where stdin is /dev/null).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServices {

    static final String PASSWORD = "changeit";
    /** Photo search radius around lat/lon, km (Flickr's maximum). */
    static final double PHOTO_RADIUS_KM = 32;
    /** Reverse geocoding answers ZERO_RESULTS when the nearest gazetteer entry is farther, km. */
    static final double GEOCODE_RADIUS_KM = 25;
    /**
     * Only the unsuffixed photo URL is matched, so a request for a sized variant such as _m or _b
     * gets 404, whereas Flickr serves those sizes.
     */
    static final Pattern PHOTO_FILE = Pattern.compile("/([0-9]+)/([0-9]+)_([0-9a-f]+)\\.jpg");

    record Photo(String id, String secret, String server, int farm, double lat, double lon,
            List<String> tags, double interestingness) {}

    record Place(String street, String number, String locality, String region, String country,
            double lat, double lng) {}

    static Path dataDir;
    static List<Photo> photos = new ArrayList<>();
    static List<Place> places = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        List<String> flags = Arrays.asList(args).subList(2, args.length);
        dataDir = Paths.get(args[0]);
        Path keystore = Paths.get(args[1]).toAbsolutePath();
        for (Map<String, String> r : readCsv(dataDir.resolve("photos.csv")))
            photos.add(new Photo(r.get("id"), r.get("secret"), r.get("server"), Integer.parseInt(r.get("farm")),
                    Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude")),
                    Arrays.asList(r.get("tags").split(" ")), Double.parseDouble(r.get("interestingness"))));
        for (Map<String, String> r : readCsv(dataDir.resolve("gazetteer.csv")))
            places.add(new Place(r.get("street"), r.get("number"), r.get("locality"), r.get("region"),
                    r.get("country"), Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude"))));

        if (!(flags.contains("--keep-keystore") && Files.exists(keystore))) makeKeystore(keystore);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", WebServices::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { http.stop(0); https.stop(0); }));
        System.out.println("ready");
        System.out.flush();

        if (flags.contains("--stop-on-stdin-close")) {
            while (System.in.read() >= 0) { /* discard */ }
            System.exit(0);
        }
        new CountDownLatch(1).await();
    }

    static void makeKeystore(Path keystore) throws Exception {
        Files.deleteIfExists(keystore);
        Files.createDirectories(keystore.getParent());
        List<String> cmd = List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keystore.toString(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", "webservices", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=maps.googleapis.com",
                "-ext", "SAN=dns:maps.googleapis.com");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + cmd + "\n" + out);
    }

    /** Rows of a plain CSV file (no quoting), keyed by the header's names. */
    static List<Map<String, String>> readCsv(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] header = lines.get(0).split(",");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length; i++) row.put(header[i], cells[i]);
            rows.add(row);
        }
        return rows;
    }

    /** Great-circle (haversine) distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    q.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            Matcher m = PHOTO_FILE.matcher(path);
            if (path.equals("/services/rest/")) {
                // The method parameter is not checked, and api_key is ignored, so every request to
                // this path is answered as a photo search.
                send(ex, 200, "application/json; charset=UTF-8", photoSearch(q).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/maps/api/geocode/json")) {
                send(ex, 200, "application/json; charset=UTF-8", geocode(q.get("latlng")).getBytes(StandardCharsets.UTF_8));
            } else if (m.matches()) {
                photoFile(ex, m.group(1), m.group(2), m.group(3));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            System.err.println("webservices: " + ex.getRequestURI() + ": " + e);
            throw e;
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** flickr.photos.search: photos near lat/lon with one of the tags, sorted, per_page of them. */
    static String photoSearch(Map<String, String> q) {
        // The radius is always 32 km, whatever radius is asked for, whereas Flickr uses 5 km when
        // none is given; a missing per_page throws here instead of defaulting to 100.
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        List<String> wanted = Arrays.asList(q.get("tags").split(","));
        List<Photo> hits = new ArrayList<>();
        for (Photo p : photos) {
            if (p.tags().stream().noneMatch(wanted::contains)) continue;
            if (distanceKm(lat, lon, p.lat(), p.lon()) > PHOTO_RADIUS_KM) continue;
            hits.add(p);
        }
        // Any other sort value, or none, keeps the photos.csv order, whereas Flickr defaults to
        // date-posted-desc.
        if ("interestingness-desc".equals(q.get("sort")))
            hits.sort(Comparator.comparingDouble(Photo::interestingness).reversed());
        hits = hits.subList(0, Math.min(Integer.parseInt(q.get("per_page")), hits.size()));
        // The reply is always JSON holding only photos.photo entries with id, secret, server and
        // farm; Flickr replies in XML unless format=json is asked for, and its reply also carries
        // stat, page, pages, perpage and total.
        StringBuilder sb = new StringBuilder("{\"photos\":{\"photo\":[");
        for (Photo p : hits) {
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            sb.append("{\"id\":\"").append(p.id()).append("\",\"secret\":\"").append(p.secret())
                    .append("\",\"server\":\"").append(p.server()).append("\",\"farm\":").append(p.farm()).append('}');
        }
        return sb.append("]}}").toString();
    }

    static void photoFile(HttpExchange ex, String server, String id, String secret) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        for (Photo p : photos) {
            if (p.server().equals(server) && p.id().equals(id) && p.secret().equals(secret)
                    && host.equals("farm" + p.farm() + ".static.flickr.com")) {
                send(ex, 200, "image/jpeg", Files.readAllBytes(dataDir.resolve("photos").resolve(id + "_" + secret + ".jpg")));
                return;
            }
        }
        send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
    }

    /** Reverse geocoding: the nearest place within GEOCODE_RADIUS_KM, in Google's reply form. */
    static String geocode(String latlng) {
        String[] parts = latlng.split(",");
        double lat = Double.parseDouble(parts[0]), lng = Double.parseDouble(parts[1]);
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distanceKm(lat, lng, p.lat(), p.lng());
            if (d < bestKm) { bestKm = d; best = p; }
        }
        if (best == null || bestKm > GEOCODE_RADIUS_KM) return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        Place p = best;
        String components = String.join(",", component(p.number(), "street_number"), component(p.street(), "route"),
                component(p.locality(), "locality"), component(p.region(), "administrative_area_level_1"),
                component(p.country(), "country"));
        // The reply holds one result with only address_components and geometry.location, each
        // component with long_name and types; Google's results also hold short_name,
        // formatted_address, place_id and types, often as several results, and the key parameter
        // is never checked here.
        return "{\"results\":[{\"address_components\":[" + components + "],\"geometry\":{\"location\":{\"lat\":"
                + p.lat() + ",\"lng\":" + p.lng() + "}}}],\"status\":\"OK\"}";
    }

    static String component(String longName, String type) {
        return "{\"long_name\":\"" + longName + "\",\"types\":[\"" + type + "\"]}";
    }
}
