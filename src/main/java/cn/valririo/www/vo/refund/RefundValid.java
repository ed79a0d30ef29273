/*
 * Serializable type with no fields or methods of its own.
 */
package cn.valririo.www.vo.refund;

import java.io.Serializable;

public class RefundValid implements Serializable {
}
