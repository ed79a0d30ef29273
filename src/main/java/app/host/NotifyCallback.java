package app.host;

import cn.valririo.www.hostclient.communication.entity.NotifyInformation;

/**
 * Called with the host's reply to an action sent through HostClientManager.sendAction.
 */
public interface NotifyCallback {

    void onNotify(NotifyInformation notifyInformation);
}
