/*
 * Shows the call log entries for one job position and lets the user call a number by tapping it.
 * The launching intent carries the entries as a parcelable list under "data". On first creation
 * the activity adds a fragment, which reads that list, copies it in reverse order into the
 * adapter's backing list, and asks the activity to append the first entry's job position to the
 * action bar title. Tapping a row builds a "tel:" URI from that entry's phone number and starts a
 * direct call.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.midedor.adapter.PhoneLogDetailAdapter;
import com.midedor.application.GlobalState;
import com.midedor.model.PhoneLogModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneLogDetailActivity extends ActionBarActivity {
	// used for google analytic
	private static final String TAG = "PhoneLogDetailActivity";
	/**
	 * Static, so it is shared by every instance; setup_google_analytic overwrites it on each
	 * creation.
	 */
	static Tracker trackMe = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_log_detail);

		setup_google_analytic();

		// On re-creation the fragment manager restores the existing fragment, so adding another
		// here would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public void setup_google_analytic() {
		trackMe = ((GlobalState) getApplication())
				.getTracker(GlobalState.TrackerName.APP_TRACKER);
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	// after on stop, and then press back button
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The title becomes the detail title resource, a colon, a space, then the given text, for
	 * example "<title>: driver".
	 */
	public void setActivityTitle(String newTitle) {
		String activity_title = getResources().getString(
				R.string.title_activity_phone_log_detail);
		getSupportActionBar().setTitle(activity_title + ": " + newTitle);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The adapter is built on this exact list, so setup_extra fills it in place rather than
		 * replacing the reference.
		 */
		List<PhoneLogModel> data_log = new ArrayList<PhoneLogModel>();
		PhoneLogDetailAdapter adapter;
		ListView list;
		Bundle extras;
		String job_selected;

		public PlaceholderFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_phone_log_detail, container, false);

			// The order matters: setup_adapter needs the ListView found here, and setup_extra
			// needs both the extras and the adapter, so it runs last.
			setup_view(rootView);
			setup_adapter();
			setup_listener();
			setup_extra();

			return rootView;
		}

		/**
		 * Set only when the host is a PhoneLogDetailActivity; setScreenTitle calls through it.
		 */
		private PhoneLogDetailActivity mActivity;

		@Override
		public void onAttach(Activity activity) {
			if (activity instanceof PhoneLogDetailActivity) {
				mActivity = (PhoneLogDetailActivity) activity;
			}
			super.onAttach(activity);
		}

		public void setup_view(View rootView) {
			list = (ListView) rootView.findViewById(R.id.phone_number_list);
			extras = getActivity().getIntent().getExtras();
		}

		public void setup_adapter() {
			adapter = new PhoneLogDetailAdapter(getActivity(), data_log);
			list.setAdapter(adapter);
		}

		public void setup_extra() {
			if (extras != null) {

				if (extras
						.<PhoneLogModel>getParcelableArrayList("data") != null) {
					data_log.clear();
					List<PhoneLogModel> dataList = extras
							.getParcelableArrayList("data");
					for (PhoneLogModel s : dataList) {
						data_log.add(s);
					}
					// Entries appear in the reverse of the order received, so [a, b, c] is listed
					// as c, b, a.
					Collections.reverse(data_log);
					adapter.notifyDataSetChanged();
					setScreenTitle();
				}
			}
		}

		public void setScreenTitle() {
			// The title changes only when there is at least one entry with a non-null position;
			// otherwise the default title stays.
			if(data_log !=null && !data_log.isEmpty() && data_log.get(0).getjob_position() !=null){
				mActivity.setActivityTitle(data_log.get(0).getjob_position());
			}
			
		}

		public void setup_listener() {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// call the selected phone number

					String frontPiece = "tel:";
					// The position indexes data_log directly because this list adds no header
					// rows. For example, a stored " 0123 " becomes "tel:0123".
					String telNumber = frontPiece
							+ data_log.get(position).getcaller_phone_number()
									.trim();

					// ACTION_CALL places the call at once instead of opening the dialer, and
					// Android requires the CALL_PHONE permission for it.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(telNumber));
					startActivity(callIntent);

				}

			});
		}

	}

}
