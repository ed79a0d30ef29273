package cn.valririo.www.vo.refund;

import java.io.Serializable;

public class PatryRefundValid implements Serializable {
}
