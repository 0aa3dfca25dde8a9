/*
 * Stand-in for the WeGamers community server, which can't be had here (its dev and QA hosts are on
 * a private network, its release host is out of reach). It serves the calls the SDK makes
 * (login, token check, notice, new messages, white urls), the statistics reports IggAgent posts,
 * and the pages and images its answers name, from the data in community-data.properties.
 *
 * Run: java stubs/CommunityServer.java [port] [data file]   (defaults 8090, stubs/community-data.properties)
 */
package com.syvitia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class CommunityServer {
    private final HttpServer server;
    private final Properties data;
    /** Issued access tokens: token to game account id and expiry. */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public CommunityServer(int port, Properties data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/community-data.properties");
        CommunityServer server = new CommunityServer(port, load(file));
        System.out.println("Community stand-in on " + server.baseUrl() + " with " + file);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Bodies of the statistics reports accepted so far. */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (path.equals("/api/login")) {
            answer(exchange, login(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
        } else if (path.equals("/api/token/check")) {
            answer(exchange, checkToken(query.get("accessToken")));
        } else if (path.equals("/api/notice/new")) {
            answer(exchange, notice(query.get("lang")));
        } else if (path.equals("/api/message/new")) {
            answer(exchange, newMessage(query.get("gameAccountId")));
        } else if (path.equals("/api/whiteurl/list")) {
            List<Object> list = new ArrayList<>();
            for (String url : data.getProperty("whiteUrls", "").split(",")) {
                if (!url.trim().isEmpty()) {
                    list.add(Collections.singletonMap("url", absolute(url.trim())));
                }
            }
            answer(exchange, ok(list));
        } else if (path.equals("/statistics/report")) {
            report(exchange);
        } else if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", image(path));
        } else if (path.startsWith("/community/")) {
            String page = "<html><body><h1>Community</h1><p>" + path + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The sign is md5(md5(md5(accountId + sdkId) + sessionKey) + deviceId); an unknown account or
     * a wrong sign is -454.
     */
    private Map<String, Object> login(Map<String, String> form) {
        String account = form.get("accountId");
        String sessionKey = data.getProperty("account." + account + ".sessionKey");
        if (sessionKey == null || !md5(md5(md5(account + form.get("sdkId")) + sessionKey) + form.get("deviceId"))
                .equals(form.get("sign"))) {
            return error(-454, "sessionkey error");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long expireAt = System.currentTimeMillis() + Long.parseLong(data.getProperty("tokenLifetimeHours", "72")) * 3600000L;
        tokens.put(token, new Object[]{account, expireAt});
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("uin", uin(account));
        login.put("gameId", data.getProperty("gameId"));
        login.put("accessToken", token);
        login.put("macKey", md5(token + sessionKey).substring(0, 16));
        login.put("headImgUrl", baseUrl() + "/img/head-" + uin(account) + ".png");
        login.put("expireAt", expireAt);
        login.put("config", config(account));
        return ok(login);
    }

    private Map<String, Object> checkToken(String token) {
        Object[] issued = token == null ? null : tokens.get(token);
        if (issued == null || (long) issued[1] < System.currentTimeMillis()) {
            return error(-401, "token expired");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("config", config((String) issued[0]));
        answer.put("headImg", baseUrl() + "/img/head-" + uin((String) issued[0]) + ".png");
        return ok(answer);
    }

    private Map<String, Object> notice(String lang) {
        String prefix = data.containsKey("notice." + lang + ".content") ? "notice." + lang : "notice.en";
        if (!data.containsKey(prefix + ".content")) {
            return ok(null);
        }
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("content", data.getProperty(prefix + ".content"));
        notice.put("imgUrl", absolute(data.getProperty(prefix + ".imgUrl", "")));
        notice.put("targetUrl", absolute(data.getProperty(prefix + ".targetUrl", "")));
        return ok(notice);
    }

    private Map<String, Object> newMessage(String account) {
        if (!data.containsKey("account." + account + ".sessionKey")) {
            return error(-404, "no such account");
        }
        Map<String, Object> flags = new LinkedHashMap<>();
        flags.put("gameNewStatus", Integer.parseInt(data.getProperty("account." + account + ".gameNewMsg", "0")));
        flags.put("snsNewStatus", Integer.parseInt(data.getProperty("account." + account + ".snsNewMsg", "0")));
        return ok(flags);
    }

    /**
     * A report is a header line of key=value; pairs, then the body. It is kept when the header's
     * checksum is md5(first body line + "CHECKSUM_SALT" + deviceId); otherwise it is refused.
     */
    private void report(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int end = text.indexOf('\n');
        Map<String, String> head = new HashMap<>();
        for (String pair : text.substring(0, Math.max(end, 0)).split(";")) {
            String[] kv = pair.split("=", 2);
            head.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String body = end < 0 ? "" : text.substring(end + 1);
        String firstLine = body.split("\n", 2)[0];
        if (!"head".equals(head.get("type"))
                || !md5(firstLine + "CHECKSUM_SALT" + head.get("deviceId")).equals(head.get("checksum"))) {
            send(exchange, 400, "text/plain", "bad checksum".getBytes(StandardCharsets.UTF_8));
            return;
        }
        reports.add(body);
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> config(String account) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("communityHomePage", baseUrl() + "/community/home");
        config.put("personalHomePage", baseUrl() + "/community/personal/" + uin(account));
        return config;
    }

    private String uin(String account) {
        return data.getProperty("account." + account + ".uin");
    }

    private String absolute(String url) {
        return url.startsWith("/") ? baseUrl() + url : url;
    }

    /** A small solid square whose colour follows the image's name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> ok(Object obj) {
        Map<String, Object> answer = error(1, "success");
        answer.put("obj", obj);
        return answer;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(String.valueOf(entry.getKey())))
                        .append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        out.append('"');
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
