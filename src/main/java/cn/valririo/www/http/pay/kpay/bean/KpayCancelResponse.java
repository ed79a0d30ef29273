/*
 * Response type of a KPay cancel; it declares no fields.
 */
package cn.valririo.www.http.pay.kpay.bean;

public class KpayCancelResponse {


}
