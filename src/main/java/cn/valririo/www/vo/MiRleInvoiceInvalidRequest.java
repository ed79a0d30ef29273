/*
 * Holds one nested Invoice of public String fields: the invoice code, number and date, buyer and
 * seller ids, the POSSN and POSID values, the cancellation date, time and reason, and SYSTIME.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class MiRleInvoiceInvalidRequest implements Serializable {
    public Invoice Invoice;

    public static class Invoice implements Serializable {
        public String INVOICE_CODE;
        public String POSSN;
        public String POSID;
        public String INVOICE_NUMBER;
        public String INVOICE_DATE;
        public String BUYERID;
        public String SELLERID;
        public String CANCEL_DATE;
        public String CANCEL_TIME;
        public String CANCEL_REASON;
        public String SYSTIME;
    }
}
