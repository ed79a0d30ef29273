package interceptor;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import intercept.ItemDelInterceptor;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Stepping a hung order's line down by one is confirmed first, as removing it is. */
public class SubtractInterceptor {

    public static boolean intercept(BaseActivity activity, int position, Product product, Function1<Integer, Unit> retry) {
        return ItemDelInterceptor.intercept(activity, position, product, retry);
    }
}
