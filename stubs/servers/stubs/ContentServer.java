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
            JsonObject event = findEvent(path.substring(7));
            return event == null ? null : new Answer(200, Map.of("data", event));
        }
        if (call.method.equals("GET") && collections.containsKey(path)) {
            return new Answer(200, Map.of("data", collections.get(path)));
        }
        if (call.method.equals("PUT") && path.matches("events/[^/]+/score")) {
            return updateScore(path.split("/")[1], call);
        }
        if (call.method.equals("GET") && path.matches("schools/[^/]+/[^/]+")) {
            return new Answer(200, Map.of("data", List.of()));
        }
        return null;
    }

    /**
     * Keeps a score update ({"data": {"attributes": {score, opponentScore, outcome,
     * gameStateComplete}}}, query gameStarted) in the attributes of the stored event of any
     * ".../events" collection. An unknown event or a score that is no whole number of 0 or more is
     * refused with {"data": message}.
     */
    private synchronized Answer updateScore(String eventId, Call call) {
        JsonObject event = findEvent(eventId);
        if (event == null) return new Answer(404, Map.of("data", "No event " + eventId));
        JsonObject update = call.body.get("data") instanceof JsonObject data
                && data.get("attributes") instanceof JsonObject attributes ? attributes : new JsonObject();
        Integer score = wholeNumber(update.get("score"));
        Integer opponentScore = wholeNumber(update.get("opponentScore"));
        if (score == null || opponentScore == null) {
            return new Answer(400, Map.of("data", "Scores must be whole numbers of 0 or more"));
        }
        if (!(event.get("attributes") instanceof JsonObject)) event.add("attributes", new JsonObject());
        JsonObject stored = event.getAsJsonObject("attributes");
        stored.addProperty("score", score);
        stored.addProperty("opponentScore", opponentScore);
        stored.add("outcome", update.get("outcome"));
        stored.addProperty("gameStateComplete", update.has("gameStateComplete") && update.get("gameStateComplete").getAsBoolean());
        stored.addProperty("gameStarted", Boolean.parseBoolean(call.query.get("gameStarted")));
        return new Answer(200, Map.of("data", eventId));
    }

    private static Integer wholeNumber(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return null;
        try {
            int number = value.getAsBigDecimal().intValueExact();
            return number >= 0 ? number : null;
        } catch (ArithmeticException e) {
            return null;
        }
    }

    /** An event of any school's events, by id, as it is stored now. */
    private JsonObject findEvent(String id) {
        for (String collection : collections.keySet()) {
            JsonObject doc = collection.endsWith("/events") ? find(collection, id) : null;
            if (doc != null) return doc;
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
