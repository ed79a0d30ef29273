package cn.valririo.www.hostclient.objects;

/**
 * Kitchen state of a dish; status is the number stored and sent to the host.
 */
public enum DishesStatus {
    Normal(0),
    InProduction(1),
    ServeOfFood(2),
    UrgentProduction(3),
    DelayedProduction(4),
    ServeAtOnce(5);

    private final int status;

    DishesStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Unknown numbers read as Normal.
     */
    public static DishesStatus getDishesStatus(int status) {
        for (DishesStatus value : values()) {
            if (value.status == status) {
                return value;
            }
        }
        return Normal;
    }
}
