/*
 * Stand-in ad server: a plain replacement for the SDK's ad server (www.adserver.example), which
 * can't be had here. Run it with `java stubs/adserver/AdServer.java PORT` and point the JVM's
 * proxy setting (http.proxyHost/http.proxyPort) at it. It prints each request it gets and answers
 *   GET  /servlet/{unit}/AD   the ads in units/{unit}.json beside this file, or {"data":[]}
 *   POST /servlet/{unit}/VIEW the impression, answered 200
 *   GET  /servlet/auid        {"data":{"au_id":...}}, derived from the mb_secret it is sent
 *   GET  /img/{name}.png      a plain solid-colour picture
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdServer {
    private static final Path UNITS = Path.of(System.getProperty("adserver.units", "stubs/adserver/units"));
    private static final Pattern AD = Pattern.compile("/servlet/([A-Za-z0-9_-]+)/(AD|VIEW)");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        System.out.println("[adserver] listening on 127.0.0.1:" + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[adserver] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (body.isEmpty() ? "" : " " + body));
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Matcher ad = AD.matcher(path);
        if (ad.matches() && ad.group(2).equals("AD")) {
            Path unit = UNITS.resolve(ad.group(1) + ".json");
            send(exchange, 200, "application/json", Files.exists(unit) ? Files.readAllBytes(unit)
                    : "{\"data\":[]}".getBytes(StandardCharsets.UTF_8));
        } else if (ad.matches() && exchange.getRequestMethod().equals("POST")) {
            send(exchange, 200, "application/json", "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/servlet/auid") && query != null && query.contains("mb_secret=")) {
            String secret = query.replaceAll(".*mb_secret=([^&]*).*", "$1");
            String auid = "AU" + sha256(secret).substring(0, 16);
            send(exchange, 200, "application/json",
                    ("{\"data\":{\"au_id\":\"" + auid + "\"}}").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", picture(path));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 600x300 picture in one colour, chosen by its name so that each ad's picture differs. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillRect(0, 0, 600, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
