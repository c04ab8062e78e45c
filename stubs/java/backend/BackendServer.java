// Stand-in for the app's backend hosts (filters.example, videapi.example, api.example over http,
// stickers.example over https). It lists the files of its data folders in the answers the app
// reads, and serves those files. README: "Backend stand-in".
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Answers {"data": Base64 of a JSON array} on /api/v1/{imagefilters,frames,effects,stickers,music},
 * one item per file of the matching data folder, and serves the files under /files/{folder}/{name}.
 * The same routes answer on http (port 80) and https (port 443), both on 127.0.0.1. Items point at
 * http://127.0.0.1/files/..., a host that FFmpeg resolves without the run's hosts file.
 */
public class BackendServer {
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    public static final String KEY_STORE = "stubs/backend-server.jks";
    public static final String PASSWORD = "changeit";
    /** list route -> data folder and the item key the app reads */
    private static final Map<String, String[]> LISTS = Map.of(
            "imagefilters", new String[]{"filters", "imagefilterurl"},
            "frames", new String[]{"frames", "frameurl"},
            "effects", new String[]{"effects", "effecturl"},
            "stickers", new String[]{"stickers", "stickerurl"},
            "music", new String[]{"music", "musicurl"});

    private final File dataDir;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        new BackendServer(new File(args.length > 0 ? args[0] : "stubs/backend-data")).start();
        System.out.println("backend on http://127.0.0.1:" + HTTP_PORT + " and https://127.0.0.1:" + HTTPS_PORT);
    }

    public void start() throws Exception {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/api/v1/", this::list);
            server.createContext("/files/", this::file);
            server.setExecutor(executor);
            server.start();
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void list(HttpExchange exchange) throws IOException {
        String[] list = LISTS.get(exchange.getRequestURI().getPath().substring("/api/v1/".length()));
        File[] files = list == null ? null : new File(dataDir, list[0]).listFiles(f -> f.isFile() && !f.getName().startsWith("."));
        if (files == null) {
            send(exchange, 404, "text/plain", "no such list".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Arrays.sort(files);
        StringBuilder items = new StringBuilder("[");
        for (File f : files) {
            String url = "http://127.0.0.1/files/" + list[0] + "/"
                    + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20");
            items.append(items.length() > 1 ? "," : "").append("{\"").append(list[1]).append("\":").append(quote(url));
            if (list[0].equals("music")) {
                items.append(",\"musictitle\":").append(quote(f.getName().replaceAll("\\.[^.]*$", "").replace('_', ' ')))
                        .append(",\"duration\":\"").append(duration(f)).append('"');
            }
            items.append('}');
        }
        String data = Base64.getEncoder().encodeToString(items.append(']').toString().getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "application/json", ("{\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    /**
     * Length of a WAV/AIFF/AU file as the rows show it, hh:mm:ss like the offline tab ("00:00:03");
     * 00:00:00 for formats Java Sound cannot read.
     */
    private static String duration(File f) {
        long s = 0;
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(f);
            s = (long) (format.getFrameLength() / format.getFormat().getFrameRate());
        } catch (Exception e) {
            // unreadable: 0
        }
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private void file(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        boolean known = parts.length == 4 && LISTS.values().stream().anyMatch(list -> list[0].equals(parts[2]));
        File folder = new File(dataDir, known ? parts[2] : "");
        File f = new File(folder, known ? URLDecoder.decode(parts[3], "UTF-8") : "");
        if (!known || !f.isFile() || !f.getParentFile().equals(folder)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json"
                : name.endsWith(".wav") ? "audio/wav" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
