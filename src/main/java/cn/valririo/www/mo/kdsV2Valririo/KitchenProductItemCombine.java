/*
 * Groups kitchen order lines that count as one dish, holding the shared product uid, name, remarks
 * text and cooking state plus the list of KitchenProductItem lines behind them. isSameProduct
 * decides whether another line belongs in the group: it accepts a match on a non-zero uid or on
 * the name, and each time it also requires matching remarks and cooking state.
 * getFinishProductItems reads productItems together with the optional selectProductItemUniqueUids
 * to pick which lines to hand out, so the item list must be set before it is called. The timing
 * fields and the chase and quick flags are plain stored values.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.CollectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KitchenProductItemCombine implements Serializable {

    private static final long serialVersionUID = -4305200347622874168L;
    private long productUid;
    private String remarksAndAttributes;
    private String productName;
    private List<KitchenProductItem> productItems;
    private List<Long> selectProductItemUniqueUids;//若存在此集合，实际操作效果对此集合中的操作生效。若不存在，则对productItems的操作生效
    private int socketProductCombine;//是否是插口组合，1-是，其他-否
    private long averageCookTime;
    private int cookingState;
    private String cookStartDatetime;//做菜开始时间
    private String cookFinishTime;
    private boolean isChaseProduct = false;//是否为催菜
    private boolean isQuickProduct = false;//是否为快菜

    /**
     * Leaves cookingState at 0, both timestamps null and both flags false; the item list is kept
     * by reference, so later changes to it show up in this object.
     */
    public KitchenProductItemCombine(long productUid, String remarksAndAttributes, String productName, List<KitchenProductItem> productItems, long averageCookTime) {
        this.productUid = productUid;
        this.remarksAndAttributes = remarksAndAttributes;
        this.productName = productName;
        this.productItems = productItems;
        this.averageCookTime = averageCookTime;
    }

    /**
     * Leaves averageCookTime at 0; the item list is stored by reference, as in the other
     * constructor.
     */
    public KitchenProductItemCombine(long productUid, String remarkStr, String productName, List<KitchenProductItem> productItems, int cookingState, String cookStartDatetime, String cookFinishTime, boolean isChaseProduct, boolean isQuickProduct) {
        this.productUid = productUid;
        this.remarksAndAttributes = remarkStr;
        this.productName = productName;
        this.productItems = productItems;
        this.cookingState = cookingState;
        this.cookStartDatetime = cookStartDatetime;
        this.cookFinishTime = cookFinishTime;
        this.isChaseProduct = isChaseProduct;
        this.isQuickProduct = isQuickProduct;
    }

    public KitchenProductItemCombine() {
    }

    public void setChaseProduct(boolean chaseProduct) {
        isChaseProduct = chaseProduct;
    }

    public boolean isChaseProduct() {
        return isChaseProduct;
    }

    public void setQuickProduct(boolean quickProduct) {
        isQuickProduct = quickProduct;
    }

    public boolean isQuickProduct() {
        return isQuickProduct;
    }

    //获取已完成状态的菜品
    public List<KitchenProductItem> getFinishProductItems() {
        // A new list is built on every call, so callers may add or remove entries without touching
        // productItems, though the items themselves are shared.
        List<KitchenProductItem> result = new ArrayList<>();
        // Filtering happens only when a selection exists and its size differs from the item count,
        // so a selection as large as the list counts as all items without its uids being checked.
        // Example: for items A, B, C, a selection holding only B's uid returns [B], while any
        // three uids return [A, B, C]. productItems must be non-null on both branches.
        if (CollectionUtil.isNotEmpty(selectProductItemUniqueUids) && selectProductItemUniqueUids.size() != productItems.size()) {
            for (KitchenProductItem item : productItems) {
                // The result keeps productItems order, not selection order.
                if (selectProductItemUniqueUids.contains(item.getUniqueUid())) {
                    result.add(item);
                }
            }
        } else {
            result.addAll(productItems);
        }

        return result;
    }

    //查找product商品规则：
//    1）productUid不为0时，productUid、做法属性、烹饪状态与传递过来的一致即为同一商品
//    2）否则商品名称、做法属性、烹饪状态与传递过来的一致即为同一商品
    public boolean isSameProduct(KitchenProductItem productItem) {
        // A null remarksAndAttributes or productName compares as "". The name
        // check runs whenever the uid check fails, even when both uids are non-zero but differ.
        long productUid = productItem.getProductUid();
        // A productUid of 0 skips this branch. Remarks are compared by calling equals on this
        // object's non-null value, so an item that reports null remarks never matches here or
        // below. Example: this uid 12 against an item with uid 12, equal remarks and equal state
        // returns true here.
        if (this.productUid != 0 && this.productUid == productUid && getRemarksAndAttributes().equals(productItem.getRemarksAndAttributes()) && cookingState == productItem.getCookingState()) {
            return true;
        }

        if ((productName == null ? "" : productName).equals(productItem.getName()) && getRemarksAndAttributes().equals(productItem.getRemarksAndAttributes()) && cookingState == productItem.getCookingState()) {
            return true;
        }
        return false;
    }

    public int getCookingState() {
        return cookingState;
    }

    public void setCookingState(int cookingState) {
        this.cookingState = cookingState;
    }

    public String getCookStartDatetime() {
        // Falls back to an empty string whenever StringUtil.isNotNullOrEmpty rejects the stored
        // value.
        if (StringUtil.isNotNullOrEmpty(cookStartDatetime)) {
            return cookStartDatetime;
        }
        return "";
    }

    public void setCookStartDatetime(String cookStartDatetime) {
        this.cookStartDatetime = cookStartDatetime;
    }

    /**
     * Unlike getCookStartDatetime, this returns the stored value unchanged, null included.
     */
    public String getCookFinishTime() {
        return cookFinishTime;
    }

    public void setCookFinishTime(String cookFinishTime) {
        this.cookFinishTime = cookFinishTime;
    }

    public long getAverageCookTime() {
        return averageCookTime;
    }

    public void setAverageCookTime(long averageCookTime) {
        this.averageCookTime = averageCookTime;
    }


    public long getProductUid() {
        return productUid;
    }


    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }


    public String getRemarksAndAttributes() {
        // Null is reported as "".
        if (remarksAndAttributes == null) {
            return "";
        }
        return remarksAndAttributes;
    }


    public void setRemarksAndAttributes(String remarksAndAttributes) {
        this.remarksAndAttributes = remarksAndAttributes;
    }


    public String getProductName() {
        return productName;
    }


    public void setProductName(String productName) {
        this.productName = productName;
    }


    /**
     * Returns the live list, so changes made by callers alter the group itself.
     */
    public List<KitchenProductItem> getProductItems() {
        return productItems;
    }


    public void setProductItems(List<KitchenProductItem> productItems) {
        this.productItems = productItems;
    }


    public List<Long> getSelectProductItemUniqueUids() {
        return selectProductItemUniqueUids;
    }


    /**
     * Setting null or an empty list makes getFinishProductItems return every item.
     */
    public void setSelectProductItemUniqueUids(List<Long> selectProductItemUniqueUids) {
        this.selectProductItemUniqueUids = selectProductItemUniqueUids;
    }


    @Override
    public String toString() {
        // Leaves out the selection, the socket field and the chase and quick flags, and labels
        // remarksAndAttributes as remarkStr.
        return "KitchenProductItemCombine [productUid=" + productUid + ", remarkStr=" + remarksAndAttributes + ", productName=" + productName + ", productItems=" + productItems +
                ", averageCookTime=" + averageCookTime + ", cookingState=" + cookingState + ", cookStartDatetime=" + cookStartDatetime + ", cookFinishTime=" + cookFinishTime + "]";
    }

}
