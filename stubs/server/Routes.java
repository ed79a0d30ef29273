// Stand-in for the app's cloud server: the paths the app calls, each mapped onto a generic behaviour.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

import static server.Behaviours.*;

final class Routes {

    static final class Route {
        final Behaviour behaviour;
        final boolean dataKey, xml;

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
            if (state == -1) throw new Refused(409, "order " + orderNo + " was cancelled");
            JsonObject r = new JsonObject();
            r.addProperty("isDirty", state == 4 && next == 4 ? 1 : 0);
            if (state < next) {
                order.addProperty("state", next);
                if (next == 4) {
                    JsonObject record = new JsonObject();
                    record.addProperty("deviceNumber", str(body, "deviceNumber"));
                    record.addProperty("completedAt", now(0));
                    order.add("orderCompleteRecord", record);
                }
            } else if (order.has("orderCompleteRecord")) {
                r.add("orderCompleteRecord", order.get("orderCompleteRecord"));
            }
            r.addProperty("state", order.get("state").getAsInt());
            return r;
        };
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
        on(Behaviours::refund, "pos/v1/UnifiedPayment/refund", "pos/v1/payment/refund", "payment/refund",
                "payment/refundByExternalOrderNo");
        on(save("deposit", null, "uid"), "pcc/down/payment/pay");
        on(get("deposit", "uid"), "pcc/down/payment/detail");
        on(delete("deposit", "uid"), "pcc/down/payment/cancel");
        on(save("depositReturn", null, "uid"), "pcc/down/payment/return/balance");

        // members
        on(Behaviours::recharge, "auth/pad/customer/recharge");
        on(get("customer", "customerNumber:number", "number"), "pos/v1/customer/queryCustomerByNumber");
        on(get("customer", "customerUid:uid", "uid"), "pos/v1/customer/queryCustomerByUid");

        // cashier handover and daily summaries
        on(save("handover", null, "uid"), "auth/pad/cashier/handover");
        on(save("dailySummary", "data", "startDate"), "auth/mobile/shop/dailycashiersummaries/add");
        on(get("dailySummary", "startDate", "endDate"), "auth/mobile/shop/dailycashiersummaries/get",
                "auth/mobile/shop/dailycashiersummaries/getByType", "auth/mobile/shop/dailycashiersummaries/getAndAdd");

        // hang orders and tables
        on(save("hangOrder", "hangOrderTemp", "uid"), "pos/v1/hangOrder/saveHangOrder");
        on(page("hangOrder"), "pos/v1/hangOrder/queryHangorderTempFullInfoPage");
        on(list("hangOrder", "groupUid"), "pos/v1/hangOrder/queryHangOrderTempByGroupUid");
        on(delete("hangOrder", "hangOrderUid:uid"), "pos/v1/hangOrder/delHangOrderTempByUid");
        on(update("hangOrder", keys("hangOrderUid:uid"), "payMethodCode", "payAmount", "customerUid", "payTime"),
                "pos/v1/hangOrder/completePay");
        on(save("clearTable", "clearTableItems", "uid"), "pos/v1/hangOrder/clearTable");
        on(save("hangOrderSplit", null, "uid"), "pos/v1/hangOrder/splitHangOrder");
        on(save("joinTable", "operateInfo", "uid"), "pos/v1/hangOrder/joinOccupiedTable");
        on(save("selfServiceOrder", null, "orderNo"), "pos/v1/selfServiceOrder/updateSelfServiceOrderStatus");

        // coupons
        on(save("coupon", null, "code"), "auth/promotioncouponcode/add");
        on(get("coupon", "code"), "auth/promotioncoupon/queryPromotionCouponCode",
                "pos/v1/promotionCoupon/queryCustomerCouponByCode");
        on(list("coupon", "promotionCouponUid"), "auth/promotioncoupon/batchQueryPromotionCouponCode");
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
        on(get("ticket", "sn", "uid", "ticketUid:uid"), "pos/v1/ticket/queryTicketDetails");
        on(list("ticket", "groupUid"), "pos/v1/ticket/queryTicketsByGroupUid");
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
        on(list("product", "productUids:uid"), "pos/v1/productSync/queryByProductUids");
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
        on(update("product", keys("productUid:uid", "uid"), "status", "enable", "sellPrice"),
                "pos/v1/product/updateStatus", "pos/v1/product/updateProductSellPrice");

        on(page("discountTask"), "pos/v1/discountcode/queryTaskPage");
        on(page("discountTaskProduct", "taskUid"), "pos/v1/discountcode/queryTaskProductPage");
        on(save("logisticsOrder", null, "logisticsOrderUid"), "pos/v1/logisticsOrder/addByProductOrder");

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
            for (JsonObject h : LocalServer.table("host").values()) hosts.add(hostRoute(h));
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
        on(orderState(1), "pos/v1_02/order/NewOrderReceived", "orderService/orderReceived");
        on(orderState(2), "orderService/orderShipping");
        on(orderState(4), "orderService/orderComplete");
        on(get("webOrder", "orderNo"), "orderService/queryProductOrderInfoForClient");

        // Taiwan e-invoice gateway (XML), pointed here by its own setting
        routes.put("einvoice", new Route(null, false, true));
    }
}
