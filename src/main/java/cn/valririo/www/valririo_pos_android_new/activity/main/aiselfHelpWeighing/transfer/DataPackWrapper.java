/*
 * Carries one parsed frame from DataPackUtils.parse to setOut and on to callers: the input buffer
 * and header, the decoded beans, a success flag and the reply bytes set later. The failure
 * constructor leaves buffer and header null. The command checks read the control type from the
 * header, so they need a wrapper built with one. getList turns the beans into JSON objects.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import cn.valririo.www.util.JsonUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Title: DataPackWrapper
 * @Description: 对数据还原类
 */
public class DataPackWrapper {
    private final ByteBuffer inBuffer;
    private final CommandHeader inHeader;

    private byte[] outBytes;
    private CommandHeader outHeader;

    private List<DataBean> beanList = new ArrayList<>();
    private boolean isResultOk = true;

    public DataPackWrapper(ByteBuffer in, CommandHeader header) {
        this.inBuffer = in;
        this.inHeader = header;
    }

    /**
     * Leaves inHeader null, so the control-type checks must not be called on the result.
     */
    public DataPackWrapper(boolean isResultOk) {
        this.isResultOk = isResultOk;
        this.inBuffer = null;
        this.inHeader = null;
    }

    public DataPackWrapper addBean(DataBean bean) {
        beanList.add(bean);
        return this;
    }

    // 是否读命令（非写入、删除、全部删除）
    public boolean isRead() {
        // Anything but the three listed types counts as a read, including a null control type;
        // setOut echoes an RL00 frame only in this case.
        ControlTypeEnum controlType = inHeader.getControlType();
        return ControlTypeEnum.WRITE != controlType
                && ControlTypeEnum.DELETE != controlType
                && ControlTypeEnum.DELETE_ALL != controlType;
    }

    public List<DataBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(List<DataBean> beanList) {
        this.beanList = beanList;
    }

    public ByteBuffer getInBuffer() {
        return inBuffer;
    }

    public CommandHeader getInHeader() {
        return inHeader;
    }

    public byte[] getOutBytes() {
        return outBytes;
    }

    public void setOutBytes(byte[] outBytes) {
        this.outBytes = outBytes;
    }

    public CommandHeader getOutHeader() {
        return outHeader;
    }

    public void setOutHeader(CommandHeader outHeader) {
        this.outHeader = outHeader;
    }

    public boolean isDelete() {
        return ControlTypeEnum.DELETE == inHeader.getControlType();
    }

    public boolean isDeleteAll() {
        return ControlTypeEnum.DELETE_ALL == inHeader.getControlType();
    }

    public boolean isResultOk() {
        return isResultOk;
    }

    public void setResultOk(boolean resultOk) {
        isResultOk = resultOk;
    }

    public boolean isWrite() {
        return ControlTypeEnum.WRITE == inHeader.getControlType();
    }

    /**
     * Beans whose getJSONObject returns null, as Plu does after an exception, are left out; an
     * empty bean list gives a new empty list.
     */
    public List<JSONObject> getList() {
        if (beanList.size() <= 0) {
            return new ArrayList<>();
        }

        List<JSONObject> list = new ArrayList<>();
        for (DataBean dataBean : beanList) {
            JSONObject jsonObject = dataBean.getJSONObject();
            if (jsonObject != null) {
                list.add(jsonObject);
            }
        }

        return list;
    }

    @Override
    public String toString() {
        // Serializes every field with the shared Gson, the buffer and header included.
        return JsonUtil.getGson().toJson(this);
    }
}
