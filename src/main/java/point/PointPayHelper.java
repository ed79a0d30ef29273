package point;

import cn.valririo.www.mo.thirdParty.point.CustomerPoint;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import app.checkout.TicketSnUtil;

/**
 * Pay with the member's points of an outside point system: the member's point account is bound
 * to the sale first, and the point payment carries its own order number.
 */
public class PointPayHelper {
    private static CustomerPoint customerPoint;
    private static String pointOrderNo;
    private static Object boundCustomer;

    public static CustomerPoint getCustomerPoint() {
        return customerPoint;
    }

    public static String getPointOrderNo() {
        return pointOrderNo;
    }

    /** Binds the sale's member for point pay; without a member the cashier is asked for one. */
    public static void bindPoint(PayFragment fragment, SdkCustomerPayMethod payMethod) {
        if (cn.valririo.www.app.AppState.sellingManager.state.customer == null) {
            customerPoint = null;
            pointOrderNo = null;
            boundCustomer = null;
            fragment.showToast(R.string.search_no_customers);
            return;
        }
        customerPoint = new CustomerPoint();
        pointOrderNo = TicketSnUtil.build();
        boundCustomer = cn.valririo.www.app.AppState.sellingManager.state.customer;
    }

    /** A point method chosen: its row shows once the account is bound. */
    public static void showPointPay(PayFragment fragment, SdkCustomerPayMethod payMethod) {
        if (customerPoint == null || boundCustomer != cn.valririo.www.app.AppState.sellingManager.state.customer) {
            bindPoint(fragment, payMethod);
            if (customerPoint == null) {
                return;
            }
        }
        fragment.updatePayUi("s2");
    }

    public static void onSinglePayMethodSelected(PayFragment fragment, SdkCustomerPayMethod payMethod) {
        if (payMethod.isPointPay()) {
            showPointPay(fragment, payMethod);
        } else {
            cn.valririo.www.valririo_pos_android_new.activity.checkout.PaymentHelper.setPointPayActive(false);
        }
    }
}
