package app.belrero;

import app.db.DbHelper;
import api.ApiConfig;
import api.ApiRequest;
import app.db.TakeoutOrderDao;
import app.db.TicketDao;
import app.db.TicketItemTable;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketPayment;
import java.util.HashMap;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.web_order.Productorder;
import cn.valririo.www.hardware.printer.oject.ReceiptLabelJobAgent;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import app.db.HangOrderItemDao;
import app.db.ProductDao2;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob2;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.SourceCategoryUtil;
import cn.valririo.www.vo.SdkTakeoutOrderExt;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import config.AppConfig2;
import app.takeout.WebOrderReceiptPrinter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import api.ApiRequestHelper;
import callback.ApiCallback;

/** Orders of the store's own channels (ZIYING_…: its own takeaway and reservations), which the store hangs and bills itself. */
public class HangOrderHelper {

    private static final String OWN_SOURCE_PREFIX = "ZIYING_";

    /** True for a ticket that came from a web order (any order source; till sales have none). */
    public static boolean isWebOrderSource(String orderSource) {
        return orderSource != null && !orderSource.isEmpty();
    }

    /** Web orders go to the kitchen display when a KDS mode is set. */
    public static boolean isKdsEnabled() {
        return cn.valririo.www.app.AppConfig.kdsMode != 0;
    }

    /** True for an order source of the store's own channels. */
    public static boolean isHangOrder(String orderSource) {
        return orderSource != null && orderSource.startsWith(OWN_SOURCE_PREFIX);
    }

    /**
     * The source a web order is kept and printed under: the platform behind it (its sub-order
     * source) when it came in through another channel, else the store's own channel.
     */
    public static String resolveOrderSource(String subOrderSource, int platType, int businessType) {
        return subOrderSource == null || subOrderSource.trim().isEmpty() ? "ZIYING" : subOrderSource;
    }

    /** The number a web order is called and served by: its day sequence, after its source when it has one (e.g. "MEITUAN_WAIMAI#12"). */
    public static String buildNumberName(String allOrderSource, String daySeq) {
        if (daySeq == null || daySeq.isEmpty()) {
            return "";
        }
        return allOrderSource == null || allOrderSource.isEmpty() ? daySeq : allOrderSource + "#" + daySeq;
    }

    /** True for a web order the store has subscribed to keep as a hang receipt. */
    public static boolean isHangOrder(ProductOrderAndItems order) {
        return order.getSubscribeHangReceipt() == 1;
    }

    /** Keeps the web order as a hang receipt (one per order number: hanging again replaces it). */
    public static void hangOrder(ProductOrderAndItems order) {
        HangReceipt hangReceipt = findHangReceipt(order.getOrderNo());
        if (hangReceipt == null) {
            hangReceipt = new HangReceipt();
            long uid = NumberUtil2.generateUid();
            hangReceipt.setUid(uid);
            hangReceipt.setSameId(uid);
            hangReceipt.setWebOrderNo(order.getOrderNo());
        }
        List<Product> products = getProducts(order);
        for (Product product : products) {
            product.setHangReceiptUid(hangReceipt.getUid());
        }
        hangReceipt.setMarkNO(buildNumberName(order.getAllOrderSource(), order.getDaySeq()));
        hangReceipt.setCnt(1);
        hangReceipt.setStatus(order.getState() == null ? 0 : order.getState());
        hangReceipt.setRemark(order.getComment());
        hangReceipt.setDatetime(order.getDatetime() == null ? DateUtil.getDateTimeStr() : DateUtil.formatDateTime(order.getDatetime()));
        hangReceipt.setAmount(order.getTotalAmount());
        hangReceipt.setProducts(products);
        HangOrderItemDao.getInstance().deleteByReceipt(hangReceipt);
        for (Product product : products) {
            HangOrderItemDao.getInstance().insertItem(product);
        }
        DbHelper.getInstance().saveWithAmount(hangReceipt, order.getTotalAmount());
    }

    /** Brings the hang receipt of a hung web order up to the order as it stands now. */
    public static void refreshOrder(ProductOrderAndItems order) {
        if (isHangOrder(order)) {
            hangOrder(order);
        }
    }

    /** A web order that is finished (4) or cancelled (-1) no longer hangs: its hang receipt goes. */
    public static void syncOrderState(int deliveryType, int state, String orderNo) {
        if (state != 4 && state != -1) {
            return;
        }
        HangReceipt hangReceipt = findHangReceipt(orderNo);
        if (hangReceipt != null) {
            HangOrderItemDao.getInstance().deleteByReceipt(hangReceipt);
            DbHelper.getInstance().delete(hangReceipt);
        }
    }

    private static HangReceipt findHangReceipt(String orderNo) {
        if (orderNo == null || orderNo.isEmpty()) {
            return null;
        }
        for (HangReceipt hangReceipt : DbHelper.getInstance().query(null, null)) {
            if (orderNo.equals(hangReceipt.getWebOrderNo())) {
                return hangReceipt;
            }
        }
        return null;
    }

    /** The order's lines as cart products: the local product when known, else one named and priced as the order line. */
    public static List<Product> getProducts(ProductOrderAndItems order) {
        List<Product> products = new ArrayList<>();
        if (order.getOrderItems() == null) {
            return products;
        }
        for (Item item : order.getOrderItems()) {
            SdkProduct sdkProduct = ProductDao2.getInstance().findByUid(item.getProductUid());
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(item.getProductUid());
                sdkProduct.setName(item.getProductName());
                sdkProduct.setSellPrice(item.getProductSellPrice() == null ? item.getProductPrice() : item.getProductSellPrice());
            }
            Product product = new Product(sdkProduct, item.getProductQuantity() == null ? BigDecimal.ONE : item.getProductQuantity());
            product.setAmount(item.getTotalAmount());
            product.setRemarks(item.getComment());
            products.add(product);
        }
        return products;
    }

    /**
     * The paid ticket of a web order (its sn the order number, its total the order total), with one ticket item per
     * order line added to ticketItems; null for an order without lines.
     */
    public static Ticket buildTicket(ProductOrderAndItems order, List<SdkTicketItem> ticketItems, HangReceipt hangReceipt, SdkCashier cashier) {
        List<Product> products = getProducts(order);
        if (products.isEmpty()) {
            return null;
        }
        SdkTicket sdkTicket = new SdkTicket(hangReceipt == null ? NumberUtil2.generateUid() : hangReceipt.getUid());
        sdkTicket.setSn(order.getOrderNo());
        sdkTicket.setWebOrderNo(order.getOrderNo());
        sdkTicket.setDatetime(DateUtil.getDateTimeStr());
        sdkTicket.setSdkCashier(cashier);
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            BigDecimal amount = product.getAmount() != null ? product.getAmount()
                    : (sdkProduct.getSellPrice() == null ? BigDecimal.ZERO : sdkProduct.getSellPrice().multiply(product.getQty()));
            total = total.add(amount);
            ticketItems.add(new SdkTicketItem(NumberUtil2.generateUid(), sdkTicket, null, sdkProduct, null, sdkProduct.getName(),
                    sdkProduct.getBuyPrice(), sdkProduct.getSellPrice(), sdkProduct.getSellPrice(), product.getQty(), NumberUtil2.ONE_HUNDRED,
                    NumberUtil2.ONE_HUNDRED, amount, BigDecimal.ZERO, 0, null, null));
        }
        sdkTicket.setTotalAmount(order.getTotalAmount() == null ? total : order.getTotalAmount());
        Ticket ticket = new Ticket(sdkTicket, sdkTicket.getTotalAmount(), BigDecimal.ZERO, null, null, 0, 0);
        TextUtil.fillWebOrder(ticket, order);
        return ticket;
    }

    /**
     * A web order's receipt prints when the takeout-receipt switch is on; a reservation prints only once its day
     * has come.
     */
    public static boolean needPrint(int deliveryType, Date reservationTime) {
        if (!AppSettings2.isTakeOutOrderPrintReceipt()) {
            return false;
        }
        return reservationTime == null
                || DateUtil.formatDateTime(reservationTime).substring(0, 10).compareTo(DateUtil.getDateTimeStr().substring(0, 10)) <= 0;
    }

    /** Minutes before a reservation's time at which its kitchen and delivery work may start. */
    private static final int RESERVATION_LEAD_MINUTES = 60;

    private static final Map<String, SdkTakeoutOrderExt> waimaiExts = new ConcurrentHashMap<>();

    /** The label of the order's platform (Meituan, Eleme, JD, Douyin, own channel, other; in store for none). */
    public static String getSourceName(String orderSource) {
        String category = SourceCategoryUtil.toSourceCategory(orderSource);
        return SourceCategoryUtil.getLabel(category == null ? 1 : Integer.parseInt(category));
    }

    /** Web delivery types 0 and 4 are sent out, 2 is picked up, the others are eaten in store. */
    public static SdkTicketDeliveryType resolveDeliveryType(String orderSource, int deliveryType) {
        if (deliveryType == 0 || deliveryType == 4) {
            return SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType();
        }
        if (deliveryType == 2) {
            return SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType();
        }
        return SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
    }

    /** True for an order that is sent out to the customer. */
    public static boolean isShipDelivery(ProductOrderAndItems order) {
        return order.getDeliveryType() == 0 || order.getDeliveryType() == 4;
    }

    /** A sent-out order prints its delivery receipt when the delivery-receipt switch is on. */
    public static boolean needDeliveryReceiptPrint(ProductOrderAndItems order) {
        return AppSettings2.isPrintDeliverReceipts() && isShipDelivery(order);
    }

    public static void printDeliveryReceipt(ProductOrderAndItems order) {
        printReceiptByType(order, 1, false);
    }

    /** Prints the order's receipt as its delivery slip (type 1) or its receive slip (type 2). */
    public static void printReceiptByType(ProductOrderAndItems order, int printType, boolean isReprint) {
        ArrayList<SdkTicketItem> ticketItems = new ArrayList<>();
        SdkCashier cashier = AppState.cashierData == null ? null : AppState.cashierData.getLoginCashier();
        Ticket ticket = buildTicket(order, ticketItems, null, cashier);
        if (ticket == null) {
            return;
        }
        ticket.getSdkTicket().setSdkTicketDeliveryType(printType == 1
                ? SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType() : resolveDeliveryType(order.getOrderSource(), order.getDeliveryType()));
        WebOrderReceiptPrinter.printWebOrder(ticket, getProducts(order), ticketItems);
    }

    /** Sends the order's dishes to the kitchen printer. */
    public static void prepareCooking(ProductOrderAndItems order) {
        ArrayList<SdkTicketItem> ticketItems = new ArrayList<>();
        Ticket ticket = buildTicket(order, ticketItems, null, AppState.cashierData == null ? null : AppState.cashierData.getLoginCashier());
        if (ticket != null && AppConfig2.printerManager != null) {
            AppConfig2.printerManager.addJob(new KitchenTicketPrintJob2(null, null, getProducts(order), 1, null, 0, false, ticket));
        }
    }

    /** Marks an order as taken over by the automatic flow. */
    public static void markOrderAutoProcessing(ProductOrderAndItems order) {
        order.isVerificationOrder = true;
    }

    /** The order as the server describes it now, with the lines and local id of the copy held here. */
    public static ProductOrderAndItems mergeOrderDetail(ProductOrderInfo info, ProductOrderAndItems order) {
        ProductOrderAndItems merged = JsonUtil.getGson().fromJson(JsonUtil.getGson().toJson(info.getProductOrder()), ProductOrderAndItems.class);
        if (merged == null) {
            return null;
        }
        merged.setId(order.getId());
        if (merged.getOrderItems() == null || merged.getOrderItems().isEmpty()) {
            merged.setOrderItems(order.getOrderItems());
        }
        return merged;
    }

    public static void saveWaimaiExt(SdkTakeoutOrderExt ext) {
        if (ext != null && ext.getOrderNo() != null) {
            waimaiExts.put(ext.getOrderNo(), ext);
        }
    }

    public static SdkTakeoutOrderExt getWaimaiExt(ProductOrderAndItems order) {
        return order.getOrderNo() == null ? null : waimaiExts.get(order.getOrderNo());
    }

    /** A Meituan order the store delivers itself (no logistics platform took it). */
    public static boolean isMeituanSelfDeliveryOrder(ProductOrderAndItems order) {
        return order.isMeituanWaimai() && isShipDelivery(order)
                && (order.getLogisticsPlatform() == null || order.getLogisticsPlatform().isEmpty());
    }

    /** Several delivery types to pick from: the package (cargo) flow asks which one. */
    public static boolean isPackageCookingEnabled() {
        return AppState.deliverTypes.size() == 2;
    }

    /** An order without reservation is always due; a reservation once its day has come. */
    public static boolean isReserveTimeReached(ProductOrderAndItems order) {
        Date reservationTime = order.getReservationTime();
        return reservationTime == null
                || DateUtil.formatDateTime(reservationTime).substring(0, 10).compareTo(DateUtil.getDateTimeStr().substring(0, 10)) <= 0;
    }

    /**
     * True once the order may be cooked or sent: at its preparation time when the platform gave one, else from
     * RESERVATION_LEAD_MINUTES before its reservation; an order without either is due now.
     */
    public static boolean isInDispatchWindow(ProductOrderAndItems order) {
        SdkTakeoutOrderExt ext = getWaimaiExt(order);
        if (ext != null && ext.getWaimaiTimes() != null && ext.getWaimaiTimes().getPreparationDate() != null) {
            return ext.getWaimaiTimes().getPreparationDate().compareTo(DateUtil.getDateTimeStr()) <= 0;
        }
        Date reservationTime = order.getReservationTime();
        return reservationTime == null
                || System.currentTimeMillis() >= reservationTime.getTime() - RESERVATION_LEAD_MINUTES * 60_000L;
    }

    /** Sends a web order state step to the order service; the OrderStateResult comes back on the bus under tag. */
    private static boolean requestOrderState(String path, String orderNo, String tag) {
        if (orderNo == null || orderNo.isEmpty()) {
            return false;
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.orderServiceUrl + path, params, OrderStateResult.class, tag));
        return true;
    }

    /** Asks the order service to complete (check out) the order; its OrderStateResult comes back on the bus under tag. False when there is no order number. */
    public static boolean requestCheckout(String orderNo, String tag) {
        return requestOrderState("orderService/orderComplete", orderNo, tag);
    }

    /** Asks the order service to ship the order (delivery, or served in store). */
    public static boolean requestDelivery(String orderNo, String tag) {
        return requestOrderState("orderService/orderShipping", orderNo, tag);
    }

    /** Asks the order service to cancel the order. */
    public static boolean requestCancel(String orderNo, String tag) {
        return requestOrderState("orderService/orderCancel", orderNo, tag);
    }

    /** Looks the order's member up by number; the SdkCustomer comes back on the bus under tag. */
    public static void requestMemberInfo(String customerNumber, String tag) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("customerNumber", customerNumber);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/customer/queryCustomerByNumber"),
                params, SdkCustomer.class, tag));
    }

    /** The order's payments as ticket payments (method name and amount); an order without pay records is paid in full by its own pay method. */
    public static List<SdkTicketPayment> getPayments(ProductOrderAndItems order) {
        List<SdkTicketPayment> payments = new ArrayList<>();
        List<OrderPayInfo> payInfos = order.getOrderPayinfos();
        if (payInfos != null && !payInfos.isEmpty()) {
            for (OrderPayInfo payInfo : payInfos) {
                payments.add(payment(payInfo.getPayMethodCode(), payInfo.getPayMethodName(), payInfo.getPayAmount()));
            }
        } else if (order.getPayMethodCode() != null) {
            payments.add(payment(order.getPayMethodCode(), null, order.getTotalAmount()));
        }
        return payments;
    }

    private static SdkTicketPayment payment(int code, String name, BigDecimal amount) {
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethodCode(code);
        payment.setPayMethod(name == null || name.isEmpty() ? AppState.getPayMethodName(code) : name);
        payment.setAmount(amount == null ? BigDecimal.ZERO : amount);
        return payment;
    }

    /**
     * Checks out here a web order paid online: its ticket, carrying the order's payments, is kept as a sale and handed
     * to the callback; its ticket items are added to ticketItems (for the receipt). Nothing happens for an order
     * without lines.
     */
    public static void createTicket(ProductOrderAndItems order, List<SdkTicketItem> ticketItems, HangReceipt hangReceipt, TicketCallback callback) {
        SdkCashier cashier = AppState.cashierData == null ? null : AppState.cashierData.getLoginCashier();
        Ticket ticket = buildTicket(order, ticketItems, hangReceipt, cashier);
        if (ticket == null) {
            return;
        }
        if (ticket.getSdkTicket().getSdkCustomer() == null) {
            ticket.getSdkTicket().setSdkCustomer(new SdkCustomer(0));
        }
        ticket.setSdkTicketpayments(getPayments(order));
        TicketDao.getInstance().insertTicket(ticket);
        TicketItemTable.getInstance().insertTicketItems(ticketItems);
        callback.onTicket(ticket);
    }

    /** Before the sale screen takes a web order over by its number: the order as it stands now is what it reads. */
    public static void prepareWebOrder(ProductOrderAndItems order) {
        TakeoutOrderDao.getInstance().updateOrder(order);
    }

    /** The name of the platform an order came from, by its sub-order source (the own channel when none). */
    public static String getOrderSourceName(String subOrderSource, int platType) {
        return getSourceName(resolveOrderSource(subOrderSource, platType, 0));
    }

    /** JD (Jingdong Daojia) orders: their sources start with "JD". */
    public static boolean isJdOrder(String orderSource) {
        return orderSource != null && orderSource.startsWith("JD");
    }

    /** A hung receipt kept on this device (storage mode 0): it and its lines go. */
    public static void removeHangReceipt(HangReceipt hangReceipt) {
        if (hangReceipt == null) {
            return;
        }
        HangOrderItemDao.getInstance().deleteByReceipt(hangReceipt);
        DbHelper.getInstance().delete(hangReceipt);
    }

    /** A hung receipt kept on the server (storage mode 1): removed here and there. */
    public static void deleteHangReceipt(HangReceipt hangReceipt) {
        if (hangReceipt == null) {
            return;
        }
        removeHangReceipt(hangReceipt);
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("hangOrderUid", hangReceipt.getUid());
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/delHangOrderTempByUid"),
                params, null, "delHangOrderTempByUid"));
    }

    /** The web order with this number as the order service has it now (a ProductOrderInfo), handed to callback. */
    public static void queryWebOrder(String webOrderNo, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", webOrderNo);
        ApiRequestHelper.request(ApiConfig.orderServiceUrl + "orderService/queryProductOrderInfoForClient", ManagerApp.getInstance(), params,
                ProductOrderInfo.class, null, callback, "queryWebOrder" + webOrderNo);
    }

    /** The order of a ProductOrderInfo as an order with lines (the local copy's, when the answer has none); with keepLocalId the local copy's id is kept. Null when it has no order. */
    public static ProductOrderAndItems toOrderAndItems(ProductOrderInfo info, boolean keepLocalId) {
        if (info == null || info.getProductOrder() == null) {
            return null;
        }
        ProductOrderAndItems local = TakeoutOrderDao.getInstance().findByOrderNo(info.getProductOrder().getOrderNo());
        if (local != null) {
            ProductOrderAndItems merged = mergeOrderDetail(info, local);
            if (merged != null && !keepLocalId) {
                merged.setId(info.getProductOrder().getId());
            }
            return merged;
        }
        return JsonUtil.getGson().fromJson(JsonUtil.getGson().toJson(info.getProductOrder()), ProductOrderAndItems.class);
    }

    /** Refunds a paid web order (amount by the pay method code) for the cashier; the answer comes on the bus under tag. */
    public static void reverseWebOrder(long cashierUid, String orderNo, BigDecimal amount, int payMethodCode, String tag) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("cashierUid", cashierUid);
        params.put("orderNo", orderNo);
        params.put("refundAmount", amount);
        params.put("payMethodCode", payMethodCode);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.orderServiceUrl + "orderService/orderRefund", params, null, tag));
    }

    /** The self-service order as it is now replaces its stored row. */
    public static void saveOrder(cn.leapad.valririo.sync.entity.SyncSelfServiceOrder order) {
        app.db.SelfServiceOrderTable.getInstance().deleteOrder(order);
        app.db.SelfServiceOrderTable.getInstance().insertOrder(order);
    }

    /** Sends an order-state step for the order; the OrderStateResult comes to callback under requestType. */
    private static void orderAction(String path, String orderNo, int requestType, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        ApiRequestHelper.request(ApiConfig.orderServiceUrl + path, ManagerApp.getInstance(), params,
                OrderStateResult.class, requestType, callback, path + orderNo);
    }

    public static void receiveOrder(String orderNo, int requestType, ApiCallback callback) {
        orderAction("orderService/orderReceived", orderNo, requestType, callback);
    }

    public static void deliverOrder(String orderNo, int requestType, ApiCallback callback) {
        orderAction("orderService/orderShipping", orderNo, requestType, callback);
    }

    public static void toCheckout(String orderNo, int requestType, ApiCallback callback) {
        orderAction("orderService/orderComplete", orderNo, requestType, callback);
    }

    public static void cancelOrder(String orderNo, int requestType, ApiCallback callback) {
        orderAction("orderService/orderCancel", orderNo, requestType, callback);
    }

    /** The order's member by number (an SdkCustomer), handed to callback under requestType. */
    public static void queryCustomer(String customerNumber, int requestType, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("customerNumber", customerNumber);
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/customer/queryCustomerByNumber"),
                ManagerApp.getInstance(), params, SdkCustomer.class, requestType, callback, "queryCustomer" + customerNumber);
    }

    /** The order with its lines and payments as the order service has it (a ProductOrderInfo), handed to callback under requestType. */
    public static void queryOrderInfo(String orderNo, int requestType, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        ApiRequestHelper.request(ApiConfig.orderServiceUrl + "orderService/queryProductOrderInfoForClient", ManagerApp.getInstance(),
                params, ProductOrderInfo.class, requestType, callback, "queryOrderInfo" + orderNo);
    }

    /** Keeps the order as the server answered it (inserted or updated) in the takeout orders table. */
    public static void saveLocalOrder(ProductOrderAndItems order) {
        if (order != null) {
            TakeoutOrderDao.getInstance().saveOrder(order);
        }
    }

    /** Places the order with a logistics platform under a new logistics order uid (cargo type, count and weight as on the order); the TakeoutDeliverOrder comes to callback under requestType. */
    public static void createLogisticsOrder(ProductOrderAndItems order, long logisticsOrderUid, String platform, int requestType, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("webOrderNo", order.getOrderNo());
        params.put("platForm", platform);
        params.put("logisticsOrderUid", logisticsOrderUid);
        params.put("cargoType", order.getCargoType());
        params.put("cargoNum", order.getCargoNum() == null ? BigDecimal.ZERO : order.getCargoNum());
        params.put("cargoWeight", order.getCargoWeight() == null ? BigDecimal.ZERO : order.getCargoWeight());
        List<cn.valririo.www.vo.web_order.ProductOrderAddItem> items = new ArrayList<>();
        for (Item item : order.getOrderItems()) {
            items.add(cn.valririo.www.vo.web_order.ProductOrderAddItem.fromProductOrderItem(item, order.getIsNeedPackage()));
        }
        params.put("items", items);
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.posUrl, "pos/v1/logisticsOrder/addByProductOrder"), ManagerApp.getInstance(),
                params, cn.valririo.www.vo.TakeoutDeliverOrder.class, requestType, callback, "createLogisticsOrder" + logisticsOrderUid);
    }

    /** A logistics-order request by its uid; the answer (of resultClass) comes to callback under requestType. */
    private static <T> void logisticsRequest(String path, Map<String, Object> params, Class<T> resultClass, int requestType, ApiCallback callback) {
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.posUrl, "pos/v1/logisticsOrder/" + path), ManagerApp.getInstance(),
                params, resultClass, requestType, callback, path + params.get("logisticsOrderUid"));
    }

    private static Map<String, Object> logisticsParams(long logisticsOrderUid) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("logisticsOrderUid", logisticsOrderUid);
        return params;
    }

    /** The delivery's state and rider (a TakeoutDeliverOrderDetail). */
    public static void queryDeliverOrder(long logisticsOrderUid, int requestType, ApiCallback callback) {
        logisticsRequest("queryByUid", logisticsParams(logisticsOrderUid), cn.valririo.www.vo.TakeoutDeliverOrderDetail.class, requestType, callback);
    }

    /** Where the rider is now, with the shop's and customer's positions (a TransporterRealTimePosition). */
    public static void queryRiderPosition(long logisticsOrderUid, int requestType, ApiCallback callback) {
        logisticsRequest("queryRiderPosition", logisticsParams(logisticsOrderUid), cn.valririo.www.vo.TransporterRealTimePosition.class, requestType, callback);
    }

    /** The cargo types the platform takes (a DeliverGoodsType). */
    public static void queryCargoTypes(String platform, int requestType, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("platForm", platform);
        logisticsRequest("queryCargoTypes", params, DeliverGoodsType.class, requestType, callback);
    }

    /** The reasons the platform accepts for cancelling a delivery (DeliverOrderCancelReason[]). */
    public static void cancelDeliver(int requestType, String platform, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("platForm", platform);
        logisticsRequest("queryCancelReasons", params, cn.valririo.www.vo.DeliverOrderCancelReason[].class, requestType, callback);
    }

    /** Cancels the delivery with the picked reason. */
    public static void cancelLogisticsOrder(long logisticsOrderUid, int reasonId, String reason, int requestType, ApiCallback callback) {
        Map<String, Object> params = logisticsParams(logisticsOrderUid);
        params.put("reasonId", reasonId);
        params.put("reason", reason);
        logisticsRequest("cancel", params, null, requestType, callback);
    }

    /** Tells the order service the order's meal is ready (the customer is notified); the answer comes to callback. */
    public static void completeMeal(String orderNo, ApiCallback callback) {
        orderAction("orderService/orderMealComplete", orderNo, 0, callback);
    }

    /** Prints the checked-out web order's ticket (the receipt with the order's lines and the ticket items made for it). */
    public static void printTicket(Ticket ticket, ProductOrderAndItems order, List<SdkTicketItem> ticketItems) {
        WebOrderReceiptPrinter.printWebOrder(ticket, getProducts(order), ticketItems);
    }

    /** Sends the order to the kitchen display (type 1: its cancellation, 3: again, as a reprint); the order service passes it on. */
    public static void sendToKds(ProductOrderAndItems order, int type) {
        if (!isKdsEnabled()) {
            return;
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", order.getOrderNo());
        params.put("type", type);
        ApiRequestHelper.request(ApiConfig.orderServiceUrl + "orderService/sendToKds", ManagerApp.getInstance(), params,
                null, type, null, "sendToKds" + order.getOrderNo());
    }

    /** Tells the order service the kitchen display took the order up (it is being made). */
    public static void notifyPickedUp(ProductOrderAndItems order) {
        orderAction("orderService/orderPickedUp", order.getOrderNo(), 0, null);
    }

    /** Given the key of the receipt label template to print with (null: none set, the plain receipt label). */
    public interface LabelTemplateCallback {
        void onLoaded(String labelKey);
    }

    /** Hands on the key of the receipt label template set for printing (null: none, the plain receipt label). */
    public static void loadLabelTemplate(ProductOrderAndItems order, LabelTemplateCallback callback) {
        callback.onLoaded(AppConfig.receiptLabelTemplate == null ? null : String.valueOf(AppConfig.receiptLabelTemplate.getUid()));
    }

    /** One label job a order line (numbered from 1), on the order's ticket; its ticket items are added to ticketItems. */
    public static List<PrintJob> buildLabelJobs(ProductOrderAndItems order, List<SdkTicketItem> ticketItems, String labelKey) {
        List<PrintJob> jobs = new ArrayList<>();
        Ticket ticket = buildTicket(order, ticketItems, null, AppState.cashierData == null ? null : AppState.cashierData.getLoginCashier());
        if (ticket == null) {
            return jobs;
        }
        List<Item> items = order.getOrderItems();
        for (int i = 0; i < items.size(); i++) {
            List<Item> one = new ArrayList<>();
            one.add(items.get(i));
            jobs.add(new ReceiptLabelJobAgent(ticket, one, order, i + 1));
        }
        return jobs;
    }

    public static void printLabels(List<PrintJob> jobs, ProductOrderAndItems order) {
        if (AppConfig2.printerManager == null) {
            return;
        }
        for (PrintJob job : jobs) {
            AppConfig2.printerManager.addJob(job);
        }
    }

    /** The logistics platform of a delivery type id (2, 11, 5: the FengNiao ones, 4 ShunFeng, 8 ShanSong); null for the others. */
    public static Productorder.LogisticsPlatform getDeliverPlatform(int deliverType) {
        switch (deliverType) {
            case 2:
                return Productorder.LogisticsPlatform.FengNiao;
            case 11:
                return Productorder.LogisticsPlatform.FengNiaoKA;
            case 5:
                return Productorder.LogisticsPlatform.FengNiaoPaoTui;
            case 4:
                return Productorder.LogisticsPlatform.ShunFeng;
            case 8:
                return Productorder.LogisticsPlatform.ShanSong;
            default:
                return null;
        }
    }

    /** The label shown for a logistics platform name; an unknown name shows as it is. */
    public static String getPlatformDisplayName(String logisticsPlatform) {
        int[] names = {R.string.logistics_platform_FengNiao, R.string.logistics_platform_FengNiaoKA, R.string.logistics_platform_FengNiaoPaoTui,
                R.string.logistics_platform_ShanSong, R.string.logistics_platform_ShunFeng};
        for (Productorder.LogisticsPlatform platform : Productorder.LogisticsPlatform.values()) {
            if (platform.name().equals(logisticsPlatform)) {
                return ManagerApp.getInstance().getString(names[platform.ordinal()]);
            }
        }
        return logisticsPlatform == null ? "" : logisticsPlatform;
    }

    /** A sent-out order may go to a logistics platform when delivery types are set up and it has none yet. */
    public static boolean canUseLogistics(ProductOrderAndItems order) {
        return !AppState.deliverTypes.isEmpty() && isShipDelivery(order);
    }

    /** The new-bake order's deliverer and the cashier's phone (a LogisticsOrderAndCashier). */
    public static void queryLogisticsOrderAndCashier(String productOrderId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("productOrderId", productOrderId);
        logisticsRequest("queryByProductOrderId", params, cn.valririo.www.vo.LogisticsOrderAndCashier.class, 0, callback);
    }

    /** Agrees to the customer's refund request (request type 11); the OrderCurrentState comes back. */
    public static void agreeRefund(String orderNo, ApiCallback callback) {
        refundDecision("orderService/agreeRefund", orderNo, 11, callback);
    }

    /** Rejects the customer's refund request (request type 12). */
    public static void rejectRefund(String orderNo, ApiCallback callback) {
        refundDecision("orderService/rejectRefund", orderNo, 12, callback);
    }

    private static void refundDecision(String path, String orderNo, int requestType, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        ApiRequestHelper.request(ApiConfig.orderServiceUrl + path, ManagerApp.getInstance(), params,
                cn.valririo.www.vo.OrderCurrentState.class, requestType, callback, path + orderNo);
    }

    /** Sends the customer the WeChat notice that the order is ready to be picked up. */
    public static void sendWxTakeFoodNotice(ProductOrderAndItems order, ApiCallback callback) {
        orderAction("orderService/sendTakeFoodNotice", order.getOrderNo(), 0, callback);
    }

    /** A line's unit price: its sell price, else its price. */
    public static BigDecimal getUnitPrice(String orderSource, Item item) {
        BigDecimal price = item.getProductSellPrice() != null ? item.getProductSellPrice() : item.getProductPrice();
        return price == null ? BigDecimal.ZERO : price;
    }

    /** Lines of orders from outside platforms are priced there: they show without the store's price text. */
    public static boolean isSpecialItemType(String orderSource) {
        return !isHangOrder(orderSource);
    }

    /** A pay info's text: its method name (else the name of its method code), with the coupon part when asked and there is one. */
    public static String getPayMethodDesc(String payMethodName, OrderPayInfo payInfo, boolean withCoupon) {
        String name = payMethodName == null || payMethodName.isEmpty() ? AppState.getPayMethodName(payInfo.getPayMethodCode()) : payMethodName;
        if (withCoupon && payInfo.getCouponFee() != null && payInfo.getCouponFee().signum() > 0) {
            name += "(" + NumberUtil2.format(payInfo.getCouponFee()) + ")";
        }
        return name;
    }

    /** The name of a payment method given by code ("1": cash …), else the text as it is. */
    public static String getPaymentMethodName(String paymentMethod) {
        try {
            String name = AppState.getPayMethodName(Integer.valueOf(paymentMethod));
            return name == null || name.isEmpty() ? paymentMethod : name;
        } catch (NumberFormatException e) {
            return paymentMethod;
        }
    }

    /** The line's attributes and its comment, joined by a space (either may be empty). */
    public static String joinComment(String attributes, String comment) {
        if (attributes == null || attributes.isEmpty()) {
            return comment;
        }
        return comment == null || comment.isEmpty() ? attributes : attributes + " " + comment;
    }

    /** The latest ProductOrderInfo of the order; the caller adds its listeners. */
    public static ApiRequest<ProductOrderInfo> queryOrderState(String tag, String orderNo) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        ApiRequest<ProductOrderInfo> request = new ApiRequest<>(ApiConfig.orderServiceUrl + "orderService/queryProductOrderInfoForClient",
                params, ProductOrderInfo.class, tag + "queryOrderState" + orderNo);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /** The cashier's answer to a platform's delivery downgrade: 0 cancels the order, else the store delivers it itself. */
    public static void handleDeliveryDowngrade(String orderNo, int action, String reason, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        params.put("action", action);
        params.put("reason", reason);
        ApiRequestHelper.request(ApiConfig.orderServiceUrl + "orderService/handleDeliveryDowngrade", ManagerApp.getInstance(), params,
                OrderStateResult.class, action, callback, "handleDeliveryDowngrade" + orderNo);
    }

    /** Whether the order's meal is complete (an OrderMealCompleteInfoResponseDTO). */
    public static void queryMealCompleteInfo(String orderNo, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        ApiRequestHelper.request(ApiConfig.orderServiceUrl + "orderService/queryMealCompleteInfo", ManagerApp.getInstance(), params,
                cn.valririo.www.vo.OrderMealCompleteInfoResponseDTO.class, 0, callback, "queryMealCompleteInfo" + orderNo);
    }
}
