/*
 * Turns a list of job ads into list rows showing a title, a location, a salary with a currency
 * prefix, a walk-in icon and a relative update date. The constructor reads the user's country
 * once. getView then reads each ad from filteredData, shortens or defaults its text, formats the
 * salary through Utility, and turns the last-updated timestamp into "today", a day count or a
 * short date. Locale and timezone are looked up on the first row that has a date and kept for
 * later rows.
 */
package com.midedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedor.helper.Utility;
import com.midedor.jofom.R;
import com.midedor.model.JobAdModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JobAdEndlessAdapter extends ArrayAdapter<JobAdModel> implements Filterable
{
	private final Context context;

	/**
	 * The same list object handed to the superclass; getCount, getItem and getView all read it, so
	 * it decides which ads appear and in what order.
	 */
	private List<JobAdModel> filteredData;

	private final static String TAG = "JobAdEndlessAdapter";
	private String userCountry = "";
	/**
	 * Null until the first row with a non-empty update time, then reused for every later row;
	 * userTimezone is cached the same way.
	 */
	private Locale userLocale = null;
	private String userTimezone = null;

	/**
	 * Keeps a row's child views in the row's tag so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public TextView  	positionTitle;
		public TextView  	location;
		public TextView  	salary;
		public TextView 	lastUpdate;
		public ImageView  	walkIn;
	}

	public JobAdEndlessAdapter(Context context, List<JobAdModel> objects)
	{
		super(context, R.layout.adapter_job_list_row, objects);

		this.context = context;

		this.filteredData = objects;

		this.userCountry = Utility.getUserSelectedCountry(context);

	}

	@Override
	public int getCount() {
		return filteredData.size();
	}
	
	public int getAvailableDataCount() {
		return this.filteredData.size();
	}

	@Override
	public JobAdModel getItem(int position) {
		return this.filteredData.get(position);
	}

	/* return filtered data object */
	public List<JobAdModel> getFilteredObj() {
		return filteredData;
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an id names a slot in filteredData rather than a
		// particular ad.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// reuse views
		View rowView = convertView;
		// Only a fresh row is inflated and given a holder; a recycled convertView already carries
		// one in its tag.
		if (rowView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.adapter_job_list_row, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.positionTitle 		= (TextView) rowView.findViewById(R.id.adapter_job_position);
			viewHolder.location 			= (TextView) rowView.findViewById(R.id.adapter_job_location);
			viewHolder.salary 				= (TextView) rowView.findViewById(R.id.adapter_job_salary);
			viewHolder.lastUpdate 			= (TextView) rowView.findViewById(R.id.adapter_job_payment_detail);
			viewHolder.walkIn 				= (ImageView) rowView.findViewById(R.id.walk_in_img);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();		

		try
		{
			// The currency prefix starts as "Rp" and keeps that value unless the country check
			// below picks another.
			String displayJobPosition = "",
					displayLocation = "",
					displaySalary = "",
					displayLastUpdate = "",
					displayCurrency = "Rp";
			
			int jobWalkInItem = filteredData.get(position).getWalkIn();
			String jobPositionItem = filteredData.get(position).getJobPosition().trim();
			String jobLocationItem = filteredData.get(position).getShortAddress().trim();
			String jobSalaryItem = filteredData.get(position).getBareSalary().trim();
			String jobLastUpdateItem = filteredData.get(position).getLastUpdated().trim();
			
			// condition check for walk in
			if(jobWalkInItem == 1)
				holder.walkIn.setVisibility(View.VISIBLE);
			else
				holder.walkIn.setVisibility(View.INVISIBLE);

			// condition for position title
			if (jobPositionItem.length() > 35)
			{
				// Titles over 35 characters are cut to their first 20 plus "...", so a
				// 40-character title shows 23 characters. Titles of 21 to 35 characters show
				// whole, and an empty one shows the no-data string.
				displayJobPosition = Utility.firstUpperAndTrim(jobPositionItem.substring(0, 20)) + "...";				
			}
			else {
				if(jobPositionItem.length() == 0)
					displayJobPosition = context.getResources().getString(R.string.no_data);
				else
					displayJobPosition = Utility.firstUpperAndTrim(jobPositionItem);
			}
			
			// condition for location title
			if (jobLocationItem.length() > 30) {
				// Locations follow the same pattern with a 30-character limit, so a 31-character
				// address shows its first 20 characters and "...".
				displayLocation = Utility.firstUpperAndTrim(jobLocationItem.substring(0, 20)) + "...";				
			}
			else {
				if(jobLocationItem.length() == 0)
					displayLocation = context.getResources().getString(R.string.no_data);
				else
					displayLocation = Utility.firstUpperAndTrim(jobLocationItem);
				}
			
			// condition for salary title
			if(jobSalaryItem.length() != 0)
				displaySalary = Utility.formatCurrencyInLocale(context, Double.parseDouble(jobSalaryItem));
			else
				displaySalary = Utility.formatCurrencyInLocale(context, 0);
			
			// condition for user selected country
			if(this.userCountry != null && this.userCountry.length() != 0) {
				// Only "ID" and "PH" set the prefix, to "Rp" and "Php"; any other country, or a
				// null or empty one, keeps "Rp".
				if(this.userCountry.equals("ID"))
					displayCurrency = "Rp";
				else if (this.userCountry.equals("PH"))
					displayCurrency = "Php";
			}

			// An empty update time leaves the date text empty and skips all the date work.
			if(jobLastUpdateItem.length() != 0) {
				if(this.userLocale == null)
					this.userLocale = Utility.getDateSensitiveLocaleObject(context);

				if(this.userTimezone == null)
					this.userTimezone = context.getString(R.string.timezone);

				Date	dateObj = null;
			    // The pattern reads year-month-day and hour:minute:second, using the device's
			    // default locale and time zone.
			    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-d k:m:s");
			    // Used only for ads older than a week; it prints the day and abbreviated month in
			    // the user's locale.
			    DateTimeFormatter expectedDateFmt = DateTimeFormat.forPattern("d MMM").withLocale(this.userLocale);
			    	
				    try {
				    	dateObj = df.parse(jobLastUpdateItem);
				    } 
				    catch (ParseException e) {
				    	e.printStackTrace();
				    }
					    
				    // figure out when was the ads updated 
				    DateTime jobDate = new DateTime(dateObj, DateTimeZone.forID(this.userTimezone));
				    DateTime today = new DateTime(DateTimeZone.forID(this.userTimezone));
					    
				    // Truncating both instants to the start of the day counts calendar days, not
				    // 24-hour spans: an ad from 23:00 yesterday checked at 01:00 today gives 1,
				    // not 0.
				    int totalDaysFromToday = Days.daysBetween(jobDate.withTimeAtStartOfDay(), today.withTimeAtStartOfDay()).getDays();
				    
				    // if the posting date is within today
				    if(totalDaysFromToday == 0) {
				    	displayLastUpdate = context.getString(R.string.relative_date_ads_today);
				    } // one day from today
				    else if(totalDaysFromToday == 1) {
				    	// A count of 1 gets the singular suffix, giving "1 " plus that string; 2
				    	// through 7 get the plural one, e.g. "5 " plus it.
				    	displayLastUpdate = totalDaysFromToday + " " + context.getString(R.string.relative_date_ads_days_ago);
				    } // up to a week from today
				    else if(totalDaysFromToday > 1 && totalDaysFromToday <= 7) {
				    	displayLastUpdate = totalDaysFromToday + " " + context.getString(R.string.relative_date_ads_days_pural_ago);
				    }
				    else {					    	
				    	// Counts above 7 and negative counts, such as for a date later than today,
				    	// land here and print the date itself.
				    	displayLastUpdate = expectedDateFmt.print(jobDate);
				    }
			}

			holder.positionTitle.setText(displayJobPosition);
			holder.location.setText(displayLocation);
			holder.salary.setText(displayCurrency + " " + displaySalary);			
			holder.lastUpdate.setText(displayLastUpdate);

		}
		catch(IndexOutOfBoundsException iob)
		{
			// An out-of-range position or a null field stops filling partway; the row is still
			// returned and keeps any text set before the failure.
			iob.printStackTrace();
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
		}

		return rowView;
	}
}
