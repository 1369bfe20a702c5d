// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.block.Block;

/** An axis-aligned box. */
public record BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

    /** The whole cube of the block. */
    public static BoundingBox of(Block block) {
        return new BoundingBox(block.getX(), block.getY(), block.getZ(),
                block.getX() + 1, block.getY() + 1, block.getZ() + 1);
    }

    public boolean contains(Location l) {
        return l.getX() >= minX && l.getX() <= maxX && l.getY() >= minY && l.getY() <= maxY
                && l.getZ() >= minZ && l.getZ() <= maxZ;
    }
}
