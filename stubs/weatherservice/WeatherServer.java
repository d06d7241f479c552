package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the gone weather service: a small plain-Java HTTP server on loopback, for tests and
 * the start command. GET /weather?lat=..&lon=.. answers {"channel": {...}} with the readings of
 * the nearest place in places.csv (great-circle distance) and sunrise and sunset computed for that
 * place and today's date (sunrise equation), as "h:mm am" in the place's own time zone. Units:
 * °F, mph, mbar, miles. Other paths give 404, bad or missing coordinates 400.
 * Run: java -cp target/classes weatherservice.WeatherServer PORT [DATA_FILE]
 */
public class WeatherServer {

    /**
     * The data file, relative to the project directory (the working directory).
     */
    public static final Path DEFAULT_DATA = Paths.get("stubs/weatherservice/places.csv");

    private static HttpServer server;
    private static List<String[]> places;

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA));
    }

    /**
     * Starts on a free loopback port with the default data file; returns the service URL.
     */
    public static String start() throws IOException {
        return start(0, DEFAULT_DATA);
    }

    public static synchronized String start(int port, Path data) throws IOException {
        places = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith("city,")) places.add(line.split(","));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather", WeatherServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/weather";
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        if (!exchange.getRequestURI().getPath().equals("/weather")) {
            status = 404;
            body = "{\"error\":\"not found\"}";
        } else {
            try {
                double lat = Double.parseDouble(query.get("lat"));
                double lon = Double.parseDouble(query.get("lon"));
                if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) throw new NumberFormatException();
                body = answer(nearest(lat, lon));
            } catch (NumberFormatException | NullPointerException e) {
                status = 400;
                body = "{\"error\":\"bad coordinates\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] p : places) {
            double distance = distance(lat, lon, Double.parseDouble(p[2]), Double.parseDouble(p[3]));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        return best;
    }

    /**
     * Central angle between two points (haversine), which orders places like the great-circle
     * distance.
     */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * Row: city,country,lat,lon,zone,condition,temp,low,high,windSpeed,windDirection,humidity,
     * pressure,rising,visibility.
     */
    private static String answer(String[] p) {
        ZoneId zone = ZoneId.of(p[4]);
        String[] sun = sunriseSunset(Double.parseDouble(p[2]), Double.parseDouble(p[3]), LocalDate.now(zone), zone);
        return String.format("{\"channel\":{"
                        + "\"location\":{\"city\":\"%s\"},"
                        + "\"wind\":{\"speed\":\"%s\",\"direction\":\"%s\"},"
                        + "\"atmosphere\":{\"humidity\":\"%s\",\"pressure\":\"%s\",\"rising\":\"%s\",\"visibility\":\"%s\"},"
                        + "\"astronomy\":{\"sunrise\":\"%s\",\"sunset\":\"%s\"},"
                        + "\"item\":{\"condition\":{\"text\":\"%s\",\"temp\":\"%s\"},"
                        + "\"forecast\":[{\"low\":\"%s\",\"high\":\"%s\"}]}}}",
                p[0], p[9], p[10], p[11], p[12], p[13], p[14], sun[0], sun[1], p[5], p[6], p[7], p[8]);
    }

    /**
     * The sunrise equation (Julian days from J2000, sun 0.833° below the horizon), times as
     * "h:mm am" in the given zone. Assumes the sun rises and sets that day (no polar places).
     */
    static String[] sunriseSunset(double lat, double lon, LocalDate date, ZoneId zone) {
        double n = date.toEpochDay() - 10957; // days since 2000-01-01
        double jStar = n - lon / 360;
        double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
        double c = 1.9148 * Math.sin(m) + 0.0200 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
        double transit = 2451545.0 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double sinDecl = Math.sin(lambda) * Math.sin(Math.toRadians(23.4397));
        double cosDecl = Math.cos(Math.asin(sinDecl));
        double phi = Math.toRadians(lat);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * sinDecl) / (Math.cos(phi) * cosDecl);
        double w = Math.toDegrees(Math.acos(cosW));
        DateTimeFormatter format = DateTimeFormatter.ofPattern("h:mm a", Locale.US).withZone(zone);
        return new String[]{
                format.format(julianToInstant(transit - w / 360)).toLowerCase(Locale.US),
                format.format(julianToInstant(transit + w / 360)).toLowerCase(Locale.US)};
    }

    private static Instant julianToInstant(double julianDay) {
        return Instant.ofEpochMilli(Math.round((julianDay - 2440587.5) * 86400000));
    }
}
