/*
 * Shows notification records as list rows, each with a boarding or deboarding message that ends in
 * a map link built from the record's coordinates, plus a time label. The adapter keeps two lists:
 * the caller's list, which it displays and which filter rewrites in place, and a private copy made
 * at construction that filter always rebuilds from. filter empties the displayed list, refills it
 * with the matching copies and calls notifyDataSetChanged, after which getCount and getView read
 * the new contents.
 */
package com.prinotra.amsonboard.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.activities.Notifications;
import com.prinotra.amsonboard.beenclasses.NotificationsBeen;
import com.prinotra.amsonboard.database.DBHelper;

import java.util.ArrayList;
import java.util.Locale;

public class NotificationAdapter extends BaseAdapter {


    /**
     * Holds the very list object the caller passed in, so filter's clear and add calls also change
     * the caller's list.
     */
    ArrayList<NotificationsBeen> mNotificationsBeen;
    LayoutInflater mInflater;
    private Activity activity;
    /**
     * Copy taken once in the constructor; filter rebuilds only from it, so records added to the
     * caller's list later are dropped by the next filter call.
     */
    private ArrayList<NotificationsBeen> arraylist;
    private DBHelper mDBHelper;
    Context ctxt;

    public NotificationAdapter(Context ctxt, Notifications mNotifications, ArrayList<NotificationsBeen> mNotificationsBeen) {
        this.ctxt=ctxt;
        activity = mNotifications;
        this.mNotificationsBeen = mNotificationsBeen;
        mInflater = LayoutInflater.from(activity);
        this.arraylist = new ArrayList<NotificationsBeen>();
        this.arraylist.addAll(mNotificationsBeen);
        mDBHelper = new DBHelper(activity);
    }

    @Override
    public int getCount() {
        // Follows the displayed list, so after filter it equals the number of matches.
        return mNotificationsBeen.size();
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
        final ViewHolder mHolder;
        // A new row inflates the layout once and caches its two TextViews in the tag; a recycled
        // row takes the else branch and reuses them.
        if (convertview == null) {
            mHolder = new ViewHolder();
            convertview = mInflater.inflate(R.layout.notificationlistcard, null);
            mHolder.message =convertview.findViewById(R.id.messagedata);
            mHolder.tv_time = convertview.findViewById(R.id.tv_time);
            convertview.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertview.getTag();
        }
        // Both fields are blanked first because a recycled row still holds the previous row's
        // text, which would remain for a status other than "0" or "1" or after a caught exception.
        mHolder.message.setText("");
        mHolder.tv_time.setText("");
try {
    // Status "0" gives the deboarded text and "1" the boarded text. Any other value, or an
    // exception caught below such as a null status, leaves the row empty.
    if (mNotificationsBeen.get(position).getNotification_boarded_status().equals("0")) {
        String Message = "Your ward: " + mNotificationsBeen.get(position).getNotification_student_name() + "  with ID No: " +
                mNotificationsBeen.get(position).getNotification_roll_no() +
                "\nhas Deboarded the school bus @time: " + mNotificationsBeen.get(position).getNotification_time() +
                "\n@date: " + mNotificationsBeen.get(position).getNotification_date() + "\n@location:  " +
                Uri.parse("http://www.google.com/maps/place/"+
                mNotificationsBeen.get(position).getNotification_latitudes() + "+" +
                mNotificationsBeen.get(position).getNotification_longtitudes() + "/@" +
                mNotificationsBeen.get(position).getNotification_latitudes() + "," +
                mNotificationsBeen.get(position).getNotification_longtitudes() + ",15z");
        mHolder.message.setText(Message);
        // The label shows the system time field, not the time used inside the message.
        mHolder.tv_time.setText(mNotificationsBeen.get(position).getNotification_system_time());
    }

    // A status cannot equal both "0" and "1", so at most one of the two branches writes the row.
    if (mNotificationsBeen.get(position).getNotification_boarded_status().equals("1")) {
        String Message = "Your ward: " + mNotificationsBeen.get(position).getNotification_student_name() + "  with ID No: " +
                mNotificationsBeen.get(position).getNotification_roll_no() +
                "\nhas Boarded the school bus @time: " + mNotificationsBeen.get(position).getNotification_time() +
                "\n@date: " + mNotificationsBeen.get(position).getNotification_date() + "\n@location:  " +
                Uri.parse("http://www.google.com/maps/place/"+
                        mNotificationsBeen.get(position).getNotification_latitudes() + "+" +
                        mNotificationsBeen.get(position).getNotification_longtitudes() + "/@" +
                        mNotificationsBeen.get(position).getNotification_latitudes() + "," +
                        mNotificationsBeen.get(position).getNotification_longtitudes() + ",15z");
        mHolder.message.setText(Message);
        mHolder.tv_time.setText(mNotificationsBeen.get(position).getNotification_system_time());
    }

}catch (Exception e){

}

        return convertview;
    }

    public class ViewHolder {

        TextView message;
        TextView tv_time;
    }



    //Filter to search...
    public void filter(String charText) {
        // The query and each compared field are lowercased with the default locale, so matching
        // ignores case; a null query throws here.
        charText = charText.toLowerCase(Locale.getDefault());
        mNotificationsBeen.clear();
        // Always true, because the constructor assigns this private field and nothing else does.
        if (arraylist != null) {
            // An empty query restores every record from the copy, in the original order.
            if (charText.length() == 0) {
                mNotificationsBeen.addAll(arraylist);
            } else {
                // The else-if chain adds a record at most once, even if its date, time and system
                // time all contain the query; every record's date must be non-null or toLowerCase
                // throws, and this exception is not caught.
                for (NotificationsBeen mDD : arraylist) {
                    if (mDD.getNotification_date().toLowerCase(Locale.getDefault()).contains(charText)) {
                        mNotificationsBeen.add(mDD);
                    } else if
                        (mDD.getNotification_time().toLowerCase(Locale.getDefault()).contains(charText)) {
                        mNotificationsBeen.add(mDD);
                    } else if (mDD.getNotification_system_time().toLowerCase(Locale.getDefault()).contains(charText)) {
                        mNotificationsBeen.add(mDD);

                    }
                }
            }
        }
        // Tells the ListView to ask getCount and getView again so the rebuilt list is drawn.
        notifyDataSetChanged();
    }


}
