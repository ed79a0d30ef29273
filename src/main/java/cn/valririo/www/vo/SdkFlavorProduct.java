/*
 * Carries a user id, a product attribute uid, a product uid, a product unit uid and a BigDecimal
 * quantity. It offers only setters, so values go in through them and come out only through
 * serialization, which the class supports by implementing Serializable.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

import java.io.Serializable;

public class SdkFlavorProduct implements Serializable {
    private int userId;
    private long productattributeUid;
    private long productUid;
    private long productUnitUid;
    /**
     * Null until setProductQuantity is called, unlike the long uids beside it, which default to 0.
     */
    private BigDecimal productQuantity;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setProductattributeUid(long productattributeUid) {
        this.productattributeUid = productattributeUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }
}
