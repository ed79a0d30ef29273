/*
 * Carries one batch of changes from the host as paired lists. For most kinds of record there is
 * one list of records to add or replace and one list of uids, or for host settings ids, to delete.
 * Only getters exist, each returning the stored list itself rather than a copy, and any list may
 * be null, so each must be checked before it is iterated. Pending orders, self orders and mark
 * numbers arrive here only as deletions, while payments, order extends and LianTaiConfig entries
 * arrive only as records, with no delete list.
 */
package cn.valririo.www.hostclient.objects.dtos;

import java.util.List;

import cn.valririo.www.hostclient.objects.HostSetting;
import cn.valririo.www.hostclient.objects.LianTaiConfig;
import cn.valririo.www.hostclient.objects.PendingOrderCouponCost;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.PendingOrderThirdCouponInfo;
import cn.valririo.www.hostclient.objects.ServiceBell;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.hostclient.objects.TableStatusLock;

/** An incremental change from the host: table statuses and pending orders (whole or in parts) and what hangs on them. */
public class ChangeTableStatusAndPendingOrderSimpleDto {
    /**
     * Matched against TableStatus.uid. Nothing here stops a uid from appearing both here and in
     * tableStatuses, so the result of such a batch depends on the order in which the receiver
     * applies the two lists.
     */
    private List<Long> deleteTableStatusUIds;
    private List<TableStatus> tableStatuses;
    private List<PendingOrderPayment> statusPayments;
    private List<Long> deletePendingOrderUIds;
    private List<PendingOrderExtend> orderExtends;
    /**
     * Self orders and mark numbers are deleted by string key rather than by uid; deleteMarkNos has
     * the same String form as TableStatus.markNo.
     */
    private List<String> deleteSelfOrderNos;
    private List<String> deleteMarkNos;
    private List<LianTaiConfig> lianTaiConfigs;
    private List<Long> deleteServiceBellUids;
    private List<ServiceBell> serviceBells;
    /**
     * Locks are matched by TableStatusLock.uid, the only value that class carries.
     */
    private List<Long> deleteTableStatusLockUids;
    private List<TableStatusLock> tableStatusLocks;
    private List<Long> deleteThirdCouponInfoUids;
    private List<PendingOrderThirdCouponInfo> thirdCouponInfos;
    private List<Long> deleteCouponCostUids;
    private List<PendingOrderCouponCost> couponCosts;
    /**
     * Host settings are the one pair keyed by ids instead of uids; like the other lists, both may
     * be null.
     */
    private List<HostSetting> hostSettings;
    private List<Long> deleteHostSettingIds;

    public List<Long> getDeleteTableStatusUIds() {
        return deleteTableStatusUIds;
    }

    public List<TableStatus> getTableStatuses() {
        return tableStatuses;
    }

    public List<PendingOrderPayment> getStatusPayments() {
        return statusPayments;
    }

    public List<Long> getDeletePendingOrderUIds() {
        return deletePendingOrderUIds;
    }

    public List<PendingOrderExtend> getOrderExtends() {
        return orderExtends;
    }

    public List<String> getDeleteSelfOrderNos() {
        return deleteSelfOrderNos;
    }

    public List<String> getDeleteMarkNos() {
        return deleteMarkNos;
    }

    public List<LianTaiConfig> getLianTaiConfigs() {
        return lianTaiConfigs;
    }

    public List<Long> getDeleteServiceBellUids() {
        return deleteServiceBellUids;
    }

    public List<ServiceBell> getServiceBells() {
        return serviceBells;
    }

    public List<Long> getDeleteTableStatusLockUids() {
        return deleteTableStatusLockUids;
    }

    public List<TableStatusLock> getTableStatusLocks() {
        return tableStatusLocks;
    }

    public List<Long> getDeleteThirdCouponInfoUids() {
        return deleteThirdCouponInfoUids;
    }

    public List<PendingOrderThirdCouponInfo> getThirdCouponInfos() {
        return thirdCouponInfos;
    }

    public List<Long> getDeleteCouponCostUids() {
        return deleteCouponCostUids;
    }

    public List<PendingOrderCouponCost> getCouponCosts() {
        return couponCosts;
    }

    public List<HostSetting> getHostSettings() {
        return hostSettings;
    }

    public List<Long> getDeleteHostSettingIds() {
        return deleteHostSettingIds;
    }
}
