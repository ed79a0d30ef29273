package cn.valririo.www.otto;

/** An online payment is waiting for the customer. */
public class OnlinePayEvent {
}
