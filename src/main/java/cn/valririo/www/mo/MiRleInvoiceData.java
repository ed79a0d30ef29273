/*
 * Record of one invoice. The constructor fixes the uid, ticket uid, invoice number, period,
 * invoice info, invoice time and sent state. The buyer, reverse invoice info, message, two raw
 * response JSON strings and the created and updated times are filled in afterward through setters.
 * Of the constructor's fields, only sentState can change later. updatedDatetime, message and both
 * response JSON fields can be written but not read through this class.
 */
package cn.valririo.www.mo;

public class MiRleInvoiceData {
    private long uid;
    private String invoiceNo;
    private String invoiceDatetime;
    private String invoiceBuyer;
    private String invoiceInfo;
    /**
     * A nullable Integer, so compare it with equals or check for null before unboxing.
     */
    private Integer sentState;
    private String reverseInvoiceInfo;
    /**
     * Boxed and accepted as null by the constructor, so callers must check for null before using
     * it as a long.
     */
    private Long ticketUid;
    private String updatedDatetime;
    private String message;
    private String responseJson1;
    private String responseJson2;
    private String invoicePeriod;
    private String createdDatetime;

    /**
     * createdDatetime, invoiceBuyer and the other setter-only fields start as null and stay that
     * way until their setters run.
     */
    public MiRleInvoiceData(long uid, Long ticketUid, String invoiceNo, String invoicePeriod, String invoiceInfo,
                            String invoiceDatetime, Integer sentState) {
        this.uid = uid;
        this.ticketUid = ticketUid;
        this.invoiceNo = invoiceNo;
        this.invoicePeriod = invoicePeriod;
        this.invoiceInfo = invoiceInfo;
        this.invoiceDatetime = invoiceDatetime;
        this.sentState = sentState;
    }

    public long getUid() {
        return uid;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getInvoiceDatetime() {
        return invoiceDatetime;
    }

    public String getInvoiceBuyer() {
        return invoiceBuyer;
    }

    public void setInvoiceBuyer(String invoiceBuyer) {
        this.invoiceBuyer = invoiceBuyer;
    }

    public String getInvoiceInfo() {
        return invoiceInfo;
    }

    public Integer getSentState() {
        return sentState;
    }

    public void setSentState(Integer sentState) {
        this.sentState = sentState;
    }

    public String getReverseInvoiceInfo() {
        return reverseInvoiceInfo;
    }

    public void setReverseInvoiceInfo(String reverseInvoiceInfo) {
        this.reverseInvoiceInfo = reverseInvoiceInfo;
    }

    public Long getTicketUid() {
        return ticketUid;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponseJson1(String responseJson1) {
        this.responseJson1 = responseJson1;
    }

    public void setResponseJson2(String responseJson2) {
        this.responseJson2 = responseJson2;
    }

    public String getInvoicePeriod() {
        return invoicePeriod;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
