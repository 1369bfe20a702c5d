/*
 * Tests how the plug-in serves, offers and stops the resource pack. Each test builds a Harness
 * with hosting overrides, joins players, and checks the recorded pack offers, HTTP status codes
 * and body hash, kick reasons, open sockets and captured log lines. One test manages the harness's
 * lifetime by hand because it checks state after close.
 */
package net.syvotro.infinityAssets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5, 6 and 20: serving, offering and stopping the pack; the hosting settings. */
class HostingTest {

    /**
     * Headers are name/value pairs handed to HttpRequest.Builder.headers, which rejects an empty
     * or odd-length array; that is why the call is skipped when none are given.
     */
    private static HttpResponse<byte[]> get(String url, String... headers) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url));
        if (headers.length > 0) b.headers(headers);
        return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void offeredPackDownloadsWithTheOfferedHashOnlyForTheGameClient(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp,
                "resource-pack.hosting.self-host.protection.block_non_game_requests", true)) {
            // join has already settled, so the start-up offer is recorded at index 0.
            Player.PackOffer offer = h.join("alex", false).packOffers.get(0);
            assertTrue(offer.url().startsWith("http://127.0.0.1:" + h.port + "/generated.zip?v="), offer.url());
            // With block_non_game_requests on, a request without the game client's headers is
            // refused with 403.
            assertEquals(403, get(offer.url()).statusCode());
            HttpResponse<byte[]> r = get(offer.url(),
                    "User-Agent", "Minecraft Java/1.21.4", "X-Minecraft-Username", "alex");
            assertEquals(200, r.statusCode());
            // The offer's hash must equal the lowercase hex SHA-1 of the bytes actually served,
            // because HexFormat.of() formats in lowercase.
            assertEquals(offer.hash(), HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(r.body())));
        }
    }

    @Test
    void joiningPlayerIsOfferedThePackAfterTheDelayAndADeclineKicks(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp, "resource-pack.kick-player-on-decline", true)) {
            // server.join is called directly, without settling, to show that the offer is not sent
            // during the join itself but only once the queued ticks run.
            Player alex = h.server.join("alex", false);
            assertTrue(alex.packOffers.isEmpty());
            h.settle();
            assertEquals(1, alex.packOffers.size());
            // With kick-player-on-decline on, the offer is sent as forced.
            assertTrue(alex.packOffers.get(0).force());
            Player bob = h.join("bob", false, "ia.resourcepack.bypasskick");
            // /iatexture all re-offers the pack to everyone online, giving the first player a
            // second offer.
            h.run(h.join("admin", true), "/iatexture all");
            assertEquals(2, alex.packOffers.size());
            // The status events are fired straight through the plugin manager, as a client's reply
            // would be.
            h.server.getPluginManager().callEvent(new PlayerResourcePackStatusEvent(alex, Status.DECLINED));
            h.server.getPluginManager().callEvent(new PlayerResourcePackStatusEvent(bob, Status.DECLINED));
            assertNotNull(alex.kickReason);
            // ia.resourcepack.bypasskick keeps the second player online after the same decline.
            assertNull(bob.kickReason);
        }
    }

    @Test
    void disablingStopsThePackServerAndRemovesTheRecipes(@TempDir Path tmp) throws Exception {
        // No try-with-resources here: the test closes the harness itself and then checks what
        // remains afterwards.
        Harness h = Harness.withContent(tmp);
        NamespacedKey key = new NamespacedKey("infinityassets", "shop_crafting_table_ruby_block");
        assertNotNull(h.server.getRecipe(key));
        // Connecting proves that the pack server is listening on the configured port before close.
        new Socket("127.0.0.1", h.port).close();
        h.close();
        assertNull(h.server.getRecipe(key));
        // Once closed, nothing listens on the port, so the connection attempt throws an
        // IOException.
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", h.port).close());
    }

    @Test
    void hostingModesAndLegacyKeysDecideTheOffer(@TempDir Path tmp) throws Exception {
        // Each harness in this test gets its own subfolder, so the three servers do not share
        // data.
        try (Harness h = Harness.withContent(tmp.resolve("none"), "resource-pack.hosting.self-host.enabled", false,
                "resource-pack.hosting.no-host.enabled", true)) {
            Player op = h.join("admin", true);
            h.run(op, "/iatexture");
            assertTrue(op.packOffers.isEmpty());
            // With only no-host enabled, /iatexture offers nothing and replies with a hint
            // pointing to /iazip.
            assertEquals("Nenhum resource pack disponivel (use /iazip e verifique a hospedagem no config.yml).",
                    Harness.last(op));
        }
        try (Harness h = Harness.withContent(tmp.resolve("external"),
                "resource-pack.hosting.external-host.enabled", true,
                "resource-pack.hosting.external-host.url", "https://cdn.example/pack.zip")) {
            Player.PackOffer offer = h.join("alex", false).packOffers.get(0);
            // The external URL gets ?v= followed by the first ten characters of the offered hash.
            assertEquals("https://cdn.example/pack.zip?v=" + offer.hash().substring(0, 10), offer.url());
        }
        // Without self-host.server-ip the legacy resource-pack.host is used; append-port false drops the port.
        try (Harness h = Harness.withContent(tmp.resolve("legacy"), "resource-pack.hosting.self-host.server-ip", null,
                "resource-pack.host", "play.example", "resource-pack.hosting.self-host.append-port", false)) {
            String url = h.join("alex", false).packOffers.get(0).url();
            assertTrue(url.startsWith("http://play.example/generated.zip?v="), url);
            // Using the legacy key also logs a warning about the old keys.
            assertTrue(h.log.stream().anyMatch(l -> l.startsWith("WARNING config.yml usa as chaves antigas")));
        }
    }
}
