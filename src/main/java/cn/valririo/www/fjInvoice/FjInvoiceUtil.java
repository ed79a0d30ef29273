/*
 * Builds invoice requests to the VSDC from a receipt and its items and adds them to the app's
 * request queue. copyInvoice and reverseInvoice differ only in the invoice and transaction types
 * they pass to send. Answers arrive asynchronously. The callback gets success with the
 * InvoiceBodyResponse only when the response reports success and carries a result; otherwise it
 * gets failed with the error text.
 */
package cn.valririo.www.fjInvoice;

import android.text.TextUtils;

import app.settings.AppSettings2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The fiscal (VSDC) invoice of receipts. */
public class FjInvoiceUtil {

    /** On once the tax authority's parameters and the certificate file are set up. */
    public static boolean isEnabled() {
        // Both settings must be non-empty; a missing tax-authority parameter or a missing
        // certificate path each disables invoicing.
        return !TextUtils.isEmpty(AppSettings2.getFjInvoiceTaxAuthParams())
                && !TextUtils.isEmpty(AppSettings2.getFjInvoiceCertiPath());
    }

    /** Asks the VSDC for a copy of the receipt's invoice (of its refund invoice when isRefund). */
    public static void copyInvoice(Ticket ticket, List<SdkTicketItem> items, boolean isRefund, VSDCApiProxy.ProxyCallback callback) {
        // A copy is always invoice type "Copy"; isRefund picks transaction type "Refund" and
        // otherwise "Sale".
        send("Copy", isRefund ? "Refund" : "Sale", ticket, items, callback);
    }

    /** Issues the refund invoice of a reversed receipt; onDone gets whether the VSDC accepted it. */
    public static void reverseInvoice(Ticket ticket, List<SdkTicketItem> items, Function1<Boolean, Unit> onDone) {
        send("Normal", "Refund", ticket, items, new VSDCApiProxy.ProxyCallback() {
            @Override
            public void success(Object retMsg) {
                // Reaching success only means the request went through; onDone gets true only when
                // Messages is exactly "Success", so a null or different message gives false. The
                // cast holds because send only ever passes the typed result.
                onDone.invoke("Success".equals(((VSDCApiProxy.InvoiceBodyResponse) retMsg).Messages));
            }

            @Override
            public void failed(Exception e) {
                // The exception is dropped; the caller only learns that the reversal was not
                // accepted.
                onDone.invoke(false);
            }
        });
    }

    private static void send(String invoiceType, String transactionType, Ticket ticket, List<SdkTicketItem> items, VSDCApiProxy.ProxyCallback callback) {
        // A copy of the defaults is taken so the puts below leave the shared DefaultParams
        // unchanged.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("invoiceType", invoiceType);
        params.put("transactionType", transactionType);
        // The receipt's serial number is the referenced document, and totalAmount is the receipt
        // total, not a sum of the item lines.
        params.put("referentDocumentNumber", ticket.getSdkTicket().getSn());
        params.put("totalAmount", ticket.getSdkTicket().getTotalAmount());
        List<Map<String, Object>> lines = new ArrayList<>();
        // With null items the request still goes out, carrying an empty items list.
        if (items != null) {
            for (SdkTicketItem item : items) {
                Map<String, Object> line = new HashMap<>();
                line.put("name", item.getName());
                line.put("quantity", item.getQuantity());
                line.put("unitPrice", item.getSellPrice());
                line.put("totalAmount", item.getTotalAmount());
                lines.add(line);
            }
        }
        params.put("items", lines);
        ApiRequest<VSDCApiProxy.InvoiceBodyResponse> request = new ApiRequest<>(ApiConfig.buildUrl("api/v3/invoices"),
                params, VSDCApiProxy.InvoiceBodyResponse.class, null);
        request.setSuccessListener(respondData -> {
            // A successful response without a result counts as a failure, so success never
            // receives null.
            if (respondData.isSuccess() && respondData.getResult() != null) {
                callback.success(respondData.getResult());
            } else {
                callback.failed(new Exception(respondData.getAllErrorMessage()));
            }
        });
        // Transport errors reach the same failed callback, with Volley's error text.
        request.setErrorListener(error -> callback.failed(new Exception(ApiRespondData.getVolleyErrorString(error))));
        ManagerApp.getRequestQueue().add(request);
    }
}
