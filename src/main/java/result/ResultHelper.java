package result;

import cn.valririo.www.app.AppState;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;

/** A calculation that gave no list: the sale screen shows no result lines. */
public class ResultHelper {

    public static void onEmptyResult(MainSellFragment fragment) {
        AppState.sellingManager.state.resultPlus.clear();
        AppState.sellingManager.state.lastResultPlus.clear();
    }
}
