package cn.valririo.www.hostclient.communication.entity;

/**
 * Notices clients forward to each other through the host.
 */
public enum NoticeType {
    QueryTicktUid(1);

    private final int value;

    NoticeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
