/*
 * Sets up a fresh plug-in environment in a temporary folder for each test. The constructor starts
 * the server, probes a free port, merges the overrides into the bundled config.yml and saves it in
 * the data folder. Content files are then written through write and png, and only after that does
 * enable() attach the log capture and enable the plug-in, because its start-up build reads those
 * files. Tests then drive the server through join and run, both of which call settle. close stops
 * the server and detaches the capture from the shared named logger.
 */
package net.syvotro.infinityAssets;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Starts the stand-in server in a temporary folder, writes the config (the jar's defaults with a
 * free loopback port and the given overrides) and content files, then enables InfinityAssets as
 * the server would and waits for the first pack build.
 */
final class Harness implements AutoCloseable {

    /** One content folder that uses every kind of content. */
    static final String CONTENT = """
            info:
              namespace: shop
            dictionary:
              ruby_name: "&cRuby"
            items:
              ruby:
                display_name: ruby_name
                lore: ["&7Brilha :gem:"]
                material: diamond
                graphics:
                  texture: item/ruby
              blade:
                name: "&bBlade"
                material: diamond_sword
                item_model: shop:blade_model
                resource:
                  model_id: 7
                durability:
                  max_custom_durability: 100
                  durability: 80
                attribute_modifiers:
                  mainhand:
                    damage: 8
                enchants: ["sharpness:3"]
                item_flags: [hide_enchants]
                permission: shop.blade
              longbow:
                material: bow
                graphics:
                  textures:
                    normal: item/longbow
                    pulling_0: item/longbow_0
                    pulling_1: item/longbow_1
                    pulling_2: item/longbow_2
              ruby_helmet:
                material: leather_helmet
                resource:
                  color: "#FF0000"
                equipment:
                  id: ruby_armor
              cap:
                material: paper
                behaviours:
                  hat: true
              chair:
                material: paper
                behaviours:
                  furniture:
                    solid: true
                    hitbox: {width: 2}
              lamp:
                material: paper
                behaviours:
                  furniture:
                    solid: false
                    light_level: 10
                    permission_suffix:
                      place: lamp
            equipments:
              ruby_armor:
                layer_1: armor/ruby_layer_1
                layer_2: armor/ruby_layer_2
            font_images:
              gem:
                path: font/gem.png
                permission: gem
            sounds:
              roar:
                path: mob/roar.ogg
                settings:
                  volume: 0.8
            categories:
              gems:
                name: Gems
                icon: ruby
                items: [ruby, "shop:ruby_.*"]
              tools:
                icon: blade
                permission: ia.menu.seecategory.tools
                items: [blade, longbow]
            recipes:
              crafting_table:
                ruby_block:
                  permission: ruby
                  result: {item: ruby, amount: 2}
                  ingredients: {A: diamond, B: stick}
                  pattern: ["A A", " B "]
                  pattern_2: ["AB"]
                ruby_dust:
                  shapeless: true
                  result: {item: ruby}
                  ingredients: {a: diamond, b: ruby}
              cooking:
                baked_ruby:
                  ingredient: {item: ruby}
                  result: {item: diamond}
                  machines: [furnace, smoker]
              smithing:
                ruby_blade:
                  template: netherite_upgrade_smithing_template
                  base: diamond_sword
                  addition: ruby
                  result: {item: blade}
            """;

    /** The files CONTENT refers to, under contents/shop/. */
    static final String[] TEXTURES = {"item/ruby", "item/longbow", "item/longbow_0", "item/longbow_1",
            "item/longbow_2", "armor/ruby_layer_1", "armor/ruby_layer_2", "font/gem"};

    /**
     * The temporary folder the server was started in.
     */
    final Path root;
    /**
     * The plug-in's data folder, plugins/InfinityAssets under the root; write, png and zip() all
     * resolve their paths against it.
     */
    final File data;
    final Server server;
    /**
     * A port that was free when it was probed; it is written as the self-host pack port, and tests
     * connect to it to see whether the pack server is listening.
     */
    final int port;
    /**
     * Synchronized because the capture handler adds to it while tests stream and search it; each
     * entry is the level name, a space and the raw message, e.g. "WARNING ...", which is why tests
     * match with startsWith.
     */
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /**
     * Logger.getLogger returns the same instance for the same name, so the handler added here sees
     * every record logged under "InfinityAssets" for as long as it stays attached.
     */
    private final Logger logger = Logger.getLogger("InfinityAssets");
    /**
     * flush and close do nothing because publish keeps no buffer of its own.
     */
    private final Handler capture = new Handler() {
        public void publish(LogRecord r) { log.add(r.getLevel() + " " + r.getMessage()); }
        public void flush() { }
        public void close() { }
    };
    /**
     * Null until enable() has run.
     */
    InfinityAssets plugin;

    /** A server with CONTENT, its textures and sound, and the config overrides (path, value, ...). */
    static Harness withContent(Path tmp, Object... config) throws Exception {
        // The content, textures and sound are written before enable so that the start-up build
        // already sees them.
        Harness h = new Harness(tmp, config);
        h.write("contents/shop/configs/shop.yml", CONTENT);
        // Every texture is a blank 16×16 PNG; the tests only need the files to exist under the
        // paths that CONTENT names.
        for (String t : TEXTURES) h.png("contents/shop/textures/" + t + ".png", 16, 16);
        // The sound path matches sounds.roar.path in CONTENT.
        h.write("contents/shop/sounds/mob/roar.ogg", "OggS");
        return h.enable();
    }

    Harness(Path tmp, Object... config) throws Exception {
        root = tmp;
        // The server starts first, so that everything below is written into its folder.
        server = Server.start(tmp.toFile());
        data = tmp.resolve("plugins/InfinityAssets").toFile();
        // Port 0 asks the system for any free port; the socket is closed right away so that the
        // plug-in can bind the same number later.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        YamlConfiguration c = new YamlConfiguration();
        // The defaults come from the jar's own config.yml on the class path, read as UTF-8, so
        // tests change only what they override.
        c.loadFromString(new String(getClass().getClassLoader().getResourceAsStream("config.yml").readAllBytes(),
                StandardCharsets.UTF_8));
        c.set("resource-pack.hosting.self-host.pack-port", port);
        // Overrides come in pairs: an even index holds the path (it must be a String) and the next
        // index holds the value, e.g. ("resource-pack.kick-player-on-decline", true); an odd count
        // throws ArrayIndexOutOfBoundsException. They are applied after the port, so an override
        // can replace it.
        for (int i = 0; i < config.length; i += 2) c.set((String) config[i], config[i + 1]);
        c.save(new File(data, "config.yml"));
    }

    /** Enables the plug-in and waits for its start-up build. */
    Harness enable() throws Exception {
        // The handler is attached before the plug-in enables, so warnings raised during start-up
        // are captured too.
        logger.addHandler(capture);
        plugin = server.enable(new InfinityAssets());
        settle();
        return this;
    }

    void write(String rel, String text) throws IOException {
        Path p = data.toPath().resolve(rel);
        Files.createDirectories(p.getParent());
        // Files.writeString truncates an existing file, so tests use this both to add content and
        // to rewrite it before /iareload.
        Files.writeString(p, text);
    }

    void png(String rel, int w, int h) throws IOException {
        File f = new File(data, rel);
        f.getParentFile().mkdirs();
        // TYPE_INT_ARGB pixels start at zero, so the image is fully transparent.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", f);
    }

    void settle() throws InterruptedException {
        server.settle(30_000);
    }

    /** Joins a player and runs the ticks of their join. */
    Player join(String name, boolean op, String... permissions) throws InterruptedException {
        Player p = server.join(name, op, permissions);
        // Settling after the join lets the join's delayed work, such as the pack offer, run before
        // the caller checks anything.
        settle();
        return p;
    }

    /** Runs a command line and waits for what it started. */
    void run(CommandSender sender, String line) throws InterruptedException {
        server.dispatch(sender, line);
        settle();
    }

    /** The newest message the sender got, with colours stripped. */
    static String last(Player p) {
        // Reads the last element of the player's message list; a player with no messages gives
        // index -1 and throws.
        return org.bukkit.ChatColor.stripColor(p.messages.get(p.messages.size() - 1));
    }

    File zip() {
        // Only the path is built here; the file exists only after a build has run.
        return new File(data, "output/generated.zip");
    }

    @Override
    public void close() {
        // The server is stopped before the handler is removed, so log lines written while
        // disabling are still captured. The handler must be removed because the named logger
        // outlives this harness, and a leftover handler would keep adding to an old list.
        server.stop();
        logger.removeHandler(capture);
    }

}
