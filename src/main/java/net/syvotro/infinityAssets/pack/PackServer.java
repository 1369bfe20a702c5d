package net.syvotro.infinityAssets.pack;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Small HTTP server for self hosting: serves the generated zip at {@code /generated.zip} on the
 * JDK's built-in server.
 */
public final class PackServer {

    /** The path that Settings.packUrl builds; query strings such as "?v=hash" are ignored. */
    private static final String PATH = "/generated.zip";

    private final Logger logger;
    private HttpServer server;

    public PackServer(Logger logger) {
        this.logger = logger;
    }

    /**
     * Serves {@code zipFile} on {@code port} on all addresses, stopping any server already running
     * first. Returns false, after logging why, when the port can't be bound.
     */
    public synchronized boolean start(int port, File zipFile, boolean blockNonGameRequests) {
        stop();
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException covers ports outside 0..65535.
            logger.warning("Nao foi possivel hospedar o resource pack na porta " + port + ": " + e.getMessage());
            return false;
        }
        s.createContext("/", exchange -> handle(exchange, zipFile, blockNonGameRequests));
        s.start();
        server = s;
        return true;
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    /** Stops the server, if running, and frees the port. */
    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange, File zipFile, boolean blockNonGameRequests) throws IOException {
        try {
            // Blocked requests get 403 before anything else, so they learn nothing about the paths.
            if (blockNonGameRequests && !isGameClient(exchange.getRequestHeaders())) {
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            if (!exchange.getRequestURI().getPath().equals(PATH)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!exchange.getRequestMethod().equals("GET")) {
                exchange.getResponseHeaders().set("Allow", "GET");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] data;
            try {
                // Read on every request, so a rebuilt zip is served without restarting the server.
                data = Files.readAllBytes(zipFile.toPath());
            } catch (NoSuchFileException e) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            // A length of 0 would mean a chunked body to the JDK server; -1 means no body.
            exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The game client sends a "Minecraft Java/<version>" User-Agent and X-Minecraft-* headers
     * (username, UUID, version...); both are required.
     */
    private static boolean isGameClient(Headers headers) {
        String agent = headers.getFirst("User-Agent");
        if (agent == null || !agent.startsWith("Minecraft Java/")) return false;
        for (String name : headers.keySet()) {
            if (name != null && name.toLowerCase(Locale.ROOT).startsWith("x-minecraft-")) return true;
        }
        return false;
    }
}
