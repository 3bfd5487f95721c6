/*
 * Completes OTP login. onStartCommand sends the stored mobile number and the OTP extra to the
 * verify URL, and the reply decides the next screen. On a valid OTP the login flags are set and
 * the students are loaded through StudentProfile_Service.load, and MainActivity opens when that
 * load ends. Any other outcome shows a toast and reopens Sms_Registration. Every path ends in
 * open, which starts the activity in a fresh task and stops the service.
 */
package com.prinotra.amsonboard.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prinotra.amsonboard.MyApplication;
import com.prinotra.amsonboard.activities.MainActivity;
import com.prinotra.amsonboard.activities.Sms_Registration;
import com.prinotra.amsonboard.constants.Constant_URLS;
import com.prinotra.amsonboard.database.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies the OTP in the "otp" extra with the server. A right OTP logs the user in, stores the
 * students and opens MainActivity; a wrong one shows a message and opens Sms_Registration again.
 */
public class HttpService extends Service {
    private PrefManager pref;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set here because the callbacks below run later and read it.
        pref = new PrefManager(getApplicationContext());
        // The URL is the verify prefix, the mobile number, the OTP prefix and then the OTP. A
        // missing extra or number becomes the text "null" through concatenation.
        String url = Constant_URLS.URL_VERIFY_SMS_MAIN + pref.getMobileNumber()
                + Constant_URLS.URL_VERIFY_OTP_MAIN_OTP + intent.getStringExtra("otp");
        MyApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject datajsonObject = new JSONObject(response).getJSONObject("data");
                    // Only the text "true" under data.valid counts as valid. A missing data or
                    // valid key throws and takes the error path.
                    if (datajsonObject.getString("valid").equals("true")) {
                        pref.setIsLoggedIn(true);
                        pref.setIsWaitingForSms(false);
                        // The return keeps the failure call below from running after a valid OTP.
                        loadProfileAndOpenMain();
                        return;
                    }
                    failed("Invalid OTP, please try again");
                } catch (JSONException e) {
                    failed("Error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failed("Error: " + error.getMessage());
            }
        }));
        // With START_NOT_STICKY the service is not restarted after its process dies, so
        // onStartCommand is not called again with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * MainActivity reads the students and the pickup point when it opens, so they are stored
     * before it is opened.
     */
    private void loadProfileAndOpenMain() {
        StudentProfile_Service.load(getApplicationContext(), MyApplication.getInstance().getRequestQueue(), new Runnable() {
            @Override
            public void run() {
                // Runs after the profile request ends either way, so MainActivity opens even when
                // the students could not be loaded.
                open(MainActivity.class);
            }
        });
    }

    private void failed(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        open(Sms_Registration.class);
    }

    private void open(Class<?> activity) {
        Intent i = new Intent(getApplicationContext(), activity);
        // NEW_TASK is needed to start an activity from a service. CLEAR_TASK drops the screens
        // below, so back does not return to registration.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        // Called once per outcome, which ends the service after its single request.
        stopSelf();
    }
}
