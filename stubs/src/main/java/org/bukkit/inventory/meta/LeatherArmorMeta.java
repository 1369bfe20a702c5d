// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

/** Meta of a leather armour piece, which can be dyed. */
public class LeatherArmorMeta extends ItemMeta implements Damageable {

    private Color color;

    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }

    @Override
    public String getAsString() {
        String s = super.getAsString();
        return color == null ? s : s.substring(0, s.length() - 1) + ",minecraft:dyed_color=" + color.asRGB() + "]";
    }
}
