package cn.valririo.www.otto;

/** Privilege card rules changed. */
public class PrivilegeCardRuleEvent {
}
