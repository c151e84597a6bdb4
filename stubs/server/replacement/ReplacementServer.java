/*
 * STAND-IN (stubs/): one small replacement for the maker's servers that the code names (stats,
 * and what later parts add), which can't be had here. The app reaches it through the one setting
 * kr.co.sysavan.common.ServerHosts (system property sysavan.server): a request for
 * http://stats.example/q.php arrives here as /stats.example/q.php.
 *
 * It does the work on its own data: every POST is stored under its host and path, and a GET
 * answers the file that it holds under data/<host>/<path>, else what was last posted there.
 * The interactive and PTV servers answer product pages from data/<host>/products; the membership
 * servers delete owned items (see deleteOwnedItems).
 * The content server (content.example) serves the books' data, covers and screenshots from
 * data/content.example.
 * Push registrations (push.example/c2dm.php) are stored like any post, with their status.
 * Sign-in (id.service.example) is an OAuth stand-in: oauth2/authorize signs in the user of
 * data/id.service.example/user.json and redirects with a code; oauth2/token answers the
 * authorization-code and refresh-token grants with tokens whose id token carries the user id and
 * email; oauth2/revoke ends a refresh token; logout and geoip answer from the data.
 * It speaks HTTPS (the sign-in library takes nothing else) with a certificate for 127.0.0.1 that
 * it makes with the JDK's keytool on first start: target/replacement-server.p12, and the trust
 * store target/replacement-trust.p12 that the app's JVM is given (javax.net.ssl.trustStore).
 * Run: java replacement.ReplacementServer [port] [data dir]
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {
    private static final String PASSWORD = "replacement";
    private static final Path KEY_STORE = Paths.get("target", "replacement-server.p12");
    private static final Path TRUST_STORE = Paths.get("target", "replacement-trust.p12");
    private final HttpsServer server;
    private final Path data;
    private final Map<String, List<String>> posted = new LinkedHashMap<>();
    private final SignIn signIn = new SignIn(this);
    private final Map<String, List<String>> ownedItems = new LinkedHashMap<>();
    private final Map<String, Integer> requests = new LinkedHashMap<>();

    public ReplacementServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        ReplacementServer server = new ReplacementServer(port, data).start();
        System.out.println("replacement server on " + server.url());
    }

    private static synchronized SSLContext sslContext() throws IOException {
        try {
            if (!Files.exists(TRUST_STORE)) {
                Files.createDirectories(KEY_STORE.getParent());
                Files.deleteIfExists(KEY_STORE);
                Path cert = KEY_STORE.resolveSibling("replacement-server.cer");
                keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                        "-keystore", KEY_STORE.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
                keytool("-exportcert", "-alias", "server", "-keystore", KEY_STORE.toString(), "-storepass", PASSWORD,
                        "-file", cert.toString());
                keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.toString(), "-storetype", "PKCS12",
                        "-keystore", TRUST_STORE.toString(), "-storepass", PASSWORD);
            }
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(KEY_STORE)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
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
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many requests host/path had. */
    public synchronized int requests(String hostAndPath) {
        return requests.getOrDefault(hostAndPath, 0);
    }

    /** The bodies posted to host/path, oldest first. */
    public synchronized List<String> posted(String hostAndPath) {
        return new ArrayList<>(posted.getOrDefault(hostAndPath, List.of()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(1);
        synchronized (this) {
            requests.merge(key, 1, Integer::sum);
        }
        byte[] answer;
        int status = 200;
        if (key.startsWith(SignIn.HOST)) {
            signIn.handle(exchange, key.substring(SignIn.HOST.length()));
            return;
        }
        if (key.endsWith("/owned-items/delete")) {
            deleteOwnedItems(exchange, key);
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            store(key, body);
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

    /**
     * The membership server's owned items (data/<host>/owned-items.json, one {"user", "sku"} each):
     * a delete for {"amazonUserId"} removes that user's items and answers how many went.
     */
    private void deleteOwnedItems(HttpExchange exchange, String key) throws IOException {
        String host = key.substring(0, key.indexOf('/'));
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        store(key, body);
        java.util.regex.Matcher user = java.util.regex.Pattern.compile("\"amazonUserId\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        if (!user.find()) {
            answer(exchange, 400, "application/json", "{\"error\":\"no user\"}");
            return;
        }
        int deleted;
        synchronized (this) {
            List<String> items = ownedItems.computeIfAbsent(host, h -> {
                try {
                    String file = dataFile(h + "/owned-items.json");
                    List<String> found = new ArrayList<>();
                    java.util.regex.Matcher item = java.util.regex.Pattern.compile("\\{[^}]*\\}").matcher(file == null ? "" : file);
                    while (item.find()) {
                        found.add(item.group());
                    }
                    return found;
                } catch (IOException e) {
                    return new ArrayList<>();
                }
            });
            int before = items.size();
            items.removeIf(item -> item.contains("\"" + user.group(1) + "\""));
            deleted = before - items.size();
        }
        answer(exchange, 200, "application/json", "{\"deleted\":" + deleted + "}");
    }

    /** The data file at host/path, or null. */
    String dataFile(String hostAndPath) throws IOException {
        Path file = data.resolve(hostAndPath).normalize();
        return file.startsWith(data) && Files.isRegularFile(file) ? Files.readString(file) : null;
    }

    synchronized void store(String hostAndPath, String body) {
        posted.computeIfAbsent(hostAndPath, k -> new ArrayList<>()).add(body);
    }

    static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
