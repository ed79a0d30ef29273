/*
 * Empty serializable class with no fields or methods.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class AiFreshMapping implements Serializable {
}
