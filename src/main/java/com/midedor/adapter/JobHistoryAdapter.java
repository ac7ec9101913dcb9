/*
 * Shows a poster's job history as rows with a title and an on/off toggle, and lets the toggle pull
 * a job offline or start reposting it. Switching an active job off asks for confirmation;
 * pull_job_offline then sends a PUT, and a success reply runs toast_job_status and record_offline,
 * which rewrite the row and the local database row. Switching an inactive job on opens
 * ViewJobActivity when the stored credit count is non-zero, and otherwise shows an alert. The
 * job_id field carries the clicked job's id from the click handler into the dialog callback.
 */
package com.midedor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.midedor.database.DatabaseHelper;
import com.midedor.database.JobHistoryTable;
import com.midedor.helper.Pref;
import com.midedor.helper.Utility;
import com.midedor.jofom.R;
import com.midedor.jofom.ViewJobActivity;
import com.midedor.model.JobHistoryModel;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.sql.SQLException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JobHistoryAdapter extends ArrayAdapter<JobHistoryModel> implements Filterable 
{
	private final Context context;
	/**
	 * The same list passed to the superclass; record_offline replaces entries in it in place.
	 */
	private List<JobHistoryModel> dataList;
	private final static String TAG = "JobHistoryAdapter";

	static class ViewHolder {
		public TextView  	positionTitle;
		public ToggleButton toggleBtn;
	}
	
	/**
	 * Overwritten on every toggle click and read by the confirmation callback when the user
	 * answers, so it holds the id from the most recent click.
	 */
	private String job_id;
	/**
	 * One builder shared by every no-credit alert; each alert sets its title, message and button
	 * on it again.
	 */
	AlertDialog.Builder builder;

	public JobHistoryAdapter(Context context, List<JobHistoryModel> objects) {
		super(context, R.layout.job_history_list_item, objects);
		this.context = context;
		this.dataList = objects;
		builder = new AlertDialog.Builder(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// reuse views
		View rowView = convertView;
		if (rowView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.job_history_list_item, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.positionTitle = (TextView) rowView.findViewById(R.id.jobTitle);
			viewHolder.toggleBtn = (ToggleButton) rowView.findViewById(R.id.adToggleOn);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();

		// condition for position title
		if (dataList.get(position).getJobTitle().trim().length() > 20) {
			// The check uses the trimmed length but cuts the untrimmed title, so a 30-character
			// title shows its first 20 characters and " ...".
			holder.positionTitle.setText(Utility.firstUpperAndTrim(dataList.get(position).getJobTitle().substring(0, 20)) + " ...");
		} else {
			// An empty or all-space title shows the no-data string instead.
			if(dataList.get(position).getJobTitle().trim().length() == 0)
				holder.positionTitle.setText(Utility.firstUpperAndTrim(context.getResources().getString(R.string.no_data)));
			else
				holder.positionTitle.setText(Utility.firstUpperAndTrim(dataList.get(position).getJobTitle()));
		}

		// checks if the status is empty or not, and then assigns the check status based on state
		if (dataList.get(position).getStatus() == null)
			holder.toggleBtn.setChecked(true);
		else
			holder.toggleBtn.setChecked(dataList.get(position).getStatus());

		// toggling pulls the job offline after confirmation, or opens it for reposting
		holder.toggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is found through the view tree rather than the captured position, which
				// assumes the button sits directly in the row and the row directly in the
				// ListView; getPositionForView then maps the row to its current position.
				View viewParent = (View) v.getParent();
				ListView list = (ListView) viewParent.getParent();
				int currentPosition = list.getPositionForView(viewParent);
				final ToggleButton toggleBtn = (ToggleButton) v;
				job_id = dataList.get(currentPosition).getId();
				// ToggleButton has already flipped its state when onClick runs, so unchecked here
				// means the user switched an active job off.
				if (!toggleBtn.isChecked()) {
					if(Utility.isNetworkOnline(context)) {
					// The toggle is put back on until the user confirms, so answering "no" leaves
					// it on.
					toggleBtn.setChecked(true);
					AlertDialog.Builder confirmation_builder = new AlertDialog.Builder(context);
					confirmation_builder.setTitle(context.getResources().getString(R.string.confirmation))
							.setMessage(context.getResources().getString(R.string.pull_job_offline))
							.setPositiveButton(context.getResources().getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only a confirmed "yes" turns the toggle off and sends the
									// request.
									toggleBtn.setChecked(false);
									pull_job_offline(job_id);

								}
							}).setNegativeButton(context.getResources().getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
					}
					else {
						// Offline, only a toast is shown and the toggle keeps its flipped state.
						Utility.showNoInternetToast(context);
					}
				} else {
					// Switching on never leaves the toggle on here; reposting continues in
					// ViewJobActivity.
					toggleBtn.setChecked(false);
					if(Utility.isNetworkOnline(context)) {

						int slot_left = Pref.getMyIntPref(context, "job_credit_left");
						// A stored credit count of 0 blocks reposting with an alert; any other
						// value, negative included, opens the job screen with the job id and a
						// "from" marker.
						if(slot_left != 0) {
							Intent intent = new Intent(context, ViewJobActivity.class);
							intent.putExtra("from", "JobHistoryAdapter");
							intent.putExtra("jobID", job_id);
							context.startActivity(intent);

						}
						else {
							builder.setTitle(context.getString(R.string.header_alert));
							builder.setMessage(context.getString(R.string.no_more_available_credit));
							builder.setPositiveButton(context.getString(R.string.confirmation_ok), null);
							AlertDialog dialog = builder.create();
							dialog.show();
						}

					}
					else {
						Utility.showNoInternetToast(context);
					}
				}
			}
		});
		return rowView;
	}

	public void toast_job_status(Boolean status) {
		if(status) {
			// Success shows the same string that the confirmation dialog asks with.
			Toast.makeText(context, context.getResources().getString(R.string.pull_job_offline), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(context, "Post: Error", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Marks a pulled job offline in its row and in the cached history, so the toggle stays off.
	 */
	public void record_offline(String job_id) {
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).getId().equals(job_id)) {
				// Each matching entry is replaced by a new model with the same id and title and
				// status false, so a repeated id updates every copy.
				dataList.set(i, new JobHistoryModel(job_id, dataList.get(i).getJobTitle(), false));
			}
		}
		notifyDataSetChanged();
		// The helper is taken here and released after the update, even when the update throws, so
		// each acquire has its release.
		UpdateBuilder<JobHistoryTable, Integer> updateBuilder = OpenHelperManager
				.getHelper(context, DatabaseHelper.class).getJobHistoryTableDao().updateBuilder();
		try {
			// Sets status false on every table row whose id equals job_id; with no matching row
			// nothing changes.
			updateBuilder.updateColumnValue("status", false);
			updateBuilder.where().eq("id", job_id);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		OpenHelperManager.releaseHelper();
	}

	public void pull_job_offline(final String job_id) {
		// A null params argument sends the PUT with no request parameters.
		JofomRestClient.put("job/pull/" + job_id, null, context,
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						// A null or empty reply is ignored, with no toast and no local change.
						if (response != null && response.length() > 0) {
							try {

								// The status is trimmed and lowercased before the compare, so "
								// Success " also counts; any other value shows the error toast and
								// leaves the row as it is.
								if(response.getString("status").trim().toLowerCase().equals("success")) {
									toast_job_status(true);
									record_offline(job_id);
								}
								else {
									toast_job_status(false);
								}


							} catch (JSONException e) {
								Log.e(TAG, "JSON exception");
								e.printStackTrace();
							} catch (NullPointerException npe) {
								Log.e(TAG, "Null pointer exception");
								npe.printStackTrace();
							} catch (Exception e) {
								Log.e(TAG, "Catch all exception");
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						throwable.printStackTrace();
						Log.e(TAG, "HTTP status code onFail = "+statusCode);

						// Any HTTP failure, whatever its status code, shows the no-internet toast.
						Utility.showNoInternetToast(context);
					}
				});

	}


}
