/*
 * Lists the calls logged for one job, each row showing the caller's number, how long ago the call
 * came, and either an outgoing-call icon or a walk-in icon with the scheduled date and session.
 * getView parses the call time as UTC and passes its epoch to Utility.getTimeAgo. It reformats the
 * walk-in date into day and month in the user's locale. getCount reads originalData directly, so
 * every entry in the given list becomes a row.
 */
package com.midedor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedor.helper.Utility;
import com.midedor.jofom.R;
import com.midedor.model.PhoneLogModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PhoneLogDetailAdapter extends ArrayAdapter<PhoneLogModel> implements Filterable {

    private final Context mContext;

    /* data that this adapter is responsible for */
    private List<PhoneLogModel> originalData;

    private static final String TAG = "PhoneLogDetailAdapter";

    static class ViewHolder {
        public TextView 	title;
        public TextView 	lastDate;
        public ImageView    walk_in;
        public ImageView    call_out;
        public TextView     walk_in_date;
    }

    public PhoneLogDetailAdapter(Context mContext, List<PhoneLogModel> positionDetails) {
        // No list goes to the superclass; rows come from originalData.
        super(mContext, R.layout.adapter_phone_log_detail_row);

        this.mContext = mContext;

        this.originalData = positionDetails;
    }

    @Override
    public int getCount() {
        return this.originalData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        View rowView = convertView;
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_phone_log_detail_row, parent, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.potential_hire_title);
            viewHolder.lastDate = (TextView) rowView.findViewById(R.id.potential_hire_date);
            viewHolder.walk_in = (ImageView) rowView.findViewById(R.id.walk_in_icon);
            viewHolder.call_out  = (ImageView)  rowView.findViewById(R.id.out_going_call_icon);
            viewHolder.walk_in_date = (TextView)  rowView.findViewById(R.id.walk_in_schedule_date);
            rowView.setTag(viewHolder);
        }
        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.title.setText(this.originalData.get(position).getcaller_phone_number());

        String originalDate = this.originalData.get(position).getdate_time();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Call times are read as UTC, so the epoch handed on is the same whatever the device's
        // time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date myDate = null;

        try {
            myDate = simpleDateFormat.parse(originalDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A time in another form is shown as it came.
        if (myDate != null) {
            long epoch = myDate.getTime();
            holder.lastDate.setText(Utility.getTimeAgo(mContext, epoch));
        } else {
            holder.lastDate.setText(originalDate);
        }
        // The literal text "null" in either walk-in field marks a plain call. The outgoing icon is
        // shown, the walk-in icon hidden, and the schedule text cleared so a recycled row drops an
        // old date.
        if(this.originalData.get(position).getWalk_in_date().equals("null") || this.originalData.get(position).getWalk_in_session().equals("null")) {
            holder.walk_in.setVisibility(View.GONE);
            holder.call_out.setVisibility(View.VISIBLE);
            holder.walk_in_date.setText("");
        }
        else {
            // Walk-in rows need both a date and a session that differ from the text "null".
            holder.call_out.setVisibility(View.GONE);
            holder.walk_in.setVisibility(View.VISIBLE);

            if(!this.originalData.get(position).getWalk_in_date().equals("null")) {
                Log.e(TAG, "date = " + this.originalData.get(position).getWalk_in_date());

                // Accepts one- or two-digit days and parses with the device's default time zone
                // and locale.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-d");
                // "LLL" gives the stand-alone abbreviated month name in the user's date locale.
                SimpleDateFormat df_intended = new SimpleDateFormat("d LLL", Utility.getDateSensitiveLocaleObject(mContext));
                String scheduled_date = this.originalData.get(position).getWalk_in_date();
                String scheduled_text = mContext.getResources().getString(R.string.walk_in_schedule_date);
                String scheduled_session = this.originalData.get(position).getWalk_in_session();
                String session_morning_text = mContext.getString(R.string.walk_in_morning_session);
                String session_afternoon_text = mContext.getString(R.string.walk_in_afternoon_session);
                String  session_morning_representation = mContext.getString(R.string.walk_in_morning_session_morning_representation);
                String use_session;
                // The session is uppercased and trimmed before an exact compare, so only the
                // morning marker picks the morning text. Anything else, an empty session included,
                // picks the afternoon text.
                if(scheduled_session.toUpperCase().trim().equals(session_morning_representation))
                    use_session = session_morning_text;
                else
                    use_session = session_afternoon_text;

                Date parsed_date = null;
                try {
                    parsed_date = df.parse(scheduled_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A date in another form is shown as it came.
                String new_date = parsed_date != null ? df_intended.format(parsed_date) : scheduled_date;

                // The text joins the schedule label, a space, the day and month, a comma and the
                // session name.
                holder.walk_in_date.setText(scheduled_text + " " + new_date + ", " + use_session);
            }
        }

        return rowView;
    }
}
