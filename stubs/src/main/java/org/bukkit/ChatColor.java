// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit;

/** Chat colours; each prints as the section sign followed by its code. */
public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'),
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'),
    UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** Removes every section-sign code. */
    public static String stripColor(String s) {
        return s == null ? null : s.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }
}
