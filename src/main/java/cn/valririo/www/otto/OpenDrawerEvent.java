package cn.valririo.www.otto;

/** Open the cash drawer. */
public class OpenDrawerEvent {
}
