/*
 * Binds one web/takeout order to a collapsible list row and starts the order's next action from
 * it. bind fills the row from the OrderGroup's order and installs click handlers.
 * OrderActionClickListener picks receive, deliver, checkout or KDS pick-up by the order's state;
 * its success callback applies the server's new state to the label, the local database and the
 * event bus. Logistics delivery runs through requestDeliverGoodsType or deliverWithPackage, then
 * requestDelivery and DeliverStatusCallback, which share pendingDeliverOrder and
 * logisticsOrderUid. A separate meal-completion button uses mealCompleted, checkMealComplete and
 * FoodDeliveryCallback, and sends downgrade-error orders to a choice dialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.leapad.valririo.sync.entity.SyncSelfTakeLocation;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.OrderStateEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragmentV2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverGoodsTypeFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverTypeFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.PopDeliverPackageFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ParentViewHolder;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.LogisticsOrderDistributionInfo;
import cn.valririo.www.vo.OrderMealCompleteInfoResponseDTO;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkOrderDeliveryDowngradeHistory;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.Productorder;
import cn.valririo.www.vo.web_order.WeightRefundRequest;

import app.settings.AppSettings2;
import app.flowsearch.WebOrderCheckoutHelper;
import app.belrero.HangOrderHelper;
import app.takeout.OrderPrintChecker;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.AppConfig;
import config.CurrencyConfig;
import thread.ThreadPool;
import callback.ApiCallback;
import app.db.CustomerCache;
import app.db.DeliveryDowngradeDao;
import app.db.TakeoutOrderDao;
import logger.AppLogger;
import logging.AppLog;
import orderlist.OrderGroup;
import resource.ResourceHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderViewHolder extends ParentViewHolder {

    /**
     * The order bound to this row, replaced on every bind. Async callbacks read it when they
     * finish, which is why several of them check isSameOrder before touching it.
     */
    ProductOrderAndItems order;
    /**
     * Null until bind sets it for a supported source. Only the Boolean.TRUE.equals test in
     * isMealCompleted reads it, so null counts as not completed.
     */
    Boolean mealCompleted;
    /**
     * The delivery order returned by createLogisticsOrder. It is held until the follow-up status
     * query decides whether to call onLogisticsOrderCreated, and every successful reply of that
     * query clears it.
     */
    private TakeoutDeliverOrder pendingDeliverOrder;
    /**
     * Uid generated in requestDelivery for the latest logistics order. The status query uses it,
     * and onLogisticsOrderCreated copies it onto the order.
     */
    private long logisticsOrderUid;
    /**
     * Also cast to BaseActivity in checkout, so the holder must be created with an activity
     * context for non-type-2 checkouts to work.
     */
    private Context context;

    @BindView(R.id.order_item_source_ll)
    LinearLayout orderItemSourceLl;
    @BindView(R.id.order_item_source_iv)
    ImageView orderItemSourceIv;
    @BindView(R.id.order_item_source_tv)
    TextView orderItemSourceTv;
    @BindView(R.id.order_item_source_num)
    TextView orderItemSourceNum;
    @BindView(R.id.copy_tv)
    TextView copyTv;
    @BindView(R.id.customer_name_tv)
    TextView customerNameTv;
    @BindView(R.id.customer_phone_tv)
    TextView customerPhoneTv;
    @BindView(R.id.location_tv)
    TextView locationTv;
    @BindView(R.id.location_ll)
    LinearLayout locationLl;
    @BindView(R.id.customer_delivery_time)
    TextView customerDeliveryTime;
    @BindView(R.id.takeout_food_delivery_tv)
    TextView takeout_food_delivery_tv;
    @BindView(R.id.comment_tv)
    TextView comment_tv;
    @BindView(R.id.invoiced_need_tv)
    TextView invoicedNeedTv;
    @BindView(R.id.order_datetime_tv)
    TextView orderDatetimeTv;
    @BindView(R.id.customer_address_tv)
    TextView customerAddressTv;
    @BindView(R.id.refund_status_tv)
    TextView refundStatusTv;
    @BindView(R.id.order_total_amount_tv)
    TextView orderTotalAmountTv;
    @BindView(R.id.order_item_state_ll)
    LinearLayout orderItemStateLl;
    @BindView(R.id.order_item_state_tv)
    TextView orderItemStateTv;
    @BindView(R.id.order_item_state_collapse_rl)
    RelativeLayout orderItemStateCollapseRl;
    @BindView(R.id.receive)
    TextView receiveTv;
    @BindView(R.id.item_decoration_view)
    View itemDecorationView;

    private Resources resources;
    /**
     * Used only to look up this row's OrderGroup by parent position when the row collapses.
     */
    private TakeOutOrderAdapter adapter;
    /**
     * Host for dialogs, loading indicators and toasts. It is package-visible because
     * CheckoutTicketCallback shows its dialog on it.
     */
    TakeOutOrderFragment orderFragment;

    public OrderViewHolder(@NonNull View itemView, Context mContext, TakeOutOrderFragment orderFragment, TakeOutOrderAdapter adapter) {
        super(itemView);
        // ButterKnife binding runs first, so every @BindView field is set before bind or any
        // callback uses it.
        ButterKnife.bind(this, itemView);
        this.context = mContext;
        this.orderFragment = orderFragment;
        this.resources = itemView.getResources();
        this.adapter = adapter;
    }

    /**
     * Redraws every view from scratch because the holder is recycled; each branch sets or hides
     * its view so nothing from a previous order remains. The order field is assigned first, since
     * showSelfTakeLocation, refreshStateLabel and the click handlers read it from there.
     */
    public void bind(@NonNull OrderGroup serverUrlProvider) {
        order = serverUrlProvider.getOrder();
        String orderSource = order.getOrderSource();
        // These defaults are always overwritten, because every branch of the chain below assigns
        // all three.
        String sourceName = "";
        int colorId = 0;
        int logoId = 0;

        // The chain is tried from top to bottom and the first match decides. The order-source
        // string is checked first; some branches also match on sourceType. Any source that matches
        // nothing lands in the final branch.
        if ("ELEME_WAIMAI".equals(orderSource) || order.getSourceType() == Productorder.SourceTypeEnum.ELE_LINGSHOU.getSourceType()) {
            sourceName = resources.getString(R.string.order_source_tfs);
            colorId = ResourceHelper.getColor(R.color.takeout_order_ele_bg);
            logoId = R.drawable.ic_order_source_elm;
        } else if ("MEITUAN_WAIMAI".equals(orderSource) || order.getSourceType() == Productorder.SourceTypeEnum.MEITUAN_SHANGOU.getSourceType()) {
            sourceName = resources.getString(R.string.order_source_meituan);
            colorId = ResourceHelper.getColor(R.color.color_F7B925);
            logoId = R.drawable.ic_order_source_mt;
        } else if ("BAIDU_WAIMAI".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_baidu);
            colorId = ResourceHelper.getColor(R.color.takeout_order_baidu_bg);
            logoId = R.drawable.ic_order_source_yb;
        } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_koubei);
            colorId = ResourceHelper.getColor(R.color.takeout_order_koubei_bg);
            logoId = R.drawable.ic_order_source_yb;
        } else if ("ELEBE_WAIMAI".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_eleme_retail);
            colorId = ResourceHelper.getColor(R.color.takeout_order_baidu_bg);
            logoId = R.drawable.ic_order_source_yb;
        } else if ("DOUYIN_WAIMAI".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_douyin);
            colorId = ResourceHelper.getColor(R.color.takeout_order_douyin_bg);
            logoId = R.drawable.ic_order_source_dy;
        } else if ("DOUYIN_HOUR".equals(orderSource) || order.getSourceType() == Productorder.SourceTypeEnum.DOUYIN_HOUR.getSourceType()) {
            sourceName = resources.getString(R.string.order_source_douyin_hour);
            colorId = ResourceHelper.getColor(R.color.takeout_order_douyin_hour_bg);
            logoId = R.drawable.ic_order_source_dy_hour;
        } else if ("JDDJ_MIAOSONG".equals(orderSource) || order.getSourceType() == Productorder.SourceTypeEnum.JINGDONG.getSourceType()) {
            sourceName = resources.getString(R.string.order_source_jingdong);
            colorId = ResourceHelper.getColor(R.color.takeout_order_jingdong_bg);
            logoId = R.drawable.order_source_jd;
        } else if ("UBER_EATS".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_uber);
            colorId = ResourceHelper.getColor(R.color.takeout_order_uber_bg);
            logoId = R.drawable.order_source_uber;
        } else if ("FOOD_PANDA".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_foodpanda);
            colorId = ResourceHelper.getColor(R.color.takeout_order_foodpanda_bg);
            logoId = R.drawable.order_source_food_panda;
        } else if ("GRAB_FOOD".equals(orderSource)) {
            sourceName = resources.getString(R.string.order_source_grabfood);
            colorId = ResourceHelper.getColor(R.color.takeout_order_grabfood_bg);
            logoId = R.drawable.order_source_grab_food;
        } else {
            sourceName = resources.getString(R.string.order_source_ziying);
            colorId = ResourceHelper.getColor(R.color.takeout_order_ziying_bg);
            // In the fallback, source ZIYING_PLATFORM or sourceType 3 changes only the name. The
            // colour and logo stay the fallback ones.
            if ("ZIYING_PLATFORM".equals(orderSource) || order.getSourceType() == 3) {
                sourceName = resources.getString(R.string.order_source_ziying_platform);
            }
            logoId = R.drawable.ic_order_source_zy;
        }

        // 自定义配色
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A 2-pixel stroke in the source colour outlines the source block, and the same colour
        // fills the name label.
        gradientDrawable.setStroke(2, colorId);
        orderItemSourceLl.setBackgroundDrawable(gradientDrawable);
        orderItemSourceTv.setText(sourceName);
        orderItemSourceTv.setBackgroundColor(colorId);
        orderItemSourceIv.setImageResource(logoId);
        String daySeqStr = order.getDaySeq();
        // 排队号
        if (TextUtils.isEmpty(daySeqStr)) {
            orderItemSourceNum.setVisibility(View.GONE);
        } else {
            orderItemSourceNum.setVisibility(View.VISIBLE);
            orderItemSourceNum.setText(daySeqStr);
        }
        // On a wide layout the receive text is hidden. Otherwise it is shown, and the state label
        // is set to one em wide.
        if (ClickGuard.isWideLayout()) {
            receiveTv.setVisibility(View.GONE);
        } else {
            receiveTv.setVisibility(View.VISIBLE);
            orderItemStateTv.setEms(1);
        }
        //客户名称
        customerNameTv.setText(order.getCustomerName());
        //客户电话
        customerPhoneTv.setText(order.getCustomerTel());
        //客户自提点
        showSelfTakeLocation();
        // One formatter serves the delivery time, reservation time and order time below, all as
        // month-day hour:minute.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        Integer deliveryType = order.getDeliveryType();
        // Priority: a shipping template (uid > 0) shows express; then delivery type 1 or 2 picks a
        // fixed label; then a delivery time; then a reservation time; otherwise the deliver-now
        // text. For example, template 0, type 0, no delivery time and a reservation time produce
        // the reservation prefix followed by that formatted time.
        if (order.getShippingtemplateUid() > 0) {
            customerDeliveryTime.setText(R.string.express_delivery);
        } else if (deliveryType == 1) {
            customerDeliveryTime.setText(R.string.delivery_self);
        } else if (deliveryType == 2) {
            customerDeliveryTime.setText(R.string.instore);
        } else if (order.getDeliveryTime() != null) {
            String deliveryTimeStr = order.getDeliveryTimeStr(sdf);
            customerDeliveryTime.setText(deliveryTimeStr + "  " + ResourceHelper.getString(R.string.takeout_order_delivery));
        } else {
            Date reservationTime = order.getReservationTime();
            if (reservationTime != null) {
                String reservationTimeStr = sdf.format(reservationTime);
                customerDeliveryTime.setText(ResourceHelper.getString(R.string.takeout_reversation) + reservationTimeStr);
            } else {
                customerDeliveryTime.setText(ResourceHelper.getString(R.string.takeout_order_delivery_now));
            }
        }

        String comment = order.getComment();
        if (!TextUtils.isEmpty(comment)) {
            comment_tv.setText(comment);
            comment_tv.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden, so a recycled row never keeps an old comment.
            comment_tv.setText("");
            comment_tv.setVisibility(View.GONE);
        }
        //发票
        invoicedNeedTv.setVisibility(View.GONE);
        // getHasInvoiced may be null. Only an explicit 1 shows the invoice tag, which was hidden
        // just above.
        if (order.getHasInvoiced() != null && order.getHasInvoiced() == 1) {
            invoicedNeedTv.setVisibility(View.VISIBLE);
        }
        // 下单时间
        Date datetime = order.getDatetime();
        if (datetime != null) {
            orderDatetimeTv.setText(sdf.format(datetime));
        } else {
            orderDatetimeTv.setText("");
        }
        String address = order.getCustomerAddress();
        // When the address equals the localized self-pickup text and a table name exists, the
        // table name is shown instead.
        if (address.equals(context.getString(R.string.delivery_self)) && !TextUtils.isEmpty(order.getRestaurantTableName())) {
            address = order.getRestaurantTableName();
        }
        customerAddressTv.setText(address);
        //退款信息
        Integer state = order.getState();
        Integer refundStauts = order.getRefundStauts();
        // The refund banner appears only for refund status 11 on an order whose state is neither 3
        // nor 4.
        if (!state.equals(3) && !state.equals(4) && refundStauts != null && refundStauts.equals(11)) {
            refundStatusTv.setText("客户申请退款");
            refundStatusTv.setVisibility(View.VISIBLE);
        } else {
            refundStatusTv.setVisibility(View.GONE);
        }

        // The shown total is the total amount minus any weight refund amount. For example, a total
        // of 58.00 with a refund of 3.50 shows 54.50 after the currency symbol.
        BigDecimal amount = order.getTotalAmount();
        // 如果是按重认产品，则需要减掉重量差额的金额
        WeightRefundRequest weightRefundRequest = order.getWeightRefundRequest();
        if (weightRefundRequest != null) {
            amount = amount.subtract(weightRefundRequest.getRefundAmount());
        }
        orderTotalAmountTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(amount));

        // serverState is read once here and captured by the delivery-button lambda below. That tap
        // therefore forwards the state as it was at bind time.
        int serverState = serverUrlProvider.getOrder().getState();
        refreshStateLabel(serverState, order.getDeliveryType());

        // A new listener is installed on each bind. It reads the order field when tapped, so it
        // always acts on the order bound at that moment.
        orderItemStateLl.setOnClickListener(new OrderActionClickListener());
        takeout_food_delivery_tv.setVisibility(View.GONE);
        // The meal-delivery button appears only for catering, bakery or beverage industries and
        // only for the three listed sources. For every other case it stays hidden from the line
        // above.
        if ((FeatureSwitch.isCateringIndustry() || FeatureSwitch.isBakeryIndustry() || FeatureSwitch.isBeverageIndustry())
                && ("ELEME_WAIMAI".equals(orderSource) || "MEITUAN_WAIMAI".equals(orderSource) || "JDDJ_MIAOSONG".equals(orderSource))) {
            takeout_food_delivery_tv.setVisibility(View.VISIBLE);
            // 设置初始状态
            mealCompleted = (order.getMealCompleteStatus() == 1) ? Boolean.TRUE : Boolean.FALSE;
            refreshDeliveryButton();
            checkMealComplete();
            takeout_food_delivery_tv.setOnClickListener(v -> handleDeliveryAction(serverState, v));
        }
    }

    /**
     * Handles taps on the state block and is also the ApiCallback for the receive, deliver,
     * customer-query and checkout requests it starts. success tells these replies apart by request
     * type: 4, 5, 7 and 6 respectively.
     */
    class OrderActionClickListener implements View.OnClickListener, ApiCallback {

        @Override
        public void onClick(View v) {
            if (ClickGuard.isFastClick()) {
                return;
            }
            final String orderNo = order.getOrderNo();
            // A tap on an order in downgrade error does nothing here.
            if (isDowngradeError(order.getState(), order.getDeliveryDowngradeHistory())) {
                return;
            }
            int state = order.getState();
            // States 0 and 1 receive the order. The reply returns to success as request type 4.
            if (state == 0 || state == 1) {
                // 接单
                orderFragment.showLoading(R.string.takeout_order_receiving);
                HangOrderHelper.receiveOrder(orderNo, 4, this);
            } else if (state == 100 || state == -1 || ((state == 8 || state == 5) && !HangOrderHelper.isKdsEnabled())) {
                if (HangOrderHelper.canUseLogistics(order) && order.getShippingtemplateUid() <= 0) {
                    // 打开配送方式
                    if (AppState.deliverTypes.size() == 2) {
                        int deliverType = AppState.deliverTypes.get(1).getTypeId();
                        // Dispatch by deliver type id. Ids 4 and 8 need a cargo type first, and 2,
                        // 11 and 5 need package details first. Any other id is mapped to a
                        // platform name and sent at once, or rejected with a toast when no name
                        // exists.
                        switch (deliverType) {
                            case 8:
                            case 4:
                                // 顺丰和闪送需要获取发货类型
                                requestDeliverGoodsType(deliverType);
                                break;
                            case 2:
                            case 11:
                            case 5:
                                // 如果是蜂鸟的，需要先选择打包数量
                                deliverWithPackage(order.getTotalQuantity(), deliverType);
                                break;
                            default:
                                String defaultPlatform = TextUtil.getLogisticsPlatformName(deliverType);
                                if (defaultPlatform != null) {
                                    requestDelivery(defaultPlatform);
                                } else {
                                    orderFragment.showToast(R.string.delivery_platform_not_support);
                                }
                        }
                        return;
                    }

                    // Otherwise the user picks from all configured types. A missing type_id reads
                    // as -1 and takes the default branch.
                    BaseDialogFragment deliverTypeFragment = DeliverTypeFragment.newInstance(AppState.deliverTypes);
                    deliverTypeFragment.setDialogCallback(new BaseDialogFragment.ResultCallback() {
                        @Override
                        public void onConfirm(Intent data) {
                            int deliverType = data.getIntExtra("type_id", -1);
                            switch (deliverType) {
                                case 0:
                                    orderFragment.showLoading(R.string.takeout_order_deliverying);
                                    // A new listener is built here because this inside the
                                    // anonymous callback refers to the dialog callback, not to the
                                    // outer listener. The reply still reaches success as type 5.
                                    HangOrderHelper.deliverOrder(orderNo, 5, new OrderActionClickListener());
                                    break;
                                case 8:
                                case 4:
                                    requestDeliverGoodsType(deliverType);
                                    break;
                                case 2:
                                case 11:
                                case 5:
                                    deliverWithPackage(order.getTotalQuantity(), deliverType);
                                    break;
                                default:
                                    String platform = TextUtil.getLogisticsPlatformName(deliverType);
                                    if (platform != null) {
                                        requestDelivery(platform);
                                    } else {
                                        orderFragment.showToast(R.string.delivery_platform_not_support);
                                    }
                            }
                        }

                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    deliverTypeFragment.show(orderFragment);
                } else {
                    orderFragment.showLoading(R.string.takeout_order_deliverying);
                    HangOrderHelper.deliverOrder(orderNo, 5, this);
                }
            } else if (state == 2) {
                // State 2 is checkout. A downgraded order (getDowngraded 1) only gets an
                // information dialog, with its own text for JD orders, and no request is sent.
                if (order.getDowngraded() == 1) {
                    String alertText = ResourceHelper.getString(R.string.web_order_downgrade_warning);
                    if (HangOrderHelper.isJdOrder(order.getOrderSource())) {
                        alertText = ResourceHelper.getString(R.string.web_order_jinddong_downgrade_warning);
                    }
                    SimpleWarningDialogFragment swDialogFragment = SimpleWarningDialogFragment.newInstance(alertText);
                    swDialogFragment.setSingleButton(true);
                    swDialogFragment.show(orderFragment);
                } else {
                    orderFragment.showLoading(R.string.takeout_order_checkout_online);
                    // If the order has a customer number, the customer is fetched first (type 7)
                    // and checkout starts from success. Without one, checkout (type 6) starts at
                    // once.
                    String customerUid = order.getCustomerNumber();
                    if (!TextUtils.isEmpty(customerUid)) {
                        HangOrderHelper.queryCustomer(customerUid, 7, this);
                    } else {
                        AppLogger.getInstance().info("网单点击列表右边的收银 orderNo： ", order.getOrderNo());
                        HangOrderHelper.toCheckout(orderNo, 6, this);
                    }
                }
            } else if ((state == 8 || state == 5) && HangOrderHelper.isKdsEnabled()) {
                // 这个是KDS的，展示提示
                WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc);
                dialogFragment.setNegativeText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                dialogFragment.setPositiveText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes));
                dialogFragment.setDialogCallback(new BaseDialogFragment.ResultCallback() {
                    @Override
                    public void onConfirm(Intent data) {
                        // Confirming marks the order as state 100 locally first: label, database
                        // and event bus are updated before notifyPickedUp runs on a pool thread.
                        // The UI therefore does not wait for that call.
                        refreshStateLabel(100, order.getDeliveryType());
                        TakeoutOrderDao.getInstance().updateState(order.getId(), 100);
                        postStateEvent(100);

                        ThreadPool.getInstance().execute(this::markPickedUp);
                    }

                    private void markPickedUp() {
                        HangOrderHelper.notifyPickedUp(order);
                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onNegative() {

                    }
                });
                dialogFragment.show(orderFragment);
            } else if (state == 101) {
                // State 101 only shows the delivering toast. States not listed in this chain do
                // nothing on tap.
                orderFragment.showToast(ResourceHelper.getString(R.string.delivering));
            }
        }


        /**
         * Type 7 is checked before isSuccess and goes ahead whenever a customer object came back.
         * For types 4, 5 and 6, a successful reply with a state result applies that state to the
         * label, database and event bus. An unsuccessful reply that still carries a state is
         * applied too, in the last branch.
         */
        @Override
        public void success(ApiRespondData respondData) {
            long orderId = order.getId();
            int requestType = respondData.getRequestType();
            AppLog.debug("chl", "requestType == " + requestType);
            if (requestType == 7) {
                // 获取客户信息
                SdkCustomer remoteCustomer = (SdkCustomer) respondData.getResult();
                if (remoteCustomer != null) {
                    // The customer is cached with the order number before checkout is requested as
                    // type 6.
                    TicketCustomer customer = new TicketCustomer(remoteCustomer, order.getOrderNo());
                    CustomerCache.getInstance().put(customer);
                    AppLogger.getInstance().info("网单点击列表右边的收银 orderNo： ", order.getOrderNo());
                    HangOrderHelper.toCheckout(order.getOrderNo(), 6, this);
                } else {
                    // 客户不存在
                    ManagerApp.getInstance().showToast(R.string.hys_customer_not_exist);
                    // Loading is hidden here only on the not-found path. When a customer is found,
                    // the checkout reply hides it later.
                    orderFragment.hideLoading();
                }
            } else if (respondData.isSuccess()) {
                OrderStateResult orderStateResult = (OrderStateResult) respondData.getResult();
                if (orderStateResult != null) {
                    // 刷新UI
                    int state = orderStateResult.getState();
                    int payType = order.getPayType();
                    Integer deliverType = order.getDeliveryType();
                    if (requestType == 4) {
                        // 接单
                        refreshStateLabel(state, deliverType);
                        TakeoutOrderDao.getInstance().updateState(orderId, state);
                        postStateEvent(state);
                        AppLogger.getInstance().info("OrderViewHolder PrintReceiveReceipts = " + AppSettings2.isPrintReceiveReceipts());
                        // A receive receipt is printed only when the AppSettings2 flag is on.
                        if (AppSettings2.isPrintReceiveReceipts()) {
                            AppLogger.getInstance().info("TakeOutOrderFragment-列表折叠态-手动接单触发 orderNo=", order.getOrderNo());
                            HangOrderHelper.printReceiptByType(order, 2, false);
                        }
                    } else if (requestType == 5) {
                        // The delivery receipt is printed before the state is refreshed, whenever
                        // HangOrderHelper reports it is needed.
                        if (HangOrderHelper.needDeliveryReceiptPrint(order)) {
                            AppLogger.getInstance().info("TakeOutOrderFragment-列表折叠态-手动配送触发 orderNo=", order.getOrderNo());
                            HangOrderHelper.printDeliveryReceipt(order);
                        }

                        // 发货
                        refreshStateLabel(state, deliverType);
                        TakeoutOrderDao.getInstance().updateState(orderId, state);
                        postStateEvent(state);

                        // 发货成功后判断是否需要出小票
                        if (payType == 2 && order.getDowngraded() != 1) {
                            WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc);
                            dialogFragment.setNegativeText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                            dialogFragment.setPositiveText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                            dialogFragment.setDialogCallback(new BaseDialogFragment.ResultCallback() {

                                @Override
                                public void onNegative() {
                                    AppLog.debug("chl", "发货成功 下次再说");
                                }

                                @Override
                                public void onConfirm(Intent data) {
                                    AppLog.debug("chl", "发货成功，收银单据");
                                    // Without this reset, the synthetic click could fall inside
                                    // the fast-click window and be dropped by
                                    // ClickGuard.isFastClick.
                                    ClickGuard.resetClickTime();
                                    orderItemStateLl.performClick();
                                }

                                @Override
                                public void onClose() {

                                }
                            });
                            // The dialog is shown only while the fragment is attached.
                            if (orderFragment.isAdded()) {
                                dialogFragment.show(orderFragment);
                            }
                        }
                    } else if (requestType == 6) {
                        // 收银
                        orderFragment.hideLoading();
                        HangOrderHelper.saveLocalOrder(order);
                        // A result of 0 means checkout runs now, either building a ticket or
                        // opening the checkout screen. Any other value treats the order as already
                        // checked out and only shows a toast.
                        int printResult = OrderPrintChecker.needsReceiptPrint(respondData.isSuccess(), orderStateResult);
                        if (printResult == 0) {
                            checkout(order.getPayType(), order);
                        } else {
                            orderFragment.showToast(R.string.takeout_order_have_checkouted);
                        }
                        refreshStateLabel(state, deliverType);
                        TakeoutOrderDao.getInstance().updateState(orderId, state);
                        postStateEvent(state);
                        // Only the checkout branch also syncs the state through syncOrderState.
                        // The receive and deliver branches do not.
                        HangOrderHelper.syncOrderState(deliverType, state, order.getOrderNo());
                    }
                } else {
                    // A successful reply without a state result only hides loading; nothing else
                    // changes.
                    orderFragment.hideLoading();
                }
            } else {
                orderFragment.hideLoading();
                // printResult stays -1 unless a failed checkout reply reports state 4, and -1
                // means the error text is shown. For example, a failed receive reporting state 3
                // still sets the label to 3 and then shows the error. A failed checkout reporting
                // 4 takes the isDirty value instead and shows no error unless that value is -1.
                int printResult = -1;
                OrderStateResult orderStateResult = (OrderStateResult) respondData.getResult();
                if (orderStateResult != null) {
                    int state = orderStateResult.getState();
                    // An unsuccessful checkout reply that still reports state 4 is handled like a
                    // completed checkout: the order is saved locally and checkout may run.
                    if (requestType == 6 && state == 4) {
                        HangOrderHelper.saveLocalOrder(order);
                        printResult = orderStateResult.getIsDirty();
                        int print = OrderPrintChecker.needsReceiptPrint(respondData.isSuccess(), orderStateResult);
                        if (print == 0) {
                            checkout(order.getPayType(), order);
                        } else {
                            orderFragment.showToast(R.string.takeout_order_have_checkouted);
                        }
                    }

                    refreshStateLabel(state, order.getDeliveryType());
                    TakeoutOrderDao.getInstance().updateState(orderId, state);
                    postStateEvent(state);
                    HangOrderHelper.syncOrderState(order.getDeliveryType(), orderStateResult.getState(), order.getOrderNo());
                }
                if (printResult == -1) {
                    String errorMessage = respondData.getAllErrorMessage();
                    if (StringUtil.isNotEmpty(errorMessage)) {
                        orderFragment.showToast(errorMessage);
                    } else {
                        orderFragment.showToast(R.string.http_error_pay);
                    }
                }
            }
        }

        @Override
        public void error(ApiRespondData respondData) {
            // Transport-level error: the first message, if any, is shown and loading is hidden.
            // The row's state is left unchanged.
            String[] msgArray = respondData.getMessages();
            AppLog.debug("chl", " error message : " + msgArray);
            if (msgArray != null && msgArray.length > 0) {
                ManagerApp.getInstance().showToast(msgArray[0]);
            }
            orderFragment.hideLoading();
        }
    }

    /**
     * Handles the status query sent right after a logistics order is created. Status -1 in the
     * result means creation did not go through. In that case the distribution infos are searched
     * for a message to show.
     */
    class DeliverStatusCallback implements ApiCallback {
        @Override
        public void success(ApiRespondData respondData) {
            if (!respondData.isSuccess()) {
                String[] msgArray = respondData.getMessages();
                AppLog.debug("chl", " error message : " + msgArray);
                if (msgArray != null && msgArray.length > 0) {
                    ManagerApp.getInstance().showToast(msgArray[0]);
                }
                // A failed status reply drops the pending order without changing the row.
                pendingDeliverOrder = null;
                return;
            }

            TakeoutDeliverOrderDetail orderDetail = (TakeoutDeliverOrderDetail) respondData.getResult();
            // A status other than -1 with a pending order counts as created. Status -1, or no
            // pending order, falls through to the scan below; pendingDeliverOrder is cleared on
            // every success path.
            if (orderDetail.getStatus() != -1 && pendingDeliverOrder != null) {
                onLogisticsOrderCreated(pendingDeliverOrder);
                pendingDeliverOrder = null;
                return;
            }
            pendingDeliverOrder = null;
            if (orderDetail.getDistributionInfos() == null || orderDetail.getDistributionInfos().length <= 0) {
                return;
            }

            LogisticsOrderDistributionInfo[] distributionInfos = orderDetail.getDistributionInfos();
            // Only the first entry with status 101 or -1 is reported, and then the method returns.
            // 101 shows a toast (the server text or the generic failure); -1 shows a single-button
            // dialog, but only when it has text. For example, entries with statuses 0, -1 and 101
            // report only the second.
            for (int i = 0; i < distributionInfos.length; i++) {
                LogisticsOrderDistributionInfo info = distributionInfos[i];
                if (info.getCurrentStatus() == 101) {
                    if (StringUtil.isNotEmpty(info.getContent())) {
                        ManagerApp.getInstance().showToast(info.getContent());
                    } else {
                        ManagerApp.getInstance().showToast(R.string.deliver_fail);
                    }
                    return;
                } else if (info.getCurrentStatus() == -1) {
                    if (!TextUtils.isEmpty(info.getContent())) {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(info.getContent());
                        warningDialogFragment.setSingleButton(true);
                        warningDialogFragment.show(orderFragment);
                    }
                    return;
                }
            }
        }

        @Override
        public void error(ApiRespondData respondData) {
            String[] msgArray = respondData.getMessages();
            AppLog.debug("chl", " error message : " + msgArray);
            if (msgArray != null && msgArray.length > 0) {
                ManagerApp.getInstance().showToast(msgArray[0]);
            }
        }
    }

    /**
     * Moves the bound order to state 101 and records the logistics uid, order type 0 and the
     * platform fields from the created delivery order, then saves the whole order. The parameter
     * shadows the order field, so the bound order is reached through this.order. Unlike the other
     * state changes, no event is posted on the bus.
     */
    public void onLogisticsOrderCreated(TakeoutDeliverOrder order) {
        this.order.setState(101);
        this.order.setLogisticsOrderUid(logisticsOrderUid);
        this.order.setLogisticsOrderType(0);
        this.order.setLogisticsPlatform(order.getLogisticsPlatform());
        this.order.setLogisticsPlatformKey(order.getLogisticsPlatformKey());
        TakeoutOrderDao.getInstance().updateOrder(this.order);
        refreshStateLabel(101, this.order.getDeliveryType());
        if (HangOrderHelper.needDeliveryReceiptPrint(this.order)) {
            AppLogger.getInstance().info("TakeOutOrderFragment-列表折叠态-手动配送触发 orderNo=", this.order.getOrderNo());
            HangOrderHelper.printDeliveryReceipt(this.order);
        }
    }

    /**
     * Creates a logistics order for the bound order as request type 101. On success it keeps the
     * returned delivery order in pendingDeliverOrder and queries its status with the same uid
     * (type 102). Callers set cargo type, weight or package count on the order beforehand, since
     * createLogisticsOrder receives the order itself.
     */
    private void requestDelivery(@Nullable String platform) {
        orderFragment.showLoading(R.string.deliver_loading);
        // The uid is stored before the request, so the status query and onLogisticsOrderCreated
        // use the same value. A newer request overwrites it.
        logisticsOrderUid = NumberUtil2.generateUid();
        HangOrderHelper.createLogisticsOrder(order, logisticsOrderUid, platform, 101, new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                // Loading is hidden as soon as creation answers. The status query that follows
                // runs with no loading indicator.
                orderFragment.hideLoading();
                if (!respondData.isSuccess()) {
                    String[] msgArray = respondData.getMessages();
                    AppLog.debug("chl", " error message : " + msgArray);
                    if (msgArray != null && msgArray.length > 0) {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(ResourceHelper.getString(R.string.title_deliver_fail), msgArray[0]);
                        warningDialogFragment.setSingleButton(true);
                        warningDialogFragment.show(orderFragment);
                    }
                    return;
                }

                pendingDeliverOrder = (TakeoutDeliverOrder) respondData.getResult();
                HangOrderHelper.queryDeliverOrder(logisticsOrderUid, 102, new DeliverStatusCallback());
            }

            @Override
            public void error(ApiRespondData respondData) {
                orderFragment.hideLoading();
                String[] msgArray = respondData.getMessages();
                AppLog.debug("chl", " error message : " + msgArray);
                if (msgArray != null && msgArray.length > 0) {
                    ManagerApp.getInstance().showToast(msgArray[0]);
                }
            }
        });
    }

    /**
     * Tap handler for the meal-delivery button. state is the order state captured at bind, and it
     * is only passed on to DowngradeChoiceListener.
     */
    private void handleDeliveryAction(int state, View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        // A completed meal ends the tap here, unless the order is in downgrade error.
        if (isMealCompleted() && !isDowngradeError(order.getState(), order.getDeliveryDowngradeHistory())) {
            return;
        }
        // A downgrade error opens a cancel or self-delivery choice. Its result goes to
        // DowngradeChoiceListener, which receives this holder, the dialog and the state.
        if (isDowngradeError(order.getState(), order.getDeliveryDowngradeHistory())) {
            String warningText = TextUtil.formatString(R.string.ele_downgrade_notice, order.getDaySeq());
            SimpleWarningDialogFragmentV2 v2Fragment = SimpleWarningDialogFragmentV2.Companion.newInstance(warningText);
            v2Fragment.setNegativeText(TextUtil.getString(R.string.cancel_order));
            v2Fragment.setPositiveText(TextUtil.getString(R.string.self_delivery));
            v2Fragment.setDialogCallback(new DowngradeChoiceListener(this, v2Fragment, state));
            v2Fragment.show(orderFragment);
            return;
        }
        // Otherwise the server is told the meal is complete. FoodDeliveryCallback keeps the order
        // number so it can drop replies that arrive after the row is rebound.
        final String serverUid = order.getOrderNo();
        HangOrderHelper.completeMeal(serverUid, new FoodDeliveryCallback(this, serverUid));
    }

    @Override
    public void applyExpandState(boolean expanded) {
        super.applyExpandState(expanded);
    }

    /**
     * An expanded row hides the state block and shows its collapsed-layout counterpart. On
     * collapse, the row's group is looked up in the adapter again, and the state label and
     * downgrade style are redrawn from it.
     */
    @Override
    public void onExpandStateChanged(boolean expanded) {
        super.onExpandStateChanged(expanded);
        if (expanded) {
            orderItemStateLl.setVisibility(View.GONE);
            orderItemStateCollapseRl.setVisibility(View.VISIBLE);
        } else {
            OrderGroup serverUrlProvider = null;
            // The parent position can be out of range while the list is changing; in that case the
            // collapse redraw is skipped.
            try {
                serverUrlProvider = adapter.getItems().get(getParentPosition());
            } catch (IndexOutOfBoundsException e) {
                // do nothing
            }
            if (serverUrlProvider == null) {
                return;
            }
            orderItemStateLl.setVisibility(View.VISIBLE);
            orderItemStateCollapseRl.setVisibility(View.GONE);
            ProductOrderAndItems orderAndItems = serverUrlProvider.getOrder();
            refreshStateLabel(orderAndItems.getState(), orderAndItems.getDeliveryType());
            applyDowngradeStyle(orderAndItems);
        }
        // The divider change runs 20 ms later on the view's message queue, so it is applied after
        // this call returns.
        itemDecorationView.postDelayed(() -> setDecorationVisible(expanded), 20);
    }

    private void setDecorationVisible(boolean expanded) {
        if (expanded) {
            itemDecorationView.setVisibility(View.GONE);
        } else {
            itemDecorationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the downgrade choice for the bound order. Action 0 only shows the cancel-success
     * toast. Any other successful action marks the local downgrade record finished and redraws the
     * label with the given state on the UI thread. A failure with error code -1 whose text
     * contains 已审核 also marks the record finished and redraws the label.
     */
    final void handleDowngradeAction(int state, int action) {
        orderFragment.showLoading();
        HangOrderHelper.handleDeliveryDowngrade(order.getOrderNo(), action, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                orderFragment.hideLoading();
                if (respondData.isSuccess()) {
                    if (action == 0) {
                        ManagerApp.getInstance().showToast(TextUtil.getString(R.string.cancel_success));
                        return;
                    }

                    ManagerApp.getInstance().showToast(TextUtil.getString(R.string.operation_success));
                    DeliveryDowngradeDao.INSTANCE.updateStatus(order.getOrderNo(), SdkOrderDeliveryDowngradeHistory.DowngradeStatusEnum.STATUS_DOWNGRADE_FINISH.getStatus());
                    orderItemSourceLl.post(() -> reloadState(state));
                } else {
                    Integer errorCode = respondData.getErrorCode();
                    String errorMessage = respondData.getAllErrorMessage();
                    ManagerApp.getInstance().showToast(errorMessage);
                    if (errorCode != null && errorCode == -1 && errorMessage.contains("已审核")) {
                        DeliveryDowngradeDao.INSTANCE.updateStatus(order.getOrderNo(), SdkOrderDeliveryDowngradeHistory.DowngradeStatusEnum.STATUS_DOWNGRADE_FINISH.getStatus());
                        orderItemSourceLl.post(() -> reloadStateRetry(state));
                    }
                }
            }

            @Override
            public void error(ApiRespondData respondData) {
                orderFragment.hideLoading();
                ManagerApp.getInstance().showToast(TextUtil.getString(R.string.net_error_warning));
            }

            private void reloadState(int state) {
                refreshStateLabel(state, order.getDeliveryType());
            }

            private void reloadStateRetry(int state) {
                refreshStateLabel(state, order.getDeliveryType());
            }
        });
    }

    /**
     * Resolves the cargo type for deliver type 4 (ShunFeng) or 8 (ShanSong) in three steps. A
     * saved default (not -1) delivers at once. Otherwise cached cargo lists open the chooser.
     * Failing both, the lists are fetched as type 104, cached in AppConfig and shown. Any other
     * deliver type returns with no action.
     */
    private void requestDeliverGoodsType(int deliverType) {
        String logisticsPlatform = null;
        if (deliverType == 4) {
            logisticsPlatform = Productorder.LogisticsPlatform.ShunFeng.name();
            int deliverTypeContext = AppConfig.shunFengCargoType;
            if (deliverTypeContext != -1) {
                applyCargoAndDeliver(deliverTypeContext, logisticsPlatform);
                return;
            }
            DeliverGoodsType deliverGoodsTypes = AppConfig.shunFengCargoTypes;
            if (deliverGoodsTypes != null && CollectionUtil.isNotEmpty(deliverGoodsTypes.getCargoTypes())) {
                showCargoTypeDialog(AppConfig.shunFengCargoTypes, logisticsPlatform);
                return;
            }
        } else if (deliverType == 8) {
            logisticsPlatform = Productorder.LogisticsPlatform.ShanSong.name();
            int deliverTypeContext = AppConfig.shanSongCargoType;
            if (deliverTypeContext != -1) {
                applyCargoAndDeliver(deliverTypeContext, logisticsPlatform);
                return;
            }
            DeliverGoodsType deliverGoodsTypes = AppConfig.shanSongCargoTypes;
            if (deliverGoodsTypes != null && CollectionUtil.isNotEmpty(deliverGoodsTypes.getCargoTypes())) {
                showCargoTypeDialog(AppConfig.shanSongCargoTypes, logisticsPlatform);
                return;
            }
        } else {
            return;
        }

        final String finalPlatform = logisticsPlatform;
        HangOrderHelper.queryCargoTypes(logisticsPlatform, 104, new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                if (!respondData.isSuccess()) {
                    String[] msgArray = respondData.getMessages();
                    AppLog.debug("chl", " error message : " + msgArray);
                    if (msgArray != null && msgArray.length > 0) {
                        ManagerApp.getInstance().showToast(msgArray[0]);
                    }
                    return;
                }

                DeliverGoodsType deliverGoodsTypes = (DeliverGoodsType) respondData.getResult();
                // A missing or empty list from the server shows a toast and no chooser.
                if (deliverGoodsTypes == null || CollectionUtil.isEmpty(deliverGoodsTypes.getCargoTypes())) {
                    orderFragment.showToast(R.string.can_not_get_message);
                } else {
                    if (4 == deliverType) {
                        AppConfig.shunFengCargoTypes = deliverGoodsTypes;
                        showCargoTypeDialog(deliverGoodsTypes, finalPlatform);
                    } else if (8 == deliverType) {
                        AppConfig.shanSongCargoTypes = deliverGoodsTypes;
                        showCargoTypeDialog(deliverGoodsTypes, finalPlatform);
                    }
                }
            }

            @Override
            public void error(ApiRespondData respondData) {

            }
        });
    }

    /**
     * Copies the cargo list into an ArrayList for DeliverGoodsTypeFragment, then delivers with
     * whatever type the user confirms.
     */
    private void showCargoTypeDialog(DeliverGoodsType deliverGoodsTypes, String finalPlatform) {
        List<DeliverGoodsType.CargoTypesBean> cargoTypeList = deliverGoodsTypes.getCargoTypes();
        ArrayList<DeliverGoodsType.CargoTypesBean> list = new ArrayList<>();
        list.addAll(cargoTypeList);
        BaseDialogFragment fragment = DeliverGoodsTypeFragment.newInstance(list);
        fragment.show(orderFragment);
        fragment.setDialogCallback(new BaseDialogFragment.ResultCallback() {
            @Override
            public void onNegative() {

            }

            @Override
            public void onClose() {
            }

            @Override
            public void onConfirm(Intent data) {
                // Repeated confirms within the fast-click window are ignored, so only one delivery
                // request is sent.
                if (ClickGuard.isFastClick()) return;
                int cargoType = data.getIntExtra("type_id", -1);
                boolean checkDefault = data.getBooleanExtra("checkDefault", false);
                // When checkDefault is ticked, the choice is saved both in settings and in
                // AppConfig. Later deliveries on that platform then skip the chooser through the
                // != -1 check in requestDeliverGoodsType.
                if (checkDefault) {
                    if (finalPlatform.equals(Productorder.LogisticsPlatform.ShunFeng.name())) {
                        AppSettings2.setShunFengCargoType(cargoType);
                        AppConfig.shunFengCargoType = cargoType;
                    } else if (finalPlatform.equals(Productorder.LogisticsPlatform.ShanSong.name())) {
                        AppSettings2.setShanSongCargoType(cargoType);
                        AppConfig.shanSongCargoType = cargoType;
                    }
                }
                applyCargoAndDeliver(cargoType, finalPlatform);
            }
        });
    }

    private void applyCargoAndDeliver(int cargoType, String finalPlatform) {
        order.setCargoType(cargoType);
        // Cargo type 32 sends a computed weight: the sum of the items' product quantities times
        // WEIGHT_RATE. For example, quantities 1.5 and 2 give 3.5 × WEIGHT_RATE. Every other type
        // sends weight 1.
        if (cargoType == 32) {
            BigDecimal weight = BigDecimal.ZERO;
            for (Item item : order.getOrderItems()) {
                weight = weight.add(item.getProductQuantity());
            }
            weight = weight.multiply(NumberUtil2.WEIGHT_RATE);
            order.setCargoWeight(weight);
        } else {
            order.setCargoWeight(BigDecimal.ONE);
        }
        requestDelivery(finalPlatform);
    }

    /**
     * Maps deliver type 2, 11 or 5 to its FengNiao platform name; other values leave it null. It
     * then sets cargo count, weight and the packaging flag before calling requestDelivery.
     */
    private void deliverWithPackage(BigDecimal quantity, int platform) {
        String logisticsPlatform = null;
        switch (platform) {
            case 2:
                logisticsPlatform = Productorder.LogisticsPlatform.FengNiao.name();
                break;
            case 11:
                logisticsPlatform = Productorder.LogisticsPlatform.FengNiaoKA.name();
                break;
            case 5:
                logisticsPlatform = Productorder.LogisticsPlatform.FengNiaoPaoTui.name();
                break;
        }

        // With the package popup enabled, the values come from the user. Otherwise the given
        // quantity is sent with weight 0 and no platform packaging.
        if (AppConfig.deliverPackageEnabled) {
            PopDeliverPackageFragment fragment = PopDeliverPackageFragment.Companion.newInstance();
            fragment.setCargoNum(quantity);
            fragment.setDeliverPlatform(HangOrderHelper.getDeliverPlatform(platform));
            final String finalPlatform = logisticsPlatform;
            fragment.setOnConfirmListener(new PopDeliverPackageFragment.OnConfirmListener() {
                @Override
                public void onConfirm(BigDecimal packageNum, @Nullable BigDecimal weight, boolean isNeedPackage) {
                    // A package count of zero or less is ignored, and nothing is sent.
                    if (packageNum.compareTo(NumberUtil2.ZERO) <= 0) {
                        return;
                    }

                    if (ClickGuard.isFastClick()) {
                        return;
                    }

                    AppLog.debugAll("打包信息：数量=", packageNum, "，重量=", weight, "，平台打包=", isNeedPackage);

                    order.setCargoNum(packageNum);
                    order.setCargoWeight(weight);
                    order.setIsNeedPackage(isNeedPackage ? 1 : 0);
                    requestDelivery(finalPlatform);
                }
            });
            // The popup is shown through the hosting activity, so the fragment's activity must be
            // a BaseActivity.
            BaseActivity baseActivity = (BaseActivity) orderFragment.getActivity();
            baseActivity.showFragment(fragment);
        } else {
            order.setCargoNum(quantity);
            order.setCargoWeight(BigDecimal.ZERO);
            order.setIsNeedPackage(0);
            requestDelivery(logisticsPlatform);
        }
    }

    private boolean isMealCompleted() {
        // Null and FALSE both count as not completed.
        return Boolean.TRUE.equals(mealCompleted);
    }

    /**
     * True when the order is not in state 3 and its downgrade history has STATUS_ERROR; a null
     * history is never an error. For example, state 2 with an error history gives true, and state
     * 3 with the same history gives false.
     */
    private boolean isDowngradeError(Integer state, SdkOrderDeliveryDowngradeHistory deliveryDowngradeHistory) {
         return state != 3
                 && deliveryDowngradeHistory != null
                 && deliveryDowngradeHistory.getStatus() == SdkOrderDeliveryDowngradeHistory.DowngradeStatusEnum.STATUS_ERROR.getStatus();
    }

    private void checkMealComplete() {
        final String serverUid = order.getOrderNo();
        // Without an order number there is nothing to query, so the button shows as not yet
        // delivered.
        if (TextUtils.isEmpty(serverUid)) {
            mealCompleted = Boolean.FALSE;
            refreshDeliveryButton();
            return;
        }

        // The server answer can only raise mealCompleted. A not-completed answer, a failed reply
        // or an error sets FALSE only when the value was not already TRUE. A positive answer is
        // also written to the order and the database.
        HangOrderHelper.queryMealCompleteInfo(serverUid, new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                // Replies for an order this row no longer shows are dropped.
                if (!isSameOrder(serverUid)) {
                    return;
                }
                if (respondData.isSuccess()) {
                    Object result = respondData.getResult();
                    boolean completed = result instanceof OrderMealCompleteInfoResponseDTO
                            && ((OrderMealCompleteInfoResponseDTO) result).isMealCompleted();
                    // For example, local TRUE with server false stays TRUE, and local FALSE with
                    // server true becomes TRUE.
                    if (!Boolean.TRUE.equals(mealCompleted) || completed) {
                        mealCompleted = completed;
                    }
                    if (completed) {
                        order.setMealCompleteStatus(1);
                        TakeoutOrderDao.getInstance().updateMealCompleteStatus(serverUid, 1);
                    }
                } else if (!Boolean.TRUE.equals(mealCompleted)) {
                    mealCompleted = Boolean.FALSE;
                }
                refreshDeliveryButton();
            }

            @Override
            public void error(ApiRespondData respondData) {
                if (!isSameOrder(serverUid)) {
                    return;
                }
                if (!Boolean.TRUE.equals(mealCompleted)) {
                    mealCompleted = Boolean.FALSE;
                }
                refreshDeliveryButton();
            }
        });
    }

    /**
     * Compares by order number, not identity, so a reply still applies if the holder was rebound
     * to the same order number.
     */
    final boolean isSameOrder(String serverUid) {
        Productorder current = order;
        return current != null && TextUtils.equals(serverUid, current.getOrderNo());
    }

    /**
     * Sets the state block's text and background for a server state, then reapplies the downgrade
     * style from the bound order, which can override both. States not listed keep the previous
     * text and colour.
     */
    private void refreshStateLabel(int state, @Nullable Integer deliveryType) {
        Resources resources = context.getResources();
        String stayReceive = resources.getString(R.string.stay_receive);
        String stayKDS = resources.getString(R.string.stay_kds);
        String stayCheckout = resources.getString(R.string.stay_checkout);
        String orderCanceled = resources.getString(R.string.order_canceled);
        String orderCompleted = resources.getString(R.string.order_completed);
        String stayShip = resources.getString(R.string.stay_ship);
        String delivering = resources.getString(R.string.delivering);
        String staySelfOrder = resources.getString(R.string.stay_self_order_wait);
        String stayInstore = resources.getString(R.string.stay_instore_take);
        String orderCompletePing = resources.getString(R.string.delivering2);

        switch (state) {
            case 0:
            case 1:
                orderItemStateTv.setText(stayReceive);
                orderItemStateLl.setBackgroundColor(ResourceHelper.getColor(R.color.takeout_order_item_state_bg));
                break;
            // States 5 and 8 show the KDS wait text when KDS is enabled. Otherwise they read like
            // -1, by delivery type.
            case 5:
            case 8:
                if (HangOrderHelper.isKdsEnabled()) {
                    orderItemStateTv.setText(stayKDS);
                    orderItemStateLl.setBackgroundColor(ResourceHelper.getColor(R.color.takeout_order_item_state_bg));
                } else {
                    setStateText(stayShip, staySelfOrder, stayInstore, deliveryType);
                    orderItemStateLl.setBackgroundColor(ResourceHelper.getColor(R.color.takeout_order_item_state_bg));
                }
                break;
            case -1:
                setStateText(stayShip, staySelfOrder, stayInstore, deliveryType);
                orderItemStateLl.setBackgroundColor(ResourceHelper.getColor(R.color.takeout_order_item_state_bg));
                break;
            case 2:
                orderItemStateTv.setText(stayCheckout);
                orderItemStateLl.setBackgroundColor(ResourceHelper.getColor(R.color.takeout_order_item_state_bg));
                break;
            case 100:
                // State 100: delivery types 0 and 4 show the ship text, and all other types show
                // the wait-for-store text.
                if (deliveryType == 0 || deliveryType == 4) {
                    orderItemStateTv.setText(stayShip);
                } else {
                    // 已接单，待门店取
                    orderItemStateTv.setText(R.string.order_wait_for_instore);
                }
                orderItemStateLl.setBackgroundColor(ResourceHelper.getColor(R.color.takeout_order_item_state_bg));
                break;
            case 101:
                // State 101: delivery types 1 and 2 use the delivering2 text. States 101, 4 and 3
                // use the disabled background.
                if (deliveryType == 1 || deliveryType == 2) {
                    orderItemStateTv.setText(orderCompletePing);
                } else {
                    orderItemStateTv.setText(delivering);
                }
                orderItemStateLl.setBackgroundColor(ResourceHelper.getColor(R.color.takeout_order_item_state_disable_bg));
                break;
            case 4:
                orderItemStateTv.setText(orderCompleted);
                orderItemStateLl.setBackgroundColor(ResourceHelper.getColor(R.color.takeout_order_item_state_disable_bg));
                break;
            case 3:
                orderItemStateTv.setText(orderCanceled);
                orderItemStateLl.setBackgroundColor(ResourceHelper.getColor(R.color.takeout_order_item_state_disable_bg));
                break;
        }
        // This uses the bound order rather than the state argument. A caller passing a different
        // state still gets the downgrade style for the order's own state.
        applyDowngradeStyle(order);
    }

    /**
     * A downgrade error takes priority over completion. The button stays enabled unless the meal
     * is completed with no downgrade error. For example, completed with an error shows the process
     * text and is enabled, while completed alone shows the delivered text and is disabled.
     */
    final void refreshDeliveryButton() {
        boolean downgraded = isDowngradeError(order.getState(), order.getDeliveryDowngradeHistory());
        boolean completed = isMealCompleted();
        if (downgraded) {
            takeout_food_delivery_tv.setText(TextUtil.getString(R.string.process_str));
        } else if (completed) {
            takeout_food_delivery_tv.setText(TextUtil.getString(R.string.str_takeout_food_delivered));
        } else {
            takeout_food_delivery_tv.setText(TextUtil.getString(R.string.str_takeout_food_delivery));
        }
        takeout_food_delivery_tv.setEnabled(downgraded || !completed);
    }

    private void postStateEvent(int state) {
        // The event carries the row's current parent position along with the new state.
        int position = getParentPosition();
        OrderStateEvent stateEvent = new OrderStateEvent(OrderStateEvent.TYPE_STATE);
        stateEvent.setState(state);
        stateEvent.setPostion(position);
        BusProvider.getInstance().post(stateEvent);
    }

    /**
     * Only ELEME_WAIMAI orders in downgrade error change the label, to the downgrading text on the
     * error background. Other orders keep what refreshStateLabel set.
     */
    private void applyDowngradeStyle(ProductOrderAndItems orderAndItems) {
        if (orderAndItems == null) {
            return;
        }

        Resources resources = context.getResources();
        String stayCheckout = resources.getString(R.string.ele_delivery_downgrading);
        if ("ELEME_WAIMAI".equals(orderAndItems.getOrderSource())) {
            SdkOrderDeliveryDowngradeHistory deliveryDowngradeHistory = orderAndItems.getDeliveryDowngradeHistory();
            if (isDowngradeError(orderAndItems.getState(), deliveryDowngradeHistory)) {
                orderItemStateTv.setText(stayCheckout);
                orderItemStateLl.setBackgroundColor(ResourceHelper.getColor(R.color.takeout_order_item_state_error_bg));
            }
        }
    }

    /**
     * Pay type 2 builds a ticket and continues in CheckoutTicketCallback's dialog. Any other pay
     * type prepares the order and opens the checkout flow, which needs the context to be a
     * BaseActivity.
     */
    private void checkout(int payType, ProductOrderAndItems orderAndItems) {
        if (payType == 2) {
            ArrayList<SdkTicketItem> ticketItems = new ArrayList<>();
            HangOrderHelper.createTicket(orderAndItems, ticketItems, null, new CheckoutTicketCallback(this, orderAndItems, ticketItems));
        } else {
            HangOrderHelper.prepareWebOrder(orderAndItems);
            new WebOrderCheckoutHelper((BaseActivity) context).checkout(orderAndItems);
        }
    }

    /**
     * Looks up the order's self-pickup location uid in AppState.selfTakeLocations. A null or 0
     * uid, or no match, hides the location row.
     */
    private void showSelfTakeLocation() {
        SyncSelfTakeLocation location = null;
        Long selfTakelocationUid = this.order.getSelfTakelocationUid();
        if (selfTakelocationUid != null && selfTakelocationUid != 0) {
            for (SyncSelfTakeLocation loc : AppState.selfTakeLocations) {
                if (loc.getUid() == selfTakelocationUid) {
                    location = loc;
                    break;
                }
            }
        }
        if (location == null) {
            locationLl.setVisibility(View.GONE);
        } else {
            locationTv.setText(location.getLocationName());
            locationLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the label by delivery type: 1 gives the self-order wait text, 2 the in-store pickup
     * text, and anything else the ship text.
     */
    private void setStateText(String stayShip, String staySelfOrder, String stayInstore, @Nullable Integer deliveryType) {
        if (deliveryType == 1) {
            orderItemStateTv.setText(staySelfOrder);
        } else if (deliveryType == 2) {
            orderItemStateTv.setText(stayInstore);
        } else {
            orderItemStateTv.setText(stayShip);
        }
    }
}
