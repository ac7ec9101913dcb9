/*
 * Reads every cached call-log row from the local database, newest date_time first, and wraps each
 * one in a PhoneLogModel. The list is then shown through PhoneLogDetailAdapter.
 */
package com.midedor.jofom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.midedor.adapter.PhoneLogDetailAdapter;
import com.midedor.database.DatabaseHelper;
import com.midedor.database.PhoneLogTable;
import com.midedor.model.PhoneLogModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists every call in the cached call log, newest first.
 */
public class PhoneLogHistoryActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_log_detail);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.no_menu, menu);
        return true;
    }

    /**
     * A placeholder fragment containing the calls.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_phone_log_detail, container, false);
            // The list is filled completely before the adapter is created, so the adapter gets
            // every row at once.
            List<PhoneLogModel> data_log = new ArrayList<PhoneLogModel>();
            // OpenHelperManager counts references to the helper. The releaseHelper in finally
            // balances this getHelper whether the query succeeds or throws.
            DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
            try {
                // orderBy with false sorts date_time descending, so the newest call comes first.
                // The query runs on the thread that builds the view.
                for (PhoneLogTable row : helper.getPhoneLogTableDao().queryBuilder().orderBy("date_time", false).query()) {
                    data_log.add(new PhoneLogModel(row.getId(), row.getjob_position(), row.getdate_time(),
                            row.getcaller_phone_number(), row.getWalk_in_date(), row.getWalk_in_session()));
                }
            } catch (SQLException e) {
                // If the query fails, the list stays empty and the screen shows no rows; the error
                // is only printed.
                e.printStackTrace();
            } finally {
                OpenHelperManager.releaseHelper();
            }
            ((ListView) rootView.findViewById(R.id.phone_number_list))
                    .setAdapter(new PhoneLogDetailAdapter(getActivity(), data_log));
            return rootView;
        }
    }
}
