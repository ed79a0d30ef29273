package cn.valririo.www.service;

import app.host.HostSession;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.db.DatabaseHelper;
import sync.FirstApiSync;

/**
 * The app's background service, started with the app. While it runs, the account page can ask it
 * to fetch the cloud data now; getInstance is null until it is created.
 */
public class SystemService extends Service {
    private static SystemService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The app's end: the restaurant host connection started with the session stops (off this thread, as WeighingService stops its hosts). */
    @Override
    public void onDestroy() {
        instance = null;
        new Thread(HostSession::stop).start();
        super.onDestroy();
    }

    public static SystemService getInstance() {
        return instance;
    }

    /** Loads every entity of the full load again from the server into the local tables. */
    public void syncNow() {
        DatabaseHelper.syncClasses.clear();
        DatabaseHelper.syncClasses.addAll(FirstApiSync.getAllLoadClasses());
        DatabaseHelper.startSync();
    }
}
