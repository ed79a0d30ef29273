// Stand-in for the app's cloud server: the paths the app calls, each mapped onto a generic behaviour.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Behaviours.*;

final class Routes {

    static final class Route {
        final Behaviour behaviour;
        final boolean dataKey, xml;
        /** Answers the result alone (no envelope); a refusal is an HTTP error. */
        boolean bare;

        Route(Behaviour behaviour, boolean dataKey, boolean xml) {
            this.behaviour = behaviour;
            this.dataKey = dataKey;
            this.xml = xml;
        }
    }

    private static final Map<String, Route> routes = new HashMap<>();

    static Route find(String normalizedPath) {
        return routes.get(normalizedPath);
    }

    private static void on(Behaviour b, String... paths) {
        for (String p : paths) routes.put(LocalServer.normalize(p), new Route(b, false, false));
    }

    /** Answers also under "data", for callers that read the raw answer's data list. */
    private static void onData(Behaviour b, String... paths) {
        for (String p : paths) routes.put(LocalServer.normalize(p), new Route(b, true, false));
    }

    private static void onBare(Behaviour b, String... paths) {
        Route route = new Route(b, false, false);
        route.bare = true;
        for (String p : paths) routes.put(LocalServer.normalize(p), route);
    }

    /** Where extensions reach a registered host: its device and "ip:port" for each of its addresses. */
    private static JsonObject hostRoute(JsonObject host) {
        StringBuilder ips = new StringBuilder();
        String port = str(host, "port");
        for (String ip : String.valueOf(str(host, "ipList")).split(",")) {
            if (ip.trim().isEmpty() || "null".equals(ip)) continue;
            if (ips.length() > 0) ips.append(',');
            ips.append(ip.trim()).append(port == null ? "" : ":" + port);
        }
        JsonObject r = new JsonObject();
        r.addProperty("hostDeviceId", str(host, "deviceUid"));
        r.addProperty("hostIpList", ips.toString());
        r.addProperty("online", false);
        return r;
    }

    /**
     * A web order's state step (received 1, shipping 2, complete 4), stored per orderNo. A step
     * never goes back; completing a completed order answers it as dirty, with its first completion.
     */
    private static Behaviour orderState(int next) {
        return body -> {
            String orderNo = str(body, "orderNo");
            if (orderNo == null) throw new Refused(400, "orderNo is required");
            JsonObject order = LocalServer.table("webOrder").get(orderNo);
            if (order == null) {
                order = new JsonObject();
                order.addProperty("orderNo", orderNo);
                order.addProperty("state", 0);
                LocalServer.table("webOrder").put(orderNo, order);
            }
            int state = order.get("state").getAsInt();
            if (state == 3) throw new Refused(409, "order " + orderNo + " was cancelled");
            JsonObject r = new JsonObject();
            r.addProperty("isDirty", state == 4 && next == 4 ? 1 : 0);
            if (state < next) {
                order.addProperty("state", next);
                if (next == 4) {
                    JsonObject record = new JsonObject();
                    record.addProperty("deviceNumber", str(body, "clientDeviceNo"));
                    order.add("orderCompleteRecord", record);
                }
            } else if (order.has("orderCompleteRecord")) {
                r.add("orderCompleteRecord", order.get("orderCompleteRecord"));
            }
            r.addProperty("state", order.get("state").getAsInt());
            return r;
        };
    }

    private static JsonObject webOrder(JsonObject body) throws Refused {
        JsonObject order = LocalServer.table("webOrder").get(str(body, "orderNo"));
        if (order == null) throw new Refused(404, "no order " + str(body, "orderNo"));
        return order;
    }

    /** Sets a flag on the web order; answers its state. */
    private static JsonObject webOrderStep(JsonObject body, String flag, int value) throws Refused {
        JsonObject order = webOrder(body);
        order.addProperty(flag, value);
        JsonObject r = new JsonObject();
        r.add("state", order.get("state"));
        return r;
    }

    private static JsonObject refundDecision(JsonObject body, boolean agree) throws Refused {
        JsonObject order = webOrder(body);
        if (!order.has("refundStauts") || order.get("refundStauts").getAsInt() != 11) throw new Refused(409, "no refund requested");
        order.addProperty("refundStauts", agree ? 12 : 13);
        if (agree) order.addProperty("state", 3);
        JsonObject r = new JsonObject();
        r.add("currentState", order.get("state"));
        r.add("refundStatus", order.get("refundStauts"));
        return r;
    }

    /** A logistics order's next distribution entry (status and time). */
    private static void distribution(JsonObject lo, int status) {
        JsonObject info = new JsonObject();
        info.addProperty("currentStatus", status);
        info.addProperty("updateTime", now(0));
        lo.getAsJsonArray("distributionInfos").add(info);
    }

    /** Third-party / store coupon codes: a code may be used consumeNum times up to its count (default 1). */
    private static Behaviour coupon(int sign) {
        return body -> {
            JsonArray codes = body.has("codeSet") ? body.getAsJsonArray("codeSet") : new JsonArray();
            if (codes.size() == 0) codes.add(str(body, "code"));
            JsonArray done = new JsonArray();
            for (JsonElement c : codes) {
                JsonObject q = new JsonObject();
                q.add("code", c);
                JsonObject rec = findOne("coupon", q, "code");
                int count = rec.has("count") ? rec.get("count").getAsInt() : 1;
                int used = rec.has("used") ? rec.get("used").getAsInt() : 0;
                int next = used + sign * (body.has("consumeNum") ? body.get("consumeNum").getAsInt() : 1);
                if (sign != 0 && (next < 0 || next > count)) throw new Refused(409, "coupon " + c.getAsString() + (sign > 0 ? " already used" : " not used"));
                rec.addProperty("used", next);
                done.add(c);
            }
            return done;
        };
    }

    /** The store's AI device of the request's deviceId (kept under it as sent, an empty id too). */
    private static JsonObject aiDevice(JsonObject body) {
        return LocalServer.table("aiDevice").computeIfAbsent(String.valueOf(str(body, "deviceId")), id -> {
            JsonObject d = new JsonObject();
            d.add("deviceId", body.get("deviceId"));
            return d;
        });
    }

    private static JsonObject product(String uid) throws Refused {
        JsonObject p = LocalServer.table("product").get(uid);
        if (p == null) throw new Refused(404, "product " + uid + " not found");
        return p;
    }

    /**
     * Unpacks n cases of the rules' case product into their items (n < 0 packs items into cases), refusing
     * when a stock would go below zero; answers each product's new stock and buy price.
     */
    private static JsonArray unpack(List<JsonObject> rules, BigDecimal n) throws Refused {
        if (rules.isEmpty()) throw new Refused(5014, "no case rule for the product");
        Map<String, BigDecimal> change = new LinkedHashMap<>();
        change.put(str(rules.get(0), "caseProductUid"), n.negate());
        for (JsonObject r : rules) change.merge(str(r, "caseItemProductUid"), n.multiply(dec(r, "caseItemProductQuantity")), BigDecimal::add);
        for (Map.Entry<String, BigDecimal> e : change.entrySet()) {
            if (dec(product(e.getKey()), "stock").add(e.getValue()).signum() < 0) throw new Refused(409, "stock of product " + e.getKey() + " is short");
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, BigDecimal> e : change.entrySet()) {
            JsonObject p = product(e.getKey());
            p.addProperty("stock", dec(p, "stock").add(e.getValue()));
            out.add(stockEntry(p));
        }
        return out;
    }

    private static JsonObject stockEntry(JsonObject p) {
        JsonObject r = new JsonObject();
        r.add("productUid", p.get("uid"));
        r.add("stock", p.get("stock"));
        r.add("buyPrice", p.get("buyPrice"));
        return r;
    }

    private static List<JsonObject> caseRules(String caseProductUid) {
        JsonObject q = new JsonObject();
        q.addProperty("caseProductUid", caseProductUid);
        return select("caseProductItem", q, "caseProductUid");
    }

    /** Answers a request whose uid (at the body path "a.b") was seen before with its first answer. */
    private static Behaviour once(String uidPath, Behaviour b) {
        return body -> {
            JsonElement id = body;
            for (String k : uidPath.split("\\.")) id = id != null && id.isJsonObject() ? id.getAsJsonObject().get(k) : null;
            String key = uidPath + "=" + id;
            JsonObject done = id == null ? null : LocalServer.table("done").get(key);
            if (done != null) return done.get("answer");
            JsonElement answer = b.answer(body);
            if (id != null) {
                JsonObject d = new JsonObject();
                d.addProperty("key", key);
                d.add("answer", answer);
                upsert("done", d, "key");
            }
            return answer;
        };
    }

    /** An uploaded product image (the file part fileKey) as a stored productImage: its uid and path. */
    private static Behaviour imageUpload(String fileKey) {
        return body -> {
            String at = str(body, fileKey);
            if (at == null) throw new Refused(400, fileKey + " file is required");
            JsonObject img = new JsonObject();
            img.addProperty("path", at);
            if (body.has("barcode")) {
                img.add("barcode", body.get("barcode"));
                for (JsonObject p : select("product", body, "barcode")) img.add("productUid", p.get("uid"));
            }
            img = upsert("productImage", img, "uid");
            JsonObject r = new JsonObject();
            r.add("uid", img.get("uid"));
            r.addProperty("imagePath", at);
            return r;
        };
    }

    /** The records changed at or after the body's lastQueryTime (all when it is absent). */
    private static List<JsonObject> since(List<JsonObject> all, JsonObject body) {
        String from = str(body, "lastQueryTime");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : all) if (from == null || String.valueOf(str(r, "updateTime")).compareTo(from) >= 0) out.add(r);
        return out;
    }

    /** A page counted from 1 under the body's pageKey, with its rows under rowsKey. */
    private static JsonObject pageFrom1(List<JsonObject> all, JsonObject body, String pageKey, String rowsKey) {
        int size = body.has("pageSize") ? Math.max(body.get("pageSize").getAsInt(), 1) : Math.max(all.size(), 1);
        int page = body.has(pageKey) ? Math.max(body.get(pageKey).getAsInt(), 1) : 1;
        int from = Math.min(all.size(), (page - 1) * size);
        JsonObject r = new JsonObject();
        r.add(rowsKey, array(all.subList(from, Math.min(all.size(), from + size))));
        r.addProperty("pageSize", size);
        r.addProperty(pageKey, page);
        r.addProperty("totalSize", all.size());
        r.addProperty("totalPages", (all.size() + size - 1) / size);
        return r;
    }

    /** Rows of one sync entity as the sync code reads them: the fields, then each row's values as strings. */
    private static JsonObject selectResult(List<JsonObject> rows) {
        List<String> names = new ArrayList<>();
        for (JsonObject r : rows) for (Map.Entry<String, JsonElement> e : r.entrySet()) if (!e.getValue().isJsonNull() && !names.contains(e.getKey())) names.add(e.getKey());
        JsonArray fields = new JsonArray(), rowResults = new JsonArray();
        for (String n : names) {
            JsonObject f = new JsonObject();
            f.addProperty("name", n);
            fields.add(f);
        }
        for (JsonObject r : rows) {
            JsonArray values = new JsonArray();
            // a list or object (e.g. a cashier's rights) goes as its JSON text, the column that keeps it
            for (String n : names) values.add(r.has(n) && r.get(n).isJsonPrimitive() ? new JsonPrimitive(r.get(n).getAsString())
                    : r.has(n) && !r.get(n).isJsonNull() ? new JsonPrimitive(r.get(n).toString()) : null);
            JsonObject row = new JsonObject();
            row.add("values", values);
            rowResults.add(row);
        }
        JsonObject s = new JsonObject();
        s.add("fields", fields);
        s.add("rowResults", rowResults);
        return s;
    }

    /** The tickets (not reversed) whose datetime lies in the body's startDate .. endDate. */
    private static List<JsonObject> ticketsIn(JsonObject body) {
        String from = str(body, "startDate"), to = str(body, "endDate");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : LocalServer.table("ticket").values()) {
            String at = String.valueOf(str(t, "datetime"));
            if ((from == null || at.compareTo(from) >= 0) && (to == null || at.compareTo(to) <= 0) && !"1".equals(str(t, "reversed"))) out.add(t);
        }
        return out;
    }

    /** A cashier summary of the period: the one stored for its startDate, else worked out from its tickets. */
    private static JsonObject cashierSummary(JsonObject body) {
        JsonObject old = LocalServer.table("dailySummary").get(String.valueOf(str(body, "startDate")));
        if (old != null) return old;
        BigDecimal amount = BigDecimal.ZERO, qty = BigDecimal.ZERO, profit = BigDecimal.ZERO, inAmount = BigDecimal.ZERO, outAmount = BigDecimal.ZERO, people = BigDecimal.ZERO;
        int in = 0, out = 0;
        for (JsonObject t : ticketsIn(body)) {
            amount = amount.add(dec(t, "totalAmount"));
            profit = profit.add(dec(t, "totalProfit"));
            if (t.has("sdkTicketItems")) for (JsonElement e : t.getAsJsonArray("sdkTicketItems")) qty = qty.add(dec(e.getAsJsonObject(), "quantity"));
            if ("1".equals(str(t, "spendOutStore"))) {
                out++;
                outAmount = outAmount.add(dec(t, "totalAmount"));
            } else {
                in++;
                inAmount = inAmount.add(dec(t, "totalAmount"));
                people = people.add(dec(t, "peopleNum"));
            }
        }
        JsonObject s = new JsonObject();
        s.add("startDate", body.get("startDate"));
        s.add("endDate", body.get("endDate"));
        s.addProperty("totalAmount", amount);
        s.addProperty("totalQuantity", qty);
        s.addProperty("totalProfit", profit.toPlainString());
        s.addProperty("inStoreTicketCount", in);
        s.addProperty("outStoreTicketCount", out);
        s.addProperty("inStorePeopleCount", people);
        s.addProperty("inStoreSpendTotalAmount", inAmount);
        s.addProperty("spendOutStoreTotalAmount", outAmount);
        s.addProperty("inStoreAverageSpend", in == 0 ? "0" : inAmount.divide(BigDecimal.valueOf(in), 2, RoundingMode.HALF_UP).toPlainString());
        // the same figures as statement groups (getByType): sales, split into in-store and out-of-store
        JsonArray rows = new JsonArray();
        rows.add(staticsRow("In store", in, inAmount));
        rows.add(staticsRow("Out of store", out, outAmount));
        JsonObject sales = new JsonObject();
        sales.addProperty("type", 1);
        sales.addProperty("name", "Sales");
        sales.addProperty("isShowSum", true);
        sales.addProperty("totalAmount", amount);
        sales.addProperty("totalNumber", String.valueOf(in + out));
        sales.add("subTypeStatisticData", rows);
        JsonArray groups = new JsonArray();
        groups.add(sales);
        s.add("staticsData", groups);
        return s;
    }

    private static JsonObject staticsRow(String name, int numbers, BigDecimal amount) {
        JsonObject r = new JsonObject();
        r.addProperty("name", name);
        r.addProperty("numbers", numbers);
        r.addProperty("amount", amount);
        return r;
    }

    private static String ean13(long n) {
        String base = "20" + String.format("%010d", n);
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (base.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return base + (10 - sum % 10) % 10;
    }

    static {
        // account (api.TokenManager) and shared user data
        on(Behaviours::login, "pos/v1/account/login");
        on(Behaviours::refreshToken, "pos/v1/account/refreshToken");
        on(list("brotherUser"), "pos/v1/user/queryAllBrotherUsers");
        on(save("userConfig", null, "configTypeNumber"), "pos/v1/userConfig/save");
        on(list("userConfig", "configTypeNumbers:configTypeNumber"), "pos/v1/userConfig/queryTopLevelUserConfigs");

        // paid services: unpaid unless a test opened the type with LocalServer.setVip
        on(vipStatus(null), "pos/v1/user/queryVipUser");
        on(vipStatus("5100"), "pos/v1/user/queryVipUserForType5100");
        on(Behaviours::vipBind, "pos/v1/user/bindVipTypeTerminalDevice");
        on(delete("vipBinding", "account", "vipType"), "pos/v1/user/unbindVipTypeTerminalDevice");
        onData(list("vipBinding", "account"), "pos/v1/user/queryVipTypeTerminalDeviceBinding",
                "pos/v1/user/queryAllUserVipTypeTerminalDeviceBindings");
        on(body -> {
            JsonObject r = new JsonObject();
            r.addProperty("success", vipActive("5102"));
            return new JsonPrimitive(r.toString());
        }, "official/oversea/isOversea");

        // online payments
        on(Behaviours::pay, "pos/v1/UnifiedPayment/posscanclient", "pos/v1/UnifiedPayment/clientscanpos",
                "pos/v1/QrCodePayment/Generate", "payment/pay", "payment/prePay");
        on(Behaviours::payQuery, "pos/v1/UnifiedPayment/WaitForUserPaying", "pos/v1/QrCodePayment/WaitForUserPaying", "payment/query");
        on(Behaviours::payCancel, "pos/v1/UnifiedPayment/cancel", "payment/cancel");
        // the KPay terminal service (the KPay connection address): the payment of an order (the ticket uid)
        onBare(body -> {
            JsonObject p = findOne("payment", body, "outTradeNo:paymentId");
            int status = p.get("payStatus").getAsInt();
            JsonObject q = new JsonObject();
            q.addProperty("payResult", status);
            q.add("transactionNo", p.get("externalOrderNo"));
            q.add("outTradeNO", p.get("localOrderNo"));
            if (status != PAID) q.addProperty("reason", status == PENDING ? "not paid yet" : "cancelled or refunded");
            return q;
        }, "kpay/query");
        onBare(body -> {
            JsonObject p = findOne("payment", body, "outTradeNo:paymentId");
            p.addProperty("payStatus", CANCELLED);
            return p;
        }, "kpay/cancel");
        on(Behaviours::refund, "pos/v1/UnifiedPayment/refund", "pos/v1/payment/refund", "payment/refund",
                "payment/refundByExternalOrderNo");
        on(body -> {
            JsonObject deposit = findOne("deposit", body, "uid");
            deposit.addProperty("balance", dec(deposit, "balance").subtract(dec(body, "amount")));
            return deposit;
        }, "pcc/down/payment/pay");
        on(get("deposit", "uid"), "pcc/down/payment/detail");
        on(delete("deposit", "uid"), "pcc/down/payment/cancel");
        on(save("depositReturn", null, "uid"), "pcc/down/payment/return/balance");

        // members
        on(body -> {
            JsonObject p = findOne("pointPay", body, "localOrderNo");
            LocalServer.table("pointPay").values().remove(p);
            return p;
        }, "pos/v1/customerPoint/cancelPointPay");
        on(Behaviours::recharge, "auth/pad/customer/recharge");
        on(list("shoppingCard", "customerUid"), "pos/v1/customer/queryShoppingCards");
        on(get("customer", "customerNumber:number", "number"), "pos/v1/customer/queryCustomerByNumber");
        on(get("customer", "customerUid:uid", "uid"), "pos/v1/customer/queryCustomerByUid");
        on(get("personDebtSubject", "number"), "pos/v1/personDebt/querySubject");
        // a repayment takes the amount off what the subject owes
        on(body -> {
            JsonObject subject = findOne("personDebtSubject", body.getAsJsonObject("debtSubject"), "personUid");
            subject.addProperty("amountInArrear", dec(subject, "amountInArrear").subtract(dec(body, "amount")));
            return subject;
        }, "pos/v1/personDebt/repay");
        // a member's attached data: each list holds the stored records of that entity with the member's customerUid
        on(body -> {
            findOne("customer", body, "customerUid:uid");
            JsonObject info = new JsonObject();
            String[][] parts = {{"passProducts", "customerPassProduct"}, {"sdkShoppingCards", "shoppingCard"},
                    {"customerCoupons", "customerCoupon"}, {"customerPets", "customerPet"}, {"customerBabies", "customerBaby"},
                    {"privilegeCards", "privilegeCard"}, {"customerTagMappings", "customerTagMapping"}};
            for (String[] p : parts) {
                if (!p[1].equals("customerPassProduct") || !"false".equals(str(body, "withPassProducts"))) {
                    info.add(p[0], array(select(p[1], body, "customerUid")));
                }
            }
            return info;
        }, "pos/v1/customer/queryCustomerAttachedInfo");
        // the member's latest ticket between beginDateTime and endDateTime (a bare end date counts to its end)
        on(body -> {
            String from = str(body, "beginDateTime"), to = str(body, "endDateTime");
            if (to != null && to.length() == 10) to += " 23:59:59";
            JsonObject latest = null;
            for (JsonObject t : select("ticket", body, "customerUid")) {
                String at = String.valueOf(str(t, "datetime"));
                if ((from == null || at.compareTo(from) >= 0) && (to == null || at.compareTo(to) <= 0)
                        && (latest == null || at.compareTo(str(latest, "datetime")) > 0)) latest = t;
            }
            return latest;
        }, "pos/v1/ticket/queryCustomerHistoryTicket");
        on(list("promotionUse", "customerUid"), "pos/v1/promotion/queryCustomerUsePromotionTimes");
        // a limited pass product may be used while its uses since the count start stay under usageLimitTimes
        on(body -> {
            JsonArray out = new JsonArray();
            for (JsonElement uid : body.getAsJsonArray("customerPassProductUids")) {
                JsonObject q = new JsonObject();
                q.add("uid", uid);
                q.add("customerUid", body.get("customerUid"));
                JsonObject p = findOne("customerPassProduct", q, "uid", "customerUid");
                int used = p.has("useTimesFromCountStartTime") ? p.get("useTimesFromCountStartTime").getAsInt() : 0;
                JsonObject v = new JsonObject();
                v.add("customerPassproductUid", uid);
                v.addProperty("canUse", !p.has("usageLimitTimes") || used < p.get("usageLimitTimes").getAsInt() ? 1 : 0);
                v.add("countStartTime", p.get("countStartTime"));
                v.addProperty("useTimesFromCountStartTime", used);
                out.add(v);
            }
            return out;
        }, "pos/v1/customerPassProduct/validate");

        // cashier handover and daily summaries
        on(save("handover", null, "uid"), "auth/pad/cashier/handover");
        // a cloud printer's job (its sn and command text) is kept as the cloud print service queues it
        on(save("cloudPrintJob", null, "jobId"), "pos/v1/cloudPrinter/print");
        on(save("dailySummary", "data", "startDate"), "auth/mobile/shop/dailycashiersummaries/add");
        on(Routes::cashierSummary, "auth/mobile/shop/dailycashiersummaries/get", "auth/mobile/shop/dailycashiersummaries/getByType");
        on(body -> {
            JsonObject s = cashierSummary(body).deepCopy();
            for (String k : new String[]{"number", "cashierUid"}) if (body.has(k)) s.add(k, body.get(k));
            s.addProperty("dailySummaryTime", now(0));
            return upsert("dailySummary", s, "startDate");
        }, "auth/mobile/shop/dailycashiersummaries/getAndAdd");

        // hang orders and tables
        on(save("hangOrder", "hangOrderTemp", "uid"), "pos/v1/hangOrder/saveHangOrder");
        on(page("hangOrder"), "pos/v1/hangOrder/queryHangorderTempFullInfoPage");
        on(list("hangOrder", "groupUid"), "pos/v1/hangOrder/queryHangOrderTempByGroupUid");
        on(delete("hangOrder", "hangOrderUid:uid"), "pos/v1/hangOrder/delHangOrderTempByUid");
        on(update("hangOrder", keys("hangOrderUid:uid"), "payMethodCode", "payAmount", "customerUid", "payTime"),
                "pos/v1/hangOrder/completePay");
        on(save("clearTable", "clearTableItems", "uid"), "pos/v1/hangOrder/clearTable");
        on(save("hangOrderSplit", null, "uid"), "pos/v1/hangOrder/splitHangOrder");
        on(save("hangOrderItem", "items", "uId"), "pos/v1/hangOrder/saveHangOrderItems");
        on(save("joinTable", "operateInfo", "uid"), "pos/v1/hangOrder/joinOccupiedTable");
        on(update("hangOrder", keys("hangOrderUid:uid"), "tableNo"), "pos/v1/hangOrder/updateHangOrderTableNo");
        // a web order cancelled by the store (state 3); a completed one can't be
        on(body -> {
            JsonObject order = LocalServer.table("webOrder").get(str(body, "orderNo"));
            if (order == null) throw new Refused(404, "no order " + str(body, "orderNo"));
            if (order.get("state").getAsInt() == 4) throw new Refused(409, "order " + str(body, "orderNo") + " is complete");
            order.addProperty("state", 3);
            JsonObject r = new JsonObject();
            r.addProperty("state", 3);
            return r;
        }, "orderService/orderCancel");
        on(save("stockOccupationDetail", "details", "id"), "pos/v1/stockOccupation/uploadDetails");
        on(save("selfServiceOrder", null, "orderNo"), "pos/v1/selfServiceOrder/updateSelfServiceOrderStatus");

        // coupons
        on(save("coupon", null, "code"), "auth/promotioncouponcode/add");
        on(get("coupon", "code"), "auth/promotioncoupon/queryPromotionCouponCode",
                "pos/v1/promotionCoupon/queryCustomerCouponByCode");
        // a coupon's codes from startCode to endCode (compared as numbers are: length first); state 0 = not used up
        on(body -> {
            java.util.Comparator<String> byNumber = java.util.Comparator.comparingInt(String::length).thenComparing(x -> x);
            String from = str(body, "startCode"), to = str(body, "endCode");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : select("coupon", body, "promotionCouponUid")) {
                String code = String.valueOf(str(c, "code"));
                boolean usedUp = dec(c, "used").compareTo(c.has("count") ? dec(c, "count") : BigDecimal.ONE) >= 0;
                if ((from == null || byNumber.compare(code, from) >= 0) && (to == null || byNumber.compare(code, to) <= 0)
                        && !("0".equals(str(body, "promotionCodeState")) && usedUp)) out.add(c);
            }
            return array(out);
        }, "auth/promotioncoupon/batchQueryPromotionCouponCode");
        // alliance coupons a distribution shows on the customer display; codes are drawn while the commission lasts
        onData(list("allianceCoupon", "distributeUid"), "pos/v1/alliance/queryDistributeCoupons");
        onData(body -> {
            JsonObject c = findOne("allianceCoupon", body, "commissionUid");
            BigDecimal created = c.has("commissionCreatedQuantity") ? dec(c, "commissionCreatedQuantity") : BigDecimal.ZERO;
            BigDecimal codeNum = body.has("codeNum") ? dec(body, "codeNum") : BigDecimal.ONE;
            if (!"1".equals(str(c, "enable")) || created.add(codeNum).compareTo(dec(c, "commissionQuantity")) > 0) {
                throw new Refused(400, "no codes left for this coupon");
            }
            JsonArray codes = new JsonArray();
            for (int i = 1; i <= codeNum.intValue(); i++) {
                codes.add(str(c, "commissionUid") + String.format("%06d", created.intValue() + i));
            }
            c.addProperty("commissionCreatedQuantity", created.add(codeNum));
            JsonObject out = new JsonObject();
            out.add("promotionCouponCodeList", codes);
            return out;
        }, "pos/v1/alliance/generateCouponCodes");
        on(coupon(0), "ThirdCoupon/findCoupon");
        on(coupon(1), "ThirdCoupon/useCoupon", "thirdPospalCouponV2/commonUseCoupon");
        on(coupon(-1), "ThirdCoupon/cancelCoupon", "thirdPospalCouponV2/commonCancelCoupon");
        on(body -> new JsonPrimitive(str(findOne("coupon", body, "code"), "sourceType")), "ThirdCoupon/getCouponSourceType");
        on(get("coupon", "code"), "ThirdCoupon/getCouponSourceTypeV2", "thirdPospalCouponV2/getCouponOriginType");
        on(body -> {
            JsonObject c = LocalServer.table("coupon").get(str(body, "sn"));
            int count = c != null && c.has("count") ? c.get("count").getAsInt() : 1;
            return new JsonPrimitive(c != null && (c.has("used") ? c.get("used").getAsInt() : 0) < count);
        }, "couponUniversal/valid");

        // the message centre: customers due a reminder on a date, pages counted from 1
        on(body -> {
            java.util.List<JsonObject> all = select("remindItem", body, "queryDate:remindDate");
            int size = body.has("pageSize") ? Math.max(body.get("pageSize").getAsInt(), 1) : Math.max(all.size(), 1);
            int from = Math.min(all.size(), Math.max(body.has("pageIndex") ? body.get("pageIndex").getAsInt() - 1 : 0, 0) * size);
            JsonObject page = new JsonObject();
            page.add("remindItems", array(all.subList(from, Math.min(all.size(), from + size))));
            page.addProperty("pageSize", size);
            return page;
        }, "pos/v1/productReminder/queryNeedRemindItems");

        // server tickets and their refunds
        on(Behaviours::ticketUpload, "pos/v1/ticket/upload");
        on(save("clientOperateLog", "clientOperateLogs", "uid"), "pos/v1/clientOperateLog/add");
        on(get("ticket", "sn", "uid", "ticketUid:uid"), "pos/v1/ticket/queryTicketDetails");
        on(list("ticket", "groupUid"), "pos/v1/ticket/queryTicketsByGroupUid");
        on(update("ticket", keys("ticketUid:uid", "uid"), "remark"), "pos/v1/ticket/updateAffiliateInfo");
        on(body -> {
            JsonObject t = findOne("ticket", body, "ticketUid:uid");
            t.addProperty("gratuity", dec(t, "gratuity").add(dec(body, "gratuity")));
            return t;
        }, "pos/v1/ticket/addGratuity");
        on(page("ticket", "keyword~sn"), "ticketQuery/search");
        on(ticket("partRefund", false), "orderService/ticketRefund/partRefund");
        on(ticket("refundAll", false), "orderService/ticketRefund/refundAll");
        on(ticket("reverse", false), "orderService/ticketRefund/reverse");
        on(ticket("partRefund", true), "orderService/ticketRefund/v2/partRefund/valid");
        on(ticket("refundAll", true), "orderService/ticketRefund/v2/refund/valid");
        on(ticket("reverse", true), "orderService/ticketRefund/v2/reverse/valid");
        on(save("orderRefund", null, "uid"), "orderService/refundGoodsForPos", "orderService/orderRefund");

        // products
        on(save("product", "sdkProducts", "uid"), "auth/pad/products/insertorupdate");
        on(list("product", "productUids:uid"), "pos/v1/product/queryByUids");
        on(list("productStock", "productUids:productUid"), "pos/v1/productStock/queryByProductUids");
        // stocks in id order after lastId, pageSize at most
        on(body -> {
            long lastId = body.has("lastId") ? body.get("lastId").getAsLong() : 0;
            java.util.List<JsonObject> after = new java.util.ArrayList<>();
            for (JsonObject s : select("productStock", body)) {
                if (s.has("id") && s.get("id").getAsLong() > lastId) after.add(s);
            }
            after.sort(java.util.Comparator.comparingLong(s -> s.get("id").getAsLong()));
            int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : after.size();
            return array(after.subList(0, Math.min(size, after.size())));
        }, "pos/v1/productStock/queryStocksAfterId");
        on(body -> {
            JsonArray results = new JsonArray();
            for (JsonElement t : body.has("tables") ? body.getAsJsonArray("tables") : new JsonArray()) {
                for (String entity : new ArrayList<>(LocalServer.store.keySet())) {
                    if (!entity.equalsIgnoreCase(t.getAsString())) continue;
                    JsonObject r = new JsonObject();
                    r.addProperty("entityName", "Sync" + Character.toUpperCase(entity.charAt(0)) + entity.substring(1));
                    r.add("result", selectResult(select(entity, body, "product".equals(entity) ? "productUids:uid" : "productUids:productUid")));
                    results.add(r);
                }
            }
            JsonObject data = new JsonObject();
            data.add("syncDefinitionItemExecuteResults", results);
            return data;
        }, "pos/v1/productSync/queryByProductUids", "pos/v1/sync/queryByTables");
        // an image match (the image auto-match): the image the server stores for the barcode (imageLibrary, by barcode:
        // its path) becomes the cover of that barcode's product, which the next product image sync brings; answers the products
        on(body -> {
            JsonObject stored = LocalServer.table("imageLibrary").get(String.valueOf(str(body, "barcode")));
            if (stored != null) {
                JsonObject img = new JsonObject();
                img.add("barcode", stored.get("barcode"));
                img.add("path", stored.get("path"));
                img.addProperty("isCover", 1);
                for (JsonObject p : select("product", body, "barcode")) img.add("productUid", p.get("uid"));
                upsert("productImage", img, "uid");
            }
            return array(select("product", body, "barcode", "keyword~name"));
        }, "pos/v1/product/SearchByInit");
        on(body -> {
            JsonObject p = findOne("product", body, "barcode");
            JsonObject g = new JsonObject();
            g.add("barcode", p.get("barcode"));
            g.add("productName", p.get("name"));
            g.add("sellPrice", p.get("sellPrice"));
            return g;
        }, "auth/pad/productguess/get");
        on(body -> {
            Set<String> used = new HashSet<>(LocalServer.table("barcode").keySet());
            for (JsonObject p : LocalServer.table("product").values()) used.add(str(p, "barcode"));
            long n = used.size();
            String code;
            do code = ean13(++n); while (used.contains(code));
            JsonObject b = new JsonObject();
            b.addProperty("barcode", code);
            upsert("barcode", b, "barcode");
            return new JsonPrimitive(code);
        }, "pos/v1/BarcodeGenerate/generateBarcode");
        on(save("productUnit", "list", "uid"), "pos/v1/product/saveProductUnits");
        on(save("productCommonAttribute", "attributeAndMappingList", "uid"), "pos/v1/product/saveProductAttributeAndMapping");
        on(list("stockFlow", "stockFlowUids:uid"), "auth/stockflow/queryStockFlowsByUids");

        // product images: uploads (multipart) and their records
        on(imageUpload("uploadImages"), "pos/v1/image/uploadimage");
        on(imageUpload("uploadImage"), "pos/v1/image/sendproductimage");
        on(update("productImage", keys("productImageUid:uid"), "isCover"), "pos/v1/image/updateProductImage");
        on(save("productImage", "productImages", "uid"), "pos/v1/image/UpdateProductImages");
        on(save("productSpuImage", "productSPUImages", "uid"), "pos/v1/image/UpdateProductSpuImages");
        on(delete("productImage", "uids:uid"), "pos/v1/image/DeleteProductImages");
        on(delete("productSpuImage", "uids:uid"), "pos/v1/image/DeleteProductSpuImages");

        // case products (rules caseProductItem: caseProductUid holds caseItemProductQuantity of caseItemProductUid)
        on(once("unPackUid", body -> {
            JsonObject q = body.deepCopy();
            if ("0".equals(str(q, "caseProductItemRuleUId"))) q.remove("caseProductItemRuleUId");
            List<JsonObject> rules = select("caseProductItem", q, "caseProductItemRuleUId:uid", "caseItemProductUid");
            if (rules.isEmpty()) throw new Refused(5014, "no case rule for the product");
            BigDecimal per = dec(rules.get(0), "caseItemProductQuantity");
            BigDecimal need = dec(body, "atLeastNeedCaseItemProductStock").subtract(dec(product(str(rules.get(0), "caseItemProductUid")), "stock"));
            BigDecimal n = per.signum() <= 0 ? BigDecimal.ONE : need.divide(per, 0, RoundingMode.CEILING).max(BigDecimal.ONE);
            return unpack(rules.subList(0, 1), n);
        }), "pos/v1/product/unPackByNeedStock");
        on(once("packUid", body -> unpack(caseRules(str(body, "packToCaseProductUid")), dec(body, "packToCaseProductQuantity").negate())),
                "pos/v1/product/packProduct");
        on(once("unpackDto.unPackUid", body -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : body.getAsJsonObject("unpackDto").getAsJsonArray("toUnpackItems")) {
                JsonObject item = e.getAsJsonObject();
                out.addAll(unpack(caseRules(str(item, "packToCaseProductUid")), dec(item, "packToCaseProductQuantity")));
            }
            return out;
        }), "pos/v1/product/unpackManually");
        // producing packs the product's materials (its case rules) into it
        on(body -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("produceItems")) {
                JsonObject item = e.getAsJsonObject();
                out.addAll(once("uid", i -> {
                    List<JsonObject> rules = caseRules(str(i, "productUid"));
                    if (!rules.isEmpty()) return unpack(rules, dec(i, "quantity").negate());
                    JsonObject p = product(str(i, "productUid"));
                    p.addProperty("stock", dec(p, "stock").add(dec(i, "quantity")));
                    JsonArray one = new JsonArray();
                    one.add(stockEntry(p));
                    return one;
                }).answer(item).getAsJsonArray());
                upsert("produceItem", item.deepCopy(), "uid");
            }
            return out;
        }, "pos/v1/product/produce");

        // AI study images of the store and its AI setting (user config 20001)
        on(body -> LocalServer.table("userConfig").get("20001"), "pos/v1/Product/LoadStoreAiConfig");
        on(body -> {
            JsonObject img = body.deepCopy();
            JsonObject account = LocalServer.table("account").get(String.valueOf(str(body, "account")));
            img.addProperty("collectUserId", account != null ? str(account, "userId") : str(body, "account"));
            img.addProperty("isDelete", 0);
            img.addProperty("updateTime", now(0));
            return upsert("aiImage", img, "imageId");
        }, "pos/v1/Product/AiImageUpload");
        on(body -> {
            JsonObject img = findOne("aiImage", body, "imageId");
            img.addProperty("isDelete", 1);
            img.addProperty("updateTime", now(0));
            return img;
        }, "pos/v1/Product/DelStoreAiImage");
        on(body -> {
            JsonObject page = pageFrom1(since(select("aiImage", body, "account"), body), body, "pageIndex", "rows");
            page.add("pageNumber", page.get("pageIndex"));
            return page;
        }, "pos/v1/Product/LoadAiImages");

        // the store's AI devices (by deviceId): the name each is given, the study pictures each model of it has
        // learned (recordStudyCount, by model record "folder_modelType"), the base device a record put in names
        on(body -> {
            JsonObject d = LocalServer.table("aiDevice").get(String.valueOf(str(body, "deviceId")));
            if (d == null) throw new Refused(404, "no device " + str(body, "deviceId"));
            return d;
        }, "pos/v1/ai/getDeviceInfo");
        on(body -> {
            JsonObject d = aiDevice(body);
            d.add("deviceName", body.get("deviceName"));
            return d;
        }, "pos/v1/ai/updateDeviceName");
        on(body -> {
            String recordId = String.valueOf(str(body, "recordId"));
            JsonObject c = new JsonObject();
            c.add("deviceId", aiDevice(body).get("deviceId"));
            String modelType = recordId.substring(recordId.lastIndexOf('_') + 1);
            c.addProperty("modelType", modelType.matches("\\d{1,9}") ? Integer.parseInt(modelType) : 0);
            c.add("pictureCount", body.get("pictureCount"));
            LocalServer.table("aiStudyCount").put(str(body, "deviceId") + "/" + recordId, c);
            return c;
        }, "pos/v1/ai/recordStudyCount");
        on(body -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : LocalServer.table("aiDevice").values()) {
                JsonObject r = d.deepCopy();
                JsonArray counts = new JsonArray();
                for (JsonObject c : LocalServer.table("aiStudyCount").values()) {
                    if (String.valueOf(str(c, "deviceId")).equals(str(d, "deviceId"))) counts.add(c);
                }
                r.add("pictureCounts", counts);
                out.add(r);
            }
            return out;
        }, "pos/v1/ai/getDeviceList");

        // faces: a customer's feature (multipart with its photo), pages of features, the guiders' faces
        on(body -> {
            JsonObject f = new JsonObject();
            for (String k : new String[]{"customerUid", "faceLibVersion", "thirdPartyType", "imageFile"}) f.add(k, body.get(k));
            f.add("feature", body.get("faceFeature"));
            f.addProperty("updateTime", now(0));
            return new JsonPrimitive(str(upsert("customerFace", f, "customerUid"), "customerUid"));
        }, "zdwlapi/customerFace/saveFeature");
        on(body -> pageFrom1(since(select("customerFace", body, "faceLibVersion", "thirdPartyType"), body), body, "curPage", "result"),
                "zdwlapi/customerFace/pageQueryCustomerFaceInfo");
        on(body -> {
            JsonObject r = new JsonObject();
            r.add("faces", array(since(select("guiderFace", body, "faceLibVersion"), body)));
            return r;
        }, "pos/v1_02/crmapi/QueryGuiderFaceInfo");

        // sales of each product in the tickets of a period (reversed tickets left out)
        on(body -> {
            Map<String, JsonObject> byProduct = new LinkedHashMap<>();
            for (JsonObject t : ticketsIn(body)) {
                if (!t.has("sdkTicketItems")) continue;
                for (JsonElement e : t.getAsJsonArray("sdkTicketItems")) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject p = item.has("sdkProduct") ? item.getAsJsonObject("sdkProduct") : new JsonObject();
                    JsonObject s = byProduct.computeIfAbsent(String.valueOf(str(p, "uid")), k -> {
                        JsonObject n = new JsonObject();
                        n.add("productCategoryUid", p.get("categoryUid"));
                        return n;
                    });
                    s.addProperty("quantity", dec(s, "quantity").add(dec(item, "quantity")));
                    s.addProperty("totalAmount", dec(s, "totalAmount").add(dec(item, "totalAmount")));
                }
            }
            return array(new ArrayList<>(byProduct.values()));
        }, "auth/mobile/shop/product/sale/summary/get");
        on(update("product", keys("productUid:uid", "uid"), "status", "enable", "sellPrice"), "pos/v1/product/updateStatus");
        on(body -> {
            JsonArray changed = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject product = findOne("product", item, "uid");
                product.add("sellPrice", item.get("sellPrice"));
                changed.add(product);
            }
            return changed;
        }, "pos/v1/product/updateProductSellPrice");

        on(pageFromOne("discountTask"), "pos/v1/discountcode/queryTaskPage");
        on(pageFromOne("discountTaskProduct", "taskUid"), "pos/v1/discountcode/queryTaskProductPage");
        on(update("discountTask", keys("taskUid:uid", "uid"), "printState"), "pos/v1/discountcode/updatePrintState");

        // host/extension terminals on the LAN
        on(body -> {
            for (JsonObject h : LocalServer.table("host").values()) {
                boolean replace = body.has("isReplace") && body.get("isReplace").getAsBoolean();
                if (!h.get("deviceUid").equals(body.get("deviceUid")) && !replace) throw new Refused(10001, "another device is the host");
            }
            LocalServer.table("host").clear();
            return upsert("host", body.deepCopy(), "deviceUid");
        }, "pos/v1/HostExtension/RegisterHost");
        on(body -> {
            JsonObject r = new JsonObject();
            JsonArray hosts = new JsonArray();
            for (JsonObject h : LocalServer.table("host").values()) {
                JsonObject route = hostRoute(h);
                // a registered host is up unless its record says otherwise
                route.addProperty("online", !h.has("online") || h.get("online").getAsBoolean());
                hosts.add(route);
            }
            r.add("hosts", hosts);
            return r;
        }, "pos/v1/HostExtension/GetHost2");
        on(body -> {
            for (JsonObject h : LocalServer.table("host").values()) {
                upsert("extension", body.deepCopy(), "deviceUid");
                return hostRoute(h);
            }
            throw new Refused(1033, "no host registered");
        }, "pos/v1/HostExtension/RegisterExtension");

        // web (takeout) orders: their state steps and details
        on(orderState(1), "pos/v1_02/order/NewOrderReceived");
        on(orderState(2), "orderService/orderReceived");
        on(orderState(2), "orderService/orderShipping");
        on(orderState(4), "orderService/orderComplete");
        // a web order as the order service describes it: the order, under productOrder
        on(body -> {
            JsonObject r = new JsonObject();
            r.add("productOrder", webOrder(body));
            return r;
        }, "orderService/queryProductOrderInfoForClient");
        on(body -> webOrderStep(body, "pickedUp", 1), "orderService/orderPickedUp");
        on(body -> webOrderStep(body, "mealCompleteStatus", 1), "orderService/orderMealComplete");
        on(body -> webOrderStep(body, "isPickUpNotice", 1), "orderService/sendTakeFoodNotice");
        on(save("kdsPush", null, "uid"), "orderService/sendToKds");
        on(body -> {
            JsonObject r = new JsonObject();
            r.addProperty("mealCompleted", webOrder(body).has("mealCompleteStatus") && webOrder(body).get("mealCompleteStatus").getAsInt() == 1);
            return r;
        }, "orderService/queryMealCompleteInfo");
        // the customer's refund request (refund status 11): agreeing refunds and cancels the order (12), rejecting keeps it (13)
        on(body -> refundDecision(body, true), "orderService/agreeRefund");
        on(body -> refundDecision(body, false), "orderService/rejectRefund");
        // a platform's delivery downgrade: action 0 cancels the order, else the store delivers it
        on(body -> {
            JsonObject order = webOrder(body);
            if (order.has("downgradeHandled")) throw new Refused(-1, "降级单已审核");
            if (body.get("action").getAsInt() == 0) order.addProperty("state", 3);
            order.addProperty("downgradeAction", body.get("action").getAsInt());
            return webOrderStep(body, "downgradeHandled", 1);
        }, "orderService/handleDeliveryDowngrade");

        // logistics orders: created for a web order, tracked by their distribution entries, cancelled with a reason
        on(body -> {
            for (JsonObject lo : LocalServer.table("logisticsOrder").values()) {
                if (str(lo, "webOrderNo").equals(str(body, "webOrderNo")) && lo.get("status").getAsInt() != -1) {
                    throw new Refused(409, "网单存在配送单，不能重复下发配送单。");
                }
            }
            JsonObject lo = new JsonObject();
            lo.add("uid", body.get("logisticsOrderUid"));
            lo.add("webOrderNo", body.get("webOrderNo"));
            lo.add("logisticsPlatform", body.get("platForm"));
            lo.addProperty("logisticsPlatformKey", "LO" + str(body, "logisticsOrderUid"));
            for (String k : new String[]{"cargoType", "cargoNum", "cargoWeight"}) lo.add(k, body.get(k));
            lo.addProperty("status", 1);
            lo.add("distributionInfos", new JsonArray());
            distribution(lo, 1);
            return upsert("logisticsOrder", lo, "uid");
        }, "pos/v1/logisticsOrder/addByProductOrder");
        on(get("logisticsOrder", "logisticsOrderUid:uid"), "pos/v1/logisticsOrder/queryByUid");
        on(body -> {
            JsonObject lo = findOne("logisticsOrder", body, "logisticsOrderUid:uid");
            return lo.has("riderPosition") ? lo.get("riderPosition") : null;
        }, "pos/v1/logisticsOrder/queryRiderPosition");
        on(body -> {
            JsonObject r = new JsonObject();
            r.add("cargoTypes", array(select("cargoType", body, "platForm")));
            return r;
        }, "pos/v1/logisticsOrder/queryCargoTypes");
        on(body -> array(select("deliverCancelReason", body, "platForm")), "pos/v1/logisticsOrder/queryCancelReasons");
        on(body -> {
            JsonObject lo = findOne("logisticsOrder", body, "logisticsOrderUid:uid");
            int status = lo.get("status").getAsInt();
            if (status == 10 || status == 100) throw new Refused(409, "the rider has the goods");
            lo.addProperty("status", -1);
            lo.add("cancelReason", body.get("reason"));
            distribution(lo, -1);
            return lo;
        }, "pos/v1/logisticsOrder/cancel");
        // a coupon payment of an order taken back; a second time it is no longer there
        on(body -> {
            JsonObject r = new JsonObject();
            if (LocalServer.table("couponPayCancel").containsKey(str(body, "orderNo"))) throw new Refused(409, "coupon payment of " + str(body, "orderNo") + " already cancelled");
            r.addProperty("status", "success");
            JsonObject rec = body.deepCopy();
            rec.addProperty("uid", str(body, "orderNo"));
            upsert("couponPayCancel", rec, "uid");
            JsonArray a = new JsonArray();
            a.add(r);
            return a;
        }, "pos/v1/couponPay/cancelOrder");

        // WanYou card system: refund/reversal records sent back to it
        on(save("wanYouReverse", null, "orderId"), "wanyou/order/reverse");

        // Taiwan e-invoice gateway (XML), pointed here by its own setting
        routes.put("einvoice", new Route(null, false, true));
    }
}
