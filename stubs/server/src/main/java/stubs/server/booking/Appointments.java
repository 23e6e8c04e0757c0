/*
 * Keeps visits and product reservations as JSON nodes in the shared booking state and answers the
 * booking calls about them; the constructor registers every handler by call name and then adds the
 * seeded appointments. Availability works per day on 96 quarter-hour slots: the site's and
 * employee's work hours are intersected, slots held by active visits are marked busy, and a start
 * is offered when the whole run of slots the treatments need fits, is free and lies after the
 * booking lead time. Only cancellation is stored as a lasting status; status() derives the rest
 * from the clock. Product and campaign stock is taken when items are saved and given back on
 * cancel or replace.
 */
package stubs.server.booking;

import static stubs.server.booking.BookingState.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.stream.Collectors;
import stubs.server.booking.BookingServer.Err;
import stubs.server.booking.BookingServer.Req;

/**
 * Appointments and product reservations, availability (15-minute slots from work times, treatment minutes, the
 * booking lead time and the appointments already taken), ratings, "my page" and the three feeds.
 * Stored appointment = its Appointment JSON plus internal keys: _customer, _kind (T visit / P product order),
 * _status (1, 5, 11 or 15; the shown status is derived from the time), _t (start or ready time, ms), _min,
 * _deadline, _tItems/_pItems/_dItems (treatment, product and donation items), _tIds, _rating.
 */
final class Appointments {
	private static final DateTimeFormatter NICE = DateTimeFormatter.ofPattern("EEEE d. MMMM 'kl.' HH:mm", Locale.forLanguageTag("nb-NO"));
	/**
	 * Shared state: customers, appointments, sites, products, campaigns, seed data and the clock;
	 * every method reads and writes through it.
	 */
	private final BookingState st;

	Appointments(BookingState st) {
		this.st = st;
		// Seeded appointments are made by newAppt, so they take their ids from the same st.apptSeq
		// counter as later bookings.
		register();
		for (JsonNode x : st.seed.path("appointments")) seedOne(x);
	}

	// ---------------------------------------------------------------- time

	long ms(LocalDateTime t) {
		// All stored times (_t, _deadline) are epoch milliseconds in the clock's zone; at() is the
		// inverse.
		return t.atZone(st.clock.getZone()).toInstant().toEpochMilli();
	}

	LocalDateTime at(long ms) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), st.clock.getZone());
	}

	static LocalDateTime time(String s) {
		// Null becomes an empty string and so ends in error 1703; an ISO 'T' separator is turned
		// into a space.
		s = s == null ? "" : s.trim().replace('T', ' ');
		// Year-first strings are cut to 19 characters, which drops fractional seconds or a zone
		// suffix; each pattern is then tried in order and the first that parses wins.
		if (s.length() > 19 && s.charAt(4) == '-') s = s.substring(0, 19);
		for (String p : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm"})
			try {
				return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(p));
			} catch (DateTimeParseException e) {
				// next pattern
			}
		throw new Err(1703, "Ugyldig tidspunkt: " + s);
	}

	static LocalDate day(String s) {
		s = s == null ? "" : s.trim();
		// Cutting to 10 characters lets a full date-time string yield its date part in either
		// pattern.
		if (s.length() > 10) s = s.substring(0, 10);
		for (String p : new String[] {"yyyy-MM-dd", "dd.MM.yyyy"})
			try {
				return LocalDate.parse(s, DateTimeFormatter.ofPattern(p));
			} catch (DateTimeParseException e) {
				// next pattern
			}
		throw new Err(1703, "Ugyldig dato: " + s);
	}

	// ---------------------------------------------------------------- appointments

	List<ObjectNode> mine(ObjectNode c) {
		String id = str(c, "CustomerID");
		// Includes visits and product orders alike; sorting on the negated _t puts the newest
		// first.
		return st.appts.values().stream().filter(a -> str(a, "_customer").equals(id))
				.sorted(Comparator.comparingLong((ObjectNode a) -> -lng(a, "_t"))).toList();
	}

	int status(ObjectNode a) {
		// Cancelled states 5 and 15 are final; the stored 1 or 11 is only a default and the shown
		// status comes from the clock.
		int s = num(a, "_status");
		if (s == 5 || s == 15) return s;
		long now = ms(st.now());
		// A visit is 1 until start plus its minutes, then 3: a visit at 10:00 with _min 45 turns
		// finished at 10:45.
		if (str(a, "_kind").equals("T")) return now >= lng(a, "_t") + lng(a, "_min") * 60000 ? 3 : 1;
		// A product order is 11 before its ready time, 12 from ready time up to the deadline, and
		// 14 after the deadline.
		return now > lng(a, "_deadline") ? 14 : now >= lng(a, "_t") ? 12 : 11;
	}

	static BigDecimal total(ObjectNode a) {
		BigDecimal sum = BigDecimal.ZERO;
		// Sums Price × Amount over treatment, product and donation items: one item 250.00 × 2 plus
		// a donation 50 × 1 gives 550.00.
		for (String part : new String[] {"_tItems", "_pItems", "_dItems"})
			for (JsonNode i : a.path(part)) sum = sum.add(i.path("Price").decimalValue().multiply(BigDecimal.valueOf(num(i, "Amount"))));
		return sum;
	}

	/** Bonus: 5 % of a finished visit for members of the chain's customer program. */
	int earned(ObjectNode a) {
		ObjectNode c = st.customers.get(str(a, "_customer"));
		// Rounds down to whole points: a finished visit totalling 499 earns 24 (24.95 truncated);
		// unfinished visits, unknown customers and non-members earn 0.
		return status(a) == 3 && c != null && st.program(c) != null ? total(a).multiply(BigDecimal.valueOf(5)).divide(BigDecimal.valueOf(100), 0, RoundingMode.DOWN).intValue() : 0;
	}

	ObjectNode out(ObjectNode a) {
		ObjectNode o = BookingState.pub(a), camps = obj();
		int s = status(a);
		ArrayNode items = o.putArray("Items");
		// Items from all three parts are merged into one list; Campaigns maps every product item
		// id, not only campaigns, to its amount.
		for (String part : new String[] {"_tItems", "_pItems", "_dItems"})
			a.path(part).forEach(i -> items.add(i.deepCopy()));
		a.path("_pItems").forEach(i -> camps.put(str(i, "Id"), num(i, "Amount")));
		JsonNode rating = a.path("_rating");
		// History is true for every state except upcoming (1) and open orders (11, 12); CanRate
		// needs a finished visit without a stored rating, and BonusEarned equals PointsLeft.
		o.put("Date", STAMP.format(at(lng(a, "_t")))).put("Price", total(a)).put("History", !(s == 1 || s == 11 || s == 12))
				.put("BonusEarned", earned(a)).put("BonusUsed", 0).put("PointsLeft", earned(a)).put("Status", s) // this visit's points, none used
				.put("CanRate", s == 3 && rating.isMissingNode()).put("Rating", rating.path("Rating").asInt(0)).set("Campaigns", camps);
		// Only product reservations get _deadline, so only they show a pickup deadline.
		if (a.has("_deadline")) o.put("PickUpDeadline", DAY.format(at(lng(a, "_deadline"))));
		return o;
	}

	ObjectNode newAppt(ObjectNode c, ObjectNode site, String kind) {
		// The counter is incremented before use, and the same id is reused as TimebokBesokID and,
		// with an R prefix, as ReferenceId.
		String id = String.valueOf(++st.apptSeq);
		ObjectNode a = obj().put("AppointmentID", id).put("Site", str(site, "SiteID")).put("EmployeeID", "").put("EmployeeFirstName", "")
				.put("LockedOnEmployee", false).put("TimebokBesokID", id).put("ReferenceId", "R" + id).put("Comment", "").put("PickupMoved", false)
				.put("_customer", str(c, "CustomerID")).put("_kind", kind).put("_status", kind.equals("T") ? 1 : 11).put("_min", 0);
		st.appts.put(id, a);
		return a;
	}

	void setTreatments(ObjectNode a, ObjectNode emp, List<ObjectNode> ts, LocalDateTime start) {
		// Replaces the treatment items and ids wholly; each is priced by st.price for this
		// employee, and that price is also the normal price.
		ArrayNode items = a.putArray("_tItems"), ids = a.putArray("_tIds");
		int min = 0;
		String e = str(emp, "EmployeeID");
		for (ObjectNode t : ts) {
			items.add(item(str(t, "TreatmentID"), str(t, "Name"), num(t, "Minutes"), 1, st.price(t, e), st.price(t, e), false));
			ids.add(str(t, "TreatmentID"));
			// Minutes add up across treatments, e.g. 30 + 45 = 75, which busy() later turns into 5
			// blocked slots.
			min += num(t, "Minutes");
		}
		a.put("EmployeeID", e).put("EmployeeFirstName", str(emp, "FirstName")).put("_t", ms(start)).put("_min", min);
	}

	static ObjectNode item(String id, String name, int minutes, int amount, BigDecimal price, BigDecimal normal, boolean donation) {
		return obj().put("Id", id).put("Name", name).put("Time", minutes).put("Amount", amount).put("Price", price).put("NormalPrice", normal)
				.put("BonusEarned", 0).put("BonusUsed", 0).put("IsDonation", donation);
	}

	/** The appointment, checked against the session's mobile. */
	ObjectNode own(Req r, String id) {
		// A null or unknown id fails with 1711 before ownership is checked.
		ObjectNode a = id == null ? null : st.appts.get(id.trim());
		if (a == null) throw new Err(1711, "Fant ikke timen.");
		st.owns(r, st.customers.get(str(a, "_customer")));
		return a;
	}

	private void seedOne(JsonNode x) {
		ObjectNode c = st.customers.get(str(x, "_customer")), site = st.site(str(x, "Site")), emp = st.employees.get(str(x, "EmployeeID"));
		int days = num(x, "_days");
		// The seed places the visit _days from today; if site or employee is off that day, it
		// moves one day at a time in the same direction (forward for 0 or more) for up to 14 tries
		// and keeps the last day tried.
		LocalDate d = st.now().toLocalDate().plusDays(days);
		for (int i = 0; i < 14 && hours(site, emp, d) == null; i++) d = d.plusDays(days < 0 ? -1 : 1);
		ObjectNode a = newAppt(c, site, "T");
		// With _hours the start is now plus that many hours, truncated to the hour, and the day
		// found above is ignored for the start.
		LocalDateTime start = x.has("_hours") ? st.now().plusHours(num(x, "_hours")).truncatedTo(ChronoUnit.HOURS) : d.atTime(LocalTime.parse(str(x, "_time")));
		setTreatments(a, emp, treatments(site, texts(x.path("_treatments"))), start);
		Map<String, Integer> q = qty(x.path("_products"));
		a.set("_pItems", productItems(q, chainId(site)));
		// Only visits in the future take stock, so seeded past visits leave available amounts as
		// they are.
		if (days > 0) stock(q, 1);
		a.put("LockedOnEmployee", true).put("Comment", str(x, "Comment"));
		// A seeded rating is dated the day after the visit day.
		if (x.has("_rating")) a.set("_rating", ((ObjectNode) x.path("_rating").deepCopy()).put("Date", DAY.format(d.plusDays(1))).put("Answer", "").put("IsHidden", false));
	}

	// ---------------------------------------------------------------- availability

	int[] hours(ObjectNode site, ObjectNode emp, LocalDate d) {
		// Slots are quarter hours since midnight, so slot 36 is 09:00; the day's window is the
		// overlap of site and employee hours.
		int w = d.getDayOfWeek().getValue();
		int[] s = wk(site, w), e = emp == null ? null : wk(emp, w);
		if (s == null || e == null) return null;
		// Example: site [32, 72] and employee [36, 80] give [36, 72]; no overlap, or either one
		// off that day, gives null.
		int from = Math.max(s[0], e[0]), to = Math.min(s[1], e[1]);
		return from < to ? new int[] {from, to} : null;
	}

	static boolean canDo(ObjectNode emp, List<ObjectNode> ts) {
		// Each treatment must list the employee in EmployeeIDs; an empty treatment list passes.
		return ts.stream().allMatch(t -> texts(t.path("EmployeeIDs")).contains(str(emp, "EmployeeID")));
	}

	static int need(List<ObjectNode> ts) {
		// Rounds total minutes up to whole slots with a minimum of one: 50 minutes gives (50 + 14)
		// / 15 = 4, and 0 minutes gives 1.
		return Math.max(1, (ts.stream().mapToInt(t -> num(t, "Minutes")).sum() + 14) / 15);
	}

	boolean[] busy(String emp, LocalDate d, String except) {
		boolean[] b = new boolean[96];
		for (ObjectNode a : st.appts.values()) {
			// Reads the raw stored _status, so past visits still held at 1 block their slots while
			// cancelled ones (5) do not; except lets an edit ignore the visit being moved.
			if (!str(a, "_kind").equals("T") || num(a, "_status") != 1 || !emp.equals(str(a, "EmployeeID"))
					|| str(a, "AppointmentID").equals(except)) continue;
			LocalDateTime s = at(lng(a, "_t"));
			if (!s.toLocalDate().equals(d)) continue;
			// A visit at 10:30 lasting 50 minutes starts at slot 42 and covers 4 slots, 42 to 45;
			// runs past midnight are cut at slot 96, not carried into the next day.
			int from = s.getHour() * 4 + s.getMinute() / 15, n = (num(a, "_min") + 14) / 15;
			for (int k = from; k < Math.min(96, from + n); k++) b[k] = true;
		}
		return b;
	}

	/** 96 chars, '1' where the treatments can start with this employee. */
	String dayString(ObjectNode site, ObjectNode emp, LocalDate d, List<ObjectNode> ts, String except) {
		char[] out = "0".repeat(96).toCharArray();
		int[] h = hours(site, emp, d);
		// An employee who is off that day or cannot do every treatment gets all zeros.
		if (h == null || !canDo(emp, ts)) return new String(out);
		int need = need(ts);
		boolean[] busy = busy(str(emp, "EmployeeID"), d, except);
		LocalDateTime earliest = st.now().plusHours(num(site, "BookingHoursConfig"));
		// A start s is offered only if its whole run ends within the window: with hours [36, 72]
		// and need 4 the last start is slot 68, 17:00.
		for (int s = h[0]; s + need <= h[1]; s++) {
			// Slots earlier than now plus the site's BookingHoursConfig hours are skipped, which
			// also hides every past slot.
			if (d.atTime(s / 4, s % 4 * 15).isBefore(earliest)) continue;
			boolean ok = true;
			for (int k = s; k < s + need; k++) ok &= !busy[k];
			if (ok) out[s] = '1';
		}
		return new String(out);
	}

	boolean free(ObjectNode site, ObjectNode emp, List<ObjectNode> ts, LocalDateTime start, String except) {
		// The start must sit exactly on a quarter hour with zero seconds before its slot is looked
		// up in the day string.
		return start.getMinute() % 15 == 0 && start.getSecond() == 0
				&& dayString(site, emp, start.toLocalDate(), ts, except).charAt(start.getHour() * 4 + start.getMinute() / 15) == '1';
	}

	List<ObjectNode> treatments(ObjectNode site, List<String> ids) {
		List<ObjectNode> l = new ArrayList<>();
		for (String id : ids) {
			ObjectNode t = st.treatments.get(id);
			// Every id must exist and belong to this site, else 1702 naming the id; order and
			// duplicates are kept, so a repeated id counts its minutes twice.
			if (t == null || !str(t, "_site").equals(str(site, "SiteID"))) throw new Err(1702, "Behandlingen " + id + " finnes ikke i denne salongen.");
			l.add(t);
		}
		return l;
	}

	/** The named employees of the site, or (none named / "-1") every employee who does all the treatments. */
	List<ObjectNode> staff(ObjectNode site, List<String> ids, List<ObjectNode> ts) {
		List<ObjectNode> all = new ArrayList<>();
		site.path("Employees").forEach(e -> all.add((ObjectNode) e));
		// Sorting by SortNo decides which employee callers pick when they take the first free one.
		all.sort(Comparator.comparingInt(e -> num(e, "SortNo")));
		if (ids.isEmpty()) return all.stream().filter(e -> canDo(e, ts)).toList();
		// Named employees are not checked with canDo here; dayString gives them no slots when they
		// cannot do the treatments.
		return all.stream().filter(e -> ids.contains(str(e, "EmployeeID"))).toList();
	}

	// ---------------------------------------------------------------- products on appointments

	/** {Key: amount} from [{Key, Value}] (requests), {id: n} (seed) or stored items [{Id, Amount}]. */
	static Map<String, Integer> qty(JsonNode n) {
		// Insertion order is kept, which sets item order and which entry productItems rejects
		// first.
		Map<String, Integer> q = new LinkedHashMap<>();
		if (n == null) return q;
		// The object form keeps every value, zero included, while the array form drops empty keys
		// and amounts under 1; duplicates are summed, so [{Key:"A",Value:1},{Key:"A",Value:2}]
		// gives {A:3}.
		if (n.isObject()) n.fields().forEachRemaining(e -> q.merge(e.getKey(), e.getValue().asInt(), Integer::sum));
		else n.forEach(x -> {
			String k = x.has("Key") ? str(x, "Key") : x.has("key") ? str(x, "key") : str(x, "Id");
			int v = x.has("Value") ? num(x, "Value") : x.has("value") ? num(x, "value") : num(x, "Amount");
			if (!k.isEmpty() && v > 0) q.merge(k, v, Integer::sum);
		});
		return q;
	}

	/**
	 * Integer keys name campaigns and all other keys name products, in both stock() and
	 * productItems().
	 */
	static boolean isInt(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Stock: sign 1 takes the amounts, -1 gives them back (AvailableAmount -1 = unlimited). */
	void stock(Map<String, Integer> q, int sign) {
		q.forEach((k, n) -> {
			ObjectNode p = isInt(k) ? st.campaigns.get(k) : st.products.get(k);
			// Unknown keys and entries with missing or negative AvailableAmount are left alone; no
			// lower bound is enforced here, productItems checks first. Example: 5 available, take
			// 2 gives 3, give back gives 5.
			if (p != null && p.has("AvailableAmount") && num(p, "AvailableAmount") >= 0)
				p.put("AvailableAmount", num(p, "AvailableAmount") - sign * n);
		});
	}

	/** Validates (1707 product, 1708 campaign not available) and prices the items; stock is not touched. */
	ArrayNode productItems(Map<String, Integer> q, int chain) {
		ArrayNode items = arr();
		q.forEach((k, n) -> {
			boolean campaign = isInt(k);
			ObjectNode p = campaign ? st.campaigns.get(k) : st.products.get(k);
			// A missing AvailableAmount reads as -1, unlimited, and MaximumAmount of 0 or less
			// means no cap.
			int avail = p == null ? 0 : p.path("AvailableAmount").asInt(-1), max = p == null ? 0 : num(p, "MaximumAmount");
			// An entry passes only if it exists, is in the same chain, has enough stock, stays
			// within the cap, and is a campaign of promotion type 1 or an orderable product; the
			// first failing entry throws and earlier items are dropped.
			boolean ok = p != null && chainId(p) == chain && (avail < 0 || avail >= n) && (max <= 0 || n <= max)
					&& (campaign ? num(p, "CampaignPromotionType") == 1 : flag(p, "CanOrder"));
			String name = p == null ? k : p.path(campaign ? "CampaignName" : "Name").asText();
			if (!ok && campaign) throw new Err(1708, "Kampanjen «" + name + "» er ikke lenger tilgjengelig i ønsket antall.");
			if (!ok) throw new Err(1707, "«" + name + "» er dessverre ikke tilgjengelig i ønsket antall.");
			// Campaigns use NormalSalePrice; products average the DiscountPrice that st.unitPrices
			// returns for n copies, rounded half-up to 2 decimals, so prices 100, 100 and 50 give
			// 83.33 each.
			BigDecimal unit = campaign ? p.path("NormalSalePrice").decimalValue()
					: st.unitPrices(Collections.nCopies(n, k)).stream().map(d -> d.path("DiscountPrice").decimalValue()).reduce(BigDecimal.ZERO, BigDecimal::add)
							.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP);
			items.add(item(k, name, 0, n, unit, p.path(campaign ? "NormalPrice" : "Price").decimalValue(), false));
		});
		return items;
	}

	/** Replaces the appointment's products: old stock back, new validated and taken (old kept on refusal). */
	void setProducts(ObjectNode a, Map<String, Integer> q, int chain) {
		Map<String, Integer> old = qty(a.path("_pItems"));
		// Old stock is given back first so the new amounts are checked against stock that includes
		// what this appointment held; on refusal it is taken again and _pItems is left unchanged.
		stock(old, -1);
		ArrayNode items;
		try {
			items = productItems(q, chain);
		} catch (Err e) {
			stock(old, 1);
			throw e;
		}
		stock(q, 1);
		a.set("_pItems", items);
	}

	ArrayNode donationItems(JsonNode n, ObjectNode site) {
		ArrayNode items = arr();
		// Each requested KtxId adds one item per matching seed donation offered at this site, with
		// amount 1 and the requested sum as price; unknown ids are skipped.
		qty(n).forEach((ktx, kr) -> {
			for (JsonNode d : st.seed.path("donations"))
				if (str(d, "KtxId").equals(ktx) && texts(d.path("_sites")).contains(str(site, "SiteID")))
					items.add(item(ktx, str(d, "Title"), 0, 1, BigDecimal.valueOf(kr), BigDecimal.valueOf(kr), true));
		});
		return items;
	}

	/** CreateAppointment / EditAppointment (Volley Booking-V and Retrofit Booking-R bodies). */
	private ObjectNode save(Req r, boolean edit) {
		ObjectNode c = st.customer(r, "customerId", "customerID"), site = st.site(r.s("site"));
		int chain = chainId(site);
		// Checks run in order: chain match (745), the edited visit is the customer's own and still
		// upcoming (1711), treatments present and bookable (1702), then a free employee (1701).
		if (chain != num(c, "_chain")) throw new Err(745, "Du er ikke registrert som kunde i denne kjeden.");
		ObjectNode old = null;
		if (edit) {
			old = st.appts.get(r.s0("existingAppointmentId"));
			if (old == null || !str(old, "_customer").equals(str(c, "CustomerID")) || !str(old, "_kind").equals("T"))
				throw new Err(1711, "Fant ikke timen som skal endres.");
			if (status(old) != 1) throw new Err(1711, "Timen kan ikke lenger endres.");
		}
		List<ObjectNode> ts = treatments(site, r.list("treatments"));
		if (ts.isEmpty()) throw new Err(1702, "Velg minst én behandling.");
		for (ObjectNode t : ts)
			if (flag(t, "NotBookable")) throw new Err(1702, t.path("NotBookableText").asText("Behandlingen kan ikke bestilles i appen."));
		LocalDateTime start = time(r.s("date"));
		// Excluding the edited visit lets it stay in or overlap its own current slot.
		String except = old == null ? null : str(old, "AppointmentID");
		// The first employee by SortNo for whom the start is free gets the visit.
		ObjectNode emp = staff(site, r.list("employees"), ts).stream().filter(e -> free(site, e, ts, start, except)).findFirst()
				.orElseThrow(() -> new Err(1701, "Tidspunktet " + STAMP.format(start).substring(0, 16) + " er dessverre ikke ledig. Velg et annet tidspunkt."));
		Map<String, Integer> q = qty(r.n("products"));
		ObjectNode a = old;
		if (a == null) {
			// A new booking validates products before the appointment exists, so a refusal creates
			// nothing; an edit replaces its products through setProducts.
			ArrayNode items = productItems(q, chain);
			stock(q, 1);
			a = newAppt(c, site, "T");
			a.set("_pItems", items);
		} else setProducts(a, q, chain);
		setTreatments(a, emp, ts, start);
		// On edit, donations are replaced only when sent; a new booking always gets a donation
		// list, empty when none are sent.
		if (r.n("donations") != null || !edit) a.set("_dItems", donationItems(r.n("donations"), site));
		// Both reminder settings default to 1.
		a.put("LockedOnEmployee", r.b("lockedOnEmployee")).put("Comment", r.s0("comment")).put("_hour", r.i("hourReminder", 1)).put("_day", r.i("dayReminder", 1));
		ObjectNode o = obj().set("Appointment", out(a));
		String m = str(c, "Mobile");
		// Mobiles that are not 8 digits starting with 4 or 9 get response code 1207; the booking
		// still stands.
		if (!(m.length() == 8 && (m.charAt(0) == '4' || m.charAt(0) == '9')))
			o.put("ResponseCode", 1207).put("ResponseMessage", "Timen er bestilt, men vi kan ikke sende SMS-bekreftelse til " + m + ". Noter deg tidspunktet.");
		return o;
	}

	// ---------------------------------------------------------------- my page and feeds

	ObjectNode next(List<ObjectNode> l) {
		// The earliest visit still upcoming (status 1), or null.
		return l.stream().filter(a -> str(a, "_kind").equals("T") && status(a) == 1).min(Comparator.comparingLong(a -> lng(a, "_t"))).orElse(null);
	}

	ObjectNode myPage(ObjectNode c) {
		List<ObjectNode> l = mine(c);
		ObjectNode next = next(l);
		long done = l.stream().filter(a -> status(a) == 3).count();
		ObjectNode fav = st.employees.get(str(c, "FavouriteEmployee"));
		// The favourite employee's first name if set and known, else the first name seen most
		// often on finished visits, else an empty string.
		String favName = fav != null ? str(fav, "FirstName") : l.stream().filter(a -> status(a) == 3)
				.collect(Collectors.groupingBy(a -> str(a, "EmployeeFirstName"), Collectors.counting())).entrySet().stream()
				.max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse("");
		String visit = next != null ? "Neste time: " + NICE.format(at(lng(next, "_t")))
				: done > 0 ? "Du har vært hos oss " + done + (done == 1 ? " gang." : " ganger.") : "Du har ingen besøk ennå.";
		return obj().put("VisitText", visit).put("FavEmployeeName", favName).put("FavTreatmentCount", c.path("FavouriteTreatments").size())
				.put("MySalonsCount", st.salons(str(c, "Mobile")).size()).put("HasFutureAppointment", next != null);
	}

	ArrayNode recentlyBoughtProducts(ObjectNode c, int chain) {
		ArrayNode out = arr();
		if (c == null) return out;
		Set<String> seen = new LinkedHashSet<>();
		for (ObjectNode a : mine(c)) {
			int s = status(a);
			// Counts finished visits and orders past their ready time (3, 12, 13); mine() is
			// newest first, so the date shown is that of the latest purchase, and later ones are
			// skipped by seen.
			if (s != 3 && s != 12 && s != 13) continue;
			for (JsonNode i : a.path("_pItems")) {
				ObjectNode p = st.products.get(str(i, "Id"));
				if (p != null && chainId(p) == chain && seen.add(str(i, "Id")))
					out.add(st.productOut(p).put("LastBoughtString", "Sist kjøpt " + DAY.format(at(lng(a, "_t")))));
			}
		}
		return out;
	}

	/** Customer of a feed call: customerId if sent, else requestMobile's profile in the site's chain. */
	ObjectNode feedCustomer(Req r, ObjectNode site) {
		ObjectNode c = st.customers.get(r.s0("customerId"));
		if (c != null) return c;
		String m = r.s0("requestMobile");
		if (m.isEmpty()) return null;
		// Only the mobile path calls st.auth; an Err from it or from st.profiles goes to the
		// caller, and feedCustomerOrNull turns it into null.
		st.auth(r);
		return st.profiles(m, chainId(site)).stream().findFirst().orElse(null);
	}

	ObjectNode feedCustomerOrNull(Req r, ObjectNode site) {
		try {
			return feedCustomer(r, site);
		} catch (Err e) {
			return null;
		}
	}

	static ObjectNode params(ObjectNode site, ObjectNode c, ObjectNode a, String emp, List<String> treatments) {
		// Missing parts become empty strings; AppointmentId and VisitId both carry the appointment
		// id.
		ObjectNode p = obj().put("AppointmentId", a == null ? "" : str(a, "AppointmentID")).put("ArticleId", "")
				.put("CustomerId", c == null ? "" : str(c, "CustomerID")).put("EmployeeId", emp == null ? "" : emp).put("GiftcardId", "")
				.put("Site", str(site, "SiteID")).put("VisitId", a == null ? "" : str(a, "AppointmentID"));
		p.putObject("ExtensionData");
		ArrayNode t = p.putArray("TreatmentIds");
		treatments.forEach(t::add);
		return p;
	}

	static ObjectNode card(ObjectNode o, String title, String text, String url, ObjectNode params) {
		o.put("ActionTitle", title).put("Text", text).put("ActionUrl", url);
		if (params != null) {
			o.set("ActionParameters", params);
			// The same parameters go under two keys; the deep copy keeps them as separate nodes in
			// the tree.
			o.set("ActionParameter", params.deepCopy());
		}
		return o;
	}

	String names(ObjectNode a) {
		// Joins treatment names with " og " and lowercases them: "Klipp" and "Farge" give "klipp
		// og farge".
		return a.path("_tItems").findValuesAsText("Name").stream().collect(Collectors.joining(" og ")).toLowerCase();
	}

	private ObjectNode visitsFeed(Req r) {
		ObjectNode site = st.sites.get(r.s0("site", "siteId"));
		if (site == null) throw new Err(745, "Ingen besøk å vise.");
		ObjectNode c = feedCustomer(r, site);
		if (c == null) throw new Err(706, "Ukjent kunde.");
		// Only visits at sites of the requested site's chain are used; unknown site fails with
		// 745, unknown customer with 706.
		List<ObjectNode> l = mine(c).stream().filter(a -> str(a, "_kind").equals("T") && st.sites.get(str(a, "Site")) != null
				&& chainId(st.sites.get(str(a, "Site"))) == chainId(site)).toList();
		// last is the newest finished visit, since the list is newest first.
		ObjectNode next = next(l), last = l.stream().filter(a -> status(a) == 3).findFirst().orElse(null), rec = st.recommendation(site, c), v = obj();
		// One card by priority: upcoming visit (2), unrated visit in the last 45 days (3),
		// recommendation (4), any earlier visit with weeks since it (5), else a welcome card (6).
		if (next != null) {
			v.put("Type", 2).put("Title", "Din neste time").put("SubTitle", NICE.format(at(lng(next, "_t"))));
			card(v, "Se timen", "Du skal ta " + names(next) + " hos " + str(next, "EmployeeFirstName") + ".", "MyVisits", params(site, c, next, str(next, "EmployeeID"), texts(next.path("_tIds"))));
		} else if (last != null && !last.has("_rating") && at(lng(last, "_t")).isAfter(st.now().minusDays(45))) {
			v.put("Type", 3).put("Title", "Takk for besøket!").put("SubTitle", NICE.format(at(lng(last, "_t")))).put("ShowRating", true).put("RatingValue", 0);
			card(v, "Bestill igjen", "Hvordan var " + names(last) + " hos " + str(last, "EmployeeFirstName") + "?", "CreateAppointment", params(site, c, last, str(last, "EmployeeID"), texts(last.path("_tIds"))));
		} else if (rec != null) {
			v.put("Type", 4).put("Title", "Anbefalt for deg").put("SubTitle", "Fra " + str(rec, "DepartmentName"));
			card(v, "Bestill", str(rec, "RecomendationText"), "CreateAppointment", params(site, c, null, str(rec, "EmployeeId"), texts(rec.path("_treatments"))));
		} else if (last != null) {
			long weeks = ChronoUnit.WEEKS.between(at(lng(last, "_t")), st.now());
			v.put("Type", 5).put("Title", "På tide med en ny time?");
			card(v, "Bestill samme igjen", "Det er " + weeks + " uker siden du tok " + names(last) + " hos " + str(last, "EmployeeFirstName") + ".", "CreateAppointment", params(site, c, last, str(last, "EmployeeID"), texts(last.path("_tIds"))));
		} else {
			v.put("Type", 6).put("Title", "Velkommen til " + str(site, "Name"));
			card(v, "Bestill time", "Bestill din første time – velg behandling og tidspunkt som passer deg.", "CreateAppointment", params(site, c, null, null, List.of()));
		}
		return obj().set("Visit", v);
	}

	private ObjectNode actionFeed(Req r) {
		ObjectNode site = st.sites.get(r.s0("siteId", "site"));
		ArrayNode a = arr();
		if (site == null) return obj().set("ActionFeed", a);
		// A customer that fails authentication is treated as absent, so generic cards are still
		// built; an unknown site gives an empty feed.
		ObjectNode ch = st.chain(chainId(site)), c = feedCustomerOrNull(r, site);
		// Card order: gift-card cards when the chain has them active, next visit or a booking
		// card, site campaigns, program sign-up when the customer has no program, then the site's
		// seeded cards.
		if (flag(ch, "GiftcardActive")) {
			a.add(card(obj().put("ActionType", 1).put("ItemType", 1), "Kjøp gavekort", "Gi bort en opplevelse hos " + str(ch, "ChainName") + ".", "BuyGiftcard", null));
			a.add(card(obj().put("ActionType", 1).put("ItemType", 2), "Mine gavekort", "Se saldoen på gavekortene dine.", "MyGiftcards", null));
		}
		ObjectNode next = c == null ? null : next(mine(c));
		if (next != null)
			a.add(card(obj().put("ActionType", 1).put("ItemType", 3), "Din neste time", NICE.format(at(lng(next, "_t"))), "MyVisits",
					params(site, c, next, str(next, "EmployeeID"), texts(next.path("_tIds")))));
		else a.add(card(obj().put("ActionType", 1).put("ItemType", 3), "Bestill time", "Finn ledig tid hos " + str(site, "Name") + ".", "CreateAppointment", params(site, c, null, null, List.of())));
		for (ObjectNode k : st.campaignsAt(site))
			a.add(card(obj().put("ActionType", 1).put("ItemType", 3), str(k, "CampaignName"), str(k, "Information"), "Products", params(site, c, null, null, List.of())));
		for (JsonNode p : st.seed.path("programs"))
			if (c != null && chainId(p) == chainId(site) && flag(p, "AllowSignUp") && num(c, "CustomerProgramId") == 0)
				a.add(card(obj().put("ActionType", 1).put("ItemType", 3), "Bli medlem i " + str(p, "Name"), str(p, "Info"), "EnrolBenefitProgram", params(site, c, null, null, List.of())));
		for (JsonNode k : st.seed.path("actionCards")) // the salon's own cards, as the seed defines them
			if (texts(k.path("_sites")).contains(str(site, "SiteID"))) a.add(pub(k));
		return obj().set("ActionFeed", a);
	}

	private ObjectNode recentlyBoughtFeed(Req r) {
		ObjectNode site = st.sites.get(r.s0("site", "siteId"));
		ArrayNode out = arr();
		ObjectNode c = site == null ? null : feedCustomerOrNull(r, site);
		Set<String> seen = new LinkedHashSet<>();
		if (c != null) for (ObjectNode a : mine(c)) {
			int s = status(a);
			// Same statuses as recentlyBoughtProducts; treatments come before products within each
			// appointment, and one seen set removes repeats across both.
			if (s != 3 && s != 12 && s != 13) continue;
			for (JsonNode i : a.path("_tItems")) {
				ObjectNode t = st.treatments.get(str(i, "Id"));
				if (t == null || !seen.add(str(i, "Id"))) continue;
				// Treatments from any site are listed, but can be reserved only at this site and
				// when bookable; the price is for the employee of that earlier visit.
				boolean ok = str(t, "_site").equals(str(site, "SiteID")) && !flag(t, "NotBookable");
				out.add(card(obj().put("Type", 2).put("Text", str(t, "Name")).put("ItemId", str(i, "Id")).put("CanReserve", ok)
						.put("ReserveText", ok ? "" : "Kan ikke bestilles i denne salongen.").put("Price", st.price(t, str(a, "EmployeeID")).doubleValue())
						.put("AvailableAmount", -1), "Bestill igjen", str(t, "Name"), "CreateAppointment", params(site, c, a, str(a, "EmployeeID"), List.of(str(i, "Id")))));
			}
			for (JsonNode i : a.path("_pItems")) {
				ObjectNode p = st.products.get(str(i, "Id"));
				if (p == null || chainId(p) != chainId(site) || !seen.add(str(i, "Id"))) continue;
				int n = num(p, "AvailableAmount");
				// A product can be reserved when orderable and its stock is not 0; unlimited stock
				// (-1) counts as available.
				boolean ok = flag(p, "CanOrder") && n != 0;
				out.add(obj().put("Type", 1).put("Text", str(p, "Name")).put("ItemId", str(i, "Id")).put("CanReserve", ok)
						.put("ReserveText", ok ? "" : "Varen er utsolgt for øyeblikket.").put("Price", p.path("Price").asDouble()).put("AvailableAmount", n));
			}
		}
		return obj().set("RecentlyBoughtFeed", out);
	}

	// ---------------------------------------------------------------- handlers

	private void register() {
		st.on("GetSalonWorkTime", r -> {
			ObjectNode s = st.site(r.s("site"));
			LocalDate d = day(r.s("date"));
			ArrayNode a = arr();
			// Reports numberOfDays days from date, 7 by default, from site hours only; closed days
			// show 0 to 0.
			for (int i = 0; i < r.i("numberOfDays", 7); i++) {
				int[] h = wk(s, d.plusDays(i).getDayOfWeek().getValue());
				a.addObject().put("Site", str(s, "SiteID")).put("DateString", DAY.format(d.plusDays(i))).put("TimeSlotFrom", h == null ? 0 : h[0]).put("TimeSlotTo", h == null ? 0 : h[1]);
			}
			return obj().set("SalonWorkTime", a);
		});
		st.on("GetAvailableTimeWeek", r -> {
			ObjectNode s = st.site(r.s("site"));
			List<ObjectNode> ts = treatments(s, r.list("treatments"));
			LocalDate monday = day(r.s("dateMonday"));
			ArrayNode a = arr();
			for (ObjectNode e : staff(s, r.list("employees"), ts))
				for (int i = 0; i < 7; i++)
					a.addObject().put("ID", str(e, "EmployeeID")).put("AvailableTimeString", dayString(s, e, monday.plusDays(i), ts, r.s("existingAppointmentId")))
							.put("DateString", DAY.format(monday.plusDays(i)));
			return obj().set("AvailableTimes", a);
		});
		st.on("GetNextAvailableDate", r -> {
			ObjectNode s = st.site(r.s("site"));
			List<ObjectNode> ts = treatments(s, r.list("treatments"));
			LocalDate d = day(r.s("startDate")), today = st.now().toLocalDate();
			// Scans from the later of startDate and today for up to 90 days and returns the first
			// day on which any staff member has a slot, else 1704.
			if (d.isBefore(today)) d = today;
			for (int i = 0; i < 90; i++, d = d.plusDays(1))
				for (ObjectNode e : staff(s, r.list("employeeId"), ts))
					if (dayString(s, e, d, ts, null).contains("1")) return obj().put("Date", DAY.format(d));
			throw new Err(1704, "Ingen ledige timer de neste 90 dagene.");
		});
		st.on("GetClosestAvailableTime", r -> {
			ObjectNode s = st.site(r.s("site"));
			List<ObjectNode> ts = treatments(s, r.list("treatments"));
			LocalDateTime want = time(r.s("wantedTime")), best = null;
			LocalDate d = want.toLocalDate().minusDays(14);
			if (d.isBefore(st.now().toLocalDate())) d = st.now().toLocalDate();
			// Scans 14 days either side of the wanted day, not before today, over all staff.
			for (; !d.isAfter(want.toLocalDate().plusDays(14)); d = d.plusDays(1))
				for (ObjectNode e : staff(s, r.list("employeeId"), ts)) {
					String day = dayString(s, e, d, ts, null);
					for (int i = 0; i < 96; i++) {
						LocalDateTime t = d.atTime(i / 4, i % 4 * 15);
						// Keeps the slot nearest the wanted time; the strict comparison keeps the
						// one found first on ties. Wanted 12:10 with 12:00 and 12:15 free gives
						// 12:15.
						if (day.charAt(i) == '1' && (best == null || Duration.between(t, want).abs().compareTo(Duration.between(best, want).abs()) < 0)) best = t;
					}
				}
			if (best == null) throw new Err(1704, "Ingen ledige timer i nærheten av ønsket tidspunkt.");
			return obj().put("Date", STAMP.format(best));
		});
		st.on("ValidateAppointment", r -> {
			ObjectNode s = st.site(r.s("siteId", "site"));
			List<ObjectNode> ts = treatments(s, r.list("treatmentIds", "treatments"));
			LocalDateTime start = time(r.s("startTime"));
			// True when any listed or qualified employee is free at that start.
			return obj().put("BooleanValue", staff(s, r.list("employeeId"), ts).stream().anyMatch(e -> free(s, e, ts, start, null)));
		});
		st.on("GetRelatedTreatments", r -> {
			ObjectNode s = st.site(r.s("siteId", "site"));
			List<ObjectNode> ts = treatments(s, r.list("treatmentIds", "treatments"));
			LocalDateTime start = time(r.s("startTime"));
			ObjectNode emp = staff(s, r.list("employeeId"), ts).stream().filter(e -> free(s, e, ts, start, null)).findFirst().orElse(null);
			ObjectNode o = obj();
			ArrayNode a = o.putArray("Treatments");
			// No free employee gives a null EmployeeId, 0 minutes and an empty list.
			if (emp == null) return o.put("EmployeeId", (String) null).put("MinutesAvailable", 0);
			// hours() cannot be null here, as a free employee works that day. Example: start slot
			// 40, need 2, so end is 42; the next busy slot at 45 leaves 45 minutes.
			int end = start.getHour() * 4 + start.getMinute() / 15 + need(ts), k = end, to = hours(s, emp, start.toLocalDate())[1];
			boolean[] busy = busy(str(emp, "EmployeeID"), start.toLocalDate(), null);
			while (k < to && !busy[k]) k++;
			int minutes = (k - end) * 15;
			for (ObjectNode t : st.siteTreatments(s))
				if (!ts.contains(t) && !flag(t, "NotBookable") && canDo(emp, List.of(t)) && num(t, "Minutes") <= minutes) a.add(st.treatOut(t, null));
			return o.put("EmployeeId", str(emp, "EmployeeID")).put("MinutesAvailable", minutes);
		});
		st.on("LogRelatedTreatmentsBooked", r -> {
			// Stores the treatments text as sent, after the ownership check.
			own(r, r.s("appointmentId")).put("_related", r.s0("treatments"));
			return obj();
		});

		st.on("GetAppointments", r -> {
			ObjectNode c = st.customer(r, "customerid", "customerId");
			List<ObjectNode> l = mine(c); // newest first, upcoming visits too: the app takes the last upcoming one as the next (ProductConfirmationActivity), the first past one as the last read
			// indexFrom and indexTo are 1-based and inclusive, clamped to the list: 3 and 4 return
			// the third and fourth newest; from past to gives an empty list.
			int from = Math.max(1, r.i("indexFrom", 1)), to = Math.min(l.size(), r.i("indexTo", 999));
			ArrayNode a = arr();
			for (int i = from - 1; i < to; i++) a.add(out(l.get(i)));
			return obj().set("Bookings", a);
		});
		st.on("CreateAppointment", r -> save(r, false));
		st.on("EditAppointment", r -> save(r, true));
		st.on("CancelAppointment", r -> {
			ObjectNode a = own(r, r.s("appointmentid")), site = st.site(str(a, "Site"));
			int s = status(a);
			// Only upcoming visits (1) and open orders (11, 12) can be cancelled.
			if (s != 1 && s != 11 && s != 12) throw new Err(1711, "Timen kan ikke avbestilles.");
			int hours = num(site, "CancelationHoursConfig");
			// Visits starting within CancelationHoursConfig hours are refused: with 24, a visit at
			// 10:00 tomorrow cannot be cancelled after 10:00 today.
			if (s == 1 && at(lng(a, "_t")).isBefore(st.now().plusHours(hours)))
				throw new Err(1710, "Timen kan ikke avbestilles senere enn " + hours + " timer før. Ring salongen på " + str(site, "Phone") + ".");
			// Stock is given back before the status turns 5 for visits or 15 for orders.
			stock(qty(a.path("_pItems")), -1);
			a.put("_status", s == 1 ? 5 : 15);
			return BookingState.msg(s == 1 ? "Timen er avbestilt." : "Bestillingen er kansellert.");
		});
		st.on("MovePickupDeadline", r -> {
			ObjectNode a = own(r, r.s("appointmentId"));
			int s = status(a);
			// Only product orders, once only, and only while open or overdue (11, 12, 14).
			if (!str(a, "_kind").equals("P") || flag(a, "PickupMoved") || (s != 11 && s != 12 && s != 14))
				throw new Err(1712, "Hentefristen kan ikke flyttes.");
			// Extends from the later of the deadline and now: a deadline passed two days ago with
			// 3 grace days becomes now plus 3 days.
			long base = Math.max(lng(a, "_deadline"), ms(st.now()));
			a.put("_deadline", base + st.site(str(a, "Site")).path("ProductReservationGraceDays").asLong() * 86400000L).put("PickupMoved", true);
			return obj().set("ResponseAppointment", out(a));
		});
		st.on("SubmitRating", r -> {
			ObjectNode a = own(r, r.s("appointmentId"));
			int rating = r.i("rating", 0);
			if (rating < 1 || rating > 5) throw new Err(1713, "Velg mellom 1 og 5 stjerner.");
			// Only finished visits; a second rating replaces the first.
			if (status(a) != 3) throw new Err(1713, "Bare gjennomførte besøk kan vurderes.");
			a.set("_rating", obj().put("Rating", rating).put("Date", DAY.format(st.now())).put("Comment", r.s0("comment")).put("Answer", "")
					.put("IsPublic", r.b("isPublic")).put("IsHidden", false));
			return BookingState.msg("Takk for vurderingen!");
		});
		st.on("GetRating", r -> {
			ObjectNode a = own(r, r.s("appointmentId"));
			// Not yet rated gives a message with response code 204 instead of a rating.
			if (!a.has("_rating")) return BookingState.msg("Ingen vurdering ennå.").put("ResponseCode", 204);
			return obj().set("Rating", a.path("_rating").deepCopy());
		});
		st.on("RegisterSharing", r -> {
			own(r, r.s("appointmentId"));
			st.event("share", r);
			return obj();
		});

		st.on("CreateProductReservation", r -> {
			ObjectNode c = st.customer(r, "customerId"), site = st.site(r.s("site"));
			if (chainId(site) != num(c, "_chain")) throw new Err(745, "Du er ikke registrert som kunde i denne kjeden.");
			if (!flag(site, "CollectAtStoreEnabled")) throw new Err(1709, "Salongen tar ikke imot produktbestillinger.");
			Map<String, Integer> q = qty(r.n("products"));
			// Checks chain, that the site takes orders, and a non-empty cart; items are validated
			// before stock is taken and the order created.
			if (q.isEmpty()) throw new Err(1707, "Handlekurven er tom.");
			ArrayNode items = productItems(q, chainId(site));
			stock(q, 1);
			ObjectNode a = newAppt(c, site, "P");
			// Ready time is now plus ProductReservationPickUpMinutes, cut to the minute; the
			// deadline is 23:59 on the ready day plus the grace days.
			LocalDateTime ready = st.now().plusMinutes(num(site, "ProductReservationPickUpMinutes")).truncatedTo(ChronoUnit.MINUTES);
			a.put("_t", ms(ready)).put("_deadline", ms(ready.toLocalDate().plusDays(num(site, "ProductReservationGraceDays")).atTime(23, 59))).set("_pItems", items);
			return obj().set("Appointment", out(a));
		});
		st.on("AddProductsToBooking", r -> products(r, true));
		st.on("EditProductsOnBooking", r -> products(r, false));

		st.on("GetVisitsFeed", this::visitsFeed);
		st.on("GetActionFeed", this::actionFeed);
		st.on("GetRecentlyBoughtFeed", this::recentlyBoughtFeed);
	}

	private ObjectNode products(Req r, boolean add) {
		ObjectNode a = own(r, r.s("appointmentId"));
		int s = status(a);
		// Only upcoming visits and open orders can change products.
		if (s != 1 && s != 11) throw new Err(1711, "Timen kan ikke lenger endres.");
		// Adding merges onto current products, editing replaces them: current {A:1} plus {A:2,
		// B:1} gives {A:3, B:1} when adding, {A:2, B:1} when editing.
		Map<String, Integer> q = add ? qty(a.path("_pItems")) : new HashMap<>();
		qty(r.n("products")).forEach((k, v) -> q.merge(k, v, Integer::sum));
		setProducts(a, q, chainId(st.site(str(a, "Site"))));
		return obj().set("Appointment", out(a));
	}
}
