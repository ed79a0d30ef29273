package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverGoodsType implements Serializable {
    private String cargoTypes;

    public String getCargoTypes() {
        return cargoTypes;
    }
}
