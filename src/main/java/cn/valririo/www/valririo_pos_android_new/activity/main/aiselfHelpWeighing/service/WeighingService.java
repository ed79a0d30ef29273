/*
 * Starts the weighing host when the service is created and publishes the service through a static
 * field. On destroy, a background thread stops each started host, empties the list and then clears
 * that field. Setting and clearing both happen under the class lock, and the field is cleared only
 * while it still holds this same instance.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.service;

import logging.AppLog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import common.HostClientLifecycle;
import weighing.WeighingHost;

/**
 * Runs the weighing hosts. getInstance returns null until onCreate has finished, and again once
 * the background stop has run, unless a newer service has set itself since.
 */
public class WeighingService extends Service {
    private static WeighingService instance;

    /**
     * Holds the lifecycles started in onCreate; the stop thread reads and clears it after
     * onDestroy has already returned.
     */
    private List<HostClientLifecycle> services = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AppLog.i("dev----> " + WeighingService.class.getSimpleName() + " onCreate");
        WeighingHost host = new WeighingHost(this);
        services.add(host);
        for (HostClientLifecycle lifecycle : services) {
            lifecycle.start();
        }
        // Published only after every lifecycle in the list has started.
        synchronized (WeighingService.class) {
            instance=this;
        }
        AppLog.i("dev----> " + WeighingService.class.getSimpleName() + " onCreate end");

        super.onCreate();
    }

    /**
     * 服务每次启动回调
     */
    @Override
    public int onStartCommand(Intent intent, int i, int i1) {
        // START_NOT_STICKY: the system does not recreate the service by itself after killing it.
        return Service.START_NOT_STICKY;
    }

    /**
     * 服务销毁时回调
     */
    @Override
    public void onDestroy() {
        AppLog.i("dev---->  " + WeighingService.class.getSimpleName() + " onDestroy");
        // Stopping runs off the main thread, so onDestroy returns without waiting for the hosts to
        // stop.
        new Thread(new Runnable() {
            @Override public void run() {
                for (HostClientLifecycle lifecycle : services) {
                    lifecycle.stop();
                }
                services.clear();
                AppLog.i("dev---->  " + WeighingService.class.getSimpleName() + " onDestroy 222" );
                synchronized (WeighingService.class) {
                    if (instance == WeighingService.this) {
                        instance=null;
                    }
                }
                AppLog.i("dev---->  " + WeighingService.class.getSimpleName() + " onDestroy end" );
            }
        }).start();
        super.onDestroy();
    }

    public static final WeighingService getInstance() {
        return instance;
    }
}
