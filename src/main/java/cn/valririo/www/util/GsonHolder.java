package cn.valririo.www.util;

import com.google.gson.Gson;

/** The app's shared Gson. */
public class GsonHolder {

    public static Gson getGson() {
        return JsonUtil.getGson();
    }
}
