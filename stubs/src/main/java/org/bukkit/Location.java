// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit;

import org.bukkit.block.Block;

/** A mutable position in a world; add changes this location and returns it. */
public final class Location implements Cloneable {

    private final World world;
    private double x, y, z;
    private float yaw;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
    public float getYaw() { return yaw; }
    public void setYaw(float yaw) { this.yaw = yaw; }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return world.getName() + "(" + x + ", " + y + ", " + z + ", yaw " + yaw + ")";
    }
}
