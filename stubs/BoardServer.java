// Stand-in for the campus app's server and for Qiniu's form upload service, which are outside this
// project. It keeps lost-and-found posts, confessions, uploaded images and contact messages in
// memory, lists them in pages of 20, newest first, issues upload tokens in Qiniu's form and accepts
// an upload only with a token it issued. Start: java stubs/BoardServer.java 8080
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BoardServer {
    /** A post or confession as listed, and the student who made it. */
    public record Entry(String student, Map<String, Object> fields) {
    }

    public final List<Entry> posts = new ArrayList<>();
    public final List<Entry> confessions = new ArrayList<>();
    public final Map<String, byte[]> images = new HashMap<>();
    public final Map<String, List<String>> messages = new HashMap<>();
    /** How long an upload token lasts. */
    public long tokenSeconds = 3600;
    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        BoardServer board = new BoardServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Board server stand-in on http://localhost:" + board.port());
    }

    public BoardServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        read(exchange.getRequestURI().getRawQuery(), in);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), in, files);
        } else {
            read(new String(body, StandardCharsets.UTF_8), in);
        }
        String student = in.getOrDefault("student", "");
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/lostfound/list" -> page(exchange, posts, in, null);
            case "/lostfound/mine" -> page(exchange, posts, in, student);
            case "/confession/mine" -> page(exchange, confessions, in, student);
            case "/image" -> {
                byte[] image = images.get(in.get("key"));
                exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
                exchange.getResponseBody().write(image == null ? new byte[0] : image);
                exchange.close();
            }
            case "/upload/token" -> {
                String policy = encode(("{\"scope\":\"board\",\"deadline\":" + (System.currentTimeMillis() / 1000 + tokenSeconds)
                        + "}").getBytes(StandardCharsets.UTF_8));
                send(exchange, 200, Map.of("success", true, "token", "stand-in:" + sign(policy) + ":" + policy));
            }
            case "/" -> upload(exchange, in, files.get("file"));
            default -> {
                if (student.isEmpty()) {
                    send(exchange, 200, Map.of("success", false, "message", "请先登录"));
                    return;
                }
                Map<String, Object> fields = new LinkedHashMap<>();
                boolean anonymous = Boolean.parseBoolean(in.get("anonymous"));
                switch (path) {
                    case "/lostfound/publish" -> {
                        fields.put("type", Integer.parseInt(in.get("type")));
                        for (String name : List.of("thing", "place", "time", "content")) {
                            fields.put(name, in.get(name));
                        }
                        fields.put("author", anonymous ? "匿名" : student);
                        String names = in.getOrDefault("images", "");
                        fields.put("images", names.isEmpty() ? List.of() : Arrays.asList(names.split(",")));
                        posts.add(0, new Entry(student, fields));
                    }
                    case "/confession/publish" -> {
                        fields.put("content", in.get("content"));
                        fields.put("anonymous", anonymous);
                        fields.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                        if (files.containsKey("file")) {
                            String key = "confession/" + UUID.randomUUID() + ".jpg";
                            images.put(key, files.get("file"));
                            fields.put("image", key);
                        }
                        confessions.add(0, new Entry(student, fields));
                    }
                    case "/lostfound/contact" -> messages.computeIfAbsent(in.get("owner"), k -> new ArrayList<>())
                            .add(student + "：" + in.get("message"));
                    default -> {
                        send(exchange, 404, Map.of("success", false, "message", "没有这个接口"));
                        return;
                    }
                }
                send(exchange, 200, Map.of("success", true, "message", "成功"));
            }
        }
    }

    private void page(HttpExchange exchange, List<Entry> list, Map<String, String> in, String student) throws IOException {
        if ("".equals(student)) {
            send(exchange, 200, Map.of("success", false, "message", "请先登录"));
            return;
        }
        List<Object> data = list.stream().filter(e -> student == null || e.student().equals(student))
                .skip(20L * Integer.parseInt(in.getOrDefault("page", "0"))).limit(20).map(e -> (Object) e.fields()).toList();
        send(exchange, 200, Map.of("success", true, "data", data));
    }

    /** Qiniu's form upload: token, key and file; the token must be one this server signed, not expired. */
    private void upload(HttpExchange exchange, Map<String, String> in, byte[] file) throws IOException {
        String[] token = in.getOrDefault("token", "").split(":");
        String key = in.get("key");
        String policy = token.length == 3 ? new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8) : "";
        String deadline = policy.replaceAll(".*\"deadline\":(\\d+).*", "$1");
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        // Only the signature and the deadline are checked in this stub. The access key part and
        // the policy's scope are ignored, unlike Qiniu, which rejects a token whose access key or
        // scope does not match.
        if (token.length != 3 || !MessageDigest.isEqual(sign(token[2]).getBytes(), token[1].getBytes())
                || !deadline.matches("\\d+") || Long.parseLong(deadline) < System.currentTimeMillis() / 1000) {
            send(exchange, 401, Map.of("error", "bad token"));
        } else if (key == null || file == null) {
            send(exchange, 400, Map.of("error", "key and file are required"));
        } else {
            images.put(key, file);
            // The reply here carries only the key, while Qiniu's default reply also gives the
            // file's hash.
            send(exchange, 200, Map.of("key", key));
        }
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return encode(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static void read(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Splits a multipart body: a part with a filename goes to files, the others to fields. */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                files.put(name, value);
            } else {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, Object value) throws IOException {
        byte[] body = json(value).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            List<String> members = new ArrayList<>();
            map.forEach((k, v) -> members.add(json(k) + ":" + json(v)));
            return "{" + String.join(",", members) + "}";
        }
        if (value instanceof List<?> list) {
            return "[" + String.join(",", list.stream().map(BoardServer::json).toList()) + "]";
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
