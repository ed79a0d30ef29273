package cn.valririo.www.util;

import com.google.gson.Gson;

/** The app's shared Gson. */
public class GsonUtil {

    public static Gson getInstance() {
        return JsonUtil.getGson();
    }
}
