/*
 * Feeds an expandable list in which each group is a ticket and its children are that ticket's
 * items, looked up in ticketItems by the ticket's uid. Group headers show a label, the ticket
 * time, the guider and the cashier. Child rows turn each item into a Product through
 * SellingManager.fromTicketItem and show its name, quantity, price, subtotal, remarks with tag
 * prices, and guiders. Every ticket in tickets needs an entry in ticketItems, because
 * getChildrenCount and getChildView call size and get on the list they look up.
 */
package app.hang;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.checkout.SellingManager;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import app.belrero.HangOrderHelper;
import logging.AppLog;
import resource.ResourceHelper;

public class TicketItemAdapter extends BaseExpandableListAdapter {

    private List<Ticket> tickets;
    /**
     * The map is keyed by SdkTicket uid. The constructor calls size on it, so it must not be null.
     */
    private HashMap<Long, List<SdkTicketItem>> ticketItems;

    /**
     * Converted from 6 dp once when the class loads. It is used as the bottom padding of child
     * rows that show a remark.
     */
    public static final int itemPaddingBottom = ResourceHelper.dpToPx(6);

    public TicketItemAdapter(List<Ticket> tickets, HashMap<Long, List<SdkTicketItem>> ticketItemMap) {
        this.tickets = tickets;
        this.ticketItems = ticketItemMap;
        AppLog.i("ticketItemMap.size = " + ticketItemMap.size());
        for (List<SdkTicketItem> items : ticketItemMap.values()) {
            AppLog.i("items = " + items.size());
        }
    }

    @Override
    public int getGroupCount() {
        AppLog.i("getGroupCount = " + tickets.size());
        return tickets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        SdkTicket sdkTicket = tickets.get(groupPosition).getSdkTicket();
        int size = ticketItems.get(sdkTicket.getUid()).size();
        AppLog.i("getChildrenCount.size = " + size);
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // getGroup and getChild both return null, so headers and children read tickets and
        // ticketItems directly by position.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int position, boolean isExpanded, View

            convertView, ViewGroup parent) {
        Context context = parent.getContext();

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_history_order_title, null);
        }

        TicketHeaderViewHolder headerViewHolder = (TicketHeaderViewHolder) convertView.getTag();
        if (headerViewHolder == null) {
            headerViewHolder = new TicketHeaderViewHolder(convertView);
        }

        // Rebinds on every call, since the ticket at a position can change. The tag is set here so a
        // recycled header keeps its holder.
        headerViewHolder.bind(position);
        convertView.setTag(headerViewHolder);

        convertView.setEnabled(false);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean
            isLastChild, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_history_product, null);
        }

        SdkTicket sdkTicket = tickets.get(groupPosition).getSdkTicket();
        List<SdkTicketItem> sdkTicketItemList = ticketItems.get(sdkTicket.getUid());
        // childPosition indexes the list stored under this group's ticket uid, so the order of
        // that list sets the order of the rows.
        SdkTicketItem sdkTicketItem = sdkTicketItemList.get(childPosition);
        // A new Product is built from the ticket item on every call.
        Product product = SellingManager.fromTicketItem(sdkTicketItem);

        ProductViewHolder productViewHolder = (ProductViewHolder) convertView.getTag();
        if (productViewHolder == null) {
            productViewHolder = new ProductViewHolder(convertView);
        }

        // Bound on every call: an equal product of another ticket may have another quantity or amount.
        productViewHolder.bind(product, groupPosition);
        convertView.setTag(productViewHolder);

        // This is read after bind has set the remark visibility, so the padding matches this
        // product: rows with a remark get itemPaddingBottom and the rest get none.
        if (productViewHolder.remarkTv.getVisibility() == View.VISIBLE) {
            convertView.setPadding(0, 0, 0, itemPaddingBottom);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, while group headers are disabled in getGroupView.
        return true;
    }

    class TicketHeaderViewHolder {
        TextView datetimeTv;
        TextView infoTv;

        int position = -1;

        TicketHeaderViewHolder(View view) {
            this.datetimeTv = view.findViewById(R.id.datetime_tv);
            this.infoTv = view.findViewById(R.id.info_tv);
        }

        void bind(int position) {
            Ticket ticket = tickets.get(position);
            SdkTicket sdkTicket = ticket.getSdkTicket();

            // The first group, position 0, is labelled history_list_add, and every later group is
            // labelled history_list_back.
            String firstLabel = ResourceHelper.getString(R.string.history_list_back);
            if (position == 0) {
                firstLabel = ResourceHelper.getString(R.string.history_list_add);
            }

            // Takes characters 5 to 15 of the datetime, so the string must be at least 16
            // characters long. With a yyyy-MM-dd HH:mm:ss value this keeps MM-dd HH:mm.
            String dateTime = firstLabel + sdkTicket.getDatetime().substring(5, 16);

            String cashierStr = null;
            SdkCashier cashier = sdkTicket.getSdkCashier();
            if (cashier != null) {
                cashierStr = cashier.getName() + "(" + cashier.getJobNumber() + ")";
            }
            String guiderName = "";

            SdkGuider guider = ticket.getSdkGuider();
            // A guider with uid 0 counts as none and leaves the guider text empty.
            if (guider != null && guider.getUid() != 0) {
                guiderName = ResourceHelper.getString(R.string.guider) + ":" + guider.getName() + "(" + guider.getJobNumber() + ")";
            }

            datetimeTv.setText(dateTime);
            // With a cashier, the info line reads the guider text, three backspace characters, the
            // cashier label and name(jobNumber). Without a cashier it shows only the guider text,
            // which may be empty.
            if (cashierStr != null) {
                infoTv.setText(guiderName + "\b\b\b" + ResourceHelper.getString(R.string.cashier_str) + cashierStr + "");
            } else {
                infoTv.setText(guiderName);
            }

            this.position = position;
        }
    }

    private class ProductViewHolder {
        ImageView discountIcon;
        TextView nameTv;
        TextView priceTv;
        TextView qtyTv;
        TextView subtotalTv;
        TextView remarkTv;
        TextView guiderTv;

        ProductViewHolder(View view) {
            this.discountIcon = (ImageView) view.findViewById(R.id.discount_icon);
            this.nameTv = (TextView) view.findViewById(R.id.name_tv);
            this.qtyTv = (TextView) view.findViewById(R.id.qty_tv);
            this.priceTv = (TextView) view.findViewById(R.id.price_tv);
            this.subtotalTv = (TextView) view.findViewById(R.id.subtotal_tv);
            this.remarkTv = view.findViewById(R.id.remark_tv);
            this.guiderTv = view.findViewById(R.id.guider_tv);
        }

        void bind(Product product, int position) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            // The icon shows unless the list is empty or holds exactly DiscountType.NONE. Example:
            // [NONE] hides it, while [NONE, another type] shows it.
            if (!discountTypes.isEmpty() && (discountTypes.size() != 1 || !discountTypes.contains(DiscountType.NONE))) {
                discountIcon.setVisibility(View.VISIBLE);
            } else {
                discountIcon.setVisibility(View.GONE);
            }

            SdkProduct sdkProduct = product.getSdkProduct();

            Ticket ticket = tickets.get(position);

            String productName = sdkProduct.getName();

            // Items from a web order source show the bare name. Others get the short price in
            // parentheses when formatPriceShort returns text.
            if (!HangOrderHelper.isWebOrderSource(ticket.getOrderSource())) {
                String priceStr = SellingManager.formatPriceShort(sdkProduct);
                if (!TextUtils.isEmpty(priceStr)) {
                    productName += "(" + priceStr + ")";
                }
            }

            nameTv.setText(productName);

            // A non-null time text from covertQty2Time replaces the numeric quantity.
            String qtyText = product.covertQty2Time();
            if (qtyText == null) {
                qtyText = NumberUtil2.formatDecimal(product.getQty());
            }

            qtyTv.setText(qtyText);

            priceTv.setText(NumberUtil2.formatDecimal(sdkProduct.getSellPrice()));

            BigDecimal totalTagPrice = BigDecimal.ZERO;
            String tagRemark = product.getRemarks();
            List<SdkProductAttribute> sdkProductTags = product.getTags();
            // The remark line appears when there is a free-text remark or any tag. Otherwise it is
            // cleared and hidden, which also removes the extra bottom padding in getChildView.
            if (!StringUtil.isEmpty(tagRemark) || CollectionUtil.isNotEmpty(sdkProductTags)) {
                StringBuffer sb = new StringBuffer(20);
                if (CollectionUtil.isNotEmpty(sdkProductTags)) {
                    // iMax counts every tag, including those skipped for an empty name. A comma
                    // separates each written tag from the one written before it.
                    int iMax = product.getTags().size();
                    for (int i = 0; i < iMax; i++) {
                        SdkProductAttribute attribute = sdkProductTags.get(i);
                        if (TextUtils.isEmpty(attribute.getAttributeName())) {
                            continue;
                        }

                        // 单项标签售价
                        BigDecimal attrSellPrice = TextUtils.isEmpty(attribute.getAttributeValue()) ? BigDecimal.ZERO : new BigDecimal(attribute.getAttributeValue());

                        //标签原价
                        BigDecimal attrOriginalPrice;
                        if (!TextUtils.isEmpty(attribute.getOriginalAttributeValue())) {
                            attrOriginalPrice = NumberUtil2.toBigDecimal(attribute.getOriginalAttributeValue());
                        } else {
                            attrOriginalPrice = BigDecimal.ZERO;
                        }

                        //多出的部分
                        BigDecimal delta = attrSellPrice.subtract(attrOriginalPrice);

                        StringBuilder tagPriceStr = new StringBuilder(32);
                        tagPriceStr.append("(");
                        tagPriceStr.append(NumberUtil2.formatDecimal(attrOriginalPrice));
                        if (delta.compareTo(BigDecimal.ZERO) < 0) {
                            tagPriceStr.append(NumberUtil2.formatDecimal(delta));
                        } else if (delta.compareTo(BigDecimal.ZERO) > 0) {
                            tagPriceStr.append('+');
                            tagPriceStr.append(NumberUtil2.formatDecimal(delta));
                        }
                        tagPriceStr.append(")");

                        if (sb.length() > 0) {
                            sb.append(",");
                        }

                        // Each entry is the tag name followed directly by its price text in
                        // parentheses.
                        sb.append(attribute.getAttributeName() + tagPriceStr);
                    }
                }

                // The free-text remark comes first, followed by ", " and then the tag list.
                // Example: remark "no ice" with one tag gives "no ice, " followed by that tag's
                // entry.
                String remarkStr = (StringUtil.isEmpty(tagRemark) ? "" : product.getRemarks() + ", ") + sb;
                remarkTv.setText(ResourceHelper.getString(R.string.remark) + ": " + remarkStr);

                remarkTv.setVisibility(View.VISIBLE);
            } else {
                remarkTv.setText("");
                remarkTv.setVisibility(View.GONE);
            }

            totalTagPrice = totalTagPrice.multiply(product.getQty());
            BigDecimal subtotal = product.getAmount().add(totalTagPrice);
            subtotalTv.setText(NumberUtil2.formatDecimal(subtotal));

            // 导购员
            List<SdkGuider> sdkGuiders = product.getSdkGuiders();
            if (CollectionUtil.isNotEmpty(sdkGuiders)) {
                StringBuilder table = new StringBuilder(32);
                for (SdkGuider guider : sdkGuiders) {
                    // Guiders with uid 0 are skipped, and every other guider adds name(jobNumber)
                    // followed by ", ".
                    if (guider.getUid() != 0) {
                        table.append(guider.getName());
                        table.append("(");
                        table.append(guider.getJobNumber());
                        table.append(")");
                        table.append(", ");
                    }
                }
                //删除末尾的", "
                if (table.length() > 0) {
                    // This drops the last ", ". When every guider had uid 0 the builder stays
                    // empty and the guider line is hidden.
                    table.delete(table.length() - 2, table.length());
                    guiderTv.setText(ResourceHelper.getString(R.string.guider) + ":" + table);
                    guiderTv.setVisibility(View.VISIBLE);
                } else {
                    guiderTv.setVisibility(View.GONE);
                }
            } else {
                guiderTv.setVisibility(View.GONE);
            }
        }
    }
}
