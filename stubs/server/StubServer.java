// Stand-in for the photo service and the place-name (GeoNames-style) search service, which can't be reached here.
// Run from the project root: java stubs/server/StubServer.java [port]   (data in stubs/server/data, or -Dstub.data=<dir>)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Pattern IMAGE_PATH = Pattern.compile("/photos/image/(\\d+)\\.png");

    private static Path sDataDir;
    private static int sPort;

    public static void main(String[] args) throws IOException {
        sPort = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path local = Paths.get("stubs/server/data");
        sDataDir = Files.isDirectory(local) ? local : Paths.get(System.getProperty("stub.data", "."));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", sPort), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer listening on " + sPort);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher image = IMAGE_PATH.matcher(path);
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/photos/categories")) {
            send(exchange, 200, "application/json; charset=utf-8", categories().getBytes(StandardCharsets.UTF_8));
        } else if (image.matches() && Files.isRegularFile(sDataDir.resolve("photos/" + image.group(1) + ".png"))) {
            send(exchange, 200, "image/png", Files.readAllBytes(sDataDir.resolve("photos/" + image.group(1) + ".png")));
        } else if (path.equals("/geo/search")) {
            String query = exchange.getRequestURI().getRawQuery();
            String q = "";
            // Every parameter other than q is ignored, so a request without the username that
            // GeoNames requires still gets results here.
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("q=")) {
                    q = URLDecoder.decode(param.substring(2), StandardCharsets.UTF_8);
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", search(q).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Categories of photos.tsv (categoryId, categoryName, photoId, author), grouped in file order. */
    private static String categories() throws IOException {
        StringBuilder json = new StringBuilder("[");
        String currentId = null;
        for (String line : lines("photos.tsv")) {
            String[] f = line.split("\t");
            if (!f[0].equals(currentId)) {
                json.append(currentId == null ? "" : "]},");
                json.append("{\"id\":").append(f[0]).append(",\"name\":").append(quote(f[1])).append(",\"photos\":[");
                currentId = f[0];
            } else {
                json.append(",");
            }
            json.append("{\"id\":").append(f[2]).append(",\"author\":").append(quote(f[3]))
                    .append(",\"link\":").append(quote("http://localhost:" + sPort + "/photos/image/" + f[2] + ".png"))
                    .append("}");
        }
        return json.append(currentId == null ? "]" : "]}]").toString();
    }

    /** Places of places.tsv (name, countryName, lat, lng) whose name contains the text, case-insensitive. */
    private static String search(String q) throws IOException {
        // Each place carries only name, countryName, lat and lng, and the answer has no
        // totalResultsCount, which GeoNames searchJSON responses include.
        StringBuilder json = new StringBuilder("{\"geonames\":[");
        String needle = q.toLowerCase(Locale.ROOT);
        boolean first = true;
        for (String line : lines("places.tsv")) {
            String[] f = line.split("\t");
            // Matching is a case-insensitive substring test on the name alone, not GeoNames'
            // full-text search, and an empty query gives an empty list.
            if (!needle.isEmpty() && f[0].toLowerCase(Locale.ROOT).contains(needle)) {
                json.append(first ? "" : ",").append("{\"name\":").append(quote(f[0]))
                        .append(",\"countryName\":").append(quote(f[1])).append(",\"lat\":").append(quote(f[2]))
                        .append(",\"lng\":").append(quote(f[3])).append("}");
                first = false;
            }
        }
        return json.append("]}").toString();
    }

    private static List<String> lines(String name) throws IOException {
        List<String> lines = Files.readAllLines(sDataDir.resolve(name), StandardCharsets.UTF_8);
        lines.removeIf(String::isBlank);
        return lines;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
