package net.syvotro.infinityAssets.pack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Short builders plus UTF-8 read/write for the pack's JSON files. */
public final class Json {

    /** HTML escaping is off, so characters such as '=' or '<' stay readable in the files. */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private Json() {
    }

    /**
     * An object from alternating keys and values, e.g. {@code obj("type", "single", "resource", id)}.
     * A null value leaves its key out, so optional properties can be passed directly.
     */
    public static JsonObject obj(Object... kv) {
        if (kv.length % 2 != 0) throw new IllegalArgumentException("Json.obj precisa de pares chave/valor");
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] == null) continue;
            o.add((String) kv[i], toElement(kv[i + 1]));
        }
        return o;
    }

    /** An array of the values, converted as in {@link #obj}; null values are skipped. */
    public static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v != null) a.add(toElement(v));
        }
        return a;
    }

    private static JsonElement toElement(Object v) {
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Character c) return new JsonPrimitive(c);
        throw new IllegalArgumentException("Tipo sem conversao para JSON: " + v.getClass().getName());
    }

    /**
     * The JSON object in the file, or null when the file is missing or unreadable, is not valid
     * JSON, or holds something other than an object.
     */
    public static JsonObject read(File f) {
        if (!f.isFile()) return null;
        try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            JsonElement e = JsonParser.parseReader(in);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            // Parse errors come as unchecked Gson exceptions and read errors as IOException; both
            // mean there is no usable object.
            return null;
        }
    }

    /** Writes the JSON pretty printed in UTF-8, creating the parent folders. */
    public static void write(File f, JsonElement json) throws IOException {
        File parent = f.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        try (Writer out = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(json, out);
        }
    }
}
