/*
 * Stores the application context in a static field during onCreate, so code without a context,
 * such as PreferencesManager.getInstance, can reach it; getAppContext returns null until then.
 */
package com.fenrovio.android;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. Keeps the application context for classes that have no context of their
 * own.
 */
public class FenrovioApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
