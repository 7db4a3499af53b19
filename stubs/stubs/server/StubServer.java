/*
 * Stand-in for the app's server (not to be had here): a small HTTPS server on this machine that
 * answers the routes the app calls from its own data and counts what it is sent.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import zenvedor.christmastree.decoders.Packet;

/**
 * Stand-in for the app's server on this machine: HTTPS on 127.0.0.1 with the key in server.p12,
 * signed by the CA the app ships in res/raw/extracas. It answers the routes ServerData calls and
 * the picture paths of PhotoLoader and ServerItem from its own data, and counts the update
 * requests it is sent. The app reaches it when the system property server.url holds url().
 */
public final class StubServer {
    private static final char[] PASSWORD = "stubserver".toCharArray();
    /** The catalogue as ServerData reads it: "id, name"; ids 1000-1999 pair with ids from 2000. */
    private static final String[] ITEMS = {
            "1001, Snowy Night", "1002, Candle Glow", "2001, Golden Star", "2002, Frosty Window", "2003, Red Ribbon"
    };

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    /** Port 0 takes a free port. */
    public StubServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** The value for the system property server.url, e.g. https://127.0.0.1:8443. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many update requests of this type came, for any item. */
    public int count(String requestType) {
        return counts.getOrDefault(requestType, new AtomicInteger()).get();
    }

    /** How many update requests of this type came for this item. */
    public int count(String requestType, int itemId) {
        return counts.getOrDefault(requestType + ":" + itemId, new AtomicInteger()).get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/get/appSettings")) {
            send(exchange, 200, "application/json", appSettings().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/post/updateRequest") && query.containsKey("requestType")) {
            String requestType = query.get("requestType");
            counts.computeIfAbsent(requestType, k -> new AtomicInteger()).incrementAndGet();
            if (query.containsKey("itemId")) {
                counts.computeIfAbsent(requestType + ":" + query.get("itemId"), k -> new AtomicInteger()).incrementAndGet();
            }
            send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/ads/homeAd.jpg")) {
            send(exchange, 200, "image/jpeg", picture(new Color(0x2E7D32), "jpg"));
        } else if (path.matches("/apps-android/[^/]+/v\\d+/preview/\\d+\\.jpg") && known(path.replaceAll(".*/(\\d+)\\.jpg", "$1"))) {
            send(exchange, 200, "image/jpeg", picture(colour(path.replaceAll(".*/(\\d+)\\.jpg", "$1")), "jpg"));
        } else if (path.matches("/apps-android/[^/]+/v\\d+/pics/\\d+") && known(path.replaceAll(".*/", ""))) {
            send(exchange, 200, "application/octet-stream", scenePacket(path.replaceAll(".*/", "")));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String appSettings() {
        StringBuilder items = new StringBuilder();
        for (String item : ITEMS) {
            items.append(items.length() == 0 ? "" : ", ").append('"').append(item).append('"');
        }
        return """
                {
                  "storeName": "Example Studio",
                  "homeAd": {"useUnified": true, "adLinkPic": "%s/ads/homeAd.jpg", "adAppPackage": "com.example.snowglobe",
                             "adWidth": 320, "adHeight": 480, "adTitle": "Snow Globe Live Wallpaper"},
                  "updateApp": {"requestUpdate": false, "versionToCheck": 1, "blockUI": false,
                                "optionalMessage": "A new version is available.", "storePackageToUpdate": "zenvedor.christmastree"},
                  "updatedItems": [%s]
                }
                """.formatted(url(), items);
    }

    private static boolean known(String id) {
        for (String item : ITEMS) {
            if (item.startsWith(id + ",")) return true;
        }
        return false;
    }

    /** One colour per item, so the pictures tell the items apart. */
    private static Color colour(String id) {
        return Color.getHSBColor((Integer.parseInt(id) * 0.1373f) % 1f, 0.6f, 0.7f);
    }

    private static byte[] picture(Color colour, String format) throws IOException {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, colour.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * A scene as AssetStorage.extractPacketFile reads it: a serialized Packet whose bytes, each
     * xor 0x53, are a zip of the scene's instructions (l_inst.txt, p_inst.txt, read by Decrypt)
     * and its texture atlas.
     */
    private static byte[] scenePacket(String id) throws IOException {
        String instructions = """
                {"id": %s, "music": 1, "lightsButtonNames": ["Roof", "Tree", "Windows"],
                 "snow": {"dim": [0.01, 0.02], "direction": 2, "fade": 0, "intensity": 0.5, "round": true,
                          "rgba": [1.0, 1.0, 1.0, 0.8], "speed": 0.5, "window": [0.5, 0.5, 1.0, 1.0]},
                 "layers": [{"name": "back", "position": [0.5, 0.5, 1.0, 1.0], "relativeW": false, "relativeH": false}],
                 "layersOrder": ["back"]}
                """.formatted(id);
        StringBuilder atlas = new StringBuilder("\npack.png\nsize: 120, 160\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n");
        atlas.append("back\n  rotate: false\n  xy: 0, 0\n  size: 120, 160\n  orig: 120, 160\n  offset: 0, 0\n  index: -1\n");
        for (int i = 0; i < 15; i++) {
            atlas.append("snow").append(i).append("\n  rotate: false\n  xy: 0, 0\n  size: 8, 8\n  orig: 8, 8\n  offset: 0, 0\n  index: -1\n");
        }
        Map<String, byte[]> files = new HashMap<>();
        files.put("l_inst.txt", instructions.getBytes(StandardCharsets.UTF_8));
        files.put("p_inst.txt", instructions.getBytes(StandardCharsets.UTF_8));
        files.put("pack.atlas", atlas.toString().getBytes(StandardCharsets.UTF_8));
        files.put("pack.png", picture(colour(id), "png"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue());
                out.closeEntry();
            }
        }
        byte[] masked = zip.toByteArray();
        for (int i = 0; i < masked.length; i++) masked[i] ^= 0x53;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(packet)) {
            out.writeObject(new Packet(masked));
        }
        return packet.toByteArray();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Standalone: java stubs.server.StubServer [port], port 8443 unless given; runs until stopped. */
    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443).start();
        System.out.println("Stub server at " + stub.url() + " (run the app with -Dserver.url=" + stub.url() + ")");
    }
}
