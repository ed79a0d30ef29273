// Stand-in for the PAX POSLink SDK (com.pax.poslink.PaymentResponse): the terminal's answer to a PaymentRequest.
package com.pax.poslink;

public class PaymentResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String ApprovedAmount = "";
    public String AuthCode = "";
    public String BogusAccountNum = "";
    public String CardType = "";
    public String RefNum = "";
    public String SignData = "";
    public String SigFileName = "";
    public TransInfo PaymentTransInfo = new TransInfo();
    public EmvTag PaymentEmvTag = new EmvTag();
    public AddlData AddlRspData = new AddlData();

    public static class TransInfo {
        public String GlobalUid = "";
        public String SN = "";
    }

    public static class EmvTag {
        public String Aid = "";
        public String Tc = "";
    }

    public static class AddlData {
        public String TransID = "";
    }
}
