/*
 * Fills a PaymentRequest for a credit SALE, VOID or RETURN through one shared fill step, using a
 * single shared instance.
 */
package paxutil;

import com.pax.poslink.PaymentRequest;

/** Fills credit-card sale, void and return requests; amounts are in cents. */
public class PaymentRequestBuilder {
    private static final PaymentRequestBuilder INSTANCE = new PaymentRequestBuilder();

    public static PaymentRequestBuilder getInstance() {
        return INSTANCE;
    }

    private void fill(PaymentRequest request, String transType, String amount) {
        request.TenderType = request.ParseTenderType("CREDIT");
        request.TransType = request.ParseTransType(transType);
        // The amount is passed through unchanged, so the caller must already give it in cents.
        request.Amount = amount;
        // The reference number is the epoch time in milliseconds at the moment the request is
        // filled.
        request.ECRRefNum = String.valueOf(System.currentTimeMillis());
    }

    public void fillSaleRequest(PaymentRequest request, String amount) {
        fill(request, "SALE", amount);
    }

    public void fillReverseRequest(PaymentRequest request, String amount) {
        fill(request, "VOID", amount);
    }

    public void fillRefundRequest(PaymentRequest request, String amount) {
        fill(request, "RETURN", amount);
    }
}
