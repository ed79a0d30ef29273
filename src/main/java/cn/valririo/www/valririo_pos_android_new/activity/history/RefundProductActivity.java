package cn.valririo.www.valririo_pos_android_new.activity.history;

import android.os.Bundle;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** Returns goods of a past sale: opened with the sale ("ticket") and what can still be refunded ("surplus"). */
public class RefundProductActivity extends BaseActivity {

    protected Ticket ticket;
    protected BigDecimal surplus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticket = (Ticket) getIntent().getSerializableExtra("ticket");
        surplus = (BigDecimal) getIntent().getSerializableExtra("surplus");
        TextView textView = new TextView(this);
        textView.setText(ticket == null ? "" : ticket.getSdkTicket().getSn() + " " + (surplus == null ? "" : surplus.toPlainString()));
        setContentView(textView);
    }
}
