/*
 * Plain mutable message asking screens to reload, with type set either by the one-argument
 * constructor or later through setType. Content, data (an Intent) and deliveryTypeId carry extra
 * detail; any of them left unset stays null, or 0 for the int fields.
 */
package cn.valririo.www.otto;

import android.content.Intent;

/** Asks the screens to refresh; type says what changed (19 sale list, 47 pending orders, 54 tickets ...). */
public class RefreshEvent {

    private int type;
    private String content;
    private Intent data;
    private int deliveryTypeId;

    public RefreshEvent() {
    }

    public RefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    public int getDeliveryTypeId() {
        return deliveryTypeId;
    }

    public void setDeliveryTypeId(int deliveryTypeId) {
        this.deliveryTypeId = deliveryTypeId;
    }
}
