/*
 * Places and removes furniture made of an ItemDisplay that shows one copy of the held custom item,
 * plus a hitbox. The hitbox is either barrier blocks (solid) or one Interaction entity
 * (non-solid). onPlace checks permission, the mount face, the chunk limit, other plugins'
 * BlockPlaceEvent vetoes and the footprint before it spawns anything. It then stores the cells it
 * changed as "world,x,y,z" keys joined by ';' on the display, and links display and Interaction by
 * each other's UUID. A left-click on a barrier is re-fired as a BlockBreakEvent, which
 * onCreativeBreak handles. Damage to a linked Interaction is handled by onInteractionHit, and both
 * paths end in breakFurniture.
 */
package net.syvotro.infinityAssets.behaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.syvotro.infinityAssets.content.CustomItem;
import net.syvotro.infinityAssets.item.ItemFactory;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.ItemDisplay.ItemDisplayTransform;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Furniture: the {@link ItemDisplay} carries the model item, and either
 * barrier blocks (solid) or an {@link Interaction} entity (non-solid) act as
 * the hitbox used for breaking.
 */
public final class FurnitureManager implements Listener {

    /**
     * Holds the item's namespaced id. Its presence marks a display as furniture for countInChunk,
     * and breakFurniture reads it before looking up the settings.
     */
    private static final NamespacedKey FURNITURE = new NamespacedKey("infinityassets", "furniture");
    /**
     * Holds the ';'-joined cell keys that onPlace changed (barriers, or the light block).
     * findByBlock and breakFurniture split this value to find and clear those cells.
     */
    private static final NamespacedKey BLOCKS = new NamespacedKey("infinityassets", "furniture_blocks");
    /**
     * Holds a UUID string on both the display and the Interaction, each pointing at the other.
     */
    private static final NamespacedKey LINK = new NamespacedKey("infinityassets", "furniture_link");
    /** Legacy single-block key, still honoured when breaking. */
    private static final NamespacedKey LEGACY_LOC = new NamespacedKey("infinityassets", "furniture_loc");

    private final ItemFactory factory;
    /**
     * A value of zero or below turns the chunk limit off, because the check in onPlace also
     * requires maxPerChunk > 0.
     */
    private final int maxPerChunk;

    public FurnitureManager(ItemFactory factory, int maxPerChunk) {
        this.factory = factory;
        this.maxPerChunk = maxPerChunk;
    }

    // ---------- placing ----------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(PlayerInteractEvent e) {
        // Bukkit fires this event once per hand, so only the main-hand right-click on a block is
        // handled.
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK || e.getHand() != EquipmentSlot.HAND) return;
        ItemStack hand = e.getItem();
        CustomItem item = factory.itemOf(hand);
        if (item == null || item.furniture == null) return;

        // Cancelled as soon as the item is known to be furniture, so a refused placement
        // (permission, face, limit, veto) never falls through to vanilla use of the item.
        e.setCancelled(true);
        Player p = e.getPlayer();
        CustomItem.FurnitureSettings f = item.furniture;

        if (f.placePermission != null && !p.hasPermission(f.placePermission)) {
            p.sendMessage(ChatColor.RED + "Voce nao tem permissao para colocar este movel.");
            return;
        }

        Block clicked = e.getClickedBlock();
        BlockFace face = e.getBlockFace();
        if (clicked == null) return;

        // The clicked face picks which mount the settings must allow: the top face is floor, the
        // bottom face is ceiling, and any side face is wall.
        boolean allowed = switch (face) {
            case UP -> f.floor;
            case DOWN -> f.ceiling;
            default -> f.walls;
        };
        if (!allowed) return;

        // A non-solid, replaceable clicked block such as tall grass becomes the origin itself. Any
        // other block uses the neighbouring cell on the clicked face.
        Block origin = (!clicked.getType().isSolid() && replaceable(clicked))
                ? clicked : clicked.getRelative(face);

        // Counts tagged displays already in the origin's chunk. For example, with a limit of 10
        // and 10 present, placement is refused.
        if (countInChunk(origin.getChunk()) >= maxPerChunk && maxPerChunk > 0) {
            p.sendMessage(ChatColor.RED + "Limite de moveis neste chunk atingido.");
            return;
        }

        // Yaw: on floor or ceiling follow the player's facing in 45 or 90
        // degree steps; on walls align to the clicked face.
        float yaw;
        if (face == BlockFace.UP || face == BlockFace.DOWN) {
            float step = f.fixedRotation ? 90f : 45f;
            // Snaps the yaw opposite the player's facing to the nearest step. Player yaw 100 with
            // a 45 step gives (100+180)/45 = 6.22, which rounds to 6, so 270. A player yaw of 179
            // gives 359/45 = 7.98, which rounds to 8, so 360. hitboxBlocks folds that back to the
            // same rotation as 0.
            yaw = Math.round((p.getLocation().getYaw() + 180f) / step) * step;
        } else {
            // Bukkit yaw 0 is south, 90 west, 180 north and 270 east, so a piece on a north face
            // gets yaw 180 and looks north, away from the wall.
            yaw = switch (face) {
                case NORTH -> 180f;
                case SOUTH -> 0f;
                case WEST -> 90f;
                default -> 270f; // EAST
            };
        }

        // Built before the place event; the origin block is offered to other plugins first, and
        // each solid hitbox cell below.
        List<Block> hitbox = hitboxBlocks(origin, f, yaw, face == BlockFace.DOWN);

        // Let other plugins cancel the placement at the origin block.
        BlockState previous = origin.getState();
        // The state is taken before anything changes, so listeners see the original block.
        // canBuild is passed as true, so only a listener that cancels or clears it vetoes.
        BlockPlaceEvent check = new BlockPlaceEvent(origin, previous, clicked, hand, p, true, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(check);
        if (check.isCancelled() || !check.canBuild()) return;

        // Any blocked cell, living entity or vetoed cell inside the footprint aborts the whole
        // placement. Nothing has been spawned yet and the held item is not consumed.
        if (f.solid) {
            for (Block b : hitbox) {
                if (!replaceable(b)) return; // something in the way
                // The whole cell, since an air or grass cell has an empty collision box.
                if (!b.getWorld().getNearbyEntities(BoundingBox.of(b), en -> en instanceof LivingEntity).isEmpty()) {
                    return;
                }
                // Each footprint cell gets its own place event, so a region protection covering
                // only part of the piece still vetoes the whole placement.
                BlockPlaceEvent cell = new BlockPlaceEvent(b, b.getState(), clicked, hand, p, true, EquipmentSlot.HAND);
                Bukkit.getPluginManager().callEvent(cell);
                if (cell.isCancelled() || !cell.canBuild()) return;
            }
        } else if (!replaceable(origin)) {
            return;
        }

        // Spawn the display entity.
        Location loc = origin.getLocation().add(0.5, face == BlockFace.DOWN ? 1.0 : 0.0, 0.5);
        loc.setYaw(yaw);

        // Clone with amount 1 so the display holds one item whatever the stack size;
        // breakFurniture later drops exactly this stack.
        ItemStack displayed = hand.clone();
        displayed.setAmount(1);
        ItemDisplay display = origin.getWorld().spawn(loc, ItemDisplay.class, d -> {
            d.setItemStack(displayed);
            d.setPersistent(true);
            // item_frame gives FIXED, item_display gives the configured transform via
            // parseTransform, and any other entity value gives HEAD.
            ItemDisplayTransform transform = switch (f.entity.toLowerCase(Locale.ROOT)) {
                case "item_frame" -> ItemDisplayTransform.FIXED;
                case "item_display" -> parseTransform(item);
                default -> ItemDisplayTransform.HEAD;
            };
            d.setItemDisplayTransform(transform);
            // Raise the model to sit on the floor (or hang from the ceiling).
            Transformation t = d.getTransformation();
            // Floor and wall pieces are lifted 0.5 from the cell bottom; ceiling pieces are
            // lowered 0.5 from the cell top.
            float yOffset = face == BlockFace.DOWN ? -0.5f : 0.5f;
            Vector3f translation = new Vector3f(0f, yOffset, 0f);
            // FIXED gets an extra half turn around Y. The left rotation is replaced, while the
            // scale and right rotation the entity already had are kept.
            Quaternionf leftRot = (transform == ItemDisplayTransform.FIXED)
                    ? new Quaternionf().rotateY((float) Math.PI) : new Quaternionf();
            d.setTransformation(new Transformation(translation, leftRot,
                    t.getScale(), t.getRightRotation()));
            if (f.lightLevel > 0) {
                d.setBrightness(new Display.Brightness(f.lightLevel, f.lightLevel));
            }
            PersistentDataContainer pdc = d.getPersistentDataContainer();
            // Bukkit runs this consumer before the entity is added to the world, so the tag is
            // already present when other code first sees the display.
            pdc.set(FURNITURE, PersistentDataType.STRING, item.namespacedId());
        });

        // Hitbox: barriers (solid) or a single Interaction (non-solid).
        List<String> keys = new ArrayList<>();
        if (f.solid) {
            for (Block b : hitbox) {
                // Physics is off so neighbouring blocks get no update while the barriers go in.
                b.setType(Material.BARRIER, false);
                keys.add(key(b));
            }
        } else {
            Interaction hit = origin.getWorld().spawn(origin.getLocation().add(0.5, 0, 0.5),
                    Interaction.class, i -> {
                        // The Interaction box is square in plan, so it takes the larger of width
                        // and length. For example, width 1 and length 3 gives a 3-wide box. The
                        // height offset is not applied here.
                        i.setInteractionWidth(Math.max(f.width, f.length));
                        i.setInteractionHeight(f.height);
                        i.setPersistent(true);
                        i.getPersistentDataContainer().set(LINK, PersistentDataType.STRING,
                                display.getUniqueId().toString());
                    });
            // The display already exists at this point, so both links can be written right away.
            display.getPersistentDataContainer().set(LINK, PersistentDataType.STRING,
                    hit.getUniqueId().toString());
            // Light-source block (invisible light emitter).
            if (f.lightLevel > 0 && origin.getType().isAir()) {
                origin.setType(Material.LIGHT, false);
                if (origin.getBlockData() instanceof Levelled levelled) {
                    // The level is capped at 15, the highest light level.
                    levelled.setLevel(Math.min(15, f.lightLevel));
                    origin.setBlockData(levelled, false);
                }
                keys.add(key(origin));
            }
        }
        // Always written, as an empty string when no cell was changed, which findByBlock and
        // breakFurniture treat as no cells.
        display.getPersistentDataContainer().set(BLOCKS, PersistentDataType.STRING, String.join(";", keys));

        playSound(loc, f.placeSound);
        // The held stack is reduced only after everything has spawned, and creative players keep
        // their stack.
        if (p.getGameMode() != GameMode.CREATIVE) {
            hand.setAmount(hand.getAmount() - 1);
        }
        p.swingMainHand();
    }

    private static ItemDisplayTransform parseTransform(CustomItem item) {
        // The name is upper-cased before valueOf, so "gui" yields GUI. A missing or unknown name
        // falls back to FIXED.
        String t = item.section.getString("behaviours.furniture.display_transformation.transform", "FIXED");
        try {
            return ItemDisplayTransform.valueOf(t.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return ItemDisplayTransform.FIXED;
        }
    }

    private static List<Block> hitboxBlocks(Block origin, CustomItem.FurnitureSettings f, float yaw, boolean ceiling) {
        List<Block> out = new ArrayList<>();
        // Offset from the origin rotated so width/length follow the yaw (in 90 degree steps).
        int rot = Math.floorMod(Math.round(yaw / 90f), 4);
        // Width is centred on the origin. Width 3 gives halfW 1 and columns -1..1. Width 2 gives
        // halfW 0 and columns 0..1, so an even width adds its extra column on the positive side.
        // Length always runs 0..length-1 from the origin.
        int halfW = (f.width - 1) / 2;
        for (int y = 0; y < f.height; y++) {
            for (int w = -halfW; w < f.width - halfW; w++) {
                for (int l = 0; l < f.length; l++) {
                    int dx, dz;
                    switch (rot) {
                        // Each case rotates the (w, l) offset a quarter turn further. For example,
                        // at rot 1 the length runs toward -x and the width along +z. The list
                        // holds width*length*height cells.
                        case 1 -> { dx = -l; dz = w; }
                        case 2 -> { dx = -w; dz = -l; }
                        case 3 -> { dx = l; dz = -w; }
                        default -> { dx = w; dz = l; }
                    }
                    // Ceiling pieces grow downward; the rest grows upward from the height offset.
                    out.add(origin.getRelative(dx, ceiling ? -y : y + (int) Math.round(f.heightOffset), dz));
                }
            }
        }
        return out;
    }

    private static boolean replaceable(Block b) {
        Material m = b.getType();
        // LIGHT counts as replaceable, so a cell holding an invisible light block can be built
        // over.
        return m.isAir() || m == Material.WATER || m == Material.LAVA
                || m == Material.SHORT_GRASS || m == Material.TALL_GRASS
                || m == Material.SNOW || m == Material.FERN || m == Material.DEAD_BUSH
                || m == Material.LIGHT;
    }

    private int countInChunk(Chunk chunk) {
        int n = 0;
        // Only ItemDisplays carrying the furniture tag are counted; Interactions and untagged
        // displays are not.
        for (Entity en : chunk.getEntities()) {
            if (en instanceof ItemDisplay && en.getPersistentDataContainer()
                    .has(FURNITURE, PersistentDataType.STRING)) {
                n++;
            }
        }
        return n;
    }

    // ---------- breaking ----------

    @EventHandler(ignoreCancelled = true)
    public void onBarrierHit(PlayerInteractEvent e) {
        // Left-click on a barrier is the break path outside creative. Barriers that belong to no
        // furniture are left untouched. The break is offered to other plugins as a break of the
        // barrier, which onCreativeBreak then carries out unless it is cancelled.
        if (e.getAction() != Action.LEFT_CLICK_BLOCK || e.getClickedBlock() == null) return;
        Block b = e.getClickedBlock();
        if (b.getType() != Material.BARRIER) return;
        ItemDisplay d = findByBlock(b);
        if (d != null) {
            e.setCancelled(true);
            // The interact event is cancelled; the break is fired only when the barrier belongs to
            // a recorded piece.
            Bukkit.getPluginManager().callEvent(new BlockBreakEvent(b, e.getPlayer()));
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCreativeBreak(BlockBreakEvent e) {
        // Creative breaks the barrier at once, and onBarrierHit's left-click arrives here too;
        // HIGH, like onPlace, so protection plugins cancel first. The event is cancelled so
        // breakFurniture clears the whole hitbox instead of one block.
        if (e.getBlock().getType() != Material.BARRIER) return;
        ItemDisplay d = findByBlock(e.getBlock());
        if (d != null) {
            e.setCancelled(true);
            // The piece is removed by breakFurniture, which also handles the break-permission
            // check and the drop.
            breakFurniture(d, e.getPlayer());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteractionHit(EntityDamageByEntityEvent e) {
        // Reacts only when a player damages an Interaction that carries a link.
        if (!(e.getEntity() instanceof Interaction i) || !(e.getDamager() instanceof Player p)) return;
        String link = i.getPersistentDataContainer().get(LINK, PersistentDataType.STRING);
        if (link == null) return;
        e.setCancelled(true);
        // Offered to other plugins as a break of the block the Interaction stands in.
        BlockBreakEvent check = new BlockBreakEvent(i.getLocation().getBlock(), p);
        Bukkit.getPluginManager().callEvent(check);
        if (check.isCancelled()) return;
        // Bukkit.getEntity returns null when the display is not loaded. If no display is found,
        // only the Interaction itself is removed.
        UUID id = UUID.fromString(link);
        Entity en = Bukkit.getEntity(id);
        if (en instanceof ItemDisplay d) {
            breakFurniture(d, p);
        } else {
            i.remove();
        }
    }

    private void breakFurniture(ItemDisplay d, Player p) {
        String id = d.getPersistentDataContainer().get(FURNITURE, PersistentDataType.STRING);
        // When the tag is missing or the item is no longer known, f stays null. The piece then
        // breaks with no permission check, drops its item outside creative, and plays the wood
        // break sound.
        CustomItem item = id == null ? null : factory.itemOf(d.getItemStack());
        CustomItem.FurnitureSettings f = item == null ? null : item.furniture;

        if (f != null && f.breakPermission != null && !p.hasPermission(f.breakPermission)) {
            p.sendMessage(ChatColor.RED + "Voce nao tem permissao para quebrar este movel.");
            return;
        }

        String blocks = d.getPersistentDataContainer().get(BLOCKS, PersistentDataType.STRING);
        String legacy = d.getPersistentDataContainer().get(LEGACY_LOC, PersistentDataType.STRING);
        // Legacy pieces store one extra cell key, which is appended so both kinds of cell are
        // cleared in one pass.
        if (legacy != null) blocks = (blocks == null || blocks.isEmpty()) ? legacy : blocks + ";" + legacy;
        if (blocks != null && !blocks.isEmpty()) {
            for (String k : blocks.split(";")) {
                Block b = fromKey(k);
                // Only barrier or light cells are cleared, so a recorded cell that now holds
                // another block is left alone.
                if (b != null && (b.getType() == Material.BARRIER || b.getType() == Material.LIGHT)) {
                    b.setType(Material.AIR, false);
                }
            }
        }
        String link = d.getPersistentDataContainer().get(LINK, PersistentDataType.STRING);
        if (link != null) {
            // The linked Interaction, if loaded, goes too, so no hitbox outlives its display.
            Entity hit = Bukkit.getEntity(UUID.fromString(link));
            if (hit != null) hit.remove();
        }

        Location loc = d.getLocation();
        if (p.getGameMode() != GameMode.CREATIVE && (f == null || f.dropWhenMined)) {
            ItemStack drop = d.getItemStack();
            if (drop != null && !drop.getType().isAir()) {
                loc.getWorld().dropItemNaturally(loc, drop);
            }
        }
        playSound(loc, f == null ? "block.wood.break" : f.breakSound);
        d.remove();
    }

    private ItemDisplay findByBlock(Block b) {
        String k = key(b);
        // Searches a box reaching 4 blocks from the cell centre on each axis. A display is found
        // only if it lies within that range of the hit cell.
        for (Entity en : b.getWorld().getNearbyEntities(b.getLocation().add(0.5, 0.5, 0.5), 4, 4, 4)) {
            if (en instanceof ItemDisplay d) {
                // Legacy single-block attribute.
                String legacy = d.getPersistentDataContainer().get(LEGACY_LOC, PersistentDataType.STRING);
                if (k.equals(legacy)) return d;
                String blocks = d.getPersistentDataContainer().get(BLOCKS, PersistentDataType.STRING);
                if (blocks == null) continue;
                for (String s : blocks.split(";")) {
                    if (s.equals(k)) return d;
                }
            }
        }
        return null;
    }

    private static String key(Block b) {
        // Produces keys such as "world,10,64,-3". fromKey reverses this format.
        return b.getWorld().getName() + "," + b.getX() + "," + b.getY() + "," + b.getZ();
    }

    private static Block fromKey(String k) {
        // A key without exactly four parts, or one naming an unloaded world, yields null. A
        // non-numeric coordinate makes Integer.parseInt throw.
        String[] parts = k.split(",");
        if (parts.length != 4) return null;
        World w = Bukkit.getWorld(parts[0]);
        return w == null ? null : w.getBlockAt(
                Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }

    private static void playSound(Location loc, String name) {
        if (name == null || name.isBlank()) return;
        // Names without a namespace get "minecraft:", so "block.wood.break" plays
        // "minecraft:block.wood.break". A null or blank name plays nothing.
        loc.getWorld().playSound(loc, name.contains(":") ? name : "minecraft:" + name,
                SoundCategory.BLOCKS, 1f, 1f);
    }

}
