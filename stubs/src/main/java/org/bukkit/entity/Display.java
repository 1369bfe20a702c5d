// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** An entity that only shows something. */
public class Display extends Entity {

    /** Block and sky light levels (0-15) the display is drawn with. */
    public record Brightness(int getBlockLight, int getSkyLight) {}

    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(),
            new Vector3f(1, 1, 1), new Quaternionf());
    private Brightness brightness;

    public Transformation getTransformation() { return transformation; }
    public void setTransformation(Transformation t) { transformation = t; }
    public void setBrightness(Brightness b) { brightness = b; }
}
