/*
 * Serializable holder that is only written to here, carrying an allocation task's uid, status and
 * remarks; the uid is a boxed Long, so it stays null until set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ProductorderAllocationTask implements Serializable {
    private Long uid;
    private short status;
    private String remarks;

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
