package cn.valririo.www.otto;

import java.math.BigDecimal;

/** A weight read from the scale. */
public class ScaleEvent {

    private BigDecimal weight;

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }
}
