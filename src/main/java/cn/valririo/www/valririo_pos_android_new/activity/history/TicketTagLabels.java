/*
 * Fills a PredicateLayout with one chip per attribute of a sold item, clearing it first so a
 * reused row never keeps the chips of its previous item. An item without attributes hides the
 * layout instead.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketItem;

/** The attribute chips of a sold item ("Large(2.00)"), as the sale list shows them. */
public class TicketTagLabels {

    public static void bindTags(PredicateLayout tagPl, Context context, SdkTicketItem item) {
        tagPl.removeAllViews();
        List<SdkProductAttribute> attributes = item.getSdkProductAttributes();
        if (CollectionUtil.isEmpty(attributes)) {
            tagPl.setVisibility(View.GONE);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (SdkProductAttribute attr : attributes) {
            // Inflated without a parent, so the chip takes the layout's default params when added.
            TextView tv = (TextView) inflater.inflate(R.layout.adapter_main_sale_list_tag_ll, null);
            // The attribute value is parsed to a number and then formatted, so the chip shows the
            // number's form rather than the raw string.
            tv.setText(attr.getAttributeName() + "(" + NumberUtil2.formatNumber(NumberUtil2.toBigDecimal(attr.getAttributeValue())) + ")");
            tagPl.addView(tv);
        }
        // Shown again because an earlier item may have hidden this layout.
        tagPl.setVisibility(View.VISIBLE);
    }
}
