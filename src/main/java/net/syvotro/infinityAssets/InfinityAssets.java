/*
 * Starts the plugin by seeding the data folder with bundled default content when needed, then
 * creating the pack, recipe and menu services and wiring every command name to one shared handler.
 * reload rereads the config into a fresh Settings object and builds a new ContentRegistry and
 * ItemFactory from the contents folder. It hands them to the recipe manager and swaps the
 * behaviour listeners. It can also regenerate the resource pack on an async task whose result is
 * applied back on the main thread. The building flag allows only one generation at a time, and the
 * accessors at the bottom expose whatever the last reload set.
 */
package net.syvotro.infinityAssets;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.syvotro.infinityAssets.behaviour.FurnitureManager;
import net.syvotro.infinityAssets.behaviour.HatAndChatListener;
import net.syvotro.infinityAssets.command.Commands;
import net.syvotro.infinityAssets.content.ContentRegistry;
import net.syvotro.infinityAssets.item.ItemFactory;
import net.syvotro.infinityAssets.menu.MenuManager;
import net.syvotro.infinityAssets.pack.PackGenerator;
import net.syvotro.infinityAssets.pack.PackService;
import net.syvotro.infinityAssets.recipe.RecipeManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin principal: sobe, monta o registro de conteudo, gera o resource pack
 * e registra os listeners.
 */
public final class InfinityAssets extends JavaPlugin {

    /**
     * Settings, registry and factory are reassigned on every reload, not mutated, so code that
     * kept an earlier reference still holds the previous snapshot.
     */
    private Settings settings;
    private ContentRegistry registry;
    private ItemFactory factory;
    private RecipeManager recipes;
    private PackService packs;
    private MenuManager menus;

    /**
     * Holds the listeners built by the last reload so they can be unregistered before new ones are
     * added; otherwise old and new would both handle the same events.
     */
    private final List<Listener> contentListeners = new ArrayList<>();
    /**
     * Set on the main thread just before the async build and cleared by the main-thread callback;
     * volatile so every read in reload sees the latest write.
     */
    private volatile boolean building;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        File contents = new File(getDataFolder(), "contents");
        // list() returns null when the path is not a readable directory, so an unreadable or
        // non-directory path also triggers extraction.
        if (!contents.exists() || contents.list() == null || contents.list().length == 0) {
            extractDefaultContents();
        }

        // Only a warning is logged; loading continues either way.
        if (Bukkit.getPluginManager().getPlugin("ItemsAdder") != null) {
            getLogger().warning("ItemsAdder tambem esta instalado: os comandos /ia* e o resource pack vao conflitar. Use apenas um dos dois.");
        }

        // These three services are created and registered once for the plugin's lifetime, and they
        // must exist before reload runs, since reload calls recipes and packs.
        packs = new PackService(this);
        recipes = new RecipeManager(this);
        menus = new MenuManager(this);
        getServer().getPluginManager().registerEvents(packs, this);
        getServer().getPluginManager().registerEvents(recipes, this);
        getServer().getPluginManager().registerEvents(menus, this);

        Commands cmd = new Commands(this);
        // getCommand returns null for a name not declared in the plugin description, and such
        // names are skipped silently.
        for (String name : List.of("ia", "iaget", "iagive", "iazip", "iareload", "iatexture", "iatag")) {
            PluginCommand pc = getCommand(name);
            if (pc != null) {
                pc.setExecutor(cmd);
                pc.setTabCompleter(cmd);
            }
        }

        // Startup always builds the pack, with no sender to notify.
        reload(true, null);
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that happens before onEnable assigned these fields.
        if (packs != null) packs.stop();
        if (recipes != null) recipes.shutdown();
    }

    /**
     * Recarrega as configs. Com {@code buildPack} regera o .zip (assincrono).
     */
    public void reload(boolean buildPack, CommandSender sender) {
        // While a build is in flight every reload is refused, including ones that would not build,
        // and only a command sender is told why.
        if (building) {
            if (sender != null) sender.sendMessage(ChatColor.RED + "O resource pack ja esta sendo gerado, aguarde.");
            return;
        }
        long start = System.currentTimeMillis();
        reloadConfig();
        settings = new Settings(getConfig());

        // The new registry is fully loaded and given glyphs before it is published in the field,
        // so the field never points at a half-loaded registry.
        ContentRegistry newRegistry = new ContentRegistry(getLogger(), settings.dictionaryLang);
        newRegistry.load(new File(getDataFolder(), "contents"), settings.foldersPriority);
        PackGenerator.assignGlyphs(getDataFolder(), newRegistry);
        this.registry = newRegistry;
        this.factory = new ItemFactory(registry, getLogger());
        factory.setFontImagesInItems(settings.fontImagesInItems);
        factory.setAttributesAsDisplayed(settings.attributesAsDisplayedValues);

        // The recipe manager gets the new registry, factory and settings together, so recipes
        // resolve against the same item set.
        recipes.reload(registry, factory, settings);

        if (settings.usedLegacyKeys) {
            getLogger().warning("config.yml usa as chaves antigas (resource-pack.host/port/force). Elas ainda funcionam, mas mude para resource-pack.hosting.self-host.server-ip / pack-port (formato do ItemsAdder).");
        }
        if (settings.simpleSelfHostFallback) {
            getLogger().warning("simple_self_host do ItemsAdder nao e suportado; o pack sera servido em http://" + settings.selfHostIp + ":" + settings.selfHostPort + ". Configure resource-pack.hosting.self-host.");
        }

        // re-registra os listeners de comportamento (furniture, chapeu, chat)
        for (Listener l : contentListeners) HandlerList.unregisterAll(l);
        contentListeners.clear();
        // Both managers capture the new factory and settings values, which is why they are
        // recreated on each reload instead of reused.
        contentListeners.add(new FurnitureManager(factory, settings.maxFurniturePerChunk));
        contentListeners.add(new HatAndChatListener(factory, settings.fontImagesInChat));
        for (Listener l : contentListeners) getServer().getPluginManager().registerEvents(l, this);

        String summary = registry.items().size() + " itens, " + registry.categories().size()
                + " categorias, " + recipes.count() + " receitas, "
                + registry.fontImages().size() + " font_images, " + registry.equipments().size() + " equipamentos";
        getLogger().info("Carregado: " + summary + " (" + (System.currentTimeMillis() - start) + "ms)");
        if (!registry.unsupportedSections().isEmpty())
            getLogger().warning("Secoes do ItemsAdder ainda nao suportadas (ignoradas): " + String.join(", ", registry.unsupportedSections()));
        if (sender != null)
            sender.sendMessage(ChatColor.GREEN + "Configs recarregadas: " + summary + "."
                    + (registry.errors() > 0 ? ChatColor.RED + " " + registry.errors() + " erro(s), veja o console." : ""));

        // Without a build, the pack service is only refreshed with the new settings.
        if (!buildPack) {
            packs.refresh(settings);
            return;
        }

        building = true;
        // Captured in a local so the async task keeps this reload's registry even if the field is
        // reassigned meanwhile.
        ContentRegistry snapshot = registry;
        PackGenerator.Options options = new PackGenerator.Options(
                settings.ignoredExtensions, otherPluginFolders(), "InfinityAssets resource pack");
        // Generation runs off the main thread; any exception is caught and carried over, because
        // logging, messages and resetting building all happen in the main-thread task below.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            PackGenerator.Result result = null;
            Exception error = null;
            try {
                result = new PackGenerator(getDataFolder(), getLogger()).generate(snapshot, options);
            } catch (Exception e) {
                error = e;
            }
            // Copied into final locals so the inner lambda can capture them.
            final PackGenerator.Result r = result;
            final Exception err = error;
            Bukkit.getScheduler().runTask(this, () -> {
                // Cleared before the error check, so a failed build still lets the next reload
                // through.
                building = false;
                if (err != null) {
                    getLogger().severe("Falha ao gerar o resource pack: " + err);
                    err.printStackTrace();
                    if (sender != null) sender.sendMessage(ChatColor.RED + "Falha ao gerar o resource pack, veja o console.");
                    return;
                }
                packs.refresh(settings);
                // Size is shown in whole kilobytes by integer division, e.g. 1,500,000 bytes gives
                // 1464 KB.
                String msg = "Resource pack gerado: " + r.zip().getName() + " (" + (r.zip().length() / 1024) + " KB)"
                        + (r.problems() > 0 ? ", " + r.problems() + " aviso(s) no console" : "");
                getLogger().info(msg);
                if (sender != null) sender.sendMessage(ChatColor.GREEN + msg);
                // Runs after refresh, so the send works with the settings just applied.
                packs.sendAll();
            });
        });
    }

    private List<File> otherPluginFolders() {
        List<File> out = new ArrayList<>();
        // Each configured folder is resolved against the parent of the data folder, e.g.
        // "Other/pack" becomes a path under that parent.
        File pluginsDir = getDataFolder().getParentFile();
        for (String rel : settings.mergeOtherPluginsFolders) out.add(new File(pluginsDir, rel));
        return out;
    }

    /** Copia /contents/ do jar para a pasta de dados quando contents/ nao existe ou esta vazia. */
    private void extractDefaultContents() {
        try {
            // Only a jar URL is handled; if resources come from a plain directory the method
            // returns without copying anything.
            URL dirURL = getClass().getClassLoader().getResource("contents");
            if (dirURL == null || !dirURL.getProtocol().equals("jar")) return;
            JarURLConnection connection = (JarURLConnection) dirURL.openConnection();
            JarFile jar = connection.getJarFile();
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // Entry names keep their contents/ prefix, so files land under the data folder
                // with the jar's layout; directory entries are skipped because mkdirs creates
                // parents.
                if (!entry.getName().startsWith("contents/") || entry.isDirectory()) continue;
                File dest = new File(getDataFolder(), entry.getName());
                dest.getParentFile().mkdirs();
                try (InputStream in = jar.getInputStream(entry)) {
                    // Existing files are overwritten, which can only happen when the folder
                    // existed but was empty or unlistable.
                    Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (Exception e) {
            // Any failure stops extraction with a log line; files already copied stay and startup
            // continues.
            getLogger().severe("Nao foi possivel extrair os conteudos padrao: " + e.getMessage());
        }
    }

    public Settings settings() { return settings; }
    public ContentRegistry registry() { return registry; }
    public ItemFactory factory() { return factory; }
    public PackService packs() { return packs; }
    public MenuManager menus() { return menus; }
}
