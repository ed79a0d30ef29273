// Stand-in for the PAX POSLink SDK (com.pax.poslink.PaymentRequest): a sale, void or refund request.
package com.pax.poslink;

public class PaymentRequest {
    public int TenderType;
    public int TransType;
    public String Amount = "";
    public String ECRRefNum = "";
    public String OrigRefNum = "";

    public int ParseTenderType(String type) {
        switch (type) {
            case "CREDIT": return 1;
            case "DEBIT": return 2;
            default: return 0;
        }
    }

    public int ParseTransType(String type) {
        switch (type) {
            case "SALE": return 2;
            case "RETURN": return 3;
            case "VOID": return 16;
            default: return 0;
        }
    }
}
