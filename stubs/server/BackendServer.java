// Replacement for the app's backend server, which can't be had here: a small HTTP server on 127.0.0.1
// (plain JDK, com.sun.net.httpserver) that answers the app's API calls from in-memory state.
//
// Start: java -cp <classes> server.BackendServer [port]   (default port 8765; data files are read from the
// class path at server/data/*.json, else from ./stubs/server/data or the folder named by -Dserver.data).
// Tests: BackendServer.start(8765) ... BackendServer.stop().
//
// Paths:
//   /api/<service>/...           the app's calls (see Api.call); errors are {"error": "..."}.
//   /photo/<photoId>/thumb, /photo/<photoId>/original/<preview|full|share>, /photo/<photoId>/edit/<preview|full|share>
//                                order images (imgBaseUrl); the edit is watermarked while the order is an unpaid preview.
//   /lookbook/..., /card/...     plain placeholder images; /newsfeed  the shared photos as a page.
//
// Operator (editors') calls, so that orders move on:
//   GET  /operator/orders                                   every order with its state, requests and messages
//   POST /operator/start?orderId=N                          order in progress (it takes no more reference photos)
//   POST /operator/complete?orderId=N  (body: the image)    result photo; order completed
//        e.g. curl --data-binary @result.jpg 'http://127.0.0.1:8765/operator/complete?orderId=N'
//   POST /operator/question  {"orderId": N, "message": "..."}                  editor asks the customer
//   POST /operator/message   {"orderId": N, "message": "...", "warning": bool} editor's note on the order
//   GET  /operator/reference?orderId=N&index=I              a reference photo the customer sent
//   GET  /operator/outbox                                   mail sent (temporary passwords)
//   GET  /operator/ratings                                  the app's ratings sent from feedback
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendServer {

    private static BackendServer sInstance;

    private final HttpServer mServer;
    private final Api mApi = new Api();

    private BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-server");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Backend server at http://127.0.0.1:" + port + "/api/ (operator: /operator/)");
    }

    /** Starts the server once; later calls return the running instance. */
    public static synchronized BackendServer start(int port) throws IOException {
        if (sInstance == null) {
            sInstance = new BackendServer(port);
        }
        return sInstance;
    }

    /** Stops the server; its state is dropped. */
    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mServer.stop(0);
            sInstance = null;
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = readAll(exchange.getRequestBody());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            List<String> segments = new ArrayList<>();
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
            String root = segments.isEmpty() ? "" : segments.remove(0);
            String[] rest = segments.toArray(new String[0]);
            String method = exchange.getRequestMethod();
            if (root.equals("api")) {
                Map<String, Object> json;
                byte[] file = null;
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    Map<String, byte[]> parts = multipart(body, param(type, "boundary"));
                    json = Json.object(parts.containsKey("body") ? new String(parts.get("body"), StandardCharsets.UTF_8) : "");
                    file = parts.get("file");
                } else {
                    json = Json.object(new String(body, StandardCharsets.UTF_8));
                }
                send(exchange, 200, mApi.call(method, rest, json, file, base));
            } else if (root.equals("operator") && rest.length == 1) {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                Map<String, Object> json = query.containsKey("orderId") && rest[0].equals("complete")
                        ? Json.of() : Json.object(new String(body, StandardCharsets.UTF_8));
                Object reply = mApi.operator(rest[0], json, query, body);
                if (reply instanceof byte[]) {
                    sendImage(exchange, (byte[]) reply, "reference.jpg");
                } else {
                    send(exchange, 200, reply);
                }
            } else if (root.equals("photo") && rest.length >= 2) {
                Api.Photo photo = mApi.photo(Integer.parseInt(rest[0]));
                byte[] image = photo.original;
                String name = "photo_" + photo.id + "_original.jpg";
                if (rest[1].equals("thumb")) {
                    image = photo.thumb != null ? photo.thumb : photo.original;
                    name = "photo_" + photo.id + "_thumb.jpg";
                } else if (rest[1].equals("edit")) {
                    image = photo.result != null ? photo.result : photo.original;
                    image = mApi.watermarked(photo) ? watermark(image) : image;
                    name = "photo_" + photo.id + ".jpg";
                }
                sendImage(exchange, image, name);
            } else if (root.equals("lookbook") || root.equals("card")) {
                sendImage(exchange, placeholder(path), "image.png");
            } else if (root.equals("newsfeed")) {
                sendNewsfeed(exchange, base);
            } else {
                send(exchange, 404, Json.of("error", "Not found: " + path));
            }
        } catch (Api.Failure failure) {
            if (failure.code == 401) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "KP realm=\"api\"");
            }
            send(exchange, failure.code, Json.of("error", failure.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, Json.of("error", "Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, Object reply) throws IOException {
        byte[] bytes = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendImage(HttpExchange exchange, byte[] image, String name) throws IOException {
        boolean png = image.length > 1 && image[0] == (byte) 0x89 && image[1] == 'P';
        exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.getResponseHeaders().set("KP-File", png ? name.replaceAll("\\.jpg$", ".png") : name);
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
        }
    }

    private static String param(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
        return !m.find() ? "" : m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** The parts of a multipart/form-data body, by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + blank.length);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int end = Math.max(headersEnd + blank.length, next - 2);
            parts.put(param(headers, "name"), Arrays.copyOfRange(body, headersEnd + blank.length, end));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The image with translucent diagonal bands across it; unreadable images are sent unchanged. */
    private static byte[] watermark(byte[] image) {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(image));
            if (in == null) {
                return image;
            }
            int w = in.getWidth(), h = in.getHeight();
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(in, 0, 0, null);
            g.setColor(new Color(255, 255, 255, 110));
            g.setStroke(new BasicStroke(Math.max(4, Math.min(w, h) / 12f)));
            for (int x = -h; x < w; x += Math.max(20, Math.min(w, h) / 3)) {
                g.drawLine(x, h, x + h, 0);
            }
            g.dispose();
            return encode(out, "jpg");
        } catch (IOException | RuntimeException e) {
            return image;
        }
    }

    /** A plain solid placeholder image, its colour taken from the path. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        return encode(image, "png");
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private void sendNewsfeed(HttpExchange exchange, String base) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        for (Object item : mApi.newsfeed()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> post = (Map<String, Object>) item;
            html.append("<div><img style=\"max-width:100%\" src=\"").append(base).append("/photo/")
                    .append(Json.str(post, "photoId")).append("/edit/preview\"><p><b>").append(escape(Json.str(post, "name")))
                    .append("</b> ").append(escape(Json.str(post, "message"))).append("</p></div>");
        }
        byte[] bytes = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
