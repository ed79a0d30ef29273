/*
 * Serializable settings record for one printer: string rules for order types, client print types
 * and port types, plus name, restaurant area, paper size, sort position, two int ids and create
 * and update timestamps. Every field has a plain getter and setter with no checks or derived
 * values, so the record holds exactly what its loader or caller stores.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkClientPrinter implements Serializable {
    /**
     * The rule is kept as an opaque string; nothing in this class parses it.
     */
    private String printOrderTypeRule;
    private String clientPrintTypeRule;
    /**
     * uid and id are separate fields: uid is a long, while id and userId are ints.
     */
    private long uid;
    private int id;
    private int userId;
    private String name;
    private String restaurantArea;
    private int printSize;
    /**
     * Sort position among printers; an int, so 0 when unset.
     */
    private int printSort;
    private String portTypeRule;
    /**
     * Timestamps are kept as strings rather than parsed dates, so their format is whatever was
     * stored.
     */
    private String createDatetime;
    private String sysUpdateDatetime;

    public String getPrintOrderTypeRule() {
        return printOrderTypeRule;
    }

    public void setPrintOrderTypeRule(String printOrderTypeRule) {
        this.printOrderTypeRule = printOrderTypeRule;
    }

    public String getClientPrintTypeRule() {
        return clientPrintTypeRule;
    }

    public void setClientPrintTypeRule(String clientPrintTypeRule) {
        this.clientPrintTypeRule = clientPrintTypeRule;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRestaurantArea(String restaurantArea) {
        this.restaurantArea = restaurantArea;
    }

    public void setPrintSize(int printSize) {
        this.printSize = printSize;
    }

    public void setPrintSort(int printSort) {
        this.printSort = printSort;
    }

    public void setPortTypeRule(String portTypeRule) {
        this.portTypeRule = portTypeRule;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setSysUpdateDatetime(String sysUpdateDatetime) {
        this.sysUpdateDatetime = sysUpdateDatetime;
    }

    public String getRestaurantArea() {
        return restaurantArea;
    }

    public int getPrintSort() {
        return printSort;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getPrintSize() {
        return printSize;
    }

    public String getPortTypeRule() {
        return portTypeRule;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public String getSysUpdateDatetime() {
        return sysUpdateDatetime;
    }
}
