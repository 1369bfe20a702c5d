/*
 * Tests content loading and pack building. It runs /iazip and /iareload against a Harness and then
 * opens the generated zip, parsing its JSON entries to check models, bow pull stages, equipment
 * layers, sounds and the font provider. It also checks how uploads and ignored extensions are
 * handled, how reload counts errors, how font glyphs stay stable across reloads, and how folder
 * order, namespaces and category patterns decide the registry.
 */
package net.syvotro.infinityAssets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2, 4 and 19: reloading content, building the pack, stable font glyphs; content loading rules. */
class PackTest {

    private static JsonObject json(ZipFile zip, String entry) throws Exception {
        // Asserting first makes a missing entry fail with its name instead of a
        // NullPointerException.
        ZipEntry e = zip.getEntry(entry);
        assertNotNull(e, entry);
        // The bytes are decoded with the platform default charset.
        return JsonParser.parseString(new String(zip.getInputStream(e).readAllBytes())).getAsJsonObject();
    }

    private static String model(JsonObject plain) {
        return plain.get("model").getAsString();
    }

    @Test
    void iazipPacksModelsBowStagesEquipmentSoundsFontAndUploads(@TempDir Path tmp) throws Exception {
        // psd is in the ignore list, so the .psd written below must not reach the zip.
        try (Harness h = Harness.withContent(tmp, "resource-pack.zip.ignore-files-ext", List.of("psd"))) {
            // Both added after start-up, so only the /iazip build can decide about them.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(h.data, "uploads/extra.zip")))) {
                // The uploaded zip's entry is checked in the generated pack further down.
                out.putNextEntry(new ZipEntry("assets/minecraft/lang/en_us.json"));
                out.write("{}".getBytes());
            }
            h.write("contents/shop/textures/item/ruby.psd", "layers");
            Player op = h.join("admin", true);
            h.run(op, "/iazip");
            assertTrue(Harness.last(op).startsWith("Resource pack gerado: generated.zip"), Harness.last(op));
            try (ZipFile zip = new ZipFile(h.zip())) {
                // The namespaced texture item/ruby becomes layer0 "shop:item/ruby" in the
                // generated model.
                assertEquals("shop:item/ruby", json(zip, "assets/shop/models/item/ruby.json")
                        .getAsJsonObject("textures").get("layer0").getAsString());
                // The normal texture goes under on_false; on_true is a range_dispatch with
                // pulling_0 as its fallback and pulling_1 and pulling_2 as its entries, in that
                // order.
                JsonObject bow = json(zip, "assets/shop/items/longbow.json").getAsJsonObject("model");
                assertEquals("shop:item/longbow", model(bow.getAsJsonObject("on_false")));
                JsonObject pull = bow.getAsJsonObject("on_true");
                assertEquals("minecraft:range_dispatch", pull.get("type").getAsString());
                assertEquals("shop:item/longbow_0", model(pull.getAsJsonObject("fallback")));
                JsonArray stages = pull.getAsJsonArray("entries");
                assertEquals("shop:item/longbow_1", model(stages.get(0).getAsJsonObject().getAsJsonObject("model")));
                assertEquals("shop:item/longbow_2", model(stages.get(1).getAsJsonObject().getAsJsonObject("model")));
                // layer_1 and layer_2 become the humanoid and humanoid_leggings layers, and both
                // point at the equipment id shop:ruby_armor.
                JsonObject layers = json(zip, "assets/shop/equipment/ruby_armor.json").getAsJsonObject("layers");
                for (String layer : List.of("humanoid", "humanoid_leggings")) {
                    assertEquals("shop:ruby_armor", layers.getAsJsonArray(layer).get(0).getAsJsonObject()
                            .get("texture").getAsString(), layer);
                }
                // settings.volume 0.8 is copied into the sound entry in sounds.json.
                assertEquals(0.8, json(zip, "assets/shop/sounds.json").getAsJsonObject("roar")
                        .getAsJsonArray("sounds").get(0).getAsJsonObject().get("volume").getAsDouble());
                JsonObject glyph = json(zip, "assets/minecraft/font/default.json").getAsJsonArray("providers")
                        .get(0).getAsJsonObject();
                assertEquals("shop:font/gem.png", glyph.get("file").getAsString());
                assertEquals("\uE000", glyph.getAsJsonArray("chars").get(0).getAsString());
                assertNotNull(zip.getEntry("assets/minecraft/lang/en_us.json"));
                assertNotNull(zip.getEntry("assets/shop/textures/item/ruby.png"));
                assertNull(zip.getEntry("assets/shop/textures/item/ruby.psd"));
            }
        }
    }

    @Test
    void iareloadCountsABrokenFileAndNamesAnUnsupportedSection(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            // broken.yml is invalid YAML, and emotes.yml contains only a section that is not
            // supported.
            h.write("contents/shop/configs/broken.yml", "items: [unclosed");
            h.write("contents/shop/configs/emotes.yml", "emotes:\n  wave: {}\n");
            Player op = h.join("admin", true);
            h.run(op, "/iareload");
            String msg = Harness.last(op);
            // The count is 7 because shop.yml defines seven items; the broken file counts as one
            // error, while the unsupported section is only warned about.
            assertTrue(msg.startsWith("Configs recarregadas: 7 itens") && msg.endsWith(" 1 erro(s), veja o console."), msg);
            assertTrue(h.log.contains("WARNING Secoes do ItemsAdder ainda nao suportadas (ignoradas): emotes"),
                    String.join("\n", h.log));
        }
    }

    @Test
    void fontImageKeepsItsGlyphAcrossReloadsAndANewImageGetsAnother(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            assertEquals('\uE000', h.plugin.registry().fontImages().get("shop:gem").glyph);
            // a.yml loads before shop.yml: without the cache, coin would take gem's glyph.
            h.write("contents/shop/configs/a.yml", "font_images:\n  coin:\n    path: font/coin.png\n");
            h.run(h.server.console(), "/iareload");
            assertEquals('\uE000', h.plugin.registry().fontImages().get("shop:gem").glyph);
            assertEquals('\uE001', h.plugin.registry().fontImages().get("shop:coin").glyph);
        }
    }

    @Test
    void folderPriorityAndNamespacesPickTheWinnerAndCategoryPatternsExpand(@TempDir Path tmp) throws Exception {
        Harness h = new Harness(tmp);
        // Folders a and b share the namespace gems and both define ruby, while folder c has none.
        h.write("contents/a/configs/a.yml", """
                info: {namespace: gems}
                items:
                  ruby: {name: A}
                  opal: {name: Opal}
                categories:
                  mix: {items: ["gems:*", "c:r.*y", rock, ghost]}
                """);
        h.write("contents/b/configs/b.yml", "info: {namespace: gems}\nitems:\n  ruby: {name: B}\n");
        // No info.namespace: the folder name is the namespace, so this ruby does not collide.
        h.write("contents/c/configs/c.yml", "items:\n  ruby: {name: C}\n  rock: {name: Rock}\n");
        try (Harness on = h.enable()) {
            // Without a priority, folders load alphabetically and the later definition wins.
            assertEquals("B", h.plugin.registry().getItem("gems:ruby").displayName);
            assertEquals("C", h.plugin.registry().getItem("c:ruby").displayName);
            // "ns:*" is a prefix, other patterns are regexes; literals resolve bare ids or stay as given.
            assertEquals(List.of("gems:ruby", "gems:opal", "c:ruby", "c:rock", "ghost"),
                    h.plugin.registry().categories().get("gems:mix").items());

            File config = new File(h.data, "config.yml");
            YamlConfiguration c = YamlConfiguration.loadConfiguration(config);
            // Listing b as the priority folder makes it load before a, so a's definition now comes
            // last and wins with "A".
            c.set("resource-pack.zip.contents-folders-priority", List.of("b"));
            c.save(config);
            h.run(h.server.console(), "/iareload");
            assertEquals("A", h.plugin.registry().getItem("gems:ruby").displayName);
        }
    }
}
