// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The one in-memory server that the Bukkit statics answer from. Besides the API members, it has
 * the host's side (start, enable, join, dispatch, chat, tick, stop) for the tests and the example.
 */
public final class Server {

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final List<Player> players = new ArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final CommandSender console;
    /** Where what players receive is printed; null keeps it quiet. */
    public PrintStream echo;

    private Server(File folder) {
        this.folder = folder;
        this.console = new CommandSender() {
            public void sendMessage(String message) { show("[console] " + message); }
            public boolean hasPermission(String permission) { return true; }
            public String getName() { return "CONSOLE"; }
        };
    }

    // ---- API ----

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    public Player getPlayerExact(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players); }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public Entity getEntity(UUID id) {
        return world.getEntities().stream().filter(e -> e.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** False when a recipe with the same key is already registered. */
    public boolean addRecipe(Recipe r) {
        return recipes.putIfAbsent(((Keyed) r).getKey(), r) == null;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    // ---- host side ----

    /** Starts an empty server in the folder (plug-ins live in folder/plugins). */
    public static Server start(File folder) {
        Server s = new Server(folder);
        Bukkit.setServer(s);
        return s;
    }

    public World world() { return world; }
    public CommandSender console() { return console; }
    public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }

    /** Enables a plug-in described by the plugin.yml that its class loader finds. */
    public <T extends JavaPlugin> T enable(T plugin) throws Exception {
        try (InputStream in = plugin.getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml nao encontrado");
            YamlConfiguration description = new YamlConfiguration();
            description.loadFromString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            return enable(plugin, description);
        }
    }

    public <T extends JavaPlugin> T enable(T plugin, YamlConfiguration description) {
        String name = description.getString("name");
        plugin.init(this, name, new File(folder, "plugins/" + name), description);
        pluginManager.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Joins a player at the world's spawn and fires the join event. */
    public Player join(String name, boolean op, String... permissions) {
        Player p = new Player(this, name, op, Arrays.asList(permissions));
        p.teleport(new Location(world, 0.5, 64, 0.5));
        players.add(p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** Stand-in side of Player.kickPlayer. */
    public void quit(Player p) {
        players.remove(p);
    }

    /** Runs a command line ("/" optional) as the sender; answers false for an unknown command. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").trim().split("\\s+");
        PluginCommand cmd = pluginManager.command(parts[0]);
        if (cmd == null) {
            sender.sendMessage("Comando desconhecido: " + parts[0]);
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (!cmd.getExecutor().onCommand(sender, cmd, parts[0], args)) {
            sender.sendMessage(cmd.getUsage().replace("<command>", parts[0]));
        }
        return true;
    }

    /** Tab completion of a command line; the last argument may be empty ("/iaget "). */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand cmd = pluginManager.command(parts[0]);
        return cmd == null ? List.of() : cmd.getTabCompleter().onTabComplete(sender, cmd, parts[0],
                Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** A player's chat line: the chat event runs, then everyone receives the message unless it was cancelled. */
    public AsyncPlayerChatEvent chat(Player p, String message) {
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, message);
        pluginManager.callEvent(e);
        if (!e.isCancelled()) for (Player to : getOnlinePlayers()) to.sendMessage("<" + p.getName() + "> " + e.getMessage());
        return e;
    }

    /** Runs one tick of main-thread tasks. */
    public void tick() {
        scheduler.tick();
    }

    /** Ticks until no task is queued or running, at most for the given milliseconds. */
    public void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (scheduler.busy() && System.currentTimeMillis() < end) {
            tick();
            Thread.sleep(2);
        }
    }

    /** Disables every plug-in and stops the scheduler. */
    public void stop() {
        pluginManager.disableAll();
        scheduler.shutdown();
    }

    public void show(String line) {
        if (echo != null) echo.println(line);
    }
}
