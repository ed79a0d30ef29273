/*
 * One sync batch of the host's scene: for each kind of record, a list of rows to write, with most
 * kinds paired with a list of keys to delete. The delete keys are long uids for most kinds, string
 * mark numbers for LianTaiConfig and long ids for HostSetting, matching each record's own key.
 * selfServiceOrderNos has no delete list. No list is initialized here, so any getter may return
 * null when the batch left that kind out, and callers must check before iterating.
 */
package cn.valririo.www.hostclient.objects;

import java.util.List;

/**
 * The host's scene (tables, pending orders and what hangs on them) as one full or paged sync hands it over:
 * the rows to write and the uids/numbers to delete of each kind.
 */
public class InitSceneResponseModel {
    /**
     * Paired with deleteTableStatusUIds; when a batch carries both, applying the writes before the
     * deletes lets a uid that appears in both end up deleted.
     */
    private List<TableStatus> tableStatuses;
    private List<Long> deleteTableStatusUIds;
    private List<PendingOrder> pendingOrders;
    private List<Long> deletePendingOrderUIds;
    private List<PendingOrderItem> pendingOrderItems;
    private List<Long> deletePendingOrderItemUIds;
    private List<PendingOrderPayment> pendingOrderPayments;
    private List<Long> deletePendingOrderPaymentUIds;
    /**
     * Order numbers only, as strings, with no matching delete list; what to do with numbers left
     * out of a batch is up to the caller.
     */
    private List<String> selfServiceOrderNos;
    private List<TableStatusLock> tableStatusLocks;
    private List<Long> deleteTableStatusLockUids;
    private List<ServiceBell> serviceBells;
    private List<Long> deleteServiceBellUids;
    private List<PendingOrderThirdCouponInfo> thirdCouponInfos;
    private List<Long> deleteThirdCouponInfoUids;
    private List<PendingOrderCouponCost> couponCosts;
    private List<Long> deleteCouponCostUids;
    private List<LianTaiConfig> lianTaiConfigs;
    /**
     * Groups are deleted by mark number, not by uid, because LianTaiConfig is keyed by markNo.
     */
    private List<String> deleteMarkNos;
    private List<HostSetting> hostSettings;
    /**
     * Settings are deleted by their long id, which is HostSetting's key.
     */
    private List<Long> deleteHostSettingIds;

    public List<TableStatus> getTableStatuses() {
        return tableStatuses;
    }

    public List<Long> getDeleteTableStatusUIds() {
        return deleteTableStatusUIds;
    }

    public List<PendingOrder> getPendingOrders() {
        return pendingOrders;
    }

    public List<Long> getDeletePendingOrderUIds() {
        return deletePendingOrderUIds;
    }

    public List<PendingOrderItem> getPendingOrderItems() {
        return pendingOrderItems;
    }

    public List<Long> getDeletePendingOrderItemUIds() {
        return deletePendingOrderItemUIds;
    }

    public List<PendingOrderPayment> getPendingOrderPayments() {
        return pendingOrderPayments;
    }

    public List<Long> getDeletePendingOrderPaymentUIds() {
        return deletePendingOrderPaymentUIds;
    }

    public List<String> getSelfServiceOrderNos() {
        return selfServiceOrderNos;
    }

    public List<TableStatusLock> getTableStatusLocks() {
        return tableStatusLocks;
    }

    public List<Long> getDeleteTableStatusLockUids() {
        return deleteTableStatusLockUids;
    }

    public List<ServiceBell> getServiceBells() {
        return serviceBells;
    }

    public List<Long> getDeleteServiceBellUids() {
        return deleteServiceBellUids;
    }

    public List<PendingOrderThirdCouponInfo> getThirdCouponInfos() {
        return thirdCouponInfos;
    }

    public List<Long> getDeleteThirdCouponInfoUids() {
        return deleteThirdCouponInfoUids;
    }

    public List<PendingOrderCouponCost> getCouponCosts() {
        return couponCosts;
    }

    public List<Long> getDeleteCouponCostUids() {
        return deleteCouponCostUids;
    }

    public List<LianTaiConfig> getLianTaiConfigs() {
        return lianTaiConfigs;
    }

    public List<String> getDeleteMarkNos() {
        return deleteMarkNos;
    }

    public List<HostSetting> getHostSettings() {
        return hostSettings;
    }

    public List<Long> getDeleteHostSettingIds() {
        return deleteHostSettingIds;
    }
}
