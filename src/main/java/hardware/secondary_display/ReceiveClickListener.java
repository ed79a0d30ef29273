/*
 * Click handler for a coupon's receive button: it takes the shared requesting flag, dims and
 * disables the button, and sends a signed type-2 code request whose reply is handled by
 * CodeRequestCallback.
 */
package hardware.secondary_display;

import android.view.View;
import android.widget.Button;

import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.SignUtil;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.app.AppState;

import api.ApiConfig;

import api.ApiRequestHelper;

class ReceiveClickListener implements View.OnClickListener {

    final CouponView couponView;
    final Button button;
    final AlliancePromotionCoupon coupon;
    final String dateRange;
    final List coupons;

    @Override
    public void onClick(View v) {
        // Allows only one code request at a time across all coupon items of the view.
        if (couponView.requesting) return;
        couponView.requesting = true;
        // CodeRequestCallback clears only requesting, not this button state.
        button.setEnabled(false);
        button.setAlpha(0.5f);
        String generateCodeUrl = coupon.getGenerateCodeUrl();
        Map<String, Object> params = new HashMap<String, Object>(ApiConfig.DefaultParams);
        params.put("commissionUid", coupon.getCommissionUid());
        // Asks for a single code for this coupon's commission UID.
        params.put("codeNum", 1);
        String sign = SignUtil.sign(JsonUtil.getGson().toJson(params), AppState.valririoAccount.getPassword());
        ApiRequestHelper.request(generateCodeUrl, couponView.context, params, null, 2, sign, new CodeRequestCallback(this));
    }

    ReceiveClickListener(CouponView vv, Button bb, AlliancePromotionCoupon coo, String tt, List coupd) {
        couponView = vv;
        button = bb;
        coupon = coo;
        dateRange = tt;
        coupons = coupd;
    }
}
