/*
 * Loads alliance promotion coupons from every URL in AppState.allianceDistributeInfos and shows
 * them in a panel. initialize sends one signed type-1 request per entry, and success and error
 * replies each count toward expectedCount. Once all replies are in and at least one coupon was
 * gathered, up to three coupons are rendered, the panel is shown and handler message 666 is sent
 * to hide it 60 seconds later. The back view cancels that message and hides the panel at once.
 * Each rendered coupon carries a ReceiveClickListener that shares the requesting flag.
 */
package hardware.secondary_display;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.SignUtil;
import cn.valririo.www.view.AvatarView;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import com.android.volley.toolbox.NetworkImageView;

import json.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.app.AppState;

import api.ApiConfig;

import callback.ApiCallback;
import api.ApiRequestHelper;

public class CouponView extends LinearLayout implements ApiCallback {
    Context context;
    private TextView backView;
    private LinearLayout couponContainer;
    private List<AlliancePromotionCoupon> coupons;
    /**
     * Number of type-1 requests sent by initialize; it stays 0 when there are no distribute infos,
     * and then nothing renders since no coupon is gathered.
     */
    private int expectedCount = 0;
    private int responseCount = 0;

    private LinearLayout panel;

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void error(ApiRespondData data) {
        logging.AppLog.i("error..." + data);
        // An error adds to the count, and renders the loaded coupons if it is the last reply.
        if (data.getRequestType() == 1) {
            responseCount++;
            renderIfComplete();
        }
    }


    private void renderCoupons(List<AlliancePromotionCoupon> coupons) {
        couponContainer.removeAllViews();
        for (int i = 0; i < coupons.size(); i++) {
            // Only list positions 0 to 2 are looked at; a coupon skipped there is not replaced by
            // a later one, so fewer than three may show.
            if (i > 2) {
                break;
            }
            AlliancePromotionCoupon coupon = coupons.get(i);
            // Remaining quota is the created count subtracted from the total, e.g. 10 and 7 give
            // 3; a coupon shows only when enabled as "1" and this is above 0.
            int n = coupon.getCommissionQuantity().subtract(coupon.getCommissionCreatedQuantity()).intValue();
            if (coupon.getEnable().equalsIgnoreCase("1") && n > 0) {
                View couponItem = LayoutInflater.from(context).inflate(R.layout.hys_coupon_item, null);
                RelativeLayout bgRl = couponItem.findViewById(R.id.bg_rl);
                TextView nameTv = couponItem.findViewById(R.id.name_tv);
                TextView avaliableTimeTv = couponItem.findViewById(R.id.avaliable_time_tv);
                TextView addressTv = couponItem.findViewById(R.id.address_tv);
                TextView companyTv = couponItem.findViewById(R.id.company_tv);
                NetworkImageView iv = couponItem.findViewById(R.id.iv);
                AvatarView logoImg = couponItem.findViewById(R.id.logo_img);
                Button receiveBtn = couponItem.findViewById(R.id.receive_btn);

                iv.setImageUrl(coupon.getDefaultImagePath(), ManagerApp.getImageLoader());
                logoImg.setImageUrl(coupon.getCompanyLogo(), ManagerApp.getImageLoader());

                // Colour follows list position, so if position 1 is skipped, the shown items are
                // red and green.
                switch (i) {
                    case 0: {
                        bgRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_red));
                        break;
                    }
                    case 1: {
                        bgRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_yellow));
                        break;
                    }
                    case 2: {
                        bgRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_green));
                        break;
                    }
                }

                String time = formatDate(coupon.getStartDate()) + "-" + formatDate(coupon.getEndDate());

                nameTv.setText(coupon.getName());
                addressTv.setText(coupon.getAddress());
                companyTv.setText(coupon.getCompany());
                avaliableTimeTv.setText(time);
                // Each listener gets the whole coupon list, whose size CodeRequestCallback uses to
                // decide on auto-hide.
                receiveBtn.setOnClickListener(new ReceiveClickListener(this, receiveBtn, coupon, time, coupons));
                couponContainer.addView(couponItem);
            }
        }
    }

    /**
     * Reformats a yyyy-MM-dd HH:mm:ss string to yyyy.MM.dd for the validity range.
     */
    public String formatDate(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate = null;
        try {
            endDate = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long ts = endDate.getTime();
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy.MM.dd");
        return format2.format(new Date(ts));
    }

    public void initialize(Context context, LinearLayout panel) {
        this.context = context;
        this.panel = panel;
        coupons = new ArrayList<AlliancePromotionCoupon>();
        couponContainer = findViewById(R.id.coupon_ll);
        if (CollectionUtil.isNotEmpty(AppState.allianceDistributeInfos)) {
            expectedCount = AppState.allianceDistributeInfos.size();
            for (AllianceDistributeInfo allianceCouponUrl : AppState.allianceDistributeInfos) {
                Map<String, Object> params = new HashMap<String, Object>(ApiConfig.DefaultParams);
                String loadCouponUrl = allianceCouponUrl.getLoadCouponDetailUrl();
                // The JSON of the params is signed with the account password and passed with the
                // request.
                String sign = SignUtil.sign(JsonUtil.getGson().toJson(params), AppState.valririoAccount.getPassword());
                // Request type 1 marks coupon loads; success and error act only on replies of this
                // type.
                ApiRequestHelper.request(loadCouponUrl, this.context, params, null, 1, sign, this);
            }
        }
        backView = findViewById(R.id.coupon_back);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels a pending auto-hide so it cannot fire after the panel was closed by
                // hand.
                handler.removeMessages(666);
                panel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void success(ApiRespondData data) {
        if (data.isSuccess()) {
            if (data.getRequestType() == 1) {
                responseCount++;
                List<AlliancePromotionCoupon> coupons1 = JsonParser.parseList(data.getRaw(), "data", AlliancePromotionCoupon.class);
                if (coupons1 != null) {
                    // Coupons from all replies accumulate in arrival order, which sets their
                    // on-screen position.
                    coupons.addAll(coupons1);
                }
                // For example, with three URLs, replies of two coupons, an error and one coupon
                // render all three only after the third reply, in any order.
                if (responseCount >= expectedCount && coupons != null && coupons.size() > 0) {
                    renderCoupons(coupons);
                    panel.setVisibility(View.VISIBLE);
                    scheduleHide();
                }
            }
        } else if (data.getRequestType() == 1) {
            responseCount++;
            renderIfComplete();
        }
    }

    private void renderIfComplete() {
        if (responseCount >= expectedCount && coupons != null && coupons.size() > 0) {
            renderCoupons(coupons);
            panel.setVisibility(View.VISIBLE);
            scheduleHide();
        }
    }

    final void scheduleHide() {
        // Earlier pending messages are not removed, so the panel hides 60 seconds after the
        // earliest pending call.
        handler.sendEmptyMessageDelayed(666, 60000);
    }

    /**
     * Shared with ReceiveClickListener and CodeRequestCallback: while true, further receive clicks
     * on any item are ignored.
     */
    boolean requesting = false;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666) {
                panel.setVisibility(View.GONE);
            }
        }
    };
}
