/*
 * Shows one held table receipt that is linked to an online takeout order, and lets staff cancel,
 * deliver, check out, send to the kitchen or complete that order. onCreateView reads the receipt
 * from the arguments. loadWebOrder then looks up the order by the receipt's web order number, and
 * refreshHangView binds the list and sets up the buttons and info text. Each action sends a
 * request through HangOrderHelper under a tag built from tagPrefix and marks that tag as pending.
 * onHttpRespond, driven by the event bus, matches the reply by tag, stores the new order state
 * locally and in TakeoutOrderDao, and then may check out. Checking out either completes in place
 * or passes the order back to the calling activity. removeHang clears the held receipt in the way
 * set by AppConfig.hangStorageMode.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.checkout.SellingManager;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.takeout.OrderPrintChecker;
import app.takeout.WebOrderReceiptPrinter;

import me.grantland.widget.AutofitTextView;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.belrero.HangOrderHelper;
import app.belrero.TicketCallback;

import app.db.CustomerCache;
import app.db.TakeoutOrderDao;

import logger.AppLogger;

import resource.ResourceHelper;

import logging.AppLog;

public class HangWebGetFragment extends BaseFragment {
    @BindView(R.id.back_tv)
    TextView mNumberTv;
    @BindView(R.id.hang_order_els)
    ExpandableListView mHangOrderEls;
    @BindView(R.id.info_tv)
    AutofitTextView mInfoTv;
    @BindView(R.id.info_sup_v)
    AutofitTextView mInfoSupV;
    @BindView(R.id.amount_tv)
    TextView mAmountTv;
    @BindView(R.id.cancel_btn)
    Button mCancelBtn;
    @BindView(R.id.kitchen_print_btn)
    Button mKitchenPrintBtn;
    @BindView(R.id.delivery_btn)
    Button mDeliveryBtn;
    @BindView(R.id.checkout_btn)
    Button mCheckoutBtn;
    @BindView(R.id.complete_btn)
    Button mCompleteBtn;
    @BindView(R.id.help_tv)
    TextView mHelpTv;

    /**
     * Order loaded for the current receipt. It is null when there is no receipt or the lookup
     * failed, and most actions check it before doing anything.
     */
    private ProductOrderAndItems productOrder;
    private HangOrderAdapter orderAdapter;
    private HangRemoveListener removeListener;

    /**
     * Order state captured at load time. updateActionButtons compares it with the live state to
     * tell whether the order was already in state 4 when it was opened.
     */
    private Integer orderState;
    /**
     * Copied from the order on load. The kitchen-print confirm sets it to 1 so later button
     * updates stop offering the kitchen print in states 2 and 4.
     */
    private int subscribeKdsPrint;
    /**
     * Delivery type copied from the order on load. It is null until an order is found.
     */
    private Integer deliveryType;

    private HangReceipt hangReceipt;
    /**
     * One-element list wrapping hangReceipt, because HangOrderAdapter takes a list.
     */
    private List<HangReceipt> hangReceipts;

    /**
     * Runs after the server reports the order as paid. Pay type 2 builds a ticket and asks whether
     * to print. Every dialog outcome (print, complete or dismiss) ends in removeHang, so the
     * receipt is always cleared. Any other pay type prepares the order and hands its details back
     * to the calling activity through finishWithResult before clearing the hang.
     */
    private void checkoutByPayType(int webOrderPaytype) {
        switch (webOrderPaytype) {
            case 2:
                // Filled by createTicket and reused by the print branch below, so the printed
                // receipt gets the same items the ticket was built with.
                final List printItems = new ArrayList<>();
                HangOrderHelper.createTicket(productOrder, printItems, hangReceipt, new TicketCallback() {
                    @Override
                    public void onTicket(final Ticket ticket) {
                        final WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc);
                        warningDialogFragment.setNeutralText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
                        warningDialogFragment.setPositiveText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));
                        warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onNeutral() {
                                // 打印小票
                                AppLog.debug("dev", "收银成功！打印小票");
                                List<Product> products = HangOrderHelper.getProducts(productOrder);
                                // Printing happens before removeHang, because in storage mode 0
                                // removeHang can null productOrder.
                                WebOrderReceiptPrinter.printWebOrder(ticket, products, printItems);

                                // 标记已完成
                                removeHang();
                            }

                            @Override
                            public void onConfirm(Intent data) {
                                AppLog.debug("dev", "收银成功！直接完成");
                                removeHang();
                            }

                            @Override
                            public void onCancel() {
                                removeHang();
                            }
                        });
                        warningDialogFragment.show(HangWebGetFragment.this);
                    }
                });
                break;
            default:
                HangOrderHelper.prepareWebOrder(productOrder);
                // The remark is the order source name, two spaces, then the comment, or nothing
                // when the comment is null. For example, source name "S" with no comment gives "S
                // ".
                finishWithResult(productOrder.getOrderNo(), HangOrderHelper.getOrderSourceName(productOrder.getSubOrderSource(), productOrder
                        .getPlatType()) + "  " + (productOrder.getComment() == null ? "" : productOrder.getComment()), HangOrderHelper.resolveDeliveryType(
                        productOrder.getOrderSource(), productOrder.getDeliveryType()),
                        productOrder.getReservationTimeStr(), DateUtil.formatDateTime(productOrder.getDatetime()), productOrder.getDaySeq());
                // This runs after finishWithResult has asked the activity to finish, so the hang
                // is still removed on the way out.
                removeHang();
                break;
        }
    }

    /**
     * Clears the current receipt according to AppConfig.hangStorageMode. Mode 0 removes it through
     * the helper and then asks the listener, which must already be set here because it is called
     * without a null check. Mode 1 tells the listener, if one is set, before deleting the receipt.
     * Any other mode does nothing.
     */
    private void removeHang() {
        switch (AppConfig.hangStorageMode) {
            case 0: {
                HangOrderHelper.removeHangReceipt(hangReceipt);
                boolean result = removeListener.onRemoveHang(hangReceipt);
                AppLog.debug("dev", "onRemoveHang.result = " + result);
                // A false answer means the host did not take over. The fragment then drops its
                // order, adapter and receipt and redraws itself empty.
                if (!result) {
                    productOrder = null;
                    orderAdapter = null;
                    hangReceipt = null;
                    refreshHangView();
                }
                break;
            }
            case 1: {
                if (removeListener != null) {
                    removeListener.onHangCleared();
                }

                HangOrderHelper.deleteHangReceipt(hangReceipt);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stores the receipt under the "hangReceipt" key, which onCreateView reads back with the same
     * key.
     */
    public static HangWebGetFragment newInstance(HangReceipt hangReceipt) {
        HangWebGetFragment fragment = new HangWebGetFragment();
        Bundle args = new Bundle();
        args.putSerializable("hangReceipt", hangReceipt);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets every derived field first, so a receipt swapped in through setHangReceipt never shows
     * the previous order's state. The method returns early, leaving the adapter null, when there
     * is no receipt or no stored order matches its web order number.
     */
    private void loadWebOrder() {
        productOrder = null;
        orderState = null;
        subscribeKdsPrint = 0;
        deliveryType = null;

        hangReceipts = null;
        orderAdapter = null;

        if (hangReceipt == null) {
            return;
        }

        String orderNo = hangReceipt.getWebOrderNo();
        productOrder = TakeoutOrderDao.getInstance().findByOrderNo(orderNo);

        if (productOrder == null) {
            // A missing order is logged with the receipt UID and order number, and the user is
            // told, but no exception is raised.
            AppLogger.getInstance().log(tagPrefix, "挂单关联网络订单不存在，挂单UID：", hangReceipt.getUid(), "，关联订单号：", orderNo);
            showToast(R.string.hang_web_order_missing);
            return;
        }

        orderState = productOrder.getState();
        subscribeKdsPrint = productOrder.getSubscribeKdsPrint();
        deliveryType = productOrder.getDeliveryType();

        // Capacity 1, because the adapter only ever shows this single receipt.
        hangReceipts = new ArrayList<>(1);
        hangReceipts.add(hangReceipt);
        orderAdapter = new HangOrderAdapter(hangReceipts);
    }

    /**
     * Rebinds the list, or clears it when no order is loaded, then recomputes the buttons and the
     * text panels. It must run on the UI thread after the views are bound.
     */
    private void refreshHangView() {
        if (orderAdapter != null) {
            mHangOrderEls.setAdapter(orderAdapter);
            // Read right after the adapter is set, while every group is still collapsed, so the
            // count is the number of groups.
            int count = mHangOrderEls.getCount();
            for (int i = 0; i < count; i++) {
                mHangOrderEls.expandGroup(i);
            }

            mHangOrderEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView v, View parent, int groupPosition, long id) {
                    // Returning true consumes the click, so users cannot collapse the groups that
                    // were just expanded.
                    return true;
                }
            });
        } else {
            mHangOrderEls.setAdapter((ExpandableListAdapter) null);
        }


        // Hidden by default. updateActionButtons shows it again only for an order that was already
        // in state 4 when loaded.
        mCompleteBtn.setVisibility(View.INVISIBLE);
        updateActionButtons();
        updateOrderInfo();
    }


    /**
     * When the helper accepts the request, the tag is marked pending so onHttpRespond will handle
     * the reply. Otherwise the loading indicator shown by the caller is closed at once.
     */
    private void requestCheckout(String orderNo) {
        String tag = tagPrefix + "checkoutOrder";
        if (HangOrderHelper.requestCheckout(orderNo, tag)) {
            addPendingTag(tag);
        } else {
            dismissLoading();
        }
    }

    /**
     * Same pending-tag pattern as requestCheckout, using the deliveryOrder tag.
     */
    private void requestDelivery(String orderNo) {
        String tag = tagPrefix + "deliveryOrder";
        if (HangOrderHelper.requestDelivery(orderNo, tag)) {
            addPendingTag(tag);
        } else {
            dismissLoading();
        }
    }

    /**
     * Starts from a base where cancel, delivery and checkout are visible and all four action
     * buttons are disabled. It then enables buttons by order state. States 0, 1, 8 and 100 allow
     * delivery and cancel, plus the kitchen button when kdsReprintMode is 1, with a different
     * label for 100. State 2 allows checkout and cancel. State 3 leaves everything disabled.
     * Unlisted states also leave everything disabled.
     */
    private void updateActionButtons() {
        mCancelBtn.setVisibility(View.VISIBLE);
        mDeliveryBtn.setVisibility(View.VISIBLE);
        mCheckoutBtn.setVisibility(View.VISIBLE);

        mCancelBtn.setEnabled(false);
        mKitchenPrintBtn.setEnabled(false);
        mDeliveryBtn.setEnabled(false);
        mCheckoutBtn.setEnabled(false);

        if (productOrder != null) {
            int state = productOrder.getState();

            switch (state) {
                case 0:
                case 1:
                case 8: {
                    if (AppConfig.kdsReprintMode == 1) {
                        mKitchenPrintBtn.setText(R.string.order_kds);
                        mKitchenPrintBtn.setEnabled(true);
                    }

                    mDeliveryBtn.setEnabled(true);
                    mCancelBtn.setEnabled(true);
                    break;
                }
                case 100: {
                    if (AppConfig.kdsReprintMode == 1) {
                        mKitchenPrintBtn.setText(R.string.takeout_order_kds_again);
                        mKitchenPrintBtn.setEnabled(true);
                    }

                    mDeliveryBtn.setEnabled(true);
                    mCancelBtn.setEnabled(true);
                    break;
                }
                case 2:
                    mCheckoutBtn.setEnabled(true);
                    mCancelBtn.setEnabled(true);
                    // Kitchen print is offered only if the order has not been sent to the kitchen
                    // yet and its delivery type is 3. For example, state 2 with subscribeKdsPrint
                    // 0 and deliveryType 3 enables checkout, cancel and kitchen print.
                    if (subscribeKdsPrint == 0 && deliveryType == 3) {
                        mKitchenPrintBtn.setText(R.string.order_kds);
                        mKitchenPrintBtn.setEnabled(true);
                    }
                    break;
                case 4: {
                    // Only when the order was already in state 4 at load time does the layout swap
                    // to the single complete button. An order that reaches 4 during this session
                    // keeps the normal buttons, all disabled.
                    if (orderState == state) {
                        mCancelBtn.setVisibility(View.GONE);
                        mDeliveryBtn.setVisibility(View.GONE);
                        mCheckoutBtn.setVisibility(View.GONE);
                        mCompleteBtn.setVisibility(View.VISIBLE);
                    }

                    if (subscribeKdsPrint == 0 && deliveryType == 3) {
                        mKitchenPrintBtn.setText(R.string.order_kds);
                        mKitchenPrintBtn.setEnabled(true);
                    }
                    break;
                }
                case 3:
                    mCancelBtn.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears all four text views, then fills them only when both an order and a receipt are
     * present.
     */
    private void updateOrderInfo() {
        mNumberTv.setText("");
        mInfoTv.setText("");
        mInfoSupV.setText("");
        mAmountTv.setText("");

        if (productOrder == null) {
            return;
        }


        if (hangReceipt != null) {
            List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();

            StringBuffer tableNames = new StringBuffer(32);
            // The first table's area name is read directly, so the receipt is expected to hold at
            // least one table.
            tableNames.append(sdkRestaurantTables.get(0).getRestaurantAreaName());
            tableNames.append(" -- ");
            // Builds "area -- name,name,". The trailing comma is removed below. For example, area
            // "Hall" with tables A1 and A2 becomes "Hall -- A1,A2".
            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                tableNames.append(sdkRestaurantTable.getName());
                tableNames.append(",");
            }
            if (tableNames.length() > 0) {
                tableNames.deleteCharAt(tableNames.length() - 1);
            }

            mNumberTv.setText(getString(R.string.hang_type_table) + ": " + tableNames);

            if (productOrder != null) {
                // Null order fields are shown as empty strings, so the labels still appear with
                // nothing after them.
                String webOrderNo = productOrder.getOrderNo() == null ? "" : productOrder.getOrderNo();
                String customerName = productOrder.getCustomerName() == null ? "" : productOrder.getCustomerName();
                String customerAddress = productOrder.getCustomerAddress() == null ? "" : productOrder.getCustomerAddress();
                String remarks = productOrder.getComment() == null ? "" : productOrder.getComment();
                String customerTel = productOrder.getCustomerTel() == null ? "" : productOrder.getCustomerTel();

                BigDecimal totalProfit = productOrder.getTotalAmount();
                BigDecimal totalProductCount = productOrder.getTotalQuantity();

                List<SdkTicketPayment> payItems = HangOrderHelper.getPayments(productOrder);
                StringBuilder sb = new StringBuilder();
                // Each payment becomes method(amount) followed by "+". The last "+" is dropped, so
                // two payments read "A(x)+B(y)" and no payments give an empty string.
                for (SdkTicketPayment payItem : payItems) {
                    sb.append(payItem.getPayMethod() + "(" + NumberUtil2.formatAmount(payItem.getAmount()) + ")");
                    sb.append("+");
                }
                String payType = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";

                String orderNoStr = getString(R.string.order_num);
                String webOrderCustomerNameStr = getString(R.string.web_order_customer_str);
                String webOrderCustomerAddrStr = getString(R.string.hang_self_web_customer_addr);
                String webOrderRemarkStr = getString(R.string.hang_self_web_remarks);
                String webOrderProductCountStr = getString(R.string.hang_self_web_customer_count);
                String webOrderCustomerTelStr = getString(R.string.web_order_tel_str);
                String webOrderAmountStr = getString(R.string.web_order_amount_str);
                String webOrderPaytypeStr = getString(R.string.web_order_pay_type_str);

                mInfoTv.setText(orderNoStr + ": " + webOrderNo + "\n" + webOrderCustomerNameStr + customerName + "\n" +
                        webOrderCustomerAddrStr + customerAddress + "\n" + webOrderRemarkStr + remarks);
                mInfoSupV.setText(webOrderProductCountStr + totalProductCount + "\n" + webOrderCustomerTelStr + customerTel);
                mAmountTv.setText(webOrderAmountStr + NumberUtil2.formatAmount(totalProfit) + "\n" + webOrderPaytypeStr + payType);
                // Delivery types 0 and 4 label the button with order_delivery. Every other type
                // uses the instore label.
                mDeliveryBtn.setText(productOrder.getDeliveryType() != 0
                        && productOrder.getDeliveryType() != 4 ? R.string.instore
                        : R.string.order_delivery);
            }
        } else {
            mNumberTv.setText("");
            mInfoTv.setText("");
            mInfoSupV.setText("");
            mAmountTv.setText("");
        }
    }

    /**
     * Marks the shared selling manager as resumed and sets its held receipts to just this receipt.
     * It then returns the order number, remark, delivery type, reservation time, formatted order
     * time and day sequence to the host activity with result code 9873 and finishes the activity.
     */
    public void finishWithResult(String hangWeborderNO, String hangRemark, SdkTicketDeliveryType hangDelivery, String hangReservationTime,
                                 String hangWebInStoreTime, String hangWebDaySeq) {
        dismissLoading();

        SellingManager sellingManager = AppState.sellingManager;
        sellingManager.resumed = true;
        sellingManager.hangReceipts = new ArrayList<>();
        sellingManager.hangReceipts.add(hangReceipt);


        Intent intent = new Intent();
        intent.putExtra("hangWeborderNO", hangWeborderNO);
        intent.putExtra("hangRemark", hangRemark);
        intent.putExtra("hangDelivery", hangDelivery);
        intent.putExtra("hangWebReservationTime", hangReservationTime);
        intent.putExtra("hangWebInStoreTime", hangWebInStoreTime);
        intent.putExtra("hangWebDaySeq", hangWebDaySeq);
        getActivity().setResult(9873, intent);
        getActivity().finish();
    }

    /**
     * Help works even without an order. Every other button first needs a loaded order, and the
     * order number and state are captured once at click time for use by the branches and the
     * dialog callback below.
     */
    @OnClick({R.id.cancel_btn, R.id.kitchen_print_btn, R.id.delivery_btn,
            R.id.checkout_btn, R.id.complete_btn, R.id.help_tv})
    public void onClick(View view) {
        if (view.getId() == R.id.help_tv) {
            ResourceHelper.showHelp((BaseActivity) getActivity());
            return;
        }

        if (productOrder == null) {
            showToast(R.string.hang_web_order_missing);
            return;
        }

        final String orderNo = productOrder.getOrderNo();
        final int state = productOrder.getState();

        switch (view.getId()) {
            case R.id.checkout_btn:
                // A downgraded order (flag 1) only shows a warning, with special text for one
                // order source, and sends no request.
                if (productOrder.getDowngraded() == 1) {
                    String content = getString(R.string.web_order_downgrade_warning);

                    if (HangOrderHelper.isJdOrder(productOrder.getOrderSource())) {
                        content = getString(R.string.web_order_jinddong_downgrade_warning);
                    }


                    SimpleWarningDialogFragment dialogFragment = SimpleWarningDialogFragment.newInstance(content);
                    dialogFragment.setSingleButton(true);
                    dialogFragment.show(this);

                    break;
                }

                showLoading(R.string.takeout_order_checkout_online);

                String customerNumber = productOrder.getCustomerNumber();
                // When the order carries a customer number, the member lookup goes first, and its
                // reply in onHttpRespond then starts the checkout request. Without one, checkout
                // is requested straight away.
                if (!TextUtils.isEmpty(customerNumber)) {
                    String memberTag = tagPrefix + "memberInfo";
                    HangOrderHelper.requestMemberInfo(customerNumber, memberTag);
                    addPendingTag(memberTag);
                } else {
                    requestCheckout(orderNo);
                }
                break;
            case R.id.delivery_btn:
                showLoading(R.string.takeout_order_deliverying);
                requestDelivery(orderNo);
                break;
            case R.id.cancel_btn:
                // State 3 only shows a toast and sends no cancel request.
                if (state == 3) {
                    showToast(R.string.takeout_order_canceed);
                } else {
                    showLoading(R.string.takeout_order_canceling);
                    requestCancel(orderNo);
                }
                break;
            case R.id.kitchen_print_btn:
                final WarningDialogFragment kdsWaringFragment = WarningDialogFragment.newInstance(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc);
                kdsWaringFragment.setNeutralText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                kdsWaringFragment.setPositiveText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes));
                kdsWaringFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onConfirm(Intent data) {
                        // The first confirm moves the order to state 100, marks it as sent to the
                        // kitchen and saves it. prepareCooking runs on every confirm, including
                        // reprints of an order already in state 100.
                        if (state != 100) {
                            productOrder.setState(100);

                            subscribeKdsPrint = 1;
                            productOrder.setSubscribeKdsPrint(subscribeKdsPrint);

                            updateActionButtons();
                            TakeoutOrderDao.getInstance().updateOrder(productOrder);
                        }

                        HangOrderHelper.prepareCooking(productOrder);
                    }
                });
                kdsWaringFragment.show(this);
                break;
            case R.id.complete_btn:
                // Complete only clears the hang and sends no server request.
                removeHang();
                break;
            default:
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_hang_get, container, false);
        ButterKnife.bind(this, rootView);

        registerBus();

        hangReceipt = (HangReceipt) getArguments().getSerializable("hangReceipt");
        loadWebOrder();

        mHangOrderEls.setChildDivider(ResourceHelper.getDrawable(getActivity(), R.drawable.gen_divider));
        refreshHangView();

        return rootView;
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        final String tag = respondData.getTag();
        if (!pendingTags.contains(tag)) {
            return;
        }

        if (productOrder == null) {
            dismissLoading();
            return;
        }

        // Member lookup reply. On success the customer, if any, is cached against the order
        // number, and then checkout is requested. The loading indicator stays open for that
        // request. On failure it stops with an error toast.
        if (tag.equals(tagPrefix + "memberInfo")) {
            if (respondData.isSuccess()) {
                SdkCustomer sdkCustomer = (SdkCustomer) respondData.getResult();
                if (sdkCustomer != null) {
                    TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, productOrder.getOrderNo());
                    CustomerCache.getInstance().put(ticketCustomer);
                }

                requestCheckout(productOrder.getOrderNo());
            } else {
                dismissLoading();
                showToast(R.string.web_order_customer_error);
            }

            return;
        }

        long orderId = productOrder.getId();
        if (respondData.isSuccess()) {
            // 操作成功
            OrderStateResult result = (OrderStateResult) respondData.getResult();

            // A success reply without a state result only closes the loading indicator, and
            // nothing is changed.
            if (result == null) {
                // 信息异常
                dismissLoading();
                return;
            }

            int resultState = result.getState();
            int payType = productOrder.getPayType();

            // After a cancel, only the database row gets the new state before the hang is removed.
            // The in-memory order state is left as it was.
            if (tag.equals(tagPrefix + "cancelOrder")) {
                // 取消成功，更新本地数据库
                TakeoutOrderDao.getInstance().updateState(orderId, resultState);

                dismissLoading();


                removeHang();
            } else if (tag.equals(tagPrefix + "deliveryOrder")) {
                // 发货成功
                if (HangOrderHelper.needDeliveryReceiptPrint(productOrder)) {
                    HangOrderHelper.printDeliveryReceipt(productOrder);
                }

                // Delivery: the order is updated in memory, in the buttons and in the database, in
                // that order.
                productOrder.setState(resultState);
                updateActionButtons();

                // 将发货状态更新到数据库
                TakeoutOrderDao.getInstance().updateState(orderId, resultState);
                dismissLoading();

                // For pay type 2 the user is offered to collect payment now. Confirming clicks the
                // checkout button in code, which reruns the full checkout path, including the
                // downgrade and member checks.
                if (payType == 2) {
                    final WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc);
                    warningDialogFragment.setNeutralText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                    warningDialogFragment.setPositiveText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                    warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onNeutral() {
                            // 不收款
                            AppLog.debug("dev", "发货成功 下次再说");
                        }

                        @Override
                        public void onConfirm(Intent data) {
                            // 去收款
                            AppLog.debug("dev", "发货成功，收银单据");
                            mCheckoutBtn.performClick();
                        }
                    });
                    warningDialogFragment.show(this);
                }
            } else if (tag.equals(tagPrefix + "checkoutOrder")) {
                // 收款成功
                productOrder.setState(resultState);
                updateActionButtons();

                // 将支付状态更新到数据库
                TakeoutOrderDao.getInstance().updateState(orderId, resultState);
                dismissLoading();


                // The order counts as paid only when needsReceiptPrint returns 0. Only then does
                // checkoutByPayType run. Otherwise the user is told the order was already checked
                // out.
                boolean payed = OrderPrintChecker.needsReceiptPrint(respondData.isSuccess(), result) == 0;

                if (payed) {
                    checkoutByPayType(productOrder.getPayType());
                } else {
                    showToast(R.string.takeout_order_have_checkouted);
                }
            }
        } else {
            // 操作异常，获取最新状态并更新到UI
            OrderStateResult result = (OrderStateResult) respondData.getResult();

            if (result != null) {
                int resultState = result.getState();
                productOrder.setState(resultState);

                // A failed checkout whose server state is already 4 goes through the same paid
                // check as a successful one.
                if (tag.equals(tagPrefix + "checkoutOrder") && resultState == 4) {
                    boolean payed = OrderPrintChecker.needsReceiptPrint(respondData.isSuccess(), result) == 0;

                    if (payed) {
                        checkoutByPayType(productOrder.getPayType());
                    } else {
                        showToast(R.string.takeout_order_have_checkouted);
                    }
                } else if (resultState == 3) {
                    removeHang();
                }

                updateActionButtons();
                TakeoutOrderDao.getInstance().updateState(orderId, resultState);
            }

            // Only the first server message is shown.
            String[] messages = respondData.getMessages();
            if (messages != null && messages.length > 0) {
                showToast(messages[0]);
            }

            dismissLoading();
        }
    }

    /**
     * Same pending-tag pattern as requestCheckout, using the cancelOrder tag.
     */
    public void requestCancel(String orderNo) {
        String tag = tagPrefix + "cancelOrder";
        if (HangOrderHelper.requestCancel(orderNo, tag)) {
            addPendingTag(tag);
        } else {
            dismissLoading();
        }
    }

    /**
     * Swaps in another receipt, reloads its order and redraws. The views must already be bound
     * because refreshHangView uses them directly.
     */
    public void setHangReceipt(HangReceipt hangReceipt) {
        this.hangReceipt = hangReceipt;
        loadWebOrder();
        refreshHangView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The listener is called from removeHang. Storage mode 0 calls it without a null check.
     */
    public void setRemoveListener(HangRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Host callbacks for removeHang. In storage mode 0, returning false from onRemoveHang makes
     * the fragment reset itself to an empty view. In mode 1, onHangCleared is called before the
     * receipt is deleted.
     */
    public interface HangRemoveListener {
        boolean onRemoveHang(HangReceipt hangReceiptVO);

        void onHangCleared();
    }
}
