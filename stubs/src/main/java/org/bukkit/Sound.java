// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit;

public enum Sound { ENTITY_ITEM_PICKUP, UI_BUTTON_CLICK, ITEM_ARMOR_EQUIP_GENERIC }
