/*
 * Keeps the login session in one private SharedPreferences file. Each setter writes one key and
 * commits at once, and each getter returns null or false for a key never written. HttpService,
 * NotificationEventReceiver and StudentProfile_Service each make their own instance, and all of
 * them reach the same file by its name.
 */
package com.prinotra.amsonboard.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's session in SharedPreferences: the registered mobile number, the OTP step, the login,
 * the student's pickup point and boarding status, the first tap position and the profile photo.
 */
public class PrefManager {
    private static final String PREF_NAME = "AMSOnBoard";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_OTP_NUMBER = "otp_number";
    private static final String KEY_IS_WAITING_FOR_SMS = "IsWaitingForSms";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_PICKUP_POINT = "pickuppoint";
    private static final String KEY_BOARDING_STATUS = "boardingstatus";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LONG = "long";
    private static final String KEY_PROFILE_IMAGE = "profileimage";

    private final SharedPreferences pref;
    /**
     * One editor serves the object's whole life. Each setter puts its key and commits right away,
     * so nothing is left pending between calls.
     */
    private final SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setMobileNumber(String mobileNumber) {
        editor.putString(KEY_MOBILE_NUMBER, mobileNumber).commit();
    }

    public String getMobileNumber() {
        // Null until setMobileNumber has run. Callers append the result to request URLs, where
        // string concatenation turns a null into the text "null".
        return pref.getString(KEY_MOBILE_NUMBER, null);
    }

    public void setOtpNumber(String otp) {
        editor.putString(KEY_OTP_NUMBER, otp).commit();
    }

    public void setIsWaitingForSms(boolean isWaiting) {
        editor.putBoolean(KEY_IS_WAITING_FOR_SMS, isWaiting).commit();
    }

    public boolean isWaitingForSms() {
        // False both before any OTP step and after HttpService clears the flag on a valid OTP.
        return pref.getBoolean(KEY_IS_WAITING_FOR_SMS, false);
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setpickupPoint(String pickupPoint) {
        editor.putString(KEY_PICKUP_POINT, pickupPoint).commit();
    }

    public String getpickupPoint() {
        return pref.getString(KEY_PICKUP_POINT, null);
    }

    /**
     * Holds the status text of the latest boarding event. NotificationEventReceiver treats "1" as
     * boarded.
     */
    public void setboardingstatus(String boardingStatus) {
        editor.putString(KEY_BOARDING_STATUS, boardingStatus).commit();
    }

    public String getboardingstatus() {
        return pref.getString(KEY_BOARDING_STATUS, null);
    }

    /**
     * Written only for events with status "1", so it keeps the last boarded position; deboarding
     * events leave it unchanged.
     */
    public void setlat(String lat) {
        editor.putString(KEY_LAT, lat).commit();
    }

    public String getlat() {
        return pref.getString(KEY_LAT, null);
    }

    public void setlong(String lng) {
        editor.putString(KEY_LONG, lng).commit();
    }

    public String getlong() {
        return pref.getString(KEY_LONG, null);
    }

    public void setprofileimage(String image) {
        editor.putString(KEY_PROFILE_IMAGE, image).commit();
    }

    public String getprofileimage() {
        return pref.getString(KEY_PROFILE_IMAGE, null);
    }

    /**
     * Logout: forgets the whole session, so the next start asks for registration again.
     */
    public void clearSession() {
        // Removes every key, the mobile number and the login flag included, so isLoggedIn reads
        // false afterwards.
        editor.clear().commit();
    }
}
