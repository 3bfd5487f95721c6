/*
 * Lists students by name and opens a profile screen when a row is tapped. getView fills the name
 * and attaches a click listener that copies the student's fields into Intent extras, adds a stored
 * profile image only if preferences hold one, starts StudentProfile and finishes the list
 * activity.
 */
package com.prinotra.amsonboard.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.activities.StudentListActivity;
import com.prinotra.amsonboard.activities.StudentProfile;
import com.prinotra.amsonboard.beenclasses.StudentBeen;
import com.prinotra.amsonboard.database.DBHelper;
import com.prinotra.amsonboard.database.PrefManager;

import java.util.ArrayList;

public class StudentProfileAdapter extends BaseAdapter {
    Context context;

    ArrayList<StudentBeen> mStudentBeen;
    LayoutInflater mInflater;
    private Activity activity;
    private ArrayList<StudentBeen> StudentBeenarraylist;
    private DBHelper mDBHelper;
    private PrefManager mPreferences,pref;


    public StudentProfileAdapter(Context mctxt,StudentListActivity mStudentList, ArrayList<StudentBeen> mStudentBeen) {
        context=mctxt;
        activity = mStudentList;
        // The caller's list itself, not a copy; row count and row contents read it directly.
        this.mStudentBeen = mStudentBeen;
        mInflater = LayoutInflater.from(activity);
        this.StudentBeenarraylist = new ArrayList<StudentBeen>();
        this.StudentBeenarraylist.addAll(mStudentBeen);
        mDBHelper = new DBHelper(activity);
        mPreferences = new PrefManager(activity);
        pref = new PrefManager(mctxt);
    }

    @Override
    public int getCount() {
        return mStudentBeen.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {
        // New rows inflate the layout and cache the name view and clickable layout in the tag;
        // recycled rows reuse them.
        final ViewHolder mHolder;
        if (convertview == null) {
            mHolder = new ViewHolder();
            convertview = mInflater.inflate(R.layout.studentprofilelistcard, null);
            mHolder.studentName =convertview.findViewById(R.id.tv_Studentname);
            mHolder.layout =convertview.findViewById(R.id.tv_Studentlayout);
            convertview.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertview.getTag();
        }
        // Set on every bind because a recycled row would otherwise keep the previous student's
        // name.
        mHolder.studentName.setText(mStudentBeen.get(position).getStudent_student_name());
        // A fresh listener is set on each bind, replacing the one from the row's previous use, so
        // the click opens the student at the position this row now shows.
        mHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent mintentList = new Intent(context, StudentProfile.class);
                // Each extra is the bean's String value under the key shown, read when the row is
                // clicked, not when it was bound.
                mintentList.putExtra("id",mStudentBeen.get(position).getStudent_id());
                mintentList.putExtra("rollnum", mStudentBeen.get(position).getStudent_roll_no());
                mintentList.putExtra("schoolname", mStudentBeen.get(position).getStudent_school_name());
                mintentList.putExtra("address", mStudentBeen.get(position).getStudent_address());
                mintentList.putExtra("class", mStudentBeen.get(position).getStudent_class());
                mintentList.putExtra("studentname", mStudentBeen.get(position).getStudent_student_name());
                mintentList.putExtra("parentname", mStudentBeen.get(position).getStudent_parent_name());
                mintentList.putExtra("contactnum", mStudentBeen.get(position).getStudent_contact_no());
                mintentList.putExtra("emergencycontactnum", mStudentBeen.get(position).getStudent_emergancy_no());
                // The image comes from preferences, not from the student record, so every row
                // passes the same value; the extra is left out when that value is null or empty.
                if(pref.getprofileimage()!=null && !pref.getprofileimage().isEmpty()){
                mintentList.putExtra("immage", pref.getprofileimage());}
                context.startActivity(mintentList);
                // Finishing right after starting the profile removes the list activity, so going
                // back from the profile does not return to this list.
                activity.finish();

            }
        });


        return convertview;
    }

    public class ViewHolder {

        TextView studentName;
        LinearLayout layout;

    }




}
