/*
 * Downloads the students for the stored mobile number and rewrites the student table from the
 * reply. load is the shared path: execute calls it with MainActivity's queue and no callback, and
 * HttpService calls it with the application queue and a callback that opens MainActivity.
 * storeProfile parses the reply and writes the rows, then records the first student's pickup point
 * in PrefManager.
 */
package com.prinotra.amsonboard.services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prinotra.amsonboard.activities.MainActivity;
import com.prinotra.amsonboard.beenclasses.StudentBeen;
import com.prinotra.amsonboard.constants.Constant_URLS;
import com.prinotra.amsonboard.database.DBHelper;
import com.prinotra.amsonboard.database.PrefManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the parent's students from the server into the "Student_Profile" table, replacing the
 * rows there, and keeps the pickup point ("lat,lng") in prefs for the map.
 */
public class StudentProfile_Service {
    private static final String TAG = "StudentProfile_Service";
    private final Context context;

    public StudentProfile_Service(Context context, Activity activity) {
        this.context = context;
    }

    /**
     * Returns as soon as the request is queued. Nothing is run when it completes.
     */
    public void execute() {
        load(context, MainActivity.queue, null);
    }

    /**
     * Fetches the parent's students and stores them; then, loaded or not, runs done if given.
     */
    public static void load(final Context context, RequestQueue queue, final Runnable done) {
        String url = Constant_URLS.URL_STUDENT_PROFILE + new PrefManager(context).getMobileNumber();
        // The queue is whichever one the caller passed: MainActivity.queue from execute, or the
        // application queue from HttpService.
        queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // storeProfile catches parse errors itself, so done still runs after a malformed
                // reply.
                storeProfile(context, response);
                if (done != null) {
                    done.run();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Profile not loaded: " + error);
                // done also runs on failure, so a caller waiting to move on is not left waiting
                // when the request fails.
                if (done != null) {
                    done.run();
                }
            }
        }));
    }

    /**
     * Replaces the stored students with the ones in the response, a JSON array whose keys are
     * StudentBeen's field names. The pickup point kept is the first student's.
     */
    private static void storeProfile(Context context, String response) {
        try {
            // A malformed body throws before the delete below, so the stored students stay as they
            // were.
            JSONArray jsonarray = new JSONArray(response);
            ArrayList<StudentBeen> list = new ArrayList<>();
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject o = jsonarray.getJSONObject(i);
                StudentBeen student = new StudentBeen();
                student.setStudent_id(o.optString("student_id"));
                student.setStudent_roll_no(o.optString("student_roll_no"));
                student.setStudent_student_name(o.optString("student_student_name"));
                student.setStudent_school_name(o.optString("student_school_name"));
                student.setStudent_class(o.optString("student_class"));
                student.setStudent_address(o.optString("student_address"));
                student.setStudent_parent_name(o.optString("student_parent_name"));
                student.setStudent_contact_no(o.optString("student_contact_no"));
                student.setStudent_emergancy_no(o.optString("student_emergancy_no"));
                student.setStudent_immage(o.optString("student_immage"));
                student.setStudent_pickuppoint(o.optString("student_pickuppoint"));
                list.add(student);
            }
            DBHelper db = new DBHelper(context);
            // The table is cleared before the insert, so afterwards it holds only the rows of this
            // reply.
            db.deleteValuesFromstudentProfileTable();
            db.insertstudentProfileDetails(list);
            // On an empty array the table is emptied, but the pickup point from an earlier load
            // stays in prefs. Example: a reply with two students whose pickup points are P1 and P2
            // stores P1.
            if (list.size() > 0) {
                new PrefManager(context).setpickupPoint(list.get(0).getStudent_pickuppoint());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json parsing error: " + e.getMessage());
        }
    }
}
