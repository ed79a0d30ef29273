package cn.valririo.www.otto;

/** A takeout order was paid. */
public class TakeOutPayEvent {
}
