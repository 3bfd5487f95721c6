/*
 * Shows one student's details, which arrive as Intent extras, and lets the user replace the
 * profile photo. onCreate copies the string extras into text views, and decodes an optional Base64
 * image extra into the round image view. Tapping the image offers a camera capture or a gallery
 * pick. onActivityResult shows the returned bitmap, turns it into Base64 PNG text with
 * convetImage, and stores that text through PrefManager. Back and the up arrow both lead to
 * MainActivity.
 */
package com.prinotra.amsonboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.database.PrefManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StudentProfile extends AppCompatActivity {
    String ContactNum;
    String EmergencyContactnum;
    String ParentName;
    String SchoolName;
    String StudentClass;
    String StudentName;
    String StudentRollnum;
    String Studentaddress;
    TextView contactNum;
    TextView emergencyContactnum;
    /**
     * Base64 text of the photo: first the "immage" extra, then the newly encoded photo after a
     * pick or capture.
     */
    String image;
    CircleImageView imageview;
    TextView parentName;
    String pickuppoint;
    private PrefManager pref;
    TextView schoolName;
    TextView schoolName1;
    TextView studentClass;
    TextView studentName;
    TextView studentName1;
    TextView studentRollnum;
    TextView studentaddress;
    TextView studentaddress1;
    /**
     * Last picked or captured photo, null until one is chosen.
     */
    Bitmap bit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);
        getSupportActionBar().setTitle("STUDENT PROFILE");
        getSupportActionBar().setSubtitle(null);
        getSupportActionBar().setLogo(R.drawable.personwhite);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        this.pref = new PrefManager(getApplicationContext());
        // getStringExtra returns null for a missing key, and setText(null) leaves that view empty.
        Intent i = getIntent();
        this.StudentRollnum = i.getStringExtra("rollnum");
        this.SchoolName = i.getStringExtra("schoolname");
        this.StudentClass = i.getStringExtra("class");
        this.StudentName = i.getStringExtra("studentname");
        this.ParentName = i.getStringExtra("parentname");
        this.ContactNum = i.getStringExtra("contactnum");
        this.EmergencyContactnum = i.getStringExtra("emergencycontactnum");
        this.Studentaddress = i.getStringExtra("address");
        // The key is "immage" exactly as written; a sender using any other key leaves image null,
        // so the decode below is skipped.
        this.image = i.getStringExtra("immage");
        this.pickuppoint = i.getStringExtra("pickuppoint");
        this.studentRollnum = findViewById(R.id.rollnum);
        this.schoolName = findViewById(R.id.schoolname);
        this.schoolName1 = findViewById(R.id.schoolname1);
        this.studentClass = findViewById(R.id.studentclass);
        this.studentName = findViewById(R.id.studentname);
        this.studentName1 = findViewById(R.id.studentname1);
        this.parentName = findViewById(R.id.parentname);
        this.contactNum = findViewById(R.id.phnum);
        this.emergencyContactnum = findViewById(R.id.emergenct_contactnum);
        this.studentaddress = findViewById(R.id.address);
        this.studentaddress1 = findViewById(R.id.address1);
        this.imageview = findViewById(R.id.profile);
        // The school name, student name and address each fill two views.
        this.studentRollnum.setText(this.StudentRollnum);
        this.schoolName.setText(this.SchoolName);
        this.schoolName1.setText(this.SchoolName);
        this.studentClass.setText(this.StudentClass);
        this.studentName.setText(this.StudentName);
        this.studentName1.setText(this.StudentName);
        this.parentName.setText(this.ParentName);
        this.contactNum.setText(this.ContactNum);
        this.emergencyContactnum.setText(this.EmergencyContactnum);
        this.studentaddress.setText(this.Studentaddress);
        this.studentaddress1.setText(this.Studentaddress);
        // Decoded with Base64.DEFAULT, the same flag convetImage encodes with. Bytes that
        // are not an image give a null bitmap and leave the view blank.
        if (this.image != null && !this.image.isEmpty()) {
            byte[] decodedString = Base64.decode(this.image, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            this.imageview.setImageBitmap(decodedByte);
        }
        this.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentProfile.this.selectImage();
            }
        });
    }

    /**
     * Offers three options by label. The handler compares the chosen label, not its index, so
     * renaming an option means changing both the array and the comparisons.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request code 123 marks a camera result in onActivityResult, and 321 marks a
                    // gallery pick.
                    StudentProfile.this.startActivityForResult(takePicture, 123);
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    StudentProfile.this.startActivityForResult(pickPhoto, 321);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * A capture without EXTRA_OUTPUT returns a small bitmap in the "data" extra. A gallery pick
     * returns a content Uri, and the bitmap is loaded from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // A cancelled capture changes nothing.
            if (resultCode == RESULT_OK) {
                this.bit = (Bitmap) data.getExtras().get("data");
                this.imageview.setImageBitmap(this.bit);
                this.image = convetImage(this.bit);
                this.pref.setprofileimage(this.image);
                return;
            }
            return;
        }
        // Cancelled picks and unknown request codes fall through without changing anything.
        if (requestCode == 321 && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            try {
                // If loading throws IOException, the exception is printed and the old picture and
                // stored text stay as they were.
                this.bit = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                this.imageview.setImageBitmap(this.bit);
                this.image = convetImage(this.bit);
                this.pref.setprofileimage(this.image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a bitmap into PNG bytes and then into Base64 text, the same form onCreate decodes from
     * the image extra.
     */
    public String convetImage(Bitmap bit) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value of 100. Base64.DEFAULT inserts line
        // breaks, which Base64.decode accepts on the way back.
        bit.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_items, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The search item and other items are consumed with no action; only the up arrow acts, and it
     * acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        if (item.getItemId() != android.R.id.home) {
            return true;
        }
        onBackPressed();
        return true;
    }

    /**
     * All three items of the shared menu are hidden on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(false);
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
