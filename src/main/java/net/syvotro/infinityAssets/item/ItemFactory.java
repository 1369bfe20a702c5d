/*
 * Builds Bukkit ItemStacks from CustomItem definitions and maps stacks back to their definitions.
 * create copies the name and lore, with font-image tags swapped for glyphs, and stamps the
 * namespaced id under ID_KEY. It then applies model, stack size, durability, color, equippable,
 * attributes, enchants and flags before writing the meta back. idOf reads ID_KEY, then
 * LEGACY_ID_KEY, then parses the meta's SNBT string, and itemOf turns that id into a registry
 * entry. The two setters change flags that fontImages and applyAttributes read on every later
 * call, and the static helpers turn config spellings into registry objects.
 */
package net.syvotro.infinityAssets.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.syvotro.infinityAssets.content.ContentRegistry;
import net.syvotro.infinityAssets.content.CustomItem;
import net.syvotro.infinityAssets.content.FontImage;
import net.syvotro.infinityAssets.util.Text;

import org.bukkit.Color;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.components.EquippableComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Creates items from {@link CustomItem} definitions and detects them back. Detection reads our
 * own PDC id (stamped on every item we create) and only falls back to parsing the item's SNBT
 * when the item was never stamped.
 */
public final class ItemFactory {

    /** Id key holding the item's namespaced id on every item we create. */
    public static final NamespacedKey ID_KEY = new NamespacedKey("infinityassets", "id");
    /** Legacy id key (still detected). */
    private static final NamespacedKey LEGACY_ID_KEY = new NamespacedKey("infinityassets", "custom_item_id");

    /**
     * Captures the body of an itemsadder:{...} block in the SNBT text, up to the first closing
     * brace.
     */
    private static final Pattern IA_TAG = Pattern.compile("itemsadder\\s*:\\s*\\{([^}]*)}");
    /**
     * Picks namespace and id entries, quoted or not, from the captured block; values may only hold
     * lowercase letters, digits and _ . - /.
     */
    private static final Pattern IA_FIELD = Pattern.compile("(namespace|id)\\s*:\\s*\"?([a-z0-9_.\\-/]+)\"?");

    /** {@code :font_image_id:} or {@code :namespace:font_image_id:} tags resolved at display time. */
    private static final Pattern FONT_TAG = Pattern.compile(":([a-z0-9_]+(?::[a-z0-9_]+)?):");

    private final ContentRegistry registry;
    private final Logger logger;
    /**
     * Both flags default to on and are read at use time, so a setter affects only stacks and text
     * built afterwards.
     */
    private boolean fontImagesInItems = true;
    private boolean attributesAsDisplayed = true;

    public ItemFactory(ContentRegistry registry, Logger logger) {
        this.registry = registry;
        this.logger = logger;
    }

    public void setFontImagesInItems(boolean enabled) {
        this.fontImagesInItems = enabled;
    }

    /**
     * Whether mainhand attack damage/speed amounts are given as displayed (base value subtracted
     * internally) instead of the raw modifier value.
     */
    public void setAttributesAsDisplayed(boolean enabled) {
        this.attributesAsDisplayed = enabled;
    }

    /**
     * Builds a new stack on every call; the definition is only read, never modified.
     */
    public ItemStack create(CustomItem item, int amount) {
        // An amount of zero or less still yields one item.
        ItemStack stack = new ItemStack(item.material, Math.max(1, amount));
        ItemMeta meta = stack.getItemMeta();
        // Without meta the stack comes back bare, with no id stamp, so idOf will not recognise it
        // later.
        if (meta == null) {
            return stack;
        }

        // Tags become glyphs before Text.color runs on the whole string.
        meta.setItemName(Text.color(fontImages(item.displayName)));
        if (!item.lore.isEmpty()) {
            List<String> lore = new ArrayList<>();
            for (String l : item.lore) {
                lore.add(Text.color(fontImages(l)));
            }
            meta.setLore(lore);
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // This stamp is what idOf reads first; every stack that gets past the null-meta check
        // carries it.
        pdc.set(ID_KEY, PersistentDataType.STRING, item.namespacedId());

        // Model binding: the explicit item model, otherwise the item's own namespaced id.
        String modelKey = item.itemModel != null ? item.itemModel : item.namespacedId();
        // fromString returns null for a key it cannot parse, and then no item model is set.
        NamespacedKey model = NamespacedKey.fromString(modelKey);
        if (model != null) {
            meta.setItemModel(model);
        }
        if (item.modelId != null) {
            meta.setCustomModelData(item.modelId);
        }

        // Durability takes precedence over max_stack_size.
        if (item.maxCustomDurability > 0) {
            // Damage needs a single-item stack, so max_stack_size is ignored whenever durability
            // is set.
            meta.setMaxStackSize(1);
        } else if (item.maxStackSize != null) {
            // Clamped to 1..99, e.g. 150 becomes 99 and 0 becomes 1.
            meta.setMaxStackSize(Math.max(1, Math.min(99, item.maxStackSize)));
        }

        if (item.maxCustomDurability > 0 && meta instanceof Damageable d) {
            d.setMaxDamage(item.maxCustomDurability);
            // Damage is the durability already used: max 250 with start 200 gives damage 50, and a
            // start above the max clamps damage to 0.
            d.setDamage(Math.max(0, item.maxCustomDurability - item.startDurability));
        }

        if (item.unbreakable) {
            meta.setUnbreakable(true);
        }
        if (item.glint) {
            meta.setEnchantmentGlintOverride(true);
        }

        // Color only applies to leather-armor meta; an unparseable color is skipped without a
        // warning.
        if (item.color != null && meta instanceof LeatherArmorMeta lam) {
            Color c = parseColor(item.color);
            if (c != null) {
                lam.setColor(c);
            }
        }

        if (item.equipmentId != null && item.equipmentSlot != null) {
            EquipmentSlot slot = parseEquipmentSlot(item.equipmentSlot);
            NamespacedKey asset = NamespacedKey.fromString(item.equipmentId);
            if (slot != null && asset != null) {
                // The component is edited as a copy and written back with setEquippable; unless
                // both slot and asset parse, nothing changes.
                EquippableComponent eq = meta.getEquippable();
                eq.setSlot(slot);
                eq.setModel(asset);
                meta.setEquippable(eq);
            }
        }

        applyAttributes(item, meta);

        for (String e : item.enchants) {
            // Level comes from the last colon part only when it is all digits: sharpness:5 gives
            // key sharpness and level 5, minecraft:sharpness:3 gives key minecraft:sharpness and
            // level 3, and minecraft:sharpness keeps level 1 with the whole string as key.
            String[] parts = e.split(":");
            int level = 1;
            String key = e;
            if (parts.length >= 2 && parts[parts.length - 1].matches("\\d+")) {
                level = Integer.parseInt(parts[parts.length - 1]);
                key = e.substring(0, e.lastIndexOf(':'));
            }
            Enchantment ench = enchantment(key);
            if (ench != null) {
                // The true flag lets levels above the enchantment's normal maximum through.
                meta.addEnchant(ench, level, true);
            } else {
                logger.warning("Encantamento desconhecido '" + e + "' no item " + item.namespacedId());
            }
        }
        // Flag names are upper-cased to match the ItemFlag constants; an unknown name is logged
        // and skipped instead of aborting the build.
        for (String f : item.itemFlags) {
            try {
                meta.addItemFlags(ItemFlag.valueOf(f.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                logger.warning("item_flag desconhecida '" + f + "' no item " + item.namespacedId());
            }
        }

        // Nothing done to meta reaches the stack until this write.
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Adds one ADD_NUMBER modifier per slot and attribute pair; an unknown slot skips its whole
     * block, an unknown attribute only its own entry.
     */
    private void applyAttributes(CustomItem item, ItemMeta meta) {
        for (Map.Entry<String, Map<String, Double>> slotEntry : item.attributeModifiers.entrySet()) {
            EquipmentSlotGroup group = parseSlotGroup(slotEntry.getKey());
            if (group == null) {
                logger.warning("Slot de atributo desconhecido '" + slotEntry.getKey()
                        + "' no item " + item.namespacedId());
                continue;
            }
            for (Map.Entry<String, Double> attr : slotEntry.getValue().entrySet()) {
                Attribute attribute = attribute(attr.getKey());
                if (attribute == null) {
                    logger.warning("Atributo desconhecido '" + attr.getKey()
                            + "' no item " + item.namespacedId());
                    continue;
                }
                double amount = attr.getValue();
                // Mainhand amounts given as displayed: subtract the base attack damage (1)
                // and attack speed (4).
                if (attributesAsDisplayed && group == EquipmentSlotGroup.MAINHAND) {
                    // Only the mainhand group is adjusted: attack_damage 7 becomes a modifier of
                    // 6, and attack_speed 1.6 becomes -2.4.
                    String k = attribute.getKey().getKey();
                    if (k.equals("attack_damage")) {
                        amount -= 1.0;
                    } else if (k.equals("attack_speed")) {
                        amount -= 4.0;
                    }
                }
                // The key is unique per item, slot and attribute, e.g. ns, sword, mainhand and
                // attackDamage give infinityassets:ns_sword_mainhand_attack_damage, so one item's
                // modifiers never share a key.
                NamespacedKey key = new NamespacedKey("infinityassets",
                        (item.namespace + "_" + item.id + "_" + slotEntry.getKey() + "_"
                                + snake(attr.getKey())).toLowerCase(Locale.ROOT));
                meta.addAttributeModifier(attribute, new AttributeModifier(
                        key, amount, AttributeModifier.Operation.ADD_NUMBER, group));
            }
        }
    }

    /**
     * Returns the namespaced id of the custom item an ItemStack represents, or null.
     */
    public String idOf(ItemStack stack) {
        // Air, null and meta-less stacks are never treated as custom items.
        if (stack == null || stack.getType().isAir() || !stack.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return null;
        }

        // ID_KEY wins over LEGACY_ID_KEY, and a stored string is returned as is, without checking
        // that the registry knows it.
        String id = meta.getPersistentDataContainer().get(ID_KEY, PersistentDataType.STRING);
        if (id == null) {
            id = meta.getPersistentDataContainer().get(LEGACY_ID_KEY, PersistentDataType.STRING);
        }
        if (id != null) {
            return id;
        }

        // Fallback: ItemsAdder-created items carry the data in their SNBT tag.
        try {
            // Last resort for unstamped stacks: the SNBT text must contain itemsadder and an
            // IA_TAG block.
            String snbt = meta.getAsString();
            if (snbt == null || !snbt.contains("itemsadder")) {
                return null;
            }
            Matcher m = IA_TAG.matcher(snbt);
            if (!m.find()) {
                return null;
            }
            String ns = null;
            String itemId = null;
            // When a field repeats, its last match wins.
            Matcher f = IA_FIELD.matcher(m.group(1));
            while (f.find()) {
                if (f.group(1).equals("namespace")) {
                    ns = f.group(2);
                } else {
                    itemId = f.group(2);
                }
            }
            // Both fields must be present, e.g. namespace:"pack" and id:"ruby" give pack:ruby.
            return ns != null && itemId != null ? ns + ":" + itemId : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Null for an unrecognised stack; otherwise whatever the registry returns for the id.
     */
    public CustomItem itemOf(ItemStack stack) {
        String id = idOf(stack);
        return id == null ? null : registry.getItem(id);
    }

    // --- font images / glyphs ------------------------------------------------------------

    /** Replaces :font_image_id: tags in text with the image glyph, drawn in white (§f). */
    public String fontImages(String text) {
        // Quick exits: with the feature off, no images registered or no colon in the text, the
        // text comes back unchanged, null included.
        if (text == null || !fontImagesInItems || registry.fontImages().isEmpty() || text.indexOf(':') < 0) {
            return text;
        }
        Matcher m = FONT_TAG.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            FontImage fi = findFontImage(m.group(1));
            // Replacements are quoted, so a glyph such as $ or \ is inserted literally; a tag with
            // no image or an unassigned '\0' glyph is put back as written.
            m.appendReplacement(sb, Matcher.quoteReplacement(
                    fi != null && fi.glyph != 0 ? "\u00a7f" + fi.glyph + "\u00a7r" : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public FontImage findFontImage(String name) {
        // Exact registry key first, then the first image whose bare id matches in the map's
        // iteration order, so :ruby: can find an image from any namespace.
        FontImage fi = registry.fontImages().get(name);
        if (fi != null) {
            return fi;
        }
        for (FontImage f : registry.fontImages().values()) {
            if (f.id.equals(name)) {
                return f;
            }
        }
        return null;
    }

    // --- helpers -------------------------------------------------------------------------

    static Attribute attribute(String name) {
        // generic.attackDamage becomes attack_damage: snake gives generic_attack_damage and the
        // generic_ prefix is dropped; the bare word damage also maps to attack_damage.
        String key = snake(name);
        if (key.startsWith("generic_") || key.startsWith("player_")) {
            key = key.substring(key.indexOf('_') + 1);
        }
        if (key.equals("damage")) {
            key = "attack_damage";
        }
        Attribute a = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(key));
        // Second try without underscores, e.g. max_health looks up minecraft:maxhealth.
        if (a == null) {
            a = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(key.replace("_", "")));
        }
        return a;
    }

    static String snake(String name) {
        // Dots and dashes become underscores and camelCase is split, e.g. generic.maxHealth gives
        // generic_max_health.
        String s = name.trim().replace('.', '_').replace('-', '_');
        s = s.replaceAll("([a-z0-9])([A-Z])", "$1_$2");
        return s.toLowerCase(Locale.ROOT);
    }

    private static Enchantment enchantment(String raw) {
        String k = raw.trim().toLowerCase(Locale.ROOT);
        // A name with a colon keeps its own namespace and a bare name goes to minecraft; an
        // unparseable key goes straight to the legacy lookup on the upper-cased raw text.
        NamespacedKey key = k.contains(":") ? NamespacedKey.fromString(k) : NamespacedKey.minecraft(k);
        Enchantment e = key == null ? null : Registry.ENCHANTMENT.get(key);
        if (e == null) {
            @SuppressWarnings("deprecation")
            Enchantment legacy = Enchantment.getByName(raw.toUpperCase(Locale.ROOT));
            e = legacy;
        }
        return e;
    }

    static EquipmentSlot parseEquipmentSlot(String s) {
        // One slot for the equippable component; an unknown name returns null, so create leaves
        // the component alone.
        return switch (s.toLowerCase(Locale.ROOT)) {
            case "head", "helmet" -> EquipmentSlot.HEAD;
            case "chest", "chestplate" -> EquipmentSlot.CHEST;
            case "legs", "leggings" -> EquipmentSlot.LEGS;
            case "feet", "boots" -> EquipmentSlot.FEET;
            case "mainhand", "hand" -> EquipmentSlot.HAND;
            case "offhand", "off_hand" -> EquipmentSlot.OFF_HAND;
            case "body" -> EquipmentSlot.BODY;
            default -> null;
        };
    }

    static EquipmentSlotGroup parseSlotGroup(String s) {
        return switch (s.toLowerCase(Locale.ROOT)) {
            case "head", "helmet" -> EquipmentSlotGroup.HEAD;
            case "chest", "chestplate" -> EquipmentSlotGroup.CHEST;
            case "legs", "leggings" -> EquipmentSlotGroup.LEGS;
            case "feet", "boots" -> EquipmentSlotGroup.FEET;
            case "mainhand", "hand" -> EquipmentSlotGroup.MAINHAND;
            case "offhand", "off_hand" -> EquipmentSlotGroup.OFFHAND;
            case "armor" -> EquipmentSlotGroup.ARMOR;
            case "any" -> EquipmentSlotGroup.ANY;
            // Names outside the aliases go to the group's own name lookup; a null from it makes
            // applyAttributes log and skip that slot.
            default -> EquipmentSlotGroup.getByName(s.toLowerCase(Locale.ROOT));
        };
    }

    /** {@code #RRGGBB} or {@code r,g,b} (or a packed decimal). Null if unparseable. */
    static Color parseColor(String s) {
        String v = s.trim();
        try {
            if (v.startsWith("#")) {
                // #FF8800 is read as the hex value 0xFF8800.
                return Color.fromRGB(Integer.parseInt(v.substring(1), 16));
            }
            if (v.contains(",")) {
                // Only the first three parts are read; fewer parts throw and end in the null
                // result.
                String[] p = v.split(",");
                return Color.fromRGB(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
                        Integer.parseInt(p[2].trim()));
            }
            return Color.fromRGB(Integer.parseInt(v));
        } catch (Exception e) {
            return null;
        }
    }
}
