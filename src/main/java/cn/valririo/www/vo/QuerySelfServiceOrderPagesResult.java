package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

import cn.leapad.valririo.sync.entity.SyncSelfServiceOrder;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderPayInfo;

public class QuerySelfServiceOrderPagesResult implements Serializable {

    /** A self-service order as the server pages it: the order with its items and pay infos. */
    public static class SelfServiceOrder extends SyncSelfServiceOrder {
        private List<SelfServiceOrderItem> orderItems;
        private List<SyncSelfServiceOrderPayInfo> orderPayInfos;

        public List<SelfServiceOrderItem> getOrderItems() {
            return orderItems;
        }

        public List<SyncSelfServiceOrderPayInfo> getOrderPayInfos() {
            return orderPayInfos;
        }
    }

    /** An item of a paged self-service order, with its attributes. */
    public static class SelfServiceOrderItem extends SyncSelfServiceOrderItem {
    }
}
