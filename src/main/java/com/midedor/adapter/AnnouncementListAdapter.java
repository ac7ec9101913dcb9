/*
 * Shows announcements as non-clickable rows, filled from the "announcements" REST endpoint. A
 * caller starts a load with fetchListing and passes a handler. A successful GET replaces the
 * contents of the shared lists with one model per array element, and fetchListingDone then
 * refreshes the view and tells the handler whether any rows remain. A failed request empties the
 * list the same way, and a no-internet toast follows only when the device reports no network.
 */
package com.midedor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midedor.helper.Utility;
import com.midedor.jofom.R;
import com.midedor.model.AnnouncementModel;
import com.midedor.restManager.JofomRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementListAdapter extends BaseListAdapter<AnnouncementModel> {

	private CompleteFetchListingHandler handler;
	private static final String ANNOUNCEMENT_ENDPOINT = "announcements";
	
	public AnnouncementListAdapter(Context context) {
		super(context, R.layout.adapter_announcement_item, new ArrayList<AnnouncementModel>());
	}
	
	/**
	 * Each row shows the title, the body and a relative time that Utility.getTimeAgo builds from
	 * the model's datetime. No holder is cached, so every call looks up all three views again,
	 * even on a recycled row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview = convertView;

		if (rowview==null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowview = inflater.inflate(R.layout.adapter_announcement_item, parent, false);
		}
		TextView pTitle = ((TextView) rowview.findViewById(R.id.announcement_title));
		pTitle.setText(lists.get(position).getTitle());
		
		TextView pName = ((TextView) rowview.findViewById(R.id.announcement_body));
		pName.setText(lists.get(position).getBody());
		
		TextView pDetail = ((TextView) rowview.findViewById(R.id.announcement_datetime));
		pDetail.setText(Utility.getTimeAgo(context,lists.get(position).getDatetime()));
		return rowview;
	}
	
	/**
	 * Returning false for every position makes all rows non-selectable.
	 */
	@Override
	public boolean isEnabled(int position) {
	    return false;
	}
	
	/**
	 * Fetch mechanism
	 */
	@Override
	public void fetchListing(CompleteFetchListingHandler handler) {
		this.handler = handler;
		fetchAnnouncements();
	}
	
	/**
	 * Both callbacks end in fetchListingDone, which calls the handler, so the handler must already
	 * be set; fetchListing sets it before calling this.
	 */
	private void fetchAnnouncements() {
		JofomRestClient.get(ANNOUNCEMENT_ENDPOINT, null, context ,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// An empty array empties the list, so fetchListingDone reports that there are no
				// items; a new fetch replaces the rows of the one before.
				if (response.length() == 0) {
					lists.clear();
				} else {
					lists.clear();
					processJSONResponse(response);
				}
				fetchListingDone();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					java.lang.Throwable throwable, JSONObject errorResponse) {
				lists.clear();
				fetchListingDone();
				if (!Utility.isNetworkOnline(context)) {
					Utility.showNoInternetToast(context);
				}
			}

		});
	}
	
	/**
	 * An element that fails to parse or to build a model is logged and skipped, so the list can
	 * hold fewer rows than the array has elements.
	 */
	private void processJSONResponse(JSONArray response) {
		for (int i = 0; i < response.length(); i++) {
			try {
				lists.add(new AnnouncementModel(response.getJSONObject(i)));
			} catch (Exception e) {
				Log.e("Announcement", e.getMessage());
			}
		}
	}
	
	private void fetchListingDone() {
		// An emptied list is reported too, so the view drops the rows it showed.
		notifyDataSetChanged();
		handler.completeFetchListing(lists.size() > 0);
	}
}
