// Stand-in for the app's servers (their hosts can't be had here): a local HTTP server that records every
// request sent to <yilive.server>/<host>/<path> and answers with the app's JSON envelope.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer implements AutoCloseable {
    public static final String PROPERTY = "yilive.server";

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Raw> rawAnswers = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free 127.0.0.1 port and sets System property PROPERTY to "http://127.0.0.1:<port>". */
    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            System.setProperty(PROPERTY, s.address());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        }
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The envelope's data for requests to that host and path becomes this JSON (any JSON value as text). */
    public StandInServer answer(String host, String path, String dataJson) {
        answers.put(host + slash(path), dataJson);
        return this;
    }

    /** A full custom answer for that host and path: status code, raw body, then header name/value pairs. */
    public StandInServer answerRaw(String host, String path, int status, String body, String... headerPairs) {
        rawAnswers.put(host + slash(path), new Raw(status, body, headerPairs));
        return this;
    }

    /** Every request received so far, in order. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request to that path (any host), or null. Waits up to 5 s for it to arrive. */
    public Request last(String path) {
        String p = slash(path);
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            List<Request> all = requests();
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).path.equals(p)) return all.get(i);
            }
            if (System.currentTimeMillis() > end) return null;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
        System.clearProperty(PROPERTY);
    }

    private void handle(HttpExchange ex) throws IOException {
        String full = ex.getRequestURI().getPath();
        int cut = full.indexOf('/', 1);
        String host = cut < 0 ? full.substring(1) : full.substring(1, cut);
        String path = cut < 0 ? "/" : full.substring(cut);
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        Map<String, String> params = new LinkedHashMap<>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex);
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, params);
        }
        requests.add(new Request(ex.getRequestMethod(), host, path, params, headers));

        Raw raw = rawAnswers.get(host + path);
        if (raw != null) {
            for (int i = 0; i + 1 < raw.headerPairs.length; i += 2) {
                ex.getResponseHeaders().add(raw.headerPairs[i], raw.headerPairs[i + 1]);
            }
            send(ex, raw.status, raw.body);
            return;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("state", 200);
        envelope.addProperty("errcode", 0);
        envelope.addProperty("message", "ok");
        String data = answers.get(host + path);
        if (data != null) {
            envelope.add("data", new JsonParser().parse(data));
        } else {
            JsonObject echo = new JsonObject();
            params.forEach(echo::addProperty);
            envelope.add("data", echo);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, envelope.toString());
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /** Splits the body on the boundary; bytes are kept one-to-one as ISO-8859-1 chars, text parts re-read as UTF-8. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> into) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            Matcher file = FILENAME.matcher(head);
            into.put(utf8(name.group(1)), file.find() ? utf8(file.group(1)) : utf8(value));
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String slash(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    private static final class Raw {
        final int status;
        final String body;
        final String[] headerPairs;

        Raw(int status, String body, String[] headerPairs) {
            this.status = status; this.body = body; this.headerPairs = headerPairs;
        }
    }

    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Request(String method, String host, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.headers = Collections.unmodifiableMap(headers);
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }
}
