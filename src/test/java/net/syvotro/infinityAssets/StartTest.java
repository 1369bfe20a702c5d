/*
 * Enables the plug-in in a temporary server folder that holds one shop content file, then checks
 * that a config file exists, that each listed command has an executor, that the registry holds
 * seven items and that the zip file was built.
 */
package net.syvotro.infinityAssets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the server enables the plug-in. */
class StartTest {

    @Test
    void enablingWritesConfigBindsCommandsLoadsContentAndBuildsThePack(@TempDir Path tmp) throws Exception {
        Harness h = new Harness(tmp);
        // Deleting config.yml first means the isFile check below can only pass if enabling writes
        // it again.
        new File(h.data, "config.yml").delete();
        h.write("contents/shop/configs/shop.yml", Harness.CONTENT);
        try (Harness on = h.enable()) {
            assertTrue(new File(h.data, "config.yml").isFile());
            for (String c : List.of("ia", "iaget", "iagive", "iazip", "iareload", "iatexture", "iatag")) {
                assertNotNull(h.plugin.getCommand(c).getExecutor(), c);
            }
            assertEquals(7, h.plugin.registry().items().size());
            assertTrue(h.zip().isFile());
        }
    }
}
