// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

/** A world that holds its blocks (air unless set) and its entities in memory. */
public final class World {

    private final String name;
    /** The data of every block that is not air; it carries the block's material. */
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** Stand-in storage behind Block: the block's data, plain air when nothing was set. */
    public BlockData dataAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), new BlockData.Plain(Material.AIR));
    }

    /** Stand-in storage behind Block. */
    public void store(int x, int y, int z, BlockData blockData) {
        if (blockData.getMaterial().isAir()) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), blockData);
    }

    public synchronized List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** Entities whose position lies in the box and that pass the filter. */
    public List<Entity> getNearbyEntities(BoundingBox box, Predicate<Entity> filter) {
        return getEntities().stream().filter(e -> box.contains(e.getLocation()) && filter.test(e)).toList();
    }

    /** Entities within the given distance of the location on each axis. */
    public List<Entity> getNearbyEntities(Location at, double dx, double dy, double dz) {
        return getNearbyEntities(new BoundingBox(at.getX() - dx, at.getY() - dy, at.getZ() - dz,
                at.getX() + dx, at.getY() + dy, at.getZ() + dz), e -> true);
    }

    /** Creates the entity, lets the callback set it up, then adds it to the world. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) {
        T e;
        try {
            e = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("entidade nao suportada: " + type, ex);
        }
        e.teleport(at);
        if (setup != null) setup.accept(e);
        synchronized (this) {
            entities.add(e);
        }
        return e;
    }

    public Item dropItem(Location at, ItemStack stack) {
        return spawn(at, Item.class, i -> i.setItemStack(stack));
    }

    public Item dropItemNaturally(Location at, ItemStack stack) {
        return dropItem(at, stack);
    }

    /** Stand-in side of Entity.remove. */
    public synchronized void forget(Entity e) {
        entities.remove(e);
    }

    /** No sound is played in this stand-in. */
    public void playSound(Location at, String sound, SoundCategory category, float volume, float pitch) {
    }
}
