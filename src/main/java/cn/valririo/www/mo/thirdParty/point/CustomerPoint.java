/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package cn.valririo.www.mo.thirdParty.point;

public class CustomerPoint {


}
