// Stand-in for the Minecraft server (stubs/, not part of the plug-in): plays the host's part for the plug-in jar.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarFile;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the plug-in jar as a server would (plugin.yml, then the main class through a class loader
 * over the jar), enables it in {@code <folder>/plugins/<name>/}, joins one op player and reads
 * standard input: "/..." is the player's command, "stop" ends, any other line is the player's chat.
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("uso: Example <plugin.jar> <pasta do servidor>");
            System.exit(2);
        }
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new StreamHandler(System.out, new Formatter() {
            public String format(LogRecord r) {
                return "[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + formatMessage(r) + System.lineSeparator();
            }
        }) {
            public synchronized void publish(LogRecord r) {
                super.publish(r);
                flush();
            }
        });

        File jar = new File(args[0]);
        YamlConfiguration description = new YamlConfiguration();
        try (JarFile jf = new JarFile(jar); InputStream in = jf.getInputStream(jf.getEntry("plugin.yml"))) {
            description.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Server server = Server.start(new File(args[1]));
        server.echo = System.out;
        try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Example.class.getClassLoader())) {
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
            server.enable(plugin, description);
            Player player = server.join("Steve", true);
            server.settle(60_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                if (line.startsWith("/")) server.dispatch(player, line);
                else if (!line.isBlank()) server.chat(player, line);
                server.settle(60_000);
            }
            server.stop();
        }
    }
}
