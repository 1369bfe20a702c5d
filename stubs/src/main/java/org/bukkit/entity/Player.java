// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** An online player; what they receive is kept in public fields and shown by the server. */
public final class Player extends HumanEntity implements CommandSender {

    /** One resource-pack offer as the client gets it. */
    public record PackOffer(UUID id, String url, String hash, String prompt, boolean force) {}

    private final Server server;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Inventory open;
    private ItemStack cursor;
    public final List<String> messages = new ArrayList<>();
    public final List<PackOffer> packOffers = new ArrayList<>();
    public final Set<NamespacedKey> discovered = new HashSet<>();
    public String kickReason;

    public Player(Server server, String name, boolean op, Collection<String> permissions) {
        super(name, op, new HashSet<>(permissions));
        this.server = server;
    }

    public void sendMessage(String message) {
        messages.add(message);
        server.show("[" + getName() + "] " + message);
    }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean isOnline() { return kickReason == null && server.getPlayerExact(getName()) == this; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack stack) { cursor = stack; }
    /** Stand-in side: the menu or container the player has open, or null. */
    public Inventory getOpenInventory() { return open; }
    public void closeInventory() { open = null; }

    public void openInventory(Inventory inv) {
        open = inv;
        server.show("[" + getName() + "] abre '" + inv.getTitle() + "' (" + inv.getSize() + " slots)");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) server.show("    " + i + ": " + inv.getItem(i));
        }
    }

    /** No sound is played in this stand-in. */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
    }

    /** Nothing to animate in this stand-in. */
    public void swingMainHand() {
    }

    public void setResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force) {
        PackOffer offer = new PackOffer(id, url, HexFormat.of().formatHex(hash), prompt, force);
        packOffers.add(offer);
        server.show("[" + getName() + "] resource pack oferecido: " + url + " sha1=" + offer.hash()
                + (force ? " (obrigatorio)" : ""));
    }

    public void kickPlayer(String reason) {
        kickReason = reason;
        server.quit(this);
        server.show("[" + getName() + "] expulso: " + reason);
    }

    public int discoverRecipes(Collection<NamespacedKey> keys) {
        int before = discovered.size();
        discovered.addAll(keys);
        return discovered.size() - before;
    }
}
