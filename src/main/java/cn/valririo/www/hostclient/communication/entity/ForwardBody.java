package cn.valririo.www.hostclient.communication.entity;

/**
 * The body of a forwarded notice: its NoticeType value and the id it is about.
 */
public class ForwardBody {
    private final int noticeType;
    private final long data;

    public ForwardBody(int noticeType, long data) {
        this.noticeType = noticeType;
        this.data = data;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public long getData() {
        return data;
    }
}
