/*
 * Stand-in, not the real services: one local HTTP and HTTPS server that answers for the app's own
 * server (AppConstants.SERVER_BASE_URL: app config, dictionary catalogues and zips, web
 * dictionaries, more apps, sounds) and for the web services the code calls (spelling, the
 * translators, Wikipedia, Urban Dictionary, the Dropbox API v2 used through dropbox-core-sdk).
 * It answers from the data folder stubs/server/data and from the request, never with canned text.
 *
 * The code's URLs stay as written: target/stubs/hosts (the JVM's -Djdk.net.hosts.file, made by
 * tools/stub_server_setup.py) maps every host name in data/hosts.txt to one loopback address of
 * this checkout, where the server listens on ports 80 and 443 with a self-made certificate that the
 * JVM trusts (-Djavax.net.ssl.trustStore). Tests call StubServer.start() (see README).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Password of the build-made key and trust stores (not a secret: the certificate is made here). */
    public static final String STORE_PASSWORD = "stub-server";
    private static final String STARTED = "stubs.server.address";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final File data;
    private final File dicts;
    private final File dropbox;

    private StubServer(File data, File dicts, File dropbox) {
        this.data = data;
        this.dicts = dicts;
        this.dropbox = dropbox;
    }

    /** Runs the server until the process ends. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM (a system property marks it, so Robolectric's sandbox class
     * loaders share it); its threads are daemons and end with the JVM. Needs the JVM options that
     * pom.xml's surefire argLine and tools/start.sh give.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null)
            return;
        String hostsPath = System.getProperty("jdk.net.hosts.file");
        if (hostsPath == null)
            throw new IllegalStateException("start the JVM with -Djdk.net.hosts.file=target/stubs/hosts (see README)");
        File stubsDir = new File(hostsPath).getAbsoluteFile().getParentFile();
        InetAddress address = InetAddress.getByName(serverAddress(new File(hostsPath)));
        StubServer stub = new StubServer(new File(System.getProperty("stubs.data", "stubs/server/data")),
                new File(stubsDir, "dicts"), new File(stubsDir, "dropbox"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(stubsDir, "server.p12"))) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", stub::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            System.out.println("stub server: listening on " + address.getHostAddress() + " ports 80 and 443");
        } catch (BindException e) {
            // another JVM of this checkout (a test run beside the start command) serves the same data
            System.out.println("stub server: " + address.getHostAddress() + " already served by another run of this checkout");
        }
        System.setProperty(STARTED, address.getHostAddress());
    }

    /** The address that the hosts file gives the host names (its first line not for localhost). */
    private static String serverAddress(File hosts) throws IOException {
        for (String line : Files.readAllLines(hosts.toPath())) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length > 1 && !line.startsWith("#") && !parts[1].equals("localhost"))
                return parts[0];
        }
        throw new IOException("no server address in " + hosts);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Requests are routed by the Host header alone. No branch looks at an API key, token
            // or Authorization header, unlike the real translation and Dropbox services, which
            // refuse requests without valid credentials.
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (host.equals("api-server.example")) appServer(ex, path, q);
            else if (host.equals("spell.wordreference.com")) spell(ex, q);
            else if (host.equals("clients4.google.com"))
                json(ex, 200, obj("sentences", arr(obj("trans", translate(q.get("q"), q.get("sl"), q.get("tl")), "orig", q.get("q"))), "src", q.get("sl")));
            else if (host.equals("translate.yandex.net")) {
                String[] pair = q.getOrDefault("lang", "-").split("-", 2);
                // The answer has code 200 for any lang value, even a pair the glossary lacks, in
                // which case the words come back unchanged. Yandex instead answers an error code
                // for an unsupported translation direction.
                json(ex, 200, obj("code", 200, "lang", q.get("lang"), "text", arr(translate(q.get("text"), pair[0], pair.length > 1 ? pair[1] : ""))));
            } else if (host.equals("www.googleapis.com"))
                json(ex, 200, obj("data", obj("translations", arr(obj("translatedText", translate(q.get("q"), q.get("source"), q.get("target")))))));
            else if (host.equals("datamarket.accesscontrol.windows.net"))
                json(ex, 200, obj("access_token", UUID.randomUUID().toString(), "token_type", "bearer", "expires_in", "600"));
            else if (host.equals("api.microsofttranslator.com"))
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(translate(q.get("text"), q.get("from"), q.get("to"))));
            else if (host.equals("api.urbandictionary.com")) urban(ex, q);
            else if (host.endsWith(".wikipedia.org")) wikipedia(ex, host.substring(0, host.indexOf('.')), path);
            else if (host.endsWith("dropboxapi.com")) dropbox(ex, path);
            else send(ex, 404, "text/plain", "unknown host " + host);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- the app's own server -------------------------------------------------------------------

    private void appServer(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Matcher m;
        if (path.equals("/dictboxapp/appconfig_3.json")) {
            // the config, with the lists that the request asks for added from the catalogues
            JsonObject config = read("dictboxapp/appconfig_3.json").getAsJsonObject();
            String lang = q.getOrDefault("applang", "en").split("[-_]")[0];
            JsonElement online = read("dictboxapp/online_dicts.json").getAsJsonObject().get(lang);
            config.add("online-dicts", online != null ? online : new JsonArray());
            if ("true".equals(q.get("rmoreapps"))) config.add("db-more-apps", read("dictboxapp/more_apps.json"));
            if ("true".equals(q.get("rdictslangs"))) config.add("dicts-langs", read("dictboxapp/langs_have_dicts.json"));
            json(ex, 200, config);
        } else if ((m = Pattern.compile("/dictboxapp/([a-z_]+\\.json)").matcher(path)).matches() && new File(data, "dictboxapp/" + m.group(1)).isFile()) {
            // a catalogue: a file keyed by language answers the entry of the request's lang
            JsonElement all = read("dictboxapp/" + m.group(1));
            JsonElement answer = all;
            if (q.containsKey("lang") && all.isJsonObject()) {
                answer = all.getAsJsonObject().get(q.get("lang"));
                if (answer == null) answer = new JsonArray();
            }
            if ("true".equals(q.get("hdonly")) && answer.isJsonArray()) {
                JsonArray hd = new JsonArray();
                for (JsonElement e : answer.getAsJsonArray())
                    if (e.getAsJsonObject().has("hd") && e.getAsJsonObject().get("hd").getAsBoolean()) hd.add(e);
                answer = hd;
            }
            json(ex, 200, answer);
        } else if ((m = Pattern.compile("/dicts/([\\w.-]+\\.zip)").matcher(path)).matches() && new File(dicts, m.group(1)).isFile()) {
            send(ex, 200, "application/zip", Files.readAllBytes(new File(dicts, m.group(1)).toPath()));
        } else if ((m = Pattern.compile("/sounds/([\\w-]+)/(.+)").matcher(path)).matches() && words(m.group(1)).containsKey(m.group(2).toLowerCase(Locale.ROOT))) {
            send(ex, 200, "audio/wav", wav(m.group(2)));
        } else if ((m = Pattern.compile("/webdict/([\\w-]+)/(.+)").matcher(path)).matches()) {
            webDictionary(ex, m.group(1), m.group(2));
        } else if ((m = Pattern.compile("/icons/([\\w-]+)\\.png").matcher(path)).matches()) {
            // a plain placeholder: one solid square, its colour from the name
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(Color.getHSBColor((m.group(1).hashCode() & 0xff) / 255f, 0.6f, 0.8f));
            g.fillRect(0, 0, 48, 48);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else {
            send(ex, 404, "text/plain", "not found: " + path);
        }
    }

    /** A page for a word: its definition in the word list of the language and its glossary translations. */
    private void webDictionary(HttpExchange ex, String lang, String word) throws IOException {
        String key = word.toLowerCase(Locale.ROOT);
        StringBuilder html = new StringBuilder();
        String definition = words(lang).get(key);
        if (definition != null) html.append("<p>").append(definition).append("</p>");
        List<String[]> glossary = tsv("glossary.tsv");
        int col = List.of(glossary.get(0)).indexOf(lang);
        for (String[] row : glossary.subList(1, glossary.size()))
            if (col >= 0 && col < row.length && row[col].equals(key))
                for (int i = 0; i < row.length; i++)
                    if (i != col && !row[i].isEmpty()) html.append("<p>").append(glossary.get(0)[i]).append(": ").append(row[i]).append("</p>");
        if (html.length() == 0) send(ex, 404, "text/html; charset=utf-8", "<html><body>No entry for " + word + "</body></html>");
        else send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + word + "</h1>" + html + "</body></html>");
    }

    // ---- web services -----------------------------------------------------------------------------

    /** The known words nearest to the input (edit distance 1 or 2), in the form the spell page script has. */
    private void spell(HttpExchange ex, Map<String, String> q) throws IOException {
        String word = q.getOrDefault("w", "").toLowerCase(Locale.ROOT);
        Map<String, String> known = words(q.getOrDefault("dict", "en"));
        List<String> near = new ArrayList<>();
        if (!known.containsKey(word))
            for (int d = 1; d <= 2; d++)
                for (String w : known.keySet())
                    if (distance(word, w) == d && near.size() < 10) near.add(w);
        StringBuilder links = new StringBuilder();
        for (String w : near) links.append(links.length() > 0 ? ", " : "").append("<a href=\"/definition/").append(w).append("\">").append(w).append("</a>");
        send(ex, 200, "text/javascript; charset=utf-8", "document.getElementById('spellSug').innerHTML = '" + links + "';");
    }

    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev; prev = cur; cur = t;
        }
        return prev[b.length()];
    }

    /** Word by word from the glossary; a word it lacks stays as it is. */
    private String translate(String text, String from, String to) throws IOException {
        // Each letter run is looked up on its own, unlike the real translators, which translate
        // whole sentences, so word order and grammar stay those of the source. If the target
        // language is missing from the glossary's header, dst is -1 and every word comes back as
        // it was.
        if (text == null) return "";
        List<String[]> glossary = tsv("glossary.tsv");
        List<String> langs = List.of(glossary.get(0));
        int src = langs.indexOf(from), dst = langs.indexOf(to);
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("\\p{L}[\\p{L}']*|[^\\p{L}]+").matcher(text);
        while (m.find()) {
            String token = m.group(), found = null;
            for (String[] row : glossary.subList(1, glossary.size()))
                for (int i = 0; i < row.length && found == null && dst >= 0 && dst < row.length; i++)
                    if ((src < 0 || i == src) && row[i].equalsIgnoreCase(token)) found = row[dst];
            if (found != null && Character.isUpperCase(token.charAt(0)) && !found.isEmpty())
                found = found.substring(0, 1).toUpperCase(Locale.ROOT) + found.substring(1);
            out.append(found != null ? found : token);
        }
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    private void urban(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray list = new JsonArray();
        // thumbs_up is the definition's length and thumbs_down is always 0, where Urban Dictionary
        // gives real vote counts. Entries come in the file's order and carry none of the service's
        // other fields, such as defid or author.
        for (String[] row : tsv("urban.tsv"))
            if (row[0].equalsIgnoreCase(q.getOrDefault("term", "")))
                list.add(obj("word", row[0], "definition", row[1], "example", row[2], "thumbs_up", row[1].length(), "thumbs_down", 0,
                        "permalink", "https://api.urbandictionary.com/define.php?term=" + row[0]));
        json(ex, 200, obj("list", list));
    }

    /** The REST page summary (/api/rest_v1/page/summary/Title) as JSON, or /wiki/Title as a page. */
    private void wikipedia(HttpExchange ex, String lang, String path) throws IOException {
        // The summary has only a few of the fields of the real REST summary, for example no
        // description, thumbnail, pageid or revision. extract_html is just the plain extract
        // wrapped in one paragraph.
        String title = path.replaceFirst("^/(api/rest_v1/page/summary|wiki)/", "").replace('_', ' ');
        File file = new File(data, "wikipedia/" + lang + ".tsv");
        if (file.isFile())
            for (String[] row : tsv("wikipedia/" + lang + ".tsv"))
                if (row[0].equalsIgnoreCase(title)) {
                    if (path.startsWith("/wiki/"))
                        send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + row[0] + "</h1><p>" + row[1] + "</p></body></html>");
                    else
                        json(ex, 200, obj("type", "standard", "title", row[0], "lang", lang, "extract", row[1], "extract_html", "<p>" + row[1] + "</p>",
                                "content_urls", obj("mobile", obj("page", "https://" + lang + ".wikipedia.org/wiki/" + row[0].replace(' ', '_')))));
                    return;
                }
        json(ex, 404, obj("type", "https://mediawiki.org/wiki/HyperSwitch/errors/not_found", "title", "Not found.", "detail", "Page or revision not found."));
    }

    // ---- Dropbox API v2: files kept in target/stubs/dropbox ------------------------------------

    private void dropbox(HttpExchange ex, String path) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String argHeader = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
        JsonElement parsed = JsonParser.parseString(argHeader != null ? argHeader : new String(body, StandardCharsets.UTF_8));
        JsonObject arg = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        String name = arg.has("path") ? arg.get("path").getAsString().replaceAll("/+$", "") : "";
        File file = resolve(name);
        switch (path) {
            // The arg's mode, autorename and client_modified fields are ignored and any existing
            // file is always overwritten, whereas Dropbox honours them. For example, the default
            // add mode does not overwrite a file with different content.
            case "/2/files/upload":
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                json(ex, 200, metadata(file));
                return;
            case "/2/files/download":
                if (!file.isFile()) break;
                ex.getResponseHeaders().set("Dropbox-API-Result", asciiJson(metadata(file)));
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            // Lists one level only, with has_more false and a fresh random cursor. A recursive
            // flag in the arg is ignored, and the cursor cannot be continued, because
            // list_folder/continue falls to the 404 default below.
            case "/2/files/list_folder":
                if (!file.isDirectory()) break;
                JsonArray entries = new JsonArray();
                File[] children = file.listFiles();
                for (File child : children != null ? children : new File[0]) entries.add(metadata(child));
                json(ex, 200, obj("entries", entries, "cursor", UUID.randomUUID().toString(), "has_more", false));
                return;
            case "/2/auth/token/revoke":
                send(ex, 200, "application/json", "null");
                return;
            default:
                send(ex, 404, "text/plain", "unknown endpoint " + path);
                return;
        }
        json(ex, 409, obj("error_summary", "path/not_found/", "error", obj(".tag", "path", "path", obj(".tag", "not_found"))));
    }

    /** JSON fit for an HTTP header: other characters than ASCII written as \\uXXXX. */
    private static String asciiJson(JsonElement json) {
        StringBuilder out = new StringBuilder();
        for (char c : GSON.toJson(json).toCharArray())
            out.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return out.toString();
    }

    /** Dropbox paths ignore case: each part matches an existing file of any case, else keeps its own. */
    private File resolve(String path) {
        File file = dropbox;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            File next = new File(file, part);
            File[] children = file.listFiles();
            for (File child : children != null ? children : new File[0])
                if (child.getName().equalsIgnoreCase(part)) next = child;
            file = next;
        }
        return file;
    }

    private JsonObject metadata(File file) {
        String display = dropbox.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        display = "/" + display;
        JsonObject meta = obj(".tag", file.isDirectory() ? "folder" : "file", "name", file.getName(),
                "id", "id:" + Integer.toHexString(display.toLowerCase(Locale.ROOT).hashCode()),
                "path_lower", display.toLowerCase(Locale.ROOT), "path_display", display);
        if (file.isFile()) {
            // client_modified is always set to the file's own modification time, the same as
            // server_modified, whereas Dropbox keeps the client_modified value that the uploader
            // sent.
            String time = Instant.ofEpochMilli(file.lastModified()).truncatedTo(ChronoUnit.SECONDS).toString();
            meta.addProperty("client_modified", time);
            meta.addProperty("server_modified", time);
            meta.addProperty("rev", String.format("%015x", file.lastModified()));
            meta.addProperty("size", file.length());
        }
        return meta;
    }

    // ---- data and helpers ---------------------------------------------------------------------------

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private List<String[]> tsv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8))
            if (!line.isEmpty()) rows.add(line.split("\t", -1));
        return rows;
    }

    /** The word list of a language (en-US reads en), word to definition; empty if there is none. */
    private Map<String, String> words(String lang) throws IOException {
        Map<String, String> words = new HashMap<>();
        File file = new File(data, "words/" + lang.split("[-_]")[0] + ".tsv");
        if (file.isFile())
            for (String[] row : tsv("words/" + file.getName())) words.put(row[0], row[1]);
        return words;
    }

    /** A short WAV: one tone a letter, its pitch from the letter (a stand-in for a recorded voice). */
    private static byte[] wav(String word) {
        int rate = 8000, per = rate / 10;
        byte[] pcm = new byte[word.length() * per];
        for (int i = 0; i < pcm.length; i++) {
            double hz = 300 + 20 * (Character.toLowerCase(word.charAt(i / per)) % 32);
            pcm[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + pcm.length, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate, 4); le(out, 1, 2); le(out, 8, 2);
        out.writeBytes("data".getBytes());
        le(out, pcm.length, 4);
        out.writeBytes(pcm);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    private static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(GSON.toJsonTree(v));
        return a;
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
