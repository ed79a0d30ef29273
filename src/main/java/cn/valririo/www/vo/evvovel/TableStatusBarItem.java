/*
 * Serializable type with no fields or methods of its own.
 */
package cn.valririo.www.vo.evvovel;

import java.io.Serializable;

public class TableStatusBarItem implements Serializable {
}
