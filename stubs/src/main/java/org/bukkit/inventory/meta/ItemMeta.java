// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.EquippableComponent;
import org.bukkit.persistence.PersistentDataContainer;

/** The components of an item beyond material and amount. Every item's meta can take damage. */
public abstract class ItemMeta implements Cloneable {

    /** The meta of items that have no more specific kind. */
    static final class Plain extends ItemMeta implements Damageable {
    }


    private String itemName;
    private List<String> lore;
    private NamespacedKey itemModel;
    private Integer customModelData, maxStackSize, maxDamage;
    private int damage;
    private boolean unbreakable;
    private Boolean glint;
    private EquippableComponent equippable;
    private Map<Attribute, List<AttributeModifier>> attributes = new LinkedHashMap<>();
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = new LinkedHashSet<>();
    private PersistentDataContainer data = new PersistentDataContainer();
    private String customData;

    /** The meta a fresh stack of the material has; null for air. */
    public static ItemMeta forMaterial(Material m) {
        return m.isAir() ? null : m.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new Plain();
    }

    public String getItemName() { return itemName; }
    public void setItemName(String name) { itemName = name; }
    /**
     * Hands out the stored list itself, so changing it changes this meta, unlike Bukkit, which
     * returns a copy.
     */
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public NamespacedKey getItemModel() { return itemModel; }
    public void setItemModel(NamespacedKey model) { itemModel = model; }
    public Integer getCustomModelData() { return customModelData; }
    public void setCustomModelData(Integer data) { customModelData = data; }
    public Integer getMaxStackSize() { return maxStackSize; }

    public void setMaxStackSize(Integer max) {
        if (max != null && (max < 1 || max > 99)) throw new IllegalArgumentException("max_stack_size fora de 1..99: " + max);
        maxStackSize = max;
    }

    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    public void setEnchantmentGlintOverride(Boolean glint) { this.glint = glint; }
    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }
    public Integer getMaxDamage() { return maxDamage; }
    public void setMaxDamage(Integer max) { maxDamage = max; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** A copy of the equippable component, or a new one (worn on the head) when none is set. */
    public EquippableComponent getEquippable() {
        return equippable == null ? new EquippableComponent() : equippable.clone();
    }

    public void setEquippable(EquippableComponent component) {
        equippable = component == null ? null : component.clone();
    }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        List<AttributeModifier> list = attributes.computeIfAbsent(attribute, a -> new ArrayList<>());
        if (list.stream().anyMatch(m -> m.getKey().equals(modifier.getKey()))) {
            throw new IllegalArgumentException("modificador ja aplicado: " + modifier.getKey());
        }
        return list.add(modifier);
    }

    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        // Returns the live list, or an empty one when the attribute has none, unlike Bukkit, which
        // hands back a read-only copy and gives null when the item has no modifiers at all.
        return attributes.getOrDefault(attribute, List.of());
    }

    /** Above the enchantment's normal maximum only when ignoreLevelRestriction is set (levels are not capped here). */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The flag is ignored and any level is stored, unlike Bukkit, which stores nothing and
        // returns false for a level outside the enchantment's range unless the flag is set.
        return !Integer.valueOf(level).equals(enchants.put(ench, level));
    }

    public int getEnchantLevel(Enchantment ench) { return enchants.getOrDefault(ench, 0); }
    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }
    public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }

    /** Stand-in side: raw SNBT entries put into custom_data, as other plug-ins' items carry them. */
    public void setCustomData(String snbt) { customData = snbt; }

    /** The item's components as SNBT. */
    public String getAsString() {
        List<String> c = new ArrayList<>();
        put(c, "item_name", itemName == null ? null : quote(itemName));
        put(c, "lore", lore == null ? null : lore.stream().map(ItemMeta::quote).collect(Collectors.joining(",", "[", "]")));
        put(c, "item_model", itemModel == null ? null : quote(itemModel.toString()));
        put(c, "custom_model_data", customModelData);
        put(c, "max_stack_size", maxStackSize);
        put(c, "max_damage", maxDamage);
        put(c, "damage", damage == 0 ? null : damage);
        put(c, "unbreakable", unbreakable ? "{}" : null);
        put(c, "enchantment_glint_override", glint);
        put(c, "equippable", equippable);
        put(c, "attribute_modifiers", attributes.isEmpty() ? null : attributes.entrySet().stream()
                .flatMap(e -> e.getValue().stream().map(m -> "{type:\"" + e.getKey().getKey() + "\",id:\"" + m.getKey()
                        + "\",amount:" + m.getAmount() + ",slot:\"" + m.getSlotGroup() + "\"}"))
                .collect(Collectors.joining(",", "[", "]")));
        put(c, "enchantments", enchants.isEmpty() ? null : enchants.entrySet().stream()
                .map(e -> "\"" + e.getKey().getKey() + "\":" + e.getValue()).collect(Collectors.joining(",", "{", "}")));
        put(c, "hidden_flags", flags.isEmpty() ? null : flags);
        String pdc = data.toString().equals("{}") ? null : "PublicBukkitValues:" + data;
        put(c, "custom_data", pdc == null && customData == null ? null
                : "{" + (pdc == null ? "" : pdc) + (pdc != null && customData != null ? "," : "") + (customData == null ? "" : customData) + "}");
        return "[" + String.join(",", c) + "]";
    }

    private static void put(List<String> out, String component, Object value) {
        if (value != null) out.add("minecraft:" + component + "=" + value);
    }

    private static String quote(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.equippable = equippable == null ? null : equippable.clone();
            m.attributes = new LinkedHashMap<>();
            attributes.forEach((a, l) -> m.attributes.put(a, new ArrayList<>(l)));
            m.enchants = new LinkedHashMap<>(enchants);
            m.flags = new LinkedHashSet<>(flags);
            m.data = data.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
