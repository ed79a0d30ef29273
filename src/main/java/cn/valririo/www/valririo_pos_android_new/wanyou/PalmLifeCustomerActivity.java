package cn.valririo.www.valririo_pos_android_new.wanyou;

import android.content.Intent;

import cn.valririo.www.mo.palmLife.PalmLifeCustomer;
import cn.valririo.www.mo.palmLife.PalmLifeUploadOrderResponse;

/** A PalmLife member by the code on their phone, with what PalmLife lets them pay (outCustomer, outData). */
public class PalmLifeCustomerActivity extends OutMemberLookupActivity<PalmLifeCustomerActivity.Answer> {

    public static class Answer {
        PalmLifeCustomer customer;
        PalmLifeUploadOrderResponse order;
    }

    @Override
    protected String queryPath() {
        return "palmlife/customer/query";
    }

    @Override
    protected Class<Answer> resultClass() {
        return Answer.class;
    }

    @Override
    protected void putResult(Intent data, Answer result) {
        data.putExtra("outCustomer", result.customer);
        data.putExtra("outData", result.order);
    }
}
