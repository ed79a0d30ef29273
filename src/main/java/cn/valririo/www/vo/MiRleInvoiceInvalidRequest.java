package cn.valririo.www.vo;

import java.io.Serializable;

public class MiRleInvoiceInvalidRequest implements Serializable {
}
