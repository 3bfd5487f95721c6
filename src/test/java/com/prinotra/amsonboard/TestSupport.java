package com.prinotra.amsonboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.prinotra.amsonboard.database.PrefManager;
import com.prinotra.amsonboard.services.HttpService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the parents of stubs/server/data.json, calls to the stand-in server (its
 * device side included), waiting on the main looper for the app's network answers, and a login
 * through the app's own OTP service.
 */
public final class TestSupport {
    /** One student: Aarav Deshpande, card 0004521873, on BUS01 (route 12). */
    public static final String ONE_STUDENT_PARENT = "9876543210";
    public static final String ONE_STUDENT_CARD = "0004521873";
    /** Two students, Ishita and Vihaan Kulkarni, on BUS01. */
    public static final String TWO_STUDENTS_PARENT = "9123456780";
    public static final String UNREGISTERED = "9000000000";

    private TestSupport() {
    }

    /** Calls the stand-in server and returns its answer; 404 gives null. */
    public static String server(String method, String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://www.school-transit.example" + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            if (c.getResponseCode() == 404) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done holds; the app's HTTP answers arrive there. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Requests an OTP for number, reads the SMS the server sent and verifies it through HttpService. */
    public static void login(String number) {
        new PrefManager(RuntimeEnvironment.getApplication()).setMobileNumber(number);
        server("GET", "/amsonboard/api_otp.php?number=" + number);
        Robolectric.buildService(HttpService.class, new Intent().putExtra("otp", otpSentTo(number))).create().startCommand(0, 1);
        waitFor(() -> lastStartedActivity() != null);
    }

    /** Android binds MqttService when MainActivity's MQTT client connects; here that is the host's part. */
    public static void bindMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));
    }

    /** The newest activity started, leaving out the permission requests; forgets the others. */
    public static Intent lastStartedActivity() {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (found == null && i.getComponent() != null) {
                found = i;
            }
        }
        return found;
    }

    public static String otpSentTo(String number) {
        return server("GET", "/stub/sms?number=" + number).replaceAll("[^0-9]", "");
    }
}
