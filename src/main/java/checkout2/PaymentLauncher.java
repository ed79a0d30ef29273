package checkout2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Takes a payment through the outside pay app of the pay method (card terminal apps). The app
 * answers the screen with request code 16841 and a "payResultData" extra (operation 16842: pay).
 */
public class PaymentLauncher {
    private static final String ACTION = "cn.valririo.extpay.PAY";
    private static final int REQUEST_CODE = 16841;
    private static final int OPERATION_PAY = 16842;

    /** Pays amount for the order by the method; payUid names an earlier payment the app continues, sn/remark/tableNo describe the order. */
    public static void launch(Activity activity, Fragment fragment, String orderId, BigDecimal amount, SdkCustomerPayMethod payMethod,
                              String sn, String remark, String tableNo, String payUid) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("operation", OPERATION_PAY);
        intent.putExtra("orderId", orderId);
        intent.putExtra("amount", amount.toPlainString());
        intent.putExtra("payMethodCode", payMethod.getCode());
        intent.putExtra("sn", sn);
        intent.putExtra("remark", remark);
        intent.putExtra("tableNo", tableNo);
        intent.putExtra("payUid", payUid);
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No pay app for " + payMethod.getDisplayName(), Toast.LENGTH_SHORT).show();
        }
    }
}
