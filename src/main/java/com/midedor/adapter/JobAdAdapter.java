/*
 * Renders job ads as list rows, each showing a shortened position and address, a locale-formatted
 * salary, and a per-month or per-day payment label. The constructor stores one list as both the
 * original and the filtered data, and the count, item lookup and row binding all read the filtered
 * list. Row views are inflated once, and their text views are cached in a ViewHolder kept as the
 * view's tag, so recycled rows skip the lookups.
 */
package com.midedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.midedor.helper.Utility;
import com.midedor.jofom.R;
import com.midedor.model.JobAdModel;

import java.util.List;

public class JobAdAdapter extends ArrayAdapter<JobAdModel> implements Filterable {

	private final Context context;
	private List<JobAdModel> filteredData;
	private List<JobAdModel> originalData;
	private static final String TAG = "JobAdAdapter";

	/**
	 * Constructor
	 */
	public JobAdAdapter(Context context, List<JobAdModel> ads) {
		super(context, R.layout.adapter_job_list_row, ads);
		this.context = context;
		// Both fields hold the same list object the caller passed in, so later changes to that
		// list reach the rows once the adapter is notified.
		this.originalData = ads;
		this.filteredData = ads;
	}

	@Override
	public int getCount() {
		return this.filteredData.size();
	}

	@Override
	public JobAdModel getItem(int position) {
		return this.filteredData.get(position);
	}

	public List<JobAdModel> getFilteredObj() {
		return this.filteredData;
	}

	/**
	 * The id is the row position, so it changes when rows above it are added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowview = convertView;
		ViewHolder holder;

		// The holder is built and attached as the tag only on a fresh inflation; a recycled view
		// already carries one, which is read back below.
		if (rowview == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowview = inflater.inflate(R.layout.adapter_job_list_row, parent,
					false);

			// configure view holder
			holder = new ViewHolder();
			holder.positionTitle = (TextView) rowview
					.findViewById(R.id.adapter_job_position);
			holder.location = (TextView) rowview
					.findViewById(R.id.adapter_job_location);
			holder.salary = (TextView) rowview
					.findViewById(R.id.adapter_job_salary);
			holder.paymentDetail = (TextView) rowview
					.findViewById(R.id.adapter_job_payment_detail);
			rowview.setTag(holder);
		}

		holder = (ViewHolder) rowview.getTag();

		// A title longer than 20 characters is cut to its first 20 before firstUpperAndTrim and
		// then gets " ..." appended; for example, the 24-character "Senior Android Developer" is
		// cut to "Senior Android Devel".
		if (filteredData.get(position).getJobPosition().length() > 20) {
			holder.positionTitle
					.setText(Utility.firstUpperAndTrim(filteredData
							.get(position).getJobPosition()
							.substring(0, 20)) + " ...");
		} else {
			holder.positionTitle
					.setText(Utility.firstUpperAndTrim(filteredData
							.get(position).getJobPosition()));
		}

		// Applies the same 20-character cut and " ..." suffix to the short address.
		if (filteredData.get(position).getShortAddress().length() > 20) {
			holder.location
					.setText(Utility.firstUpperAndTrim(filteredData
							.get(position).getShortAddress()
							.substring(0, 20)) + " ...");
		} else {
			holder.location
					.setText(Utility.firstUpperAndTrim(filteredData
							.get(position).getShortAddress()));
		}

		/**
		 * format currency in locale format Notice that we are passing a number
		 * not readable format string like 30000; an empty salary text counts as 0
		 */
		String bareSalary = filteredData.get(position).getBareSalary().length() != 0
				? filteredData.get(position).getBareSalary() : "0";
		// getBareSalary holds a number such as "30000" or "30000.50".
		String formattedSalary = Utility.formatCurrencyInLocale(context,
				Double.parseDouble(bareSalary));
		String paymentDetail = "";

		String paymentTypeMonthOrDaily = filteredData.get(position)
				.getPaymentType();
		// Only the exact string "1" selects the month label; any other value, such as "2", falls
		// back to the day label.
		if (paymentTypeMonthOrDaily.equals("1")) {
			paymentDetail = " / "
					+ context.getResources().getString(
							R.string.payment_type_month_short);
		} else {
			paymentDetail = " / "
					+ context.getResources().getString(
							R.string.payment_type_day_short);
		}

		holder.salary.setText(formattedSalary);
		// The payment label is set only when the trimmed currency equals "rp". The comparison is
		// case-sensitive; any other currency clears the label a recycled row may hold.
		if (filteredData.get(position).getCurrency().trim().equals("rp")) {
			holder.paymentDetail.setText("Rp" + paymentDetail);
		} else {
			holder.paymentDetail.setText("");
		}

		return rowview;
	}

	/**
	 * Avoiding multiple rendering call of findViewById
	 */
	static class ViewHolder {
		public TextView positionTitle;
		public TextView location;
		public TextView salary;
		public TextView paymentDetail;
	}
}
