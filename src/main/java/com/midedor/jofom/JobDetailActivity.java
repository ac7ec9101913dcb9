/*
 * Runs a three-step wizard where the user edits a job's expectation, benefit and working hours,
 * one fragment per step, into a JobModel taken from the launching intent or made fresh. On create,
 * if that job has a role name but no expectation, a job template is fetched through
 * JofomRestClient to prefill all three fields before the first step appears. Each step's buttons
 * call insert_data with the fragment's name and a direction; insert_data stores the typed text in
 * new_job through save_input and swaps in the next or previous fragment, prefilled from new_job
 * through the shared args bundle. The last step's forward button returns the job as "job_data"
 * with RESULT_OK, unless the expectation has five or fewer characters. The active flag, set in
 * onResume and cleared in onPause, gates showing the first step when a template reply arrives.
 */
package com.midedor.jofom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.midedor.application.GlobalState;
import com.midedor.helper.Utility;
import com.midedor.model.JobModel;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends ActionBarActivity {
  /**
   * Log tag for the template request failure.
   */
  private final static String TAG = "JobDetailActivity";
  /**
   * Created in onCreate; onResume reads whether it is showing to tell if a template request is
   * still pending.
   */
  ProgressDialog progressDialog;
  /**
   * The job being edited; every step writes into it through save_input, and sent_user_back returns
   * it to the caller.
   */
  JobModel new_job;
  /**
   * args is the one Bundle made in setup_extras and handed to every fragment that gets arguments,
   * so keys pile up: a BenefitFragment reached after the expectation step also carries
   * "expectation". extras here is filled by setup_extra; setup_extras uses a local of the same
   * name.
   */
  Bundle args,extras;
  /**
   * Static, so it keeps its value across instances; it is set only when the intent carries "from",
   * and onOptionsItemSelected compares it to pick the route back.
   */
  static String fromActivity;
  /**
   * While false, change_fragment_safe shows nothing, and onResume later restarts the wizard
   * instead.
   */
  private boolean active = false; // used to know if activity is currently resumed
  static Tracker trackMe = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_job_detail);
    // Reads the "from" extra into fromActivity.
    setup_extra();
    setup_google_analytic();
    progressDialog = new ProgressDialog(this);

    // Must run before is_filled_before, which reads new_job, and before any fragment launch, which
    // writes into args. new_job is replaced when a "job_data" parcelable is present; otherwise a
    // fresh JobModel is made.
    setup_extras();
    // Either starts the template fetch or shows the first step at once.
    is_filled_before();
  }

  /**
   * Leaves fromActivity untouched when there are no extras or no "from" key.
   */
  public void setup_extra(){
    extras = getIntent().getExtras();
    if (extras != null && extras.getString("from") != null) {
      fromActivity = extras.getString("from");
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // CALL THIS IF WANT CAN CANCEL REQUEST
    if (progressDialog != null) {
      // Dismissing here means onResume finds the dialog hidden and, with no fragment in the
      // container, starts the wizard again.
      progressDialog.dismiss();
    }
    if (this != null) {
      // Uses the same context passed to JofomRestClient.get in get_job_template.
      JofomRestClient.cancelRequest(this);
    }
    // A template reply arriving after this point shows no fragment, because change_fragment_safe
    // checks this flag.
    active = false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // CALL THIS IF WANT CAN CANCEL REQUEST
    if (this != null) {
      JofomRestClient.cancelRequest(this);
    }
  }

  // GOOGLE ANALYTIC START
  public void setup_google_analytic() {
    // The tracker comes from the application object, which must be a GlobalState.
    trackMe = ((GlobalState) getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
  }
  @Override
  public void onStart()
  {
    super.onStart();
    // Reports this screen's start and stop to Google Analytics alongside the activity lifecycle.
    GoogleAnalytics.getInstance(this).reportActivityStart(this);
  }
  @Override
  public void onStop()
  {
    super.onStop();
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
  }
  // GOOGLE ANALYTIC END

  @Override
  public void onResume(){
    super.onResume();
    active = true;
    // A template request that a pause cancelled, or whose reply came while paused, left no screen:
    // the wizard starts again.
    if (progressDialog != null && !progressDialog.isShowing()
        && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
      is_filled_before();
    }
  }

  // LOADING DIALOG START
  public void open_loading_dialog() {
    if (progressDialog != null) {
      progressDialog.setTitle(getResources().getString(R.string.loading));
      // Cancelable, so the back key can hide the spinner while the request keeps running.
      progressDialog.setCancelable(true);
      progressDialog.setIndeterminate(false);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.show();
    }
  }

  public void close_loading_dialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }
  // LOADING DIALOG END

  // CHECK IF EXPECTATION IS NOT SET AND JOB ROLE NAME IS SET
  public void is_filled_before(){
    // Example: a job arriving with role name set and expectation null triggers the fetch; one
    // whose expectation is "" goes straight to the first step with an empty input.
    if(new_job.getExpectation() == null && new_job.getJobRoleName() != null){
      get_job_template();
    }
    else{
      launch_first_frag();
    }
  }

  // LAUNCH THE FIRST FRAGMENT ONLY WHILE THE ACTIVITY IS RESUMED,
  // FILLING EMPTY FIELDS WHEN NO EXPECTATION WAS LOADED
  public void change_fragment_safe(){
    // With an expectation, the first step is shown with it prefilled.
    if(active && new_job.getExpectation() != null){
      launch_first_frag();
    }
    else if(active && new_job.getExpectation() == null){
      // Reached after a failed or partial template reply; blank strings give each step a value to
      // prefill instead of none.
      new_job.setExpectation("");
      new_job.setBenefit("");
      new_job.setWorkingHour("");
      launch_first_frag();
    }
  }

  public void launch_first_frag(){
    Fragment newFragment = new ExpectationFragment();
    // Without an expectation the fragment gets no arguments and its input stays empty.
    if (new_job.getExpectation() != null) {
      ((Bundle) args).putString("expectation", new_job.getExpectation());
      newFragment.setArguments(args);
    }
    try{
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.container, newFragment);
      transaction.commit();
    }catch(IllegalStateException e){
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.container, newFragment);
      transaction.commitAllowingStateLoss();
    }
  }

  public void setup_extras(){
    Bundle extras = getIntent().getExtras();
    // Fresh bundle per onCreate, so prefill keys never carry over from an earlier instance.
    args = new Bundle();
    // The passed job replaces new_job outright; without one, every field of the new JobModel
    // starts as whatever JobModel defaults to.
    if (extras != null && extras.getParcelable("job_data") != null){
      new_job = null;
      new_job = (JobModel) extras.getParcelable("job_data");
    }
    else{
      new_job = new JobModel();
    }
  }

  public void get_job_template(){
    if(new_job != null){
      if(progressDialog != null){
        open_loading_dialog();
      }
      // The role ID is appended to the path, e.g. ID "12" requests "job_template/select/id/12".
      final String job_role_id = new_job.getJobRoleID();
      JofomRestClient.get("job_template/select/id/" + job_role_id, null,this ,new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          try {
            if(response != null){
              // Keys are read in order, so a reply missing "benefit" leaves the expectation
              // already set and jumps to the catch below.
              new_job.setExpectation(response.getString("expectation"));
              new_job.setBenefit(response.getString("benefit"));
              new_job.setWorkingHour(response.getString("working_hour"));
              if(progressDialog != null){
                close_loading_dialog();
              }
              // Shows the first step only if the activity is still resumed.
              change_fragment_safe();
            }
          }catch (JSONException e) {
            e.printStackTrace();
            // A reply without one of the fields shows the first screen as a failure does.
            if(progressDialog != null){
              close_loading_dialog();
            }
            change_fragment_safe();
          }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
          Log.e(TAG, "Get_job_template failed | Error response :" + errorResponse);
          // Any HTTP failure still leads to the first step, with blank fields when no expectation
          // was stored.
          change_fragment_safe();
          if(progressDialog != null){
            close_loading_dialog();
          }
        }
      });
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.no_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;
    // The up button routes back through Utility.activityRoute to whichever screen launched this
    // one; it returns true even when fromActivity matches neither name.
    if(item.getItemId() == android.R.id.home){
      if(fromActivity.equals("RepostJobActivity")) {
        Utility.activityRoute(fromActivity, "RepostJobActivity", JobDetailActivity.this);
      }else if(fromActivity.equals(PostJobActivity.TAG) ){
        Utility.activityRoute(fromActivity, PostJobActivity.TAG, JobDetailActivity.this);
      }
      ret = true;
    }else{
      // If we dont recognize the button, ask the super class to handle it for us
      ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  public void showToast(String data){
    Toast.makeText(getApplicationContext(), data, Toast.LENGTH_LONG).show();
  }

  /**
   * First step; its only button sends a null direction, which insert_data's first branch never
   * reads.
   */
  public static class ExpectationFragment extends Fragment {
    private final static String FRAGMENT_NAME = "ExpectationFragment";
    EditText input;
    Button next_btn;
    private JobDetailActivity mActivity;

    public ExpectationFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_job_detail_expectation, container, false);
      next_btn = (Button) rootView.findViewById(R.id.next_btn);
      input = (EditText) rootView.findViewById(R.id.expectation_input);
      // Prefills from the "expectation" argument when present.
      if(getArguments() != null && getArguments().getString("expectation") != null){
        input.setText(getArguments().getString("expectation"));
      }
      next_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mActivity.insert_data(FRAGMENT_NAME, input.getText().toString().trim(), null);
        }
      });
      return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
      // mActivity is set only for this host activity; the button handler calls through it.
      if (activity instanceof JobDetailActivity)
        mActivity = (JobDetailActivity) activity;
      super.onAttach(activity);
    }

    @Override
    public void onPause() {
      super.onPause();
      InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      // Hides the keyboard on pause, using this fragment's view window token.
      imgr.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
      // Workaround for Android bug 19917
      outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
      super.onSaveInstanceState(outState);
    }
    @Override
    public void onActivityCreated(Bundle saved){
      super.onActivityCreated(saved);
      // Focus and select-all let typing replace the prefilled text; the keyboard is forced open
      // and the window resizes around it.
      input.requestFocus();
      input.selectAll();
      ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
  }

  /**
   * Middle step; its buttons send "forward" or "backward" so insert_data can choose the next
   * screen.
   */
  public static class BenefitFragment extends Fragment {
    private final static String FRAGMENT_NAME = "BenefitFragment";
    EditText input;
    Button next_btn;
    Button prev_btn;
    private JobDetailActivity mActivity;

    public BenefitFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_job_detail_benefit, container, false);
      next_btn = (Button) rootView.findViewById(R.id.next_btn);
      prev_btn = (Button) rootView.findViewById(R.id.prev_btn);
      input = (EditText) rootView.findViewById(R.id.benefit_input);
      // Prefills from the "benefit" argument when present.
      if(getArguments() != null && getArguments().getString("benefit") != null){
        input.setText(getArguments().getString("benefit"));
      }
      next_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mActivity.insert_data(FRAGMENT_NAME, input.getText().toString().trim(), "forward");
        }
      });
      prev_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mActivity.insert_data(FRAGMENT_NAME, input.getText().toString().trim(), "backward");
        }
      });
      return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
      if (activity instanceof JobDetailActivity)
        mActivity = (JobDetailActivity) activity;
      super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle saved){
      super.onActivityCreated(saved);
      input.requestFocus();
      input.selectAll();
      ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
  }

  /**
   * Last step; forward ends the wizard through insert_data, backward returns to the benefit step.
   */
  public static class WorkingHourFragment extends Fragment {
    private final static String FRAGMENT_NAME = "WorkingHourFragment";
    EditText input;
    Button next_btn;
    Button prev_btn;
    private JobDetailActivity mActivity;

    public WorkingHourFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_job_detail_hour, container, false);
      next_btn = (Button) rootView.findViewById(R.id.next_btn);
      prev_btn = (Button) rootView.findViewById(R.id.prev_btn);
      input = (EditText) rootView.findViewById(R.id.hour_input);
      // This step's value travels under the "hour" key, not "working_hour".
      if(getArguments() != null && getArguments().getString("hour") != null){
        input.setText(getArguments().getString("hour"));
      }
      next_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mActivity.insert_data(FRAGMENT_NAME, input.getText().toString().trim(), "forward");
        }
      });

      prev_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mActivity.insert_data(FRAGMENT_NAME, input.getText().toString().trim(), "backward");
        }
      });
      return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
      if (activity instanceof JobDetailActivity)
        mActivity = (JobDetailActivity) activity;
      super.onAttach(activity);
    }

    @Override
    public void onPause() {
      super.onPause();
      InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imgr.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle saved){
      super.onActivityCreated(saved);
      input.requestFocus();
      input.selectAll();
      ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
  }

  /**
   * Plain commit with no state-loss fallback; it runs from insert_data, which the step buttons
   * call while the activity is on screen.
   */
  public void change_fragment(Fragment fragment){
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.container, fragment);
    transaction.commit();
  }

  /**
   * Routes the text to the field that matches the sending fragment's name; an unknown name stores
   * nothing.
   */
  public void save_input(String fromFragment, String data){
    if (fromFragment.equals(ExpectationFragment.FRAGMENT_NAME)) {
      new_job.setExpectation(data.trim());
    }else if (fromFragment.equals(BenefitFragment.FRAGMENT_NAME)) {
      new_job.setBenefit(data.trim());
    } else if (fromFragment.equals(WorkingHourFragment.FRAGMENT_NAME)) {
      new_job.setWorkingHour(data.trim());
    }
  }

  /**
   * The next screen's prefill is read from new_job before the current text is saved, which is fine
   * because the two belong to different fields. Example: "free lunch" typed on the benefit step
   * with "backward" puts the stored expectation in args, saves "free lunch" as the benefit, and
   * shows the expectation step.
   */
  public void insert_data(String fromFragment, String data, String direction){
    if (fromFragment.equals(ExpectationFragment.FRAGMENT_NAME)) {
      Fragment newFragment = new BenefitFragment();
      if (new_job.getBenefit() != null) {
        ((Bundle) args).putString("benefit", new_job.getBenefit());
        newFragment.setArguments(args);
      }
      save_input(fromFragment, data);
      change_fragment(newFragment);
    }else if (fromFragment.equals(BenefitFragment.FRAGMENT_NAME) && direction.equals("forward")) {
      Fragment newFragment = new WorkingHourFragment();
      if (new_job.getWorkingHour() != null) {
        ((Bundle) args).putString("hour", new_job.getWorkingHour());
        newFragment.setArguments(args);
      }
      save_input(fromFragment, data);
      change_fragment(newFragment);
    } else if (fromFragment.equals(BenefitFragment.FRAGMENT_NAME) && direction.equals("backward")) {
      Fragment newFragment = new ExpectationFragment();
      if (new_job.getExpectation() != null) {
        ((Bundle) args).putString("expectation", new_job.getExpectation());
        newFragment.setArguments(args);
      }
      save_input(fromFragment, data);
      change_fragment(newFragment);
    }else if (fromFragment.equals(WorkingHourFragment.FRAGMENT_NAME) && direction.equals("forward")) {
      save_input(fromFragment, data);
      // Checked after trimming: an expectation of "Good" (4 characters) shows the alert and keeps
      // the user on this step, while "Team player" returns the job.
      if(new_job.getExpectation().trim().length() <= 5){
        AlertDialog.Builder builder = new AlertDialog.Builder(JobDetailActivity.this);
        builder.setTitle(getResources().getString(R.string.header_alert));
        builder.setMessage(getResources().getString(R.string.insert_expectation));
        // A null listener just closes the alert; the working hours were already saved above.
        builder.setPositiveButton(getResources().getString(R.string.confirmation_ok), null);
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
      }else{
        sent_user_back();
      }
    } else if (fromFragment.equals(WorkingHourFragment.FRAGMENT_NAME) && direction.equals("backward")) {
      Fragment newFragment = new BenefitFragment();
      if (new_job.getBenefit() != null) {
        ((Bundle) args).putString("benefit", new_job.getBenefit());
        newFragment.setArguments(args);
      }
      save_input(fromFragment, data);
      change_fragment(newFragment);
    }
  }

  /**
   * Hands the edited job back under the same "job_data" key that setup_extras reads, then closes
   * the activity.
   */
  public void sent_user_back(){
    Intent returnIntent = new Intent();
    returnIntent.putExtra("job_data", new_job);
    setResult(RESULT_OK,returnIntent);
    finish();
  }

}
