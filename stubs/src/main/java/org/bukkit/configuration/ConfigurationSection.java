// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section of a configuration; paths are dotted ("a.b.c") and reach into nested sections. */
public class ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        if (!deep) return new LinkedHashSet<>(map.keySet());
        Set<String> out = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            out.add(k);
            if (v instanceof ConfigurationSection s) for (String sub : s.getKeys(true)) out.add(k + "." + sub);
        });
        return out;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    public boolean contains(String path) { return get(path) != null; }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            createSection(path.substring(0, dot)).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value instanceof Map<?, ?> m ? section(m) : value);
        }
    }

    /** The section at the path, made (with any missing parents) when there is none. */
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        ConfigurationSection s = map.get(head) instanceof ConfigurationSection c ? c : new ConfigurationSection();
        map.put(head, s);
        return dot < 0 ? s : s.createSection(path.substring(dot + 1));
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    public boolean isString(String path) { return get(path) instanceof String; }
    public boolean isInt(String path) { return get(path) instanceof Integer; }
    public boolean isList(String path) { return get(path) instanceof List; }

    public String getString(String path) { return getString(path, null); }

    /** Any scalar as text; the default for a section or a missing value. */
    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof ConfigurationSection ? def : String.valueOf(v);
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    /** The list's scalars as text; empty when the path holds no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) {
            for (Object o : l) if (o != null && !(o instanceof Map || o instanceof List)) out.add(String.valueOf(o));
        }
        return out;
    }

    /** Puts a parsed YAML map into this section, nested maps as nested sections. */
    protected void fill(Map<?, ?> m) {
        m.forEach((k, v) -> map.put(String.valueOf(k), v instanceof Map<?, ?> sub ? section(sub) : v));
    }

    private static ConfigurationSection section(Map<?, ?> m) {
        ConfigurationSection s = new ConfigurationSection();
        s.fill(m);
        return s;
    }

    /** The section as plain maps again, for saving. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
