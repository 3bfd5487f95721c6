/*
 * Creates the app's notification channel at startup and gives receivers, services and screens one
 * shared Volley queue, reached through the static instance that getInstance returns.
 */
package com.prinotra.amsonboard;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.prinotra.amsonboard.activities.MainActivity;

/**
 * Holds the app's one Volley queue and creates the notification channel that every notification
 * of the app is posted on.
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, so receivers and services that call getInstance get this
        // object; until onCreate runs, the static field is still null.
        mInstance = this;
        // Channels exist only from API 26. The id is MainActivity.PRIMARY_CHANNEL, the same id
        // NotificationEventReceiver builds its notifications with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(MainActivity.PRIMARY_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built lazily on first use with the application context, so the queue is not tied to the
        // lifetime of any activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
