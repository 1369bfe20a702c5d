// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player places a block; protection plug-ins cancel it. */
public class BlockPlaceEvent extends Event implements Cancellable {

    private final Block placed;
    private final Player player;
    private final boolean canBuild;

    public BlockPlaceEvent(Block placed, BlockState replaced, Block against, ItemStack item, Player player,
                           boolean canBuild, EquipmentSlot hand) {
        this.placed = placed;
        this.player = player;
        this.canBuild = canBuild;
    }

    public Block getBlock() { return placed; }
    public Player getPlayer() { return player; }
    public boolean canBuild() { return canBuild; }
}
