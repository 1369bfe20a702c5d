// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit;

import java.util.Locale;

/**
 * The materials that the plug-in, its default contents and its tests name. The second argument
 * says whether it has an item form ("i") and whether it is a solid block ("s").
 */
public enum Material implements Keyed {
    AIR(64, ""), STONE(64, "is"), BARRIER(64, "is"), CHEST(64, "is"), LIGHT(64, "i"), WATER(64, ""),
    LAVA(64, ""), SHORT_GRASS(64, "i"), TALL_GRASS(64, "i"), SNOW(64, "i"), FERN(64, "i"), DEAD_BUSH(64, "i"),
    ARROW(64, "i"), PAPER(64, "i"), STICK(64, "i"), DIAMOND(64, "i"), NETHERITE_UPGRADE_SMITHING_TEMPLATE(64, "i"),
    LEATHER_HELMET(1, "i"), LEATHER_CHESTPLATE(1, "i"), LEATHER_LEGGINGS(1, "i"), LEATHER_BOOTS(1, "i"),
    DIAMOND_SWORD(1, "i"), BOW(1, "i"), CROSSBOW(1, "i"), SHIELD(1, "i"), FISHING_ROD(1, "i");

    private final int maxStackSize;
    private final String kind;

    Material(int maxStackSize, String kind) {
        this.maxStackSize = maxStackSize;
        this.kind = kind;
    }

    /** Accepts "diamond", "DIAMOND" or "minecraft:diamond"; null for an unknown name. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getMaxStackSize() { return maxStackSize; }
    public boolean isItem() { return kind.contains("i"); }
    public boolean isSolid() { return kind.contains("s"); }
    public boolean isAir() { return this == AIR; }
    /** This stand-in holds no legacy materials. */
    public boolean isLegacy() { return false; }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
