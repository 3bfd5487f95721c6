/*
 * Shows a parent the live position of a bus on a map and receives push notices for the same phone.
 * onCreate reads stored route and student rows from the local database and the pickup point and
 * boarding status from preferences. It then starts two main-thread loops: one runs the student
 * profile and lat/long services once and re-registers an alarm every second; the other polls a
 * live-location endpoint every five seconds and redraws the map. The map is drawn only after
 * onMapReady has stored googlemap. MQTT messages arrive as "title*#*body", are saved to the
 * database and posted as system notifications; onDestroy stops both loops and disconnects.
 */
package com.prinotra.amsonboard.activities;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.beenclasses.LatlongBeen;
import com.prinotra.amsonboard.beenclasses.NotificationsPojo;
import com.prinotra.amsonboard.beenclasses.StudentBeen;
import com.prinotra.amsonboard.database.DBHelper;
import com.prinotra.amsonboard.database.PrefManager;
import com.prinotra.amsonboard.receiver.NotificationEventReceiver;
import com.prinotra.amsonboard.services.LatLong_Service;
import com.prinotra.amsonboard.services.StudentProfile_Service;

import helpers.MQTTHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, OnMapReadyCallback {
    /**
     * Static so that sendData can reach it as MainActivity.queue; onCreate replaces it with a new
     * queue each time an instance is created.
     */
    public static RequestQueue queue;
    private MqttAndroidClient client;
    /**
     * Used as the notification id on Android O and later; sendNotificationCustom builds nothing
     * for any other id, so each new O+ notice replaces the previous one.
     */
    private static final int NOTIFY_PRIMARY_CHANNEL = 1100;
    public static final String PRIMARY_CHANNEL = "default";
    /**
     * Base topic subscribed on every connect; the per-phone topic is this value plus the stored
     * mobile number and "/", so number "123" gives the base followed by "123/".
     */
    private static final String NOTIFICATIONS_TOPIC = "techonvoyandroid/amsonboardparent/notifications/";
    MQTTHelper mqttHelper;

    private DrawerLayout mDrawer;
    private Context activityContext;
    private PrefManager pref;
    private SupportMapFragment mMapFragment;
    private GoogleMap googlemap;
    DBHelper db;
    /**
     * Filled by addGeofence: circles keyed by circle id, geofences keyed by the id of the marker
     * drawn with them.
     */
    private Map<String, Circle> circles = new HashMap<>();
    private Map<String, Geofence> geofences = new HashMap<>();
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView nvDrawer;
    TextView locationTv, route_id, boardingstatud;
    /**
     * "1" means boarded and any other value is treated as deboarded; onCreate turns a missing or
     * "null" preference into "0", and this choice decides what each poll draws.
     */
    private String boardedstatus = "";

    ArrayList<LatlongBeen> myLatlongList;
    ArrayList<StudentBeen> mStudentBeen;

    private NotificationManager manager;

    double latitude;
    double longitude;
    LatLng blatlong, latlong;
    /**
     * lat and lng hold the last accepted live position as text; blat and blng hold the first
     * tapped position read from preferences.
     */
    String lat = null, lng = null, blat = null, blng = null;
    String Student_pickuppoint;
    double pickuppointlat;
    double pickuppointlng;
    LatLng pickuppointlatlong;
    private String livelocation_latitude;
    /**
     * previd is the id of the last drawn live entry; a polled entry is drawn only when its id is
     * greater, so repeated entries are skipped.
     */
    long currentid = 0, previd = 0;
    /**
     * The camera is animated only while this is true; the first entry or pickup point handled
     * clears it.
     */
    private boolean firstRender = true;
    /**
     * Makes loadRunnable call loaddata only on its first run.
     */
    private boolean firstloading = true;


    /**
     * Collects every accepted bus position in arrival order; the red path is drawn through all of
     * them.
     */
    List<LatLng> latLng;
    List<LatLng> pickuppointlatLng;

    private LatLong_Service jsondatamodel_latlong;
    private StudentProfile_Service jsondatamodel_StudentProfile_Service;

    /**
     * handler drives the five-second polling and handler2 the one-second alarm loop; both are
     * created with the activity and run on the thread that made it.
     */
    final Handler handler = new Handler();
    final Handler handler2 = new Handler();
    ArrayList<NotificationsPojo> Notificationslist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isGooglePlayServicesAvailable()) {
            finish();
        }
        setContentView(R.layout.activity_main);

        // Any exception during setup is printed and the remaining steps after it are skipped.
        try {
            getSupportActionBar().setTitle("AMS OnBoard");
            getSupportActionBar().setSubtitle(null);

            mDrawer = findViewById(R.id.drawer_layout);
            // The toggle links the drawer to the action bar home button; syncState sets the
            // indicator to match the drawer's current state.
            drawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.open, R.string.close);
            mDrawer.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            nvDrawer = findViewById(R.id.nvView);
            setupDrawerContent(nvDrawer);

            // The database, preferences and request queue must exist before the lists below are
            // filled and before polling starts.
            db = new DBHelper(this);
            activityContext = this;
            pref = new PrefManager(getApplicationContext());
            queue = Volley.newRequestQueue(this);

            latLng = new ArrayList<>();
            pickuppointlatLng = new ArrayList<>();
            myLatlongList = new ArrayList<>();
            // The rows stored in the database replace the empty list.
            myLatlongList = db.fetchAllRecordsFromLatlongTable();

            mStudentBeen = new ArrayList<>();
            mStudentBeen = db.fetchAllRecordsFromstudentProfileTable();

            Notificationslist = new ArrayList<>();

            // logout clears the session, opens registration as a new task and finishes this
            // screen.
            if (!pref.isLoggedIn()) {
                logout();
                Toast.makeText(getApplicationContext(), "Please Register First", Toast.LENGTH_SHORT).show();
            }

            requestPermissions();

            locationTv = this.findViewById(R.id.latlongLocation);
            route_id = this.findViewById(R.id.route_id);
            boardingstatud = this.findViewById(R.id.boardingstatud);

            // loads the data once, then re-registers the alarm every second until onDestroy
            final Runnable loadRunnable = new Runnable() {
                public void run() {
                    if (firstloading) {
                        loaddata();
                        firstloading = false;
                    }
                    NotificationEventReceiver.setupAlarm(getApplicationContext());

                    handler2.postDelayed(this, 1000);
                }
            };
            // Runs the first pass at once; later passes come from the runnable's own postDelayed.
            handler2.post(loadRunnable);

            // getMapAsync delivers the map to onMapReady later, so googlemap is null until then.
            mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFrag);

            if (mMapFragment != null) {
                mMapFragment.getMapAsync(this);
            }

            // Each row overwrites the text, so the last row's id is shown: rows "R1" then "R2"
            // show "R2", and a last row with an empty id shows blank.
            for (int i = 0; i < myLatlongList.size(); i++) {
                if (!myLatlongList.get(i).getId().equals("")) {
                    route_id.setText(myLatlongList.get(i).getId());
                } else {
                    route_id.setText("");
                }
            }

            // Both branches read the same preference, so any stored student row yields the saved
            // pickup point; with no rows it stays null and no pickup point is drawn.
            if (mStudentBeen.size() > 0) {
                for (int i = 0; i < mStudentBeen.size(); i++) {
                    if (!mStudentBeen.get(i).getStudent_pickuppoint().equals("")) {
                        Student_pickuppoint = pref.getpickupPoint();
                    } else {
                        Student_pickuppoint = pref.getpickupPoint();
                    }
                }
            }

            // A null, empty or literal "null" preference counts as deboarded ("0").
            if (pref.getboardingstatus() != null && !pref.getboardingstatus().isEmpty() && !pref.getboardingstatus().equals("null")) {
                boardedstatus = pref.getboardingstatus();
            } else {
                boardedstatus = "0";
            }

            // "1" shows a green BOARDED label; every other value shows a red DEBOARDED label.
            if (boardedstatus.equals("1")) {
                boardingstatud.setText("BOARDED");
                boardingstatud.setTextColor(Color.parseColor("#008000"));
            } else {
                boardingstatud.setText("DEBOARDED");
                boardingstatud.setTextColor(Color.parseColor("#cf1d1d"));
            }

            // Posting without delay starts the first poll right away; sendData then schedules
            // itself.
            handler.post(sendData);

            // The helper supplies the client; startMQTT only attaches the callback that subscribes
            // and handles messages.
            mqttHelper = new MQTTHelper();
            client = mqttHelper.getMqttClient(getApplicationContext());

            startMQTT();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling, the alarm loop and this screen's push messages.
        handler.removeCallbacks(sendData);
        // Passing null removes every pending callback of handler2, including loadRunnable, so the
        // alarm is no longer re-registered.
        handler2.removeCallbacksAndMessages(null);
        if (client != null) {
            try {
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subscriptions are made inside connectComplete, which Paho calls on the first connection and
     * on each reconnect, so both topics are restored after a reconnect.
     */
    private void startMQTT() {
        client.setCallback(new MqttCallbackExtended() {

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {

                // The constant is non-empty, so the base topic is always subscribed, at QoS 0.
                if (!NOTIFICATIONS_TOPIC.isEmpty()) {
                    try {
                        mqttHelper.doSubscribe(client, NOTIFICATIONS_TOPIC, 0);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }

                // Builds the per-phone topic from the stored mobile number, such as base plus
                // "123/".
                String topic = NOTIFICATIONS_TOPIC + pref.getMobileNumber() + "/";
                if (!topic.isEmpty()) {
                    try {
                        mqttHelper.doSubscribe(client, topic, 0);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // The payload is split on the literal "*#*" (the regex escapes each symbol): "Bus
                // late*#*Ten minutes" gives title "Bus late" and body "Ten minutes". Text after a
                // second separator is dropped, and a payload with no separator has no second part,
                // so the indexing throws inside this callback.
                Log.w("Debug", topic + message.toString());

                // O and later use the channel-based builder; older versions use the compat path in
                // addNotification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendNotificationCustom(NOTIFY_PRIMARY_CHANNEL, message.toString().split("\\*\\#\\*")[0], message.toString().split("\\*\\#\\*")[1]);
                } else {
                    addNotification(message.toString().split("\\*\\#\\*")[0], message.toString().split("\\*\\#\\*")[1]);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void sendNotificationCustom(int id, String title, String description) {
        // Stays null unless the id and version checks below pass, and a null builder means nothing
        // is posted.
        Notification.Builder nb = null;

        // Only NOTIFY_PRIMARY_CHANNEL builds and stores a notification. Any other id posts nothing
        // and saves nothing.
        if (id == NOTIFY_PRIMARY_CHANNEL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb = getNotification(title, description);

            Date d1 = new Date();
            // Local time in the form year-month-day hour:minute:second is stored with each notice.
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String d = df1.format(d1);

            NotificationsPojo mNotificationsPojo = new NotificationsPojo();
            mNotificationsPojo.setTitle(title);
            mNotificationsPojo.setDescription(description);
            mNotificationsPojo.setDate(d);

            // The list holds only the new item, so each message is stored once.
            Notificationslist.clear();
            Notificationslist.add(mNotificationsPojo);

            // Both storing paths lock on the activity around the insert, so their writes do not
            // overlap.
            synchronized (this) {
                db.insertNotificationDetails(Notificationslist);
            }
        }

        if (nb != null) {
            notify(id, nb);
        }
    }

    /**
     * Opens settings for app notifications
     */
    public void goToNotificationSettings() {
        Intent i = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        i.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        startActivity(i);
    }

    /**
     * Opens settings for a specific channel using the channel id
     * @param channelId - the id of the channel to open its settings
     */
    public void goToNotificationSettings(String channelId) {
        Intent i = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
        i.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        i.putExtra("android.provider.extra.CHANNEL_ID", channelId);
        startActivity(i);
    }

    /**
     * Returns null below O; otherwise a builder on PRIMARY_CHANNEL whose long body shows in
     * big-text style and which clears itself when tapped.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getNotification(String title, String body) {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder =
                    new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setStyle(new Notification.BigTextStyle().bigText(body))
                            .setSmallIcon(R.mipmap.logopositio)
                            .setAutoCancel(true);
        }
        return builder;
    }

    /**
     * Send a notification
     *
     * @param id The ID of the notification
     * @param nb The notification builder object
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void notify(int id, Notification.Builder nb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // All O+ messages use id NOTIFY_PRIMARY_CHANNEL, so each new one replaces the one still
            // shown.
            getManager().notify(id, nb.build());
        }
    }

    /**
     * Get the notification manager.
     * <p>
     * Utility method as this helps reduce the number of instances of the manager occupying the
     * heap. This is not thread safe, so consider if working with threads
     *
     * @return The system service NotificationManager
     */
    private NotificationManager getManager() {
        // Looked up once and cached in the field; later calls reuse it.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Pre-O path: stores the notice in the database first, then posts it with the default sound,
     * vibration and lights; tapping it opens the Notifications screen.
     */
    private void addNotification(String title, String body) {
        Date d1 = new Date();
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String d = df1.format(d1);

        NotificationsPojo mNotificationsPojo = new NotificationsPojo();
        mNotificationsPojo.setTitle(title);
        mNotificationsPojo.setDescription(body);
        mNotificationsPojo.setDate(d);

        Notificationslist.clear();
        Notificationslist.add(mNotificationsPojo);

        synchronized (this) {
            db.insertNotificationDetails(Notificationslist);
        }

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noti = new NotificationCompat.Builder(this, PRIMARY_CHANNEL);

        noti.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.logopositio)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body))
                .setSound(alarmSound);

        Intent resultIntent = new Intent(this, Notifications.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent, updating its
        // extras each time.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        noti.setContentIntent(resultPendingIntent);
        noti.setAutoCancel(true);

        NotificationManager notificationManager = getManager();
        // The fixed id 1 means each new notice on this path replaces the one still shown.
        notificationManager.notify(1, noti.build());

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Storing the map lets sendData start drawing; responses that arrive before this are
        // ignored.
        googlemap = googleMap;
        googlemap.getUiSettings().setZoomGesturesEnabled(true);
        googlemap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria mCriteria = new Criteria();
        String bestProvider = mLocationManager.getBestProvider(mCriteria, true);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }

    /**
     * Draws a green marker and a circle of the given radius in metres around point, and records
     * both in the maps. The returned Geofence reports a null request id. googlemap must be set;
     * sendData checks this before calling, and since it calls this on each response, another
     * marker and circle are added every poll.
     */
    public Geofence addGeofence(LatLng point, double radius) {
        MarkerOptions options = new MarkerOptions().position(point)
                .title(" Parent Location")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.markergreen));
        Marker marker = googlemap.addMarker(options);

        CircleOptions circleOptions = new CircleOptions()
                .center(point)
                .radius(radius)
                .strokeColor(ContextCompat.getColor(this, R.color.blue_grey_light))
                .strokeWidth(2);
        Circle circle = googlemap.addCircle(circleOptions);
        circles.put(circle.getId(), circle);

        Geofence geofence = new Geofence() {
            @Override
            public String getRequestId() {
                return null;
            }
        };

        geofences.put(marker.getId(), geofence);
        return geofence;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest one delivered to this running
        // instance.
        setIntent(intent);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Polls the live location every five seconds. Volley runs onResponse on the main thread, so
     * drawing and view updates happen there.
     */
    private final Runnable sendData = new Runnable() {
        public void run() {
            try {
                // The stored mobile number is sent as the number query parameter.
                String url = "https://portal.example/amsonboard/api_livelocation?number=" + pref.getMobileNumber();

                StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Until the map is ready the answer is left; previd is unchanged, so the
                        // next poll draws it.
                        if (googlemap == null) {
                            return;
                        }

                        // Student_pickuppoint must be "lat,lng", such as "18.52,73.85" giving
                        // LatLng(18.52, 73.85). Without one (no student rows stored) no pickup
                        // point is drawn.
                        if (Student_pickuppoint != null && Student_pickuppoint.contains(",")) {
                            pickuppointlat = Double.parseDouble(Student_pickuppoint.split(",")[0]);
                            pickuppointlng = Double.parseDouble(Student_pickuppoint.split(",")[1]);
                            pickuppointlatlong = new LatLng(pickuppointlat, pickuppointlng);
                            pickuppointlatLng.add(pickuppointlatlong);
                            // The circle around the pickup point has a radius of 1000 metres.
                            addGeofence(pickuppointlatlong, 1000.0);

                            // The first render zooms to the pickup point at level 15 and clears
                            // firstRender, so the bus branch below then leaves the camera alone.
                            if (firstRender) {
                                googlemap.animateCamera(CameraUpdateFactory.newLatLngZoom(pickuppointlatlong, 15));
                                firstRender = false;
                            }
                        }

                        if (response != null) {
                            try {
                                Log.e("resp", response);
                                // The response is expected to be a JSON array of objects with id,
                                // latitudes and longtitudes fields.
                                JSONArray jsonarray = new JSONArray(response);

                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                                    // optInt yields 0 for a missing id, and with previd starting
                                    // at 0 such an entry is never drawn.
                                    currentid = jsonobject.optInt("id");
                                    livelocation_latitude = jsonobject.optString("latitudes");

                                    // A "nan" latitude shows a toast for that entry and is never
                                    // drawn.
                                    if(livelocation_latitude.equals("nan")) {
                                        Toast.makeText(getApplicationContext(), " latlong Value is nan  ", Toast.LENGTH_SHORT).show();
                                    }
                                    // Only newer entries are drawn, in array order: with previd 40
                                    // and ids 41 and 42, both are drawn and previd ends at 42; a
                                    // later poll that again returns 42 draws nothing.
                                    if (previd < currentid && !livelocation_latitude.equals("nan")) {

                                        lat = jsonobject.optString("latitudes");
                                        lng = jsonobject.optString("longtitudes");

                                        if (lat != null && lng != null) {

                                            PolylineOptions pOptions = new PolylineOptions();
                                            // clear() removes everything drawn so far, including
                                            // the pickup circle and earlier markers, so each
                                            // accepted entry redraws the bus marker and then, by
                                            // status, the tapped markers or the path.
                                            googlemap.clear();
                                            latlong = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                                            latLng.add(latlong);
                                            googlemap.addMarker(new MarkerOptions().position(latlong).title(" Bus Location").icon(BitmapDescriptorFactory.fromResource(R.drawable.busicon)));

                                            // Deboarded: the tapped locations stored in the
                                            // database are drawn.
                                            if (boardedstatus.equals("0")) {
                                                drawLastTappedLocations();
                                            }

                                            // Boarded: the first tapped point from preferences
                                            // gets a green marker, and a red 15-pixel line joins
                                            // every accepted position so far.
                                            if (boardedstatus.equals("1")) {
                                                blat = pref.getlat();
                                                blng = pref.getlong();
                                                Log.e("blat", String.valueOf(blat));

                                                // Without a stored first-tap position no green
                                                // marker is added, but the path is still drawn.
                                                if (blat != null && blng != null && !blat.equals("") && !blng.equals("")) {
                                                    blatlong = new LatLng(Double.parseDouble(blat), Double.parseDouble(blng));
                                                    googlemap.addMarker(new MarkerOptions().position(blatlong).title("First Tapped ").icon(BitmapDescriptorFactory.fromResource(R.drawable.markergreen)));
                                                }

                                                pOptions.addAll(latLng)
                                                        .color(Color.RED)
                                                        .width(15);
                                                googlemap.addPolyline(pOptions);

                                            }

                                            // Zoom 18 on the bus is used only when no pickup point
                                            // or earlier entry has already cleared firstRender.
                                            if (firstRender) {
                                                googlemap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlong, 18));
                                                firstRender = false;
                                            }

                                            // Shows the address of the newest bus position; a null
                                            // result from getLocationName leaves the view empty.
                                            locationTv.setText(getLocationName(Double.parseDouble(lat), Double.parseDouble(lng)));
                                        }
                                        previd = currentid;
                                    }
                                    // Cleared after every entry, even one that is skipped, so only
                                    // the first entry handled can move the camera.
                                    firstRender = false;
                                }
                            } catch (JSONException e) {
                                Log.e("JSON", "Json parsing error: " + e.getMessage());
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), " latlong Value is null  ", Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley errors are only logged, with fixed text when the error has no
                        // message, and the loop keeps running.
                        Log.e("Volly:", error.getMessage() == null ? "SD Card failed" : error.getMessage());
                    }
                });
                MainActivity.queue.add(strReq);
                // Rescheduled as soon as the request is queued, whatever its outcome; if building
                // or queueing throws, the catch skips this line and polling stops.
                handler.postDelayed(this, 5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts both services only when a network is connected or connecting. loadRunnable clears
     * firstloading after this call even when offline, so the services are not started later by
     * that loop.
     */
    private void loaddata() {

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            jsondatamodel_StudentProfile_Service = new StudentProfile_Service(activityContext, this);
            jsondatamodel_StudentProfile_Service.execute();
            jsondatamodel_latlong = new LatLong_Service(activityContext, this);
            jsondatamodel_latlong.execute();
        }
    }

    /**
     * Clears the session, then opens registration as the root of a new task and finishes this
     * screen.
     */
    private void logout() {
        pref.clearSession();

        Intent intent = new Intent(MainActivity.this, Sms_Registration.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * On any status other than SUCCESS, shows Google's error dialog for it and returns false.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds an address from the first geocoder match, adding only fields that are present, each
     * followed by its separator. For example feature "12", locality "Pune" and country "India"
     * give "12,Pune,\nIndia.". Returns null when no geocoder is present, no match is found or the
     * lookup fails with IOException.
     */
    public String getLocationName(double lattitude, double longitude) {
        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        if (Geocoder.isPresent()) {
            List<Address> addresses = null;
            try {
                // getFromLocation blocks until the lookup completes.
                addresses = gcd.getFromLocation(lattitude, longitude, 1);
                if (addresses == null || addresses.isEmpty()) {
                    return null;
                }
                Address address = addresses.get(0);
                StringBuffer str = new StringBuffer();
                str.append((address.getFeatureName() != null ? address.getFeatureName() + "," : "")
                        + (address.getSubLocality() != null ? address.getSubLocality() + ",\n" : "")
                        + (address.getPostalCode() != null ? address.getPostalCode() + "," : "")
                        + (address.getLocality() != null ? address.getLocality() + ",\n" : "")
                        + (address.getAdminArea() != null ? address.getAdminArea() + "," : "")
                        + (address.getCountryName() != null ? address.getCountryName() + "." : ""));

                return str.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Adds a default marker for each stored row whose latitude is neither "nan" nor empty. The
     * loop writes the shared latitude, longitude and latlong fields. An exception from any row,
     * such as a longitude that is not a number, ends the loop for all later rows.
     */
    private void drawLastTappedLocations() {
        try {
            for (int i = 0; i < myLatlongList.size(); i++) {
                if (!myLatlongList.get(i).getLatitudes().equals("nan") && !myLatlongList.get(i).getLatitudes().equals("")) {
                    latitude = Double.parseDouble(myLatlongList.get(i).getLatitudes());
                    longitude = Double.parseDouble(myLatlongList.get(i).getLongtitudes());
                    latlong = new LatLng(latitude, longitude);

                    // The adapter is replaced for every row and reads the latitude and longitude
                    // fields when a window opens, so it shows the values set by the last row
                    // drawn.
                    googlemap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoWindow(Marker marker) {
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            View v = getLayoutInflater().inflate(R.layout.custominfowindow, null);

                            TextView tvAddress = v.findViewById(R.id.address);

                            tvAddress.setText("Last Tapped" + "\n" + getLocationName(latitude, longitude));

                            return v;
                        }
                    });

                    googlemap.addMarker(new MarkerOptions().position(latlong));

                    if (firstRender) {
                        googlemap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlong, 18));
                        firstRender = false;
                    }
                    locationTv.setText(getLocationName(latitude, longitude));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu_items resource supplies the action bar items.
        getMenuInflater().inflate(R.menu.menu_items, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawer.openDrawer(GravityCompat.START);
                if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                    mDrawer.closeDrawer(GravityCompat.START);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        // Returning true marks the tapped item as selected.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                });
    }

    public void selectDrawerItem(MenuItem menuItem) {

        // Every item except logout opens another screen and finishes this one, which ends the
        // polling and alarm loops through onDestroy.
        switch (menuItem.getItemId()) {
            case R.id.nav_notifications:
                startActivity(new Intent(this, Notifications.class));
                finish();
                break;

            case R.id.nav_profile:
                // Exactly one student opens that student's profile, with each field passed as an
                // extra; zero or several students open the student list.
                if (mStudentBeen.size() == 1) {

                    for (int i = 0; i < mStudentBeen.size(); i++) {
                        Intent i1 = new Intent(this, StudentProfile.class);
                        i1.putExtra("id", mStudentBeen.get(i).getStudent_id());
                        i1.putExtra("rollnum", mStudentBeen.get(i).getStudent_roll_no());
                        i1.putExtra("schoolname", mStudentBeen.get(i).getStudent_school_name());
                        i1.putExtra("address", mStudentBeen.get(i).getStudent_address());
                        i1.putExtra("class", mStudentBeen.get(i).getStudent_class());
                        i1.putExtra("studentname", mStudentBeen.get(i).getStudent_student_name());
                        i1.putExtra("parentname", mStudentBeen.get(i).getStudent_parent_name());
                        i1.putExtra("contactnum", mStudentBeen.get(i).getStudent_contact_no());
                        i1.putExtra("emergencycontactnum", mStudentBeen.get(i).getStudent_emergancy_no());
                        i1.putExtra("pickuppoint", mStudentBeen.get(i).getStudent_pickuppoint());

                        // The image extra is added only when a non-empty profile image is stored.
                        if (pref.getprofileimage() != null && !pref.getprofileimage().isEmpty()) {
                            i1.putExtra("immage", pref.getprofileimage());
                        }
                        startActivity(i1);
                        finish();
                    }
                } else {
                    startActivity(new Intent(this, StudentListActivity.class));
                    finish();
                }
                break;

            case R.id.nav_settings:
                startActivity(new Intent(this, Settings.class));
                finish();
                break;

            case R.id.nav_logout:
                showAlertDialogWithCancelButtonLogout(MainActivity.this, "User Action!", "Are you sure, you want Logout?");
                break;
        }

        // Checks the item, shows its title and closes the drawer for every choice, logout
        // included.
        menuItem.setChecked(true);
        setTitle(menuItem.getTitle());
        mDrawer.closeDrawers();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawer.isDrawerOpen(nvDrawer);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it launches the home screen and finishes
        // this activity.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();

            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it; only Ok logs out, and Cancel just
     * dismisses it.
     */
    private void showAlertDialogWithCancelButtonLogout(Context context, String title, String content) {

        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            alertDialog.setTitle(title);
            alertDialog.setMessage(content);
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    logout();
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();

            // getButton returns a button only after show(), so the negative button is coloured
            // here.
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (nbutton != null) {
                nbutton.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions reads the result and calls onPermissionsGranted or onPermissionsDenied,
        // and both leave the screen unchanged.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Asks for all five permissions in one request with code 0, and only when at least one of them
     * is still missing.
     */
    private void requestPermissions() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INSTALL_LOCATION_PROVIDER, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "This app needs the following permission to access the app.", 0, perms);
        }

    }

}
