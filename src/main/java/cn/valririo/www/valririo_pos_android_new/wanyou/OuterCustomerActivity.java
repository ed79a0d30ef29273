package cn.valririo.www.valririo_pos_android_new.wanyou;

import android.content.Intent;

import cn.valririo.www.mo.OuterCustomer;

/** The outside (liangpin) member by card code, with their price limits (OUT_CUSTOMER). */
public class OuterCustomerActivity extends OutMemberLookupActivity<OuterCustomer> {

    @Override
    protected String queryPath() {
        return "outer/customer/query";
    }

    @Override
    protected Class<OuterCustomer> resultClass() {
        return OuterCustomer.class;
    }

    @Override
    protected void putResult(Intent data, OuterCustomer result) {
        data.putExtra("OUT_CUSTOMER", result);
    }
}
