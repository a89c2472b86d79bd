/*
 * Gives the tests an origin on a JDK HttpServer bound to an OS-chosen loopback port, plus a
 * blocking GET that reports status, body and Content-Range.
 */
package org.alradex.videoplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Test helper: serves fixed bodies by path on 127.0.0.1 (with a status set in codes, else 200, or
 * 404 without a body; range keeps the last request's Range header), and a small GET client.
 */
public final class LoopbackServer {
    /**
     * Plain HashMaps read on handler threads: tests fill them before making the requests that read
     * them.
     */
    public final Map<String, String> bodies = new HashMap<String, String>();
    public final Map<String, Integer> codes = new HashMap<String, Integer>();
    /**
     * Volatile because handler threads write it and the test thread reads it; it becomes null when
     * a request carries no Range.
     */
    public volatile String range;
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        // Port 0 lets the OS pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = bodies.get(exchange.getRequestURI().getPath());
            range = exchange.getRequestHeaders().getFirst("Range");
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // A status in codes wins even when a body exists, so "/clip.mp4" set to 206 still
            // sends all its bytes. A missing path sends length 0, which HttpServer treats as
            // chunked with an empty body.
            exchange.sendResponseHeaders(codes.getOrDefault(exchange.getRequestURI().getPath(), body == null ? 404 : 200), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // A cached pool gives each exchange its own thread, so a long body does not hold up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The socket closes on return, so the port is free but not reserved for the caller.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** GETs url with an optional Range header; gives the status code, then the body. */
    public static String[] get(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // getResponseCode sends the request and reads the status line.
        int code = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For statuses of 400 and above HttpURLConnection throws from getInputStream, so the error
        // stream is read instead; it can be null when there is no body.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                in.transferTo(body);
            }
        }
        // The third element is null when the reply has no Content-Range header.
        return new String[]{String.valueOf(code), body.toString("UTF-8"), connection.getHeaderField("Content-Range")};
    }
}
