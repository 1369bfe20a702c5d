package net.syvotro.infinityAssets.pack;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.syvotro.infinityAssets.util.FileUtil;

/**
 * Collects the non-vanilla textures referenced by the pack's models and adds matching
 * {@code directory} and {@code single} sources to the blocks and items atlases.
 */
public final class AtlasSources {

    /** Top-level texture folders that the vanilla atlases already stitch. */
    private static final Set<String> VANILLA_STITCHED = Set.of("block", "item");

    /**
     * Sorted sets remove duplicates and keep the atlas entries in a stable order between runs.
     */
    private final Set<String> directories = new TreeSet<>();
    private final Set<String> singles = new TreeSet<>();

    /** Collects every texture referenced by the models under {@code assets/<namespace>/models}. */
    public static AtlasSources scan(File packRoot) {
        AtlasSources result = new AtlasSources();
        File assets = new File(packRoot, "assets");
        File[] namespaces = assets.listFiles(File::isDirectory);
        // With no assets folder, the result is empty, and write then does nothing.
        if (namespaces == null) return result;

        for (File nsDir : namespaces) {
            for (File model : FileUtil.listFilesRecursively(new File(nsDir, "models"), ".json")) {
                JsonObject json = Json.read(model);
                // Models without a textures object are skipped, as are texture values that are not
                // strings.
                if (json == null || !json.has("textures") || !json.get("textures").isJsonObject()) continue;
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("textures").entrySet()) {
                    if (!entry.getValue().isJsonPrimitive()) continue;
                    result.add(entry.getValue().getAsString());
                }
            }
        }
        return result;
    }

    /** Records one texture reference; {@code #} variables and vanilla textures are ignored. */
    void add(String ref) {
        // A "#" value refers to another texture key of the same model, not to a texture file.
        if (ref.startsWith("#")) return;

        String ns = "minecraft";
        String path = ref;
        // A reference with no colon is in the minecraft namespace. For example, "block/stone" is
        // minecraft:block/stone.
        int idx = ref.indexOf(':');
        if (idx >= 0) {
            ns = ref.substring(0, idx);
            path = ref.substring(idx + 1);
        }
        if (ns.equals("minecraft")) return; // vanilla's own atlas covers it

        int slash = path.indexOf('/');
        // A texture at the top level is added by full id, such as "foo:gem". A nested texture
        // records only its top folder, so "foo:custom/a/b" adds the directory "custom".
        if (slash < 0) {
            singles.add(ns + ':' + path);
        } else {
            String top = path.substring(0, slash);
            if (!VANILLA_STITCHED.contains(top)) directories.add(top);
        }
    }

    /** Whether a texture reference is covered by vanilla or by one of the collected sources. */
    public boolean covers(String ref) {
        int idx = ref.indexOf(':');
        String ns = idx >= 0 ? ref.substring(0, idx) : "minecraft";
        String path = idx >= 0 ? ref.substring(idx + 1) : ref;
        // This applies the same namespace and folder rules as add, so it matches what add
        // collected.
        if (ns.equals("minecraft")) return true;

        int slash = path.indexOf('/');
        if (slash < 0) return singles.contains(ns + ':' + path);

        String top = path.substring(0, slash);
        return VANILLA_STITCHED.contains(top) || directories.contains(top);
    }

    /**
     * Appends the collected directory and single sources to the {@code blocks} and {@code items}
     * atlases, keeping any sources already in those files. Does nothing when nothing was collected.
     */
    public void write(File packRoot) throws IOException {
        if (directories.isEmpty() && singles.isEmpty()) return;
        for (String atlas : List.of("blocks", "items")) {
            File f = new File(packRoot, "assets/minecraft/atlases/" + atlas + ".json");
            // A missing or unreadable atlas file starts from an empty object.
            JsonObject root = f.exists() ? Json.read(f) : null;
            if (root == null) root = new JsonObject();

            JsonArray sources = root.has("sources") && root.get("sources").isJsonArray()
                    ? root.getAsJsonArray("sources") : new JsonArray();
            for (String dir : directories) {
                // The prefix keeps the folder in the sprite name. For example, the texture at
                // foo's textures/custom/gem.png becomes foo:custom/gem, the same id the model
                // uses.
                sources.add(Json.obj("type", "directory", "source", dir, "prefix", dir + "/"));
            }
            for (String single : singles) sources.add(Json.obj("type", "single", "resource", single));
            root.add("sources", sources);
            Json.write(f, root);
        }
    }
}
