package cn.valririo.www.vo.face;

import java.io.Serializable;

public class PageQueryCustomerFaceInfo implements Serializable {
}
