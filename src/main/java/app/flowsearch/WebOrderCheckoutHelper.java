package app.flowsearch;

import app.belrero.HangOrderHelper;
import app.checkout.SellingManager;
import cn.valririo.www.app.AppState;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Checks a web order that is not paid online out at the till: its lines become the sale and the pay page opens. */
public class WebOrderCheckoutHelper {

    private final BaseActivity activity;

    public WebOrderCheckoutHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void checkout(ProductOrderAndItems order) {
        SellingManager manager = AppState.sellingManager;
        manager.state.products.clear();
        manager.state.products.addAll(HangOrderHelper.getProducts(order));
        manager.state.markNo = HangOrderHelper.buildNumberName(order.getAllOrderSource(), order.getDaySeq());
        manager.state.webOrder = order;
        manager.basketChanged = true;
        manager.refreshSelling();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshSell(false);
            ((MainActivity) activity).openCheckoutPage();
        }
    }
}
