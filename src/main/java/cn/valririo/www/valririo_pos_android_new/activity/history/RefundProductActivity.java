/*
 * items and returnQty are index-parallel arrays built once in onCreate, and every amount shown,
 * sent or printed is recomputed from them through lineAmount, so the rows, the request bodies and
 * the refund ticket agree. The server calls are chained through send: validation first, then the
 * refund, each next step running only on a success answer. The loading indicator shown on OK stays
 * up until a refusal, a network failure or the end of finishRefund.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.ApiRequest;
import app.checkout.CheckoutOrder;
import app.checkout.SellingManager;
import app.checkout.TicketSnUtil;
import app.db.CloudSyncManager;
import app.db.TicketItemTable;
import app.refund.TicketRefundApi;
import app.tableorder.WanYouRefundSync;
import app.belrero.RefundApi;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.ClientRefundProductOrderItemInfoDTO;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.refund.PatryRefundRequest;
import cn.valririo.www.vo.refund.PatryRefundValid;

/**
 * Returns goods of a past sale: opened with the sale ("ticket") and what can still be refunded ("surplus").
 * A tap on a line returns one more of it (past its quantity back to none); OK checks the refund with the server
 * (partRefundValid), refunds the whole ticket (refundAll) or the lines (partRefund), then saves and prints the
 * refund ticket, which adds it to the shift, and answers RESULT_OK.
 */
public class RefundProductActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RefundProductActivity";

    protected Ticket ticket;
    /**
     * Only shown on screen; null gives an empty label.
     */
    protected BigDecimal surplus;
    private List<SdkTicketItem> items;
    /**
     * Parallel to items: returnQty[i] is how much of items[i] goes back, from zero up to that
     * line's quantity.
     */
    private BigDecimal[] returnQty;
    private LinearLayout itemsLl;
    private TextView refundAmountTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticket = (Ticket) getIntent().getSerializableExtra("ticket");
        surplus = (BigDecimal) getIntent().getSerializableExtra("surplus");
        setContentView(R.layout.activity_refund_product);
        SdkTicket sdkTicket = ticket.getSdkTicket();
        // The sale's lines from the local ticket-item table; row i of itemsLl shows items[i],
        // which show and the tap handlers depend on.
        items = TicketItemTable.getInstance().searchTicketItems("ticketUid=?", new String[]{"" + sdkTicket.getUid()});
        returnQty = new BigDecimal[items.size()];
        itemsLl = findViewById(R.id.items_ll);
        refundAmountTv = findViewById(R.id.refund_amount_tv);
        ((TextView) findViewById(R.id.sn_tv)).setText(sdkTicket.getSn());
        ((TextView) findViewById(R.id.surplus_tv)).setText(surplus == null ? "" : NumberUtil2.formatAmount(surplus));
        for (int i = 0; i < items.size(); i++) {
            returnQty[i] = BigDecimal.ZERO;
            TextView row = new TextView(this);
            final int index = i;
            row.setOnClickListener(v -> {
                BigDecimal next = returnQty[index].add(BigDecimal.ONE);
                // Each tap adds one and wraps past the line's quantity: with 3 sold, the count
                // runs 0, 1, 2, 3, 0.
                returnQty[index] = next.compareTo(items.get(index).getQuantity()) > 0 ? BigDecimal.ZERO : next;
                show();
            });
            itemsLl.addView(row);
        }
        findViewById(R.id.all_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        // Fills the row texts and the total before any tap.
        show();
    }

    private void show() {
        for (int i = 0; i < items.size(); i++) {
            SdkTicketItem item = items.get(i);
            ((TextView) itemsLl.getChildAt(i)).setText(item.getName() + "  " + NumberUtil2.formatNumber(returnQty[i]) + "/"
                    + NumberUtil2.formatNumber(item.getQuantity()) + "  " + NumberUtil2.formatAmount(lineAmount(i)));
        }
        refundAmountTv.setText(NumberUtil2.formatAmount(refundAmount()));
    }

    /** The line's share of its total for the quantity returned: 2 of 3 at 30.00 give 20.00. */
    private BigDecimal lineAmount(int i) {
        SdkTicketItem item = items.get(i);
        // Multiplying before dividing rounds only once, to two places half up: 10.00 with 1 of 3
        // returned gives 3.33.
        return item.getTotalAmount().multiply(returnQty[i]).divide(item.getQuantity(), 2, RoundingMode.HALF_UP);
    }

    private BigDecimal refundAmount() {
        // Adds the already rounded line amounts, so the total matches the rows: three lines of
        // 10.00 with 1 of 3 each returned give 9.99.
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < items.size(); i++) {
            total = total.add(lineAmount(i));
        }
        return total;
    }

    private boolean isAllRefund() {
        for (int i = 0; i < items.size(); i++) {
            // compareTo rather than equals, so 2 and 2.00 count as equal. With no lines at all the
            // loop never runs and the answer is true.
            if (returnQty[i].compareTo(items.get(i).getQuantity()) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.all_btn) {
            for (int i = 0; i < items.size(); i++) {
                // Every line is set to its full quantity, which makes isAllRefund true.
                returnQty[i] = items.get(i).getQuantity();
            }
            show();
        } else if (id == R.id.cancel_btn) {
            finish();
        } else if (id == R.id.ok_btn) {
            // Refused only when nothing is chosen: a whole ticket whose lines total zero still
            // goes ahead, and so does a ticket with no lines.
            if (refundAmount().signum() == 0 && !isAllRefund()) {
                showToast(R.string.refund_no_product);
                return;
            }
            // Read before the calls, so validation and refund are sent under the same cashier.
            long cashierUid = AppState.cashierData.getLoginCashier().getUid();
            showLoading();
            send(TicketRefundApi.INSTANCE.partRefundValid(ticket.getSdkTicket().getUid(), cashierUid), () -> refund(cashierUid));
        }
    }

    /** Sends the request; an accepted answer goes on to next, a refusal or a failure is shown. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void send(ApiRequest request, Runnable next) {
        // Cast to the raw request's listener type, which the suppressed warnings cover; on success
        // the loading stays up for the next step to end.
        request.setListener((Response.Listener<ApiRespondData>) data -> {
            if (data.isSuccess()) {
                next.run();
            } else {
                dismissLoading();
                showToast(data.getAllErrorMessage());
            }
        });
        request.setErrorListener(error -> {
            dismissLoading();
            showToast(ApiRespondData.getVolleyErrorString(error));
        });
        // Volley delivers answers on the main thread by default, so both listeners can touch the
        // views.
        ManagerApp.getRequestQueue().add(request);
    }

    private void refund(long cashierUid) {
        // Made once before the request, so the server's refund and the local refund ticket carry
        // the same serial.
        String newTicketSn = TicketSnUtil.build();
        // Decided here and passed on, so finishRefund handles the same case the request was built
        // for.
        boolean all = isAllRefund();
        long uid = ticket.getSdkTicket().getUid();
        ApiRequest<?> request;
        if (all) {
            request = TicketRefundApi.INSTANCE.refundAll(uid, newTicketSn, cashierUid);
        } else {
            List<Object> refundItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                // Only lines with a positive count are sent, each with its uid, count and rounded
                // amount.
                if (returnQty[i].signum() > 0) {
                    java.util.Map<String, Object> line = new java.util.HashMap<>();
                    line.put("ticketItemUid", items.get(i).getUid());
                    line.put("quantity", returnQty[i]);
                    line.put("amount", lineAmount(i));
                    refundItems.add(line);
                }
            }
            PatryRefundRequest body = new PatryRefundRequest();
            body.setUid(uid);
            body.setNewTicketSn(newTicketSn);
            body.setClientRefundTicketItemList(refundItems);
            // One payment line carrying the whole refund amount.
            body.setClientRefundTicketPaymentList(new ArrayList<>(refundPayments(refundAmount())));
            request = TicketRefundApi.INSTANCE.partRefund(body, cashierUid);
        }
        send(request, () -> finishRefund(newTicketSn, all));
    }

    /** The money goes back by the sale's first payment method. */
    private List<SdkTicketPayment> refundPayments(BigDecimal amount) {
        SdkTicketPayment payment = new SdkTicketPayment();
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        // The first stored payment's code, method and name are copied; the refund is not split
        // across several payments.
        if (payments != null && !payments.isEmpty()) {
            payment.setPayMethodCode(payments.get(0).getPayMethodCode());
            payment.setPayMethod(payments.get(0).getPayMethod());
            payment.setName(payments.get(0).getName());
        } else {
            // Without stored payments, the code is 1 and the method is the ticket's own; the name
            // stays unset.
            payment.setPayMethodCode(1);
            payment.setPayMethod(ticket.getSdkTicket().getPayMethod());
        }
        payment.setAmount(amount);
        return new ArrayList<>(Collections.singletonList(payment));
    }

    /** The server took the refund: the refund ticket is saved (and so counted in the shift), printed and sent on. */
    private void finishRefund(String newTicketSn, boolean all) {
        BigDecimal amount = refundAmount();
        List<Product> products = new ArrayList<>();
        List<PatryRefundValid.RefundInfos.RefundItem> refundItems = new ArrayList<>();
        List<ClientRefundProductOrderItemInfoDTO> orderItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (returnQty[i].signum() > 0) {
                SdkTicketItem item = items.get(i);
                // Product lines for the printed refund ticket, each set to the returned count and
                // its line amount.
                Product product = SellingManager.fromTicketItem(item);
                product.setQty(returnQty[i]);
                product.setAmount(lineAmount(i));
                products.add(product);
                try {
                    // A clone carries the returned count, so the stored item keeps its sold
                    // quantity.
                    SdkTicketItem returned = (SdkTicketItem) item.clone();
                    returned.setQuantity(returnQty[i]);
                    PatryRefundValid.RefundInfos.RefundItem refundItem = new PatryRefundValid.RefundInfos.RefundItem();
                    refundItem.setSdkTicketItem(returned);
                    refundItem.setSelectTotalAmount(lineAmount(i));
                    refundItems.add(refundItem);
                } catch (CloneNotSupportedException e) {
                    // Rethrown unchecked, which ends finishRefund before anything is saved.
                    throw new IllegalStateException(e);
                }
                // The order service gets product uids, not ticket-item uids.
                orderItems.add(new ClientRefundProductOrderItemInfoDTO(item.getSdkProduct().getUid(), returnQty[i], lineAmount(i)));
            }
        }
        // A fresh uid for the refund ticket, kept on the shared selling manager and passed to the
        // order.
        AppState.sellingManager.ticketUid = NumberUtil2.generateUid();
        CheckoutOrder order = new CheckoutOrder(AppState.sellingManager.ticketUid, amount, amount, amount, BigDecimal.ZERO,
                refundPayments(amount));
        order.setCashier(AppState.cashierData.getLoginCashier());
        order.setProducts(products);
        order.setSn(newTicketSn);
        order.setRefund(true);
        order.setPrintTicket(true);
        order.updateAndPrint();

        // an order paid online gives its money back through the order service
        SdkTicket sdkTicket = ticket.getSdkTicket();
        String orderNo = ticket.getLocalOrderNo();
        // Skipped for a sale with no local order number.
        if (!TextUtils.isEmpty(orderNo)) {
            if (all) {
                RefundApi.refundOrder(orderNo, TAG);
            } else {
                RefundApi.refundGoods(orderNo, orderItems, TAG);
            }
        }
        // Only for this one configured company value, and only when a cloud-sync record exists for
        // the sale.
        if ("Wanyouhaima".equals(AppConfig.company)) {
            String[] args = {"" + sdkTicket.getUid()};
            // Counting first means get(0) runs only on a non-empty result.
            if (CloudSyncManager.getInstance().count("ticketUid=?", args) > 0) {
                WanYouRefundSync.INSTANCE.syncRefundToWanYou(all, CloudSyncManager.getInstance().query("ticketUid=?", args).get(0),
                        sdkTicket, refundItems);
            }
        }
        // The loading ends here, after the server calls and the local save and print.
        dismissLoading();
        showToast(R.string.refund_success);
        setResult(RESULT_OK);
        finish();
    }
}
