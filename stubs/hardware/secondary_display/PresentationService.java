// Stand-in for the second-screen (customer-facing display) service of the POS hardware: it is
// started with the screen to show under the extra "action_key". It looks for a presentation
// display; this build carries no second-screen views, so with no such display it stops itself.
package hardware.secondary_display;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.IBinder;

public class PresentationService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        if (displayManager == null
                || displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length == 0) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
