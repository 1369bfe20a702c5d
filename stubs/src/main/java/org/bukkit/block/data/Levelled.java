// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

/** Block data with a level, such as a light block's light level (0-15). */
public interface Levelled extends BlockData {

    int getLevel();

    void setLevel(int level);

    /** The stand-in's own levelled data. */
    final class Level implements Levelled {
        private final Material material;
        private int level;

        public Level(Material material, int level) {
            this.material = material;
            this.level = level;
        }

        public Material getMaterial() { return material; }
        public int getLevel() { return level; }

        public void setLevel(int level) {
            if (level < 0 || level > 15) throw new IllegalArgumentException("nivel fora de 0..15: " + level);
            this.level = level;
        }

        public BlockData clone() { return new Level(material, level); }
    }
}
