package com.midedor.jofom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.midedor.config.configuration;

import org.junit.Test;

/** Find a job: the search screen online and offline, its filters and its menu. */
public class SearchTest extends AppTest {

    private String counter(SearchActivity search) {
        return ((Button) search.findViewById(R.id.action_counter)).getText().toString();
    }

    private ListView results(SearchActivity search) {
        return (ListView) search.findViewById(R.id.result_list);
    }

    private SearchActivity search() {
        verifiedUser("6281234567890");
        SearchActivity search = start(SearchActivity.class);
        await(() -> results(search) != null && results(search).getAdapter() != null && results(search).getAdapter().getCount() > 0);
        return search;
    }

    @Test
    public void searchOnlineShowsTheFirstPageAndOpensAJob() {
        SearchActivity search = search();
        assertEquals("6 " + string(R.string.jobs), counter(search));
        ListView list = results(search);
        View first = list.getAdapter().getView(0, null, list);
        // walk-in jobs come first
        assertEquals("Kitchen helper", ((TextView) first.findViewById(R.id.adapter_job_position)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.walk_in_img).getVisibility());
        assertEquals("Rp 3,000,000", ((TextView) first.findViewById(R.id.adapter_job_salary)).getText().toString());
        assertEquals("Kelapa gading", ((TextView) first.findViewById(R.id.adapter_job_location)).getText().toString());
        assertEquals(string(R.string.relative_date_ads_today), ((TextView) first.findViewById(R.id.adapter_job_payment_detail)).getText().toString());

        list.performItemClick(first, 0, 0);
        Intent view = shadowOf(search).getNextStartedActivity();
        assertEquals(".ViewJobActivity", view.getComponent().getShortClassName());
        assertEquals("4", view.getStringExtra("jobID"));
    }
}
