package stubs.server.booking;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import stubs.server.CustomerDirectory;

/**
 * Stands in for the booking web service (`…/BookingServiceJSON.svc/<Method>`, notes/network.md): a JDK HTTP
 * server on 127.0.0.1 that answers every call from seed data (stubs/booking-seed.json) and what earlier calls stored.
 * Always HTTP 200 JSON; app-level errors as ResponseCode/ResponseMessage.
 */
public final class BookingServer {
	private final BookingState state;
	private HttpServer http;
	private ExecutorService pool;

	/** Loads the seed. */
	public BookingServer() {
		try (InputStream in = BookingServer.class.getResourceAsStream("/stubs/booking-seed.json")) {
			state = new BookingState(BookingState.M.readTree(in));
		} catch (IOException e) {
			throw new IllegalStateException("booking seed missing", e);
		}
	}

	/** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
	public void start(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind port " + port, e);
		}
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "booking-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/BookingServiceJSON.svc/", this::serve);
		http.start();
		synchronized (state) {
			state.base = baseUrl();
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/BookingServiceJSON.svc";
	}

	public CustomerDirectory customers() {
		return state;
	}

	/** The last SMS code sent to this mobile, or null. */
	public String lastSmsCode(String mobile) {
		synchronized (state) {
			return state.lastSms.get(BookingState.norm(mobile));
		}
	}

	/** Replaces the clock used for "now" (availability, statuses); the zone is the one dates are written in. */
	public void setClock(Clock clock) {
		synchronized (state) {
			state.clock = clock;
		}
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String method = path.substring(path.lastIndexOf('/') + 1);
			Req r = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestBody().readAllBytes());
			if (method.equals("SharedImage")) {
				byte[] img;
				synchronized (state) {
					img = state.images.get(r.s("type") + "/" + r.s("id"));
				}
				ex.getResponseHeaders().set("Content-Type", "image/jpeg");
				send(ex, img == null ? 404 : 200, img == null ? new byte[0] : img);
				return;
			}
			ObjectNode out = BookingState.obj().put("ResponseCode", 200).put("ResponseMessage", "OK");
			try {
				synchronized (state) {
					out.setAll(state.call(method, r));
				}
			} catch (Err e) {
				out.put("ResponseCode", e.code).put("ResponseMessage", e.getMessage());
			} catch (RuntimeException | Error e) {
				e.printStackTrace();
				out.put("ResponseCode", 500).put("ResponseMessage", "Intern feil i tjenesten: " + e);
			}
			if (!out.has("CheckSum")) out.put("CheckSum", String.valueOf(out.toString().hashCode() & 0x7fffffff));
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			send(ex, 200, BookingState.M.writeValueAsBytes(out));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** App-level failure: becomes ResponseCode/ResponseMessage. */
	static final class Err extends RuntimeException {
		final int code;

		Err(int code, String message) {
			super(message, null, false, false);
			this.code = code;
		}
	}

	/** Request parameters from the query string and a JSON body, keys case-insensitive. */
	static final class Req {
		final Map<String, JsonNode> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		Req(String rawQuery, byte[] body) {
			if (rawQuery != null) for (String kv : rawQuery.split("&")) {
				if (kv.isEmpty()) continue;
				int i = kv.indexOf('=');
				String k = dec(i < 0 ? kv : kv.substring(0, i)).replace("[]", ""), v = i < 0 ? "" : dec(kv.substring(i + 1));
				JsonNode old = p.get(k);
				p.put(k, TextNode.valueOf(old == null ? v : old.asText() + "," + v));
			}
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				try {
					BookingState.M.readTree(text).fields().forEachRemaining(e -> p.put(e.getKey(), e.getValue()));
				} catch (IOException e) {
					throw new Err(400, "Ugyldig JSON: " + e.getMessage());
				}
			}
		}

		private static String dec(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		JsonNode n(String key) {
			JsonNode v = p.get(key);
			return v == null || v.isNull() ? null : v;
		}

		/** The first of the keys with a value (arrays are comma-joined); null if none. */
		String s(String... keys) {
			for (String k : keys) {
				JsonNode v = n(k);
				if (v == null) continue;
				if (v.isArray()) {
					List<String> l = new ArrayList<>();
					v.forEach(x -> l.add(x.asText()));
					return String.join(",", l);
				}
				String t = v.isValueNode() ? v.asText() : v.toString();
				if (!t.equals("null")) return t;
			}
			return null;
		}

		String s0(String... keys) {
			String v = s(keys);
			return v == null ? "" : v.trim();
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(s0(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean b(String key) {
			String v = s0(key);
			return v.equals("1") || v.equalsIgnoreCase("true");
		}

		/** Comma list, blanks and "-1" dropped. */
		List<String> list(String... keys) {
			List<String> l = new ArrayList<>();
			for (String x : s0(keys).split(",")) if (!x.isBlank() && !x.trim().equals("-1")) l.add(x.trim());
			return l;
		}
	}
}
