// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.command;

/** A command by name. */
public class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
