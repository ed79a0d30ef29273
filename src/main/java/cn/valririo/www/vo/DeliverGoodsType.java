package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class DeliverGoodsType implements Serializable {
    private List<CargoTypesBean> cargoTypes;
    private int typeId;

    public int getTypeId() {
        return typeId;
    }

    public List<CargoTypesBean> getCargoTypes() {
        return cargoTypes;
    }

    /** One cargo type a logistics platform offers; its id is sent with the delivery. */
    public static class CargoTypesBean implements Serializable {
        private int typeId;
        private String typeName;

        public int getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
