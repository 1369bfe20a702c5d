package net.syvotro.infinityAssets.content;

/** An equipment (armor) model used by the equippable component. */
public record EquipmentDef(String namespace, String id, String layer1, String layer2) {
    /**
     * Formed as "namespace:id", matching CustomItem and FontImage ids.
     */
    public String namespacedId() {
        return namespace + ":" + id;
    }
}
