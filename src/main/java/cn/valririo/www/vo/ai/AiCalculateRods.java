/*
 * Serializable record of two last-modified times kept as strings, one for rknn and one for code,
 * plus an int user id, each with a getter and setter.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class AiCalculateRods implements Serializable {
    private String rknnLastModifiedTime;
    private String codeLastModifiedTime;
    /**
     * userId is a primitive int and reads 0 until set.
     */
    private int userId;

    public String getRknnLastModifiedTime() {
        return rknnLastModifiedTime;
    }

    public void setRknnLastModifiedTime(String rknnLastModifiedTime) {
        this.rknnLastModifiedTime = rknnLastModifiedTime;
    }

    public String getCodeLastModifiedTime() {
        return codeLastModifiedTime;
    }

    public void setCodeLastModifiedTime(String codeLastModifiedTime) {
        this.codeLastModifiedTime = codeLastModifiedTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
