/*
 * Holds the extended display settings that the Accx converters read; getJSONObject returns an
 * empty object, so none of these fields is serialized.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import org.json.JSONObject;

public class BaseConfig implements DataBean {

    /**
     * 打印店名
     */
    public int printShopName = 0;

    /**
     * groupNo and nameTextSize2 are set by neither Accx converter, so they stay 0 there.
     */
    public int groupNo;
    public int depNoX;
    public int accNoX;
    public int nameTextAlign;
    public int nameTextSize1;
    public int nameTextSize2;
    public int etTextSize;
    public int adNo;
    public int packingDate;
    public int recommDate;
    public int baozhiqi;





    @Override
    public JSONObject getJSONObject() {
        return new JSONObject();
    }

}
