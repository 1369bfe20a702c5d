/*
 * Scans every .json file under the pack's assets folder and reports broken references as readable
 * problem strings. validate sends files under a namespace's items/ folder to checkItemDefinition
 * and files under models/ to checkModel. Both parse the file, then resolve namespaced references
 * through exists, which maps each one to a path under the pack root. References with no namespace,
 * in the minecraft namespace or starting with builtin/ are taken as supplied by the game and are
 * not checked. Findings collect in one list that all checks share, and validate returns that list.
 */
package net.syvotro.infinityAssets.pack;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.syvotro.infinityAssets.util.FileUtil;

/** Validates item definitions and model parents/textures against the files on disk. */
public final class PackValidator {

    private final File root;
    private final List<String> problems = new ArrayList<>();

    public PackValidator(File packRoot) {
        this.root = packRoot;
    }

    public List<String> validate(AtlasSources atlas) {
        File assets = new File(root, "assets");
        for (File f : FileUtil.listFilesRecursively(assets, ".json")) {
            String rel = rel(f);
            // With a limit of 3, "assets/demo/models/item/x.json" splits into "assets", "demo" and
            // "models/item/x.json", so parts[2] is the path inside the namespace.
            String[] parts = rel.split("/", 3); // assets / namespace / rest
            if (parts.length < 3) continue;
            if (parts[2].startsWith("items/")) {
                checkItemDefinition(f, rel);
            } else if (parts[2].startsWith("models/")) {
                checkModel(f, rel, atlas);
            }
        }
        return problems;
    }

    private void checkItemDefinition(File f, String rel) {
        JsonObject json = Json.read(f);
        if (json == null) {
            problems.add(rel + ": JSON invalido");
            return;
        }
        // The walk starts at the top-level "model" value; walkItemModel ignores a missing or
        // non-object value.
        walkItemModel(json.get("model"), rel);
    }

    private void walkItemModel(JsonElement el, String rel) {
        if (el == null || !el.isJsonObject()) return;
        JsonObject o = el.getAsJsonObject();
        String type = o.has("type") ? o.get("type").getAsString() : "";
        // A node is checked only if its type ends in "model" and its "model" field is a string.
        // For example, type "minecraft:model" with model "demo:item/ruby" must have
        // assets/demo/models/item/ruby.json.
        if (type.endsWith("model") && o.has("model") && o.get("model").isJsonPrimitive()) {
            String model = o.get("model").getAsString();
            if (!isVanilla(model) && !exists("models", model, ".json")) {
                problems.add(rel + ": modelo inexistente '" + model + "'");
            }
        }
        // The walk visits every nested object and array element, so it finds model nodes at any
        // depth.
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                walkItemModel(v, rel);
            } else if (v.isJsonArray()) {
                for (JsonElement x : v.getAsJsonArray()) walkItemModel(x, rel);
            }
        }
    }

    private void checkModel(File f, String rel, AtlasSources atlas) {
        JsonObject json = Json.read(f);
        if (json == null) {
            problems.add(rel + ": JSON invalido");
            return;
        }
        if (json.has("parent")) {
            String parent = json.get("parent").getAsString();
            if (!isVanilla(parent) && !exists("models", parent, ".json")) {
                problems.add(rel + ": parent inexistente '" + parent + "'");
            }
        }
        if (json.has("textures") && json.get("textures").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e :
                    json.getAsJsonObject("textures").entrySet()) {
                if (!e.getValue().isJsonPrimitive()) continue;
                String tex = e.getValue().getAsString();
                // A value starting with "#" points to another texture variable of the model, not
                // to a file.
                if (tex.startsWith("#") || isVanilla(tex)) continue;
                if (!exists("textures", tex, ".png")) {
                    problems.add(rel + ": textura inexistente '" + tex + "'");
                } else if (atlas != null && !atlas.covers(tex)) {
                    problems.add(rel + ": textura fora do atlas '" + tex + "'");
                }
            }
        }
    }

    private static boolean isVanilla(String ref) {
        return !ref.contains(":") || ref.startsWith("minecraft:") || ref.startsWith("builtin/");
    }

    private boolean exists(String kind, String ref, String ext) {
        // A reference with no colon falls back to the minecraft namespace. For example,
        // "demo:block/ore" with kind "textures" and ext ".png" maps to
        // assets/demo/textures/block/ore.png.
        String ns = "minecraft", path = ref;
        int colon = ref.indexOf(':');
        if (colon >= 0) {
            ns = ref.substring(0, colon);
            path = ref.substring(colon + 1);
        }
        return new File(root, "assets/" + ns + "/" + kind + "/" + path + ext).exists();
    }

    private String rel(File f) {
        // Separators are turned into '/' so that the split in validate and the reported paths
        // match on every platform.
        return root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }
}
