/*
 * Groups a service project's title, remark and next consumption time with its list of service
 * items, all read-only here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class ServiceProject implements Serializable {
    private String nextconsumptiontime;
    private String remark;
    private String title;
    /**
     * May be null. The getter returns this same list, not a copy.
     */
    private List<ServiceProjectItem> items;

    public String getNextconsumptiontime() {
        return nextconsumptiontime;
    }

    public String getRemark() {
        return remark;
    }

    public String getTitle() {
        return title;
    }

    public List<ServiceProjectItem> getItems() {
        return items;
    }
}
