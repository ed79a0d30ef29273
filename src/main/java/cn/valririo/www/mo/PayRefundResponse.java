/*
 * Declares no fields or methods of its own.
 */
package cn.valririo.www.mo;

public class PayRefundResponse {


}
