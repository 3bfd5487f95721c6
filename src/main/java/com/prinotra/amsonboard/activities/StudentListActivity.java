/*
 * Shows the rows of the student profile table in a list through StudentProfileAdapter. Back and
 * the up arrow lead to MainActivity.
 */
package com.prinotra.amsonboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.adapters.StudentProfileAdapter;
import com.prinotra.amsonboard.database.DBHelper;

/**
 * Lists the stored students by name; a tap opens that student's profile.
 */
public class StudentListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle("STUDENTS");
        supportActionBar.setLogo(R.drawable.personwhite);
        supportActionBar.setDisplayUseLogoEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        ListView list = findViewById(R.id.studentList);
        // The table is read once, on the main thread, when the screen is created.
        list.setAdapter(new StudentProfileAdapter(this, this, new DBHelper(this).fetchAllRecordsFromstudentProfileTable()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves the same as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, home or not.
        return true;
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen. Starting MainActivity afterwards makes back return there
        // whatever screen came before.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
