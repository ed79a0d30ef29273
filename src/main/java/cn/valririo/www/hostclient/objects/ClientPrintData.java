package cn.valririo.www.hostclient.objects;

import java.util.List;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Print requests a client device sends to the host, by kind. */
public class ClientPrintData {

    /** A receipt print; socketOrder is the web order it was printed for, if any. */
    public static class TicketPrint {
        private ProductOrderAndItems socketOrder;

        public ProductOrderAndItems getSocketOrder() {
            return socketOrder;
        }
    }

    /** Old and new order of a table change; modifyItems are the items as they were on the old table. */
    public static class ChangeTableInfo {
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
        private int flag;
        private boolean noticeKDS;
        private TicketPrint ticketPrintData;
        private int kitchenOrderState;
        private ChangeTableInfo changeTableInfo;
        private String tableInfo;
        private String dateTime;
        private String cashierName;
        private String customerName;
        private long openTableCashierUid;
        private String systemNotice;

        public int getFlag() {
            return flag;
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
}
