/*
 * Refund-check holders nested as PatryRefundValid.RefundInfos.RefundItem, each item pairing a
 * picked ticket line with the amount selected for refund.
 */
package cn.valririo.www.vo.refund;

import java.io.Serializable;
import java.math.BigDecimal;

import cn.valririo.www.vo.SdkTicketItem;

public class PatryRefundValid implements Serializable {

    /**
     * Static nested, so instances need no outer PatryRefundValid object.
     */
    public static class RefundInfos implements Serializable {

        /** A ticket line picked for refund and the amount refunded on it. */
        public static class RefundItem implements Serializable {
            /**
             * Null until set; the class does not check it against the ticket line's own total.
             */
            private BigDecimal selectTotalAmount;
            private SdkTicketItem sdkTicketItem;

            public BigDecimal getSelectTotalAmount() {
                return selectTotalAmount;
            }

            public void setSelectTotalAmount(BigDecimal selectTotalAmount) {
                this.selectTotalAmount = selectTotalAmount;
            }

            public SdkTicketItem getSdkTicketItem() {
                return sdkTicketItem;
            }

            public void setSdkTicketItem(SdkTicketItem sdkTicketItem) {
                this.sdkTicketItem = sdkTicketItem;
            }
        }
    }
}
