package com.prinotra.amsonboard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

/**
 * Hands the OTP of an incoming SMS (the digits of its body) to Sms_Registration through the
 * local "otp" broadcast.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String otp = sms.getMessageBody().replaceAll("[^0-9]", "");
            if (!otp.isEmpty()) {
                Intent otpIntent = new Intent("otp");
                otpIntent.putExtra("message", otp);
                LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
            }
        }
    }
}
