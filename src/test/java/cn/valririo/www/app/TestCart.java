package cn.valririo.www.app;

import org.robolectric.shadows.ShadowLooper;

import app.checkout.SellingManager;

/** Waits for the sale calculation that an add to the cart starts (SellingManager runs it as a task) to hand back its result. */
public final class TestCart {

    private TestCart() {
    }

    public static void awaitCalculation() {
        for (int i = 0; i < 200 && SellingManager.callbacksPending; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
