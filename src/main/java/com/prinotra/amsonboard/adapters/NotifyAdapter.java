/*
 * Feeds a RecyclerView with one row per NotificationsPojo, showing its title, description and a
 * reformatted timestamp. onCreateViewHolder inflates the row and looks up its views once, and
 * onBindViewHolder fills them for each position.
 */
package com.prinotra.amsonboard.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinotra.amsonboard.R;
import com.prinotra.amsonboard.beenclasses.NotificationsPojo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotifyAdapter extends RecyclerView.Adapter<NotifyAdapter.MyViewHolder> {

    /**
     * Kept by reference, so item count and bound rows follow whatever the caller's list holds at
     * bind time.
     */
    private List<NotificationsPojo> notificationsList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, message,dateandtime;

        public MyViewHolder(View view) {
            super(view);
            title = itemView.findViewById(R.id.title);
            message = itemView.findViewById(R.id.message);
            dateandtime = itemView.findViewById(R.id.created_dt);
        }
    }

    public NotifyAdapter(List<NotificationsPojo> notificationsList) {
        this.notificationsList = notificationsList;
    }

    @Override
    public NotifyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout params
        // while the RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);

        return new NotifyAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotifyAdapter.MyViewHolder holder, int position) {
        NotificationsPojo notification = notificationsList.get(position);
        holder.title.setText(notification.getTitle());
        holder.message.setText(notification.getDescription());
        holder.dateandtime.setText(parseDateFormat(notification.getDate()));
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    /**
     * Turns a 24-hour "yyyy-MM-dd HH:mm:ss" string into 12-hour text with an AM/PM marker and the
     * short month name; a time of 14:05 comes out as "2:05 PM". On a ParseException it prints the
     * trace and returns null. Both formats use the default locale.
     */
    public String parseDateFormat(String timestamp){
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a, dd MMM, yyyy");
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(timestamp);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
