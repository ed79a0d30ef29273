package session;

import app.checkout.SellingManager;

/** Makes the sale session the screens work on (AppState.sellingManager), with an empty cart. */
public class SessionFactory {

    public static SellingManager create() {
        return new SellingManager();
    }
}
