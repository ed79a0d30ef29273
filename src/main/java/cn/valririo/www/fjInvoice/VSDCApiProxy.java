package cn.valririo.www.fjInvoice;

/** Calls to the fiscal device (VSDC) that signs invoices, and what it answers. */
public class VSDCApiProxy {

    /** The outcome of a VSDC call: success with the answer (an InvoiceBodyResponse), or the failure. */
    public interface ProxyCallback {
        void success(Object retMsg);

        void failed(Exception e);
    }

    /** The signed invoice: Messages is "Success" when it was accepted; its journal and verification URL go on the receipt. */
    public static class InvoiceBodyResponse {
        public String Messages;
        public String Journal;
        public String VerificationUrl;
    }
}
