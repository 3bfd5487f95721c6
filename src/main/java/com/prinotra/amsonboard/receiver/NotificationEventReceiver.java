/*
 * Runs one poll of boarding events each time its alarm fires. It sends a GET for the stored mobile
 * number, and for each event it updates the boarding status in PrefManager and posts a
 * notification. After the loop it saves the batch through DBHelper and sends the acknowledgement
 * request. goAsync keeps the broadcast alive across the Volley round trip, and the pending result
 * is finished on both the success path and the error path.
 */
package com.prinotra.amsonboard.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prinotra.amsonboard.MyApplication;
import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.activities.MainActivity;
import com.prinotra.amsonboard.beenclasses.NotificationsBeen;
import com.prinotra.amsonboard.constants.Constant_URLS;
import com.prinotra.amsonboard.database.DBHelper;
import com.prinotra.amsonboard.database.PrefManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Boarding alerts: when the alarm fires, fetches the new boarding events, stores them, keeps the
 * latest boarding status (and, when boarded, the first tap position), posts a notification for
 * each and acknowledges them to the server.
 */
public class NotificationEventReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationEvent";

    /**
     * Schedules the receiver at once. The same PendingIntent is used each time, so a new call
     * replaces the alarm still pending.
     */
    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationEventReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The trigger time is the current time, so the alarm fires as soon as AlarmManager
        // delivers it. RTC_WAKEUP wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), alarmIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final PrefManager pref = new PrefManager(context);
        // goAsync lets onReceive return while the request runs. The broadcast stays pending until
        // result.finish is called, and both listeners call it.
        final PendingResult result = goAsync();
        MyApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET,
                Constant_URLS.URL_NOTIFY_MESSAGE_MAIN + pref.getMobileNumber(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON array goes straight to the catch below, with
                    // nothing posted or stored.
                    JSONArray jsonarray = new JSONArray(response);
                    ArrayList<NotificationsBeen> list = new ArrayList<>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject o = jsonarray.getJSONObject(i);
                        NotificationsBeen event = new NotificationsBeen();
                        event.setNotification_id(o.optString("notification_id"));
                        event.setNotification_roll_no(o.optString("notification_roll_no"));
                        event.setNotification_student_name(o.optString("notification_student_name"));
                        event.setNotification_latitudes(o.optString("notification_latitudes"));
                        event.setNotification_longtitudes(o.optString("notification_longtitudes"));
                        event.setNotification_time(o.optString("notification_time"));
                        event.setNotification_date(o.optString("notification_date"));
                        event.setNotification_school_name(o.optString("notification_school_name"));
                        event.setNotification_boarded_status(o.optString("notification_boarded_status"));
                        event.setNotification_system_time(o.optString("notification_system_time"));
                        list.add(event);
                        // Overwritten for each event, so after the loop the stored status is that
                        // of the last event. For example, events with statuses "1" then "0" leave
                        // "0", while lat and long keep the first event's position.
                        pref.setboardingstatus(event.getNotification_boarded_status());
                        // optString gives "" for a missing key, so equals is never called on null
                        // here. Any status other than "1" counts as deboarded in postNotification.
                        if (event.getNotification_boarded_status().equals("1")) {
                            pref.setlat(event.getNotification_latitudes());
                            pref.setlong(event.getNotification_longtitudes());
                        }
                        // The notification id is the event's index in this response. The first
                        // event of every poll therefore reuses id 0 and replaces the notification
                        // shown under it.
                        postNotification(context, i, event);
                    }
                    // An empty array stores and acknowledges nothing. If parsing fails partway,
                    // the earlier events are already notified and written to prefs, but none of
                    // them are saved or acknowledged.
                    if (list.size() > 0) {
                        new DBHelper(context).insertNotificationsDetails(list);
                        // The acknowledgement is sent only after the batch is inserted, and its
                        // outcome is only logged.
                        acknowledge(pref.getMobileNumber());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }
                // Reached after parsing, whether it succeeded or not, so the broadcast is released
                // either way.
                result.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Boarding events not loaded: " + error);
                result.finish();
            }
        }));
    }

    private static void postNotification(Context context, int id, NotificationsBeen event) {
        // Example: name "Student1", status "1" and time "08:15" give "Student1 has Boarded the
        // school bus @time: 08:15".
        String text = event.getNotification_student_name() + " has "
                + (event.getNotification_boarded_status().equals("1") ? "Boarded" : "Deboarded")
                + " the school bus @time: " + event.getNotification_time();
        // Uses the channel id that MyApplication registers at startup, which Android 8 and later
        // require for the notification to show.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MainActivity.PRIMARY_CHANNEL)
                .setSmallIcon(R.mipmap.logopositio)
                .setContentTitle("AMS OnBoard")
                .setContentText(text)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    private static void acknowledge(String number) {
        MyApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET,
                Constant_URLS.URL_NOTIFY_SUCCESS_MESSAGE_MAIN + number, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Boarding events acknowledged: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Boarding events not acknowledged: " + error);
            }
        }));
    }
}
