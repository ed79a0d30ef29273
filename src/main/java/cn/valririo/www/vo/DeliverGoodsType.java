package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverGoodsType implements Serializable {
    private boolean cargoTypes;

    public boolean getCargoTypes() {
        return cargoTypes;
    }
}
