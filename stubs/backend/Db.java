/*
 * Part of the backend stand-in (not the real service): its in-memory store, shared by every area's
 * endpoints, the master lists the app only reads, from master.json beside it, and the small helpers
 * (names, times, pages, status filters) every area uses.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Db {
    /** How every table stores a time. */
    static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";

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

    // ---- helpers every area's endpoints share ----

    /** A user's "first last" name; "" for none. */
    static String name(JSONObject user) {
        return user == null ? "" : (user.optString("FirstName") + " " + user.optString("LastName")).trim();
    }

    static String now() {
        return fmt(new Date(), ISO);
    }

    static String fmt(Date d, String pattern) {
        return d == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    /** The text read strictly with the pattern, or null. */
    static Date parse(String text, String pattern) {
        if (text == null) return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            return f.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** A stored ISO time, or null. */
    static Date iso(String text) {
        return parse(text, ISO);
    }

    /** A day as the app sends it: "M/d/yyyy", "M-d-yyyy" or the medium date ("Mar 1, 2024"); null if absent. */
    static Date day(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        Date d = parse(text.trim().replace('-', '/'), "M/d/yyyy");
        return d != null ? d : parse(text, "MMM d, yyyy");
    }

    static int toInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Page index (from 1) of rows, size rows a page. */
    static <T> List<T> page(List<T> rows, int index, int size) {
        int from = Math.max(0, (Math.max(index, 1) - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** A master-list search reply (PageCount, PageIndex, PageSize, ItemCount, List) for the query's Pageindex and PageSize. */
    static JSONObject searchPage(List<JSONObject> found, BackendServer.Req r) throws Exception {
        int index = Math.max(1, toInt(r.str("Pageindex"), 1)), size = Math.max(1, toInt(r.str("PageSize"), 20));
        return new JSONObject().put("PageCount", String.valueOf((found.size() + size - 1) / size)).put("PageIndex", String.valueOf(index))
                .put("PageSize", String.valueOf(size)).put("ItemCount", String.valueOf(found.size())).put("List", array(page(found, index, size)));
    }

    /** A status filter: empty or "ALL" keeps every row. */
    static boolean matchesStatus(String wanted, String status) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase("ALL") || wanted.equalsIgnoreCase(status);
    }

    /** An appointment's status filter, which also has "Upcoming" (not begun) and "Passed" (over). */
    static boolean matchesStatus(String wanted, String status, Date start, Date end) {
        if ("Upcoming".equalsIgnoreCase(wanted)) return start != null && start.after(new Date());
        if ("Passed".equalsIgnoreCase(wanted)) return end != null && end.before(new Date());
        return matchesStatus(wanted, status);
    }
}
