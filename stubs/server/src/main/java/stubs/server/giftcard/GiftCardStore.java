package stubs.server.giftcard;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import stubs.server.CustomerDirectory;

/**
 * Stands in for the DiggeCard gift-card backend's state and rules (merchants, offers, cards, payment intents,
 * saved payment cards). Seed: stubs/giftcard-seed.json. The HTTP side is {@link GiftCardServer}.
 */
final class GiftCardStore {
    /** Merchant ids are computed: chainId * MERCHANT_BASE + siteId; offer ids: merchantId * 1000 + template * 10 + nomination. */
    static final long MERCHANT_BASE = 1_000_000L;
    private static final Pattern EXT = Pattern.compile("(\\d{1,9})_(\\d{1,6})");
    private static final SecureRandom RND = new SecureRandom();

    /** An HTTP answer other than 2xx: the status and the ErrorResponse body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Map<String, String> validationErrors;
        ApiError(int status, String message, Map<String, String> validationErrors) {
            super(message);
            this.status = status;
            this.validationErrors = validationErrors == null ? new LinkedHashMap<>() : validationErrors;
        }
        static ApiError of(int status, String message) { return new ApiError(status, message, null); }
        static ApiError invalid(Map<String, String> errors) { return new ApiError(400, "Validation failed", errors); }
        static ApiError invalid(String key, String message) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put(key, message);
            return invalid(m);
        }
    }

    record Merchant(long id, String ext, JsonNode chain, int site, String name) {
        boolean chainWide() { return site == 0; }
    }

    /** JSON names follow com.belvoto.data.model.GiftCardEntity. */
    static final class GiftCard {
        public long id, remoteId, giftCardOfferId;
        public String giftCardHash, merchantName, giftCardOfferName;
        public double valueRemains, valueInitial;
        public String giftCardStatus, deliveryStatus, phoneNumberFullReceiver;
        public Long receiverUserId;
        public String nameReceiver;
        public Date deliverAtTime;
        public String currencyCode;
        public double priceToPay, deliveryFee;
        public String resourceType;
        public double mediaResourceFee;
        public Long cardGivenByUserId;
        public String usage, cardGivenByUserName, messageToReceiver, giftCardResourceUrl;
        public Map<String, Object> mediaResource;
        public Date createdTime, usedTime, statusChangedTime, validUntilTime;
        public double totalProductFee;
        @JsonIgnore String buyer, ext, code, mediaType;
        @JsonIgnore byte[] media;
    }

    /** JSON names follow com.belvoto.data.model.SavedCard. */
    static final class SavedCard {
        public int id;
        public String country = "NO", brand, type = "card", last4, cvcCheck = "pass", fingerprint, funding = "credit";
        public String createdTime, modifiedTime, lastUsed, usage = "off_session", threeDSecure = "optional";
        public boolean isDefaultCard, isSaved = true;
        public int expMonth, expYear;
        @JsonIgnore String owner, paymentMethodId;
    }

    static final class Intent {
        String id, clientSecret, status, owner;
        long cardId;
        Integer savedCardId;
    }

    private final CustomerDirectory customers;
    private final JsonNode seed;
    private final Map<Long, JsonNode> chains = new LinkedHashMap<>();
    private final Map<Long, GiftCard> cards = new LinkedHashMap<>();
    private final Map<String, Intent> intents = new LinkedHashMap<>();
    private final Map<Integer, SavedCard> savedCards = new LinkedHashMap<>();
    private final Map<String, Long> userIds = new LinkedHashMap<>();
    private long nextCard = 1, nextIntent = 1;
    private int nextSavedCard = 1;
    private final long startedAt = System.currentTimeMillis();
    /** The server's base URL; seed paths starting with "/" are served by this stand-in. */
    volatile String base = "";

    String url(String path) { return path != null && path.startsWith("/") ? base + path : path; }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    GiftCardStore(CustomerDirectory customers, JsonNode seed) {
        this.customers = customers;
        this.seed = seed;
        for (JsonNode c : seed.path("chains")) chains.put(c.path("chainId").asLong(), c);
    }

    // ---------------------------------------------------------------- users

    /** Numeric user id for a customer known to the booking side, or null. */
    synchronized Long userId(String customerId) {
        if (customerId == null || customerId.isBlank() || customers.mobileOf(customerId) == null) return null;
        return userIds.computeIfAbsent(customerId, k -> (long) userIds.size() + 1);
    }

    /** User JSON (com.belvoto.data.model.User). */
    synchronized Map<String, Object> user(String customerId, String deviceId, String apiKey) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", userId(customerId));
        String name = customers.nameOf(customerId);
        if (name != null && !name.isBlank()) {
            int sp = name.trim().lastIndexOf(' ');
            u.put("firstName", sp < 0 ? name.trim() : name.trim().substring(0, sp));
            if (sp > 0) u.put("lastName", name.trim().substring(sp + 1));
        }
        String full = normalizeOwn(customers.mobileOf(customerId));
        JsonNode country = countryOf(full);
        u.put("phoneNumberFull", full);
        if (country != null) {
            String prefix = country.path("phoneCountryPrefix").asText();
            u.put("phoneCountryPrefix", prefix);
            u.put("phoneNumberNational", full.substring(prefix.length()));
            u.put("regionCode", country.path("countryCode").asText());
        }
        u.put("receiveOffers", false);
        u.put("clientTime", System.currentTimeMillis());
        u.put("apiKey", apiKey);
        u.put("deviceId", deviceId);
        return u;
    }

    // ---------------------------------------------------------------- phone numbers

    private static String clean(String raw) {
        String s = raw == null ? "" : raw.replaceAll("[\\s\\-().\\u00a0]", "");
        return s.startsWith("00") ? "+" + s.substring(2) : s;
    }

    /** Country whose prefix starts the full number (longest prefix wins). */
    private JsonNode countryOf(String full) {
        JsonNode best = null;
        for (JsonNode c : seed.path("countries")) {
            String p = c.path("phoneCountryPrefix").asText();
            if (full.startsWith(p) && (best == null || p.length() > best.path("phoneCountryPrefix").asText().length())) best = c;
        }
        return best;
    }

    /** A customer's own mobile from the booking side, to full international form (national numbers get the seed's default prefix). */
    private String normalizeOwn(String mobile) {
        String s = clean(mobile);
        if (s.startsWith("+") || s.isEmpty()) return s;
        String def = seed.path("defaultPhonePrefix").asText("+47");
        if (countryOf("+" + s) != null && s.length() > 8) return "+" + s; // e.g. 4798765432
        return def + s;
    }

    /** Checks a receiver number; returns it in full form or throws 400 with the keys the app reads. */
    private String validateReceiver(String raw) {
        String s = clean(raw);
        String def = seed.path("defaultPhonePrefix").asText("+47");
        Map<String, String> e = new LinkedHashMap<>();
        if (s.isEmpty()) {
            e.put("phoneNumberFullReceiver", "Mottakerens mobilnummer mangler");
            e.put("phoneNumber", "");
            e.put("prefix", def);
            throw ApiError.invalid(e);
        }
        if (!s.startsWith("+")) {
            e.put("phoneCountryPrefix", "Nummeret " + s + " mangler landskode. Velg land.");
            e.put("phoneNumber", s);
            throw ApiError.invalid(e);
        }
        JsonNode c = countryOf(s);
        if (c == null) throw ApiError.invalid("invalidCountryPrefix", "Landskoden i " + s + " støttes ikke");
        String prefix = c.path("phoneCountryPrefix").asText(), national = s.substring(prefix.length());
        boolean lengthOk = false;
        for (JsonNode n : c.path("nationalDigits")) lengthOk |= n.asInt() == national.length();
        if (!national.matches("\\d+") || !lengthOk) {
            e.put("phoneNumberFullReceiver", "Ugyldig mobilnummer for " + c.path("name").asText());
            e.put("phoneNumber", s);
            e.put("prefix", prefix);
            throw ApiError.invalid(e);
        }
        return s;
    }

    synchronized List<Map<String, Object>> countries() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonNode c : seed.path("countries")) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"id", "countryCode", "phoneCountryPrefix", "name"}) m.put(k, c.get(k));
            if (c.hasNonNull("flagURL")) m.put("flagURL", url(c.path("flagURL").asText()));
            out.add(m);
        }
        return out;
    }

    // ---------------------------------------------------------------- merchants and offers

    Merchant merchant(String ext) {
        Matcher m = EXT.matcher(ext == null ? "" : ext);
        if (!m.matches()) throw ApiError.of(404, "Unknown merchant " + ext);
        return merchant(Long.parseLong(m.group(1)), Integer.parseInt(m.group(2)));
    }

    Merchant merchant(long id) {
        if (id <= 0) throw ApiError.of(404, "Unknown merchant " + id);
        return merchant(id / MERCHANT_BASE, (int) (id % MERCHANT_BASE));
    }

    /** A merchant exists for "<chain>_0" and for each site of a seeded chain (any site when the chain lists none). */
    private Merchant merchant(long chainId, int site) {
        JsonNode chain = chains.get(chainId);
        JsonNode sites = chain == null ? null : chain.path("sites");
        if (chain == null || (site != 0 && sites.size() > 0 && !sites.has(String.valueOf(site))))
            throw ApiError.of(404, "Unknown merchant " + chainId + "_" + site);
        String name = site == 0 ? chain.path("name").asText()
                : sites.path(String.valueOf(site)).asText(chain.path("name").asText() + " " + site);
        return new Merchant(chainId * MERCHANT_BASE + site, chainId + "_" + site, chain, site, name);
    }

    /** The offer templates a merchant owns: chain-wide ones for "<chain>_0", the others for a site. */
    private static List<JsonNode> templates(Merchant m) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode o : m.chain().path("offers")) if (o.path("chainWide").asBoolean() == m.chainWide()) out.add(o);
        return out;
    }

    int daysValid(Merchant m, JsonNode template) {
        return template != null && template.has("daysValid") ? template.path("daysValid").asInt() : m.chain().path("daysValid").asInt(365);
    }

    synchronized List<Map<String, Object>> offersFor(String ext) {
        Merchant site = merchant(ext);
        List<Map<String, Object>> out = new ArrayList<>();
        if (!site.chainWide()) addOffers(out, site);
        addOffers(out, merchant(site.ext().split("_")[0] + "_0"));
        return out;
    }

    private void addOffers(List<Map<String, Object>> out, Merchant m) {
        List<JsonNode> t = templates(m);
        for (int i = 0; i < t.size(); i++) out.add(offerJson(m, t.get(i), m.id() * 1000 + (i + 1) * 10L, -1));
    }

    /** Offer by id: the merchant, the template, the nomination index (-1 = the offer itself). */
    private Object[] resolveOffer(long offerId) {
        Merchant m;
        try { m = merchant(offerId / 1000); } catch (ApiError e) { throw ApiError.of(404, "Unknown gift card offer " + offerId); }
        int t = (int) (offerId % 1000) / 10 - 1, k = (int) (offerId % 10) - 1;
        List<JsonNode> ts = templates(m);
        if (t < 0 || t >= ts.size() || k >= ts.get(t).path("nominations").size())
            throw ApiError.of(404, "Unknown gift card offer " + offerId);
        return new Object[]{m, ts.get(t), k};
    }

    synchronized Map<String, Object> offer(long offerId) {
        Object[] r = resolveOffer(offerId);
        return offerJson((Merchant) r[0], (JsonNode) r[1], offerId, (Integer) r[2]);
    }

    /** GiftCardOfferEntity JSON (times are epoch ms). */
    private Map<String, Object> offerJson(Merchant m, JsonNode t, long id, int nomination) {
        long parent = id - id % 10;
        JsonNode noms = t.path("nominations");
        boolean locked = noms.size() > 0;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", id);
        o.put("giftCardOfferId", parent);
        o.put("merchantId", m.id());
        o.put("merchantName", m.name());
        o.put("name", t.path("name").asText());
        o.put("description", t.path("description").asText(null));
        o.put("currency", m.chain().path("currency").asText("NOK"));
        o.put("usage", t.path("usage").asText("RETAIL_STORE"));
        o.put("priceLocked", locked || nomination >= 0);
        if (nomination >= 0) {
            double v = noms.get(nomination).asDouble();
            o.put("price", v);
            o.put("value", v);
            o.put("defaultPrice", v);
        } else if (locked) {
            o.put("defaultPrice", noms.get(noms.size() > 2 ? noms.size() / 2 - 1 : 0).asDouble());
        } else {
            o.put("rangeStart", t.path("rangeStart").asLong());
            o.put("rangeEnd", t.path("rangeEnd").asLong());
            o.put("defaultPrice", t.path("defaultPrice").asDouble(t.path("rangeStart").asDouble()));
        }
        o.put("deliveryFee", t.path("deliveryFee").asLong(0));
        o.put("numberOfDaysCardIsValidFromPurchaseTime", daysValid(m, t));
        o.put("availableForPurchaseTime", startedAt - 30L * 86_400_000L);
        o.put("createdTime", startedAt - 60L * 86_400_000L);
        o.put("urlLogo", url(m.chain().path("logoUrl").asText(null)));
        o.put("urlGiftcardResource", url(t.path("imageUrl").asText(null)));
        o.put("itemType", "GIFTCARD");
        o.put("itemId", parent);
        List<Map<String, Object>> ns = new ArrayList<>();
        if (nomination < 0) for (int i = 0; i < noms.size(); i++) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("id", parent + i + 1);
            n.put("giftCardOfferId", parent + i + 1);
            n.put("value", noms.get(i).asDouble());
            n.put("price", noms.get(i).asDouble());
            n.put("currency", o.get("currency"));
            n.put("priceLocked", true);
            n.put("merchantId", m.id());
            ns.add(n);
        }
        o.put("nominations", ns);
        return o;
    }

    /** MerchantInfoEntity JSON. */
    synchronized Map<String, Object> merchantInfo(long id) {
        Merchant m = merchant(id);
        JsonNode c = m.chain();
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", m.id());
        o.put("merchantId", m.id());
        o.put("merchantName", m.name());
        o.put("logoUrl", url(c.path("logoUrl").asText(null)));
        o.put("terms", c.path("terms").asText(null));
        o.put("infoText", c.path("infoText").asText(null));
        o.put("webUrl", c.path("webUrl").asText(null));
        o.put("facebookId", c.path("facebookId").asText(null));
        o.put("instagramId", c.path("instagramId").asText(null));
        o.put("createdTime", new Date(startedAt - 365L * 86_400_000L));
        o.put("modifiedTime", new Date(startedAt));
        return o;
    }

    /** MerchantAdditionalInfoEntity JSON: the settings; the chain-wide merchant's cards are valid in every salon. */
    synchronized Map<String, Object> merchantSettings(long id) {
        Merchant m = merchant(id);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("numberOfDaysCardIsValidFromPurchaseTime", daysValid(m, null));
        s.put("crossUsage", m.chainWide() || m.chain().path("crossUsage").asBoolean());
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", m.id());
        o.put("extMerchantId", m.ext());
        o.put("merchantName", m.name());
        o.put("merchantSettings", s);
        return o;
    }

    // ---------------------------------------------------------------- purchase and cards

    synchronized GiftCard purchase(String customerId, JsonNode b) {
        Map<String, String> e = new LinkedHashMap<>();
        Object[] r = null;
        if (!b.path("giftCardOfferId").canConvertToLong() && !b.path("giftCardOfferId").isTextual())
            e.put("giftCardOfferId", "Gavekort mangler");
        else try { r = resolveOffer(b.path("giftCardOfferId").asLong()); } catch (ApiError x) { e.put("giftCardOfferId", "Ukjent gavekort"); }
        String receiver = null;
        try { receiver = validateReceiver(b.path("phoneNumberFullReceiver").asText("")); } catch (ApiError x) { e.putAll(x.validationErrors); }
        double value = b.path("valueInitial").asDouble(0);
        if (r != null) {
            JsonNode t = (JsonNode) r[1], noms = t.path("nominations");
            int k = (Integer) r[2];
            if (!(value > 0)) e.put("valueInitial", "Beløp mangler");
            else if (k >= 0 && noms.get(k).asDouble() != value) e.put("valueInitial", "Beløpet må være " + noms.get(k).asText());
            else if (noms.size() > 0) {
                boolean ok = false;
                for (JsonNode n : noms) ok |= n.asDouble() == value;
                if (!ok) e.put("valueInitial", "Beløpet må være ett av " + noms.toString().replaceAll("[\\[\\]]", "").replace(",", ", "));
            } else if (value < t.path("rangeStart").asDouble() || value > t.path("rangeEnd").asDouble())
                e.put("valueInitial", "Beløpet må være mellom " + t.path("rangeStart").asText() + " og " + t.path("rangeEnd").asText());
            else if (Math.round(value * 100) != value * 100) e.put("valueInitial", "Ugyldig beløp");
        }
        String resourceType = b.path("resourceType").asText("NONE");
        if (!resourceType.matches("NONE|IMAGE|VIDEO")) e.put("resourceType", "Ukjent medietype");
        if (b.path("messageToReceiver").asText("").length() > 1000) e.put("messageToReceiver", "Hilsenen er for lang (maks 1000 tegn)");
        if (b.path("nameReceiver").asText("").length() > 100) e.put("nameReceiver", "Navnet er for langt");
        Date deliverAt = null;
        try { deliverAt = date(b.get("deliverAtTime")); } catch (RuntimeException x) { e.put("deliverAtTime", "Ugyldig leveringstidspunkt"); }
        long now = System.currentTimeMillis();
        if (deliverAt != null && deliverAt.getTime() > now + 366L * 86_400_000L) e.put("deliverAtTime", "Leveringstidspunktet er for langt fram i tid");
        if (!e.isEmpty()) throw ApiError.invalid(e);

        Merchant m = (Merchant) r[0];
        JsonNode t = (JsonNode) r[1];
        GiftCard c = new GiftCard();
        c.id = c.remoteId = nextCard++;
        c.giftCardOfferId = b.path("giftCardOfferId").asLong() / 10 * 10;
        c.giftCardHash = Long.toHexString(RND.nextLong() | Long.MIN_VALUE);
        c.merchantName = m.name();
        c.giftCardOfferName = t.path("name").asText();
        c.valueInitial = c.valueRemains = value;
        c.giftCardStatus = "PENDING";
        c.phoneNumberFullReceiver = receiver;
        c.nameReceiver = b.path("nameReceiver").asText(null);
        c.deliverAtTime = deliverAt != null && deliverAt.getTime() > now ? deliverAt : null;
        c.currencyCode = m.chain().path("currency").asText("NOK");
        c.deliveryFee = t.path("deliveryFee").asDouble(0);
        c.resourceType = resourceType;
        c.priceToPay = value + c.deliveryFee;
        c.cardGivenByUserId = userId(customerId);
        c.usage = t.path("usage").asText("RETAIL_STORE");
        c.cardGivenByUserName = customers.nameOf(customerId);
        c.messageToReceiver = b.path("messageToReceiver").asText(null);
        c.giftCardResourceUrl = url(t.path("imageUrl").asText(null));
        c.createdTime = c.statusChangedTime = new Date(now);
        c.validUntilTime = new Date((c.deliverAtTime == null ? now : c.deliverAtTime.getTime()) + daysValid(m, t) * 86_400_000L);
        c.buyer = customerId;
        c.ext = m.ext();
        c.code = ean13(String.format("29%05d%05d", c.id % 100000, RND.nextInt(100000)));
        cards.put(c.id, c);
        return c;
    }

    /** The seed's cards, bought and paid that many days before the start, and its saved payment cards; called once the base URL is known. */
    synchronized void seedCards() throws IOException {
        for (JsonNode s : seed.path("cards")) {
            Merchant m = merchant(s.path("merchant").asText());
            List<JsonNode> ts = templates(m);
            int t = 0;
            while (t < ts.size() && !ts.get(t).path("name").asText().equals(s.path("offer").asText())) t++;
            ObjectNode b = s.deepCopy();
            GiftCard c = purchase(s.path("buyer").asText(), b.put("giftCardOfferId", m.id() * 1000 + (t + 1) * 10L));
            long ago = s.path("daysAgo").asLong() * 86_400_000L;
            c.giftCardStatus = "VALID";
            c.createdTime = c.statusChangedTime = new Date(c.createdTime.getTime() - ago);
            c.validUntilTime = new Date(c.validUntilTime.getTime() - ago);
            if (s.has("media"))
                storeMedia(c.buyer, c.id, s, s.path("media").asText(), "image/png", placeholderPng(s.path("media").asText(), 600, 380));
        }
        for (JsonNode s : seed.path("savedCards")) {
            SavedCard c = new SavedCard();
            c.id = nextSavedCard++;
            c.owner = s.path("owner").asText();
            c.paymentMethodId = "pm_seed_" + c.id;
            c.brand = s.path("brand").asText();
            c.last4 = s.path("last4").asText();
            c.expMonth = s.path("expMonth").asInt();
            c.expYear = s.path("expYear").asInt();
            c.fingerprint = Integer.toHexString((c.brand + c.last4 + c.expMonth + c.expYear).hashCode());
            c.createdTime = c.modifiedTime = c.lastUsed = iso(new Date(startedAt));
            c.isDefaultCard = savedCards(c.owner).isEmpty();
            savedCards.put(c.id, c);
        }
    }

    /** Dates sent by the app: epoch ms or ISO-8601 strings. */
    static Date date(JsonNode n) {
        if (n == null || n.isNull()) return null;
        if (n.isNumber()) return new Date(n.asLong());
        String s = n.asText().trim();
        if (s.isEmpty()) return null;
        if (s.matches("\\d+")) return new Date(Long.parseLong(s));
        try { return Date.from(Instant.parse(s)); } catch (RuntimeException e) { return Date.from(OffsetDateTime.parse(s).toInstant()); }
    }

    /** Cards paid for and due are delivered to the receiver. */
    private void deliverDue() {
        long now = System.currentTimeMillis();
        for (GiftCard c : cards.values())
            if (c.deliveryStatus == null && "VALID".equals(c.giftCardStatus) && (c.deliverAtTime == null || c.deliverAtTime.getTime() <= now)) {
                c.deliveryStatus = "DELIVERED";
                c.statusChangedTime = new Date(now);
            }
    }

    private boolean receivedBy(GiftCard c, String customerId) {
        String mobile = customers.mobileOf(customerId);
        return mobile != null && c.deliveryStatus != null && normalizeOwn(mobile).equals(c.phoneNumberFullReceiver);
    }

    /** Site filter: a site's cards plus its chain's chain-wide cards; "<chain>_0" takes all the chain's cards. */
    private static boolean matches(GiftCard c, String ext) {
        if (ext == null || ext.isEmpty() || ext.equals(c.ext)) return true;
        String chain = ext.split("_")[0] + "_";
        return c.ext.startsWith(chain) && (ext.equals(chain + "0") || c.ext.equals(chain + "0"));
    }

    /** MyGiftCards JSON. */
    synchronized Map<String, Object> myCards(String customerId, String ext) {
        deliverDue();
        List<GiftCard> sent = new ArrayList<>(), received = new ArrayList<>();
        for (GiftCard c : cards.values()) {
            if (!matches(c, ext)) continue;
            if (customerId.equals(c.buyer) && !"PENDING".equals(c.giftCardStatus)) sent.add(c);
            if (receivedBy(c, customerId)) received.add(c);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("giftCardsSent", sent);
        o.put("giftCardsReceived", received);
        o.put("giftCardsScanned", List.of());
        return o;
    }

    synchronized List<Map<String, Object>> counters(String customerId) {
        deliverDue();
        Map<String, Integer> n = new TreeMap<>();
        for (GiftCard c : cards.values())
            if (receivedBy(c, customerId) && "DELIVERED".equals(c.deliveryStatus) && "VALID".equals(c.giftCardStatus)) n.merge(c.ext, 1, Integer::sum);
        List<Map<String, Object>> out = new ArrayList<>();
        n.forEach((k, v) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("merchantId", k);
            m.put("cardsCount", v);
            out.add(m);
        });
        return out;
    }

    private GiftCard received(String customerId, long id) {
        deliverDue();
        GiftCard c = cards.get(id);
        if (c == null || !receivedBy(c, customerId)) throw ApiError.of(404, "Gift card " + id + " not found");
        return c;
    }

    private GiftCard bought(String customerId, long id, String key) {
        GiftCard c = cards.get(id);
        if (c == null || !customerId.equals(c.buyer)) throw new ApiError(404, "Gift card " + id + " not found", Map.of(key, "Ukjent gavekort"));
        return c;
    }

    synchronized GiftCard setDeliveryStatus(String customerId, long id, JsonNode b) {
        String s = b.path("deliveryStatus").asText("");
        if (!s.matches("OPENED|DELIVERED")) throw ApiError.invalid("deliveryStatus", "Ugyldig leveringsstatus");
        GiftCard c = received(customerId, id);
        if (!s.equals(c.deliveryStatus)) {
            c.deliveryStatus = s;
            c.statusChangedTime = new Date();
        }
        return c;
    }

    /** The media part of an upload, stored with the card; returns the MediaResource JSON. */
    synchronized Map<String, Object> storeMedia(String customerId, long id, JsonNode json, String fileName, String contentType, byte[] data) {
        GiftCard c = bought(customerId, id, "giftCardId");
        if (data == null || data.length == 0) throw ApiError.invalid("attachment", "Filen mangler");
        String type = json.path("resourceType").asText(c.resourceType);
        if (!type.matches("IMAGE|VIDEO")) type = contentType != null && contentType.startsWith("video") ? "VIDEO" : "IMAGE";
        String name = (fileName == null || fileName.isBlank() ? json.path("fileName").asText("media") : fileName).replaceAll("[^A-Za-z0-9._-]", "_");
        c.media = data;
        c.mediaType = contentType == null ? ("VIDEO".equals(type) ? "video/mp4" : "image/png") : contentType;
        c.resourceType = type;
        Map<String, Object> r = new LinkedHashMap<>();
        String url = url("/media/" + c.id + "/" + name);
        r.put("urlResource", url);
        r.put("VIDEO".equals(type) ? "urlVideo" : "urlImage", url);
        r.put("fileName", name);
        r.put("resourceType", type);
        c.mediaResource = r;
        return r;
    }

    /** Stored media of a card, for GET /media/{id}/...: {contentType, bytes} or null. */
    synchronized Object[] media(long id) {
        GiftCard c = cards.get(id);
        return c == null || c.media == null ? null : new Object[]{c.mediaType, c.media};
    }

    // ---------------------------------------------------------------- payments

    private Map<String, Object> newIntent(String customerId, GiftCard c, SavedCard saved) {
        if (!"PENDING".equals(c.giftCardStatus))
            throw ApiError.invalid(saved == null ? "giftCardId" : "giftcardId", "Gavekortet er allerede betalt");
        Intent i = new Intent();
        long n = nextIntent++;
        // Intent ids come from a counter here (pi_1, pi_2, ...), unlike Stripe, whose
        // PaymentIntent ids end in a random string; the client secret keeps Stripe's shape of the
        // id followed by _secret_ and a random part.
        i.id = "pi_" + n;
        i.clientSecret = i.id + "_secret_" + Long.toString(RND.nextLong() & Long.MAX_VALUE, 36);
        i.status = saved == null ? "requires_payment_method" : "requires_confirmation";
        i.owner = customerId;
        i.cardId = c.id;
        i.savedCardId = saved == null ? null : saved.id;
        intents.put(i.clientSecret, i);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", i.id);
        o.put("clientSecret", i.clientSecret);
        o.put("status", i.status);
        o.put("giftCard", c);
        return o;
    }

    /** POST /user/giftcard/payment: a PaymentIntent for the card's priceToPay. */
    synchronized Map<String, Object> paymentSecret(String customerId, JsonNode b) {
        String id = b.path("giftCardId").asText("");
        if (!id.matches("\\d{1,18}")) throw ApiError.invalid("giftCardId", "Gavekort mangler");
        return newIntent(customerId, bought(customerId, Long.parseLong(id), "giftCardId"), null);
    }

    /** POST /user/card/intent/charge: a PaymentIntent tied to a saved card. */
    synchronized Map<String, Object> chargeSecret(String customerId, JsonNode b) {
        Map<String, String> e = new LinkedHashMap<>();
        if (!b.path("giftcardId").canConvertToLong()) e.put("giftcardId", "Gavekort mangler");
        SavedCard s = savedCards.get(b.path("cardId").asInt(-1));
        if (s == null || !customerId.equals(s.owner)) e.put("cardId", "Ukjent betalingskort");
        if (!e.isEmpty()) throw ApiError.invalid(e);
        GiftCard c = cards.get(b.path("giftcardId").asLong());
        if (c == null || !customerId.equals(c.buyer)) throw ApiError.invalid("giftcardId", "Ukjent gavekort");
        s.lastUsed = iso(new Date());
        return newIntent(customerId, c, s);
    }

    /** POST /stripe/webhook: a payment confirmed by the billing service. */
    synchronized Map<String, Object> paymentSucceeded(JsonNode b) {
        Intent i = intents.get(b.path("clientSecret").asText(""));
        if (i == null) throw ApiError.of(404, "Unknown payment intent");
        boolean save = b.path("save").asBoolean(false) || "true".equals(b.path("save").asText());
        if (save && i.savedCardId == null && !b.path("last4").asText("").matches("\\d{4}"))
            throw ApiError.invalid("last4", "last4 is required to save the card");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("received", true);
        if ("succeeded".equals(i.status)) return o;
        i.status = "succeeded";
        GiftCard c = cards.get(i.cardId);
        if ("PENDING".equals(c.giftCardStatus)) {
            c.giftCardStatus = "VALID";
            c.statusChangedTime = new Date();
            deliverDue();
        }
        if (save && i.savedCardId == null) {
            String pm = b.path("paymentMethodId").asText("pm_" + i.id);
            SavedCard s = null;
            for (SavedCard x : savedCards.values())
                if (x.owner.equals(i.owner) && (x.paymentMethodId.equals(pm) || x.last4.equals(b.path("last4").asText())
                        && x.expMonth == b.path("expMonth").asInt() && x.expYear == b.path("expYear").asInt())) s = x;
            if (s == null) {
                s = new SavedCard();
                s.id = nextSavedCard++;
                s.owner = i.owner;
                s.paymentMethodId = pm;
                s.brand = b.path("brand").asText("unknown");
                s.last4 = b.path("last4").asText();
                s.expMonth = b.path("expMonth").asInt();
                s.expYear = b.path("expYear").asInt();
                s.fingerprint = Integer.toHexString((s.brand + s.last4 + s.expMonth + s.expYear).hashCode());
                s.createdTime = s.modifiedTime = iso(new Date());
                s.isDefaultCard = savedCards(i.owner).isEmpty();
                savedCards.put(s.id, s);
            }
            s.lastUsed = iso(new Date());
            o.put("savedCardId", s.id);
        }
        o.put("giftCardId", c.id);
        return o;
    }

    synchronized List<SavedCard> savedCards(String customerId) {
        List<SavedCard> out = new ArrayList<>();
        for (SavedCard s : savedCards.values()) if (s.owner.equals(customerId)) out.add(s);
        return out;
    }

    synchronized void deleteSavedCard(String customerId, long id) {
        SavedCard s = savedCards.get((int) id);
        if (s == null || id != s.id || !s.owner.equals(customerId)) throw ApiError.of(404, "Card " + id + " not found");
        savedCards.remove(s.id);
        if (s.isDefaultCard) {
            Iterator<SavedCard> rest = savedCards(customerId).iterator();
            if (rest.hasNext()) rest.next().isDefaultCard = true;
        }
    }

    // ---------------------------------------------------------------- barcode

    /** PNG of the card's code as an EAN-13 barcode; only for a paid card the user received. */
    synchronized byte[] barcode(String customerId, long id) throws IOException {
        GiftCard c = received(customerId, id);
        if (!"VALID".equals(c.giftCardStatus)) throw ApiError.of(409, "Gift card " + id + " is " + c.giftCardStatus);
        return ean13Png(c.code);
    }

    private static final String[] L = {"0001101", "0011001", "0010011", "0111101", "0100011", "0110001", "0101111", "0111011", "0110111", "0001011"};
    private static final String[] PARITY = {"LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG", "LGGLLG", "LGGGLL", "LGLGLG", "LGLGGL", "LGGLGL"};

    /** 12 digits plus the EAN-13 check digit. */
    static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return twelve + (10 - sum % 10) % 10;
    }

    static byte[] ean13Png(String code) throws IOException {
        StringBuilder bits = new StringBuilder("101");
        int first = code.charAt(0) - '0';
        for (int i = 1; i <= 12; i++) {
            String l = L[code.charAt(i) - '0'], r = l.replace('0', 'x').replace('1', '0').replace('x', '1');
            if (i == 7) bits.append("01010");
            bits.append(i > 6 ? r : PARITY[first].charAt(i - 1) == 'L' ? l : new StringBuilder(r).reverse());
        }
        bits.append("101");
        int module = 3, quiet = 11, h = 150;
        BufferedImage img = new BufferedImage((bits.length() + 2 * quiet) * module, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            int bit = x / module - quiet;
            boolean black = bit >= 0 && bit < bits.length() && bits.charAt(bit) == '1';
            for (int y = 0; y < h; y++) img.setRGB(x, y, black && y >= 10 && y < h - 10 ? 0 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A plain placeholder picture for the seed's image paths (/img/<name>.png): a colour from the name. */
    static byte[] placeholderPng(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color base = Color.getHSBColor((name.hashCode() & 0xFFFF) / 65535f, 0.45f, 0.85f);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) img.setRGB(x, y, (x + y) % 40 < 20 ? base.getRGB() : base.darker().getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
