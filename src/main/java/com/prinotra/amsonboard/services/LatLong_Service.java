/*
 * Fetches the card taps for the stored mobile number, turns each JSON object into a LatlongBeen
 * and replaces the contents of the tap table through DBHelper. execute only queues the request on
 * MainActivity's static queue and then returns. The table changes later, when the response
 * arrives, and the caller is not told when that happens.
 */
package com.prinotra.amsonboard.services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prinotra.amsonboard.activities.MainActivity;
import com.prinotra.amsonboard.beenclasses.LatlongBeen;
import com.prinotra.amsonboard.constants.Constant_URLS;
import com.prinotra.amsonboard.database.DBHelper;
import com.prinotra.amsonboard.database.PrefManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the card taps of the parent's students from the server into the "Latlong" table,
 * replacing the rows there. The main screen reads the route id and the last taps from them.
 */
public class LatLong_Service {
    private static final String TAG = "LatLong_Service";
    private final Context context;

    public LatLong_Service(Context context, Activity activity) {
        this.context = context;
    }

    public void execute() {
        // The number from prefs is appended as it is. Before registration it is null, and the URL
        // then ends in "null".
        String url = Constant_URLS.URL_LAT_LONG_MAIN + new PrefManager(context).getMobileNumber();
        MainActivity.queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not an array, or an element that is not an object, throws
                    // here before the table is touched, so the old rows survive a bad reply.
                    JSONArray jsonarray = new JSONArray(response);
                    ArrayList<LatlongBeen> list = new ArrayList<>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject o = jsonarray.getJSONObject(i);
                        LatlongBeen tap = new LatlongBeen();
                        // optString stores "" for any missing key rather than failing the row.
                        tap.setId(o.optString("id"));
                        tap.setDevice_id(o.optString("device_id"));
                        tap.setLatitudes(o.optString("latitudes"));
                        tap.setLongtitudes(o.optString("longtitudes"));
                        tap.setSpeed(o.optString("speed"));
                        tap.setTime(o.optString("time"));
                        tap.setTime_en(o.optString("time_en"));
                        tap.setDate(o.optString("date"));
                        tap.setRfid(o.optString("rfid"));
                        tap.setRead_status(o.optString("read_status"));
                        list.add(tap);
                    }
                    DBHelper db = new DBHelper(context);
                    // Delete and then insert, so the table holds only the latest reply's rows and
                    // nothing is merged with earlier loads. An empty array leaves the table empty.
                    db.deleteValuesFromLatlongTable();
                    db.insertLatlongDetails(list);
                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the table keeps its previous rows.
                Log.e(TAG, "Taps not loaded: " + error);
            }
        }));
    }
}
