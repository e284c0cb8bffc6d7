// Stand-in replacement of the platform's backend: the HTTP side (envelope, form and multipart decoding, uploads, files).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * POST /carComplaint/front/&lt;path&gt; (form-urlencoded) and POST /app/upload (multipart) answer HTTP 200 with
 * {"code","message","data"}; GET /files/&lt;name&gt; serves uploads and generated seed placeholders.
 */
public final class Server {
    private static final String API = "/carComplaint/front/";
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9-]+\\.[A-Za-z0-9]{1,5}");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Path dir;
    private final int port;
    private final Map<String, byte[]> placeholders = new java.util.concurrent.ConcurrentHashMap<>();

    private Server(HttpServer http) throws IOException {
        this.http = http;
        this.port = http.getAddress().getPort();
        this.store = new Store("http://127.0.0.1:" + port);
        this.dir = Files.createTempDirectory("backend-files-");
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Binds 127.0.0.1 (0 = any free port) with fresh state from the seed. */
    public static Server start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        try {
            return new Server(http);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
    }

    public int port() { return port; }

    public String url() { return "http://127.0.0.1:" + port + "/"; }

    /** The SMS outbox: the last code sent to this phone (any purpose), or null. */
    public String lastCode(String phone) { return store.lastCode(phone); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            files.forEach(f -> f.toFile().delete());
            Files.deleteIfExists(dir);
        } catch (IOException ignored) {
            // temp files only
        }
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on " + s.url());
    }

    // ---- routing ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                Map<String, String> p = params(ex);
                json(ex, run(() -> store.call(path.substring(API.length()), p, token(ex))));
            } else if (path.equals("/app/upload")) {
                json(ex, run(() -> upload(ex)));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            json(ex, envelope(500, "服务器错误", null));
        } finally {
            ex.close();
        }
    }

    private interface Call { Object get() throws IOException; }

    private static Map<String, Object> run(Call call) throws IOException {
        try {
            return envelope(200, "成功", call.get());
        } catch (Store.Fail f) {
            return envelope(f.code, f.getMessage(), null);
        }
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("code", code);
        o.put("message", message);
        o.put("data", data);
        return o;
    }

    private static String token(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("token");
        return t == null ? null : t.trim();
    }

    /** Query string plus a form-urlencoded body (an empty body or one without a content type gives nothing more). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        String type = nz(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        byte[] body = readAll(ex.getRequestBody());
        if (!type.startsWith("multipart/")) decodeForm(new String(body, StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- upload ----
    private Object upload(HttpExchange ex) throws IOException {
        String type = nz(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.toLowerCase().startsWith("multipart/") || !b.find()) throw Store.fail("请以multipart方式上传文件");
        byte[] body = readAll(ex.getRequestBody());
        List<String> urls = new ArrayList<>();
        for (byte[][] part : multipart(body, b.group(1))) {
            String headers = new String(part[0], StandardCharsets.UTF_8);
            Matcher fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            String filename = fn.find() ? fn.group(1) : null;
            if (filename == null && !headers.toLowerCase().contains("content-type:")) continue;
            String name = UUID.randomUUID().toString().replace("-", "") + "." + extension(nz(filename), headers);
            Files.write(dir.resolve(name), part[1]);
            urls.add(url() + "files/" + name);
        }
        if (urls.isEmpty()) throw Store.fail("请选择要上传的文件");
        return urls;
    }

    private static String extension(String filename, String headers) {
        int dot = filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
        if (ext.matches("[a-z0-9]{1,5}")) return ext;
        String h = headers.toLowerCase();
        if (h.contains("image/png")) return "png";
        if (h.contains("image/gif")) return "gif";
        if (h.contains("image/webp")) return "webp";
        if (h.contains("image/")) return "jpg";
        return "bin";
    }

    /** Splits a multipart body into {header bytes, content bytes} pairs. */
    static List<byte[][]> multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[][]> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (sep >= 0 && sep <= end) {
                byte[] head = java.util.Arrays.copyOfRange(body, start, sep);
                byte[] data = java.util.Arrays.copyOfRange(body, Math.min(sep + 4, end), end);
                parts.add(new byte[][]{head, data});
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- files ----
    private void file(HttpExchange ex, String name) throws IOException {
        if (name.startsWith("seed/") && FILE_NAME.matcher(name.substring(5)).matches()) {
            send(ex, 200, "image/png", placeholders.computeIfAbsent(name, Server::png));
            return;
        }
        Path f = FILE_NAME.matcher(name).matches() ? dir.resolve(name) : null;
        if (f == null || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp"
                : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    /** A 32x32 solid PNG whose colour is derived from the name, written with the JDK only. */
    static byte[] png(String name) {
        int h = name.hashCode(), w = 32;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0, i = 0; y < w; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (70 + (h & 0x9f));
                raw[i++] = (byte) (70 + ((h >> 8) & 0x9f));
                raw[i++] = (byte) (70 + ((h >> 16) & 0x9f));
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(int32(data.length));
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) { return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v}; }

    // ---- plumbing ----
    private static void json(HttpExchange ex, Map<String, Object> envelope) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException { return in.readAllBytes(); }

    private static String nz(String s) { return s == null ? "" : s; }
}
