/*
 * Drives Sms_Registration and HttpService against the stub server: requesting an OTP, rejecting
 * malformed numbers, filling the OTP from an SMS broadcast, verifying it, and what reopening the
 * screen shows for each session state. The OTP the server sent is read back through /stub/sms.
 * Robolectric records a started service without running it, so verify takes the queued HttpService
 * intent and runs the service by hand. The mobile number, the waiting-for-SMS flag and the
 * logged-in flag in PrefManager carry the state from one step to the next.
 */
package com.prinotra.amsonboard.activities;

import static com.prinotra.amsonboard.TestSupport.ONE_STUDENT_PARENT;
import static com.prinotra.amsonboard.TestSupport.UNREGISTERED;
import static com.prinotra.amsonboard.TestSupport.bindMqttService;
import static com.prinotra.amsonboard.TestSupport.lastStartedActivity;
import static com.prinotra.amsonboard.TestSupport.otpSentTo;
import static com.prinotra.amsonboard.TestSupport.server;
import static com.prinotra.amsonboard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.database.DBHelper;
import com.prinotra.amsonboard.database.PrefManager;
import com.prinotra.amsonboard.services.HttpService;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration: requesting the OTP, the OTP by SMS, verifying it, and what a re-open shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefManager pref = new PrefManager(app);

    @Before
    public void resetServer() {
        // Clears OTPs and sent messages left by other tests, so otpSentTo reads this test's
        // message.
        server("POST", "/stub/reset");
    }

    /**
     * Types the number and taps request. The server's answer arrives later on the main looper, so
     * callers wait on a toast.
     */
    private Sms_Registration requestOtp(String number) {
        Sms_Registration activity = Robolectric.buildActivity(Sms_Registration.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobile)).setText(number);
        activity.findViewById(R.id.btn_request_sms).performClick();
        return activity;
    }

    private int page(Sms_Registration activity) {
        // Page 0 takes the number and page 1 the OTP, as the assertions below use them.
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    @Test
    public void registeredNumberGetsOtpPage() {
        Sms_Registration activity = requestOtp(ONE_STUDENT_PARENT);
        // The "success" toast shows the answer was handled; only then are the page and the flag
        // checked.
        waitFor(() -> "success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, page(activity));
        assertTrue(pref.isWaitingForSms());
        assertTrue(otpSentTo(ONE_STUDENT_PARENT).matches("[0-9]{6}"));
    }

    @Test
    public void unregisteredNumberIsRefused() {
        Sms_Registration activity = requestOtp(UNREGISTERED);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error: Mobile Number Is Not Registered", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page(activity));
        assertFalse(pref.isWaitingForSms());
    }

    @Test
    public void onlyTenDigitsAreSent() {
        // Nine digits, eleven digits, an embedded space and a country prefix are each refused with
        // the toast. None of them is saved as the number.
        for (String number : new String[]{"987654321", "98765432100", "98765 43210", "+919876543210"}) {
            requestOtp(number);
            assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(null, pref.getMobileNumber());
    }

    /** The SMS arrives as Android delivers it: an SMS_RECEIVED broadcast carrying a 3GPP PDU. */
    @Test
    public void otpSmsFillsOtpField() {
        Sms_Registration activity = requestOtp(ONE_STUDENT_PARENT);
        waitFor(() -> "success".equals(ShadowToast.getTextOfLatestToast()));
        String otp = otpSentTo(ONE_STUDENT_PARENT);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The body is the server's SMS text and the sender number is arbitrary. The field must end
        // up holding just the digits, the same value otpSentTo extracts.
        sms.putExtra("pdus", new Object[]{smsPdu("5556667777", server("GET", "/stub/sms?number=" + ONE_STUDENT_PARENT))});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(otp, ((EditText) activity.findViewById(R.id.inputOtp)).getText().toString());
    }

    /**
     * Presetting the number and the waiting flag makes the screen open on the OTP page. After the
     * tap, the screen finishes and queues HttpService, which runs here, and the activity it starts
     * is returned.
     */
    private Intent verify(String otp) {
        pref.setMobileNumber(ONE_STUDENT_PARENT);
        pref.setIsWaitingForSms(true);
        Sms_Registration activity = Robolectric.buildActivity(Sms_Registration.class).setup().get();
        ((EditText) activity.findViewById(R.id.inputOtp)).setText(otp);
        activity.findViewById(R.id.btn_verify_otp).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HttpService.class.getName(), service.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Robolectric.buildService(HttpService.class, service).create().startCommand(0, 1);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = lastStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void rightOtpLogsInAndOpensMain() {
        // Requesting first makes the server issue an OTP for the number before verification.
        server("GET", "/amsonboard/api_otp.php?number=" + ONE_STUDENT_PARENT);
        Intent next = verify(otpSentTo(ONE_STUDENT_PARENT));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pref.isLoggedIn());
        assertFalse(pref.isWaitingForSms());
        assertEquals("Aarav Deshpande", new DBHelper(app).fetchAllRecordsFromstudentProfileTable().get(0).getStudent_student_name());
        assertEquals("18.5074,73.8077", pref.getpickupPoint());
    }

    @Test
    public void wrongOtpGoesBackToOtpPage() {
        server("GET", "/amsonboard/api_otp.php?number=" + ONE_STUDENT_PARENT);
        String otp = otpSentTo(ONE_STUDENT_PARENT);
        // Picks a six-digit code sure to differ from the one the server sent.
        Intent next = verify(otp.equals("000000") ? "111111" : "000000");
        assertEquals(Sms_Registration.class.getName(), next.getComponent().getClassName());
        assertEquals("Invalid OTP, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(pref.isLoggedIn());
        // Reopened from the returned intent, the screen lands back on the OTP page.
        assertEquals(1, page(Robolectric.buildActivity(Sms_Registration.class, next).setup().get()));
    }

    @Test
    public void emptyOtpIsRefused() {
        Sms_Registration activity = Robolectric.buildActivity(Sms_Registration.class).setup().get();
        // With the field left empty, the tap starts no service and the screen stays open.
        activity.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals("Please enter the OTP", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reopenFollowsTheSession() {
        // Not registered: the go-to-main link opens the main screen, which sends the user back.
        Sms_Registration activity = Robolectric.buildActivity(Sms_Registration.class).setup().get();
        assertEquals(0, page(activity));
        // With no session, the link still starts MainActivity. Built from that intent,
        // MainActivity toasts and sends the user to registration.
        activity.findViewById(R.id.layout_gotomain).performClick();
        Intent main = lastStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        bindMqttService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals("Please Register First", ShadowToast.getTextOfLatestToast());
        assertEquals(Sms_Registration.class.getName(), lastStartedActivity().getComponent().getClassName());
        controller.destroy();

        // Once logged in, opening registration finishes at once and starts MainActivity.
        pref.setIsLoggedIn(true);
        assertTrue(Robolectric.buildActivity(Sms_Registration.class).setup().get().isFinishing());
        assertEquals(MainActivity.class.getName(), lastStartedActivity().getComponent().getClassName());
    }

    /** An SMS-DELIVER PDU: no SMSC, the sender, GSM 7-bit text. */
    private static byte[] smsPdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not bytes.
        out.write(from.length());
        out.write(0x81);
        // An odd digit count is padded with F so the digits pair up.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its digits swapped, so "5556667777" becomes 0x55, 0x65,
            // 0x66, 0x77, 0x77.
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x00);
        out.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        // The length counts characters (septets), not the packed bytes that follow.
        out.write(body.length());
        int bits = 0;
        int acc = 0;
        for (char c : body.toCharArray()) {
            // Each character adds its low seven bits above the bits already held. For "AB", 'A'
            // leaves 0x41 with 7 bits; 'B' makes 0x2141 with 14 bits, so 0x41 is written and 0x21
            // stays with 6 bits.
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Leftover bits go out as a final byte; in the "AB" case that byte is 0x21.
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }
}
