// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

/** The state of a block beyond its type. */
public interface BlockData {

    Material getMaterial();

    BlockData clone();

    /** Data with nothing beyond the material. */
    record Plain(Material getMaterial) implements BlockData {
        public BlockData clone() { return this; }
    }
}
