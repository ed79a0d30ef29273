/*
 * Binds the expanded checkout section of one web order in an expandable list and handles the
 * clicks on its action buttons. That section shows the amounts, discount, payment lines,
 * deliverer, delivery progress and invoice. bind() sets the order and logisticsOrderUid fields,
 * and every other method and inner class reads them, so bind must run before any click. Each
 * action calls HangOrderHelper with a request-type number. The replies arrive in
 * OrderActionListener, DistributionCallback or RefundCallback, which update TakeoutOrderDao,
 * repaint the buttons through refreshStateButtons and post an OrderStateEvent on the bus. A
 * dispatch goes deliver, then queryDeliverOrder, then DistributionCallback, which calls
 * applyDeliverOrder and then updateDistributionStatus for each step.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import logging.AppLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.orderlog.OrderEventLogger;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.couponPaySwitch.CouponCancelOrderResponse;
import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.OrderStateEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableCommitActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.labelprint.PopLabelRePrintSelectDialog;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopTextSelector;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverGoodsTypeFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverTypeFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.PopDeliverPackageFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.view.PosPopupWindow;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ChildViewHolder;
import cn.valririo.www.util.DisplayUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.view.WebViewUtilKt;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.LogisticsOrderAndCashier;
import cn.valririo.www.vo.LogisticsOrderDistributionInfo;
import cn.valririo.www.vo.OrderCurrentState;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkOrderDeliveryDowngradeHistory;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;
import cn.valririo.www.vo.TransporterRealTimePosition;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import cn.valririo.www.vo.web_order.Productorder;
import cn.valririo.www.vo.web_order.ProductorderExtraFee;
import cn.valririo.www.vo.web_order.WeightRefundRequest;

import com.android.volley.VolleyError;
import android.webkit.WebSettings;
import com.tencent.smtt.sdk.WebView;

import app.settings.AppSettings2;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.takeout.WebOrderAutoDispatcher;
import app.takeout.OrderPrintChecker;

import resource.ResourceHelper;

import app.pendingorder.HangSyncHelper;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import app.belrero.HangOrderHelper;
import app.belrero.TicketCallback;

import coupon.CouponApi;

import app.flowsearch.WebOrderCheckoutHelper;

import callback.ApiCallback;

import app.db.CustomerCache;
import app.db.AttributeDao;
import app.db.TakeoutOrderDao;
import app.db.TicketDao;

import logger.AppLogger;
import app.service.TvMarkManager;
import app.db.DatabaseHelper;

import orderlist.OrderGroup;

import result.ActivityResultHelper;

/**
 * Child row of an expandable list, so one holder is rebound to many orders. Every handler works on
 * whatever order is bound at the moment it runs, and async replies for the deliverer info check
 * isSameOrder before they touch the views.
 */
public class OrderDetailCheckoutViewHolder extends ChildViewHolder {

    /**
     * Destination codes passed to showRiderPosition. DEST_CUSTOMER switches the map target from
     * the shop's coordinates to the customer's. Either value is also sent as the destType URL
     * parameter.
     */
    private static final Integer DEST_SHOP = 1;
    private static final Integer DEST_CUSTOMER = 2;
    @BindView(R.id.order_reprint_tv)
    TextView orderReprintTv; //补打
    @BindView(R.id.total_qty_tv)
    TextView totalQtyTv;
    @BindView(R.id.amount_tv)
    TextView amountTv;
    @BindView(R.id.discount_tv)
    TextView discountTv;
    @BindView(R.id.original_amount_tv)
    TextView originalAmountTv;
    @BindView(R.id.pay_type_tv)
    TextView payTypeTv;
    @BindView(R.id.pay_toatl_tv)
    TextView payTotalTv;
    @BindView(R.id.order_cancel_tv)
    TextView orderCancelTv; //取消
    @BindView(R.id.order_receive_tv)
    TextView orderReceiveTv; //接单
    @BindView(R.id.order_kds_tv)
    TextView orderKdsTv; //KDS
    @BindView(R.id.order_delivery_tv)
    TextView orderDeliveryTv;//配送
    @BindView(R.id.order_checkout_tv)
    TextView orderCheckoutTv; //收银
    @BindView(R.id.wx_take_food_notice_tv)
    TextView wxTakeFoodNoticeTv;
    @BindView(R.id.take_out_meal_complete_tv)
    TextView takeOutMealCompleteTv;

    @BindView(R.id.hang_order_tv)
    TextView hangOrderTv; //挂
    @BindView(R.id.remark_str_tv)
    TextView remarkStrTv;
    @BindView(R.id.deliver_info_tv)
    TextView deliverInfoTv;
    @BindView(R.id.invoice_info_tv)
    TextView invoiceInfoTv;
    @BindView(R.id.type_deliver_tv)
    TextView typeDeliverTv;
    @BindView(R.id.ll_deliver)
    LinearLayout llDeliver;
    @BindView(R.id.success_deliver_tv)
    TextView successDeliverTv;
    @BindView(R.id.checkout_deliver_tv)
    TextView checkoutDeliverTv;
    @BindView(R.id.receive_deliver_tv)
    TextView payDeliverTv;
    @BindView(R.id.take_deliver_tv)
    TextView takeDeliverTv;
    @BindView(R.id.fail_deliver_tv)
    TextView failDeliverTv;
    @BindView(R.id.ll_checkout_deliver)
    LinearLayout llCheckoutDeliver;
    @BindView(R.id.ll_receive_deliver)
    LinearLayout llReceiveDeliver;
    @BindView(R.id.ll_take_deliver)
    LinearLayout llTakeDeliver;
    @BindView(R.id.iv_allow1)
    ImageView ivAllow1;
    @BindView(R.id.iv_allow2)
    ImageView ivAllow2;
    @BindView(R.id.iv_allow3)
    ImageView ivAllow3;
    @BindView(R.id.line_divider)
    View lineDivider;
    @BindView(R.id.redeliver_tv)
    TextView redeliverTv;
    @BindView(R.id.cancel_deliver_tv)
    TextView cancelDeliverTv;
    @BindView(R.id.ll_deliver_cancel)
    LinearLayout llDeliverCancel;
    @BindView(R.id.item_decoration_view)
    View itemDecorationView;
    @BindView(R.id.order_kds_iv)
    ImageView orderKdsIv;
    @BindView(R.id.invoiced_ll)
    LinearLayout invoicedLl;
    @BindView(R.id.invoiced_type_tv)
    TextView invoicedTypeTv;
    @BindView(R.id.sourcekey_tv)
    TextView sourcekeyTv;
    @BindView(R.id.ll_deliver_success)
    LinearLayout llDeliverSuccess;
    @BindView(R.id.hang_order_iv)
    ImageView hangOrderIv;
    @BindView(R.id.delivery_platform_tv)
    TextView deliveryPlatformTv;
    @BindView(R.id.delivery_order_no_tv)
    TextView deliveryOrderNoTv;

    @BindView(R.id.order_kds_ll)
    LinearLayout orderkdsLl;
    @BindView(R.id.hang_order_ll)
    LinearLayout hangOrderLL;

    /**
     * Uid of the delivery order this row tracks. bind copies it from the order. deliver replaces
     * it with a freshly generated uid, or with the server's existing one. queryDeliverOrder,
     * showRiderPosition and applyDeliverOrder read it from here, not from the order.
     */
    long logisticsOrderUid;
    /**
     * Stays null until bind receives a group with a non-null order. A checkout reply can replace
     * it with an object rebuilt from pendingOrderInfo, so later handlers may see a different
     * instance from the one bind stored.
     */
    ProductOrderAndItems order = null;
    /**
     * Text colour given to every action button at the start of refreshStateButtons, before the
     * state switch highlights the buttons that apply. It is resolved once per holder.
     */
    private final int completedColor = ResourceHelper.getColor(R.color.takeout_order_item_completed);
    private final int whiteColor = ResourceHelper.getColor(com.alipay.iot.openapi.flat.R.color.white);
    /**
     * Shared icon shown at the left of the take-step and success-step texts while a delivery is in
     * progress. It is cleared again in status 10 and status 100.
     */
    Drawable deliveringIcon = ManagerApp.getInstance().getResources().getDrawable(R.drawable.delivering);
    private Activity activity;
    private String comment;

    TakeOutOrderFragment fragment;

    /**
     * Latest order info from request 106 (checkoutOnline). When it is set and the order source is
     * not a hang order, the checkout reply replaces order with a copy built from it before saving
     * locally. That way the local save uses the server's current view of the order.
     */
    private ProductOrderInfo pendingOrderInfo;
    /**
     * Delivery order returned by the create call, held until DistributionCallback confirms that
     * the new delivery's status is not -1. applyDeliverOrder then writes it into order. It is
     * cleared after every query reply, so it never carries over to a later query.
     */
    private TakeoutDeliverOrder pendingDeliverOrder;

    public OrderDetailCheckoutViewHolder(Activity activity, TakeOutOrderFragment fragment, @NonNull View itemView) {
        super(itemView);
        this.activity = activity;
        this.fragment = fragment;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Creates a logistics order for the given platform (request 101), then queries it (request
     * 102) with a DistributionCallback that shows warnings. If the create succeeds, the returned
     * delivery order waits in pendingDeliverOrder until that query shows it is usable. A null
     * platform is passed through unchanged.
     */
    private void deliver(@Nullable String platform) {
        fragment.showLoading(R.string.deliver_loading);
        // The uid is generated before the request because the follow-up query in success reuses
        // this field. Without it, the query would look up the previous delivery order.
        logisticsOrderUid = NumberUtil2.generateUid();

        HangOrderHelper.createLogisticsOrder(order, logisticsOrderUid, platform, 101, new ApiCallback() {
            @Override
            public void error(ApiRespondData apiRespondData) {
                fragment.dismissLoading();
                String[] erros = apiRespondData.getMessages();
                AppLog.logWithTag("chl", " error message : " + erros);
                if (erros != null && erros.length > 0) {
                    ManagerApp.getInstance().showToast(erros[0]);
                }
            }

            @Override
            public void success(ApiRespondData apiRespondData) {
                fragment.dismissLoading();

                if (!apiRespondData.isSuccess()) {
                    String message = apiRespondData.getAllErrorMessage();
                    AppLog.logWithTag("chl", " error message : " + message);
                    if (!TextUtils.isEmpty(message)) {

                        // The server refuses a second delivery for the same web order with this
                        // exact message. Its result then carries the existing delivery order,
                        // whose uid replaces the generated one, so the query and the later
                        // applyDeliverOrder target the delivery that really exists.
                        if (message.contains("网单存在配送单，不能重复下发配送单。")) {
                            pendingDeliverOrder = (TakeoutDeliverOrder) apiRespondData.getResult();
                            logisticsOrderUid = pendingDeliverOrder.getUid();
                            HangOrderHelper.queryDeliverOrder(logisticsOrderUid, 102, new DistributionCallback());

                        } else {
                            // 配送下发失败！
                            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
                                    ResourceHelper.getString(R.string.title_deliver_fail), message);
                            warningDialogFragment.setSingleButton(true);
                            warningDialogFragment.show(fragment);
                        }
                    }
                    // Both failure branches return here. A failure whose message is empty shows
                    // nothing and leaves pendingDeliverOrder as it was.
                    return;
                }

                pendingDeliverOrder = (TakeoutDeliverOrder) apiRespondData.getResult();
                HangOrderHelper.queryDeliverOrder(logisticsOrderUid, 102, new DistributionCallback());
            }
        });
    }

    /**
     * Runs after the server has accepted a checkout. For a payType other than 2, the order is
     * prepared and handed to WebOrderCheckoutHelper. For payType 2, a ticket is built directly,
     * and a dialog offers to print it or just finish.
     */
    private void checkout(int payType) {
        if (payType != 2) {
            HangOrderHelper.prepareWebOrder(order);
            new WebOrderCheckoutHelper((BaseActivity) activity).checkout(order);

        } else {

            // Passed to createTicket and later to printTicket, so both calls share the same list
            // instance.
            List products = new ArrayList<>();
            HangOrderHelper.createTicket(order, products, null,
                    new TicketCallback() {
                        @Override
                        public void onTicket(final Ticket ticket) {
                            // 打日志
                            String orderNo = order.getOrderNo();
                            OrderEventLogger.logCheckoutTicket(orderNo, order.getId(), null, "success", "manual_ui", order.getOrderSource(),
                                    order.getState(), 4, "手动收银出单完成", null);


                            // The dialog opens only while the fragment is active. Otherwise the
                            // ticket is logged as completed and no print choice is offered.
                            if (fragment.isActive()) {

                                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
                                        R.string.takeout_order_online,
                                        R.string.takeout_order_checkout_complete_desc);
                                warningDialogFragment.setNegativeText(
                                        ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
                                warningDialogFragment.setPositiveText(
                                        ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));

                                warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onNegative() {
                                        AppLog.logWithTag("chl", "收银成功！打印小票");

                                        // For a shopping-card payment, the ticket is reread from
                                        // TicketDao by its SDK ticket uid. If that stored ticket
                                        // has cost rows, it prints now. Otherwise the in-memory
                                        // ticket is flagged to print after upload. If no stored
                                        // ticket is found, nothing prints.
                                        if (order.isShoppingCardPay()) {
                                            // 查询成本金额再打单

                                            List<Ticket> tickets = TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + ticket.getSdkTicket().getUid()});
                                            if (!tickets.isEmpty()) {
                                                Ticket realTicket = tickets.get(0);
                                                List<ShoppingCardCost> costs = realTicket.getShoppingCardCostList();
                                                if (costs != null && !costs.isEmpty()) {
                                                    HangOrderHelper.printTicket(realTicket, order, products);
                                                } else {
                                                    // 设置上传后打印
                                                    ticket.setPrintReceiptJobAfterUpload(true);
                                                }
                                            }

                                        } else {
                                            HangOrderHelper.printTicket(ticket, order, products);
                                        }
                                    }

                                    @Override
                                    public void onConfirm(Intent data) {
                                        AppLog.logWithTag("chl", "收银成功！直接完成");

                                    }


                                });
                                warningDialogFragment.show(fragment);
                            }
                        }
                    });
        }
    }

    /**
     * Appends '-', the weight-refund label, the currency symbol and the formatted amount to a pay
     * line. A null request leaves the builder as it is. For example, a 2 refund turns
     * 'Cash<sym>10' into 'Cash<sym>10-<label><sym>2'.
     */
    private void appendWeightRefund(WeightRefundRequest wr, StringBuilder payTypesBuilder) {
        if (wr != null) {
            payTypesBuilder.append('-').append(ResourceHelper.getString(R.string.weight_refund));
            payTypesBuilder.append(CurrencyConfig.symbol);
            payTypesBuilder.append(NumberUtil2.format(wr.getRefundAmount()));
        }
    }

    /**
     * 刷新配送员信息显示
     */
    private void refreshNewBakeDeliverInfo() {
        // Works on a null order too: both values become null, and showDeliverer then returns
        // without touching the view.
        String deliverName = order == null ? null : order.getNewBakeDeliverName();
        String deliverTel = order == null ? null : order.getNewBakeCashierTel();
        showDeliverer(deliverName, deliverTel);

    }

    /**
     * Cancels the delivery on the order's logistics platform with request type 103.
     * needCancelOrder is handed to CancelDeliverCallback together with this holder:
     * checkDeliverThenCancel passes true, and the cancel-delivery button passes false.
     */
    private void cancelDeliver(boolean needCancelOrder) {
        fragment.showLoading(ResourceHelper.getString(R.string.loading));
        HangOrderHelper.cancelDeliver(103, order.getLogisticsPlatform(), new CancelDeliverCallback(this, needCancelOrder));
    }

    /**
     * 网单取消
     */
    final void cancelOrder() {
        // The click is logged before any check. State 4 is refused with a warning toast. Refund
        // status 11 opens the refund decision dialog instead of cancelling. Otherwise, coupon-paid
        // orders cancel the coupon payment first, and all other orders go straight to cancelOrder
        // with request type 3.
        String orderNo = order.getOrderNo();
        int state = order.getState();
        OrderEventLogger.logCancelClick(orderNo, order.getId(), null, "manual_ui", order.getOrderSource(), state, "手动取消");
        if (state == 4) {
            fragment.showToast(R.string.web_order_cancel_warning);
            return;
        }

        Integer refundStatus = order.getRefundStauts();
        // A null refund status counts as 0, so only an explicit 11 opens the refund dialog.
        if ((refundStatus != null ? order.getRefundStauts() : 0) == 11) {
            confirmRefund(order);

        } else {
            // 外卖取消
            fragment.showLoading(R.string.takeout_order_canceling);

            // The per-payment rows take precedence. When that list is non-empty, only its codes
            // are checked, and the order-level pay method code is read only when the list is null
            // or empty. For example, rows [cash] together with an order-level code of -5009 give
            // false.
            boolean isPayCoupon = false;
            List<OrderPayInfo> infos = order.getOrderPayinfos();
            if (CollectionUtil.isNotEmpty(infos)) {
                for (OrderPayInfo orderPayInfo : infos) {
                    if (orderPayInfo.getPayMethodCode() == -5009) {
                        isPayCoupon = true;
                        break;
                    }
                }
            } else if (order.getPayMethodCode() != null && order.getPayMethodCode() == -5009) {
                isPayCoupon = true;
            }

            // The order itself is cancelled only once the coupon side answers with a first entry
            // whose status is 'success'. A network error only dismisses the loading view and shows
            // a toast.
            if (isPayCoupon) {
                CouponApi.cancelCouponOrder("-5009", order.getOrderNo(), null)
                        .onSuccess(resp -> handleCancelPayResponse(orderNo, resp))
                        .onError(err -> onCancelNetError(err));
            } else {
                HangOrderHelper.cancelOrder(orderNo, 3, new OrderActionListener());
            }
        }
    }

    /**
     * Each fee becomes a new line of the form '+ <sym>amount(desc)'. Negative fees instead get '-
     * ' with the absolute value, and zero also takes the '- ' branch. For example, fees 3 and -1.5
     * give '\n+ <sym>3(a)\n- <sym>1.5(b)'. Null or empty lists return null, so bind appends
     * nothing.
     */
    private String formatExtraFees(List<ProductorderExtraFee> fees) {
        if (CollectionUtil.isNotEmpty(fees)) {
            StringBuilder builder = new StringBuilder();
            for (ProductorderExtraFee fee : fees) {
                builder.append("\n");
                BigDecimal realFee = fee.getFee();
                if (realFee.compareTo(BigDecimal.ZERO) > 0) {
                    builder.append("+ ");
                } else {
                    builder.append("- ");
                    realFee = realFee.abs();
                }
                builder.append(CurrencyConfig.symbol);
                builder.append(NumberUtil2.format(realFee));
                builder.append('(');
                builder.append(fee.getDesc());
                builder.append(')');
            }

            return builder.toString();
        }

        return null;
    }

    private boolean hasAnyText(String first, String second) {
        return StringUtil.hasText(first) || StringUtil.hasText(second);
    }

    /**
     * True only when the order is not in state 3 and its downgrade history has the error status.
     * onClick uses it to block every button except kitchen print and reprint.
     */
    private boolean isDowngradeError(SdkOrderDeliveryDowngradeHistory sdkOrderDeliveryDowngradeHistory) {
        return order.getState() != 3 && sdkOrderDeliveryDowngradeHistory != null && sdkOrderDeliveryDowngradeHistory.getStatus() == SdkOrderDeliveryDowngradeHistory.DowngradeStatusEnum.STATUS_ERROR.getStatus();
    }

    /**
     * A reply only counts as success when it succeeds and its first CouponCancelOrderResponse has
     * status 'success'. Then the order is cancelled with request 3 and loading stays up until
     * OrderActionListener answers. Every other outcome shows the error text and dismisses loading.
     */
    private void handleCancelPayResponse(String orderNo, ApiRespondData apiRespondData) {
        if (apiRespondData.isSuccess()) {
            CouponCancelOrderResponse[] response = (CouponCancelOrderResponse[]) apiRespondData.getResult();
            if (response != null && response.length > 0 && "success".equals(response[0].getStatus())) {
                HangOrderHelper.cancelOrder(orderNo, 3, new OrderActionListener());
            } else {
                fragment.showToast(apiRespondData.getAllErrorMessage());
                fragment.dismissLoading();
            }
        } else {
            fragment.showToast(apiRespondData.getAllErrorMessage());
            fragment.dismissLoading();
        }
    }

    private void onCancelNetError(VolleyError error) {
        fragment.dismissLoading();
        fragment.showToast(R.string.net_error_warning);
    }

    /**
     * Delivery types 1 and 2 always count. Type 3 counts only when a reservation time is set,
     * because && binds tighter than ||. Any other order counts only if its source equals the
     * reserve source key. For example, type 3 with no reservation time and another source returns
     * false.
     */
    private boolean isReservationOrder() {
        if (order == null) {
            return false;
        }

        Integer deliveryType = order.getDeliveryType();
        if (deliveryType != null && (deliveryType == 1 || deliveryType == 2 || deliveryType == 3 && order.getReservationTime() != null)) {
            return true;
        }

        return "ZIYING_RESERVE".equals(order.getOrderSource());
    }

    /**
     * When the order has a customer number, request 7 fetches the customer first, and the reply
     * handler caches it and then calls toCheckout. Without a customer number, toCheckout (request
     * 6) runs at once. Both paths end in a new OrderActionListener.
     */
    private void queryCustomerCheckout() {
        String customerNumber = order.getCustomerNumber();
        if (!TextUtils.isEmpty(customerNumber)) {
            // 需要查询会员
            HangOrderHelper.queryCustomer(customerNumber, 7, new OrderActionListener());
        } else {
            AppLogger.getInstance().log("网单点击详情的收银按钮 orderNo： ", order.getOrderNo());
            HangOrderHelper.toCheckout(order.getOrderNo(), 6, new OrderActionListener());
        }
    }

    /**
     * Starts from four reprint choices and removes the ones that do not apply. Kitchen goes when
     * kdsMode is 0, label when both label switches are off, delivery in state 100, and both
     * delivery and kitchen in state 8. The receive receipt goes when receive-receipt printing is
     * off.
     */
    private void reprint() {
        final String kds = ResourceHelper.getString(R.string.reprint_order_kds);
        final String deliver = ResourceHelper.getString(R.string.reprint_delivery_receipt);
        final String receive = ResourceHelper.getString(R.string.reprint_receive_order);
        final String label = ResourceHelper.getString(R.string.reprint_label);
        List<String> strings = new ArrayList<>(Arrays.asList(kds, deliver, receive, label));

        if (AppConfig.kdsMode == 0) {
            strings.remove(kds);
        }

        // The label choice stays when either switch is on. Only both being off removes it.
        if (!FeatureSwitch.isLabelPrintEnabled() && !FeatureSwitch.isLabelPrintSupported()) {
            strings.remove(label);
        }

        int state = order.getState();

        switch (state) {
        case 100:
            strings.remove(deliver);
            break;
        case 8:
            strings.remove(deliver);
            strings.remove(kds);
            break;
        default:
            break;
        }

        if (!AppSettings2.isPrintReceiveReceipts()) {
            strings.remove(receive);
        }

        String[] items = strings.toArray(new String[]{});

        // Choices are matched back by their display text, not by position, because items removed
        // above shift the positions.
        PopTextSelector popTextSelector = PopTextSelector.Companion.newInstance(0, items);
        popTextSelector.setTitleRes(R.string.select_reprint_type);
        popTextSelector.setOnSelectListener(new PopTextSelector.OnSelectListener() {
            @Override
            public void onSelect(int position, @NonNull String selectedItem) {
                // The resend from reprint always uses KDS mode 3, whatever the state. The kitchen
                // button instead moves an order that is not in state 100 to 100 first.
                if (kds.equals(selectedItem)) {
                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
                            R.string.takeout_order_kds_confirm,
                            R.string.takeout_order_kds_confirm_desc);
                    warningDialogFragment.setNegativeText(
                            ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                    warningDialogFragment.setPositiveText(
                            ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes));
                    warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {


                        @Override
                        public void onCancel() {
                        }


                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onConfirm(Intent data) {
                            HangOrderHelper.sendToKds(order, 3);
                        }
                    });
                    warningDialogFragment.show(fragment);


                } else if (deliver.equals(selectedItem)) {
                    AppLogger.getInstance().log("TakeOutOrderFragment-补打-配送单触发 orderNo=", order.getOrderNo());
                    // Only ship-delivery orders can print a delivery receipt. Other orders get a
                    // toast instead of printing.
                    if (HangOrderHelper.isShipDelivery(order)) {
                        HangOrderHelper.printReceiptByType(order, 1, false);
                    } else {
                        fragment.showToast(R.string.not_delivery_order_can_not_print);
                    }
                } else if (receive.equals(selectedItem)) {
                    AppLogger.getInstance().log("TakeOutOrderFragment-补打-接单小票触发 orderNo=", order.getOrderNo());
                    HangOrderHelper.printReceiptByType(order, 2, true);
                } else if (label.equals(selectedItem)) {
                    // 如果是多个菜品，选择打印哪个菜品的标签
                    if (order.getOrderItems().size() > 1) {
                        try {
                            ProductOrderAndItems copy = (ProductOrderAndItems) order.clone();
                            PopLabelRePrintSelectDialog dialog = PopLabelRePrintSelectDialog.Companion.newInstance(copy);
                            dialog.setOnConfirmListener(new PopLabelRePrintSelectDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(@NonNull ArrayList<Item> items) {
                                    if (CollectionUtil.isNotEmpty(items)) {
                                        copy.setOrderItems(items);
                                        fragment.showLoading();
                                        // The template loads asynchronously. Jobs are built and
                                        // sent, and loading is dismissed, only inside the
                                        // callback, so the toast appears after the print jobs are
                                        // queued.
                                        HangOrderHelper.loadLabelTemplate(copy, labelKey -> {
                                            HangOrderHelper.printLabels(
                                                    HangOrderHelper.buildLabelJobs(copy, new ArrayList<>(), labelKey),
                                                    copy);

                                            fragment.showToast(R.string.reprint_send_success);
                                            fragment.dismissLoading();
                                        });
                                    }
                                }
                            });
                            dialog.show(fragment);

                        } catch (CloneNotSupportedException e) {
                            fragment.showToast(e.toString());
                        }
                    } else {
                        // A single-item order prints its labels from the bound order directly,
                        // with an empty product list for buildLabelJobs.
                        List products = new ArrayList<>();
                        fragment.showLoading();
                        HangOrderHelper.loadLabelTemplate(order, labelKey -> {
                            HangOrderHelper.printLabels(
                                    HangOrderHelper.buildLabelJobs(order, products, labelKey),
                                    order);

                            fragment.showToast(R.string.reprint_send_success);
                            fragment.dismissLoading();
                        });
                    }
                }
            }
        });
        popTextSelector.show(fragment);
    }

    /**
     * A null order returns before the loading view appears. A business failure and a network error
     * both show the server's error text and dismiss loading. Only a successful reply shows the
     * success toast.
     */
    private void completeTakeOutMeal() {
        if (order == null) {
            return;
        }
        fragment.showLoading();
        HangOrderHelper.completeMeal(order.getOrderNo(), new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                fragment.dismissLoading();
                if (!apiRespondData.isSuccess()) {
                    // 错误消息
                    ManagerApp.getInstance().showToast(apiRespondData.getAllErrorMessage());
                    return;
                }

                fragment.showToast(R.string.take_out_meal_complete_notice_notice_success);
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                ManagerApp.getInstance().showToast(apiRespondData.getAllErrorMessage());
                fragment.dismissLoading();
            }
        });
    }

    /**
     * Logs a manual checkout click and fetches the latest order info as request 106. When the
     * callback is an OrderActionListener, it stores the result in pendingOrderInfo and continues
     * with queryCustomerCheckout.
     */
    private void checkoutOnline(ApiCallback callback) {
        OrderEventLogger.logCheckoutClick(order.getOrderNo(), order.getId(), null, "manual_ui",
                order.getOrderSource(), order.getState(), "手动收银");
        fragment.showLoading(R.string.takeout_order_checkout_online);
        HangOrderHelper.queryOrderInfo(order.getOrderNo(), 106, callback);
    }

    /**
     * Shows the prefix, then the name and phone, with a space only when both are present. When
     * both are empty, the view is left as it was. bind therefore calls hideDeliverInfo first, so
     * text from a previous order is not left behind.
     */
    private void showDeliverer(String deliverName, String deliverTel) {
        if (!hasAnyText(deliverName, deliverTel)) {
            return;
        }

        deliverInfoTv.setVisibility(View.VISIBLE);
        StringBuilder builder = new StringBuilder("配送员：");
        if (!TextUtils.isEmpty(deliverName)) {
            builder.append(deliverName);
        }

        if (!TextUtils.isEmpty(deliverTel)) {
            if (!TextUtils.isEmpty(deliverName)) {
                builder.append(" ");
            }
            builder.append(deliverTel);
        }
        deliverInfoTv.setText(builder.toString());
    }

    /**
     * Each of the two lines is shown only when its value is non-empty. The platform line uses the
     * helper's display name. The order-number line shows the raw platform key.
     */
    private void showDeliveryPlatform() {
        String deliveryPlatformText = order.getLogisticsPlatform();
        if (TextUtils.isEmpty(deliveryPlatformText)) {
            deliveryPlatformTv.setVisibility(View.GONE);
        } else {
            deliveryPlatformTv.setVisibility(View.VISIBLE);
            deliveryPlatformTv.setText(ResourceHelper.getString(R.string.takeout_order_delivery_platform) + "：" +
                    HangOrderHelper.getPlatformDisplayName(deliveryPlatformText));
        }

        deliveryPlatformText = order.getLogisticsPlatformKey();
        if (TextUtils.isEmpty(deliveryPlatformText)) {
            deliveryOrderNoTv.setVisibility(View.GONE);
        } else {
            deliveryOrderNoTv.setVisibility(View.VISIBLE);
            deliveryOrderNoTv.setText(ResourceHelper.getString(R.string.delivery_order_no) + "：" + deliveryPlatformText);

        }
    }

    /**
     * Runs only when the feature flag is on. It shows any deliverer already cached on the order at
     * once, then fetches logistics and cashier info once per order object. The queried flag is set
     * before the request, so a rebind during the request does not send a second one. An order with
     * no id is marked queried and never fetched.
     */
    private void queryNewBakeDeliverInfo() {
        if (!AppConfig.newBakeEnabled || order == null) {
            return;
        }

        // 刷新UI显示配送员信息
        refreshNewBakeDeliverInfo();

        if (order.isNewBakeDeliverInfoQueried()) {
            return;
        }

        final String orderNo = order.getOrderNo();
        Long orderId = order.getId();
        if (orderId == null) {
            order.setNewBakeDeliverInfoQueried(true);
            return;
        }

        final String productOrderId = String.valueOf(orderId);
        order.setNewBakeDeliverInfoQueried(true);
        HangOrderHelper.queryLogisticsOrderAndCashier(productOrderId, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                // The holder may have been rebound to another order by the time the reply arrives.
                // The result is dropped unless the bound order number still matches, so one
                // order's deliverer is never written into another order.
                if (!isSameOrder(orderNo)) {
                    return;
                }

                if (apiRespondData.isSuccess()) {
                    Object result = apiRespondData.getResult();
                    if (result instanceof LogisticsOrderAndCashier) {
                        LogisticsOrderAndCashier info = (LogisticsOrderAndCashier) result;
                        TakeoutDeliverOrder deliverOrder = info.getLogisticsOrder();
                        // A missing logistics order clears the deliverer name, but the cashier
                        // phone is still taken from the reply.
                        order.setNewBakeDeliverName(deliverOrder == null ? null : deliverOrder.getDeliverName());
                        order.setNewBakeCashierTel(info.getCashierTel());
                    }

                }

                // 刷新UI显示配送员信息
                refreshNewBakeDeliverInfo();
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                if (isSameOrder(orderNo)) {
                    // 刷新UI显示配送员信息
                    refreshNewBakeDeliverInfo();
                }
            }
        });
    }

    /**
     * Maps the refund status to the cancel button. Status 11 shows an enabled refund button in the
     * theme red, 12 and 13 a disabled refund button. Anything else, including the 0 used for a
     * null status, shows the normal cancel button.
     */
    private void updateCancelButton(int state) {
        int completedColor = ResourceHelper.getColor(R.color.takeout_order_item_completed);
        int defaultColor = ResourceHelper.getColor(R.color.takeout_order_item_cancel);
        int refundColor = ResourceHelper.getColor(R.color.themeRed);

        switch (state) {
        case 11:
            orderCancelTv.setEnabled(true);
            orderCancelTv.setTextColor(refundColor);
            orderCancelTv.setText(R.string.order_refund);
            break;
        case 12:
        case 13:
            // 禁用按钮
            orderCancelTv.setEnabled(false);
            orderCancelTv.setTextColor(completedColor);
            orderCancelTv.setText(R.string.order_refund);
            break;
        default:
            orderCancelTv.setEnabled(true);
            orderCancelTv.setTextColor(defaultColor);
            orderCancelTv.setText(R.string.order_cancel);
            break;
        }
    }

    /**
     * Resets all five action buttons to a white background, the completed colour and disabled,
     * then enables and highlights the ones that fit the state. For example, state 2 enables
     * checkout and hang. State 8 enables delivery, plus kitchen and hang when kdsMode is 1 or 6.
     * States outside the switch leave every action disabled.
     */
    final void refreshStateButtons(int state) {
        AppLog.log("PPPP refreshStateTv = " + state);
        orderReceiveTv.setBackgroundResource(com.alipay.iot.openapi.flat.R.color.white);
        orderReceiveTv.setTextColor(completedColor);
        orderKdsTv.setBackgroundResource(com.alipay.iot.openapi.flat.R.color.white);
        orderKdsTv.setTextColor(completedColor);
        orderDeliveryTv.setBackgroundResource(com.alipay.iot.openapi.flat.R.color.white);
        orderDeliveryTv.setTextColor(completedColor);
        orderCheckoutTv.setBackgroundResource(com.alipay.iot.openapi.flat.R.color.white);
        orderCheckoutTv.setTextColor(completedColor);
        hangOrderTv.setBackgroundResource(com.alipay.iot.openapi.flat.R.color.white);
        hangOrderTv.setTextColor(completedColor);

        orderReceiveTv.setEnabled(false);
        orderKdsTv.setEnabled(false);
        orderDeliveryTv.setEnabled(false);
        orderCheckoutTv.setEnabled(false);
        hangOrderTv.setEnabled(false);

        orderKdsTv.setText(R.string.order_kds);

        // Reprint is visible in states 100, 2, 4, 101 and -1. In state 8 it is visible only when
        // receive receipts are printed.
        if ((state == 8 && AppSettings2.isPrintReceiveReceipts()) ||
                state == 100 || state == 2 || state == 4 || state == 101 || state == -1) {
            orderReprintTv.setVisibility(View.VISIBLE);
        } else {
            orderReprintTv.setVisibility(View.GONE);
        }

        // Both notice buttons are hidden on every call. Only the pickup-notice button can become
        // visible again, for reservation orders in state 100, 2 or 4 with the setting on.
        wxTakeFoodNoticeTv.setVisibility(View.GONE);
        takeOutMealCompleteTv.setVisibility(View.GONE);
        if ((state == 100 || state == 2 || state == 4) && AppSettings2.isWxTakeFoodNotice() && isReservationOrder()) {
            wxTakeFoodNoticeTv.setVisibility(View.VISIBLE);
        }

        AppLog.logParts("chlll orderCheckoutTv.state=", state);
        AppLog.logParts("chlll orderCheckoutTv.enable=", orderCheckoutTv.isEnabled());

        switch (state) {
        case 0:
        case 1:
            // 等待接单
            orderReceiveTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
            orderReceiveTv.setTextColor(whiteColor);
            orderReceiveTv.setEnabled(true);
            break;
        case 2:
            orderCheckoutTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
            orderCheckoutTv.setTextColor(whiteColor);
            orderCheckoutTv.setEnabled(true);
            hangOrderTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
            hangOrderTv.setTextColor(whiteColor);
            hangOrderTv.setEnabled(true);

            break;
        // State 3 hides the delivery progress panel. None of the five action buttons is
        // re-enabled.
        case 3:
            llDeliver.setVisibility(View.GONE);
            break;
        // State 4 keeps checkout disabled but enables hang, and hides the delivery panel.
        case 4:
            // 设置部分色块
            orderCheckoutTv.setEnabled(false);
            hangOrderTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
            hangOrderTv.setTextColor(whiteColor);
            hangOrderTv.setEnabled(true);
            llDeliver.setVisibility(View.GONE);
            break;
        case 100:
            orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
            orderDeliveryTv.setTextColor(whiteColor);
            orderDeliveryTv.setEnabled(true);
            break;
        // State 101 highlights the delivery button but leaves it disabled, so a dispatch in
        // progress cannot be sent again from here.
        case 101:
            orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
            orderDeliveryTv.setTextColor(whiteColor);
            orderDeliveryTv.setEnabled(false);
            break;
        // State -1 highlights delivery without enabling it, and enables checkout. That checkout
        // goes through the force-checkout dialog in onClick.
        case -1:
            // 配送失败

            // 配送
            orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
            orderDeliveryTv.setTextColor(whiteColor);
            orderDeliveryTv.setEnabled(false);
            // 收银
            orderCheckoutTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
            orderCheckoutTv.setTextColor(whiteColor);
            orderCheckoutTv.setEnabled(true);

            break;
        // States 5 and 8 always enable delivery. The kitchen and hang buttons are enabled only in
        // kdsMode 1 or 6.
        case 5:
        case 8:
            if (AppConfig.kdsMode == 1 || AppConfig.kdsMode == 6) {
                orderKdsTv.setText(R.string.order_kds);
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderKdsTv.setTextColor(whiteColor);
                orderKdsTv.setEnabled(true);
                hangOrderTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                hangOrderTv.setTextColor(whiteColor);
                hangOrderTv.setEnabled(true);
            }
            orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
            orderDeliveryTv.setTextColor(whiteColor);
            orderDeliveryTv.setEnabled(true);
            break;
        default:
            break;
        }
    }


    /**
     * Empties and hides the deliverer line. bind calls it before any query can refill the line for
     * the new order.
     */
    private void hideDeliverInfo() {
        deliverInfoTv.setText("");
        deliverInfoTv.setVisibility(View.GONE);
    }

    /**
     * Posts a hang event with this row's parent position. It runs after the hang-table screen
     * returns OK.
     */
    private void postHangEvent() {
        int position = getParentPosition();
        OrderStateEvent event = new OrderStateEvent(OrderStateEvent.TYPE_HANG);
        event.setPostion(position);
        BusProvider.getInstance().post(event);
    }

    /**
     * Posts the server's state and refund status with this row's parent position, so listeners can
     * update the matching group without reloading.
     */
    private void postRefundEvent(int state, int refundStatus) {
        int position = getParentPosition();
        OrderStateEvent event = new OrderStateEvent(OrderStateEvent.TYPE_REFUND);
        event.setState(state);
        event.setRefundStatus(refundStatus);
        event.setPostion(position);
        BusProvider.getInstance().post(event);
    }

    /**
     * Posts the new state with the parent position. It is used after local state changes from
     * receive, deliver, checkout, cancel and kitchen print.
     */
    final void postStateEvent(int state) {
        int position = getParentPosition();

        AppLog.log("PPPP sendStateResult state = " + state + ", parentPos = " + position);
        // post
        OrderStateEvent event = new OrderStateEvent(OrderStateEvent.TYPE_STATE);
        // 当前状态
        event.setState(state);
        event.setPostion(position);
        BusProvider.getInstance().post(event);
    }

    /**
     * Stores the cargo type on the order. For type 32 the weight is the sum of item quantities
     * times WEIGHT_RATE; for example, quantities 1.5 and 2 give 3.5 × WEIGHT_RATE. Any other type
     * uses a weight of 1. The method then dispatches the delivery.
     */
    private void setCargoAndDeliver(int type, String platform) {
        order.setCargoType(type);
        if (type == 32) {
            BigDecimal productTotalQuantity = BigDecimal.ZERO;
            List<Item> items = order.getOrderItems();
            for (Item item : items) {
                productTotalQuantity = productTotalQuantity.add(item.getProductQuantity());
            }

            order.setCargoWeight(productTotalQuantity.multiply(NumberUtil2.WEIGHT_RATE));
        } else {
            order.setCargoWeight(BigDecimal.ONE);
        }
        deliver(platform);
    }

    /**
     * Copies the cargo types into an ArrayList for the picker. The confirm callback is attached
     * after show, and it is only read when the user confirms.
     */
    private void showCargoTypeDialog(DeliverGoodsType goodsType, String platform) {
        List<DeliverGoodsType.CargoTypesBean> cargoTypesBeans = goodsType.getCargoTypes();
        ArrayList<DeliverGoodsType.CargoTypesBean> items = new ArrayList<>();
        items.addAll(cargoTypesBeans);
        BaseDialogFragment fragment = DeliverGoodsTypeFragment.newInstance(items);
        fragment.show(this.fragment);
        //选择完成
        fragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onNegative() {
            }

            @Override
            public void onConfirm(Intent resultIntent) {
                // If 'checkDefault' was ticked, the chosen type is saved both in settings and in
                // AppConfig for platform 4's or platform 8's name. Later calls to
                // deliverByPlatformType then skip the picker.
                int goodsTypeId = resultIntent.getIntExtra("type_id", -1);
                if (resultIntent.getBooleanExtra("checkDefault", false)) {
                    if (platform.equals(Productorder.LogisticsPlatform.ShunFeng.name())) {
                        AppSettings2.setShunFengCargoType(goodsTypeId);
                        AppConfig.shunFengCargoType = goodsTypeId;
                    } else if (platform.equals(Productorder.LogisticsPlatform.ShanSong.name())) {
                        AppSettings2.setShanSongCargoType(goodsTypeId);
                        AppConfig.shanSongCargoType = goodsTypeId;
                    }
                }
                setCargoAndDeliver(goodsTypeId, platform);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Handles platform types 4 and 8. A saved cargo type other than -1 delivers at once.
     * Otherwise, cached cargo types open the picker. Otherwise, the types are fetched with request
     * 104, cached in AppConfig and then shown. Any other type returns without doing anything.
     */
    private void deliverByPlatformType(int type) {
        String platformName;
        switch (type) {
        case 4:
            platformName = Productorder.LogisticsPlatform.ShunFeng.name();
            int shunfengType = AppConfig.shunFengCargoType;
            if (shunfengType != -1) {
                setCargoAndDeliver(shunfengType, platformName);
                return;
            }
            if (AppConfig.shunFengCargoTypes != null && CollectionUtil.isNotEmpty(AppConfig.shunFengCargoTypes.getCargoTypes())) {
                showCargoTypeDialog(AppConfig.shunFengCargoTypes, platformName);
                return;
            }
            break;
        case 8:
            platformName = Productorder.LogisticsPlatform.ShanSong.name();
            int sanSongType = AppConfig.shanSongCargoType;
            if (sanSongType != -1) {
                setCargoAndDeliver(sanSongType, platformName);
                return;
            }
            if (AppConfig.shanSongCargoTypes != null && CollectionUtil.isNotEmpty(AppConfig.shanSongCargoTypes.getCargoTypes())) {
                showCargoTypeDialog(AppConfig.shanSongCargoTypes, platformName);
                return;
            }
            break;
        default:
            return;
        }

        // The fetched list is cached only when non-empty. An empty or null result shows a toast
        // and leaves the cache unset, so the next call fetches again. A network error does nothing
        // at all.
        HangOrderHelper.queryCargoTypes(platformName, 104, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData.isSuccess()) {
                    DeliverGoodsType result = (DeliverGoodsType) apiRespondData.getResult();
                    if (result == null || CollectionUtil.isEmpty(result.getCargoTypes())) {
                        fragment.showToast(R.string.can_not_get_message);
                        return;
                    }
                    if (4 == type) {
                        AppConfig.shunFengCargoTypes = result;
                    } else if (8 == type) {
                        AppConfig.shanSongCargoTypes = result;
                    }
                    showCargoTypeDialog(result, platformName);
                } else {
                    String[] messages = apiRespondData.getMessages();
                    AppLog.logWithTag("chl", " error message : " + messages);
                    if (messages != null && messages.length > 0) {
                        ManagerApp.getInstance().showToast(messages[0]);
                    }
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
            }
        });
    }

    /**
     * Maps platform types 11, 5 and 2 to their platform names; other types leave the name null.
     * With the package feature on, a dialog collects quantity, weight and packaging, and the
     * delivery goes out only if the quantity exceeds NumberUtil2.THRESHOLD. With the feature off,
     * the total quantity, zero weight and no packaging are used directly.
     */
    private void deliverWithPackage(BigDecimal totalQuantity, int platformType) {
        String platformName = null;
        switch (platformType) {
        case 11:
            platformName = Productorder.LogisticsPlatform.FengNiaoKA.name();
            break;
        case 5:
            platformName = Productorder.LogisticsPlatform.FengNiaoPaoTui.name();
            break;
        case 2:
            platformName = Productorder.LogisticsPlatform.FengNiao.name();
            break;
        default:
        }
        if (AppConfig.deliverPackageEnabled) {
            PopDeliverPackageFragment matchedFragment = PopDeliverPackageFragment.Companion.newInstance();
            matchedFragment.setCargoNum(totalQuantity);
            matchedFragment.setDeliverPlatform(HangOrderHelper.getDeliverPlatform(platformType));

            String finalPlatformName = platformName;
            matchedFragment.setOnConfirmListener(new PopDeliverPackageFragment.OnConfirmListener() {
                @Override
                public void onConfirm(BigDecimal quantity, @Nullable BigDecimal weight, boolean isNeedPackage) {
                    if (quantity.compareTo(NumberUtil2.THRESHOLD) > 0) {
                        // Guards against a second confirm tap sending two delivery requests for
                        // the same order.
                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        AppLog.logParts("打包信息：数量=", quantity, "，重量=", weight, "，平台打包=", isNeedPackage);
                        order.setCargoNum(quantity);
                        order.setCargoWeight(weight);
                        order.setIsNeedPackage(isNeedPackage ? 1 : 0);
                        deliver(finalPlatformName);
                    }
                }
            });
            ((BaseActivity) fragment.getActivity()).showFragment(matchedFragment);


        } else {
            order.setCargoNum(totalQuantity);
            order.setCargoWeight(BigDecimal.ZERO);
            order.setIsNeedPackage(0);
            deliver(platformName);
        }
    }

    /**
     * 配送方式
     */
    private void showDeliverTypeDialog() {
        // Redelivery dialog. Type 0 clears the logistics uid, saves the order, hides the delivery
        // panel and uses the plain deliverOrder request 5. Types 4 and 8, and 2, 11 and 5, go
        // through the cargo and package flows. Any other type maps to a platform name and is
        // rejected when there is none. Unlike startDeliver, this path does not check for an
        // existing logistics uid.
        BaseDialogFragment fragment = DeliverTypeFragment.newInstance(AppState.deliverTypes);
        fragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onNegative() {

            }

            @Override
            public void onConfirm(Intent resultIntent) {
                // 重新配送
                int type = resultIntent.getIntExtra("type_id", -1);
                switch (type) {
                case 4:
                case 8:
                    deliverByPlatformType(type);
                    break;
                case 2:
                case 11:
                case 5:
                    deliverWithPackage(order.getTotalQuantity(), type);
                    break;
                case 0:
                    order.setLogisticsOrderUid(0L);
                    TakeoutOrderDao.getInstance().updateOrder(order);

                    llDeliver.setVisibility(View.GONE);
                    // The local variable named fragment shadows the field, so the holder's
                    // fragment is reached through the outer this.
                    OrderDetailCheckoutViewHolder.this.fragment.showLoading(R.string.takeout_order_deliverying);
                    HangOrderHelper.deliverOrder(order.getOrderNo(), 5, new OrderActionListener());
                    break;
                default:
                    String platformName = TextUtil.getLogisticsPlatformName(type);
                    if (platformName != null) {
                        deliver(platformName);
                    } else {
                        OrderDetailCheckoutViewHolder.this.fragment.showToast(R.string.delivery_platform_not_support);
                    }
                    break;
                }
            }

            @Override
            public void onCancel() {
            }
        });

        fragment.show(this.fragment);
    }

    /**
     * Fetches the rider's live position with request 105 and shows a 500 by 400 dp popup holding a
     * web map, placed relative to takeDeliverTv. A failed reply shows its first message, and a
     * network error only dismisses loading.
     */
    private void showRiderPosition(int destType) {
        // 获取配送员位置
        fragment.showLoading(R.string.get_rider_position_ing);
        HangOrderHelper.queryRiderPosition(logisticsOrderUid, 105,
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        fragment.dismissLoading();
                        if (apiRespondData.isSuccess()) {
                            TransporterRealTimePosition result = (TransporterRealTimePosition) apiRespondData.getResult();
                            if (result == null) {
                                // 获取配送员位置失败
                                fragment.showToast(R.string.get_rider_position_error);
                                return;
                            }

                            final View view = LayoutInflater.from(activity).inflate(R.layout.pop_transporter_position,
                                    null);
                            WebView webView = view.findViewById(R.id.map_wv);
                            WebViewUtilKt.removeUnsafeInterfaces(webView);
                            WebSettings ws = webView.getSettings();
                            ws.setSupportZoom(true);                          //支持缩放
                            ws.setUseWideViewPort(true);                      //将图片调整到适合webview的大小
                            ws.setLoadWithOverviewMode(true);                 //缩放至屏幕的大小
                            ws.setJavaScriptEnabled(true); //支持js脚本
                            ws.setDomStorageEnabled(true); //支持DOM存储


                            final PosPopupWindow popupWindow = new PosPopupWindow();

                            // One array is reused. It is filled now and filled again inside the
                            // delayed runnable, after the scroll has moved the anchor.
                            final int[] location = new int[2];
                            takeDeliverTv.getLocationOnScreen(location);

                            popupWindow.setContentView(view);
                            popupWindow.setWidth(DisplayUtil.dpToPx(activity, 500));               //设置弹出窗口的宽度
                            popupWindow.setHeight(DisplayUtil.dpToPx(activity, 400.0F));                      //设置弹出窗口的高度
                            popupWindow.setBackgroundDrawable(new ColorDrawable(
                                    ResourceHelper.getColor(android.R.color.transparent)));           //设置弹出窗口的背景
                            popupWindow.setOutsideTouchable(true);                               //设置点击窗口外边窗口消失

                            // The destination defaults to the shop's coordinates. Only
                            // DEST_CUSTOMER switches to the customer's.
                            String shopLa = result.getShopLatitude();
                            String shopLo = result.getShopLongitude();
                            if (destType == DEST_CUSTOMER) {
                                shopLa = result.getCustomerLatitude();
                                shopLo = result.getCustomerLongitude();
                            }

                            // The placeholders are filled in this order: rider name, phone, rider
                            // latitude, rider longitude, destination latitude, destination
                            // longitude and destType.
                            String url = "http://riders.example/Home/RiderPosition?username={0}&mobile={1}&latitude={2}&longitude={3}&destLatitude={4}&destLongitude={5}&destType={6}";
                            url = MessageFormat.format(url, result.getName(), result.getTel(), result.getLatitude(), result.getLongitude(), shopLa, shopLo, destType);

                            // The popup is 400 dp tall and is drawn above the anchor. If the
                            // anchor is closer than 400 dp to the screen top, the list first
                            // scrolls by the anchor's y minus 430 dp. For example, at density 2
                            // with the anchor at 300 px, it scrolls by 300 - 860 = -560 px. The
                            // popup is then placed 400 ms later from the re-measured position.
                            if (location[1] < DisplayUtil.dpToPx(activity, 400.0F)) {
                                fragment.getRecyclerView().smoothScrollBy(0, location[1] - DisplayUtil.dpToPx(activity, 430));
                                final String finalUrl = url;
                                takeDeliverTv.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        takeDeliverTv.getLocationOnScreen(location);
                                        // The popup's left edge is placed 170 dp left of the
                                        // anchor, and its top 400 dp above the anchor's top.
                                        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                                                location[0] - DisplayUtil.dpToPx(activity, 170.0F), location[1] - DisplayUtil.dpToPx(activity, 400.0F));

                                        WebViewUtilKt.loadUrlAppendGoToCloud(webView, finalUrl);
                                    }
                                },400L);
                            }else {
                                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                                        location[0] - DisplayUtil.dpToPx(activity, 170.0F), location[1] - DisplayUtil.dpToPx(activity, 400.0F));

                                WebViewUtilKt.loadUrlAppendGoToCloud(webView, url);
                            }

                        } else {
                            String[] messages = apiRespondData.getMessages();
                            if (messages != null && messages.length > 0) {
                                ManagerApp.getInstance().showToast(messages[0]);
                            }
                        }
                    }

                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        fragment.dismissLoading();

                    }
                });

    }

    /**
     * Opens a non-cancelable dialog with the source order key and the refund reason; a null reason
     * shows as empty. Reject calls rejectRefund and agree calls agreeRefund, both with one
     * RefundCallback bound to the order passed in.
     */
    private void confirmRefund(final ProductOrderAndItems order) {
        String orderSourceKey = order.getOrderSourceKey();
        String refundReason = order.getRefundReason();

        StringBuilder builder = new StringBuilder();
        builder.append("订单编号: \n").append(orderSourceKey).append("\n");
        builder.append("退款原因: \n").append(refundReason == null ? "" : refundReason);
        final RefundCallback callback = new RefundCallback(order);

        WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance("客户申请退款", builder.toString());
        dialogFragment.setNegativeText("拒绝");
        dialogFragment.setPositiveText("同意");
        dialogFragment.setCancelable(false);
        dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onNegative() {
                fragment.showLoading("拒绝退款中...");
                HangOrderHelper.rejectRefund(order.getOrderNo(), callback);
            }

            @Override
            public void onConfirm(Intent data) {
                fragment.showLoading("同意退款中...");
                HangOrderHelper.agreeRefund(order.getOrderNo(), callback);
            }
        });

        dialogFragment.show(fragment);
    }

    private void sendWxTakeFoodNotice() {
        if (order == null) {
            return;
        }

        // 3分钟内不重复发送
        if (order.getId() != null && AppState.wxTakeFoodNoticeTimes != null) {
            // A send is refused when this order id was recorded less than 3 × 60 × 1000 = 180000
            // ms ago. For example, a send 100 s after the last one shows the toast and returns.
            Long time = AppState.wxTakeFoodNoticeTimes.get(order.getId());
            if (time != null && System.currentTimeMillis() - time < 3 * 60 * 1000) {
                fragment.showToast(R.string.retry_send_wx_take_food_notice_success);
                return;
            }
        }

        fragment.showLoading();
        HangOrderHelper.sendWxTakeFoodNotice(order, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                fragment.dismissLoading();
                // The timestamp is recorded on any server reply, successful or not, which starts
                // the 3-minute window. A network error reaches error() and records nothing.
                AppState.wxTakeFoodNoticeTimes.put(order.getId(), System.currentTimeMillis());
                if (!apiRespondData.isSuccess()) {
                    // 错误消息
                    ManagerApp.getInstance().showToast(apiRespondData.getAllErrorMessage());
                    return;
                }

                fragment.showToast(R.string.send_wx_take_food_notice_success);
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                ManagerApp.getInstance().showToast(apiRespondData.getAllErrorMessage());
                fragment.dismissLoading();
            }
        });


        // tv同时显示
        TvMarkVo vo = TvMarkVo.buildByProductOrderAndItems(order, true);

        // The TV mark is sent right after the request starts, without waiting for its reply.
        TvMarkManager.getInstance()
                .sendTvMark(vo, DatabaseHelper.buildTvMarkKey(order));
    }

    /**
     * A null group or null order returns early and leaves the previous order and views in place.
     * Otherwise every view is reset from the new order, and fresh listeners are attached on each
     * call.
     */
    @SuppressLint("SetTextI18n")
    public void bind(@Nullable OrderGroup data) {
        if (data == null) {
            return;
        }
        order = data.getOrder();
        if (order == null) {
            return;
        }
        // Copies the order's logistics uid into the holder. The delivery query below and the later
        // delivery handlers use this copy.
        logisticsOrderUid = order.getLogisticsOrderUid();

        comment = order.getComment();
        if (!TextUtils.isEmpty(comment)) {
            remarkStrTv.setVisibility(View.VISIBLE);
            remarkStrTv.setText(comment);
        } else {
            remarkStrTv.setVisibility(View.GONE);
        }

        BigDecimal totalQuantity = order.getTotalQuantity();
        order.getProductOrderRefundRequest();
        totalQtyTv.setText(ResourceHelper.getString(R.string.takeout_order_total, NumberUtil2.format(totalQuantity)));


        //数量，金额
        List<Item> items = order.getOrderItems();
        BigDecimal productTotalAmount = BigDecimal.ZERO;
        String orderSource = order.getOrderSource();
        boolean isDirectOrderSource = HangOrderHelper.isHangOrder(orderSource);

        BigDecimal productUnitFeeAmount = BigDecimal.ZERO;
        BigDecimal productAttributeFeeAmount = BigDecimal.ZERO;
        // Items with state 2 are left out of every sum. For sources other than hang orders, unit
        // price times quantity and attribute prices times quantity are also summed, for the
        // discount below.
        for (Item item : items) {
            if (item.getState() == 2) {
                continue;
            }

            productTotalAmount = productTotalAmount.add(TextUtil.getItemAmount(item));
            if (!isDirectOrderSource) {
                // 计算菜品份费
                productUnitFeeAmount = productUnitFeeAmount.add(HangOrderHelper.getUnitPrice(orderSource, item).multiply(item.getProductQuantity()));

                // 计算加料金额
                List<ItemAttribute> allAttributes = item.getAttributes();
                if (CollectionUtil.isNotEmpty(allAttributes)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Builds a comma-separated uid list for an SQL IN clause, then drops the
                    // trailing comma; for example, uids 11 and 12 give '11,12'. IN returns each
                    // stored attribute once, so the same uid listed twice is priced once.
                    for (ItemAttribute attr : allAttributes) {
                        stringBuilder.append(attr.getProductAttributeUid());
                        stringBuilder.append(",");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                    AttributeDao attributeDao = AttributeDao.getInstance();
                    List productAttributes = attributeDao.query("uid IN (" + stringBuilder.toString() + ")", null);

                    BigDecimal itemAttrAmount = BigDecimal.ZERO;
                    for (int i = 0; i < productAttributes.size(); i++) {
                        SdkProductAttribute realAttr = (SdkProductAttribute) productAttributes.get(i);
                        // Each attribute is priced as its original value times the item quantity.
                        // For example, a value of 2 at quantity 3 adds 6.
                        itemAttrAmount = itemAttrAmount.add(new BigDecimal(realAttr.getOriginalAttributeValue()).multiply(item.getProductQuantity()));
                    }
                    productAttributeFeeAmount = productAttributeFeeAmount.add(itemAttrAmount);
                }
            }
        }

        BigDecimal shippingFee = order.getShippingFee();
        BigDecimal packageFee = order.getPackageFee();
        String extraFees = formatExtraFees(order.getExtraFees());
        BigDecimal taxFee = order.getTaxFee();

        BigDecimal serviceFee = order.getServiceFee();

        // The display line is the product total followed by optional parts. Tax appears in
        // parentheses as included, package and shipping fees are prefixed with '+', and extra-fee
        // lines come last. Null fees are left out entirely.
        StringBuilder showText = new StringBuilder();
        showText.append(ResourceHelper.getString(R.string.takeout_order_product_total_amount));
        showText.append(CurrencyConfig.symbol);
        showText.append(NumberUtil2.format(productTotalAmount));
        showText.append(taxFee == null ? "" : "(" + ResourceHelper.getString(R.string.include_tax_amount) + CurrencyConfig.symbol + NumberUtil2.format(taxFee) + ")");
        showText.append(packageFee == null ? "" : "+" + ResourceHelper.getString(R.string.takeout_order_package_fee) + CurrencyConfig.symbol + NumberUtil2.format(packageFee));
        showText.append(shippingFee == null ? "" : "+" + ResourceHelper.getString(R.string.takeout_order_shipping_fee) + CurrencyConfig.symbol + NumberUtil2.format(shippingFee));
        showText.append(extraFees == null ? "" : extraFees);

        originalAmountTv.setText(showText.toString());


        if (!isDirectOrderSource) {
            discountTv.setVisibility(View.VISIBLE);

            // Discount = unit fees + attribute fees + shipping + package + service + tax − order
            // total, with null fees counted as 0. For example, 50 + 5 + 6 + 2 + 0 + 0 − 55 gives
            // 8, which is shown. Zero or a negative result shows the no-discount text.
            BigDecimal totalDiscountAmount = productUnitFeeAmount.add(productAttributeFeeAmount).add(shippingFee == null ? BigDecimal.ZERO : shippingFee).add(packageFee == null ? BigDecimal.ZERO : packageFee).add(serviceFee == null ? BigDecimal.ZERO : serviceFee).add(taxFee == null ? BigDecimal.ZERO : taxFee).subtract(order.getTotalAmount());
            if (totalDiscountAmount.signum() <= 0) {
                discountTv.setText(ResourceHelper.getString(R.string.takeout_order_checkout_no_discount));

            } else {
                discountTv.setText(ResourceHelper.getString(R.string.takeout_order_discount_amount) + CurrencyConfig.symbol + NumberUtil2.format(totalDiscountAmount));

            }
        } else {
            discountTv.setVisibility(View.INVISIBLE);
        }

        // The weight refund is subtracted once here. The receivable line, the received line and
        // the fallback pay line below all use the reduced total.
        BigDecimal totalAmount = order.getTotalAmount();
        WeightRefundRequest wr = order.getWeightRefundRequest();
        if (wr != null) {
            totalAmount = totalAmount.subtract(wr.getRefundAmount());
        }
        amountTv.setText("=" + ResourceHelper.getString(R.string.takeout_order_receivable_amount) + ":      " + CurrencyConfig.symbol + NumberUtil2.format(totalAmount));

        List<OrderPayInfo> orderPayInfos = order.getOrderPayinfos();

        // For this fixed set of order sources, the pay lines show method names without amounts.
        boolean onlyDisplayPayMethod = "JDDJ_MIAOSONG".equals(orderSource)
                || "DOUYIN_HOUR".equals(orderSource)
                || "DOUYIN_WAIMAI".equals(orderSource)
                || "AOXIANG".equals(orderSource)
                || "UBER_EATS".equals(orderSource)
                || "FOOD_PANDA".equals(orderSource)
                || "GRAB_FOOD".equals(orderSource)
                ;
        // Each payment row is appended, with its amount unless amounts are hidden, and with a
        // surcharge in parentheses when it is above zero. Rows are joined with '+' and the
        // trailing '+' is removed. For example: 'Card<sym>20 (Surcharge:<sym>1)+Cash<sym>5'.
        if (CollectionUtil.isNotEmpty(orderPayInfos)) {
            StringBuilder payTypesBuilder = new StringBuilder();
            for (OrderPayInfo orderPayInfo : orderPayInfos) {
                String desc = HangOrderHelper.getPayMethodDesc(orderPayInfo.getPayMethodName(), orderPayInfo, true);
                payTypesBuilder.append(desc);
                if (!onlyDisplayPayMethod) {
                    payTypesBuilder.append(CurrencyConfig.symbol);
                    payTypesBuilder.append(NumberUtil2.format(orderPayInfo.getPayAmount()));
                }
                if (orderPayInfo.getSurchargeAmount() != null
                        && orderPayInfo.getSurchargeAmount().compareTo(BigDecimal.ZERO) > 0) {
                    payTypesBuilder.append(" (");
                    payTypesBuilder.append("Surcharge:");
                    payTypesBuilder.append(CurrencyConfig.symbol);
                    payTypesBuilder.append(NumberUtil2.format(orderPayInfo.getSurchargeAmount()));
                    payTypesBuilder.append(")");
                }
                payTypesBuilder.append("+");
            }

            if (payTypesBuilder.length() > 0) {
                payTypesBuilder.deleteCharAt(payTypesBuilder.length() - 1);
            }
            appendWeightRefund(order.getWeightRefundRequest(), payTypesBuilder);
            payTypeTv.setText(payTypesBuilder);

        } else {
            // Without payment rows, the line shows the named payment method if there is one.
            // Otherwise payType 1 shows the cash-on-delivery text, and the platform-pay source
            // shows its own text. Anything else shows the online-pay text.
            StringBuilder payTypesBuilder = new StringBuilder();
            String productOrderPaymentMethod = order.getPaymentMethod();
            payTypesBuilder.append(!TextUtils.isEmpty(productOrderPaymentMethod) ?
                    HangOrderHelper.getPaymentMethodName(productOrderPaymentMethod) : order.getPayType() == 1 ?
                    ResourceHelper.getString(R.string.takeout_order_cash_on_delivery) : orderSource.equals("ZIYING_PLATFORM")?ResourceHelper.getString(R.string.order_source_ziying_platform_pay):
                    ResourceHelper.getString(R.string.takeout_order_pay_online));
            if (!onlyDisplayPayMethod) {
                payTypesBuilder.append(CurrencyConfig.symbol);
                payTypesBuilder.append(NumberUtil2.format(totalAmount));
            }
            appendWeightRefund(order.getWeightRefundRequest(), payTypesBuilder);
            payTypeTv.setText(payTypesBuilder);
        }


        payTotalTv.setText("=" + ResourceHelper.getString(R.string.takeout_order_received_amount) + ":      " + CurrencyConfig.symbol + NumberUtil2.format(totalAmount));


        // Clears the deliverer line left over from the previous binding. The deliverer-info query
        // and the distribution callback can then fill it again.
        hideDeliverInfo();
        queryNewBakeDeliverInfo();

        if ("KOUBEI_WAIMAI".equals(orderSource)) {
            sourcekeyTv.setVisibility(View.VISIBLE);
            sourcekeyTv.setText("订单编号：" + order.getOrderSourceKey());
        } else {
            sourcekeyTv.setVisibility(View.GONE);
        }

        //配送
        showDeliveryPlatform();
        final int state = order.getState();
        refreshStateButtons(state);

        // A delivery order is queried only when a logistics uid exists and the state is neither 3
        // nor 4. DistributionCallback(false) keeps bind-time queries from opening failure dialogs.
        if (logisticsOrderUid != 0 && state != 3 && state != 4) {
            HangOrderHelper.queryDeliverOrder(logisticsOrderUid, 102, new DistributionCallback(false));
            llDeliver.setVisibility(View.VISIBLE);
        } else {
            llDeliver.setVisibility(View.GONE);
        }

        // States 101 and -1 show the delivering text, delivery types 0 and 4 the delivery text,
        // and all other types the in-store text.
        if (state == 101 || state == -1) {
            orderDeliveryTv.setText(ResourceHelper.getString(R.string.delivering));
        } else if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
            orderDeliveryTv.setText(R.string.order_delivery);
        } else {
            orderDeliveryTv.setText(R.string.instore);
        }

        //取消、退款
        if (order.getRefundStauts() != null) {
            updateCancelButton(order.getRefundStauts());
        } else {
            updateCancelButton(0);
        }


        // With kdsMode 1, at least one hang table, delivery type 3 and hang checkout allowed, the
        // hang button replaces the kitchen button.
        if (AppConfig.kdsMode == 1 && AppState.hangTables.size() > 0 &&
                order.getDeliveryType() == 3 && !FeatureSwitch.isHangCheckoutDisabled()) {
            orderkdsLl.setVisibility(View.GONE);
            orderKdsIv.setVisibility(View.GONE);
            hangOrderLL.setVisibility(View.VISIBLE);
            hangOrderIv.setVisibility(View.VISIBLE);
        } else {
            orderkdsLl.setVisibility(View.VISIBLE);
            orderKdsIv.setVisibility(View.VISIBLE);
            hangOrderLL.setVisibility(View.GONE);
            hangOrderIv.setVisibility(View.GONE);
        }

        // kdsMode 0 or 8 hides the kitchen button whatever the block above decided.
        if (AppConfig.kdsMode == 0 || AppConfig.kdsMode == 8) {
            orderkdsLl.setVisibility(View.GONE);
            orderKdsIv.setVisibility(View.GONE);
            orderKdsIv.setVisibility(View.GONE);
        }

        // 是否开了发票
        invoicedLl.setVisibility(View.GONE);
        invoicedTypeTv.setText(R.string.invoiced_type_person);
        if (order.getHasInvoiced() != null && order.getHasInvoiced() == 1) {
            invoicedLl.setVisibility(View.VISIBLE);

            String invoiceId = ResourceHelper.getString(R.string.invoiced_title) + order.getInvoiceTitle();
            if (!TextUtils.isEmpty(order.getTaxpayerId())) {
                invoicedTypeTv.setText(R.string.invoiced_type_company);
                invoiceId = invoiceId + "\n" + ResourceHelper.getString(R.string.invoiced_taxpayer_id) + order.getTaxpayerId();
            }
            invoiceInfoTv.setText(invoiceId);
        }

        // Each bind attaches new listener instances. They read the holder's current order when
        // clicked, not the order at bind time.
        orderCancelTv.setOnClickListener(new OrderActionListener());
        orderReceiveTv.setOnClickListener(new OrderActionListener());
        orderKdsTv.setOnClickListener(new OrderActionListener());
        orderDeliveryTv.setOnClickListener(new OrderActionListener());
        orderCheckoutTv.setOnClickListener(new OrderActionListener());
        orderReprintTv.setOnClickListener(new OrderActionListener());
        wxTakeFoodNoticeTv.setOnClickListener(new OrderActionListener());

        cancelDeliverTv.setOnClickListener(new DeliverClickListener());
        redeliverTv.setOnClickListener(new DeliverClickListener());


        hangOrderTv.setOnClickListener(new OrderActionListener());

        takeOutMealCompleteTv.setOnClickListener(new OrderActionListener());

    }


    /**
     * Marks the order as state 101 with the holder's logistics uid, logistics type 0 and the
     * platform name and key taken from the delivery order. It then saves the order and repaints
     * the buttons. No state event is posted. A delivery receipt prints only for ship-delivery
     * orders.
     */
    public void applyDeliverOrder(TakeoutDeliverOrder deliverOrder) {
        order.setState(101);
        order.setLogisticsOrderUid(logisticsOrderUid);
        order.setLogisticsOrderType(0);
        order.setLogisticsPlatform(deliverOrder.getLogisticsPlatform());
        order.setLogisticsPlatformKey(deliverOrder.getLogisticsPlatformKey());
        TakeoutOrderDao.getInstance().updateOrder(order);


        refreshStateButtons(101);
        //打印配送单
        if (HangOrderHelper.isShipDelivery(order)) {
            AppLogger.getInstance().log("TakeOutOrderFragment-列表展开态-手动配送触发 orderNo=", order.getOrderNo());
            HangOrderHelper.printDeliveryReceipt(order);
        }
    }

    /**
     * Renders one distribution step. The time shown is characters 5 to 15 of updateTime; for a
     * value shaped 'YYYY-MM-DD hh:mm:ss', that keeps 'MM-DD hh:mm'. Status 101 shows a toast and
     * then falls through into the -1 failure layout.
     */
    public void updateDistributionStatus(LogisticsOrderDistributionInfo distributionInfo) {
        String time = distributionInfo.getUpdateTime().substring(5, 16);

        final Integer currentStatus = distributionInfo.getCurrentStatus();
        // Clickability is reset on every call because the rows are recycled. Only statuses 5 and
        // 10 turn it back on.
        llTakeDeliver.setClickable(false);
        llDeliverSuccess.setClickable(false);
        switch (currentStatus) {
        case 1:
        case 2:
            ivAllow1.setVisibility(View.VISIBLE);
            ivAllow2.setVisibility(View.VISIBLE);
            ivAllow3.setVisibility(View.VISIBLE);
            llCheckoutDeliver.setVisibility(View.VISIBLE);
            llReceiveDeliver.setVisibility(View.VISIBLE);
            llTakeDeliver.setVisibility(View.VISIBLE);
            llDeliverSuccess.setVisibility(View.GONE);
            failDeliverTv.setVisibility(View.GONE);
            redeliverTv.setVisibility(View.GONE);
            llDeliverCancel.setVisibility(View.VISIBLE);
            lineDivider.setVisibility(View.VISIBLE);
            llDeliver.setVisibility(View.VISIBLE);

            typeDeliverTv.setText(HangOrderHelper.getPlatformDisplayName(order.getLogisticsPlatform()));
            checkoutDeliverTv.setText(ResourceHelper.getString(R.string.deliver_checkout_success, time));
            payDeliverTv.setText(ResourceHelper.getString(R.string.deliver_pay_order_success, time));
            takeDeliverTv.setText(ResourceHelper.getString(R.string.deliver_waiting_receive));
            // Status 2 shows the same layout as 1, with only the take-step text switched to the
            // waiting-retry wording.
            if (currentStatus == 2) {
                takeDeliverTv.setText(ResourceHelper.getString(R.string.deliver_waiting_retry_receive));
            }

            takeDeliverTv.setCompoundDrawablesWithIntrinsicBounds(deliveringIcon, null, null, null);
            takeDeliverTv.setCompoundDrawablePadding(ResourceHelper.dpToPx(5));
            takeDeliverTv.setTextColor(ResourceHelper.getColor(R.color.pp_blue));

            break;
        case 5:
            // 等待取货
            takeDeliverTv.setText(ResourceHelper.getString(R.string.deliver_waiting_take));
            // Waiting for pickup: tapping the take step opens the rider's position with the shop
            // as the destination.
            llTakeDeliver.setClickable(true);
            llTakeDeliver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRiderPosition(DEST_SHOP);
                }
            });
            break;
        case 10:
            // 已取货 配送中
            takeDeliverTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            takeDeliverTv.setTextColor(ResourceHelper.getColor(R.color.deliver_green));
            takeDeliverTv.setText(ResourceHelper.getString(R.string.deliver_take_success, time));

            // After pickup, the cancel row is replaced by the delivering row. Tapping it opens the
            // rider's position with the customer as the destination.
            llDeliverCancel.setVisibility(View.GONE);
            llDeliverSuccess.setVisibility(View.VISIBLE);
            successDeliverTv.setText(ResourceHelper.getString(R.string.delivering));
            llDeliverSuccess.setClickable(true);
            llDeliverSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRiderPosition(DEST_CUSTOMER);
                }
            });
            successDeliverTv.setCompoundDrawablesWithIntrinsicBounds(deliveringIcon, null, null, null);
            successDeliverTv.setCompoundDrawablePadding(ResourceHelper.dpToPx(5));
            successDeliverTv.setTextColor(ResourceHelper.getColor(R.color.pp_blue));

            break;
        case 100:
            // 完成
            if (order.getState() != 8 && order.getState() != 2 && order.getState() != 4) {
                // A finished delivery also moves the web order into delivery unless its state is
                // 8, 2 or 4. printOnDeliver is false, so no second delivery receipt prints.
                HangOrderHelper.deliverOrder(order.getOrderNo(), 5, new OrderActionListener(false));
            }
            successDeliverTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            successDeliverTv.setTextColor(ResourceHelper.getColor(R.color.deliver_green));
            successDeliverTv.setText(ResourceHelper.getString(R.string.deliver_success, time));
            break;
        // No break: after the toast, control continues into -1 so the failed layout with the
        // redeliver option is shown.
        case 101:
            String content = distributionInfo.getContent();
            if (!StringUtil.hasText(content)) {
                fragment.showToast(R.string.deliver_fail);
            } else {
                fragment.showToast(content);
            }
            // 继续显示失败状态
        case -1:
            ivAllow1.setVisibility(View.GONE);
            ivAllow2.setVisibility(View.GONE);
            ivAllow3.setVisibility(View.GONE);
            llCheckoutDeliver.setVisibility(View.GONE);
            llReceiveDeliver.setVisibility(View.GONE);
            llTakeDeliver.setVisibility(View.GONE);
            llDeliverCancel.setVisibility(View.GONE);
            llDeliverSuccess.setVisibility(View.GONE);
            failDeliverTv.setVisibility(View.VISIBLE);
            redeliverTv.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }

        // The deliverer shown comes from each step in turn, so the last step rendered wins.
        showDistributionDeliverer(distributionInfo);
    }

    private boolean isSameOrder(String orderNo) {
        return order != null && TextUtils.equals(orderNo, order.getOrderNo());
    }

    private void showDistributionDeliverer(LogisticsOrderDistributionInfo distributionInfo) {
        if (distributionInfo == null) {
            return;
        }

        String deliverName = distributionInfo.getDeliverName();
        String deliverTel = distributionInfo.getDeliverTel();
        showDeliverer(deliverName, deliverTel);
    }

    /**
     * Handles the reply to delivery-order query 102. bind passes showWarning false, so cached
     * re-renders never open dialogs. deliver and its duplicate branch use the default true.
     */
    class DistributionCallback implements ApiCallback {
        private final boolean showWarning;

        DistributionCallback() {
            this(true);
        }

        DistributionCallback(boolean showWarning) {
            this.showWarning = showWarning;
        }

        @Override
        public void error(ApiRespondData apiRespondData) {
            String[] erros = apiRespondData.getMessages();
            AppLog.logWithTag("chl", " error message : " + erros);
            if (erros != null && erros.length > 0) {
                ManagerApp.getInstance().showToast(erros[0]);
            }
        }

        @Override
        public void success(ApiRespondData apiRespondData) {
            if (!apiRespondData.isSuccess()) {
                // 错误消息
                String[] erros = apiRespondData.getMessages();
                AppLog.logWithTag("chl", " error message : " + erros);
                if (erros != null && erros.length > 0) {
                    ManagerApp.getInstance().showToast(erros[0]);
                }

                // A failed query drops the held delivery order, so a later reply cannot apply it.
                pendingDeliverOrder = null;

                return;
            }

            TakeoutDeliverOrderDetail result = (TakeoutDeliverOrderDetail) apiRespondData.getResult();
            // 判断是否需要用新的配送单 （如果上一个已经是失败的状态了）
            if (result.getStatus() != -1) {
                if (pendingDeliverOrder != null) {
                    applyDeliverOrder(pendingDeliverOrder);
                }
            }

            pendingDeliverOrder = null;

            if (result.getDistributionInfos() == null || result.getDistributionInfos().length <= 0) {
                return;
            }

            LogisticsOrderDistributionInfo[] infos = result.getDistributionInfos();
            // Steps are rendered in array order, and rendering stops at the first 101 or -1. For
            // example, statuses [1, 5, -1, 10] render 1, 5 and -1 and skip 10. A -1 step opens a
            // dialog only when showWarning is set and it has content.
            for (LogisticsOrderDistributionInfo info : infos) {
                OrderDetailCheckoutViewHolder.this.updateDistributionStatus(info);

                if (info.getCurrentStatus() == 101) {
                    break;
                } else if (info.getCurrentStatus() == -1) {
                    if (showWarning && !TextUtils.isEmpty(info.getContent())) {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(info.getContent());
                        warningDialogFragment.setSingleButton(true);
                        warningDialogFragment.show(fragment);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles the agree and reject refund replies. The order field here is the order captured when
     * the dialog opened; it shadows the holder's field. The success, business-failure and
     * network-error paths each apply a returned OrderCurrentState in the same way.
     */
    class RefundCallback implements ApiCallback {
        private ProductOrderAndItems order;

        public RefundCallback(ProductOrderAndItems order) {
            this.order = order;
        }

        @Override
        public void success(ApiRespondData apiRespondData) {
            if (apiRespondData.isSuccess()) {
                long orderId = this.order.getId();
                OrderCurrentState orderCurrentState = (OrderCurrentState) apiRespondData.getResult();

                // The server's state and refund status repaint both button groups, update the
                // captured order, go to TakeoutOrderDao and are posted as a refund event.
                if (orderCurrentState != null) {
                    int state = orderCurrentState.getCurrentState();
                    int refundStatus = orderCurrentState.getRefundStatus();

                    refreshStateButtons(state);
                    updateCancelButton(refundStatus);
                    order.setRefundStauts(refundStatus);

                    TakeoutOrderDao.getInstance().updateStateAndRefundStatus(orderId, state, refundStatus);
                    postRefundEvent(state, refundStatus);
                }

                fragment.dismissLoading();

                // Request type 11 is the agree reply and 12 the reject reply. Any other type
                // dismisses loading without a toast.
                if (apiRespondData.getRequestType() == 11) {
                    fragment.showToast("同意退款成功");
                } else if (apiRespondData.getRequestType() == 12) {
                    fragment.showToast("拒绝退款成功");
                }
            } else {

                // A business failure still applies any state the server returned. The server may
                // report a refund status that differs from what was asked.
                String orderErrorMsg = apiRespondData.getAllErrorMessage();
                if (StringUtil.hasText(orderErrorMsg)) {
                    fragment.showToast(orderErrorMsg);
                } else {
                    fragment.showToast(R.string.http_error_pay);
                }

                long orderId = this.order.getId();
                OrderCurrentState orderCurrentState = (OrderCurrentState) apiRespondData.getResult();

                if (orderCurrentState != null) {
                    int state = orderCurrentState.getCurrentState();
                    int refundStatus = orderCurrentState.getRefundStatus();

                    refreshStateButtons(state);
                    updateCancelButton(refundStatus);
                    order.setRefundStauts(refundStatus);

                    TakeoutOrderDao.getInstance().updateStateAndRefundStatus(orderId, state, refundStatus);
                    postRefundEvent(state, refundStatus);
                }
                fragment.dismissLoading();

            }
        }

        @Override
        public void error(ApiRespondData apiRespondData) {
            // Network errors follow the same path. The generic payment error text stands in when
            // the server gave no message.
            String orderErrorMsg = apiRespondData.getAllErrorMessage();
            if (StringUtil.hasText(orderErrorMsg)) {
                fragment.showToast(orderErrorMsg);
            } else {
                fragment.showToast(R.string.http_error_pay);
            }

            long orderId = this.order.getId();
            OrderCurrentState orderCurrentState = (OrderCurrentState) apiRespondData.getResult();

            if (orderCurrentState != null) {
                int state = orderCurrentState.getCurrentState();
                int refundStatus = orderCurrentState.getRefundStatus();

                refreshStateButtons(state);
                updateCancelButton(refundStatus);
                order.setRefundStauts(refundStatus);

                TakeoutOrderDao.getInstance().updateStateAndRefundStatus(orderId, state, refundStatus);
                postRefundEvent(state, refundStatus);
            }
            fragment.dismissLoading();
        }
    }

    /**
     * Serves both as the click listener for the action buttons and as the ApiCallback for most
     * order requests. Replies are dispatched on the request type each helper call was tagged with.
     * printOnDeliver false comes from a finished delivery in updateDistributionStatus and
     * suppresses the delivery receipt.
     */
    class OrderActionListener implements View.OnClickListener, ApiCallback {
        private boolean printOnDeliver = true;

        public OrderActionListener() {
        }

        public OrderActionListener(boolean printOnDeliver) {
            this.printOnDeliver = printOnDeliver;
        }

        /**
         * Handles orders that can use logistics and have no shipping template (uid 0 or below).
         * With exactly two deliver types and no forced choice, the entry at index 1 is used
         * directly; otherwise the user picks. Type 0 and orders outside that check use plain
         * deliverOrder request 5. Platform-name types deliver only while no logistics uid exists.
         */
        private void startDeliver(String orderNo) {
            OrderEventLogger.logDeliverClick(orderNo, order.getId(), null, "manual_ui", order.getOrderSource(), order.getState(), "手动配送");
            if (HangOrderHelper.canUseLogistics(order) && order.getShippingtemplateUid() <= 0L) {
                if (AppState.deliverTypes.size() == 2 && !AppConfig.alwaysChooseDeliverType) {
                    // For example, deliverTypes of [type 0, type 4] go straight to
                    // deliverByPlatformType(4), and [type 0, type 2] go to deliverWithPackage.
                    int typeId = AppState.deliverTypes.get(1).getTypeId();
                    switch (typeId) {
                    case 4:
                    case 8:
                        deliverByPlatformType(typeId);
                        break;
                    case 2:
                    case 5:
                    case 11:
                        deliverWithPackage(order.getTotalQuantity(), typeId);
                        break;
                    default:
                        if (order.getLogisticsOrderUid() == 0L) {
                            String platformName = TextUtil.getLogisticsPlatformName(AppState.deliverTypes.get(1).getTypeId());
                            if (platformName != null) {
                                deliver(platformName);
                            } else {
                                fragment.showToast(R.string.delivery_platform_not_support);
                            }
                        }
                        break;
                    }
                } else {
                    BaseDialogFragment deliverTypeDialog = DeliverTypeFragment.newInstance(AppState.deliverTypes);
                    deliverTypeDialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirm(Intent resultIntent) {
                            int type = resultIntent.getIntExtra("type_id", -1);
                            switch (type) {
                            case 0:
                                llDeliver.setVisibility(View.GONE);
                                fragment.showLoading(R.string.takeout_order_deliverying);
                                HangOrderHelper.deliverOrder(order.getOrderNo(), 5, new OrderActionListener());
                                break;
                            case 4:
                            case 8:
                                deliverByPlatformType(type);
                                break;
                            case 2:
                            case 5:
                            case 11:
                                deliverWithPackage(order.getTotalQuantity(), type);
                                break;
                            default:
                                if (order.getLogisticsOrderUid() == 0L) {
                                    String platformName = TextUtil.getLogisticsPlatformName(type);
                                    if (platformName != null) {
                                        deliver(platformName);
                                    } else {
                                        fragment.showToast(R.string.delivery_platform_not_support);
                                    }
                                }
                                break;
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
                    deliverTypeDialog.show(fragment);
                }
            } else {
                fragment.showLoading(R.string.takeout_order_deliverying);
                HangOrderHelper.deliverOrder(orderNo, 5, this);
            }
        }

        /**
         * The server's state is checked before delivering. An unhandled weight refund (state 0)
         * blocks the delivery with a toast, and a failed reply shows its error text.
         */
        private void onOrderStateResult(String orderNo, ApiRespondData apiRespondData) {
            fragment.dismissLoading();
            if (apiRespondData.isSuccess()) {
                ProductOrderInfo info = (ProductOrderInfo) apiRespondData.getResult();
                // 称重退款未处理时不允许配送
                if (info.getWeightRefundRequest() != null && info.getWeightRefundRequest().getState() == 0) {
                    fragment.showToast(R.string.web_order_weight_not_refund_cannot_delivery);
                    return;
                }
                startDeliver(orderNo);
            } else {
                fragment.showToast(apiRespondData.getAllErrorMessage());
            }
        }

        private void onNetError(VolleyError error) {
            fragment.dismissLoading();
            fragment.showToast(R.string.net_error_warning);
        }

        /**
         * When a logistics order of type 0 exists, its latest step decides: 10 or 100 blocks
         * cancelling, 70 or 101 cancel the order directly, and anything else cancels the delivery
         * first. Without steps, it cancels the delivery first. The query uses the holder's uid
         * copy set in bind.
         */
        private void checkDeliverThenCancel() {
            if (order.getLogisticsOrderUid() != 0L && order.getLogisticsOrderType() == 0) {
                HangOrderHelper.queryDeliverOrder(logisticsOrderUid, 102, new ApiCallback() {
                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        String[] erros = apiRespondData.getMessages();
                        AppLog.logWithTag("chl", " error message : " + erros);
                        if (erros != null && erros.length > 0) {
                            ManagerApp.getInstance().showToast(erros[0]);
                        }
                    }

                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        if (!apiRespondData.isSuccess()) {
                            String[] erros = apiRespondData.getMessages();
                            AppLog.logWithTag("chl", " error message : " + erros);
                            if (erros != null && erros.length > 0) {
                                ManagerApp.getInstance().showToast(erros[0]);
                            }
                            return;
                        }

                        TakeoutDeliverOrderDetail result = (TakeoutDeliverOrderDetail) apiRespondData.getResult();
                        boolean canCancel;
                        boolean deliverEnded = false;
                        if (result != null && result.getDistributionInfos() != null
                                && result.getDistributionInfos().length > 0) {
                            LogisticsOrderDistributionInfo[] infos = result.getDistributionInfos();
                            // Only the last distribution step counts. For example, [1, 5, 10] ends
                            // in 10, so cancelling is refused.
                            Integer currentStatus = infos[infos.length - 1].getCurrentStatus();
                            // 已取货或配送完成时不能取消
                            canCancel = currentStatus != 10 && currentStatus != 100;
                            if (currentStatus == 70 || currentStatus == 101) {
                                deliverEnded = true;
                            }
                        } else {
                            canCancel = true;
                        }

                        if (!canCancel) {
                            fragment.showToast(ResourceHelper.getString(R.string.order_delivering_cancel_fail));
                        } else if (deliverEnded) {
                            cancelOrder();
                        } else {
                            cancelDeliver(true);
                        }
                    }
                });
            } else {
                cancelOrder();
            }
        }

        /**
         * Opens a simple confirmation. Only confirming goes on to the delivery check, which leads
         * to the cancel request.
         */
        private void confirmCancel() {
            BaseDialogFragment dialog = SimpleWarningDialogFragment.newInstance(R.string.order_cancellation_warning);
            dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onNegative() {
                }

                @Override
                public void onConfirm(Intent data) {
                    checkDeliverThenCancel();
                }
            });
            dialog.show(fragment);
        }

        @Override
        public void success(ApiRespondData apiRespondData) {
            // Request types in use here: 3 cancel, 4 receive, 5 deliver, 6 checkout, 7 customer
            // lookup, 10 refund, 106 order info. Each comes from the tag given to the matching
            // HangOrderHelper call.
            int req = apiRespondData.getRequestType();
            long orderId = order.getId();
            //先提示错误消息
            if (!apiRespondData.isSuccess()) {
                String errorMessage = OrderEventLogger.joinMessages(apiRespondData.getMessages());
                if (req == 4) {
                    OrderEventLogger.logReceiveResult(order.getOrderNo(), order.getId(), null, "fail", "manual_ui", order.getOrderSource(), order.getState(), null, "手动接单失败", errorMessage);

                } else if (req == 5) {
                    OrderEventLogger.logDeliverResult(order.getOrderNo(), order.getId(), null, "fail", "manual_ui", order.getOrderSource(), order.getState(), null, "手动配送失败", errorMessage);

                } else if (req == 6) {
                    OrderEventLogger.logCheckoutResult(order.getOrderNo(), order.getId(), null, "fail", "manual_ui", order.getOrderSource(), order.getState(), null, "手动收银接口失败", errorMessage);

                } else if (req == 3) {
                    OrderEventLogger.logCancelResult(order.getOrderNo(), order.getId(), null, "fail", "manual_ui", order.getOrderSource(), order.getState(), null, "手动取消失败", errorMessage);

                }

                // A failure reply can still carry the server's state. Every such state is written
                // locally and posted, so the row matches the server even when the action itself
                // failed.
                OrderStateResult states = (OrderStateResult) apiRespondData.getResult();

                int isDirty;
                if (states != null) {
                    int state = states.getState();

                    // A checkout (6) that fails with server state 4 still completes locally. order
                    // is refreshed from pendingOrderInfo and saved, and checkout runs when
                    // needsReceiptPrint returns 0. The server's isDirty value then decides whether
                    // the error toast appears.
                    if (req == 6 && state == 4) {
                        isDirty = states.getIsDirty();

                        if (pendingOrderInfo != null && !HangOrderHelper.isHangOrder(order.getOrderSource())) {
                            order = HangOrderHelper.toOrderAndItems(pendingOrderInfo, false);
                        }

                        HangOrderHelper.saveLocalOrder(order);

                        if (OrderPrintChecker.needsReceiptPrint(apiRespondData.isSuccess(), states) == 0) {
                            checkout(order.getPayType());
                        } else {
                            fragment.showToast(R.string.takeout_order_have_checkouted);
                        }
                    } else {
                        isDirty = -1;
                    }

                    refreshStateButtons(state);
                    TakeoutOrderDao.getInstance().updateState(orderId, state);
                    postStateEvent(state);
                    HangOrderHelper.syncOrderState(order.getDeliveryType(), states.getState(), order.getOrderNo());
                } else {
                    isDirty = -1;
                }

                // The first server message is shown only when isDirty is -1. Every case except the
                // failed checkout in state 4 forces that value.
                if (isDirty == -1) {
                    String[] erros = apiRespondData.getMessages();
                    if (erros != null && erros.length > 0) {
                        ManagerApp.getInstance().showToast(erros[0]);
                    }
                }
                fragment.dismissLoading();
                return;
            }

            // The looked-up customer is cached keyed with the order number before checkout, where
            // it can be matched to this order. A null customer skips caching and still checks out.
            if (req == 7) {
                SdkCustomer customer = (SdkCustomer) apiRespondData.getResult();
                if (customer != null) {
                    TicketCustomer ticketCustomer = new TicketCustomer(customer, order.getOrderNo());
                    CustomerCache.getInstance().put(ticketCustomer);
                }

                AppLogger.getInstance().log("网单点击详情的收银按钮 orderNo： ", order.getOrderNo());
                HangOrderHelper.toCheckout(order.getOrderNo(), 6, this);
            } else if (req == 10) {
                // 退款成功后取消订单
                fragment.showToast(R.string.refund_success);
                HangOrderHelper.cancelOrder(order.getOrderNo(), 3, this);
            } else if (req == 106) { // 获取网单最新状态
                pendingOrderInfo = (ProductOrderInfo) apiRespondData.getResult();
                queryCustomerCheckout();

            } else {
                OrderStateResult states = (OrderStateResult) apiRespondData.getResult();
                if (states == null) {
                    fragment.dismissLoading();
                    return;
                }

                // For request types 3, 4, 5 and 6, the state in the reply becomes the order's new
                // state. A reply without a state only dismisses loading.
                int state = states.getState();
                int oldPayType = order.getPayType();

                switch (req) {
                case 3: {
                    int oldOrderState = order.getState();
                    // If the state did not change, nothing is persisted or posted.
                    if (oldOrderState == state) {
                        fragment.dismissLoading();
                        return;
                    }

                    OrderEventLogger.logCancelResult(order.getOrderNo(), order.getId(), null, "success", "manual_ui", order.getOrderSource(), oldOrderState, state, "取消成功", null);

                    refreshStateButtons(state);
                    TakeoutOrderDao.getInstance().updateState(orderId, state);
                    //发送event通知其他界面刷新状态
                    postStateEvent(state);

                    // 更新到挂单里面
                    HangOrderHelper.syncOrderState(order.getDeliveryType(), state, order.getOrderNo());
                    // A cancel also updates any hang-table copy, sends the order to KDS with mode
                    // 1 and syncs it as a cancelled order.
                    HangOrderHelper.sendToKds(order, 1);
                    // 同步取消
                    ArrayList<Productorder> productorders = new ArrayList<>();
                    productorders.add(order);

                    HangSyncHelper.syncCancelledOrders(productorders);

                }
                break;
                case 4:
                    OrderEventLogger.logReceiveResult(order.getOrderNo(), order.getId(), null, "success", "manual_ui", order.getOrderSource(), order.getState(), state, "手动接单成功", null);
                    refreshStateButtons(state);
                    TakeoutOrderDao.getInstance().updateState(orderId, state);
                    //更新成功的状态，发送event通知其他界面刷新状态
                    postStateEvent(state);

                    //打印接单小票
                    WebOrderAutoDispatcher.applyWaimaiExt(order, apiRespondData);
                    AppLogger.getInstance().log("OrderDetailCheckoutViewHolder PrintReceiveReceipts = " + AppSettings2.isPrintReceiveReceipts());
                    if (AppSettings2.isPrintReceiveReceipts()) {
                        AppLogger.getInstance().log("TakeOutOrderFragment-列表展开态-手动接单触发 orderNo=", order.getOrderNo());
                        HangOrderHelper.printReceiptByType(order, 2, false);//（1，配送单，2，接单小票）
                    }

                    // tv同时显示
                    TvMarkVo vo = TvMarkVo.buildByProductOrderAndItems(order, false);
                    TvMarkManager.getInstance()
                            .sendTvMark(vo, DatabaseHelper.buildTvMarkKey(order));

                    break;
                case 6:
                    OrderEventLogger.logCheckoutResult(order.getOrderNo(), order.getId(), null, "success", "manual_ui", order.getOrderSource(), order.getState(), state, "手动收银接口成功", null);
                    fragment.dismissLoading();
                    // As in the failure path, order may be replaced by the version built from
                    // pendingOrderInfo before it is saved and checked out.
                    if (pendingOrderInfo != null && !HangOrderHelper.isHangOrder(order.getOrderSource())) {
                        order = HangOrderHelper.toOrderAndItems(pendingOrderInfo, false);
                    }

                    HangOrderHelper.saveLocalOrder(order);

                    if (OrderPrintChecker.needsReceiptPrint(apiRespondData.isSuccess(), states) == 0) {
                        checkout(order.getPayType());
                    } else {
                        fragment.showToast(R.string.takeout_order_have_checkouted);
                    }
                    refreshStateButtons(state);
                    TakeoutOrderDao.getInstance().updateState(orderId, state);
                    //更新成功的状态，发送event通知其他界面刷新状态
                    postStateEvent(state);
                    HangOrderHelper.syncOrderState(order.getDeliveryType(), state, order.getOrderNo());

                    break;
                case 5:
                    OrderEventLogger.logDeliverResult(order.getOrderNo(), order.getId(), null, "success", "manual_ui", order.getOrderSource(), order.getState(), state, "手动配送成功", null);

                    if (printOnDeliver && HangOrderHelper.isShipDelivery(order)) {
                        AppLogger.getInstance().log("TakeOutOrderFragment-列表展开态-手动配送触发 orderNo=", order.getOrderNo());
                        HangOrderHelper.printDeliveryReceipt(order);
                    }

                    refreshStateButtons(state);
                    TakeoutOrderDao.getInstance().updateState(orderId, state);
                    //更新成功的状态，发送event通知其他界面刷新状态
                    postStateEvent(state);

                    // After a delivery, an order whose payType was 2 before this reply and that is
                    // not downgraded gets a prompt to check out now. Confirming runs
                    // checkoutOnline with this listener.
                    if (oldPayType == 2 && order.getDowngraded() != 1) {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
                                R.string.takeout_order_checkout_warning,
                                R.string.takeout_order_checkout_warning_desc);
                        warningDialogFragment.setNegativeText(
                                ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                        warningDialogFragment.setPositiveText(
                                ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                        warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onNegative() {
                                AppLog.logWithTag("chl", "发货成功 下次再说");
                            }

                            @Override
                            public void onConfirm(Intent data) {
                                AppLog.logWithTag("chl", "发货成功，收银单据");
                                checkoutOnline(OrderActionListener.this);
                            }
                        });
                        warningDialogFragment.show(fragment);
                    }

                    break;
                default:
                    break;
                }
            }
        }

        /**
         * Network-level failure. Any state in the reply is still applied, except state 4 for an
         * order already sent to a hang table, which keeps its local state.
         */
        @Override
        public void error(ApiRespondData apiRespondData) {

            String message = apiRespondData.getVolleyErrorMessage();
            if (message != null) {
                ManagerApp.getInstance().showToast(message);
            }

            long orderId = order.getId();
            OrderStateResult orderState = (OrderStateResult) apiRespondData.getResult();
            if (orderState != null) {
                int state = orderState.getState();

                // 已挂单的订单状态为4时不更新
                boolean hangOrderIsCancel = state == 4 && order.getSubscribeHangReceipt() == 1;

                // An order in state 4 that was sent to a hang table is left untouched; only the
                // loading indicator is dismissed before the method returns here.
                if (hangOrderIsCancel) {
                    fragment.dismissLoading();
                    return;
                }
                refreshStateButtons(state);
                TakeoutOrderDao.getInstance().updateState(orderId, state);
                postStateEvent(state);
            }

            fragment.dismissLoading();
        }

        /**
         * Clicks within the ClickGuard interval are dropped. A downgraded order cannot check out.
         * A downgrade error blocks every button except kitchen print and reprint.
         */
        @Override
        public void onClick(View v) {
            if (ClickGuard.isFastClick()) {
                return;
            }

            int id = v.getId();
            // 降级的网单不允许收银
            if ((order.getDowngraded() == 1) && id == R.id.order_checkout_tv) {
                String downgradeNotice = ResourceHelper.getString(R.string.web_order_downgrade_warning);
                String warning = HangOrderHelper.isJdOrder(order.getOrderSource()) ? ResourceHelper.getString(R.string.web_order_jinddong_downgrade_warning) : downgradeNotice;
                SimpleWarningDialogFragment dialog = SimpleWarningDialogFragment.newInstance(warning);
                dialog.setSingleButton(true);
                dialog.show(fragment);
                return;
            }

            // 降级失败的网单，除厨打和补打外不允许操作
            if (id != R.id.order_kds_tv && id != R.id.order_reprint_tv && isDowngradeError(order.getDeliveryDowngradeHistory())) {
                SimpleWarningDialogFragment dialog = SimpleWarningDialogFragment.newInstance(R.string.web_order_downgrade_notice);
                dialog.setSingleButton(true);
                dialog.show(fragment);
                return;
            }

            final String orderNo = order.getOrderNo();
            final int state = order.getState();

            switch (id) {
            case R.id.hang_order_tv:
                Intent intent = new Intent(activity, HangTableCommitActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("orderEntity", order);
                // Opens the hang-table screen with the order. On RESULT_OK, the order is flagged
                // as hanging and saved, and a hang event is posted. error() later relies on that
                // flag.
                new ActivityResultHelper(fragment).startForResult(intent, 12353, new ActivityResultHelper.Callback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 12353 && resultCode == Activity.RESULT_OK) {
                            order.setSubscribeHangReceipt(1);
                            TakeoutOrderDao.getInstance().updateOrder(order);
                            postHangEvent();
                        }
                    }
                });
                break;
            case R.id.order_cancel_tv:
                // State 3 only shows a toast. Other states ask for confirmation, and a cashier
                // lacking the cancel permission must pass AuthDialogFragment first.
                if (state == 3) {
                    fragment.showToast(R.string.takeout_order_canceed);
                } else {
                    if (!AppState.cashierData.getLoginCashier().hasAuth(1487628314963362472L)) {
                        AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1487628314963362472L);
                        authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                            @Override
                            public void onAuthSuccess(SdkCashier cashier) {
                                confirmCancel();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        authDialogFragment.show(fragment);

                    } else {
                        confirmCancel();
                    }
                }
                break;
            case R.id.order_receive_tv:
                // 接单
                OrderEventLogger.logReceiveClick(orderNo, order.getId(), null, "manual_ui", order.getOrderSource(), state, "手动接单");
                fragment.showLoading(R.string.takeout_order_receiving);
                HangOrderHelper.receiveOrder(orderNo, 4, this);
                break;
            case R.id.order_kds_tv:
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
                        R.string.takeout_order_kds_confirm,
                        R.string.takeout_order_kds_confirm_desc);
                warningDialogFragment.setNegativeText(
                        ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                warningDialogFragment.setPositiveText(
                        ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes));
                warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onConfirm(Intent data) {
                        // state was captured when the button was clicked. For any other state, the
                        // order moves locally to 100 (buttons, TakeoutOrderDao and event) before
                        // prepareCooking. State 100 is only resent to KDS with mode 3.
                        if (state != 100) {
                            OrderEventLogger.logKitchenPrintClick(orderNo, order.getId(), null, "manual_ui", order.getOrderSource(), state, "手动厨打");
                            refreshStateButtons(100);
                            TakeoutOrderDao.getInstance().updateState(order.getId(), 100);
                            postStateEvent(100);
                            HangOrderHelper.prepareCooking(order);
                        } else {
                            HangOrderHelper.sendToKds(order, 3);
                        }
                        AppLogger.getInstance().log("OrderDetailCheckoutViewHolder 点击厨打，网单号：" + order.getOrderNo());
                    }

                });
                warningDialogFragment.show(fragment);
                break;
            case R.id.order_delivery_tv:
                // A second guard keyed to this button spaces out delivery taps beyond the generic
                // check at the top of onClick.
                if (ClickGuard.isFastClick("orderDeliveryTv")) {
                    return;
                }
                fragment.showLoading(R.string.get_web_order_state);
                // The server state is fetched first, and onOrderStateResult decides whether
                // delivery may start.
                HangOrderHelper.queryOrderState("", order.getOrderNo())
                        .onSuccess(resp -> onOrderStateResult(orderNo, resp))
                        .onError(error -> onNetError(error));
                break;
            case R.id.order_checkout_tv:
                // State -1 needs the force-checkout dialog to be confirmed before the online
                // checkout starts. Other states start it directly.
                if (order.getState() == -1) {
                    // 强制收银，不调取接口
                    WarningDialogFragment dialog = WarningDialogFragment.newInstance(ResourceHelper.getString(R.string.force_checkout_delivery_order));
                    dialog.show(fragment);
                    dialog.setPositiveText(ResourceHelper.getString(R.string.force_checkout));
                    dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onConfirm(@Nullable Intent intent) {
                            checkoutOnline(OrderActionListener.this);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    checkoutOnline(this);
                }
                break;
            case R.id.order_reprint_tv:
                reprint();
                break;
            case R.id.wx_take_food_notice_tv:
                BaseDialogFragment dialog = WarningDialogFragment.newInstance(R.string.if_send_wx_take_food_notice);
                dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onConfirm(Intent data) {
                        sendWxTakeFoodNotice();
                    }
                });
                dialog.show(fragment);
                break;
            case R.id.take_out_meal_complete_tv:
                dialog = WarningDialogFragment.newInstance(R.string.take_out_meal_complete_notice);
                dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onConfirm(Intent data) {
                        completeTakeOutMeal();
                    }
                });
                dialog.show(fragment);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Handles the two buttons in the delivery panel. Cancel stops the delivery but keeps the order
     * (needCancelOrder false). Redeliver reopens the deliver-type dialog.
     */
    class DeliverClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (ClickGuard.isFastClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.cancel_deliver_tv) {
                cancelDeliver(false);
            } else if (id == R.id.redeliver_tv) {
                showDeliverTypeDialog();
            }
        }
    }
}
