/*
 * Holds the generated zip's SHA-1 and URL and pushes the pack to players. refresh() recomputes the
 * hash, starts, restarts or stops the built-in PackServer by hosting mode, and resolves the URL
 * that send() relies on. As a Bukkit listener it sends the pack shortly after join, and kicks
 * players who decline or fail the download when the settings ask for it. Until refresh() has run,
 * settings is null and both handlers do nothing.
 */
package net.syvotro.infinityAssets.pack;

import java.io.File;
import java.util.UUID;

import net.syvotro.infinityAssets.Settings;
import net.syvotro.infinityAssets.util.FileUtil;
import net.syvotro.infinityAssets.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.plugin.Plugin;

/**
 * Hosta e distribui o resource pack gerado.
 */
public final class PackService implements Listener {

    private final Plugin plugin;
    private final PackServer server;

    private Settings settings;
    private byte[] hash;
    private String url;

    public PackService(Plugin plugin) {
        this.plugin = plugin;
        this.server = new PackServer(plugin.getLogger());
    }

    public File packFile() {
        return new File(plugin.getDataFolder(), "output/generated.zip");
    }

    /** Applies settings after a generation. */
    public void refresh(Settings settings) {
        this.settings = settings;
        File zip = packFile();
        // Cleared first so a missing zip or a failed hash leaves hash and url null, which makes
        // send() return false.
        hash = null;
        url = null;
        if (!zip.exists()) return;

        try {
            hash = FileUtil.sha1(zip);
        } catch (Exception e) {
            plugin.getLogger().severe("Falha ao calcular SHA-1 do pack: " + e.getMessage());
            return;
        }

        if (settings.hosting == Settings.Hosting.SELF_HOST) {
            // only (re)start when the server is down or the port or the blocking option changed
            if (!server.isRunning() || runningPort != settings.selfHostPort
                    || runningBlocking != settings.blockNonGameRequests) {
                runningPort = settings.selfHostPort;
                runningBlocking = settings.blockNonGameRequests;
                if (server.start(settings.selfHostPort, zip, settings.blockNonGameRequests)) {
                    plugin.getLogger().info("Resource pack hospedado em " + settings.packUrl());
                }
            }
        } else {
            server.stop();
            // -1 marks the server as not started, forcing a start the next time self-hosting is
            // selected.
            runningPort = -1;
        }
        url = settings.packUrl();
        if (settings.hosting == Settings.Hosting.EXTERNAL_HOST && url == null) {
            plugin.getLogger().warning("external-host habilitado mas resource-pack.hosting.external-host.url esta vazio.");
        }
    }

    private int runningPort = -1;
    private boolean runningBlocking;

    public String hashHex() {
        return hash == null ? null : FileUtil.toHex(hash);
    }

    public void stop() {
        server.stop();
    }

    /** Sends the pack to one player. Returns false when no pack is available. */
    public boolean send(Player player) {
        if (url == null || hash == null) return false;
        UUID id;
        try {
            // A packUuid that fails to parse falls back to a UUID derived from the URL bytes,
            // which stays the same for the same URL.
            id = UUID.fromString(settings.packUuid);
        } catch (IllegalArgumentException e) {
            id = UUID.nameUUIDFromBytes(url.getBytes());
        }
        String prompt = settings.promptMessage == null || settings.promptMessage.isBlank()
                ? null : Text.color(settings.promptMessage);
        // cache-busting query param defeats client-side URL caching
        String finalUrl = url + (url.contains("?") ? "&" : "?") + "v=" + hashHex().substring(0, 10);
        player.setResourcePack(id, finalUrl, hash, prompt, settings.kickOnDecline);
        return true;
    }

    /** Sends the pack to everyone online. */
    public void sendAll() {
        for (Player p : Bukkit.getOnlinePlayers()) send(p);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        if (settings == null || !settings.applyOnJoin) return;
        Player p = e.getPlayer();
        // The delay is at least one tick, and the player is checked again because they may have
        // left in the meantime.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (p.isOnline()) send(p);
        }, Math.max(1, settings.delayTicks));
    }

    @EventHandler
    public void onStatus(PlayerResourcePackStatusEvent e) {
        if (settings == null) return;
        // Players with the bypass permission are never kicked, whatever the status.
        if (e.getPlayer().hasPermission("ia.resourcepack.bypasskick")) return;
        switch (e.getStatus()) {
            case DECLINED -> {
                if (settings.kickOnDecline)
                    e.getPlayer().kickPlayer("Voce precisa aceitar o resource pack para jogar neste servidor.");
            }
            case FAILED_DOWNLOAD, INVALID_URL, FAILED_RELOAD -> {
                if (settings.kickOnFail)
                    e.getPlayer().kickPlayer("Falha ao baixar o resource pack. Tente entrar novamente.");
            }
            default -> {
            }
        }
    }
}
