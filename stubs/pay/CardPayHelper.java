// Stand-in for the bank-card POS SDK (Landi terminal) behind pay.CardPayHelper. No card terminal is
// attached, so a card payment is refused with a message and nothing is charged.
package pay;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;

public class CardPayHelper {
    public static void startPay(Activity activity, Fragment fragment, String preSn, BigDecimal payAmount,
                                SdkCustomerPayMethod payMethod, SdkCustomerPayMethod payMethod2, BigDecimal payAmount2,
                                String payRemark, String orderInfo) {
        if (activity != null) {
            Toast.makeText(activity, "No bank-card terminal is connected", Toast.LENGTH_SHORT).show();
        }
    }
}
