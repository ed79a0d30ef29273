package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkWaimaiTimes implements Serializable {
    private boolean selfTakeAvgPrepareDate;
    private String preparationDate;

    public boolean getSelfTakeAvgPrepareDate() {
        return selfTakeAvgPrepareDate;
    }

    public String getPreparationDate() {
        return preparationDate;
    }
}
