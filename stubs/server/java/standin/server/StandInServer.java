package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's own server and for the text server, which cannot be reached here.
 * <p>
 * It serves HTTP on 127.0.0.1 at a port it is given, or one it picks (0), and answers:
 * <ul>
 * <li>{@code /app?newPilotSession=true&service=...} (BASE_URL, BASE_URL_RES) and
 * {@code /pilot?service=...} (BASE_URL_POST, multipart sendMessage): devices, accounts, codes,
 * persons, results, champion trophies, the resources archive, family messages and online games;</li>
 * <li>{@code /shop?service=inAppPaymentConfirmation} (SHOP_URL);</li>
 * <li>{@code /company?service=fetchText} (the text server of TextJourActivity).</li>
 * </ul>
 * It keeps what it is sent in memory (Store) and answers each request from that, in the shapes the
 * app's code reads. It never grants a subscription: every device is in the app's visit mode, a
 * subscription or licence code is refused (invalidCode) and a store receipt is refused
 * (invalidReceipt). The resources archive and the texts come from a data folder
 * (stubs/server/data).
 * <p>
 * Tests: {@code new StandInServer().start(0)}, then point the app at {@link #baseUrl()},
 * {@link #postUrl()}, {@link #rootUrl()}, {@link #shopUrl()} (ConnectionConstants.setBaseUrl) and
 * {@link #textUrl()} (TextJourActivity.setTextServerUrl), and {@link #stop()} at the end. Manual
 * run: {@code java standin.server.StandInServer [port [dataFolder]]}.
 */
public class StandInServer {

    private final File dataDir;
    private final Store store = new Store();
    private final AppServices appServices;
    private final TextServices textServices;
    private HttpServer http;
    private ExecutorService executor;
    private volatile boolean log;

    /** A server on the data folder stubs/server/data of the working directory. */
    public StandInServer() {
        this(new File("stubs/server/data"));
    }

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        this.appServices = new AppServices(store, new File(dataDir, "resources"));
        this.textServices = new TextServices(store, new File(dataDir, "texts"));
    }

    /** Starts serving on 127.0.0.1 at this port, or at a free one for 0. */
    public synchronized StandInServer start(int port) throws IOException {
        if (http != null) throw new IllegalStateException("already started");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized int getPort() {
        if (http == null) throw new IllegalStateException("not started");
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** What the server holds, to look at or to play the family web site's side. */
    public Store store() {
        return store;
    }

    public File dataDir() {
        return dataDir;
    }

    /** Prints each request and the start of its answer. */
    public void setLog(boolean log) {
        this.log = log;
    }

    private String root() {
        return "http://127.0.0.1:" + getPort();
    }

    /** For BASE_URL and BASE_URL_RES. */
    public String baseUrl() {
        return root() + "/app?newPilotSession=true";
    }

    /** For BASE_URL_POST (the service name is appended). */
    public String postUrl() {
        return root() + "/pilot?service=";
    }

    /** For STIMART_URL. */
    public String rootUrl() {
        return root() + "/";
    }

    /** For SHOP_URL (the service name is appended). */
    public String shopUrl() {
        return root() + "/shop?service=";
    }

    /** For the text server of TextJourActivity. */
    public String textUrl() {
        return root() + "/company?service=fetchText";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            Reply reply;
            String path = request.path;
            if (path.startsWith("/company")) {
                reply = textServices.handle(request);
            } else if (path.startsWith("/shop")) {
                reply = appServices.shop(request);
            } else if (path.startsWith("/app") || path.startsWith("/pilot")) {
                reply = appServices.app(request);
            } else {
                reply = Reply.error("unknownService");
            }
            if (log) {
                String start = reply.contentType.startsWith("application/json")
                        ? new String(reply.body, StandardCharsets.UTF_8) : reply.contentType + ", " + reply.body.length + " bytes";
                System.out.println("stand-in: " + request.method + " " + path + " " + request.params + "\n  -> "
                        + (start.length() > 300 ? start.substring(0, 300) + "..." : start));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(200, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = ("{\"error\":\"serverError\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Request.Upload> files = new LinkedHashMap<>();
        addQuery(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && body.length > 0) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (contentType.startsWith("multipart/form-data") && boundary.find()) {
                addMultipart(body, boundary.group(1), params, files);
            } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
                addQuery(new String(body, StandardCharsets.UTF_8), params);
            }
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, files);
    }

    /** Adds name=value pairs; the first value of a name is kept. */
    private static void addQuery(String query, Map<String, String> params) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            params.putIfAbsent(name, value);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The parts of a multipart/form-data body: text fields into params, file parts into files. */
    private static void addMultipart(byte[] body, String boundary, Map<String, String> params,
                                     Map<String, Request.Upload> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, headersEnd, start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + headersEnd.length, Math.max(headerEnd + headersEnd.length, next - 2));
            Matcher name = PART_NAME.matcher(headers);
            Matcher fileName = PART_FILE_NAME.matcher(headers);
            if (name.find()) {
                if (fileName.find()) {
                    files.put(name.group(1), new Request.Upload(fileName.group(1), content));
                } else {
                    params.putIfAbsent(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        return out.toByteArray();
    }

    /** Manual run: java standin.server.StandInServer [port [dataFolder]] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = args.length > 1 ? new StandInServer(new File(args[1])) : new StandInServer();
        server.setLog(true);
        server.start(port);
        System.out.println("Stand-in server on " + server.rootUrl());
        System.out.println("  BASE_URL, BASE_URL_RES: " + server.baseUrl());
        System.out.println("  BASE_URL_POST:          " + server.postUrl());
        System.out.println("  SHOP_URL:               " + server.shopUrl());
        System.out.println("  text server:            " + server.textUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
