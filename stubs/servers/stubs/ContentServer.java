/*
 * Stand-in for the content server: serves the documents a run loads into it, as JSON:API lists
 * ({"data": [...]}), by collection path (for example "schools/AKTECHLIGHT/events"), finds schools by
 * name and state, and keeps the score updates that the app sends for an event. An event with its live
 * state is also served by id (events/{id}), and files a run loads (audio streams, logos) by name.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StandInServers.Answer;
import stubs.StandInServers.Call;

public final class ContentServer {

    private final Map<String, List<JsonObject>> collections = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Adds documents (a JSON object or array of objects, each with an "id") to a collection. */
    public void load(String collection, String json) {
        JsonElement parsed = JsonParser.parseString(json);
        JsonArray docs = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        if (parsed.isJsonObject()) docs.add(parsed);
        List<JsonObject> list = collections.computeIfAbsent(collection, key -> new CopyOnWriteArrayList<>());
        for (JsonElement doc : docs) {
            list.removeIf(old -> old.get("id").equals(doc.getAsJsonObject().get("id")));
            list.add(doc.getAsJsonObject());
        }
    }

    /** Serves the bytes at /v1/files/{name}; returns that path. */
    public String loadFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return "/v1/files/" + name;
    }

    /** The stored document of a collection with that id, or null. */
    public JsonObject find(String collection, String id) {
        for (JsonObject doc : collections.getOrDefault(collection, List.of())) {
            if (doc.has("id") && doc.get("id").getAsString().equals(id)) return doc;
        }
        return null;
    }

    Answer handle(Call call) {
        String path = call.path.substring("/v1/".length()).replaceAll("/+$", "");
        if (call.method.equals("GET") && path.equals("schools")) {
            return new Answer(200, Map.of("data", searchSchools(call.query.get("search"), call.query.get("state"))));
        }
        if (call.method.equals("GET") && path.startsWith("files/") && files.containsKey(path.substring(6))) {
            return new Answer(200, files.get(path.substring(6)));
        }
        if (call.method.equals("GET") && path.matches("events/[^/]+")) {
            return event(path.substring(7));
        }
        if (call.method.equals("GET") && collections.containsKey(path)) {
            return new Answer(200, Map.of("data", collections.get(path)));
        }
        if (call.method.equals("GET") && path.matches("schools/[^/]+/[^/]+")) {
            return new Answer(200, Map.of("data", List.of()));
        }
        return null;
    }

    /** An event of any school's events, by id, as it is stored now. */
    private Answer event(String id) {
        for (String collection : collections.keySet()) {
            JsonObject doc = collection.matches("schools/[^/]+/events") ? find(collection, id) : null;
            if (doc != null) return new Answer(200, Map.of("data", doc));
        }
        return null;
    }

    private List<JsonObject> searchSchools(String search, String state) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject school : collections.getOrDefault("schools", List.of())) {
            String name = school.has("name") ? school.get("name").getAsString() : "";
            String schoolState = school.has("state") ? school.get("state").getAsString() : "";
            if (search != null && name.toLowerCase().contains(search.toLowerCase())
                    && (state == null || state.isEmpty() || state.equalsIgnoreCase(schoolState))) {
                found.add(school);
            }
        }
        return found;
    }
}
