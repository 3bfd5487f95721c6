/*
 * Holds fixed server addresses as string constants. Apart from Loginphnum_service_url and
 * URL_VERIFY_OTP_MAIN_OTP, each one ends in a number= query parameter, so a request address is
 * formed by appending the number value directly to the constant.
 */
package com.prinotra.amsonboard.constants;

public class Constant_URLS {


    /**
     * Has no query string, unlike the number= prefixes below, so values cannot be appended to it
     * in the same way.
     */
    public static final String Loginphnum_service_url = "https://www.school-transit.example/amsonboard/api_student";
    public static final String URL_REQUEST_SMS_MAIN = "https://www.school-transit.example/amsonboard/api_otp.php?number=";
    public static final String URL_VERIFY_SMS_MAIN = "https://www.school-transit.example/amsonboard/api_verify.php?number=";
    /**
     * A query-string fragment rather than an address: appending it after a number= value adds a
     * second parameter, giving the form ...?number=N&otp=C.
     */
    public static final String URL_VERIFY_OTP_MAIN_OTP = "&otp=";
    public static final String URL_LAT_LONG_MAIN = "https://www.school-transit.example/amsonboard/api_location?number=";
    public static final String URL_NOTIFY_MESSAGE_MAIN = "https://www.school-transit.example/amsonboard/api_notify?number=";
    public static final String URL_NOTIFY2_MESSAGE_MAIN = "https://www.school-transit.example/amsonboard/api_notify2?number=";
    public static final String URL_NOTIFY_SUCCESS_MESSAGE_MAIN = "https://www.school-transit.example/amsonboard/api_notify_success?number=";
    public static final String URL_STUDENT_PROFILE = "https://www.school-transit.example/amsonboard/api_profile?number=";
    public static final String URL_LIVE_LAT_LONG_MAIN = "https://www.school-transit.example/amsonboard/api_livelocation?number=";


}
