/*
 * Records one third-party payment: a pay code, a status, a pay uid, two reserve fields, an sn
 * value and optional extra print information. The class is Serializable, and so is the nested
 * ExtPrintInfo, so the whole object, print info included, can go through Java serialization.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkThirdPartyPayment implements Serializable {
    /**
     * A boxed Integer, so a missing pay code is null, not 0.
     */
    private Integer payCode;
    private int status;
    private String payUid;
    private String reserve1;
    private String reserve2;
    private String sn;
    /**
     * This class has no setter for it, so callers must check getExtPrintInfo for null before
     * printing.
     */
    private ExtPrintInfo extPrintInfo;

    public Integer getPayCode() {
        return payCode;
    }

    public void setPayCode(Integer payCode) {
        this.payCode = payCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPayUid() {
        return payUid;
    }

    public void setPayUid(String payUid) {
        this.payUid = payUid;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public ExtPrintInfo getExtPrintInfo() {
        return extPrintInfo;
    }

    /** Extra lines a payment channel asks to print on the receipt: text A, a QR code, then text B. */
    public static class ExtPrintInfo implements Serializable {
        private String printInfoA;
        private String qrInfo;
        private String printInfoB;

        public String getPrintInfoA() {
            return printInfoA;
        }

        public String getQrInfo() {
            return qrInfo;
        }

        public String getPrintInfoB() {
            return printInfoB;
        }
    }
}
