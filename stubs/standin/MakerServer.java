/*
 * Stand-in for the SDK maker's server, which these machines cannot reach: a small HTTP server (the
 * JDK's own) on a loopback port. Each API path has one handler that answers the JSON body POSTed
 * to it; every request received is kept by path. start() points the tracking base URL setting at
 * it. Data files for the answers live beside this file (read from the class path).
 *
 * Paths: /get_user_profile (by userId or adjustId, from user_profiles.json) and /events (keeps
 * tracking packages, answers OK). More are added with addApi.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velsavan.tracking.manager.internal.TKNetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class MakerServer {
    /** Answers the JSON request POSTed to one path. */
    public interface Api {
        JsonElement answer(JsonObject request) throws Exception;
    }

    public static final String EVENTS_PATH = "/events";

    private static final Map<String, Api> apis = new ConcurrentHashMap<>();
    private static final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static int port = 0;

    static {
        addApi("/get_user_profile", MakerServer::userProfile);
        addApi(EVENTS_PATH, request -> ok());
    }

    private MakerServer() {
    }

    /**
     * Starts the server (on the port it had before, if it ran already) and returns its base URL,
     * ending in "/".
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", MakerServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "maker-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            port = server.getAddress().getPort();
        }
        String baseUrl = "http://127.0.0.1:" + port + "/";
        System.setProperty(TKNetworkUtils.BASE_URL_SETTING, baseUrl);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void addApi(String path, Api api) {
        apis.put(path, api);
    }

    /** Every request body received on path, oldest first. */
    public static List<JsonObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new CopyOnWriteArrayList<>()));
    }

    public static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("err_code", "OK");
        return answer;
    }

    /** A JSON data file that lies beside this class. */
    public static JsonElement readData(String name) throws IOException {
        try (InputStream in = MakerServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("no data file " + name);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private static JsonElement userProfile(JsonObject request) throws IOException {
        String userId = text(request, "userId");
        String adjustId = text(request, "adjustId");
        JsonArray users = readData("user_profiles.json").getAsJsonArray();
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if ((!userId.isEmpty() && userId.equals(text(user, "userId")))
                    || (!adjustId.isEmpty() && adjustId.equals(text(user, "adjustId")))) {
                JsonObject answer = ok();
                answer.add("payback", user.get("payback"));
                answer.add("events", user.get("events"));
                return answer;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("err_code", "USER_NOT_FOUND");
        return answer;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(request);
            Api api = apis.get(path);
            if (api == null) {
                status = 404;
                body = "{\"err_code\":\"NOT_FOUND\"}";
            } else {
                status = 200;
                body = api.answer(request).toString();
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"err_code\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
