/*
 * Binds a list of Products to rows showing the name, a short price tag and a two-line quantity and
 * print status. Rows are recycled: a ViewHolder2 stored as the view's tag keeps the row views and
 * the product last bound, and it is rebound only when the row now shows a different Product
 * instance. The tag and status are worked out again on every getView call. Status comes from the
 * first product-label event in AppState.printEvents whose uid matches the product's SdkProduct
 * uid; when none matches, the row shows the product's own quantity with the waiting text.
 */
package app.flowsearch;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.checkout.SellingManager;

import cn.valririo.www.hardware.printer.oject.ProductLabelJobTemplate;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

import cn.valririo.www.app.AppState;

/**
 * Lists products, each with its quantity and label print status taken from
 * AppState.printEvents.
 */
public class SearchLabelAdapter extends BaseAdapter {

    /**
     * Kept only to look up the status strings in updatePrintStatus.
     */
    private Context context;
    private List<Product> products;
    private LayoutInflater inflater;

    public SearchLabelAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for rows and never reads a null
        // products.
        if (products != null) {
            return products.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product pp = products.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_search_label_print_product, parent, false);
        }

        ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
        if (holder2 == null) {
            holder2 = new ViewHolder2();
        }

        // Rebind when the recycled view showed another product
        if (holder2.product == null || holder2.product != pp) {
            // The test is by reference, so an equal but separate Product instance also triggers a
            // rebind and a new setTag.
            holder2.bindViews(convertView);
            holder2.bindProduct(position, pp);
            convertView.setTag(holder2);
        }

        // Run on every call rather than only on rebind, so print events added since the last
        // refresh show up when the list is notified.
        holder2.showTag();
        holder2.updatePrintStatus();
        // setMinimumHeight takes pixels, so 60 is in px and not dp.
        convertView.setMinimumHeight(60);

        return convertView;
    }

    private class ViewHolder2 {
        TextView pluNameTv;
        TextView remarkTv;
        TextView tagTv;
        TextView printNumTv;
        Product product;

        private void showTag() {
            String txt = SellingManager.formatPriceShort(product.getSdkProduct());
            // TextUtils.isEmpty is also true for null, so a missing short price hides the tag
            // view.
            if (!TextUtils.isEmpty(txt)) {
                tagTv.setText(txt);
                tagTv.setVisibility(View.VISIBLE);
            } else {
                tagTv.setVisibility(View.GONE);
            }

            remarkTv.setVisibility(View.GONE);
        }

        public void bindViews(View convertView) {
            pluNameTv = convertView.findViewById(R.id.plu_name_tv);
            remarkTv = convertView.findViewById(R.id.remark_tv);
            tagTv = convertView.findViewById(R.id.tag_tv);
            printNumTv = convertView.findViewById(R.id.print_num_tv);
        }

        public void bindProduct(int position, Product ppp) {
            product = ppp;
            SdkProduct sdkProduct = product.getSdkProduct();
            pluNameTv.setText(sdkProduct.getName());
        }

        void updatePrintStatus() {
            // Kept as the text when no matching event is found or when the event's status is not
            // one of those handled below.
            String str = context.getString(R.string.job_print_wait);

            boolean findStatus = false;

            for (int i = 0; i < AppState.printEvents.size(); i++) {
                PrintEvent printEvent = AppState.printEvents.get(i);
                // Only label jobs built from ProductLabelJobTemplate count; events of other job
                // classes are skipped.
                if (printEvent.getClazz() != ProductLabelJobTemplate.class) {
                    continue;
                }

                // The loop stops at the first event matching this uid, so later events for the
                // same product are not shown.
                if (printEvent.getUid() == product.getSdkProduct().getUid()) {
                    switch (printEvent.getStatus()) {
                        case 0: //等待打印
                            str = context.getString(R.string.job_print_wait);
                            printNumTv.setTextColor(Color.parseColor("#000000"));

                            break;
                        case 1: //开始打印
                            str = context.getString(R.string.job_print_start);
                            printNumTv.setTextColor(Color.parseColor("#0099cc"));

                            break;
                        case 2: //打印中
                            str = context.getString(R.string.job_print_ing);
                            printNumTv.setTextColor(Color.parseColor("#0099cc"));
                            break;
                        // Finished jobs get their own text and color; a status outside 0 to 4
                        // keeps the waiting text and leaves the text color unchanged.
                        case 3:
                            str = context.getString(R.string.job_print_finish);
                            printNumTv.setTextColor(Color.parseColor("#cccccc"));
                            break;
                        case 4: //打印错误
                            str = context.getString(R.string.job_print_error);
                            printNumTv.setTextColor(Color.parseColor("#fb3c43"));
                            break;
                    }

                    // The event's quantity is shown, not the product's; for example, an event with
                    // qty 2 in status 2 shows "2" above the printing text.
                    printNumTv.setText(printEvent.getQty() + "\n" + str);
                    findStatus = true;
                    break;
                }
            }

            if (!findStatus) {
                // With no matching event, the product's own quantity is shown with the waiting
                // text.
                printNumTv.setText(product.getQty() + "\n" + str);
                printNumTv.setTextColor(Color.parseColor("#000000"));
            }
        }
    }
}
