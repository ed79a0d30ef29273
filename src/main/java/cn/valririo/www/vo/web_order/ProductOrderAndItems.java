/*
 * An order view model built on Productorder that adds its line items, refund requests and refund
 * logs, packaging, delivery, allocation, downgrade and extra-fee data, read through Gson field
 * names. The refund log list is applied when payments or the total are read: getOrderPayinfos and
 * getTotalAmount subtract logged refunds, and isShoppingCardPay checks the reduced payment list.
 * clone gives each copy its own item list, and equals matches orders on id or order number. The
 * fields marked transient are left out of Java serialization and, under Gson's default settings,
 * out of JSON too.
 */
package cn.valririo.www.vo.web_order;

import logging.AppLog;

import androidx.annotation.NonNull;

import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.CopyUtils;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.ProductorderAllocationTask;
import cn.valririo.www.vo.SdkOrderDeliveryDowngradeHistory;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SyncProductOrderRefundRequest;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductOrderAndItems extends Productorder {
    private static final long serialVersionUID = -6616196384959246617L;

    /**
     * Gson accepts the item list under any of the three keys, so one class parses payloads that
     * name it differently, and it always writes it back as orderItems.
     */
    @SerializedName(value = "orderItems", alternate = {"productorderitems", "items"})
    private List<Item> orderItems;
    private SyncProductOrderRefundRequest productOrderRefundRequest;
    private List<ProductOrderRefundRequest> productOrderRefundRequestList;
    private List<ProductOrderWeightRefundRequestItemList> productOrderWeightRefundRequestItemList;
    private WeightRefundRequest weightRefundRequest;
    /**
     * When this list holds entries, it changes what getOrderPayinfos and getTotalAmount return.
     * When it is null or empty, both return the inherited values unchanged.
     */
    private List<ProductOrderPayInfoRefundLog> productOrderPayInfoRefundLogList;
    private List<ProductOrderPayInfoWeightRefundLogList> productOrderPayInfoWeightRefundLogList;
    private int orderRemindCount;
    public boolean isVerificationOrder = false;

    /**
     * 打包
     */
    private List<SdkProductOrderPackage> orderPackages;

    /**
     * 配送信息
     */
    private ProductOrderTakeAwayInfo takeAwayInfo;

    /**
     * 新烘焙被分配的配送员名称
     */
    private transient String newBakeDeliverName;

    /**
     * 新烘焙被分配的配送员电话
     */
    private transient String newBakeCashierTel;

    /**
     * 配送信息是否请求过了
     */
    private transient boolean newBakeDeliverInfoQueried;

    /**
     * 任务分配历史
     */
    private ProductorderAllocationTask allocationTask;

    /**
     * 配送降级历史
     */
    private SdkOrderDeliveryDowngradeHistory deliveryDowngradeHistory;

    /**
     * 总数量
     */
    private BigDecimal totalQuantity;

    /**
     * 吉祥语
     */
    private String greetings;

    /**
     * 取餐码
     */
    private String markNo;

    /**
     * 额外费用
     */
    private List<ProductorderExtraFee> extraFees;

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so at this point the copy shares every list with
        // the original, including the item list.
        ProductOrderAndItems items = (ProductOrderAndItems) super.clone();
        // Only a non-empty item list is rebuilt. A null or empty list stays shared with the
        // original object.
        if (CollectionUtil.isNotEmpty(items.orderItems)) {
            List<Item> itemList = new ArrayList<>(items.orderItems.size());
            for (Item item : items.orderItems) {
                // Each item is cloned, so edits to items in the copy do not reach the original.
                // Refund logs, packages and fees stay shared between the two objects.
                itemList.add(item.clone());
            }
            items.orderItems = itemList;
        }

        return items;
    }

    @Override
    public boolean equals(Object anObject) {
        if (anObject == null) {
            return false;
        }

        if (this == anObject) {
            return true;
        }
        if (anObject instanceof ProductOrderAndItems) {
            ProductOrderAndItems productOrderAndItems = (ProductOrderAndItems) anObject;
            // Either match is enough. Two objects with different ids but the same order number
            // count as equal.
            return getId().equals(productOrderAndItems.getId())
                    || getOrderNo().equals(productOrderAndItems.getOrderNo());
        }
        return false;
    }

    /**
     * Returns the payments left after refunds. Each payment entry is checked against the refund
     * logs with the same pay method code. A log for the full remaining amount removes the entry,
     * and a smaller log reduces it.
     */
    @Override
    public List<OrderPayInfo> getOrderPayinfos() {
        if(CollectionUtil.isNotEmpty(productOrderPayInfoRefundLogList)) {
            List<OrderPayInfo> orderPayInfoList = new ArrayList<>();
            for(OrderPayInfo orderPayInfo : super.getOrderPayinfos()) {
                // The reductions below are made on the objects CopyUtils.copy returns, not on the
                // inherited list's own elements.
                orderPayInfoList.add(CopyUtils.copy(orderPayInfo));
            }
            for(int index = 0; index < orderPayInfoList.size(); index++) {
                OrderPayInfo orderPayInfo = orderPayInfoList.get(index);
                // Logs are applied in list order, and each one is compared with the amount left
                // after the earlier ones. Example: cash paid 100, with logs of 30 and then 70 for
                // cash. The first log leaves 70, and the second equals 70, so the cash entry is
                // removed.
                for(ProductOrderPayInfoRefundLog productOrderPayInfoRefundLog : productOrderPayInfoRefundLogList) {
                    if(orderPayInfo.getPayMethodCode() == productOrderPayInfoRefundLog.getPayMethodCode()) {
                        // compareTo is used rather than equals so that scale is ignored; 50 and
                        // 50.00 count as a full refund.
                        if(orderPayInfo.getPayAmount().compareTo(productOrderPayInfoRefundLog.getRefundAmount()) == 0) {
                            // fully refunded: drop it and revisit the element shifted into this index
                            orderPayInfoList.remove(index);
                            index--;
                            // Once the entry is removed, no further logs are applied to it.
                            break;
                        } else {
                            // A partial refund lowers the entry in place. Example: card paid 50
                            // with a log of 20 leaves card at 30 in the returned list.
                            orderPayInfo.setPayAmount(orderPayInfo.getPayAmount().subtract(productOrderPayInfoRefundLog.getRefundAmount()));
                        }
                    }
                }
            }
            return orderPayInfoList;
        }
        return super.getOrderPayinfos();
    }

    /**
     * Subtracts every logged refund from the inherited total, whatever the pay method. Example: a
     * total of 150 with logs of 50 and 30 returns 70.
     */
    @Override
    public BigDecimal getTotalAmount() {
        // Logs the inherited total before any refund is subtracted.
        AppLog.i("super.getTotalAmount():" + super.getTotalAmount());
        if(CollectionUtil.isNotEmpty(productOrderPayInfoRefundLogList)) {
            BigDecimal totalAmount = CopyUtils.copy(super.getTotalAmount());
            for(ProductOrderPayInfoRefundLog productOrderPayInfoRefundLog : productOrderPayInfoRefundLogList) {
                totalAmount = totalAmount.subtract(productOrderPayInfoRefundLog.getRefundAmount());
            }
            return totalAmount;
        }
        return super.getTotalAmount();
    }

    public boolean isShoppingCardPay() {
        // Uses the refund-reduced list, so a shopping-card payment that was fully refunded no
        // longer makes this return true.
        List<OrderPayInfo> orderPayInfoList = getOrderPayinfos();
        if (orderPayInfoList != null && !orderPayInfoList.isEmpty()) {
            for (OrderPayInfo orderPayInfo : orderPayInfoList) {
                // A payment counts as a shopping-card payment when its shoppingCardUid is
                // non-zero. The first such entry ends the search.
                if (orderPayInfo.getShoppingCardUid() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Shows only order number, source and delivery type, which keeps log lines short.
        return "ProductOrderAndItems{" +
                "orderNo=" + getOrderNo() +
                ", orderSource=" + getOrderSource() +
                ", deliveryType=" + getDeliveryType() +
                '}';
    }

    public boolean isOrderComplete() {
        // The null check comes first because comparing the state with 4 unboxes it, which would
        // throw on null.
        return getState() != null && getState() == 4;
    }

    public boolean isVerificationComplete() {
        // Checks the inherited kdsState field against two codes, 15 and 16. Either one counts as
        // complete.
        return kdsState == 15 || kdsState == 16;
    }

    /**
     * Returns the list itself, not a copy, so changes made by callers show up in this order and in
     * getOrderItems.
     */
    public List<Item> getOrderItems() {
        return orderItems;
    }

    public SyncProductOrderRefundRequest getProductOrderRefundRequest() {
        return productOrderRefundRequest;
    }

    public List<ProductOrderRefundRequest> getProductOrderRefundRequestList() {
        return productOrderRefundRequestList;
    }

    public List<ProductOrderWeightRefundRequestItemList> getProductOrderWeightRefundRequestItemList() {
        return productOrderWeightRefundRequestItemList;
    }

    public WeightRefundRequest getWeightRefundRequest() {
        return weightRefundRequest;
    }

    public List<ProductOrderPayInfoRefundLog> getProductOrderPayInfoRefundLogList() {
        return productOrderPayInfoRefundLogList;
    }

    public List<ProductOrderPayInfoWeightRefundLogList> getProductOrderPayInfoWeightRefundLogList() {
        return productOrderPayInfoWeightRefundLogList;
    }

    public int getOrderRemindCount() {
        return orderRemindCount;
    }

    public void setOrderItems(List<Item> orderItems) {
        this.orderItems = orderItems;
    }

    public void setProductOrderRefundRequest(SyncProductOrderRefundRequest productOrderRefundRequest) {
        this.productOrderRefundRequest = productOrderRefundRequest;
    }

    public void setProductOrderRefundRequestList(List<ProductOrderRefundRequest> productOrderRefundRequestList) {
        this.productOrderRefundRequestList = productOrderRefundRequestList;
    }

    public void setProductOrderWeightRefundRequestItemList(List<ProductOrderWeightRefundRequestItemList> productOrderWeightRefundRequestItemList) {
        this.productOrderWeightRefundRequestItemList = productOrderWeightRefundRequestItemList;
    }

    public void setWeightRefundRequest(WeightRefundRequest weightRefundRequest) {
        this.weightRefundRequest = weightRefundRequest;
    }

    public void setProductOrderPayInfoRefundLogList(List<ProductOrderPayInfoRefundLog> productOrderPayInfoRefundLogList) {
        this.productOrderPayInfoRefundLogList = productOrderPayInfoRefundLogList;
    }

    public void setProductOrderPayInfoWeightRefundLogList(List<ProductOrderPayInfoWeightRefundLogList> productOrderPayInfoWeightRefundLogList) {
        this.productOrderPayInfoWeightRefundLogList = productOrderPayInfoWeightRefundLogList;
    }

    public void setOrderRemindCount(int orderRemindCount) {
        this.orderRemindCount = orderRemindCount;
    }

    public List<SdkProductOrderPackage> getOrderPackages() {
        return orderPackages;
    }

    public ProductOrderTakeAwayInfo getTakeAwayInfo() {
        return takeAwayInfo;
    }

    /**
     * Along with the cashier phone, this value is transient, so it is lost when the object is
     * serialized and must be filled in again after deserialization.
     */
    public String getNewBakeDeliverName() {
        return newBakeDeliverName;
    }

    /**
     * Tells callers whether the delivery name and phone have already been fetched for this
     * instance. Nothing here resets it, and being transient it reads false again after
     * deserialization.
     */
    public boolean isNewBakeDeliverInfoQueried() {
        return newBakeDeliverInfoQueried;
    }

    public void setOrderPackages(List<SdkProductOrderPackage> orderPackages) {
        this.orderPackages = orderPackages;
    }

    public void setTakeAwayInfo(ProductOrderTakeAwayInfo takeAwayInfo) {
        this.takeAwayInfo = takeAwayInfo;
    }

    public void setNewBakeDeliverName(String newBakeDeliverName) {
        this.newBakeDeliverName = newBakeDeliverName;
    }

    public void setNewBakeDeliverInfoQueried(boolean newBakeDeliverInfoQueried) {
        this.newBakeDeliverInfoQueried = newBakeDeliverInfoQueried;
    }

    public ProductorderAllocationTask getAllocationTask() {
        return allocationTask;
    }

    public void setAllocationTask(ProductorderAllocationTask allocationTask) {
        this.allocationTask = allocationTask;
    }

    public SdkOrderDeliveryDowngradeHistory getDeliveryDowngradeHistory() {
        return deliveryDowngradeHistory;
    }

    public void setDeliveryDowngradeHistory(SdkOrderDeliveryDowngradeHistory deliveryDowngradeHistory) {
        this.deliveryDowngradeHistory = deliveryDowngradeHistory;
    }

    public String getNewBakeCashierTel() {
        return newBakeCashierTel;
    }

    public void setNewBakeCashierTel(String newBakeCashierTel) {
        this.newBakeCashierTel = newBakeCashierTel;
    }

    /**
     * Stored as received. It is not worked out from the item list.
     */
    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public String getMarkNo() {
        return markNo;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public List<ProductorderExtraFee> getExtraFees() {
        return extraFees;
    }

    public void setExtraFees(List<ProductorderExtraFee> extraFees) {
        this.extraFees = extraFees;
    }
}
