package cn.valririo.www.vo;

import java.io.Serializable;

public class ProductorderAllocationTaskItem implements Serializable {
}
