/*
 * Opens the notifications screen, the student list, the student profile and settings directly
 * under Robolectric after a login. The database is filled through the app's own receiver and
 * through DBHelper, and each test checks what the lists, cards and dialogs show and which activity
 * each tap starts. open idles the main looper after setup, so work posted during start-up is done
 * before the assertions. A started activity is followed by reopening it from its intent, found
 * with lastStartedActivity. Dialog buttons are pressed through MainScreenTest.clickDialogButton.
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
import static com.prinotra.amsonboard.activities.MainScreenTest.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.beenclasses.NotificationsPojo;
import com.prinotra.amsonboard.database.DBHelper;
import com.prinotra.amsonboard.database.PrefManager;
import com.prinotra.amsonboard.receiver.NotificationEventReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The other screens: the notifications screen, the student list, the student profile and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBHelper db = new DBHelper(app);

    @Before
    public void resetServer() {
        // Clears taps and notify entries from earlier tests, so the receiver below fetches just
        // the two taps made here.
        server("POST", "/stub/reset");
    }

    /**
     * A null intent lets Robolectric build its default intent for the screen.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int rows(Notifications screen) {
        ListView list = screen.findViewById(R.id.notificationList);
        // A list that has no adapter yet counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void notificationsShowFilterAndClear() {
        login(ONE_STUDENT_PARENT);
        server("POST", "/stub/tap?rfid=" + ONE_STUDENT_CARD + "&lat=18.5074&lng=73.8077");
        server("POST", "/stub/tap?rfid=" + ONE_STUDENT_CARD + "&lat=18.53&lng=73.83");
        // Broadcasting straight to NotificationEventReceiver does what the alarm would. The wait
        // covers the fetch that stores one row per tap.
        app.sendBroadcast(new Intent(app, NotificationEventReceiver.class));
        waitFor(() -> db.getNotificationsTableCount() == 2);
        // Inserted directly, this message fills the card list. The card is expected to show the
        // stored timestamp as 12-hour time, day, short month and year.
        NotificationsPojo message = new NotificationsPojo();
        message.setTitle("Holiday");
        message.setDescription("School closed tomorrow");
        message.setDate("2026-12-16 14:05:00");
        db.insertNotificationDetails(new ArrayList<>(List.of(message)));

        Notifications screen = open(Notifications.class, null);
        ListView list = screen.findViewById(R.id.notificationList);
        String boarded = text(list.getAdapter().getView(0, null, list), R.id.messagedata);
        // The ID number comes from the stored profile. The text ends with a map link built from
        // the tap's latitude and longitude.
        assertTrue(boarded.startsWith("Your ward: Aarav Deshpande  with ID No: 14\nhas Boarded the school bus @time: "));
        assertTrue(boarded.endsWith("@location:  http://www.google.com/maps/place/18.5074+73.8077/@18.5074,73.8077,15z"));
        assertTrue(text(list.getAdapter().getView(1, null, list), R.id.messagedata).contains("has Deboarded the school bus"));
        RecyclerView cards = screen.findViewById(R.id.my_recycler_Notificationslist);
        // A RecyclerView has no child views until it is measured and laid out; the 480 by 800 size
        // is enough for the first card.
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 800);
        View card = cards.getChildAt(0);
        assertEquals("Holiday", text(card, R.id.title));
        assertEquals("School closed tomorrow", text(card, R.id.message));
        assertEquals("2:05 PM, 16 Dec, 2026", text(card, R.id.created_dt));

        SearchView search = screen.findViewById(R.id.action_search);
        // A query that matches nothing empties the list. The first row's date as the query keeps
        // both rows, and the close button clears the filter back to two.
        search.setQuery("no such time", false);
        assertEquals(0, rows(screen));
        search.setQuery(db.fetchAllRecordsFromNotificationsTable().get(0).getNotification_date(), false);
        assertEquals(2, rows(screen));
        search.setQuery("no such time", false);
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals(2, rows(screen));

        // Cancel keeps both rows. Confirming clears them and restarts the screen, which is
        // reopened from the started intent with both lists empty.
        screen.findViewById(R.id.fab).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, db.getNotificationsTableCount());
        screen.findViewById(R.id.fab).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Notifications cleared = open(Notifications.class, lastStartedActivity());
        assertEquals(0, rows(cleared));
        assertEquals(0, ((RecyclerView) cleared.findViewById(R.id.my_recycler_Notificationslist)).getAdapter().getItemCount());

        // The home button leads back to MainActivity.
        shadowOf(cleared).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), lastStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentListOpensTheTappedStudent() {
        login(TWO_STUDENTS_PARENT);
        StudentListActivity screen = open(StudentListActivity.class, null);
        ListView list = screen.findViewById(R.id.studentList);
        // The parent's two students each get a row. Tapping the second row's layout opens
        // StudentProfile with that student's name, roll number and class.
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Vihaan Kulkarni", text(second, R.id.tv_Studentname));
        second.findViewById(R.id.tv_Studentlayout).performClick();
        StudentProfile profile = open(StudentProfile.class, lastStartedActivity());
        assertEquals("Vihaan Kulkarni", text(profile.getWindow().getDecorView(), R.id.studentname));
        assertEquals("21", text(profile.getWindow().getDecorView(), R.id.rollnum));
        assertEquals("3 C", text(profile.getWindow().getDecorView(), R.id.studentclass));
    }

    @Test
    public void profilePhotoIsShownAndKept() {
        login(ONE_STUDENT_PARENT);
        // MainActivity is opened here, and its MQTT client needs the bound service.
        bindMqttService();
        MainActivity main = open(MainActivity.class, null);
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        StudentProfile profile = open(StudentProfile.class, lastStartedActivity());
        assertEquals("Aarav Deshpande", text(profile.getWindow().getDecorView(), R.id.studentname1));
        assertEquals("9822011223", text(profile.getWindow().getDecorView(), R.id.emergenct_contactnum));

        // Tapping the photo opens a chooser dialog whose first item starts the camera. The bitmap
        // returned in the "data" extra is shown and saved to the preferences.
        profile.findViewById(R.id.profile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(photo, ((BitmapDrawable) ((android.widget.ImageView) profile.findViewById(R.id.profile)).getDrawable()).getBitmap());
        assertNotNull(new PrefManager(app).getprofileimage());

        // The profile is reopened through the drawer. Only the size of the reloaded image is
        // compared with the 8 by 6 photo.
        main = open(MainActivity.class, null);
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        profile = open(StudentProfile.class, lastStartedActivity());
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) profile.findViewById(R.id.profile)).getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
        assertEquals(6, shown.getHeight());
    }

    @Test
    public void settingsOpensAppNotificationSettings() {
        // Settings needs no login. The system intent has no component, so lastStartedActivity
        // skips it and returns null while draining the queue.
        Settings screen = open(Settings.class, null);
        screen.findViewById(R.id.notification_settings).performClick();
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", system.getAction());
        assertEquals("com.prinotra.amsonboard", system.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertNull(lastStartedActivity());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), lastStartedActivity().getComponent().getClassName());
    }
}
