// Stand-in for the Places web service, which these machines can't reach: a JDK-only HTTP server
// answering nearby search, details and photo requests under /maps/api/place from places.tsv beside
// it (one place a line: place_id, type, latitude, longitude, name, rating, vicinity, formatted
// address, international phone number, maps URL; an empty rating or phone means none).
// Run from the project's root: java stubs/places/PlacesServer.java [port, default 8099]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class PlacesServer {
    static final String PHOTO_PREFIX = "photo-";
    static final List<String[]> places = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/places/places.tsv"))) {
            if (!line.isBlank()) places.add(line.split("\t", -1));
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/maps/api/place/nearbysearch/json", e -> send(e, 200, "application/json", nearby(query(e))));
        server.createContext("/maps/api/place/details/json", e -> send(e, 200, "application/json", details(query(e))));
        server.createContext("/maps/api/place/photo", PlacesServer::photo);
        server.start();
        System.out.println("Places stand-in on http://localhost:" + port + "/maps/api/place");
    }

    static byte[] nearby(Map<String, String> query) {
        double lat, lng, radius;
        try {
            String[] location = query.get("location").split(",");
            lat = Double.parseDouble(location[0]);
            lng = Double.parseDouble(location[1]);
            radius = Double.parseDouble(query.get("radius"));
        } catch (RuntimeException e) {
            return "{\"status\":\"INVALID_REQUEST\"}".getBytes(StandardCharsets.UTF_8);
        }
        List<String[]> found = new ArrayList<>();
        for (String[] place : places) {
            if (place[1].equals(query.get("type")) && distance(lat, lng, place) <= radius) found.add(place);
        }
        found.sort(Comparator.comparingDouble(place -> distance(lat, lng, place)));
        StringBuilder results = new StringBuilder();
        for (String[] place : found) {
            results.append(results.length() > 0 ? "," : "").append("{\"place_id\":").append(quote(place[0]))
                    .append(",\"name\":").append(quote(place[4]))
                    .append(place[5].isEmpty() ? "" : ",\"rating\":" + Double.parseDouble(place[5]))
                    .append(",\"vicinity\":").append(quote(place[6])).append('}');
        }
        String status = found.isEmpty() ? "ZERO_RESULTS" : "OK";
        return ("{\"status\":\"" + status + "\",\"results\":[" + results + "]}").getBytes(StandardCharsets.UTF_8);
    }

    static byte[] details(Map<String, String> query) {
        String[] place = find(query.get("placeid"));
        String body = place == null ? "{\"status\":\"NOT_FOUND\"}"
                : "{\"status\":\"OK\",\"result\":{\"name\":" + quote(place[4])
                + ",\"formatted_address\":" + quote(place[7]) + ",\"url\":" + quote(place[9])
                + (place[8].isEmpty() ? "" : ",\"international_phone_number\":" + quote(place[8]))
                + ",\"photos\":[{\"photo_reference\":" + quote(PHOTO_PREFIX + place[0]) + "}]}}";
        return body.getBytes(StandardCharsets.UTF_8);
    }

    /** A small PNG in a colour made from the photo's reference. */
    static void photo(HttpExchange exchange) throws IOException {
        String reference = query(exchange).getOrDefault("photoreference", "");
        if (!reference.startsWith(PHOTO_PREFIX) || find(reference.substring(PHOTO_PREFIX.length())) == null) {
            send(exchange, 404, "text/plain", "unknown photo reference".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((reference.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        }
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
        double lat2 = Math.toRadians(Double.parseDouble(place[2])), lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(place[3]) - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
