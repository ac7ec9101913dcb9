/*
 * Lists phone-log entries by job position and narrows them with a filter that keeps exact position
 * matches. originalData keeps the full list, while filteredData is what getCount, getFilteredObj
 * and getView read; both start as the same list. The Filter from getFilter computes matches from
 * originalData, and publishResults swaps in the result and refreshes the list.
 */
package com.midedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.midedor.helper.Utility;
import com.midedor.jofom.R;
import com.midedor.model.PhoneLogModel;

import java.util.ArrayList;
import java.util.List;

public class PhoneLogAdapter extends ArrayAdapter<PhoneLogModel> implements Filterable {

    private final Context mContext;

    /* data that this adapter is responsible for */
    private List<PhoneLogModel> originalData;
    /**
     * Replaced whole by publishResults and never edited, so a list taken from getFilteredObj
     * reflects the filter as it stood at that call.
     */
    private List<PhoneLogModel> filteredData;

    private static final String TAG = "PhoneLogAdapter";

    static class ViewHolder {
        public TextView positionTitle;
    }

    public PhoneLogAdapter(Context mContext, List<PhoneLogModel> positionDetails) {
        // The superclass gets no list; row count and row data come from filteredData.
        super(mContext, R.layout.adapter_phone_log_row);

        this.mContext = mContext;

        this.originalData = positionDetails;
        this.filteredData = positionDetails;
    }

    @Override
    public int getCount() {
        return this.filteredData.size();
    }

    /* return filtered data object */
    public List<PhoneLogModel> getFilteredObj() {
        return this.filteredData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        View rowView = convertView;
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_phone_log_row, parent, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.positionTitle = (TextView) rowView.findViewById(R.id.potential_hire_position_title);
            rowView.setTag(viewHolder);
        }
        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.positionTitle.setText(Utility.firstUpperAndTrim(this.filteredData.get(position).getjob_position()));
        return rowView;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter; by the Filter contract, performFiltering runs on a worker
        // thread and publishResults on the UI thread.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,FilterResults results) {
                filteredData = (List<PhoneLogModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<PhoneLogModel> FilteredArrList = new ArrayList<PhoneLogModel>();

                // A null or empty query restores the full list, the very originalData object.
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.values = originalData;
                    results.count = originalData.size();
                }
                else {
                    PhoneLogModel data;
                    String toBeCompared;
                    for (int i = 0; i < originalData.size(); i++) {

                        data = originalData.get(i);
                        toBeCompared = data.getjob_position().toLowerCase().trim();

                        // The query is lowercased and trimmed on every pass, giving the same value
                        // each time.
                        constraint = constraint.toString().toLowerCase().trim();
                        // This is whole-string equality, not a substring search: the query "
                        // Driver " keeps "driver " but not "truck driver".
                        if (toBeCompared.equals(constraint)) {
                            FilteredArrList.add(data);
                        }
                    }

                    // set the filtered result to return
                    results.values = FilteredArrList;
                    results.count = FilteredArrList.size();

                }
                return results;
            }
        };
        return filter;
    }
}
