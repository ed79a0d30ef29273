/*
 * Serializable holder of a payment result. getMessage and getErrorMsg read the same message field,
 * which setErrorMessage writes. status and remark have only getters here, so code in this class
 * never changes them from 0 and null.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;
import java.util.List;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/** What a payment device or pay app hands back in the "payResultData" extra: resultCode 0 is success. */
public class PayResultData implements Serializable {
    private int resultCode;
    private int status;
    private String message;
    private String remark;
    private List<SdkThirdPartyPayment> thirdPartyPayments;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the same field as getMessage; the two are interchangeable.
     */
    public String getErrorMsg() {
        return message;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Null unless setThirdPartyPayments was called; the list is returned as stored.
     */
    public List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return thirdPartyPayments;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }
}
