// Stand-in for the parking service: serves areas, districts and single areas from areas.json (made-up test data, one area per line) on localhost; not the real service.
package parkingservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

/** Reached through the JVM's HTTP proxy settings, so the app's example hosts stay unchanged. */
public final class ParkingService {
    /** One area: its JSON text, passed through unchanged, and the fields the service itself needs. */
    record Area(String json, String id, String district, double lat, double lng, long added, long changed) {}

    private final HttpServer server;
    private final List<Area> areas;

    private ParkingService(HttpServer server, List<Area> areas) { this.server = server; this.areas = areas; }

    /** Starts on 127.0.0.1 at a free port and points http.proxyHost/http.proxyPort at it. */
    public static ParkingService start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ParkingService service = new ParkingService(server, readAreas());
        server.createContext("/", service::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        return service;
    }

    public int port() { return server.getAddress().getPort(); }

    /** Stops the server and clears the proxy settings, so the app's hosts then fail. */
    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static List<Area> readAreas() throws IOException {
        List<Area> list = new ArrayList<>();
        try (InputStream in = ParkingService.class.getResourceAsStream("/parkingservice/areas.json")) {
            if (in == null) throw new FileNotFoundException("/parkingservice/areas.json");
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (!line.startsWith("{")) continue;
                if (line.endsWith(",")) line = line.substring(0, line.length() - 1);
                list.add(new Area(line, field(line, "Id"), field(line, "SublocalityName"),
                        Double.parseDouble(field(line, "Latitude")), Double.parseDouble(field(line, "Longitude")),
                        Long.parseLong(field(line, "Added")), Long.parseLong(field(line, "Changed"))));
            }
        }
        return list;
    }

    /** The value of a top-level string or number field in one area's line. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"([^\"]*)\"|([-0-9.]+))").matcher(json);
        if (!m.find()) throw new IllegalArgumentException("no " + key + " in " + json);
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getPath().split("/");
        String last = seg.length > 0 ? seg[seg.length - 1] : "", op = seg.length > 1 ? seg[seg.length - 2] : "";
        try {
            if (last.equals("GetSublocalityList")) send(ex, 200, sublocalities());
            else if (op.equals("GetParkingAreaList")) send(ex, 200, areaList(Long.parseLong(last)));
            else if (op.equals("GetParkingAreaByID")) {
                Optional<Area> a = areas.stream().filter(x -> x.id().equals(last)).findFirst();
                if (a.isPresent()) send(ex, 200, a.get().json());
                else send(ex, 404, "{\"Error\": \"No parking area with id " + last.replace("\"", "") + "\"}");
            } else send(ex, 404, "{\"Error\": \"Unknown operation\"}");
        } catch (NumberFormatException e) {
            send(ex, 400, "{\"Error\": \"Bad timestamp\"}");
        }
    }

    /** Areas added after ts are new; areas added at or before ts and changed after it are updates. */
    private String areaList(long ts) {
        StringJoiner added = new StringJoiner(",\n", "[", "]"), changed = new StringJoiner(",\n", "[", "]");
        for (Area a : areas) {
            if (a.added() > ts) added.add(a.json());
            else if (a.changed() > ts) changed.add(a.json());
        }
        return "{\"ParkingAreaNewList\": " + added + ",\n\"ParkingAreaUpdateList\": " + changed + "}";
    }

    /** One entry per district, placed at the mean position of its areas. */
    private String sublocalities() {
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (Area a : areas) {
            double[] s = sums.computeIfAbsent(a.district(), k -> new double[3]);
            s[0] += a.lat(); s[1] += a.lng(); s[2]++;
        }
        StringJoiner out = new StringJoiner(",\n", "[", "]");
        sums.forEach((name, s) -> out.add(String.format(Locale.ROOT,
                "{\"Name\": \"%s\", \"Latitude\": %.6f, \"Longitude\": %.6f}", name, s[0] / s[2], s[1] / s[2])));
        return out.toString();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
