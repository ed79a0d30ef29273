package order;

/** The ordering screen's access to the dishes ordered. */
public class DishService {
}
