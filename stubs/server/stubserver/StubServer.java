// Stand-in for the app's backend server, written for this project (tests and local runs): an HTTP
// server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers every endpoint in
// net/HttpUrl from its own store (Store, seeded from seed.json) and keeps what the app posts while it
// runs (Api). It also serves the files its answers name (generated placeholder audio, video, images
// and APK; subtitle cue files; small web pages; uploaded avatars) and the OCR endpoint that init
// hands out as ocpUrl, which reads the uploaded image with Debian's tesseract.
// Alone: java -cp <classes>:stubs/server:<fastjson.jar> stubserver.StubServer [port]
// In-process: StubServer s = StubServer.start(); s.baseUrl() ... s.stop();
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
    /** One request as the handlers see it: path, all params (query, form or multipart), files, body. */
    static final class Req {
        String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        byte[] body = new byte[0];
        String cookie = "";
        String ocpKey;
        /** Session token to send back as Set-Cookie, or null. */
        String setCookie;

        String p(String k) {
            return params.getOrDefault(k, "").trim();
        }

        int i(String k) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** Name of the session cookie. */
    static final String COOKIE = "RRSID";

    /**
     * What init offers: "" no update, "optional" or "forced" (then url names this server's APK).
     * Starts from the system property stubserver.update.
     */
    public volatile String update = System.getProperty("stubserver.update", "");
    /** Language(s) given to tesseract (-l); starts from the system property stubserver.ocrLang. */
    public volatile String ocrLang = System.getProperty("stubserver.ocrLang", "eng");
    /** Items per page of the home feed (index); 0 (the default) uses the pageSize the app asks for. */
    public volatile int homePageSize = 0;

    private final HttpServer http;
    private final String baseUrl;
    final Store store;
    private final Api api;
    /**
     * The OCR key and, as init hands it out, the key encrypted with the app's util.AESHelper (ocpk);
     * both "" when AESHelper is not on the class path (then the OCR endpoint takes any key).
     */
    final String ocrKey, ocpk;

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(baseUrl);
        api = new Api(this, store);
        String key = UUID.randomUUID().toString().replace("-", "");
        ocpk = Api.ocpk(key);
        ocrKey = ocpk.isEmpty() ? "" : key;
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Runs a server in this process on a free port. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    /** Runs a server in this process on the given port (0 = any free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** Base URL ending in "/", e.g. http://127.0.0.1:40123/ (the value for HttpUrl.HTTP). */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            if (r.path.startsWith("files/")) {
                serveFile(ex, r.path.substring(6));
            } else if (r.path.startsWith("page/")) {
                JSONObject page = store.seed.getJSONObject("pages").getJSONObject(r.path.substring(5));
                if (page == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>"
                        + page.getString("title") + "</title></head><body><h1>" + page.getString("title")
                        + "</h1><p>" + page.getString("text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (r.path.equals("ocr")) {
                ocr(ex, r);
            } else {
                JSONObject res;
                synchronized (store) {
                    res = api.call(r);
                }
                if (res == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    if (r.setCookie != null)
                        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.setCookie + "; Path=/");
                    send(ex, 200, "application/json; charset=utf-8", JSON.toJSONBytes(res));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        form(ex.getRequestURI().getRawQuery(), r.params);
        r.body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(r, m.group(1));
        } else if (!text.isEmpty() && !text.startsWith("[") && !text.startsWith("{") && !type.startsWith("image/")
                && !type.startsWith("application/octet-stream")) {
            form(text, r.params);
        }
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) r.cookie = kv[1].trim();
            }
        r.ocpKey = ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key");
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void multipart(Req r, String boundary) {
        byte[] b = r.body, delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            String n = name.find() ? name.group(1) : "";
            if (file.find()) {
                r.files.put(n, data);
                r.fileNames.put(n, file.group(1));
            } else {
                r.params.put(n, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    // ---- files ----

    private void serveFile(HttpExchange ex, String f) throws IOException {
        Matcher img = Pattern.compile("img/(\\d+)x(\\d+)/(.+)\\.png").matcher(f);
        Matcher sub = Pattern.compile("(audio|video|cue)/(?:sub-)?(\\d+)\\.(mp3|mp4|json)").matcher(f);
        byte[] upload;
        synchronized (store) {
            upload = store.uploads.get(f);
        }
        if (upload != null) {
            send(ex, 200, f.endsWith(".png") ? "image/png" : "image/jpeg", upload);
        } else if (img.matches()) {
            send(ex, 200, "image/png", png(Integer.parseInt(img.group(1)), Integer.parseInt(img.group(2)), img.group(3)));
        } else if (sub.matches() && store.lines.containsKey(Long.parseLong(sub.group(2)))) {
            long id = Long.parseLong(sub.group(2));
            if (sub.group(1).equals("cue")) send(ex, 200, "application/json; charset=utf-8", JSON.toJSONBytes(store.cues(id)));
            else if (sub.group(1).equals("audio")) send(ex, 200, "audio/mpeg", mp3(store.clipMs(id)));
            else send(ex, 200, "video/mp4", mp4(store.clipMs(id)));
        } else if (f.matches("audio/word-.+-(uk|us)\\.mp3")) {
            send(ex, 200, "audio/mpeg", mp3(800));
        } else if (f.equals("app/update.apk")) {
            byte[] zip = new byte[22];
            zip[0] = 'P'; zip[1] = 'K'; zip[2] = 5; zip[3] = 6;
            send(ex, 200, "application/vnd.android.package-archive", zip);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** A PNG of the given size in a colour taken from the name, with a lighter band across it. */
    static byte[] png(int w, int h, String name) throws IOException {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0x7f7f7f, light = rgb | 0x808080;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                img.setRGB(x, y, Math.abs(y - img.getHeight() / 2) < img.getHeight() / 8 ? light : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Silent MPEG-1 Layer III, 32 kbit/s, 44.1 kHz mono, lasting about ms milliseconds. */
    static byte[] mp3(int ms) {
        int frames = Math.max(1, (int) Math.ceil(ms / 26.122)), len = 104;
        byte[] b = new byte[frames * len];
        for (int i = 0; i < frames; i++) {
            b[i * len] = (byte) 0xFF;
            b[i * len + 1] = (byte) 0xFB;
            b[i * len + 2] = (byte) 0x10;
            b[i * len + 3] = (byte) 0xC0;
        }
        return b;
    }

    /** A placeholder MP4 container: an ftyp box and a free box whose size grows with ms (no tracks). */
    static byte[] mp4(int ms) {
        int free = 8 + ms / 10;
        byte[] b = new byte[24 + free];
        System.arraycopy(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, 0, b, 0, 24);
        b[24] = (byte) (free >>> 24); b[25] = (byte) (free >>> 16); b[26] = (byte) (free >>> 8); b[27] = (byte) free;
        b[28] = 'f'; b[29] = 'r'; b[30] = 'e'; b[31] = 'e';
        return b;
    }

    // ---- OCR ----


    /**
     * Reads the uploaded image (any file part, else the raw body) with tesseract and answers in the
     * regions/lines/words shape of the app's SeekPhotoBean.
     */
    private void ocr(HttpExchange ex, Req r) throws IOException {
        if (!ocrKey.isEmpty() && !ocrKey.equals(r.ocpKey)) {
            send(ex, 401, "application/json", "{\"statusCode\":401,\"message\":\"Access denied due to invalid subscription key.\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] image = r.files.isEmpty() ? r.body : r.files.values().iterator().next();
        File in = File.createTempFile("stubocr", ".img");
        try {
            Files.write(in.toPath(), image);
            Process p = new ProcessBuilder("tesseract", in.getPath(), "stdout", "-l", ocrLang, "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                send(ex, 400, "application/json", "{\"code\":\"InvalidImageFormat\",\"message\":\"Input data is not a valid image.\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONBytes(ocrResult(tsv)));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            in.delete();
        }
    }

    /** Turns tesseract's TSV (level, page, block, par, line, word, left, top, width, height, conf, text). */
    static JSONObject ocrResult(String tsv) {
        Map<String, JSONObject> regions = new LinkedHashMap<>(), lines = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || !c[0].matches("\\d+")) continue;
            String box = c[6] + "," + c[7] + "," + c[8] + "," + c[9];
            String block = c[2], line = c[2] + "." + c[3] + "." + c[4];
            if (c[0].equals("2")) {
                JSONObject reg = new JSONObject(true);
                reg.put("boundingBox", box);
                reg.put("lines", new JSONArray());
                regions.put(block, reg);
            } else if (c[0].equals("4") && regions.containsKey(block)) {
                JSONObject l = new JSONObject(true);
                l.put("boundingBox", box);
                l.put("words", new JSONArray());
                lines.put(line, l);
                regions.get(block).getJSONArray("lines").add(l);
            } else if (c[0].equals("5") && lines.containsKey(line) && !c[11].trim().isEmpty()) {
                JSONObject w = new JSONObject(true);
                w.put("boundingBox", box);
                w.put("text", c[11].trim());
                lines.get(line).getJSONArray("words").add(w);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject reg : regions.values()) {
            reg.getJSONArray("lines").removeIf(l -> ((JSONObject) l).getJSONArray("words").isEmpty());
            if (!reg.getJSONArray("lines").isEmpty()) out.add(reg);
        }
        JSONObject res = new JSONObject(true);
        res.put("language", "en");
        res.put("textAngle", 0);
        res.put("orientation", "Up");
        res.put("regions", out);
        return res;
    }
}
