package cn.valririo.www.vo;

import java.io.Serializable;

public class TaiwanReplyResult implements Serializable {
    /** One answer of the e-invoice gateway, with the message it gives. */
    public static class Reply implements Serializable {
        public String message;
    }
}
