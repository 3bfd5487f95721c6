/*
 * Runs phone-number registration with a one-time code on the two pages of a ViewPager. On the
 * first page, validateForm checks a ten-digit number and stores it in PrefManager, and
 * requestForSMS sends it to a remote service through Volley. A positive reply marks PrefManager as
 * waiting for an SMS and flips the pager to the code page. The code field is filled by hand, or by
 * a local broadcast with action "otp" that arrives while the activity is resumed. verifyOtp stores
 * the code, hands it to HttpService and closes the screen; a stored logged-in flag skips the whole
 * screen in favour of MainActivity.
 */
package com.prinotra.amsonboard.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prinotra.amsonboard.MyApplication;
import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.database.PrefManager;
import com.prinotra.amsonboard.services.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Sms_Registration extends Activity implements View.OnClickListener {
    /**
     * Request code sent with the single permissions prompt in checkAndRequestPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private static String TAG = "Sms_Registration";
    private ViewPagerAdapter adapter;
    private Button btnRequestSms;
    private Button btnVerifyOtp;
    private EditText inputMobile;
    private EditText inputOtp;
    TextView layout_gotomain;
    /**
     * Last trimmed number the user typed, set in validateForm.
     */
    String mobile;
    private PrefManager pref;
    private ProgressBar progressBar;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms__registration);
        this.viewPager = findViewById(R.id.viewPager);
        this.inputMobile = findViewById(R.id.mobile);
        this.inputOtp = findViewById(R.id.inputOtp);
        this.btnRequestSms = findViewById(R.id.btn_request_sms);
        this.btnVerifyOtp = findViewById(R.id.btn_verify_otp);
        this.progressBar = findViewById(R.id.progressBar);
        this.btnRequestSms.setOnClickListener(this);
        this.btnVerifyOtp.setOnClickListener(this);
        this.pref = new PrefManager(this);
        // finish() does not end onCreate early, so the setup below still runs before the activity
        // closes.
        if (this.pref.isLoggedIn()) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK drops the existing task, so back from MainActivity
            // does not return to registration.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
        }
        this.adapter = new ViewPagerAdapter();
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Reopening the screen while a code is expected goes straight to the code page, index 1.
        if (this.pref.isWaitingForSms()) {
            this.viewPager.setCurrentItem(1);
        }
        this.layout_gotomain = findViewById(R.id.layout_gotomain);
        this.layout_gotomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Sms_Registration.this, MainActivity.class);
                Sms_Registration.this.startActivity(i);
                Sms_Registration.this.finish();
            }
        });
        // The returned flag is ignored, so the buttons work whether or not the prompt has been
        // answered.
        checkAndRequestPermissions();
    }

    @Override
    public void onResume() {
        // The receiver is registered on resume and removed on pause, so codes broadcast while the
        // screen is in the background do not reach the field.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("otp"));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    }

    /**
     * Nothing is inflated here: both pages already exist in the activity layout and are looked up
     * by id, so the pager only switches between them.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Always two pages: 0 is the number form and 1 is the code form.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so an identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // getCount limits positions to 0 and 1, so the 0 default is never used for a lookup.
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.layout_sms;
                    break;
                case 1:
                    resId = R.id.layout_otp;
                    break;
            }
            return Sms_Registration.this.findViewById(resId);
        }
    }

    /**
     * Copies the "message" extra of an "otp" broadcast into the code field; it fills the field but
     * does not submit the code.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onResume already limits delivery to this action; the check
            // compares the action ignoring case.
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String message = intent.getStringExtra("message");
                Sms_Registration.this.inputOtp.setText(message);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Only the two buttons send clicks here; any other view is ignored.
        switch (view.getId()) {
            case R.id.btn_request_sms:
                validateForm();
                return;
            case R.id.btn_verify_otp:
                verifyOtp();
                return;
            default:
                return;
        }
    }

    /**
     * Example: "98765 43210" is still "98765 43210" after trimming and fails the ten-digit check
     * because of the space, so it shows a toast. "9876543210" passes: it shows the progress bar,
     * saves the number and sends the request.
     */
    private void validateForm() {
        this.mobile = this.inputMobile.getText().toString().trim();
        if (isValidPhoneNumber(this.mobile)) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.pref.setMobileNumber(this.mobile);
            requestForSMS(this.mobile);
            return;
        }
        Toast.makeText(getApplicationContext(), "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
    }

    /**
     * The number in the URL is read back from PrefManager, where validateForm has just stored it,
     * so it matches the mobile argument.
     */
    private void requestForSMS(final String mobile) {
        // A GET request, so the number travels in the query string.
        StringRequest strReq = new StringRequest(Request.Method.GET, "https://www.otp-service.example/api_otp.php?number=" + this.pref.getMobileNumber(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Sms_Registration.TAG, response.toString());
                try {
                    // A body that is not JSON, or that lacks "data" or any of the three keys,
                    // throws JSONException and is handled by the catch below.
                    JSONObject jObj = new JSONObject(response);
                    JSONObject datajsonObject = jObj.getJSONObject("data");
                    String dataentryresponse_string = datajsonObject.getString("dataentryresponse");
                    String smsresponse_string = datajsonObject.getString("smsresponse");
                    String valid_string = datajsonObject.getString("valid");
                    Log.d(Sms_Registration.TAG, dataentryresponse_string);
                    // Any one of the three values being the string "true" counts as success. For
                    // example, dataentryresponse "false" with smsresponse "true" still moves on to
                    // the code page.
                    if (dataentryresponse_string.equals("true") || smsresponse_string.equals("true") || valid_string.equals("true")) {
                        // Persisted so that a later onCreate reopens the code page.
                        Sms_Registration.this.pref.setIsWaitingForSms(true);
                        Sms_Registration.this.viewPager.setCurrentItem(1);
                        Toast.makeText(Sms_Registration.this.getApplicationContext(), "success", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Sms_Registration.this.getApplicationContext(), "Error: Mobile Number Is Not Registered", Toast.LENGTH_LONG).show();
                    }
                    // The bar is hidden on every outcome: success, rejection, bad JSON or network
                    // error.
                    Sms_Registration.this.progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // Shows the parser's message, for example when one of the expected keys is
                    // missing.
                    Toast.makeText(Sms_Registration.this.getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    Sms_Registration.this.progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this once the retry policy below is used up or the server returns
                // an error status.
                Log.e(Sms_Registration.TAG, "Error: " + error.getMessage());
                Toast.makeText(Sms_Registration.this.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                Sms_Registration.this.progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                Log.e(Sms_Registration.TAG, "Posting params: " + params.toString());
                return params;
            }
        };
        // The first attempt times out after 60000 ms and one retry is allowed. A multiplier of 1.0
        // doubles the timeout to 120000 ms for the retry, so a failure can take about three
        // minutes to report.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Goes onto the app-wide Volley queue. Volley delivers the listener callbacks on the main
        // thread, so they may update views directly.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * A blank code is refused with a toast. Otherwise the code is stored, passed to HttpService as
     * the "otp" extra, and this activity finishes without waiting for the service's result.
     */
    private void verifyOtp() {
        String otp = this.inputOtp.getText().toString().trim();
        if (!otp.isEmpty()) {
            this.pref.setOtpNumber(otp);
            Intent Servicesstart = new Intent(getApplicationContext(), HttpService.class);
            Servicesstart.putExtra("otp", otp);
            startService(Servicesstart);
            finish();
            return;
        }
        Toast.makeText(getApplicationContext(), "Please enter the OTP", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks only for the SMS permissions not yet granted, all in one prompt with request code
     * REQUEST_ID_MULTIPLE_PERMISSIONS. Returns true when nothing was missing.
     */
    private boolean checkAndRequestPermissions() {
        int sendSMSPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int receiveSMSPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int readSMSPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (receiveSMSPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readSMSPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (sendSMSPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Example: with only SEND_SMS already granted, the prompt asks for RECEIVE_SMS and
            // READ_SMS, in that order.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly ten digits 0-9, with no plus sign, spaces or country code, so
     * "+919876543210" fails.
     */
    private static boolean isValidPhoneNumber(String number) {
        return number.matches("^[0-9]{10}$");
    }
}
