/*
 * Holds one font image's settings as loaded: the source path, scale, vertical position, permission
 * and GUI/command visibility are fixed at construction, while the glyph is filled in later and
 * stays '\0' until then.
 */
package net.syvotro.infinityAssets.content;

/** A font-image (GUI image) definition. */
public final class FontImage {
    public final String namespace;
    public final String id;
    public final String path;
    public final int scaleRatio;
    public final int yPosition;
    public final String permission;
    public final boolean showInGui;
    public final boolean suggestInCommand;

    /** Glyph char of the image; '\0' while unassigned. */
    public char glyph;

    public FontImage(String namespace, String id, String path, int scaleRatio, int yPosition,
                     String permission, boolean showInGui, boolean suggestInCommand) {
        this.namespace = namespace;
        this.id = id;
        this.path = path;
        this.scaleRatio = scaleRatio;
        this.yPosition = yPosition;
        this.permission = permission;
        this.showInGui = showInGui;
        this.suggestInCommand = suggestInCommand;
    }

    /**
     * Namespace and id joined by a colon, e.g. pack and heart give pack:heart.
     */
    public String namespacedId() {
        return namespace + ":" + id;
    }
}
