// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

/** A 16x16 column of a world. */
public record Chunk(World world, int x, int z) {

    public Entity[] getEntities() {
        List<Entity> in = world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z).toList();
        return in.toArray(new Entity[0]);
    }
}
