// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

/** Async tasks run on other threads; main-thread tasks wait in a queue for the server's ticks. */
public final class BukkitScheduler {

    private record Task(long due, Plugin plugin, Runnable run) {}

    private final List<Task> queue = new ArrayList<>();
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Server async");
        t.setDaemon(true);
        return t;
    });
    private long tick;

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        running.incrementAndGet();
        async.execute(() -> {
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    }

    /** Runs on the next tick. */
    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        queue.add(new Task(tick + Math.max(1, delay), plugin, task));
    }

    // ---- host side ----

    /** Advances one tick and runs, in order, the tasks that are due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            queue.removeIf(t -> t.due <= tick && due.add(t));
        }
        for (Task t : due) {
            try {
                t.run.run();
            } catch (RuntimeException e) {
                t.plugin.getLogger().log(java.util.logging.Level.SEVERE, "Erro numa tarefa de " + t.plugin.getName(), e);
            }
        }
    }

    /** Whether a task is queued or running. */
    public synchronized boolean busy() {
        return !queue.isEmpty() || running.get() > 0;
    }

    public void shutdown() {
        async.shutdownNow();
    }
}
