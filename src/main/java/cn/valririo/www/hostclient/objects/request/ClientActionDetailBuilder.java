/*
 * Turns a finished order operation (a request object plus callback data) into customer-display
 * action records, one ClientActionDetailItem per affected table. build dispatches on the numeric
 * action code to a builder for that operation. Each builder checks the request's runtime type and
 * returns an empty list when it does not match. The builders take item rows from quantity deltas,
 * from order snapshots in the callback data, or from database lookups through the DAO singletons.
 * They wrap the rows in ClientActionItem groups typed 1, 2 or 3 for added, fully removed and
 * partly reduced quantity, or typed 0 with a dish status; createDetailItem discards empty groups
 * and non-positive tables, and build stamps the action code on every result.
 */
package cn.valririo.www.hostclient.objects.request;

import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.hostclient.objects.clientAction.ActionPendingOrderItemDetail;
import cn.valririo.www.hostclient.objects.clientAction.ClientActionDetailItem;
import cn.valririo.www.hostclient.objects.clientAction.ClientActionItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.CollectionUtils;
import app.pendingorder2.PendingOrderItemDao;
import app.pendingorder2.TableStatusDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 客显动作数据构造
 */
final class ClientActionDetailBuilder {
    //客显动作类型 --切台--
    private static final int ACTION_HUAN_TAI = 1003;
    //客显动作类型 --修改桌台状态及单据--
    private static final int ACTION_MODIFY_TABLE_STATUS_AND_PENDING_ORDER = 2015;
    //客显动作类型 --修改菜品数据--
    private static final int ACTION_MODIFY_PENDING_ORDER = 2002;
    //客显动作类型 --修改菜品状态--
    private static final int ACTION_MODIFY_DISHES_STATUS = 2003;
    //客显动作类型 --转菜--
    private static final int ACTION_ZHUAN_CAI = 2008;
    //客显动作类型 --删除单据--
    private static final int ACTION_DELETE_PENDING_ORDER = 2006;
    //客显动作类型 --连台退货--
    private static final int ACTION_LIAN_TAI_REFUND = 2101;
    //客显动作类型 --连台删单--
    private static final int ACTION_LIAN_TAI_DELETE_PENDING_ORDER = 2106;
    //客显动作类型 --换台修改单据--
    private static final int ACTION_HUAN_TAI_AND_MODIFY_PENDING_ORDER = 2010;

    private ClientActionDetailBuilder() {
    }

    /**
     * Entry point. A request of the wrong type makes its builder return an empty list, so a
     * mismatched code and request produce nothing instead of failing. Codes with no case fall to
     * the default branch and also give an empty list.
     */
    static List<ClientActionDetailItem> build(int action, Object request, ActionRequestCallbackData sellingData) {
        List<ClientActionDetailItem> details;
        switch (action) {
            case ACTION_HUAN_TAI: {
                details = buildHuanTaiDetail(request, sellingData);
                break;
            }
            case ACTION_HUAN_TAI_AND_MODIFY_PENDING_ORDER: {
                details = buildHuanTaiAndModifyDetail(request, sellingData);
                break;
            }
            // Both codes share one builder, so a plain order edit and a table-status edit that
            // carries order data are handled the same way.
            case ACTION_MODIFY_PENDING_ORDER:
            case ACTION_MODIFY_TABLE_STATUS_AND_PENDING_ORDER: {
                details = buildModifyPendingOrderDetail(request, sellingData);
                break;
            }
            case ACTION_MODIFY_DISHES_STATUS: {
                details = buildModifyDishesStatusDetail(request);
                break;
            }
            case ACTION_ZHUAN_CAI: {
                details = buildZhuanCaiDetail(request);
                break;
            }
            case ACTION_DELETE_PENDING_ORDER: {
                details = buildDeletePendingOrderDetail(request, sellingData);
                break;
            }
            case ACTION_LIAN_TAI_REFUND: {
                details = buildLianTaiRefundDetails(request, sellingData);
                break;
            }
            case ACTION_LIAN_TAI_DELETE_PENDING_ORDER: {
                details = buildLianTaiDeleteDetails(request);
                break;
            }
            default: {
                details = Collections.emptyList();
                break;
            }
        }

        // The code is stamped here, after the switch, so every detail item carries the same code
        // that chose its builder. An empty result passes through untouched.
        setActionCode(details, action);
        return details;
    }

    /**
     * Builds type-1 rows for an order that only adds items. Precondition: sellingData is non-null,
     * which shouldSendAppendOnly checks before this is reached. Product quantities are summed per
     * hangItemUid and matched to request rows by uid. Each matched row is sent with the summed
     * quantity, not its own.
     */
    private static List<ActionPendingOrderItemDetail> buildAppendPendingDetails(AddPendingOrderRequest request, ActionRequestCallbackData sellingData) {
        if (sellingData.getSellingData() == null || !CollectionUtils.hasCollectionValue(request.getOrderItems())) {
            return Collections.emptyList();
        }

        List<Product> products = sellingData.getSellingData().products;

        if (!CollectionUtils.hasCollectionValue(products)) {
            return Collections.emptyList();
        }

        //按挂单明细uid汇总本次新增数量
        Map<Long, BigDecimal> appendQtyMap = new HashMap<>();

        // Example: products with hangItemUid 7 and qty 1 and 2, plus one with qty 0, give 7 -> 3.
        // The zero-quantity product is dropped by the positive check.
        for (Product product : products) {
            if (product == null || product.getQty() == null || product.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }

            long hangItemUid = product.getHangItemUid();

            // Products with no pending-order row (uid 0 or below) cannot be matched and are
            // ignored.
            if (hangItemUid <= 0) {
                continue;
            }

            BigDecimal appendQty = appendQtyMap.get(hangItemUid);

            if (appendQty == null) {
                appendQtyMap.put(hangItemUid, product.getQty());
            } else {
                appendQtyMap.put(hangItemUid, appendQty.add(product.getQty()));
            }
        }

        if (appendQtyMap.isEmpty()) {
            return Collections.emptyList();
        }

        List<ActionPendingOrderItemDetail> result = new ArrayList<>();

        // Output follows the request's row order. A row gets one detail even when several products
        // fed its uid, and a row with no summed quantity gets none.
        for (PendingOrderItem item : request.getOrderItems()) {
            if (item == null) {
                continue;
            }

            BigDecimal appendQty = appendQtyMap.get(item.getUid());

            if (appendQty != null && appendQty.compareTo(BigDecimal.ZERO) > 0) {
                ActionPendingOrderItemDetail detail = createPendingDetail(item, appendQty, false);

                if (detail != null) {
                    result.add(detail);
                }
            }
        }

        return result;
    }

    /**
     * Emits one type-2 group holding every item of the order, on the order's table. The table uid
     * and the items come from the callback's order snapshot when present. Otherwise they come from
     * local database lookups keyed on the request.
     */
    private static List<ClientActionDetailItem> buildDeletePendingOrderDetail(Object request, ActionRequestCallbackData sellingData) {
        if (!(request instanceof DeletePendingOrderRequest)) {
            return Collections.emptyList();
        }

        //删除API仅携带单据uid，需要借助单据扩展数据/本地原始单据补齐菜品明细
        DeletePendingOrderRequest deleteRequest = (DeletePendingOrderRequest) request;
        long tableUid = resolveDeleteTableUid(deleteRequest, sellingData);

        if (tableUid <= 0) {
            return Collections.emptyList();
        }

        // Items are resolved only after a usable table is found, so an unknown table skips the
        // item query entirely.
        List<PendingOrderItem> orderItems = resolveDeleteItems(deleteRequest, sellingData);

        if (!CollectionUtils.hasCollectionValue(orderItems)) {
            return Collections.emptyList();
        }

        List<ClientActionItem> actionItems = new ArrayList<>();
        // createActionItem returns null for an empty list. createDetailItem then finds no valid
        // group and returns null, which the check below turns into an empty result.
        actionItems.add(createActionItem(2, buildPendingDetails(orderItems, false, null)));
        String remark = deleteRequest.getRemark();

        //备注为空且来源是退菜时，使用退菜原因作为备注
        if ((remark == null || remark.length() == 0) && sellingData != null && sellingData.isRefundDishes()) {
            // A remark is replaced only when it is null or empty. The deletion reason used in its
            // place may itself be null.
            remark = sellingData.getDishDelReason();
        }

        ClientActionDetailItem item = createDetailItem(tableUid, actionItems, remark);

        if (item == null) {
            return Collections.emptyList();
        }

        return Collections.singletonList(item);
    }

    /**
     * Emits up to two detail items: all original rows removed (type 2) from the order's old table,
     * then the kept rows added (type 1) on the new table. The new table comes from the request's
     * table, or else from the second order snapshot. If neither gives a positive uid, the add item
     * is dropped and only the removal is sent.
     */
    private static List<ClientActionDetailItem> buildHuanTaiAndModifyDetail(Object request, ActionRequestCallbackData sellingData) {
        if (!(request instanceof HuanTaiAndModifyPendingOrderRequest)) {
            return Collections.emptyList();
        }

        HuanTaiAndModifyPendingOrderRequest huanTaiRequest = (HuanTaiAndModifyPendingOrderRequest) request;
        //换台并修改单据：原桌台删除原单据菜品，新桌台添加修改后保留的菜品
        PendingOrderExtend extend = sellingData == null ? null : sellingData.getPendingOrderExtend();

        if (extend == null || extend.getOrder() == null || !CollectionUtils.hasCollectionValue(extend.getOrderItems())) {
            return Collections.emptyList();
        }

        long newTableUid = 0;

        if (huanTaiRequest.getTable() != null) {
            newTableUid = huanTaiRequest.getTable().getTableUid();
        } else if (sellingData != null && sellingData.getPendingOrderExtend2() != null && sellingData.getPendingOrderExtend2().getOrder() != null) {
            newTableUid = sellingData.getPendingOrderExtend2().getOrder().getTableUid();
        }

        List<ClientActionDetailItem> result = new ArrayList<>();
        List<PendingOrderItem> originItems = extend.getOrderItems();
        // addItems is a subset of originItems, or all of them, so the add side carries the
        // original rows' uids and quantities, not edited ones.
        List<PendingOrderItem> addItems = resolveHuanTaiAndModifyAddItems(huanTaiRequest, sellingData, originItems);
        List<ClientActionItem> removeActionItems = new ArrayList<>();
        removeActionItems.add(createActionItem(2, buildPendingDetails(originItems, false, null)));
        ClientActionDetailItem removeDetail = createDetailItem(extend.getOrder().getTableUid(), removeActionItems, null);

        if (removeDetail != null) {
            result.add(removeDetail);
        }

        List<ClientActionItem> addActionItems = new ArrayList<>();
        addActionItems.add(createActionItem(1, buildPendingDetails(addItems, false, null)));
        ClientActionDetailItem addDetail = createDetailItem(newTableUid, addActionItems, null);

        if (addDetail != null) {
            result.add(addDetail);
        }

        return result;
    }

    /**
     * Moves a whole order. The same item list is sent as a type-2 removal on the old table and a
     * type-1 addition on the table named by the request, with identical uids and quantities on
     * both sides.
     */
    private static List<ClientActionDetailItem> buildHuanTaiDetail(Object request, ActionRequestCallbackData sellingData) {
        if (!(request instanceof HuanTaiRequest)) {
            return Collections.emptyList();
        }

        //换台动作：A切换到B，对应客显数据：删除A桌单据，B桌添加单据
        HuanTaiRequest huanTaiRequest = (HuanTaiRequest) request;
        PendingOrderExtend extend = sellingData == null ? null : sellingData.getPendingOrderExtend();

        if (extend == null || extend.getOrder() == null || !CollectionUtils.hasCollectionValue(extend.getOrderItems())) {
            return Collections.emptyList();
        }

        List<ClientActionDetailItem> result = new ArrayList<>();
        List<PendingOrderItem> orderItems = extend.getOrderItems();
        //第一条：原桌A上删除全部菜品
        List<ClientActionItem> removeActionItems = new ArrayList<>();
        removeActionItems.add(createActionItem(2, buildPendingDetails(orderItems, false, null)));
        ClientActionDetailItem removeDetail = createDetailItem(extend.getOrder().getTableUid(), removeActionItems, null);

        if (removeDetail != null) {
            result.add(removeDetail);
        }

        //第二条：新桌B上追加全部菜品
        List<ClientActionItem> addActionItems = new ArrayList<>();
        addActionItems.add(createActionItem(1, buildPendingDetails(orderItems, false, null)));
        // If the request's table uid is not positive, createDetailItem returns null and only the
        // removal is emitted.
        ClientActionDetailItem addDetail = createDetailItem(huanTaiRequest.getTableUid(), addActionItems, null);

        if (addDetail != null) {
            result.add(addDetail);
        }

        return result;
    }

    /**
     * Quantity-delta path for an item edit; precondition: sellingData is non-null, which the
     * caller checks. Each product whose hangItemUid matches a request row uid is compared with its
     * oldQty, with null taken as zero. Old 3 -> new 5 adds 2 (type 1); old 3 -> new 0 clears 3
     * (type 2); old 3 -> new 1 reduces by 2 (type 3). Equal quantities emit nothing.
     */
    private static List<ClientActionItem> buildItemModifyActionItems(AddPendingOrderRequest request, ActionRequestCallbackData sellingData) {
        if (sellingData.getSellingData() == null
                || !CollectionUtils.hasCollectionValue(sellingData.getSellingData().products)) {
            return Collections.emptyList();
        }

        Map<Long, PendingOrderItem> requestItemMap = new HashMap<>();

        // Request rows with uid 0 or below are not indexed, so no product can match them.
        if (CollectionUtils.hasCollectionValue(request.getOrderItems())) {
            for (PendingOrderItem item : request.getOrderItems()) {
                if (item != null && item.getUid() > 0) {
                    requestItemMap.put(item.getUid(), item);
                }
            }
        }

        List<ActionPendingOrderItemDetail> addDetails = new ArrayList<>();
        List<ActionPendingOrderItemDetail> clearDetails = new ArrayList<>();
        List<ActionPendingOrderItemDetail> removeDetails = new ArrayList<>();

        // Each matching product yields its own detail. Two products on the same row are not
        // merged, unlike in the append path.
        for (Product product : sellingData.getSellingData().products) {
            if (product == null || product.getQty() == null) {
                continue;
            }

            PendingOrderItem requestItem = requestItemMap.get(product.getHangItemUid());

            //只处理修改单内存在的行，遍历增量集合时跳过无关行
            if (requestItem == null) {
                continue;
            }

            BigDecimal oldQty = product.getOldQty() == null ? BigDecimal.ZERO : product.getOldQty();
            BigDecimal qty = product.getQty();
            int compare = qty.compareTo(oldQty);

            if (compare > 0) {
                //数量增加
                addDetails.add(createPendingDetail(requestItem, qty.subtract(oldQty), false));
            } else if (compare < 0) {
                //数量减少
                if (qty.compareTo(BigDecimal.ZERO) == 0) {
                    clearDetails.add(createPendingDetail(requestItem, oldQty, false));
                } else {
                    removeDetails.add(createPendingDetail(requestItem, oldQty.subtract(qty), false));
                }
            }
        }

        // Always returns three entries, in the order add, clear, reduce. An entry is null when its
        // list is empty; both hasValidActionItems and createDetailItem skip such nulls.
        List<ClientActionItem> actionItems = new ArrayList<>();
        actionItems.add(createActionItem(1, addDetails));
        actionItems.add(createActionItem(2, clearDetails));
        actionItems.add(createActionItem(3, removeDetails));
        return actionItems;
    }

    /**
     * Runs the single-order delete builder for each nested request with null callback data. As a
     * result, every table uid and item list comes from the database lookups.
     */
    private static List<ClientActionDetailItem> buildLianTaiDeleteDetails(Object request) {
        if (!(request instanceof LianTaiDeletePendingOrderRequest)) {
            return Collections.emptyList();
        }

        List<ClientActionDetailItem> result = new ArrayList<>();
        List<DeletePendingOrderRequest> models = ((LianTaiDeletePendingOrderRequest) request).getModels();

        // Orders whose table or items cannot be resolved add nothing. The rest are concatenated in
        // request order.
        for (DeletePendingOrderRequest deleteRequest : models) {
            //每个删单请求按单桌删单逻辑构造
            result.addAll(buildDeletePendingOrderDetail(deleteRequest, null));
        }

        return result;
    }

    /**
     * Emits one type-2 removal per order snapshot in the callback data, each on its own order's
     * table. All of them carry the same dish-deletion reason as the remark. Snapshots that are
     * null or lack an order or items are skipped. The request is only type-checked; its fields are
     * not read.
     */
    private static List<ClientActionDetailItem> buildLianTaiRefundDetails(Object request, ActionRequestCallbackData sellingData) {
        if (!(request instanceof LianTaiOrderRequest) || sellingData == null || !CollectionUtils.hasCollectionValue(sellingData.getPendingOrderExtends())) {
            return Collections.emptyList();
        }

        List<ClientActionDetailItem> result = new ArrayList<>();

        for (PendingOrderExtend extend : sellingData.getPendingOrderExtends()) {
            //连台退货可能包含多桌单据，按桌台分别生成客显明细
            if (extend == null || extend.getOrder() == null || !CollectionUtils.hasCollectionValue(extend.getOrderItems())) {
                continue;
            }

            List<ClientActionItem> actionItems = Collections.singletonList(createActionItem(2,
                    buildPendingDetails(extend.getOrderItems(), false, null)));
            ClientActionDetailItem detail = createDetailItem(extend.getOrder().getTableUid(), actionItems, sellingData.getDishDelReason());

            if (detail != null) {
                result.add(detail);
            }
        }

        return result;
    }

    /**
     * Status changes use action type 0 with a dish status, not the add, clear and reduce types.
     * Rows are built from lists of order-item uids, so they carry no quantity. The table is looked
     * up in the database from the request's table-status uid.
     */
    private static List<ClientActionDetailItem> buildModifyDishesStatusDetail(Object request) {
        if (!(request instanceof ModifyDishesStatusRequest)) {
            return Collections.emptyList();
        }

        ModifyDishesStatusRequest statusRequest = (ModifyDishesStatusRequest) request;
        List<ClientActionItem> actionItems = new ArrayList<>();
        Map<Integer, List<Long>> dishesStatusMap = statusRequest.getDishesStatusOrderItemUids();

        if (dishesStatusMap != null && !dishesStatusMap.isEmpty()) {
            //按菜品状态分组生成动作
            for (Map.Entry<Integer, List<Long>> entry : dishesStatusMap.entrySet()) {
                // Produces one action per status key. A status whose uid list yields no valid rows
                // is left out.
                List<ActionPendingOrderItemDetail> details = buildPendingDetails(entry.getValue(),
                        statusRequest.getPendingOrderItemProductUids());
                ClientActionItem actionItem = new ClientActionItem();
                actionItem.setActionType(0);
                actionItem.setDishesStatus(entry.getKey());
                actionItem.setPendingOrderItems(details);

                if (CollectionUtils.hasCollectionValue(details)) {
                    actionItems.add(actionItem);
                }
            }
        } else {
            //未按状态分组时使用统一的菜品状态
            List<ActionPendingOrderItemDetail> details = buildPendingDetails(statusRequest.getPendingOrderItemUids(),
                    statusRequest.getPendingOrderItemProductUids());
            ClientActionItem actionItem = new ClientActionItem();
            actionItem.setActionType(0);
            // A null status object maps to status 0.
            actionItem.setDishesStatus(statusRequest.getDishesStatus() == null ? 0 : statusRequest.getDishesStatus().getStatus());
            actionItem.setPendingOrderItems(details);

            if (CollectionUtils.hasCollectionValue(details)) {
                actionItems.add(actionItem);
            }
        }

        // An unresolvable table, or no non-empty status group, makes this null and the result
        // empty.
        ClientActionDetailItem detail = createDetailItem(
                resolveTableUid(statusRequest.getTableStatusUid()),
                actionItems,
                null
        );

        if (detail == null) {
            return Collections.emptyList();
        }

        return Collections.singletonList(detail);
    }

    /**
     * Picks exactly one of four strategies, in fixed priority: refund removal, item-edit deltas,
     * append-only, then the history-quantity diff. The guards in front return empty for an unknown
     * table, missing callback data, and gift or service-fee updates. They also return empty for
     * callbacks that are neither refund nor edit and carry no selling data.
     */
    private static List<ClientActionDetailItem> buildModifyPendingOrderDetail(Object request, ActionRequestCallbackData sellingData) {
        if (!(request instanceof AddPendingOrderRequest)) {
            return Collections.emptyList();
        }
        AddPendingOrderRequest addRequest = (AddPendingOrderRequest) request;

        long tableUid = resolveTableUid(addRequest);
        if (tableUid <= 0) {
            return Collections.emptyList();
        }

        if (sellingData == null) {
            return Collections.emptyList();
        }

        if (sellingData.isGiftDishes() || sellingData.isUpdateServiceFeeInfo()) {
            //赠送菜品、修改服务费不发送客显动作
            return Collections.emptyList();
        }

        if (!sellingData.isRefundDishes() && !sellingData.isItemModify() && sellingData.getSellingData() == null) {
            return Collections.emptyList();
        }

        List<ClientActionItem> result;
        // The callback's own order items play two roles. They are the removal list on the refund
        // path, and the diff builder appends them as extra full removals.
        List<PendingOrderItem> refundItems = sellingData.getOrderItems();

        //退货优先走退货链路
        if (sellingData.isRefundDishes() && CollectionUtils.hasCollectionValue(refundItems)) {
            // Refund rows are sent with their own quantities and the dish-deletion reason as the
            // remark. A refund with no items does not stop here. It goes to the edit branch if
            // that flag is set; otherwise it reaches the diff builder, because
            // shouldSendAppendOnly rejects refunds.
            result = Collections.singletonList(createActionItem(
                    2,
                    buildPendingDetails(refundItems, false, null)
            ));
            ClientActionDetailItem detail = createDetailItem(tableUid, result, sellingData.getDishDelReason());

            if (detail == null) {
                return Collections.emptyList();
            }

            return Collections.singletonList(detail);
        } else if (sellingData.isItemModify()) {
            //改单按数量增减生成动作，没有有效动作时按单据差异生成
            List<ClientActionItem> actionItems = buildItemModifyActionItems(addRequest, sellingData);

            // Fallback used when no product matched a request row or every matched quantity was
            // unchanged.
            if (!hasValidActionItems(actionItems)) {
                actionItems = buildPendingOrderDiffActionItems(addRequest, refundItems);
            }

            ClientActionDetailItem detail = createDetailItem(tableUid, actionItems, null);

            if (detail == null) {
                return Collections.emptyList();
            }

            return Collections.singletonList(detail);
        }

        // Reached only when neither the refund branch nor the edit branch returned.
        if (shouldSendAppendOnly(addRequest, sellingData)) {
            //仅有新增菜品时只发送追加动作
            List<ClientActionItem> actionItems = Collections.singletonList(createActionItem(
                    1,
                    buildAppendPendingDetails(addRequest, sellingData)
            ));
            ClientActionDetailItem detail = createDetailItem(tableUid, actionItems, null);

            if (detail == null) {
                return Collections.emptyList();
            }

            return Collections.singletonList(detail);
        }

        // Reached for additions where some row already has a history quantity, and for refund
        // callbacks with no item rows.
        result = buildPendingOrderDiffActionItems(addRequest, refundItems);
        ClientActionDetailItem detail = createDetailItem(tableUid, result, null);

        if (detail == null) {
            return Collections.emptyList();
        }

        return Collections.singletonList(detail);
    }

    /**
     * Wraps each item through createPendingDetail. With forcedQuantity null, every row keeps its
     * own quantity; a non-null value would replace every row's quantity. useOriginalUid switches
     * the reported row uid to originalUid wherever that is positive.
     */
    private static List<ActionPendingOrderItemDetail> buildPendingDetails(
            List<PendingOrderItem> items,
            boolean useOriginalUid,
            BigDecimal forcedQuantity
    ) {
        if (!CollectionUtils.hasCollectionValue(items)) {
            return Collections.emptyList();
        }

        List<ActionPendingOrderItemDetail> result = new ArrayList<>();

        for (PendingOrderItem item : items) {
            ActionPendingOrderItemDetail detail = createPendingDetail(item, forcedQuantity, useOriginalUid);

            if (detail != null) {
                //空行或数量不为正的行不加入待发列表
                result.add(detail);
            }
        }

        return result;
    }

    /**
     * Compares each request row's quantity with its historyQuantity. History 2 -> 5 adds 3,
     * history 4 -> 0 clears 4, and history 4 -> 1 reduces by 3. A row with no history and quantity
     * 6 adds 6; one with no history and quantity 0 is ignored. refundItems, when present, join the
     * clear group with their own quantities. Returns add, clear and reduce entries, each null when
     * empty.
     */
    private static List<ClientActionItem> buildPendingOrderDiffActionItems(AddPendingOrderRequest addRequest, List<PendingOrderItem> refundItems) {
        List<ActionPendingOrderItemDetail> addDetails = new ArrayList<>();
        List<ActionPendingOrderItemDetail> removeDetails = new ArrayList<>();
        List<ActionPendingOrderItemDetail> clearDetails = new ArrayList<>();
        List<PendingOrderItem> originItems = addRequest.getOrderItems();

        if (CollectionUtils.hasCollectionValue(originItems)) {
            for (PendingOrderItem item : originItems) {
                // Rows with no current quantity cannot be compared and are skipped.
                if (item == null || item.getQuantity() == null) {
                    continue;
                }

                BigDecimal qty = item.getQuantity();
                BigDecimal historyQty = item.getHistoryQuantity();
                if (historyQty == null) {
                    if (qty.compareTo(BigDecimal.ZERO) > 0) {
                        //无历史数量说明是新增菜品，按全量下单对待
                        addDetails.add(createPendingDetail(item, qty, false));
                    }
                } else {
                    int compare = qty.compareTo(historyQty);

                    if (compare > 0) {
                        addDetails.add(createPendingDetail(item, qty.subtract(historyQty), false));
                    } else if (compare < 0) {
                        if (qty.compareTo(BigDecimal.ZERO) == 0) {
                            clearDetails.add(createPendingDetail(item, historyQty, false));
                        } else {
                            removeDetails.add(createPendingDetail(item, historyQty.subtract(qty), false));
                        }
                    }
                }
            }
        }

        if (CollectionUtils.hasCollectionValue(refundItems)) {
            //退菜明细按删除处理
            clearDetails.addAll(buildPendingDetails(refundItems, false, null));
        }

        List<ClientActionItem> actionItems = new ArrayList<>();
        actionItems.add(createActionItem(1, addDetails));
        actionItems.add(createActionItem(2, clearDetails));
        actionItems.add(createActionItem(3, removeDetails));
        return actionItems;
    }

    /**
     * Moves items between orders: the source table loses them and the target table gains them.
     * When transferItems is empty, the target order's rows are used as the moved set instead.
     */
    private static List<ClientActionDetailItem> buildZhuanCaiDetail(Object request) {
        if (!(request instanceof ZhuanCaiRequest)) {
            return Collections.emptyList();
        }

        ZhuanCaiRequest zhuanCaiRequest = (ZhuanCaiRequest) request;
        List<PendingOrderItem> transferItems = zhuanCaiRequest.getTransferItems();

        if (!CollectionUtils.hasCollectionValue(transferItems)) {
            transferItems = zhuanCaiRequest.getToOrderItems();
        }

        if (!CollectionUtils.hasCollectionValue(transferItems)) {
            return Collections.emptyList();
        }

        //按原单数量区分整行转出与部分转出
        Map<Long, PendingOrderItem> fromItemsMap = new HashMap<>();

        // Source rows are indexed by uid. A later row with the same uid replaces an earlier one.
        if (CollectionUtils.hasCollectionValue(zhuanCaiRequest.getFromOrderItems())) {
            for (PendingOrderItem item : zhuanCaiRequest.getFromOrderItems()) {
                if (item == null) {
                    continue;
                }
                fromItemsMap.put(item.getUid(), item);
            }
        }

        List<PendingOrderItem> remainItems = new ArrayList<>();
        List<PendingOrderItem> sourceItems = new ArrayList<>();

        for (PendingOrderItem item : transferItems) {
            if (item == null) {
                continue;
            }

            PendingOrderItem sourceItem = fromItemsMap.get(item.getUid());

            // When the moved row's own uid is not a source uid, its positive originalUid is tried
            // instead.
            if (sourceItem == null && item.getOriginalUid() > 0) {
                sourceItem = fromItemsMap.get(item.getOriginalUid());
            }

            BigDecimal originQty = sourceItem == null ? null : sourceItem.getQuantity();
            BigDecimal targetQty = item.getQuantity();

            // Example: source quantity 5 and moved 2 is a partial move, giving a type-3 reduction
            // of 2 on the source table. Source 2 and moved 2, or no source row found, gives a
            // type-2 full removal.
            if (originQty != null && targetQty != null && originQty.compareTo(targetQty) > 0) {
                //原单数量多于转出数量，原桌台按部分减少处理
                sourceItems.add(item);
            } else {
                remainItems.add(item);
            }
        }

        List<ClientActionDetailItem> result = new ArrayList<>();
        // Without a source order the table uid is 0, and createDetailItem drops the source side.
        // The target side below works the same way.
        long fromTableUid = zhuanCaiRequest.getFromOrder() == null ? 0 : zhuanCaiRequest.getFromOrder().getTableUid();
        List<ClientActionItem> fromActions = new ArrayList<>();
        // Both source groups report the moved row's own uid and quantity, not the source row's.
        fromActions.add(createActionItem(2, buildPendingDetails(remainItems, false, null)));
        fromActions.add(createActionItem(3, buildPendingDetails(sourceItems, false, null)));
        ClientActionDetailItem fromDetail = createDetailItem(fromTableUid, fromActions, null);

        if (fromDetail != null) {
            result.add(fromDetail);
        }

        long toTableUid = zhuanCaiRequest.getToOrder() == null ? 0 : zhuanCaiRequest.getToOrder().getTableUid();
        List<ClientActionItem> toActions = new ArrayList<>();
        // The target side lists every moved row and reports originalUid where it is positive. Its
        // row uid can therefore differ from the one sent for the source table.
        toActions.add(createActionItem(1, buildPendingDetails(transferItems, true, null)));
        ClientActionDetailItem toDetail = createDetailItem(toTableUid, toActions, null);

        if (toDetail != null) {
            result.add(toDetail);
        }

        return result;
    }

    /**
     * Returns null instead of an empty group. Callers collect these nulls and rely on
     * createDetailItem or hasValidActionItems to discard them.
     */
    private static ClientActionItem createActionItem(int actionType, List<ActionPendingOrderItemDetail> details) {
        if (!CollectionUtils.hasCollectionValue(details)) {
            return null;
        }

        ClientActionItem actionItem = new ClientActionItem();
        actionItem.setActionType(actionType);
        actionItem.setPendingOrderItems(details);
        return actionItem;
    }

    /**
     * Returns null when the table uid is not positive, or when nothing is left after dropping null
     * and empty groups. Callers skip a null result. The remark may be null.
     */
    private static ClientActionDetailItem createDetailItem(long tableUid, List<ClientActionItem> actionItems, String remark) {
        if (tableUid <= 0 || !CollectionUtils.hasCollectionValue(actionItems)) {
            return null;
        }

        List<ClientActionItem> validItems = new ArrayList<>();

        for (ClientActionItem actionItem : actionItems) {
            if (actionItem == null || !CollectionUtils.hasCollectionValue(actionItem.getPendingOrderItems())) {
                continue;
            }
            validItems.add(actionItem);
        }

        if (!CollectionUtils.hasCollectionValue(validItems)) {
            return null;
        }

        ClientActionDetailItem detailItem = new ClientActionDetailItem();
        detailItem.setTableUid(tableUid);
        detailItem.setRemark(remark);
        detailItem.setActionItems(validItems);
        return detailItem;
    }

    /**
     * An explicit quantity wins; otherwise the item's own quantity is used. A quantity of zero or
     * less drops the row. A row whose quantity resolves to null is still returned, with no
     * quantity set. The detail's uid is the product uid; its row uid is the item uid, or
     * originalUid when requested and positive.
     */
    private static ActionPendingOrderItemDetail createPendingDetail(
            PendingOrderItem item,
            BigDecimal quantity,
            boolean useOriginalUid
    ) {
        if (item == null) {
            return null;
        }

        BigDecimal sendQuantity = quantity == null ? item.getQuantity() : quantity;

        if (sendQuantity != null && sendQuantity.compareTo(BigDecimal.ZERO) <= 0) {
            return null;
        }

        ActionPendingOrderItemDetail detail = new ActionPendingOrderItemDetail();
        detail.setUid(item.getProductUid());

        if (useOriginalUid && item.getOriginalUid() > 0) {
            detail.setPendingOrderItemUid(item.getOriginalUid());
        } else {
            detail.setPendingOrderItemUid(item.getUid());
        }

        if (sendQuantity != null) {
            detail.setQuantity(sendQuantity);
        }
        return detail;
    }

    /**
     * Uses the same non-empty test that createDetailItem applies when filtering. True here
     * therefore means a detail item will be produced, given a valid table.
     */
    private static boolean hasValidActionItems(List<ClientActionItem> actionItems) {
        if (!CollectionUtils.hasCollectionValue(actionItems)) {
            return false;
        }

        for (ClientActionItem actionItem : actionItems) {
            if (actionItem != null && CollectionUtils.hasCollectionValue(actionItem.getPendingOrderItems())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prefers the items in the callback's order snapshot. Otherwise it queries the local
     * pending-order item table by the request's order uid, synchronously on the calling thread.
     */
    private static List<PendingOrderItem> resolveDeleteItems(DeletePendingOrderRequest deleteRequest, ActionRequestCallbackData sellingData) {
        if (sellingData != null && sellingData.getPendingOrderExtend() != null && CollectionUtils.hasCollectionValue(sellingData.getPendingOrderExtend().getOrderItems())) {
            return sellingData.getPendingOrderExtend().getOrderItems();
        }

        return PendingOrderItemDao.getInstance().queryItems(
                "pendingOrderUid=?",
                new String[]{String.valueOf(deleteRequest.getPendingOrderUid())}
        );
    }

    /**
     * Uses the order snapshot's table first. Otherwise the request's table-status uid is resolved
     * through the database.
     */
    private static long resolveDeleteTableUid(DeletePendingOrderRequest deleteRequest, ActionRequestCallbackData sellingData) {
        if (sellingData != null && sellingData.getPendingOrderExtend() != null && sellingData.getPendingOrderExtend().getOrder() != null) {
            return sellingData.getPendingOrderExtend().getOrder().getTableUid();
        }

        return resolveTableUid(deleteRequest.getTableStatusUid());
    }

    /**
     * Keeps the original rows whose uid appears among the requested rows, taken from the request
     * or else from the second order snapshot. Example: originals 1, 2, 3 and requested 2, 3, 9
     * give rows 2 and 3. Every fallback returns all originals: no requested rows, none with a
     * positive uid, or no overlap. So the add side is never empty while originals exist.
     */
    private static List<PendingOrderItem> resolveHuanTaiAndModifyAddItems(HuanTaiAndModifyPendingOrderRequest huanTaiRequest, ActionRequestCallbackData sellingData, List<PendingOrderItem> originItems) {
        if (!CollectionUtils.hasCollectionValue(originItems)) {
            return Collections.emptyList();
        }

        List<PendingOrderItem> requestItems = huanTaiRequest.getItems();

        if (!CollectionUtils.hasCollectionValue(requestItems) && sellingData != null && sellingData.getPendingOrderExtend2() != null) {
            requestItems = sellingData.getPendingOrderExtend2().getOrderItems();
        }

        if (!CollectionUtils.hasCollectionValue(requestItems)) {
            return originItems;
        }

        Set<Long> keepUids = new HashSet<>();

        for (PendingOrderItem target : requestItems) {
            if (target != null && target.getUid() > 0) {
                keepUids.add(target.getUid());
            }
        }

        if (keepUids.isEmpty()) {
            return originItems;
        }

        List<PendingOrderItem> result = new ArrayList<>();

        for (PendingOrderItem item : originItems) {
            if (item == null) {
                continue;
            }

            long uid = item.getUid();

            if (uid > 0 && keepUids.contains(uid)) {
                result.add(item);
            }
        }

        if (CollectionUtils.hasCollectionValue(result)) {
            return result;
        }

        return originItems;
    }

    /**
     * Prefers the table status's uid when it is positive. Otherwise the order's uid is returned as
     * is; it may be 0, which the caller then rejects.
     */
    private static long resolveTableUid(AddPendingOrderRequest addRequest) {
        if (addRequest.getTableStatus() != null && addRequest.getTableStatus().getTableUid() > 0) {
            return addRequest.getTableStatus().getTableUid();
        }

        if (addRequest.getOrder() != null) {
            return addRequest.getOrder().getTableUid();
        }

        return 0;
    }

    /**
     * Maps a table-status uid to its table uid with a database query and takes the first row.
     * Returns 0 when the uid is not positive or no row is found.
     */
    private static long resolveTableUid(long tableStatusUid) {
        if (tableStatusUid <= 0) {
            return 0;
        }
        List<TableStatus> tableStatuses = TableStatusDao.getInstance().query(
                "uid=?",
                new String[]{String.valueOf(tableStatusUid)}
        );

        if (!CollectionUtils.hasCollectionValue(tableStatuses)) {
            return 0;
        }

        return tableStatuses.get(0).getTableUid();
    }

    /**
     * Writes the dispatching action code onto each item. Null entries and empty lists are skipped.
     */
    private static void setActionCode(List<ClientActionDetailItem> details, int actionType) {
        if (!CollectionUtils.hasCollectionValue(details)) {
            return;
        }

        for (ClientActionDetailItem detail : details) {
            if (detail == null) {
                continue;
            }
            detail.setActionCode(actionType);
        }
    }

    /**
     * True only for a plain addition: selling data with products, none of the refund, edit, gift
     * or service-fee flags set, at least one request row, and no row with a history quantity. The
     * null checks here also guarantee a non-null sellingData for buildAppendPendingDetails.
     */
    private static boolean shouldSendAppendOnly(AddPendingOrderRequest addRequest, ActionRequestCallbackData sellingData) {
        if (sellingData == null || sellingData.getSellingData() == null || sellingData.isRefundDishes() || sellingData.isItemModify()
                || sellingData.isGiftDishes() || sellingData.isUpdateServiceFeeInfo()
                || !CollectionUtils.hasCollectionValue(sellingData.getSellingData().products)) {
            return false;
        }

        List<PendingOrderItem> items = addRequest.getOrderItems();

        if (!CollectionUtils.hasCollectionValue(items)) {
            return false;
        }

        // One row with a history quantity is enough to send the caller to the diff builder
        // instead.
        for (PendingOrderItem item : items) {
            if (item != null && item.getHistoryQuantity() != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Overload for lists of uids. The product uid comes from the map when the row uid is a key;
     * otherwise the row uid itself is reused as the product uid. No quantity is set. Null or
     * non-positive uids are skipped, and duplicates are kept.
     */
    private static List<ActionPendingOrderItemDetail> buildPendingDetails(List<Long> orderUidList, Map<Long, Long> productUidMap) {
        if (!CollectionUtils.hasCollectionValue(orderUidList)) {
            return Collections.emptyList();
        }

        List<ActionPendingOrderItemDetail> result = new ArrayList<>();

        for (Long orderItemUid : orderUidList) {
            if (orderItemUid == null || orderItemUid <= 0) {
                continue;
            }

            ActionPendingOrderItemDetail detail = new ActionPendingOrderItemDetail();
            long productUid = orderItemUid;

            if (productUidMap != null && productUidMap.containsKey(orderItemUid)) {
                productUid = productUidMap.get(orderItemUid);
            }

            detail.setUid(productUid);
            detail.setPendingOrderItemUid(orderItemUid);
            result.add(detail);
        }

        return result;
    }
}
