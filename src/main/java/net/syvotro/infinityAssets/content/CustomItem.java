package net.syvotro.infinityAssets.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A single custom item definition.
 */
public final class CustomItem {

    /**
     * The two parts joined by namespacedId() form the key used for the PDC id and the default item
     * model.
     */
    public final String namespace;
    public final String id;
    public final ConfigurationSection section;

    public String displayName;
    public List<String> lore = new ArrayList<>();
    public String permission;
    public Material material;

    public boolean generate;
    public List<String> textures = new ArrayList<>();

    /** Explicit model path. */
    public String modelPath;

    /** CustomModelData value. */
    public Integer modelId;

    /** #RRGGBB, r,g,b or decimal color for leather items. */
    public String color;

    public String parent;

    /**
     * LinkedHashMap keeps entries in config order.
     */
    public final Map<String, String> stateModels = new LinkedHashMap<>();
    /** Layer textures, in order. */
    public final Map<String, String> layerTextures = new LinkedHashMap<>();

    /** Item model key; the namespaced id is used when not set. */
    public String itemModel;

    /** Custom max durability and starting durability. 0 means not set by the config. */
    public int maxCustomDurability;
    /**
     * Creation sets damage to maxCustomDurability minus this, floored at 0. For example, 100 and
     * 80 give damage 20.
     */
    public int startDurability;
    /**
     * Defaults to true when the config leaves it out.
     */
    public boolean disappearWhenBroken = true;

    /** Equipment asset id for the equippable component. */
    public String equipmentId;

    /** Slot the item is equipped in. */
    public String equipmentSlot;
    public String legacyCustomArmor;

    /** {@code slot -> attribute -> amount} as written in the config. */
    public final Map<String, Map<String, Double>> attributeModifiers = new LinkedHashMap<>();

    /** {@code enchant} or {@code enchant:level} strings exactly as written in the config. */
    public final List<String> enchants = new ArrayList<>();

    /** Item flag names as written in the config. */
    public final List<String> itemFlags = new ArrayList<>();
    /**
     * Creation clamps this to 1-99. It is ignored when maxCustomDurability is above 0.
     */
    public Integer maxStackSize;

    public boolean unbreakable;
    public boolean glint;
    public boolean hat;

    /** Furniture settings of the item. */
    public FurnitureSettings furniture;

    public String resolvedModel;

    public CustomItem(String namespace, String id, ConfigurationSection section) {
        this.namespace = namespace;
        this.id = id;
        this.section = section;
    }

    /**
     * Formed as "namespace:id", which NamespacedKey.fromString can parse when both parts are valid
     * key text.
     */
    public String namespacedId() {
        return namespace + ":" + id;
    }

    /**
     * The {@code furniture:} section of an item.
     */
    public static final class FurnitureSettings {
        /**
         * The defaults describe a solid 1x1x1 piece that is placed on floors only and uses wood
         * sounds.
         */
        public boolean solid = true;
        public boolean fixedRotation;

        public boolean floor = true;
        public boolean walls;
        public boolean ceiling;

        /** Placed size in blocks. */
        public int width = 1;
        public int height = 1;
        public int length = 1;

        /** Offsets in blocks. */
        public double heightOffset;
        public double widthOffset;
        public double lengthOffset;

        /** Emitted light level 0-15 (0 = none). */
        public int lightLevel;

        public String placeSound = "block.wood.place";
        public String breakSound = "block.wood.break";

        /** Entity type used for the furniture. */
        public String entity = "armor_stand";

        public boolean dropWhenMined = true;
        public String placePermission;
        public String breakPermission;
    }
}
