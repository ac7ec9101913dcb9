/*
 * Builds a checklist of posting steps from three parallel arrays of icons, titles and done flags,
 * showing finished steps in bold black and the rest in normal grey. The row count comes from the
 * icon array, so the title and done arrays need at least as many entries.
 */
package com.midedor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedor.jofom.R;

public class JobPostingAdapter extends ArrayAdapter
{
	private final Context context;
	private final int[] icon;
	private final String[] title;
	private final Boolean[] doneTask;

	private final static String TAG = "JobPostingAdapter";

	static class ViewHolder {
		public ImageView iconView;
		public TextView  titleView;
	}

	public JobPostingAdapter(Context context, int[] objIcon, String[] objTitle, Boolean[] doneObj) {
		// No item list goes to the superclass; getCount and getView read the arrays instead.
		super(context, R.layout.adapter_post_job_list_row);

		this.context = context;
		this.icon = objIcon;
		this.title = objTitle;
		this.doneTask = doneObj;

	}

	@Override
	public int getCount(){
		return this.icon.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// reuse views
		View rowView = convertView;
		if (rowView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.adapter_post_job_list_row, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) rowView.findViewById(R.id.iconView);
			viewHolder.titleView = (TextView) rowView.findViewById(R.id.titleView);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.iconView.setImageResource(icon[position]);
		holder.titleView.setText(title[position]);
		
		
		// Both branches set both color and typeface because a recycled row keeps the style of
		// whatever step it showed before.
		if(doneTask[position]) {
			holder.titleView.setTypeface(null, Typeface.BOLD);
			holder.titleView.setTextColor(Color.parseColor("#000000"));
		}
		else {
			holder.titleView.setTextColor(Color.parseColor("#666666"));
			holder.titleView.setTypeface(null, Typeface.NORMAL);
		}

		return rowView;
	}
}
