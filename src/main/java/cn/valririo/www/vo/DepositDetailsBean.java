/*
 * Describes a deposit: its uid, total amount, remaining balance and the list of payments made into
 * it. The outer object has getters only, and each ChangeListBean row is built whole by its
 * constructor and read back through getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class DepositDetailsBean implements Serializable {
    /**
     * Balance and total amount are stored separately; nothing here derives either from the other
     * or from the change list.
     */
    private BigDecimal balance;
    private List<ChangeListBean> changeList;
    private BigDecimal totalAmount;
    private long uid;

    public BigDecimal getBalance() {
        return balance;
    }

    public List<ChangeListBean> getChangeList() {
        return changeList;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public long getUid() {
        return uid;
    }

    /** One payment into the deposit: how much, by which pay method, under which local order number. */
    public static class ChangeListBean implements Serializable {
        private String paymentCode;
        private String paymentName;
        private String localOrderNo;
        private BigDecimal amount;

        /**
         * Every field is set here, and since there are no setters, no method changes a row after
         * construction.
         */
        public ChangeListBean(String paymentCode, String paymentName, String localOrderNo, BigDecimal amount) {
            this.paymentCode = paymentCode;
            this.paymentName = paymentName;
            this.localOrderNo = localOrderNo;
            this.amount = amount;
        }

        public String getPaymentCode() {
            return paymentCode;
        }

        public String getPaymentName() {
            return paymentName;
        }

        public String getLocalOrderNo() {
            return localOrderNo;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }
}
