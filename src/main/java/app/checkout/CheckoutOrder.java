package app.checkout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

public class CheckoutOrder {

    /** The lines of a ticket that were paid with a promotion pass product. */
    public static List<SdkTicketItem> collectPromotionPassItems(List<SdkTicketItem> items) {
        List<SdkTicketItem> passItems = new ArrayList<>();
        if (items != null) {
            for (SdkTicketItem item : items) {
                if (item.getPromotionPassProductUid() != 0) {
                    passItems.add(item);
                }
            }
        }
        return passItems;
    }

    /** Payments stored as JSON; a single payment without an amount pays the whole receipt amount. */
    public static List<SdkTicketPayment> parsePayments(String paymentInfo, BigDecimal amount) {
        List<SdkTicketPayment> payments;
        try {
            payments = new Gson().fromJson(paymentInfo, new TypeToken<List<SdkTicketPayment>>() {}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
        if (payments != null && payments.size() == 1 && payments.get(0).getAmount() == null) {
            payments.get(0).setAmount(amount);
        }
        return payments;
    }
}
