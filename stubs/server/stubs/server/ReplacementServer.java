// Stands in for the web services the app calls, none of which can be reached here: Google's directions,
// elevation and geocoding web APIs, the Places API (asked by the Places SDK stand-in in stubs/android),
// the Paris open data records, an OpenStreetMap update feed, the app's collaborative backend and the
// account photo. Every answer is computed from the request and from the small data sets below; the
// collaborative entries, creators and votes are held in memory.
//
// It listens on 127.0.0.1:PORT (8765); the URL strings in src/main/res/values/strings.xml point at it.
// It reads HTTP/1.1 from a plain socket rather than through com.sun.net.httpserver, because that server
// answers 400 before any handler runs to a request line holding a raw '|', which the elevation request
// (DetailsFragment.requestElevation) sends between points.
//
// Endpoints. Query values are URL-decoded; a JSON-object body (or a form body) adds its fields to the
// query parameters. Every answer is JSON except /photo.png.
//
// GET /maps/api/directions/json?key=K&avoid=highways&mode=walking|bicycling|driving&origin=LAT,LNG
//         &destination=LAT,LNG
//   → {"status":"OK","routes":[{"overview_polyline":{"points":ENCODED},
//        "bounds":{"northeast":{"lat","lng"},"southwest":{"lat","lng"}},
//        "legs":[{"distance":{"value":METRES,"text"},"duration":{"value":SECONDS,"text"},
//                 "start_address","end_address","start_location":{"lat","lng"},"end_location":{"lat","lng"}}]}]}
//   The route runs from origin to destination through the corner (origin lat, destination lng), in
//   Google's encoded polyline format; distance is the haversine length along its points; duration uses
//   1.39 m/s walking, 4.17 m/s bicycling, 8.33 m/s driving (the default for any other mode); the
//   addresses are the nearest ones of the address list. Origin or destination missing or unreadable
//   → {"status":"NOT_FOUND","routes":[]}.
// GET /maps/api/elevation/json?locations=LAT,LNG|LAT,LNG…&key=K
//   → {"status":"OK","results":[{"elevation":METRES,"location":{"lat","lng"},"resolution":10}, …]} one per
//   point, a smooth function of the coordinates; an unreadable list → {"status":"INVALID_REQUEST","results":[]}.
// GET /maps/api/geocode/json?latlng=LAT,LNG&key=K
//   → {"status":"OK","results":[{"formatted_address","geometry":{"location":{"lat","lng"}},"place_id"}]}
//   with the nearest address of the list.
// GET /maps/api/geocode/json?address=TEXT&key=K&language=L&components=country:CC
//   → the same shape, every address of the list whose text contains TEXT (or whose street TEXT contains),
//   ignoring case and accents; addresses in country CC come first and are the only ones when there are
//   any. Nothing found (or neither latlng nor address) → {"status":"ZERO_RESULTS","results":[]}.
// GET /places/autocomplete?input=TEXT
//   → {"predictions":[{"place_id","primary","secondary","description"}]} from the address list, matched
//   as for geocoding (primary = street, secondary = "POSTCODE Paris, France", description = both).
// GET /places/details?place_id=ID → {"id","name","address","lat","lng"}; an unknown id → 404 {"error"}.
// GET /paris/records[?q=TEXT][&refine.FIELD=VALUE][&start=N][&rows=N]
//   → {"nhits":N,"records":[{"recordid","fields":{"adresse","code_postal","geo_point_2d":[LAT,LNG],"etat"?}}]}
//   q matches adresse, code_postal and etat as for geocoding; refine.adresse|code_postal|etat keeps equal
//   values (ignoring case); nhits counts every match, records holds rows of them (all by default) from start.
// GET /osm/updated?since=MS
//   → {"timestamp":NOW_MS,"elements":[{"id":STRING,"lat","lon","address","updated":MS}]} with the elements
//   updated at or after since (all without since). The next request passes the timestamp as since.
// /collaborative/*: each request needs the header "Authorization: trions-local-auth" (the manifest's
//   collaborative_api_auth), else 401 {"acknowledged":false}; a wrong method → 405 {"acknowledged":false}.
//   A refused request (unknown or deleted id, missing googleId, not the creator, vote not allowed) →
//   200 {"acknowledged":false}.
// GET /collaborative/read_updated?since=MS&googleId=ID
//   → {"timestamp":NOW_MS,"entries":[{"id":STRING,"lat","lng","address","upvotes","downvotes","updated":MS,
//        "upvoted","downvoted","creator","deleted"}]} with the entries changed (added, voted, deleted) at or
//   after since (all without since); the flags are for the account googleId; deleted entries carry
//   "deleted":true. The next request passes the timestamp as since.
// POST /collaborative/add with body {"lat":LAT,"lng":LNG,"address":TEXT,"googleId":ID}
//   → {"acknowledged":true,"id":STRING}; googleId becomes the creator; without address the nearest one of
//   the list is used; lat/lng missing or googleId missing → acknowledged false.
// POST (or DELETE) /collaborative/delete with id and googleId (body or query) → {"acknowledged":B}, true
//   when googleId created the entry.
// PUT /collaborative/upvote|downvote[/cancel]?id=ID&googleId=ID (no body) → {"acknowledged":B}; as
//   VoteManager: the creator can't vote, a vote can't be cast twice, a cancel needs that vote, and a vote
//   on the other side replaces the earlier one.
// POST /collaborative/tokensignin with body {"idToken":TOKEN} → {"acknowledged":B}, true for a non-empty token.
// GET /photo.png → a 64×64 PNG (a filled circle) drawn in code.
//
// Data: ADDRESSES (geocoding, places, directions' addresses), PARIS, OSM and COLLABORATIVE (entries present
// at start) below, a dozen rows each at most.
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement server. Tests call {@link #start()} (idempotent) and {@link #stop()}; {@link #main} starts
 * it and blocks.
 */
public final class ReplacementServer {

    /** The one place the port is set. */
    public static final int PORT = 8765;
    /** The Authorization value the collaborative backend expects (manifest meta-data collaborative_api_auth). */
    public static final String AUTH = "trions-local-auth";

    /** street|postcode|lat|lng|country; place_id is "addr" + row number. */
    private static final String[] ADDRESSES = {
            "Place de l'Hôtel de Ville|75004|48.85661|2.35222|FR",
            "Place de la Bastille|75011|48.85318|2.36913|FR",
            "Place de la République|75003|48.86736|2.36369|FR",
            "Place de la Nation|75011|48.84844|2.39590|FR",
            "Place d'Italie|75013|48.83108|2.35570|FR",
            "Place du Panthéon|75005|48.84622|2.34600|FR",
            "Place Saint-Germain-des-Prés|75006|48.85399|2.33347|FR",
            "Avenue Anatole France|75007|48.85584|2.29802|FR",
            "Place Charles de Gaulle|75008|48.87378|2.29504|FR",
            "Place de Clichy|75017|48.88344|2.32739|FR",
            "Rue du Chevalier de la Barre|75018|48.88673|2.34306|FR",
            "Place Louis-Armand|75012|48.84434|2.37396|FR",
    };

    /** recordid|adresse|code_postal|lat|lng|etat (empty: no etat field). */
    private static final String[] PARIS = {
            "6f1c2a90d4e3b8a1|12 rue de la Roquette|75011|48.85396|2.37141|En service",
            "0b7e5d31c9a4f260|25 boulevard Voltaire|75011|48.86262|2.36809|En service",
            "93ad4c0e17f2b5d8|4 rue de Rivoli|75004|48.85565|2.35987|Hors service",
            "2c85e0f4a61d9b37|8 place d'Italie|75013|48.83168|2.35502|En service",
            "d4f0b9a2e37c1586|15 rue Soufflot|75005|48.84688|2.34253|",
            "7a3e91c05bd42f68|2 rue de Rennes|75006|48.85297|2.33211|En service",
            "e5b2d70a8c13f964|40 avenue de Suffren|75015|48.85260|2.29577|En maintenance",
            "41c9f3e6a0d752b8|100 avenue des Champs-Élysées|75008|48.87198|2.30052|En service",
            "b80d6a2f59e1c374|3 boulevard de Clichy|75009|48.88269|2.33663|En service",
            "5e27c1b4f0a93d86|21 rue Caulaincourt|75018|48.88729|2.33391|Hors service",
            "c36a8e05d2f17b49|11 cours de Vincennes|75020|48.84790|2.40199|En service",
            "8f4b0c7e3a2d916e|6 rue de Lyon|75012|48.84736|2.37150|",
    };

    /** id|lat|lon|address|updated (ms). */
    private static final String[] OSM = {
            "4702100011|48.85712|2.36155|Rue de Turenne, 75004 Paris|1704103200000",
            "4702100012|48.86105|2.35198|Rue Rambuteau, 75003 Paris|1706781600000",
            "4702100013|48.86499|2.37790|Rue Oberkampf, 75011 Paris|1709287200000",
            "4702100014|48.87231|2.34761|Rue du Faubourg Montmartre, 75009 Paris|1711965600000",
            "4702100015|48.84257|2.35216|Rue Mouffetard, 75005 Paris|1714557600000",
            "4702100016|48.83923|2.32114|Boulevard du Montparnasse, 75014 Paris|1717236000000",
            "4702100017|48.84960|2.30531|Rue du Commerce, 75015 Paris|1719828000000",
            "4702100018|48.87790|2.31422|Boulevard Malesherbes, 75008 Paris|1722506400000",
            "4702100019|48.88966|2.35297|Boulevard Barbès, 75018 Paris|1725184800000",
            "4702100020|48.87132|2.38546|Rue de Belleville, 75020 Paris|1727776800000",
            "4702100021|48.82721|2.36532|Avenue de Choisy, 75013 Paris|1730455200000",
            "4702100022|48.84155|2.38913|Rue de Charenton, 75012 Paris|1733047200000",
    };

    /** lat|lng|address|creator|up-voters|down-voters (space-separated): entries present at start. */
    private static final String[] COLLABORATIVE = {
            "48.85720|2.35310|Rue de la Verrerie, 75004 Paris|100000000000000000001|100000000000000000002 100000000000000000003|",
            "48.86310|2.36050|Rue de Bretagne, 75003 Paris|100000000000000000002|100000000000000000001|100000000000000000003",
            "48.84980|2.34890|Rue des Écoles, 75005 Paris|100000000000000000003||100000000000000000001",
    };

    private static ReplacementServer instance;

    /** Null when another class loader (a Robolectric sandbox) or process already serves the port. */
    private final ServerSocket socket;
    private final Thread acceptor;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "replacement-server");
        thread.setDaemon(true);
        return thread;
    });
    /** Collaborative entries by id, in creation order; guarded by itself. */
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private int nextId = 1;

    private ReplacementServer(ServerSocket socket) {
        this.socket = socket;
        this.acceptor = new Thread(this::acceptLoop, "replacement-server-accept");
        this.acceptor.setDaemon(true);
        for (String row : COLLABORATIVE) {
            String[] f = row.split("\\|", -1);
            Entry entry = addEntry(Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2], f[3]);
            entry.up.addAll(List.of(f[4].split(" "))); entry.up.remove("");
            entry.down.addAll(List.of(f[5].split(" "))); entry.down.remove("");
        }
    }

    /** Starts the server once and returns it; later calls return the running one. */
    public static synchronized ReplacementServer start() {
        if (instance == null) {
            ServerSocket socket = null;
            try {
                socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
            } catch (BindException e) {
                // Another class loader or process serves the port: leave that one answering.
                close(socket);
                socket = null;
            } catch (IOException e) {
                close(socket);
                throw new UncheckedIOException(e);
            }
            instance = new ReplacementServer(socket);
            if (socket != null) {
                instance.acceptor.start();
            }
        }
        return instance;
    }

    /** Stops the server started by {@link #start()}; the next start begins with fresh collaborative data. */
    public static synchronized void stop() {
        if (instance != null) {
            close(instance.socket);
            instance.workers.shutdownNow();
            // The port is let go only once the accepting thread has left accept().
            try {
                instance.acceptor.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            instance = null;
        }
    }

    public static void main(String[] args) throws InterruptedException, BindException {
        ReplacementServer server = start();
        if (server.socket == null) {
            throw new BindException("port " + PORT + " is already in use");
        }
        System.out.println("Replacement server on http://127.0.0.1:" + PORT);
        server.acceptor.join();
    }

    private static void close(ServerSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    // ---- HTTP: one request per connection ----

    private record Reply(int status, String type, byte[] body) {
    }

    private void serve(Socket client) {
        try (client) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String line = readLine(in);
            if (line == null || line.split(" ").length < 2) {
                return;
            }
            String method = line.split(" ")[0];
            String target = line.split(" ")[1];
            Map<String, String> headers = new HashMap<>();
            for (String header; (header = readLine(in)) != null && !header.isEmpty(); ) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
                }
            }
            String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))),
                    StandardCharsets.UTF_8);
            int query = target.indexOf('?');
            String path = query < 0 ? target : target.substring(0, query);
            Map<String, String> params = new HashMap<>();
            if (query >= 0) {
                parseForm(target.substring(query + 1), params);
            }
            Reply reply;
            try {
                if (body.trim().startsWith("{")) {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (!json.isNull(key)) {
                            params.put(key, json.get(key).toString());
                        }
                    }
                } else {
                    parseForm(body, params);
                }
                reply = answer(method, path, params, headers.get("authorization"));
            } catch (JSONException | RuntimeException e) {
                reply = new Reply(500, "application/json", ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}")
                        .getBytes(StandardCharsets.UTF_8));
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + " " + reason(reply.status) + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Internal Server Error";
        }
    }

    private static Reply json(int status, JSONObject json) {
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply answer(String method, String path, Map<String, String> p, String auth) throws JSONException {
        if (path.startsWith("/collaborative/")) {
            if (!AUTH.equals(auth)) {
                return json(401, ack(false));
            }
            synchronized (entries) {
                return collaborative(method, path.substring("/collaborative/".length()), p);
            }
        }
        switch (path) {
            case "/maps/api/directions/json": return json(200, directions(p));
            case "/maps/api/elevation/json": return json(200, elevation(p));
            case "/maps/api/geocode/json": return json(200, geocode(p));
            case "/places/autocomplete": return json(200, autocomplete(p));
            case "/places/details": {
                Place place = placeById(p.get("place_id"));
                return place == null ? json(404, new JSONObject().put("error", "unknown place_id"))
                        : json(200, new JSONObject().put("id", place.id).put("name", place.street)
                                .put("address", place.formatted()).put("lat", place.lat).put("lng", place.lng));
            }
            case "/paris/records": return json(200, parisRecords(p));
            case "/osm/updated": return json(200, osmUpdated(p));
            case "/photo.png": return new Reply(200, "image/png", photo());
            default: return json(404, new JSONObject().put("error", "no such endpoint: " + path));
        }
    }

    // ---- addresses, places and geocoding ----

    private record Place(String id, String street, String postcode, double lat, double lng, String country) {
        String formatted() {
            return street + ", " + postcode + " Paris, France";
        }
    }

    private static final List<Place> PLACES = new ArrayList<>();

    static {
        for (int i = 0; i < ADDRESSES.length; i++) {
            String[] f = ADDRESSES[i].split("\\|");
            PLACES.add(new Place("addr" + (i + 1), f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), f[4]));
        }
    }

    private static Place placeById(String id) {
        for (Place place : PLACES) {
            if (place.id.equals(id)) {
                return place;
            }
        }
        return null;
    }

    private static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place place : PLACES) {
            if (best == null || distance(lat, lng, place.lat, place.lng) < distance(lat, lng, best.lat, best.lng)) {
                best = place;
            }
        }
        return best;
    }

    /** Lower case without accents, so that "pantheon" finds "Panthéon". */
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** The places whose text holds the query, or whose street the query holds. */
    private static List<Place> search(String query) {
        List<Place> found = new ArrayList<>();
        String q = plain(query == null ? "" : query);
        for (Place place : PLACES) {
            if (!q.isEmpty() && (plain(place.formatted()).contains(q) || q.contains(plain(place.street)))) {
                found.add(place);
            }
        }
        return found;
    }

    private static JSONObject geocode(Map<String, String> p) throws JSONException {
        List<Place> found = new ArrayList<>();
        double[] latLng = latLng(p.get("latlng"));
        if (latLng != null) {
            found.add(nearest(latLng[0], latLng[1]));
        } else if (p.containsKey("address")) {
            found = search(p.get("address"));
            String components = p.getOrDefault("components", "");
            if (components.toLowerCase(Locale.ROOT).startsWith("country:")) {
                String country = components.substring("country:".length());
                List<Place> inCountry = new ArrayList<>();
                for (Place place : found) {
                    if (place.country.equalsIgnoreCase(country)) {
                        inCountry.add(place);
                    }
                }
                // Loosely: a country with no match leaves the other matches.
                if (!inCountry.isEmpty()) {
                    found = inCountry;
                }
            }
        }
        JSONArray results = new JSONArray();
        for (Place place : found) {
            results.put(new JSONObject().put("formatted_address", place.formatted())
                    .put("geometry", new JSONObject().put("location", location(place.lat, place.lng)))
                    .put("place_id", place.id));
        }
        return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results);
    }

    private static JSONObject autocomplete(Map<String, String> p) throws JSONException {
        JSONArray predictions = new JSONArray();
        for (Place place : search(p.get("input"))) {
            predictions.put(new JSONObject().put("place_id", place.id).put("primary", place.street)
                    .put("secondary", place.postcode + " Paris, France").put("description", place.formatted()));
        }
        return new JSONObject().put("predictions", predictions);
    }

    // ---- directions and elevation ----

    /** "lat,lng" → {lat, lng}, or null. */
    private static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A whole-number parameter, or the default when it is missing or unreadable. */
    private static long number(String text, long otherwise) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static JSONObject location(double lat, double lng) throws JSONException {
        return new JSONObject().put("lat", lat).put("lng", lng);
    }

    /** Haversine distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    private static JSONObject directions(Map<String, String> p) throws JSONException {
        double[] from = latLng(p.get("origin"));
        double[] to = latLng(p.get("destination"));
        if (from == null || to == null) {
            return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray());
        }
        // origin → corner (origin's latitude, destination's longitude) → destination, 4 steps a side
        double[][] corners = {from, {from[0], to[1]}, to};
        List<double[]> points = new ArrayList<>();
        points.add(from);
        for (int side = 0; side < 2; side++) {
            for (int step = 1; step <= 4; step++) {
                points.add(new double[] {corners[side][0] + (corners[side + 1][0] - corners[side][0]) * step / 4,
                        corners[side][1] + (corners[side + 1][1] - corners[side][1]) * step / 4});
            }
        }
        double metres = 0;
        double north = from[0], south = from[0], east = from[1], west = from[1];
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1), b = points.get(i);
            metres += distance(a[0], a[1], b[0], b[1]);
            north = Math.max(north, b[0]);
            south = Math.min(south, b[0]);
            east = Math.max(east, b[1]);
            west = Math.min(west, b[1]);
        }
        String mode = p.getOrDefault("mode", "driving");
        double speed = mode.equals("walking") ? 1.39 : mode.equals("bicycling") ? 4.17 : 8.33;
        long seconds = Math.round(metres / speed);
        long distanceValue = Math.round(metres);
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("value", distanceValue)
                        .put("text", distanceValue < 1000 ? distanceValue + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000)))
                .put("duration", new JSONObject().put("value", seconds).put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins"))
                .put("start_address", nearest(from[0], from[1]).formatted())
                .put("end_address", nearest(to[0], to[1]).formatted())
                .put("start_location", location(from[0], from[1]))
                .put("end_location", location(to[0], to[1]));
        JSONObject route = new JSONObject()
                .put("overview_polyline", new JSONObject().put("points", encodePolyline(points)))
                .put("bounds", new JSONObject().put("northeast", location(north, east)).put("southwest", location(south, west)))
                .put("legs", new JSONArray().put(leg));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    /** Google's encoded polyline: deltas of 1e-5 degrees, zig-zag signed, 5-bit chunks plus 63. */
    private static String encodePolyline(List<double[]> points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static JSONObject elevation(Map<String, String> p) throws JSONException {
        JSONArray results = new JSONArray();
        for (String text : p.getOrDefault("locations", "").split("\\|")) {
            double[] point = latLng(text);
            if (point == null) {
                return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
            }
            // gentle hills a few kilometres wide around 50 m
            double metres = 50 + 25 * Math.sin(point[0] * 180) * Math.cos(point[1] * 120) + 10 * Math.sin((point[0] + point[1]) * 400);
            results.put(new JSONObject().put("elevation", Math.round(metres * 100) / 100.0)
                    .put("location", location(point[0], point[1])).put("resolution", 10));
        }
        return new JSONObject().put("status", "OK").put("results", results);
    }

    // ---- Paris records and the OpenStreetMap feed ----

    private static JSONObject parisRecords(Map<String, String> p) throws JSONException {
        String[] names = {"recordid", "adresse", "code_postal", "lat", "lng", "etat"};
        List<String[]> matches = new ArrayList<>();
        for (String row : PARIS) {
            String[] f = row.split("\\|", -1);
            boolean keep = !p.containsKey("q") || plain(f[1] + " " + f[2] + " " + f[5]).contains(plain(p.get("q")));
            for (int i = 1; i < names.length; i++) {
                String refine = p.get("refine." + names[i]);
                keep &= refine == null || refine.equalsIgnoreCase(f[i]);
            }
            if (keep) {
                matches.add(f);
            }
        }
        int start = (int) number(p.get("start"), 0);
        int rows = (int) number(p.get("rows"), matches.size());
        JSONArray records = new JSONArray();
        for (int i = Math.max(0, start); i < Math.min(matches.size(), start + rows); i++) {
            String[] f = matches.get(i);
            JSONObject fields = new JSONObject().put("adresse", f[1]).put("code_postal", f[2])
                    .put("geo_point_2d", new JSONArray().put(Double.parseDouble(f[3])).put(Double.parseDouble(f[4])));
            if (!f[5].isEmpty()) {
                fields.put("etat", f[5]);
            }
            records.put(new JSONObject().put("recordid", f[0]).put("fields", fields));
        }
        return new JSONObject().put("nhits", matches.size()).put("records", records);
    }

    private static JSONObject osmUpdated(Map<String, String> p) throws JSONException {
        long now = System.currentTimeMillis();
        long since = number(p.get("since"), 0);
        JSONArray elements = new JSONArray();
        for (String row : OSM) {
            String[] f = row.split("\\|");
            if (Long.parseLong(f[4]) >= since) {
                elements.put(new JSONObject().put("id", f[0]).put("lat", Double.parseDouble(f[1]))
                        .put("lon", Double.parseDouble(f[2])).put("address", f[3]).put("updated", Long.parseLong(f[4])));
            }
        }
        return new JSONObject().put("timestamp", now).put("elements", elements);
    }

    // ---- collaborative backend ----

    private static final class Entry {
        final String id;
        final double lat;
        final double lng;
        final String address;
        final String creator;
        final Set<String> up = new HashSet<>();
        final Set<String> down = new HashSet<>();
        long updated = System.currentTimeMillis();
        boolean deleted;

        Entry(String id, double lat, double lng, String address, String creator) {
            this.id = id;
            this.lat = lat;
            this.lng = lng;
            this.address = address;
            this.creator = creator;
        }
    }

    private Entry addEntry(double lat, double lng, String address, String creator) {
        Entry entry = new Entry(String.valueOf(nextId++), lat, lng, address, creator);
        entries.put(entry.id, entry);
        return entry;
    }

    private static JSONObject ack(boolean acknowledged) throws JSONException {
        return new JSONObject().put("acknowledged", acknowledged);
    }

    private Reply collaborative(String method, String action, Map<String, String> p) throws JSONException {
        String user = p.getOrDefault("googleId", "");
        Entry entry = entries.get(p.getOrDefault("id", ""));
        boolean live = entry != null && !entry.deleted && !user.isEmpty();
        switch (action) {
            case "read_updated": {
                if (!method.equals("GET")) {
                    return json(405, ack(false));
                }
                long now = System.currentTimeMillis();
                long since = number(p.get("since"), 0);
                JSONArray changed = new JSONArray();
                for (Entry e : entries.values()) {
                    if (e.updated >= since) {
                        changed.put(new JSONObject().put("id", e.id).put("lat", e.lat).put("lng", e.lng)
                                .put("address", e.address).put("upvotes", e.up.size()).put("downvotes", e.down.size())
                                .put("updated", e.updated).put("upvoted", e.up.contains(user))
                                .put("downvoted", e.down.contains(user)).put("creator", e.creator.equals(user))
                                .put("deleted", e.deleted));
                    }
                }
                return json(200, new JSONObject().put("timestamp", now).put("entries", changed));
            }
            case "add": {
                if (!method.equals("POST")) {
                    return json(405, ack(false));
                }
                double[] point = latLng(p.get("lat") + "," + p.get("lng"));
                if (point == null || user.isEmpty()) {
                    return json(200, ack(false));
                }
                String address = p.getOrDefault("address", "");
                Entry added = addEntry(point[0], point[1],
                        address.isEmpty() ? nearest(point[0], point[1]).formatted() : address, user);
                return json(200, ack(true).put("id", added.id));
            }
            case "delete": {
                if (!method.equals("POST") && !method.equals("DELETE")) {
                    return json(405, ack(false));
                }
                boolean allowed = live && entry.creator.equals(user);
                if (allowed) {
                    entry.deleted = true;
                    entry.updated = System.currentTimeMillis();
                }
                return json(200, ack(allowed));
            }
            case "tokensignin":
                return method.equals("POST") ? json(200, ack(!p.getOrDefault("idToken", "").isEmpty())) : json(405, ack(false));
            case "upvote":
            case "downvote":
            case "upvote/cancel":
            case "downvote/cancel": {
                if (!method.equals("PUT")) {
                    return json(405, ack(false));
                }
                if (!live || entry.creator.equals(user)) {
                    return json(200, ack(false));
                }
                boolean upVote = action.startsWith("up");
                Set<String> side = upVote ? entry.up : entry.down;
                Set<String> other = upVote ? entry.down : entry.up;
                boolean done = action.endsWith("/cancel") ? side.remove(user) : side.add(user);
                if (done) {
                    if (!action.endsWith("/cancel")) {
                        other.remove(user);
                    }
                    entry.updated = System.currentTimeMillis();
                }
                return json(200, ack(done));
            }
            default:
                return json(404, ack(false));
        }
    }

    // ---- account photo ----

    private static byte[] photo() {
        int size = 64;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                double dx = x - size / 2.0 + 0.5, dy = y - size / 2.0 + 0.5;
                image.setRGB(x, y, dx * dx + dy * dy <= size * size / 4.0 ? 0xFF2E7D32 : 0x00000000);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
