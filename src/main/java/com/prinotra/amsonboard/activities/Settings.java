/*
 * Screen with one button that opens the system notification page for this app. Leaving it by back
 * or by the up arrow goes to MainActivity.
 */
package com.prinotra.amsonboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.prinotra.amsonboard.R;

/**
 * Leads to the system's notification settings of this app, where the alerts can be turned on or
 * off.
 */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle("SETTINGS");
        supportActionBar.setLogo(R.drawable.notification_icon);
        supportActionBar.setDisplayUseLogoEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        findViewById(R.id.notification_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These strings are the values of
                // android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS and
                // EXTRA_APP_PACKAGE. The package extra selects this app's page rather than the
                // general notification list.
                Intent i = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                i.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves the same as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, not just home.
        return true;
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen. MainActivity is then started anew, so back lands there
        // whatever screen opened this one.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
