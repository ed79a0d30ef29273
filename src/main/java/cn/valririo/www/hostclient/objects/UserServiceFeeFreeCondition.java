package cn.valririo.www.hostclient.objects;

/**
 * A condition under which a table order is free of the service fee, as the host sends them with an
 * order (read as a JSON list).
 */
public class UserServiceFeeFreeCondition {
}
