package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverGoodsType implements Serializable {
    private String cargoTypes;
    private int typeId;

    public int getTypeId() {
        return typeId;
    }

    public String getCargoTypes() {
        return cargoTypes;
    }
}
