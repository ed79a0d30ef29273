/*
 * Describes one restaurant area: its name, uid, seating fee name and the tables in it, plus a flag
 * for printing on table swaps. The table list is stored and returned as the same reference, so
 * changes a caller makes to that list show up here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkRestaurantArea implements Serializable {
    private String name;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private long uid;
    /**
     * No setter exists for it here, so plain Java callers can only read it.
     */
    private String seatingFeeName;
    /** 0: a table swap in this area prints no slip; null or 1: it prints. */
    private Integer swapTableEnablePrinter;

    public SdkRestaurantArea() {
    }

    public SdkRestaurantArea(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public long getUid() {
        return uid;
    }

    public String getSeatingFeeName() {
        return seatingFeeName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Integer getSwapTableEnablePrinter() {
        return swapTableEnablePrinter;
    }

    public void setSwapTableEnablePrinter(Integer swapTableEnablePrinter) {
        this.swapTableEnablePrinter = swapTableEnablePrinter;
    }
}
