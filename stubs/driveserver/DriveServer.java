/* Stand-in for the Google Drive v2 server, which can't be reached here: the one call the app
 * makes, a resumable files.insert, served on 127.0.0.1. */
package driveserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Keeps each uploaded file under its folder as &lt;id&gt;.json (metadata) and &lt;id&gt;.bin (bytes).
 * Run alone: java driveserver.DriveServer PORT FOLDER.
 */
public class DriveServer {
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    private final File folder;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> uploads = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> received = new HashMap<>();
    private HttpServer server;

    public DriveServer(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            String method = exchange.getRequestMethod();
            // Requests are served without checking any Authorization header, unlike Drive, which
            // rejects calls that lack valid OAuth credentials.
            if (method.equals("POST") && path.equals("/upload/drive/v2/files") && query.contains("uploadType=resumable")) {
                startUpload(exchange);
            } else if (method.equals("PUT") && path.equals("/upload/drive/v2/files") && param(query, "upload_id") != null) {
                receive(exchange, param(query, "upload_id"));
            } else {
                error(exchange, 404, "Not found: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private synchronized void startUpload(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        JsonObject metadata = gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        String uploadId = UUID.randomUUID().toString();
        uploads.put(uploadId, metadata);
        received.put(uploadId, new ByteArrayOutputStream());
        int port = server.getAddress().getPort();
        exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + port + "/upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadId);
        exchange.sendResponseHeaders(200, -1);
    }

    /** One chunk; the last one stores the file and answers its metadata. */
    private synchronized void receive(HttpExchange exchange, String uploadId) throws IOException {
        JsonObject metadata = uploads.get(uploadId);
        if (metadata == null) {
            error(exchange, 404, "No upload " + uploadId);
            return;
        }
        byte[] chunk = exchange.getRequestBody().readAllBytes();
        ByteArrayOutputStream bytes = received.get(uploadId);
        Matcher range = CONTENT_RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
        if (range.matches() && Long.parseLong(range.group(1)) != bytes.size()) {
            error(exchange, 400, "Chunk starts at " + range.group(1) + ", expected " + bytes.size());
            return;
        }
        bytes.write(chunk);
        if (range.matches() && bytes.size() < Long.parseLong(range.group(3))) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (bytes.size() - 1));
            exchange.sendResponseHeaders(308, -1);
            return;
        }
        uploads.remove(uploadId);
        received.remove(uploadId);
        String id = UUID.randomUUID().toString().replace("-", "");
        metadata.addProperty("kind", "drive#file");
        metadata.addProperty("id", id);
        metadata.addProperty("fileSize", String.valueOf(bytes.size()));
        Files.write(new File(folder, id + ".bin").toPath(), bytes.toByteArray());
        Files.write(new File(folder, id + ".json").toPath(), gson.toJson(metadata).getBytes(StandardCharsets.UTF_8));
        json(exchange, 200, metadata);
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        json(exchange, code, body);
    }

    private void json(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = new DriveServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("Drive server stand-in on http://127.0.0.1:" + port + "/");
    }
}
