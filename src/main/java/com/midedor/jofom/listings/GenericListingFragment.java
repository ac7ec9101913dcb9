package com.midedor.jofom.listings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.adapter.BaseListAdapter;
import com.midedor.adapter.CompleteFetchListingHandler;
import com.midedor.jofom.R;

/**
 * This generic listing fragment handles fetching the listing and toggling between
 * the different states.
 *
 * @param <T> The datatype that the list adapter will be handling.
 */
public abstract class GenericListingFragment<T> extends Fragment {

	/**
	 * Listing states.
	 */
	private enum ListingState {
		/** Listing is still being fetched. */
		LOADING,
		/** Listing has a no-result layout. */
		NO_RESULTS,
		/** Listing is being shown. */
		LISTING
	}

	/** Layout to be shown when the listing is being fetched. */
	private RelativeLayout loadingLayout;
	/** Layout to be shown when the listing adapter has no results. */
	private RelativeLayout noResultsLayout;
	/** List view component that contains the generic entries. */
	private ListView listingContainer;
	/** The adapter that will maintain the listing; a subclass may build it once attached. */
	protected BaseListAdapter<T> listAdapter;

	/**
	 * Default constructor. Leaves the list adapter unset.
	 */
	public GenericListingFragment() {
	}

	/**
	 * Constructor overload. Sets the adapter.
	 */
	public GenericListingFragment(BaseListAdapter<T> listAdapter) {
		// onActivityCreated calls fetchListing on this adapter without a null check, so it must be
		// set by then.
		this.listAdapter = listAdapter;
	}

	/**
	 * Builds the view with both overlay layouts hidden (the LISTING state). onActivityCreated
	 * later switches to LOADING once the fetch starts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstance) {
		View rootView = inflator.inflate(R.layout.layout_generic_listing, container, false);
		listingContainer = (ListView)rootView.findViewById(R.id.listing_containter);
		listingContainer.setAdapter(listAdapter);

		loadingLayout = (RelativeLayout)rootView.findViewById(R.id.listing_container_loading_layout);
		noResultsLayout = (RelativeLayout)rootView.findViewById(R.id.listing_container_no_results_layout);

		// The no-results text is read once per created view; a later change in getNoResultsText
		// shows only after the view is rebuilt.
		TextView noResultsText = (TextView)noResultsLayout.findViewById(R.id.no_results_text);
		noResultsText.setText(getNoResultsText());

		// default states
		toggleLayout(ListingState.LISTING);
		return rootView;
	}

	/**
	 * Runs after onCreateView, so loadingLayout and noResultsLayout are already found when
	 * toggleLayout touches them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// show the loading layout when the fragment is created
		toggleLayout(ListingState.LOADING);

		listAdapter.fetchListing(new CompleteFetchListingHandler() {

			@Override
			public void completeFetchListing(Boolean withResults) {
				// withResults is unboxed here, so a null argument throws NullPointerException;
				// false shows the no-results layout.
				if (withResults) {
					toggleLayout(ListingState.LISTING);
				}
				else {
					toggleLayout(ListingState.NO_RESULTS);
				}
			}
		});
	}

	/**
	 * Toggles the layout depending on the specified listing state.
	 *
	 * @param listingState The state to toggle between.
	 */
	private void toggleLayout(ListingState listingState) {
		// The ListView's own visibility is never changed. States differ only in which of the two
		// layouts is shown, so LISTING means both are hidden.
		switch (listingState) {
		case LOADING:
			loadingLayout.setVisibility(View.VISIBLE);
			noResultsLayout.setVisibility(View.GONE);
			break;
		case NO_RESULTS:
			loadingLayout.setVisibility(View.GONE);
			noResultsLayout.setVisibility(View.VISIBLE);
			break;
		case LISTING:
			loadingLayout.setVisibility(View.GONE);
			noResultsLayout.setVisibility(View.GONE);
			break;
		// Reached only if a ListingState value is added without a matching case here.
		default:
			throw new IllegalArgumentException("Unknown listing state.");
		}
	}

	/**
	 * Gets the no results text. There's no implementation for this method, you will have to
	 * write it yourself for the given listing type.
	 *
	 * @return The no results label.
	 */
	protected abstract String getNoResultsText();
}
