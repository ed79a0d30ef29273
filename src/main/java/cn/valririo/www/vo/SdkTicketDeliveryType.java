/*
 * A long id and name pair, set by the constructor and only read afterwards; the class has no
 * setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketDeliveryType implements Serializable {
    private String name;
    private long id;

    public SdkTicketDeliveryType(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }
}
