// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A display entity's transformation, on JOML. */
public record Transformation(Vector3f getTranslation, Quaternionf getLeftRotation, Vector3f getScale,
                             Quaternionf getRightRotation) {
}
