/*
 * Starts the booking and gift card servers once and points the app at them through two system
 * properties. The booking address handed to the app leads to a local recorder whose handler, pass,
 * stores each request in the shared requests list and then replays it against the booking server,
 * copying the answer back. Gift card traffic goes straight to its server and is not recorded.
 * Tests call start before anything reads the two properties, then inspect requests directly or
 * filtered with to.
 */
package no.welralor.fixit.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.booking.BookingServer;
import stubs.server.giftcard.GiftCardServer;

/**
 * The stand-in servers for the tests, started once, with the settings that point the app at them. The booking
 * service is reached through a recorder that keeps each request (method, path and query, body) before passing it on.
 */
public final class TestBackend {

    /** One request as the app sent it. */
    public static final class Request {
        public final String method;
        public final String pathAndQuery;
        public final String body;

        Request(String method, String pathAndQuery, String body) {
            this.method = method;
            this.pathAndQuery = pathAndQuery;
            this.body = body;
        }
    }

    /**
     * A copy-on-write list because pass adds from the recorder server's own thread while a test
     * may be iterating, as to does.
     */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    public static BookingServer booking;
    public static GiftCardServer giftCards;

    private TestBackend() {
    }

    /**
     * Synchronized together with the null check on booking, so later calls return at once and all
     * tests share one set of servers.
     */
    public static synchronized void start() throws Exception {
        if (booking != null) {
            return;
        }
        booking = new BookingServer();
        booking.start(0);
        // Built from booking.customers(), so the gift card server works from the booking server's
        // customers.
        giftCards = new GiftCardServer(booking.customers());
        giftCards.start(0);
        // Port 0 lets the operating system pick a free port; backlog 0 leaves the system default.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", TestBackend::pass);
        recorder.start();
        String path = new URL(booking.baseUrl()).getPath();
        System.setProperty("fixit.webservice.url", "http://127.0.0.1:" + recorder.getAddress().getPort() + path);
        System.setProperty("belvoto.api.url", giftCards.baseUrl());
    }

    /** The requests to one method of the booking service, oldest first. */
    public static List<Request> to(String method) {
        List<Request> found = new java.util.ArrayList<>();
        for (Request r : requests) {
            String p = r.pathAndQuery;
            // Matches the method name as a whole last path segment, so for "Book" both .../Book
            // and .../Book?id=1 match but .../BookAll does not.
            if (p.contains("/" + method + "?") || p.endsWith("/" + method)) {
                found.add(r);
            }
        }
        return found;
    }

    private static void pass(HttpExchange exchange) throws java.io.IOException {
        // Read once in full so the same bytes can be recorded as UTF-8 text and forwarded
        // unchanged.
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Raw path and query keep the app's own encoding, so the forwarded URL is byte for byte
        // what the app sent.
        String pathAndQuery = exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        requests.add(new Request(exchange.getRequestMethod(), pathAndQuery, new String(body, StandardCharsets.UTF_8)));
        URL url = new URL("http://127.0.0.1:" + booking.port() + pathAndQuery);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(exchange.getRequestMethod());
        exchange.getRequestHeaders().forEach((k, v) -> {
            // Host and Content-Length are left for HttpURLConnection to set for the new
            // connection; repeated header values are joined with commas.
            if (k != null && !k.equalsIgnoreCase("Content-Length") && !k.equalsIgnoreCase("Host")) {
                c.setRequestProperty(k, String.join(",", v));
            }
        });
        // Output is opened only for a non-empty body, since enabling output on a GET makes
        // HttpURLConnection send it as POST.
        if (body.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        int code = c.getResponseCode();
        // From status 400 up, getInputStream throws, so the error stream holds the body.
        byte[] answer = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        c.getHeaderFields().forEach((k, v) -> {
            // The null key is the status line; the length headers are dropped because
            // sendResponseHeaders sets the length itself.
            if (k != null && !k.equalsIgnoreCase("Transfer-Encoding") && !k.equalsIgnoreCase("Content-Length")) {
                exchange.getResponseHeaders().put(k, v);
            }
        });
        // -1 means no body; passing 0 would instead start a chunked response.
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer);
        }
    }
}
