package cn.valririo.www.vo;

import java.math.BigDecimal;

import cn.valririo.www.util.DateUtil;

/** A UnionPay terminal payment of a ticket: trace and reference number, amount and when it was paid. */
public class UnionPayResult {
    private final String ticketUid;
    private final String traceNo;
    private final String referenceNo;
    private final BigDecimal amount;
    private final String payDatetime;

    public UnionPayResult(String ticketUid, String traceNo, String referenceNo, BigDecimal amount, String payDatetime) {
        this.ticketUid = ticketUid;
        this.traceNo = traceNo;
        this.referenceNo = referenceNo;
        this.amount = amount;
        this.payDatetime = payDatetime;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public String getPayDatetime() {
        return payDatetime;
    }

    /** A payment of an earlier day is settled and must be refunded; one of today can still be voided. */
    public Boolean shouldRefund() {
        return payDatetime == null || !payDatetime.startsWith(DateUtil.getToday());
    }
}
