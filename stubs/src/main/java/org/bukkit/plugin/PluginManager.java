// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** The enabled plug-ins and their event handlers. */
public final class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventPriority priority,
                           boolean ignoreCancelled) {}

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();

    /** Registers every public @EventHandler method that takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0], h.priority(), h.ignoreCancelled()));
        }
    }

    /**
     * Calls the handlers of the event from LOWEST to MONITOR, skipping ignoreCancelled ones once it is
     * cancelled. A handler that throws is logged and the rest still run.
     */
    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>(handlers.stream().filter(h -> h.type.isInstance(event)).toList());
        list.sort(Comparator.comparing(Handler::priority));
        for (Handler h : list) {
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                h.plugin.getLogger().log(Level.SEVERE, "Erro ao passar " + event.getClass().getSimpleName()
                        + " para " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void unregister(Listener listener) {
        handlers.removeIf(h -> h.listener == listener);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    // ---- host side ----

    public void add(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** The command of that name among the enabled plug-ins, or null. */
    public PluginCommand command(String name) {
        for (JavaPlugin p : plugins.values()) if (p.getCommand(name) != null) return p.getCommand(name);
        return null;
    }

    /** Disables the plug-ins in reverse order and drops their handlers. */
    public void disableAll() {
        List<JavaPlugin> list = new ArrayList<>(plugins.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            JavaPlugin p = list.get(i);
            p.onDisable();
            handlers.removeIf(h -> h.plugin == p);
            plugins.remove(p.getName());
        }
    }
}
