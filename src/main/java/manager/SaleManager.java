package manager;

/** The one sale manager of the app, which the sale search screen holds. */
public class SaleManager {

    private static final SaleManager instance = new SaleManager();

    public static SaleManager getInstance() {
        return instance;
    }
}
