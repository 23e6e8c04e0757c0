package stubs.server.giftcard;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.CustomerDirectory;
import stubs.server.giftcard.GiftCardStore.ApiError;

/**
 * Stand-in for the DiggeCard gift-card API (com.belvoto BelvoTo's Retrofit base URL), contract in
 * shared/notes/giftcards.md section B1. JSON names are the app's Kotlin field names, enums by name, dates written as
 * ISO-8601 UTC "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (read as that, any ISO-8601 or epoch ms). Session: POST /user/login/sso
 * sets the cookie {@value #COOKIE}; /user/** without it answers 401. Errors are ErrorResponse {errorMessage, validationErrors}.
 * The billing stand-in reports confirmed payments to POST /stripe/webhook (as Stripe's webhook would).
 */
public final class GiftCardServer {
    public static final String COOKIE = "DCSESSION";
    private static final SecureRandom RND = new SecureRandom();

    private final GiftCardStore store;
    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public GiftCardServer(CustomerDirectory customers) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        json.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL))
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .setDateFormat(iso);
        try (InputStream in = GiftCardServer.class.getResourceAsStream("/stubs/giftcard-seed.json")) {
            if (in == null) throw new IllegalStateException("stubs/giftcard-seed.json not on the class path");
            store = new GiftCardStore(customers, json.readTree(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "giftcard-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        store.base = baseUrl();
        try {
            store.seedCards();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** The app's Retrofit paths are absolute from the root, so this is the base URL. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    // ---------------------------------------------------------------- dispatch

    private static final Pattern ID = Pattern.compile("\\d{1,18}");

    private void handle(HttpExchange x) throws IOException {
        try {
            String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
            String[] p = path.replaceAll("/+$", "").split("/");   // p[0] == ""
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.startsWith("/user/") && !path.equals("/user/login/sso")) {
                String customerId = session(x);
                if (customerId == null) throw ApiError.of(401, "Not logged in");
                userRoute(x, method, p, body, customerId);
            } else {
                publicRoute(x, method, p, body);
            }
        } catch (ApiError e) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("errorMessage", e.getMessage());
            err.put("validationErrors", e.validationErrors);
            send(x, e.status, err);
        } catch (RuntimeException e) {
            send(x, 500, Map.of("errorMessage", String.valueOf(e), "validationErrors", Map.of()));
        } finally {
            x.close();
        }
    }

    private static boolean is(String[] p, String method, String want, String... segs) {
        if (!method.equals(want) || p.length != segs.length + 1) return false;
        for (int i = 0; i < segs.length; i++)
            if (!(segs[i].equals("#") ? ID.matcher(p[i + 1]).matches() : segs[i].equals("*") || segs[i].equals(p[i + 1]))) return false;
        return true;
    }

    private void publicRoute(HttpExchange x, String m, String[] p, byte[] body) throws IOException {
        if (is(p, m, "POST", "user", "login", "sso")) login(x, body);
        else if (is(p, m, "GET", "merchants", "ext", "*", "giftcardoffers")) send(x, 200, store.offersFor(p[3]));
        else if (is(p, m, "GET", "giftcardoffers", "#")) send(x, 200, store.offer(Long.parseLong(p[2])));
        else if (is(p, m, "GET", "merchants", "info", "#")) send(x, 200, store.merchantInfo(Long.parseLong(p[3])));
        else if (is(p, m, "GET", "merchants", "#")) send(x, 200, store.merchantSettings(Long.parseLong(p[2])));
        else if (is(p, m, "GET", "countries")) send(x, 200, store.countries());
        else if (is(p, m, "POST", "stripe", "webhook")) send(x, 200, store.paymentSucceeded(parse(body)));
        else if (is(p, m, "GET", "img", "*") && p[2].matches("[\\w-]+\\.png")) {
            byte[] png = images.computeIfAbsent(p[2], n -> {
                try {
                    return n.startsWith("logo") || n.startsWith("flag") ? GiftCardStore.placeholderPng(n, 160, 160) : GiftCardStore.placeholderPng(n, 600, 380);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            sendBytes(x, "image/png", png);
        } else if (is(p, m, "GET", "media", "#", "*")) {
            Object[] media = store.media(Long.parseLong(p[2]));
            if (media == null) throw ApiError.of(404, "No media");
            sendBytes(x, (String) media[0], (byte[]) media[1]);
        } else throw ApiError.of(404, "No such endpoint: " + m + " " + x.getRequestURI().getPath());
    }

    private void userRoute(HttpExchange x, String m, String[] p, byte[] body, String c) throws IOException {
        if (is(p, m, "GET", "user", "status", "counters")) send(x, 200, store.counters(c));
        else if (is(p, m, "GET", "user", "giftcards")) send(x, 200, store.myCards(c, query(x).get("extMerchantId")));
        else if (is(p, m, "POST", "user", "giftcards")) send(x, 200, store.purchase(c, parse(body)));
        else if (is(p, m, "PUT", "user", "giftcards", "#", "deliverystatus"))
            send(x, 200, store.setDeliveryStatus(c, Long.parseLong(p[3]), parse(body)));
        else if (is(p, m, "GET", "user", "giftcards", "barcode", "#")) sendBytes(x, "image/png", store.barcode(c, Long.parseLong(p[4])));
        else if (is(p, m, "POST", "user", "giftcard", "#", "mediafile")) upload(x, body, c, Long.parseLong(p[3]));
        else if (is(p, m, "POST", "user", "giftcard", "payment")) send(x, 200, store.paymentSecret(c, parse(body)));
        else if (is(p, m, "POST", "user", "card", "intent", "charge")) send(x, 200, store.chargeSecret(c, parse(body)));
        else if (is(p, m, "GET", "user", "card", "3dsecure", "list")) send(x, 200, store.savedCards(c));
        else if (is(p, m, "DELETE", "user", "card", "3dsecure", "#")) {
            store.deleteSavedCard(c, Long.parseLong(p[4]));
            send(x, 200, Map.of());
        } else throw ApiError.of(404, "No such endpoint: " + m + " " + x.getRequestURI().getPath());
    }

    // ---------------------------------------------------------------- session

    private void login(HttpExchange x, byte[] body) throws IOException {
        JsonNode b = parse(body);
        String customerId = b.path("customerId").asText("").trim();
        Map<String, String> e = new LinkedHashMap<>();
        if (customerId.isEmpty()) e.put("customerId", "customerId is required");
        if (b.path("token").asText("").isBlank()) e.put("token", "token is required");
        if (!e.isEmpty()) throw ApiError.invalid(e);
        if (store.userId(customerId) == null) throw ApiError.of(401, "Unknown customer " + customerId);
        String sid = Long.toString(RND.nextLong() & Long.MAX_VALUE, 36) + Long.toString(RND.nextLong() & Long.MAX_VALUE, 36);
        sessions.put(sid, customerId);
        x.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/; HttpOnly");
        send(x, 200, store.user(customerId, b.path("deviceId").asText(null), b.path("apiKey").asText(null)));
    }

    private String session(HttpExchange x) {
        for (String header : x.getRequestHeaders().getOrDefault("Cookie", java.util.List.of()))
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        return null;
    }

    // ---------------------------------------------------------------- I/O helpers

    private JsonNode parse(byte[] body) {
        if (body.length == 0) return JsonNodeFactory.instance.objectNode();
        try {
            JsonNode n = json.readTree(body);
            if (n == null || !n.isObject()) throw ApiError.of(400, "A JSON object is expected");
            return n;
        } catch (IOException e) {
            throw ApiError.of(400, "Malformed JSON");
        }
    }

    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] a = kv.split("=", 2);
            q.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private void send(HttpExchange x, int status, Object body) throws IOException {
        byte[] out = json.writeValueAsBytes(body);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    private static void sendBytes(HttpExchange x, String type, byte[] out) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    /** Multipart upload: part "json" (MediaResource) and part "attachment" (the file). */
    private void upload(HttpExchange x, byte[] body, String customerId, long cardId) throws IOException {
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
        if (ct == null || !ct.startsWith("multipart/") || !bm.find()) throw ApiError.of(400, "multipart/form-data expected");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        JsonNode meta = JsonNodeFactory.instance.objectNode();
        String fileName = null, fileType = null;
        byte[] file = null;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headersEnd + 4 ? next - 2 : headersEnd + 4;   // drop the CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
            Matcher name = Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(headers);
            Matcher fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)").matcher(headers);
            String partName = name.find() ? name.group(1) : "";
            if (partName.equals("json")) meta = parse(content);
            else if (partName.equals("attachment")) {
                file = content;
                fileName = fn.find() ? fn.group(1) : null;
                fileType = type.find() ? type.group(1).trim() : null;
            }
            at = next;
        }
        send(x, 200, store.storeMedia(customerId, cardId, meta, fileName, fileType, file));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
