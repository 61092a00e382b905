/*
 * Stand-in for the app's shop API (www.shop-api.example: /webservices/*, the push endpoint) and its
 * picture server (www.shop-host.example/upload/get_picture.php), which cannot be reached here. It
 * serves them on 127.0.0.1:80, and on 127.0.0.1:443 over https with the certificate that the build
 * makes (target/stubs-tls.p12), from stubs/data; the push endpoint answers over https alone. It keeps
 * every write while it runs, and is reached through the hosts file stubs/hosts (JVM setting
 * -Djdk.net.hosts.file).
 */
package shopapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopApiServer {

    public static final File DATA_DIR = new File("stubs/data");
    static final File KEYSTORE = new File("target/stubs-tls.p12");
    static final String PUSH = "/includes/class/push.php";

    private static ShopApiServer sInstance;

    private final ShopApiData mData = new ShopApiData(new File(DATA_DIR, "shops.json"));

    /**
     * Starts the server once per class loader and gives it back afterwards.
     */
    public static synchronized ShopApiServer start() throws IOException {
        if (sInstance == null) {
            ShopApiServer server = new ShopApiServer();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            for (HttpServer http : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
                http.createContext("/", server::handle);
                http.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
                    Thread thread = new Thread(runnable, "shop-api");
                    thread.setDaemon(true);
                    return thread;
                }));
                http.start();
            }
            sInstance = server;
        }
        return sInstance;
    }

    /**
     * TLS with the build's key pair for www.shop-api.example.
     */
    private static SSLContext tls() throws IOException {
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "changeit".toCharArray());
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Shop API stand-in on http://127.0.0.1:80/ and https://127.0.0.1:443/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    public ShopApiData data() {
        return mData;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/upload/get_picture.php")) {
                byte[] picture = picture(params);
                send(exchange, picture == null ? 404 : 200, "image/png", picture == null ? new byte[0] : picture);
            } else {
                String answer = path.equals(PUSH) && !(exchange instanceof HttpsExchange) ? null : mData.answer(path, params);
                send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The picture named by file, scaled to width and/or height: cropped to fill with crop=1, else
     * fitted on the colour (white by default). Null when there is no such picture.
     */
    static byte[] picture(Map<String, String> params) throws IOException {
        String name = params.getOrDefault("file", "");
        File file = new File(DATA_DIR, "pictures/" + name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) return null;
        BufferedImage source = ImageIO.read(file);
        int width = Integer.parseInt(params.getOrDefault("width", "0"));
        int height = Integer.parseInt(params.getOrDefault("height", "0"));
        BufferedImage result = source;
        if (width > 0 || height > 0) {
            double ratio = (double) source.getWidth() / source.getHeight();
            if (width == 0) width = (int) Math.round(height * ratio);
            if (height == 0) height = (int) Math.round(width / ratio);
            double scaleX = (double) width / source.getWidth(), scaleY = (double) height / source.getHeight();
            double scale = "1".equals(params.get("crop")) ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            int drawnWidth = (int) Math.round(source.getWidth() * scale), drawnHeight = (int) Math.round(source.getHeight() * scale);
            result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = result.createGraphics();
            graphics.setColor(params.containsKey("color") ? Color.decode(params.get("color")) : Color.WHITE);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(source, (width - drawnWidth) / 2, (height - drawnHeight) / 2, drawnWidth, drawnHeight, null);
            graphics.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(result, "png", out);
        return out.toByteArray();
    }
}
