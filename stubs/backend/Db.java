/*
 * Part of the backend stand-in (not the real service): its in-memory store, shared by every area's
 * endpoints, and the master lists the app only reads, from master.json beside it.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db {
    private int lastId = 100;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final JSONObject master;

    public Db() {
        try {
            master = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/master.json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/backend/master.json", e);
        }
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    /** A table by name; rows are JSON objects with an "Id". */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row, giving it a fresh "Id" when it has none. */
    public JSONObject insert(String table, JSONObject row) throws Exception {
        if (!row.has("Id")) row.put("Id", nextId());
        table(table).add(row);
        return row;
    }

    /** The first row whose field equals the value (compared as strings), or null. */
    public JSONObject find(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(field))) return row;
        }
        return null;
    }

    /** Every row whose field equals the value (compared as strings). */
    public List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(field))) out.add(row);
        }
        return out;
    }

    public static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(r);
        return a;
    }
}
