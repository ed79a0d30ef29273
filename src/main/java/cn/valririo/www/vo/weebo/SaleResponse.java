/*
 * Holds a card sale's result as strings only, amounts and dates included, so callers parse any
 * number or time themselves. Field names keep snake_case, and the getters mirror them
 * (getMerchant_id). Nothing in the class sets a field; it is Serializable and read only through
 * its getters.
 */
package cn.valririo.www.vo.weebo;

import java.io.Serializable;

public class SaleResponse implements Serializable {
    private String merchant_id;
    private String terminal_id;
    private String transaction_type;
    private String batch_number;
    private String invoice_number;
    private String card_number;
    private String expiry_date;
    private String retrieval_reference_number;
    private String approval_code;
    private String date_time;
    private String card_label;
    /**
     * The amount is text, so its format and scale are whatever the sender wrote.
     */
    private String transaction_amount;

    public String getMerchant_id() {
        return merchant_id;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public String getBatch_number() {
        return batch_number;
    }

    public String getInvoice_number() {
        return invoice_number;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public String getRetrieval_reference_number() {
        return retrieval_reference_number;
    }

    public String getApproval_code() {
        return approval_code;
    }

    public String getDate_time() {
        return date_time;
    }

    public String getCard_label() {
        return card_label;
    }

    public String getTransaction_amount() {
        return transaction_amount;
    }
}
