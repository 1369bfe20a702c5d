// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** The client's answer to a resource-pack offer. */
public class PlayerResourcePackStatusEvent extends Event {

    public enum Status { ACCEPTED, DECLINED, DOWNLOADED, SUCCESSFULLY_LOADED, FAILED_DOWNLOAD, INVALID_URL,
        FAILED_RELOAD, DISCARDED }

    private final Player player;
    private final Status status;

    public PlayerResourcePackStatusEvent(Player player, Status status) {
        this.player = player;
        this.status = status;
    }

    public Player getPlayer() { return player; }
    public Status getStatus() { return status; }
}
