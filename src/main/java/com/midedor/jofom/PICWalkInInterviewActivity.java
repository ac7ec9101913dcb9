/*
 * Lets the user pick walk-in interview dates from the next seven days and one or both of two fixed
 * sessions for a JobModel that arrives in the "job_data" extra, then hands the updated model back
 * as the activity result. The activity reads the "from" extra and the analytics tracker, then adds
 * the fragment once. The fragment finds its views, loads the job, wires listeners and fills the
 * date arrays and any stored texts. Each dialog's OK writes index and display values into the job.
 * Next either copies the chosen date string or clears every walk-in field, then finishes with
 * RESULT_OK.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.midedor.application.GlobalState;
import com.midedor.helper.Utility;
import com.midedor.model.JobModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class PICWalkInInterviewActivity extends ActionBarActivity {
	private static final String TAG = "PICWalkInInterviewActivity";
	

	/**
	 * Static, so it outlives this instance; it is overwritten only when the intent carries a
	 * non-null "from", otherwise an earlier value stays.
	 */
	static String fromActivity;
	static Tracker trackMe = null; // google analytics

	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picwalk_in_interview);
		
		setup_extra();
		setup_google_analytic(); // setting up google analytic
		
		// On recreation the fragment manager restores the existing fragment, so adding one again
		// would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/*
	 * ===========================================================================
	 * CUSTOM FUNCTION
	 * ===========================================================================
	 */

	public void setup_extra() {
		extras = getIntent().getExtras();

		if (extras != null) {
			if (extras.getString("from") != null) {
				fromActivity = extras.getString("from");
			}
		}
	}

	public void setup_google_analytic() {
		// Taken from the application object, so every activity that asks for APP_TRACKER gets it
		// from the same place.
		trackMe = ((GlobalState) getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
	}

	/*
	 * ===========================================================================
	 * META FUNCTIONS & OTHER FUNCTION
	 * ===========================================================================
	 */

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop reports pair with the activity lifecycle so analytics can time this
		// screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true still shows the (no_menu) options menu, which keeps the action bar's home
		// item handled below.
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The up button routes back to whichever caller name was passed in; a name matching
		// neither branch does nothing, yet the event is still consumed.
		if (id == android.R.id.home) {
			if (fromActivity.equals("RepostJobActivity")) {
				Utility.activityRoute(fromActivity, "RepostJobActivity", this);
			} else if (fromActivity.equals("PersonInChargeActivity")) {
				Utility.activityRoute(fromActivity, "PersonInChargeActivity",this);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/************************************
		 * VARIABLE DECLARATION
		 ***********************************/
		String selected_date_range = "";
		EditText dates_range_edittext;
		EditText dates_session_edittext;
		String[] selected_date_range_index;
		String[] selected_date_session_index;
		AlertDialog.Builder builder;
		AlertDialog.Builder session_builder;

		Button next_btn;
		/**
		 * Dialog labels, one per day; positions here match the positions in the two static arrays
		 * and the stored date indices.
		 */
		String[] walk_in_date_range = new String[7];
		String[] walk_in_session = new String[2];
		/**
		 * Static, so they are shared by all fragment instances and overwritten each time
		 * getDatesInRange runs; both are indexed by dialog position.
		 */
		static String[] walk_in_date_range_in_day = new String[7];
		static String[] walk_in_date_range_formatted = new String[7];

		boolean is_first = true;

		JobModel new_job;

		public PlaceholderFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_picwalk_in_interview, container, false);

			// Order matters: views must exist before listeners attach, and new_job must be loaded
			// before filled_variable reads it and fills the dialog labels.
			setup_view(rootView);
			setup_extras();
			setup_listener();
			filled_variable();

			return rootView;
		}

		/*
		 * ==============================================================
		 * CUSTOM FUNCTION
		 * ==============================================================
		 */
		public void setup_view(View rootView) {
			dates_range_edittext = (EditText) rootView.findViewById(R.id.wid_dates_range);
			dates_session_edittext = (EditText) rootView.findViewById(R.id.wid_session);
			next_btn = (Button) rootView.findViewById(R.id.next_btn);

			// Only API level 10 uses the gingerbread left padding; every other level uses the ICS
			// dimension.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
				int padding_left = getResources().getDimensionPixelOffset(
						R.dimen.gingerbread_editText_left);
				dates_range_edittext.setPadding(padding_left, 0, 0, 0);
				dates_session_edittext.setPadding(padding_left, 0, 0, 0);

			} else {
				int padding_left = getResources().getDimensionPixelOffset(
						R.dimen.ICS_editText_left);
				dates_range_edittext.setPadding(padding_left, 0, 0, 0);
				dates_session_edittext.setPadding(padding_left, 0, 0, 0);
			}
			
			/* Generate a new dialog */
			builder = new AlertDialog.Builder(getActivity());
			session_builder = new AlertDialog.Builder(getActivity());
		}

		public void setup_extras() {
			Bundle extras = getActivity().getIntent().getExtras();

			// When an earlier step supplied a job, its walk-in fields prefill this screen;
			// filled_variable relies on that.
			if (extras != null && extras.getParcelable("job_data") != null) {
				new_job = null;
				new_job = (JobModel) extras.getParcelable("job_data");
			} else {
				// An empty model is created when the intent brings no job.
				new_job = new JobModel();
			}
		}

		public void generate_parameters() {
			// Also fills the two static day arrays as a side effect, in the same order as these
			// labels.
			walk_in_date_range = getDatesInRange(7);
			walk_in_session = get_walk_in_session();
		}

		public String[] get_walk_in_session() {
			// Position 0 is the morning slot and position 1 the afternoon slot; the session OK
			// handler relies on that order.
			String walk_in_session[] = new String[2]; // Reserve for 2
														// day-session

			try {
				walk_in_session[0] = "10.00 - 12.00";
				walk_in_session[1] = "14.00 - 17.00";
			} catch (IndexOutOfBoundsException exception) {
				Log.e(TAG, "Index problem with get_walk_in_session()");
			}

			return walk_in_session;
		}

		private String[] getDatesInRange(int range) {
			String[] dates = new String[range];

			Calendar cal = Calendar.getInstance();
			final SimpleDateFormat df = new SimpleDateFormat("EEEE, dd MMM", Utility.getDateSensitiveLocaleObject(getActivity()));
			SimpleDateFormat df_in_day = new SimpleDateFormat("d");
			// "yyyyMMd" pads the month but not the day, so the ninth of March gives the year then
			// "039", while the tenth gives the year then "0310".
			SimpleDateFormat df_formatted = new SimpleDateFormat("yyyyMMd");
			df.format(cal.getTime());

			// Starts at today and advances one day per pass, so index 0 is always today and index
			// 6 is six days later.
			for (int z = 0; z < range; z++) {
				dates[z] = df.format(cal.getTime());
				walk_in_date_range_in_day[z] = df_in_day.format(cal.getTime());
				walk_in_date_range_formatted[z] = df_formatted.format(cal.getTime());
				cal.add(Calendar.DATE, 1);
			}

			return dates;
		}

		public void setup_listener() {
			next_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If either field is empty, all five walk-in fields are cleared; otherwise
					// only the date string is written, because the dialogs already stored the
					// index, display and session values.
					if (dates_session_edittext.length() == 0
							|| dates_range_edittext.length() == 0) {
						new_job.setWalkInInterviewSession(null);

						new_job.setWalkIninterviewDates(null);
						new_job.setWalkIninterviewDatesDisplay(null);
						new_job.setWalkIninterviewDatesIndex(null);
						new_job.setWalkInInterviewSessionIndex(null);
					} else {
						// trim drops the leading space that the OK handler's concatenation always
						// adds.
						new_job.setWalkIninterviewDates(selected_date_range.trim());
					}

					is_first = false;

					Intent returnIntent = new Intent();
					returnIntent.putExtra("job_data", new_job);
					getActivity().setResult(Activity.RESULT_OK, returnIntent);
					getActivity().finish();
				}
			});

			dates_range_edittext.setOnClickListener(new View.OnClickListener() {
				// These live on the listener object, so selections survive between openings of the
				// dialog until OK rebuilds them or cancel clears them.
				final ArrayList<Integer> selectedDates = new ArrayList<Integer>();
				boolean[] checks = null;

				@Override
				public void onClick(View v) {

					// Rebuilds state from the stored index, e.g. "0,3" checks items 0 and 3; empty
					// pieces are skipped because joining an empty list stores "" and splitting
					// that gives one empty string.
					if (new_job.getWalkIninterviewDatesIndex() != null) {
						selected_date_range_index = new_job.getWalkIninterviewDatesIndex().split(",");
					}

					if (selected_date_range_index != null) {
						checks = new boolean[7];
						int x = 0;

						for (String dates : selected_date_range_index) {
							if (selected_date_range_index[x].length() > 0) {
								checks[Integer.parseInt(selected_date_range_index[x])] = true;
							}

							x += 1;
						}

						selectedDates.clear();

						for (int w = 0; w < selected_date_range_index.length; w++) {
							if (selected_date_range_index[w].length() > 0) {
								selectedDates.add(Integer.parseInt(selected_date_range_index[w]));
							}
						}
						
						// Sorting keeps the display and date strings in day order whatever order
						// the stored indices were in.
						Collections.sort(selectedDates);
					}

			
					builder.setTitle(getActivity().getString(R.string.pick_a_date));
					builder.setMultiChoiceItems(walk_in_date_range, checks,
							new DialogInterface.OnMultiChoiceClickListener() {

								
								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									if (isChecked) {										
										// Re-sorting after each add keeps the list ascending, so
										// picking day 4 then day 1 still yields [1, 4].
										selectedDates.add(which);
										Collections.sort(selectedDates);
									} else if (selectedDates.contains(which)) {
										// Integer.valueOf makes this remove the value, not the
										// element at position which.
										selectedDates.remove(Integer.valueOf(which));
									}
									
									Log.e(TAG, "selectedDates = " + selectedDates.toArray().toString());
								}
							})
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									String d = "";
									selected_date_range = "";
									dates_range_edittext.setText("");
									// The index string is written on OK only, together with the
									// dates and their display, so a cancel keeps all three.
									new_job.setWalkIninterviewDatesIndex(TextUtils.join(",", selectedDates.toArray()));

									// Example: selectedDates [0, 2] with day numbers "5" and "7"
									// gives d " 5, 7", shown as "5, 7"; selected_date_range gets
									// the matching yyyyMMd values in the same layout.
									for (int i = 0; i < selectedDates.size(); i++) {
										String simple_date = walk_in_date_range_in_day[selectedDates.get(i)];
										String simple_date_formatted = walk_in_date_range_formatted[selectedDates.get(i)];

										if (i == selectedDates.size() - 1) {
											d = d + " " + simple_date;
											selected_date_range = selected_date_range + " " + simple_date_formatted;
										} else {
											d = d + " " + simple_date + ",";
											selected_date_range = selected_date_range + " " + simple_date_formatted + ",";
										}
									}
									
									Log.e(TAG, "selectedDates size = " + selectedDates.size());
									Log.e(TAG, "selected_date now = " + d);
									
									dates_range_edittext.setText(d.trim());
									new_job.setWalkIninterviewDatesDisplay(d.trim());

									// With nothing chosen the index is stored as "" and the
									// display as "", so the empty field makes Next clear
									// everything.
									if (selectedDates.size() == 0) {
										dates_range_edittext.setText("");
									}
								}
							})
							.setNegativeButton(getActivity().getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancel drops unsaved picks; the next opening rebuilds them
									// from the stored index.
									selectedDates.clear();
								}
							});

					builder.show();
				}
			});

			dates_session_edittext.setOnClickListener(new View.OnClickListener() {
				final ArrayList<Integer> selectedItems = new ArrayList<Integer>();
				boolean[] checks = null;

				 // Resolved once when the listener is built in onCreateView, while the fragment is
				 // attached to its activity.
				 String session_morning_indonesian = getActivity().getString(R.string.walk_in_morning_session);
				 String session_afternoon_indonesian = getActivity().getString(R.string.walk_in_afternoon_session);
				 String session_morning_representation = getActivity().getString(R.string.walk_in_morning_session_morning_representation);
				 String session_afternoon_representation = getActivity().getString(R.string.walk_in_morning_session_after_representation);
				
				@Override
				public void onClick(View v) {
					if (new_job.getWalkInInterviewSessionIndex() != null) {
						selected_date_session_index = new_job.getWalkInInterviewSessionIndex().split(",");
					}

					if (selected_date_session_index != null) {
						// Sized to the two session labels; stored indices must be 0 or 1.
						checks = new boolean[2]; // Static 2, means reserve for 2 session
						int x = 0;

						for (String dates : selected_date_session_index) {
							if (selected_date_session_index[x].length() > 0) {
								checks[Integer.parseInt(selected_date_session_index[x])] = true;
							}

							x += 1;
						}

						selectedItems.clear();

						for (int w = 0; w < selected_date_session_index.length; w++) {
							if (selected_date_session_index[w].length() > 0) {
								selectedItems.add(Integer.parseInt(selected_date_session_index[w]));
							}
						}

					}

					session_builder.setTitle(getActivity().getString(R.string.pick_a_session));
					session_builder.setMultiChoiceItems(walk_in_session, checks,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									if (isChecked) {
										selectedItems.add(which);
									} else if (selectedItems.contains(which)) {
										selectedItems.remove(Integer.valueOf(which));
									}
								}
							})
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Stores picks in the order tapped, e.g. "1,0"; since there
									// are only two items, the text below depends only on how many
									// were picked.
									new_job.setWalkInInterviewSessionIndex(TextUtils.join(",", selectedItems.toArray()));
									if (selectedItems.size() > 0) {
										if (selectedItems.size() > 1) {
											dates_session_edittext.setText(session_morning_indonesian + "," + session_afternoon_indonesian);
											new_job.setWalkInInterviewSession(session_morning_representation + "," + session_afternoon_representation);
										} else {
											// With exactly one pick, index 0 means the morning
											// slot and anything else the afternoon slot.
											if (selectedItems.get(0) == 0) {
												dates_session_edittext.setText(session_morning_indonesian);
												new_job.setWalkInInterviewSession(session_morning_representation);
											} else {
												dates_session_edittext.setText(session_afternoon_indonesian);
												new_job.setWalkInInterviewSession(session_afternoon_representation);
											}
										}
									} else {
										// The model's session value is left as it was, but the
										// empty field makes Next clear it.
										selectedItems.clear();
										dates_session_edittext.setText("");
									}
								}
							})
							.setNegativeButton(getActivity().getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									selectedItems.clear();
								}
							});

					session_builder.show();
				}
			});
		}

		public void filled_variable() {
			// Must run before the dialogs open, since both read walk_in_date_range and
			// walk_in_session.
			generate_parameters();

			// A stored date string means the fields were filled before; Next keeps those dates
			// unless the dates dialog picks others.
			if (new_job.getWalkIninterviewDates() == null) {
				is_first = true;
			} else {
				is_first = false;
				selected_date_range = new_job.getWalkIninterviewDates();
			}

			// Pre-splits stored indices into the fields the click listeners read when no index has
			// been stored yet.
			if (new_job.getWalkIninterviewDatesIndex() != null) {
				selected_date_range_index = new_job.getWalkIninterviewDatesIndex().split(",");
			}

			if (new_job.getWalkInInterviewSessionIndex() != null) {
				selected_date_session_index = new_job.getWalkInInterviewSessionIndex().split(",");
			}

			if (new_job.getWalkInInterviewSession() != null) {
				String session_morning_indonesian = getActivity().getString(R.string.walk_in_morning_session);
				String session_afternoon_indonesian = getActivity().getString(R.string.walk_in_afternoon_session);
				
				String session_morning_representation = getActivity().getString(R.string.walk_in_morning_session_morning_representation);
				String session_afternoon_representation = getActivity().getString(R.string.walk_in_morning_session_after_representation);
				
				String session = new_job.getWalkInInterviewSession();
				
				// Maps the stored representation back to its display text; a value matching none
				// of the three forms leaves the field empty.
				if (session.equals(session_morning_representation + "," + session_afternoon_representation)) {
						
					dates_session_edittext.setText(session_morning_indonesian + "," + session_afternoon_indonesian);
				} else if (session.equals(session_morning_representation)) {
					dates_session_edittext.setText(session_morning_indonesian);
				} else if (session.equals(session_afternoon_representation)) {
					dates_session_edittext.setText(session_afternoon_indonesian);
				}
			}

			// Restores the exact date text shown when the dates dialog last closed with OK.
			if (new_job.getWalkIninterviewDatesDisplay() != null) {
				dates_range_edittext.setText(new_job.getWalkIninterviewDatesDisplay());
			}

		}
	}
}
