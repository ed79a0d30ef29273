package cn.valririo.www.otto;

/** Result of a request shown by a loading dialog: tag names the request, status 1 success / 2 failure, msg the text; callBackCode and actionCode tell the screen what to do next. */
public class LoadingEvent {

    private String tag;
    private int status;
    private String msg;
    private int callBackCode;
    private int actionCode;
    private int type;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCallBackCode() {
        return callBackCode;
    }

    public void setCallBackCode(int callBackCode) {
        this.callBackCode = callBackCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
