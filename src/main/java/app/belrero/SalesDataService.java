package app.belrero;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

import api.ApiConfig;
import api.ApiRequest;
import api.ApiRequestHelper;
import callback.ApiCallback;
import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.UsePromotionRuleDiscountTime;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.ValidateCustomerPassProduct;
import app.db.TicketDao;
import app.settings.SettingStore;
import callback.DataSyncCallback;
import app.db.PaymentRecordManager;
import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;
import java.math.BigDecimal;

/** The member's data a sale loads from the server (the answers are posted on the bus under the tags given) and keeps. */
public class SalesDataService {

    /** The pass products of the member attached to the sale. */
    public static final List<PassProduct> passProducts = new ArrayList<>();

    private static void post(String path, Map<String, Object> params, Class<?> resultClass, String tag) {
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(path), params, resultClass, tag));
    }

    private static Map<String, Object> params() {
        return new HashMap<>(ApiConfig.DefaultParams);
    }

    /** The member with this uid (tag as given). */
    public static void searchCustomers(String customerUid, String tag) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        post("pos/v1/customer/queryCustomerByUid", params, SdkCustomer.class, tag);
    }

    /** The member with this member number (or phone); the answer goes to the callback. */
    public static void searchCustomer(Context context, String customerNumber, ApiCallback callback) {
        Map<String, Object> params = params();
        params.put("customerNumber", customerNumber);
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.posUrl, "pos/v1/customer/queryCustomerByNumber"), context, params,
                SdkCustomer.class, 0, callback);
    }

    /** The member with this uid, as a request the caller attaches its listeners to. */
    public static ApiRequest<SdkCustomer> queryCustomerFullInfo(String customerUid, String tag) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        ApiRequest<SdkCustomer> request = new ApiRequest<>(ApiConfig.buildUrl("pos/v1/customer/queryCustomerByUid"), params, SdkCustomer.class, tag);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /** The member's pass products, shopping cards, coupons, pets, tags and subsidy (tag tagPrefix + "customerAttachedInfo"). */
    public static void queryCustomerAttachedInfo(String tagPrefix, long customerUid, boolean withPassProducts) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        params.put("withPassProducts", withPassProducts);
        post("pos/v1/customer/queryCustomerAttachedInfo", params, CustomerAttachedInfo.class, tagPrefix + "customerAttachedInfo");
    }

    /** The member's shopping cards (in the member's attached info), answered to the callback. */
    public static void loadShoppingCards(Context context, long customerUid, ApiCallback callback) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        params.put("withPassProducts", false);
        ApiRequestHelper.request(ApiConfig.buildUrl("pos/v1/customer/queryCustomerAttachedInfo"), context, params,
                CustomerAttachedInfo.class, 0, callback);
    }

    /** Spends the member's coupon on the server (tag as given). */
    public static void useCoupon(CustomerPromotionCoupon coupon, String tag) {
        Map<String, Object> params = params();
        params.put("code", coupon.getPromotionCoupon() == null ? null : coupon.getPromotionCoupon().getCode());
        post("pos/v1/promotionCoupon/useCoupon", params, Object.class, tag);
    }

    /** Spends the coupon with the discount it gave on this member's order (tag as given). */
    public static void useDiscountCoupon(CustomerPromotionCoupon coupon, BigDecimal discountMoney, long customerUid, String tag) {
        Map<String, Object> params = params();
        params.put("code", coupon.getPromotionCoupon() == null ? null : coupon.getPromotionCoupon().getCode());
        params.put("discountMoney", discountMoney);
        params.put("customerUid", customerUid);
        post("pos/v1/promotionCoupon/useCoupon", params, Object.class, tag);
    }

    /** The member's tickets between the two times (tag tagPrefix + "history_ticket"). */
    public static void queryHistoryTickets(long customerUid, String beginTime, String endTime, String tagPrefix) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        params.put("beginDateTime", beginTime);
        params.put("endDateTime", endTime);
        post("pos/v1/ticket/queryCustomerHistoryTicket", params, SdkTicketAdd.class, tagPrefix + "history_ticket");
    }

    /** How often the member used each limited promotion; false (nothing asked) without a member. */
    public static boolean queryUsePromotionTimes(String tag, long customerUid) {
        if (customerUid <= 0) {
            return false;
        }
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        post("pos/v1/promotion/queryCustomerUsePromotionTimes", params, UsePromotionRuleDiscountTime[].class, tag);
        return true;
    }

    /** Whether the member may still use these pass products (tag tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT"). */
    public static void validateCustomerPassProducts(String tagPrefix, long customerUid, List<Long> customerPassProductUids) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        params.put("customerPassProductUids", customerPassProductUids);
        post("pos/v1/customerPassProduct/validate", params, ValidateCustomerPassProduct[].class, tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT");
    }

    public static int countCoupons(List<CustomerCoupon> coupons) {
        return coupons == null ? 0 : coupons.size();
    }

    public static List<PassProduct> toPassProducts(SyncCustomerPassProduct[] syncPassProducts) {
        List<PassProduct> result = new ArrayList<>(syncPassProducts.length);
        for (SyncCustomerPassProduct syncPassProduct : syncPassProducts) {
            PassProduct passProduct = new PassProduct();
            passProduct.setAvailableTimes(syncPassProduct.getAvailableTimes());
            passProduct.setCustomerPassProductUid(syncPassProduct.getUid());
            passProduct.setUsageLimitType(syncPassProduct.getUsageLimitType());
            result.add(passProduct);
        }
        return result;
    }

    public static void cachePassProducts(List<PassProduct> products) {
        passProducts.clear();
        passProducts.addAll(products);
    }

    /** The pass products whose uses are limited: only those need the server's check. */
    public static ArrayList<Long> getLimitedPassProductUids(List<PassProduct> products) {
        ArrayList<Long> uids = new ArrayList<>();
        for (PassProduct product : products) {
            if (product.getUsageLimitType() != null && product.getUsageLimitType() != 0) {
                uids.add(product.getCustomerPassProductUid());
            }
        }
        return uids;
    }

    /** The member's shopping cards without empty entries. */
    public static void prepareShoppingCards(List<?> shoppingCards) {
        shoppingCards.removeIf(java.util.Objects::isNull);
    }

    /** The server's copy of a ticket (reversed, refunded …), as a request the caller attaches its listeners to. */
    public static ApiRequest<SdkTicketAdd> queryTicketStatus(long ticketUid, String tag) {
        Map<String, Object> params = params();
        params.put("ticketUid", ticketUid);
        ApiRequest<SdkTicketAdd> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.ticketBaseUrl, "pos/v1/ticket/queryTicketDetails"),
                params, SdkTicketAdd.class, tag);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /** Keeps a value for the next screen to pick up under key (e.g. the member chosen for a ticket). */
    public static void saveValue(String value, String key) {
        SettingStore.put(key, value);
    }

    /**
     * A ticket fetched from the server is already uploaded (sent state 1); its member, when it has
     * one, is fetched again so the ticket shows them as they are now.
     */
    public static void syncTicketData(long ticketUid, SdkCustomer customer, DataSyncCallback callback) {
        TicketDao.getInstance().updateSentState(ticketUid, 1, 0);
        if (customer == null || customer.getUid() == 0L) {
            callback.success();
            return;
        }
        queryCustomerFullInfo(String.valueOf(customer.getUid()), "syncTicketCustomer" + ticketUid)
                .setSuccessListener(data -> {
                    if (data.isSuccess()) {
                        callback.success();
                    } else {
                        callback.error(data.getAllErrorMessage());
                    }
                })
                .setErrorListener(error -> callback.error(error.getMessage()));
    }

    /** The member's shopping cards (an SdkShoppingCard[] under tag). */
    public static void queryShoppingCards(long customerUid, String tag) {
        Map<String, Object> params = params();
        params.put("customerUid", customerUid);
        post("pos/v1/customer/queryShoppingCards", params, SdkShoppingCard[].class, tag);
    }

    /** The member's card pack as the server has it now, for the sale under way. */
    public static void setShoppingCards(List<SdkShoppingCard> shoppingCards) {
        if (AppState.sellingManager != null) {
            AppState.sellingManager.state.shoppingCards = shoppingCards;
        }
    }

    /** Keeps the record of money taken outside a sale (a card bought, …) under its order id, named by what it paid for. */
    public static void recordPayment(BigDecimal amount, SdkCustomerPayMethod payMethod, long orderId, String purpose) {
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethodCode(payMethod.getCode());
        payment.setPayMethod(payMethod.getName());
        payment.setName(purpose);
        payment.setAmount(amount);
        payment.setPaymentId(orderId);
        PaymentRecordManager.getInstance().insert(payment, String.valueOf(orderId));
    }
}
