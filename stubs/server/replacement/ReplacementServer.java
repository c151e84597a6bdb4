/*
 * STAND-IN (stubs/): one small replacement for the maker's servers that the code names (stats,
 * and what later parts add), which can't be had here. The app reaches it through the one setting
 * kr.co.sysavan.common.ServerHosts (system property sysavan.server): a request for
 * http://stats.example/q.php arrives here as /stats.example/q.php.
 *
 * It does the work on its own data: every POST is stored under its host and path, and a GET
 * answers the file that it holds under data/<host>/<path>, else what was last posted there.
 * Push registrations (push.example/c2dm.php) are stored like any post, with their status.
 * Run: java replacement.ReplacementServer [port] [data dir]
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplacementServer {
    private final HttpServer server;
    private final Path data;
    private final Map<String, List<String>> posted = new LinkedHashMap<>();

    public ReplacementServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        ReplacementServer server = new ReplacementServer(port, data).start();
        System.out.println("replacement server on " + server.url());
    }

    public ReplacementServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** What the setting sysavan.server is given. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bodies posted to host/path, oldest first. */
    public synchronized List<String> posted(String hostAndPath) {
        return new ArrayList<>(posted.getOrDefault(hostAndPath, List.of()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(1);
        byte[] answer;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                posted.computeIfAbsent(key, k -> new ArrayList<>()).add(body);
            }
            answer = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = data.resolve(key).normalize();
            List<String> bodies = posted(key);
            if (file.startsWith(data) && Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
            } else if (!bodies.isEmpty()) {
                answer = bodies.get(bodies.size() - 1).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                answer = "{\"result\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
