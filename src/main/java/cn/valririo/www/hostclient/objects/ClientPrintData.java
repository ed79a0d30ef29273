/*
 * Groups the print-request models a client sends to the host as static nested classes. A
 * KitchenPrint can embed a TicketPrint and a ChangeTableInfo, so one kitchen request can carry the
 * web order and the old and new orders of a table move. Almost every field has only a getter, so
 * fields get values only when something fills them directly. KitchenPrint's flag and tableInfo are
 * the only fields with setters.
 */
package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.TicketDiscountDetailDto;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Print requests a client device sends to the host, by kind. */
public class ClientPrintData {

    /** A receipt print; socketOrder is the web order it was printed for, if any. */
    public static class TicketPrint {
        /**
         * Null when the receipt was not printed for a web order.
         */
        private ProductOrderAndItems socketOrder;

        public ProductOrderAndItems getSocketOrder() {
            return socketOrder;
        }
    }

    /** Old and new order of a table change; modifyItems are the items as they were on the old table. */
    public static class ChangeTableInfo {
        /**
         * Null unless the table change recorded moved items.
         */
        private List<PendingOrderItem> modifyItems;
        private PendingOrderExtend oldPendingOrderExtend;
        private PendingOrderExtend newPendingOrderExtend;

        public List<PendingOrderItem> getModifyItems() {
            return modifyItems;
        }

        public PendingOrderExtend getOldPendingOrderExtend() {
            return oldPendingOrderExtend;
        }

        public PendingOrderExtend getNewPendingOrderExtend() {
            return newPendingOrderExtend;
        }
    }

    /**
     * A kitchen print: flag is what happened to the dishes (0 order, 1/12 return, 2 urge, 3/11 modify,
     * 4 add, 5 wait, 6 wake up, 7 reprint, 8/10 table change, 14 serve at once).
     */
    public static class KitchenPrint {
        /**
         * Read through getFlag and set with setFlag; this class does not check the value against
         * the listed codes.
         */
        private int flag;
        private boolean noticeKDS;
        private TicketPrint ticketPrintData;
        /**
         * A plain int with no meaning fixed in this class; it is 0 when absent.
         */
        private int kitchenOrderState;
        private ChangeTableInfo changeTableInfo;
        private String tableInfo;
        /**
         * Date and time as text; this class does not parse it or fix its format.
         */
        private String dateTime;
        private String cashierName;
        private String customerName;
        /**
         * 0 when not filled, since long fields default to zero.
         */
        private long openTableCashierUid;
        private String systemNotice;

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public boolean isNoticeKDS() {
            return noticeKDS;
        }

        public TicketPrint getTicketPrintData() {
            return ticketPrintData;
        }

        public int getKitchenOrderState() {
            return kitchenOrderState;
        }

        public ChangeTableInfo getChangeTableInfo() {
            return changeTableInfo;
        }

        public String getTableInfo() {
            return tableInfo;
        }

        public void setTableInfo(String tableInfo) {
            this.tableInfo = tableInfo;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getCashierName() {
            return cashierName;
        }

        public String getCustomerName() {
            return customerName;
        }

        public long getOpenTableCashierUid() {
            return openTableCashierUid;
        }

        public String getSystemNotice() {
            return systemNotice;
        }
    }

    /** A pre-settlement bill (预结单) of a table: its amounts, discounts and who took the order. */
    public static class PreOrderPrint {
        /**
         * All amounts are BigDecimal and are null when not filled, so callers must handle null
         * before doing arithmetic.
         */
        private BigDecimal deposit;
        private BigDecimal totalAmount;
        private BigDecimal partialPayment;
        private BigDecimal balancePayment;
        private BigDecimal savingPrice;
        private BigDecimal serviceFee;
        private BigDecimal totalDiscount;
        /**
         * Text describing the grouped tables; it is null when the table is not in a group.
         */
        private String lianTaiTableInfo;
        private String tablet;
        /**
         * Null or empty when no discount applies; each entry describes one discount.
         */
        private List<TicketDiscountDetailDto> discountDetails;
        /**
         * 0 when no cashier was recorded.
         */
        private long cashierUid;
        private String paymethod;

        public BigDecimal getDeposit() {
            return deposit;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public BigDecimal getPartialPayment() {
            return partialPayment;
        }

        public BigDecimal getBalancePayment() {
            return balancePayment;
        }

        public BigDecimal getSavingPrice() {
            return savingPrice;
        }

        public BigDecimal getServiceFee() {
            return serviceFee;
        }

        public BigDecimal getTotalDiscount() {
            return totalDiscount;
        }

        public String getLianTaiTableInfo() {
            return lianTaiTableInfo;
        }

        public String getTablet() {
            return tablet;
        }

        public List<TicketDiscountDetailDto> getDiscountDetails() {
            return discountDetails;
        }

        public long getCashierUid() {
            return cashierUid;
        }

        public String getPaymethod() {
            return paymethod;
        }
    }
}
