/*
 * Runs the job search screen. On a fresh start it asks the server for jobs when the network is up,
 * and otherwise queries the locally cached jobs; either way it then swaps the filter and result
 * fragments to show what came back. Online pages go through fetch_job, which parses the JSON reply
 * into JobDataTable rows, keeps paging state in next_fetch_parameter and SEARCH_MODE, and passes
 * them to prepare_data_to_view and process_response. Offline queries run in DatabaseQueryOperation
 * off the main thread and end in the same process_response. In onPause, the rows gathered online
 * replace the whole local table, which is what the offline path reads later.
 */
package com.midedor.jofom;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.midedor.application.GlobalState;
import com.midedor.config.configuration;
import com.midedor.database.DatabaseHelper;
import com.midedor.database.JobDataTable;
import com.midedor.helper.Utility;
import com.midedor.interfaces.OnMoreDataListener;
import com.midedor.model.JobAdModel;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMoreDataListener; onRequestNewData either loads the next server page or tells the
 * paginated result fragment to close its load-more state.
 */
public class SearchActivity extends ActionBarActivity implements OnMoreDataListener {
    private static final String TAG = "SearchActivity";
    /**
     * These are the two values of the mode query parameter; the mode field in the server's
     * metadata decides which one the next request sends.
     */
    public static String SEARCH_MODE_RSVP = "rsvp";
    public static String SEARCH_MODE_NORMAL = "rsvp_continue";
    private static String single_filter_fragment_tag = "SingleFilterFragment";
    private static String multi_filter_fragment_tag = "MultiFilterFragment";
    private static String result_fragment_tag = "ResultFragment";

    /**
     * Static tracker set by setup_google_analytic in onCreate and read by
     * build_share_dialog_chooser to send the share click event.
     */
    public static Tracker trackMe = null;
    /**
     * Static, so the value outlives a single activity instance; onCreate resets it to
     * SEARCH_MODE_RSVP before the first online fetch, and every reply whose metadata reaches the
     * mode key overwrites it.
     */
    public static String SEARCH_MODE = SEARCH_MODE_RSVP;

    private DatabaseHelper databaseHelper = null;
    /**
     * Display models for the result fragments; convert_to_array and load_results_to_list both
     * clear and refill this same instance instead of allocating a new list.
     */
    ArrayList<JobAdModel> filter_job_list = new ArrayList<JobAdModel>();
    private RelativeLayout loading_layout;

    /**
     * Counter button in the action bar, recreated with each onCreateOptionsMenu; mNotifCount and
     * savedJobIndicatorCount are the values it shows, and setNotifCount always gives both the same
     * number.
     */
    private Button notifCount;
    private int mNotifCount = 0;
    private int savedJobIndicatorCount = 0;
    /**
     * True between onResume and onPause; server replies that arrive while it is false are parsed
     * but never shown.
     */
    private boolean is_activity_active = false;
    /**
     * Network state sampled in onResume and onPause; process_response branches on this stored
     * value, not on a fresh check.
     */
    private Boolean is_currently_online = false;
    /**
     * Every row fetched online since the last fetch_job(true); this accumulated list is what
     * onPause writes to the database.
     */
    private List<JobDataTable> job_records_list = new ArrayList<JobDataTable>();
    private List<JobDataTable> job_records_list_temp = new ArrayList<JobDataTable>();
    /**
     * Paging cursor: null before the first reply of a search, the server's max_id while more pages
     * exist, or "none" once metadata reports next_url "none".
     */
    private String next_fetch_parameter = null;
    /**
     * Filled from metadata: total_available_job_online, category_total, and, offline, the count of
     * rows matching roles and salary; change_filter_fragment and change_result_fragment branch on
     * them.
     */
    private int total_available_result_to_serve = 0;
    private int total_job_in_this_category = 0;
    private int total_job_in_this_category_offline = 0;

    /**
     * The current offline query; filter_data and load_last_query cancel the previous one before
     * starting a new instance, because an AsyncTask can be executed only once.
     */
    private DatabaseQueryOperation searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        loading_layout = (RelativeLayout) findViewById(R.id.activity_loading_progress_layout);
        setup_google_analytic();
        // The full-screen progress layout stays visible until process_response hides it.
        show_loading(true);
        // Only on a fresh start; when the activity is recreated with saved state, nothing is
        // fetched and no fragment is added here.
        if (savedInstanceState == null) {
            if (Utility.isNetworkOnline(getApplicationContext())) {
                // Resetting the static mode makes a new search start with SEARCH_MODE_RSVP even if
                // an earlier instance left SEARCH_MODE_NORMAL.
                SEARCH_MODE = SEARCH_MODE_RSVP;
                fetch_job(true);
            } else {
                // offline mode start here
                load_offline_processes();
            }
        }
    }

    /**
     * Toggles the progress layout and does nothing if the layout was not found in the content
     * view.
     */
    private void show_loading(Boolean showLoading) {
        if (loading_layout != null) {
            if (showLoading) {
                loading_layout.setVisibility(View.VISIBLE);
            } else {
                loading_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the offline screen. It adds an empty SearchResultsFragment, then picks the filter
     * fragment by the number of cached rows that match the last searched roles: more than 10 gives
     * the multi filter and 10 or fewer the single one, so 11 rows give multi and 10 rows give
     * single. Finally it starts the background query.
     */
    public void load_offline_processes() {
        getHelper();
        getSupportFragmentManager().beginTransaction().add(R.id.result_fragment, new SearchResultsFragment(), result_fragment_tag).commit();
        if (db_get_job_count_last() > 10) {
            getSupportFragmentManager().beginTransaction().add(R.id.filter_fragment, new SearchMultiFilterFragment(), multi_filter_fragment_tag).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.filter_fragment, new SearchSingleFilterFragment(), single_filter_fragment_tag).commit();
        }
        // The query's onPostExecute goes through process_response, which replaces both fragments
        // added above with ones built from the results.
        load_last_query();
    }

    /**
     * Re-runs the offline query with the saved role ids, locations and salary; the old task is
     * cancelled first, so a superseded query is never delivered to onPostExecute.
     */
    public void filter_data() {
        cancelDatabaseOperation();
        searchTask = null;
        searchTask = new DatabaseQueryOperation();
        searchTask.setJobRoleIds(SearchMultiJobRolesFilterDialog.getLastSearchedJobRoleIds(this));
        searchTask.setJobLocations(SearchMultiJobLocationsFilterDialog.getLastSearchedJobLocations(this));
        searchTask.execute(SearchMultiFilterFragment.getLastSearchedSalary(this));
    }

    /**
     * Builds the relative search URL from the saved filters. Role ids are joined with colons, so
     * [3, 7] gives "3:7". Each location equal to the localized search_all string or to "All"
     * appends "0" with no separator; other locations are joined with colons. The same location
     * string is sent as both cluster and address.
     */
    private String build_request_url() {
        // Page size: 100 rows per request, or 50 when the configuration runs in DEV_MODE.
        String fetchAmount = "100";
        if (configuration.APP_RUN_MODE == configuration.DEV_MODE) {
            fetchAmount = "50";
        }
        ArrayList<Integer> jobRoleIds = SearchMultiJobRolesFilterDialog.getLastSearchedJobRoleIds(this);
        StringBuilder jobRolesQueryString = new StringBuilder();
        for (Integer jobRoleId : jobRoleIds) {
            if (jobRolesQueryString.length() > 0) {
                jobRolesQueryString.append(":");
            }
            jobRolesQueryString.append(jobRoleId);
        }
        ArrayList<String> jobLocations = SearchMultiJobLocationsFilterDialog.getLastSearchedJobLocations(this);
        StringBuilder locationsQueryString = new StringBuilder();
        for (String jobLocation : jobLocations) {
            if (jobLocation.equals(getResources().getString(R.string.search_all)) || jobLocation.equals("All")) {
                locationsQueryString.append("0");
            } else {
                if (locationsQueryString.length() > 0) {
                    locationsQueryString.append(":");
                }
                locationsQueryString.append(jobLocation);
            }
        }
        String salary = SearchMultiFilterFragment.getLastSearchedSalary(this);
        String max_id;
        // The first page of a search sends max_id "0"; later pages send the cursor taken from the
        // last reply's metadata.
        if (next_fetch_parameter == null) {
            max_id = "0";
        } else {
            max_id = next_fetch_parameter; // next_fetch_parameter from metadata
        }

        // Clamps the salary into [daily_start, month_max] from the salary map. If daily_start were
        // 50 and month_max 9000, "20" would become "50" and "12000" would become "9000". A
        // non-numeric saved salary throws NumberFormatException from parseInt here.
        Map<String, Integer> salaryObj = Utility.getSalaryObject(this);
        if (Integer.parseInt(salary) < salaryObj.get("daily_start")) {
            salary = String.valueOf(salaryObj.get("daily_start"));
        }

        if (Integer.parseInt(salary) > salaryObj.get("month_max")) {
            salary = String.valueOf(salaryObj.get("month_max"));
        }

        return "job/search_criteria2?category=" + jobRolesQueryString.toString() + "&salary=" + salary + "&count=" + fetchAmount + "&max_id=" + max_id + "&mode=" + SEARCH_MODE + "&cluster=" + locationsQueryString.toString() + "&address=" + locationsQueryString.toString();
    }

    /**
     * Starts or stops the paginated fragment's load animation. Nothing happens when offline, or
     * when the result slot holds a SearchResultsFragment or no fragment at all.
     */
    private void show_load_animation_in_result_frag(Boolean toShow) {
        Boolean is_still_online = Utility.isNetworkOnline(getApplicationContext());
        if (is_still_online) {
            Fragment pagiFrag = getSupportFragmentManager().findFragmentById(R.id.result_fragment);
            if (pagiFrag instanceof SearchPaginatedResultsFragment) {
                Log.e(TAG, "SearchPaginatedResultsFragment is loaded");
                SearchPaginatedResultsFragment pagiFragResult = (SearchPaginatedResultsFragment) pagiFrag;
                if (pagiFrag != null) {
                    if (toShow) {
                        pagiFragResult.load_animation(true);
                    } else {
                        pagiFragResult.load_animation(false);
                    }
                }
            } else if (pagiFrag instanceof SearchResultsFragment) {
                Log.e(TAG, "SearchResultsFragment is loaded");
            }
        }
    }

    /**
     * Requests one page. With clear_list true it starts a new search: it drops the accumulated
     * rows and resets the cursor, so build_request_url sends max_id "0". With false it appends the
     * next page using the stored cursor. The reply is parsed in the handler callbacks and shown
     * only if the activity is still active.
     */
    public void fetch_job(final Boolean clear_list) {
        // The temp list holds only the current reply's rows, so it is emptied before every
        // request, whether or not the search is new.
        job_records_list_temp.clear();
        if (clear_list) {
            show_load_animation_in_result_frag(true);
            job_records_list.clear();
            next_fetch_parameter = null;
        }

        // build_request_url runs after the reset above, so a new search really starts from max_id
        // "0".
        JofomRestClient.get(build_request_url(), null, getApplicationContext(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray items = null;
                JSONArray cluster_location = null;
                int total_return_result = 0;
                int total_available_job = 0;
                // Each part of the reply is read in its own try block, so a missing data, cluster
                // or metadata key skips only that part. Without a data array, total_return_result
                // stays 0 and no rows are parsed.
                if (response != null) {
                    try {
                        items = response.getJSONArray("data");
                        total_return_result = items.length();
                    } catch (Exception e) {
                        Log.e(TAG, "No more response items to load");
                    }
                    try {
                        cluster_location = response.getJSONArray("cluster");
                    } catch (Exception e) {
                        Log.e(TAG, "No more cluster items to load");
                    }
                    // If a metadata key is missing, the JSONException ends this block at that
                    // point: fields assigned before it keep their new values and the rest keep
                    // those of the previous reply.
                    try {
                        final JSONObject metadata = response.getJSONObject("metadata");
                        total_available_job = metadata.getInt("total_available_job_online");
                        total_available_result_to_serve = total_available_job;
                        total_job_in_this_category = metadata.getInt("category_total");
                        if (metadata.getString("next_url").equals("none")) {
                            next_fetch_parameter = "none";
                        } else {
                            next_fetch_parameter = metadata.getString("max_id");
                        }
                        // The server drives the next request's mode: "rsvp_continue" switches to
                        // SEARCH_MODE_NORMAL, and any other value switches back to
                        // SEARCH_MODE_RSVP.
                        if (metadata.getString("mode").equals("rsvp_continue")) {
                            SEARCH_MODE = SEARCH_MODE_NORMAL;
                        } else {
                            SEARCH_MODE = SEARCH_MODE_RSVP;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "No more metadata");
                        Log.e(TAG, "Response: " + response);
                    }

                    // Each item becomes one row. A missing key, a null, or a salary_amount that is
                    // not an integer drops only that item and logs it. Company id, city and state
                    // are always null; is_rsvp and is_own default to 0, and updated_at to an empty
                    // string, when absent.
                    for (int i = 0; i < total_return_result; i++) {
                        try {
                            job_records_list_temp.add(new JobDataTable(items.getJSONObject(i).getString("id"),
                                    items.getJSONObject(i).getString("country"),
                                    items.getJSONObject(i).getString("company_name"),
                                    null, // company id
                                    Integer.parseInt(items.getJSONObject(i).getString("salary_amount")),
                                    items.getJSONObject(i).getString("currency_type"),
                                    items.getJSONObject(i).getString("payment_type"),
                                    items.getJSONObject(i).getString("job_role_id"),
                                    items.getJSONObject(i).getString("job_role_id"),
                                    items.getJSONObject(i).getString("job_position"),
                                    items.getJSONObject(i).getString("expectation"),
                                    items.getJSONObject(i).getString("benefit"),
                                    items.getJSONObject(i).getString("working_hour"),
                                    items.getJSONObject(i).getString("contact_person_name"),
                                    items.getJSONObject(i).getString("contact_person_number"),
                                    items.getJSONObject(i).getString("interview_address"),
                                    items.getJSONObject(i).getString("short_address"),
                                    null,// city
                                    null, // state
                                    items.getJSONObject(i).optInt("is_rsvp", 0),
                                    items.getJSONObject(i).optInt("is_own", 0),
                                    items.getJSONObject(i).optString("updated_at"),
                                    items.getJSONObject(i).getString("admin_area_level_1"),
                                    items.getJSONObject(i).getString("admin_area_level_2"),
                                    items.getJSONObject(i).getString("admin_area_level_3"),
                                    items.getJSONObject(i).getString("admin_area_level_4")));
                        } catch (JSONException e) {
                            Log.e(TAG, "Caught JSONException");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            Log.e(TAG, "Caught NullPointerException");
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Caught NumberFormatException");
                            e.printStackTrace();
                        }
                    }

                    // While paused the rows stay in the temp list and never reach
                    // job_records_list, because the next fetch_job clears the temp list.
                    if (is_activity_active) {
                        prepare_data_to_view(total_available_job, cluster_location, clear_list);
                    }
                }
            }

            // On failure, shows the no-internet toast, cancels the multi filter's location filter,
            // and stops the paginated fragment's load animation. It does this only when both
            // fragment slots are filled; the cursor is left unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null) {
                    Log.e(TAG, "Getting results errorResponse = " + errorResponse);
                }
                if (getApplicationContext() != null) {
                    Utility.showNoInternetToast(getApplicationContext());
                    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.filter_fragment);
                    Fragment resultFrag = getSupportFragmentManager().findFragmentById(R.id.result_fragment);
                    if (frag != null && resultFrag != null) {
                        if (frag instanceof SearchMultiFilterFragment) {
                            SearchMultiFilterFragment multiFrag = (SearchMultiFilterFragment) frag;
                            multiFrag.onCancelJobLocationsFilter();
                        }
                        if (resultFrag instanceof SearchPaginatedResultsFragment) {
                            SearchPaginatedResultsFragment pagiFragResult = (SearchPaginatedResultsFragment) resultFrag;
                            pagiFragResult.load_animation(false);
                        }
                    } else {
                        Log.e(TAG, "filter fragment is currently null");
                    }
                }
            }
        });
    }

    /**
     * Turns the cluster array into address strings and appends this page to the accumulated list.
     * Only this page's rows are passed on; the result fragment receives clear_list and decides
     * whether to replace or append.
     */
    private void prepare_data_to_view(int total, JSONArray cluster_location, Boolean clear_list) {
        final ArrayList<String> location_cluster_array = prepare_location_list_from_endpoint(cluster_location);
        if (job_records_list != null && job_records_list_temp != null) {
            job_records_list.addAll(job_records_list_temp);
        }
        process_response(total, location_cluster_array, job_records_list_temp, clear_list);
    }

    /**
     * Fetches the next page while the cursor holds a max_id. When the cursor is null or "none", it
     * asks the fragment in the result slot to close its load-more state.
     */
    @Override
    public void onRequestNewData() {
        if (next_fetch_parameter != null && !next_fetch_parameter.equals("none")) {
            fetch_job(false);
        } else {
            SearchPaginatedResultsFragment pagiFrag = (SearchPaginatedResultsFragment) getSupportFragmentManager().findFragmentById(R.id.result_fragment);
            if (pagiFrag != null) {
                pagiFrag.close_load_more();
            }
        }
    }

    /**
     * Shared end point for online replies and offline queries. Online, the badge shows
     * real_result_total, the server's overall count, and the filter fragment is rebuilt with the
     * cluster locations when more pages exist, or when nothing is left to serve and no next page
     * exists. Offline, the badge shows the size of this result, and real_result_total, there the
     * count of rows matching roles and salary, is stored as the offline total that steers the
     * filter choice.
     */
    private void process_response(int real_result_total, ArrayList<String> location_array, List<JobDataTable> results, Boolean clear_list) {
        show_loading(false);
        if (this.is_activity_active) {
            // Uses the state sampled in onResume or onPause, so a change in connectivity after
            // that point does not change the branch.
            if (is_currently_online) {
                // update notification
                setNotifCount(real_result_total); // overall total result of all pages
                if (next_fetch_parameter != null && !next_fetch_parameter.equals("none")) {
                    // server has more data
                    change_filter_fragment(location_array);
                } else {
                    if (total_available_result_to_serve == 0 && next_fetch_parameter != null && next_fetch_parameter.equals("none")) {
                        change_filter_fragment(location_array);
                    }
                }
            } else {
                // update notification
                setNotifCount(results.size()); // overall total result of this page
                total_job_in_this_category_offline = real_result_total;
                change_filter_fragment(location_array);
            }
            // convert_to_array returns filter_job_list itself, so this assignment keeps the same
            // instance and only its contents change.
            filter_job_list = convert_to_array(results);
            change_result_fragment(filter_job_list, is_currently_online, clear_list);
        }
    }

    /**
     * Looks up the app tracker from the application object; it is stored in the static trackMe
     * used by the share action.
     */
    public void setup_google_analytic() {
        // Get tracker.
        trackMe = ((GlobalState) getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);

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

    @Override
    public void onResume() {
        super.onResume();
        // onResume samples the network, marks the activity active so server replies are shown
        // again, and stops any load animation left running.
        is_currently_online = Utility.isNetworkOnline(getApplicationContext());
        is_activity_active = true;
        show_load_animation_in_result_frag(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Caches the accumulated online rows before going inactive. An empty list leaves the
        // existing cache untouched, so offline data from an earlier session survives a session
        // that fetched nothing.
        if (this != null && job_records_list.size() != 0) {
            insert_records_to_db(); // cache the result
        }
        is_currently_online = Utility.isNetworkOnline(getApplicationContext());
        is_activity_active = false;
        // Cancelling here keeps a running offline query from delivering results while the activity
        // is paused.
        cancelDatabaseOperation();
    }

    /**
     * cancel(true) may interrupt the task's thread; a cancelled AsyncTask calls onCancelled
     * instead of onPostExecute.
     */
    public void cancelDatabaseOperation() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    /**
     * Starts the offline query from the saved filters, with the same steps as filter_data; it is
     * called when the offline screen is first built.
     */
    public void load_last_query() {
        cancelDatabaseOperation();
        searchTask = null;
        searchTask = new DatabaseQueryOperation();
        searchTask.setJobRoleIds(SearchMultiJobRolesFilterDialog.getLastSearchedJobRoleIds(this));
        searchTask.setJobLocations(SearchMultiJobLocationsFilterDialog.getLastSearchedJobLocations(this));
        searchTask.execute(SearchMultiFilterFragment.getLastSearchedSalary(this));
    }

    /**
     * Builds one string per row by joining its four admin area values with hyphens, so areas A, B,
     * C and D give "A-B-C-D". A null area appears as "null" through string concatenation.
     */
    public ArrayList<String> prepare_location_list(List<JobDataTable> results) {
        ArrayList<String> location = new ArrayList<String>();
        for (JobDataTable data : results) {
            String temp_location = "";
            temp_location += data.getAdmin_area_1();
            temp_location += "-";
            temp_location += data.getAdmin_area_2();
            temp_location += "-";
            temp_location += data.getAdmin_area_3();
            temp_location += "-";
            temp_location += data.getAdmin_area_4();
            location.add(temp_location);
        }
        return location;
    }

    /**
     * Collects full_address from each cluster object. A null array gives an empty list; an entry
     * that fails stops the loop but keeps the addresses read before it.
     */
    public ArrayList<String> prepare_location_list_from_endpoint(JSONArray cluster_location) {
        ArrayList<String> location = new ArrayList<String>();
        if (cluster_location != null) {
            try {
                int size = cluster_location.length();
                for (int i = 0; i < size; i++) {
                    location.add(cluster_location.getJSONObject(i).getString("full_address"));
                }
            } catch (Exception e) {
                Log.e(TAG, "Problem extracting the location");
            }
        }
        return location;
    }

    /**
     * Maps each row to a JobAdModel. The salary is passed as the bare salary in text next to the
     * fixed value "formatted", and the area display is asked of admin area 3 with the localized
     * others string. A null input gives an empty list.
     */
    public ArrayList<JobAdModel> convert_to_array(List<JobDataTable> results) {
        filter_job_list.clear();
        if (results != null) {
            for (JobDataTable data : results) {
                filter_job_list.add(new JobAdModel(
                        data.getId(),
                        data.getJob_position(), //title
                        data.getJob_role_id(),
                        data.getJob_role_name(),
                        String.valueOf(data.getBare_salary()),
                        "formatted",
                        data.getAdmin_area_3_display(getResources().getString(R.string.others)),
                        data.getCurrency_type(),
                        data.getPayment_type(),
                        data.getWalk_in(),
                        data.getLast_updated()
                ));
            }
        }
        return filter_job_list;
    }

    /**
     * Replaces the filter fragment. The multi filter, which receives the location list, is chosen
     * when the online or the offline category total is above 10, when the online total is 0 and
     * the first saved role equals search_all, or when the offline total is 10 or less and the
     * first saved role equals search_all or one of the two literal labels. Otherwise the single
     * filter gets empty arguments; an online total of 4 with a specific role gives single.
     */
    private void change_filter_fragment(ArrayList<String> location_array) {
        Bundle args = new Bundle();
        String[] lastSearchedJobRoles = SearchMultiJobRolesFilterDialog.getLastSearchedJobRoles(this);
        String searchAll = getResources().getString(R.string.search_all);
        // Reads index 0 of the saved role names, so that array must not be empty. Both totals are
        // fields kept from earlier replies or queries.
        if ((total_job_in_this_category == 0 && lastSearchedJobRoles[0].equals(searchAll)) ||
                total_job_in_this_category > 10 ||
                (total_job_in_this_category_offline <= 10 && lastSearchedJobRoles[0].equals("Lahat")) ||
                (total_job_in_this_category_offline <= 10 && lastSearchedJobRoles[0].equals("Semua")) ||
                (total_job_in_this_category_offline <= 10 && lastSearchedJobRoles[0].equals(searchAll)) ||
                total_job_in_this_category_offline > 10) {
            args.putStringArrayList("location", location_array);
            SearchMultiFilterFragment multiFrag = new SearchMultiFilterFragment();
            multiFrag.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.filter_fragment, multiFrag).commit();
        } else {
            SearchSingleFilterFragment singleFrag = new SearchSingleFilterFragment();
            singleFrag.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.filter_fragment, singleFrag).commit();
        }
    }

    /**
     * Online with a paginated fragment already shown, it updates that fragment in place: a
     * non-empty page goes to update_list, and an empty one shows no_result when nothing is left to
     * serve, or else closes load-more. Online without one, it creates a paginated fragment with
     * the page in its arguments. Offline, it always swaps in a SearchResultsFragment; the branch
     * depends on a fresh network check.
     */
    private void change_result_fragment(ArrayList<JobAdModel> results, Boolean isOnline, Boolean clear_list) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("filtered_job", results);
        if (Utility.isNetworkOnline(getApplicationContext())) {
            show_load_animation_in_result_frag(false);
            Fragment pagiFrag = getSupportFragmentManager().findFragmentById(R.id.result_fragment);
            if (pagiFrag instanceof SearchPaginatedResultsFragment) {
                SearchPaginatedResultsFragment pagiFragResult = (SearchPaginatedResultsFragment) pagiFrag;
                if (pagiFrag != null) {
                    if (results.size() > 0) {
                        pagiFragResult.update_list(results, clear_list);
                    } else {
                        // A reply without metadata leaves next_fetch_parameter null: no more pages either.
                        if (total_available_result_to_serve == 0 && (next_fetch_parameter == null || next_fetch_parameter.equals("none"))) {
                            pagiFragResult.no_result();
                        } else {
                            pagiFragResult.close_load_more();
                        }
                    }
                }
            } else {
                Log.e(TAG, "change_result_fragment - creating new SearchPaginatedResultsFragment");
                SearchPaginatedResultsFragment newFragment = new SearchPaginatedResultsFragment();
                newFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.result_fragment, newFragment, result_fragment_tag).commit();
            }
        } else {
            Log.e(TAG, "change_result_fragment - SearchResultsFragment");
            SearchResultsFragment newFragment = new SearchResultsFragment();
            newFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.result_fragment, newFragment, result_fragment_tag).commit();
        }
    }

    /**
     * Removes the fragment with the given tag if it exists; the transaction is committed either
     * way, and is empty when nothing matched.
     */
    public void remove_fragment(String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment previousInstance = getSupportFragmentManager().findFragmentByTag(
                tag);
        if (previousInstance != null) {
            transaction.remove(previousInstance);
        }
        transaction.commit();
    }

    /**
     * Uses the same row-to-model mapping as convert_to_array, then always shows the rows in a new
     * SearchResultsFragment, whatever the network state.
     */
    public void load_results_to_list(List<JobDataTable> results) {
        filter_job_list.clear();
        if (results != null) {
            for (JobDataTable data : results) {
                filter_job_list.add(new JobAdModel(
                        data.getId(),
                        data.getJob_position(), //title
                        data.getJob_role_id(),
                        data.getJob_role_name(),
                        String.valueOf(data.getBare_salary()),
                        "formatted",
                        data.getAdmin_area_3_display(getResources().getString(R.string.others)),
                        data.getCurrency_type(),
                        data.getPayment_type(),
                        data.getWalk_in(),
                        data.getLast_updated()
                ));
            }
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("filtered_job", filter_job_list);
        SearchResultsFragment newFragment = new SearchResultsFragment();
        newFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.result_fragment, newFragment, result_fragment_tag).commit();
    }

    /**
     * Counts cached rows for the last searched roles: the whole table when the first id is 0,
     * otherwise the rows whose job_role_id is in the list. A SQLException leaves the count at 0.
     * The id list must not be empty, since index 0 is read.
     */
    public long db_get_job_count_last() {
        getHelper();
        RuntimeExceptionDao<JobDataTable, Integer> dao = databaseHelper.getJobDataTableDao();
        ArrayList<Integer> lastSearchedJobCategories = SearchMultiJobRolesFilterDialog.getLastSearchedJobRoleIds(this);
        long numRows = 0;
        if (lastSearchedJobCategories.get(0).equals(0)) {
            numRows = dao.countOf();
        } else {
            try {
                numRows = dao.queryBuilder()
                        .where()
                        .in("job_role_id", lastSearchedJobCategories)
                        .countOf();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return numRows;
    }

    /**
     * Replaces the cache: it deletes every row, then creates one row per accumulated job in a
     * single batch call. If the delete fails, the inserts still run; if the batch throws, the
     * exception is only printed.
     */
    public void insert_records_to_db() {
        getHelper();
        final RuntimeExceptionDao<JobDataTable, Integer> dao = databaseHelper.getJobDataTableDao();
        DeleteBuilder<JobDataTable, Integer> deleteAllBuilder = dao.deleteBuilder();
        try {
            deleteAllBuilder.delete();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        try {
            dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (JobDataTable new_job : job_records_list) {
                        dao.create(new_job);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the helper only when this activity obtained one, and clears the reference so that a
     * later getHelper would open it again; any running query is then cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        cancelDatabaseOperation();
    }

    /**
     * Obtains the helper lazily, at most once per instance. Callers that then read databaseHelper
     * directly, including the background task, call this first.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this,
                    DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Runs again after every setNotifCount through supportInvalidateOptionsMenu. The counter shows
     * a non-zero savedJobIndicatorCount followed by the plural jobs string, so 25 gives "25 " plus
     * jobs; a zero count reads "0 " plus the singular job string.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.action_counter);
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);
        notifCount = (Button) MenuItemCompat.getActionView(item);

        if (savedJobIndicatorCount != 0) {
            Log.i(TAG, "savedJobIndicatorCount");
            notifCount.setText(String.valueOf(savedJobIndicatorCount) + " " + getResources().getString(R.string.jobs));
        } else if (mNotifCount == 0) {
            Log.i(TAG, "mNotifCount");
            notifCount.setText("0 " + getResources().getString(R.string.job));
        } else {
            notifCount.setText(String.valueOf(mNotifCount) + " " + getResources().getString(R.string.jobs));
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void setNotifCount(int count) {
        // Both fields read by onCreateOptionsMenu get the same count.
        mNotifCount = count;
        savedJobIndicatorCount = count;
        // force the ActionBar to relayout its MenuItems.
        // onCreateOptionsMenu(Menu) will be called again.
        supportInvalidateOptionsMenu();
    }

    /**
     * Up navigation starts the parent activity's intent and consumes the event. The other items
     * each start their screen with a from extra naming this activity, and then fall through to the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            startActivity(upIntent);
            return true;
        }

        if (id == R.id.action_matched_job) {
            Intent intent = new Intent(this, MatchedJobActivity.class);
            intent.putExtra("from", "SearchActivity");
            startActivity(intent);
        }

        if (id == R.id.action_contact_us) {
            Intent intent = new Intent(this, ContactUsActivity.class);
            intent.putExtra("from", "SearchActivity");
            startActivity(intent);
        }

        if (id == R.id.action_announcement_list) {
            Intent intent = new Intent(this, AnnouncementListingActivity.class);
            intent.putExtra("from", "SearchActivity");
            startActivity(intent);
        }

        if (id == R.id.action_search_job) {
            Intent intent = new Intent(this, ActionSearch.class);
            intent.putExtra("from", "SearchActivity");
            startActivity(intent);
        }

        // Any exception while building the chooser is caught and logged, so a share failure ends
        // here.
        if (id == R.id.action_share_app) {
            try {
                build_share_dialog_chooser();
            } catch (Exception e) {
                Log.e(TAG, ">> " + e);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a share click event, then opens a chooser for a plain-text invite. A first pass counts
     * send targets whose package name contains either of the two preferred substrings. If any
     * exist, a package with the first substring is pinned on the default intent, with the last
     * such match winning, and each match of the second becomes a labeled extra entry. If none
     * exist, a package containing "mms" is pinned instead.
     */
    private void build_share_dialog_chooser() {
        trackMe.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.track_button))
                .setAction(getString(R.string.track_action_click))
                .setLabel(getString(R.string.track_share_button_search_label))
                .build());
        int found_app = 0;
        Resources resources = this.getResources();
        Intent default_intent = new Intent();
        default_intent.setAction(Intent.ACTION_SEND);
        default_intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.tell_a_friend_text));
        default_intent.setType("text/plain");

        PackageManager pm = this.getPackageManager();
        // sendIntent is used only to list the installed activities that accept plain-text sends.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Intent openInChooser = Intent.createChooser(default_intent, resources.getString(R.string.tell_a_friend_chooser_text));
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("whatsapp") || packageName.contains("bbm")) {
                found_app += 1;
            }
        }
        if (found_app > 0) {
            for (int i = 0; i < resInfo.size(); i++) {
                // Wrap bbm targets in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (packageName.contains("whatsapp")) {
                    default_intent.setPackage(packageName);
                } else if (packageName.contains("bbm")) {
                    Intent bbmIntent = new Intent();
                    bbmIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    bbmIntent.setAction(Intent.ACTION_SEND);
                    bbmIntent.setType("text/plain");
                    bbmIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.tell_a_friend_text));
                    intentList.add(new LabeledIntent(bbmIntent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }
        } else {
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (packageName.contains("mms")) {
                    default_intent.setPackage(packageName);
                }
            }
        }
        // The extra entries are empty unless a target with the second substring matched.
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }

    /**
     * Runs the offline search off the main thread and delivers on the main thread. Before execute,
     * callers must set the role ids and locations and pass the salary as the first parameter. Two
     * results are built: real_results, the rows matching roles and salary, whose count and
     * location strings feed the badge and the filter choice, and results, the rows that also match
     * the location filter, which are displayed.
     */
    private class DatabaseQueryOperation extends AsyncTask<String, Void, List<JobDataTable>> {
        private ArrayList<Integer> jobRoleIds;
        private ArrayList<String> jobLocations;
        private ArrayList<String> location_array;
        private int real_result_total = 0;
        private String salary;

        public void setJobRoleIds(ArrayList<Integer> jobRoleIds) {
            this.jobRoleIds = jobRoleIds;
        }

        public void setJobLocations(ArrayList<String> jobLocations) {
            this.jobLocations = jobLocations;
        }

        @Override
        protected List<JobDataTable> doInBackground(String... params) {
            // Checked once, at the start; a task cancelled before it runs returns null without
            // touching the database.
            if (!isCancelled()) {
                List<JobDataTable> results = null;
                getHelper();
                RuntimeExceptionDao<JobDataTable, Integer> dao = databaseHelper.getJobDataTableDao();
                results = new ArrayList<JobDataTable>();
                List<JobDataTable> real_results = new ArrayList<JobDataTable>();
                location_array = new ArrayList<String>();
                salary = params[0];
                // With an empty role id list this query is skipped and real_results stays empty.
                // Id 0 in the first slot means all roles, so only the salary filter applies.
                if (jobRoleIds.size() > 0) {
                    if (jobRoleIds.get(0).equals(0)) {
                        //all job role id, but need to filter salary
                        // 1. jobRoleIds :  0
                        try {
                            real_results = dao.queryBuilder()
                                    .where()
                                    .ge("bare_salary", Integer.parseInt(salary))
                                    .query();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 2. jobRoleIds : != 0
                        try {
                            real_results = dao.queryBuilder()
                                    .where()
                                    .in("job_role_id", jobRoleIds)
                                    .and()
                                    .ge("bare_salary", Integer.parseInt(salary))
                                    .query();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }

                ArrayList<String> real_short_address = new ArrayList<String>();
                String admin_area_level_1 = "";
                String admin_area_level_2 = "";
                String area_type = "";

                // Location entries mix marker words with values. The markers found are
                // concatenated into area_type, so one marker gives "province", "city" or "area".
                // For "city", a list such as [P, city, C1, C2] gives admin_area_level_1 P and
                // short addresses C1 and C2. For "area", [P, C, area, A1] gives levels P and C and
                // short address A1.
                for (String lcn : jobLocations) {
                    if (lcn.equals("province") || lcn.equals("city") || lcn.equals("area")) {
                        area_type += lcn;
                    }
                }
                if (area_type.equals("area")) {
                    admin_area_level_1 = jobLocations.get(0);
                    admin_area_level_2 = jobLocations.get(1);
                    // The leading values are taken out of jobLocations, so the loop below sees
                    // only marker words and short addresses.
                    jobLocations.remove(0);
                    jobLocations.remove(0);
                } else if (area_type.equals("city")) {
                    admin_area_level_1 = jobLocations.get(0);
                    jobLocations.remove(0);
                }

                for (String lcn : jobLocations) {
                    if (lcn.equals("province") || lcn.equals("city") || lcn.equals("area")) {
                    } else {
                        real_short_address.add(lcn);
                    }
                }

                try {
                    // Builds the query for the displayed rows. It ANDs the role, location and
                    // salary conditions that apply, and conditionAdded records whether an and() is
                    // needed before the next clause.
                    Where<JobDataTable, Integer> query = dao.queryBuilder()
                            .orderBy("walk_in", false) // ascending = false: walk-in DESC
                            .where();
                    Boolean conditionAdded = false;
                    // Role id 0 stands for all roles, so no role clause is added.
                    if (!jobRoleIds.get(0).equals(0)) {
                        if (conditionAdded) {
                            query.and();
                        }
                        query.in("job_role_id", jobRoleIds);
                        conditionAdded = true;
                    }

                    // A first location equal to the localized search_all skips location filtering.
                    // For province, the short addresses are matched against level 1. For city,
                    // level 1 is pinned and level 2 is matched. For area, levels 1 and 2 are
                    // pinned and level 3 is matched.
                    if (!jobLocations.get(0).equals(getResources().getString(R.string.search_all))) {
                        if (conditionAdded) {
                            query.and();
                        }
                        if (area_type.equals("province")) {
                            query.in("admin_area_level_1", real_short_address);
                            conditionAdded = true;
                        } else if (area_type.equals("city")) {
                            query.in("admin_area_level_1", admin_area_level_1);
                            query.and();
                            query.in("admin_area_level_2", real_short_address);
                            conditionAdded = true;
                        } else if (area_type.equals("area")) {
                            query.in("admin_area_level_1", admin_area_level_1);
                            query.and();
                            query.in("admin_area_level_2", admin_area_level_2);
                            query.and();
                            query.in("admin_area_level_3", real_short_address);
                            conditionAdded = true;
                        }
                    }
                    if (salary != null) {
                        if (conditionAdded) {
                            query.and();
                        }
                        query.ge("bare_salary", Integer.parseInt(salary));
                    }
                    // If a SQLException is thrown, results stays as the empty list created above.
                    results = query.query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The badge count and the location strings come from real_results, not from the
                // location-filtered results.
                location_array = prepare_location_list(real_results);
                real_result_total = real_results.size();
                return results;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<JobDataTable> results) {
            process_response(real_result_total, location_array, results, false);
        }
    }
}
