// Stand-in for the app's cloud server: the few generic behaviours that the routes are made of.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Behaviours {

    /** Online payment states, as the app reads payStatus. */
    static final int PAID = 2, PENDING = 3, CANCELLED = 5, REFUNDED = 6;

    interface Behaviour {
        JsonElement answer(JsonObject body) throws Refused;
    }

    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---- helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static BigDecimal dec(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    /** An id made from the data: a positive number from the record's content. */
    static long idOf(String entity, JsonElement data) {
        return ((entity + data).hashCode() & 0x7fffffffL) * 1000 + LocalServer.table(entity).size() % 1000;
    }

    private static JsonPrimitive idValue(String s) {
        return s.matches("-?\\d{1,18}") ? new JsonPrimitive(Long.parseLong(s)) : new JsonPrimitive(s);
    }

    /** Inserts the record under its idKey (made from data when absent), or merges it into the stored one. */
    static JsonObject upsert(String entity, JsonObject record, String idKey) {
        String id = str(record, idKey);
        if (id == null || id.isEmpty()) {
            id = String.valueOf(idOf(entity, record));
            record.add(idKey, idValue(id));
        }
        Map<String, JsonObject> t = LocalServer.table(entity);
        JsonObject old = t.get(id);
        if (old == null) {
            t.put(id, record);
            return record;
        }
        for (Map.Entry<String, JsonElement> e : record.entrySet()) old.add(e.getKey(), e.getValue());
        return old;
    }

    /** Key specs: "k" (body k = stored k), "a:b" (body a = stored b), "a~b" (stored b contains body a). */
    static boolean matches(JsonObject rec, JsonObject body, String... keys) {
        for (String spec : keys) {
            boolean contains = spec.contains("~");
            String[] ab = spec.split("[:~]");
            String bodyKey = ab[0], storeKey = ab.length > 1 ? ab[1] : ab[0];
            JsonElement want = body.get(bodyKey);
            if (want == null || want.isJsonNull() || (want.isJsonPrimitive() && want.getAsString().isEmpty())) continue;
            String have = str(rec, storeKey);
            if (want.isJsonArray()) {
                boolean any = false;
                for (JsonElement w : want.getAsJsonArray()) any |= w.getAsString().equals(have);
                if (!any) return false;
            } else if (contains ? have == null || !have.contains(want.getAsString()) : !want.getAsString().equals(have)) {
                return false;
            }
        }
        return true;
    }

    static List<JsonObject> select(String entity, JsonObject body, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : LocalServer.table(entity).values()) {
            if (matches(rec, body, keys)) out.add(rec);
        }
        return out;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    static JsonObject findOne(String entity, JsonObject body, String... keys) throws Refused {
        boolean keyed = false;
        for (String k : keys) keyed |= str(body, k.split("[:~]")[0]) != null;
        List<JsonObject> found = keyed ? select(entity, body, keys) : new ArrayList<>();
        if (found.isEmpty()) throw new Refused(404, entity + " not found");
        return found.get(0);
    }

    static String now(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    // ---- generic behaviours ----

    /** Saves body[bodyKey] (the whole body when null; each element of an array) and answers what was stored. */
    static Behaviour save(String entity, String bodyKey, String idKey) {
        return body -> {
            JsonElement item = bodyKey == null ? body : body.get(bodyKey);
            if (item == null || item.isJsonNull()) throw new Refused(400, bodyKey + " is required");
            if (item.isJsonPrimitive()) item = com.google.gson.JsonParser.parseString(item.getAsString());
            if (item.isJsonArray()) {
                JsonArray out = new JsonArray();
                for (JsonElement e : item.getAsJsonArray()) out.add(upsert(entity, e.getAsJsonObject().deepCopy(), idKey));
                return out;
            }
            return upsert(entity, item.getAsJsonObject().deepCopy(), idKey);
        };
    }

    /**
     * Tickets uploaded: a sale new to the server takes what it paid from the member's balance (pay method 2) off
     * the member's money, then the tickets are kept by uid.
     */
    static JsonElement ticketUpload(JsonObject body) throws Refused {
        JsonElement tickets = body.get("tickets");
        if (tickets != null && tickets.isJsonPrimitive()) tickets = com.google.gson.JsonParser.parseString(tickets.getAsString());
        for (JsonElement e : tickets == null || !tickets.isJsonArray() ? new JsonArray() : tickets.getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            JsonObject customer = LocalServer.table("customer").get(str(t, "customerUid"));
            if (LocalServer.table("ticket").containsKey(str(t, "uid")) || customer == null || !t.has("sdkTicketpayments")) continue;
            for (JsonElement p : t.getAsJsonArray("sdkTicketpayments")) {
                JsonObject payment = p.getAsJsonObject();
                if ("2".equals(str(payment, "payMethodCode"))) {
                    customer.addProperty("money", dec(customer, "money").subtract(dec(payment, "amount")));
                }
            }
        }
        return save("ticket", "tickets", "uid").answer(body);
    }

    static Behaviour list(String entity, String... keys) {
        return body -> array(select(entity, body, keys));
    }

    /** A page {"result":[...],"currentPage","pageSize","totalCount"}; currentPage (or pageIndex) counts from 0. */
    static Behaviour page(String entity, String... keys) {
        return body -> {
            List<JsonObject> all = select(entity, body, keys);
            int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : Math.max(all.size(), 1);
            int pageNo = body.has("currentPage") ? body.get("currentPage").getAsInt()
                    : body.has("pageIndex") ? body.get("pageIndex").getAsInt() : 0;
            int from = Math.min(all.size(), Math.max(pageNo, 0) * size);
            JsonObject page = new JsonObject();
            page.add("result", array(all.subList(from, Math.min(all.size(), from + size))));
            page.addProperty("currentPage", pageNo);
            page.addProperty("pageSize", size);
            page.addProperty("totalCount", all.size());
            return page;
        };
    }

    /** The same page for services whose currentPage counts from 1 (page 1 is the first). */
    static Behaviour pageFromOne(String entity, String... keys) {
        Behaviour fromZero = page(entity, keys);
        return body -> {
            JsonObject b = body.deepCopy();
            int pageNo = b.has("currentPage") ? b.get("currentPage").getAsInt() : 1;
            b.addProperty("currentPage", pageNo - 1);
            JsonObject answer = fromZero.answer(b).getAsJsonObject();
            answer.addProperty("currentPage", pageNo);
            return answer;
        };
    }

    static Behaviour get(String entity, String... keys) {
        return body -> findOne(entity, body, keys);
    }

    static Behaviour delete(String entity, String... keys) {
        return body -> {
            JsonObject one = findOne(entity, body, keys);
            int n = 0;
            for (Iterator<JsonObject> it = LocalServer.table(entity).values().iterator(); it.hasNext(); ) {
                JsonObject rec = it.next();
                if (rec == one || matches(rec, body, keys)) {
                    it.remove();
                    n++;
                }
            }
            return new JsonPrimitive(n);
        };
    }

    /** Copies the named body fields onto the stored records that match the keys. */
    static Behaviour update(String entity, String[] keys, String... fields) {
        return body -> {
            findOne(entity, body, keys);
            List<JsonObject> found = select(entity, body, keys);
            for (JsonObject rec : found) {
                for (String f : fields) {
                    if (body.has(f)) rec.add(f, body.get(f));
                }
            }
            return array(found);
        };
    }

    static String[] keys(String... k) {
        return k;
    }

    // ---- payments ----

    private static final String[] PAY_KEYS = {"localOrderNo", "paymentId", "externalOrderNo", "webOrderNo", "ticketUid:paymentId"};

    /** A new online payment: paid at once when the POS scanned the customer's code, else pending on a QR. */
    static JsonElement pay(JsonObject body) {
        String paymentId = str(body, "paymentId");
        if (paymentId == null) paymentId = str(body, "ticketUid");
        if (paymentId == null) paymentId = String.valueOf(idOf("payment", body));
        JsonObject old = LocalServer.table("payment").get(paymentId);
        if (old != null && old.get("payStatus").getAsInt() != CANCELLED) return old;
        String code = str(body, "code");
        JsonObject p = new JsonObject();
        p.add("paymentId", idValue(paymentId));
        p.addProperty("localOrderNo", "L" + paymentId);
        p.addProperty("externalOrderNo", "E" + paymentId);
        p.addProperty("totalAmount", dec(body, "totalAmount"));
        p.addProperty("refundedAmount", BigDecimal.ZERO);
        for (String k : new String[]{"paymethod", "paymethodCode", "paymethods", "customerUid", "cashierNumber", "businessType"}) {
            if (body.has(k)) p.add(k, body.get(k));
        }
        boolean scanned = code != null && !code.isEmpty();
        p.addProperty("payStatus", scanned ? PAID : PENDING);
        if (!scanned) p.addProperty("qrCode", "pay:" + p.get("localOrderNo").getAsString() + ":" + dec(body, "totalAmount").toPlainString());
        if (!scanned) {
            // the QR request's answer as the till reads it (PayQrCodeData): the code for the pay method asked for
            JsonObject qr = new JsonObject();
            JsonElement methods = body.get("paymethods");
            qr.addProperty("paymethod", methods != null && methods.isJsonArray() && methods.getAsJsonArray().size() > 0
                    ? methods.getAsJsonArray().get(0).getAsString() : str(body, "paymethod"));
            qr.add("qrCodeData", p.get("qrCode"));
            JsonArray qrs = new JsonArray();
            qrs.add(qr);
            p.add("sdkQrCodeDatas", qrs);
        }
        LocalServer.table("payment").put(paymentId, p);
        return p;
    }

    static JsonElement payQuery(JsonObject body) throws Refused {
        return findOne("payment", body, PAY_KEYS);
    }

    static JsonElement payCancel(JsonObject body) throws Refused {
        JsonObject p = findOne("payment", body, PAY_KEYS);
        if (p.get("payStatus").getAsInt() == PAID) throw new Refused(409, "payment already paid");
        p.addProperty("payStatus", CANCELLED);
        return p;
    }

    /** Refunds a paid payment up to what is left; a refundUid seen before is not refunded twice. */
    static JsonElement refund(JsonObject body) throws Refused {
        JsonObject p = findOne("payment", body, PAY_KEYS);
        String refundUid = str(body, "refundUid");
        if (refundUid != null && LocalServer.table("refund").containsKey(refundUid)) return p;
        int status = p.get("payStatus").getAsInt();
        if (status != PAID) throw new Refused(409, "payment is not paid");
        BigDecimal amount = dec(body, "totalAmount");
        BigDecimal left = dec(p, "totalAmount").subtract(dec(p, "refundedAmount"));
        if (amount.signum() <= 0 || amount.compareTo(left) > 0) throw new Refused(400, "refund amount exceeds " + left.toPlainString());
        p.addProperty("refundedAmount", dec(p, "refundedAmount").add(amount));
        if (amount.compareTo(left) == 0) p.addProperty("payStatus", REFUNDED);
        JsonObject r = new JsonObject();
        r.add("paymentId", p.get("paymentId"));
        r.addProperty("amount", amount);
        if (refundUid != null) r.addProperty("refundUid", refundUid);
        upsert("refund", r, "refundUid");
        return p;
    }

    /** Adds the recharge (and its gift) to the customer's balance; a recharge uid seen before counts once. */
    static JsonElement recharge(JsonObject body) throws Refused {
        String customerUid = str(body, "customerUid");
        if (customerUid == null) throw new Refused(400, "customerUid is required");
        BigDecimal money = dec(body, "rechargeMoney");
        if (money.signum() <= 0) throw new Refused(400, "recharge amount must be positive");
        Map<String, JsonObject> customers = LocalServer.table("customer");
        JsonObject c = customers.get(customerUid);
        if (c == null) {
            c = new JsonObject();
            c.add("uid", idValue(customerUid));
            c.addProperty("money", BigDecimal.ZERO);
            customers.put(customerUid, c);
        }
        String uid = str(body, "uid");
        if (uid == null || !LocalServer.table("recharge").containsKey(uid)) {
            c.addProperty("money", dec(c, "money").add(money).add(dec(body, "giftMoney")));
            upsert("recharge", body.deepCopy(), "uid");
        }
        return c;
    }

    // ---- tickets ----

    /** Checks (valid: answers the stored ticket) or performs a refund/reverse of a stored ticket; a reversed or fully refunded ticket refuses. */
    static Behaviour ticket(String action, boolean validOnly) {
        return body -> {
            JsonObject t = findOne("ticket", body, "uid", "ticketUid:uid", "sn");
            String state = str(t, "refundState");
            if ("reverse".equals(state) || "refundAll".equals(state)) throw new Refused(409, "ticket already " + state);
            if (validOnly) return t;
            if (!"partRefund".equals(action)) t.addProperty("refundState", action);
            JsonObject r = body.deepCopy();
            r.add("ticketUid", t.get("uid"));
            r.addProperty("action", action);
            upsert("ticketRefund", r, "newTicketSn");
            return t;
        };
    }

    // ---- paid services ----

    static boolean vipActive(String type) {
        return type != null && Boolean.TRUE.equals(LocalServer.vip.get(type));
    }

    /** The end of the service's paid period: the one a test gave, else a year from now. */
    static String vipEnd(String type) {
        return LocalServer.vipEnds.containsKey(type) ? LocalServer.vipEnds.get(type) : now(365);
    }

    /** VipUserStatus: haveConfig 1 with the service period only for a type a test has opened. */
    static Behaviour vipStatus(String fixedType) {
        return body -> {
            String type = fixedType != null ? fixedType : str(body, "vipTypeNumber");
            JsonObject s = new JsonObject();
            s.addProperty("vipTypeNumber", type);
            s.addProperty("haveConfig", vipActive(type) ? 1 : 0);
            if (vipActive(type)) {
                s.addProperty("startDatetime", now(0));
                s.addProperty("endDatetime", vipEnd(type));
            }
            return s;
        };
    }

    static JsonElement vipBind(JsonObject body) throws Refused {
        String type = str(body, "vipType");
        if (!vipActive(type)) throw new Refused(403, "service " + type + " is not open");
        JsonObject b = new JsonObject();
        b.addProperty("account", str(body, "account"));
        b.add("vipType", idValue(type));
        b.addProperty("clientDeviceNo", str(body, "clientDeviceNo"));
        b.addProperty("key", type + "-" + str(body, "clientDeviceNo"));
        b.addProperty("startDatetime", now(0));
        b.addProperty("expiredDateTime", vipEnd(type));
        return upsert("vipBinding", b, "key");
    }

    // ---- account ----

    /** Logs an account in (the first login registers it) and hands out a token made from the account. */
    static JsonElement login(JsonObject body) throws Refused {
        String account = str(body, "account");
        if (account == null || account.isEmpty()) throw new Refused(400, "account is required");
        JsonObject a = LocalServer.table("account").get(account);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("account", account);
            a.addProperty("password", str(body, "password"));
            a.addProperty("userId", (account.hashCode() & 0x7fffffff) % 10000000);
            LocalServer.table("account").put(account, a);
        } else if (!String.valueOf(str(a, "password")).equals(String.valueOf(str(body, "password")))) {
            throw new Refused(401, "wrong account or password");
        }
        return token(a);
    }

    static JsonElement refreshToken(JsonObject body) throws Refused {
        for (JsonObject a : LocalServer.table("account").values()) {
            if (str(body, "refreshToken") != null && str(body, "refreshToken").equals(str(a, "refreshToken"))) return token(a);
        }
        throw new Refused(401, "refresh token unknown");
    }

    private static JsonObject token(JsonObject a) {
        int n = a.has("logins") ? a.get("logins").getAsInt() + 1 : 1;
        a.addProperty("logins", n);
        a.addProperty("refreshToken", "r" + Integer.toHexString((str(a, "account") + n).hashCode()));
        JsonObject t = new JsonObject();
        t.add("userId", a.get("userId"));
        t.addProperty("accessToken", "a" + Integer.toHexString((str(a, "account") + ":" + n).hashCode()));
        t.addProperty("refreshToken", str(a, "refreshToken"));
        t.addProperty("accessTokenExpiresAt", now(1));
        // the store the account belongs to, from the account record (company, address, tel, industry put with it)
        JsonObject store = new JsonObject();
        store.add("id", a.get("userId"));
        store.addProperty("account", str(a, "account"));
        for (String key : new String[]{"company", "address", "tel", "industry", "createdDatetime"}) {
            if (a.has(key)) store.add(key, a.get(key));
        }
        t.add("sdkUser", store);
        return t;
    }

    // ---- e-invoice gateway (XML) ----

    private static final Pattern TAG = Pattern.compile("<([A-Z_]+)>([^<]*)</\\1>");

    /**
     * Answers the XML request as the client reads it: one INDEX element holding REPLY 1, MESSAGE, the request's
     * own fields and, for A01, the seller's next invoice number (INVOICENUMBER).
     */
    static String invoiceXml(String xml) {
        JsonObject req = new JsonObject();
        Matcher m = TAG.matcher(xml);
        while (m.find()) req.addProperty(m.group(1), m.group(2));
        StringBuilder sb = new StringBuilder("<INDEX><REPLY>1</REPLY><MESSAGE>").append(str(req, "FUNCTIONCODE")).append("</MESSAGE>");
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(e.getValue().getAsString()).append("</").append(e.getKey()).append('>');
        }
        if ("A01".equals(str(req, "FUNCTIONCODE"))) {
            req.addProperty("uid", "inv" + LocalServer.table("invoice").size());
            upsert("invoice", req, "uid");
            long no = LocalServer.table("invoice").size();
            String seller = String.valueOf(str(req, "SELLERID"));
            sb.append("<INVOICENUMBER>").append(String.format("%08d", (seller.hashCode() & 0xffff) * 1000L + no)).append("</INVOICENUMBER>");
        }
        return sb.append("</INDEX>").toString();
    }
}
