// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.entity;

/** An invisible box that players can hit or click. */
public class Interaction extends Entity {

    private float width = 1, height = 1;

    public void setInteractionWidth(float w) { width = w; }
    public void setInteractionHeight(float h) { height = h; }
}
