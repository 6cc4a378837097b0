/*
 * Stand-in for the app's servers, on this machine: one HTTP server on 127.0.0.1 that answers the
 * accounts server's paths (/api/...) with AccountsServer and the content server's (/v1/...) with
 * ContentServer. start() also sets the app's setting fan.servers to it, so that every request the
 * app makes reaches it instead of the addresses the code names.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowServiceManager;

public final class StandInServers implements AutoCloseable {

    /** One request as the handlers see it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final JsonObject body;
        public final String token;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
            body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }

        public String str(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    /** An answer: the HTTP status and a JSON body (null for none). */
    public static final class Answer {
        final int status;
        final Object body;

        public Answer(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    public final AccountsServer accounts = new AccountsServer();
    public final ContentServer content = new ContentServer();
    /** Each request answered: method, path and status. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Gson gson = new Gson();

    private StandInServers(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Starts the servers on the given port (0: any free one) and points the app at them. */
    public static StandInServers start(int port) throws IOException {
        StandInServers servers = new StandInServers(port);
        System.setProperty("fan.servers", servers.url());
        // Robolectric's framework credential service has no system server behind it and never
        // answers; without it androidx.credentials asks the manifest's provider, the Google
        // credential stand-in (stubs/sdk/androidx/credentials/playservices).
        ShadowServiceManager.setServiceAvailability("credential", false);
        return servers;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Call call = new Call(exchange);
            if (call.path.startsWith("/api/")) {
                answer = accounts.handle(call);
            } else if (call.path.startsWith("/v1/")) {
                answer = content.handle(call);
            } else {
                answer = null;
            }
        } catch (RuntimeException e) {
            answer = new Answer(500, Map.of("message", String.valueOf(e)));
        }
        if (answer == null) {
            answer = new Answer(404, Map.of("message", "Not found"));
        }
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + answer.status);
        byte[] bytes = answer.body instanceof byte[] raw ? raw
                : answer.body == null ? new byte[0] : gson.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.body instanceof byte[] ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("fan.servers");
    }
}
