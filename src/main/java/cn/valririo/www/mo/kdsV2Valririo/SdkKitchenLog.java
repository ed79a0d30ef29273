/*
 * Records one kitchen message together with a generated uid and a creation timestamp, plus a
 * response text and an integer handling result that are filled in later through setters. The
 * no-argument constructor leaves every field at its default.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;

import java.io.Serializable;

public class SdkKitchenLog implements Serializable {

    private long uid;
    private String dateTime;
    private String msg;
    private String response;
    private int handleResult;

    /**
     * Only msg comes from the caller: uid comes from NumberUtil2.generateUid and dateTime from
     * DateUtil.getDateTimeStr at construction, while response stays null and handleResult stays 0.
     */
    public SdkKitchenLog(String msg) {
        uid = NumberUtil2.generateUid();
        dateTime = DateUtil.getDateTimeStr();
        this.msg = msg;
    }

    public SdkKitchenLog() {
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getHandleResult() {
        return handleResult;
    }

    public String getMsg() {
        return msg;
    }

    public String getResponse() {
        return response;
    }

    public long getUid() {
        return uid;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setHandleResult(int handleResult) {
        this.handleResult = handleResult;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
