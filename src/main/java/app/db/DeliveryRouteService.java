package app.db;

/**
 * The delivery routes of allocation (transfer) orders (table deliveryRoute), by id.
 */
public class DeliveryRouteService extends RowTable<DeliveryRouteService.DeliveryRoute> {

    private static DeliveryRouteService instance;

    public static class DeliveryRoute {
        private long routeId;
        private String routeName;

        public String getRouteName() {
            return routeName;
        }
    }

    private DeliveryRouteService() {
        super("deliveryRoute", DeliveryRoute.class, "routeId BIGINT(19)", "routeName TEXT");
    }

    public static synchronized DeliveryRouteService getInstance() {
        if (instance == null) {
            instance = new DeliveryRouteService();
        }
        return instance;
    }

    /** The route, or null when the id is unknown. */
    public DeliveryRoute getRoute(Integer routeId) {
        return routeId == null ? null : first("routeId=?", new String[]{String.valueOf(routeId)});
    }
}
