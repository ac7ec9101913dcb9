package com.midedor.jofom.listings;

import android.content.Context;

import com.midedor.adapter.AnnouncementListAdapter;
import com.midedor.jofom.R;
import com.midedor.model.AnnouncementModel;

/**
 * Announcement listing. It only supplies the empty-state text; fetching and state switching come
 * from GenericListingFragment.
 */
public class AnnouncementListingFragment extends GenericListingFragment<AnnouncementModel> {

	/**
	 * Default constructor. Leaves the list adapter unset.
	 */
	public AnnouncementListingFragment() {
	}

	/**
	 * Constructor overload. Sets the adapter.
	 */
	public AnnouncementListingFragment(Context context) {
		// The adapter is built from the given context, so that context is the one the adapter
		// holds.
		super(new AnnouncementListAdapter(context));
	}

	@Override
	protected String getNoResultsText() {
		// Called from onCreateView, while the fragment is attached, so getResources() is available
		// here.
		return getResources().getString(R.string.label_no_announcements);
	}
}
