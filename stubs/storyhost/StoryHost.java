/*
 * Stand-in for the story host, which can't be had here: a small server on loopback for the three
 * calls that the app makes. It gives each device id a user id (a known device gets its id again),
 * assigns global ids to the playthroughs and entries it receives, and serves the news items of
 * news-items.json beside this file, only those newer than the id asked with. An entry names its
 * playthrough only by the on-device id, so the stand-in keeps the playthroughs of one device.
 * Requests are answered one at a time, on the server's own thread.
 */
package storyhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryHost {

    private static final File NEWS_FILE = new File("stubs/storyhost/news-items.json");

    private final HttpServer server;
    private final Map<String, Long> userIds = new HashMap<>();
    private final Map<Long, Long> playthroughIds = new HashMap<>();
    private long lastPlaythroughId = 0;
    private long lastEntryId = 0;

    /**
     * Serves on the loopback port of apiUrl until stop is called.
     */
    public StoryHost(String apiUrl) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(apiUrl).getPort()), 0);
        server.createContext("/api/users/by-device-id", exchange -> answer(exchange, this::userIdAnswer));
        server.createContext("/api/rpc/sync-playthroughs-and-entries", exchange -> answer(exchange, this::syncAnswer));
        server.createContext("/api/news-items", exchange -> answer(exchange, this::newsAnswer));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Answer {
        JSONObject get(HttpExchange exchange) throws JSONException, IOException;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        int code = 200;
        String body;
        try {
            body = answer.get(exchange).toString();
        } catch (JSONException | RuntimeException e) {
            code = 400;
            body = "{\"status\":" + JSONObject.quote("ERROR: " + e) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private long userId(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            throw new IllegalArgumentException("no device_id");
        }
        Long userId = userIds.get(deviceId);
        if (userId == null) {
            userId = userIds.size() + 1L;
            userIds.put(deviceId, userId);
        }
        return userId;
    }

    private JSONObject userIdAnswer(HttpExchange exchange) throws JSONException {
        return new JSONObject().put("user_id", userId(query(exchange).get("device_id")));
    }

    /**
     * Playthroughs are checked first, so a request with one that names no device syncs nothing.
     */
    private JSONObject syncAnswer(HttpExchange exchange) throws JSONException, IOException {
        JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONArray playthroughs = request.getJSONArray("unsynced_user_story_playthroughs");
        JSONArray entries = request.getJSONArray("unsynced_playthrough_entries");
        for (int i = 0; i < playthroughs.length(); i++) {
            if (!playthroughs.getJSONObject(i).has("device_id")) {
                return new JSONObject().put("status", "ERROR: a playthrough has no device_id");
            }
        }
        JSONArray syncedPlaythroughs = new JSONArray();
        JSONArray syncedEntries = new JSONArray();
        for (int i = 0; i < playthroughs.length(); i++) {
            JSONObject playthrough = playthroughs.getJSONObject(i);
            long idGlobal = ++lastPlaythroughId;
            playthroughIds.put(playthrough.getLong("_id"), idGlobal);
            syncedPlaythroughs.put(new JSONObject()
                    .put("id_onDevice", playthrough.getLong("_id"))
                    .put("id_global", idGlobal)
                    .put("user_id", userId(playthrough.getString("device_id"))));
        }
        // An entry whose playthrough the host has not received stays unsynced.
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            Long playthroughIdGlobal = playthroughIds.get(entry.getLong("playthrough_id_onDevice"));
            if (playthroughIdGlobal != null) {
                syncedEntries.put(new JSONObject()
                        .put("id_onDevice", entry.getLong("_id"))
                        .put("id_global", ++lastEntryId)
                        .put("playthrough_id_global", playthroughIdGlobal));
            }
        }
        return new JSONObject().put("status", "OK")
                .put("synced_user_story_playthroughs", syncedPlaythroughs)
                .put("synced_playthrough_entries", syncedEntries);
    }

    private JSONObject newsAnswer(HttpExchange exchange) throws JSONException, IOException {
        long lastReceived = Long.parseLong(query(exchange).get("lastReceivedNews_id"));
        JSONArray all = new JSONArray(new String(Files.readAllBytes(NEWS_FILE.toPath()), StandardCharsets.UTF_8));
        JSONArray newer = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("id_global") > lastReceived) {
                newer.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("status", "OK").put("news_items", newer);
    }
}
