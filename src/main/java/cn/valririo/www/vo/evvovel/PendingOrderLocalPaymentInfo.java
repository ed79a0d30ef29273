package cn.valririo.www.vo.evvovel;

import java.io.Serializable;

public class PendingOrderLocalPaymentInfo implements Serializable {
}
