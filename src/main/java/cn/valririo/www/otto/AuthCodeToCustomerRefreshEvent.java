package cn.valririo.www.otto;

/** Refresh the customer found from a payment code. */
public class AuthCodeToCustomerRefreshEvent {
}
