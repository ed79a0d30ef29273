package app.checkout;

import android.os.AsyncTask;

import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One delayed discount recalculation of the cart (SellingManager.delayRecalculate). The pricing
 * runs in the background; the lines are written back and the screens told only while this run is
 * still the current session (targetVersion), so a superseded run changes nothing.
 */
public class DiscountRecalcTask extends AsyncTask<Void, Void, List<Product>> {
    private final SellingManager manager;
    private final boolean moveCheckout;
    private final long targetVersion;

    public DiscountRecalcTask(SellingManager manager, boolean moveCheckout, long targetVersion) {
        this.manager = manager;
        this.moveCheckout = moveCheckout;
        this.targetVersion = targetVersion;
    }

    @Override
    protected List<Product> doInBackground(Void... voids) {
        manager.recalculateDiscount(true);
        return manager.getReorderedProducts();
    }

    @Override
    protected void onPostExecute(List<Product> products) {
        try {
            if (isCancelled() || !manager.isSessionCurrent(targetVersion)) {
                return;
            }
            if (products != null) {
                manager.logMutation("DiscountRecalcTask beforeReplace");
                manager.state.products.clear();
                manager.state.products.addAll(products);
                manager.state.resultProducts.clear();
                manager.state.resultProducts.addAll(products);
            }
            // A quiet refresh (moveCheckout false) updates the cart without telling the screens.
            if (moveCheckout) {
                BusProvider.getInstance().post(new CaculateEvent(new ArrayList<>(manager.state.products)));
                SellingManager.notifyClientDisplay();
            }
        } finally {
            manager.runPendingCallbacks(targetVersion);
        }
    }
}
