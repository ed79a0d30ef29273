/*
 * Holds the state of one restaurant table as shown on a table screen: area, name and number,
 * counts and amounts, status, combine and split details, seating fee and payment info. Setting the
 * order time also refreshes the elapsed-minutes value, and tables sort by area and then by number.
 * Two copy routes exist: clone shares every field reference, while deepCopy hands the whole object
 * to CopyUtils.serialCopy.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.util.CopyUtils;

/**
 * The Comparable order looks only at area uid and number, so two distinct tables in one area with
 * equal numbers compare as 0.
 */
public class SdkRestaurantTable implements Serializable, Cloneable, Comparable<SdkRestaurantTable> {
    private long uid;
    private String restaurantAreaName;
    private long restaurantAreaUid;
    private String name;
    /** The part of a split table (shown as name-splitName). */
    private String splitName;
    private int showState;
    private int cnt;
    /**
     * May be null; nothing here gives it a default.
     */
    private BigDecimal amount;
    private String showName;
    private String areaSeatingFeeName;
    private String number;
    private int serviceState;
    private String datetime;
    private int enable;
    private String createdDatetime;
    private String updatedDatetime;
    /**
     * Has no setter; only setDatetime writes it, so it reflects the last datetime given.
     */
    private int passTime;
    private TableStatus tableStatus;
    private String tableStatusChecker;
    private String tableFullName;
    private String combineMsg;
    private boolean isHost;
    private long sameId;
    private BigDecimal seatingFee;
    private Integer payFlag;
    private String paymentInfo;

    public long getUid() {
        return uid;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public long getRestaurantAreaUid() {
        return restaurantAreaUid;
    }

    public String getName() {
        return name;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getAreaSeatingFeeName() {
        return areaSeatingFeeName;
    }

    public String getNumber() {
        return number;
    }

    public int getServiceState() {
        return serviceState;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public String getDatetime() {
        return datetime;
    }

    /** The time the table's order was placed; passTime becomes the minutes since then (0 when none). */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
        // DateUtil is called only for a non-empty string, so null never reaches it; the result is
        // narrowed with an int cast, so values beyond int range do not survive intact.
        this.passTime = datetime == null || datetime.isEmpty() ? 0 : (int) cn.valririo.www.util.DateUtil.elapsedMinutes(datetime);
    }

    public int getEnable() {
        return enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public int getPassTime() {
        return passTime;
    }

    public TableStatus getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(TableStatus tableStatus) {
        this.tableStatus = tableStatus;
    }

    public String getTableStatusChecker() {
        return tableStatusChecker;
    }

    /** The full name where known, else the table's name. */
    public String getTableFullName() {
        // For example, with name "A3" and tableFullName "" this returns "A3"; with tableFullName
        // "Hall A3" it returns that instead.
        return tableFullName == null || tableFullName.isEmpty() ? name : tableFullName;
    }

    public void setCombineMsg(String combineMsg) {
        this.combineMsg = combineMsg;
    }

    public void setIsHost(boolean isHost) {
        this.isHost = isHost;
    }

    /** Of combined tables, the first one (the others' combineMsg names it). */
    public boolean isHost() {
        return isHost;
    }

    public String getCombineMsg() {
        return combineMsg;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public BigDecimal getSeatingFee() {
        return seatingFee;
    }

    public void setSeatingFee(BigDecimal seatingFee) {
        this.seatingFee = seatingFee;
    }

    public SdkRestaurantTable deepCopy() {
        // Unlike clone, this does not go through Cloneable and throws no checked exception; all of
        // the copy work is in CopyUtils.serialCopy.
        return CopyUtils.serialCopy(this);
    }

    public void setAreaSeatingFeeName(String areaSeatingFeeName) {
        this.areaSeatingFeeName = areaSeatingFeeName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPayFlag(Integer payFlag) {
        this.payFlag = payFlag;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public void setRestaurantAreaUid(long restaurantAreaUid) {
        this.restaurantAreaUid = restaurantAreaUid;
    }

    /** A shallow copy, so the pay screen can edit it without touching the sale's own. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone succeeds here because the class implements Cloneable; the BigDecimal
        // amounts, strings and the TableStatus object stay shared with the original.
        return super.clone();
    }

    /** Tables of one area together (by area uid), then by table number. */
    @Override
    public int compareTo(SdkRestaurantTable other) {
        // other must not be null, since its fields are read directly. Area uids go through
        // Long.compare, which avoids the overflow that subtracting two longs could cause.
        if (restaurantAreaUid != other.restaurantAreaUid) {
            return Long.compare(restaurantAreaUid, other.restaurantAreaUid);
        }
        // A null number on either side counts as the empty string, so it sorts before any
        // non-empty number. The comparison uses String order, not numeric order: "10" sorts before
        // "9" because '1' comes before '9'.
        String mine = number == null ? "" : number;
        return mine.compareTo(other.number == null ? "" : other.number);
    }

    public String getSplitName() {
        return splitName;
    }
}
