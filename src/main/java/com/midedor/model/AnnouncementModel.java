/*
 * Builds an announcement entry from a JSON object by reading its title, body and datetime text and
 * turning the datetime into a millisecond count through Utility. Only getters are exposed, and the
 * constructor passes on any JSON or parse failure rather than returning a part-filled object.
 */
package com.midedor.model;

import com.midedor.helper.Utility;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry in an announcement list.
 */
public class AnnouncementModel {

	private static final String TITLE_KEYNAME = "title";
	private static final String BODY_KEYNAME = "body";
	private static final String DATETIME_KEYNAME = "datetime";

	private long datetime;
	private String body;
	private String title;

	/**
	 * Constructor. Adapts the specified JSON object into an announcement model.
	 */
	public AnnouncementModel(JSONObject jsonObject) throws JSONException, ParseException {
		parseJSONObject(jsonObject);
	}

	/**
	 * Parses the specified JSON object.
	 */
	private void parseJSONObject(JSONObject jsonObject) throws JSONException, ParseException {
		this.title = jsonObject.getString(TITLE_KEYNAME);
		this.body = jsonObject.getString(BODY_KEYNAME);
		// Each key is read with getString, so a missing key throws JSONException before any later
		// field is read.
		this.datetime = Utility.getDateTimeInMiliseconds(jsonObject.getString(DATETIME_KEYNAME));
	}

	public long getDatetime() {
		return datetime;
	}

	public String getBody() {
		return body;
	}

	public String getTitle() {
		return title;
	}
}
