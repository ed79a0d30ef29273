/*
 * Holds point-exchange settings as nullable fields with plain accessors; no logic lives here. The
 * Integer fields have no default, so callers must check them for null.
 */
package cn.leapad.valririo.checkout.domain;

import java.math.BigDecimal;

public class CustomerPointRule {
    private Integer enablePointExchange;
    private Integer pointExchangeType;
    private BigDecimal pointExchangeAmount;
    /**
     * The class never assigns this field, so a new instance returns null from its getter.
     */
    private BigDecimal pointExchangeOneProduct;

    public Integer getEnablePointExchange() {
        return enablePointExchange;
    }

    public void setEnablePointExchange(Integer enablePointExchange) {
        this.enablePointExchange = enablePointExchange;
    }

    public Integer getPointExchangeType() {
        return pointExchangeType;
    }

    public void setPointExchangeType(Integer pointExchangeType) {
        this.pointExchangeType = pointExchangeType;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public BigDecimal getPointExchangeOneProduct() {
        return pointExchangeOneProduct;
    }
}
