/*
 * Four plain event constants that carry no data or behaviour of their own.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

public enum EtlaEventEnum {
    EVENT_NONE,
    EVENT_PLU,
    EVENT_MESSAGE,
    EVENT_OTHER
}
