package basepage;

import cn.valririo.www.app.AppState;
import rfid.DefaultRfidReader;

/** The scan page for a reader of no known type: started, it holds the default reader (no device). */
public class DefaultPage {

    public void start() {
        AppState.rfidReader = new DefaultRfidReader();
    }
}
