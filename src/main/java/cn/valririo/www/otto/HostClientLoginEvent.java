package cn.valririo.www.otto;

/** The host client logged in. */
public class HostClientLoginEvent {
}
