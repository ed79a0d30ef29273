/*
 * Holds seven nullable Integer flags for a category's default product settings and reports whether
 * any one of them is switched on.
 */
package cn.leapad.valririo.sync.entity;

public class SyncCategoryDefaultSetting {
    private Integer isFixedProduct;
    private Integer isNeedWeighing;
    private Integer isPriceNow;
    private Integer isNoStock;
    private Integer isHideInPos;
    private Integer isHideInSelfServiceKiosk;
    private Integer isGiftProduct;

    public Integer getIsFixedProduct() {
        return isFixedProduct;
    }

    public void setIsFixedProduct(Integer isFixedProduct) {
        this.isFixedProduct = isFixedProduct;
    }

    public Integer getIsNeedWeighing() {
        return isNeedWeighing;
    }

    public void setIsNeedWeighing(Integer isNeedWeighing) {
        this.isNeedWeighing = isNeedWeighing;
    }

    public Integer getIsPriceNow() {
        return isPriceNow;
    }

    public void setIsPriceNow(Integer isPriceNow) {
        this.isPriceNow = isPriceNow;
    }

    public Integer getIsNoStock() {
        return isNoStock;
    }

    public void setIsNoStock(Integer isNoStock) {
        this.isNoStock = isNoStock;
    }

    public Integer getIsHideInPos() {
        return isHideInPos;
    }

    public void setIsHideInPos(Integer isHideInPos) {
        this.isHideInPos = isHideInPos;
    }

    public Integer getIsHideInSelfServiceKiosk() {
        return isHideInSelfServiceKiosk;
    }

    public void setIsHideInSelfServiceKiosk(Integer isHideInSelfServiceKiosk) {
        this.isHideInSelfServiceKiosk = isHideInSelfServiceKiosk;
    }

    public Integer getIsGiftProduct() {
        return isGiftProduct;
    }

    public void setIsGiftProduct(Integer isGiftProduct) {
        this.isGiftProduct = isGiftProduct;
    }

    public boolean hasDefaultSetting() {
        // A new flag field counts toward the result only once it is listed in this array.
        Integer[] flags = {isFixedProduct, isNeedWeighing, isPriceNow, isNoStock, isHideInPos, isHideInSelfServiceKiosk, isGiftProduct};
        for (Integer flag : flags) {
            // flag == 1 unboxes against the int literal, so it compares values, not Integer
            // objects, and the null test comes first so unboxing never meets null. Only exactly 1
            // counts: all null gives false, isNoStock = 1 gives true, and isGiftProduct = 2 alone
            // gives false.
            if (flag != null && flag == 1) {
                return true;
            }
        }
        return false;
    }
}
