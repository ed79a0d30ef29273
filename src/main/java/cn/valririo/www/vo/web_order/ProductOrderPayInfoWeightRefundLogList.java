/*
 * Declares no fields or methods, so an instance holds no data of its own.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderPayInfoWeightRefundLogList implements Serializable {
}
