/*
 * Holds two preparation times as strings, both read-only here: the average self-pickup preparation
 * time and the general preparation time.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkWaimaiTimes implements Serializable {
    private String selfTakeAvgPrepareDate;
    private String preparationDate;

    public String getSelfTakeAvgPrepareDate() {
        return selfTakeAvgPrepareDate;
    }

    public String getPreparationDate() {
        return preparationDate;
    }
}
