/*
 * Holds the fields of one command header as CommandHeaderConverter reads them, plus three enums it
 * derives from them: the control type, the scale type and the data type. For a compressed header
 * only start, totalLength, pageNum and the compression flag are set, and every later field keeps
 * its default. getJSONObject returns an empty object.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import org.json.JSONObject;

public class CommandHeader implements DomainBean {

    private byte start;

    /**
     * 数据长度
     */
    private short totalLength;

    /**
     * Read right after totalLength, so it is still set for compressed headers.
     */
    private short pageNum;

    private byte cmdrsp;

    /**
     * Compared with 0xCF, 0xD1 and 0xF3 when telling BPro from RL00, and also used to derive
     * dataType.
     */
    private short command;

    /**
     * 控制信息（低 4 位为控制类型）
     */
    private short control;

    /**
     * 部门编号
     */
    private short departno;

    private byte deviceno;

    /**
     * The first field read after the five leading bytes, so it stays 0 whenever the header is
     * compressed.
     */
    private short pageLength;

    /**
     * 是否压缩标识
     */
    private boolean isCompressed;

    /**
     * Taken from the low four bits of control; null when no ControlTypeEnum value matches.
     */
    private ControlTypeEnum controlType;

    /**
     * Taken from bits 4 to 11 of control; null when those bits fall in none of the recognized
     * ranges.
     */
    private ScaleTypeEnum scaleType;

    private DataTypeEnum dataType;


    public byte getStart() {
        return start;
    }

    public void setStart(byte start) {
        this.start = start;
    }

    public short getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(short totalLength) {
        this.totalLength = totalLength;
    }

    public short getPageNum() {
        return pageNum;
    }

    public void setPageNum(short pageNum) {
        this.pageNum = pageNum;
    }


    public byte getCmdrsp() {
        return cmdrsp;
    }

    public void setCmdrsp(byte cmdrsp) {
        this.cmdrsp = cmdrsp;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public short getControl() {
        return control;
    }

    public void setControl(short control) {
        this.control = control;
    }

    public short getDepartno() {
        return departno;
    }

    public void setDepartno(short departno) {
        this.departno = departno;
    }

    public byte getDeviceno() {
        return deviceno;
    }

    public void setDeviceno(byte deviceno) {
        this.deviceno = deviceno;
    }

    public short getPageLength() {
        return pageLength;
    }

    public void setPageLength(short pageLength) {
        this.pageLength = pageLength;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    public void setCompressed(boolean compressed) {
        isCompressed = compressed;
    }

    public ControlTypeEnum getControlType() {
        return controlType;
    }

    public void setControlType(ControlTypeEnum controlType) {
        this.controlType = controlType;
    }

    public ScaleTypeEnum getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleTypeEnum scaleType) {
        this.scaleType = scaleType;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    @Override
    public JSONObject getJSONObject() {
        return new JSONObject();
    }


}
