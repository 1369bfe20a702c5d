package net.syvotro.infinityAssets.pack;

import com.google.gson.JsonObject;

import java.util.function.Function;

import org.bukkit.Material;

/**
 * Builds the {@code assets/minecraft/items/<material>.json} item definitions, including the
 * state-dependent models for bows, crossbows, shields and fishing rods.
 */
final class ItemDefinitions {

    private ItemDefinitions() {
    }

    /**
     * The definition for one material. {@code state} maps a state suffix ({@code _blocking},
     * {@code _charged}, {@code _0}…) to its model id, or {@code null} when that state has no model.
     */
    static JsonObject build(Material material, String model, Function<String, String> state) {
        JsonObject base = plain(model);
        // Any material besides these four gets the plain model.
        JsonObject root = switch (material) {
            case BOW -> bow(base, state);
            case CROSSBOW -> crossbow(base, state);
            case SHIELD ->
                    simpleCondition("minecraft:using_item", state.apply("_blocking"), base);
            case FISHING_ROD ->
                    simpleCondition("minecraft:fishing_rod/cast", state.apply("_cast"), base);
            default -> base;
        };
        // The whole tree goes under the top-level "model" key of the item definition.
        return Json.obj("model", root);
    }

    static JsonObject plain(String model) {
        return Json.obj("type", "minecraft:model", "model", model);
    }

    /** Uses {@code onTrue} while the boolean property holds; returns {@code base} when there is no such model. */
    private static JsonObject simpleCondition(String property, String onTrue, JsonObject base) {
        if (onTrue == null) return base;
        return Json.obj(
                "type", "minecraft:condition",
                "property", property,
                "on_false", base,
                "on_true", plain(onTrue));
    }

    /**
     * {@code range_dispatch} over the pull progress using the {@code _0}, {@code _1} and {@code _2}
     * models; missing later stages reuse the previous one. Returns null without a {@code _0} model.
     */
    private static JsonObject pulling(String property, Double scale, double t1, double t2,
                                      Function<String, String> state) {
        String m0 = state.apply("_0");
        if (m0 == null) return null;
        String m1 = state.apply("_1");
        // Missing stages reuse the earlier one. If only _0 exists, all three stages use _0.
        if (m1 == null) m1 = m0;
        String m2 = state.apply("_2");
        if (m2 == null) m2 = m1;

        // Below t1 the fallback _0 model is used, from t1 the _1 model, and from t2 the _2 model.
        return Json.obj(
                "type", "minecraft:range_dispatch",
                "property", property,
                "scale", scale,
                "entries", Json.arr(
                        Json.obj("threshold", t1, "model", plain(m1)),
                        Json.obj("threshold", t2, "model", plain(m2))),
                "fallback", plain(m0));
    }

    /** Bow: the pull stages while in use, otherwise the base model. */
    private static JsonObject bow(JsonObject base, Function<String, String> state) {
        // A scale of 0.05 turns use ticks into seconds. So 0.65 is reached at 13 ticks and 0.9 at
        // 18 ticks.
        JsonObject pulling = pulling("minecraft:use_duration", 0.05, 0.65, 0.9, state);
        if (pulling == null) return base;
        return Json.obj(
                "type", "minecraft:condition",
                "property", "minecraft:using_item",
                "on_false", base,
                "on_true", pulling);
    }

    /**
     * Crossbow: the pull stages while in use; otherwise the {@code _charged} or {@code _firework}
     * model by charge type, falling back to the base model.
     */
    private static JsonObject crossbow(JsonObject base, Function<String, String> state) {
        JsonObject idle = base;
        String charged = state.apply("_charged");
        String firework = state.apply("_firework");
        if (charged != null || firework != null) {
            // When only one charged model exists, both charge types use it. For example, with only
            // _firework, arrows show the firework model as well.
            String arrow = charged != null ? charged : firework;
            String rocket = firework != null ? firework : arrow;
            idle = Json.obj(
                    "type", "minecraft:select",
                    "property", "minecraft:charge_type",
                    "cases", Json.arr(
                            Json.obj("when", "arrow", "model", plain(arrow)),
                            Json.obj("when", "rocket", "model", plain(rocket))),
                    "fallback", base);
        }
        // There is no scale here. The thresholds 0.58 and 1.0 are compared with the property value
        // as given.
        JsonObject pulling = pulling("minecraft:crossbow/pull", null, 0.58, 1.0, state);
        if (pulling == null) return idle;
        return Json.obj(
                "type", "minecraft:condition",
                "property", "minecraft:using_item",
                "on_false", idle,
                "on_true", pulling);
    }
}
