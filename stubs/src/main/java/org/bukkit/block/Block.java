// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;

/** One block position of a world; its type and data live in the world. */
public record Block(World world, int x, int y, int z) {

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return world.dataAt(x, y, z).getMaterial(); }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return new Chunk(world, x >> 4, z >> 4); }
    public BlockState getState() { return new BlockState(this, getType()); }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    /** A new light block is levelled at 15; other blocks have plain data. Physics is not simulated here. */
    public void setType(Material type, boolean applyPhysics) {
        world.store(x, y, z, type == Material.LIGHT ? new Levelled.Level(type, 15) : new BlockData.Plain(type));
    }

    public BlockData getBlockData() {
        return world.dataAt(x, y, z).clone();
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.store(x, y, z, data.clone());
    }
}
