// Stand-in for the Places web service, which these machines can't reach: a JDK-only HTTP server
// answering nearby search, details and photo requests under /maps/api/place from places.tsv beside
// it (a place a line: place_id, type, latitude, longitude, name, rating, vicinity, formatted address,
// international phone number, maps URL; no rating or phone when empty). A place's photo reference
// is its place_id. Run from the project's root: java stubs/places/PlacesServer.java [port]
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

public class PlacesServer {
    static final List<String[]> places = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/places/places.tsv"))) {
            if (!line.isBlank()) places.add(line.split("\t", -1));
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // The key is never checked here, while the real service answers REQUEST_DENIED to a bad
        // key. Only exact type matches are found, and every match comes back at once with no
        // next_page_token paging.
        server.createContext("/maps/api/place/nearbysearch/json", e -> json(e, nearby(query(e))));
        server.createContext("/maps/api/place/details/json", e -> json(e, details(query(e))));
        server.createContext("/maps/api/place/photo", PlacesServer::photo);
        server.start();
        System.out.println("Places stand-in on http://localhost:" + port + "/maps/api/place");
    }

    /** The places of the type within the radius (metres) of the location, nearest first. */
    static String nearby(Map<String, String> query) {
        double lat, lng, radius;
        try {
            String[] location = query.get("location").split(",");
            lat = Double.parseDouble(location[0]);
            lng = Double.parseDouble(location[1]);
            radius = Double.parseDouble(query.get("radius"));
        } catch (RuntimeException e) {
            return "{\"status\":\"INVALID_REQUEST\"}";
        }
        List<String[]> found = new ArrayList<>();
        for (String[] place : places) {
            if (place[1].equals(query.get("type")) && distance(lat, lng, place) <= radius) found.add(place);
        }
        // Sorts by distance, whereas the real nearby search ranks by prominence unless
        // rankby=distance is asked for.
        found.sort(Comparator.comparingDouble(place -> distance(lat, lng, place)));
        StringJoiner results = new StringJoiner(",");
        for (String[] place : found) {
            results.add("{\"place_id\":" + quote(place[0]) + ",\"name\":" + quote(place[4])
                    + (place[5].isEmpty() ? "" : ",\"rating\":" + Double.parseDouble(place[5]))
                    + ",\"vicinity\":" + quote(place[6]) + "}");
        }
        return "{\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + results + "]}";
    }

    static String details(Map<String, String> query) {
        String[] place = find(query.get("placeid"));
        if (place == null) return "{\"status\":\"NOT_FOUND\"}";
        return "{\"status\":\"OK\",\"result\":{\"name\":" + quote(place[4])
                + ",\"formatted_address\":" + quote(place[7]) + ",\"url\":" + quote(place[9])
                + (place[8].isEmpty() ? "" : ",\"international_phone_number\":" + quote(place[8]))
                + ",\"photos\":[{\"photo_reference\":" + quote(place[0]) + "}]}}";
    }

    /** A small PNG in a colour made from the photo's reference. */
    static void photo(HttpExchange exchange) throws IOException {
        // Ignores maxwidth and maxheight and sends the image itself, whereas the real photo
        // endpoint requires one of them and answers with a redirect to the image.
        String reference = query(exchange).get("photoreference");
        if (find(reference) == null) {
            send(exchange, 404, "text/plain", "unknown photo reference".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((reference.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int i = 0; i < 64 * 48; i++) image.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static String[] find(String placeId) {
        for (String[] place : places) {
            if (place[0].equals(placeId)) return place;
        }
        return null;
    }

    /** Great-circle distance in metres from (lat, lng) to the place. */
    static double distance(double lat, double lng, String[] place) {
        double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(Double.parseDouble(place[2]));
        double dLng = Math.toRadians(Double.parseDouble(place[3]) - lng);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
