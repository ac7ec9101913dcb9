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
	 * Default constructor, which the fragment manager calls when it recreates the fragment. The
	 * list adapter is then built in onAttach.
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
	public void onAttach(Context context) {
		super.onAttach(context);
		if (listAdapter == null) {
			listAdapter = new AnnouncementListAdapter(context);
		}
	}

	@Override
	protected String getNoResultsText() {
		// Called from onCreateView, while the fragment is attached, so getResources() is available
		// here.
		return getResources().getString(R.string.label_no_announcements);
	}
}
