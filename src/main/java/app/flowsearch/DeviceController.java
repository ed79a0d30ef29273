/*
 * Declares a device contract with init, reset, release, an active toggle, a status query, and
 * listener registration for completion and message callbacks.
 */
package app.flowsearch;

public interface DeviceController {
    void addListener(DeviceListener listener);
    
    int getStatus();
    
    void init();
    
    void release();
    
    void reset();
    
    void setActive(boolean isActive);
    
    interface DeviceListener {
        void onComplete();
        
        void onMessage(String message);
    }
}
