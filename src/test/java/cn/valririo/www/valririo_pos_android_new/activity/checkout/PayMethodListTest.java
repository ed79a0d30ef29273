/*
 * Checks that AppState.getPayMethodsExcluding drops a pay method whose code is in the exclusion
 * list and keeps the others. The test reads from the shared static AppState.sdkCustomerPayMethods
 * list, and the @After step empties that list so no method reaches another test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.SdkCustomerPayMethod;

@RunWith(RobolectricTestRunner.class)
public class PayMethodListTest {

    @After
    public void clearMethods() {
        AppState.sdkCustomerPayMethods.clear();
    }

    private static SdkCustomerPayMethod method(int code, long uid) {
        SdkCustomerPayMethod method = new SdkCustomerPayMethod();
        method.setCode(code);
        method.setUid(uid);
        method.setEnable(1);
        return method;
    }

    // Collecting a deposit leaves Adyen (-501) out of the pay methods, by its code
    @Test
    public void depositPayMethodsLeaveOutTheExcludedCodes() {
        // The kept method has uid 501 and the dropped one has uid 1. The assertions pass only if
        // exclusion matches the code -501 and not the uid.
        AppState.sdkCustomerPayMethods.add(method(1, 501L));
        AppState.sdkCustomerPayMethods.add(method(-501, 1L));

        List<SdkCustomerPayMethod> methods = AppState.getPayMethodsExcluding(false, new ArrayList<>(Collections.singletonList(-501)));

        assertEquals(1, methods.size());
        assertEquals(1, methods.get(0).getCode());
    }
}
