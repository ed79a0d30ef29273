/*
 * Requires implementers to expose their data as a JSONObject.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import org.json.JSONObject;

/**
 * @Title: DomainBean
 * @Description: 对应电子秤中的实体对象类，plu/acc
 */
public interface DomainBean {
    public JSONObject getJSONObject();
}
