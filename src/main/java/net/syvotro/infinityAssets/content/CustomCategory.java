/*
 * Loaded category whose items list holds item refs; namespacedId joins namespace and id.
 */
package net.syvotro.infinityAssets.content;

import java.util.List;

public record CustomCategory(String namespace, String id, String name, String icon,
                             String permission, List<String> items) {

    public String namespacedId() {
        return namespace + ":" + id;
    }
}
