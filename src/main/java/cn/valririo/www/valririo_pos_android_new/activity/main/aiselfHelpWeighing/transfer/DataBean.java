package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

/**
 * 数据实体类
 *
 */
public interface DataBean extends DomainBean {
}
