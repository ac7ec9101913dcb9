/*
 * Shows how many job credits are left, read from the app preferences, and has a button that opens
 * the credit purchase screen.
 */
package com.midedor.jofom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midedor.helper.Pref;

/**
 * Shows the job credits left and opens BuyJobCreditActivity.
 */
public class JobSlotActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_slot);
        // The fragment is added only when there is no saved state, since a recreated activity gets
        // its fragment back from the fragment manager.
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
     * A placeholder fragment containing the credits.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The count comes from the int preference "job_credit_left", which reads as 0 when it
            // was never stored. It is read only when the view is built, so a change made elsewhere
            // shows only after the view is built again.
            View rootView = inflater.inflate(R.layout.fragment_job_slot, container, false);
            ((TextView) rootView.findViewById(R.id.job_credit_left))
                    .setText(String.valueOf(Pref.getMyIntPref(getActivity(), "job_credit_left")));
            rootView.findViewById(R.id.buy_credit_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase screen opens on top of this one, which stays below it on the
                    // back stack.
                    startActivity(new Intent(getActivity(), BuyJobCreditActivity.class));
                }
            });
            return rootView;
        }
    }
}
