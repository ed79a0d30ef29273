/*
 * Both accessors simply return JsonUtil.getGson(), so either name yields the app's Gson.
 */
package json;

import com.google.gson.Gson;

import cn.valririo.www.util.JsonUtil;

/** The app's shared Gson. */
public class GsonProvider {

    public static Gson get() {
        return JsonUtil.getGson();
    }

    public static Gson getInstance() {
        return JsonUtil.getGson();
    }
}
