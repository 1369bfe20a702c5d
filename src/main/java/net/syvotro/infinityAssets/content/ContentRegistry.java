/*
 * Loads YAML content packs from the subfolders of a contents directory and indexes items,
 * categories, equipment, font images, sounds, dictionaries and raw recipes by lowercase namespaced
 * id. load clears all state and orders folders by a priority list. It parses every YAML file into
 * memory and merges the dictionaries. One pass then reads items, equipment, font images and
 * sounds, and a later pass reads categories and recipes, so category patterns and icons resolve
 * against the full item catalog. Lookups and getters read the maps that load filled, and failures
 * are counted and logged instead of thrown.
 */
package net.syvotro.infinityAssets.content;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.syvotro.infinityAssets.util.FileUtil;
import net.syvotro.infinityAssets.util.Text;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Carrega todos os conteudos (configs/*.yml) e indexa namespaces, itens, categorias e receitas. */
public final class ContentRegistry {

    /**
     * Top-level keys this loader recognizes; any other top-level key found in a loaded file is
     * recorded in unsupported.
     */
    private static final Set<String> SUPPORTED = Set.of("info", "items", "categories", "recipes",
            "equipments", "armors_rendering", "legacy_armor_renderings", "font_images", "sounds",
            "dictionary", "minecraft_lang_overwrite");

    private final Logger logger;
    private final String dictionaryLang;

    /**
     * Keyed by namespaced id. LinkedHashMap keeps load order, so folder priority and file order
     * carry into iteration and into findById. A later entry with the same key replaces the value
     * but keeps the first position.
     */
    private final Map<String, CustomItem> items = new LinkedHashMap<>();
    private final Map<String, CustomCategory> categories = new LinkedHashMap<>();
    private final Map<String, EquipmentDef> equipments = new LinkedHashMap<>();
    private final Map<String, FontImage> fontImages = new LinkedHashMap<>();
    /**
     * Sounds and recipes are lists, so repeated names are kept side by side rather than merged.
     */
    private final List<SoundDef> sounds = new ArrayList<>();
    private final List<RecipeEntry> recipes = new ArrayList<>();

    /** Pastas de conteudo, na ordem de prioridade. */
    private final List<File> contentFolders = new ArrayList<>();
    /** Namespace canonico de cada pasta (conteudo pode declarar namespace diferente do nome da pasta). */
    private final Map<File, String> folderNamespaces = new HashMap<>();
    /**
     * Merged translation table filled by loadDictionaries; translate does exact whole-string
     * lookups in it.
     */
    private final Map<String, String> dictionary = new HashMap<>();
    /**
     * TreeSet keeps the reported keys sorted and free of duplicates.
     */
    private final Set<String> unsupported = new TreeSet<>();

    /** Receita bruta: namespace, tipo, id, secao, arquivo de origem. */
    public record RecipeEntry(String namespace, String kind, String id, ConfigurationSection section, File file) {}

    /**
     * Dotted item paths that are detected but not handled; each one present on an item is reported
     * as "items.*." plus the path.
     */
    private static final List<String> UNSUPPORTED_ITEM_KEYS = List.of(
            "behaviours.block", "specific_properties.block", "behaviours.furniture_sit",
            "behaviours.vehicle", "behaviours.gun", "behaviours.music_disc", "behaviours.trampoline",
            "behaviours.connectable", "behaviours.bed", "behaviours.contact_damage", "events",
            "events_needed_player_stats", "jukebox_disc", "nbt", "components_nbt_file", "variant_of",
            "drop", "blocked_enchants", "specific_properties.fuel");

    /**
     * Count of files and items that failed during the last load; reset at the start of load.
     */
    private int errors;

    public ContentRegistry(Logger logger, String dictionaryLang) {
        this.logger = logger;
        // A null language falls back to "en", which is also the base layer that loadDictionaries
        // applies before the configured language.
        this.dictionaryLang = dictionaryLang == null ? "en" : dictionaryLang;
    }

    /**
     * Replaces all registry state. The getters return live collections, so anything held from an
     * earlier load is emptied here. priority must be non-null.
     */
    public void load(File contentsDir, List<String> priority) {
        items.clear();
        categories.clear();
        equipments.clear();
        fontImages.clear();
        sounds.clear();
        recipes.clear();
        contentFolders.clear();
        folderNamespaces.clear();
        dictionary.clear();
        unsupported.clear();
        errors = 0;

        // listFiles returns null when contentsDir is missing or unreadable; the registry then
        // stays empty with zero errors.
        File[] dirs = contentsDir.listFiles(File::isDirectory);
        if (dirs == null) return;
        List<File> ordered = new ArrayList<>(Arrays.asList(dirs));
        // Folders named in priority sort by their index, and unlisted folders get MAX_VALUE and
        // come after, ordered by name. Example: priority [b, a] with folders a, b, c gives b, a,
        // c.
        ordered.sort(Comparator.<File>comparingInt(d -> {
            int i = priority.indexOf(d.getName());
            return i < 0 ? Integer.MAX_VALUE : i;
        }).thenComparing(File::getName));

        contentFolders.addAll(ordered);

        // Primeira passada: le todos os YAMLs que este plugin processa.
        List<YamlFile> yamls = new ArrayList<>();
        for (File dir : ordered) {
            // Each folder contributes YAML files found recursively under configs/ plus those
            // directly in the folder root; the extension check is case-sensitive.
            List<File> files = new ArrayList<>(FileUtil.listFilesRecursively(new File(dir, "configs"), ".yml", ".yaml"));
            File[] direct = dir.listFiles(f -> f.isFile() && (f.getName().endsWith(".yml") || f.getName().endsWith(".yaml")));
            if (direct != null) files.addAll(Arrays.asList(direct));
            for (File f : files) {
                YamlConfiguration yaml = new YamlConfiguration();
                try {
                    // A parse failure counts one error and skips only that file.
                    yaml.load(f);
                } catch (Exception e) {
                    errors++;
                    logger.severe("[" + dir.getName() + "] YAML invalido em " + f.getName() + ": " + e.getMessage());
                    continue;
                }
                String ns = yaml.getString("info.namespace");
                // The namespace comes from info.namespace, else the folder name, and is lowercased
                // before use.
                if (ns == null || ns.isBlank()) ns = dir.getName();
                yamls.add(new YamlFile(f, ns.toLowerCase(Locale.ROOT), yaml));
                // putIfAbsent means the first successfully parsed file in a folder decides that
                // folder's namespace, even if later files declare another.
                folderNamespaces.putIfAbsent(dir, ns.toLowerCase(Locale.ROOT));
            }
        }

        // Dictionaries are merged before items, so item names and lore are translated while they
        // are parsed.
        loadDictionaries(yamls);

        // Segunda passada: itens, equipamentos, imagens de fonte, sons (catalogo inteiro antes do resto).
        for (YamlFile y : yamls) {
            // Collects unknown top-level keys for unsupportedSections.
            for (String key : y.yaml.getKeys(false)) if (!SUPPORTED.contains(key)) unsupported.add(key);
            loadItems(y);
            loadEquipments(y);
            loadFontImages(y);
            loadSounds(y);
        }
        // Terceira: categorias e receitas (resolvem referencias a itens).
        for (YamlFile y : yamls) {
            // Category patterns match only ids already present in items, so this needs the
            // complete earlier pass.
            loadCategories(y);
            loadRecipes(y);
        }
    }

    /**
     * A parsed file with its resolved lowercase namespace.
     */
    private record YamlFile(File file, String namespace, YamlConfiguration yaml) {}

    private void loadDictionaries(List<YamlFile> yamls) {
        // Mescla por idioma do info.dictionary-lang, depois prioriza o idioma configurado.
        Map<String, Map<String, String>> byLang = new HashMap<>();
        for (YamlFile y : yamls) {
            ConfigurationSection d = y.yaml.getConfigurationSection("dictionary");
            if (d == null) continue;
            // Files without info.dictionary-lang count as "en".
            String lang = y.yaml.getString("info.dictionary-lang", "en");
            Map<String, String> m = byLang.computeIfAbsent(lang, k -> new HashMap<>());
            // Within one language, later files overwrite earlier keys, so the last file in folder
            // order wins for a shared key.
            for (String k : d.getKeys(false)) m.put(k, d.getString(k));
        }
        // Layering order: other languages first (their relative order follows HashMap iteration),
        // then "en", then the configured language, which wins. Example: a key with en "Sword" and
        // pt "Espada" under dictionaryLang "pt" ends as "Espada".
        byLang.forEach((lang, m) -> {
            if (!lang.equals("en") && !lang.equals(dictionaryLang)) dictionary.putAll(m);
        });
        if (byLang.containsKey("en")) dictionary.putAll(byLang.get("en"));
        if (byLang.containsKey(dictionaryLang)) dictionary.putAll(byLang.get(dictionaryLang));
    }

    /** Traduz chaves do dicionario (usado em nomes/lore). */
    public String translate(String text) {
        if (text == null) return null;
        // Text with no dictionary entry is returned unchanged.
        String v = dictionary.get(text);
        return v != null ? v : text;
    }

    // ---------------- Itens ----------------

    private void loadItems(YamlFile y) {
        ConfigurationSection root = y.yaml.getConfigurationSection("items");
        if (root == null) return;
        for (String id : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(id);
            // Entries with enabled false or template true are never registered.
            if (s == null || !s.getBoolean("enabled", true) || s.getBoolean("template", false)) continue;
            try {
                CustomItem item = parseItem(y, id.toLowerCase(Locale.ROOT), s);
                // Same namespaced id from a later file replaces the earlier item.
                if (item != null) items.put(item.namespacedId(), item);
            } catch (Exception e) {
                errors++;
                logger.warning("[" + y.namespace + "] Erro no item '" + id + "' (" + y.file.getName() + "): " + e.getMessage());
            }
        }
    }

    private CustomItem parseItem(YamlFile y, String id, ConfigurationSection s) {
        String ns = y.namespace;
        // id arrives already lowercased from loadItems.
        CustomItem item = new CustomItem(ns, id, s);

        for (String k : UNSUPPORTED_ITEM_KEYS) if (s.contains(k)) unsupported.add("items.*." + k);

        // Material: suporta o formato novo (material:) e legacy (resource.material).
        String mat = s.getString("material", s.getString("resource.material"));
        Material material;
        if (mat == null) {
            // Legacy: armadura custom herda material vanilla pelo slot.
            String legacySlot = s.getString("specific_properties.armor.slot");
            // With no material, the legacy armor slot picks a leather piece, e.g. "CHEST" gives
            // LEATHER_CHESTPLATE; a missing or unknown slot gives PAPER.
            material = switch (legacySlot == null ? "" : legacySlot.toLowerCase(Locale.ROOT)) {
                case "head" -> Material.LEATHER_HELMET;
                case "chest" -> Material.LEATHER_CHESTPLATE;
                case "legs" -> Material.LEATHER_LEGGINGS;
                case "feet" -> Material.LEATHER_BOOTS;
                default -> Material.PAPER;
            };
        } else {
            material = Material.matchMaterial(mat);
        }
        // Unknown names (matchMaterial returns null) and legacy materials both fall back to PAPER
        // with a warning.
        if (material == null || material.isLegacy()) {
            logger.warning("[" + ns + "] Material invalido '" + mat + "' no item '" + id + "', usando PAPER.");
            material = Material.PAPER;
        }
        item.material = material;

        String name = s.getString("name", s.getString("display_name"));
        // name is read before display_name and translated; with neither, the id is prettified.
        item.displayName = name == null ? Text.prettify(id) : translate(name);
        for (String line : s.getStringList("lore")) item.lore.add(translate(line));

        // A string permission_suffix builds a full permission node; otherwise the raw permission
        // value is used and may be null.
        if (s.isString("permission_suffix")) {
            item.permission = "ia.user.ia.seeitem." + s.getString("permission_suffix");
        } else {
            item.permission = s.getString("permission");
        }

        // Grafico: novo bloco `graphics:` ou legacy `resource:`.
        ConfigurationSection g = s.getConfigurationSection("graphics");
        // A graphics block takes precedence, and the legacy resource texture and model fields are
        // then ignored; model_id and color below are read in both cases.
        if (g != null) {
            parseGraphics(ns, item, g);
        } else {
            item.generate = s.getBoolean("resource.generate", false);
            // A texture list wins over a single texture.
            if (s.isList("resource.textures")) {
                for (String t : s.getStringList("resource.textures")) item.textures.add(normalizeRef(ns, t, ".png"));
            } else if (s.isString("resource.texture")) {
                item.textures.add(normalizeRef(ns, s.getString("resource.texture"), ".png"));
            }
            String modelPath = s.getString("resource.model_path");
            if (modelPath != null) item.modelPath = normalizeRef(ns, modelPath, ".json");
        }
        // Only integer values are taken; other types leave modelId untouched.
        if (s.isInt("resource.model_id")) item.modelId = s.getInt("resource.model_id");
        item.color = s.getString("resource.color", s.getString("specific_properties.armor.color"));

        if (s.isString("item_model")) item.itemModel = s.getString("item_model");

        // max_durability is read before max_custom_durability, default 0; the start durability
        // defaults to that maximum.
        item.maxCustomDurability = s.getInt("durability.max_durability", s.getInt("durability.max_custom_durability", 0));
        item.startDurability = s.getInt("durability.durability", item.maxCustomDurability);
        item.disappearWhenBroken = s.getBoolean("durability.disappear_when_broken", true);
        // Only sets true, never false, so this flag and the top-level unbreakable key combine as
        // either-or.
        if (s.getBoolean("durability.unbreakable", false)) item.unbreakable = true;

        // Equipment / armadura custom.
        item.equipmentId = s.getString("equipment.id");
        item.equipmentSlot = s.getString("equipment.slot", s.getString("specific_properties.armor.slot"));
        item.legacyCustomArmor = s.getString("specific_properties.armor.custom_armor");
        // The legacy custom_armor id stands in for equipment.id when that is absent. Bare ids get
        // the item's namespace, e.g. "ruby" in namespace "gems" becomes "gems:ruby".
        if (item.equipmentId == null && item.legacyCustomArmor != null) item.equipmentId = item.legacyCustomArmor;
        if (item.equipmentId != null && !item.equipmentId.contains(":")) {
            item.equipmentId = ns + ":" + item.equipmentId;
        }
        // The slot is derived from the material only when equipment is set and no slot was given;
        // it stays null for materials slotFromMaterial does not map.
        if (item.equipmentSlot == null && item.equipmentId != null) {
            item.equipmentSlot = slotFromMaterial(material);
        }

        ConfigurationSection attrs = s.getConfigurationSection("attribute_modifiers");
        if (attrs != null) {
            // Stored per slot key as attribute name to amount; slot entries that are not sections
            // are skipped, and Bukkit's getDouble yields 0 for non-numeric values.
            for (String slot : attrs.getKeys(false)) {
                ConfigurationSection slotSec = attrs.getConfigurationSection(slot);
                if (slotSec == null) continue;
                Map<String, Double> values = new LinkedHashMap<>();
                for (String attr : slotSec.getKeys(false)) values.put(attr, slotSec.getDouble(attr));
                item.attributeModifiers.put(slot, values);
            }
        }

        item.enchants.addAll(s.getStringList("enchants"));
        item.itemFlags.addAll(s.getStringList("item_flags"));
        if (s.isInt("max_stack_size")) item.maxStackSize = s.getInt("max_stack_size");
        if (s.getBoolean("unbreakable", false)) item.unbreakable = true;
        // glint is read before enchantment_glint_override, default false.
        item.glint = s.getBoolean("glint", s.getBoolean("enchantment_glint_override", false));

        ConfigurationSection b = s.getConfigurationSection("behaviours");
        if (b != null) {
            // Only hat and furniture are read from behaviours; some other behaviours are reported
            // through UNSUPPORTED_ITEM_KEYS.
            item.hat = b.getBoolean("hat", false);
            ConfigurationSection f = b.getConfigurationSection("furniture");
            if (f != null) item.furniture = parseFurniture(f);
        }
        return item;
    }

    /**
     * The first form present wins, in this order: model string, texture string, models section,
     * textures section; the later ones are ignored.
     */
    private void parseGraphics(String ns, CustomItem item, ConfigurationSection g) {
        if (g.isString("model")) {
            item.modelPath = normalizeRef(ns, g.getString("model"), ".json");
            return;
        }
        if (g.isString("texture")) {
            item.generate = true;
            item.textures.add(normalizeRef(ns, g.getString("texture"), ".png"));
            return;
        }
        ConfigurationSection models = g.getConfigurationSection("models");
        if (models != null) {
            for (String state : models.getKeys(false)) {
                item.stateModels.put(state, normalizeRef(ns, models.getString(state), ".json"));
            }
            // The "normal" state becomes the primary model; without it modelPath is set to null.
            item.modelPath = item.stateModels.get("normal");
            return;
        }
        ConfigurationSection tex = g.getConfigurationSection("textures");
        if (tex != null) {
            item.generate = true;
            item.parent = g.getString("parent");
            for (String layer : tex.getKeys(false)) {
                item.layerTextures.put(layer, normalizeRef(ns, tex.getString(layer), ".png"));
            }
            // The "normal" layer also becomes the primary texture.
            String normal = item.layerTextures.get("normal");
            if (normal != null) item.textures.add(normal);
        }
    }

    /**
     * Hitbox sizes are rounded up to whole blocks with a minimum of 1: width 1.2 gives 2, width
     * 0.5 gives 1. Sounds and entity keep the FurnitureSettings defaults when absent.
     */
    private static CustomItem.FurnitureSettings parseFurniture(ConfigurationSection f) {
        CustomItem.FurnitureSettings fs = new CustomItem.FurnitureSettings();
        fs.solid = f.getBoolean("solid", true);
        fs.fixedRotation = f.getBoolean("fixed_rotation", false);
        fs.floor = f.getBoolean("placeable_on.floor", true);
        fs.walls = f.getBoolean("placeable_on.walls", false);
        fs.ceiling = f.getBoolean("placeable_on.ceiling", false);
        fs.width = Math.max(1, (int) Math.ceil(f.getDouble("hitbox.width", 1)));
        fs.height = Math.max(1, (int) Math.ceil(f.getDouble("hitbox.height", 1)));
        fs.length = Math.max(1, (int) Math.ceil(f.getDouble("hitbox.length", 1)));
        fs.widthOffset = f.getDouble("hitbox.width_offset", 0);
        fs.heightOffset = f.getDouble("hitbox.height_offset", 0);
        fs.lengthOffset = f.getDouble("hitbox.length_offset", 0);
        fs.lightLevel = f.getInt("light_level", 0);
        fs.placeSound = f.getString("sound.place.name", fs.placeSound);
        fs.breakSound = f.getString("sound.break.name", fs.breakSound);
        fs.entity = f.getString("entity", fs.entity);
        fs.dropWhenMined = f.getBoolean("drop_when_mined", true);
        if (f.isString("permission_suffix.place")) {
            fs.placePermission = "ia.user.furniture.place." + f.getString("permission_suffix.place");
        }
        if (f.isString("permission_suffix.break")) {
            fs.breakPermission = "ia.user.furniture.break." + f.getString("permission_suffix.break");
        }
        return fs;
    }

    /**
     * Maps by name suffix: DIAMOND_HELMET and PLAYER_HEAD give HEAD, ELYTRA gives CHEST; anything
     * else gives null.
     */
    private static String slotFromMaterial(Material m) {
        String n = m.name();
        if (n.endsWith("_HELMET") || n.endsWith("_HEAD") || n.endsWith("_SKULL") || n.equals("CARVED_PUMPKIN")) return "HEAD";
        if (n.endsWith("_CHESTPLATE") || n.equals("ELYTRA")) return "CHEST";
        if (n.endsWith("_LEGGINGS")) return "LEGS";
        if (n.endsWith("_BOOTS")) return "FEET";
        return null;
    }

    // ---------------- Equipamentos e fontes ----------------

    private void loadEquipments(YamlFile y) {
        ConfigurationSection root = y.yaml.getConfigurationSection("equipments");
        if (root != null) {
            for (String id : root.getKeys(false)) {
                ConfigurationSection s = root.getConfigurationSection(id);
                if (s == null) continue;
                put(new EquipmentDef(y.namespace, id.toLowerCase(Locale.ROOT),
                        refOrNull(y.namespace, s.getString("layer_1")),
                        refOrNull(y.namespace, s.getString("layer_2"))));
            }
        }
        for (String legacyKey : List.of("legacy_armor_renderings", "armors_rendering")) {
            ConfigurationSection legacy = y.yaml.getConfigurationSection(legacyKey);
            if (legacy == null) continue;
            for (String id : legacy.getKeys(false)) {
                ConfigurationSection s = legacy.getConfigurationSection(id);
                if (s == null) continue;
                String key = y.namespace + ":" + id.toLowerCase(Locale.ROOT);
                if (equipments.containsKey(key)) continue;
                put(new EquipmentDef(y.namespace, id.toLowerCase(Locale.ROOT),
                        refOrNull(y.namespace, s.getString("layer_1")),
                        refOrNull(y.namespace, s.getString("layer_2"))));
            }
        }
    }

    private void put(EquipmentDef e) {
        equipments.put(e.namespacedId(), e);
    }

    /**
     * A missing or blank layer becomes null; otherwise it is normalized as a png ref.
     */
    private String refOrNull(String ns, String v) {
        return v == null || v.isBlank() ? null : normalizeRef(ns, v, ".png");
    }

    private void loadFontImages(YamlFile y) {
        ConfigurationSection root = y.yaml.getConfigurationSection("font_images");
        if (root == null) return;
        for (String id : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(id);
            // Disabled entries and entries without a path are skipped.
            if (s == null || !s.getBoolean("enabled", true)) continue;
            String path = s.getString("path");
            if (path == null) continue;
            FontImage fi = new FontImage(y.namespace, id.toLowerCase(Locale.ROOT),
                    normalizeRef(y.namespace, path, ".png"),
                    s.getInt("scale_ratio", -1), s.getInt("y_position", 8),
                    s.isString("permission") ? "ia.user.image.use." + s.getString("permission") : null,
                    s.getBoolean("show_in_gui", true), s.getBoolean("suggest_in_command", true));
            String symbol = s.getString("symbol");
            // Only the first char of symbol is kept as the glyph.
            if (symbol != null && !symbol.isEmpty()) fi.glyph = symbol.charAt(0);
            fontImages.put(fi.namespacedId(), fi);
        }
    }

    private void loadSounds(YamlFile y) {
        ConfigurationSection root = y.yaml.getConfigurationSection("sounds");
        if (root == null) return;
        for (String name : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(name);
            if (s == null) continue;
            // The path defaults to the entry name, and a trailing .ogg is stripped, e.g.
            // "music/theme.ogg" gives "music/theme".
            String path = s.getString("path", name);
            if (path.endsWith(".ogg")) path = path.substring(0, path.length() - 4);
            // settings.* keys are preferred, with top-level subtitle and stream as fallback;
            // volume, pitch and attenuation stay null when absent instead of taking a default.
            sounds.add(new SoundDef(y.namespace, name, path,
                    s.getString("settings.subtitle", s.getString("subtitle")),
                    s.getBoolean("settings.stream", s.getBoolean("stream", false)),
                    s.contains("settings.volume") ? s.getDouble("settings.volume") : null,
                    s.contains("settings.pitch") ? s.getDouble("settings.pitch") : null,
                    s.contains("settings.attenuation_distance") ? s.getInt("settings.attenuation_distance") : null));
        }
    }

    // ---------------- Categorias e receitas ----------------

    private void loadCategories(YamlFile y) {
        ConfigurationSection root = y.yaml.getConfigurationSection("categories");
        if (root == null) return;
        for (String id : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(id);
            if (s == null || !s.getBoolean("enabled", true)) continue;
            List<String> list = new ArrayList<>();
            // Each entry is expanded into item ids by expandCategoryEntry.
            for (String i : s.getStringList("items")) expandCategoryEntry(y.namespace, i, list);
            String icon = s.getString("icon");
            CustomCategory c = new CustomCategory(y.namespace, id.toLowerCase(Locale.ROOT),
                    translate(s.getString("name", Text.prettify(id))),
                    icon == null ? null : qualify(y.namespace, icon),
                    s.getString("permission"), list);
            categories.put(c.namespacedId(), c);
        }
    }

    /**
     * Entries are lowercased. Plain entries are qualified and added even if repeated. Entries
     * holding *, (, \ or [ are treated as patterns matched against full namespaced ids, adding
     * only ids not yet in the list. "gems:*" is shorthand for every id starting with "gems:". An
     * invalid regex is logged but not counted as an error.
     */
    private void expandCategoryEntry(String ns, String raw, List<String> out) {
        String entry = raw.trim().toLowerCase(Locale.ROOT);
        boolean pattern = entry.contains("*") || entry.contains("(") || entry.contains("\\") || entry.contains("[");
        if (!pattern) {
            out.add(qualify(ns, entry));
            return;
        }
        Pattern p;
        try {
            p = entry.endsWith(":*") && !entry.contains("(")
                    ? Pattern.compile(Pattern.quote(entry.substring(0, entry.length() - 1)) + ".*")
                    : Pattern.compile(entry);
        } catch (Exception e) {
            logger.warning("[" + ns + "] Padrao de categoria invalido: " + raw);
            return;
        }
        for (String id : items.keySet()) if (p.matcher(id).matches() && !out.contains(id)) out.add(id);
    }

    /**
     * Recipes are kept raw, with the kind and id lowercased and the section and source file kept
     * for later parsing; disabled ones are skipped and none are merged.
     */
    private void loadRecipes(YamlFile y) {
        ConfigurationSection root = y.yaml.getConfigurationSection("recipes");
        if (root == null) return;
        for (String kind : root.getKeys(false)) {
            ConfigurationSection kindSec = root.getConfigurationSection(kind);
            if (kindSec == null) continue;
            for (String id : kindSec.getKeys(false)) {
                ConfigurationSection s = kindSec.getConfigurationSection(id);
                if (s == null || !s.getBoolean("enabled", true)) continue;
                recipes.add(new RecipeEntry(y.namespace, kind.toLowerCase(Locale.ROOT),
                        id.toLowerCase(Locale.ROOT), s, y.file));
            }
        }
    }

    // ---------------- Refs, lookup e getters ----------------

    /** Normaliza caminho relativo para ref com namespace (ns:pasta/nome). */
    public static String normalizeRef(String ns, String raw, String ext) {
        String v = raw.trim().replace('\\', '/');
        if (v.toLowerCase(Locale.ROOT).endsWith(ext)) v = v.substring(0, v.length() - ext.length());
        if (v.startsWith("/")) v = v.substring(1);
        if (!v.contains(":")) v = ns + ":" + v;
        return v.toLowerCase(Locale.ROOT);
    }

    /** Resolve ref relativa ao namespace do arquivo de origem. */
    public String qualify(String ns, String ref) {
        String r = ref.trim().toLowerCase(Locale.ROOT);
        if (r.contains(":")) return r;
        if (items.containsKey(ns + ":" + r)) return ns + ":" + r;
        CustomItem byId = findById(r);
        if (byId != null) return byId.namespacedId();
        return r;
    }

    /** Localiza item por id bare ou namespaced. */
    public CustomItem getItem(String ref) {
        if (ref == null) return null;
        String r = ref.toLowerCase(Locale.ROOT);
        CustomItem item = items.get(r);
        if (item == null && !r.contains(":")) item = findById(r);
        return item;
    }

    /**
     * Linear scan in load order, so the highest-priority folder's item wins.
     */
    private CustomItem findById(String id) {
        for (CustomItem i : items.values()) if (i.id.equals(id)) return i;
        return null;
    }

    /**
     * Getters return the live internal collections, not copies; the next load clears them.
     */
    public Collection<CustomItem> items() { return items.values(); }
    public Map<String, CustomCategory> categories() { return categories; }
    public Map<String, EquipmentDef> equipments() { return equipments; }
    public Map<String, FontImage> fontImages() { return fontImages; }
    public List<SoundDef> sounds() { return sounds; }
    public List<RecipeEntry> recipes() { return recipes; }
    public List<File> contentFolders() { return contentFolders; }
    /**
     * Folders with no successfully parsed YAML fall back to their lowercased folder name.
     */
    public String namespaceOf(File folder) { return folderNamespaces.getOrDefault(folder, folder.getName().toLowerCase(Locale.ROOT)); }
    public Set<String> unsupportedSections() { return unsupported; }
    public int errors() { return errors; }
}
