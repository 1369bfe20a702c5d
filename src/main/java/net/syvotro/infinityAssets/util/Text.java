package net.syvotro.infinityAssets.util;

/** Small text helpers for names shown to players. */
public final class Text {

    /** The section sign that starts a Minecraft colour or format code. */
    private static final char SECTION = '\u00a7';

    /** Codes accepted after '&': colours 0-9 and a-f, formats k-o and the reset r. */
    private static final String CODES = "0123456789abcdefklmnor";

    private Text() {
    }

    /**
     * Turns '&' codes into section-sign codes, e.g. "&cRuby" becomes "\u00a7cRuby". The code
     * char is lowercased, so "&C" works too. An '&' not followed by a known code is kept as is.
     */
    public static String color(String text) {
        if (text == null) return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] != '&') continue;
            char code = Character.toLowerCase(chars[i + 1]);
            if (CODES.indexOf(code) >= 0) {
                chars[i] = SECTION;
                chars[i + 1] = code;
            }
        }
        return new String(chars);
    }

    /**
     * Builds a display name from an id, e.g. "ruby_sword" becomes "Ruby Sword". Words are split
     * on '_', '-' and spaces; only their first letter changes, the rest is kept as written.
     */
    public static String prettify(String id) {
        StringBuilder out = new StringBuilder();
        for (String word : id.split("[_\\- ]")) {
            // Repeated or leading separators leave empty parts, which are skipped.
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word, 1, word.length());
        }
        return out.toString();
    }
}
