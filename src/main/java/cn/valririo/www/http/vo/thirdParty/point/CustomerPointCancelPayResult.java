/*
 * Result type of cancelling a customer point payment; it declares no fields.
 */
package cn.valririo.www.http.vo.thirdParty.point;

public class CustomerPointCancelPayResult {


}
