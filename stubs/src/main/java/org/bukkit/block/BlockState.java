// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.Material;

/** A snapshot of a block's type. */
public record BlockState(Block block, Material type) {
    public Material getType() { return type; }
}
