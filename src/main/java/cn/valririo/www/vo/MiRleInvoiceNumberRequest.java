package cn.valririo.www.vo;

import java.io.Serializable;

public class MiRleInvoiceNumberRequest implements Serializable {
}
