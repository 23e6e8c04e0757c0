package stubs.server.booking;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import stubs.server.CustomerDirectory;
import stubs.server.booking.BookingServer.Err;
import stubs.server.booking.BookingServer.Req;

/**
 * Seed data, state kept from the calls, and the handlers for verification, customers, chains/sites, treatments,
 * products, news, consents and images. Appointments, availability and the feeds live in {@link Appointments}.
 */
final class BookingState implements CustomerDirectory {
	static final ObjectMapper M = new ObjectMapper();
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy"), STAMP = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
	static final String[] DAYS = {"", "Mandag", "Tirsdag", "Onsdag", "Torsdag", "Fredag", "Lørdag", "Søndag"};

	final Map<String, Function<Req, ObjectNode>> handlers = new HashMap<>();
	final JsonNode seed;
	Clock clock = Clock.systemDefaultZone();
	String base = "";
	final Map<String, ObjectNode> chains = new LinkedHashMap<>(), sites = new LinkedHashMap<>(), employees = new LinkedHashMap<>(),
			treatments = new LinkedHashMap<>(), products = new LinkedHashMap<>(), campaigns = new LinkedHashMap<>(),
			customers = new LinkedHashMap<>(), appts = new LinkedHashMap<>(), consents = new HashMap<>();
	final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>(), tickets = new HashMap<>();
	final Map<String, Set<String>> devices = new HashMap<>(), mySalons = new HashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	final List<ObjectNode> events = new ArrayList<>();
	final Random rnd = new Random();
	int seq = 50100, apptSeq = 700000, stamp;
	final Appointments ap;

	BookingState(JsonNode seed) {
		this.seed = seed;
		seed.path("chains").forEach(c -> chains.put(str(c, "ChainID"), (ObjectNode) c));
		for (JsonNode s : seed.path("sites")) {
			sites.put(str(s, "SiteID"), (ObjectNode) s);
			s.path("Employees").forEach(e -> employees.put(str(e, "EmployeeID"), (ObjectNode) e));
			for (JsonNode t : s.path("Treatments")) {
				((ObjectNode) t).put("_site", str(s, "SiteID"));
				treatments.put(str(t, "TreatmentID"), (ObjectNode) t);
			}
		}
		seed.path("products").forEach(p -> products.put(str(p, "Id"), (ObjectNode) p));
		seed.path("campaigns").forEach(c -> campaigns.put(str(c, "CampaignId"), (ObjectNode) c));
		seed.path("customers").forEach(c -> customers.put(str(c, "CustomerID"), (ObjectNode) c.deepCopy()));
		seed.path("mySalons").fields().forEachRemaining(e -> e.getValue().forEach(s -> salons(e.getKey()).add(s.asText())));
		seed.path("consents").fields().forEachRemaining(e -> {
			ObjectNode c = consents.computeIfAbsent(e.getKey(), k -> obj());
			e.getValue().fields().forEachRemaining(v -> c.set(v.getKey(), obj().put("v", v.getValue().asBoolean()).put("t", STAMP.format(now()))));
		});
		register();
		ap = new Appointments(this);
	}

	// ---------------------------------------------------------------- helpers

	static String str(JsonNode n, String k) {
		return n.path(k).asText();
	}

	static int num(JsonNode n, String k) {
		return n.path(k).asInt();
	}

	static boolean flag(JsonNode n, String k) {
		return n.path(k).asBoolean();
	}

	static long lng(JsonNode n, String k) {
		return n.path(k).asLong();
	}

	static ObjectNode obj() {
		return M.createObjectNode();
	}

	static ArrayNode arr() {
		return M.createArrayNode();
	}

	/** Deep copy without the internal keys (those starting with "_"). */
	static JsonNode strip(JsonNode n) {
		if (n.isObject()) {
			ObjectNode o = obj();
			n.fields().forEachRemaining(e -> {
				if (!e.getKey().startsWith("_")) o.set(e.getKey(), strip(e.getValue()));
			});
			return o;
		}
		if (n.isArray()) {
			ArrayNode a = arr();
			n.forEach(x -> a.add(strip(x)));
			return a;
		}
		return n;
	}

	static ObjectNode pub(JsonNode n) {
		return (ObjectNode) strip(n);
	}

	/** A recommendation as sent: with the recommending employee's first name. */
	ObjectNode recOut(ObjectNode rec) {
		ObjectNode emp = employees.get(str(rec, "EmployeeId"));
		return pub(rec).put("EmployeeFirstName", emp == null ? "" : str(emp, "FirstName"));
	}

	static ObjectNode msg(String text) {
		return obj().put("ResponseMessage", text);
	}

	static String norm(String m) {
		if (m == null) return "";
		m = m.replaceAll("[\\s-]", "");
		if (m.startsWith("+47") && m.length() == 11) return m.substring(3);
		if (m.startsWith("0047") && m.length() == 12) return m.substring(4);
		return m;
	}

	/** The app's own rule (Customer.isMobileValid). */
	static boolean validMobile(String m) {
		return m != null && !m.isEmpty() && (m.charAt(0) == '0' || m.charAt(0) == '+' || ((m.charAt(0) == '4' || m.charAt(0) == '9') && m.length() == 8));
	}

	static String hhmm(int slot) {
		return String.format("%02d:%02d", slot / 4, slot % 4 * 15);
	}

	static List<String> texts(JsonNode a) {
		List<String> l = new ArrayList<>();
		a.forEach(x -> l.add(x.asText()));
		return l;
	}

	/** Working slots [from, to) for weekday 1..7 from a node's _work, or null when closed/off. */
	static int[] wk(JsonNode n, int weekday) {
		JsonNode w = n.path("_work").path(String.valueOf(weekday));
		return w.size() == 2 && w.get(1).asInt() > w.get(0).asInt() ? new int[] {w.get(0).asInt(), w.get(1).asInt()} : null;
	}

	LocalDateTime now() {
		return LocalDateTime.now(clock);
	}

	void on(String name, Function<Req, ObjectNode> h) {
		handlers.put(name, h);
	}

	ObjectNode call(String method, Req r) {
		Function<Req, ObjectNode> h = handlers.get(method);
		if (h == null) throw new Err(400, "Ukjent metode: " + method);
		return h.apply(r);
	}

	void event(String kind, Req r) {
		ObjectNode e = obj().put("kind", kind).put("at", STAMP.format(now()));
		r.p.forEach(e::set);
		events.add(e);
	}

	Set<String> salons(String mobile) {
		return mySalons.computeIfAbsent(norm(mobile), k -> new LinkedHashSet<>());
	}

	// ---------------------------------------------------------------- lookups and rules

	ObjectNode site(String id) {
		ObjectNode s = id == null ? null : sites.get(id.trim());
		if (s == null) throw new Err(704, "Fant ikke salongen" + (id == null ? "." : " " + id + "."));
		return s;
	}

	static int chainId(JsonNode n) {
		return n.has("ChainId") ? num(n, "ChainId") : num(n, "_chain");
	}

	ObjectNode chain(int id) {
		ObjectNode c = chains.get(String.valueOf(id));
		if (c == null) throw new Err(703, "Fant ikke kjeden " + id + ".");
		return c;
	}

	/** Chain from chainid/chainId or, failing that, from a site parameter; 0 when neither is given. */
	int chainParam(Req r) {
		int c = r.i("chainid", 0);
		if (c > 0) return c;
		String s = r.s("favoriteSiteId", "siteId", "site");
		return s == null || s.isBlank() ? 0 : chainId(site(s));
	}

	/** 723 when a ticket is sent that is not the one issued for requestMobile (calls without a ticket pass). */
	void auth(Req r) {
		String t = r.s("requestTicket");
		if (t == null) return;
		String m = norm(r.s("requestMobile"));
		if (m.isEmpty() || !t.equals(tickets.get(m))) throw new Err(723, "Økten er utløpt. Bekreft mobilnummeret ditt med en ny SMS-kode.");
	}

	/** The customer named by the first present key, checked against the session. */
	ObjectNode customer(Req r, String... keys) {
		String id = r.s(keys);
		ObjectNode c = id == null ? null : customers.get(id.trim());
		if (c == null) throw new Err(706, "Fant ikke kunden.");
		owns(r, c);
		return c;
	}

	void owns(Req r, ObjectNode c) {
		auth(r);
		if (r.s("requestTicket") != null && !norm(str(c, "Mobile")).equals(norm(r.s("requestMobile"))))
			throw new Err(745, "Du har ikke tilgang til denne kunden.");
	}

	List<ObjectNode> profiles(String mobile, int chain) {
		List<ObjectNode> l = new ArrayList<>();
		for (ObjectNode c : customers.values())
			if (norm(str(c, "Mobile")).equals(norm(mobile)) && (chain == 0 || num(c, "_chain") == chain)) l.add(c);
		return l;
	}

	ArrayNode profilesOut(List<ObjectNode> l) {
		ArrayNode a = arr();
		l.forEach(c -> a.add(custOut(c)));
		return a;
	}

	ObjectNode program(ObjectNode c) {
		for (JsonNode p : seed.path("programs"))
			if (num(p, "Id") == num(c, "CustomerProgramId") && num(c, "CustomerProgramId") != 0) return (ObjectNode) p;
		return null;
	}

	int bonus(ObjectNode c) {
		return num(c, "_bonus") + ap.mine(c).stream().mapToInt(ap::earned).sum();
	}

	static boolean incomplete(ObjectNode c) {
		return str(c, "FirstName").isBlank() || str(c, "LastName").isBlank() || !str(c, "Email").contains("@");
	}

	ObjectNode custOut(ObjectNode c) {
		ObjectNode o = pub(c), p = program(c);
		o.put("FavouriteSiteInt", c.path("FavouriteSite").asInt(0));
		o.put("CustomerCategoryName", p == null ? "" : str(p, "_categoryName"));
		o.put("BonusBalance", p == null ? 0 : bonus(c));
		o.put("chainID", num(c, "_chain"));
		byte[] img = images.get("2/" + str(c, "CustomerID")); // a customer's photo is stored as image owner type 2
		if (img != null) o.put("ImageUrl", base + "/SharedImage?type=2&id=" + str(c, "CustomerID") + "&v=" + (Arrays.hashCode(img) & 0x7fffffff));
		return o;
	}

	@Override
	public synchronized String mobileOf(String id) {
		ObjectNode c = id == null ? null : customers.get(id);
		return c == null ? null : str(c, "Mobile");
	}

	@Override
	public synchronized String nameOf(String id) {
		ObjectNode c = id == null ? null : customers.get(id);
		return c == null ? null : (str(c, "FirstName") + " " + str(c, "LastName")).trim();
	}

	@Override
	public synchronized String chainOf(String id) {
		ObjectNode c = id == null ? null : customers.get(id);
		return c == null ? null : str(c, "_chain");
	}

	/** CreateCustomer / UpdateCustomer (Customer-out body, see notes 2.8). */
	ObjectNode saveCustomer(Req r, boolean create) {
		auth(r);
		String mobile = norm(r.s("requestMobile"));
		if (mobile.isEmpty()) mobile = norm(r.s("mobile"));
		String id = r.s0("customerID", "customerId");
		ObjectNode c = customers.get(id);
		if (c == null && !create) throw new Err(706, "Fant ikke kunden.");
		if (c != null) owns(r, c);
		String siteId = r.s0("favouriteSite").isEmpty() ? r.s0("site") : r.s0("favouriteSite");
		int chain = c != null ? num(c, "_chain") : !siteId.isEmpty() ? chainId(site(siteId)) : r.i("chainID", 0);
		if (chain == 0) throw new Err(705, "Velg en salong før profilen lagres.");
		String fav = r.s0("favouriteSite");
		if (!fav.isEmpty() && chainId(site(fav)) != chain) throw new Err(705, "Salongen hører ikke til kjeden din.");
		if (c == null) {
			List<ObjectNode> existing = profiles(mobile, chain);
			if (!existing.isEmpty()) c = existing.get(0);
			else {
				if (mobile.isEmpty()) throw new Err(710, "Mobilnummer mangler.");
				id = String.valueOf(++seq);
				c = obj().put("CustomerID", id).put("_chain", chain).put("_code", "K" + id).put("SiteID", siteId).put("FirstName", "").put("LastName", "")
						.put("Sex", 0).put("Email", "").put("Address", "").put("PostalCode", "").put("PostArea", "").put("Mobile", mobile)
						.put("ReceiveMarketing", 0).put("FavouriteSite", "").put("FavouriteEmployee", "");
				c.putArray("FavouriteTreatments");
				c.put("CustomerProgramId", 0).put("CustomerCategoryId", "").put("BookingFlowVersion", chain(chain).path("_flow").asInt(2)).put("_bonus", 0);
				customers.put(id, c);
			}
		}
		if (str(c, "SiteID").isEmpty() && !r.s0("site").isEmpty()) c.put("SiteID", r.s0("site"));
		for (String[] k : new String[][] {{"firstname", "FirstName"}, {"lastname", "LastName"}, {"email", "Email"}, {"address", "Address"}, {"postalCode", "PostalCode"}, {"postArea", "PostArea"}})
			if (r.s(k[0]) != null) c.put(k[1], r.s0(k[0]));
		if (r.s("sex") != null) c.put("Sex", r.i("sex", 0));
		if (r.s("receiveMarketing") != null) c.put("ReceiveMarketing", r.i("receiveMarketing", 0));
		if (r.s("favouriteSite") != null) {
			if (!fav.equals(str(c, "FavouriteSite"))) c.put("FavouriteEmployee", "");
			c.put("FavouriteSite", fav);
			if (!fav.isEmpty()) salons(str(c, "Mobile")).add(fav);
		}
		if (r.s("favouriteEmployee") != null) {
			String e = r.s0("favouriteEmployee");
			ObjectNode emp = employees.get(e);
			c.put("FavouriteEmployee", emp != null && str(emp, "SiteID").equals(str(c, "FavouriteSite")) ? e : "");
		}
		if (r.s("favouriteTreatments") != null) {
			ArrayNode ft = c.putArray("FavouriteTreatments");
			r.list("favouriteTreatments").forEach(ft::add);
		}
		if (r.s("customerCategoryId") != null && !r.s0("customerCategoryId").equals(str(c, "CustomerCategoryId"))) {
			String cat = r.s0("customerCategoryId");
			ObjectNode p = null;
			for (JsonNode x : seed.path("programs"))
				if (chainId(x) == chain && str(x, "DefaultCustomerCategoryId").equals(cat)) p = (ObjectNode) x;
			if (!cat.isEmpty() && p == null) throw new Err(762, "Ukjent kundekategori " + cat + ".");
			c.put("CustomerProgramId", p == null ? 0 : num(p, "Id")).put("CustomerCategoryId", cat);
		}
		if (r.i("BookingFlowVersion", 0) > 0) c.put("BookingFlowVersion", r.i("BookingFlowVersion", 0));
		c.put("_stamp", ++stamp);
		ObjectNode o = obj().set("CustomerProfile", custOut(c));
		if (!create && incomplete(c)) o.put("ResponseCode", 761).put("ResponseMessage", "Profilen din mangler opplysninger. Fyll inn navn og e-post.");
		return o;
	}

	// ---------------------------------------------------------------- output shapes

	ObjectNode siteOut(ObjectNode s) {
		ObjectNode o = pub(s);
		o.remove("Treatments");
		ArrayNode oh = o.putArray("OpeningHours"), ohs = o.putArray("OpeningHoursStrings");
		for (int d = 1; d <= 7; ) {
			int[] h = wk(s, d);
			int e = d;
			while (e < 7 && Arrays.equals(wk(s, e + 1), h)) e++;
			String key = e == d ? DAYS[d] : DAYS[d] + " – " + DAYS[e].toLowerCase();
			if (h != null) {
				ObjectNode x = oh.addObject();
				ArrayNode days = x.putArray("Days");
				for (int i = d; i <= e; i++) days.add(i);
				x.put("FromTime", hhmm(h[0])).put("ToTime", hhmm(h[1]));
			}
			ohs.addObject().put("Key", key).put("Value", h == null ? "Stengt" : hhmm(h[0]) + " – " + hhmm(h[1]));
			d = e + 1;
		}
		return o;
	}

	ArrayNode sitesOut(Iterable<ObjectNode> l) {
		ArrayNode a = arr();
		l.forEach(s -> a.add(siteOut(s)));
		return a;
	}

	List<ObjectNode> sitesOf(int chain) {
		return sites.values().stream().filter(s -> chain == 0 || chainId(s) == chain).toList();
	}

	ObjectNode chainOut(ObjectNode c, boolean withSites) {
		ObjectNode o = pub(c);
		List<ObjectNode> l = sitesOf(num(c, "ChainID"));
		o.put("Count", l.size());
		if (withSites) o.set("ChainSites", sitesOut(l));
		return o;
	}

	BigDecimal price(ObjectNode t, String emp) {
		JsonNode p = t.path("_prices").path(emp == null ? "" : emp);
		return p.isNumber() ? p.decimalValue() : t.path("Price").decimalValue();
	}

	ObjectNode treatOut(ObjectNode t, ObjectNode c) {
		ObjectNode o = pub(t);
		if (t.has("_prices")) {
			ObjectNode wp = o.putObject("EmployeeIDsWithPrice");
			t.path("EmployeeIDs").forEach(e -> wp.put(e.asText(), price(t, e.asText())));
		}
		o.put("HasBought", c != null && ap.mine(c).stream().anyMatch(a -> ap.status(a) == 3 && texts(a.path("_tIds")).contains(str(t, "TreatmentID"))));
		o.putArray("Media");
		if (!o.has("NotBookable")) o.put("NotBookable", false).put("NotBookableText", "");
		return o;
	}

	List<ObjectNode> siteTreatments(ObjectNode site) {
		return treatments.values().stream().filter(t -> str(t, "_site").equals(str(site, "SiteID"))).toList();
	}

	ArrayNode treatsOut(List<String> ids, ObjectNode c) {
		ArrayNode a = arr();
		ids.stream().map(treatments::get).filter(t -> t != null).forEach(t -> a.add(treatOut(t, c)));
		return a;
	}

	/** Recommendation for the customer at the site, else the site's general one. */
	ObjectNode recommendation(ObjectNode site, ObjectNode c) {
		ObjectNode general = null;
		for (JsonNode x : seed.path("recommendations")) {
			if (!str(x, "_site").equals(str(site, "SiteID"))) continue;
			if (x.has("_customer")) {
				if (c != null && str(x, "_customer").equals(str(c, "CustomerID"))) return (ObjectNode) x;
			} else if (general == null) general = (ObjectNode) x;
		}
		return general;
	}

	List<ObjectNode> campaignsOf(int chain) {
		return campaigns.values().stream().filter(k -> chainId(k) == chain).toList();
	}

	/** The chain's campaigns that run at the salon (one without _sites runs at all the chain's salons). */
	List<ObjectNode> campaignsAt(ObjectNode site) {
		return campaignsOf(chainId(site)).stream().filter(k -> !k.has("_sites") || texts(k.path("_sites")).contains(str(site, "SiteID"))).toList();
	}

	ObjectNode productOut(ObjectNode p) {
		ObjectNode o = pub(p);
		BigDecimal pct = BigDecimal.ZERO;
		int bubble = 0;
		for (ObjectNode k : campaignsOf(chainId(p)))
			if (texts(k.path("_products")).contains(str(p, "Id"))) {
				if (bubble == 0) bubble = num(k, "CampaignId");
				if (num(k, "CampaignPromotionType") == 2 && k.path("DiscountPercent").decimalValue().compareTo(pct) > 0) {
					pct = k.path("DiscountPercent").decimalValue();
					bubble = num(k, "CampaignId");
				}
			}
		int n = num(p, "AvailableAmount");
		o.put("NormalPrice", p.path("Price").decimalValue()).put("DiscountPercentage", pct).put("CampaignBubbleId", bubble)
				.put("AvailableAmountText", n < 0 ? "På lager" : n == 0 ? "Utsolgt" : n <= 3 ? "Kun " + n + " igjen" : "På lager");
		o.putArray("Media");
		return o;
	}

	ArrayNode productsOut(List<String> ids) {
		ArrayNode a = arr();
		ids.stream().map(products::get).filter(p -> p != null).forEach(p -> a.add(productOut(p)));
		return a;
	}

	ObjectNode campaignOut(ObjectNode k) {
		ObjectNode o = pub(k);
		o.set("Products", productsOut(texts(k.path("_products"))));
		if (!o.has("AvailableAmount")) o.put("AvailableAmount", -1);
		o.putArray("Media");
		return o;
	}

	/**
	 * Per-unit prices for a list with one product id per unit: type-2 campaigns give DiscountPercent off, type-4
	 * campaigns ("BenefitQty for BenefitValue1") make every unit past BenefitValue1 in each group of BenefitQty free;
	 * the cheapest wins. Grouped by product, in first-seen order.
	 */
	List<ObjectNode> unitPrices(List<String> unitIds) {
		Map<String, Integer> count = new LinkedHashMap<>();
		unitIds.forEach(id -> count.merge(id, 1, Integer::sum));
		List<ObjectNode> out = new ArrayList<>();
		count.forEach((id, n) -> {
			ObjectNode p = products.get(id);
			if (p == null) return;
			BigDecimal price = p.path("Price").decimalValue();
			for (int i = 0; i < n; i++) {
				BigDecimal best = price;
				int camp = 0;
				String text = "";
				for (ObjectNode k : campaignsOf(chainId(p))) {
					if (!texts(k.path("_products")).contains(id)) continue;
					int type = num(k, "CampaignPromotionType"), q = num(k, "BenefitQty");
					BigDecimal v = type == 2 ? price.multiply(BigDecimal.valueOf(100).subtract(k.path("DiscountPercent").decimalValue())).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
							: type == 4 && q > 0 && i % q >= k.path("BenefitValue1").asInt(q) ? BigDecimal.ZERO : price;
					if (v.compareTo(best) < 0) {
						best = v;
						camp = num(k, "CampaignId");
						text = type == 2 ? num(k, "DiscountPercent") + " % rabatt" : q + " for " + str(k, "BenefitValue1");
					}
				}
				out.add(obj().put("ProductId", id).put("CampaignId", camp).put("OriginalPrice", price).put("DiscountPrice", best).put("DiscountText", text));
			}
		});
		return out;
	}

	ArrayNode consentsOut(String customerId) {
		ArrayNode a = arr();
		ObjectNode mine = consents.getOrDefault(customerId, obj());
		for (JsonNode t : seed.path("consentTypes")) {
			JsonNode v = mine.path(str(t, "ConsentType"));
			a.addObject().put("ConsentCategory", str(t, "ConsentCategory")).put("ConsentType", num(t, "ConsentType"))
					.put("ConsentDescriptionFull", str(t, "ConsentDescriptionFull")).put("ResponseValue", flag(v, "v"))
					.put("ResponseTime", v.path("t").asText("")).put("ResponsePlatform", v.isMissingNode() ? 0 : 2)
					.put("ConsentDescription", str(t, "ConsentDescription"));
		}
		return a;
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(h));
	}

	static double coord(String s) {
		try {
			return Double.parseDouble(s.replace(',', '.').trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	ArrayNode sitesNear(List<ObjectNode> l, Req r) {
		double lat = coord(r.s0("latitude")), lon = coord(r.s0("longitude"));
		ArrayNode a = arr();
		if (Double.isNaN(lat) || Double.isNaN(lon)) return sitesOut(l);
		l.stream().map(s -> siteOut(s).put("DistanceFromLocation", Math.round(distance(lat, lon, coord(str(s, "MapLatitude")), coord(str(s, "MapLongitude"))))))
				.sorted(Comparator.comparingLong(o -> lng(o, "DistanceFromLocation"))).forEach(a::add);
		return a;
	}

	// ---------------------------------------------------------------- handlers

	private ObjectNode sendKey(Req r) {
		String m = r.s0("mobile", "requestMobile");
		if (!validMobile(m)) throw new Err(710, "Ugyldig mobilnummer.");
		if (r.s("siteid") != null) site(r.s("siteid"));
		String code = String.format("%04d", rnd.nextInt(10000));
		sms.put(norm(m), code);
		lastSms.put(norm(m), code);
		System.out.println("SMS to " + m + ": " + code);
		return msg("Vi har sendt en kode på SMS til " + m + ".");
	}

	private void register() {
		on("SendVerificationKeyForSite", this::sendKey);
		on("SendVerificationKey", this::sendKey);
		on("Verification", r -> {
			String m = norm(r.s("mobile", "requestMobile")), sent = sms.get(m);
			if (sent == null) throw new Err(720, "Be om en ny kode først.");
			if (!sent.equals(r.s0("code"))) throw new Err(721, "Feil kode. Sjekk SMS-en og prøv igjen.");
			sms.remove(m);
			String t = UUID.randomUUID().toString();
			tickets.put(m, t);
			if (!r.s0("uuid").isEmpty()) devices.computeIfAbsent(m, k -> new LinkedHashSet<>()).add(r.s0("uuid"));
			return obj().put("Ticket", t).set("CustomerProfiles", profilesOut(profiles(m, r.i("chainid", 0))));
		});
		on("GetCustomersByMobile", r -> {
			String m = norm(r.s("mobile"));
			boolean known = devices.getOrDefault(m, Set.of()).contains(r.s0("uuid")) && tickets.containsKey(m);
			List<ObjectNode> l = known ? profiles(m, 0) : List.of();
			int chain = l.stream().max(Comparator.comparingInt(c -> num(c, "_stamp"))).map(c -> num(c, "_chain")).orElse(0);
			return obj().put("Ticket", known ? tickets.get(m) : null).put("ChainId", chain).set("CustomerProfiles", profilesOut(profiles(known ? m : "-", chain)));
		});
		on("GetCustomersByCode", r -> {
			ObjectNode c = customers.values().stream().filter(x -> str(x, "_code").equalsIgnoreCase(r.s0("code"))).findFirst()
					.orElseThrow(() -> new Err(706, "Ukjent kundekode."));
			String m = norm(str(c, "Mobile"));
			tickets.computeIfAbsent(m, k -> UUID.randomUUID().toString());
			if (!r.s0("uuid").isEmpty()) devices.computeIfAbsent(m, k -> new LinkedHashSet<>()).add(r.s0("uuid"));
			int chain = num(c, "_chain");
			return obj().put("Ticket", tickets.get(m)).put("ChainId", chain).set("CustomerProfiles", profilesOut(profiles(m, chain)));
		});
		on("GetCustomersByMobileInChain", r -> {
			auth(r);
			String m = norm(r.s("mobile", "requestMobile"));
			if (r.s("requestTicket") != null && !m.equals(norm(r.s("requestMobile")))) throw new Err(723, "Økten gjelder et annet mobilnummer.");
			return obj().put("Ticket", tickets.get(m)).set("CustomerProfiles", profilesOut(profiles(m, r.i("chainid", 0))));
		});
		on("GetAppConditionsTextWithDate", r -> pub(seed.path("conditions")));
		on("RegisterMobile", r -> {
			customer(r, "customerId");
			event("push", r);
			return msg("Enheten er registrert for varsler.");
		});
		on("UnRegisterMobile", r -> {
			customer(r, "customerId");
			event("unpush", r);
			return msg("Varsler er slått av.");
		});

		on("CreateCustomer", r -> saveCustomer(r, true));
		on("UpdateCustomer", r -> saveCustomer(r, false));
		on("GetCustomer", r -> obj().set("CustomerProfile", custOut(customer(r, "customerid"))));
		on("GetMyPageData", r -> obj().set("MyPageData", ap.myPage(customer(r, "customerId"))));
		on("GetCustomerPrograms", r -> {
			ArrayNode a = arr();
			int chain = chainParam(r);
			seed.path("programs").forEach(p -> {
				if (chainId(p) == chain) a.add(pub(p));
			});
			return obj().set("CustomerPrograms", a);
		});
		on("SaveFbId", r -> {
			customer(r, "customerId").put("_fb", r.s0("fbId"));
			return obj();
		});
		on("GetCustomerConsent", r -> obj().put("CheckSum", consents.getOrDefault(customer(r, "customerId").path("CustomerID").asText(), obj()).toString().hashCode() & 0x7fffff)
				.set("Consents", consentsOut(r.s0("customerId"))));
		on("UpdateCustomerConsent", r -> {
			ObjectNode c = customer(r, "customerId");
			int type = r.i("consentType", 0);
			if (type < 1 || type > seed.path("consentTypes").size()) throw new Err(770, "Ukjent samtykketype " + type + ".");
			consents.computeIfAbsent(str(c, "CustomerID"), k -> obj()).set(String.valueOf(type), obj().put("v", r.b("status")).put("t", STAMP.format(now())));
			return obj().put("CheckSum", 0).set("Consents", consentsOut(str(c, "CustomerID")));
		});

		on("GetCounties", r -> {
			ArrayNode a = arr();
			seed.path("counties").forEach(c -> a.add(pub(c).put("Count", c.path("_chains").size())));
			return obj().set("Counties", a);
		});
		on("GetChainsByCounty", r -> {
			ArrayNode a = arr();
			for (JsonNode c : seed.path("counties"))
				if (num(c, "CountyID") == r.i("countyid", 0)) c.path("_chains").forEach(id -> a.add(chainOut(chain(id.asInt()), true)));
			return obj().set("CountyChains", a);
		});
		on("GetChainByChainId", r -> {
			ObjectNode c = chain(r.i("chainid", 0));
			return chainOut(c, false);
		});
		on("GetSites", r -> obj().set("Sites", sitesOut(sitesOf(r.i("chainid", 0)))));
		on("GetSitesByLocation", r -> obj().set("Sites", sitesNear(sitesOf(0), r)));
		on("GetSitesBySearch", r -> {
			String q = r.s0("search").toLowerCase();
			List<ObjectNode> l = sitesOf(0).stream().filter(s -> (str(s, "Name") + " " + str(s, "PostArea") + " "
					+ chain(chainId(s)).path("ChainName").asText()).toLowerCase().contains(q)).toList();
			return obj().set("Sites", sitesNear(l, r));
		});
		on("GetSalonStatus", r -> {
			int chain = r.i("chainid", 0);
			ObjectNode o = obj(), s = o.putObject("Salons");
			sitesOf(chain).forEach(x -> s.put(str(x, "SiteID"), x.path("_online").asBoolean(true)));
			if (chain > 0) o.put("ThemeName", chain(chain).path("ThemeName").asText()).put("ThemeVersion", chain(chain).path("ThemeVersion").asText());
			return o;
		});
		on("GetMySalons", r -> {
			String m = r.s0("mobile", "requestMobile");
			Set<String> mine = salons(m);
			for (String c : r.list("chainIds"))
				for (ObjectNode p : profiles(m, Integer.parseInt(c)))
					if (sites.containsKey(str(p, "FavouriteSite"))) mine.add(str(p, "FavouriteSite"));
			Map<Integer, ObjectNode> byChain = new LinkedHashMap<>();
			for (String id : mine) {
				ObjectNode s = sites.get(id);
				if (s == null) continue;
				ObjectNode ch = byChain.computeIfAbsent(chainId(s), k -> obj().put("ChainId", k).put("ChainName", chain(k).path("ChainName").asText()));
				ch.withArray("ChainSites").add(siteOut(s));
			}
			ArrayNode a = arr();
			byChain.values().forEach(a::add);
			return obj().set("Chains", a);
		});
		on("AddToMySalons", r -> mySalon(r, true));
		on("RemoveFromMySalons", r -> mySalon(r, false));

		on("GetEmployeeTreatments", r -> {
			ObjectNode s = site(r.s("site")), c = customers.get(r.s0("customerId"));
			ArrayNode a = arr();
			siteTreatments(s).forEach(t -> a.add(treatOut(t, c)));
			return obj().set("Treatments", a);
		});
		on("GetPopularTreatments", r -> {
			ObjectNode s = site(r.s("site"));
			Map<String, Integer> count = new HashMap<>();
			appts.values().stream().filter(a -> str(a, "Site").equals(str(s, "SiteID")) && num(a, "_status") == 1)
					.forEach(a -> a.path("_tIds").forEach(t -> count.merge(t.asText(), 1, Integer::sum)));
			List<String> pop = texts(s.path("_popular"));
			List<String> ids = siteTreatments(s).stream().filter(t -> !flag(t, "NotBookable"))
					.map(t -> str(t, "TreatmentID")).filter(id -> count.containsKey(id) || pop.contains(id))
					.sorted(Comparator.comparingInt((String id) -> -count.getOrDefault(id, 0)).thenComparingInt(id -> pop.contains(id) ? pop.indexOf(id) : 99))
					.limit(3).toList();
			return obj().set("Treatments", treatsOut(ids, null));
		});
		on("GetRecommendedTreatments", r -> {
			ObjectNode s = site(r.s("site")), c = ap.feedCustomerOrNull(r, s), rec = recommendation(s, c), o = obj(); // the Retrofit call names no customer: the caller's profile in the chain
			o.set("RecommendedTreatments", rec == null ? arr() : treatsOut(texts(rec.path("_treatments")), c));
			if (rec != null) o.set("RecommendationData", recOut(rec));
			return o;
		});
		on("GetTreatmentsEmployeePrice", r -> {
			ObjectNode s = site(r.s("site")), o = obj(), tl = o.putObject("TreatmentList");
			List<String> ids = r.list("treatmentIds");
			for (ObjectNode t : siteTreatments(s))
				if (ids.contains(str(t, "TreatmentID"))) { // the app sends no employee ids: priced for each employee who does it
					ObjectNode m = tl.putObject(str(t, "TreatmentID"));
					t.path("EmployeeIDs").forEach(e -> m.put(e.asText(), price(t, e.asText())));
				}
			return o;
		});

		on("GetProducts", r -> {
			ArrayNode a = arr();
			int chain = chainParam(r);
			products.values().stream().filter(p -> chainId(p) == chain).forEach(p -> a.add(productOut(p)));
			return obj().set("Products", a);
		});
		on("GetCampaigns", r -> {
			ArrayNode a = arr();
			String s = r.s("favoriteSiteId", "siteId", "site");
			(s == null || s.isBlank() ? campaignsOf(chainParam(r)) : campaignsAt(site(s))).forEach(k -> a.add(campaignOut(k)));
			return obj().set("Campaigns", a);
		});
		on("GetRecommendedProducts", r -> {
			ObjectNode s = site(r.s("site")), c = ap.feedCustomerOrNull(r, s), rec = recommendation(s, c), o = obj(); // the Retrofit call names no customer: the caller's profile in the chain
			o.set("RecommendedProducts", rec == null ? arr() : productsOut(texts(rec.path("_products"))));
			if (rec != null) o.set("RecommendationData", recOut(rec));
			o.set("RecentlyBoughtProducts", ap.recentlyBoughtProducts(c, chainId(s)));
			return o;
		});
		on("GetProductDetails", r -> {
			ObjectNode p = products.get(r.s0("productId"));
			if (p == null) throw new Err(1707, "Fant ikke produktet.");
			return obj().set("ProductDetails", productOut(p));
		});
		on("GetProductDiscounts", r -> {
			ArrayNode a = arr();
			unitPrices(r.list("productIds")).forEach(a::add);
			return obj().set("Discounts", a);
		});
		on("GetProductBestIndividualDiscounts", r -> {
			ArrayNode a = arr();
			for (String id : new LinkedHashSet<>(r.list("productIds")))
				unitPrices(List.of(id)).stream().filter(d -> num(d, "CampaignId") != 0).forEach(a::add);
			return obj().set("Discounts", a);
		});
		on("GetDonationCampaignForSite", r -> {
			ArrayNode a = arr();
			String s = r.s0("siteId");
			seed.path("donations").forEach(d -> {
				if (texts(d.path("_sites")).contains(s)) a.add(pub(d));
			});
			return obj().set("DonationCampaign", a);
		});

		on("GetNews", r -> {
			ArrayNode a = arr();
			int chain = chainParam(r);
			seed.path("news").forEach(n -> {
				if (chainId(n) == chain) a.insert(0, pub(n));
			});
			return obj().set("News", a);
		});
		on("StoreImage", r -> {
			auth(r);
			String data = r.s0("imagedata");
			if (data.isEmpty()) { // the profile screen deletes a photo by sending no image data
				images.remove(r.s0("type") + "/" + r.s0("id"));
				return msg("Bildet er slettet.");
			}
			byte[] img = Base64.getMimeDecoder().decode(data);
			images.put(r.s0("type") + "/" + r.s0("id"), img);
			return msg("Bildet er lagret.").put("CheckSum", String.valueOf(Arrays.hashCode(img) & 0x7fffffff));
		});
		on("GetImage", r -> {
			byte[] img = images.get(r.s0("type") + "/" + r.s0("id"));
			if (img == null) return msg("Ingen bilde.").put("ResponseCode", 204);
			return obj().put("ImageData", img).put("CheckSum", String.valueOf(Arrays.hashCode(img) & 0x7fffffff));
		});
		on("GetSharedImageUrl", r -> {
			String k = r.s0("type") + "/" + r.s0("id");
			if (!images.containsKey(k)) return msg("Ingen bilde.").put("ResponseCode", 204);
			return obj().put("ImageUrl", base + "/SharedImage?type=" + r.s0("type") + "&id=" + r.s0("id"));
		});
		for (String log : List.of("LogCampaignsListView", "LogCampaignDetailedView", "LogNewsListView", "LogNewsDetailedView", "LogNewsUrlClick", "LogNewsProductClick"))
			on(log, r -> {
				event(log, r);
				return obj();
			});
	}

	private ObjectNode mySalon(Req r, boolean add) {
		ObjectNode s = site(r.s("siteId"));
		String m = r.s0("mobile");
		if (m.isEmpty()) m = r.s0("requestMobile");
		if (m.isEmpty()) return msg("Ingen mobil – ikke lagret.");
		auth(r);
		if (add) salons(m).add(str(s, "SiteID"));
		else salons(m).remove(str(s, "SiteID"));
		return msg(add ? "Salongen er lagt til." : "Salongen er fjernet.");
	}
}
