// Stand-in for the host agent that runs on each managed host. It answers only the path the built-in
// host script posts to, computing the answer on this machine.
// Run: java stubs/agent/AgentStandIn.java [port]   (default port 62888)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentStandIn {
    private static final Pattern PATHS = Pattern.compile("\"paths\"\\s*:\\s*\\[(.*?)]", Pattern.DOTALL);
    private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 62888;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", AgentStandIn::handle);
        server.start();
        System.out.println("agent stand-in listening on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())
                || !"/api/v1/host/disk_usage".equals(exchange.getRequestURI().getPath())) {
                reply(exchange, 404, "{\"successful\": false, \"error\": \"not found\"}");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher list = PATHS.matcher(body);
            if (!list.find()) {
                reply(exchange, 400, "{\"successful\": false, \"error\": \"paths required\"}");
                return;
            }
            List<String> items = new ArrayList<>();
            Matcher string = STRING.matcher(list.group(1));
            while (string.find()) {
                String path = string.group(1).replaceAll("\\\\(.)", "$1");
                File file = new File(path);
                if (!file.exists()) {
                    reply(exchange, 400, "{\"successful\": false, \"error\": \"no such path: " + quote(path) + "\"}");
                    return;
                }
                // Same figures as df: used = total - free, percent of what non-root users can fill.
                long total = file.getTotalSpace();
                long used = total - file.getFreeSpace();
                long room = used + file.getUsableSpace();
                double percent = room == 0 ? 0 : Math.round(used * 10000.0 / room) / 100.0;
                items.add("{\"path\": \"" + quote(path) + "\", \"totalBytes\": " + total + ", \"usedBytes\": " + used
                    + ", \"usedPercent\": " + percent + "}");
            }
            reply(exchange, 200, "{\"successful\": true, \"data\": [" + String.join(", ", items) + "]}");
        }
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
