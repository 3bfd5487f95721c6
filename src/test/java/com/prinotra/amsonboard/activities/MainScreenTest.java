/*
 * Drives MainActivity under Robolectric against the stub server after a login made through
 * TestSupport, and checks the status header, the tracking map, alarm-driven alerts, MQTT push
 * messages, the drawer, logout and permission requests. Each test resets the server and binds
 * MqttService first. It then logs in, seeds server state through the /stub endpoints or the
 * preferences, opens the screen with openMain, and pumps the main looper until the app's
 * asynchronous HTTP answers land. The app and the tests share the PrefManager preferences and the
 * DBHelper tables: the app writes them and the tests read or preload them. The map tests read
 * markers, circles and polylines from the GoogleMap the fragment hands back.
 */
package com.prinotra.amsonboard.activities;

import static com.prinotra.amsonboard.TestSupport.ONE_STUDENT_CARD;
import static com.prinotra.amsonboard.TestSupport.ONE_STUDENT_PARENT;
import static com.prinotra.amsonboard.TestSupport.TWO_STUDENTS_PARENT;
import static com.prinotra.amsonboard.TestSupport.bindMqttService;
import static com.prinotra.amsonboard.TestSupport.lastStartedActivity;
import static com.prinotra.amsonboard.TestSupport.login;
import static com.prinotra.amsonboard.TestSupport.server;
import static com.prinotra.amsonboard.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.beenclasses.NotificationsPojo;
import com.prinotra.amsonboard.beenclasses.StudentBeen;
import com.prinotra.amsonboard.database.DBHelper;
import com.prinotra.amsonboard.database.PrefManager;
import com.prinotra.amsonboard.receiver.NotificationEventReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen and what it starts, each from MainActivity as the app opens it after a verified
 * login.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Topic prefix for push messages. The parent's own topic adds the number and a trailing slash.
     * The push test publishes to both the bare prefix and the parent topic, and expects both
     * messages to be stored.
     */
    private static final String TOPIC = "techonvoyandroid/amsonboardparent/notifications/";
    /**
     * These share the application's preferences and database with the activity under test, so
     * whatever a test writes here is what the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefManager pref = new PrefManager(app);
    private final DBHelper db = new DBHelper(app);

    /**
     * Resetting clears the taps, positions and OTPs left by earlier tests. The binding is needed
     * because MainActivity's MQTT client binds MqttService when it connects, and Robolectric can
     * only hand back a binder that was registered beforehand.
     */
    @Before
    public void resetServerAndBindMqtt() {
        server("POST", "/stub/reset");
        bindMqttService();
    }

    /**
     * setup runs the whole create-to-resume lifecycle. The lastStartedActivity call then drains
     * the started-activity queue, so later drawer or logout checks see only activities started
     * after this point.
     */
    private MainActivity openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        lastStartedActivity();
        return activity;
    }

    /**
     * getMapAsync answers through a callback, so the one-element array lets the anonymous class
     * pass the map back. Idling the looper makes the callback run before the return; if the map
     * never becomes ready, this returns null.
     */
    private static GoogleMap map(MainActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFrag)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static List<LatLng> markers(GoogleMap map, String title) {
        List<LatLng> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // A null title matches only markers that have no title. The deboarded test uses this
            // to collect the last-tap markers apart from the titled bus marker.
            if (title == null ? marker.getTitle() == null : title.equals(marker.getTitle())) {
                found.add(marker.getPosition());
            }
        }
        return found;
    }

    private static void position(String lat, String lng) {
        // Records a fix for BUS01 on the server. The coordinates are sent as strings, so a test
        // can send "nan".
        server("POST", "/stub/position?bus=BUS01&lat=" + lat + "&lng=" + lng);
    }

    /** Runs the next poll of the live location and waits for its answer to be drawn. */
    private static void nextPoll(GoogleMap map) {
        // Takes the shape count before the poll. If a poll changes nothing on the map, the wait
        // below fails with waitFor's twenty-second timeout.
        int drawn = map.getCircles().size() + map.getMarkers().size();
        // Advancing the looper clock five seconds lets the delayed poll run without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> map.getCircles().size() + map.getMarkers().size() != drawn);
    }

    @Test
    public void showsRouteAndStatusAndLoadsDataOnFirstTick() {
        // The tap is recorded before login, so the first tick finds exactly one lat/long row and
        // it carries this card.
        server("POST", "/stub/tap?rfid=" + ONE_STUDENT_CARD + "&lat=18.51&lng=73.81");
        login(ONE_STUDENT_PARENT);
        // The stored profile is swapped for a renamed copy. The wait below can then see the first
        // tick overwrite it with the server's name.
        StudentBeen stale = db.fetchAllRecordsFromstudentProfileTable().get(0);
        stale.setStudent_student_name("Old name");
        db.deleteValuesFromstudentProfileTable();
        db.insertstudentProfileDetails(new ArrayList<>(List.of(stale)));
        MainActivity activity = openMain();
        assertEquals("AMS OnBoard", activity.getSupportActionBar().getTitle());
        // No boarding status has been set yet, and that shows as DEBOARDED.
        assertEquals("DEBOARDED", ((TextView) activity.findViewById(R.id.boardingstatud)).getText().toString());
        waitFor(() -> db.getLatlongTableCount() == 1
                && db.fetchAllRecordsFromstudentProfileTable().get(0).getStudent_student_name().equals("Aarav Deshpande"));
        assertEquals("0004521873", db.fetchAllRecordsFromLatlongTable().get(0).getRfid());

        // Once the status is "1", a reopened screen shows BOARDED and the route from the stored
        // profile.
        pref.setboardingstatus("1");
        activity = openMain();
        assertEquals("12", ((TextView) activity.findViewById(R.id.route_id)).getText().toString());
        assertEquals("BOARDED", ((TextView) activity.findViewById(R.id.boardingstatud)).getText().toString());
    }

    @Test
    public void boardedTrackingDrawsBusRouteAndFirstTap() {
        login(ONE_STUDENT_PARENT);
        pref.setboardingstatus("1");
        // The stored lat/long is where the "First Tapped " marker goes. The two fixes give the red
        // polyline in posting order, and the bus marker sits on the later fix, 18.52,73.82.
        pref.setlat("18.5080");
        pref.setlong("73.8080");
        position("18.5100", "73.8100");
        position("18.5200", "73.8200");
        MainActivity activity = openMain();
        GoogleMap map = map(activity);
        waitFor(() -> !markers(map, " Bus Location").isEmpty());
        assertEquals(List.of(new LatLng(18.52, 73.82)), markers(map, " Bus Location"));
        assertEquals(List.of(new LatLng(18.508, 73.808)), markers(map, "First Tapped "));
        assertEquals(1, map.getPolylines().size());
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        assertEquals(List.of(new LatLng(18.51, 73.81), new LatLng(18.52, 73.82)), map.getPolylines().get(0).getPoints());

        // The next answer repeats both fixes: nothing is redrawn, the pickup circle is added.
        nextPoll(map);
        assertEquals(1, markers(map, " Bus Location").size());
        assertEquals(1, map.getCircles().size());
        // The circle is centred on 18.5074,73.8077, the pickup point that RegistrationTest sees
        // stored after verification, with a radius of 1000.
        assertEquals(new LatLng(18.5074, 73.8077), map.getCircles().get(0).getCenter());
        assertEquals(1000.0, map.getCircles().get(0).getRadius(), 0);
        assertEquals(2, map.getPolylines().get(0).getPoints().size());

        // A fix without a position is skipped with a message.
        position("nan", "nan");
        nextPoll(map);
        assertEquals(" latlong Value is nan  ", ShadowToast.getTextOfLatestToast());
        // The bus marker stays on the last valid fix after the skipped one.
        assertEquals(List.of(new LatLng(18.52, 73.82)), markers(map, " Bus Location"));
    }

    @Test
    public void trackingWithoutStoredStudentsStillDrawsTheBus() {
        login(ONE_STUDENT_PARENT);
        db.deleteValuesFromstudentProfileTable();
        position("18.5100", "73.8100");
        GoogleMap map = map(openMain());
        waitFor(() -> !markers(map, " Bus Location").isEmpty());
        // This is checked right after the first bus marker appears. In the boarded test the circle
        // came only with the next poll.
        assertTrue(map.getCircles().isEmpty());
    }

    @Test
    public void deboardedTrackingDrawsLastTaps() {
        // Both taps exist before login. The first open loads both rows, and the deboarded reopen
        // then draws one untitled marker per tap, in tap order, with no polyline.
        server("POST", "/stub/tap?rfid=" + ONE_STUDENT_CARD + "&lat=18.5074&lng=73.8077");
        server("POST", "/stub/tap?rfid=" + ONE_STUDENT_CARD + "&lat=18.5300&lng=73.8300");
        login(ONE_STUDENT_PARENT);
        openMain();
        waitFor(() -> db.getLatlongTableCount() == 2);
        pref.setboardingstatus("0");
        position("18.5250", "73.8250");
        GoogleMap map = map(openMain());
        waitFor(() -> !markers(map, " Bus Location").isEmpty());
        assertEquals(List.of(new LatLng(18.5074, 73.8077), new LatLng(18.53, 73.83)), markers(map, null));
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void boardingAlertIsStoredNotifiedAndAcknowledged() {
        login(ONE_STUDENT_PARENT);
        server("POST", "/stub/tap?rfid=" + ONE_STUDENT_CARD + "&lat=18.5074&lng=73.8077");
        openMain();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the alarm whose PendingIntent targets NotificationEventReceiver is fired.
        // filterEquals compares action, component and data but not extras, and the other alarms
        // stay scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().filterEquals(new Intent(app, NotificationEventReceiver.class))) {
                alarms.fireAlarm(alarm);
            }
        }
        // Waiting also for the server's notify list to read "[]" shows the app acknowledged the
        // alert. The boarding status and lat/long preferences then reflect the tap.
        waitFor(() -> db.getNotificationsTableCount() == 1 && "[]".equals(server("GET", "/amsonboard/api_notify?number=" + ONE_STUDENT_PARENT)));
        assertEquals("Aarav Deshpande", db.fetchAllRecordsFromNotificationsTable().get(0).getNotification_student_name());
        assertEquals("1", pref.getboardingstatus());
        assertEquals("18.5074", pref.getlat());
        assertEquals("73.8077", pref.getlong());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Aarav Deshpande has Boarded"));
    }

    private static long subscriptions() {
        // Counts the log lines announcing a subscription to this parent's topic. Each main screen
        // that connects adds one, so reaching 2 proves the reopened screen subscribed.
        return ShadowLog.getLogsForTag("MQTTHelper").stream()
                .filter(log -> log.msg.equals("Subscribed to " + TOPIC + ONE_STUDENT_PARENT + "/")).count();
    }

    @Test
    public void pushMessagesAreNotifiedAndStoredOnce() throws Exception {
        login(ONE_STUDENT_PARENT);
        // A main screen left through the drawer and opened again: only the open one takes messages.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> subscriptions() == 1);
        left.pause().stop().destroy();
        openMain();
        waitFor(() -> subscriptions() == 2);
        // A separate Paho client publishes at QoS 0, not retained. Each payload joins its title
        // and body with "*#*".
        MqttClient school = new MqttClient("tcp://www.school-transit.example:1883", MqttClient.generateClientId(), new MemoryPersistence());
        school.connect();
        school.publish(TOPIC + ONE_STUDENT_PARENT + "/", "Bus late*#*Ten minutes".getBytes(), 0, false);
        school.publish(TOPIC, "Holiday*#*School closed tomorrow".getBytes(), 0, false);
        school.disconnect();
        waitFor(() -> db.getNotificationTableCount() >= 2);
        // After at least two rows arrive, the looper keeps running for another second. Exactly two
        // then shows the destroyed screen stored no extra copies.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(2, db.getNotificationTableCount());
        List<String> titles = new ArrayList<>();
        for (NotificationsPojo message : db.fetchAllRecordsFromNotifyTable()) {
            titles.add(message.getTitle());
        }
        assertTrue(titles.containsAll(List.of("Bus late", "Holiday")));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(MainActivity.PRIMARY_CHANNEL, shown.getChannelId());
    }

    private Intent drawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nvView)).getMenu().performIdentifierAction(item, 0);
        return lastStartedActivity();
    }

    @Test
    public void drawerOpensEachScreen() {
        login(TWO_STUDENTS_PARENT);
        // A parent with two students gets the student list from the profile item; one student goes
        // straight to StudentProfile with the name as an extra.
        assertEquals(Notifications.class.getName(), drawer(openMain(), R.id.nav_notifications).getComponent().getClassName());
        assertEquals(StudentListActivity.class.getName(), drawer(openMain(), R.id.nav_profile).getComponent().getClassName());
        assertEquals(Settings.class.getName(), drawer(openMain(), R.id.nav_settings).getComponent().getClassName());

        // The table is emptied so the second login's single student is the only stored row.
        db.deleteValuesFromstudentProfileTable();
        login(ONE_STUDENT_PARENT);
        Intent profile = drawer(openMain(), R.id.nav_profile);
        assertEquals(StudentProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("Aarav Deshpande", profile.getStringExtra("studentname"));
    }

    @Test
    public void leavingTheMainScreenStopsItsAlarmLoop() {
        login(ONE_STUDENT_PARENT);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarms already scheduled are cancelled by hand. If the destroyed screen's loop kept
        // running, it would reschedule during the three idle seconds and the list would not be
        // empty.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutAsksFirst() {
        login(ONE_STUDENT_PARENT);
        MainActivity activity = openMain();
        drawer(activity, R.id.nav_logout);
        // Cancel keeps the session and the screen. Confirming clears the login and the number and
        // opens Sms_Registration.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pref.isLoggedIn());
        assertFalse(activity.isFinishing());

        drawer(activity, R.id.nav_logout);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(pref.isLoggedIn());
        assertNull(pref.getMobileNumber());
        assertEquals(Sms_Registration.class.getName(), lastStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsAreAskedOnlyWhenMissing() {
        login(ONE_STUDENT_PARENT);
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INSTALL_LOCATION_PROVIDER, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // The first open asks for all five permissions in this order. Once they are granted, a
        // fresh open asks for none.
        assertArrayEquals(perms, shadowOf(openMain()).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(perms);
        assertNull(shadowOf(openMain()).getLastRequestedPermission());
    }
}
