package app.scale;

import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.vo.SdkProduct;

/**
 * Binds a weighed product's quantity field to the scale: each reading is converted to the chosen
 * unit and written into the field (through the keyboard when there is one, so the next key starts
 * afresh). Listens from bind until release.
 */
public class WeighingHelper {

    private TextView qtyView;
    private SdkProduct product;
    private String unitName;
    private AppendNumberKeyboard keyboard;
    private boolean registered;

    public void bind(TextView qtyView, SdkProduct product) {
        this.qtyView = qtyView;
        this.product = product;
        if (!registered) {
            BusProvider.getInstance().register(this);
            registered = true;
        }
    }

    /** Stops listening to the scale; the field is let go. */
    public void release() {
        if (registered) {
            BusProvider.getInstance().unregister(this);
            registered = false;
        }
        qtyView = null;
        keyboard = null;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setKeyboard(AppendNumberKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Subscribe
    public void onScaleEvent(ScaleEvent event) {
        if (qtyView == null || product == null || event.getWeight() == null) {
            return;
        }
        String name = unitName != null ? unitName : product.getBaseUnitName();
        String text = NumberUtil2.formatQty(ScaleUtil.convertQtyForUnit(name, event.getWeight()));
        if (keyboard != null) {
            keyboard.setInputText(text);
        } else {
            qtyView.setText(text);
        }
    }
}
