// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit;

/** An RGB colour. */
public record Color(int asRGB) {

    public static Color fromRGB(int rgb) {
        if ((rgb & ~0xFFFFFF) != 0) throw new IllegalArgumentException("RGB fora de 0..0xFFFFFF: " + rgb);
        return new Color(rgb);
    }

    public static Color fromRGB(int r, int g, int b) {
        if ((r | g | b) < 0 || r > 255 || g > 255 || b > 255) throw new IllegalArgumentException("componente fora de 0..255");
        return new Color(r << 16 | g << 8 | b);
    }
}
