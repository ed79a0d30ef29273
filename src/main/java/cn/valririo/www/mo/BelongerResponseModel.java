/*
 * An empty class: no fields and no methods, so it holds no data.
 */
package cn.valririo.www.mo;

public class BelongerResponseModel {


}
