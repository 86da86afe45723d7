// Stand-in for the app's servers (their hosts can't be had here): a local HTTP server that records every
// request sent to <yilive.server>/<host>/<path> and answers with the app's JSON envelope.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    // A plain socket server rather than the JDK's HttpServer: that one refuses request lines that
    // java.net.URI rejects (the app sends raw JSON such as priceJson=[{...}] in GET queries, which
    // real servers take as they come and percent-decode).
    private final ServerSocket server;
    private final ExecutorService executor;
    private final java.util.Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Raw> rawAnswers = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        executor.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    // close() may have run since accept() returned: it closed the server, then the sockets in open.
                    if (server.isClosed()) socket.close();
                    executor.execute(() -> serve(socket));
                } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                    return;
                }
            }
        });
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
        return "http://127.0.0.1:" + server.getLocalPort();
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
        try {
            server.close();
            for (Socket socket : open) socket.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
        System.clearProperty(PROPERTY);
    }

    /** Reads requests off one connection (HTTP/1.1, kept alive) and answers each. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String[] parts = line.split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int colon = h.indexOf(':');
                    headers.putIfAbsent(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
                byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? readChunked(in)
                        : readN(in, Integer.parseInt(headers.getOrDefault("content-length", "0")));
                handle(parts[0], parts[1], headers, body, out);
                if ("close".equalsIgnoreCase(headers.get("connection"))) return;
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            open.remove(socket);
        }
    }

    private void handle(String method, String target, Map<String, String> headers, byte[] body, OutputStream out) throws IOException {
        // A request sent to it as to a proxy (http://host/path, or CONNECT host:port) is taken as /host/path.
        if (target.startsWith("http://")) target = target.substring(6);
        if (!target.startsWith("/")) target = "/" + target;
        int q = target.indexOf('?');
        String full = decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"));
        int cut = full.indexOf('/', 1);
        String host = cut < 0 ? full.substring(1) : full.substring(1, cut);
        String path = cut < 0 ? "/" : full.substring(cut);
        Map<String, String> params = new LinkedHashMap<>();
        parseUrlEncoded(q < 0 ? null : target.substring(q + 1), params);
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, params);
        }
        requests.add(new Request(method, host, path, params, headers));

        Raw raw = rawAnswers.get(host + path);
        if (raw != null) {
            send(out, raw.status, raw.body, raw.headerPairs);
            return;
        }
        // The envelope here is fixed: every request without a raw answer gets state 200, errcode 0
        // and message "ok", whatever it sends, so the app never sees a failure unless a test sets
        // one through answerRaw for that host and path.
        JsonObject envelope = new JsonObject();
        envelope.addProperty("state", 200);
        envelope.addProperty("errcode", 0);
        envelope.addProperty("message", "ok");
        String data = answers.get(host + path);
        if (data != null) {
            envelope.add("data", new JsonParser().parse(data));
        } else {
            // With no data set for the host and path, data simply echoes the request's parameters
            // back as strings, so a form with a=1 yields {"a":"1"}; a name sent twice keeps only
            // its last value.
            JsonObject echo = new JsonObject();
            params.forEach(echo::addProperty);
            envelope.add("data", echo);
        }
        send(out, 200, envelope.toString(), "Content-Type", "application/json; charset=utf-8");
    }

    private static void send(OutputStream out, int status, String body, String... headerPairs) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " S\r\n");
        for (int i = 0; i + 1 < headerPairs.length; i += 2) {
            head.append(headerPairs[i]).append(": ").append(headerPairs[i + 1]).append("\r\n");
        }
        head.append("Content-Length: ").append(bytes.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    /** One CRLF-ended line as UTF-8, without the CRLF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return null;
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        for (int got = 0, r; got < n; got += r) {
            if ((r = in.read(bytes, got, n - got)) < 0) throw new IOException("body cut short");
        }
        return bytes;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
            body.write(readN(in, n));
        }
        while (!readLine(in).isEmpty()) ;
        return body.toByteArray();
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
            // A file part keeps only its filename as the value and drops its bytes, so a test can
            // check which file was uploaded but not what it held.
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
