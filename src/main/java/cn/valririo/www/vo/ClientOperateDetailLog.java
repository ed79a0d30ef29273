/*
 * Holds one line of a client operation log: the product and its unit, the quantity, color, size,
 * flavor name and flavor amount, the total amount, the guide's name, the customer, its own uid and
 * the uid of the log it belongs to. Only setters are declared, so nothing in this class reads the
 * values back.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

import java.io.Serializable;

public class ClientOperateDetailLog implements Serializable {
    private String flavorName;
    private String guiderName;
    /**
     * Links this detail line to its parent log entry by uid.
     */
    private long clientOperateLogUid;
    private long customerUid;
    private String color;
    /**
     * The flavor amount and the total amount are set separately; nothing here adds one into the
     * other.
     */
    private BigDecimal flavorAmount;
    private long productUid;
    private BigDecimal quantity;
    private String size;
    private BigDecimal totalAmount;
    private long uid;
    /**
     * The unit uid is boxed and can be null, unlike the primitive product and customer uids, which
     * default to 0.
     */
    private Long unitUid;

    public void setFlavorName(String flavorName) {
        this.flavorName = flavorName;
    }

    public void setGuiderName(String guiderName) {
        this.guiderName = guiderName;
    }

    public void setClientOperateLogUid(long clientOperateLogUid) {
        this.clientOperateLogUid = clientOperateLogUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFlavorAmount(BigDecimal flavorAmount) {
        this.flavorAmount = flavorAmount;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUnitUid(Long unitUid) {
        this.unitUid = unitUid;
    }
}
