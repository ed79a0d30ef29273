/*
 * Result with two public String fields, REPLY and MESSAGE, and no methods.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class MiRleInvoiceNumberResult implements Serializable {
    public String REPLY;
    public String MESSAGE;
}
