// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration that is read from and saved to a file. */
public abstract class FileConfiguration extends ConfigurationSection {
}
