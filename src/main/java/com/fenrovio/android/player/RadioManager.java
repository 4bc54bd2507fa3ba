/*
 * Keeps one RadioManager per process, tied to the application context, and forwards play or pause
 * requests to RadioService over a local binding. bind must come first, and playOrPause only acts
 * once onServiceConnected has delivered the service, which happens asynchronously after
 * bindService returns. unbind clears both the flag and the service, so a later bind starts over.
 */
package com.fenrovio.android.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The screen's handle on RadioService: binds it and hands it the stream to play or pause.
 */
public class RadioManager {

    private static RadioManager instance;

    private final Context context;
    private RadioService service;
    private boolean serviceBound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private RadioManager(Context context) {
        this.context = context;
    }

    /**
     * One instance per application, that is per process.
     */
    public static RadioManager with(Context context) {
        Context appContext = context.getApplicationContext();
        // A caller from another application context replaces the instance, so the stored context
        // always matches the caller's application.
        if (instance == null || instance.context != appContext) {
            instance = new RadioManager(appContext);
        }
        return instance;
    }

    public void bind() {
        if (!serviceBound) {
            // Stores bindService's result, so a failed bind is tried again on the next call, and
            // unbind only undoes a bind that succeeded.
            serviceBound = context.bindService(new Intent(context, RadioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind() {
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
            service = null;
        }
    }

    /**
     * Does nothing until the service is connected.
     */
    public void playOrPause(String streamUrl) {
        if (service != null) {
            service.playOrPause(streamUrl);
        }
    }
}
