/*
 * Command codes of the BLS protocol, compared by BlsProtocolHandler against the code read from a
 * frame header. Only E_CM_DOWN_PLU, E_CM_PLU_DEL, E_CM_TRACEBACK_DOWN, E_CM_BARCODE_DOWN and
 * E_CM_PLU_LITE are handled there; frames with the other codes get no reply.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

final class BlsCmdClass {
    public static final int E_CM_TEST		= 688128;//// 测试
    public static final int E_CM_DOWN_PLU	= 692224;//// 下载一条商品
    public static final int E_CM_UP_PLU		= 692225;//// 上传商品
    public static final int E_CM_DEP_DOWN	= 692226;// / 下载部门标签
    public static final int E_CM_GROUP_DOWN	= 692228;// / 下载类组
    public static final int E_CM_BARCODE_DOWN	= 692230;// / 下载码制设置
    public static final int E_CM_ELEMENT_DOWN	= 692231;// / 下载配料设置
    public static final int E_CM_SPECIAL_DOWN	= 692232;// / 下载帮助码设置
    public static final int E_CM_TRACEBACK_DOWN    = 692233;// / 下载日志设置
    public static final int E_CM_PLU_DEL		= 692234;//// 删除单品
    public static final int E_CM_PLU_LITE		= 684032;//// 精简下载
}
