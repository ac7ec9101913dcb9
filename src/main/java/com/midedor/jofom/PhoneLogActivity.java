package com.midedor.jofom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.midedor.adapter.PhoneLogAdapter;
import com.midedor.application.GlobalState;
import com.midedor.database.DatabaseHelper;
import com.midedor.database.PhoneLogTable;
import com.midedor.helper.Utility;
import com.midedor.model.PhoneLogModel;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the call log grouped by job position. Cached rows from the local table are shown first,
 * then replaced by the server's list when it answers with status "success".
 */
public class PhoneLogActivity extends ActionBarActivity
{
	// used for google analytic
	private static final String TAG = "PhoneLogActivity";
	static Tracker trackMe = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_log);

		setup_google_analytic();

		// Only add the fragment on first creation. On recreation the fragment manager restores it,
		// and adding it again would stack a second copy.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public void setup_google_analytic()
	{
		trackMe = ((GlobalState) getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees matching start and stop
		// events.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	// after on stop, and then press back button
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.action_settings:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */

	public static class PlaceholderFragment extends Fragment
	{
		/**
		 * title_adapter drives the visible list of unique positions. adapter holds every row in
		 * data_log and is used only to filter rows by position on a click.
		 */
		PhoneLogAdapter adapter, title_adapter;
		TextView day, empty;
		ListView list;	
		View footerView;
		ProgressDialog progressDialog;

		// to store temporary state
		List<PhoneLogTable> list_of_new_log = new ArrayList<PhoneLogTable>();

		// for the view to be listed
		List<PhoneLogModel> data_log = new ArrayList<PhoneLogModel>();
		// main list to first be listed
		List<PhoneLogModel> main_title_list = new ArrayList<PhoneLogModel>(); // store the unique title of phone log

		// database helper
		private DatabaseHelper databaseHelper = null;

		public PlaceholderFragment()
		{

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_phone_log, container, false);

			// Must run first: setup_listener, setup_date and db_get_cache all use views and the
			// dialog created here.
			setup_view(rootView);
			
			setup_listener();
			setup_extra();
			setup_date();

			getHelper();

			// Shows cached rows right away; setup_get_latest then refreshes them from the server.
			db_get_cache();
			setup_get_latest();

			return rootView;
		}

		// on pause
		@Override
		public void onPause()
		{
			super.onPause();
			// The dialog belongs to the activity window, so it is dismissed rather than left
			// showing while paused.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}

		// on destroy
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// A call log request still running is called off, so its reply cannot reach this
			// fragment once it is gone.
			JofomRestClient.cancelRequest(getActivity());
			// OpenHelperManager counts getHelper and releaseHelper calls. getHelper acquires only
			// once while the field is null, so this single release balances it.
			if (databaseHelper != null)
			{
				OpenHelperManager.releaseHelper();
				databaseHelper = null;
			}
		}

		/**
		 * Replaces the whole cached table with list_of_new_log: delete everything, then insert.
		 * Errors are only printed, never rethrown.
		 */
		public void db_run_insert()
		{
			getHelper();
			// get the dao
			final RuntimeExceptionDao<PhoneLogTable, Integer> dao = databaseHelper.getPhoneLogTableDao();

			// get the earlier stock size
			long current_record_size = 0;
			try
			{
				current_record_size = dao.queryBuilder().countOf();
			}
			catch (SQLException e2)
			{
				e2.printStackTrace();
			}

			// Skip the delete when the table is already empty.
			if (current_record_size != 0)
			{
				// delete the table
				DeleteBuilder<PhoneLogTable, Integer> deleteAllBuilder = dao.deleteBuilder();

				// delete everything
				try
				{
					deleteAllBuilder.delete();
				}
				catch (SQLException e1)
				{
					e1.printStackTrace();
				}
			}

			// With no new rows the table stays empty after the delete above.
			if (list_of_new_log == null || list_of_new_log.size() == 0)
			{
				Log.e(TAG, "New data list is empty");
			}
			else
			{
				// this is where you insert call data table
				try
				{

					// Inserts run as one batch task rather than as separate creates.
					dao.callBatchTasks(new Callable<Void>()
					{
						public Void call() throws Exception
						{

							for (PhoneLogTable new_log : list_of_new_log)
							{
								dao.create(new_log);
							}
							return null;
						}
					});
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}

		}

		// get database helper
		private DatabaseHelper getHelper()
		{
			// Acquire lazily, so repeated calls never take a second reference that onDestroy would
			// not release.
			if (databaseHelper == null)
			{
				databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
			}
			return databaseHelper;
		}

		/**
		 * Rebuilds data_log and the title list from the cached table. An empty table shows the
		 * empty text instead.
		 */
		public void db_get_cache()
		{
			// no error check in this function because the function can be run before loading any data

			// get the database instance
			getHelper();

			// the dao
			RuntimeExceptionDao<PhoneLogTable, Integer> dao = getHelper().getPhoneLogTableDao();

			if (progressDialog != null)
			{
				open_loading_dialog();
			}

			List<PhoneLogTable> list = new ArrayList<PhoneLogTable>();

			// get the cache
			list = dao.queryForAll();
			// get the size
			int size = list.size();

			// clear data first
			data_log.clear();
			// sort_job_position_title appends rather than replaces, so the list must be cleared
			// before it runs.
			main_title_list.clear();

			if (size != 0)
			{
				Log.e(TAG, "loading cache");
				empty.setVisibility(View.GONE);
				for (int i = 0; i < size; i++)
				{
					String jobID = list.get(i).getId();
					String jobPosition = list.get(i).getjob_position();
					String dateTime = list.get(i).getdate_time();
					String phone = list.get(i).getcaller_phone_number();
					String walk_in_date = list.get(i).getWalk_in_date();
					String walk_in_session = list.get(i).getWalk_in_session();
					data_log.add(new PhoneLogModel(jobID, jobPosition, dateTime, phone, walk_in_date, walk_in_session));
				}
				adapter.notifyDataSetChanged();
				// better clear the list to reduce memory
				list.clear();
				// Titles are derived from data_log, so this must come after the loop fills it.
				sort_job_position_title(); // sort the job position title to get which is unique
			}
			else
			{
				empty.setVisibility(View.VISIBLE);
			}

			// stop the progress dialog after sorting finish
			if (progressDialog != null)
			{
				close_loading_dialog();
			}

		}

		// dialog
		public void open_loading_dialog()
		{
			progressDialog.setTitle(getActivity().getResources().getString(R.string.loading));
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		// dialog
		public void close_loading_dialog()
		{
			progressDialog.dismiss();
		}

		/**
		 * Fetches the current call log. Only a response whose "status" is "success" replaces the
		 * shown data and the cache. Any other status, or a request failure, keeps the cached rows
		 * already on screen.
		 */
		public void setup_get_latest()
		{
			if (progressDialog != null)
			{
				open_loading_dialog();
			}

			Log.e(TAG, "calling in new job");
			
			JofomRestClient.get("call_log/all", null, getActivity(), new JsonHttpResponseHandler()
			{

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					// Defaults to "failed", so a missing "status" key counts as a non-success
					// response.
					String status = "failed";
					if (response != null)
					{
						// show all response first
						Log.e(TAG, "response = " + response);

						try
						{
							// get status value
							status = response.getString("status");
						}
						catch (JSONException e1)
						{
							e1.printStackTrace();
						}

						// check if response is fine
						if (status.equals("success"))
						{

							// clear the earlier data before filling it again
							data_log.clear();
							// All three lists are rebuilt from this response, so stale rows are
							// dropped first.
							list_of_new_log.clear();
							main_title_list.clear();
							empty.setVisibility(View.GONE);

							try
							{
								// get object key of data
								JSONArray data = response.getJSONArray("data");

								// count length
								int length = data.length();

								// A bad row stops the loop. Rows parsed before it are kept and
								// still cached; later rows are lost.
								for (int i = 0; i < length; i++)
								{
									String job_id = data.getJSONObject(i).getString("job_id"); // job id
									String position = data.getJSONObject(i).getString("job_position");// job position
									String date_time = data.getJSONObject(i).getString("created_at");// date time
									String phone_number = data.getJSONObject(i).getString("contact_number");// candidate number
									String walk_in_date = data.getJSONObject(i).getString("walk_in_date");// interview date
									String walk_in_session = data.getJSONObject(i).getString("session");// interview session

									// add to data
									data_log.add(new PhoneLogModel(job_id, position, date_time, phone_number, walk_in_date, walk_in_session));

									// set in the new table
									list_of_new_log.add(new PhoneLogTable(job_id, position, date_time, phone_number, walk_in_date, walk_in_session));
								}
							}
							catch (JSONException e1)
							{
								Log.e(TAG, "JSON exception");
								e1.printStackTrace();
							}
							catch (NullPointerException e1)
							{
								Log.e(TAG, "Null pointer exception");
								e1.printStackTrace();
							}
							catch (Exception e1)
							{
								Log.e(TAG, "Catch all exception");
								e1.printStackTrace();
							}

							// Order matters: refresh the full list, then derive the titles from
							// it, then store the same rows as the new cache.
							adapter.notifyDataSetChanged();
							sort_job_position_title(); // sort the job position title to get which is unique
							db_run_insert();
							// An empty log shows the empty text, as an empty cache does.
							if (data_log.isEmpty())
							{
								empty.setVisibility(View.VISIBLE);
							}

							if (progressDialog != null)
							{
								close_loading_dialog();
							}

						}
						else
						{
							if (progressDialog != null)
							{
								close_loading_dialog();
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					// called when the request fails

					throwable.printStackTrace();
					Log.e(TAG, "HTTP status code onFail = " + statusCode);

					// show error message
					Utility.showNoInternetToast(getActivity());

					// The cached rows loaded earlier remain visible after a failed request.
					if (progressDialog != null)
					{
						close_loading_dialog();
					}
				}

				@Override
				public void onFinish()
				{

				}
			});
		}

		public void setup_view(View rootView)
		{
			day = (TextView) rootView.findViewById(R.id.day_text);
			list = (ListView) rootView.findViewById(R.id.today_call_list);
			
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.phone_log_list_footer, null, false);
			list.addFooterView(footerView);
			
			title_adapter = new PhoneLogAdapter(getActivity(), main_title_list);
			list.setAdapter(title_adapter);

			adapter = new PhoneLogAdapter(getActivity(), data_log);
			empty = (TextView) rootView.findViewById(R.id.empty);
			
			// Created here, before db_get_cache and setup_get_latest, so their null checks pass.
			progressDialog = new ProgressDialog(getActivity()); // for progress dialog action
		}

		public void load_dummy()
		{
			for (int i = 0; i < 20; i++)
			{
				data_log.add(new PhoneLogModel(String.valueOf(i), "cleaner ", "monday 12th", "0100000000", "2014-11-23", "am"));
			}
			for (int i = 0; i < 20; i++)
			{
				data_log.add(new PhoneLogModel(String.valueOf(i), "driver ", "monday 12th", "0100000000", "2014-11-23", "am"));
			}
		}

		/**
		 * Appends one placeholder row per distinct job position, then sorts the titles
		 * case-insensitively. Positions are compared exactly, so "driver" and "Driver" stay
		 * separate entries. For example, "cleaner", "driver", "cleaner" gives two titles:
		 * "cleaner", "driver".
		 */
		public void sort_job_position_title()
		{
			ArrayList<String> duplicate_title = new ArrayList<String>();
			for (PhoneLogModel title : data_log)
			{
				duplicate_title.add(title.getjob_position());
			}
			// get the unique title for getting the unique position
			Set<String> uniqueTitle = new HashSet<String>(duplicate_title);
			String[] usable_title_array = uniqueTitle.toArray(new String[uniqueTitle.size()]);

			for (int i = 0; i < usable_title_array.length; i++)
			{
				main_title_list.add(new PhoneLogModel("0", usable_title_array[i], "0", "0", "0", "0"));
			}

			// sort the list
			Collections.sort(main_title_list, new Comparator<PhoneLogModel>()
			{ // comparator for sorting by job position
				@Override
				public int compare(PhoneLogModel result1, PhoneLogModel result2)
				{
					// toLowerCase uses the default locale.
					return result1.getjob_position().toLowerCase().compareTo(result2.getjob_position().toLowerCase()); // sort ascending lowercase sort
				}
			});

			title_adapter.notifyDataSetChanged();

		}

		public void setup_listener()
		{
			// the listener for listview title job position
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
				{
					// The title is lowercased and trimmed before it is used as the filter text.
					String position_title = main_title_list.get(position).getjob_position().toLowerCase().trim();
					// Filtering completes asynchronously, so the detail screen is started from the
					// completion callback.
					adapter.getFilter().filter(position_title, new Filter.FilterListener()
					{
						@Override
						public void onFilterComplete(int count)
						{
							List<PhoneLogModel> newData = new ArrayList<PhoneLogModel>();
							newData = adapter.getFilteredObj();

							// put into other activity
							Intent i = new Intent(getActivity(), PhoneLogDetailActivity.class);
							// The "data" key must match what PhoneLogDetailActivity reads. The
							// cast throws ClassCastException unless getFilteredObj returns an
							// ArrayList.
							i.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) newData);
							startActivity(i);
						}
					});
				}
			});
			
			footerView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Utility.showToast(getActivity(), "clicked", Toast.LENGTH_SHORT);
					Intent i = new Intent(getActivity(), PhoneLogHistoryActivity.class);
					startActivity(i);
					
				}

				});
		}

		public void setup_extra()
		{

		}

		public void setup_date()
		{
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
			Date d = new Date();
			String dayOfTheWeek = sdf.format(d);
			day.setText(getActivity().getString(R.string.job_advert));
		}
	}

}
