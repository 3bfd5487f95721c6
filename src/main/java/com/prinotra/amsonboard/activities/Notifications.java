/*
 * Shows stored notifications from the local database in two lists and lets the user search or
 * clear them. onCreate reads the notifications table through DBHelper into a ListView adapter, and
 * the notify table into a RecyclerView adapter. The action-bar search view filters only the
 * ListView adapter as the text changes. The delete button opens a confirmation dialog whose Ok
 * button empties both tables and restarts this activity, so both lists reload empty. Back and the
 * up arrow both lead to MainActivity.
 */
package com.prinotra.amsonboard.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.adapters.NotificationAdapter;
import com.prinotra.amsonboard.adapters.NotifyAdapter;
import com.prinotra.amsonboard.beenclasses.NotificationsBeen;
import com.prinotra.amsonboard.beenclasses.NotificationsPojo;
import com.prinotra.amsonboard.database.DBHelper;

import java.util.ArrayList;

public class Notifications extends AppCompatActivity {
    FloatingActionButton fab_clearnotifications;
    ListView list;
    /**
     * Rows of the notify table, shown by notifyAdapter in the RecyclerView.
     */
    ArrayList<NotificationsPojo> Notificationslist = new ArrayList<>();
    /**
     * Rows of the notifications table, shown by pAdapter in the ListView.
     */
    ArrayList<NotificationsBeen> myList = null;
    private DBHelper mDBHelper;
    RecyclerView my_recycler_Notificationslist;
    /**
     * Stays null when the notifications table is empty, because loadNotificationAdapter only
     * builds it for a non-empty list.
     */
    private NotificationAdapter pAdapter;
    private NotifyAdapter notifyAdapter;
    /**
     * Assigned in onCreateOptionsMenu and read by onOptionsItemSelected when the up arrow is
     * pressed.
     */
    private SearchView search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        getSupportActionBar().setTitle("NOTIFICATIONS");
        getSupportActionBar().setSubtitle(null);
        getSupportActionBar().setLogo(R.drawable.notification_icon);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // The later calls on supportActionBar turn the up arrow back on, so it is shown with the
        // back-arrow drawable.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        this.myList = new ArrayList<>();
        this.mDBHelper = new DBHelper(this);
        // Replaces the empty list created just above with the table's rows.
        this.myList = this.mDBHelper.fetchAllRecordsFromNotificationsTable();
        this.list = findViewById(R.id.notificationList);
        // Must come after list is looked up, because the adapter is set on that view.
        loadNotificationAdapter(this.myList);
        this.Notificationslist = new ArrayList<>();
        this.Notificationslist = this.mDBHelper.fetchAllRecordsFromNotifyTable();
        this.my_recycler_Notificationslist = findViewById(R.id.my_recycler_Notificationslist);
        this.notifyAdapter = new NotifyAdapter(this.Notificationslist);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        this.my_recycler_Notificationslist.setLayoutManager(mLayoutManager);
        this.my_recycler_Notificationslist.setItemAnimator(new DefaultItemAnimator());
        this.my_recycler_Notificationslist.setAdapter(this.notifyAdapter);
        this.notifyAdapter.notifyDataSetChanged();
        this.fab_clearnotifications = findViewById(R.id.fab);
        this.fab_clearnotifications.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delete_black_24dp));
        this.fab_clearnotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notifications.this.showAlertDialogWithCancelButton(Notifications.this, "User Action!", "Are you sure, you want to Clear Notifications?");
            }
        });
    }

    /**
     * Builds a fresh NotificationAdapter for the given rows and attaches it to the ListView. For
     * an empty list, pAdapter ends up null and the ListView is not given an adapter, so it shows
     * nothing and the search has nothing to filter.
     */
    public void loadNotificationAdapter(ArrayList<NotificationsBeen> myList) {
        if (this.pAdapter != null) {
            this.pAdapter = null;
        }
        if (myList.size() > 0) {
            this.pAdapter = new NotificationAdapter(this, this, myList);
            this.list.setAdapter(this.pAdapter);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so the back key does not close it and only Ok or
     * Cancel does. Any exception thrown while building or showing the dialog is printed and
     * swallowed.
     */
    private void showAlertDialogWithCancelButton(Context ctx, String title, String messageToDisplay) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
            alert.setTitle(title);
            alert.setMessage(messageToDisplay);
            alert.setCancelable(false);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // When both tables are already empty, Ok only dismisses the dialog. Otherwise
                    // both tables are cleared, even if only one had rows, and the activity
                    // relaunches itself and finishes, so onCreate reloads two empty lists.
                    if (Notifications.this.mDBHelper.getNotificationsTableCount() > 0 || Notifications.this.mDBHelper.getNotificationTableCount() > 0) {
                        Notifications.this.mDBHelper.deleteValuesFromNotificationsTable();
                        Notifications.this.mDBHelper.deleteValuesFromNotificationTable();
                        Intent myIntent = new Intent(Notifications.this, Notifications.class);
                        Notifications.this.startActivity(myIntent);
                        Notifications.this.finish();
                    }
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            // getButton only returns the button once show() has run, so the colour must be set
            // after it.
            Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (nbutton != null) {
                nbutton.setTextColor(ContextCompat.getColor(ctx, R.color.colorAccent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the shared menu and wires up the search view: each text change filters the
     * notifications ListView, and the close button clears the query and collapses the view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_items, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        this.search = (SearchView) searchItem.getActionView();
        this.search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        this.search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the search view's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // If the notifications table was empty, pAdapter is null; the resulting exception
                // is caught and printed, so typing changes nothing.
                try {
                    Notifications.this.pAdapter.filter(newText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        this.search.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false clears the text without submitting it as a query.
                Notifications.this.search.setQuery("", false);
                Notifications.this.search.clearFocus();
                Notifications.this.search.onActionViewCollapsed();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The search item and any other non-home item are consumed without action. For the up arrow,
     * an expanded search view is collapsed first, and only when it is already iconified does up
     * act like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        if (item.getItemId() != android.R.id.home) {
            return true;
        }
        if (this.search.isIconified()) {
            onBackPressed();
            return true;
        }
        this.search.setQuery("", false);
        this.search.clearFocus();
        this.search.onActionViewCollapsed();
        return true;
    }

    /**
     * On this screen only the search item of the shared menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.autorenew).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs the default back handling, then starts MainActivity explicitly and finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
