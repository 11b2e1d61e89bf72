// Local stand-in for the app's content server (lists, images, comments, forms, weather) on 127.0.0.1.
package com.dralator.app.start;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Serves every path under /app/ over HTTP on a free loopback port, found by binding to port 0. For
 * each request, the query fields and body fields are decoded into one map, with body values
 * replacing query values of the same name, and the map is recorded under the path name for
 * received(). For the four list names, new_X answers with the MD5 hex of list_X.json. List files
 * and weather.html are sent as stored, and img files only when they lie inside the img folder.
 * Comments are seeded from the five-column rows of comments.tsv and come back as JSON, or as the
 * word none. add_comment stores a new comment. add_comment, contact, register and subs answer ok
 * only when their required fields are non-empty. Anything else gets 404.
 */
public final class ContentServer {
    private static final Set<String> LISTS = Set.of("publications", "articles", "animes", "reportages");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Path dir;
    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    /** "type/id" -> comments, each {date, nickname, content}. */
    private final Map<String, List<String[]>> comments = new HashMap<>();

    private ContentServer(Path dir) throws IOException {
        this.dir = dir.toAbsolutePath().normalize();
        Path seed = this.dir.resolve("comments.tsv");
        if (Files.exists(seed)) {
            for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                if (f.length == 5) {
                    comments.computeIfAbsent(f[0] + "/" + f[1], k -> new ArrayList<>())
                            .add(new String[] {f[2], f[3], f[4]});
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/app/", this::handle);
        server.start();
    }

    public static ContentServer start(Path contentDir) throws IOException {
        return new ContentServer(contentDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Decoded form (or query) fields of every request made to /app/NAME so far, in order. */
    public synchronized List<Map<String, String>> received(String name) {
        return new ArrayList<>(received.getOrDefault(name, List.of()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/app/".length());
            Map<String, String> fields = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), fields);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
            synchronized (this) {
                received.computeIfAbsent(name, k -> new ArrayList<>()).add(fields);
            }

            if (name.startsWith("new_") && LISTS.contains(name.substring(4))) {
                Path list = dir.resolve("list_" + name.substring(4) + ".json");
                send(ex, 200, "text/plain; charset=utf-8", md5(Files.readAllBytes(list)).getBytes(StandardCharsets.UTF_8));
            } else if (name.startsWith("list_") && name.endsWith(".json")
                    && LISTS.contains(name.substring(5, name.length() - 5))) {
                send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(dir.resolve(name)));
            } else if (name.startsWith("img/")) {
                Path img = dir.resolve(name).normalize();
                if (img.startsWith(dir.resolve("img")) && Files.isRegularFile(img)) {
                    send(ex, 200, "image/png", Files.readAllBytes(img));
                } else {
                    text(ex, 404, "not found");
                }
            } else if (name.equals("comments")) {
                text(ex, 200, commentsJson(fields.get("type") + "/" + fields.get("id")));
            } else if (name.equals("add_comment")) {
                boolean ok = present(fields, "type", "id", "name", "mail", "message", "extra");
                if (ok) {
                    String[] c = {LocalDateTime.now().format(DATE), fields.get("name"), fields.get("message")};
                    synchronized (this) {
                        comments.computeIfAbsent(fields.get("type") + "/" + fields.get("id"), k -> new ArrayList<>()).add(c);
                    }
                }
                text(ex, 200, ok ? "ok" : "nok");
            } else if (name.equals("contact")) {
                text(ex, 200, present(fields, "thash", "name", "mail", "message") ? "ok" : "nok");
            } else if (name.equals("register")) {
                text(ex, 200, present(fields, "thash", "data", "token") ? "ok" : "nok");
            } else if (name.equals("subs")) {
                text(ex, 200, present(fields, "thash", "token", "subs") ? "ok" : "nok");
            } else if (name.equals("weather")) {
                send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(dir.resolve("weather.html")));
            } else {
                text(ex, 404, "not found");
            }
        }
    }

    private synchronized String commentsJson(String key) {
        List<String[]> list = comments.get(key);
        if (list == null || list.isEmpty()) {
            return "none";
        }
        StringBuilder sb = new StringBuilder("{\"comments\":[");
        for (int i = 0; i < list.size(); i++) {
            String[] c = list.get(i);
            sb.append(i == 0 ? "" : ",")
                    .append("{\"date\":").append(quote(c[0]))
                    .append(",\"nickname\":").append(quote(c[1]))
                    .append(",\"content\":").append(quote(c[2])).append('}');
        }
        return sb.append("]}").toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (ch < 0x20) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
                }
            }
        }
        return sb.append('"').toString();
    }

    private static boolean present(Map<String, String> fields, String... names) {
        for (String n : names) {
            String v = fields.get(n);
            if (v == null || v.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
