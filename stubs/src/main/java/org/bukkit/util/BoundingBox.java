// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.util;

import org.bukkit.Location;

/** An axis-aligned box. */
public record BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

    public boolean contains(Location l) {
        return l.getX() >= minX && l.getX() <= maxX && l.getY() >= minY && l.getY() <= maxY
                && l.getZ() >= minZ && l.getZ() <= maxZ;
    }
}
