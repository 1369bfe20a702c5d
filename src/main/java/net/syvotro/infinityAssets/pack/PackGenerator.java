/*
 * Builds the resource pack zip in a scratch directory. generate() wipes storage/pack_build, copies
 * each registry content folder into assets/, and merges uploads and configured external folders.
 * It then writes pack.mcmeta, item definitions and generated models, equipment layers,
 * per-namespace sounds.json and font providers over what those copies left. Later steps read files
 * placed by earlier ones (existing models, textures, .ogg files, sounds.json, default.json), so
 * the step order in generate() matters. AtlasSources scans the finished tree, PackValidator
 * reports problems, and the tree is zipped to output/generated.zip before the scratch directory is
 * removed.
 */
package net.syvotro.infinityAssets.pack;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import net.syvotro.infinityAssets.content.ContentRegistry;
import net.syvotro.infinityAssets.content.CustomItem;
import net.syvotro.infinityAssets.content.EquipmentDef;
import net.syvotro.infinityAssets.content.FontImage;
import net.syvotro.infinityAssets.content.SoundDef;
import net.syvotro.infinityAssets.util.FileUtil;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Gera o resource pack final a partir do registro de conteudo + uploads.
 * Pipeline:
 *
 *   1. limpa storage/pack_build
 *   2. copia cada content_folder (resourcepack/, assets/, <nome_folder>/)
 *   3. aplica uploads (pastas e zips) — sobrescrevem o conteudo copiado
 *   4. pack.mcmeta
 *   5. gera items das definicoes, equipments, sounds.json e fontes
 *   6. atlas sources
 *   7. valida e zipa -> output/generated.zip
 */
public final class PackGenerator {

    /**
     * Written as pack_format and as the lower bound of both format ranges in pack.mcmeta; the
     * upper bounds are fixed at 999.
     */
    public static final int PACK_FORMAT = 46;

    /** Config-driven generation options. */
    public record Options(List<String> ignoredExtensions, List<File> extraFolders, String description) {
    }

    /**
     * problems is the full count of validator messages, even though at most 40 of them are logged.
     */
    public record Result(File zip, int problems) {
    }

    /**
     * Start of the Unicode Private Use Area; assignGlyphs hands out codepoints upward from here,
     * skipping ones already taken.
     */
    private static final char FIRST_GLYPH = 0xE000;

    /**
     * Root for storage/, uploads/ and output/; also passed to assignGlyphs so the glyph cache sits
     * under the same folder.
     */
    private final File dataFolder;
    private final Logger logger;

    public PackGenerator(File dataFolder, Logger logger) {
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /**
     * Runs the whole pipeline synchronously; an IOException aborts it before the final move,
     * leaving any existing output/generated.zip untouched and pack_build on disk.
     */
    public Result generate(ContentRegistry registry, Options options) throws IOException {
        File work = new File(dataFolder, "storage/pack_build");
        // Starting from an empty directory keeps files from a previous build out of this one.
        FileUtil.deleteRecursively(work);
        work.mkdirs();

        // content folders
        for (File folder : registry.contentFolders()) {
            // The namespace is only used for bare asset directories sitting directly in the
            // folder's root.
            copyContentAssets(folder, registry.namespaceOf(folder), work);
        }

        // uploads
        File uploads = new File(dataFolder, "uploads");
        uploads.mkdirs();
        File[] uploaded = uploads.listFiles();
        if (uploaded != null) {
            // Sorting by path fixes the order uploads are merged in, independent of the
            // filesystem's listing order.
            Arrays.sort(uploaded);
            for (File f : uploaded) mergeExternal(f, work);
        }

        // external resource packs — merged before generation
        for (File extra : options.extraFolders()) {
            // Missing external folders are skipped without failing the build.
            if (extra.exists()) {
                logger.info("Mesclando resource pack externo: " + extra.getPath());
                mergeExternal(extra, work);
            }
        }

        // pack.mcmeta
        writePackMcmeta(work, options.description());

        // items
        for (CustomItem item : registry.items()) writeItem(work, item);

        // equipments
        for (EquipmentDef e : registry.equipments().values()) writeEquipment(work, e);

        // sounds
        writeSounds(work, registry);

        // font images
        writeFonts(work, registry);

        // atlas
        AtlasSources atlas = AtlasSources.scan(work);
        // Scanning happens only after every copy, merge and generated file is in place, so the
        // atlas reflects the final tree.
        atlas.write(work);

        // validate
        List<String> problems = new PackValidator(work).validate(atlas);
        // Only the first 40 messages are logged, followed by one summary line; e.g. with 55
        // problems, 40 lines are logged, then '... e mais 15'.
        int shown = 0;
        for (String p : problems) {
            if (shown++ >= 40) {
                logger.warning("... e mais " + (problems.size() - 40) + " problemas no resource pack.");
                break;
            }
            logger.warning("[pack] " + p);
        }

        // zip
        File output = new File(dataFolder, "output");
        output.mkdirs();
        File zip = new File(output, "generated.zip");
        // Zipping under a .tmp name means generated.zip is replaced only after the new archive has
        // been completely written.
        File tmpZip = new File(output, "generated.zip.tmp");
        FileUtil.zipDirectory(work, tmpZip, options.ignoredExtensions());
        Files.move(tmpZip.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // The scratch tree is removed only after a successful move; the result carries the final
        // zip path.
        FileUtil.deleteRecursively(work);
        return new Result(zip, problems.size());
    }

    // ----- content assets -----

    private static final Set<String> ASSET_DIRS = Set.of(
            "textures", "models", "sounds", "font", "lang", "shaders", "blockstates",
            "particles", "texts", "atlases", "equipment", "items", "post_effect");

    /**
     * Maps a content folder into work/assets in four passes: resourcepack/ children, a standalone
     * assets/ tree, a subdirectory named like the folder, and bare asset directories. In
     * resourcepack/, an assets/ child merges at the assets root, any other directory becomes
     * assets/<name>, and pack.png goes to the pack root. Bare directories such as textures/ land
     * under assets/<ns>/, e.g. folder swords with namespace mypack puts swords/textures at
     * assets/mypack/textures.
     */
    private void copyContentAssets(File folder, String ns, File work) throws IOException {
        File assetsOut = new File(work, "assets");
        // resourcepack/assets/<ns>/... ou resourcepack/<dir> -> assets/<dir>; resourcepack/pack.png -> pack.png
        File rp = new File(folder, "resourcepack");
        if (rp.isDirectory()) {
            File[] children = rp.listFiles();
            if (children != null) for (File c : children) {
                if (c.isDirectory()) {
                    FileUtil.copyTree(c, c.getName().equals("assets") ? assetsOut : new File(assetsOut, c.getName()));
                } else if (c.getName().equals("pack.png")) {
                    Files.copy(c.toPath(), new File(work, "pack.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // assets/ standalone
        File assets = new File(folder, "assets");
        if (assets.isDirectory()) FileUtil.copyTree(assets, assetsOut);

        // <nome_folder>/ na raiz do content_folder vira assets/<nome_folder>/
        File self = new File(folder, folder.getName());
        // A self-named directory whose name is in ASSET_DIRS is the same directory the loop below
        // copies under the namespace, so skipping it avoids copying it twice; 'configs' is
        // excluded as well.
        if (self.isDirectory() && !ASSET_DIRS.contains(self.getName()) && !self.getName().equals("configs")) {
            FileUtil.copyTree(self, new File(assetsOut, folder.getName()));
        }
        // diretorios de asset (textures/, models/, sounds/...) direto na raiz do content_folder,
        // sem assets/ — usa o namespace do content_folder.
        for (String dir : ASSET_DIRS) {
            File d = new File(folder, dir);
            if (d.isDirectory()) FileUtil.copyTree(d, new File(assetsOut, ns + "/" + dir));
        }
    }

    /**
     * Directories merge at the pack root and .zip files (extension checked case-insensitively) are
     * unpacked there; any other file is ignored.
     */
    private void mergeExternal(File f, File work) throws IOException {
        if (f.isDirectory()) FileUtil.copyTree(f, work);
        else if (f.getName().toLowerCase(Locale.ROOT).endsWith(".zip")) FileUtil.unzip(f, work);
    }

    /**
     * Both a supported_formats range object and flat min_format/max_format keys are written, each
     * spanning PACK_FORMAT to 999.
     */
    private void writePackMcmeta(File work, String description) throws IOException {
        JsonObject pack = Json.obj(
                "pack_format", PACK_FORMAT,
                "supported_formats", Json.obj("min_inclusive", PACK_FORMAT, "max_inclusive", 999),
                "min_format", PACK_FORMAT,
                "max_format", 999,
                "description", description);
        Json.write(new File(work, "pack.mcmeta"), Json.obj("pack", pack));
    }

    // ----- items -----

    private void writeItem(File work, CustomItem item) throws IOException {
        // Picks the base model in priority order: explicit state models (the 'normal' entry, else
        // the first), models generated from textures when generate is set, a configured model
        // path, and finally the vanilla model for the material, e.g. minecraft:item/diamond_sword
        // for DIAMOND_SWORD.
        String model;
        if (item.itemModel != null) {
            // item_model override: the custom model is whichever model that key points at.
            item.resolvedModel = item.itemModel;
            // With an item_model override, no item definition or model file is written here; only
            // resolvedModel is set.
            return;
        }
        if (!item.stateModels.isEmpty()) {
            model = item.stateModels.getOrDefault("normal", item.stateModels.values().iterator().next());
        } else if (item.generate && (!item.textures.isEmpty() || !item.layerTextures.isEmpty())) {
            model = item.namespace + ":item/" + item.id;
            // If a model already exists at item/<id>, for example from copied content, the
            // generated one goes to item/ia_generated/<id> so it does not overwrite it.
            if (modelFile(work, model).exists()) model = item.namespace + ":item/ia_generated/" + item.id;
            writeGeneratedModels(work, item, model);
        } else if (item.modelPath != null) {
            model = item.modelPath;
        } else {
            model = "minecraft:item/" + item.material.getKey().getKey();
        }
        item.resolvedModel = model;

        // explicit state models first; otherwise base model + `_suffix` when that model file exists.
        Map<String, String> states = new HashMap<>();
        // The resolver below receives a suffix such as _0 or _blocking. An explicit state model
        // wins; otherwise base plus suffix is returned only if that model file exists in the work
        // tree, else null.
        item.stateModels.forEach((state, ref) -> states.put(suffixFor(state), ref));
        // Copied into an effectively final local so the lambda can capture it, since model is
        // reassigned above.
        String base = model;
        JsonObject def = ItemDefinitions.build(item.material, model,
                suffix -> {
                    String ref = states.get(suffix);
                    if (ref != null) return ref;
                    String candidate = base + suffix;
                    return modelFile(work, candidate).exists() ? candidate : null;
                });
        Json.write(new File(work, "assets/" + item.namespace + "/items/" + item.id + ".json"), def);
    }

    /** State key (config/flag) -> model file suffix. */
    private static String suffixFor(String state) {
        // Bow pulling stages map to _0.._2 and crossbow arrow/rocket to _charged/_firework; any
        // other key becomes '_' plus the key, e.g. blocking -> _blocking.
        return switch (state) {
            case "pulling_0" -> "_0";
            case "pulling_1" -> "_1";
            case "pulling_2" -> "_2";
            case "arrow" -> "_charged";
            case "rocket" -> "_firework";
            default -> "_" + state;
        };
    }

    private void writeGeneratedModels(File work, CustomItem item, String model) throws IOException {
        // The default parent is handheld for tool-like materials and generated otherwise; a parent
        // without a namespace gets minecraft:, e.g. item/handheld -> minecraft:item/handheld.
        String parent = item.parent != null ? item.parent
                : isHandheld(item.material) ? "minecraft:item/handheld" : "minecraft:item/generated";
        if (!parent.contains(":")) parent = "minecraft:" + parent;

        // one base model with explicit layers
        if (!item.layerTextures.isEmpty()
                && item.layerTextures.keySet().stream().noneMatch(PackGenerator::isState)) {
            // Reached when no layerTextures key is a state key: every entry becomes a texture
            // property of one model.
            JsonObject t = new JsonObject();
            item.layerTextures.forEach(t::addProperty);
            Json.write(modelFile(work, model), Json.obj("parent", parent, "textures", t));
            return;
        }

        Map<String, String> byState = new LinkedHashMap<>(); // suffix -> texture
        // When layer keys name states, each becomes its own model: normal maps to the base path
        // and the others to base plus suffix, e.g. pulling_1 -> <model>_1.
        if (!item.layerTextures.isEmpty()) {
            item.layerTextures.forEach((state, tex) ->
                    byState.put(state.equals("normal") ? "" : suffixFor(state), tex));
        } else {
            // Plain textures are assigned to the material's suffixes in list order, and textures
            // beyond the list are dropped; e.g. a bow with three textures gets <model>, <model>_0
            // and <model>_1.
            List<String> suffixes = switch (item.material) {
                case BOW -> List.of("", "_0", "_1", "_2");
                case CROSSBOW -> List.of("", "_0", "_1", "_2", "_charged", "_firework");
                case SHIELD -> List.of("", "_blocking");
                case FISHING_ROD -> List.of("", "_cast");
                default -> List.of("");
            };
            // layer fallback: >1 texture but single model -> layer0..N in one model
            if (suffixes.size() == 1 && item.textures.size() > 1) {
                JsonObject t = new JsonObject();
                for (int i = 0; i < item.textures.size(); i++) t.addProperty("layer" + i, item.textures.get(i));
                Json.write(modelFile(work, model), Json.obj("parent", parent, "textures", t));
                return;
            }
            for (int i = 0; i < item.textures.size() && i < suffixes.size(); i++) {
                byState.put(suffixes.get(i), item.textures.get(i));
            }
        }
        for (Map.Entry<String, String> e : byState.entrySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("layer0", e.getValue());
            Json.write(modelFile(work, model + e.getKey()),
                    Json.obj("parent", parent, "textures", t));
        }
    }

    /**
     * One matching key among layerTextures sends the item down the per-state path, where non-state
     * keys are then treated as suffixes too.
     */
    private static boolean isState(String key) {
        return key.equals("normal") || key.startsWith("pulling_") || key.equals("cast")
                || key.equals("blocking") || key.equals("arrow") || key.equals("rocket")
                || key.equals("throwing");
    }

    /**
     * Matches on enum name endings so every tier is covered, e.g. NETHERITE_AXE ends with _AXE,
     * while PICKAXE names do not end with _AXE and need their own check.
     */
    private static boolean isHandheld(Material m) {
        String n = m.name();
        return n.endsWith("_SWORD") || n.endsWith("_PICKAXE") || n.endsWith("_AXE")
                || n.endsWith("_SHOVEL") || n.endsWith("_HOE")
                || n.equals("FISHING_ROD") || n.equals("STICK") || n.equals("BLAZE_ROD")
                || n.equals("MACE") || n.equals("TRIDENT");
    }

    /** assets/<ns>/models/<path>.json for a namespaced model reference. */
    static File modelFile(File work, String ref) {
        // A reference without a namespace resolves under minecraft, e.g. item/foo ->
        // assets/minecraft/models/item/foo.json.
        String[] p = split(ref);
        return new File(work, "assets/" + p[0] + "/models/" + p[1] + ".json");
    }

    /** assets/<ns>/textures/<path>.png for a namespaced texture reference. */
    static File textureFile(File work, String ref) {
        String[] p = split(ref);
        return new File(work, "assets/" + p[0] + "/textures/" + p[1] + ".png");
    }

    private static String[] split(String ref) {
        int i = ref.indexOf(':');
        // Splits at the first colon only, so any later colon stays in the path.
        return i < 0 ? new String[]{"minecraft", ref} : new String[]{ref.substring(0, i), ref.substring(i + 1)};
    }

    // ----- equipments -----

    private void writeEquipment(File work, EquipmentDef e) throws IOException {
        // Each layer is copied to entity/equipment/humanoid[_leggings]/<id> in the equipment's
        // namespace, and its entry is added only when that copy succeeds. Both entries use the
        // texture id <ns>:<id>, and no equipment file is written when neither layer was copied.
        JsonObject layers = new JsonObject();
        String texId = e.namespace() + ":" + e.id();
        if (e.layer1() != null && copyTexture(work, e.layer1(),
                "entity/equipment/humanoid/" + e.id(), e.namespace())) {
            layers.add("humanoid", Json.arr(Json.obj("texture", texId)));
        }
        if (e.layer2() != null && copyTexture(work, e.layer2(),
                "entity/equipment/humanoid_leggings/" + e.id(), e.namespace())) {
            layers.add("humanoid_leggings", Json.arr(Json.obj("texture", texId)));
        }
        if (layers.size() == 0) return;
        Json.write(new File(work, "assets/" + e.namespace() + "/equipment/" + e.id() + ".json"),
                Json.obj("layers", layers));
    }

    /**
     * Returns false only when the source texture is missing; it returns true even when source and
     * destination are the same file.
     */
    private boolean copyTexture(File work, String ref, String destPath, String ns) throws IOException {
        File src = textureFile(work, ref);
        if (!src.exists()) {
            logger.warning("[pack] Textura de armadura nao encontrada: " + ref);
            return false;
        }
        File dst = new File(work, "assets/" + ns + "/textures/" + destPath + ".png");
        dst.getParentFile().mkdirs();
        // Canonical comparison avoids copying a texture onto itself when the configured texture
        // already lives at the destination; a .mcmeta beside the source is copied along with it.
        if (!dst.getCanonicalFile().equals(src.getCanonicalFile())) {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            File meta = new File(src.getPath() + ".mcmeta");
            if (meta.exists()) Files.copy(meta.toPath(), new File(dst.getPath() + ".mcmeta").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        return true;
    }

    // ----- sounds -----

    private void writeSounds(File work, ContentRegistry registry) throws IOException {
        // merge com arquivos de som ja presentes no pack
        Map<String, JsonObject> byNs = new TreeMap<>();
        // Builds one JSON object per namespace, seeded from any sounds.json already in the pack.
        // First, each .ogg under a namespace's sounds/ gets an event unless that name exists; then
        // registry sounds are added over those entries. The TreeMap writes namespaces in sorted
        // order.
        File assets = new File(work, "assets");
        File[] namespaces = assets.listFiles(File::isDirectory);
        if (namespaces != null) for (File nsDir : namespaces) {
            // The minecraft namespace is skipped, so .ogg files there get no automatic events.
            if (nsDir.getName().equals("minecraft")) continue;
            File soundsDir = new File(nsDir, "sounds");
            for (File ogg : FileUtil.listFilesRecursively(soundsDir, ".ogg")) {
                // Made relative with '/' separators, then .ogg is stripped; e.g.
                // sounds/ambient/wind.ogg in namespace foo becomes event ambient.wind playing
                // foo:ambient/wind.
                String rel = soundsDir.toPath().relativize(ogg.toPath()).toString().replace(File.separatorChar, '/');
                rel = rel.substring(0, rel.length() - 4);
                JsonObject json = byNs.computeIfAbsent(nsDir.getName(), k -> existingSounds(work, k));
                String name = rel.replace('/', '.');
                if (!json.has(name))
                    json.add(name, Json.obj("sounds", Json.arr(nsDir.getName() + ":" + rel)));
            }
        }
        for (SoundDef s : registry.sounds()) {
            JsonObject json = byNs.computeIfAbsent(s.namespace(), k -> existingSounds(work, k));
            // A path without a namespace is prefixed with the sound's own namespace.
            String path = s.path().contains(":") ? s.path() : s.namespace() + ":" + s.path();
            JsonObject sound = Json.obj(
                    "name", path,
                    "stream", s.stream() ? Boolean.TRUE : null,
                    "volume", s.volume(),
                    "pitch", s.pitch(),
                    "attenuation_distance", s.attenuationDistance());
            // JsonObject.add replaces a same-named member, so registry definitions win over
            // automatic or pre-existing entries.
            json.add(s.name(), Json.obj("sounds", Json.arr(sound), "subtitle", s.subtitle()));
        }
        for (Map.Entry<String, JsonObject> e : byNs.entrySet()) {
            Json.write(new File(work, "assets/" + e.getKey() + "/sounds.json"), e.getValue());
        }
    }

    /**
     * A null result from Json.read is handled like a missing file, giving an empty object.
     */
    private static JsonObject existingSounds(File work, String ns) {
        File f = new File(work, "assets/" + ns + "/sounds.json");
        JsonObject o = f.exists() ? Json.read(f) : null;
        return o == null ? new JsonObject() : o;
    }

    /**
     * Assigns PUA glyphs to the registry's font_image entries and persists
     * the assignments in storage/font_images_cache.yml so ids are stable
     * across reloads.
     */
    public static void assignGlyphs(File dataFolder, ContentRegistry registry) {
        // Codepoints stored in the cache and glyphs already set on entries are reserved first. A
        // cached entry reuses its stored codepoint; any other entry takes the lowest free
        // codepoint from 0xE000 up, which is then written to the cache.
        if (registry.fontImages().isEmpty()) return;
        File cacheFile = new File(dataFolder, "storage/font_images_cache.yml");
        YamlConfiguration cache = YamlConfiguration.loadConfiguration(cacheFile);
        Set<Integer> used = new HashSet<>();
        for (String k : cache.getKeys(false)) used.add(cache.getInt(k));
        for (FontImage fi : registry.fontImages().values()) {
            if (fi.glyph != 0) used.add((int) fi.glyph);
        }
        int next = FIRST_GLYPH;
        boolean dirty = false;
        for (FontImage fi : registry.fontImages().values()) {
            if (fi.glyph != 0) continue;
            // '.' is the path separator in Bukkit YAML configs, so both it and ':' become '_';
            // e.g. foo:icons.heart -> foo_icons_heart.
            String key = fi.namespacedId().replace(':', '_').replace('.', '_');
            if (cache.isInt(key)) {
                fi.glyph = (char) cache.getInt(key);
                continue;
            }
            while (used.contains(next)) next++;
            fi.glyph = (char) next;
            used.add(next);
            cache.set(key, next);
            dirty = true;
        }
        // The cache is saved only when a new glyph was assigned; a failed save is swallowed and
        // those assignments then exist only in memory.
        if (dirty) {
            try {
                cacheFile.getParentFile().mkdirs();
                cache.save(cacheFile);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Appends one bitmap provider per font image to assets/minecraft/font/default.json, keeping
     * any providers already there; glyphs are assigned first so every entry has its char.
     */
    private void writeFonts(File work, ContentRegistry registry) throws IOException {
        if (registry.fontImages().isEmpty()) return;
        assignGlyphs(dataFolder, registry);
        File fontFile = new File(work, "assets/minecraft/font/default.json");
        JsonObject font = fontFile.exists() ? Json.read(fontFile) : null;
        if (font == null) font = new JsonObject();
        JsonArray providers = font.has("providers") && font.get("providers").isJsonArray()
                ? font.getAsJsonArray("providers") : new JsonArray();
        for (FontImage fi : registry.fontImages().values()) {
            File png = textureFile(work, fi.path);
            // Images whose PNG is missing are logged and left out of the font.
            if (!png.exists()) {
                logger.warning("[pack] Textura da font_image '" + fi.namespacedId() + "' nao encontrada: " + fi.path);
                continue;
            }
            // Height is scaleRatio when positive, else the PNG's pixel height; ascent is capped at
            // the height, e.g. yPosition 12 with height 9 gives ascent 9.
            int height = fi.scaleRatio > 0 ? fi.scaleRatio : pngHeight(png);
            int ascent = Math.min(fi.yPosition, height);
            providers.add(Json.obj(
                    "type", "bitmap",
                    "file", fi.path + ".png",
                    "ascent", ascent,
                    "height", height,
                    "chars", Json.arr(String.valueOf(fi.glyph))));
        }
        font.add("providers", providers);
        Json.write(fontFile, font);
    }

    private static int pngHeight(File png) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(png))) {
            in.skipBytes(20); // signature (8) + length/type (8) + width (4)
            // The value read is the height field of the first chunk, clamped to 1..256; any read
            // failure falls back to 9.
            return Math.max(1, Math.min(256, in.readInt()));
        } catch (IOException e) {
            return 9;
        }
    }
}
