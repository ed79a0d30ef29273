package ticket;

import java.util.ArrayList;
import java.util.List;

import cn.leapad.valririo.checkout.vo.Coupon;
import cn.valririo.www.hostclient.objects.PendingOrderCouponCost;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderThirdCouponInfo;

/** The coupons offered to the sale in progress and the one the cashier selected; cleared with the sale. */
public class CouponCache {

    private static final List<Coupon> coupons = new ArrayList<>();

    public static final List<Coupon> selected = new ArrayList<>();

    /** The table's orders already paid (settled but not cleared), as the order detail last loaded them. */
    public static List<PendingOrderExtend> paidPendingOrderExtends;

    public static synchronized List<PendingOrderExtend> paidPendingOrderExtends() {
        return paidPendingOrderExtends;
    }

    /** The coupon costs and third-party coupons of the table's orders, as the order detail last loaded them. */
    public static List<PendingOrderCouponCost> couponCosts;
    public static List<PendingOrderThirdCouponInfo> thirdCouponInfos;

    public static synchronized List<PendingOrderCouponCost> couponCosts() {
        return couponCosts;
    }

    public static synchronized List<PendingOrderThirdCouponInfo> thirdCouponInfos() {
        return thirdCouponInfos;
    }

    public static synchronized void setCoupons(List<Coupon> list) {
        coupons.clear();
        if (list != null) {
            coupons.addAll(list);
        }
    }

    /** Selects the coupon in place of any other; null clears the selection. */
    public static synchronized void setSelectedCoupon(Coupon coupon) {
        selected.clear();
        if (coupon != null) {
            selected.add(coupon);
        }
    }
}
