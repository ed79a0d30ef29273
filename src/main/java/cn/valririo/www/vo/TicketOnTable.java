/*
 * Serializable record of a ticket's place on a table: table, area, name, card number and number,
 * opening and finished times as text, a table count and the uid of the cashier who opened it. The
 * details list holds further TicketOnTable entries, so entries can nest to any depth.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class TicketOnTable implements Serializable {
    private Long tableUid;
    private Long tableAreaUid;
    /**
     * setDetails stores the given list itself, so later changes to that list show here.
     */
    private List<TicketOnTable> details;
    private String tableName;
    private String tableCardNo;
    private String finishedTime;
    private String openingTime;
    private Integer tableQuantity;
    /**
     * openTableCashierUid is primitive and reads 0 until set, while tableUid, tableAreaUid and
     * tableQuantity are boxed and may be null.
     */
    private long openTableCashierUid;
    private String tableNumber;

    public Long getTableUid() {
        return tableUid;
    }

    public Long getTableAreaUid() {
        return tableAreaUid;
    }

    public List<TicketOnTable> getDetails() {
        return details;
    }

    public void setDetails(List<TicketOnTable> details) {
        this.details = details;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableCardNo() {
        return tableCardNo;
    }

    public void setTableCardNo(String tableCardNo) {
        this.tableCardNo = tableCardNo;
    }

    public void setFinishedTime(String finishedTime) {
        this.finishedTime = finishedTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public void setTableQuantity(Integer tableQuantity) {
        this.tableQuantity = tableQuantity;
    }

    public void setOpenTableCashierUid(long openTableCashierUid) {
        this.openTableCashierUid = openTableCashierUid;
    }

    public void setTableAreaUid(Long tableAreaUid) {
        this.tableAreaUid = tableAreaUid;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public void setTableUid(Long tableUid) {
        this.tableUid = tableUid;
    }
}
