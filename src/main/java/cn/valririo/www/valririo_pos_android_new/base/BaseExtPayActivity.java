package cn.valririo.www.valririo_pos_android_new.base;

import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;

import app.db.PaymentStore;
import app.payment2.BasePaymentHandler;
import app.payment2.PaxPaymentHandler;
import cn.valririo.www.hardware.payment_equipment.PayData;
import cn.valririo.www.hardware.payment_equipment.RefundData;
import cn.valririo.www.hardware.payment_equipment.ReprintData;
import cn.valririo.www.hardware.payment_equipment.ReverseData;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/**
 * Base of the screens that run a payment on an outside terminal; the payment handler answers through setResult and finish.
 * The intent names the operation ("payType", or "operation" as ExtPayReverser sends it: 16842 sale, 16843 reverse,
 * 16846 refund, 16847 batch, 16848 reprint) and carries its data ("payData", "reverseData", "refundData", "reprintData").
 */
public class BaseExtPayActivity extends BaseActivity {

    private BasePaymentHandler paymentHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_dialog_loading);
        Intent intent = getIntent();
        int payType = intent.getIntExtra("payType", intent.getIntExtra("operation", 0));
        ReverseData reverseData = (ReverseData) intent.getSerializableExtra("reverseData");
        // A reversal asked for by ticket (ExtPayReverser): the terminal payments stored with its sn.
        if (reverseData == null && payType == 16843 && intent.hasExtra("amount")) {
            reverseData = new ReverseData();
            reverseData.setAmount(new BigDecimal(intent.getStringExtra("amount")));
            reverseData.setRemark(intent.getStringExtra("remark"));
            reverseData.setThirdPartyPayments(PaymentStore.getInstance().query("sn=?", new String[]{String.valueOf(intent.getStringExtra("sn"))}));
        }
        paymentHandler = new PaxPaymentHandler();
        paymentHandler.attach(this, this::findViewById);
        if (savedInstanceState == null) {
            paymentHandler.startPayment(payType, (PayData) intent.getSerializableExtra("payData"), reverseData,
                    (RefundData) intent.getSerializableExtra("refundData"), (ReprintData) intent.getSerializableExtra("reprintData"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paymentHandler.resume();
    }
}
